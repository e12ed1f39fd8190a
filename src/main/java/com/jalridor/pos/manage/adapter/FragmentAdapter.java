/*
 * Gives the pager the fragments of the list it was given, with page i being fragmentList.get(i).
 */
package com.jalridor.pos.manage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of fragments, one page each, in list order.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> fragmentList;

    public FragmentAdapter(FragmentManager fm, List<? extends Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance rather than building a new one.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return fragmentList == null ? 0 : fragmentList.size();
    }
}
