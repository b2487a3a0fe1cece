/*
 * Sets up the main screen: a toolbar, two tabs kept in step with a view pager, one downloads
 * manager shared by the pages and the new-download dialog, and a consent form handler. Once
 * PermissionsHandler reports permission, at creation or in the permission callback, the launching
 * intent's URL, name and hide-link extras open the new-download dialog prefilled. The toolbar menu
 * opens the same dialog empty or shows the consent form, and every activity result is passed on to
 * the dialog.
 */
package com.zendedor.teradownloader;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendedor.teradownloader.Adapters.PagerAdapter;
import com.zendedor.teradownloader.Downloader.DownloadsManager;
import com.zendedor.teradownloader.Utils.Constants;
import com.zendedor.teradownloader.Utils.Dialogs.NewDownloadDialog;
import com.zendedor.teradownloader.Utils.GdprHandler;
import com.zendedor.teradownloader.Utils.Helpers.Helper;
import com.zendedor.teradownloader.Utils.PermissionsHandler;
import com.zendedor.teradownloader.Utils.Toasts;

public class MainActivity extends AppCompatActivity {

    /**
     * Extra keys a launching intent may carry; only the URL is required to open the dialog, and
     * the hide-link flag defaults to false.
     */
    private static final String DOWNLOAD_URL = "com.zendedor.teradownloader.url";
    private static final String DOWNLOAD_NAME = "com.zendedor.teradownloader.name";
    private static final String DOWNLOAD_HIDE_LINK = "com.zendedor.teradownloader.hidelink";


    private NewDownloadDialog newDownloadDialog;

    private Intent receivedIntent;

    private DownloadsManager manager;

    private GdprHandler gdpr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Tab order must match PagerAdapter's positions, with downloading at 0 and downloaded at
        // 1.
        tabLayout.addTab(tabLayout.newTab().setText("DOWNLOADING"));
        tabLayout.addTab(tabLayout.newTab().setText("DOWNLOADED"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Built from the application context, and this one instance goes to both the pager's
        // fragments and the dialog.
        manager = new DownloadsManager(getApplicationContext());
        gdpr = new GdprHandler(this);
        gdpr.InitForm();
        final ViewPager viewPager = findViewById(R.id.pager);
        // The tab count here is 2, which matches the two pages PagerAdapter can build.
        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), manager);
        viewPager.setAdapter(adapter);
        // Together with the tab listener below, this keeps both sides in step: swiping selects the
        // tab, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Kept in a field so LaunchDownload can still read its extras when it runs later from the
        // permission callback.
        receivedIntent = getIntent();

        // Must exist before LaunchDownload, which uses it both here and in
        // onRequestPermissionsResult.
        newDownloadDialog = new NewDownloadDialog(this, manager);
        // Without permission at this point, the intent's download is only opened later, from
        // onRequestPermissionsResult, once a grant arrives.
        if (PermissionsHandler.checkPermissions(this)) {
            LaunchDownload();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the dialog, whatever its request code.
        newDownloadDialog.activityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only PermissionsHandler's request code is acted on, and only its first grant result is
        // checked. An empty result array counts as denied.
        if (requestCode == PermissionsHandler.MULTIPLE_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LaunchDownload();
            } else {
                Toasts.showErrorToast(this, "Permission denied");
                Helper.vibrate(this, 300);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.add_link) {
            // Unlike at startup, a missing permission here is not waited on; the user only gets an
            // error toast and a vibration.
            if (PermissionsHandler.checkPermissions(this)) {
                NewDownload();
            } else {
                Toasts.showErrorToast(this, "Permission denied");
                Helper.vibrate(this, 300);
            }
            // Returning true marks the add item as handled, while the settings item shows the form
            // and then falls through to super.
            return true;
        } else if (id == R.id.settings) {
            gdpr.showForm();
        }

        return super.onOptionsItemSelected(item);
    }

    public DownloadsManager getManager() {
        return manager;
    }

    private void LaunchDownload() {
        String downloadURL = receivedIntent.getStringExtra(DOWNLOAD_URL);
        String downloadName = receivedIntent.getStringExtra(DOWNLOAD_NAME);
        boolean hide_link = receivedIntent.getBooleanExtra(DOWNLOAD_HIDE_LINK, false);

        // A null or empty URL means the activity was opened without a link, so no dialog is shown.
        if ((downloadURL == null) || (downloadURL.isEmpty())) return;
        newDownloadDialog.showNewDownloadDialog(Constants.DEFAULT_PATH, downloadURL, hide_link, downloadName);

    }

    private void NewDownload() {
        // A null URL and name with the link shown open the dialog blank at the default path for
        // the user to fill in.
        newDownloadDialog.showNewDownloadDialog(Constants.DEFAULT_PATH, null, false, null);

    }
}
