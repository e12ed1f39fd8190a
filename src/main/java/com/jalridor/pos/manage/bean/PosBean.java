/*
 * ORMLite-mapped settings of one POS terminal, stored locally through PosBeanDaoImpl. They cover
 * till state (history_status, pos_history_id, open and close dates, cash totals), receipt header
 * and footer text and images, and printer connection and print options. They also cover role flags
 * such as is_cashier and is_manager. Each @DatabaseField field becomes a column, and pos_list is
 * not annotated, so it is never stored and must be filled separately after a load.
 */
package com.jalridor.pos.manage.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.PosBeanDaoImpl;

import java.util.ArrayList;

/**
 * Description:
 */
@DatabaseTable(daoClass = PosBeanDaoImpl.class)
public class PosBean {
    /**
     * ORMLite assigns this on create; no accessor is declared, so code outside the class cannot
     * read it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    public int pos_id;
    @DatabaseField
    public int history_status;
    @DatabaseField
    public int pos_history_id;
    @DatabaseField
    public int iface_invoicing;
    @DatabaseField
    public int stores_id;
    @DatabaseField
    public String pos_name;
    @DatabaseField
    public int is_follow;
    @DatabaseField
    public int pos_cate_id;
    @DatabaseField
    public String pos_cate_name;
    @DatabaseField
    public String pos_history_create_username;
    @DatabaseField
    public int create_userid;
    @DatabaseField
    public String create_username;
    @DatabaseField
    public String open_date;
    @DatabaseField
    public String close_date;
    @DatabaseField
    public String header;
    @DatabaseField
    public String footer;
    @DatabaseField
    public String gc_background_color;
    /**
     * is_header and is_footer are int flags that sit apart from the header and footer text;
     * nothing here links them.
     */
    @DatabaseField
    public int is_header;
    @DatabaseField
    public int is_footer;
    @DatabaseField
    public int iface_display_categ_images;
    @DatabaseField
    public String background_color;
    @DatabaseField
    public int header_img_width;
    @DatabaseField
    public int header_img_height;
    @DatabaseField
    public String header_img;
    @DatabaseField
    public int is_header_img;
    @DatabaseField
    public int footer_img_width;
    @DatabaseField
    public int footer_img_height;
    @DatabaseField
    public String footer_img;
    @DatabaseField
    public int is_footer_img;
    @DatabaseField
    public int dform_id_1;
    @DatabaseField
    public int dform_id_2;
    @DatabaseField
    public int dform2_heightpixel;
    @DatabaseField
    public int cashier_pwd;
    @DatabaseField
    public int is_printer;
    /**
     * This annotation applies to print_papernum below, despite the blank line and comment between
     * them.
     */
    @DatabaseField

    //二维码打印份数--print_kitchennum  小票打印份数--print_papernum
    public String print_papernum;
    @DatabaseField
    public String print_kitchennum;
    @DatabaseField
    public String print_print;
    @DatabaseField
    public String print_autoprint;
    @DatabaseField
    public String print_setlock;
    /**
     * The one boolean column here, while the other on/off settings are ints or strings.
     */
    @DatabaseField
    public boolean is_switch_on;
    @DatabaseField
    public String print_api;
    @DatabaseField
    public String print_usewifi;
    @DatabaseField
    public String print_setsound;
    @DatabaseField
    public String print_papersize;
    @DatabaseField
    public String print_ping;
    @DatabaseField
    public String print_printstatus;
    /**
     * Address and port are both strings, so the port must be parsed before opening a connection.
     */
    @DatabaseField
    public String tcp_ipaddr;
    @DatabaseField
    public String tcp_ipport;
    @DatabaseField
    public int cash_control;
    @DatabaseField
    public double cash_sum;
    @DatabaseField
    public int para_waitnum;
    @DatabaseField
    public int is_cashier;
    @DatabaseField
    public int is_vending_machine;
    @DatabaseField
    public int is_manager;
    @DatabaseField
    public int is_terminal;
    @DatabaseField
    public int is_customerservice;
    @DatabaseField
    public int is_nfc_member;
    @DatabaseField
    public int is_nummachine;
    @DatabaseField
    public int is_tangshi;
    @DatabaseField
    public int vendingmachinetype;

    //---------下面是自定义字段--------
    public ArrayList<PayType> pos_list;//pos列表pos支持的支付方式列表
}
