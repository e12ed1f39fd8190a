/*
 * Shows the items of a dine-in cart in a RecyclerView. Each row is one of three kinds, picked by
 * which field of its LocalCartBean is set: a coupon card, a group of goods that can be marked for
 * splitting, or an ordinary dish. onBindViewHolder fills the matching sub-view and wires its
 * clicks to the owning fragment and activity (dialogs, flavor and meal editors, swipe-menu delete
 * and split). The public selectedBean and holder fields are shared state: listeners set
 * selectedBean and call notifyDataSetChanged, so the next bind moves the highlight and records
 * holder. startAnimation and updateOldSelectedBG let callers repaint one visible row in place, and
 * the Handler hides the add or subtract flag once its animation ends.
 */
package com.jalridor.pos.dine.adapter;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.meal.ChoosedMealAdapter;

import java.util.ArrayList;

public class DineChoosedAdapter extends RecyclerView.Adapter<DineChoosedAdapter.ChoosedViewHolder>{

    /**
     * Activity that supplies resources, the currency flag, the detail labels and the scan-coupon
     * dialog; it is also the Context for inflating views and loading animations.
     */
    private DineActivity context;
    private DineChooseFragment fragment;
    /**
     * Backing list, assigned here without copying, so changes made elsewhere show after a notify
     * call; startAnimation and updateOldSelectedBG find rows with indexOf, which compares entries
     * using LocalCartBean.equals.
     */
    private ArrayList<LocalCartBean> goodsBeans;

    /**
     * Currency prefix and colors are resolved once in the constructor, so binds do no resource
     * lookups.
     */
    private String str_rmb_flag;
    private int color_E8E8F1,color_FFFFFF,color_888888,color_FF8A15;
    private String str_nolimit;
    /**
     * Highlighted row, compared by reference in onBindViewHolder, so a different bean with equal
     * content is not highlighted.
     */
    public LocalCartBean selectedBean;
    /**
     * Set in onBindViewHolder only when the selected row is bound; nothing in this adapter clears
     * it.
     */
    public ChoosedViewHolder holder;

    /**
     * Receives the delayed message posted by startAnimation, whose what is the goods_itemid and
     * whose obj is the flag ImageView; on arrival it stops the animation, drops the item-id tag
     * and hides the flag.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The instanceof test already rejects null; a message whose obj is not a View is
            // ignored.
            if(msg.obj!=null && msg.obj instanceof View) {
                View v = (View) msg.obj;
                v.clearAnimation();
                v.setTag(null);
                v.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The activity must have str_rmb_flag set before this runs, because the value is copied here
     * once and not read again.
     */
    public DineChoosedAdapter(DineActivity context, DineChooseFragment fragment, ArrayList<LocalCartBean> goodsBeans) {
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

    /**
     * Returns the default, so every row shares one view type and one layout; the row kind is
     * switched by visibility inside that layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ChoosedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the layout params
        // still come from parent.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dine_choosed_item_swipe, parent, false);
        return new ChoosedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChoosedViewHolder vh,final int position) {
        // Swipe must be re-enabled on every bind because holders are recycled and the stampa
        // branch turns it off; without this, a dish row reusing that holder could not swipe.
        vh.item_list_view.setSwipeEnable(true);//默认设置为可滑动的
        final LocalCartBean goodsBean = goodsBeans.get(position);
        // cardBean is checked before stampaGroupBean, and a bean with neither is a dish; each
        // branch hides the other two sub-views because the holder may last have shown another
        // kind.
        if (goodsBean.cardBean != null) {
            vh.tv_type_coupon.setBackgroundResource(R.color.color_FF6633);
            vh.view_goods.setVisibility(View.GONE);
            vh.view_stampa.setVisibility(View.GONE);
            vh.view_coupon.setVisibility(View.VISIBLE);
            vh.ll_coupon_bottom.setVisibility(View.VISIBLE);
            setTextViewMsg(vh.tv_coupon_name, CommonUtils.getCardBeanName(goodsBean.cardBean));
            // Math.abs gives exactly one minus sign: a deductMoney of 12.5 or -12.5 both show as
            // "-" followed by the formatted 12.5.
            vh.tv_coupon_use_money.setText("-" + CommonUtils.doubleToString(Math.abs(goodsBean.cardBean.deductMoney)));
            if (goodsBean.cardBean.discount > 0) {//使用折扣
                vh.tv_coupon_use_per.setVisibility(View.VISIBLE);
                // discount is a fraction turned into a percent with plain double math; for
                // example, 0.5 * 100 gives 50.0 and the text "50.0%".
                vh.tv_coupon_use_per.setText((goodsBean.cardBean.discount * 100) + "%");
            } else {
                vh.tv_coupon_use_per.setVisibility(View.GONE);
            }
            if (goodsBean.cardBean.limit) {//如果有消费限制
                vh.tv_can_use_and_all.setText(CommonUtils.doubleToString(goodsBean.cardBean.left_price) + " / " + CommonUtils.doubleToString(goodsBean.cardBean.total_price));
                // Remaining balance is left_price minus this coupon's deductMoney; for example,
                // left 100 and deduct 30 shows 70.
                vh.tv_left_money.setText(CommonUtils.doubleToString(goodsBean.cardBean.left_price - goodsBean.cardBean.deductMoney));
            } else {
                vh.tv_can_use_and_all.setText(str_nolimit + " / " + str_nolimit);
                vh.tv_left_money.setText(str_nolimit);
            }
            setTextViewMsg(vh.tv_end_date, goodsBean.cardBean.valid_end_date);
            // The last row hides its separator line so the list does not end with a divider.
            if (position == goodsBeans.size() - 1) {
                vh.view_coupon_bottom_line.setVisibility(View.GONE);
            } else {
                vh.view_coupon_bottom_line.setVisibility(View.VISIBLE);
            }
            vh.tv_coupon_id.setText("ID：" + goodsBean.cardBean.user_voucher_id);
            vh.tv_coupon_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment.isLimitCanChangePrice()) return;//判断从订单那里进入的买单权限是否判断
                    // HTML is enabled before showing, so the message built from the coupon's name
                    // and ID can carry markup; the bound position is passed so the fragment can
                    // identify the row on confirm.
                    fragment.deletePromptDialog.setUseHtml(true);
                    fragment.deletePromptDialog.showDialog(position, context.getString(R.string.str_tips68,CommonUtils.getCardBeanNameAndID(goodsBean.cardBean)), CommonFileds.DialogType.TYPE_CONFIRM);

                }
            });
            vh.tv_coupon_modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment.isLimitCanChangePrice()) return;//判断从订单那里进入的买单权限是否判断
                    if (fragment.locked()) return;
                    // The coupon dialog receives the record total grossed up by the service-charge
                    // ratio; for example, a total of 200 with a ratio of 0.1 gives 200 * (0.1 +
                    // 1), about 220.
                    double serviceCharge = CommonUtils.getServiceCharge(CommonFileds.currentStore, fragment.customerBean.currentDineRecord.type);//获取服务费比例 ，10%获取就是0.1
                    context.scanCouponDialog.showDialog(goodsBean.cardBean, context.str_rmb_flag, fragment.customerBean.currentRecord.total * (serviceCharge + 1), fragment.cardBeans);

                }
            });
            vh.btn_split.setVisibility(View.GONE);//优惠券隐藏拆分按钮

        } else if (goodsBean.stampaGroupBean != null) {
            //如果是可以标记拆分的商品列表商品
            vh.tv_type_stampa.setBackgroundResource(R.color.color_6DD400);
            vh.view_stampa.setVisibility(View.VISIBLE);
            vh.view_goods.setVisibility(View.GONE);
            vh.view_coupon.setVisibility(View.GONE);
            showStampaList(goodsBean.stampaGroupBean, vh);
            vh.item_list_view.setSwipeEnable(false);//可标记拆分的商品列表不需要侧滑
        } else {
            vh.view_goods.setVisibility(View.VISIBLE);
            vh.view_coupon.setVisibility(View.GONE);
            vh.view_stampa.setVisibility(View.GONE);
            setTextViewMsg(vh.tv_name, goodsBean.goods_name);
            // Weighed goods are priced as weight quantity times weight price (1.5 x 20 gives 30).
            // Other goods get their price from CommonUtils.getCurrentDinePrice, using the customer
            // and the goods, rent and cuxiao prices.
            double currentDinePrice = 0;
            //称斤一兩价格计算
            if (goodsBean.weightqty > 0 && goodsBean.weightprc > 0) {
                currentDinePrice = CommonUtils.getFormatNumber(goodsBean.weightqty * goodsBean.weightprc);
                vh.tv_price.setText(goodsBean.weightqty + " x " + goodsBean.weightprc + str_rmb_flag + " = " + CommonUtils.doubleToString(currentDinePrice));
            } else {
                currentDinePrice = CommonUtils.getCurrentDinePrice(fragment.customerBean, goodsBean.goods_price, goodsBean.rent_price, goodsBean.cuxiao_price);
                vh.tv_price.setText(str_rmb_flag + CommonUtils.doubleToString(currentDinePrice) + " /" + goodsBean.sale_unit_name);
            }
            // Line total is quantity times (unit price plus priceChange); for example, quantity 2,
            // price 30 and priceChange -5 gives 50.
            vh.tv_total.setText(str_rmb_flag + CommonUtils.doubleToString(goodsBean.goods_qty * (currentDinePrice + goodsBean.priceChange)));
            vh.tv_count.setText((goodsBean.goods_qty + " " + goodsBean.unitname));
            if (goodsBean.isSelected) {
                vh.iv_status.setImageResource(R.drawable.icon_selected);
            } else {
                vh.iv_status.setImageResource(R.drawable.icon_unselected);
            }


            vh.tv_addTime.setText(CommonUtils.getPatternTime(goodsBean.update_time, "HH:mm"));

            // The kitchen time is written only when present; otherwise the text from an earlier
            // bind of this holder stays, and it is shown only when cartstatus_id is 1.
            if(goodsBean.transfer_kitchen_time!=null) {
                vh.tv_kitchenTime.setText(CommonUtils.getPatternTime(goodsBean.transfer_kitchen_time, "HH:mm"));
            }
            // A cartstatus_id of 1 shows the upload icon and the kitchen time; the same value
            // makes the price and edit taps below ask the fragment first through operTransferdTip.
            if (goodsBean.cartstatus_id == 1) {
                vh.iv_upload_status.setVisibility(View.VISIBLE);
                vh.tv_kitchenTime.setVisibility(View.VISIBLE);
            } else {
                vh.iv_upload_status.setVisibility(View.GONE);
                vh.tv_kitchenTime.setVisibility(View.GONE);
            }
            if (goodsBean.is_print == 1) {
                vh.tv_is_print.setVisibility(View.VISIBLE);
            } else {
                vh.tv_is_print.setVisibility(View.GONE);
            }
            // A null or blank goods_uuid shows the QR marker.
            if(goodsBean.goods_uuid == null || goodsBean.goods_uuid.trim().length() == 0){
                vh.tv_is_qr.setVisibility(View.VISIBLE);
            } else {
                vh.tv_is_qr.setVisibility(View.GONE);
            }

            if (goodsBean.str_goods_tags != null && goodsBean.str_goods_tags.trim().length() > 0) {
                vh.tv_mark.setVisibility(View.VISIBLE);
            } else {
                vh.tv_mark.setVisibility(View.GONE);
            }
            // Text is set even when the view is hidden, so null tags clear text left by a
            // previously bound row.
            vh.tv_mark.setText(goodsBean.str_goods_tags);
            if (goodsBean.is_set_meal == 1) {
                // Both the toggle and the nested list are hidden in the no-details cases, so a
                // recycled holder never keeps another row's meal list.
                if (goodsBean.dietTypeBeans == null || goodsBean.dietTypeBeans.size() == 0 || goodsBean.goods_qty <= 0) {//当前商品销售数量为0时不显示编辑按钮
                    vh.ll_meal_details.setVisibility(View.GONE);
                    vh.mealRecyclerView.setVisibility(View.GONE);
                } else {
                    vh.ll_meal_details.setVisibility(View.VISIBLE);
                    setMealDetailButton(vh, goodsBean);
                }
            } else {
                vh.ll_meal_details.setVisibility(View.GONE);
                vh.mealRecyclerView.setVisibility(View.GONE);
            }
            if (goodsBean.is_pos_change_price == 1) {
                vh.iv_change_price_falg.setVisibility(View.VISIBLE);
            } else {
                vh.iv_change_price_falg.setVisibility(View.GONE);
            }


            // Reads the record status through the global dineActivity's dine fragment, not this
            // adapter's fragment; the block after this one may override the result.
            if(CommonFileds.dineActivity.dineFragment.currentDineBean.currentDineRecord.status!=4 &&
                    CommonFileds.dineActivity.dineFragment.currentDineBean.currentDineRecord.status!=2 ){//已结账和 等待线上外卖确单不能修改
                vh.ll_edit.setVisibility(View.VISIBLE);
            } else {
                vh.ll_edit.setVisibility(View.GONE);
            }

            // Runs after the status check so it can show ll_edit again for a record with status 4
            // and pay_type 1.
            if (CommonFileds.dineActivity.dineFragment.currentDineBean.currentDineRecord.pay_type == 1 &&
                    CommonFileds.dineActivity.dineFragment.currentDineBean.currentDineRecord.status == 4) {
                vh.ll_edit.setVisibility(View.VISIBLE);//如果是线上分单并且当前订单已结账时，显示价格调整点击事件
            }

            // Highlights the row whose bean is the selected one by reference, with an orange count.
            if(selectedBean==goodsBean){
                vh.view.setBackgroundColor(color_E8E8F1);
                vh.tv_count.setTextColor(color_FF8A15);
                // Stores the selected row's holder in the public field, so the row's views can be
                // reached directly without searching the list.
                holder = vh;
            } else {
                vh.view.setBackgroundColor(color_FFFFFF);
                vh.tv_count.setTextColor(color_888888);
            }

            // The flag's tag holds the goods_itemid set by startAnimation. A recycled holder whose
            // tag names another item hides the flag, so a running flag stays only on its own item.
            // A tag that is not an Integer makes the cast throw, which also hides it.
            if (vh.iv_flag.getTag() != null) {
                try {
                    int itemId = (int) vh.iv_flag.getTag();
                    if (itemId != goodsBean.goods_itemid) {
                        vh.iv_flag.setTag(null);
                        vh.iv_flag.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    vh.iv_flag.setVisibility(View.GONE);
                }
            } else {
                vh.iv_flag.setVisibility(View.GONE);
            }


            vh.iv_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When an editor panel is open, the tap is refused and whichever of the flavor
                    // or meal view is visible is shaken; the other row listeners use the same
                    // guard.
                    if(fragment.isEditShowing()){
                        if(fragment.view_flavor.getVisibility()==View.VISIBLE) {
                            CommonUtils.shakeView(context,fragment.view_flavor);
                        } else if(fragment.view_meal.getVisibility()==View.VISIBLE) {
                            CommonUtils.shakeView(context,fragment.view_meal);
                        }
                        return;
                    }
                    // Flips the bean's own flag and repaints only this icon, without notifying, so
                    // other rows are not rebound.
                    goodsBean.isSelected = !goodsBean.isSelected;
                    if (goodsBean.isSelected) {
                        vh.iv_status.setImageResource(R.drawable.icon_selected);
                    } else {
                        vh.iv_status.setImageResource(R.drawable.icon_unselected);
                    }
                }
            });

            vh.ll_meal_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(fragment.isEditShowing()){
                        if(fragment.view_flavor.getVisibility()==View.VISIBLE) {
                            CommonUtils.shakeView(context,fragment.view_flavor);
                        } else if(fragment.view_meal.getVisibility()==View.VISIBLE) {
                            CommonUtils.shakeView(context,fragment.view_meal);
                        }
                        return;
                    }
                    // The expand state lives on the bean, so it survives rebinding; the toggle and
                    // nested list are then redrawn from it.
                    goodsBean.isShowDetails = !goodsBean.isShowDetails;
                    setMealDetailButton(vh, goodsBean);
                }
            });

            vh.iv_change_price_falg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if( fragment.isLimitCanChangePrice() ) return;//判断从订单那里进入的买单权限是否判断
                    // isEdit is set before the editor check, so it stays true even when the tap is
                    // refused.
                    fragment.isEdit = true;
                    if(fragment.isEditShowing()){
                        if(fragment.view_flavor.getVisibility()==View.VISIBLE) {
                            CommonUtils.shakeView(context,fragment.view_flavor);
                        } else if(fragment.view_meal.getVisibility()==View.VISIBLE) {
                            CommonUtils.shakeView(context,fragment.view_meal);
                        }
                        fragment.operTransferSubmit = false;
                        return;
                    }
                    // Moves the highlight to this row before any prompt or dialog, so later
                    // fragment steps act on selectedBean.
                    if(selectedBean != goodsBean){
                        selectedBean = goodsBean;
                        notifyDataSetChanged();
                    }
                    // operTransferSubmit is reset on every exit except this prompt branch, so a
                    // true value lets only the next tap reaching this check skip the prompt.
                    if(selectedBean.cartstatus_id==1 && !fragment.operTransferSubmit){//像厨房提示是否需要先打回厨房再操作
                        fragment.operTransferdTip(selectedBean,view);
                        return;
                    }
                    // Opens the price dialog for this bean with its name and the currency flag.
                    fragment.setCurrentPriceDialog.showDialog(goodsBean, goodsBean.goods_name,context.str_rmb_flag);
                    fragment.operTransferSubmit = false;
                }
            });

            vh.iv_edit_meal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if( fragment.isLimitCanChangePrice() ) return;//判断从订单那里进入的买单权限是否判断
                    fragment.isEdit = true;
                    if(fragment.isEditShowing()){
                        if(fragment.view_flavor.getVisibility()==View.VISIBLE) {
                            CommonUtils.shakeView(context,fragment.view_flavor);
                        } else if(fragment.view_meal.getVisibility()==View.VISIBLE) {
                            CommonUtils.shakeView(context,fragment.view_meal);
                        }
                        fragment.operTransferSubmit = false;
                        return;
                    }
                    if(selectedBean != goodsBean){
                        selectedBean = goodsBean;
                        notifyDataSetChanged();
                    }
                    if(selectedBean.cartstatus_id==1 && !fragment.operTransferSubmit){//像厨房提示是否需要先打回厨房再操作
                        fragment.operTransferdTip(selectedBean,view);
                        return;
                    }
                    // An editor opens only while the fragment has no current meal bean. Set meals
                    // are looked up locally by goods id; other goods go to the flavor view after
                    // the meal bean is reset.
                    if(fragment.currentMealBean==null){
                        if (selectedBean.is_set_meal == 1) {//再查看一次本地详情
                            fragment.getLocalMealByGoodsId(selectedBean);
                        } else {
                            fragment.resetCurrentMealBean();//清空第一次点击的餐品列表数据
                            fragment.showFlavorView(selectedBean, false);
                        }
                    }
                    fragment.operTransferSubmit = false;
                }
            });
        // Tapping the row body only selects it. notifyDataSetChanged rebinds every row, so the old
        // highlight clears and this row gets the highlight color and the holder reference.
        vh.view_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment.isEditShowing()){
                    if(fragment.view_flavor.getVisibility()==View.VISIBLE) {
                        CommonUtils.shakeView(context,fragment.view_flavor);
                    } else if(fragment.view_meal.getVisibility()==View.VISIBLE) {
                        CommonUtils.shakeView(context,fragment.view_meal);
                    }
                    return;
                }
                selectedBean = goodsBean;
                notifyDataSetChanged();

            }
        });

            // Shows the split button again, because coupon rows hide it on holders that may be
            // reused for dishes.
            vh.btn_split.setVisibility(View.VISIBLE);
        }

        // Delete closes the swipe menu before handing off; delete passes -1 and split passes -2,
        // so one fragment handler can tell them apart, and both pass the position from bind time.
        vh.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vh.item_list_view.smoothClose();
                fragment.handleSwipeMenuItemClick(position, -1);
            }
        });
        vh.btn_split.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.handleSwipeMenuItemClick(position, -2);
            }
        });
        // Runs for every row kind, including coupon and stampa rows.
        setAuto(vh.view,goodsBean.update_time);
    }

    /**
     * Title is goods_name, " X " and the count, e.g. "Rice X 3"; the nested horizontal list gets
     * the items only when there are any, and is hidden otherwise.
     */
    private void showStampaList(CartDetails.StampaGroupBean stampaGroupBean, ChoosedViewHolder vh) {
        vh.tv_stampa_name.setText(stampaGroupBean.goods_name + " X " + stampaGroupBean.count);
        vh.tv_stampa_use_money.setVisibility(View.GONE);
        if (stampaGroupBean != null && stampaGroupBean.item.size() > 0) {
            vh.stampaGroupAdapter.updateData(stampaGroupBean.item);
            vh.rv_stampa_group.setVisibility(View.VISIBLE);
        } else {
            vh.rv_stampa_group.setVisibility(View.GONE);
        }
    }

    /**
     * Flashes the row only when not on a pad, when the fragment's isCartPressed is set, and when
     * this update_time is a key in hmGoodsUpdateTimeStr; clearAnimation first makes the flash
     * restart rather than stack.
     */
    private void setAuto(final View view,String update_time) {
        if(!CommonFileds.isPad && fragment.isCartPressed){ //判断是否加在订单中
            if(fragment.hmGoodsUpdateTimeStr!=null && fragment.hmGoodsUpdateTimeStr.get(update_time)!=null) {
                view.clearAnimation();
                view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_alpha_3));
            }
        }
    }


    /**
     * Sets the arrow icon, the label and the nested list from isShowDetails; mealAdapter gets new
     * data only when expanding.
     */
    private void setMealDetailButton(ChoosedViewHolder vh, LocalCartBean goodsBean) {
        if (goodsBean.isShowDetails) {
            vh.iv_meal_details.setImageResource(R.drawable.icon_white_up);
            vh.tv_meal_details.setText(context.str_close_details);
            vh.mealRecyclerView.setVisibility(View.VISIBLE);
            vh.mealAdapter.updateData(goodsBean.dietTypeBeans);
        } else {
            vh.iv_meal_details.setImageResource(R.drawable.icon_white_down);
            vh.tv_meal_details.setText(context.str_open_details);
            vh.mealRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置Tv提示消息
     *
     * @param tv
     * @param msg
     */
    private void setTextViewMsg(TextView tv, String msg) {
        // Null or blank text becomes empty, and other text is trimmed, so "  Tea " shows as "Tea".
        if (null == msg || msg.trim().length() == 0) {
            tv.setText("");
        } else {
            tv.setText(msg.trim());
        }
    }

    //更新已经改变的背景
    public void updateOldSelectedBG(RecyclerView listView, LocalCartBean goodsBean){
        // Resets one row's background to the unselected color without rebinding. The child index
        // is the position minus the first visible position; for example, item 7 with first visible
        // 5 is child 2. The layout manager must be a LinearLayoutManager for the cast.
        int index = goodsBeans.indexOf(goodsBean);
        if(index == -1) return;
        if(index < goodsBeans.size()) {
            //第一个可见的View的位置
            int firstItem = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
            //找到指定位置的ViewHolder
            if (index >= firstItem) {
                ChoosedViewHolder vh;
                View view = listView.getChildAt(index - firstItem);
                if (view != null) {
                    vh = (ChoosedViewHolder) listView.getChildViewHolder(view);
                    if (vh != null) {
                        vh.view.setBackgroundColor(color_FFFFFF);
                    }
                }
            }
        }
    }

    /**
     * 根据商品信息开始做动画
     * @param listView
     * @param goodsBean
     * @param isAdd
     */
    public void startAnimation(RecyclerView listView,LocalCartBean goodsBean,boolean isAdd) {
        // Repaints one visible row in place after its quantity changes: price text, count, total,
        // highlight and meal list, then the add or subtract flag.
        int index = goodsBeans.indexOf(goodsBean);
        if(index == -1) return;

        double currentDinePrice = CommonUtils.getCurrentDinePrice(fragment.customerBean,goodsBean.goods_price,goodsBean.rent_price,goodsBean.cuxiao_price);
        //找到指定位置的ViewHolder
        ChoosedViewHolder vh;
        //第一个可见的View的位置
        LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
        int firstItem = layoutManager.findFirstVisibleItemPosition();

        // Only rows at or after the first visible position are looked up; findViewByPosition
        // returns null for rows not laid out, and those get their values on their next bind.
        if(index >= firstItem){
            View view = layoutManager.findViewByPosition(index);
            if (view != null) {
                vh = (ChoosedViewHolder) listView.getChildViewHolder(view);
                if(vh!=null){
                    // Removing pending messages with this item id cancels an earlier hide, so
                    // quick repeated taps restart the flag instead of it vanishing mid-animation.
                    handler.removeMessages(goodsBean.goods_itemid);
                    vh.iv_flag.clearAnimation();
                    if(isAdd) {
                        vh.iv_flag.setImageResource(R.drawable.icon_add_one);
                    } else {
                        vh.iv_flag.setImageResource(R.drawable.icon_sub_one);
                    }
                    if(goodsBean.weightqty > 0 && goodsBean.weightprc > 0){
                        currentDinePrice = CommonUtils.getFormatNumber(goodsBean.weightqty * goodsBean.weightprc);
                        vh.tv_price.setText(goodsBean.weightqty + " x " + goodsBean.weightprc + str_rmb_flag + " = " + CommonUtils.doubleToString(currentDinePrice));
                    } else {
                        vh.tv_price.setText(str_rmb_flag + CommonUtils.doubleToString(currentDinePrice) + " /" + goodsBean.sale_unit_name);
                    }
                    vh.tv_count.setText(goodsBean.goods_qty + " " + goodsBean.unitname);
                    vh.tv_total.setText(str_rmb_flag + CommonUtils.doubleToString(goodsBean.goods_qty * (currentDinePrice+goodsBean.priceChange)));
                    vh.view.setBackgroundColor(color_E8E8F1);
                    // Tagging the flag with the item id lets onBindViewHolder keep the flag only
                    // while the holder still shows this item.
                    vh.iv_flag.setTag(goodsBean.goods_itemid);
                    vh.mealAdapter.updateData(goodsBean.dietTypeBeans);
                    //动画结束后隐藏标记
                    Animation anim = AnimationUtils.loadAnimation(context,R.anim.anim_flag);
                    if(goodsBean.is_set_meal != 1){//餐品商品不闪烁放大动画
                        vh.iv_flag.setVisibility(View.VISIBLE);
                        vh.iv_flag.startAnimation(anim);
                        // The hide message carries goods_itemid as what, so the next call can
                        // cancel it, and is delayed by the animation's own duration.
                        Message message  = Message.obtain();
                        message.what = goodsBean.goods_itemid;
                        message.obj = vh.iv_flag;
                        handler.sendMessageDelayed(message, anim.getDuration());
                    } else {
                        vh.iv_flag.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are inserted or removed; RecyclerView uses
        // them only when stable ids are enabled.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return goodsBeans == null ? 0 : goodsBeans.size();
    }

    /**
     * Holds the views for all three row kinds of the one layout, plus two nested adapters. As an
     * inner class it reads context and str_rmb_flag from the adapter, so it relies on the
     * constructor having set them.
     */
    public class ChoosedViewHolder extends RecyclerView.ViewHolder {

        public SwipeMenuLayout item_list_view;
        public Button btn_delete,btn_split;
        public View view_goods;
        public TextView tv_name, tv_total, tv_count, tv_price,tv_addTime,tv_kitchenTime,tv_is_print,tv_is_qr;
        public ImageView iv_status,iv_upload_status,iv_meal_details;
        public LinearLayout ll_edit;
        public ImageView iv_edit_meal;
        public ImageView iv_change_price_falg;
        public TextView tv_mark;
        public LinearLayout ll_meal_details;
        public TextView tv_meal_details;
        public RecyclerView mealRecyclerView;
        public ChoosedMealAdapter mealAdapter;
        public View view;
        public ImageView iv_flag;

        //一般优惠券商品
        public View view_coupon;
        public TextView tv_type_coupon;
        private LinearLayout ll1, ll2, ll3;
        private TextView tv_coupon_use_per;
        public LinearLayout ll_coupon_bottom;
        public TextView tv_coupon_name, tv_coupon_use_money, tv_can_use_and_all, tv_left_money, tv_end_date,tv_coupon_del,tv_coupon_modify,tv_coupon_id;
        public View view_coupon_bottom_line;

        //可对商品标记拆分列表
        public View view_stampa;
        private TextView tv_type_stampa;
        private TextView tv_stampa_name, tv_stampa_use_money;
        private RecyclerView rv_stampa_group;
        private StampaGroupAdapter stampaGroupAdapter;

        public ChoosedViewHolder(View view) {
            super(view);
            this.view = view;
            item_list_view = (SwipeMenuLayout) view.findViewById(R.id.item_list_view);
            btn_delete = (Button) view.findViewById(R.id.btn_delete);
            btn_split = (Button) view.findViewById(R.id.btn_split);
            view_goods = view.findViewById(R.id.view_goods);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_total = (TextView) view.findViewById(R.id.tv_total);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_addTime = (TextView) view.findViewById(R.id.tv_addTime);
            tv_kitchenTime = (TextView) view.findViewById(R.id.tv_kitchenTime);
            tv_is_print = (TextView) view.findViewById(R.id.tv_is_print);
            tv_is_qr = (TextView) view.findViewById(R.id.tv_is_qr);
            iv_status = (ImageView) view.findViewById(R.id.iv_status);
            iv_upload_status = (ImageView) view.findViewById(R.id.iv_upload_status);
            iv_meal_details = (ImageView) view.findViewById(R.id.iv_meal_details);
            ll_edit = (LinearLayout) view.findViewById(R.id.ll_edit);
            iv_edit_meal = (ImageView) view.findViewById(R.id.iv_edit_meal);
            iv_change_price_falg = (ImageView) view.findViewById(R.id.iv_change_price_falg);
            tv_mark = (TextView) view.findViewById(R.id.tv_mark);
            ll_meal_details = (LinearLayout) view.findViewById(R.id.ll_meal_details);
            tv_meal_details = (TextView) view.findViewById(R.id.tv_meal_details);
            mealRecyclerView = (RecyclerView) view.findViewById(R.id.mealRecyclerView);
            mealRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Each holder owns a meal adapter that starts empty; setMealDetailButton and
            // startAnimation refill it.
            mealAdapter = new ChoosedMealAdapter(context, str_rmb_flag, new ArrayList<>());
            mealRecyclerView.setAdapter(mealAdapter);
            iv_flag = (ImageView) view.findViewById(R.id.iv_flag);

            view_coupon = view.findViewById(R.id.view_coupon);
            tv_type_coupon = (TextView) view.findViewById(R.id.tv_type_coupon);
            ll1 = (LinearLayout) view.findViewById(R.id.ll1);
            ll2 = (LinearLayout) view.findViewById(R.id.ll2);
            ll3 = (LinearLayout) view.findViewById(R.id.ll3);
            tv_coupon_use_per = (TextView) view.findViewById(R.id.tv_coupon_use_per);
            ll_coupon_bottom = (LinearLayout) view.findViewById(R.id.ll_coupon_bottom);
            tv_coupon_name = (TextView) view.findViewById(R.id.tv_coupon_name);
            tv_coupon_use_money = (TextView) view.findViewById(R.id.tv_coupon_use_money);
            tv_can_use_and_all = (TextView) view.findViewById(R.id.tv_can_use_and_all);
            tv_left_money = (TextView) view.findViewById(R.id.tv_left_money);
            tv_end_date = (TextView) view.findViewById(R.id.tv_end_date);
            tv_coupon_del = (TextView) view.findViewById(R.id.tv_coupon_del);
            tv_coupon_modify = (TextView) view.findViewById(R.id.tv_coupon_modify);
            tv_coupon_id = (TextView) view.findViewById(R.id.tv_coupon_id);
            view_coupon_bottom_line = view.findViewById(R.id.view_coupon_bottom_line);
            // ll1, ll2 and ll3 are hidden here and not shown anywhere in this adapter.
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.GONE);
            ll3.setVisibility(View.GONE);

            view_stampa = view.findViewById(R.id.view_stampa);
            tv_type_stampa = (TextView) view.findViewById(R.id.tv_type_stampa);
            tv_stampa_name = (TextView) view.findViewById(R.id.tv_stampa_name);
            tv_stampa_use_money = (TextView) view.findViewById(R.id.tv_stampa_use_money);
            rv_stampa_group = (RecyclerView) view.findViewById(R.id.rv_stampa_group);
            // Stampa items scroll horizontally in their own list, whose adapter showStampaList
            // refills on each bind.
            rv_stampa_group.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            stampaGroupAdapter = new StampaGroupAdapter(context, new ArrayList<>());
            rv_stampa_group.setAdapter(stampaGroupAdapter);

            //安卓波纹属性
            CommonUtils.setWaterRippleForView(context, view_goods);//商品点击条目
            CommonUtils.setWaterRippleForView(context, tv_is_print);//商品是否打印标记
            CommonUtils.setWaterRippleForView(context, ll_meal_details);//展开餐品详情
            CommonUtils.setWaterRippleForView(context, iv_change_price_falg);//更改价格
            CommonUtils.setWaterRippleForView(context, iv_edit_meal);//编辑份数
            CommonUtils.setWaterRippleForView(context, view_coupon);//优惠券商品条目
            CommonUtils.setWaterRippleForView(context, tv_coupon_del);//移除优惠券
            CommonUtils.setWaterRippleForView(context, tv_coupon_modify);//修改优惠券
            CommonUtils.setWaterRippleForView(context, view_stampa);//可标记拆分的列表商品
            CommonUtils.setWaterRippleForView(context, btn_delete);//移除商品
            CommonUtils.setWaterRippleForView(context, btn_split);//拆分商品
        }
    }
}
