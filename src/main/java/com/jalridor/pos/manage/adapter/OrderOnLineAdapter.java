/*
 * Shows each online order as a card in a RecyclerView. A card holds the order header, money
 * breakdown, buyer and delivery or pick-up details, a print button and a nested goods list that
 * opens and closes. Label strings are read once in the constructor and reused on every bind. The
 * adapter shares state with the owning fragment: `openedOrders` tracks which cards are open, and
 * `printOrderBean` receives the order to print before the fragment's USB printer is connected. A
 * single stored `storeorder_id` marks the order whose print failed, and that card shows a blinking
 * flag; `setPrintFailOrder` sets it and redraws only the affected rows.
 */
package com.jalridor.pos.manage.adapter;

import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.OnlineOrderResponse;
import com.jalridor.pos.manage.fragment.manageFra.OrderOnlineFragment;
import com.jalridor.pos.print.MyPrinter;

import java.util.ArrayList;

public class OrderOnLineAdapter extends RecyclerView.Adapter<OrderOnLineAdapter.OrderViewHolder> {
    private ManageActivity context;
    /**
     * Orders are held by reference and indexed directly by adapter position; `getItemCount` treats
     * a null list as empty.
     */
    private ArrayList<OnlineOrderResponse.OnlineOrderBean> orderBeans;
    /**
     * Cached labels; some get a full-width colon appended in the constructor, others are used as
     * read.
     */
    private String str_order_sn,str_create_time,str_pay_time,str_payment,str_pay_money,
            str_order_money,str_delivery,str_buyer_msg,str_member_name,str_shipping_addr,
            str_pick_up,str_pick_up_msg,str_pick_up_addr,str_buyer_mark,str_wait_num;
    private String str_print;
    /**
     * The `storeorder_id` of the order flagged as a failed print, or null when none; it is trimmed
     * before being compared with each row's id.
     */
    private String printFailOrder;
    private OrderOnlineFragment fragment;

    /**
     * Passing null only clears the stored id and refreshes no row. Otherwise the id is stored, the
     * row is redrawn if this exact bean is in the list, and the row of the previously stored id is
     * redrawn as well.
     */
    public void setPrintFailOrder(OnlineOrderResponse.OnlineOrderBean bean) {
        if(bean==null){
            this.printFailOrder=null;
            return;
        }
        String oldFailOrder=this.printFailOrder;
        this.printFailOrder =bean.storeorder_id;
        // The bean is located with the list's equals lookup; if it is not in the list, no row is
        // redrawn for the new id.
        int index=orderBeans.indexOf(bean);
        if(index!=-1)
            notifyItemChanged(index);//仅刷新这条数据
        // When the flag moves to a different order, every row still carrying the old id is redrawn
        // so its blinking flag is hidden; the old id is trimmed before matching, the same as in
        // binding.
        if(oldFailOrder!=null&&!oldFailOrder.equals(bean.storeorder_id)){
            for(int i=0;i<orderBeans.size();i++){
                if(oldFailOrder.trim().equals(orderBeans.get(i).storeorder_id))
                    notifyItemChanged(i);
            }
        }
    }


    public OrderOnLineAdapter(ManageActivity context, OrderOnlineFragment fragment,ArrayList<OnlineOrderResponse.OnlineOrderBean> orderBeans) {
        this.context = context;
        this.fragment=fragment;
        this.orderBeans = orderBeans;

        Resources resources=context.getResources();
        str_order_sn=resources.getString(R.string.str_order_sn);
        str_create_time=resources.getString(R.string.str_create_time);
        str_pay_time=resources.getString(R.string.str_pay_time);
        // The payment, amounts, buyer, member, address, pick-up, remark and wait-number labels end
        // in "：". The order number, times, delivery, pick-up type and print labels do not.
        str_payment=resources.getString(R.string.str_payment)+"：";
        str_pay_money=resources.getString(R.string.str_pay_money)+"：";
        str_order_money=resources.getString(R.string.str_order_money)+"：";
        str_delivery=resources.getString(R.string.str_delivery);
        str_buyer_msg=resources.getString(R.string.str_buyer_msg)+"：";
        str_member_name=resources.getString(R.string.str_member_name2)+"：";
        str_shipping_addr=resources.getString(R.string.str_shipping_addr)+"：";
        str_pick_up=resources.getString(R.string.str_pick_up);
        str_pick_up_msg=resources.getString(R.string.str_pick_up_msg)+"：";
        str_pick_up_addr=resources.getString(R.string.str_pick_up_addr)+"：";
        str_buyer_mark=resources.getString(R.string.str_buyer_mark)+"：";
        str_wait_num=resources.getString(R.string.str_wait_num)+"：";
        str_print=resources.getString(R.string.str_print);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 实例化展示的view
        View v = LayoutInflater.from(context).inflate(R.layout.layout_order_online_item, parent, false);

        // 实例化viewholder
        OrderViewHolder viewHolder = new OrderViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder vh, int position) {
        // Every view in the recycled holder is rewritten below, so no value from a previously
        // bound order is left visible.
        final OnlineOrderResponse.OnlineOrderBean orderBean=orderBeans.get(position);
        // The store name comes from the global current store, so it is the same on every card.
        setText(vh.tv_storeName, "", CommonFileds.currentStore.stores_name,false);

        setText(vh.tv_sn, str_order_sn, orderBean.parent_order_sn,false);
        setText(vh.tv_createTime, str_create_time, orderBean.enterdate,false);
        setText(vh.tv_payTime, str_pay_time, orderBean.pay_success_date,false);
        // The wait number is shown only when positive; INVISIBLE rather than GONE keeps its space
        // in the layout.
        if(orderBean.wait_num>0){
            vh.tv_wait_num.setVisibility(View.VISIBLE);
            vh.tv_wait_num.setText(str_wait_num+orderBean.wait_num);
        }else{
            vh.tv_wait_num.setVisibility(View.INVISIBLE);
        }
        // Holders are recycled, so any animation left over from a previously flagged order is
        // cleared before the flag is decided again.
        vh.tv_print_fail_flag.clearAnimation();
        if(printFailOrder!=null&&printFailOrder.trim().equals(orderBean.storeorder_id)){
            vh.tv_print_fail_flag.setVisibility(View.VISIBLE);
            //1、加载指定的动画配置文件
            Animation animation= AnimationUtils.loadAnimation(context,R.anim.anim_alpha);
            //2、将动画添加到TextView控件上
            vh.tv_print_fail_flag.setAnimation(animation);
            //3、启动动画
            vh.tv_print_fail_flag.startAnimation(animation);
        }else{
            vh.tv_print_fail_flag.setVisibility(View.INVISIBLE);
        }
        setText(vh.tv_payType, str_payment, orderBean.tplpay_name,false);
        // A null or blank price symbol becomes an empty prefix, and a non-blank one is trimmed.
        if(orderBean.priceSymbol!=null&&orderBean.priceSymbol.trim().length()>0){
            setOrderModeyMsg(vh, orderBean, orderBean.priceSymbol.trim());
        }else{
            setOrderModeyMsg(vh, orderBean, "");
        }
        setUserMsg(vh,orderBean);

        // The print count is appended in parentheses once the order has been printed, e.g.
        // print_count 2 gives str_print + "(2)".
        if(orderBean.print_count>0){
            vh.tv_print.setText(str_print+"("+orderBean.print_count+")");
        }else{
            vh.tv_print.setText(str_print);
        }
        vh.tv_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order. Connect type "0" does nothing. Type "1" while the Wi-Fi
                // error flag is set reports a Wi-Fi status error. Any type with the print error
                // flag set reports a printer error. Only when none of these apply is printing
                // attempted.
                String printerType=LocalPreference.getInstance(context).getString("printer_connect_type");
                if(printerType.equals("0")){
                    return ;
                }else if(CommonFileds.isPrintWifiErr&&printerType.equals("1")){
                    String errMsg=context.getString(R.string.wifi_printer_connect_fail);
                    MyPrinter.getInstance(context).printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.WIFI_STATUS, errMsg);
                    CommonFileds.isPrintWifiErr=true;
                    return;
                }else if(CommonFileds.isPrintErr){
                    String errMsg=context.getString(R.string.printer_error);
                    MyPrinter.getInstance(context).printStatusListener.callBackPrintStatus(CommonFileds.OPERFLAG.PRINT_STATUS, errMsg);
                    CommonFileds.isPrintErr=true;
                    return;
                }
                // The order is stored on the fragment before the USB connection is started, so the
                // fragment holds the order to print when the connection proceeds.
                if (fragment.isCanPrint()) {
                    fragment.printOrderBean = orderBean;
                    fragment.myNewPrinter.connectUSBPrinter(false,null);
                }
            }
        });

       // Applied on every bind so a recycled holder shows the open or closed state of the order it
       // now displays.
       showGoods(orderBean,vh);

        //点击箭头
        vh.iv_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The open state lives on the bean and is mirrored by id in the fragment's
                // `openedOrders`. Only this holder is redrawn, through `showGoods`, without
                // notifying the adapter.
                orderBean.isOpen=!orderBean.isOpen;
                if(orderBean.isOpen){
                    fragment.openedOrders.add(orderBean.storeorder_id);
                }else{
                    fragment.openedOrders.remove(orderBean.storeorder_id);
                }
                showGoods(orderBean,vh);
            }
        });
    }

    /**
     * When open, the holder's goods adapter receives the price symbol, items and delivery point
     * id. When closed, the list is only hidden and its data is kept.
     */
    private void showGoods(OnlineOrderResponse.OnlineOrderBean orderBean 	,OrderViewHolder vh){
        if(orderBean.isOpen){
            vh.recyclerView.setVisibility(View.VISIBLE);
            vh.iv_switch.setImageResource(R.drawable.icon_arrow_up);
            vh.goodsAdapter.updateData(orderBean.priceSymbol,orderBean.items,orderBean.deliverypointid);
        }else{//收起
            vh.recyclerView.setVisibility(View.GONE);
            vh.iv_switch.setImageResource(R.drawable.icon_arrow_down);
        }
    }

    /**
     * The top pay line shows total_price alone, while the bottom pay line adds freight. For
     * example, total_price 20 and yunfei 5 show 20 on top and 25 at the bottom. Freight is
     * prefixed "+ ", and coupon and card amounts "- ".
     */
    private void setOrderModeyMsg(OrderViewHolder vh,OnlineOrderResponse.OnlineOrderBean orderBean,String priceSymbol){
        setText(vh.tv_order_money_top,str_order_money,priceSymbol+ CommonUtils.doubleToString(orderBean.check_price),false);
        setText(vh.tv_pay_money_top,str_pay_money,priceSymbol+ CommonUtils.doubleToString(orderBean.total_price),false);

        setText(vh.tv_order_money_bottom,"",priceSymbol+ CommonUtils.doubleToString(orderBean.check_price),false);
        setText(vh.tv_freight,"+ ",priceSymbol+ CommonUtils.doubleToString(orderBean.yunfei),false);
        setText(vh.tv_coupon,"- ",priceSymbol+ CommonUtils.doubleToString(orderBean.yhMoney),false);
        setText(vh.tv_shopping_card,"- ",priceSymbol+ CommonUtils.doubleToString(orderBean.usedaccountmoney),false);
        setText(vh.tv_pay_money_bottom,str_pay_money,priceSymbol+CommonUtils.doubleToString(orderBean.total_price+orderBean.yunfei),false);
    }



    /**
     * Builds the buyer line from contact name, phone and email, then sets the member name,
     * delivery or pick-up details, and buyer remark.
     */
    private void setUserMsg(OrderViewHolder vh,OnlineOrderResponse.OnlineOrderBean orderBean){
	    // Four spaces separate parts only once something has been added after the label. With no
	    // name and phone "123", the line is the label followed directly by "123".
	    StringBuffer sb=new StringBuffer();
	    sb.append(str_buyer_msg);
	    if(orderBean.geoloc!=null){
            if(orderBean.geoloc.contact_name!=null&&orderBean.geoloc.contact_name.trim().length()>0)
                sb.append(orderBean.geoloc.contact_name.trim());
            if(orderBean.geoloc.m_number!=null&&orderBean.geoloc.m_number.trim().length()>0){
                if(sb.length()>str_buyer_msg.length())
                    sb.append("    ");
                sb.append(orderBean.geoloc.m_number.trim());
            }
            if(orderBean.geoloc.e_mail!=null&&orderBean.geoloc.e_mail.trim().length()>0){
                if(sb.length()>str_buyer_msg.length())
                    sb.append("    ");
                sb.append("Email：");
                sb.append(orderBean.geoloc.e_mail.trim());
            }
        }
        vh.tv_buyer_msg.setText(sb.toString());

        //会员名称
        if(orderBean.buyer_vip_name!=null&&orderBean.buyer_vip_name.trim().length()>0){
            vh.tv_member_name.setVisibility(View.VISIBLE);
            vh.tv_member_name.setText(str_member_name+orderBean.buyer_vip_name.trim());
        }else{
            vh.tv_member_name.setVisibility(View.GONE);
        }

       // Buyer and address lines are shown only when the order has an orderUser; otherwise both
       // are GONE.
       if(orderBean.orderUser!=null){
           vh.tv_buyer_msg.setVisibility(View.VISIBLE);
           vh.tv_addr.setVisibility(View.VISIBLE);
           // A deliverypointid of 0 is treated as delivery with the geoloc address, and any other
           // value as pick-up with the pick-up point's details.
           if(orderBean.deliverypointid==0){
               vh.tv_type.setText("— "+str_delivery+" —");
               if(orderBean.geoloc!=null){
                   setText(vh.tv_addr,str_shipping_addr,orderBean.geoloc.address,false);
               }else{
                   setText(vh.tv_addr,str_shipping_addr,"",false);
               }
           }else{
               vh.tv_type.setText("— "+str_pick_up+" —");

               // The buffer built for the buyer line is emptied and reused for the pick-up text,
               // which has the same joining rule.
               sb.setLength(0);
               sb.append(str_pick_up_msg);
               if(orderBean.orderUser.d_e_info!=null){
                   if(orderBean.orderUser.d_e_info.geo_name!=null&&orderBean.orderUser.d_e_info.geo_name.trim().length()>0)
                       sb.append(orderBean.orderUser.d_e_info.geo_name.trim());
                   if(orderBean.orderUser.d_e_info.contact!=null&&orderBean.orderUser.d_e_info.contact.trim().length()>0){
                       if(sb.length()>str_pick_up_msg.length())
                           sb.append("    ");
                       sb.append(orderBean.orderUser.d_e_info.contact.trim());
                   }
                   if(orderBean.orderUser.d_e_info.address!=null&&orderBean.orderUser.d_e_info.address.trim().length()>0){
                       if(sb.length()>str_pick_up_msg.length())
                           sb.append("    ");
                       sb.append(orderBean.orderUser.d_e_info.address.trim());
                   }
               }
               vh.tv_addr.setText(sb.toString());
           }
       }else{
           vh.tv_buyer_msg.setVisibility(View.GONE);
           vh.tv_addr.setVisibility(View.GONE);
       }

        //买家留言
        setText(vh.tv_buyer_mark,str_buyer_mark,orderBean.order_mark,false);

    }

    /**
     * The view is made visible first, so a view hidden on an earlier bind reappears. A null or
     * blank message leaves only the label, or hides the view when isNeedGone is set. Every call
     * here passes false.
     */
    private void setText(TextView tv, String tvLable,String msg,boolean isNeedGone){
	    tv.setVisibility(View.VISIBLE);
	    if(msg!=null&&msg.trim().length()>0){
            tv.setText(tvLable+msg);
        }else{
            if(isNeedGone){
                tv.setVisibility(View.GONE);
            }else{
                tv.setText(tvLable);
            }
        }

    }

    @Override
    public int getItemCount() {
        return orderBeans == null ? 0 : orderBeans.size();
    }

    /**
     * Each holder owns its own goods adapter and vertical list, starting empty; `showGoods` fills
     * it when the order is open.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_storeName,tv_sn,tv_createTime,tv_payTime,tv_wait_num,tv_print_fail_flag,tv_payType, tv_order_money_top,tv_pay_money_top,tv_print;
        public TextView tv_type,tv_buyer_msg,tv_member_name,tv_addr,tv_buyer_mark;
        public ImageView iv_switch;
        public TextView tv_order_money_bottom,tv_freight,tv_coupon,tv_shopping_card,tv_pay_money_bottom;
        public RecyclerView recyclerView;
        public GoodsOnLineAdapter goodsAdapter;
        public OrderViewHolder(View view) {
            super(view);
            this.view = view;
            tv_storeName=(TextView)view.findViewById(R.id.tv_storeName);
            tv_sn=(TextView)view.findViewById(R.id.tv_sn);
            tv_createTime=(TextView)view.findViewById(R.id.tv_createTime);
            tv_payTime=(TextView)view.findViewById(R.id.tv_payTime);
            tv_wait_num=(TextView)view.findViewById(R.id.tv_wait_num);
            tv_print_fail_flag=(TextView)view.findViewById(R.id.tv_print_fail_flag);
            tv_payType=(TextView)view.findViewById(R.id.tv_payType);
            tv_order_money_top=(TextView)view.findViewById(R.id.tv_order_money_top);
            tv_pay_money_top=(TextView)view.findViewById(R.id.tv_pay_money_top);
            tv_print=(TextView)view.findViewById(R.id.tv_print);

            tv_type=(TextView)view.findViewById(R.id.tv_type);
            tv_buyer_msg=(TextView)view.findViewById(R.id.tv_buyer_msg);
            tv_member_name=(TextView)view.findViewById(R.id.tv_member_name);
            tv_addr=(TextView)view.findViewById(R.id.tv_addr);
            tv_buyer_mark=(TextView)view.findViewById(R.id.tv_buyer_mark);

            iv_switch= (ImageView) view.findViewById(R.id.iv_switch);
            recyclerView=(RecyclerView)view.findViewById(R.id.recyclerView);

            tv_order_money_bottom=(TextView)view.findViewById(R.id.tv_order_money_bottom);
            tv_freight=(TextView)view.findViewById(R.id.tv_freight);
            tv_coupon=(TextView)view.findViewById(R.id.tv_coupon);
            tv_shopping_card=(TextView)view.findViewById(R.id.tv_shopping_card);
            tv_pay_money_bottom=(TextView)view.findViewById(R.id.tv_pay_money_bottom);

            // A fresh empty list per holder keeps goods data from being shared between cards.
            goodsAdapter=new GoodsOnLineAdapter(context,new ArrayList<>());
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(goodsAdapter);

            // The print text is made clickable and given a ripple effect so it works as a button.
            tv_print.setClickable(true);
            CommonUtils.setWaterRippleForView(context,tv_print);
        }
    }
}
