/*
 * Supplies the start-up play list to a ViewPager as a carousel with no end. It makes a fresh
 * StartPlayListFragment for each page position and wraps that position back into the item list.
 */
package com.jalridor.pos.vendingmachine.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalridor.pos.vendingmachine.bean.DformGetResponse;
import com.jalridor.pos.vendingmachine.fragment.StartPlayListFragment;

import java.util.List;

public class StartPlayListPagerAdapter extends FragmentStatePagerAdapter {
    private List<DformGetResponse.Item> Items;
    private Context context;

    public StartPlayListPagerAdapter(FragmentManager fm, Context context, List<DformGetResponse.Item> Items) {
        super(fm);
        this.context = context;
        this.Items = Items;
    }

    @Override
    public Fragment getItem(int position) {
        //位置对列表长度取模，实现循环轮播
        int newPosition = position % Items.size();
        DformGetResponse.Item item = this.Items.get(newPosition);
        return new StartPlayListFragment(context, item);
    }

    @Override
    public int getCount() {
        // Reports Integer.MAX_VALUE pages so swiping never reaches an end. An empty list reports
        // 0, so getItem never takes a modulo by zero.
        return Items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }
}
