/*
 * Renders an order's cart list in a RecyclerView. Each LocalCartBean becomes either a goods row
 * or, when its cardBean is set, a coupon row; both live in one inflated item and the unused one is
 * hidden. onBindViewHolder fills prices, counts, set-meal contents and take-method labels, and
 * wires clicks that change selectedBean, call notifyDataSetChanged and hand off to the fragment's
 * or activity's dialogs. startAnimation refreshes one visible row in place after a quantity change
 * and shows an add or subtract flag. A Handler message keyed by goods_itemid hides the flag once
 * the animation duration has passed, and the flag's tag holding goods_itemid lets a recycled row
 * tell whether a showing flag belongs to it.
 */
package com.jalridor.pos.order.adapter;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.fragment.ChooseFragment;
import com.jalridor.pos.order.meal.ChoosedMealAdapter;

import java.util.ArrayList;

public class ChoosedAdapter extends RecyclerView.Adapter<ChoosedAdapter.ChoosedViewHolder> {
    private OrderActivity context;
    private ChooseFragment fragment;

    /**
     * Currency prefix and colours are resolved once in the constructor and reused on every bind,
     * so a later change to the activity's str_rmb_flag field is not seen here.
     */
    private String str_rmb_flag;
    private int color_E8E8F1, color_FFFFFF, color_888888, color_FF8A15;
    private String str_nolimit;

    /**
     * The caller's list is held by reference, not copied; rows read it by position and
     * startAnimation/updateOldSelectedBG find rows with indexOf.
     */
    private ArrayList<LocalCartBean> goodsBeans;
    /**
     * Compared by reference (==) in onBindViewHolder; only the row whose bean is this exact object
     * gets the highlight colours.
     */
    public LocalCartBean selectedBean;
    /**
     * Reassigned whenever the selected row is bound; it is not cleared when another row becomes
     * selected.
     */
    public ChoosedViewHolder holder;

    public ChoosedAdapter(OrderActivity context, ChooseFragment fragment,
                          ArrayList<LocalCartBean> goodsBeans) {
        this.context = context;
        this.fragment = fragment;
        this.goodsBeans = goodsBeans;

        Resources resources = context.getResources();
        str_rmb_flag = context.str_rmb_flag;
        color_E8E8F1 = resources.getColor(R.color.color_E8E8F1);
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
        color_888888 = resources.getColor(R.color.color_888888);
        color_FF8A15 = resources.getColor(R.color.color_FF8A15);

        str_nolimit = resources.getString(R.string.str_nolimit);
    }

    @Override
    public ChoosedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent is
        // passed only so layout params resolve.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_choosed_item, parent, false);
        ChoosedViewHolder holder = new ChoosedViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ChoosedViewHolder vh, final int position) {
        final LocalCartBean goodsBean = goodsBeans.get(position);

        // A null cardBean means a goods line; anything else is drawn as a coupon line in the else
        // branch.
        if (goodsBean.cardBean == null) {
            vh.view_goods.setVisibility(View.VISIBLE);
            vh.view_coupon.setVisibility(View.GONE);

            setTextViewMsg(vh.tv_name, goodsBean.goods_name);

            // 总计，即 单价 * 商品数量的总价格
            double currentPrice = CommonUtils.getCurrentPrice(fragment.customerBean, goodsBean.goods_price,
                    goodsBean.rent_price, goodsBean.cuxiao_price);
            // Total is quantity times (unit price plus priceChange); e.g. qty 2, currentPrice 9.9,
            // priceChange 0.5 gives 2 * 10.4 = 20.8, formatted after the currency prefix.
            vh.tv_total.setText(str_rmb_flag + CommonUtils.doubleToString(
                    goodsBean.goods_qty * (goodsBean.priceChange + currentPrice)));

            // Both count views get the same text; the set-meal branch below decides which one is
            // visible.
            vh.tv_count_meal.setText(goodsBean.goods_qty + " " + goodsBean.sale_unit_name);
            vh.tv_count.setText(goodsBean.goods_qty + " " + goodsBean.sale_unit_name);

            // 显示金额 为 单价（普通商品）
            // 显示金额 为 ：0.88 斤 * 9.9元/斤 = 8.71元
            if (goodsBean.weightqty > 0 && goodsBean.weightprc > 0) {
                // Both weightqty and weightprc must be positive for the weight form; if either is
                // zero or negative the row falls back to unit price per sale unit.
                vh.tv_price.setText(goodsBean.weightqty + " x " + goodsBean.weightprc
                        + str_rmb_flag + " = " +
                        CommonUtils.doubleToString(goodsBean.weightqty * goodsBean.weightprc));
            } else {
                vh.tv_price.setText(str_rmb_flag + CommonUtils.doubleToString(currentPrice)
                        + " /" + goodsBean.sale_unit_name);
            }

            if (goodsBean.is_set_meal == 1) {
                // 如果是套餐，则显示套餐数量、编辑按钮和套餐内容
                vh.tv_count_meal.setVisibility(View.VISIBLE);
                vh.tv_price.setVisibility(View.VISIBLE);
                vh.tv_count.setVisibility(View.GONE);

                vh.iv_edit_meal.setVisibility(View.VISIBLE);

                // Contents are hidden when there are no diet types or the quantity has dropped to
                // zero or below, so an emptied set meal shows no sub-list.
                if (goodsBean.dietTypeBeans == null || goodsBean.dietTypeBeans.size() == 0
                        || goodsBean.goods_qty <= 0) {
                    vh.mealRecyclerView.setVisibility(View.GONE);
                } else {
                    vh.mealRecyclerView.setVisibility(View.VISIBLE);

                    // Each holder owns its own meal adapter, so updateData only replaces this
                    // row's contents.
                    vh.mealAdapter.updateData(goodsBean.dietTypeBeans);
                }
            } else {
                // 如果不是套餐，则显示原样，即：单位和单价那里，显示X斤 * 22元/斤
                vh.tv_count_meal.setVisibility(View.GONE);
                vh.tv_price.setVisibility(View.VISIBLE);
                vh.tv_count.setVisibility(View.VISIBLE);

                // 如果不支持称重，而且 支持修改单价，则显示编辑单价按钮
                if (goodsBean.is_weigh == 0 && goodsBean.is_pos_change_price == 1) {
                    vh.iv_edit_meal.setVisibility(View.VISIBLE);
                } else {
                    vh.iv_edit_meal.setVisibility(View.GONE);
                }
                // Non-set-meal rows never show the meal list, even if dietTypeBeans is filled.
                vh.mealRecyclerView.setVisibility(View.GONE);
            }

            // With no store goods types the method label is GONE and an empty prompt is GONE too;
            // with types the empty prompt becomes INVISIBLE so it keeps its space beside the
            // label.
            if (CommonFileds.currentStore.goods_type_list == null || CommonFileds.currentStore.goods_type_list.size() == 0) {
                vh.tv_method.setVisibility(View.GONE);

                if (goodsBean.dietTypeBeans == null || goodsBean.dietTypeBeans.size() == 0) {
                    vh.tv_meal_prompt.setVisibility(View.GONE);
                } else {
                    vh.tv_meal_prompt.setVisibility(View.VISIBLE);
                }
            } else {
                vh.tv_method.setVisibility(View.VISIBLE);

                if (goodsBean.dietTypeBeans == null || goodsBean.dietTypeBeans.size() == 0) {
                    vh.tv_meal_prompt.setVisibility(View.INVISIBLE);
                } else {
                    vh.tv_meal_prompt.setVisibility(View.VISIBLE);
                }

                // goods_type_id 0 means no take method chosen yet, shown with the unselected text
                // on the bg_delete2 background.
                if (goodsBean.goods_type_id == 0) {
                    vh.tv_method.setBackgroundResource(R.drawable.bg_delete2);
                    vh.tv_method.setText(context.str_un_selected);
                } else {
                    vh.tv_method.setBackgroundResource(R.drawable.bg_ffa718);
                    if (goodsBean.goods_type_name != null && goodsBean.goods_type_name.trim().length() != 0)
                        vh.tv_method.setText(goodsBean.goods_type_name.trim());
                    else
                        vh.tv_method.setText("");
                }
            }

            // Selection colours are set in both branches because views are recycled and would
            // otherwise keep another row's colours.
            if (selectedBean == goodsBean) {
                vh.view.setBackgroundColor(color_E8E8F1);
                vh.tv_count.setTextColor(color_FF8A15);
                holder = vh;
            } else {
                vh.view.setBackgroundColor(color_FFFFFF);
                vh.tv_count.setTextColor(color_888888);
            }

            // startAnimation stores goods_itemid in the flag's tag. If a recycled view carries a
            // different item's id, the flag is hidden and the tag cleared; a matching id leaves a
            // running flag visible. A tag that is not an Integer fails the cast and only hides the
            // flag.
            if (vh.iv_flag.getTag() != null) {
                try {
                    int tag_flag = (int) vh.iv_flag.getTag();
                    if (tag_flag != goodsBean.goods_itemid) {
                        // 如果当前条目的 tag 和 goods_itemid 不一致，则清除 tag，隐藏动画
                        vh.iv_flag.setTag(null);
                        vh.iv_flag.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    vh.iv_flag.setVisibility(View.GONE);
                }
            } else {
                vh.iv_flag.setVisibility(View.GONE);
            }

            vh.tv_method.setClickable(true);
            // Clicks are ignored with a shake while the fragment's meal panel is open, and a toast
            // is shown when the store has no goods types; otherwise the activity's take-method
            // dialog opens for this bean.
            vh.tv_method.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment.isMealShowing()) {
                        CommonUtils.shakeView(context, fragment.view_meal);
                        return;
                    }
                    if (CommonFileds.currentStore.goods_type_list == null || CommonFileds.currentStore.goods_type_list.size() == 0) {
                        MyToast.showToastInCenter(context, context.str_tips20);
                        return;
                    }
                    context.showChangeTakeMethodDialog(fragment.takeMethodDialog,
                            goodsBean, CommonFileds.currentStore.goods_type_list);
                }
            });

            // On an already selected row a dialog opens only when fragment.currentMealBean is
            // null; on an unselected row the row is first selected and every row rebound, then the
            // dialog opens without that check. Set meals load local meal data by goods id; other
            // goods reset the current meal and open the unit-price dialog.
            vh.iv_edit_meal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedBean == goodsBean) {
                        // 如果当前条目是选中的商品，则点击该按钮时，展示调整价格的弹框
                        if (fragment.currentMealBean == null) {
                            // 如果当前条目是套餐，则点击时需要获取本地套餐信息
                            if (selectedBean.is_set_meal == 1) {
                                fragment.getLocalMealByGoodsId(selectedBean);
                            } else {
                                // 如果当前条目不是套餐，则点击时直接展示调整单价的弹框
                                fragment.resetCurrentMealBean();
                                fragment.setCurrentPriceDialog.
                                        showDialog(selectedBean, selectedBean.goods_name, context.str_rmb_flag);
                            }
                        }
                    } else {
                        // 如果当前条目不是选中的商品，则设置该条目为选中的商品
                        selectedBean = goodsBean;
                        notifyDataSetChanged();

                        // 条目变为选中状态后，根据需要，展示对应的弹框
                        if (selectedBean.is_set_meal == 1) {
                            fragment.getLocalMealByGoodsId(selectedBean);
                        } else {
                            fragment.resetCurrentMealBean();
                            fragment.setCurrentPriceDialog.
                                    showDialog(selectedBean, selectedBean.goods_name, context.str_rmb_flag);
                        }
                    }
                }
            });

            // Plain row clicks only change the selection and rebind, and are blocked while the
            // meal panel is showing.
            vh.view_goods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment.isMealShowing()) {
                        CommonUtils.shakeView(context, fragment.view_meal);
                        return;
                    }

                    selectedBean = goodsBean;
                    notifyDataSetChanged();
                }
            });
        } else {
            vh.view_goods.setVisibility(View.GONE);
            vh.view_coupon.setVisibility(View.VISIBLE);
            vh.ll_coupon_bottom.setVisibility(View.VISIBLE);

            setTextViewMsg(vh.tv_coupon_name, CommonUtils.getCardBeanName(goodsBean.cardBean));
            // The absolute value behind a literal "-" makes the deduction display as negative
            // whatever sign deductMoney has.
            vh.tv_coupon_use_money.setText("-" + CommonUtils.doubleToString(Math.abs(goodsBean.cardBean.deductMoney)));
            if (goodsBean.cardBean.limit) {
                // Limited cards show remaining / total and the remainder after this deduction;
                // e.g. left_price 50 and deductMoney 20 show 30. Here deductMoney is used with its
                // sign, unlike the line above.
                vh.tv_can_use_and_all.setText(CommonUtils.doubleToString(goodsBean.cardBean.left_price)
                        + " / " + CommonUtils.doubleToString(goodsBean.cardBean.total_price));
                vh.tv_left_money.setText(CommonUtils.doubleToString(goodsBean.cardBean.left_price - goodsBean.cardBean.deductMoney));
            } else {
                // Unlimited cards show the no-limit string in all three places instead of amounts.
                vh.tv_can_use_and_all.setText(str_nolimit + " / " + str_nolimit);
                vh.tv_left_money.setText(str_nolimit);
            }
            setTextViewMsg(vh.tv_end_date, goodsBean.cardBean.valid_end_date);
            // Only the last row of the whole list hides the coupon divider.
            if (position == goodsBeans.size() - 1) {
                vh.view_coupon_bottom_line.setVisibility(View.GONE);
            } else {
                vh.view_coupon_bottom_line.setVisibility(View.VISIBLE);
            }
            vh.tv_coupon_id.setText("ID：" + goodsBean.cardBean.user_voucher_id);

            vh.tv_coupon_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes by the position captured when this row was bound.
                    fragment.deleteGoods(position);
                }
            });

            vh.tv_coupon_modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the activity's coupon dialog with this card, the currency prefix, the
                    // customer's total and the fragment's cardBeans.
                    context.scanCouponDialog.showDialog(goodsBean.cardBean, context.str_rmb_flag,
                            fragment.customerBean.total, fragment.cardBeans);
                }
            });
        }
    }

    /**
     * Null or blank text clears the view; otherwise the trimmed text is shown.
     */
    private void setTextViewMsg(TextView textView, String msg) {
        if (msg == null || msg.trim().length() == 0) {
            textView.setText("");
        } else {
            textView.setText(msg.trim());
        }
    }

    /**
     * 1、 把之前选中的商品 view 的背景修改为白色
     */
    public void updateOldSelectedBG(RecyclerView listView, LocalCartBean goodsBean) {
        // 先拿到当前条目在 listview 中的位置
        int itemPosition = goodsBeans.indexOf(goodsBean);
        // indexOf returns -1 when the bean is no longer in the list, and nothing is repainted.
        if (itemPosition == -1) {
            return;
        }

        if (itemPosition < goodsBeans.size()) {
            // 把之前选中商品的背景颜色替换掉为白色
            int firstPosition = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
            if (itemPosition >= firstPosition) {

                // Adapter position is mapped to a child index by subtracting the first visible
                // position; e.g. item 7 with first visible 5 is child 2. A row below the attached
                // children gives null and is skipped. Only the background is reset, not tv_count's
                // colour.
                View view = listView.getChildAt(itemPosition - firstPosition);
                if (view != null) {
                    ChoosedViewHolder holder = (ChoosedViewHolder) listView.
                            getChildViewHolder(view);
                    if (holder != null) {
                        holder.view.setBackgroundColor(color_FFFFFF);       // 变为白色背景
                    }
                }
            }
        }
    }

    /**
     * 1、拿到当前条目对应的位置
     * 2、赋值当前条目的价格，如果有称重数量和称重单价，则显示 重量 x 单价 = 金额，否则显示单价
     * 3、赋值当前条目的显示数量和总计
     * 4、修改当前条目的背景颜色，同时把当前条目的 goods_itemid 存到 tag 中，并播放加减动画
     */
    public void startAnimation(RecyclerView listView, LocalCartBean goodsBean, boolean increase) {
        // 先拿到当前条目在 listview 中的位置
        int itemPosition = goodsBeans.indexOf(goodsBean);
        // A bean no longer in the list is ignored; currentPrice is computed the same way as in
        // onBindViewHolder so the totals agree.
        if (itemPosition == -1) {
            return;
        }
        double currentPrice = CommonUtils.getCurrentPrice(fragment.customerBean, goodsBean.goods_price,
                goodsBean.rent_price, goodsBean.cuxiao_price);
        LinearLayoutManager manager = (LinearLayoutManager) listView.getLayoutManager();
        int firstPosition = manager.findFirstVisibleItemPosition();
        // 如果item特别多，会有滑出屏幕的位置的，这里的位置应该大于等于第一个可见的位置
        if (itemPosition < firstPosition) {
            // 如果当前 item 已经在屏幕外了，也就不需要设置任何东西了
            return;
        }

        // 按照正常条目获取，如果 view 存在，则开始动画
        View view = manager.findViewByPosition(itemPosition);
        // findViewByPosition returns null for rows that are not laid out, for example below the
        // screen, and then nothing is updated.
        if (view != null) {
            ChoosedViewHolder holder = (ChoosedViewHolder) listView.getChildViewHolder(view);
            if (holder != null) {
                // Removing this item's pending hide message first stops an earlier, shorter timer
                // from hiding a flag that is being restarted by a quick second change.
                handler.removeMessages(goodsBean.goods_itemid);

                holder.iv_flag.clearAnimation();

                if (increase) {
                    holder.iv_flag.setImageResource(R.drawable.icon_add_one);
                } else {
                    holder.iv_flag.setImageResource(R.drawable.icon_sub_one);
                }

                if (goodsBean.weightqty > 0 && goodsBean.weightprc > 0) {
                    holder.tv_price.setText(goodsBean.weightqty + " x " + goodsBean.weightprc
                            + str_rmb_flag + " = " +
                            CommonUtils.doubleToString(goodsBean.weightqty * goodsBean.weightprc));
                } else {
                    holder.tv_price.setText(str_rmb_flag + CommonUtils.doubleToString(currentPrice)
                            + " /" + goodsBean.sale_unit_name);
                }

                holder.tv_count.setText(goodsBean.goods_qty + " " + goodsBean.sale_unit_name);
                holder.tv_count_meal.setText(goodsBean.goods_qty + " " + goodsBean.sale_unit_name);
                holder.tv_total.setText(str_rmb_flag + CommonUtils.doubleToString(
                        goodsBean.goods_qty * (currentPrice + goodsBean.priceChange)));

                // The highlight is painted directly on this view; selectedBean is not changed, so
                // the next full rebind decides the colour again.
                holder.view.setBackgroundColor(color_E8E8F1);

                // 1、这里需要记录的东西，只需要 goodsBean.goods_itemid 即可
                holder.iv_flag.setTag(goodsBean.goods_itemid);
                // The meal list's contents are refreshed, but its visibility is left as the last
                // bind set it.
                holder.mealAdapter.updateData(goodsBean.dietTypeBeans);

                // The animation is loaded on each call; its duration also sets how long the hide
                // message waits.
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_flag);
                // 如果是套餐，则不开始动画
                if (goodsBean.is_set_meal != 1) {
                    holder.iv_flag.setVisibility(View.VISIBLE);
                    holder.iv_flag.startAnimation(animation);

                    // 动画结束后，通过 handler 清除 flag，消息以当前条目的 itemid 区分
                    Message message = Message.obtain();
                    // what carries goods_itemid so removeMessages above can cancel exactly this
                    // item's pending hide; obj is the flag view the handler acts on.
                    message.what = goodsBean.goods_itemid;
                    message.obj = holder.iv_flag;
                    handler.sendMessageDelayed(message, animation.getDuration());
                } else {
                    // Set meals update text and background but show no flag and post no hide
                    // message.
                    holder.iv_flag.setVisibility(View.GONE);
                }
            }
        }
    }

    // 动画handler，用来擦除 flag
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages without a View in obj are ignored.
            if (msg.obj == null || !(msg.obj instanceof View)) {
                return;
            }
            View view = (View) msg.obj;

            // 清除动画，并复原 tag，隐藏 iv_flag
            view.clearAnimation();
            view.setTag(null);
            // The flag ends INVISIBLE here, while onBindViewHolder uses GONE; the tag is cleared
            // so a later bind does not treat it as a live flag.
            view.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        return goodsBeans == null ? 0 : goodsBeans.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when rows are inserted or removed.
        return position;
    }

    // 条目的 holder
    public class ChoosedViewHolder extends RecyclerView.ViewHolder {
        // 商品数据布局
        public TextView tv_name, tv_total, tv_count, tv_price, tv_count_meal, tv_meal_prompt,
                tv_method;

        public ImageView iv_flag, iv_edit_meal;

        // 这个用来展示套餐的
        public RecyclerView mealRecyclerView;
        /**
         * Each holder creates its own meal adapter with an empty list; onBindViewHolder and
         * startAnimation fill it later.
         */
        public ChoosedMealAdapter mealAdapter;

        // 条目根布局、商品布局和优惠券布局
        public View view, view_goods, view_coupon;
        public LinearLayout ll_coupon_bottom;
        public TextView tv_coupon_name, tv_coupon_use_money,
                tv_can_use_and_all, tv_left_money, tv_end_date,
                tv_coupon_del, tv_coupon_modify, tv_coupon_id;
        public View view_coupon_bottom_line;

        public ChoosedViewHolder(View itemView) {
            super(itemView);

            this.view = itemView;
            this.view_goods = itemView.findViewById(R.id.view_goods);
            this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            this.tv_total = (TextView) itemView.findViewById(R.id.tv_total);
            this.tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            this.tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            this.tv_count_meal = (TextView) itemView.findViewById(R.id.tv_count_meal);
            this.tv_meal_prompt = (TextView) itemView.findViewById(R.id.tv_meal_prompt);
            this.tv_method = (TextView) itemView.findViewById(R.id.tv_method);

            this.iv_flag = (ImageView) itemView.findViewById(R.id.iv_flag);
            this.iv_edit_meal = (ImageView) itemView.findViewById(R.id.iv_edit_meal);

            this.mealRecyclerView = (RecyclerView) itemView.findViewById(R.id.mealRecyclerView);
            // As an inner class the holder reads the adapter's context and str_rmb_flag, which the
            // constructor has set before any holder is created.
            this.mealRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            this.mealAdapter = new ChoosedMealAdapter(context, str_rmb_flag, new ArrayList<>());
            this.mealRecyclerView.setAdapter(mealAdapter);

            // 优惠券
            this.view_coupon = itemView.findViewById(R.id.view_coupon);
            this.ll_coupon_bottom = (LinearLayout) itemView.findViewById(R.id.ll_coupon_bottom);

            this.tv_coupon_name = (TextView) itemView.findViewById(R.id.tv_coupon_name);
            this.tv_coupon_use_money = (TextView) itemView.findViewById(R.id.tv_coupon_use_money);
            this.tv_can_use_and_all = (TextView) itemView.findViewById(R.id.tv_can_use_and_all);
            this.tv_left_money = (TextView) itemView.findViewById(R.id.tv_left_money);
            this.tv_end_date = (TextView) itemView.findViewById(R.id.tv_end_date);
            this.tv_coupon_del = (TextView) itemView.findViewById(R.id.tv_coupon_del);
            this.tv_coupon_modify = (TextView) itemView.findViewById(R.id.tv_coupon_modify);
            this.tv_coupon_id = (TextView) itemView.findViewById(R.id.tv_coupon_id);
            this.view_coupon_bottom_line = itemView.findViewById(R.id.view_coupon_bottom_line);

            // Ripple feedback is applied to each of the views that get click listeners in
            // onBindViewHolder.
            CommonUtils.setWaterRippleForView(context, view_goods);
            CommonUtils.setWaterRippleForView(context, tv_method);
            CommonUtils.setWaterRippleForView(context, iv_edit_meal);
            CommonUtils.setWaterRippleForView(context, view_coupon);
            CommonUtils.setWaterRippleForView(context, tv_coupon_del);
            CommonUtils.setWaterRippleForView(context, tv_coupon_modify);
        }
    }
}
