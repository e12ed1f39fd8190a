/*
 * Shows the choosable items of one set-meal rule group as selectable chips, keeps each item's
 * chosen count on the item beans themselves, and reports every change to whichever host was passed
 * in: the order choose fragment, the dine choose fragment or a specification dialog. init sorts
 * the context and host into typed fields and builds three dialogs of its own, one for count entry,
 * one for specifications and one for prompts. updateData must load a rule group before any row is
 * bound, because binding and the click handlers read dietTypeBean. A tap goes through
 * single-choice or multi-choice logic, may pass a sold-out check in canGoOn, and ends in
 * updateLabelMsg or changeSelectedLableMsg, which refresh the rows and the host's summary and add
 * button.
 */
package com.jalridor.pos.order.meal;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.SetCountDialog;
import com.jalridor.pos.custom.dialog.SpecificationDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.SellOutGoods;
import com.jalridor.pos.order.fragment.ChooseFragment;

import java.util.ArrayList;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.MyViewHolder>{
    private BaseActivity context;
    /**
     * When false, item taps return at once, so counts cannot be changed from this adapter; the
     * first constructor leaves it true.
     */
    private boolean is_split_del = true;
    /**
     * init sets these host references from runtime types, so at most one activity field and one of
     * the three host fields below is non-null; every refresh chain tries them in the order
     * chooseFragment, dineChooseFragment, specificationDialog.
     */
    private OrderActivity orderActivity=null;
    private DineActivity dineActivity=null;
    private ChooseFragment chooseFragment=null;
    private DineChooseFragment dineChooseFragment=null;
    private SpecificationDialog specificationDialog=null;
    /**
     * Rule group now shown, set only by updateData; its select_max, selectCount and is_gather
     * steer the tap logic, and it is passed to each host refresh call.
     */
    private DietTypeBean dietTypeBean;
    /**
     * updateData clears and refills this list in place, so the list the caller passes in is the
     * adapter's backing store.
     */
    private ArrayList<FoodTypeBean> labels;
    /**
     * Dialog this adapter opens for an item's specifications, separate from the
     * specificationDialog host field.
     */
    private SpecificationDialog mySpecificationDialog;
    private int color_3F3F3F;
    private int color_FFFFFF;
    private SetCountDialog setCountDialog;
    private String str_rmb_flag = "";//货币标记
    private PromptDialog promptDialog;
    /**
     * A tap held while the sold-out confirmation is open: on confirm the goods key is recorded as
     * allowed and the click is replayed on this view.
     */
    private View tempView;
    private String insideGoodsFlag=null;
    /**
     * Time of the last specification tap, compared with CommonFileds.TIME_LIMIT to ignore repeated
     * taps.
     */
    private long lastTime = 0;

    //--------------------------------------------------------------------------
    //以下是构建适配器
    public LabelAdapter(BaseActivity context, Object object, final ArrayList<FoodTypeBean> labels) {
        init(context,object,labels);
    }

    /**
     * The flag is stored before init, so a caller can build a read-only adapter by passing false.
     */
    public LabelAdapter(BaseActivity context, Object object, final ArrayList<FoodTypeBean> labels, boolean is_split_dell) {
        this.is_split_del = is_split_dell;
        init(context,object,labels);
    }

    private void init(BaseActivity context, Object object, final ArrayList<FoodTypeBean> labels){
        this.context = context;
        //根据上下文判断当前是点餐页面还是拼桌页面
        if(context instanceof OrderActivity){
            orderActivity = (OrderActivity)context;
        }else if(context instanceof DineActivity){
            dineActivity = (DineActivity)context;
        }
        if(object instanceof ChooseFragment){
            chooseFragment = (ChooseFragment)object;
        }else if(object instanceof DineChooseFragment){
            dineChooseFragment = (DineChooseFragment)object;
        }else if(object instanceof SpecificationDialog){
            specificationDialog = (SpecificationDialog)object;
        }
        this.labels = labels;
        mySpecificationDialog = new SpecificationDialog(context);
        // On confirm the chosen price and option groups are stored on the item, then the fragment
        // host's summary and add button are refreshed; the item's count is not changed.
        mySpecificationDialog.setOnListener(new SpecificationDialog.OnListener() {
            @Override
            public void confirm( FoodTypeBean labelBean,ArrayList<DietTypeBean> dietTypeBeans,double priceSelected) {
                if(labelBean!=null){
                    labelBean.priceSelected = priceSelected;
                    labelBean.rule_list_gather = dietTypeBeans;

                    if(chooseFragment!=null&&chooseFragment.currentMealBean!=null){
                        chooseFragment.appendMealSelectedMsg(dietTypeBean);//显示列表中已经选择的数据
                        chooseFragment.setMealAddButtonStatus();//设置加入套餐按钮的状态
                    }else if(dineChooseFragment!=null&&dineChooseFragment.currentMealBean!=null){
                        dineChooseFragment.appendMealSelectedMsg(dietTypeBean);//显示列表中已经选择的数据
                        dineChooseFragment.setMealAddButtonStatus();//设置加入拼台按钮的状态
                    }
                }
            }
        });
        Resources resources = context.getResources();
        color_3F3F3F = resources.getColor(R.color.color_3F3F3F);
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
        setCountDialog = new SetCountDialog(context);
        // A count picked in the dialog becomes the item's new count through the same path as a
        // tap.
        setCountDialog.setOnListener(new SetCountDialog.OnListener() {
            @Override
            public void confirm(FoodTypeBean labelBean,int number) {
                updateLabelMsg(labelBean,number);
            }

            @Override
            public void cancel() {

            }
        });
        promptDialog = new PromptDialog(context,null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                try{
                    // Flag 1 is the id canGoOn passes with the sold-out confirmation, so only that
                    // dialog's confirm resumes the held tap.
                    if(flag == 1){
                        if(dineChooseFragment!=null&&insideGoodsFlag!=null){
                            dineChooseFragment.insideGoodsList.add(insideGoodsFlag);
                            // Replaying the click runs the item handler again; the goods key is
                            // now in insideGoodsList, so canGoOn returns true and the selection
                            // goes through.
                            tempView.performClick();
                            insideGoodsFlag = null;
                            tempView = null;
                        }
                    }
                }catch (Exception e){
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
    //--------------------------------------------------------------------------
    //以下是更新数据列表
    private void updateLabelMsg(FoodTypeBean labelBean,int number){
        // The new count is absolute, but the host's selectMealItemCount is moved by the
        // difference: going from 2 to 5 adds 3, going from 2 to 0 takes 2 away.
        int old_count = labelBean.count;
        labelBean.count = number;
        // A deselected item drops its chosen specification and price so no stale options stay with
        // it.
        if(number==0){
            labelBean.priceSelected = 0;
            labelBean.rule_list_gather = null;
        }

        notifyDataSetChanged();
        if(chooseFragment!=null&&chooseFragment.currentMealBean!=null){
            chooseFragment.currentMealBean.selectMealItemCount = chooseFragment.currentMealBean.selectMealItemCount + (number - old_count);
            chooseFragment.appendMealSelectedMsg(dietTypeBean);//显示列表中已经选择的数据
            chooseFragment.setMealAddButtonStatus();//设置加入套餐按钮的状态
        }else if(dineChooseFragment!=null&&dineChooseFragment.currentMealBean!=null){
            dineChooseFragment.currentMealBean.selectMealItemCount = dineChooseFragment.currentMealBean.selectMealItemCount + (number - old_count);
            dineChooseFragment.appendMealSelectedMsg(dietTypeBean);//显示列表中已经选择的数据
            dineChooseFragment.setMealAddButtonStatus();//设置加入拼台按钮的状态
        }else if(specificationDialog!=null&&specificationDialog.currentMealBean!=null){
            specificationDialog.currentMealBean.selectMealItemCount = specificationDialog.currentMealBean.selectMealItemCount + (number - old_count);
            specificationDialog.appendMealSelectedMsg(dietTypeBean);//显示列表中已经选择的数据
            specificationDialog.setMealAddButtonStatus();//设置加入拼台按钮的状态
        }
    }
    /**
     * Single-choice switch: the tapped item gets count 1 and every other item in the group is
     * reset to zero with no price or options; the host's selectMealItemCount is left as it is.
     */
    private void changeSelectedLableMsg(FoodTypeBean labelBean){
        labelBean.count = 1;
        for(FoodTypeBean bean:labels){
            if(bean!=labelBean){
                bean.count = 0;
                bean.priceSelected = 0;
                bean.rule_list_gather = null;
            }
        }
        notifyDataSetChanged();
        if(chooseFragment!=null&&chooseFragment.currentMealBean!=null){
            chooseFragment.setMealAddButtonStatus();//设置加入套餐按钮的状态
            chooseFragment.appendMealSelectedMsg(dietTypeBean);//显示列表中已经选择的数据
        }else if(dineChooseFragment!=null&&dineChooseFragment.currentMealBean!=null){
            dineChooseFragment.setMealAddButtonStatus();//设置加入拼台按钮的状态
            dineChooseFragment.appendMealSelectedMsg(dietTypeBean);//显示列表中已经选择的数据
        }else if(specificationDialog!=null&&specificationDialog.currentMealBean!=null){
            specificationDialog.setMealAddButtonStatus();//设置加入拼台按钮的状态
            specificationDialog.appendMealSelectedMsg(dietTypeBean);//显示列表中已经选择的数据
        }
    }
    /**
     * Replaces the shown items with the group's sm_rule_list, or with nothing when that list is
     * null; the group is kept for later taps.
     */
    public void updateData(DietTypeBean beans ){
        this.dietTypeBean = beans;
        labels.clear();
        if(beans.sm_rule_list!=null) {
            labels.addAll(beans.sm_rule_list);
        }
        notifyDataSetChanged();
    }
    //--------------------------------------------------------------------------
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_label_item, parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final FoodTypeBean labelBean = labels.get(position);
        double price = 0.0;
        // Only the order choose fragment passes its customerBean into the price lookup; the dine
        // fragment and the dialog host pass null.
        if(chooseFragment!=null){
            price = CommonUtils.getCurrentPrice(chooseFragment.customerBean,labelBean.shop_price,labelBean.rent_price,0);
        }else if(dineChooseFragment!=null){
            price = CommonUtils.getCurrentPrice(null,labelBean.shop_price,labelBean.rent_price,0);
        }else {
            price = CommonUtils.getCurrentPrice(null,labelBean.shop_price,labelBean.rent_price,0);
        }
        // The sign is written apart from the number: a price of -2 shows the name, " - ", the
        // currency mark and the formatted 2; a price of zero shows the name alone.
        if(price>0){
            holder.tv.setText(labelBean.goods_name+" + "+str_rmb_flag+CommonUtils.getPrettyNumber(CommonUtils.doubleToString(Math.abs(price))));
        }else if(price<0){
            holder.tv.setText(labelBean.goods_name+" - "+str_rmb_flag+CommonUtils.getPrettyNumber(CommonUtils.doubleToString(Math.abs(price))));
        }else {
            holder.tv.setText(labelBean.goods_name);
        }
        // Sold-out badges appear only inside DineActivity; the lookup key is goods_itemid and
        // goods_id joined by "-", and no record or status 1 hides the badge.
        if(context instanceof DineActivity){
            SellOutGoods.SellOutGoodsBean sellOutGoodsBean = CommonUtils.getSellOutGoodsBean(labelBean.goods_itemid + "-" + labelBean.goods_id);
            if(sellOutGoodsBean==null||sellOutGoodsBean.status==1){
                holder.iv_sold_out.setVisibility(View.GONE);
            }else{
                holder.iv_sold_out.setImageResource(CommonUtils.getSellOutResId(sellOutGoodsBean));
                holder.iv_sold_out.setVisibility(View.VISIBLE);
            }
        }else{
            holder.iv_sold_out.setVisibility(View.GONE);
        }
        // The specification button shows only for the dine fragment, in a group with is_gather 1,
        // on a set-meal item that is chosen.
        if(dineChooseFragment!=null&&dietTypeBean.is_gather==1&&labelBean.is_set_meal == 1&&labelBean.count>0){
            holder.tv_select_specification.setVisibility(View.VISIBLE);
        }else{
            holder.tv_select_specification.setVisibility(View.GONE);
        }
        // Colours, tick and count badge follow the item's count.
        setViewStatus(holder,labelBean.count);
        //选择规格
        holder.tv_select_specification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - lastTime) < CommonFileds.TIME_LIMIT) {//防止快速点击
                    return;
                }
                lastTime = System.currentTimeMillis();
                // Options are looked up for this goods id within the current group; with none
                // found, a prompt naming the item is shown instead.
                GoodsBean dynamicOptionData = CommonUtils.getDynamicOptionData(context,dietTypeBean,labelBean.goods_id);
                if(dynamicOptionData!=null){
                    // With the dialog host neither branch runs, so no specification dialog opens.
                    if(chooseFragment!=null){
                        mySpecificationDialog.showDialog(labelBean,dynamicOptionData,chooseFragment.customerBean);
                    }else if(dineChooseFragment!=null){
                        mySpecificationDialog.showDialog(labelBean,dynamicOptionData,dineChooseFragment.customerBean);
                    }
                }else {
                    promptDialog.setUseHtml(true);
                    promptDialog.showDialog(context.getString(R.string.str_no_local_specification_data,labelBean.goods_name),CommonFileds.DialogType.TYPE_PROMPT);
                }
            }
        });
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.playButtonClickSound(context);
                if(!is_split_del){//拼台，套餐界面不允许修改数量
                    return;
                }
                // With select_max 1 a tap on the chosen item deselects it, and a tap on another
                // item, once something is chosen, moves the choice there.
                if(dietTypeBean.select_max==1){//多选一
                    if(dietTypeBean.selectCount==0){//未选择
                        if(canGoOn(v,labelBean)){
                            updateLabelMsg(labelBean,1);
                        }
                    }else {//当前已经选择
                        if(labelBean.count==1){
                            updateLabelMsg(labelBean,0);
                        }else {//改变选择
                            if(canGoOn(v,labelBean)){
                                changeSelectedLableMsg(labelBean);
                            }
                        }
                    }
                }else {
                    // In a multi-choice group a new item is refused once selectCount reaches
                    // select_max; the toast template gets the limit and the rule name filled in.
                    if(labelBean.count==0&&dietTypeBean.selectCount>=dietTypeBean.select_max){
                        if(orderActivity!=null){//最大选限制
                            MyToast.showToastInCenter(context, orderActivity.str_meal_max
                                    .replace(""+CommonFileds.FLAG_INT,""+dietTypeBean.select_max)
                                    .replace(CommonFileds.FLAG_STRING,dietTypeBean.set_meal_rule_name));
                        }else if(dineActivity!=null){
                            MyToast.showToastInCenter(context, dineActivity.str_meal_max
                                    .replace(""+CommonFileds.FLAG_INT,""+dietTypeBean.select_max)
                                    .replace(CommonFileds.FLAG_STRING,dietTypeBean.set_meal_rule_name));
                        }

                        return;
                    }
                    // Tapping an already chosen item opens the count dialog instead of adding one.
                    if(labelBean.count>0){//需要设置数量
                        // The item may take the group limit minus what the other items hold: with
                        // select_max 5, selectCount 4 and this item at 2, the ceiling is
                        // 5-(4-2)=3.
                        setCountDialog.showDialog(labelBean,dietTypeBean.select_max-(dietTypeBean.selectCount-labelBean.count));
                    }else {
                        if(canGoOn(v,labelBean)){
                            updateLabelMsg(labelBean,1);
                        }
                    }
                }
            }
        });
    }
    //--------------------------------------------------------------------------
    //以下是判断能否可以进行操作
    private boolean canGoOn(View view, FoodTypeBean labelBean){
        if(dineChooseFragment!=null) {//判断沽清
            String insideGoods = labelBean.goods_itemid + "-" + labelBean.goods_id;
                if (dineChooseFragment.insideGoodsList.contains(insideGoods)) {//含有直接返回true
                    return true;
                } else {
                    SellOutGoods.SellOutGoodsBean sellOutGoodsBean = CommonUtils.getSellOutGoodsBean(insideGoods);
                    if (sellOutGoodsBean != null && sellOutGoodsBean.status != 1) {
                        dineActivity.promptDialog.setUseHtml(true);
                        if (sellOutGoodsBean.status == -5) {
                            tempView = view;
                            insideGoodsFlag = sellOutGoodsBean.goods_itemid + "-" + sellOutGoodsBean.goods_id;
                            promptDialog.setUseHtml(true);
                            promptDialog.showDialog(1,context.getString(R.string.str_sold_out_tips3,labelBean.goods_name),CommonFileds.DialogType.TYPE_CONFIRM);
                        } else {
                            dineActivity.promptDialog.setUseHtml(true);
                            dineActivity.promptDialog.showDialog(context.getString(R.string.str_sold_out_tips1,labelBean.goods_name,sellOutGoodsBean.reason), CommonFileds.DialogType.TYPE_PROMPT);
                        }
                        return false;
                    } else {
                        return true;
                    }
                }
        }else{
            return true;
        }
    }
    /**
     * Draws a row as chosen when its count is above zero, with white text, tick and count badge,
     * and as unchosen otherwise.
     */
    private void setViewStatus(MyViewHolder holder,int count){
        // Clears any background on the text so only the row's selected or unselected drawable
        // shows.
        holder.tv.setBackground(null);
        if(count>0){
            holder.iv_flag.setVisibility(View.VISIBLE);
            holder.ll_msg.setBackgroundResource(R.drawable.bg_label_selected);
            holder.tv.setTextColor(color_FFFFFF);
            holder.tv_count.setText(""+count);
            holder.tv_count.setVisibility(View.VISIBLE);
        }else{
            holder.iv_flag.setVisibility(View.GONE);
            holder.ll_msg.setBackgroundResource(R.drawable.bg_label_unselected);
            holder.tv.setTextColor(color_3F3F3F);
            holder.tv_count.setVisibility(View.GONE);
        }
    }
    //--------------------------------------------------------------------------
    //以下是其他方法
    @Override
    public int getItemCount() {
        return labels==null?0:labels.size();
    }
    /**
     * Looks up the row's child views once so binds can reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public View view;//整个item
        public View ll_msg;
        public TextView tv;
        public TextView tv_count;
        public TextView tv_select_specification;
        public ImageView iv_flag;
        public ImageView iv_sold_out;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            ll_msg = view.findViewById(R.id.ll_msg);
            tv = (TextView)view.findViewById(R.id.tv);
            tv_count = (TextView)view.findViewById(R.id.tv_count);
            tv_select_specification = (TextView)view.findViewById(R.id.tv_select_specification);
            iv_flag = (ImageView)view.findViewById(R.id.iv_flag);
            iv_sold_out = (ImageView)view.findViewById(R.id.iv_sold_out);
        }
    }
}
