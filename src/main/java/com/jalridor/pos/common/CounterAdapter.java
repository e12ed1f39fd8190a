/*
 * Binds CounterBean keypad keys to square cells in a RecyclerView: sizes and colors are read once
 * at construction, each bind styles a cell by key type, selection and the changeBg scheme, and a
 * click plays a sound and then hands the key, context and list to the registered listener.
 * setSelectNum only stores the number, so the caller must refresh the adapter for the highlight to
 * move.
 */
package com.jalridor.pos.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.pos.R;

import java.util.ArrayList;

public class CounterAdapter extends RecyclerView.Adapter<CounterAdapter.CounterViewHolder> {

    private ArrayList<CounterBean> beans;
    private OnCounterItemClickListener onCounterItemClickListener;
    private RecyclerView gv;
    private Context context;
    public boolean needBold;

    private RelativeLayout.LayoutParams itemParams;
    private float counter_text_size;
    private int color_3F3F3F;
    private int color_FFFFFF;
    private boolean changeBg = false;
    /**
     * -1 means no key is highlighted; otherwise it is matched against the count of each key that
     * is not a plus key.
     */
    private int int_count = -1;

    /**
     * itemSize is the side of every square key in pixels and halfspacing the margin on each side,
     * so adjacent keys end up 2 × halfspacing apart, e.g. 8 px for halfspacing 4.
     */
    public CounterAdapter(Context context, RecyclerView gv, ArrayList<CounterBean> beans , int itemSize, int halfspacing) {
        this.context = context;//全局引用
        this.needBold = false;
        this.gv = gv;
        this.beans = beans;
        initValue(itemSize, halfspacing);
    }

    /**
     * Same as the first constructor, but changeBg selects the white-text scheme, in which no key
     * shows the selection highlight.
     */
    public CounterAdapter(Context context,boolean changeBg, RecyclerView gv, ArrayList<CounterBean> beans , int itemSize, int halfspacing) {
        this.changeBg = changeBg;
        this.context = context;//全局引用
        this.needBold = false;
        this.gv = gv;
        this.beans = beans;
        initValue(itemSize, halfspacing);
    }

    private void initValue(int itemSize, int halfspacing) {
        Resources resources = context.getResources();
        color_3F3F3F = resources.getColor(R.color.color_3F3F3F);
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
        counter_text_size = resources.getDimension(R.dimen.counter_text_size);

        // One LayoutParams instance is built here and given to every view holder, so initValue
        // must run before the first onCreateViewHolder.
        itemParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        itemParams.setMargins(halfspacing, halfspacing, halfspacing, halfspacing);
    }

   public void setSelectNum(int int_count){
        this.int_count = int_count;
   }

    @Override
    public CounterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_counter, parent, false);
        return new CounterViewHolder(root);
    }

    @Override
    public void onBindViewHolder(CounterViewHolder holder, int position) {
        final CounterBean counterBean = beans.get(position);
        holder.tv.setText(counterBean.msg);

        // Holders are recycled, so every branch sets both text color and background; leaving one
        // out would let a previous key's look carry over.
        if(changeBg){
            holder.tv.setTextColor(color_FFFFFF);
            if (counterBean.type == CounterBean.CounterItemType.TYPE_DELETE){
                holder.view.setBackgroundResource(R.drawable.bg_ffac24_1);
            }else {
                holder.view.setBackgroundResource(R.drawable.bg_black_circle1);
            }
        }else {
            holder.tv.setTextColor(color_3F3F3F);
            if (counterBean.type == CounterBean.CounterItemType.TYPE_PLUS_DIGIT) {
                holder.view.setBackgroundResource(R.drawable.bg_counter_plus);
            } else {
                // Non-digit beans carry count -1, so an int_count of -1 selects no key.
                if (int_count != -1 && int_count == counterBean.count){
                    holder.view.setBackgroundResource(R.drawable.bg_black_press);
                    holder.tv.setTextColor(color_FFFFFF);
                }else {
                    holder.view.setBackgroundResource(R.drawable.bg_white_press);
                }
            }
        }
        //加粗
        if (needBold) {
            holder.tv.setTypeface(null, Typeface.BOLD);
        } else {
            holder.tv.setTypeface(null, Typeface.NORMAL);
        }
        // Given in raw pixels because getDimension already converted the dimension resource.
        holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, counter_text_size);
        // The delete key shows an icon and hides its label, other keys the reverse, and both are
        // reset for reused holders.
        if (counterBean.type == CounterBean.CounterItemType.TYPE_DELETE) {
            holder.iv.setImageResource(R.drawable.icon_rollback);
            holder.iv.setVisibility(View.VISIBLE);
            holder.tv.setVisibility(View.GONE);
        } else {
            holder.iv.setVisibility(View.GONE);
            holder.tv.setVisibility(View.VISIBLE);
        }

        // A new listener per bind captures this position's bean; the callback field is read at
        // click time, so a listener set after binding still fires.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.playButtonClickSound(context);
                if (onCounterItemClickListener != null) {
                    onCounterItemClickListener.onCounterItemClick(context, gv, counterBean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty keypad.
        return beans == null ? 0 : beans.size();
    }

    public void setOnCounterItemClickListener(OnCounterItemClickListener onCounterItemClickListener) {
        this.onCounterItemClickListener = onCounterItemClickListener;
    }

    public interface OnCounterItemClickListener {
        void onCounterItemClick(Context context, RecyclerView gv, CounterBean counterBean);
    }

    public class CounterViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv;
        public ImageView iv;

        public CounterViewHolder(View view) {
            super(view);
            this.view = view;
            tv = (TextView) view.findViewById(R.id.tv);
            iv = (ImageView) view.findViewById(R.id.iv);
            // Only the root is clickable, so taps on the label or icon reach the root's listener.
            tv.setClickable(false);
            iv.setClickable(false);
            view.setClickable(true);
            view.setLayoutParams(itemParams);
        }
    }
}
