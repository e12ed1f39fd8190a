package com.jalridor.pos.dine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import java.util.ArrayList;

/**
 * Dine screen that also builds kitchen tickets as ESC/POS commands; it registers itself as a click
 * listener and an uncaught-exception handler.
 */
public class DineActivity extends BaseActivity implements View.OnClickListener, Thread.UncaughtExceptionHandler {

   private String str_scale;

   public String str_remarks;


   private Context context;

   private String front_printpaper;

   public SessionManager sessionManager;
   /**
    * Joins attributes as "name：value" pairs separated by " / ", for example "A：x / B：y". Null or
    * empty input gives "". No separator follows any element that equals the last element.
    */
   private String getAttrStr(ArrayList<GoodsAttrNew> attrs) {
       StringBuffer sb = new StringBuffer();
       if (attrs != null && attrs.size() > 0) {
           for (GoodsAttrNew attr : attrs) {
               sb.append(attr.sub_attrname + "："
                       + attr.attr_value);
               if (!attr.equals(attrs.get(attrs.size() - 1))) {
                   sb.append(" / ");
               }
           }
       }
       return sb.toString();
   }

    Handler printKitchenHandler;


    /**
     * Clears isPrintNow before posting, so the flag is already off when the handler receives what
     * 3 with the error text. Requires printKitchenHandler to be set.
     */
    public void sendFlagPrintFailed(String errmsg,KitchenBeanNew kitchenBeanNew) {
        kitchenBeanNew.isPrintNow = false;
        Message msgFailed = Message.obtain();
        msgFailed.obj = errmsg;
        msgFailed.what = 3;
        printKitchenHandler.sendMessage(msgFailed);

    }
    /**
     * Posts what 2 carrying the bean itself, so the handler can tell which ticket finished
     * printing.
     */
    public void sendFlagPrinted(KitchenBeanNew kitchenBeanNew){
        Message msgSuccess = Message.obtain();
        msgSuccess.obj = kitchenBeanNew;
        msgSuccess.what = 2;
        printKitchenHandler.sendMessage(msgSuccess);
    }
    /**
     * Appends every item of a kitchen ticket to esc. The preferences kitchen_space (extra blank
     * lines) and kitchen_relate (skip items routed to another printer) both default to true. sb is
     * used as a scratch buffer and is cleared before each use.
     */
    public void appendGoodsWiFi(StringBuffer sb, KitchenBeanNew kitchenBeanNew, EscCommand esc) throws Exception {
        boolean isExtraSpace = LocalPreference.getInstance(context).getBoolean("kitchen_space", true);
        boolean isAssocSub = LocalPreference.getInstance(context).getBoolean("kitchen_relate", true);
        String strDividerStr = PrintUtils.getDividerStr(context);//打印分隔符

        String divider_str = PrintUtils.getDividerStr2(context);//打印分隔符

        // front_printpaper is reread from the session settings on every call, so a change in
        // settings applies to the next ticket.
        front_printpaper = (String) sessionManager.getSettingsDetails().get("front_printpaper");
        if (isExtraSpace) {
            esc.addText(divider_str);
            sb.append("\n");
        } else {
            esc.addText(divider_str);
        }

        ArrayList<KitchenGoodsNew> kitchenGoodsBeans = kitchenBeanNew.list;
        String print_txt = "";
        for (KitchenGoodsNew goods : kitchenGoodsBeans) {
            // A divider goes before every item that does not equal the first element, so the first
            // item sits directly under the header divider. An empty list skips the loop, so get(0)
            // is never called.
            if (!goods.equals(kitchenGoodsBeans.get(0))) {
                if (isExtraSpace) {
                    esc.addText("\n");
                    esc.addText(strDividerStr);
                    esc.addText("\n");
                } else {
                    esc.addText(strDividerStr);
                }
            }

            esc.addText("\n");

            // 商品属性
            String attrs_str = getAttrStr(goods.itemattr);

            String goods_type_name = goods.goods_type_name;
            if (goods_type_name == null || goods_type_name.trim().length() == 0) {
                goods_type_name = "";
            } else {
                goods_type_name = "(" + goods_type_name + ")";
            }

            if (goods.is_set_meal == 1) {
                // 套餐
                int qty = (int) goods.goods_qty;
                try {
                    // The item is routed elsewhere when its printer_id differs from this ticket's
                    // printer and that printer's type is not "follow". A set-meal header is always
                    // printed: at normal size when routed elsewhere, otherwise at double size.
                    if (goods.printer_id != kitchenBeanNew.simplePrinter.printer_id
                            && !kitchenBeanNew.simplePrinter.type.equals("follow")) {//是否跟随主打印设置
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        print_txt = PrintUtils.printTwoData(context, goods.goods_name + goods_type_name, " × " + goods.goods_qty + " ");
                    } else {
                        // Every switch to double size is followed by a reset to MUL_1 after the
                        // text, so a later line is never left enlarged.
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        print_txt = PrintUtils.printTwoDataK(context, goods.goods_name + goods_type_name, " × " + goods.goods_qty + " ", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If formatting throws, print_txt keeps the text from the previous item or child,
                // and that text is added here.
                esc.addText(print_txt);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                sb.setLength(0);
                sb.append("\n");

                if (isExtraSpace) {
                    sb.append("\n");
                }
                esc.addText(sb.toString());

                // 套餐子项
                if (goods.son_list != null) {
                    // Children only decide their own routing, size and count. The parent's header
                    // line is already on the ticket.
                    for (InnerKitchenGoodsNew inter_goods : goods.son_list) {
                        qty = (int) inter_goods.goods_qty;
                        try {
                            if (inter_goods.printer_id != kitchenBeanNew.simplePrinter.printer_id
                                    && !kitchenBeanNew.simplePrinter.type.equals("follow")) {//是否跟随主打印设置
                                // With kitchen_relate on (the default), a routed-away child is
                                // left off this ticket. With it off, the child is printed at
                                // normal size.
                                if (isAssocSub) {
                                    continue;
                                } else {
                                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                                    // For fastfood and takeout the child quantity is printed as
                                    // stored. Other dining types multiply it by the set quantity:
                                    // a child of 2 in a set ordered 3 times shows 6.
                                    if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")) {//快餐（外带）
                                        print_txt = PrintUtils.printTwoData(context, "  *  " + inter_goods.goods_name, " × " + inter_goods.goods_qty + "  ");
                                    } else {
                                        print_txt = PrintUtils.printTwoData(context, "  *  " + inter_goods.goods_name," × " + inter_goods.goods_qty * goods.goods_qty + "  ");

                                    }
                                }
                            } else {
                                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                                if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")) {//快餐（外带）
                                    print_txt = PrintUtils.printTwoDataK(context, " * " + inter_goods.goods_name, " × " + inter_goods.goods_qty + " ", true);
                                } else {
                                    print_txt = PrintUtils.printTwoDataK(context, " * " + inter_goods.goods_name, " × " + inter_goods.goods_qty * goods.goods_qty + " ", true);

                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        esc.addText(print_txt);
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        sb.setLength(0);
                        if (inter_goods.equals(goods.son_list
                                .get(goods.son_list.size() - 1))) {
                            sb.append("\n");
                        } else {
                            sb.append("\n");
                        }
                        if (isExtraSpace) {
                            sb.append("\n");
                        }
                        esc.addText(sb.toString());
                    }
                }

            } else {

                // 单品
                int qty = (int) goods.goods_qty;
                try {
                    if (goods.printer_id != kitchenBeanNew.simplePrinter.printer_id
                            && !kitchenBeanNew.simplePrinter.type.equals("follow")) {//是否跟随主打印设置
                        // A routed-away single item is skipped entirely when kitchen_relate is on,
                        // including its weight and tag lines, because continue moves to the next
                        // item.
                        if (isAssocSub) {
                            continue;
                        } else {
                            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                            print_txt = PrintUtils.printTwoData(context, goods.goods_name + goods_type_name, " × " + goods.goods_qty + " ");
                        }
                    } else {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        print_txt = PrintUtils.printTwoDataK(context, goods.goods_name + goods_type_name, " × " + goods.goods_qty + " ", true);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                esc.addText(print_txt);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                sb.setLength(0);
                sb.append("\n");
                esc.addText(sb.toString());
            }

            // The scale line appears only when both weightprc and weightqty are above zero. It is
            // prefixed with str_scale and printed at double size.
            if(goods.weightprc>0 && goods.weightqty>0) {
                esc.addText("\n");

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(str_scale + CommonUtils.doubleToString(goods.weightqty) +"\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            }

            if(goods.str_goods_tags!=null && goods.str_goods_tags.trim().length()>0) {
                esc.addText("\n");

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                // A leading "remarks：" label in the tags is turned into a bracketed 【remarks】
                // heading; other tag text is printed unchanged.
                esc.addText(goods.str_goods_tags.replace(str_remarks+"：","【"+str_remarks+"】")+"\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            }
        }

        // Size and print modes are restored at the end, so whatever the caller appends next starts
        // at normal font.
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);

    }

    /**
     * Dine variant of appendGoodsWiFi. It adds the ticket title, per-item set names and
     * specifications, and a large quantity banner. It hides item tags when the ticket carries its
     * own tags.
     */
    public void appendDineGoodsWiFi(StringBuffer sb, KitchenBeanNew kitchenBeanNew, EscCommand esc) throws Exception {
        boolean isSplitSave = LocalPreference.getInstance(context).getBoolean("kitchen_splitsave", false);
        boolean isExtraSpace = LocalPreference.getInstance(context).getBoolean("kitchen_space", true);
        boolean isAssocSub = LocalPreference.getInstance(context).getBoolean("kitchen_relate", true);
        String strDividerStr = PrintUtils.getDividerStr(context);//打印分隔符

        String divider_str = PrintUtils.getDividerStr2(context);//打印分隔符

        front_printpaper = (String) sessionManager.getSettingsDetails().get("front_printpaper");
        // 清单名
        if (kitchenBeanNew.taocan_name != null) {
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            esc.addText(kitchenBeanNew.taocan_name + "\n");
        }

        if (isExtraSpace) {
            esc.addText(divider_str);
            sb.append("\n");
        } else {
            esc.addText(divider_str);
        }

        ArrayList<KitchenGoodsNew> kitchenGoodsBeans = kitchenBeanNew.list;
        String print_txt = "";
        for (KitchenGoodsNew goods : kitchenGoodsBeans) {
            if (!goods.equals(kitchenGoodsBeans.get(0))) {
                if (isExtraSpace) {
                    esc.addText("\n");
                    esc.addText(strDividerStr);
                    esc.addText("\n");
                } else {
                    esc.addText(strDividerStr);
                }
            }

            esc.addText("\n");

            // 商品属性
            String attrs_str = getAttrStr(goods.itemattr);

            String goods_type_name = goods.goods_type_name;
            if (goods_type_name == null || goods_type_name.trim().length() == 0) {
                goods_type_name = "";
            } else {
                goods_type_name = "(" + goods_type_name + ")";
            }

            if (goods.is_set_meal == 1) {
                // 套餐 ===================================================
                int qty = (int) goods.goods_qty;
                try {
                    if (goods.printer_id != kitchenBeanNew.simplePrinter.printer_id
                            && !kitchenBeanNew.simplePrinter.type.equals("follow")) {//是否跟随主打印设置
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        print_txt = PrintUtils.printTwoData(context, goods.goods_name + goods_type_name, " × " + goods.goods_qty + " ");
                    } else {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        print_txt = PrintUtils.printTwoDataK(context, goods.goods_name + goods_type_name, " × " + goods.goods_qty + " ", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                esc.addText(print_txt);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                sb.setLength(0);
                sb.append("\n");

                if (isExtraSpace) {
                    sb.append("\n");
                }
                esc.addText(sb.toString());

                // 套餐子项
                if (goods.son_list != null) {
                    for (InnerKitchenGoodsNew inter_goods : goods.son_list) {
                        qty = (int) inter_goods.goods_qty;
                        try {
                            if (inter_goods.printer_id != kitchenBeanNew.simplePrinter.printer_id
                                    && !kitchenBeanNew.simplePrinter.type.equals("follow")) {//是否跟随主打印设置
                                if (isAssocSub) {
                                    continue;
                                } else {
                                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

                                    // In this variant a routed-away fastfood or takeout child is
                                    // formatted with printTwoDataK, although the size was just set
                                    // to MUL_1.
                                    if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")) {//快餐（外带）
                                        print_txt = PrintUtils.printTwoDataK(context, " * " + inter_goods.goods_name, " × " + inter_goods.goods_qty + " ", true);
                                    } else {
                                        print_txt = PrintUtils.printTwoData(context, "  *  " + inter_goods.goods_name," × " + inter_goods.goods_qty * goods.goods_qty + "  ");

                                    }
                                }
                            } else {
                                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

                                if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")) {//快餐（外带）
                                    print_txt = PrintUtils.printTwoDataK(context, " * " + inter_goods.goods_name, " × " + inter_goods.goods_qty + " ", true);
                                } else {
                                    print_txt = PrintUtils.printTwoDataK(context, " * " + inter_goods.goods_name, " × " + inter_goods.goods_qty * goods.goods_qty + " ", true);

                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        esc.addText(print_txt);

                        // A child specification goes on its own line indented by two spaces,
                        // before the child's trailing newline.
                        if (inter_goods.str_specification != null && inter_goods.str_specification.length() > 0) {
                            print_txt ="\n  "+inter_goods.str_specification;
                            esc.addText(print_txt);
                        }

                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        sb.setLength(0);
                        if (inter_goods.equals(goods.son_list
                                .get(goods.son_list.size() - 1))) {
                            sb.append("\n");
                        } else {
                            sb.append("\n");
                        }
                        if (isExtraSpace) {
                            sb.append("\n");
                        }
                        esc.addText(sb.toString());
                    }
                }

            } else {

                // 单品 ===================================================
                int qty = (int) goods.goods_qty;
                try {
                    if (goods.printer_id != kitchenBeanNew.simplePrinter.printer_id
                            && !kitchenBeanNew.simplePrinter.type.equals("follow")) {//是否跟随主打印设置
                        if (isAssocSub) {
                            continue;
                        } else {
                            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                            print_txt = PrintUtils.printTwoData(context, goods.goods_name + goods_type_name, " × " + goods.goods_qty + " ");

                        }
                    } else {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        print_txt = PrintUtils.printTwoDataK(context, goods.goods_name + goods_type_name, " × " + goods.goods_qty + " ", true);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The item's set name is added before the item line, so it heads that item on the
                // ticket.
                if (goods.taocan_name != null) {
                    CommonUtils.addBlackToESC(esc, goods.taocan_name + "\n", 1, 1);
                }
                esc.addText(print_txt);
                // An item specification goes on the next line without indent. It is written after
                // print_txt, so an exception in formatting still leaves the specification printed.
                if (goods.str_specification != null && goods.str_specification.length() > 0) {
                    print_txt ="\n"+goods.str_specification;
                    esc.addText(print_txt);
                }

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                sb.setLength(0);
                sb.append("\n");
                esc.addText(sb.toString());
            }

            if(goods.weightprc>0 && goods.weightqty>0) {
                esc.addText("\n");

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(str_scale + CommonUtils.doubleToString(goods.weightqty) +"\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            }
            // Item tags are printed only when the ticket has no str_goods_tags of its own; this
            // keeps tags from appearing twice.
            if(goods.str_goods_tags!=null && goods.str_goods_tags.trim().length()>0 && kitchenBeanNew.str_goods_tags == null) {
                esc.addText("\n");

                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                esc.addText(goods.str_goods_tags.replace(str_remarks+"：","【"+str_remarks+"】")+"\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            }

            // 数量
            if (goods.goods_qty > 1) {
                // The banner appears only for quantities above 1, and it is printed for set meals
                // and single items alike.
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                if (isExtraSpace) {
                    esc.addText("\n");
                }
                // The count is truncated to int for the string resource, so 2.5 is shown as 2.
                String qty_str = context.getString(R.string.str_do_qty, (int)goods.goods_qty);
                // Triple size makes the count stand out. It is reset to MUL_1 before the closing
                // newline.
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
                esc.addText(qty_str);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                esc.addText("\n");
            }
        }

        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);

    }
}
