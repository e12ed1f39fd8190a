/*
 * Drives a customer-facing Presentation on a second display that mirrors the cashier's current
 * order or payment screen. updateData (or updateGoods) takes whichever ordering or payment
 * fragment is active. It copies that fragment's chosen items into the goodsBeans list behind the
 * RecyclerView adapter and writes count and total through setOrderMsg. It also picks what the
 * payment area shows: a success icon, a card icon, a downloaded QR image, an in-memory bitmap or a
 * web page. An unrecognised fragment or an empty cart falls back to showNothing's black screen.
 * onCreate must run before any update call, because initValue builds the image loader and adapter
 * and initView binds every view the update methods touch.
 */
package com.jalridor.pos;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.dine.fragment.DinePayFragment;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.fragment.ChooseFragment;
import com.jalridor.pos.order.fragment.PayFragment;

import java.util.ArrayList;

/**
 * As a Presentation, this is a dialog bound to the Display passed in, so everything it inflates
 * draws on that second screen while the activities keep the main one.
 */
public class SecondaryScreenDislay extends Presentation {

    private View mainView;//主view
    private ImageView iv_bg;//背景图片
    private View layout_msg;//有数据的窗口
    private TextView tv_store;//餐厅名
    private RecyclerView rv;

    private LinearLayout ll_choose;
    private TextView tv_count1;//点餐菜品数量
    private TextView tv_total1;//点餐总金额

    private LinearLayout ll_pay;
    private TextView tv_count2;//支付顾客此单菜品数量
    private TextView tv_total2;//支付金额
    private WebView webView;

    private LinearLayout ll_pay_bottom;
    private ImageView iv_qr_code;//支付二维码
    private ImageView iv_success;//支付成功图标
    private TextView tv_tip;//二维码提示
    private TextView tv_payname;//支付方式
    private TextView tv_choose_amount;
    private TextView tv_choose_total;
    private TextView tv_pay_amount;
    private TextView tv_should_pay;

    /**
     * Layout params of the QR view, kept so the size computed after the first layout pass can be
     * written straight into them.
     */
    private LinearLayout.LayoutParams qrParams;

    private SecondaryScreenAdapter adapter;

    private ImageLoaderConfiguration configuration;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * The same list instance handed to the adapter in initValue; updates clear and refill it
     * rather than replacing it, so the adapter sees new items after notifyDataSetChanged.
     */
    private ArrayList<LocalCartBean> goodsBeans;

    public SecondaryScreenDislay(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_secondary_display);
        initValue();
        initView();
    }


    /**
     * Currency prefix put before every total by setOrderMsg; reset on each updateData from the
     * current store's trimmed currency1, and empty when the store is null or currency1 is null or
     * blank.
     */
    public String str_rmb_flag = "";

    private void initValue() {
        configuration = new ImageLoaderConfiguration.Builder(getContext())
                .memoryCacheSize(20 * 1024 * 1024) //缓存容量,20M,内存缓存
                .discCacheSize(100 * 1024 * 1024)//硬盘缓存容量,100M
                .build();
        // Displayed images are cached on disk only, not in memory, and decoded as RGB_565, which
        // uses 2 bytes per pixel instead of the 4 of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);

        goodsBeans = new ArrayList<>();
        // The adapter gets this presentation and the shared goodsBeans list, which starts empty
        // until the first updateData with a non-empty cart.
        adapter = new SecondaryScreenAdapter(this, goodsBeans);
    }

    private void initView() {
        mainView = findViewById(R.id.mainView);
        // Only on API 23 and later is the root sized to the display's physical pixels, e.g. a
        // 1920x1080 panel gives width 1920 and height 1080; older versions keep the layout's own
        // size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //这里获得的是真实尺寸, Android 6.0之后可以
            Display.Mode mode = getDisplay().getMode();
            ViewGroup.LayoutParams lp = mainView.getLayoutParams();
            lp.width = mode.getPhysicalWidth();
            lp.height = mode.getPhysicalHeight();
        }

        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        layout_msg = findViewById(R.id.layout_msg);
        tv_store = (TextView) findViewById(R.id.tv_store);
        rv = (RecyclerView) findViewById(R.id.rv);
        //// 声明一个LinearLayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);

        ll_choose = (LinearLayout) findViewById(R.id.ll_choose);
        tv_count1 = (TextView) findViewById(R.id.tv_count1);
        tv_total1 = (TextView) findViewById(R.id.tv_total1);

        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        tv_count2 = (TextView) findViewById(R.id.tv_count2);
        tv_total2 = (TextView) findViewById(R.id.tv_total2);

        webView = (WebView) findViewById(R.id.webView);
        ll_pay_bottom = (LinearLayout) findViewById(R.id.ll_pay_bottom);
        iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
        iv_success = (ImageView) findViewById(R.id.iv_success);
        tv_payname = (TextView) findViewById(R.id.tv_payname);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_choose_amount = (TextView) findViewById(R.id.tv_choose_amount);
        tv_choose_total=(TextView)findViewById(R.id.tv_choose_total);
        tv_pay_amount = (TextView) findViewById(R.id.tv_pay_amount);
        tv_should_pay=(TextView)findViewById(R.id.tv_should_pay);

        qrParams = (LinearLayout.LayoutParams) iv_qr_code.getLayoutParams();

        // layout_msg is INVISIBLE rather than GONE and ll_pay and ll_pay_bottom are VISIBLE, so
        // the pay bottom and pay-name text are still laid out and have real heights when the
        // posted runnable measures them.
        layout_msg.setVisibility(View.INVISIBLE);
        ll_choose.setVisibility(View.GONE);
        ll_pay.setVisibility(View.VISIBLE);

        webView.setVisibility(View.GONE);
        ll_pay_bottom.setVisibility(View.VISIBLE);

        tv_payname.setVisibility(View.VISIBLE);
        tv_tip.setVisibility(View.VISIBLE);
        // Posted so it runs after the first layout pass, when heights are no longer zero.
        tv_tip.post(new Runnable() {
            @Override
            public void run() {
                // QR side is 65% of what is left after two pay-name heights, e.g. bottom 600 px
                // and name 50 px give (600 - 100) * 0.65 = 325 px square; the params are changed
                // in place and apply at the next layout.
                int wh = (int) ((ll_pay_bottom.getHeight() - 2 * tv_payname.getHeight()) * 0.65);
                qrParams.height = wh;
                qrParams.width = wh;
            }
        });

        initWebView();
    }

    private void initWebView() {
        android.webkit.WebSettings settings = webView.getSettings();

        // JavaScript is on, the page is never served from cache so each loadUrl fetches it again,
        // text defaults to UTF-8 and zoom is off.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("utf-8");

        settings.setSupportZoom(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);


        //设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            //页面开始加载时
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            //页面加载完成时
            @Override
            public void onPageFinished(WebView view, String url) {
                // After any page loads, the order activity's pay fragment is told first; the dine
                // activity is checked only when the order activity or its currentBean is null. Any
                // exception from this lookup, such as a null dineFragment, is printed and
                // swallowed so the WebView callback does not crash.
                super.onPageFinished(view, url);
                try {
                    if (CommonFileds.orderActivity != null && CommonFileds.orderActivity.currentBean != null) {
                        Fragment currentFragment = CommonFileds.orderActivity.currentBean.lastFragment;
                        if (currentFragment instanceof PayFragment) {
                            PayFragment payFragment = (PayFragment) currentFragment;
                            payFragment.onPageFinished();
                        }
                    } else if (CommonFileds.dineActivity != null
                            && CommonFileds.dineActivity.dineFragment.currentDineBean != null) {
                        Fragment currentFragment = CommonFileds.dineActivity.dineFragment.currentDineBean.lastFragment;
                        if (currentFragment instanceof DinePayFragment) {
                            DinePayFragment payFragment = (DinePayFragment) currentFragment;
                            payFragment.onPageFinished();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Each call that gets past the guard resets the web view to hidden and the pay bottom to
     * visible before branching, so the page stays visible only while the tplpay_id 13 branch keeps
     * asking for it.
     */
    public void updateData(Fragment fragment, boolean showSomething) {

        if (!showSomething || fragment == null) {
            showNothing();
            return;
        }

        webView.setVisibility(View.GONE);
        ll_pay_bottom.setVisibility(View.VISIBLE);
        if (CommonFileds.currentStore != null) {
            tv_store.setText(CommonFileds.currentStore.stores_name);
            if (CommonFileds.currentStore.currency1 != null && CommonFileds.currentStore.currency1.trim().length() != 0) {
                str_rmb_flag = CommonFileds.currentStore.currency1.trim();
            } else {
                str_rmb_flag = "";
            }
        } else {
            tv_store.setText("");
            str_rmb_flag = "";
        }
        if (fragment instanceof ChooseFragment) {
            ChooseFragment chooseFragment = (ChooseFragment) fragment;
            // An empty cart blanks the screen instead of showing zero totals; the store name and
            // currency set above stay in place for the next update.
            if (chooseFragment.choosedBeans.size() == 0) {
                showNothing();
            } else {
                adapter.updateCustomerBean(chooseFragment.customerBean);
                goodsBeans.clear();
                goodsBeans.addAll(chooseFragment.choosedBeans);
                adapter.notifyDataSetChanged();
                ll_choose.setVisibility(View.VISIBLE);
                ll_pay.setVisibility(View.GONE);
                // Shows total minus deductMoney, e.g. total 120.0 and deductMoney 20.0 pass 100.0
                // with the count.
                setOrderMsg(chooseFragment.customerBean.count,
                        (chooseFragment.customerBean.total - chooseFragment.customerBean.deductMoney));

            }
        } else if (fragment instanceof PayFragment) {
            PayFragment payFragment = (PayFragment) fragment;
            setOrderMsg(payFragment.customerBean.count,
                    (payFragment.customerBean.total - payFragment.customerBean.deductMoney));
            ll_choose.setVisibility(View.GONE);
            ll_pay.setVisibility(View.VISIBLE);
            // On success the QR view is hidden and the tick shown; the tick is hidden again only
            // in the unpaid branch below.
            if (payFragment.isPaySuccess()) {//支付成功
                iv_qr_code.setVisibility(View.GONE);
                iv_success.setVisibility(View.VISIBLE);
                tv_payname.setText(CommonUtils.getPayTypeName(payFragment.currentPayType));
                tv_tip.setText(R.string.str_pay_success);
            } else {
                iv_success.setVisibility(View.GONE);
                tv_payname.setText(CommonUtils.getPayTypeName(payFragment.currentPayType));
                // The branch is chosen by the pay type's pos_type, and each case sets its own tip
                // and QR visibility.
                if (payFragment.currentPayType.pos_type == 1) {//Cash
                    tv_tip.setText(R.string.str_pay_cash);
                    iv_qr_code.setVisibility(View.GONE);
                } else if (payFragment.currentPayType.pos_type == 2) {//Credit Card
                    if (payFragment.currentPayType.ulp_desc != null &&
                            payFragment.currentPayType.ulp_desc.trim().length() > 0) {
                        tv_tip.setText(payFragment.currentPayType.ulp_desc.trim());
                    } else {
                        tv_tip.setText("");
                    }
                    // Clears the QR frame background that loadImage may have set, so the card icon
                    // shows without it.
                    iv_qr_code.setBackground(null);
                    iv_qr_code.setVisibility(View.VISIBLE);
                    iv_qr_code.setImageResource(R.drawable.icon_card);
                } else if (payFragment.currentPayType.pos_type == 3) {//第三方
                    // tplpay_id 13 never shows a QR image. With an empty orderSn it asks the
                    // customer to wait; with an orderSn it loads payMeUrl + orderSn into the web
                    // view while isThirdPaymentPaying is set, otherwise it shows the expired
                    // message.
                    if (payFragment.currentPayType.tplpay_id == 13) {
                        iv_qr_code.setVisibility(View.GONE);
                        if (payFragment.orderSn == null || payFragment.orderSn.trim().length() == 0) {
                            tv_tip.setText(R.string.str_please_wait);
                        } else {//二维码可用
                            if (payFragment.isThirdPaymentPaying) {
                                ll_pay_bottom.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(CommonFileds.payMeUrl + payFragment.orderSn);
                            } else {//显示二维码过期
                                ll_pay_bottom.setVisibility(View.VISIBLE);
                                webView.setVisibility(View.GONE);
                                tv_tip.setText(R.string.str_qr_overdue);
                            }
                        }
                    } else if (payFragment.currentPayType.tplpay_id == 16) {
                        tv_tip.setText(CommonUtils.getPayTypeName(payFragment.currentPayType));
                        iv_qr_code.setVisibility(View.GONE);
                    } else if (payFragment.currentPayType.tplpay_id == 17) {
                        tv_tip.setText(CommonUtils.getPayTypeName(payFragment.currentPayType));
                        // tplpay_id 17 shows the fragment's bitmap only while isAhrcuPaying is
                        // true and the bitmap exists, the same rule showAhrcuPay uses; a pos_type
                        // 3 type with any other tplpay_id leaves the tip and QR view as they were.
                        if (payFragment.isAhrcuPaying && payFragment.ahrcuBitmap != null) {
                            iv_qr_code.setVisibility(View.VISIBLE);
                            iv_qr_code.setImageBitmap(payFragment.ahrcuBitmap);
                        } else {
                            iv_qr_code.setVisibility(View.GONE);
                        }
                    }
                } else if (payFragment.currentPayType.pos_type == 4) {//Open Account
                    tv_tip.setText(R.string.str_open_account);
                    iv_qr_code.setVisibility(View.GONE);
                } else {//二维码支付
                    // Any pos_type not matched above, including 0 or values above 4, is treated as
                    // a QR image from the pay type's img URL.
                    loadImage(payFragment.currentPayType.ulp_desc, payFragment.currentPayType.img, iv_qr_code);
                }
            }
        } else if (fragment instanceof DineChooseFragment) {
            DineChooseFragment chooseFragment = (DineChooseFragment) fragment;
            if (chooseFragment.choosedBeans.size() == 0) {
                showNothing();
            } else {
                adapter.updateCustomerDineBean(chooseFragment.customerBean);
                goodsBeans.clear();
                goodsBeans.addAll(chooseFragment.choosedBeans);
                adapter.notifyDataSetChanged();
                ll_choose.setVisibility(View.VISIBLE);
                ll_pay.setVisibility(View.GONE);
                // Dine totals apply the service charge as a fraction: total * (1 + dService) -
                // deductMoney, e.g. 200 with 0.1 and deduct 10 gives 210. If either record is
                // missing, count and total show as 0.
                if (chooseFragment.customerBean != null && chooseFragment.customerBean.currentRecord != null
                        && chooseFragment.customerBean.currentDineRecord != null) {
                    double dService = CommonUtils.getServiceCharge(CommonFileds.currentStore,
                            chooseFragment.customerBean.currentDineRecord.type);
                    double dTotal = (chooseFragment.customerBean.currentRecord.total * (1 + dService) -
                            chooseFragment.customerBean.currentRecord.deductMoney);
                    setOrderMsg(chooseFragment.customerBean.currentRecord.count, dTotal);
                } else {
                    setOrderMsg(0, 0);
                }
            }
        } else if (fragment instanceof DinePayFragment) {
            DinePayFragment payFragment = (DinePayFragment) fragment;
            CommonUtils.getServiceCharge(CommonFileds.currentStore,
                    payFragment.customerBean.currentDineRecord.type);
            // The dine pay screen shows the record's pos_order_price as is, instead of rebuilding
            // it from total, service charge and deduction.
            double dTotal =payFragment.customerBean.currentRecord.pos_order_price;
            setOrderMsg(payFragment.customerBean.currentRecord.count,dTotal);
            ll_choose.setVisibility(View.GONE);
            ll_pay.setVisibility(View.VISIBLE);
            // From here the payment area follows the same pos_type and tplpay_id rules as the
            // PayFragment branch.
            if (payFragment.isPaySuccess()) {//支付成功
                iv_qr_code.setVisibility(View.GONE);
                iv_success.setVisibility(View.VISIBLE);
                tv_payname.setText(CommonUtils.getPayTypeName(payFragment.currentPayType));
                tv_tip.setText(R.string.str_pay_success);
            } else {
                iv_success.setVisibility(View.GONE);
                tv_payname.setText(CommonUtils.getPayTypeName(payFragment.currentPayType));
                if (payFragment.currentPayType.pos_type == 1) {//Cash
                    tv_tip.setText(R.string.str_pay_cash);
                    iv_qr_code.setVisibility(View.GONE);
                } else if (payFragment.currentPayType.pos_type == 2) {//Credit Card
                    if (payFragment.currentPayType.ulp_desc != null &&
                            payFragment.currentPayType.ulp_desc.trim().length() > 0) {
                        tv_tip.setText(payFragment.currentPayType.ulp_desc.trim());
                    } else {
                        tv_tip.setText("");
                    }
                    iv_qr_code.setBackground(null);
                    iv_qr_code.setVisibility(View.VISIBLE);
                    iv_qr_code.setImageResource(R.drawable.icon_card);
                } else if (payFragment.currentPayType.pos_type == 3) {//第三方
                    if (payFragment.currentPayType.tplpay_id == 13) {
                        iv_qr_code.setVisibility(View.GONE);
                        if (payFragment.orderSn == null || payFragment.orderSn.trim().length() == 0) {
                            tv_tip.setText(R.string.str_please_wait);
                        } else {//二维码可用
                            if (payFragment.isThirdPaymentPaying) {
                                ll_pay_bottom.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(CommonFileds.payMeUrl + payFragment.orderSn);
                            } else {//显示二维码过期
                                ll_pay_bottom.setVisibility(View.VISIBLE);
                                webView.setVisibility(View.GONE);
                                tv_tip.setText(R.string.str_qr_overdue);
                            }
                        }
                    } else if (payFragment.currentPayType.tplpay_id == 16) {
                        tv_tip.setText(CommonUtils.getPayTypeName(payFragment.currentPayType));
                        iv_qr_code.setVisibility(View.GONE);
                    } else if (payFragment.currentPayType.tplpay_id == 17) {
                        tv_tip.setText(CommonUtils.getPayTypeName(payFragment.currentPayType));
                        if (payFragment.isAhrcuPaying && payFragment.ahrcuBitmap != null) {
                            iv_qr_code.setVisibility(View.VISIBLE);
                            iv_qr_code.setImageBitmap(payFragment.ahrcuBitmap);
                        } else {
                            iv_qr_code.setVisibility(View.GONE);
                        }
                    }
                } else if (payFragment.currentPayType.pos_type == 4) {//Open Account
                    tv_tip.setText(R.string.str_open_account);
                    iv_qr_code.setVisibility(View.GONE);
                } else {//二维码支付
                    loadImage(payFragment.currentPayType.ulp_desc, payFragment.currentPayType.img, iv_qr_code);
                }
            }
        } else {
            // Any other fragment type blanks the screen.
            showNothing();
        }
    }


    /**
     * Touches only the QR view, leaving totals and tips alone. For a PayFragment the passed bitmap
     * is shown only when tplpay_id is 17, isShowSomething is true and the bitmap is non-null,
     * otherwise the view is hidden; a DinePayFragment or anything else changes nothing.
     */
    public void showAhrcuPay(Fragment fragment, boolean isShowSomething, Bitmap ahrcuBitmap) {
        if (fragment instanceof PayFragment) {
            PayFragment payFragment = (PayFragment) fragment;
            if (payFragment.currentPayType.tplpay_id == 17 && isShowSomething) {
                if (ahrcuBitmap != null) {
                    iv_qr_code.setVisibility(View.VISIBLE);
                    iv_qr_code.setImageBitmap(ahrcuBitmap);
                } else {
                    iv_qr_code.setVisibility(View.GONE);
                }
            } else {
                iv_qr_code.setVisibility(View.GONE);
            }
        } else if (fragment instanceof DinePayFragment) {
        }
    }

    /**
     * *切换语言后Fragment更新显示文字
     */
    public void updateString(String language) {
        // Only these four fixed labels are re-read here; the tips and pay names set from resources
        // refresh on the next updateData.
        CommonUtils.setPOSLanguage(getContext(), language);
        tv_choose_amount.setText(R.string.str_amount);
        tv_choose_total.setText(R.string.str_total);
        tv_pay_amount.setText(R.string.str_amount);
        tv_should_pay.setText(R.string.str_should_pay);
    }


    /**
     * Writes to tv_tip and iv_qr_code directly; the iv argument is used only as the download
     * target. A null or blank img shows the no-QR tip and hides the view.
     */
    public void loadImage(String ulp_desc, String img, final ImageView iv) {
        if (img == null || img.trim().length() == 0) {
            tv_tip.setText(R.string.str_no_qr);
            iv_qr_code.setVisibility(View.GONE);
        } else {
            iv_qr_code.setBackgroundResource(R.drawable.bg_qr_frame);
            // Clears the previous image so an old QR code is not shown while the new one
            // downloads.
            iv_qr_code.setImageResource(0);
            if (ulp_desc != null && ulp_desc.trim().length() != 0) {
                tv_tip.setText(ulp_desc.trim());
            } else {
                tv_tip.setText(R.string.str_sweep_code);
            }
            iv_qr_code.setVisibility(View.VISIBLE);
            // Asynchronous: the view stays empty inside its frame until the image arrives from the
            // network or the disk cache.
            imageLoader.displayImage(img, iv, options, null, null);
        }
    }


    /**
     * Same as updateData with showSomething forced true, so only a null or unrecognised fragment
     * or an empty cart blanks the screen.
     */
    public void updateGoods(Fragment fragment) {
        updateData(fragment, true);
    }

    /**
     * Covers the screen with a black background and hides the message layer, but leaves goodsBeans
     * and all texts as they were.
     */
    private void showNothing() {
        iv_bg.setVisibility(View.VISIBLE);
        iv_bg.setImageResource(0);
        iv_bg.setBackgroundColor(Color.BLACK);
        layout_msg.setVisibility(View.INVISIBLE);
    }

    /**
     * Writes count and total into the choose-panel labels and copies them to the pay-panel labels,
     * so both panels agree whichever one is visible. E.g. count 3, total 45.5 and prefix "$" give
     * "3" and "$" followed by doubleToString(45.5).
     */
    private void setOrderMsg(int count, double total) {
        iv_bg.setVisibility(View.GONE);
        layout_msg.setVisibility(View.VISIBLE);
        tv_count1.setText("" + count);
        tv_total1.setText(str_rmb_flag + CommonUtils.doubleToString(total));
        tv_count2.setText(tv_count1.getText());
        tv_total2.setText(tv_total1.getText());
    }

}
