package com.jalridor.pos.dine.fragment;
import android.app.Dialog;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SimpleMsgShowDialog;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.ReversePromptDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CartDetails;
import com.jalridor.pos.dine.dinebean.CartDetails4;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.RecordBean;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.manage.bean.TheUserVoucher;
import com.jalridor.pos.order.adapter.GoodsAdapter;
import com.jalridor.pos.order.adapter.GoodsCategoryAdapter;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.CreateOrderRequest;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangShiTag;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.mellaDor.TCPUtils;
import com.view.recycleview.view.XRefreshView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

/**
 * This fragment shows the goods list, the dine-in cart (choosedBeans) and the print and
 * kitchen-transfer controls. Work that changes the UI is posted to the handlers below by message
 * code. The no-argument Handlers bind to the looper of the thread that builds the fragment.
 */
public class DineChooseFragment extends BasePosFragment implements View.OnClickListener{
    private XRefreshView xRefreshView;
    private GoodsCategoryAdapter categoryAdapter;
    private GoodsAdapter goodsAdapter;
    public DineChoosedAdapter choosedAdapter;
    private DataBaseHelper dataBaseHelper;
    private int currentCateId = 0;//当前分类Id 0为首页
    private final int limit = 200;
    private ImageView iv_progress;
    private PromptDialog promptDialog;
    private ReversePromptDialog promptDialg_reverse;
    private DineActivity dineActivity;
    private List<GoodsBean> goodsBeans;
    public ArrayList<LocalCartBean> choosedBeans;//所有账单的详情
    private TextView btn_reSend, btn_reTcpClient,btn_reTcpClient_pad,tv_sec;
    private FloatingActionButton ff_print;
    private LinearLayout ll_print_order, btn_allTcpClient, ll_replenish_transfer, ll_select_all;
    private TextView tv_transf_kitchen;
    private DrawerLayout drawerLayout;
    public Button btn_transfer, btn_transfer1;
    private Button btn_sure;
    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            // The stop-refresh message is sent after a fixed delay, independent of when
            // getSellOutGoods finishes.
            Message message = Message.obtain();
            message.what = 11;
            handler.sendMessageDelayed(message, CommonFileds.MESSAGE_DELAYED_TIME);
            getSellOutGoods();
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            Message message = Message.obtain();
            // getLocalGoods runs now, on the calling thread, starting at the number of goods
            // already loaded. Only the delivery of its result is delayed.
            message.obj = getLocalGoods(dataBaseHelper, currentCateId, goodsBeans.size());
            message.what = 5;
            handler.sendMessageDelayed(message, CommonFileds.MESSAGE_DELAYED_TIME);
        }
    };
    private XRefreshView.SimpleXRefreshListener simpleGoodsRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            doneCartDetails();
            getSellOutGoods();
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    };
    public ArrayList<CartDetails.MyStampaBean> stampaBeans = new ArrayList<>();//打印纸
    public HashMap<Integer, CartDetails.MyStampaBean> hmStampaBeans = new HashMap<>();//打印纸
    public ArrayList<KitchenBeanNew> alPrintLocalKitchens = new ArrayList<>();
    public boolean isImgView = false;
    private boolean isClickHome = false;
    private long askTime = 0;
    private boolean isOrdering = true;
    public  boolean isReplenish = false;//是否是补单功能
    private boolean isResend = false;
    private HashMap<String, String> hmSelectCartId = new HashMap<>();
    private SimpleMsgShowDialog simpleMsgShowDialog;
    public boolean perTransfer = false;
    public boolean localKitchen = false;
    public boolean clickSwitch = false;
    public boolean clickPrintOrder = false;
    private CartDetails4.LockInfo lock_info = null;//被禁用了哪个功能
    public  int pay_type = 2;
    private CartDetails.IndexInfo index_info;
    private Boolean is_split_del = true;//用来标识是否可以解除合并或者整单删除
    private boolean isFirstAskcartDetails = true;///用来标识是否是第一次请求账单数据
    List<RmkBean> list_rmkName = new ArrayList<>();
    private HashMap<String, PrintersAdapter.ViewHolder> hmBoundStoreorderId = new HashMap<>();
    public HashMap<String, TcpSendStatus> hmTcpSendStatus = new HashMap<>();
    boolean selectAllTransferKitchen = true;
    public boolean isCartPressed;
    /**
     * 转单菜单弹出对话框
     */
    public Dialog transferKitchenDialog;
    View.OnClickListener transferKitchenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_transfer1:
                case R.id.btn_transfer:
                    // The button's current text decides what a click does. During the countdown
                    // the text is str_sure followed by the seconds left, which matches neither
                    // branch. So clicks only act once the text is exactly str_sure.
                    if (btn_transfer.getText().equals(dineActivity.str_transfer_now ) || btn_transfer.getText().equals(dineActivity.str_transfer_local_now)) {
                        transferToKitchen(false, false);
                    } else if (btn_transfer.getText().equals(dineActivity.str_sure)) {
                        transferKitchenComplete();
                    }
                    break;
                case R.id.ll_select_all:
                    selectAllTransferKitchen = !selectAllTransferKitchen;
                    selectAllTransferKitchen(selectAllTransferKitchen);
                    break;
                case R.id.btn_back1:
                    transferKitchenDialog.dismiss();
                    break;
            }
        }
    };
    private int printOrderMenuAfterCartDetailsFlag;//非0代表点击了打印订单的某项
    boolean closeFraFlag;
    public boolean printOrderFlag;//默认没有点击打印订单
    private boolean notSendToKitchen = false;
    private boolean tempFlag = false;

    /**
     * These two messages form a retry loop. Message 1 resets the TCP client; if a printer is
     * selected, it releases the confirm button. If not, message 2 prints everything after 1 s and
     * queues message 1 again 2 s later. The loop repeats about every 3 s until a printer is
     * selected.
     */
    private Handler printerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    boolean isSelect;
                    isSelect = isSelectPrinter();
                    // Tag 1 makes the reconnect click skip the printer-list refresh in
                    // kitchenDialogListener. The tag is also passed on to TCPUtils.resetTcpClient.
                    btn_reTcpClient.setTag(1);
                    btn_reTcpClient.performClick();
                    if (isSelect) {
                        Message message = Message.obtain();
                        message.what = 10;
                        message.obj = 1;
                        countDownHandler_forbit_btnsure.sendMessage(message);
                    } else {
                        printerHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case 2:
                    // Tag 1 marks this click as coming from the retry loop rather than from the
                    // user.
                    btn_allTcpClient.setTag(1);
                    btn_allTcpClient.performClick();
                    printerHandler.sendEmptyMessageDelayed(1, 2000);
                    break;
            }
        }
    };

    private ArrayList<StoreBean.PrinterMsg> notToTargetPrinters = new ArrayList<>();
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            swipeRightMenu.setOrientation(LinearLayoutManager.HORIZONTAL);
            SwipeMenuItem item2 = new SwipeMenuItem(dineActivity)
                    .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setBackground(R.color.color_FF3B30)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setText(dineActivity.str_delete).setTextColor(Color.WHITE).setTextSize(20);

            int width = CommonUtils.dp2px(dineActivity, 10);
            SwipeMenuItem item_blank_reverse = new SwipeMenuItem(dineActivity)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setBackground(R.color.color_FF3B30);
            SwipeMenuItem item_blank_reverse1 = new SwipeMenuItem(dineActivity)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setBackground(R.color.color_FF3B30);

            //分单
            SwipeMenuItem item_gp_split_merge = new SwipeMenuItem(dineActivity)
                    .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setBackground(R.color.color_4CD964)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setText(dineActivity.str_split_order).setTextColor(Color.WHITE).setTextSize(20);
            //设置空白的操作按钮
            SwipeMenuItem item_blank = new SwipeMenuItem(dineActivity)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setBackground(R.color.color_4CD964);
            SwipeMenuItem item_blank1 = new SwipeMenuItem(dineActivity)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setBackground(R.color.color_4CD964);


            // The 10 dp spacers share their button's colour so each action looks padded. The order
            // on the right is spacer, delete, spacer, spacer, split, spacer.
            swipeRightMenu.addMenuItem(item_blank_reverse);//空白操作按钮
            swipeRightMenu.addMenuItem(item2);
            swipeRightMenu.addMenuItem(item_blank_reverse1);//空白操作按钮

            swipeRightMenu.addMenuItem(item_blank);//空白操作按钮
            swipeRightMenu.addMenuItem(item_gp_split_merge);
            swipeRightMenu.addMenuItem(item_blank1);//空白操作按钮
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -4:
                    // The cast result is not used afterwards, so this case changes nothing.
                    if (msg.obj != null && msg.obj instanceof LocalCartBean) {
                        LocalCartBean localCartBean = (LocalCartBean) msg.obj;
                    }
                    break;
                case -2: {//分单
                    // msg.obj must be the Integer position of the swiped row in choosedBeans.
                    int position = (Integer) msg.obj;
                    LocalCartBean bean = choosedBeans.get(position);
                    // A split is only offered for a record with a positive table_flag and a cart
                    // line with a positive cart_id. Otherwise the message is ignored.
                    if (customerBean != null && customerBean.currentDineRecord != null
                            && customerBean.currentDineRecord.table_flag > 0
                            && bean != null && bean.cart_id > 0) {
                        dineActivity.splitOrderDialog.showDialog(customerBean.currentDineRecord.table_flag, bean.cart_id);
                    }
                    break;
                }
                case -1: {//删除
                    int position = (Integer) msg.obj;
                    LocalCartBean bean = choosedBeans.get(position);
                    deleteGood(bean);
                    break;
                }
                case 1:
                    xRefreshView.setVisibility(View.VISIBLE);
                    goodsAdapter.notifyDataSetChanged();
                    iv_progress.setVisibility(View.GONE);
                    break;
                // Case 2 has no break on purpose. After the totals are rebuilt, it runs on into
                // case 3 so the category list is refreshed too. Adding a break here would leave
                // the category counts stale.
                case 2:
                    if (choosedAdapter != null) {
                        // The totals are rebuilt from the whole of choosedBeans every time, so
                        // they are zeroed first. Otherwise each refresh would add onto the
                        // previous sum.
                        customerBean.currentRecord.total = 0.0;
                        customerBean.currentRecord.count = 0;
                        for (LocalCartBean bean : choosedBeans) {
                            RecordBean currentRecord = customerBean.currentRecord;
                            // The int cast runs after each addition, so fractional quantities are
                            // cut off step by step. For example, count 2 plus goods_qty 1.5 gives
                            // 3.
                            currentRecord.count = (int) (currentRecord.count + bean.goods_qty);
                            double currentDinePrice = CommonUtils.getCurrentDinePrice(customerBean, bean.goods_price, bean.rent_price, bean.cuxiao_price);
                            // Each line subtotal is rounded before it is added, and the running
                            // total is rounded again after each addition. For example, 3 × 2.335
                            // is rounded on its own, and then the sum is rounded.
                            double formatNumber = CommonUtils.getFormatNumber(bean.goods_qty * currentDinePrice);
                            customerBean.currentRecord.total = CommonUtils.getFormatNumber(customerBean.currentRecord.total + formatNumber);
                        }
                        setTotal();
                        choosedAdapter.notifyDataSetChanged();
                    }
                    //继续刷新分类
                case 3:
                    if (categoryAdapter != null) {
                        categoryAdapter.notifyDataSetChanged();
                    }
                    break;
                case 4: {
                    // A null list leaves the goods list empty rather than unchanged.
                    List<GoodsBean> list = (List<GoodsBean>) msg.obj;
                    goodsBeans.clear();
                    if (list != null) {
                        goodsBeans.addAll(list);
                    }
                    goodsAdapter.notifyDataSetChanged();
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    break;
                }
                case 5:
                    if (msg.obj != null) {
                        List<GoodsBean> list = (List<GoodsBean>) msg.obj;
                        if (list != null && list.size() > 0) {
                            goodsBeans.addAll(list);
                            goodsAdapter.notifyDataSetChanged();
                        }
                    }
                    // The footer is cleared even when load-more returned nothing.
                    clearFooter();
                    break;
                case 6:
                    try {
                        // On a pad, this case does nothing.
                        if (!CommonFileds.isPad) {
                            ff_print.setVisibility(View.VISIBLE);
                            // For a local kitchen, the reconnect button is hidden and the confirm
                            // button is released at once with count 1.
                            if (localKitchen) {
                                btn_reTcpClient.setVisibility(View.GONE);
                                Message message = Message.obtain();
                                message.what = 10;
                                message.obj = 1;
                                countDownHandler_forbit_btnsure.sendMessage(message);
                            }
                            if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                drawerLayout.openDrawer(Gravity.RIGHT);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    isCartPressed = false;
                    hmGoodsUpdateTimeStr.clear();
                    choosedAdapter.notifyDataSetChanged();
                    break;
                case 8:
                    dineActivity.currentDineRecord = null;
                    if (closeFraFlag) {
                        // After 1 s, the fragment leaves only if the transfer list is non-null and
                        // empty. A null list keeps the user on this screen.
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                getTransferChoosedBeansNoAdapter();
                                if (transferChoosedBeans != null && transferChoosedBeans.size() == 0) {
                                    dineActivity.dineFragment.doChangeTable();
                                    dineActivity.changeAndBack();
                                }
                            }
                        }.sendEmptyMessageDelayed(1, 1000);
                    }
                    promptDialog.dismiss();
                    printOrderFlag = false;
                    simpleMsgShowDialog.showDialog();
                    break;
                case 9:
                    promptDialog.showDialog(102, dineActivity.tip_print_order_menu, CommonFileds.DialogType.TYPE_CONFIRM);
                    break;
                case 10:
                    automaticPrint();
                    break;
                case 11:
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    break;
            }
        }
    };

    private boolean isSetted = false;//用来标识是否是第一次进来调用自动打印;true表示小票和标签等已经打印过或者已经监听;防止多次
    public ArrayList<String> insideGoodsList = new ArrayList<>();
    private String insideGoodsFlag = null;//用来记录内部购自提
    public ArrayList<CreateOrderRequest.CartGoods> alCartGoods = new ArrayList<>();//用来记录所有的添加菜品到购物车里面去的,有多个相同的菜品的时候使用的
    /**
     * 转单确认的弹窗
     */
    View.OnClickListener kitchenDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_reSend:
                    transferKitchenDialog.dismiss();
                    // Resending takes two passes. With needGetPostList false, this branch only
                    // requests the printer list and returns. The resend itself runs only when it
                    // is entered again with the flag already true, and the flag is then reset to
                    // false.
                    if (CommonFileds.posFragment!=null) {
                        //先判断打印机是否有变更
                        if(!CommonFileds.posFragment.needGetPostList){
                            CommonFileds.posFragment.needGetPostList = true;
                            CommonFileds.posFragment.getPOSListFromServer(v);
                            return;
                        }

                        CommonFileds.posFragment.needGetPostList = false;
                        //刷新打印机
                        isResend = true;
                        localKitchen = false;
                        dineActivity.initPrinter();
                        // The selected cart ids are copied into a map keyed and valued by the same
                        // id. Repeated ids collapse to one entry.
                        hmSelectCartId.clear();
                        for (String s : alSelectCartId) {
                            hmSelectCartId.put(s, s);
                        }
                        // Pending countdown ticks from an earlier round are removed before a new
                        // transfer starts, so an old countdown cannot auto-confirm this one.
                        if(countDownHandler_forbit_btnsure!=null){
                            countDownHandler_forbit_btnsure.removeMessages(10);
                        }
                        if (countDownHandler != null) {
                            countDownHandler.removeMessages(1);
                        }
                        transferKitchenStep1();
                    }
                    break;
                case R.id.btn_reTcpClient:
                case R.id.btn_reTcpClient_pad:
                    //先获取打印机是否有变更
                    int tag;
                    // A view without a tag makes the int cast throw. Such a click is then treated
                    // as tag 0, a user click.
                    try {
                        tag = (int) v.getTag();
                    } catch (Exception e) {
                        e.printStackTrace();
                        tag = 0;
                    }
                    if (CommonFileds.posFragment != null) {
                        // A user click first refreshes the printer list and stops. Only tag 1, or
                        // a second click after the refresh, goes on to reset the TCP client.
                        if (!CommonFileds.posFragment.needGetPostList && tag != 1) {
                            CommonFileds.posFragment.needGetPostList = true;
                            CommonFileds.posFragment.getPOSListFromServer(null);
                            return;
                        }
                        CommonFileds.posFragment.needGetPostList = false;
                        int tmpTag = 0;
                        try {
                            tmpTag = (int) v.getTag();
                        } catch (Exception e) {
                        }
                        TCPUtils.resetTcpClient(dineActivity, tmpTag);
                        // Setting the tag to -1 means the next click on this view is treated as a
                        // user click again.
                        v.setTag(-1);
                    }
                    break;
                case R.id.ll_print_order:
                    printOrderMenuAfterCartDetailsFlag = 1;
                    donePrintOrderMenuAfterCartDetails();
                    break;
                case R.id.btn_allTcpClient://平板打印所有打印机按钮
                    // The two sends are wrapped separately, so a failure while sending to the
                    // printers does not skip sending to the manager.
                    try {
                        sendOrderToPrinter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        sendOrderToManager();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.ll_replenish_transfer:
                    promptDialg_reverse.cancelOnTouch = true;
                    promptDialg_reverse.showDialog(3, dineActivity.str_tip_replenish, CommonFileds.DialogType.TYPE_CONFIRM);
                    break;
            }
        }
    };

    private boolean is_click_float_dialog = true;//默认可以连续点


    public CustomerDineBean customerBean;
    ArrayList<LocalCartBean> alSelectBean = new ArrayList<>();
    ArrayList<String> alSelectCartId = new ArrayList<>();
    public HashMap<String, String> hmGoodsUpdateTimeStr = new HashMap<>();
    public ArrayList<LocalCartBean> transferChoosedBeans;
    HashMap<String, Integer> hmCartId = new HashMap<>();

    /**
     * 转单步骤
     */
    public int transferKitchenStep = 1;


    ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
    int handleCartGoodsN = 0;
    Handler handleCartGoodsNHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The cart is replaced before the print-paper data, and the automatic transfer click
            // comes after both. This way the transfer and handlePrintOrder see the new response.
            CartDetails4.CartDetailsResponse cartDetailsResponse = (CartDetails4.CartDetailsResponse) msg.obj;
            {//处理购物车的数据 开始
                choosedBeans.clear();
                if (cartDetailsResponse.list != null) {
                    choosedBeans.addAll(cartDetailsResponse.list);
                }
                choosedAdapter.selectedBean = choosedBeans.get(0);
                if (cartDetailsResponse.index_info != null) {
                    addCouponSuccess(cartDetailsResponse.index_info.card_price_all, cartDetailsResponse.index_info.card_arr);
                }
            }//处理购物车的数据 结束
            {//处理打印纸的数据 开始
                clearStampaBeans();
                if (cartDetailsResponse.printing_arr != null) {
                    addStampaToCartDetail(cartDetailsResponse.printing_arr);
                }
            }//处理打印纸的数据 结束

            if (customerBean.currentDineRecord.isAuto) {//自动转单
                tv_transf_kitchen.performClick();//点击转到厨房去/转单
            }

            handlePrintOrder();
        }
    };

    public List<String> alNames = new ArrayList<>();
    private List<TangShiTag> alTangshiTag = new ArrayList<>();
    public List<TangShiTag> alTangshiTagAll = new ArrayList<>();
    private HashMap<String, TangShiTag> hmTangshiTag = new HashMap<>();
    public List<TangShiTag> alTangshiTagAll_store = new ArrayList<>();
    private boolean isNew = false;
    int countDownNumber = 2;
    //倒计时结束后打印全部并检查打印机
    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int count = ((Integer) msg.obj) - 1;
            if (count == 0) {
                tv_sec.setVisibility(View.GONE);
                btn_allTcpClient.performClick();
                printerHandler.sendEmptyMessageDelayed(1, 2000);
            } else {
                tv_sec.setText("" + count);
                msg = Message.obtain();
                msg.what = 1;
                msg.obj = count;
                countDownHandler.sendMessageDelayed(msg, 1000);
            }
            super.handleMessage(msg);
        }
    };
    //倒计时期间禁用确定按钮
    Handler countDownHandler_forbit_btnsure = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int count = ((Integer) msg.obj) - 1;
            if (count == 0) {
                dineActivity.forbit_btnsure = false;
                setBtnsureEnable(true);
                if (btn_sure != null) {
                    btn_sure.setText(dineActivity.str_sure);
                } else {
                    btn_transfer.setText(dineActivity.str_sure);
                }
                // This drops any tick still queued under what 10, so a second countdown running
                // alongside cannot confirm the transfer twice.
                countDownHandler_forbit_btnsure.removeMessages(10);
                if (!localKitchen) {
                    transferKitchenComplete();
                }
            } else {
                if (btn_sure != null) {
                    btn_sure.setText(dineActivity.str_sure + " " + count + " ");
                } else {
                    btn_transfer.setText(dineActivity.str_sure + " " + count + " ");
                }
                setBtnsureEnable(false);
                msg = Message.obtain();
                msg.what = 10;
                msg.obj = count;
                countDownHandler_forbit_btnsure.sendMessageDelayed(msg, 1000);
            }
            super.handleMessage(msg);
        }
    };
    private ArrayList<TheUserVoucher> userStampaVouchers = new ArrayList<>();
    public HashMap<String, GetCardBySn.CardBean> hmCardBeans = new HashMap<>();
    boolean needCountDownTimerStart = true;
    /**
     * The timer runs 10 s in 1 s ticks; only onFinish acts.
     */
    CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            long seconds = millisUntilFinished / 1000;
        }

        @Override
        public void onFinish() {
            countDownTimer.cancel();
            if (promptDialog != null) {
                // A dialog with flag 104 still showing stays open when the printer is not
                // connected, and its cancel and confirm buttons are shown for a reprint. Any other
                // dialog is simply dismissed.
                if (promptDialog.isShowing() && promptDialog.getFlag() == 104) {
                    if (CommonFileds.myPrinterStatus != CommonFileds.PRINTER_STATUS.PRINTER_CONNECTED) {
                        promptDialog.ll_cancel.setVisibility(View.VISIBLE);
                        promptDialog.ll_confirm.setVisibility(View.VISIBLE);
                        promptDialog.tv_msg.setText(dineActivity.str_sure_reprint);
                    } else {
                        promptDialog.dismiss();
                    }
                } else {
                    promptDialog.dismiss();
                }
            }
        }
    };
    String scanMemappid = "";
    String scanPaperSn = "";
    String stores_id = "";
}
