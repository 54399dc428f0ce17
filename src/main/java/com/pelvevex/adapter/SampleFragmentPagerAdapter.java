/*
 * Pager adapter for the eight main tabs. It builds one PageFragment per title up front, with the
 * tab index as the page number, so index 6 is HIDE and 7 is EXPLORER, the pages PageFragment
 * treats specially. getRegisteredFragment hands out the registered list, and instantiateItem keeps
 * that list in step with the fragments actually attached.
 */
package com.pelvevex.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
    public static String[] tabTitles = new String[]{"PLAYLISTS", "VIDEOS", "MUSIC", "ONLINE", "FOLDERS", "RECENT", "HIDE", "EXPLORER"};
    /**
     * Holds the same entries as tabTitles; getCount and getPageTitle read only tabTitles.
     */
    public static String[] TAB_TITLE = {"PLAYLISTS", "VIDEOS", "MUSIC", "ONLINE", "FOLDERS", "RECENT", "HIDE", "EXPLORER"};

    private final ArrayList<PageFragment> registeredFragments = new ArrayList<>();

    public SampleFragmentPagerAdapter(FragmentManager fm) {
        // Only the visible page's fragment is moved to the resumed state.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        for (int i = 0; i < tabTitles.length; i++) {
            registeredFragments.add(PageFragment.newInstance(i));
        }
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when no fragment is stored for the position, and it returns
        // the instance built in the constructor.
        return registeredFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    /** After a recreate the pager hands back the fragments the manager restored, so those are kept. */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PageFragment fragment = (PageFragment) super.instantiateItem(container, position);
        registeredFragments.set(position, fragment);
        return fragment;
    }

    public PageFragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    public int getRegisteredFragmentCount() {
        return registeredFragments.size();
    }
}
