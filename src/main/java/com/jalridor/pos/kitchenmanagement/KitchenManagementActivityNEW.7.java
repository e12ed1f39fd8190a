package com.jalridor.pos.kitchenmanagement;

import android.view.View;
import com.gprinter.command.EscCommand;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class KitchenManagementActivityNEW extends BaseActivity implements MyNewPrinter.PrintListener, MyPrinter.RelatePrintInterface,
		View.OnClickListener {

	private SessionManager sessionManager;
	private String str_rmb_flag;
	private String front_printpaper;
	/**
	 * Byte width of the quantity column, set by setNeedLength.
	 */
	private int maxMiddle;
	/**
	 * Byte width of the price column, set by setNeedLength.
	 */
	private int maxRight;
	private String str_scale;
	private String str_remarks;

	/**
	 * Appends the kitchen ticket body for one order to esc. Goods for the current kitchen pos
	 * print in double size, and the rest print in normal size or are left out, depending on
	 * kitchen_relate.
	 */
	public void appendGoodsWiFi(StringBuffer sb, KitchenBeanNew kitchenBeanNew, EscCommand esc) throws Exception {
		boolean kitchen_space = LocalPreference.getInstance(KitchenManagementActivityNEW.this).getBoolean("kitchen_space", true);
		boolean kitchen_relate = LocalPreference.getInstance(KitchenManagementActivityNEW.this).getBoolean("kitchen_relate", true);

		String str = PrintUtils.getDividerStr(KitchenManagementActivityNEW.this);
		String divider = PrintUtils.getDividerStr2(KitchenManagementActivityNEW.this);

		// Read again on every call, so a setting changed between prints takes effect.
		front_printpaper = (String) sessionManager.getSettingsDetails().get("front_printpaper");
		esc.addText(divider);
		if (kitchen_space) {
			sb.append("\n");
		}
		String str_print_info = "";
		for (KitchenGoodsNew kitchenGoodsNew : kitchenBeanNew.list) {
//处理分割线
			if (!kitchenGoodsNew.equals(kitchenBeanNew.list.get(0))) {
				if (kitchen_space) {
					esc.addText("\n");
					esc.addText(str);
					esc.addText("\n");
				} else {
					esc.addText(str);
				}
			}

			esc.addText("\n");
			getAttrStr(kitchenGoodsNew.itemattr);
			String type_name_str = "";
			String goods_type_name = kitchenGoodsNew.goods_type_name;
			if (goods_type_name != null && goods_type_name.trim().length() != 0) {
				type_name_str = "(" + goods_type_name + ")";
			}

			// The set header is always printed. Its size follows whether the set belongs to this
			// kitchen pos, whatever kitchen_relate says.
			if (kitchenGoodsNew.is_set_meal == 1) {
				int i = kitchenGoodsNew.goods_qty;
				try {
					if (kitchenGoodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
						esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
						str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, kitchenGoodsNew.goods_name + type_name_str, " × " + kitchenGoodsNew.goods_qty + " ",true);
					}else{
						esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
						str_print_info = PrintUtils.printTwoData(KitchenManagementActivityNEW.this, kitchenGoodsNew.goods_name + type_name_str, " × " + kitchenGoodsNew.goods_qty + " ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				esc.addText(str_print_info);
				// Size is reset after each line so the spacing newlines and the next item start at
				// normal size.
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
				// sb is reused only as a scratch buffer for the blank lines after each entry.
				sb.setLength(0);
				if (kitchen_space) {
					sb.append("\n");
					sb.append("\n");
				} else {
					sb.append("\n");
				}

				esc.addText(sb.toString());
				if (kitchenGoodsNew.son_list != null) {
					for (InnerKitchenGoodsNew innerKitchenGoodsNew : kitchenGoodsNew.son_list) {
						int i1 = innerKitchenGoodsNew.goods_qty;
						try {
							if (innerKitchenGoodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
								esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
								if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")) {
									str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, " * " + innerKitchenGoodsNew.goods_name, " × " + innerKitchenGoodsNew.goods_qty + " ",true);
								} else {
									// For dine-in orders a set-meal child's count is per set, so
									// it is multiplied by the set count: 2 sets with 3 of a child
									// print "× 6". For fastfood and takeout the child's own count
									// is printed as is.
									str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, " * " + innerKitchenGoodsNew.goods_name, " × " + innerKitchenGoodsNew.goods_qty * kitchenGoodsNew.goods_qty + " ",true);
								}
							}
							else{
								// Goods routed to another kitchen printer are printed small only
								// when kitchen_relate is off. When it is on they are skipped, and
								// continue also skips the weight and remarks lines for that item.
								if(!kitchen_relate){
									esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
									if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")) {
										str_print_info = PrintUtils.printTwoData(KitchenManagementActivityNEW.this, "  *  " + innerKitchenGoodsNew.goods_name, " × " + innerKitchenGoodsNew.goods_qty + "  ");
									} else {
										str_print_info = PrintUtils.printTwoData(KitchenManagementActivityNEW.this, "  *  " + innerKitchenGoodsNew.goods_name, " × " + innerKitchenGoodsNew.goods_qty * kitchenGoodsNew.goods_qty + "  ");
									}
								}else{
									continue;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						esc.addText(str_print_info);
						esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
						sb.setLength(0);
						if (innerKitchenGoodsNew.equals(kitchenGoodsNew.son_list.get(kitchenGoodsNew.son_list.size() - 1))) {
							sb.append("\n");
						} else {
							sb.append("\n");
						}
						// With kitchen_space on, each child line is followed by one extra blank
						// line.
						if (kitchen_space) {
							sb.append("\n");
						}
						esc.addText(sb.toString());
					}
				}
			} else {
				int i = kitchenGoodsNew.goods_qty;
				try {
					if (kitchenGoodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
						esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
						str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, kitchenGoodsNew.goods_name + type_name_str, " × " + kitchenGoodsNew.goods_qty + " ",true);
					}
					else{
						// The same routing rule applies to a plain item. Its header is skipped
						// entirely when kitchen_relate is on and it belongs to another printer,
						// whereas a set-meal header is always printed.
						if(!kitchen_relate){
							esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
							str_print_info = PrintUtils.printTwoData(KitchenManagementActivityNEW.this, kitchenGoodsNew.goods_name + type_name_str, " × " + kitchenGoodsNew.goods_qty + " ");
						}else{
							continue;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				esc.addText(str_print_info);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
				sb.setLength(0);
				sb.append("\n");

				esc.addText(sb.toString());
			}
			// The weight line needs both a unit weight price and a weight above zero. It prints
			// str_scale followed by the weight in double size.
			if(kitchenGoodsNew.weightprc > 0 && kitchenGoodsNew.weightqty > 0) {

				esc.addText("\n");
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

				String strScaleQty = str_scale + CommonUtils.doubleToString(kitchenGoodsNew.weightqty) + "\n";
				esc.addText(strScaleQty);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
			}

			// A tag string holding only the remarks label and its full-width colon is not printed.
			// Otherwise "label：" is shown as "【label】".
			if (kitchenGoodsNew.str_goods_tags != null && kitchenGoodsNew.str_goods_tags.trim().length() > 0 && !kitchenGoodsNew.str_goods_tags.equals(str_remarks+"：")) {

				esc.addText("\n");
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

				String tags = kitchenGoodsNew.str_goods_tags.replace(str_remarks+"：", "【" + str_remarks + "】") + "\n";
				esc.addText(tags);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
			}

		}
		// Leaves the printer in normal size and font A with all modes off, so text added later to
		// esc is not enlarged.
		esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
	}

	/**
	 * Same layout as appendGoodsWiFi, but it also prints each set-meal child's specification.
	 */
	public void appendDineGoodsWiFi(StringBuffer sb, KitchenBeanNew kitchenBeanNew, EscCommand esc) throws Exception {
		boolean kitchen_space = LocalPreference.getInstance(KitchenManagementActivityNEW.this).getBoolean("kitchen_space", true);
		boolean kitchen_relate = LocalPreference.getInstance(KitchenManagementActivityNEW.this).getBoolean("kitchen_relate", true);

		String str = PrintUtils.getDividerStr(KitchenManagementActivityNEW.this);
		String divider = PrintUtils.getDividerStr2(KitchenManagementActivityNEW.this);

		front_printpaper = (String) sessionManager.getSettingsDetails().get("front_printpaper");
		esc.addText(divider);
		if (kitchen_space) {
			sb.append("\n");
		}
		String str_print_info = "";
		for (KitchenGoodsNew kitchenGoodsNew : kitchenBeanNew.list) {
//处理分割线
			if (!kitchenGoodsNew.equals(kitchenBeanNew.list.get(0))) {
				if (kitchen_space) {
					esc.addText("\n");
					esc.addText(str);
					esc.addText("\n");
				} else {
					esc.addText(str);
				}
			}

			esc.addText("\n");
			getAttrStr(kitchenGoodsNew.itemattr);
			String type_name_str = "";
			String goods_type_name = kitchenGoodsNew.goods_type_name;
			if (goods_type_name != null && goods_type_name.trim().length() != 0) {
				type_name_str = "(" + goods_type_name + ")";
			}

			if (kitchenGoodsNew.is_set_meal == 1) {
				int i = kitchenGoodsNew.goods_qty;
				try {
					if (kitchenGoodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
						esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
						str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, kitchenGoodsNew.goods_name + type_name_str, " × " + kitchenGoodsNew.goods_qty + " ",true);
					}else{
						esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
						str_print_info = PrintUtils.printTwoData(KitchenManagementActivityNEW.this, kitchenGoodsNew.goods_name + type_name_str, " × " + kitchenGoodsNew.goods_qty + " ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				esc.addText(str_print_info);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
				sb.setLength(0);
				if (kitchen_space) {
					sb.append("\n");
					sb.append("\n");
				} else {
					sb.append("\n");
				}

				esc.addText(sb.toString());
				if (kitchenGoodsNew.son_list != null) {
					for (InnerKitchenGoodsNew innerKitchenGoodsNew : kitchenGoodsNew.son_list) {
						int i1 = innerKitchenGoodsNew.goods_qty;
						try {
							if (innerKitchenGoodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
								esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
								if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")) {
									str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, " * " + innerKitchenGoodsNew.goods_name, " × " + innerKitchenGoodsNew.goods_qty + " ",true);
								} else {
									str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, " * " + innerKitchenGoodsNew.goods_name, " × " + innerKitchenGoodsNew.goods_qty * kitchenGoodsNew.goods_qty + " ",true);
								}
							}
							else{
								if(!kitchen_relate){
									esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
									if (kitchenBeanNew.diningType.equals("fastfood") || kitchenBeanNew.diningType.equals("takeout")) {
										// Unlike appendGoodsWiFi, a fastfood or takeout child for
										// another printer is formatted with printTwoDataK here
										// rather than printTwoData.
										str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, " * " + innerKitchenGoodsNew.goods_name, " × " + innerKitchenGoodsNew.goods_qty + " ",true);
									} else {
										str_print_info = PrintUtils.printTwoData(KitchenManagementActivityNEW.this, "  *  " + innerKitchenGoodsNew.goods_name, " × " + innerKitchenGoodsNew.goods_qty * kitchenGoodsNew.goods_qty + "  ");
									}
								}else{
									continue;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						esc.addText(str_print_info);
						// Only this dine variant prints a set-meal child's specification, on its
						// own line under the child.
						if (innerKitchenGoodsNew.str_specification != null && innerKitchenGoodsNew.str_specification.length() > 0) {
							str_print_info = "\n" + innerKitchenGoodsNew.str_specification;
							esc.addText(str_print_info);
						}
						esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
						sb.setLength(0);
						if (innerKitchenGoodsNew.equals(kitchenGoodsNew.son_list.get(kitchenGoodsNew.son_list.size() - 1))) {
							sb.append("\n");
						} else {
							sb.append("\n");
						}
						if (kitchen_space) {
							sb.append("\n");
						}
						esc.addText(sb.toString());
					}
				}
			} else {
				int i = kitchenGoodsNew.goods_qty;
				try {
					if (kitchenGoodsNew.printer_id == MyApplication.getInstance().currentKitchenPos.pos_id) {
						esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
						str_print_info = PrintUtils.printTwoDataK(KitchenManagementActivityNEW.this, kitchenGoodsNew.goods_name + type_name_str, " × " + kitchenGoodsNew.goods_qty + " ",true);
					}
					else{
						if(!kitchen_relate){
							esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
							str_print_info = PrintUtils.printTwoData(KitchenManagementActivityNEW.this, kitchenGoodsNew.goods_name + type_name_str, " × " + kitchenGoodsNew.goods_qty + " ");
						}else{
							continue;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				esc.addText(str_print_info);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
				sb.setLength(0);
				sb.append("\n");

				esc.addText(sb.toString());
			}
			if(kitchenGoodsNew.weightprc > 0 && kitchenGoodsNew.weightqty > 0) {

				esc.addText("\n");
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

				String strScaleQty = str_scale + CommonUtils.doubleToString(kitchenGoodsNew.weightqty) + "\n";
				esc.addText(strScaleQty);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
			}

			if (kitchenGoodsNew.str_goods_tags != null && kitchenGoodsNew.str_goods_tags.trim().length() > 0 && !kitchenGoodsNew.str_goods_tags.equals(str_remarks+"：")) {

				esc.addText("\n");
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);

				String tags = kitchenGoodsNew.str_goods_tags.replace(str_remarks+"：", "【" + str_remarks + "】") + "\n";
				esc.addText(tags);
				esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
			}

		}
		esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
	}

	/**
	 * Finds the widest GB2312 byte length of the quantity column and the price column over all
	 * goods and set-meal children. printThreeData2 in getGoodsStr uses these widths to align
	 * columns, so this must run first for the same kitchenBeanNew. In GB2312 a Chinese character
	 * takes 2 bytes and ASCII takes 1, so "2 份" counts as 4.
	 */
	private void setNeedLength(KitchenBeanNew kitchenBeanNew) {
		// Reset so widths from a previous order cannot widen this one. An empty list leaves both
		// at 0.
		maxRight = 0;
		maxMiddle = 0;
		for (KitchenGoodsNew kitchenGoodsNew : kitchenBeanNew.list) {
			String str = kitchenGoodsNew.goods_qty + " " + kitchenGoodsNew.sale_unit_name;
			int middle_length = str.getBytes(Charset.forName("GB2312")).length;
			if (maxMiddle < middle_length) {
				maxMiddle = middle_length;
			}
			double current = CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember, kitchenGoodsNew.base_price, kitchenGoodsNew.rent_price, kitchenGoodsNew.cuxiao_price));
			String currentStr = CommonUtils.doubleToString(current * kitchenGoodsNew.goods_qty);
			int right_length = currentStr.getBytes(Charset.forName("GB2312")).length;
			if (maxRight < right_length) {
				maxRight = right_length;
			}
			if (kitchenGoodsNew.son_list != null) {
				for (InnerKitchenGoodsNew innerKitchenGoodsNew : kitchenGoodsNew.son_list) {
					String str1 = CommonUtils.getWeightFormat1(innerKitchenGoodsNew.goods_qty) + " " + innerKitchenGoodsNew.sale_unit_name;

					int middle_length1 = str1.getBytes(Charset.forName("GB2312")).length;
					if (maxMiddle < middle_length1) {
						maxMiddle = middle_length1;
					}
					double current1 = CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember, innerKitchenGoodsNew.shop_price, innerKitchenGoodsNew.rent_price, 0.0));
					// A child's price line is unit price × child count × set count. For example,
					// 5.0 × 2 × 3 gives 30.
					String currentStr1 = CommonUtils.doubleToString(current1 * innerKitchenGoodsNew.goods_qty * kitchenGoodsNew.goods_qty);
					int right_length1 = currentStr1.getBytes(Charset.forName("GB2312")).length;
					if (maxRight < right_length1) {
						maxRight = right_length1;
					}
				}
			}
		}
	}
	/**
	 * Writes the priced goods list: name, quantity with unit, and line total, followed by
	 * specification, weight and remarks lines. sb is cleared first, and its content ends up in
	 * esc.
	 */
	private void getGoodsStr(StringBuffer sb,KitchenBeanNew kitchenBeanNew,EscCommand esc)
	{
		sb.setLength(0);

		PrintUtils.getDividerStr(KitchenManagementActivityNEW.this);
		String divider = PrintUtils.getDividerStr2(KitchenManagementActivityNEW.this);
		esc.addText(divider);
		for (KitchenGoodsNew kitchenGoodsNew : kitchenBeanNew.list) {
			double current = CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember, kitchenGoodsNew.base_price, kitchenGoodsNew.rent_price, kitchenGoodsNew.cuxiao_price);
			// The line total is rounded after multiplying by the quantity.
			String priceStr = CommonUtils.doubleToString(CommonUtils.getFormatNumber(current * kitchenGoodsNew.goods_qty));

			sb.append(PrintUtils.printThreeData2(KitchenManagementActivityNEW.this, "□ " + kitchenGoodsNew.goods_name, kitchenGoodsNew.goods_qty + " " + kitchenGoodsNew.sale_unit_name, priceStr, maxMiddle, maxRight, false) + "\n");
			if(kitchenGoodsNew.str_specification != null && kitchenGoodsNew.str_specification.trim().length() > 0) {
				sb.append(kitchenGoodsNew.str_specification.trim() + "\n");
			}
			if(kitchenGoodsNew.weightqty > 0 && kitchenGoodsNew.weightprc > 0){
				// Weighed goods show weight × unit price = total. For example, 0.5 x 20.0 = 10.0,
				// with the currency flag trimmed of spaces.
				String scaleStr = kitchenGoodsNew.weightqty + " x " + kitchenGoodsNew.weightprc + str_rmb_flag.trim() + " = " + (CommonUtils.doubleToString(kitchenGoodsNew.weightqty * kitchenGoodsNew.weightprc));
				sb.append(scaleStr+"\n");
			}
			if (kitchenGoodsNew.son_list != null) {
				for (InnerKitchenGoodsNew innerKitchenGoodsNew : kitchenGoodsNew.son_list) {
					String priceStr1 = CommonUtils.doubleToString(CommonUtils.getFormatNumber(CommonUtils.getCurrentDinePrice(kitchenBeanNew.isMember, innerKitchenGoodsNew.shop_price, innerKitchenGoodsNew.rent_price, 0.0) * innerKitchenGoodsNew.goods_qty * kitchenGoodsNew.goods_qty));

					// The quantity shown is child count × set count, followed by the parent's unit
					// name.
					sb.append(PrintUtils.printThreeData2(KitchenManagementActivityNEW.this, "□ * " + innerKitchenGoodsNew.goods_name, CommonUtils.getWeightFormat1(innerKitchenGoodsNew.goods_qty * kitchenGoodsNew.goods_qty) + " " + kitchenGoodsNew.sale_unit_name, priceStr1, maxMiddle, maxRight, false) + "\n");

					if(innerKitchenGoodsNew.str_specification != null && innerKitchenGoodsNew.str_specification.trim().length() > 0) {
						sb.append(innerKitchenGoodsNew.str_specification.trim() + "\n");
					}
				}
			}

			if(kitchenGoodsNew.str_goods_tags != null && kitchenGoodsNew.str_goods_tags.trim().length() > 0) {
				// Unlike the kitchen lines, a tag string holding only the label is still printed
				// here, in its bracketed form.
				sb.append(kitchenGoodsNew.str_goods_tags.replace(str_remarks+"：", "【" + str_remarks + "】"));
				sb.append("\n");
			}
		}
		// The added newline is the one cut off by lastIndexOf below, so the text always ends in
		// exactly one newline. With an empty list, sb is "\n", the substring is "", and "\n" is
		// sent.
		sb.append("\n");
		String orderInfo = sb.substring(0, sb.lastIndexOf("\n"));
		if(!orderInfo.endsWith("\n")){
			orderInfo += "\n";
		}
		esc.addText(orderInfo);
	}
}
