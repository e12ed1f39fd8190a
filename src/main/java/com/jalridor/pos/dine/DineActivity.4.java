package com.jalridor.pos.dine;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;

/**
 * Serves as its own click listener and as a Thread.UncaughtExceptionHandler, so it has to provide
 * onClick and uncaughtException. The public color and string fields are only filled by initValues;
 * until it runs the ints are 0 and the strings are null.
 */
public class DineActivity extends BaseActivity implements View.OnClickListener, Thread.UncaughtExceptionHandler {
	public int color_white;
	public int color_E2E2E0;
	public int color_3F3F3F;
	public int color_img;
	public int color_text;
	public int color_E02020;
	public int color_9B9B9B;

	/**
	 * Static, so every DineActivity instance shares them. Each initValues call overwrites them,
	 * and they keep the text from whichever instance ran last, in that instance's locale.
	 */
	private static String str_wifi_best;
	private static String str_wifi_good;
	private static String str_wifi_less;
	private static String str_wifi_weak;
	private static String str_wifi_no;

	/**
	 * Dereferenced by initValues with no null check, so it must be set before that method is
	 * called.
	 */
	private Context context;

	public String str_bad_net;
	public String str_ask_fail;

	public String str_no_data;
	public String str_msg3;

	public String str_open_account;

	public String str_order_number;
	public String str_cashier;
	public String str_phone;
	public String str_customer_phone;
	public String str_addr;
	public String str_payment;
	public String str_change;
	public String str_paid_amount;
	public String str_pos_id;
	public String str_cash_type;
	public String str_create_time;
	public String str_pay_time;
	public String str_meal_time;
	public String str_modify;
	public String strReprint;
	public String strReprint1;
	public String str_print_time;
	public String str_kitchen_time;

	public String str_ordered_num;
	public String str_page_overdue;
	public String str_order_create_fail;
	public String str_change_payment_fail;
	public String str_cancel_success;
	public String str_cancle_pay;
	public String str_cancel_order_tip;
	public String str_cancel_fail;
	public String str_cash_coupon;
	public String str_printing;
	public String str_copied;
	public String str_pay;
	public String str_please_wait;
	public String str_pay_complete;
	public String str_go_pay;
	public String str_cash;
	public String str_back;
	public String str_close;
	public String str_cancel_order;
	public String str_charge_cash;
	public String str_print_receipt;
	public String str_print_kitchen;
	public String str_print_drink;
	public String str_product;
	public String str_amount;
	public String str_money;
	public String str_item;
	public String str_average;
	public String str_charge;
	public String str_del;
	public String str_delete;
	public String str_cancel;
	public String str_add;
	public String str_no_set_meal_rule;
	public String str_no_goods_in_meal_rule;
	public String str_phone1;
	public String str_addr1;
	public String str_email1;
	public String str_give_preferential;
	public String str_pwd_right;
	public String str_member_name;
	public String str_img;
	public String str_allow_kitchen_print;
	public String str_card_balance;
	public String str_no;
	public String str_modify_member_msg_tip;
	public String str_meal_min;
	public String str_meal_max;
	public String str_no_pay;
	public String str_common_orders;
	public String str_eatin_orders;
	public String str_pre_build;
	public String str_payed;
	public String str_place_order;
	public String str_do;

	public String str_order_remark;
	public String str_min_dine_tip;

	public String change_take_food_status;
	public String str_be_removed;
	public String str_not_online;
	public String str_deleted;
	public String str_check_order_tip2, str_check_order_tip5, str_check_order_tip5_1, str_check_order_tip6,
			str_check_order_tip7;
	public String str_check_order_tip8;

	public String need_select_printer;
	public String str_force_transfer_kitchen;// 强制转厨
	public String str_nousefor_transfer_kitchen;

	public String str_order_no_goods;
	public String str_ordering;
	public String str_order_placed;
	public String str_check_out;
	public String str_prn_order;
	public String str_pass_kitchen;
	public String str_pass_kitchen3;
	public String str_pass_kitchen4;
	public String str_open_details;
	public String str_close_details;
	public String str_meal_number;
	public String str_deduction_amount;
	public String str_order_money;
	public String str_operate_success;

	public String str_expand;
	public String str_collapse;
	public String str_is_alreadyin;
	public String str_is_notin;
	public String str_printer_busy;
	public String str_ask_open_replenish_order;
	public String str_ordered_number;
	public String str_addition_copy;
	public String per_table_number;
	public String str_kitchen_ready;
	public String str_opertransferd_tip;
	public String str_no_transfer;
	public String str_no_transferd;
	public String str_no_transferd1;
	public String str_no_transferd_tip;

	public String dinefinal_str1;
	public String dinefinal_str2;
	public String dinefinal_str3;
	public String dinefinal_str4;
	public String dinefinal_str5;
	public String dinefinal_str6;
	public String dinefinal_str7;
	public String dinefinal_str8;
	public String dinefinal_str9;
	public String dinefinal_str10;

	public String str_clear_cart;

	public String str_del_tip_str3;

	public String str_no_del_payed;

	public String str_order_type;
	public String str_for_here;
	public String str_location;
	public String str_people_number;
	public String str_people_number1;

	public String str_order;

	public String str_person_table;
	public String str_available;
	public String str_free;
	public String str_founding_time;
	public String str_already_founding;

	public String str_pos;
	public String str_order_menu;
	public String str_check_menu;

	public String str_current;

	public String str_email,str_customer_name,str_name,str_pick_up_time;

	public String str_print_now_wait;
	public String str_only_read;
	public String str_all_permission;

	public String str_not_split_order;
	public String str_delete_success;
	public String str_check_out_first;

	public String str_pay_first_pass_kitchen;
	public String str_member_no_set;


	/**
	 * Caches colors and strings once, so the rest of the class reads fields instead of going back
	 * to resources. The values are fixed when this runs, so a locale or configuration change shows
	 * up only if initValues runs again. Several fields read a resource id with a different name,
	 * so check the id in the call, not the field name, before renaming either side.
	 */
	private void initValues() {
		Resources resources = this.getResources();
		// Colors are resolved through Resources with no theme, and the cached ints do not follow
		// any later theme or configuration change.
		color_white = resources.getColor(R.color.color_FFFFFF);
		color_E2E2E0 = resources.getColor(R.color.color_E2E2E0);
		color_3F3F3F = resources.getColor(R.color.color_3F3F3F);
		// color_img and color_text are named by role but read color_326002 and color_1A5D4E.
		// Changing their look means editing those color resources.
		color_img = resources.getColor(R.color.color_326002);
		color_text = resources.getColor(R.color.color_1A5D4E);
		color_E02020 = resources.getColor(R.color.color_E02020);
		color_9B9B9B = resources.getColor(R.color.color_9B9B9B);


		str_bad_net = resources.getString(R.string.str_bad_net);
		str_ask_fail = resources.getString(R.string.str_ask_fail);
		str_no_data = resources.getString(R.string.str_no_data);

		str_tips3 = resources.getString(R.string.str_tips3);
		str_tips7 = resources.getString(R.string.str_tips7);
		str_tips15 = resources.getString(R.string.str_tips15);
		str_tips15_1 = resources.getString(R.string.str_tips15_1);
		str_tips16 = resources.getString(R.string.str_tips16);
		str_msg3 = resources.getString(R.string.str_msg3);
		str_open_account = resources.getString(R.string.str_open_account);
		str_tips19_3 = resources.getString(R.string.str_tips19_3);
		str_tips19_4 = resources.getString(R.string.str_tips19_4);
		str_tips51 = resources.getString(R.string.str_tips51);
		str_order_number = resources.getString(R.string.str_order_number);
		str_cashier = resources.getString(R.string.str_cashier);
		str_waiter = resources.getString(R.string.str_waiter);
		str_phone = resources.getString(R.string.str_phone);
		str_customer_phone = resources.getString(R.string.str_customer_phone);
		str_addr = resources.getString(R.string.str_addr);
		str_payment = resources.getString(R.string.str_payment);
		str_change = resources.getString(R.string.str_change);
		str_paid_amount = resources.getString(R.string.str_paid_amount);
		// str_pos_id reads str_dialogue_id, not an id of its own name.
		str_pos_id = resources.getString(R.string.str_dialogue_id);
		str_cash_type = resources.getString(R.string.str_cash_type);
		str_wait_num = resources.getString(R.string.str_wait_num);
		str_create_time = resources.getString(R.string.str_create_time);
		str_pay_time = resources.getString(R.string.str_pay_time);
		str_meal_time = resources.getString(R.string.str_meal_time);
		str_modify = resources.getString(R.string.str_modify);
		strReprint = resources.getString(R.string.strReprint);
		strReprint1 = resources.getString(R.string.strReprint1);
		str_print_time = resources.getString(R.string.str_print_time);
		str_write_time = resources.getString(R.string.str_write_time);
		str_kitchen_time = resources.getString(R.string.str_kitchen_time);
		str_ordered_num = resources.getString(R.string.str_ordered_num);

		str_page_overdue = resources.getString(R.string.str_page_overdue);
		str_order_create_fail = resources.getString(R.string.str_order_create_fail);
		str_change_payment_fail = resources.getString(R.string.str_change_payment_fail);
		str_cancel_success = resources.getString(R.string.str_cancel_success);
		str_cancle_pay = resources.getString(R.string.str_cancle_pay);
		str_cancel_order_tip = resources.getString(R.string.str_cancel_order_tip);
		str_cancel_fail = resources.getString(R.string.str_cancel_fail);
		str_cash_coupon = resources.getString(R.string.str_cash_coupon);
		str_printing = resources.getString(R.string.str_printing);
		str_copied = resources.getString(R.string.str_copied);
		str_retry = resources.getString(R.string.str_retry);
		str_pay = resources.getString(R.string.str_pay);
		str_please_wait = resources.getString(R.string.str_please_wait);
		str_pay_complete = resources.getString(R.string.str_pay_complete);
		str_sure_pay = resources.getString(R.string.str_sure_pay);
		str_sure_pay_print = resources.getString(R.string.str_sure_pay_print);
		str_go_pay = resources.getString(R.string.str_go_pay);
		str_qr_overdue = resources.getString(R.string.str_qr_overdue);
		str_repay = resources.getString(R.string.str_repay);
		str_cash = resources.getString(R.string.str_cash);
		// str_select_member reads str_member_name, while the field str_member_name reads
		// str_member_name2 further down. Keep the two apart when editing either.
		str_select_member = resources.getString(R.string.str_member_name);
		str_back = resources.getString(R.string.str_back);
		str_close = resources.getString(R.string.str_close);
		str_sure_close = resources.getString(R.string.str_sure_close);
		str_cancel_order = resources.getString(R.string.str_cancel_order);

		str_should_pay = resources.getString(R.string.str_should_pay);
		str_charge_cash = resources.getString(R.string.str_charge_cash);
		str_print_receipt = resources.getString(R.string.str_print_receipt);
		str_print_kitchen = resources.getString(R.string.str_print_kitchen);
		str_print_drink = resources.getString(R.string.str_print_drink);
		str_receipt = resources.getString(R.string.str_receipt);
		str_product = resources.getString(R.string.str_product);
		str_amount = resources.getString(R.string.str_amount);
		str_money = resources.getString(R.string.str_money);
		str_total = resources.getString(R.string.str_total);
		str_total_count = resources.getString(R.string.str_total_count);
		str_item = resources.getString(R.string.str_item);
		str_average = resources.getString(R.string.str_average);
		str_charge = resources.getString(R.string.str_charge);
		str_service_charge = resources.getString(R.string.str_service_charge);
		str_service_fee_included = resources.getString(R.string.str_service_fee_included);
		str_selected = resources.getString(R.string.str_selected);
		str_del = resources.getString(R.string.str_del);
		str_search_goods = resources.getString(R.string.str_search_goods);
		str_delete = resources.getString(R.string.str_delete);
		str_save = resources.getString(R.string.str_save);
		str_cancel = resources.getString(R.string.str_cancel);
		str_add = resources.getString(R.string.str_add);
		str_un_searched_goods = resources.getString(R.string.str_un_searched_goods);
		str_no_set_meal_rule = resources.getString(R.string.str_no_set_meal_rule);
		str_no_goods_in_meal_rule = resources.getString(R.string.str_no_goods_in_meal_rule);
		str_unit = resources.getString(R.string.str_unit);
		// str_weightqty comes from the str_scale resource.
		str_weightqty = resources.getString(R.string.str_scale);
		str_tips34 = resources.getString(R.string.str_tips34);
		str_phone1 = resources.getString(R.string.str_phone1);
		str_addr1 = resources.getString(R.string.str_addr1);
		str_email1 = resources.getString(R.string.str_email1);
		str_give_preferential = resources.getString(R.string.str_give_preferential);
		str_tips2 = resources.getString(R.string.str_tips2);
		str_tips5 = resources.getString(R.string.str_tips5);
		str_pwd_right = resources.getString(R.string.str_pwd_right);
		str_tips9 = resources.getString(R.string.str_tips9);
		str_member_name = resources.getString(R.string.str_member_name2);
		str_img = resources.getString(R.string.str_img);
		str_text = resources.getString(R.string.str_text);
		str_tips20 = resources.getString(R.string.str_tips20);
		str_un_selected = resources.getString(R.string.str_un_selected);
		str_allow_kitchen_print = resources.getString(R.string.str_allow_kitchen_print);
		str_tips23 = resources.getString(R.string.str_tips23);
		str_tips25 = resources.getString(R.string.str_tips25);
		str_tips27 = resources.getString(R.string.str_tips27);
		str_tips28 = resources.getString(R.string.str_tips28);
		str_tips32 = resources.getString(R.string.str_tips32);
		str_tips35 = resources.getString(R.string.str_tips35);
		str_tips54 = resources.getString(R.string.str_tips54);
		str_tips69 = resources.getString(R.string.str_tips69);
		str_tips70 = resources.getString(R.string.str_tips70);
		str_tips71 = resources.getString(R.string.str_tips71);
		str_card_balance = resources.getString(R.string.str_card_balance);
		str_weak_net_mode = resources.getString(R.string.str_weak_net_mode);
		str_standard_mode = resources.getString(R.string.str_standard_mode);
		str_yes = resources.getString(R.string.str_yes);
		str_no = resources.getString(R.string.str_no);
		str_modify_member_msg_tip = resources.getString(R.string.str_modify_member_msg_tip);
		// getString formats right away, and its format arguments here are CommonFileds.FLAG_INT
		// and CommonFileds.FLAG_STRING. The cached text therefore holds those flag values where
		// the arguments go, not real counts or names. This and every other context call below need
		// context to be assigned before initValues runs, or they throw NullPointerException.
		str_meal_min = context.getString(R.string.str_meal_min,CommonFileds.FLAG_INT,CommonFileds.FLAG_STRING);
		str_meal_max = context.getString(R.string.str_meal_max,CommonFileds.FLAG_INT,CommonFileds.FLAG_STRING);

		// Each of these tips is formatted once with CommonFileds.FLAG_STRING as its only argument.
		// That flag value stays in the cached text in place of the argument.
		str_tips6 = context.getString(R.string.str_tips6,CommonFileds.FLAG_STRING);
		str_tips14 = context.getString(R.string.str_tips14,CommonFileds.FLAG_STRING);
		str_tips21 = context.getString(R.string.str_tips21,CommonFileds.FLAG_STRING);
		str_tips22 = context.getString(R.string.str_tips22,CommonFileds.FLAG_STRING);
		str_tips38 = context.getString(R.string.str_tips38,CommonFileds.FLAG_STRING);
		str_tips39 = context.getString(R.string.str_tips39, CommonFileds.FLAG_STRING);
		str_tips44 = resources.getString(R.string.str_tips44);
		str_tips45 = resources.getString(R.string.str_tips45);
		str_tips46 = resources.getString(R.string.str_tips46);
		str_tips47 = resources.getString(R.string.str_tips47);
		str_tips48 = resources.getString(R.string.str_tips48);
		str_tips49 = resources.getString(R.string.str_tips49);
		str_tips50 = resources.getString(R.string.str_tips50);
		str_no_pay = resources.getString(R.string.str_no_pay);

		// These order-list labels use ids without the str_ prefix, unlike their fields.
		str_common_orders = resources.getString(R.string.common_orders);
		str_eatin_orders = resources.getString(R.string.eatin_orders);
		str_takeout_orders = resources.getString(R.string.takeout_orders);
		str_qr_orders = resources.getString(R.string.qr_orders);
		str_pre_build = resources.getString(R.string.pre_build);
		str_payed = resources.getString(R.string.str_payed);
		str_place_order = resources.getString(R.string.str_place_order);
		str_do = resources.getString(R.string.str_do);
		str_table_flag_count = resources.getString(R.string.table_flag_count);
		str_order_remark = resources.getString(R.string.order_remark);
		str_min_dine_tip = resources.getString(R.string.min_dine_tip);

		take_food_wait = resources.getString(R.string.take_food_wait);
		take_food_finish = resources.getString(R.string.take_food_over);
		change_take_food_status = resources.getString(R.string.change_take_food_status);
		str_set_take_food_over = resources.getString(R.string.str_set_take_food_over);
		str_set_take_food_wait = resources.getString(R.string.str_set_take_food_wait);

		str_be_removed = resources.getString(R.string.str_be_removed);
		str_not_online = resources.getString(R.string.str_not_online);
		str_deleted = resources.getString(R.string.str_deleted);
		str_sold_out = resources.getString(R.string.str_sold_out);
		str_warning = resources.getString(R.string.str_warning);
		str_zero = resources.getString(R.string.str_zero);
		str_seperate = resources.getString(R.string.str_seperate);
		str_tips60 = resources.getString(R.string.str_tips60);
		str_specification = resources.getString(R.string.str_specification);
		str_rejected = resources.getString(R.string.str_rejected);
		str_un_confirmed_tip3 = resources.getString(R.string.str_un_confirmed_tip3);

		str_check_order_tip2 = resources.getString(R.string.str_check_order_tip2);
		str_check_order_tip5 = resources.getString(R.string.str_check_order_tip5);
		str_check_order_tip5_1 = resources.getString(R.string.str_check_order_tip5_1);
		str_check_order_tip6 = resources.getString(R.string.str_check_order_tip6);
		str_check_order_tip7 = resources.getString(R.string.str_check_order_tip7);
		str_check_order_tip8 = resources.getString(R.string.str_check_order_tip8);
		str_set_to_be_confirmed = resources.getString(R.string.str_set_to_be_confirmed);
		str_receipt_picture = resources.getString(R.string.str_receipt_picture);
		// need_select_printer reads str_transfer_kitchen_tip.
		need_select_printer = resources.getString(R.string.str_transfer_kitchen_tip);
		str_force_transfer_kitchen = resources.getString(R.string.str_force_transfer_kitchen);
		str_nousefor_transfer_kitchen=resources.getString(R.string.str_nousefor_transfer_kitchen);

		str_order_no_goods = resources.getString(R.string.str_order_no_goods);
		str_ordering = resources.getString(R.string.str_ordering);
		str_order_placed = resources.getString(R.string.str_order_placed);
		str_check_out = resources.getString(R.string.str_check_out);
		str_prn_order = resources.getString(R.string.str_prn_order);
		// The unnumbered field reads str_pass_kitchen2; the 3 and 4 fields match their ids.
		str_pass_kitchen = resources.getString(R.string.str_pass_kitchen2);
		str_pass_kitchen3 = resources.getString(R.string.str_pass_kitchen3);
		str_pass_kitchen4 = resources.getString(R.string.str_pass_kitchen4);

		// From here through str_collapse the strings come through context instead of resources, so
		// they follow that context's configuration.
		str_open_details = context.getString(R.string.str_open_details);
		str_close_details = context.getString(R.string.str_close_details);
		str_table_name = context.getString(R.string.str_table_name);
		str_meal_number = context.getString(R.string.str_meal_number);
		str_total_commodity_price = context.getString(R.string.str_total_commodity_price);
		str_deduction_amount = context.getString(R.string.str_deduction_amount);
		str_store_discount_deduction_amount = context.getString(R.string.str_store_discount_deduction_amount);
		str_service_charge = context.getString(R.string.str_service_charge);
		str_order_money = context.getString(R.string.str_order_money);
		str_operate_success = context.getString(R.string.str_operate_success);
		str_scan_qr_to_order = context.getString(R.string.str_scan_qr_to_order);
		str_tips3_1 = context.getString(R.string.str_tips3_1);
		str_expand = context.getString(R.string.str_expand);
		str_collapse = context.getString(R.string.str_collapse);

		// These go through the activity's own getString, and the first five write the shared
		// static wifi labels.
		str_wifi_best = getString(R.string.str_wifi_best);
		str_wifi_good = getString(R.string.str_wifi_good);
		str_wifi_less = getString(R.string.str_wifi_less);
		str_wifi_weak = getString(R.string.str_wifi_weak);
		str_wifi_no = getString(R.string.str_wifi_no);
		str_tcp_sent = getString(R.string.tcp_sent);
		str_tcp_response = getString(R.string.tcp_response);
		str_tcp_printed = getString(R.string.tcp_printed);
		str_is_alreadyin = getString(R.string.str_is_alreadyin);
		str_is_notin = getString(R.string.str_is_notin);
		str_response = getString(R.string.str_response);
		str_printer_busy = getString(R.string.str_printer_busy);
		str_ask_open_replenish_order = getString(R.string.str_ask_open_replenish_order);
		str_tip_replenish = getString(R.string.str_tip_replenish);
		str_ordered_number = resources.getString(R.string.ordered_number);
		str_share_bill_count = resources.getString(R.string.share_bill_count);
		str_order_type = resources.getString(R.string.str_order_type);
		str_for_here = resources.getString(R.string.str_for_here);
		str_takeout = resources.getString(R.string.str_takeout);
		str_location = resources.getString(R.string.str_location);
		str_people_number = resources.getString(R.string.str_people_number);
		str_people_number1 = resources.getString(R.string.str_people_number1);

		str_remarks = resources.getString(R.string.str_remarks);
		str_order = resources.getString(R.string.str_order);
		str_cancel = resources.getString(R.string.str_cancel);

		str_repairing = resources.getString(R.string.str_repairing);
		str_person_table = resources.getString(R.string.str_person_table);
		str_available = resources.getString(R.string.str_available);
		str_unavailable = resources.getString(R.string.str_unavailable);
		str_free = resources.getString(R.string.str_free);
		str_founding_time = resources.getString(R.string.founding_time);
		str_already_founding = resources.getString(R.string.already_founding);

		str_refund_style = resources.getString(R.string.str_refund_style);
		str_refunds_all = resources.getString(R.string.str_refunds_all);
		str_refunds_part = resources.getString(R.string.str_refunds_part);
		str_refunds_operator = resources.getString(R.string.str_refunds_operator);
		str_refunds_time = resources.getString(R.string.str_refunds_time);
		str_refund_payment_method = resources.getString(R.string.str_refund_payment_method);
		str_service_tab = resources.getString(R.string.str_service_tab);
		str_pos = resources.getString(R.string.str_pos);

		str_order_menu = resources.getString(R.string.str_order_menu);
		str_check_menu = resources.getString(R.string.str_check_menu);
		tip_print_order_menu = resources.getString(R.string.tip_print_order_menu);
		tip_print_order_menu_over = resources.getString(R.string.tip_print_order_menu_over);
		str_total_money = context.getString(R.string.str_total_money);
		str_addition_copy = context.getString(R.string.str_addition_copy);
		per_table_number = resources.getString(R.string.per_table_number);
		str_table_disable = resources.getString(R.string.str_table_disable);
		str_table_peoples_tip = resources.getString(R.string.str_table_peoples_tip);
		str_table_cancel = resources.getString(R.string.str_table_cancel);

		str_kitchen_ready = resources.getString(R.string.str_kitchen_ready);

		str_transfer_tip1 = resources.getString(R.string.str_transfer_tip1);
		str_transfer_tip2 = resources.getString(R.string.str_transfer_tip2);
		str_transfer_now = resources.getString(R.string.str_transfer_now);
		str_transfer_local_now = resources.getString(R.string.str_transfer_local_now);
		str_sure = resources.getString(R.string.str_sure);
		str_opertransferd_tip = resources.getString(R.string.str_opertransferd_tip);

		str_no_transfer = resources.getString(R.string.str_no_transfer);
		str_no_transferd = resources.getString(R.string.str_no_transferd);
		str_no_transferd1 = resources.getString(R.string.str_no_transferd1);
		str_no_transferd_tip = resources.getString(R.string.str_no_transferd_tip);

		// dinefinal_strN maps one to one onto str_tip_strN, for N from 1 to 10.
		dinefinal_str1 = resources.getString(R.string.str_tip_str1);
		dinefinal_str2 = resources.getString(R.string.str_tip_str2);
		dinefinal_str3 = resources.getString(R.string.str_tip_str3);
		dinefinal_str4 = resources.getString(R.string.str_tip_str4);
		dinefinal_str5 = resources.getString(R.string.str_tip_str5);
		dinefinal_str6 = resources.getString(R.string.str_tip_str6);
		dinefinal_str7 = resources.getString(R.string.str_tip_str7);
		dinefinal_str8 = resources.getString(R.string.str_tip_str8);
		dinefinal_str9 = resources.getString(R.string.str_tip_str9);
		dinefinal_str10 = resources.getString(R.string.str_tip_str10);

		str_clear_cart = resources.getString(R.string.str_clear_cart);
		str_no_del_payed = resources.getString(R.string.str_no_del_payed);

		str_del_tip_str3 = resources.getString(R.string.str_del_tip_str3);

		str_name = resources.getString(R.string.str_name);
		str_customer_name = resources.getString(R.string.str_customer_name);
		str_email = resources.getString(R.string.str_email);
		// str_pick_up_time reads the str_pick_up_time2 variant.
		str_pick_up_time=resources.getString(R.string.str_pick_up_time2);
		str_wrong_format_email = resources.getString(R.string.str_wrong_format_email);
		str_soon = resources.getString(R.string.str_soon);
		str_current = resources.getString(R.string.str_current);
		str_taketosend = resources.getString(R.string.str_taketosend);
		str_print_now_wait = resources.getString(R.string.str_print_now_wait);
		str_sure_reprint = resources.getString(R.string.str_sure_reprint);

		str_unlocking = resources.getString(R.string.str_unlocking);

		str_only_read = resources.getString(R.string.str_only_read);
		str_all_permission = resources.getString(R.string.str_all_permission);
		str_ren = resources.getString(R.string.str_ren);
		str_set_processed=resources.getString(R.string.str_set_processed);

		str_split_order=resources.getString(R.string.str_split_order);
		str_not_split_order=resources.getString(R.string.str_not_split_order);
		str_delete_success=resources.getString(R.string.str_delete_success);

		str_check_out_first = resources.getString(R.string.str_check_out_first);
		str_ready_voucher = resources.getString(R.string.str_ready_voucher);
		str_pay_first_pass_kitchen = resources.getString(R.string.str_pay_first_pass_kitchen);
		str_stampa_not_belong = resources.getString(R.string.str_stampa_not_belong);
		str_member_no_set = resources.getString(R.string.str_member_no_set);
		str_stampa_only_dinechoose = resources.getString(R.string.str_stampa_only_dinechoose);
		str_stampa_not_belong_store = resources.getString(R.string.str_stampa_not_belong_store);
	}
}
