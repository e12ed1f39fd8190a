package com.jalridor.pos.dine.fragment;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import com.google.gson.Gson;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.OrderHistoryRequest;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.print.MyPrinter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The dine cart fragment. It prints either a new order (printOrderMenu) or a reprint of a paid
 * order fetched from the server.
 */
public class DineChooseFragment extends BasePosFragment implements View.OnClickListener{
    public ArrayList<LocalCartBean> choosedBeans;
    public DineChoosedAdapter choosedAdapter;
    private DineActivity dineActivity;
    private Context context;

    KitchenBeanNew printOrderBean;
    public boolean localKitchen;

    private PromptDialog promptDialog;

    CountDownTimer countDownTimer;

    public boolean printOrderFlag;
    String stores_id;

    public CustomerDineBean customerBean;
    private OrderHistoryResponse.OrderBean orderBean;

    /**
     * maxMiddle is the widest quantity-and-unit text and maxRight the widest amount text, both in
     * GB2312 bytes. They are shared by both receipt types, and each measuring method overwrites
     * them.
     */
    private int maxRight;
    private int maxMiddle;

    private ArrayList<LocalCartBean> transferdBeans;

    private long askTime;

    public String str_print_time;
    private String str_wait_num;
    private String str_table_name;
    private String str_meal_number;
    private String str_phone;
    private String str_addr;
    private String str_pay_time;
    private String str_order_number;
    private String str_change;
    private String str1;
    private String str2;
    private String str_payment;
    private String str_paid_amount;
    private String str_member_name;
    private String strReprint;
    private String str_cashier;
    private String str_cash_type;
    private String str_pos_id;


    public void printOrderMenu(){
        // print() reads this flag and clears it, so the next print() call takes printOrder over
        // the paid-receipt path exactly once.
        printOrderFlag=true;
        promptDialog.setFlag(104);
        countDownTimer.start();
        // Column widths are measured from transferdBeans here, before the printer connection is
        // requested.
        setNeedLength();
        dineActivity.dineFragment.currentDineBean.lastFragment=this;
        dineActivity.currentDineRecord=customerBean.currentDineRecord;
        boolean sameName=false;
        dineActivity.myNewPrinter.connectUSBPrinter(sameName,null);
    }

    // Measures the widest quantity and amount columns (in GB2312 bytes) of the cart lines to print
    private void setNeedLength() {
        // Reset on every call so widths from an earlier order never widen this order's columns.
        maxRight=0;
        maxMiddle=0;
        for(LocalCartBean bean:transferdBeans){
            String temp= bean.goods_qty+" "+bean.sale_unit_name;
            // Widths are counted in GB2312 bytes because that encoding uses two bytes per Chinese
            // character and one per ASCII character, so "2 份" measures 4.
            int needLength = temp.getBytes(Charset.forName("GB2312")).length;

            if(maxMiddle<needLength){
                maxMiddle=needLength;
            }
            double itemprice= CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(customerBean,
                    bean.base_price,bean.rent_price,bean.cuxiao_price));
            double total= itemprice* bean.goods_qty;

            String str_temp= CommonUtils.doubleToString(total);
            needLength = str_temp.getBytes(Charset.forName("GB2312")).length;
            if(maxRight<needLength){
                maxRight=needLength;
            }
            List<DietTypeBean> dietTypeBeans=bean.dietTypeBeans;
            if(dietTypeBeans!=null&&dietTypeBeans.size()>0){
                for (DietTypeBean dietTypeBean: dietTypeBeans) {
                    List<FoodTypeBean> foodTypeBeans=dietTypeBean.sm_rule_list;
                    if(foodTypeBeans!=null&&foodTypeBeans.size()>0){
                        for(FoodTypeBean foodTypeBean:foodTypeBeans){
                            temp= CommonUtils.getWeightFormat1(foodTypeBean.count)+" "+foodTypeBean.sale_unit_name;
                            needLength = temp.getBytes(Charset.forName("GB2312")).length;
                            if(maxMiddle<needLength){
                                maxMiddle=needLength;
                            }
                            itemprice=CommonUtils.getFormatNumber(
                                    CommonUtils.getCurrentDinePrice(customerBean,
                                            foodTypeBean.shop_price, foodTypeBean.rent_price,0d));
                            // A component's amount covers every portion of the set, e.g. shop
                            // price 3.5 × count 2 × goods_qty 3 = 21.
                            total= itemprice*foodTypeBean.count*bean.goods_qty;
                            str_temp= CommonUtils.doubleToString(total);
                            needLength = str_temp.getBytes(Charset.forName("GB2312")).length;
                            if(maxRight<needLength){
                                maxRight=needLength;
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * With localKitchen set, printing is handed to the activity with printOrderBean. Otherwise a
     * pending printOrderFlag wins. With no flag, only a record in status 2 prints the fetched
     * orderBean, and any other status prints nothing.
     */
    public void print() {
        if(!localKitchen){
            int dineMode=customerBean.currentDineRecord.type;
            int status=customerBean.currentDineRecord.status;
            if(printOrderFlag){
                printOrderFlag=false;
                printOrder();
            }else if(status==2){
                printPayedByInterface(orderBean);
            }
        }else{
            dineActivity.toPrint(false,printOrderBean);
        }
    }


    private void getData() {
        long time=System.currentTimeMillis();
        getOrderList(time);
    }

    private void getOrderList(final long time) {
        String short_table_flag_sn=customerBean.currentDineRecord.short_table_flag_sn;
        OrderHistoryRequest orderHistoryRequest=new OrderHistoryRequest();
        orderHistoryRequest.stores_id=CommonFileds.currentStore.stores_id;
        orderHistoryRequest.userid=dineActivity.userId;
        orderHistoryRequest.type="order";

        orderHistoryRequest.pos_history_id=-1;
        orderHistoryRequest.pay_id=-1;
        orderHistoryRequest.short_table_flag_sn=short_table_flag_sn;
        orderHistoryRequest.startdate="";
        orderHistoryRequest.enddate="";
        orderHistoryRequest.status=-1;

        orderHistoryRequest.firstRow=0;
        // Only the first page of up to 15 orders is requested.
        orderHistoryRequest.listRows=15;

        Gson gson=new Gson();
        String json=gson.toJson(orderHistoryRequest);
        dineActivity.mAPIService.getOrderList_2(dineActivity.sessionId,orderHistoryRequest).enqueue(new retrofit2.Callback<OrderHistoryResponse>()
        {
            @Override
            public void onResponse(Call<OrderHistoryResponse> call, Response<OrderHistoryResponse> response) {
                if(response.isSuccessful()&&response.body()!=null){
                    OrderHistoryResponse orderHistoryResponse = response.body();
                    String msg=orderHistoryResponse.msg;
                    if(msg!=null&&msg.trim().length()>0){
                        MyToast.showToastInCenter(context,msg.trim());
                    }
                    List<OrderHistoryResponse.OrderBean> list=orderHistoryResponse.list;
                    if(list!=null&&list.size()>0){
                        // The first entry of the list is taken as this table's order, and the rest
                        // are ignored.
                        orderBean=list.get(0);

                        List<OrderHistoryResponse.OrderGoodsBean> itemList=orderBean.items;
                        List<OrderHistoryResponse.InnerOrderGoodsBean> setMealList;
                        if(itemList!=null){
                            boolean isSetMeal;
                            for(OrderHistoryResponse.OrderGoodsBean orderGoodsBean:itemList){
                                isSetMeal=orderGoodsBean.is_set_meal==1;
                                // Only components of set meals (is_set_meal == 1) go through
                                // getSpecificationMsg. Plain items are left as received.
                                if(isSetMeal){
                                    setMealList=orderGoodsBean.set_meal_list;
                                    if(setMealList!=null){
                                        for(OrderHistoryResponse.InnerOrderGoodsBean innerOrderGoodsBean:setMealList){
                                            CommonUtils.getSpecificationMsg(innerOrderGoodsBean);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderHistoryResponse> call, Throwable t) {
                if(time!=askTime){
                    return;
                }
            }
        });
    }

    // Measures the widest quantity and amount columns (in GB2312 bytes) of a paid order's goods
    private void setPayedNeedLength(OrderHistoryResponse.OrderBean orderBean) {
        // A null order returns before the reset, so maxRight and maxMiddle keep the previous
        // receipt's values.
        if(orderBean==null){
            return;
        }
        maxRight=0;
        maxMiddle=0;
        for(OrderHistoryResponse.OrderGoodsBean bean:orderBean.items){
            String temp= bean.goods_qty+" "+bean.unitname;
            int needLength = temp.getBytes(Charset.forName("GB2312")).length;

            if(maxMiddle<needLength){
                maxMiddle=needLength;
            }

            // Uses the server's total_price as given rather than recomputing price × quantity as
            // setNeedLength does.
            String str_temp= CommonUtils.doubleToString(bean.total_price);
            needLength = str_temp.getBytes(Charset.forName("GB2312")).length;
            if(maxRight<needLength){
                maxRight=needLength;
            }

            List<OrderHistoryResponse.InnerOrderGoodsBean> setMealList;
            boolean isSetMeal;
            isSetMeal=bean.is_set_meal==1;
            if(isSetMeal){
                setMealList=bean.set_meal_list;
                if(setMealList!=null){
                    for(OrderHistoryResponse.InnerOrderGoodsBean inner:setMealList){
                        temp= inner.goods_qty+" "+inner.unitname;
                        needLength = temp.getBytes(Charset.forName("GB2312")).length;

                        if(maxMiddle<needLength){
                            maxMiddle=needLength;
                        }
                        str_temp= CommonUtils.doubleToString(inner.total_price);
                        needLength = str_temp.getBytes(Charset.forName("GB2312")).length;
                        if(maxRight<needLength){
                            maxRight=needLength;
                        }
                    }
                }
            }
        }
    }



    public void deleteAllStampaBeans() {
        Iterator<LocalCartBean> iterator=choosedBeans.iterator();
        LocalCartBean bean;
        // Removing through the iterator avoids ConcurrentModificationException while walking
        // choosedBeans. Cart lines without a stampaGroupBean stay.
        while(iterator.hasNext()){
            bean=iterator.next();
            if(bean.stampaGroupBean!=null){
                iterator.remove();
            }
        }
        clearStampaBeans();
        // Refreshes after both the list removal and clearStampaBeans, so the adapter redraws once
        // with the final state.
        choosedAdapter.notifyDataSetChanged();
    }

    
    /**
     * Builds a reprint of a paid order as ESC/POS commands and sends it to MyPrinter.
     * setPayedNeedLength must run first so maxRight and maxMiddle match this order's goods before
     * the goods lines are built. The order must not be null, because its fields are read directly
     * once the width step returns.
     */
    public void printPayedByInterface(OrderHistoryResponse.OrderBean orderBean){
        setPayedNeedLength(orderBean);
        String dash="";
        dash= PrintUtils.getDividerStr(dineActivity)+"\n";
        EscCommand esc= new EscCommand();
        esc.addInitializePrinter();
        if(CommonFileds.currentPos!=null){
            PrintUtils.printHeaderOrFooter(true,CommonFileds.currentPos,esc,dineActivity.iv_printer_header,
                    CommonFileds.currentPos.header_img,CommonFileds.currentPos.header);
        }
        esc.addSelectJustification( EscCommand.JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON,EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

        StringBuffer sb=new StringBuffer();
        // A non-zero table_flag prints the table name and meal number. Otherwise the wait number
        // is printed, and only when it is positive.
        if(orderBean.table_flag!=0){
            if(orderBean.tangshi_arr==null){
                //异常
            }else{
                sb.append(str_table_name);
                sb.append(": ");
                sb.append(orderBean.tangshi_arr.table_name);
                sb.append("\n");
                String meal_num_sn=orderBean.tangshi_arr.table_flag_sn;
                try {
                    // Keeps only the last four characters as the meal number, e.g. "AB123456"
                    // gives "3456". A shorter or null sn makes substring or length throw, and the
                    // line then prints with an empty number.
                    meal_num_sn = meal_num_sn.substring(meal_num_sn.length() - 4);
                } catch (Exception e) {
                    meal_num_sn = "";
                }
                sb.append(str_meal_number);
                sb.append(": ");
                sb.append(meal_num_sn);
                sb.append("\n");
            }

        }else{
            if(orderBean.wait_num>0){
                sb.append(str_wait_num);
                sb.append(": ");
                sb.append(orderBean.wait_num);
                sb.append("\n");
            }
        }
        // A blank line separates the table or wait block from the store name, but only when that
        // block was written.
        if(sb.length()>0){
            sb.append("\n");
        }
        sb.append(CommonUtils.getPrintStoreName());

        esc.addText(sb.toString());
        esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,EscCommand.ENABLE.OFF);


        int orderStatus=orderBean.order_status;
        // 5: full refund, 6: partial refund
        boolean isRefunding=orderStatus==5||orderStatus==6;
        if(isRefunding){
            esc.addText("\n\n");
            esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            if(orderStatus==5){
                esc.addText(dineActivity.str_refund_style+"："+dineActivity.str_refunds_all+"\n");
            }else{
                esc.addText(dineActivity.str_refund_style+"："+dineActivity.str_refunds_part+"\n");
            }
            esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            // Refund operator, time and one line per refund method follow the refund heading. Each
            // amount goes through getTuikuanString.
            esc.addText(dineActivity.str_refunds_operator+orderBean.tuikuan_username+"\n");
            esc.addText(dineActivity.str_refunds_time+orderBean.defect_store_enterdate+"\n");
            esc.addText(dineActivity.str_refund_payment_method+"\n");
            List<OrderHistoryResponse.RefundMethod> tk_pay_list=orderBean.tk_pay_list;
            if(tk_pay_list!=null&&tk_pay_list.size()>0){
                String left;
                String right;
                for(OrderHistoryResponse.RefundMethod refundMethod:tk_pay_list){
                    left=refundMethod.pay_name;
                    right=getTuikuanString(refundMethod);
                    esc.addText(PrintUtils.printTwoDataK(context,left,right,false)+"\n");
                }
            }
            esc.addText(dash);
        }


        sb.setLength(0);
        sb.append("\n");
        String current;
        // Phone, address, cashier and currency lines are added only when they are non-blank after
        // trimming.
        if(CommonFileds.currentStore.stores_tel!=null&&CommonFileds.currentStore.stores_tel.trim().length()>0){
            current= CommonFileds.currentStore.stores_tel.trim();
            sb.append(str_phone);
            sb.append("：");
            sb.append(current);
            sb.append("\n");
        }

        if(CommonFileds.currentStore.geoloc_address!=null&&CommonFileds.currentStore.geoloc_address.trim().length()>0){
            current= CommonFileds.currentStore.geoloc_address.trim();
            sb.append(str_addr);
            sb.append("：");
            sb.append(current);
            sb.append("\n");
        }
        if(orderBean.cashier_username!=null&&orderBean.cashier_username.trim().length()>0){
            sb.append(str_cashier);
            sb.append("：");
            sb.append(orderBean.cashier_username);
            sb.append("\n");
        }

        String rmbFlag=dineActivity.str_rmb_flag;
        if(rmbFlag!=null&&rmbFlag.trim().length()>0){
            sb.append(str_cash_type);
            sb.append("：");
            sb.append(rmbFlag.trim());
            sb.append("\n");
        }
        esc.addText(sb.toString());


        sb.setLength(0);
        esc.addText(dash);

        List<OrderHistoryResponse.OrderGoodsBean> orderedBeans=orderBean.items;
        if (orderedBeans!=null&&orderedBeans.size()>0){
            String goodsStr=getGoodsStrFromGoods(sb,orderBean);
            esc.addText(goodsStr);
            esc.addText(dash);
        }


        double service_charge_price=orderBean.service_charge_price;

        int table_flag=orderBean.table_flag;
        // Table orders always print the service charge line, even when it is 0.
        if(table_flag!=0){
            current= PrintUtils.printTwoData(dineActivity,dineActivity.str_service_charge,CommonUtils.doubleToString(service_charge_price));
            esc.addText(current+"\n");
            esc.addText(dash);
        }

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON,EscCommand.ENABLE.OFF);
        // The net total is total_price less card_all_price and round_price, e.g. 100 - 10 - 0.2 =
        // 89.8. The paid amount further down prints total_price unchanged.
        current= PrintUtils.printTwoData(dineActivity,str1,CommonUtils.doubleToString(
                orderBean.total_price-orderBean.card_all_price-orderBean.round_price),true);
        esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        esc.addText(current+"\n");
        esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,EscCommand.ENABLE.OFF);


        if(table_flag!=0 && orderBean.tangshi_arr != null){
            int people = orderBean.tangshi_arr.people;
            // A people count of 0 is divided as 1 so the average stays finite. The printed count
            // below still shows the raw value from tangshi_arr.
            if(people==0){
                people=1;
            }
            // Uses the same net total as the bold total line, e.g. (100 - 10 - 0.2) / 2 people =
            // 44.9 each.
            double average = (orderBean.total_price-orderBean.card_all_price-orderBean.round_price) / people;
            String str3 = dineActivity.str_people_number+" "+orderBean.tangshi_arr.people+" / "+dineActivity.str_average+" "+CommonUtils.doubleToString(average);

            esc.addText("\n"+str3+"\n");
        }

        if(orderBean.card_info!=null&&orderBean.card_info.size()>0){
            esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText("\n");
            String couponStr=getCouponStr(sb,orderBean);
            esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addText(couponStr);
            esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        }

        if(orderBean.printing_arr!=null&&orderBean.printing_arr.size()>0){
            ArrayList<CartDetails.StampaGroupBean> alGroupBean=CommonUtils.getStampaGroup(orderBean.printing_arr);
            esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            String stampaStr=getStampaStr1(sb,1,alGroupBean);
            esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addText(stampaStr);
            esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText(dash);
        }

        if(orderBean.round_price!=0){
            current= PrintUtils.printTwoData(dineActivity,dineActivity.str_zero,CommonUtils.doubleToString(orderBean.round_price));
            esc.addText(current+"\n");
            esc.addText(dash);
        }


        int pay_pos_type=orderBean.pay_pos_type;
        // With pay_pos_type 1, the tendered cash line is printed here and the change line is left
        // in current for the shared addText below. Any other type prints total_price there
        // instead.
        if(pay_pos_type==1){
            current= PrintUtils.printTwoData(dineActivity,str2,CommonUtils.doubleToString(orderBean.pos_charge));
            esc.addText(current+"\n");
            current= PrintUtils.printTwoData(dineActivity,str_change,CommonUtils.doubleToString(orderBean.pos_give_change));
        }else{
            current= PrintUtils.printTwoData(dineActivity,str2,CommonUtils.doubleToString(orderBean.total_price));
        }
        esc.addText(current+"\n");

        esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        current= PrintUtils.printTwoData(dineActivity,str_paid_amount,CommonUtils.doubleToString(orderBean.total_price),true);
        esc.addText(current+"\n");
        esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

        sb.setLength(0);
        boolean zftz= CommonUtils.isZFTZ(orderBean);

        // Split payments go to the printer at once, so they print above the member, meal time and
        // order number lines still being collected in sb.
        if(zftz){
            ArrayList<OrderHistoryResponse.ZFTZBean> list=orderBean.zftz_list;
            String payName=getSeperateStr(sb,list);
            esc.addText("\n"+payName+"\n");
        }else if(orderBean.pay_name!=null&&orderBean.pay_name.trim().length()>0){
            sb.append(str_payment);
            sb.append("：");
            sb.append(orderBean.pay_name.trim());
            sb.append("\n");
        }

        if(orderBean.pos_buyer_type==1){
            sb.append(str_member_name);
            sb.append("：");
            // The member label is printed even when buyer_name is empty.
            if(orderBean.buyer_name!=null&&orderBean.buyer_name.trim().length()>0){
                sb.append(orderBean.buyer_name.trim());
            }
            sb.append("\n");
        }


        if(table_flag!=0 && orderBean.tangshi_arr!=null){
            sb.append(dineActivity.str_meal_time);
            sb.append(orderBean.tangshi_arr.meal_time);
            sb.append("\n");
        }
        sb.append(str_pay_time);
        sb.append(orderBean.pay_success_date);
        sb.append("\n");

        sb.append(str_pos_id);
        sb.append("：");
        sb.append(orderBean.pos_history_id);
        sb.append("\n");

        sb.append(str_order_number);
        sb.append("：");
        String need_sn=PrintUtils.getNeedSN(orderBean);
        sb.append(need_sn);
        sb.append("\n");
        esc.addText(sb.toString());

        esc.addPrintAndLineFeed();


        esc.addSelectJustification( EscCommand.JUSTIFICATION.CENTER);
        esc.addSelectPrintingPositionForHRICharacters( EscCommand.HRI_POSITION.BELOW);
        esc.addSetBarcodeHeight((byte) 80);
        esc.addSetBarcodeWidth((byte) PrintUtils.getBarCodeWidth(dineActivity));
        // The barcode encodes the same need_sn printed as text above, in CODE128 set B, at a
        // height of 80 dots.
        esc.addCODE128(esc.genCodeB(need_sn));

        esc.addSelectJustification( EscCommand.JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON,EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        sb.setLength(0);
        sb.append("\n");
        // strReprint marks this copy in bold double size below the barcode.
        sb.append(strReprint);

        esc.addText(sb.toString());
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize( EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

        SimpleDateFormat sDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time=sDateFormat.format(new Date());
        esc.addText("\n\n"+str_print_time+time);
        esc.addText("\n");

        if(CommonFileds.currentPos!=null){
            PrintUtils.printHeaderOrFooter(false,CommonFileds.currentPos,esc,dineActivity.iv_printer_footer,
                    CommonFileds.currentPos.footer_img,CommonFileds.currentPos.footer);
        }

        esc.addSelectJustification( EscCommand.JUSTIFICATION.CENTER);
        esc.addText("\npowered by www.storganiser.com\n");
        esc.addPrintAndFeedLines((byte) 4);
        esc.addCutPaper();
        MyPrinter.getInstance(dineActivity).print(esc);
    }

    // Cuts the refund amount to at most two decimals, keeping a leading minus sign
    private String getTuikuanString(OrderHistoryResponse.RefundMethod item) {
        // Truncates rather than rounds: "-12.345" gives "-12.34". With fewer than two decimals, as
        // in "12.3", substring runs past the end and throws. The exception is caught and the value
        // is kept as it was. A price containing "-" always loses its first character, and "-" is
        // put back in front.
        String price=item.price;
        if(price.contains("-")){
            price=price.substring(1);
            if(price.contains(".")){
                try {
                    price=price.substring(0,price.indexOf(".")+3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            price="-"+price;
        }else{
            if(price.contains(".")){
                try {
                    price=price.substring(0,price.indexOf(".")+3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return price;
    }

}
