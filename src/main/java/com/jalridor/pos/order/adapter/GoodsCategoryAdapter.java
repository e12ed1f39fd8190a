/*
 * Renders goods categories in a RecyclerView either as square image tiles or as name-only tabs.
 * The global flag CommonFileds.currentPos.iface_display_categ_images picks the style, and 1 means
 * images. The constructor records the host activity and fragment, sets padding on the given
 * RecyclerView, and builds two shared layout params and three colours once. Each bind sets the
 * names, chooses the layout, and loads the image. A dine host then gets a rounded, bordered
 * background in the category's colour with contrasting text, while other hosts get a right divider
 * on all tiles but the last. Taps play a sound and go to the one host fragment.
 */
package com.jalridor.pos.order.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.manage.fragment.manageFra.WeightFragment;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.bean.GoodsCategoryBean;
import com.jalridor.pos.order.fragment.ChooseFragment;

import java.util.List;

public class GoodsCategoryAdapter extends RecyclerView.Adapter<GoodsCategoryAdapter.GoodsViewHolder> {

    private BaseActivity context;
    private OrderActivity orderActivity = null;
    private DineActivity dineActivity = null;
    private ChooseFragment chooseFragment = null;
    private DineChooseFragment dineChooseFragment = null;
    private WeightFragment weightFragment = null;

    private List<GoodsCategoryBean> categoryBeans;
    private LinearLayout.LayoutParams itemParamsAll;
    private LinearLayout.LayoutParams itemParamsName;
    private int color_FFE5D4;
    private int color_black;
    private int color_FFFFFF;

    //dine添加属性
    private int strokeWidth = 2; // 边框宽度
    private int roundRadius = 10; // 圆角半径
    private int strokeColor = Color.parseColor("#1A000000");//边框颜色
    /**
     * Recreated on each dine bind, so every tile holds its own drawable and recolouring one tile
     * cannot change a tile bound earlier.
     */
    private GradientDrawable gb;


    public GoodsCategoryAdapter(BaseActivity context,
                                BasePosFragment fragment,
                                RecyclerView rv_category,
                                List<GoodsCategoryBean> categoryBeans,
                                int itemWidth,
                                int halfSpacing) {
        this.context = context;
        if (context instanceof OrderActivity) {
            orderActivity = (OrderActivity) context;
        } else if (context instanceof DineActivity) {
            dineActivity = (DineActivity) context;
        }

        if (fragment instanceof ChooseFragment) {
            chooseFragment = (ChooseFragment) fragment;
        } else if (fragment instanceof DineChooseFragment) {
            dineChooseFragment = (DineChooseFragment) fragment;
        } else if (fragment instanceof WeightFragment) {
            weightFragment = (WeightFragment) fragment;
        }

        this.categoryBeans = categoryBeans;
        // Image mode pads all four sides; name mode pads only left and right, so tabs sit flush
        // top and bottom.
        if (CommonFileds.currentPos != null && CommonFileds.currentPos.iface_display_categ_images == 1) {
            rv_category.setPadding(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
        } else {
            rv_category.setPadding(halfSpacing, 0, halfSpacing, 0);
        }

        // Image tiles are square, itemWidth by itemWidth.
        itemParamsAll = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        itemParamsAll.setMargins(halfSpacing, halfSpacing, halfSpacing, halfSpacing);

        itemParamsName = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dine name tabs also get top and bottom margins, spacing them like separate chips; other
        // hosts keep them touching vertically.
        if (dineChooseFragment != null) {
            itemParamsName.setMargins(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
        } else {
            itemParamsName.setMargins(halfSpacing, 0, halfSpacing, 0);
        }

        Resources res = context.getResources();
        color_FFE5D4 = res.getColor(R.color.color_FFE5D4);
        color_black = res.getColor(R.color.color_black);
        color_FFFFFF = res.getColor(R.color.color_FFFFFF);
    }


    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_goods_category_item, viewGroup, false);
        GoodsViewHolder vh = new GoodsViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder vh, int i) {
        final GoodsCategoryBean categoryBean = categoryBeans.get(i);

        // A colorInt of 0 means no custom colour: null, empty or unparseable background_color all
        // leave it at 0. "#00000000" also parses to 0 and gets the same treatment.
        int colorInt = 0;
        String bg_flag = categoryBean.background_color;
        if (bg_flag != null && bg_flag.length() > 0) {
            try {
                colorInt = Color.parseColor(bg_flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Concatenating with "" turns a null cate_name into the text "null" rather than throwing.
        vh.tv_name1.setText(categoryBean.cate_name + "");
        vh.tv_name2.setText(categoryBean.cate_name + "");

        if (CommonFileds.currentPos != null && CommonFileds.currentPos.iface_display_categ_images == 1) {
            vh.re.setVisibility(View.VISIBLE);
            vh.ll.setVisibility(View.GONE);

            // The mode can change after a holder is created, so the params are checked on each
            // bind. Comparing by identity avoids calling setLayoutParams when nothing changed.
            if (vh.view.getLayoutParams() != itemParamsAll) {
                vh.view.setLayoutParams(itemParamsAll);
            }
        } else {
            vh.re.setVisibility(View.GONE);
            vh.ll.setVisibility(View.VISIBLE);

            if (vh.view.getLayoutParams() != itemParamsName) {
                vh.view.setLayoutParams(itemParamsName);
            }
        }


        // Images load only through OrderActivity or DineActivity; any other host, or a blank img,
        // shows the launcher icon.
        if (orderActivity != null && categoryBean.img != null && categoryBean.img.trim().length() > 0) {
            orderActivity.loadImage(categoryBean.img.trim(), vh.iv);
        } else if (dineActivity != null && categoryBean.img != null && categoryBean.img.trim().length() > 0) {
            dineActivity.loadImage(categoryBean.img.trim(), vh.iv);
        } else {
            vh.iv.setImageResource(R.drawable.ic_launcher);
        }

        if (dineChooseFragment != null) {
            gb = new GradientDrawable();//创建drawable
            gb.setCornerRadius(roundRadius);
            gb.setStroke(strokeWidth, strokeColor);
            vh.view_right_line.setVisibility(View.GONE);

            // With no custom colour, dine tabs use the default peach fill with black text.
            if (colorInt == 0) {
                vh.tv_name2.setTextColor(color_black);
                gb.setColor(color_FFE5D4);
                vh.ll.setBackgroundDrawable(gb);
            } else {
                // Text colour follows the fill: black on light fills, white on dark ones, decided
                // by isLightColor.
                if (isLightColor(colorInt)) {
                    vh.tv_name2.setTextColor(color_black);
                } else {
                    vh.tv_name2.setTextColor(color_FFFFFF);
                }
                gb.setColor(colorInt);
                vh.ll.setBackgroundDrawable(gb);
            }

            vh.tv_name2.setGravity(Gravity.CENTER);
        } else {
            // The divider is hidden on the last tab only, so it never trails past the final
            // category.
            if (i == (categoryBeans.size() - 1)) {
                vh.view_right_line.setVisibility(View.GONE);
            } else {
                vh.view_right_line.setVisibility(View.VISIBLE);
            }
        }


        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.playButtonClickSound(context);

                if (chooseFragment != null) {
                    chooseFragment.onItemClick(categoryBean);
                } else if (dineChooseFragment != null) {
                    dineChooseFragment.onItemClick(categoryBean);
                } else if (weightFragment != null) {
                    weightFragment.onItemClick(categoryBean);
                }
            }
        });
    }

    private boolean isLightColor(int color) {
        // darkness = 1 − (0.299R + 0.587G + 0.114B)/255. Pure yellow (255,255,0) gives luma about
        // 225.9, so darkness is about 0.11 and the colour counts as light. Pure blue (0,0,255)
        // gives luma about 29.1, darkness about 0.89, so it counts as dark.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        if (categoryBeans == null) {
            return 0;
        }

        return categoryBeans.size();
    }


    public class GoodsViewHolder extends RecyclerView.ViewHolder {
        public View view,view_right_line;
        public RelativeLayout re;
        public ImageView iv;
        public TextView tv_name1, tv_name2;
        public LinearLayout ll;


        public GoodsViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            // The initial params are chosen from the display flag at creation time;
            // onBindViewHolder corrects them if the flag later changes.
            if (CommonFileds.currentPos != null && CommonFileds.currentPos.iface_display_categ_images == 1) {
                itemView.setLayoutParams(itemParamsAll);
            } else {
                itemView.setLayoutParams(itemParamsName);
            }
            re = itemView.findViewById(R.id.re);
            iv = itemView.findViewById(R.id.iv);
            tv_name1 = itemView.findViewById(R.id.tv_name1);
            tv_name2 = itemView.findViewById(R.id.tv_name2);
            // setTextSize with a plain number uses sp, so tabs use 20 sp on pads and 18 sp
            // elsewhere.
            if(CommonFileds.isPad){
                tv_name2.setTextSize(20);
            }else{
                tv_name2.setTextSize(18);
            }
            ll = itemView.findViewById(R.id.ll);

            view_right_line = itemView.findViewById(R.id.view_right_line);
        }
    }
}
