/*
 * Store record persisted locally through ORMLite, plus in-memory printer and order-type data. Only
 * fields marked @DatabaseField become table columns. The printer map and lists, goods_type_list
 * and tcpDeviceIps are not stored, so after a row is loaded they are empty or null. Each printer
 * entry also holds kitchen groupings, so one store object carries the whole printer setup.
 */
package com.jalridor.pos.manage.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos.db.impl.StoreBeanDaoImpl;
import com.jalridor.pos.managermachine.bean.TcpDeviceIp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ORMLite builds the DAO for this table from StoreBeanDaoImpl, so store queries go through that
 * class.
 */
@DatabaseTable(daoClass = StoreBeanDaoImpl.class)
public class StoreBean {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    public int stores_id;//商店id
    @DatabaseField
    public String stores_name;//商店名字
    @DatabaseField
    public int isactive;//是否活跃
    @DatabaseField
    public String publishedname;//本地名字
    @DatabaseField
    public String enterdate;//入驻日期
    @DatabaseField
    public String stores_logo;
    @DatabaseField
    public int stores_logo_collectid;
    @DatabaseField
    public String currency1;
    @DatabaseField
    public String currency2;
    @DatabaseField
    public String pos_language;
    @DatabaseField
    public String pos_stores_name;
    @DatabaseField
    public String stores_enterdate;
    @DatabaseField
    public int a_userid;
    @DatabaseField
    public String stores_tel;
    @DatabaseField
    public String mobile_num;
    @DatabaseField
    public String stores_email;
    @DatabaseField
    public String Orderqr_header;
    @DatabaseField
    public String geoloc_address;
    @DatabaseField
    public String goods_type_list_json;
    @DatabaseField
    public int pos_member_rentprice;
    @DatabaseField
    public int pos_tangshi;
    @DatabaseField
    public double pos_tangshi_service_charge;
    @DatabaseField
    public double pos_waimai_service_charge;

    /**
     * Created empty, so callers can put entries without a null check; it is keyed by an integer.
     */
    public HashMap<Integer, PrinterMsg> hm_printerPosIdAll = new HashMap<Integer, PrinterMsg>();

    /**
     * These four lists start null and must be assigned before use.
     */
    public ArrayList<PrinterMsg> followMsgs;
    public ArrayList<PrinterMsg> followMsgsAll;

    public ArrayList<PrinterMsg> printerMsgs;
    public ArrayList<PrinterMsg> printerMsgsALL;

    /**
     * Printer settings. The constructor fills only id, name, IP and port, so type is null,
     * split_print is false and connect_status is 0 until they are assigned.
     */
    public static class PrinterMsg {
        public int printer_id;//	Y	int	打印机列表ID
        public String printer_name;//	Y	string	打印机名称
        public String tcp_ip;//	Y	string	TCP打印机IP地址
        public String tcp_port;//	Y	string	TCP打印机端口
        public String type;//Y    string	打印机厂商：1：POS打印机，2：A4打印机
        public boolean split_print;//是否有拆分打印
        public int connect_status;//0:连接失败，1：连接成功
        public KitchenBeanNew kitchenBeanNew;
        /**
         * Both kitchen collections start empty, while kitchenBeanNew stays null.
         */
        public ArrayList<KitchenBeanNew> alI_KitchenBeanNew = new ArrayList<KitchenBeanNew>();
        public HashMap<String, KitchenBeanNew> hmKitchenBeanNewGroup = new HashMap<String, KitchenBeanNew>();

        public PrinterMsg(int printer_id, String printer_name, String tcp_ip, String tcp_port) {
            this.printer_id = printer_id;
            this.printer_name = printer_name;
            this.tcp_ip = tcp_ip;
            this.tcp_port = tcp_port;
        }
    }

    /**
     * Prints only stores_id, the names, dates, logo and currencies; the other columns and the
     * printer data are left out.
     */
    @Override
    public String toString() {
        return "StoreBean{" +
                "stores_id=" + stores_id +
                ", stores_name='" + stores_name + '\'' +
                ", isactive=" + isactive +
                ", publishedname='" + publishedname + '\'' +
                ", enterdate='" + enterdate + '\'' +
                ", stores_logo='" + stores_logo + '\'' +
                ", currency1='" + currency1 + '\'' +
                ", currency2='" + currency2 + '\'' +
                '}';
    }

    /**
     * Not a column; only goods_type_list_json is stored, so this list is null after a row is
     * loaded until it is filled.
     */
    public ArrayList<MyTakeWay> goods_type_list;

    public static class MyTakeWay {
        public int goods_type_id;//外卖方式=goods_type_id  1=快递  2=堂食  3=外卖  4=预定
        public String goods_type_name;//外卖方式的名称
    }

    /**
     * Starts empty and is not persisted.
     */
    public ArrayList<TcpDeviceIp> tcpDeviceIps = new ArrayList<TcpDeviceIp>();
}
