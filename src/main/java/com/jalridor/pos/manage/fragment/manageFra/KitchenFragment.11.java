package com.jalridor.pos.manage.fragment.manageFra;
import android.view.View;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import java.util.ArrayList;

/**
 * Fragment that formats kitchen tickets by appending ESC/POS commands for each ordered item to an
 * EscCommand buffer.
 */
public class KitchenFragment extends BasePosFragment implements
        MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface,
        View.OnClickListener {

    private ManageActivity context;
    private String str_scale;
    private String front_printpaper;
    private SessionManager sessionManager;
    private String str_remarks;



    /**
     * WIFI打印商品
     */
    public void appendGoodsWiFi(StringBuffer contents,
                                KitchenBeanNew kitchenBeanNew, EscCommand esc)
            throws Exception {
        boolean kitchen_space = LocalPreference.getInstance(context).getBoolean(
                "kitchen_space", true);
        boolean kitchen_relate = LocalPreference.getInstance(context).getBoolean(
                "kitchen_relate", true);
        String divider = PrintUtils.getDividerStr(context);
        String divideLine = PrintUtils.getDividerStr2(context);
        // This value is re-read from the session on every call and stored in the field.
        front_printpaper = (String) sessionManager.getSettingsDetails().get("front_printpaper");

        String printStr = "";
        esc.addText(divideLine);
        if (kitchen_space) {
            contents.append("\n");
        }
        ArrayList<KitchenGoodsNew> goodsList = kitchenBeanNew.list;
        // contents is only a scratch buffer. Each setLength(0) below drops whatever it held,
        // including the blank line appended above.
        for (KitchenGoodsNew goodsNew : goodsList) {
            // Every item except the first gets a divider before it. The check uses equals against
            // the first element, so a later item equal to the first one also gets no divider.
            if (!goodsNew.equals(goodsList.get(0))) {
                if (kitchen_space) {
                    esc.addText("\n");
                    esc.addText(divider);
                    esc.addText("\n");
                } else {
                    esc.addText(divider);
                }
            }
            esc.addText("\n");
            getAttrStr(goodsNew.itemattr);
            String taste = goodsNew.goods_type_name;
            // A blank or null type name prints nothing; otherwise it is wrapped, so "Spicy"
            // becomes "(Spicy)".
            if (taste == null || taste.trim().length() == 0) {
                taste = "";
            } else {
                taste = "(" + taste + ")";
            }
            //套餐
            if (goodsNew.is_set_meal == 1) {
                int goods_qty = goodsNew.goods_qty;
                try {
                    if (goodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        printStr = PrintUtils.printTwoDataK(context, goodsNew.goods_name + taste,
                                " × " + goodsNew.goods_qty + " ", true);
                    } else {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        printStr = PrintUtils.printTwoData(context, goodsNew.goods_name + taste,
                                " × " + goodsNew.goods_qty + " ");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                esc.addText(printStr);
                // Reset the size right after the line so later text is not printed enlarged.
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                contents.setLength(0);  //清空缓存
                contents.append("\n");
                if (kitchen_space)
                    contents.append("\n");
                esc.addText(contents.toString());
                //打印子项
                if (goodsNew.son_list != null) {
                    for (InnerKitchenGoodsNew sonKitchenGoods : goodsNew.son_list) {
                        int son_qty = sonKitchenGoods.goods_qty;
                        try {
                            if (sonKitchenGoods.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

                                // For fastfood and takeout the child quantity prints as stored.
                                // For other dining types it is multiplied by the set count, so 2
                                // sets with a child quantity of 3 print "× 6". diningType must be
                                // non-null here.
                                if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")){
                                    printStr = PrintUtils.printTwoDataK(context, " * " + sonKitchenGoods.goods_name,
                                            " × " + son_qty + " ",true);
                                }else {
                                    printStr = PrintUtils.printTwoDataK(context, " * " + sonKitchenGoods.goods_name,
                                            " × " + son_qty * goodsNew.goods_qty + " ",true);
                                }
                            } else {
                                // With kitchen_relate on, children routed to other printers are
                                // skipped entirely. With it off, they print at normal size.
                                if (!kitchen_relate) {
                                    esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);

                                    if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")){
                                        printStr = PrintUtils.printTwoData(context, "  *  " + sonKitchenGoods.goods_name,
                                                " × " + son_qty + "  ");
                                    }else {
                                        printStr = PrintUtils.printTwoData(context, "  *  " + sonKitchenGoods.goods_name,
                                                " × " + son_qty * goodsNew.goods_qty + "  ");
                                    }
                                } else {
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        esc.addText(printStr);
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        contents.setLength(0);  //清空缓存
                        if (sonKitchenGoods.equals(goodsNew.son_list.get(goodsNew.son_list.size() - 1))) {
                            contents.append("\n");
                        } else {
                            contents.append("\n");
                        }
                        if (kitchen_space)
                            contents.append("\n");
                        esc.addText(contents.toString());
                    }
                }
                //非套餐
            } else {
                int goods_qty = goodsNew.goods_qty;
                try {
                    if (goodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        printStr = PrintUtils.printTwoDataK(context, goodsNew.goods_name + taste,
                                " × " + goodsNew.goods_qty + " ",true);
                    } else if (!kitchen_relate) {
                        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        printStr = PrintUtils.printTwoData(context, goodsNew.goods_name + taste,
                                " × " + goodsNew.goods_qty + " ");
                    } else {
                        // This continue moves to the next item, so the weight and remark lines are
                        // skipped too. The divider and newline for this item have already been
                        // added.
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                esc.addText(printStr);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                contents.setLength(0); //清空缓存
                contents.append("\n");
                esc.addText(contents.toString());
            }

            // 重量/称重商品
            if (goodsNew.weightprc > 0 && goodsNew.weightqty > 0) {
                esc.addText("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                        EscCommand.HEIGHT_ZOOM.MUL_2);
                printStr = str_scale + CommonUtils.doubleToString(goodsNew.weightqty) + "\n";
                esc.addText(printStr);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                        EscCommand.HEIGHT_ZOOM.MUL_1);
            }

            //判断是否有备注
            if (goodsNew.str_goods_tags != null && goodsNew.str_goods_tags.trim().length() > 0 && !goodsNew.str_goods_tags.equals(str_remarks + "：")) {
                printStr = goodsNew.str_goods_tags;
                esc.addText("\n");
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                        EscCommand.HEIGHT_ZOOM.MUL_2);
                printStr = printStr.replace(str_remarks + "：", "【" + str_remarks + "】");
                printStr += "\n";
                esc.addText(printStr);
                esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                        EscCommand.HEIGHT_ZOOM.MUL_1);
            }
        }
        // Leave the printer at normal size and font A with every mode off, so whatever follows on
        // the ticket starts unformatted.
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF);
    }

    /**
     * WiFi打印餐饮商品
     *
     * @return 商品列表为空时返回 false
     */
    public boolean appendDineGoodsWiFi(StringBuffer contents, KitchenBeanNew kitchenBean, EscCommand printer)
            throws Exception {
        boolean kitchen_space = LocalPreference.getInstance(context).getBoolean("kitchen_space", false);
        boolean kitchen_relate = LocalPreference.getInstance(context).getBoolean("kitchen_relate", true);
        String divider = PrintUtils.getDividerStr(context);
        String divideLine = PrintUtils.getDividerStr2(context);

        front_printpaper = (String) sessionManager.getSettingsDetails().get("front_printpaper");
        String printStr = "";
        // The package header comes before the divider line and prints even if the item list turns
        // out to be empty.
        if (kitchenBean.taocan_name != null) {
            printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
            printStr = kitchenBean.taocan_name + "\n";
            printer.addText(printStr);
        }
        printer.addText(divideLine);
        if (kitchen_space) {
            contents.append("\n");
        }

        ArrayList<KitchenGoodsNew> goodsList = kitchenBean.list;
        // Returns false only after the header and divider line are already in printer, so the
        // caller receives a buffer that has content.
        if (goodsList == null || goodsList.size() == 0)
            return false;
        for (KitchenGoodsNew goodsNew : goodsList) {
            if (!goodsNew.equals(goodsList.get(0))) {
                if (kitchen_space) {
                    printer.addText("\n");
                    printer.addText(divider);
                    printer.addText("\n");
                } else {
                    printer.addText(divider);
                }
            }
            printer.addText("\n");
            getAttrStr(goodsNew.itemattr);
            String taste = goodsNew.goods_type_name;
            if (taste == null || taste.trim().length() == 0) {
                taste = "";
            } else {
                taste = "(" + taste + ")";
            }
            //套餐
            if (goodsNew.is_set_meal == 1) {
                int goods_qty = goodsNew.goods_qty;
                try {
                    if (goodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                        printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        printStr = PrintUtils.printTwoDataK(context, goodsNew.goods_name + taste,
                                " × " + goodsNew.goods_qty + " ",true);
                    } else {
                        printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        printStr = PrintUtils.printTwoData(context, goodsNew.goods_name + taste,
                                " × " + goodsNew.goods_qty + " ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                printer.addText(printStr);
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                contents.setLength(0);  //清空缓存
                // Unlike appendGoodsWiFi, the newline after the set headline goes straight to
                // printer rather than through contents.
                printer.addText("\n");
                if (kitchen_space)
                    printer.addText("\n");
                //打印子项
                if (goodsNew.son_list != null) {
                    for (InnerKitchenGoodsNew sonKitchenGoods : goodsNew.son_list) {
                        int son_qty = sonKitchenGoods.goods_qty;
                        try {
                            if (sonKitchenGoods.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                                if (kitchenBean.diningType.equals("fastfood") || kitchenBean.diningType.equals("takeout")){
                                    printStr = PrintUtils.printTwoDataK(context, " * " + sonKitchenGoods.goods_name,
                                            " × " + son_qty + " ",true);
                                }else {
                                    printStr = PrintUtils.printTwoDataK(context, " * " + sonKitchenGoods.goods_name,
                                            " × " + son_qty * goodsNew.goods_qty + " ",true);
                                }
                                printStr = PrintUtils.printTwoDataK(context, " * " + sonKitchenGoods.goods_name,
                                        " × " + son_qty + " ",true);
                            } else {
                                if (!kitchen_relate) {
                                    printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                                    if (kitchenBean.diningType.equals("fastfood") || kitchenBean.diningType.equals("takeout")){
                                        printStr = PrintUtils.printTwoDataK(context, " * " + sonKitchenGoods.goods_name,
                                                " × " + son_qty + " ",true);
                                    }else {
                                        printStr = PrintUtils.printTwoData(context, "  *  " + sonKitchenGoods.goods_name,
                                                " × " + son_qty * goodsNew.goods_qty + "  ");
                                    }
                                    printStr = PrintUtils.printTwoData(context, "  *  " + sonKitchenGoods.goods_name,
                                            " × " + son_qty * goodsNew.goods_qty + "  ");
                                } else {
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        printer.addText(printStr);

                        //打印子项规格
                        if (sonKitchenGoods.str_specification != null && sonKitchenGoods.str_specification.length() > 0) {
                            printStr = "\n  " + sonKitchenGoods.str_specification;
                            printer.addText(printStr);
                        }

                        printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        contents.setLength(0);  //清空缓存
                        if (sonKitchenGoods.equals(goodsNew.son_list.get(goodsNew.son_list.size() - 1))) {
                            contents.append("\n");
                        } else {
                            contents.append("\n");
                        }
                        if (kitchen_space)
                            contents.append("\n");
                        printer.addText(contents.toString());
                    }
                }
                //非套餐
            } else {
                int goods_qty = goodsNew.goods_qty;
                // isKey records whether the item belongs to the current kitchen printer. It
                // chooses the arguments used when printing the package name below.
                boolean isKey = false;
                try {
                    if (goodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
                        isKey = true;
                        printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
                        printStr = PrintUtils.printTwoDataK(context, goodsNew.goods_name + taste,
                                " × " + goodsNew.goods_qty + " ",true);
                    } else if (!kitchen_relate) {
                        printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                        printStr = PrintUtils.printTwoData(context, goodsNew.goods_name + taste,
                                " × " + goodsNew.goods_qty + " ");
                    } else {
                        // As in the set branch, this skips the rest of the item, including weight,
                        // remarks and the quantity banner.
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The package name is printed above the item line, not after it.
                if (goodsNew.taocan_name != null) {
                    if (isKey) {
                        CommonUtils.addBlackToESC(printer, goodsNew.taocan_name + "\n", 1, 2);
                    } else {
                        CommonUtils.addBlackToESC(printer, goodsNew.taocan_name + "\n", 1, 1);
                    }
                }
                printer.addText(printStr);
                if (goodsNew.str_specification != null && goodsNew.str_specification.length() > 0) {
                    printStr = "\n" + goodsNew.str_specification;
                    printer.addText(printStr);
                }
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                contents.setLength(0); //清空缓存
                contents.append("\n");
                printer.addText(contents.toString());
            }

            // 重量/称重商品
            if (goodsNew.weightprc > 0 && goodsNew.weightqty > 0) {
                printer.addText("\n");
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                        EscCommand.HEIGHT_ZOOM.MUL_2);
                printStr = str_scale + CommonUtils.doubleToString(goodsNew.weightqty) + "\n";
                printer.addText(printStr);
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                        EscCommand.HEIGHT_ZOOM.MUL_1);
            }

            //判断是否有备注
            if (goodsNew.str_goods_tags != null && goodsNew.str_goods_tags.trim().length() > 0
                    && !goodsNew.str_goods_tags.equals(str_remarks +"：") && kitchenBean.str_goods_tags == null) {
                printStr = "\n";
                printer.addText(printStr);
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2,
                        EscCommand.HEIGHT_ZOOM.MUL_2);
                printStr = goodsNew.str_goods_tags.replace(str_remarks +"：", "【" + str_remarks + "】");
                printStr += "\n";
                printer.addText(printStr);
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                        EscCommand.HEIGHT_ZOOM.MUL_1);
            }
            // Quantities above 1 get an extra line from str_do_qty at triple size, for example a
            // quantity of 3. Set meals get this line too.
            if (goodsNew.goods_qty > 1) {
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                if (kitchen_space) {
                    printer.addText("\n");
                }
                printStr = context.getString(R.string.str_do_qty,goodsNew.goods_qty);
                // Triple size applies only to this banner and is reset right after it.
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_3, EscCommand.HEIGHT_ZOOM.MUL_3);
                printer.addText(printStr);
                printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
                printer.addText("\n");
            }
        }
        printer.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1,
                EscCommand.HEIGHT_ZOOM.MUL_1);
        printer.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF);
        // True only means the list was non-empty. Every item may still have been skipped by
        // kitchen_relate.
        return true;
    }


}
