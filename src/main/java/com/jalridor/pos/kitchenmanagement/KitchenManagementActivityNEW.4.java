package com.jalridor.pos.kitchenmanagement;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.gprinter.command.EscCommand;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FileUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.print.ChooseUSBDialog;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.szsicod.print.escpos.PrinterAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class KitchenManagementActivityNEW extends BaseActivity implements MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface, View.OnClickListener {
    private final String FILEPATH = CommonFileds.crashInfoLogPath + File.separator;
    public MyNewPrinter myNewPrinter;
    public ChooseUSBDialog usbDialog;
    KitchenBeanNew kitchenBeanNew_temp;
    boolean needBlank;//后退纸
    private String kitchen_n_print;
    private int int_kitchen_n_print;

    private SessionManager sessionManager;
    public String str_cashier;
    public String str_pos;
    public String str_buyer_vip_name;
    private String front_printpaper;
    private MyPrinter myPrinter;
    private PromptDialog promptDialog;
    private String str_network_connection, str_print_time;
    private String str_order_mark;
    private String strReprint;
    public String str_inline;
    public String str_now;
    public String str_completed;
    private String oldPrintMsg, newPrintMsg;//原打印信息、新打印信息（用于判断是否重复打印）
    public String str_pay_time;

    private Handler handler;

    public ArrayList<KitchenBeanNew> kitchenBeans_uncomplete;
    private KmKitchenAdapterNEW adapter_uncomplete_new;

    public ArrayList<KitchenBeanNew> kitchenBeans_complete;
    private KmKitchenAdapterNEW adapter_complete_new;
    private DataBaseHelper dataBaseHelper;

    //产品是否已经存在
    private boolean cartIdAlreadyIn(KitchenGoodsNew goods) {
        // The DAO is created on demand when the helper has none cached yet, so the first lookup
        // for this type does not fail.
        Dao<KitchenGoodsNew, Integer> dao = dataBaseHelper.getLastDao(KitchenGoodsNew.class);
        try {
            if (dao == null) {
                dao = dataBaseHelper.createDao(KitchenGoodsNew.class, 0L);
            }
            QueryBuilder<KitchenGoodsNew,Integer> queryBuilder  = dao.queryBuilder();
            queryBuilder.where().eq("cart_id", goods.cart_id);
            // Any stored row with the same cart_id counts as a match. A query or DAO failure is
            // swallowed and reported as "not present".
            KitchenGoodsNew firstGoods = queryBuilder.queryForFirst();
            if (firstGoods!=null){
                return true;
            }
        } catch (Exception e){

        }
        return false;
    }

    /**
     * 清理对应的list数据
     */
    public void changeListData(KitchenBeanNew kitchenBean, boolean isNeedConformDialog){
        // This is only the label shown in the confirmation dialog; it falls back to the order
        // number when there is no kitchen_id.
        String name = kitchenBean.kitchen_id;//用于提示框的message

        //如果没有kitchen_id，则换成order_sn；
        if (name==null){
            name = kitchenBean.parent_order_sn;
        }
        // 0未完成 1正在准备 2已完成

        //已完成
        if (kitchenBean.is_complete.equals("2")){
            // The dialog is shown only when the bean is moving between lists. The bean is parked
            // in kitchenBeanNew_temp and the method returns before any list, database or counter
            // change, so the confirm handler must finish the move.
            if (isNeedConformDialog && kitchenBeans_uncomplete.contains(kitchenBean)){//弹出确认对话框
                kitchenBeanNew_temp = kitchenBean;
                promptDialog.showDialog(name + " " + getString(R.string.str_set,str_completed), CommonFileds.DialogType.TYPE_CONFIRM);
                return;
            } else {
                //处理未完成list
                if (kitchenBeans_uncomplete.contains(kitchenBean)){
                    // The index is read before removal so notifyItemRemoved gets the position the
                    // row actually had.
                    int index = kitchenBeans_uncomplete.indexOf(kitchenBean);
                    kitchenBeans_uncomplete.remove(kitchenBean);//列表中移除
                    adapter_uncomplete_new.notifyItemRemoved(index);
                }
                //处理已完成list
                if (!kitchenBeans_complete.contains(kitchenBean)){//不在已完成的list里面
                    // New completions go to the top of the completed list; the contains check
                    // keeps a bean from appearing twice.
                    kitchenBeans_complete.add(0, kitchenBean);//从已完成的list的第一个插入
                    adapter_complete_new.notifyDataSetChanged();
                }
                updateKitchenBean(kitchenBean);
            }
        } else {
            //未完成
            if (isNeedConformDialog && kitchenBeans_complete.contains(kitchenBean)) { //弹出确认对话框
                kitchenBeanNew_temp = kitchenBean;
                if (kitchenBean.is_complete.equals("0")){//未完成
                    promptDialog.showDialog(name + " " + getString(R.string.str_set,str_inline), CommonFileds.DialogType.TYPE_CONFIRM);
                } else if (kitchenBean.is_complete.equals("1")){//1正在准备
                    promptDialog.showDialog(name + " " + getString(R.string.str_set,str_now), CommonFileds.DialogType.TYPE_CONFIRM);
                }
                return;
            } else {
                //处理未完成list
                if (!kitchenBeans_uncomplete.contains(kitchenBean)){//防止list的item重复
                    // contains and indexOf depend on KitchenBeanNew equality, so a bean that is
                    // equal but a different instance is treated as already listed.
                    kitchenBeans_uncomplete.add(0, kitchenBean);//从未完成的list的第一个插入
                    adapter_uncomplete_new.notifyDataSetChanged();
                }
                //处理已完成list
                if (kitchenBeans_complete.contains(kitchenBean)){
                    int index = kitchenBeans_complete.indexOf(kitchenBean);
                    kitchenBeans_complete.remove(kitchenBean);//列表中移除
                    adapter_complete_new.notifyItemRemoved(index);
                }
                updateKitchenBean(kitchenBean);
            }
        }
        // The sidebar counts are refreshed only after a direct move, never on the dialog path.
        setLeftBarCount();
    }

    /**
     * 设置所有view的字体大小
     * @param alView
     */
    public void setViewFont(ArrayList<View> alView){
        int[] ids = {
                R.id.tv_title,
                R.id.tv_time,
                R.id.tv_sn,
                R.id.tv_status,
                R.id.tv_print,
        };
        for(View view : alView){
            if (view instanceof TextView){
                TextView textView = (TextView) view;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

                int id = view.getId();
                // Each non-matching id sets black and a match sets white and stops. The final
                // colour is therefore white only for the listed ids and black for every other
                // TextView.
                for (int i = 0; i < ids.length; i++) {
                    if (id == ids[i]){
                        textView.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                    } else {
                        textView.setTextColor(Color.parseColor("#000000"));
                    }
                }

            } else if (view instanceof Button) {
                Button button = (Button) view;
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
        }
    }

    //初始化打印机
    private void initPrinter(){
        // myPrinter is a shared instance, while myNewPrinter is built fresh with its own USB
        // chooser and reports back to this activity.
        myPrinter = MyPrinter.getInstance(KitchenManagementActivityNEW.this);

        usbDialog = new ChooseUSBDialog(this);
        myNewPrinter = new MyNewPrinter(this, usbDialog);
        myNewPrinter.setPrintListener(this);
    }

    private void printNow(final KitchenBeanNew printOrderBean, boolean isLocalPrinter) {
        front_printpaper = (String) sessionManager.getSettingsDetails().get("front_printpaper");

        // The reset happens for 80 mm paper before the null check, so it runs even when nothing is
        // printed.
        if (front_printpaper != null && front_printpaper.equals("80")){
            myPrinter.printerReset();
        }

        if (printOrderBean == null) {
            return;
        }

        // A missing dining type is treated as fast food.
        if (printOrderBean.diningType == null){
            printOrderBean.diningType = "fastfood";
        }

        //fastfood、eatin、takeout
        if (oldPrintMsg.equals(newPrintMsg) && !oldPrintMsg.equals("") && !newPrintMsg.equals("")) {
            return;
        } else {
            oldPrintMsg = newPrintMsg;
        }

        if (printOrderBean.diningType.equals("fastfood")){
            printFastfood(printOrderBean);
        } else if (printOrderBean.diningType.equals("takeout")){
            printTakeout(printOrderBean);
        } else if (printOrderBean.diningType.equals("eatin")){
            printDine(printOrderBean);
        }

    }

    private String getAttrStr(ArrayList<GoodsAttrNew> goodsAttrNews){//规格
        StringBuffer attrValue = new StringBuffer();
        // This joins attributes as "name：value" separated by " / ". For example, two entries give
        // "辣度：中 / 份量：大", and a null or empty list gives "". An entry equal to the last one gets no
        // separator.
        if (goodsAttrNews!=null && goodsAttrNews.size()>0){
            for (GoodsAttrNew entity : goodsAttrNews){
                attrValue.append(entity.sub_attrname + "\uFF1A" + entity.attr_value);

                if (!entity.equals(goodsAttrNews.get(goodsAttrNews.size()-1))){//当前项不是最后一项
                    attrValue.append(" / ");
                }
            }
        }
        return attrValue.toString();
    }

    //发送打印失败的标志
    public void sendFlagPrintFailed(String msg){
        // what = 3 marks a print failure for the handler; a successful fast-food print sends what
        // = 2.
        Message msg1 = Message.obtain();
        msg1.obj = msg;
        msg1.what = 3;
        handler.sendMessage(msg1);
    }

    /**
     * 追加购物车商品 - 打印厨房小票
     */
    public void appendGoodsLocal(StringBuffer sb, ArrayList<KitchenGoodsNew> goodsList, PrinterAPI mPrinter) throws Exception {
        String str_line = PrintUtils.getDividerStr(this);
        String str_line2 = PrintUtils.getDividerStr2(this);

        // sb is used as scratch space and cleared before each write, so anything the caller left
        // in it is discarded.
        String tempStr = "";

        front_printpaper = (String) sessionManager.getSettingsDetails().get("front_printpaper");


        mPrinter.printString("\n\n");
        mPrinter.printString(str_line2);
        mPrinter.printString("\n");

        for (KitchenGoodsNew goods: goodsList){
            // A divider goes between items, not before the first. The first is recognised by
            // equality, so an item equal to it gets no divider either.
            if (!goods.equals(goodsList.get(0))){
                mPrinter.printString("\n");
                mPrinter.printString(str_line);
                mPrinter.printString("\n");
            }

            mPrinter.printString("\n");

            /**
             * 规格
             */
            getAttrStr(goods.itemattr);

            //商品类名称
            String tempStrType = "";
            if (goods.goods_type_name!=null && goods.goods_type_name.trim().length()!=0){
                tempStrType = "(" + goods.goods_type_name + ")";
            }
            if (goods.is_set_meal == 1){//是否套餐
                int num = goods.goods_qty;//数量

                try {
                    // Only lines routed to this kitchen's own pos are printed enlarged. Other
                    // lines are printed at normal size for reference. This needs currentKitchenPos
                    // to be set.
                    if (goods.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id){
                        if (front_printpaper!=null && front_printpaper.equals("80")){
                            mPrinter.setCharSize(1, 1);//放大
                        } else {
                            mPrinter.setCharSize(1, 1);//放大
                        }
                        tempStr = PrintUtils.printTwoDataK(this, goods.goods_name + tempStrType, " \u00D7 " + goods.goods_qty + " ",true);
                    } else {
                        mPrinter.setCharSize(0, 0);
                        tempStr = PrintUtils.printTwoData(this, goods.goods_name + tempStrType, " \u00D7 " + goods.goods_qty + " ");
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
                mPrinter.printString(tempStr);
                // The size is restored after every line so the following newlines and items are
                // not enlarged.
                mPrinter.setCharSize(0, 0);
                sb.setLength(0);
                sb.append("\n\n");
                mPrinter.printString(sb.toString());


                if (goods.son_list != null){
                    for (InnerKitchenGoodsNew kitchenGoodsChild : goods.son_list){
                        int num1 = kitchenGoodsChild.goods_qty;//数量
                        try {
                            if (kitchenGoodsChild.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id){
                                if (front_printpaper!=null && front_printpaper.equals("80")){
                                    mPrinter.setCharSize(1, 1);//放大
                                } else {
                                    mPrinter.setCharSize(1, 1);//放大
                                }
                                // Set-meal children are indented with " * " and follow the same
                                // own-pos enlarge rule as their parent.
                                tempStr = PrintUtils.printTwoDataK(this, " * " + kitchenGoodsChild.goods_name, " \u00D7 " + kitchenGoodsChild.goods_qty + " ",true);
                            } else {
                                mPrinter.setCharSize(0, 0);
                                tempStr = PrintUtils.printTwoData(this, " * " + kitchenGoodsChild.goods_name, " \u00D7 " + kitchenGoodsChild.goods_qty + " ");
                            }
                        } catch (Exception e){
                            e.printStackTrace();

                        }

                        mPrinter.printString(tempStr);
                        mPrinter.setCharSize(0, 0);
                        sb.setLength(0);

                        // The last child ends with a single newline, the others with two, so the
                        // meal closes tightly before the next divider.
                        if (kitchenGoodsChild.equals(goods.son_list.get(goods.son_list.size()-1))){
                            sb.append("\n");
                        } else {
                            sb.append("\n\n");
                        }

                        mPrinter.printString(sb.toString());
                    }

                }
            } else {//普通商品、称重商品
                int num = goods.goods_qty;//数量
                try {
                    if (goods.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id){
                        if (front_printpaper!=null && front_printpaper.equals("80")){
                            mPrinter.setCharSize(1, 1);//放大
                        } else {
                            mPrinter.setCharSize(1, 1);//放大
                        }
                        tempStr = PrintUtils.printTwoDataK(this, goods.goods_name + tempStrType, " \u00D7 " + goods.goods_qty + " ",true);
                    } else {
                        mPrinter.setCharSize(0, 0);
                        tempStr = PrintUtils.printTwoData(this, goods.goods_name + tempStrType, " \u00D7 " + goods.goods_qty + " ");
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }

                mPrinter.printString(tempStr);
                mPrinter.setCharSize(0, 0);
                sb.setLength(0);

                sb.append("\n");
                mPrinter.printString(sb.toString());
            }
        }

        mPrinter.setCharSize(0, 0);
    }


    private void printFastfood(final KitchenBeanNew printOrderBean) {
        if (printOrderBean==null){
            return;
        }

        // The bean is saved before anything is sent to the printer; on failure it is saved again
        // with isPrintNow cleared.
        updateKitchenBean(printOrderBean);

        String str_line = PrintUtils.getDividerStr(this) + "\n";
        String str_line2 = PrintUtils.getDividerStr2(this) + "\n";
        StringBuffer arrayList = new StringBuffer();

        try{
            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();

            /**
             * 最顶部：pos名称+取餐号/流水号
             */
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.ON,
                    EscCommand.ENABLE.ON,
                    EscCommand.ENABLE.OFF);

            String pos_name = MyApplication.getInstance().currentKitchenPos.pos_name;
            pos_name += "  " + printOrderBean.wait_num;//取餐号/流水号

            // When a right-hand label exists, it is laid out on the same header line opposite the
            // pos name and wait number.
            if (printOrderBean.right_goods_type_name != null && printOrderBean.right_goods_type_name.trim().length()>0){//厨房右标签
                arrayList.append(PrintUtils.printTwoDataK(this, pos_name,printOrderBean.right_goods_type_name,true));
            } else {
                arrayList.append(pos_name);
            }

            esc.addText(arrayList.toString());
            esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            arrayList.setLength(0);//清空



            /**商品详情*/
            arrayList.append("\n\n" + str_line);

            // The buffer is passed in with a leading divider and is cleared afterwards, so only
            // what appendGoodsWiFi writes into esc reaches the ticket.
            appendGoodsWiFi(arrayList, printOrderBean, esc);

            arrayList.setLength(0);//清空

            // needBlank adds one extra blank line at each section end.
            if (needBlank){
                arrayList.append("\n\n");
            } else {
                arrayList.append("\n");
            }
            arrayList.append(str_line2);

            esc.addText(arrayList.toString());
            arrayList.setLength(0);//清空
            /**商品详情-End*/

            /**备注*/
            if (printOrderBean.order_mark != null && printOrderBean.order_mark.trim().length()>0){
                esc.addText("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.OFF);
                // The remark is printed enlarged. Its trailing blank lines go into the buffer and
                // are emitted together with the cashier block.
                esc.addText(str_order_mark + CommonUtils.replaceSpecBlankStr(printOrderBean.order_mark));//添加特殊空格和回车
                esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);



                if (needBlank){
                    arrayList.append("\n\n\n");
                } else {
                    arrayList.append("\n\n");
                }
            }
            /**备注-End*/

            /**收银员*/
            if (printOrderBean.cashier_username != null && printOrderBean.cashier_username.trim().length()>0){
                arrayList.append(str_cashier + printOrderBean.cashier_username).append("\n");

            }
            /**收银员-End*/

            //pos点
            if (printOrderBean.pos_name != null && printOrderBean.pos_name.trim().length() > 0){
                arrayList.append(str_pos + printOrderBean.pos_name).append("\n");
            }

            /**buyer vip*/
            if (printOrderBean.buyer_vip_name != null && printOrderBean.buyer_vip_name.trim().length()>0){
                // Two newlines when a VIP name is present and one otherwise, so the timestamps
                // start after a blank line either way.
                arrayList.append(str_buyer_vip_name + printOrderBean.buyer_vip_name);
                arrayList.append("\n\n");
            } else {
                arrayList.append("\n");
            }
            /**buyer vip-End*/

            /**打印时间*/
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");//设置日期格式
            String print_time = df.format(new Date());// new Date()为获取当前系统时间
            arrayList.append(str_print_time).append(print_time).append("\n");
            /**打印时间-End*/


            /**结账时间*/
            String pay_success_date = CommonUtils.getPatternTime(printOrderBean.pay_success_date,"yyyy-MM-dd HH:mm:ss:SSS");
            arrayList.append(str_pay_time + pay_success_date).append("\n");
            /**结账时间-End*/

            //网络连接
            arrayList.append(str_network_connection + printOrderBean.printer_con_type);
            arrayList.append("\n\n");

            esc.addText(arrayList.toString());
            //条码：parent_order_sn
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
            esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

            // The barcode is 80 dots high and encodes the shortened order number in CODE128 set B.
            // The full number is printed as text below it.
            esc.addSetBarcodeHeight((byte) 80);//设置条码高度
            esc.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(this));//设置条码宽度
            esc.addCODE128(esc.genCodeB(PrintUtils.getShortOrderSN(printOrderBean.parent_order_sn)));//设置条码：order

            esc.addText(printOrderBean.parent_order_sn + "\n");

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印左对齐
            /**条码-End*/


            arrayList.setLength(0);//清空
            /**重打*/
            if (printOrderBean.is_printed!=null && printOrderBean.is_printed.equals("1")){
                arrayList.append("\n\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.OFF);
                arrayList.append(strReprint + "\n");
                esc.addText(arrayList.toString());
            }
            /**重打-End*/


            esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF,
                    EscCommand.ENABLE.OFF);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);



            // Six lines are fed so the last text clears the cutter before the cut.
            esc.addPrintAndFeedLines((byte) 6);
            esc.addCutPaper();

            //开始print
            /**
             * 获取打印次数
             */

            try {
                // This is the number of copies. A null or non-numeric setting falls back to 1, and
                // "0" or a negative value prints nothing yet still reports success.
                int_kitchen_n_print = Integer.parseInt(kitchen_n_print);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                int_kitchen_n_print = 1;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            // Each pass sends the same complete command buffer, including the cut, so every copy
            // is a separate ticket.
            while (int_kitchen_n_print>0){
                myPrinter.print(esc);
                int_kitchen_n_print--;
            }

            Message msg = Message.obtain();
            msg.obj = printOrderBean;
            msg.what = 2;
            handler.sendMessage(msg);

        } catch (Exception e){
            // Clearing isPrintNow and saving it keeps the bean from being left marked as printing
            // after a failure.
            printOrderBean.isPrintNow = false;//重置为false
            updateKitchenBean(printOrderBean);

            sendFlagPrintFailed(e.getMessage());

            // Failures are written to a per-failure file named with the current millisecond, and
            // only when kitchen debug is switched on.
            if (LocalPreference.getInstance(this).getBoolean("kitchen_is_open_debug", false)){
                FileUtils.writeTxtToFile(e.getMessage(), FILEPATH , "printer-" + System.currentTimeMillis() + ".txt");
            }
        }
    }
}
