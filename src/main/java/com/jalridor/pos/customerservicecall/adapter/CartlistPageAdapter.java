package com.jalridor.pos.customerservicecall.adapter;

import android.support.v4.app.FragmentManager;

import com.jalridor.pos.customerservicecall.CartlistFragment;
import com.jalridor.pos.manage.adapter.FragmentAdapter;

import java.util.List;

/**
 * Pages the cart list: one CartlistFragment per unpaid order, in list order.
 */
public class CartlistPageAdapter extends FragmentAdapter {

    public CartlistPageAdapter(FragmentManager fm, List<CartlistFragment> fragments) {
        super(fm, fragments);
    }
}
