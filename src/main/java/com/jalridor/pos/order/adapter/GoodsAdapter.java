/*
 * Renders goods tiles in a RecyclerView and sends taps to whichever of three host fragments
 * created the adapter. The constructor casts the host activity and fragment once into typed
 * fields, setting at most one fragment field, and binding and clicking branch on which field is
 * non-null. Each bind fills the name, the member, promotional and shop prices, and the
 * change-price flag. It adds sold-out and stock badges only under DineActivity, the weigh item id
 * only in WeightFragment, and either an image tile or a coloured text tile. In the dine flow a tap
 * on a limited item can be held behind a confirm dialog, whose confirm replays the saved click.
 */
package com.jalridor.pos.order.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.fragment.manageFra.WeightFragment;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.SellOutGoods;
import com.jalridor.pos.order.fragment.ChooseFragment;

import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsViewHolder> {

    private BaseActivity context;
    private OrderActivity orderActivity = null;
    private DineActivity dineActivity = null;
    private ManageActivity manageActivity;
    private ChooseFragment chooseFragment = null;
    private DineChooseFragment dineChooseFragment = null;
    private WeightFragment weightFragment = null;
    private List<GoodsBean> goodsBeans;
    private LinearLayout.LayoutParams itemParams;
    /**
     * Currency prefix put before every price, copied from the host activity; it is the empty
     * string when the host is none of the three known activities, so prices then show with no
     * prefix.
     */
    private String str_rmb_flag = null;

    private PromptDialog promptDialog;
    /**
     * Key "goods_itemid-goods_id" of the item waiting for confirmation; it is set together with
     * tempView just before dialog id 1 is shown and cleared after confirm.
     */
    private String insideGoodsFlag = null;
    /**
     * The tile that was tapped, kept so the confirm handler can replay its click once the item is
     * allowed.
     */
    private View tempView;


    public GoodsAdapter(BaseActivity context,
                        BasePosFragment fragment,
                        List<GoodsBean> goodsBeans,
                        int itemWidth,
                        int halfSpacing) {
        this.context = context;
        if (context instanceof OrderActivity) {
            orderActivity = (OrderActivity) context;
            str_rmb_flag = orderActivity.str_rmb_flag;
        } else if (context instanceof DineActivity) {
            dineActivity = (DineActivity) context;
            str_rmb_flag = dineActivity.str_rmb_flag;
        } else if (context instanceof ManageActivity) {
            manageActivity = (ManageActivity) context;
            str_rmb_flag = manageActivity.str_rmb_flag;
        } else {
            str_rmb_flag = "";
        }

        if (fragment instanceof ChooseFragment) {
            chooseFragment = (ChooseFragment) fragment;
        } else if (fragment instanceof DineChooseFragment) {
            dineChooseFragment = (DineChooseFragment) fragment;
        } else if (fragment instanceof WeightFragment) {
            weightFragment = (WeightFragment) fragment;
        }


        this.goodsBeans = goodsBeans;
        // Height is itemWidth plus 20 dp converted by dip2px, so every tile is taller than it is
        // wide by that fixed amount; this one instance is shared by all holders.
        itemParams = new LinearLayout.LayoutParams(itemWidth, CommonUtils.dip2px(context, 20) + itemWidth);
        itemParams.setMargins(halfSpacing, halfSpacing, halfSpacing, halfSpacing);


        // A single dialog owned by the adapter and used only for the dialog-id-1 confirm flow; the
        // plain sold-out notice uses dineActivity's own dialog instead.
        promptDialog = new PromptDialog(context, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int dialogId) {
                try {
                    // The key is added before performClick on purpose: the replayed onClick checks
                    // insideGoodsList.contains, now finds the key, skips the sold-out block and
                    // reaches onItemClick. In the reverse order the dialog would just reopen.
                    if (dialogId == 1) {
                        if (dineChooseFragment != null && insideGoodsFlag != null) {
                            dineChooseFragment.insideGoodsList.add(insideGoodsFlag);
                            tempView.performClick();
                            // Clearing both fields makes a later confirm without a fresh tap do
                            // nothing, because the guard above requires insideGoodsFlag to be
                            // non-null.
                            insideGoodsFlag = null;
                            tempView = null;
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void cancel() {

            }

            @Override
            public void restartApp() {

            }
        });
    }


    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_goods_item, viewGroup, false);
        GoodsViewHolder vh = new GoodsViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder vh, int i) {
        // Holders are recycled, so both badges start hidden and only the dine stock data below can
        // show them again.
        vh.iv_sold_out.setVisibility(View.GONE);
        vh.view_qty.setVisibility(View.GONE);

        final GoodsBean goodsBean = goodsBeans.get(i);

        // Non-blank remarks take priority over the name, and both are trimmed: remarks " Large "
        // with name "Tea" shows "Large", remarks blank with name "Tea" shows "Tea", and both blank
        // show an empty label.
        if (goodsBean.goods_remarks == null || goodsBean.goods_remarks.trim().length() == 0) {
            if (goodsBean.goods_name != null && goodsBean.goods_name.trim().length() != 0) {
                vh.tv_name.setText(goodsBean.goods_name.trim());
            } else {
                vh.tv_name.setText("");
            }
        } else {
            vh.tv_name.setText(goodsBean.goods_remarks.trim());
        }

        // The text-only layout uses tv_name_text, so it mirrors the chosen label.
        vh.tv_name_text.setText(vh.tv_name.getText());

        // The label is reset before the amount is appended, so a recycled view cannot build up
        // several prices. The result is label, then str_rmb_flag, then rent_price as formatted by
        // doubleToString2.
        vh.tv_member_price.setText(R.string.str_member_price);
        // Member price shows only when the store setting pos_member_rentprice is 1 and rent_price
        // is positive; a zero or negative price hides the line.
        if (CommonFileds.currentStore.pos_member_rentprice == 1 && goodsBean.rent_price > 0) {
            vh.tv_member_price.setVisibility(View.VISIBLE);
            vh.tv_member_price.append(str_rmb_flag + CommonUtils.doubleToString2(goodsBean.rent_price));
        } else {
            vh.tv_member_price.setVisibility(View.GONE);
        }

        // Sell-out data is looked up only under DineActivity, by the key "itemid-goodsid", for
        // example goods_itemid 12 and goods_id 345 give "12-345".
        if (context instanceof DineActivity) {
            SellOutGoods.SellOutGoodsBean sellOutGoodsBean = CommonUtils.getSellOutGoodsBean(goodsBean.goods_itemid + "-" + goodsBean.goods_id);
            if (sellOutGoodsBean != null) {
                // Status 1 means no badge; any other status shows the image that getSellOutResId
                // picks for that record.
                if (sellOutGoodsBean.status != 1) {
                    vh.iv_sold_out.setImageResource(CommonUtils.getSellOutResId(sellOutGoodsBean));
                    vh.iv_sold_out.setVisibility(View.VISIBLE);
                } else {
                    vh.iv_sold_out.setVisibility(View.GONE);
                }

                // When isstockcount is 1 the count is shown, green for stock above zero and red
                // otherwise, so stock 0 shows a red "0".
                if (sellOutGoodsBean.isstockcount == 1) {
                    vh.view_qty.setVisibility(View.VISIBLE);
                    if (sellOutGoodsBean.stock > 0) {
                        vh.ll_qty.setBackgroundResource(R.drawable.bg_green_circle);
                    } else {
                        vh.ll_qty.setBackgroundResource(R.drawable.bg_red_circle);
                    }
                    vh.tv_qty_num.setText("" + sellOutGoodsBean.stock);
                } else {
                    vh.view_qty.setVisibility(View.GONE);
                }

            } else {
                vh.iv_sold_out.setVisibility(View.GONE);
                vh.view_qty.setVisibility(View.GONE);
            }
        } else {
            vh.iv_sold_out.setVisibility(View.GONE);
            vh.view_qty.setVisibility(View.GONE);
        }

        vh.tv_sale_price.setText(R.string.str_sale_price);
        // Same rebuild-from-label pattern as the member price; a cuxiao_price of zero or below
        // hides the promotional line.
        if (goodsBean.cuxiao_price > 0) {
            vh.tv_sale_price.setVisibility(View.VISIBLE);
            vh.tv_sale_price.append(str_rmb_flag + CommonUtils.doubleToString2(goodsBean.cuxiao_price));
        } else {
            vh.tv_sale_price.setVisibility(View.GONE);
        }

        vh.tv_price.setText(str_rmb_flag + CommonUtils.doubleToString2(goodsBean.shop_price));
        // The item id is shown only in the weight screen and only for weighed goods (is_weigh 1).
        if (weightFragment != null && goodsBean.is_weigh == 1) {
            vh.tv_goodsItemId.setVisibility(View.VISIBLE);
            vh.tv_goodsItemId.setText("" + goodsBean.goods_itemid);
        } else {
            vh.tv_goodsItemId.setVisibility(View.GONE);
        }

        if (goodsBean.is_pos_change_price == 1) {
            vh.iv_change_price_falg.setVisibility(View.VISIBLE);
        } else {
            vh.iv_change_price_falg.setVisibility(View.GONE);
        }

        // Image mode follows the host fragment's isImgView, and each branch loads through the
        // activity paired with that fragment. ChooseFragment relies on orderActivity,
        // DineChooseFragment on dineActivity and WeightFragment on manageActivity having been set
        // by the constructor.
        if (chooseFragment != null && chooseFragment.isImgView) {
            if (goodsBean.img != null && goodsBean.img.trim().length() > 0) {
                orderActivity.loadImageGlide(goodsBean.img.trim(), vh.iv);
            } else {
                vh.iv.setImageResource(R.drawable.drawable_D8D8D8);
            }
            vh.iv.setVisibility(View.VISIBLE);
            vh.tv_name.setVisibility(View.VISIBLE);
            vh.tv_name_text.setVisibility(View.GONE);
            vh.view.setBackgroundResource(R.drawable.bg_ffffff_5);

        } else if (dineChooseFragment != null && dineChooseFragment.isImgView) {
            if (goodsBean.img != null && goodsBean.img.trim().length() > 0) {
                dineActivity.loadImageGlide(goodsBean.img.trim(), vh.iv);
            } else {
                vh.iv.setImageResource(R.drawable.drawable_D8D8D8);
            }
            vh.iv.setVisibility(View.VISIBLE);
            vh.tv_name.setVisibility(View.VISIBLE);
            vh.tv_name_text.setVisibility(View.GONE);
            vh.view.setBackgroundResource(R.drawable.bg_ffffff_5);

        } else if (weightFragment != null && weightFragment.isImgView) {
            if (goodsBean.img != null && goodsBean.img.trim().length() > 0) {
                manageActivity.loadImageGlide(goodsBean.img.trim(), vh.iv);
            } else {
                vh.iv.setImageResource(R.drawable.drawable_D8D8D8);
            }
            vh.iv.setVisibility(View.VISIBLE);
            vh.tv_name.setVisibility(View.VISIBLE);
            vh.tv_name_text.setVisibility(View.GONE);
            vh.view.setBackgroundResource(R.drawable.bg_ffffff_5);

        } else {
            // Text mode hides the image and its caption and shows the larger tv_name_text in its
            // place.
            vh.iv.setVisibility(View.GONE);
            vh.tv_name.setVisibility(View.GONE);
            vh.tv_name_text.setVisibility(View.VISIBLE);

            // Text tiles cycle through five backgrounds by position: i = 7 gives 7 % 5 = 2, the
            // third colour, the same as positions 2 and 12.
            int uu = i % 5;
            if (uu == 0) {
                vh.view.setBackgroundResource(R.drawable.bg_ffe5d4_radius3);
            } else if (uu == 1) {
                vh.view.setBackgroundResource(R.drawable.bg_e9ffd1_radius3);
            } else if (uu == 2) {
                vh.view.setBackgroundResource(R.drawable.bg_d9fff6_radius3);
            } else if (uu == 3) {
                vh.view.setBackgroundResource(R.drawable.bg_def1ff_radius3);
            } else {
                vh.view.setBackgroundResource(R.drawable.bg_f8deff_radius3);
            }
        }

        // The listener is rebuilt on every bind so it captures this position's goodsBean.
        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Becomes true when a dine item not yet confirmed has a sell-out status other than
                // 1; normal tap handling is then skipped.
                boolean haveLimitGoods = false;
                if (dineChooseFragment != null) {
                    String limitFlag = goodsBean.goods_itemid + "-" + goodsBean.goods_id;
                    if (!dineChooseFragment.insideGoodsList.contains(limitFlag)) {
                        SellOutGoods.SellOutGoodsBean sellOutGoodsBean = CommonUtils.getSellOutGoodsBean(limitFlag);
                        if (sellOutGoodsBean != null && sellOutGoodsBean.status != 1) {
                            haveLimitGoods = true;

                            // Status -5 asks for confirmation through this adapter's dialog id 1,
                            // whose confirm lets the tap through. Any other status only shows the
                            // reason, with no way past it.
                            if (sellOutGoodsBean.status == -5) {
                                tempView = v;
                                insideGoodsFlag = sellOutGoodsBean.goods_itemid + "-" + sellOutGoodsBean.goods_id;
                                promptDialog.setUseHtml(true);
                                promptDialog.showDialog(1,
                                        context.getString(R.string.str_sold_out_tips3, goodsBean.goods_name),
                                        CommonFileds.DialogType.TYPE_CONFIRM);
                            } else {
                                dineActivity.promptDialog.setUseHtml(true);
                                dineActivity.promptDialog.showDialog(
                                        context.getString(R.string.str_sold_out_tips1, goodsBean.goods_name, sellOutGoodsBean.reason),
                                        CommonFileds.DialogType.TYPE_PROMPT);
                            }
                        }
                    }
                }

                // Only an unblocked tap plays the click sound and goes to onItemClick of the
                // single host fragment; with no known fragment, only the sound plays.
                if (!haveLimitGoods) {
                    CommonUtils.playButtonClickSound(context);
                    if (chooseFragment != null) {
                        chooseFragment.onItemClick(goodsBean);
                    } else if (dineChooseFragment != null) {
                        dineChooseFragment.onItemClick(goodsBean);
                    } else if (weightFragment != null) {
                        weightFragment.onItemClick(goodsBean);
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, the same as an empty one.
        if (goodsBeans == null) {
            return 0;
        }

        return goodsBeans.size();
    }


    /**
     * Non-static so the constructor can apply the adapter's shared itemParams to each new tile.
     */
    public class GoodsViewHolder extends RecyclerView.ViewHolder {
        public View view;
        private ImageView iv;
        public ImageView iv_change_price_falg,iv_sold_out;
        public TextView tv_name,tv_name_text;
        public TextView tv_member_price;
        public TextView tv_sale_price;
        public TextView tv_price,tv_goodsItemId;

        public View view_qty;
        public TextView tv_qty_num;
        public LinearLayout ll_qty;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            itemView.setLayoutParams(itemParams);

            iv = itemView.findViewById(R.id.iv);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_name_text = itemView.findViewById(R.id.tv_name_text);

            tv_sale_price = itemView.findViewById(R.id.tv_sale_price);
            tv_member_price = itemView.findViewById(R.id.tv_member_price);
            tv_goodsItemId = itemView.findViewById(R.id.tv_goodsItemId);
            tv_price = itemView.findViewById(R.id.tv_price);
            iv_change_price_falg = itemView.findViewById(R.id.iv_change_price_falg);

            iv_sold_out = itemView.findViewById(R.id.iv_sold_out);
            view_qty = itemView.findViewById(R.id.view_qty);
            tv_qty_num = itemView.findViewById(R.id.tv_qty_num);
            ll_qty = itemView.findViewById(R.id.ll_qty);

        }
    }
}
