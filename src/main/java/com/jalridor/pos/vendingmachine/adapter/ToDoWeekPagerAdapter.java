package com.jalridor.pos.vendingmachine.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jalridor.pos.vendingmachine.bean.MatterTagResponse;
import com.jalridor.pos.vendingmachine.fragment.ToDoWeekInnerFragment;

import java.util.HashMap;
import java.util.List;

/**
 * 代办列表周视图 左右滚动VIEWPAGER 适配器
 */
public class ToDoWeekPagerAdapter extends FragmentStatePagerAdapter {

    private List<Integer> mWeekTimestamps;
    private Context context;
    /**
     * Holds the last fragment created for each page position. getItem replaces entries, and
     * destroyItem removes them.
     */
    public HashMap<Integer, ToDoWeekInnerFragment> fragmentHashMap = new HashMap<>();
    public ToDoWeekInnerFragment currentTodoWeekInnerFragment;
    private MatterTagResponse.MatterTag currentTag;
    private String data_show_type;
    private String date_type;
    public String color;
    public String line_height;
    public float font_size;
    /**
     * These are copied into each fragment when getItem creates it. Calling setTextStyle later
     * affects only fragments created after that call.
     */
    public List<String> font_style;

    public ToDoWeekPagerAdapter(FragmentManager fm, List<Integer> mWeekTimestamps, Context context, MatterTagResponse.MatterTag currentTag, String data_show_type, String date_type) {
        super(fm);
        this.mWeekTimestamps = mWeekTimestamps;
        this.context = context;
        this.currentTag = currentTag;
        this.data_show_type = data_show_type;
        this.date_type = date_type;
    }

    public void setTextStyle(String color, String line_height, float font_size, List<String> font_style) {
        this.color = color;
        this.line_height = line_height;
        this.font_size = font_size;
        this.font_style = font_style;
    }

    /**
     * The fragment gets its week start from the timestamp list at the same index. Style and tag
     * are applied before it is returned, and it replaces any earlier entry in the map for that
     * position.
     */
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("week_start_timestamp",Integer.valueOf(mWeekTimestamps.get(position)));

        ToDoWeekInnerFragment f = new ToDoWeekInnerFragment(this.context);
        f.setTextStyle(color, line_height, font_size, font_style);
        f.setCurrentTag(this.currentTag, this.data_show_type, this.date_type);
        f.setArguments(bundle);
        fragmentHashMap.put(position, f);
        return f;
    }

    /**
     * Records the fragment as current even when it is null, for a position whose page has not been
     * created or has already been destroyed. It refreshes the fragment only when one exists.
     */
    public void refreshTodoWeekInner(int position) {
        ToDoWeekInnerFragment fragment = fragmentHashMap.get(position);
        currentTodoWeekInnerFragment = fragment;
        if (fragment != null) {
            fragment.refreshTodoWeekInner();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the entry only if it is the same fragment being destroyed. A newer fragment that
        // getItem stored for that position then stays in the map.
        if (fragmentHashMap.get(position) == object) {
            fragmentHashMap.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // There is one page per timestamp, so the list must not change size without the pager
        // being notified.
        return mWeekTimestamps.size();
    }
}
