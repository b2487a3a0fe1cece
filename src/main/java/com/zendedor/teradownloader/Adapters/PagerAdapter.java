/*
 * Supplies the pages of a tabbed pager: position 0 builds a fragment for running downloads and
 * position 1 one for finished downloads, both handed the same downloads manager. The page count is
 * taken from the caller, not from the switch.
 */
package com.zendedor.teradownloader.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zendedor.teradownloader.Downloader.DownloadsManager;
import com.zendedor.teradownloader.Fragments.DownloadedFragment;
import com.zendedor.teradownloader.Fragments.DownloadingFragment;

public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    DownloadsManager manager;

    public PagerAdapter(FragmentManager fm , int NumOfTabs, DownloadsManager manager) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.manager = manager;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0 :
                return new DownloadingFragment(manager);
            case 1 :
                return new DownloadedFragment(manager);

            // Only positions 0 and 1 have a page, so the tab count passed in must not exceed two.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
