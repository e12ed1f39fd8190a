package com.jalridor.pos.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gprinter.command.EscCommand;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.j256.ormlite.dao.Dao;
import com.jalridor.pos.BuildConfig;
import com.jalridor.pos.R;
import com.jalridor.pos.WelcomeActivity;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.custom.adapter.SimilarMemberAdapter;
import com.jalridor.pos.custom.adapter.TcpDeviceAdapter;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.GetQRFlagList;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.log.LoginActivity;
import com.jalridor.pos.manage.bean.GetStoreVoucherListResponse;
import com.jalridor.pos.manage.bean.InnerKitchenGoodsNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.MsgBean;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.bean.PayType;
import com.jalridor.pos.manage.bean.PaymentBean;
import com.jalridor.pos.manage.bean.PosBean;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.manage.bean.StoreVoucher;
import com.jalridor.pos.manage.fragment.manageFra.OrderListFragment;
import com.jalridor.pos.manage.fragment.manageFra.RefundsFragment;
import com.jalridor.pos.managermachine.bean.TcpDeviceIp;
import com.jalridor.pos.order.bean.CheckerBean;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.CustomerBean;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalModeOrderBean;
import com.jalridor.pos.order.bean.SellOutGoods;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.jalridor.pos.print.MyPrinter;
import com.jalridor.pos.vendingmachine.adapter.RadioMealChildListAdapter;

import java.io.File;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 公共工具: money and weight formatting, the price and service-charge rules, dates, the HTTP
 * service, session and screen helpers shared by every screen.
 */
public class CommonUtils {

    //邮件发送设置 (SMTP), filled from the stored email settings
    public static String fromAddress;
    public static String fromPwd;
    public static String mailServerHost;
    public static String serverPort;

    /**
     * Largest TCP message (UTF-8 bytes) sent to a kitchen printer in one go.
     */
    private static final int MAX_PACKET_SIZE = 64 * 1024;
    private static final String[] TIME_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private static long lastClickTime;

    public enum DrawablePosition {
        LEFT, TOP, RIGHT, BOTTOM
    }

    // ------------------------------------------------------------------ 金额与数量

    /**
     * 四舍五入保留两位小数, e.g. 0.125 gives 0.13.
     */
    public static double getFormatNumber(double number) {
        return RadioMealChildListAdapter.getFormatNumber(number);
    }

    /**
     * 金额显示: two decimals after rounding, e.g. 12.5 gives "12.50".
     */
    public static String doubleToString(double number) {
        return RadioMealChildListAdapter.doubleToString(number);
    }

    /**
     * At most two decimals and no trailing zeros, for rates and list prices: 15.0 gives "15",
     * 12.5 gives "12.5", 0.125 gives "0.13".
     */
    public static String doubleToString2(double number) {
        return BigDecimal.valueOf(getFormatNumber(number)).stripTrailingZeros().toPlainString();
    }

    /**
     * 汇率: four decimals, e.g. 7.8 gives "7.8000".
     */
    public static String doubleToString3(double number) {
        return new BigDecimal(String.valueOf(number)).setScale(4, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 金额显示 with two decimals, rounded half up: 90 gives "90.00".
     */
    public static String roundOff(double number) {
        return new BigDecimal(String.valueOf(number)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Rounded to a whole number, for amounts sent in cents: 1234.0 gives "1234".
     */
    public static String roundOff2(double number) {
        return new BigDecimal(String.valueOf(number)).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 抹零: the amount rounded half up to num_type decimals (0, 1 or 2), e.g. type 1 turns 90.37
     * into 90.4.
     */
    public static double getSS(int type, double money) {
        return new BigDecimal(String.valueOf(money)).setScale(type, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static float getScaleFloat(float number, int scale) {
        return new BigDecimal(String.valueOf(number)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 数量显示: up to three decimals without trailing zeros, e.g. 2.0 gives "2" and 1.25 "1.25".
     */
    public static String getWeightFormat1(double count) {
        return BigDecimal.valueOf(getWeightFormat2(count)).stripTrailingZeros().toPlainString();
    }

    /**
     * 重量: rounded half up to three decimals (grams of a kilogram).
     */
    public static double getWeightFormat2(double weight) {
        return new BigDecimal(String.valueOf(weight)).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Typed cash without needless zeros: "012.50" gives "12.5", "12." stays "12." while typing.
     */
    public static String getPrettyNumber(String number) {
        if (number == null || number.trim().length() == 0 || number.endsWith(".")) {
            return number;
        }
        try {
            return new BigDecimal(number.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    // ------------------------------------------------------------------ 价格规则

    /**
     * 当前价格 on the fast-food screen: a member pays the member price when the store has member
     * prices on (pos_member_rentprice 1) and the goods has one above 0; otherwise a promotion
     * price above 0 applies; otherwise the shop price.
     */
    public static double getCurrentPrice(CustomerBean customerBean, double price, double rent_price, double cuxiao_price) {
        boolean isMember = customerBean != null && customerBean.memberBean != null;
        return choosePrice(isMember, price, rent_price, cuxiao_price);
    }

    /**
     * The same rule on the dine-in screen, the member being the one linked to the current record.
     */
    public static double getCurrentDinePrice(CustomerDineBean customerBean, double price, double rent_price, double cuxiao_price) {
        boolean isMember = customerBean != null && customerBean.currentRecord != null
                && customerBean.currentRecord.memberBean != null;
        return choosePrice(isMember, price, rent_price, cuxiao_price);
    }

    /**
     * The same rule for a kitchen ticket, which only keeps whether a member ordered.
     */
    public static double getCurrentDinePrice(boolean isMember, double price, double rent_price, double cuxiao_price) {
        return choosePrice(isMember, price, rent_price, cuxiao_price);
    }

    private static double choosePrice(boolean isMember, double price, double rent_price, double cuxiao_price) {
        if (isMember && rent_price > 0 && CommonFileds.currentStore != null
                && CommonFileds.currentStore.pos_member_rentprice == 1) {
            return rent_price;
        }
        if (cuxiao_price > 0) {
            return cuxiao_price;
        }
        return price;
    }

    /**
     * Whether the url is on CommonFileds.baseUrl's host, ignoring case. A null url, a null base
     * URL or one without a host counts as a different host.
     */
    public static boolean isBaseUrlHost(String url) {
        if (url == null || CommonFileds.baseUrl == null) {
            return false;
        }
        String baseHost = Uri.parse(CommonFileds.baseUrl).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * 堂食: every dine record type but 2 (takeaway with a wait number).
     */
    public static boolean isTangShi(int type) {
        return type != 2;
    }

    /**
     * 服务费比例 for the record type: the store's dine-in rate, or its takeaway rate for type 2.
     */
    public static double getServiceCharge(StoreBean storeBean, int type) {
        if (isTangShi(type)) {
            return storeBean.pos_tangshi_service_charge;
        }
        return storeBean.pos_waimai_service_charge;
    }

    /**
     * 分开支付: the split-payment entry is the cash pay type copied with a seperate_name.
     */
    public static boolean isSeperatePay(PayType payType) {
        return payType != null && payType.seperate_name != null;
    }

    /**
     * 支付方式名称 in the POS language: simplified Chinese for "cn", traditional for "hk" and
     * "tw", the default name otherwise.
     */
    public static String getPayTypeName(PayType payType) {
        String language = CommonFileds.currentLanguage == null ? "" : CommonFileds.currentLanguage.trim();
        if (language.equals("cn")) {
            return payType.schin_pay_name;
        } else if (language.equals("hk") || language.equals("tw")) {
            return payType.tchin_pay_name;
        }
        return payType.pay_name;
    }

    /**
     * 支付调整: the order was paid in several parts, listed in zftz_list.
     */
    public static boolean isZFTZ(OrderHistoryResponse.OrderBean orderBean) {
        return orderBean.zftz_list != null && orderBean.zftz_list.size() > 0;
    }

    /**
     * Adds one payment line to total and returns the new total. The line's rounded price also
     * becomes its editable text (priceStr).
     */
    public static double arrangePaymentBean(double total, PaymentBean.PaymentBean2 bean) {
        bean.price = getFormatNumber(bean.price);
        bean.priceStr = doubleToString2(bean.price);
        return getFormatNumber(total + bean.price);
    }

    /**
     * 点餐时限制改价/删除: an order already paid online (pay_type 1, status 5) can no longer be
     * changed from the choose screen.
     */
    public static boolean isLimitCanChangePrice(CustomerDineBean customerDineBean) {
        DineRecord record = customerDineBean.currentDineRecord;
        return record.pay_type == 1 && record.status == 5;
    }

    public static boolean isLimitCanDelete(CustomerDineBean customerDineBean) {
        return isLimitCanChangePrice(customerDineBean);
    }

    // ------------------------------------------------------------------ 网络与会话

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 接口服务: Retrofit with Gson on the current CommonFileds.baseUrl.
     */
    public static APIService getAPIService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(APIService.class);
    }

    /**
     * The text shown when the server answers 404: the request failed and which path was missing.
     */
    public static String getNotFountApiMsg(Context context, Call call) {
        return context.getString(R.string.str_ask_fail) + "\n404: " + call.request().url().encodedPath();
    }

    /**
     * Toasts the 404 text and returns it, for callers that also show it in place.
     */
    public static String toastNotFountApiMsg(Context context, Call call) {
        String msg = getNotFountApiMsg(context, call);
        MyToast.showToastInCenter(context, msg);
        return msg;
    }

    /**
     * 重新登录: the stored session is cleared, every open screen is closed and the login screen
     * opens.
     */
    public static void reLogin(Context context) {
        reLogin(context, true);
    }

    /**
     * clearSession false keeps the session, as the one-click repair does: the login screen then
     * signs in again by itself.
     */
    public static void reLogin(Context context, boolean clearSession) {
        if (clearSession) {
            SessionManager.clear(context);
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        finishAllActivities();
    }

    private static void finishAllActivities() {
        for (Activity activity : new ArrayList<>(CommonFileds.activities)) {
            activity.finish();
        }
        CommonFileds.activities.clear();
    }

    /**
     * 重启应用: back to the start screen in a fresh task, every open screen closed.
     */
    public static void restartApp(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        finishAllActivities();
    }

    /**
     * A screen that Android recreated without the start screen having run (the process was
     * killed in the background) restarts the app and returns true; the caller stops there.
     */
    public static boolean isNeedRestart(Activity activity) {
        if (AppStatusManager.getInstance().getAppStatus() != AppStatusManager.STATUS_NORMAL) {
            restartApp(activity);
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * The installed package's info, or null when it is not installed.
     */
    public static ApplicationInfo checkApkExist(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 启动守护程序后退出: starts the other app and ends this process, leaving the restart to it.
     */
    public static void suicideAfterStartOtherApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static boolean isDebugApk(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getVersionCode(Context context) {
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    public static String getVersionName(Context context) {
        return BuildConfig.VERSION_NAME;
    }

    public static String getRelaseTime() {
        return BuildConfig.RELEASE_TIME;
    }

    /**
     * 权限检查 (asks for the missing ones with request code quesMode).
     */
    public static boolean isPermissionsAllGranted(Context context, String[] permArray, int quesMode) {
        return PermissionTest.isPermissionsAllGranted(context, permArray, quesMode);
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled();
    }

    /**
     * 定位是否打开: when neither GPS nor network location is on, opens the location settings.
     */
    public static boolean isOPenGps(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean open = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!open) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return open;
    }

    public static void goToWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 应用设置页 of this app.
     */
    public static void goToSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(android.net.Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isBatteryCharging(Context context) {
        Intent battery = context.registerReceiver(null, new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * 是否接入USB设备 (the call terminal's USB peripherals).
     */
    public static boolean getDevice(Context context) {
        android.hardware.usb.UsbManager usbManager = (android.hardware.usb.UsbManager) context.getSystemService(Context.USB_SERVICE);
        return usbManager.getDeviceList() != null && usbManager.getDeviceList().size() > 0;
    }

    public static String getWifiId(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo == null ? null : wifiInfo.getSSID().replace("\"", "");
    }

    /**
     * This device's IPv4 address on the Wi-Fi, or on any network interface when Wi-Fi has none.
     */
    public static String getDeviceIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
            int ip = wifiInfo.getIpAddress();
            return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
        }
        return getLocalIpAddress();
    }

    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 网络与打印机信息: Wi-Fi name, this device's IP and the receipt printer's IP and port.
     */
    public static String getWifiAndPrinterInfo(Context context, SessionManager sessionManager) {
        HashMap<String, String> settings = sessionManager.getSettingsDetails();
        return "WIFI: " + getWifiId(context) + "\n"
                + "IP: " + getDeviceIp(context) + "\n"
                + "Printer: " + settings.get(SessionManager.FRONT_IP) + ":" + settings.get(SessionManager.FRONT_PORT);
    }

    /**
     * Pings every TCP device of the store and redraws the list with each result.
     */
    public static void pingAllTcpDevices(final TcpDeviceAdapter adapter) {
        if (CommonFileds.currentStore == null || CommonFileds.currentStore.tcpDeviceIps == null) {
            return;
        }
        for (final TcpDeviceIp deviceIp : CommonFileds.currentStore.tcpDeviceIps) {
            NetUtils.isIpAvailable(deviceIp.ip, new Comparable<Boolean>() {
                @Override
                public int compareTo(Boolean result) {
                    deviceIp.pingSuccess = result;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * 检查打印机IP: pings ip off the UI thread, then hands the result and the order to
     * decidePrint.
     */
    public static void getIpAvailable(String ip, final MyPrinter.RelatePrintInterface printInterface, final KitchenBeanNew printOrderBean) {
        NetUtils.isIpAvailable(ip, new Comparable<Boolean>() {
            @Override
            public int compareTo(Boolean result) {
                printInterface.decidePrint(result, printOrderBean);
                return 0;
            }
        });
    }

    // ------------------------------------------------------------------ 当前门店/机器/收银员

    /**
     * The store in use, loaded from the database by the saved current_store_id when none is set.
     */
    public static StoreBean getCurrentStoreBean(Context context) {
        if (CommonFileds.currentStore == null) {
            int storeId = LocalPreference.getInstance(context).getInt(LocalPreference.CURRENT_STORE_ID);
            List<StoreBean> storeBeans = DBPosUtils.getStoreBeans(context);
            if (storeBeans != null) {
                for (StoreBean storeBean : storeBeans) {
                    if (storeBean.stores_id == storeId) {
                        CommonFileds.currentStore = storeBean;
                    }
                }
            }
        }
        return CommonFileds.currentStore;
    }

    /**
     * The POS in use, when none is set the opened (history_status 1) machine of the store that is
     * neither a kitchen printer nor a follow machine, as the POS list picks it.
     */
    public static PosBean getCurrentPosBean(Context context) {
        if (CommonFileds.currentPos == null && getCurrentStoreBean(context) != null) {
            List<PosBean> posBeans = DBPosUtils.getPosBeans(context, CommonFileds.currentStore.stores_id, null);
            if (posBeans != null) {
                for (PosBean posBean : posBeans) {
                    if (posBean.history_status == 1 && posBean.is_printer != 1 && posBean.is_follow != 1) {
                        CommonFileds.currentPos = posBean;
                    }
                }
            }
        }
        return CommonFileds.currentPos;
    }

    /**
     * The cashier in use, when none is set the default one (is_default 1) of the stored cashiers.
     */
    public static CheckerBean getCurrentCheckerBean(DataBaseHelper dataBaseHelper) {
        if (CommonFileds.currentChecker == null) {
            try {
                Dao<CheckerBean, Object> dao = dataBaseHelper.getLastDao(CheckerBean.class);
                if (dao != null) {
                    List<CheckerBean> checkerBeans = dao.queryForAll();
                    CommonFileds.checkerBeans.clear();
                    CommonFileds.checkerBeans.addAll(checkerBeans);
                    for (CheckerBean checkerBean : checkerBeans) {
                        if (checkerBean.is_default == 1) {
                            CommonFileds.currentChecker = checkerBean;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return CommonFileds.currentChecker;
    }

    /**
     * 小票上的店名: the POS print name when the store has one, its name otherwise.
     */
    public static String getPrintStoreName() {
        StoreBean store = CommonFileds.currentStore;
        if (store.pos_stores_name != null && store.pos_stores_name.trim().length() > 0) {
            return store.pos_stores_name.trim();
        }
        return store.stores_name;
    }

    /**
     * 扫码点餐链接 of a table order: the table_flag_sn is the last parameter, which the scanner
     * reads back after "TABLE_FLAG_SN=".
     */
    public static String getQRUrl(String table_flag_sn) {
        return CommonFileds.baseUrl + CommonFileds.URL_QR + "?stores_id=" + CommonFileds.currentStore.stores_id
                + "&table_flag_sn=" + table_flag_sn;
    }

    /**
     * 沽清: the sold-out record of "goods_itemid-goods_id", or null.
     */
    public static SellOutGoods.SellOutGoodsBean getSellOutGoodsBean(String key) {
        if (CommonFileds.soldOutGoods == null) {
            return null;
        }
        return CommonFileds.soldOutGoods.get(key);
    }

    /**
     * Badge for a sold-out record: status -5 is a warning, every other status sold out.
     */
    public static int getSellOutResId(SellOutGoods.SellOutGoodsBean bean) {
        if (bean.status == -5) {
            return R.drawable.icon_sold_warning;
        }
        return R.drawable.icon_sold_out;
    }

    // ------------------------------------------------------------------ 时间

    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd".
     */
    private static Date parseTime(String time) throws ParseException {
        for (String pattern : TIME_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern).parse(time.trim());
            } catch (ParseException e) {
                // next pattern
            }
        }
        throw new ParseException("Unparseable date: " + time, 0);
    }

    /**
     * A server time in another pattern; text that does not parse is returned as it is.
     */
    public static String getPatternTime(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(parseTime(time));
        } catch (Exception e) {
            return time;
        }
    }

    public static Date ConverToDate(String time, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(time);
    }

    public static String ConverToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * A UTC time in pattern shown in this device's time zone, in the same pattern.
     */
    public static String utc2Local(String utcTime, String pattern) {
        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat(pattern);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = utcFormat.parse(utcTime);
            SimpleDateFormat localFormat = new SimpleDateFormat(pattern);
            localFormat.setTimeZone(TimeZone.getDefault());
            return localFormat.format(date);
        } catch (Exception e) {
            return utcTime;
        }
    }

    /**
     * 取餐时间: "HH:mm" for a time today, "yyyy-MM-dd HH:mm" for another day.
     */
    public static String getIsTodayTime(String time) {
        return getTodayOrDate(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * 取餐时间 on kitchen tickets: "HH:mm" for a time today, "MM-dd HH:mm" for another day.
     */
    public static String getIsTodayTime1(String time) {
        return getTodayOrDate(time, "MM-dd HH:mm");
    }

    private static String getTodayOrDate(String time, String otherDayPattern) {
        try {
            Date date = parseTime(time);
            if (DateUtils.isToday(date.getTime())) {
                return new SimpleDateFormat("HH:mm").format(date);
            }
            return new SimpleDateFormat(otherDayPattern).format(date);
        } catch (Exception e) {
            return time;
        }
    }

    /**
     * Seconds from time to now: above 0 once time has passed (e.g. a table's time limit).
     */
    public static int getTimeDifference(String time) {
        try {
            return (int) ((System.currentTimeMillis() - parseTime(time).getTime()) / 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Whether at least minutes have passed since time.
     */
    public static boolean isTimeOut(String time, int minutes) throws ParseException {
        return System.currentTimeMillis() >= parseTime(time).getTime() + minutes * 60 * 1000L;
    }

    /**
     * Whether more than seconds have passed since time (e.g. a terminal's last online time).
     */
    public static boolean isTimeOutBySecond(String time, int seconds) throws ParseException {
        return System.currentTimeMillis() > parseTime(time).getTime() + seconds * 1000L;
    }

    /**
     * 剩余分钟: minutes left of the kitchen time limit counted from time, below 0 once over.
     */
    public static String getTimeInstance(String time, int limitMinutes) {
        try {
            long passed = (System.currentTimeMillis() - parseTime(time).getTime()) / 60000;
            return String.valueOf(limitMinutes - passed);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A span of seconds as days, hours and minutes, e.g. 3700 gives "1h 1m" in the app's words.
     */
    public static String turnDayHourMinuteString(Context context, int seconds) {
        int days = seconds / 86400;
        int hours = seconds % 86400 / 3600;
        int minutes = seconds % 3600 / 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append(context.getString(R.string.the_day));
        }
        if (hours > 0) {
            sb.append(hours).append(context.getString(R.string.the_hour));
        }
        sb.append(minutes).append(context.getString(R.string.the_minute));
        return sb.toString();
    }

    /**
     * 用餐时间 "HH:mm" of a "yyyy-MM-dd HH:mm:ss" time.
     */
    public static String getTime(Context context, String time) throws ParseException {
        return new SimpleDateFormat("HH:mm").format(parseTime(time));
    }

    /**
     * 已用餐时长: time passed since the first meal time, in days, hours and minutes.
     */
    public static String getTime2(Context context, String time) throws ParseException {
        long seconds = (System.currentTimeMillis() - parseTime(time).getTime()) / 1000;
        return turnDayHourMinuteString(context, (int) Math.max(seconds, 0));
    }

    /**
     * 已用时长 of an order since its meal time.
     */
    public static String getTime4(Context context, String time) throws ParseException {
        return getTime2(context, time);
    }

    /**
     * 下单时间 "MM-dd HH:mm".
     */
    public static String getTimeStr1(Context context, String time) {
        return getPatternTime(time, "MM-dd HH:mm");
    }

    /**
     * The day heading of the call log: today, yesterday or the date, in the device language.
     */
    public static String getTimeTodayYesdayStr(Context context, String time) throws ParseException {
        return DateUtils.getRelativeTimeSpanString(parseTime(time).getTime(), System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE).toString();
    }

    /**
     * 月份天数, month counted from 1.
     */
    public static int getDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 是否已过期 (a date alone is valid to the end of that day).
     */
    public static boolean isOverdue(String endDate) {
        return AndroidMethod.isOverdue(endDate);
    }

    /**
     * The crash time held in a crash file name ("crash-yyyyMMdd_HH-mm-ss.log") in resultType;
     * "" when the name holds none.
     */
    public static String getCrashTimeFromCrashFileName(String fileName, SimpleDateFormat inputType, SimpleDateFormat resultType) {
        String name = fileName;
        int dot = name.lastIndexOf(".");
        if (dot != -1) {
            name = name.substring(0, dot);
        }
        int length = inputType.toPattern().length();
        if (name.length() < length) {
            return "";
        }
        try {
            return resultType.format(inputType.parse(name.substring(name.length() - length)));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * 防止重复点击: true when the last accepted click was less than spaceTime ms ago; otherwise the
     * click is accepted and false returned.
     */
    public static boolean isFastClick(int spaceTime) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < spaceTime) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    // ------------------------------------------------------------------ 界面

    public static int dp2px(Context context, float dpValue) {
        return AndroidMethod.dip2px(context, dpValue);
    }

    public static int dip2px(Context context, float dpValue) {
        return AndroidMethod.dip2px(context, dpValue);
    }

    /**
     * 记录屏幕尺寸 in CommonFileds (screenWidth, screenHeight), and whether it is a pad (the
     * shorter side at least 600dp).
     */
    public static void setScreenSizeToGloble(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        CommonFileds.screenWidth = dm.widthPixels;
        CommonFileds.screenHeight = dm.heightPixels;
        CommonFileds.isPad = Math.min(dm.widthPixels, dm.heightPixels) / dm.density >= 600;
    }

    /**
     * 屏幕方向: force true locks landscape; otherwise orientation 0 is portrait and anything else
     * landscape.
     */
    public static void screen_orientation_landscape(Activity activity, boolean force, int orientation) {
        if (force || orientation != 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 设置POS语言: "cn" simplified Chinese, "hk" Hong Kong and "tw" Taiwan traditional Chinese,
     * "en" English; the resources of context are switched to it.
     */
    public static void setPOSLanguage(Context context, String language) {
        Locale locale;
        String lang = language == null ? "" : language.trim();
        if (lang.equals("cn")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (lang.equals("hk")) {
            locale = new Locale("zh", "HK");
        } else if (lang.equals("tw")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (lang.equals("en")) {
            locale = Locale.ENGLISH;
        } else {
            return;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * The language the resources are in: "TRADITIONAL_CHINESE" (Hong Kong, Taiwan, Macau),
     * "SIMPLIFIED_CHINESE" or "ENGLISH".
     */
    public static String getPOSLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            if (country.equals("HK") || country.equals("TW") || country.equals("MO")) {
                return "TRADITIONAL_CHINESE";
            }
            return "SIMPLIFIED_CHINESE";
        }
        return "ENGLISH";
    }

    /**
     * 登录语言, e.g. "zh-cn" or "en-us".
     */
    public static String getCurrentLanguage(Context context) {
        return context.getResources().getConfiguration().locale.toLanguageTag().toLowerCase();
    }

    /**
     * 水波纹点击效果 over the view's own background.
     */
    public static void setWaterRippleForView(Context context, View view) {
        Drawable background = view.getBackground();
        ColorStateList color = ColorStateList.valueOf(Color.parseColor("#33000000"));
        Drawable mask = background == null ? new GradientDrawable() : null;
        if (mask != null) {
            ((GradientDrawable) mask).setColor(Color.WHITE);
        }
        view.setBackground(new RippleDrawable(color, background, mask));
    }

    /**
     * 左右抖动 to draw the eye to the view.
     */
    public static void shakeView(Context context, View view) {
        TranslateAnimation animation = new TranslateAnimation(0, dp2px(context, 8), 0, 0);
        animation.setDuration(500);
        animation.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(animation);
    }

    public static void flicker(View view) {
        AnimationUtils.flicker(view);
    }

    public static void clearAnimation(View view) {
        AnimationUtils.clearAnimation(view);
    }

    /**
     * 闪烁提示: isBlink starts the blinking, false stops it.
     */
    public static void BlinkViewAnimation(Context context, View view, boolean isBlink) {
        if (isBlink) {
            AnimationUtils.flicker(view);
        } else {
            AnimationUtils.clearAnimation(view);
        }
    }

    /**
     * 回弹效果: lists and scroll views always show the over-scroll glow; orientation (0 vertical,
     * 1 horizontal) is kept for the callers that name it.
     */
    public static void setUpOverScroll(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    public static void setUpOverScroll(View view, int orientation) {
        setUpOverScroll(view);
    }

    /**
     * 按键音: the system key click.
     */
    public static void playButtonClickSound(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    /**
     * Plays a raw sound once.
     */
    public static void playSound(Context context, int rawId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, rawId);
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    /**
     * 呼叫铃声: plays the raw sound over and over; the caller pauses or releases the player.
     */
    public static MediaPlayer playCallSound(Context context, int rawId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, rawId);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
        return mediaPlayer;
    }

    public static Spanned fromHtml(String html) {
        if (html == null) {
            html = "";
        }
        return Html.fromHtml(html);
    }

    /**
     * HTML text in color, bold when isBold.
     */
    public static String makeStr(String str, String color, boolean isBold) {
        String text = "<font color='" + color + "'>" + str + "</font>";
        if (isBold) {
            text = "<b>" + text + "</b>";
        }
        return text;
    }

    /**
     * Appends "key" and the value in dark grey (#3F3F3F), bold when isBold, as HTML.
     */
    public static void appendKeyValue(StringBuffer sb, String key, String value, boolean isBold) {
        appendKeyValue(sb, key, value, "#3F3F3F", isBold);
    }

    public static void appendKeyValue(StringBuffer sb, String key, String value, String color, boolean isBold) {
        sb.append(key);
        sb.append(makeStr(value, color, isBold));
    }

    /**
     * Adds a key/value row when the value is not blank.
     */
    public static void addMsgBean(ArrayList<MsgBean> list, String key, String value, boolean isShowButton) {
        if (value != null && value.trim().length() > 0) {
            list.add(new MsgBean(key, value.trim(), isShowButton));
        }
    }

    /**
     * Shows msg trimmed, or nothing for null.
     */
    public static void setMsgToTextView(TextView tv, String msg) {
        tv.setText(msg == null ? "" : msg.trim());
    }

    /**
     * Puts the cursor at the end of the text, where voice input is added.
     */
    public static void setSelectIndex(EditText et) {
        et.requestFocus();
        et.setSelection(et.getText().length());
    }

    /**
     * Highlights every occurrence of keyword (ignoring case) in color.
     */
    public static SpannableString matcherSearchMsg(int color, String text, String keyword) {
        if (text == null) {
            text = "";
        }
        SpannableString spannableString = new SpannableString(text);
        if (keyword == null || keyword.length() == 0) {
            return spannableString;
        }
        Matcher matcher = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(text);
        while (matcher.find()) {
            spannableString.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Which column of the similar-member list the checked field highlights: the name fields (1
     * full name, 2 surname, 3 first name), 4 phone, 6 address; email (5) has no column.
     */
    public static String getFlagKey(int type, SimilarMemberAdapter adapter) {
        if (type == 1 || type == 2 || type == 3) {
            return adapter.FLAG_name;
        } else if (type == 4) {
            return adapter.FLAG_phone;
        } else if (type == 6) {
            return adapter.FLAG_address;
        }
        return null;
    }

    /**
     * A rectangle filled with fillColor and outlined strokeWidth px in strokeColor, the outline
     * dashed when isDash; corners holds the top-left, top-right, bottom-right and bottom-left
     * radii.
     */
    public static GradientDrawable createRectangleDrawable(Context context, int fillColor, int strokeColor, int strokeWidth,
                                                           boolean isDash, float[] corners) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        if (isDash) {
            drawable.setStroke(strokeWidth, strokeColor, strokeWidth * 3, strokeWidth * 2);
        } else {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        drawable.setCornerRadii(new float[]{corners[0], corners[0], corners[1], corners[1],
                corners[2], corners[2], corners[3], corners[3]});
        return drawable;
    }

    public static GradientDrawable createRectangleDrawable(Context context, int fillColor, int strokeColor, int strokeWidth,
                                                           boolean isDash, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        return createRectangleDrawable(context, fillColor, strokeColor, strokeWidth, isDash,
                new float[]{topLeft, topRight, bottomRight, bottomLeft});
    }

    public static void setTextViewOneDrawable(Context context, TextView tv, int resId, DrawablePosition position) {
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        switch (position) {
            case LEFT:
                tv.setCompoundDrawables(drawable, null, null, null);
                break;
            case TOP:
                tv.setCompoundDrawables(null, drawable, null, null);
                break;
            case RIGHT:
                tv.setCompoundDrawables(null, null, drawable, null);
                break;
            default:
                tv.setCompoundDrawables(null, null, null, drawable);
                break;
        }
    }

    public static void setImageViewToGrayColor(ImageView iv) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        iv.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public static void margin(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    /**
     * Whether the point (x, y), in view's own coordinates, lies inside view.
     */
    public static boolean pointInView(View view, View parent, float x, float y) {
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }

    /**
     * 点击输入框以外的区域时收起键盘: true when the touch is outside the edit text.
     */
    public static boolean isShouldHideInput(View view, MotionEvent event) {
        if (view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            return !(event.getX() > left && event.getX() < left + view.getWidth()
                    && event.getY() > top && event.getY() < top + view.getHeight());
        }
        return false;
    }

    public static void closeSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void putTextIntoClip(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Draws the view into a bitmap, laying it out first at its layout width when it has not
     * been laid out yet.
     */
    public static Bitmap saveViewAsBitmap(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int widthSpec = lp != null && lp.width > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Loads url into iv with Glide, showing defaultResId until then and when url is empty.
     */
    public static void loadImageGlide(Context context, String url, ImageView iv, int defaultResId) {
        if (url == null || url.trim().length() == 0) {
            iv.setImageResource(defaultResId);
            return;
        }
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(defaultResId).error(defaultResId)).into(iv);
    }

    /**
     * Shows the secondary (customer) screen for the fragment the cashier is on.
     */
    public static void updateDisplay(Fragment fragment, boolean showSomething) {
        if (CommonFileds.secondaryScreenDislay != null) {
            CommonFileds.secondaryScreenDislay.updateData(fragment, showSomething);
        }
    }

    /**
     * Redraws the cart list on the secondary screen.
     */
    public static void updateGoods(Fragment fragment) {
        if (CommonFileds.secondaryScreenDislay != null) {
            CommonFileds.secondaryScreenDislay.updateGoods(fragment);
        }
    }

    /**
     * A dialog may be shown only while the activity it belongs to is alive (not finishing or
     * destroyed).
     */
    public static boolean isCanShow(Context context, android.app.Dialog dialog) {
        if (dialog == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    // ------------------------------------------------------------------ 字符串与文件

    /**
     * 特殊空格和回车 kept in remarks: spaces become "&nbsp;" and line breaks "<br/>", so the
     * text keeps its layout when shown as HTML.
     */
    public static String getSpecBlankStr(String str) {
        if (str == null) {
            return null;
        }
        return str.replace(" ", "&nbsp;").replace("\n", "<br/>");
    }

    /**
     * The reverse of getSpecBlankStr for printing: "&nbsp;" back to a space, "<br/>" to a line
     * break. null gives "".
     */
    public static String replaceSpecBlankStr(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("&nbsp;", " ").replace("<br/>", "\n").replace("<br>", "\n");
    }

    public static String listToString(List<String> list, char separator) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                sb.append(list.get(i));
            }
        }
        return sb.toString();
    }

    public static boolean checkEmail(String email) {
        return isEmailFormat(email);
    }

    public static boolean isEmailFormat(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email.trim());
    }

    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }

    public static boolean isLink(String str) {
        return str != null && Pattern.matches("^(https?|ftp)://\\S+$", str.trim());
    }

    public static boolean isFileExist(String filePath) {
        return new File(filePath).exists();
    }

    public static String getFilePrefix(String fileName) {
        return AndroidMethod.getFilePrefix(fileName);
    }

    public static File getPrivateDir2() {
        return AndroidMethod.getPrivateDir2();
    }

    /**
     * Whether the message is longer than one TCP message to a kitchen printer may be.
     */
    public static boolean isPacketOverSize(String json) {
        return json != null && json.getBytes(Charset.forName("UTF-8")).length > MAX_PACKET_SIZE;
    }

    public static String string2MD5(String str) {
        return digest("MD5", str);
    }

    public static String getSHA256(String str) {
        return digest("SHA-256", str);
    }

    /**
     * Lower-case hex digest of the UTF-8 text.
     */
    private static String digest(String algorithm, String str) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * length random letters and digits.
     */
    public static String getRandomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static String random32() {
        return getRandomString(32);
    }

    /**
     * 商品UUID: a fresh UUID, after prefix and "-" when one is given (the table_flag).
     */
    public static String getUuidString(String prefix) {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        if (prefix == null || prefix.length() == 0) {
            return uuid;
        }
        return prefix + "-" + uuid;
    }

    /**
     * 生成二维码/条码 of width x height pixels.
     */
    public static Bitmap createCode(String content, BarcodeFormat format, int width, int height) throws WriterException {
        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 发送邮件 over SMTP with the stored sender (fromAddress, fromPwd, mailServerHost,
     * serverPort); port 465 uses SSL, other ports STARTTLS when offered. attachPath, when given, is
     * attached. Returns "1" when sent, else the error text. Blocks: call it off the UI thread.
     */
    public static String sendEmail(String toAddress, String subject, String content, String attachPath) {
        try {
            Properties props = new Properties();
            props.put("mail.smtp.host", mailServerHost);
            props.put("mail.smtp.port", serverPort);
            props.put("mail.smtp.auth", "true");
            if ("465".equals(serverPort)) {
                props.put("mail.smtp.ssl.enable", "true");
            } else {
                props.put("mail.smtp.starttls.enable", "true");
            }
            Session session = Session.getInstance(props, new javax.mail.Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(fromAddress, fromPwd);
                }
            });
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(fromAddress));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(toAddress));
            message.setSubject(subject, "UTF-8");
            message.setSentDate(new Date());
            if (attachPath == null) {
                message.setContent(content, "text/html;charset=UTF-8");
            } else {
                MimeMultipart multipart = new MimeMultipart();
                MimeBodyPart text = new MimeBodyPart();
                text.setContent(content, "text/html;charset=UTF-8");
                multipart.addBodyPart(text);
                MimeBodyPart file = new MimeBodyPart();
                file.attachFile(attachPath);
                multipart.addBodyPart(file);
                message.setContent(multipart);
            }
            Transport.send(message);
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "" + e.getMessage();
        }
    }

    public static boolean sendEmailNew(String toAddress, String subject, String content, String attachPath) {
        return "1".equals(sendEmail(toAddress, subject, content, attachPath));
    }

    // ------------------------------------------------------------------ 业务数据

    /**
     * 数字键盘: TYPE_NINE is 1-9; TYPE_TWELVE adds ".", 0 and delete; TYPE_TWELVE_MANUAL has
     * clear instead of "."; TYPE_SIXTEEN is four columns with the quick-cash keys +10, +20, +50
     * and a clear key.
     */
    public static ArrayList<CounterBean> getCounterBeans(CounterBean.CounterType type) {
        ArrayList<CounterBean> beans = new ArrayList<>();
        CounterBean.CounterItemType digit = CounterBean.CounterItemType.TYPE_DIGIT;
        switch (type) {
            case TYPE_NINE:
                for (int i = 1; i <= 9; i++) {
                    beans.add(new CounterBean(i, null, digit));
                }
                break;
            case TYPE_TWELVE:
            case TYPE_TWELVE_MANUAL:
                for (int i = 1; i <= 9; i++) {
                    beans.add(new CounterBean(i, null, digit));
                }
                if (type == CounterBean.CounterType.TYPE_TWELVE) {
                    beans.add(new CounterBean(-1, ".", CounterBean.CounterItemType.TYPE_POINT));
                } else {
                    beans.add(new CounterBean(-1, "C", CounterBean.CounterItemType.TYPE_CLEAR));
                }
                beans.add(new CounterBean(0, null, digit));
                beans.add(new CounterBean(-1, null, CounterBean.CounterItemType.TYPE_DELETE));
                break;
            case TYPE_SIXTEEN:
                int[] plus = {10, 20, 50};
                for (int row = 0; row < 3; row++) {
                    for (int i = 1; i <= 3; i++) {
                        beans.add(new CounterBean(row * 3 + i, null, digit));
                    }
                    beans.add(new CounterBean(plus[row], null, CounterBean.CounterItemType.TYPE_PLUS_DIGIT));
                }
                beans.add(new CounterBean(-1, ".", CounterBean.CounterItemType.TYPE_POINT));
                beans.add(new CounterBean(0, null, digit));
                beans.add(new CounterBean(-1, null, CounterBean.CounterItemType.TYPE_DELETE));
                beans.add(new CounterBean(-1, "C", CounterBean.CounterItemType.TYPE_CLEAR));
                break;
            default:
                break;
        }
        return beans;
    }

    /**
     * 优惠券名称: the coupon name with its remark in brackets when it has one.
     */
    public static String getCardBeanName(GetCardBySn.CardBean cardBean) {
        String name = cardBean.goods_name == null ? "" : cardBean.goods_name;
        if (cardBean.rmk != null && cardBean.rmk.trim().length() > 0) {
            name = name + "（" + cardBean.rmk.trim() + "）";
        }
        return name;
    }

    /**
     * The coupon name and its number, e.g. "Cash coupon (SN123)", for the delete prompt (HTML).
     */
    public static String getCardBeanNameAndID(GetCardBySn.CardBean cardBean) {
        return "<b>" + getCardBeanName(cardBean) + "</b>（" + cardBean.sn + "）";
    }

    /**
     * The member of an order as the member form edits it.
     */
    public static MemberApplyList.MemberApplyBean getMemberApplyBean(OrderHistoryResponse.MemberInfo memberInfo) {
        MemberApplyList.MemberApplyBean bean = new MemberApplyList.MemberApplyBean();
        if (memberInfo == null) {
            return bean;
        }
        bean.memappid = memberInfo.memappid;
        bean.name = memberInfo.name;
        bean.fullname = memberInfo.fullname;
        bean.firstname = memberInfo.firstname;
        bean.surname = memberInfo.surname;
        bean.localIcon = memberInfo.localIcon;
        bean.mobilenum = memberInfo.mobilenum;
        bean.e_mail = memberInfo.e_mail;
        bean.gender = memberInfo.gender;
        bean.birthday = memberInfo.birthday;
        bean.belongings_selfkeep = memberInfo.belongings_selfkeep;
        return bean;
    }

    /**
     * The member found in a member search, as an order keeps it.
     */
    public static OrderHistoryResponse.MemberInfo getMemberInfoFromMemberBean(MemberResponse.MemberBean memberBean) {
        OrderHistoryResponse.MemberInfo info = new OrderHistoryResponse.MemberInfo();
        info.memappid = memberBean.memappid;
        info.fullname = memberBean.fullname;
        info.mobilenum = memberBean.mobilenum;
        info.def_mobilenum = memberBean.def_mobilenum;
        info.e_mail = memberBean.e_mail;
        info.gender = memberBean.gender;
        info.birthday = memberBean.birthday;
        info.belongings_selfkeep = memberBean.belongings_selfkeep;
        return info;
    }

    /**
     * A member from the member form, as an order keeps it.
     */
    public static OrderHistoryResponse.MemberInfo getMemberInfoFromMemberBean(MemberApplyList.MemberApplyBean memberBean) {
        OrderHistoryResponse.MemberInfo info = new OrderHistoryResponse.MemberInfo();
        info.memappid = memberBean.memappid;
        info.name = memberBean.name;
        info.fullname = memberBean.fullname;
        info.firstname = memberBean.firstname;
        info.surname = memberBean.surname;
        info.localIcon = memberBean.localIcon;
        info.mobilenum = memberBean.mobilenum;
        info.e_mail = memberBean.e_mail;
        info.gender = memberBean.gender;
        info.birthday = memberBean.birthday;
        info.belongings_selfkeep = memberBean.belongings_selfkeep;
        return info;
    }

    /**
     * 离线订单转为订单记录: the stored request turned into the order bean the order lists show;
     * null when the stored JSON cannot be read.
     */
    public static OrderHistoryResponse.OrderBean packageOrderBean(LocalModeOrderBean localModeOrderBean) {
        CreateOrderRequest request;
        try {
            request = new Gson().fromJson(localModeOrderBean.orderJson, CreateOrderRequest.class);
        } catch (Exception e) {
            return null;
        }
        if (request == null) {
            return null;
        }
        OrderHistoryResponse.OrderBean orderBean = new OrderHistoryResponse.OrderBean();
        orderBean.store_id = localModeOrderBean.stores_id;
        orderBean.pos_id = localModeOrderBean.pos_id;
        orderBean.pos_history_id = localModeOrderBean.pos_history_id;
        orderBean.wait_num = localModeOrderBean.wait_num;
        orderBean.order_status = localModeOrderBean.order_status;
        orderBean.tuikuan_username = localModeOrderBean.tuikuan_username;
        orderBean.defect_store_enterdate = localModeOrderBean.defect_store_enterdate;
        orderBean.pos_name = request.pos_name;
        orderBean.enterdate = request.enterdate;
        orderBean.pay_success_date = request.enterdate;
        orderBean.memappid = request.memappid;
        orderBean.buyer_name = request.buyer_name;
        orderBean.parent_order_sn = request.user_order_sn;
        orderBean.parent_order_id = "" + request.user_order_id;
        orderBean.storeorder_id = request.storeorder_id;
        orderBean.total_price = request.pos_order_price;
        orderBean.org_price = request.pos_order_price;
        orderBean.pay_id = request.pay_id;
        orderBean.pay_name = request.pay_name;
        orderBean.pay_pos_type = request.pay_pos_type;
        orderBean.pos_charge = request.pos_charge;
        orderBean.pos_give_change = request.pos_give_change;
        orderBean.cashier_username = request.cashier_username;
        orderBean.pos_cashier_userid = request.pos_cashier_userid;
        orderBean.pos_buyer_type = request.pos_buyer_type;
        orderBean.items = new ArrayList<>();
        if (request.list != null) {
            for (CreateOrderRequest.CartGoods goods : request.list) {
                OrderHistoryResponse.OrderGoodsBean item = new OrderHistoryResponse.OrderGoodsBean();
                item.goods_id = goods.goods_id;
                item.goods_item_id = goods.goods_itemid;
                item.goods_sn = goods.goods_sn;
                item.goods_name = goods.goods_name;
                item.goods_qty = goods.goods_qty;
                item.base_price = goods.base_price;
                item.goods_price = goods.base_price;
                item.total_price = getFormatNumber(goods.base_price * goods.goods_qty);
                item.is_set_meal = goods.is_set_meal;
                item.set_meal_flag = goods.set_meal_flag;
                item.unitname = goods.sale_unit_name;
                item.weightqty = goods.weightqty;
                item.weightprc = goods.weightprc;
                item.goods_type_name = goods.goods_type_name;
                orderBean.order_type = goods.goods_type_name;
                orderBean.items.add(item);
            }
        }
        return orderBean;
    }

    /**
     * 套餐子项的规格: the chosen extras of a set meal item joined as "name x qty" in
     * str_specification.
     */
    public static void getSpecificationMsg(OrderHistoryResponse.InnerOrderGoodsBean bean) {
        if (bean.set_meal_list_gather == null || bean.set_meal_list_gather.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (OrderHistoryResponse.InnerOrderGoodsBeanF gather : bean.set_meal_list_gather) {
            if (sb.length() > 0) {
                sb.append("，");
            }
            sb.append(gather.goods_name).append(" x ").append(getWeightFormat1(gather.goods_qty));
        }
        bean.str_specification = sb.toString();
    }

    /**
     * 打印纸分组: coupons of the same name in one group, in the order first met.
     */
    public static ArrayList<CartDetails.StampaGroupBean> getStampaGroup(List<CartDetails.MyStampaBean> stampaBeans) {
        LinkedHashMap<String, CartDetails.StampaGroupBean> groups = new LinkedHashMap<>();
        if (stampaBeans != null) {
            for (CartDetails.MyStampaBean stampaBean : stampaBeans) {
                CartDetails.StampaGroupBean group = groups.get(stampaBean.goods_name);
                if (group == null) {
                    group = new CartDetails.StampaGroupBean();
                    group.goods_name = stampaBean.goods_name;
                    group.item = new ArrayList<>();
                    groups.put(stampaBean.goods_name, group);
                }
                group.item.add(stampaBean);
                group.count = group.item.size();
            }
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * The coupons used on an order, e.g. "Coffee x 2, Tea x 1".
     */
    public static String getStampaMsgFromOrder(OrderHistoryResponse.OrderBean orderBean) {
        StringBuilder sb = new StringBuilder();
        for (CartDetails.StampaGroupBean group : getStampaGroup(orderBean.printing_arr)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(group.goods_name).append(" x ").append(group.count);
        }
        return sb.toString();
    }

    /**
     * 可赠送的券: the four voucher lists one after another, each behind a title row (printing,
     * tickets, coupon, shopping card) when it has entries.
     */
    public static ArrayList<StoreVoucher> getStoreVouchersItems(Context context, GetStoreVoucherListResponse response) {
        ArrayList<StoreVoucher> items = new ArrayList<>();
        addVoucherGroup(items, response.voucher_1_list, 1, context.getString(R.string.str_printing));
        addVoucherGroup(items, response.voucher_2_list, 2, context.getString(R.string.str_tickets));
        addVoucherGroup(items, response.voucher_3_list, 3, context.getString(R.string.str_coupon));
        addVoucherGroup(items, response.voucher_4_list, 4, context.getString(R.string.str_shopping_card));
        return items;
    }

    private static void addVoucherGroup(ArrayList<StoreVoucher> items, ArrayList<StoreVoucher> list, int type, String title) {
        if (list == null || list.size() == 0) {
            return;
        }
        StoreVoucher titleBean = new StoreVoucher();
        titleBean.goods_name = title;
        titleBean.voucher_type = type;
        titleBean.isTitle = true;
        items.add(titleBean);
        items.addAll(list);
    }

    /**
     * 会员信息 on the receipt: points, stored-value balance and member cards of the member.
     */
    public static void getVoucherStr(Context context, EscCommand esc, StringBuffer sb, MemberResponse.MemberBean memberBean) {
        if (memberBean == null) {
            return;
        }
        sb.setLength(0);
        sb.append(context.getString(R.string.str_jifen)).append("：").append(memberBean.jifen).append("\n");
        sb.append(context.getString(R.string.str_card_balance)).append("：").append(doubleToString(memberBean.gwk_all_money)).append("\n");
        if (memberBean.gmuc_list != null) {
            for (MemberResponse.DiscountCard card : memberBean.gmuc_list) {
                sb.append(card.memclassname).append("  ").append(card.classmember_code).append("\n");
            }
        }
        esc.addText(sb.toString());
    }

    /**
     * 分享券信息 (HTML): who and which store, the vouchers got today, then every voucher with its
     * link and end date.
     */
    public static String getVoucherShareMsg2(Context context, String fullname, String stores_name,
                                             ArrayList<StoreVoucher> currentVouchers, ArrayList<StoreVoucher> allVouchers) {
        StringBuilder sb = new StringBuilder();
        if (fullname != null && fullname.trim().length() > 0) {
            sb.append(fullname.trim()).append(":<br/>");
        }
        if (stores_name != null && stores_name.trim().length() > 0) {
            sb.append(stores_name.trim()).append("<br/>");
        }
        if (currentVouchers != null) {
            for (StoreVoucher voucher : currentVouchers) {
                sb.append("★ ").append(voucher.goods_name).append("<br/>");
            }
        }
        if (allVouchers != null) {
            for (StoreVoucher voucher : allVouchers) {
                sb.append(voucher.goods_name);
                if (voucher.valid_end_date != null && voucher.valid_end_date.length() > 0) {
                    sb.append(" (").append(voucher.valid_end_date).append(")");
                }
                if (voucher.sn != null && voucher.sn.length() > 0) {
                    sb.append("<br/>").append(CommonFileds.URL_GIFT).append(voucher.sn);
                }
                sb.append("<br/>");
            }
        }
        return sb.toString();
    }

    /**
     * 套餐选项说明 after the item name: the count, a surcharge when the item costs extra, and its
     * chosen specification.
     */
    public static void setMealMsg(FoodTypeBean foodTypeBean, StringBuffer sb, CustomerBean customerBean, String str_specification, String str_rmb_flag) {
        double price = getCurrentPrice(customerBean, foodTypeBean.shop_price, foodTypeBean.rent_price, 0);
        appendMealMsg(foodTypeBean, sb, price, str_specification, str_rmb_flag);
    }

    /**
     * The same on the dine-in screen, priced by getCurrentDinePrice.
     */
    public static void setMealMsg(FoodTypeBean foodTypeBean, StringBuffer sb, CustomerDineBean customerBean, String str_specification, String str_rmb_flag) {
        double price = getCurrentDinePrice(customerBean, foodTypeBean.shop_price, foodTypeBean.rent_price, 0);
        appendMealMsg(foodTypeBean, sb, price, str_specification, str_rmb_flag);
    }

    /**
     * The same for a customer-service cart, where any member pays the member price.
     */
    public static void setMealMsg1(FoodTypeBean foodTypeBean, StringBuffer sb, MemberResponse.MemberBean member, String str_specification, String str_rmb_flag) {
        double price = foodTypeBean.base_price;
        if (member != null && foodTypeBean.rent_price > 0) {
            price = foodTypeBean.rent_price;
        }
        appendMealMsg(foodTypeBean, sb, price, str_specification, str_rmb_flag);
    }

    private static void appendMealMsg(FoodTypeBean foodTypeBean, StringBuffer sb, double price, String str_specification, String str_rmb_flag) {
        sb.append(" x ").append(foodTypeBean.count);
        if (price > 0) {
            sb.append(" (+").append(str_rmb_flag).append(doubleToString(price)).append(")");
        }
        if (foodTypeBean.str_specification != null && foodTypeBean.str_specification.trim().length() > 0) {
            sb.append("<br/>&#12288;").append(str_specification).append("：").append(foodTypeBean.str_specification.trim());
            if (foodTypeBean.priceSelected > 0) {
                sb.append(" (+").append(str_rmb_flag).append(doubleToString(foodTypeBean.priceSelected)).append(")");
            }
        }
    }

    /**
     * 自定义备注字段 "name: value", one a line, the ones with a value only; needBlank adds an empty
     * line after each.
     */
    public static void getRmkArrStr(StringBuffer sb, List<RmkBean> rmkBeans, boolean needBlank) {
        if (rmkBeans == null) {
            return;
        }
        for (RmkBean rmkBean : rmkBeans) {
            if (rmkBean.value != null && rmkBean.value.trim().length() > 0) {
                sb.append(rmkBean.name).append(": ").append(replaceSpecBlankStr(rmkBean.value.trim()));
                sb.append(needBlank ? "\n\n" : "\n");
            }
        }
    }

    public static void addRmkArrToESC(EscCommand esc, List<RmkBean> rmkBeans, boolean needBlank) {
        StringBuffer sb = new StringBuffer();
        getRmkArrStr(sb, rmkBeans, needBlank);
        if (sb.length() > 0) {
            esc.addText(sb.toString());
        }
    }

    /**
     * Prints text in bold at width x height times the normal size; bold is turned off again
     * afterwards, the size is left for the text that follows.
     */
    public static void addBlackToESC(EscCommand esc, String text, int width, int height) {
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSetCharcterSize(width == 2 ? EscCommand.WIDTH_ZOOM.MUL_2 : EscCommand.WIDTH_ZOOM.MUL_1,
                height == 2 ? EscCommand.HEIGHT_ZOOM.MUL_2 : EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addText(text);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
    }

    /**
     * 是否在本打印机打印: print_pos_id_str lists the printer ids of an item, comma separated. An
     * item without its own list ("" or "0") follows its parent's printer.
     */
    public static boolean isPrintInThis(String print_pos_id_str, String parentPrinterId, String printerId) {
        if (print_pos_id_str == null || print_pos_id_str.trim().length() == 0 || print_pos_id_str.trim().equals("0")) {
            return parentPrinterId != null && parentPrinterId.equals(printerId);
        }
        for (String id : print_pos_id_str.split(",")) {
            if (id.trim().equals(printerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether an order has anything for the kitchen printer of this machine (the current kitchen
     * POS). Each item's printer_id is set to that printer, or 0 when it is not printed there.
     */
    public static boolean hasKitchenBeanInThisKitchen(Context context, KitchenBeanNew kitchenBeanNew, String diningType) {
        PosBean kitchenPos = MyApplication.getInstance().currentKitchenPos;
        return hasKitchenBean(kitchenBeanNew, diningType, kitchenPos.pos_id, kitchenPos.is_follow == 1);
    }

    /**
     * The same for the given printer of the store; a "follow" printer takes every item.
     */
    public static boolean hasKitchenBeanInThisKitchen(Context context, KitchenBeanNew kitchenBeanNew, String diningType, StoreBean.PrinterMsg printerMsg) {
        return hasKitchenBean(kitchenBeanNew, diningType, printerMsg.printer_id, "follow".equals(printerMsg.type));
    }

    /**
     * Fast food (no dining type) and follow printers print everything; otherwise an item or
     * set-meal child prints where isPrintInThis says.
     */
    private static boolean hasKitchenBean(KitchenBeanNew kitchenBeanNew, String diningType, int printerId, boolean isFollow) {
        if (kitchenBeanNew == null || kitchenBeanNew.list == null) {
            return false;
        }
        boolean takeAll = isFollow || diningType == null || diningType.trim().length() == 0 || diningType.equals("fastfood");
        boolean has = false;
        for (KitchenGoodsNew goods : kitchenBeanNew.list) {
            if (goods.print_pos_id_str == null) {
                goods.print_pos_id_str = "" + goods.printer_id;
            }
            goods.printer_id = takeAll || isPrintInThis(goods.print_pos_id_str, null, "" + printerId) ? printerId : 0;
            boolean sonHas = false;
            if (goods.son_list != null) {
                for (InnerKitchenGoodsNew son : goods.son_list) {
                    if (son.print_pos_id_str == null) {
                        son.print_pos_id_str = "" + son.printer_id;
                    }
                    if (takeAll || isPrintInThis(son.print_pos_id_str, "" + goods.printer_id, "" + printerId)) {
                        son.printer_id = printerId;
                        sonHas = true;
                    } else {
                        son.printer_id = 0;
                    }
                }
            }
            if (goods.printer_id != 0 || sonHas) {
                has = true;
            }
        }
        return has;
    }

    /**
     * 订单涉及的打印机: every printer id named by the items and their set-meal children, as
     * "id" -> "id".
     */
    public static HashMap<String, String> getKitchenBeanPrinterHash(KitchenBeanNew kitchenBeanNew) {
        HashMap<String, String> hash = new HashMap<>();
        if (kitchenBeanNew == null || kitchenBeanNew.list == null) {
            return hash;
        }
        for (KitchenGoodsNew goods : kitchenBeanNew.list) {
            putPrinterIds(hash, goods.print_pos_id_str);
            if (goods.son_list != null) {
                for (InnerKitchenGoodsNew son : goods.son_list) {
                    putPrinterIds(hash, son.print_pos_id_str);
                }
            }
        }
        return hash;
    }

    private static void putPrinterIds(HashMap<String, String> hash, String print_pos_id_str) {
        if (print_pos_id_str == null) {
            return;
        }
        for (String id : print_pos_id_str.split(",")) {
            if (id.trim().length() > 0 && !id.trim().equals("0")) {
                hash.put(id.trim(), id.trim());
            }
        }
    }

    /**
     * The transfer printers with their id, name, address and type only (no queued orders), to
     * go inside table_info.
     */
    public static ArrayList<StoreBean.PrinterMsg> getEasyPrinterMsg(ArrayList<StoreBean.PrinterMsg> printerMsgs) {
        ArrayList<StoreBean.PrinterMsg> list = new ArrayList<>();
        if (printerMsgs == null) {
            return list;
        }
        for (StoreBean.PrinterMsg msg : printerMsgs) {
            StoreBean.PrinterMsg easy = new StoreBean.PrinterMsg(msg.printer_id, msg.printer_name, msg.tcp_ip, msg.tcp_port);
            easy.type = msg.type;
            easy.split_print = msg.split_print;
            easy.connect_status = msg.connect_status;
            easy.alI_KitchenBeanNew = null;
            easy.hmKitchenBeanNewGroup = null;
            list.add(easy);
        }
        return list;
    }

    /**
     * 配菜数据 of a gathered goods from the local tables: the goods with its set-meal rules, each
     * rule holding its items (default items counted 1). null when the goods or its rules are not
     * stored.
     */
    public static GoodsBean getDynamicOptionData(Context context, DietTypeBean dietTypeBean, int goods_id) {
        DataBaseHelper helper = DataBaseHelper.getInstance(context);
        try {
            Dao<GoodsBean, Object> goodsDao = helper.getLastDao(GoodsBean.class);
            Dao<DietTypeBean, Object> ruleDao = helper.getLastDao(DietTypeBean.class);
            Dao<FoodTypeBean, Object> itemDao = helper.getLastDao(FoodTypeBean.class);
            if (goodsDao == null || ruleDao == null || itemDao == null) {
                return null;
            }
            GoodsBean goodsBean = goodsDao.queryBuilder().where().eq("goods_id", goods_id).queryForFirst();
            List<DietTypeBean> rules = ruleDao.queryBuilder().where().eq("goods_id", goods_id).query();
            if (goodsBean == null || rules == null || rules.size() == 0) {
                return null;
            }
            List<FoodTypeBean> items = itemDao.queryBuilder().where().eq("set_meal_goods_id", goods_id).query();
            HashMap<Integer, ArrayList<FoodTypeBean>> byRule = new HashMap<>();
            for (FoodTypeBean item : items) {
                item.count = item.isdefault == 1 ? 1 : 0;
                if (byRule.get(item.set_meal_rule_id) == null) {
                    byRule.put(item.set_meal_rule_id, new ArrayList<FoodTypeBean>());
                }
                byRule.get(item.set_meal_rule_id).add(item);
            }
            for (DietTypeBean rule : rules) {
                rule.sm_rule_list = byRule.get(rule.set_meal_rule_id);
            }
            goodsBean.sm_rule = rules;
            return goodsBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 未读订单数: the unread counts of the order types whose alert is switched on (all of them
     * until set otherwise).
     */
    public static int getUnReadCount(Context context, GetQRFlagList.GetQRFlagListNumResponse response) {
        LocalPreference preference = LocalPreference.getInstance(context);
        int count = 0;
        if (preference.getBoolean(LocalPreference.UNCONFIRMED_TYPE1, true)) count += response.read_status_num_1;
        if (preference.getBoolean(LocalPreference.UNCONFIRMED_TYPE2, true)) count += response.read_status_num_2;
        if (preference.getBoolean(LocalPreference.UNCONFIRMED_TYPE3, true)) count += response.read_status_num_3;
        if (preference.getBoolean(LocalPreference.UNCONFIRMED_TYPE4, true)) count += response.read_status_num_4;
        if (preference.getBoolean(LocalPreference.UNCONFIRMED_TYPE5, true)) count += response.read_status_num_5;
        return count;
    }

    /**
     * 撤销支付成功后: every other order list of the back office drops the order too (the caller
     * has updated its own).
     */
    public static void tangshiRevokePaySuccess(BasePosFragment caller, OrderHistoryResponse.OrderBean orderBean) {
        for (BasePosFragment fragment : getOrderLists()) {
            if (fragment == caller) {
                continue;
            }
            if (fragment instanceof OrderListFragment) {
                ((OrderListFragment) fragment).tangshiRevokePaySuccess(orderBean);
            } else {
                ((RefundsFragment) fragment).tangshiRevokePaySuccess(orderBean);
            }
        }
    }

    /**
     * 关联会员成功后: every other order list of the back office shows the new member too.
     */
    public static void updateAssociatedMemberInfo(BasePosFragment caller, OrderHistoryResponse.OrderBean orderBean) {
        for (BasePosFragment fragment : getOrderLists()) {
            if (fragment == caller) {
                continue;
            }
            if (fragment instanceof OrderListFragment) {
                ((OrderListFragment) fragment).updateAssociatedMemberInfo(orderBean);
            } else {
                ((RefundsFragment) fragment).updateAssociatedMemberInfo(orderBean);
            }
        }
    }

    /**
     * The order lists of the back office that have been opened.
     */
    private static ArrayList<BasePosFragment> getOrderLists() {
        ArrayList<BasePosFragment> list = new ArrayList<>();
        if (CommonFileds.manageActivity == null || CommonFileds.manageActivity.manageFragment == null) {
            return list;
        }
        com.jalridor.pos.manage.fragment.ManageFragment manageFragment = CommonFileds.manageActivity.manageFragment;
        BasePosFragment[] candidates = {manageFragment.fragmentOrderList, manageFragment.getDiscountFragment,
                manageFragment.associateMemberFragment, manageFragment.fragmentRefunds,
                manageFragment.fragmentConversation == null ? null : manageFragment.fragmentConversation.orderListFragment};
        for (BasePosFragment fragment : candidates) {
            if (fragment != null && !list.contains(fragment)) {
                list.add(fragment);
            }
        }
        return list;
    }
}
