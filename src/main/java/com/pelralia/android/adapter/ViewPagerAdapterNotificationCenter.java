/*
 * Backs a two-page pager: page 0 holds the activities fragment and page 1 the private chats
 * overview, with titles from string resources. getItem creates each page's fragment and keeps it
 * in a field so callers can reach it through the getters. These fields stay null until the pager
 * has asked for that page.
 */
package com.pelralia.android.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelralia.android.R;
import com.pelralia.android.fragments.NestedFragmentMyActivities;
import com.pelralia.android.fragments.NestedFragmentPrivateChatsOverview;
import com.pelralia.android.util.toolkits.BasicToolkit;

public class ViewPagerAdapterNotificationCenter extends FragmentPagerAdapter {

    private NestedFragmentMyActivities fragmentMyActivities;
    private NestedFragmentPrivateChatsOverview fragmentPrivateChatsOverview;

    public NestedFragmentMyActivities getFragmentMyActivities() {
        return fragmentMyActivities;
    }

    public NestedFragmentPrivateChatsOverview getFragmentPrivateChatsOverview() {
        return fragmentPrivateChatsOverview;
    }

    public ViewPagerAdapterNotificationCenter(FragmentManager manager) {
        // Only the page on screen is moved to the resumed state; the other page stays started.
        super(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Each call builds a new fragment and overwrites the stored one, so the getter
                // returns whichever instance was created last.
                fragmentMyActivities = new NestedFragmentMyActivities();
                return fragmentMyActivities;
            case 1:
                fragmentPrivateChatsOverview = new NestedFragmentPrivateChatsOverview();
                return fragmentPrivateChatsOverview;
            default:
                // Any position other than 0 or 1 throws, which matches the count of 2 returned by
                // getCount.
                throw new RuntimeException("Not implemented");
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return BasicToolkit.getString(R.string.activities);
            case 1:
                return BasicToolkit.getString(R.string.privateMessages);
            default:
                throw new RuntimeException("Not implemented");
        }
    }

}
