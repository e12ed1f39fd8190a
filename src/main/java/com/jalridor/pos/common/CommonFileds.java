/*
 * Holds the app's process-wide shared state as static members: layout ratios and column counts for
 * the screens, timing limits, server URLs and storage paths, references to the current activities,
 * fragments, store, POS and checker, TCP client registries for printers and managers, and the
 * enums used for dialogs, table, printer and notification states. Any screen can read or overwrite
 * the mutable fields, so each holds whatever the last writer set. Static initializers run in
 * textual order when the class first loads, which fixes every derived URL and path at that moment.
 */
package com.jalridor.pos.common;

import android.app.Activity;
import android.os.Environment;

import com.jalridor.pos.SecondaryScreenDislay;
import com.jalridor.pos.customerservicecall.CallLogActivity;
import com.jalridor.pos.customerservicecall.CartlistActivity;
import com.jalridor.pos.customerservicecall.CustomerServiceCallActivity;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.kitchenmanagement.KitchenManagementActivity;
import com.jalridor.pos.kitchenmanagement.KitchenManagementActivityNEW;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.PosBean;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.manage.fragment.manageFra.KitchenFragment;
import com.jalridor.pos.manage.fragment.manageFra.MemberManageFragment;
import com.jalridor.pos.manage.fragment.manageFra.PosFragment;
import com.jalridor.pos.managermachine.bean.CallingMachineIp;
import com.jalridor.pos.order.OrderActivity;
import com.jalridor.pos.order.SelectMemberActity;
import com.jalridor.pos.order.bean.CheckerBean;
import com.jalridor.pos.order.bean.SellOutGoods;
import com.jalridor.pos.vendingmachine.VendingMachineActivity;
import com.jalridor.pos.vendingmachine.bean.TangShiVMCreateOrderResponse;
import com.mellaDor.TcpManagerClient;
import com.mellaDor.TcpPrinterClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonFileds {

    public static boolean isPad = false;//是否平板

    public static String appStartTime;
    public static boolean isPrintStatusDialogShow = false;
    public static boolean isPrintWifiStatusDialogShow = false;
    public static final int CASH_SCALE = 2;
    public static final boolean noUseMemberWhenPay = true;//支付时不使用会员

    public static HashMap<String, Integer> fileIconIds = new HashMap<>();
    public static String normalBaseUrl = "https://shop.example";//普通版接口链接
    /**
     * Not final, but each help, gift and pay URL below that concatenates it is computed once at
     * class load, so reassigning baseUrl later changes only code that reads baseUrl itself, not
     * those constants.
     */
    public static String baseUrl = "https://shop.example";
    public static String scopeid = "8";
    public static String theApp = "pos";
    public static String guardPackage = "com.jalridor.guard";
    public static int DATABASE_VERSION = 129;//数据库版本,用于升级

    public static final float TITLE_HEIGHT = 50;
    public static final float TABLE_SPACING_LIST = 5;
    public static final float COUNTER_SPACING = 5;
    public static final float DINE_TABLE_SPACING_LIST = 4;
    public static final float TITLE_SPACING_TOP = 3 ;

    public static final int POS_COLUMNS_LIST = 2;
    /**
     * Relative weights 1 : 5.5; shared proportionally, the first part gets 1/6.5 ≈ 15% of the
     * total and the second ≈ 85%.
     */
    public static final float[] POS_WEIGHT_LIST = new float[]{1, (float) 5.5};
    public static final float POS_SPACING_LIST = 16f;

    public static final int STORE_COLUMNS_LIST = 3;

    /**
     * Two-part weights like POS_WEIGHT_LIST: 1 : 2 gives the first part a third of the total, and
     * the dine variant below, 1 : 2.5, gives it 1/3.5 ≈ 29%.
     */
    public static final float[] ORDER_WEIGHT_LIST = new float[]{1, 2};
    public static final float[] DINE_ORDER_WEIGHT_LIST = new float[]{1, (float) 2.5};
    public static final float ORDER_SPACING_LIST = 16f;
    public static final float MEMBER_SIZE_RATE = 0.85f;//会员选择界面相比较于0按键的高度

    public static final float PAY_COUNTER_RATE = 0.42f;//收银界面键盘区占收银界面总宽度的比例
    public static final int ORDER_COLUMNS_LIST = 5;//购物车列数

    public static final int KITCHEN_DELAYPRINT_FONT_SIZE = 18;//厨打延迟打印时的打印字体大小
    public static final int KITCHEN_MANAGER_FONT_SIZE = 24;//后厨管理字体大小

    public static final int KITCHEN_MANAGER_COLUMNS_LIST = 3;
    public static final int KITCHEN_MANAGER_COLUMNS_LIST_NEW = 3;
    public static final int KITCHEN_MANAGER_COLUMNS_LIST_NEW_PORTRAIT = 2;
    public static final float[] KITCHEN_MANAGER_WEIGHT_LIST = new float[]{1, (float) 4.5};
    public static final float KITCHEN_MANAGER_SPACING_LIST = 16f;

    public static final float ORDER_COUNTER_MARGIN = 16f;
    /**
     * Relative weights 1.6 : 1, so the first part takes 1.6/2.6 ≈ 62% of the total.
     */
    public static final float[] ORDER_COUNTER_WEIGHT = new float[]{(float) 1.6, 1};

    public static final int COLUMNS_LIST_PORT = 1;

    /**
     * Start at 0, so any size derived from them before they are assigned also comes out as 0.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * These three start as null, unlike the other collections here, so readers need a null check
     * until a POS, store or sold-out map has been set.
     */
    public static PosBean currentPos;
    public static StoreBean currentStore;
    public static HashMap<String, SellOutGoods.SellOutGoodsBean> soldOutGoods;
    public static final String GOODS_SPACE_STR = "<br/>";

    public static final String STR_POWERED = "powered by www.vendor.example";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; the product is computed in int arithmetic,
     * stays well below Integer.MAX_VALUE and is then widened to long.
     */
    public static long ORDER_OVERTIME = 24 * 60 * 60 * 1000;//超过这个时间的不予显示

    public static int TIME_LIMIT = 1000;//2次相同点击事件间隔的最小时间
    public static int MESSAGE_DELAYED_TIME = 500;//Message延迟
    public static int MESSAGE_DELAYED_TIME2 = 200;//Message延迟
    public static final int FLAG_SCAN = 102;
    public static int FLAG_INT = 909;
    public static String FLAG_STRING = "&*str*&";

    public static boolean isPrintErr = false;//打印机异常不提示
    public static boolean isPrintWifiErr = false;//打印机wifi异常不提示
    /**
     * Static list of Activity references; each entry stays reachable, and so is not garbage
     * collected, until it is removed from the list.
     */
    public static ArrayList<Activity> activities = new ArrayList<>();
    public static final int AUTO_JUMP_INTERVAL_TIME = 2000;//短时间跳转间隔时间

    public static String currentLanguage = "cn";//当前语言
    public static CheckerBean currentChecker;
    /**
     * Static references to live screens; each is null until assigned and keeps its screen
     * reachable until cleared, so every caller needs a null check.
     */
    public static PosFragment posFragment;
    public static KitchenFragment kitchenFragment;
    public static MemberManageFragment memberManageFragment;
    public static OrderActivity orderActivity;
    public static SelectMemberActity selectMemberActity;
    public static ManageActivity manageActivity;
    public static DineActivity dineActivity;
    public static KitchenManagementActivity kitchenManagementActivity;
    public static KitchenManagementActivityNEW kitchenManagementActivityNEW;
    public static SecondaryScreenDislay secondaryScreenDislay;//副屏
    public static CustomerServiceCallActivity customerServiceCallActivity;
    public static CartlistActivity cartlistActivity;
    public static CallLogActivity callLogActivity;
    public static VendingMachineActivity vendingMachineActivity;
    /**
     * Resolved from external storage once at class load and ends with a separator, so a file name
     * can be appended directly; crashInfoLogPath below has no trailing separator.
     */
    public static String logPath = Environment.getExternalStorageDirectory().toString() + File.separator + "pos/log/";
    /**
     * Reads theApp, which is declared earlier and therefore already initialized; placing this line
     * above theApp would embed the text null in the path.
     */
    public static String crashInfoLogPath = Environment.getExternalStorageDirectory().toString() + File.separator
            + "CrashInfos" + File.separator + CommonFileds.theApp;
    public static String saveKitchenFailPath = Environment.getExternalStorageDirectory().toString() + File.separator
            + "pos/kitchen/";
    public static final String URL_HELP = baseUrl + "/statichtml/bjmovie01/onlinehelp/?lang=zh-cn&docid=POS_APP";
    public static final String URL_UPDATE_DATA = baseUrl + "/statichtml/bjmovie01/onlinehelp/?lang=zh-cn&docid=POS_APP_file_1";
    public static final String URL_CONVERSATION = baseUrl + "/statichtml/bjmovie01/onlinehelp/?lang=zh-cn&docid=POS_APP_file_2";
    public static final String URL_ORDER_LIST = baseUrl + "/statichtml/bjmovie01/onlinehelp/?lang=zh-cn&docid=POS_APP_file_3";
    public static final String URL_REFUNDS = baseUrl + "/statichtml/bjmovie01/onlinehelp/?lang=zh-cn&docid=POS_APP_file_4";
    public static final String URL_CASHEER = baseUrl + "/statichtml/bjmovie01/onlinehelp/?lang=zh-cn&docid=POS_APP_file_5";
    public static final String URL_GP_WIFI = baseUrl + "/statichtml/bjmovie01/onlinehelp/?lang=zh-cn&docid=POS_APP_file_6";
    /**
     * Unlike the help URLs, this and the marketing and backstage paths below are relative with no
     * host, so a base URL has to be prefixed before use.
     */
    public static final String URL_QR = "/statichtml/bjmovie01/estores/Home/tangshi2/product";
    public static final String URL_ORDER_ONLINE = null;
    /**
     * Each URL ending in '=' is a prefix whose parameter value is appended at use, for example
     * URL_GIFT followed by a voucher serial number.
     */
    public static final String URL_GIFT = baseUrl + "/statichtml/bjmovie01/estores/Voucher/Vouchernologin/show_paper_sn?sn=";        //电子礼品券链接
    public static final String URL_PIC = "/statichtml/bjmovie01/estores/Mstore/New1/qunfa_whatsapp?stores_id=";        //以图发好友营销链接
    public static final String URL_MERCHANT_BACKSTAGE = "/statichtml/bjmovie01/estores/Mstore/Mystore/index?stores_id=";  //商家后台链接
    public static final String URL_MASS_EMAIL = "/statichtml/bjmovie01/estores/Mstore/New1/qunfa_email?promotionid=";      //以图群发邮件链接
    /**
     * Ends in an open path segment, so the order number is appended directly after the final
     * slash.
     */
    public static final String payMeUrl = CommonFileds.baseUrl + "/statichtml/bjmovie01/estores/Home/PosApi/pos_payme_paycode/order_sn/";
    public static String noSendWaitNum = null;

    public static DineChooseFragment dineChooseFragment = null;

    public static int goods_id = 11111111;//在购物车中标注选中与取消选中商品的id(商品名右边)

    public static int KitchenScheduledSec = 10;//server执行计划任务延迟最少秒数(防止重复)
    public static int KitchenMinSec = 2;//当前小于server执行计划任务的秒数差值(防止重复)
    /**
     * Shared TCP client registries; a HashMap holds one client per key, so putting a client under
     * an existing key replaces the earlier entry, while the list alongside can hold duplicates.
     */
    public static HashMap<String, TcpPrinterClient> hm_tcpPrinterClients = new HashMap<>();
    public static ArrayList<TcpPrinterClient> alTcpPrinterClientsN = new ArrayList<>();
    public static HashMap<String, TcpManagerClient> hm_tcpManagerClients = new HashMap<>();

    public static final int CARD_WIDTH_IN_BILL = 70;//打印卡利息宽度

    public static TangShiVMCreateOrderResponse myResponse;
    public enum DialogType {
        TYPE_CONFIRM,
        TYPE_PROMPT,
        TYPE_OTHER_CONFIRM
    }

    public enum TableStatus {
        ALL,//全部
        UNABLE,//未开放
        EMPTY,//空闲
        EMPTY_QR,//空闲--已生成二维码（台数显示时：不能算在空闲）
        USING,//使用中
        USING_M,//使用中_多人点餐
        TIMEOUT,//超时
        JIAOQI//叫起
    }

    public enum RINGFLAG {
        NEW_KITCHEN_ORDER,//新的堂点订单（任务栏提示）
        NEW_WAIT_PRINT_ORDER//新的等待处理订单（任务栏提示）
    }

    //打印机状态(连接状态、印刷状态)
    public enum PRINTER_STATUS{
        PRINTER_DISCONNECT,//已断开
        PRINTER_CONNECTTING,//连接中
        PRINTER_CONNECTED,//已连接
        PRINTER_SENT,//已发送
        PRINTER_RECEIVED,//已接收
        PRINTER_PRINTED,//已输出
        PRINTER_ALREADYIN,//重复添加
        PRINTER_NOTBELONG//不属于当前连接打印机
    }

    //打印机wifi状态
    public enum OPERFLAG{
        WIFI_STATUS,//wifi状态
        PRINT_STATUS,
        IP_STATUS,//打印机绑定状态
    }

    /**
     * Null until a status is first assigned.
     */
    public static PRINTER_STATUS myPrinterStatus;

    public static List<CheckerBean> checkerBeans = new ArrayList<>();//后台添加的所有打印机
    public static List<CallingMachineIp> callingMachineIps = new ArrayList<>();//叫号机弹框
    public static List<CallingMachineIp> cashRegisterIps = new ArrayList<>();//收银弹框
    public static List<CallingMachineIp> managerMachineIps = new ArrayList<>();//管理弹框
    public static List<CallingMachineIp> termianlMachineIps = new ArrayList<>();//终端弹框
    public static boolean isNewKm = true;

}
