package com.jalridor.pos.dine.fragment;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;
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
import com.jalridor.pos.order.bean.GoodsCategoryBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.TangShiTag;
import com.jalridor.pos.order.bean.TcpSendStatus;
import com.mellaDor.TCPUtils;
import com.view.recycleview.view.XRefreshView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {

    private LinearLayout ll_print_order;
    private LinearLayout ll_replenish_transfer;
    private TextView tv_transf_kitchen;
    private ReversePromptDialog promptDialg_reverse;
    /**
     * Each action gets a 10 dp pad of the same color on both sides. Items are added left to right
     * as delete, then split.
     */
    private SwipeMenuCreator swipeMenuCreator=new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            swipeRightMenu.setOrientation(LinearLayout.HORIZONTAL);
            SwipeMenuItem deleteItem = new SwipeMenuItem(dineActivity).setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setBackground(R.color.color_FF3B30).setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setText(dineActivity.str_delete).setTextColor(Color.WHITE).setTextSize(20);
            // This pad width is in pixels, converted from 10 dp so the padding looks the same on
            // screens of any density.
            int dp2px = CommonUtils.dp2px(dineActivity, 10.0F);
            SwipeMenuItem deleteLeftPad = new SwipeMenuItem(dineActivity).setWidth(dp2px)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setBackground(R.color.color_FF3B30);
            SwipeMenuItem deleteRightPad = new SwipeMenuItem(dineActivity).setWidth(dp2px)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setBackground(R.color.color_FF3B30);
            SwipeMenuItem splitItem = new SwipeMenuItem(dineActivity).setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setBackground(R.color.color_4CD964).setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setText(dineActivity.str_split_order).setTextColor(Color.WHITE).setTextSize(20);
            SwipeMenuItem splitLeftPad = new SwipeMenuItem(dineActivity).setWidth(dp2px)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setBackground(R.color.color_4CD964);
            SwipeMenuItem splitRightPad = new SwipeMenuItem(dineActivity).setWidth(dp2px)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setBackground(R.color.color_4CD964);
            swipeRightMenu.addMenuItem(deleteLeftPad);
            swipeRightMenu.addMenuItem(deleteItem);
            swipeRightMenu.addMenuItem(deleteRightPad);
            swipeRightMenu.addMenuItem(splitLeftPad);
            swipeRightMenu.addMenuItem(splitItem);
            swipeRightMenu.addMenuItem(splitRightPad);
        }
    };
    private DrawerLayout drawerLayout;
    private ImageView iv_progress;
    private FloatingActionButton ff_print;
    public Button btn_transfer;
    public Button btn_transfer1;
    private Button btn_sure;
    public DineChoosedAdapter choosedAdapter;
    private XRefreshView xRefreshView;
    private TextView tv_sec;
    private LinearLayout ll_select_all;
    private GoodsCategoryAdapter categoryAdapter;
    private GoodsAdapter goodsAdapter;
    private PromptDialog promptDialog;
    private SimpleMsgShowDialog simpleMsgShowDialog;
    private TextView btn_reSend;
    private TextView btn_reTcpClient;
    private TextView btn_reTcpClient_pad;
    private LinearLayout btn_allTcpClient;
    public Dialog transferKitchenDialog;
    private int currentCateId=0;
    private final int limit=200;
    public boolean isCartPressed;
    public ArrayList<CartDetails.MyStampaBean> stampaBeans =new ArrayList<>();
    public HashMap<Integer, CartDetails.MyStampaBean> hmStampaBeans=new HashMap<>();
    public ArrayList<KitchenBeanNew> alPrintLocalKitchens=new ArrayList<>();
    public boolean isImgView =false;
    private boolean isClickHome =false;
    private long askTime =0;
    private boolean isOrdering =true;
    public boolean isReplenish=false;
    private boolean isResend=false;
    private HashMap<String,String> hmSelectCartId=new HashMap<>();
    public boolean perTransfer =false;
    public boolean localKitchen=false;
    public boolean clickSwitch=false;
    public boolean clickPrintOrder=false;
    private CartDetails4.LockInfo lock_info=null;
    public int pay_type=2;

    private Boolean is_split_del = true;
    private boolean isFirstAskcartDetails=true;

    List<RmkBean> list_rmkName=new ArrayList<>();

    private HashMap<String, PrintersAdapter.ViewHolder> hmBoundStoreorderId=new HashMap<>();
    public HashMap<String, TcpSendStatus> hmTcpSendStatus=new HashMap<>();

    boolean selectAllTransferKitchen = true;
    View.OnClickListener transferKitchenClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_back1:
                    transferKitchenDialog.dismiss();
                    break;
                case R.id.btn_transfer:
                case R.id.btn_transfer1:
                    // The action is chosen by btn_transfer's current label, even when
                    // btn_transfer1 was tapped. The label must match one of these strings exactly,
                    // or the click does nothing.
                    if(btn_transfer.getText().equals(dineActivity.str_transfer_now) ||btn_transfer.getText().equals(dineActivity.str_transfer_local_now)  ){
                        transferToKitchen(false,false);
                    }else if(btn_transfer.getText().equals(dineActivity.str_sure)){
                        transferKitchenComplete();
                    }
                    break;
                case R.id.ll_select_all:
                    // Each tap flips between selecting all and selecting none.
                    selectAllTransferKitchen = !selectAllTransferKitchen;
                    selectAllTransferKitchen(selectAllTransferKitchen);
                    break;
            }
        }
    };
    private boolean notSendToKitchen=false;
    private boolean tempFlag=false;
    private Handler printerHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // This is a retry loop. what=1 resets the TCP client and checks for a selected
            // printer. If none is selected, what=2 resends to all printers after 1 s and schedules
            // another check 2 s later. This repeats until isSelectPrinter() returns true.
            int what = msg.what;
            if (what == 1) {
                boolean printerSelected = isSelectPrinter();
                // Tag 1 makes the reconnect click go straight to the reset branch. It skips the
                // POS list refetch, which needs a second click.
                btn_reTcpClient.setTag(1);
                btn_reTcpClient.performClick();
                if (printerSelected) {
                    Message message = Message.obtain();
                    message.what = 10;
                    // obj 1 makes the confirm-button countdown end on its first message.
                    message.obj = 1;
                    countDownHandler_forbit_btnsure.sendMessage(message);
                } else {
                    printerHandler.sendEmptyMessageDelayed(2, 1000L);
                }
            } else if (what == 2) {
                btn_allTcpClient.setTag(1);
                btn_allTcpClient.performClick();
                printerHandler.sendEmptyMessageDelayed(1, 2000L);
            }
        }
    };
    private XRefreshView.SimpleXRefreshListener simpleGoodsRefreshListener=new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            doneCartDetails();
            getSellOutGoods();
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    };
    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener=new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            // Pull-to-refresh here only stops the indicator after the delay and reloads sold-out
            // goods. It does not reload the local goods list.
            Message message = Message.obtain();
            message.what = 11;
            handler.sendMessageDelayed(message, CommonFileds.MESSAGE_DELAYED_TIME);
            getSellOutGoods();
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            Message message = Message.obtain();
            // The current list size is the offset for the next page, so goodsBeans must hold only
            // what was loaded for currentCateId.
            message.obj = getLocalGoods(dataBaseHelper, currentCateId, goodsBeans.size());
            message.what = 5;
            handler.sendMessageDelayed(message, CommonFileds.MESSAGE_DELAYED_TIME);
        }
    };
    private DineActivity dineActivity;
    private Context context;
    private Gson gson;
    public  CustomerDineBean customerBean;
    private StringBuffer sb;
    private SimpleDateFormat sdf ;
    private SimpleDateFormat sdf1 ;
    private DataBaseHelper dataBaseHelper;
    private SimpleDateFormat dateFormat;
    private Date date;
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages with negative what values carry an Integer adapter position in obj. That
            // position must be a valid index into choosedBeans.
            switch (msg.what) {
                case -4:
                    if (msg.obj != null && msg.obj instanceof LocalCartBean) {
                        LocalCartBean cartBean = (LocalCartBean) msg.obj;
                    }
                    break;
                case -2: {
                    int position = (Integer) msg.obj;
                    LocalCartBean bean = choosedBeans.get(position);
                    // Splitting needs both a table with table_flag > 0 and a saved cart line with
                    // cart_id > 0. Otherwise the tap is ignored.
                    if (customerBean != null && customerBean.currentDineRecord != null
                            && customerBean.currentDineRecord.table_flag > 0
                            && bean != null && bean.cart_id > 0) {
                        dineActivity.splitOrderDialog.showDialog(customerBean.currentDineRecord.table_flag, bean.cart_id);
                    }
                    break;
                }
                case -1: {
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
                case 2:
                    if (choosedAdapter != null) {
                        // Count and total are rebuilt from zero on every refresh, so repeated
                        // messages never add up twice. Each line is rounded before it is added.
                        // For example, qty 2 at a dine price of 12.5 adds 25.0. Count adds
                        // goods_qty cut to int at each step.
                        customerBean.currentRecord.total = 0.0;
                        customerBean.currentRecord.count = 0;
                        for (LocalCartBean bean : choosedBeans) {
                            RecordBean currentRecord = customerBean.currentRecord;
                            currentRecord.count = (int) (currentRecord.count + bean.goods_qty);
                            double currentDinePrice = CommonUtils.getCurrentDinePrice(customerBean,
                                    bean.goods_price, bean.rent_price, bean.cuxiao_price);
                            double lineTotal = CommonUtils.getFormatNumber(bean.goods_qty * currentDinePrice);
                            customerBean.currentRecord.total = CommonUtils.getFormatNumber(customerBean.currentRecord.total + lineTotal);
                        }
                        setTotal();
                        choosedAdapter.notifyDataSetChanged();
                    }
                    // no break: continues into case 3
                case 3:
                    if (categoryAdapter != null) {
                        categoryAdapter.notifyDataSetChanged();
                    }
                    break;
                case 4: {
                    // This replaces the whole goods list, while case 5 appends a page. In both
                    // cases the refresh and load-more indicators are stopped or cleared.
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
                    clearFooter();
                    break;
                case 6:
                    try {
                        // The print drawer is opened only on phone layouts. For a local kitchen,
                        // the reconnect button is hidden and the confirm button is released at
                        // once. Any exception here is caught, so a failed drawer open does not
                        // break message handling.
                        if (!CommonFileds.isPad) {
                            ff_print.setVisibility(View.VISIBLE);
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
                    // The cart-press state and the stored update times are cleared together, so
                    // the adapter redraws without stale timestamps.
                    hmGoodsUpdateTimeStr.clear();
                    choosedAdapter.notifyDataSetChanged();
                    break;
                case 8:
                    dineActivity.currentDineRecord = null;
                    // The check runs 1 s later, so the transfer list is rebuilt from the latest
                    // cart. The screen leaves the table only when nothing is left to transfer.
                    if (closeFraFlag) {
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                getTransferChoosedBeansNoAdapter();
                                if (transferChoosedBeans != null && transferChoosedBeans.size() == 0) {
                                    dineActivity.dineFragment.doChangeTable();
                                    dineActivity.changeAndBack();
                                }
                            }
                        }.sendEmptyMessageDelayed(1, 1000L);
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
    private List<GoodsCategoryBean> categoryBeans;
    public ArrayList<LocalCartBean> choosedBeans;

    public ArrayList<LocalCartBean> transferChoosedBeans;
    private ArrayList<LocalCartBean> transferdBeans;
    public  ArrayList<GetCardBySn.CardBean> cardBeans;
    private List<GoodsBean> goodsBeans;
    private boolean isSetted=false;
    public ArrayList<String> insideGoodsList=new ArrayList<>();//内码
    private String insideGoodsFlag=null;
    public ArrayList<CreateOrderRequest.CartGoods> alCartGoods = new ArrayList<>();

    private int  px_5,px_12;
    private ArrayList<StoreBean.PrinterMsg> notToTargetPrinters =new ArrayList<>();

    private String str_wait_num;
    private String str_order_sn;
    private String str_order_id;
    private String str_create_time;
    private String str_pay_time;
    private String str_cashier;
    private String str_pos;

    View.OnClickListener kitchenDialogListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_allTcpClient:
                    // Each send has its own try block, so a failure sending to the printers does
                    // not stop the send to the manager.
                    try {
                        sendOrderToPrinter();
                    	} catch (Exception e1) {
						e1.printStackTrace();
					}
                    try {
                        sendOrderToManager();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    break;
                case R.id.btn_reSend:
                    transferKitchenDialog.dismiss();
					if(CommonFileds.posFragment!=null) {
					// This uses the same two-click flow as reconnect. The first click refreshes
					// the POS list, and the second performs the resend.
					if(!CommonFileds.posFragment.needGetPostList) {
						CommonFileds.posFragment.needGetPostList = true;
						CommonFileds.posFragment.getPOSListFromServer(v);
					}else{
						CommonFileds.posFragment.needGetPostList = false;
						isResend=true;
						localKitchen=false;
						dineActivity.initPrinter();
						// The selection map is rebuilt from the current list, so cart ids from an
						// earlier transfer are not carried into the resend.
						hmSelectCartId.clear();
						for(String kitchenCartId:alSelectCartId){
							hmSelectCartId.put(kitchenCartId,kitchenCartId);
						}
						// Both countdowns are stopped before the resend restarts step 1. A stale
						// tick could otherwise enable the button or complete the transfer partway
						// through.
						if (countDownHandler_forbit_btnsure != null) {
							countDownHandler_forbit_btnsure.removeMessages(10);
						}
						if (countDownHandler != null) {
							countDownHandler.removeMessages(1);
						}
						transferKitchenStep1();
					}
					}
                    break;
                case R.id.btn_reTcpClient:
                case R.id.btn_reTcpClient_pad:
                	// The button tag selects the client to reset. A missing or non-Integer tag is
                	// treated as 0.
                	int flag;
					try {
						flag=(int)v.getTag();
					} catch (Exception e1) {
						flag=0;
						e1.printStackTrace();
					}
					
					if(CommonFileds.posFragment!=null) {
					// This is a two-click flow. The first click, unless the tag is 1, only fetches
					// the POS list and sets needGetPostList. The next click clears the flag and
					// resets the client.
					if(!CommonFileds.posFragment.needGetPostList && flag!=1) {
						CommonFileds.posFragment.needGetPostList = true;
						CommonFileds.posFragment.getPOSListFromServer(null);
					}else{
						CommonFileds.posFragment.needGetPostList = false;
						int post1= flag;
						try {
							post1 = (int) v.getTag();
						} catch (Exception e) {
						}
						TCPUtils.resetTcpClient(dineActivity, post1);
						// The tag is set to -1 after use. A later manual click then takes the
						// refetch path again instead of reusing an old client number.
						v.setTag(-1);
					}
					}
                    break;
                case R.id.ll_print_order:
                    printOrderMenuAfterCartDetailsFlag=1;
                    donePrintOrderMenuAfterCartDetails();
                    break;
                case R.id.ll_replenish_transfer:
                    promptDialg_reverse.cancelOnTouch =true;
                    promptDialg_reverse.showDialog(3, dineActivity.str_tip_replenish, CommonFileds.DialogType.TYPE_CONFIRM);
                    break;
            }
        }
    };
    private boolean is_click_float_dialog=true;

    ArrayList<LocalCartBean> alSelectBean =new ArrayList<>();
    ArrayList<String> alSelectCartId =new ArrayList<>();
    public HashMap<String,String> hmGoodsUpdateTimeStr=new HashMap<>();
    HashMap<String,Integer> hmCartId=new HashMap<>();
    public  int transferKitchenStep=1;
    ExecutorService singleThreadPool= Executors.newSingleThreadExecutor();
    int handleCartGoodsN =0;
    Handler handleCartGoodsNHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // This replaces the cart with the server response. obj must be a non-null
            // CartDetailsResponse, and currentDineRecord must be set. The first line becomes the
            // selected one.
            CartDetails4.CartDetailsResponse response=(CartDetails4.CartDetailsResponse)msg.obj;
            choosedBeans.clear();
            if(response.list!=null){
                choosedBeans.addAll(response.list);
            }
            if(!choosedBeans.isEmpty()) {
                choosedAdapter.selectedBean=choosedBeans.get(0);
            }
            if(response.index_info!=null) {
                addCouponSuccess(response.index_info.card_price_all, response.index_info.card_arr);
            }
            // Old stamp data is cleared before the response's printing_arr is added, so lines
            // removed on the server do not stay on screen.
            clearStampaBeans();
            if(response.printing_arr!=null) {
                addStampaToCartDetail(response.printing_arr);
            }
            // For auto records, the kitchen transfer starts by itself after every cart reload.
            if(customerBean.currentDineRecord.isAuto) {
                tv_transf_kitchen.performClick();
            }
            handlePrintOrder();
        }
    };
    public List<String> alNames=new ArrayList<>();
    private List<TangShiTag> alTangshiTag=new ArrayList<>();
    public List<TangShiTag> alTangshiTagAll=new ArrayList<>();
    private HashMap<String, TangShiTag> hmTangshiTag=new HashMap<>();
    public List<TangShiTag> alTangshiTagAll_store=new ArrayList<>();
    private boolean isNew=false;
    /**
     * The fragment registers itself on customerBean as its last fragment. It takes the category
     * from the last saved session, and a null saved name becomes "".
     */
    public DineChooseFragment(DineActivity dineActivity, CustomerDineBean customerBean) {
        context=this.dineActivity=dineActivity;
        this.gson = new Gson();
        this.customerBean=customerBean;
        this.sb=new StringBuffer();
        // Two display formats use dots, while dateFormat uses the dashed yyyy-MM-dd HH:mm:ss form.
        // These patterns are not interchangeable.
        this.sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        this.sdf1 = new SimpleDateFormat("yyyy.MM.dd");
        customerBean.lastFragment=this;
        this.dataBaseHelper = DataBaseHelper.getInstance(dineActivity);
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.date = new Date();
        CommonFileds.currentPos.pos_cate_id=SessionManager.getLastPosCateId(dineActivity);
        String pos_cate_name=SessionManager.getLastPosCateName(dineActivity);
        if(pos_cate_name!=null){
            CommonFileds.currentPos.pos_cate_name=pos_cate_name;
        }else{
            CommonFileds.currentPos.pos_cate_name="";
        }
        currentCateId=CommonFileds.currentPos.pos_cate_id;
        categoryBeans = new ArrayList<>();

        this.choosedBeans = new ArrayList<>();
        this.transferChoosedBeans = new ArrayList<>();
        this.transferdBeans = new ArrayList<>();
        this.cardBeans = new ArrayList<>();
        goodsBeans = new ArrayList<>();
        px_5= CommonUtils.dip2px(context, 5);
        px_12= CommonUtils.dip2px(context, 12);
        initCartCountAnimation();

        str_wait_num=context.getString(R.string.str_wait_num);
        str_order_sn=context.getString(R.string.str_order_sn);
        str_order_id=context.getString(R.string.str_order_id);
        str_create_time=context.getString(R.string.str_create_time);
        str_pay_time=context.getString(R.string.str_pay_time);
        str_cashier=context.getString(R.string.str_cashier);
        str_pos=context.getString(R.string.str_pos);
        str_dialogue_id=context.getString(R.string.str_dialogue_id);
        str_payment=context.getString(R.string.str_payment);
        str_member_name=context.getString(R.string.str_member_name2);
        str_total_money2=context.getString(R.string.str_total_money2);
        str_paid_amount=context.getString(R.string.str_paid_amount);
        str_change2=context.getString(R.string.str_change2);
        // Some labels get a full-width colon appended here and others do not. Callers rely on
        // which ones already include it.
        str_cash_coupon=context.getString(R.string.str_cash_coupon)+"：";
        str_printing=context.getString(R.string.str_printing);
        str_charge=context.getString(R.string.str_charge);
        str_order_type=context.getString(R.string.str_order_type);
        str_refunds_operator=context.getString(R.string.str_refunds_operator);//退款操作人
        str_refunds_time=context.getString(R.string.str_refunds_time);//退款时间
        str_refunds_amount=context.getString(R.string.str_refunds_amount);//退款金额
        str_table_name=context.getString(R.string.str_table_name)+"："; //桌位名
        str_service_fee_included=context.getString(R.string.str_service_fee_included)+"：";//"含服务费";
        str_meal_number=context.getString(R.string.str_meal_number);//取餐号
        str_order_number=context.getString(R.string.str_order_number);//外卖单号
        str_phone=context.getString(R.string.str_phone);//电话
        str_addr=context.getString(R.string.str_addr);//地址
        str1=context.getString(R.string.str_total);//总计
        str2=context.getString(R.string.str_charge);//收款
        str_change=context.getString(R.string.str_change);//找零
        strReprint=context.getString(R.string.strReprint);//重印
        str_pos_id=context.getString(R.string.str_dialogue_id);//终端号
        str_cash_type=context.getString(R.string.str_cash_type);//付款类型
        str_refunds2=context.getString(R.string.str_refunds2)+"：";//退款
        str_surplus=context.getString(R.string.str_surplus);//剩余
        str_print_time=context.getString(R.string.str_print_time)+"：";//打印日期
        str_good_common=context.getString(R.string.str_good_common)+"：";// "商品合计";
        str_store_common=context.getString(R.string.str_store_common)+"：";// "商家合计";
        str_exchange_rate=context.getString(R.string.str_exchange_rate)+"：";// "汇率";
        str_commission=context.getString(R.string.str_commission)+"：";// "手续费"
        str_pay_money2=context.getString(R.string.str_pay_money2)+"：";// "支付金额";
        str_handling_rate=context.getString(R.string.str_handling_rate)+"：";// "手续费(比例)";
        str_refunds_part=context.getString(R.string.str_refunds_part);//部分退款
        str_refunds_all=context.getString(R.string.str_refunds_all);//整体退款
        str_refund_payment_method =context.getString(R.string.str_refund_payment_method)+"：";//退款支付方式
        str_refunds_amount=context.getString(R.string.str_refunds_amount);//退款金额
        str_refund_style=context.getString(R.string.str_refund_style)+"：";//退款方式
        str_kitchen_packet_oversize=context.getString(R.string.str_kitchen_packet_oversize);

    }

    private CartDetails.IndexInfo index_info;

    public boolean printOrderFlag;

    private int printOrderMenuAfterCartDetailsFlag;

    Handler countDownHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the seconds left before this tick, and each message takes one off.
            // For example, obj 3 shows "2", then "1", then fires on the third message. A start
            // value of 1 fires at once. The start value must be at least 1, or the count never
            // reaches zero and keeps rescheduling.
            int remaining = ((Integer) msg.obj) - 1;
            if (remaining == 0) {
                tv_sec.setVisibility(View.GONE);
                // When the countdown ends, it sends everything to every printer. After 2 s,
                // printerHandler checks whether a printer got selected.
                btn_allTcpClient.performClick();
                printerHandler.sendEmptyMessageDelayed(1, 2000L);
            } else {
                tv_sec.setText("" + remaining);
                msg = Message.obtain();
                msg.what = 1;
                msg.obj = remaining;
                countDownHandler.sendMessageDelayed(msg, 1000L);
            }
            super.handleMessage(msg);
        }
    };
    Handler countDownHandler_forbit_btnsure=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // This works the same way as countDownHandler, but it holds the confirm button
            // disabled. Callers that pass obj 1 release the button on the first message with no
            // visible countdown.
            int remaining = ((Integer) msg.obj) - 1;
            // At zero, the button is re-enabled and relabelled. In the non-local case the transfer
            // completes on its own, without a second tap.
            if (remaining == 0) {
                dineActivity.forbit_btnsure = false;
                setBtnsureEnable(true);
                // btn_sure may not exist in this layout, so the label goes on btn_transfer
                // instead.
                if (btn_sure != null) {
                    btn_sure.setText(dineActivity.str_sure);
                } else {
                    btn_transfer.setText(dineActivity.str_sure);
                }
                // Pending what=10 messages are dropped, so no older countdown can relabel or
                // disable the button after it has been released.
                countDownHandler_forbit_btnsure.removeMessages(10);
                if (!localKitchen) {
                    transferKitchenComplete();
                }
            } else {
                if (btn_sure != null) {
                    btn_sure.setText(dineActivity.str_sure + " " + remaining + " ");
                } else {
                    btn_transfer.setText(dineActivity.str_sure + " " + remaining + " ");
                }
                setBtnsureEnable(false);
                msg = Message.obtain();
                // Every step reuses what=10, so removeMessages(10) elsewhere can cancel the whole
                // countdown.
                msg.what = 10;
                msg.obj = remaining;
                countDownHandler_forbit_btnsure.sendMessageDelayed(msg, 1000L);
            }
            super.handleMessage(msg);
        }
    };
    int countDownNumber=2;

    private ArrayList<TheUserVoucher> userStampaVouchers=new ArrayList<>();

    public HashMap<String, GetCardBySn.CardBean> hmCardBeans=new HashMap<>();
    boolean needCountDownTimerStart=true;
    /**
     * This gives a 10 s window with 1 s ticks, and only onFinish acts.
     */
    CountDownTimer countDownTimer=new CountDownTimer(10000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            long seconds = millisUntilFinished / 1000L;
        }

        @Override
        public void onFinish() {
            countDownTimer.cancel();
            if (promptDialog != null) {
                // When the dialog 104 timer runs out, a disconnected printer switches the dialog
                // to a reprint prompt with both buttons. In every other case the dialog simply
                // closes.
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
    String scanMemappid="";
    String scanPaperSn="";

    String stores_id="";

    boolean closeFraFlag;
}
