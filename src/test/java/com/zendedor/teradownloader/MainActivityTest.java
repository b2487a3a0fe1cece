/*
 * Checks MainActivity on its own, with no server. It covers the layout of a toolbar menu, two tabs
 * and a pager whose two pages each hold a list, and tab and page selection following each other
 * both ways. It also covers both lists surviving recreation, and the consent form that shows while
 * no choice is stored and can be reopened from the settings item.
 */
package com.zendedor.teradownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsToolbarMenuTabsAndBothLists() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Idling the paused main looper runs work posted during setup before any view is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("DOWNLOADING", tabs.getTabAt(0).getText().toString());
        assertEquals("DOWNLOADED", tabs.getTabAt(1).getText().toString());

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // With two pages and ViewPager's default of one page kept on each side, both pages are
        // built at once.
        assertEquals(2, pager.getChildCount());
        assertNotNull(pager.getChildAt(0).findViewById(R.id.listView));
        assertNotNull(pager.getChildAt(1).findViewById(R.id.listView));

        // Selecting a tab moves the pager, and moving the pager selects the tab; each change needs
        // an idle to settle.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tabs.getSelectedTabPosition());

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.add_link));
        assertNotNull(menu.findItem(R.id.settings));

        // a rotation recreates the activity, and the pager restores both lists
        pager = controller.recreate().get().findViewById(R.id.pager);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pager.getChildAt(0).findViewById(R.id.listView));
        assertNotNull(pager.getChildAt(1).findViewById(R.id.listView));
    }

    /**
     * The form is a platform AlertDialog, so it is found through ShadowAlertDialog. Picking item 1
     * closes it, and a second launch shows none because the choice was kept.
     */
    @Test
    public void consentFormShowsWhileUnknownKeepsTheChoiceAndReopensFromSettings() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        shadowOf(form).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isShowing());
        first.pause().stop().destroy();

        // Clearing the recorded dialogs makes getLatestAlertDialog return null unless the new
        // activity shows a form of its own.
        ShadowAlertDialog.reset();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The settings item shows the form again even though a choice is stored.
        shadowOf(second).clickMenuItem(R.id.settings);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
