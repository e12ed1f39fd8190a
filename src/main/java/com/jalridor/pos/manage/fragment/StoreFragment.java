/*
 * Shows the stores the signed-in user can choose from in a grid with pull-to-refresh, and opens
 * the chosen store in the hosting activity. When the view is created it loads stores cached in the
 * local database and shows them at once, then fetches a fresh list from the server whenever the
 * network is up. A successful fetch replaces the list in place, rewrites the cache and runs
 * showData, which may enter a store automatically. Entering a store (showData, openStore or the
 * handler) clears per-store caches when the store differs from the saved current_store_id, applies
 * the store's POS language and passes the bean to changeFragment. Two main-thread Handlers stop
 * refresh animations, refresh the adapter and delay the automatic entry.
 */
package com.jalridor.pos.manage.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.adapter.StoreAdapter;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.manage.bean.StoreRequest;
import com.jalridor.pos.manage.bean.StoreResponse;
import com.view.recycleview.view.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 选择门店界面
 */
public class StoreFragment extends BasePosFragment {
    /**
     * Built in initValue with the column count; it must exist before initXRefreshView hands it to
     * the RecyclerView.
     */
    private GridLayoutManager gridLayoutManager;
    private XRefreshView xRefreshView;
    private RecyclerView recyclerView;
    private EditText et_search;
    /**
     * Null when the no-argument constructor was used; onCreateView then takes
     * CommonFileds.manageActivity before anything else reads it.
     */
    private ManageActivity context;

    /**
     * initValue replaces this with a new dialog, so the one made in the constructor is not the one
     * shown.
     */
    private WaitDialog waitDialog;

    /**
     * 间距
     */
    private int spacing;

    /**
     * 1/2间距
     */
    private int halfSpacing;

    /**
     * 每行显示几个
     */
    private int columns;

    /**
     * userId is sent in the StoreRequest and sessionId as the first argument of getStoresList;
     * both are read once in initValue.
     */
    private String userId;
    private String sessionId;
    private SessionManager sessionManager;
    /**
     * Handed to StoreAdapter at construction and afterwards only cleared or appended to, never
     * reassigned; an empty list means nothing has been shown yet, which decides whether failures
     * show the full prompt.
     */
    private ArrayList<StoreBean> storeBeans;
    private StoreAdapter storeAdapter;
    private TextView tv_prompt,tv_msg,tv_update;
    /**
     * Reloaded by getString after a language change so later prompts and toasts use the new
     * language.
     */
    private String str_ask_fail,str_click_refresh, str_bad_net;
    private APIService mAPIService;

    /**
     * Leaves context and mAPIService null; onCreateView and getStoresList fill them in before use.
     */
    public StoreFragment(){}

    /**
     *
     * @Description : 重载Fragment的构造函数
     *
     */
    public StoreFragment(ManageActivity context,APIService service,WaitDialog waitDialog){
        this.context = context;
        // The service comes from CommonUtils, and the wait dialog is built from the given
        // activity.
        mAPIService = CommonUtils.getAPIService();
        this.waitDialog = new WaitDialog(context);
    }

    /**
     *
     * @Description: 初始化网络请求
     */
    public void initService(){
        // Called lazily by getStoresList when no service exists yet.
        mAPIService = CommonUtils.getAPIService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container,
                false);
        // context must be set before initValue, which needs it for the session, strings and dp
        // conversion; initValue must also run before initView, which uses gridLayoutManager,
        // halfSpacing and the prompt strings.
        if(context == null){
          context = CommonFileds.manageActivity;
        }
        //初始化
        initValue();
        //初始化组件
        initView(view);
        //计算item宽度
        int parentWidth = CommonFileds.screenWidth
                - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        // Each item gets an equal share after one spacing per column, e.g. width 1200, padding
        // 8+8, 3 columns, spacing 16: (1184 - 48) / 3 = 378.
        int itemWidth = (parentWidth - spacing * columns) / columns;
        // On phones the screen height is used instead, with a single column, e.g. height 800,
        // padding 16, spacing 16 gives (784 - 16) / 1 = 768.
        if (CommonFileds.isPad == false) {
            parentWidth = CommonFileds.screenHeight
                    - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
            itemWidth = (parentWidth - spacing * columns) / columns;
        }

        storeAdapter = new StoreAdapter(context,this,storeBeans,itemWidth,halfSpacing);
        recyclerView.setAdapter(storeAdapter);

        // Cached stores let the grid appear before the network answers.
        List<StoreBean> storeTemp = DBPosUtils.getStoreBeans(context);
        if(storeTemp != null && storeTemp.size() > 0){
            storeBeans.addAll(storeTemp);

            // The database keeps goods types as a JSON string; each one is decoded into
            // goods_type_list, and a store whose JSON fails to parse keeps its previous
            // goods_type_list.
            Gson gson = new Gson();
            for(StoreBean storeBean: storeBeans){
                try {
                    // 取出list
                    ArrayList<StoreBean.MyTakeWay> _items = null;
                    _items = gson
                            .fromJson(
                                    storeBean.goods_type_list_json,
                                    new TypeToken<ArrayList<StoreBean.MyTakeWay>>() {
                                    }.getType());
                    storeBean.goods_type_list = _items;

                } catch (Exception e) {

                }
            }

        }

        // With cached data the grid shows immediately, the refresh indicator is stopped after a
        // delay, and an online device refreshes quietly without the wait dialog.
        if(storeBeans.size() > 0){
            tv_prompt.setVisibility(View.GONE);
            xRefreshView.setVisibility(View.VISIBLE);
            //判断直接进入
            showData();
            handler.sendEmptyMessageDelayed(2, CommonFileds.MESSAGE_DELAYED_TIME);
            //自动更新一次
            if(CommonUtils.isNetworkConnected(context)){
                //获取门店列表
                getStoresList();
            }
        }else{
            // With no cache, the wait dialog covers the first fetch; when offline the tappable
            // prompt is shown so the user can retry.
            if(CommonUtils.isNetworkConnected(context)){
                waitDialog.showDialog(null, true);
                //获取门店列表
                getStoresList();
            }else{
                tv_prompt.setVisibility(View.VISIBLE);
                MyToast.showToastInCenter(context,str_bad_net );
            }
        }

        return view;
    }

    /**
     * Lets showData make the automatic-entry decision only once; both automatic paths clear it.
     */
    private boolean isFirst = true;


    /**
     * 显示数据
     */
    private void showData(){
        //判断直接进入
        if(isFirst && storeBeans.size() == 1  && storeBeans.get(0).isactive == 1 && CommonUtils.isNetworkConnected(context)){
            // Reached only on the first pass, with exactly one store that is active and the device
            // online, so that store is entered without asking the user.
            isFirst = false;
            handler.sendEmptyMessageDelayed(1, 1 * 1000);
            StoreBean bean = storeBeans.get(0);
            // Switching stores discards the sold-out goods, the batch number setting and the
            // database tables before the new id is saved, so no data from the old store carries
            // over.
            if(bean.stores_id != LocalPreference.getInstance(context).getInt("current_store_id")){
                //清除缓存的售罄商品数据
                CommonFileds.soldOutGoods = null;
                sessionManager.putSessionInfoSettings("ahrcu_sign_batchno", null);
                // 保存门店
                LocalPreference.getInstance(context).putInt("current_store_id",bean.stores_id);
                DataBaseHelper.getInstance(context).clearTables(null,false);
            }
            setPOSLanguage(bean.pos_language);
            context.changeFragment(StoreFragment.this, bean);
        }else{
            // Otherwise the grid is redrawn with the current list.
            storeAdapter.notifyDataSetChanged();
            if(isFirst){
                // Automatic entry needs a saved store id with the type flag present, or a vending
                // machine id; the first active store matching either id is opened after 2000 ms.
                // For example, with current_store_id 12 and vending_machine 0, an active store 12
                // is opened, and an inactive one is skipped.
                int storeId = LocalPreference.getInstance(context).getInt("current_store_id");
                int vending_machine =  LocalPreference.getInstance(context).getInt("vending_machine");
                // 如果是的情况 直接进
                if((LocalPreference.getInstance(context).getString("flag_is_need_to_type") != null && storeId > 0) || vending_machine>0){
                    for(StoreBean storeBean:storeBeans){
                        if(storeBean.isactive == 1 && (storeId == storeBean.stores_id || vending_machine==storeBean.stores_id)){
                            isFirst = false;
                            // The delayed message carries the bean; openStore removes pending
                            // jumps, so a manual tap within the delay cancels it.
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = storeBean;
                            autoJumpHandler.sendMessageDelayed(message,2000);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     *
     * @Description: 初始化环境变量
     */
    private void initValue(){
        // Session id and user id come from the stored session details and are used for every store
        // request.
        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        storeBeans = new ArrayList<>();
        // set Layoutmanager by grid
        if (CommonFileds.isPad ) {// 平板
            columns = 3;
        } else {// 手机
            columns = 1;
        }
        // Strings must be loaded before initView, which builds the prompt text from them.
        getString();

        gridLayoutManager = new GridLayoutManager(context, columns);
        spacing = CommonUtils.dp2px(context, 16);
        // Integer half, so an odd pixel spacing such as 33 gives 16.
        halfSpacing = spacing / 2;
        waitDialog = new WaitDialog(context);

    }

    /**
     *
     * @Description: 获取资源
     */
    private void getString(){
        // Falls back to the fragment's own context when no activity reference is set.
        if(context != null){
            str_bad_net = context.getString(R.string.str_bad_net);
            str_ask_fail = context.getString(R.string.str_ask_fail);
            str_click_refresh = context.getString(R.string.str_click_refresh);
        }else{
            str_bad_net = getContext().getString(R.string.str_bad_net);
            str_ask_fail = getContext().getString(R.string.str_ask_fail);
            str_click_refresh = getContext().getString(R.string.str_click_refresh);
        }
    }

    /**
     *
     * @Description: 初始化组件
     */
    private void initView(View view){
        tv_msg = (TextView)view.findViewById(R.id.tv_msg);
        tv_update = (TextView)view.findViewById(R.id.tv_update);
        et_search = (EditText)view.findViewById(R.id.et_search);
        // INVISIBLE rather than GONE keeps the search field's space in the layout.
        et_search.setVisibility(View.INVISIBLE);
        tv_prompt = (TextView)view.findViewById(R.id.tv_prompt);
        // Default failure text; onAskFailure replaces the first line with the server or network
        // message when one is given.
        tv_prompt.setText(str_ask_fail + "\n\n" + str_click_refresh);
        initXRefreshView(view);
        // Both the prompt and the grid start hidden until onCreateView decides which to show.
        tv_prompt.setVisibility(View.GONE);
        xRefreshView.setVisibility(View.GONE);
        tv_update.setClickable(true);
        tv_update.setOnClickListener(onClickListener);
        tv_prompt.setClickable(true);
        tv_prompt.setOnClickListener(onClickListener);
        CommonUtils.setWaterRippleForView(context,tv_update);
        tv_msg.setText(R.string.str_please_choose);
        tv_update.setText(R.string.str_refresh);
    }

    /**
     *
     * @Description: 初始化刷新控件
     */
    private void initXRefreshView(View view) {
        xRefreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // This padding is subtracted when onCreateView computes the item width, so it must be set
        // before that calculation.
        recyclerView.setPadding(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
        recyclerView.setLayoutManager(gridLayoutManager);
        xRefreshView.setMoveForHorizontal(true);
        // Loading more is disabled; onLoadMore only stops its indicator after a delay.
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setPreLoadCount(0);
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);
    }

    /**
     *
     * @Description: 下拉刷新，上拉加载更多
     *
     */
    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        @Override
        public void onRefresh(boolean isPullDown) {
            // With no request to finish the refresh, the indicator is stopped here after the usual
            // delay.
            if (CommonUtils.isNetworkConnected(context) == false) {
                MyToast.showToastInCenter(context, str_bad_net);
                handler.sendEmptyMessageDelayed(2, CommonFileds.MESSAGE_DELAYED_TIME);
            } else {
                //获取门店列表
                getStoresList();
            }
        }

        @Override
        public void onLoadMore(boolean isSilence) {
            // Nothing is paged, so the load-more indicator is just stopped.
            handler.sendEmptyMessageDelayed(3, CommonFileds.MESSAGE_DELAYED_TIME);
        }
    };

    /**
     * 点击触发事件
     */
    private long lastAskTime = 0;
    /**
     * The refresh button is throttled by lastAskTime: with a tap at 0 ms, a tap at 1500 ms is
     * ignored and one at 2100 ms fetches again.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_update:
                    // 2秒之内不能再次请求，防止多次刷新
                    if (System.currentTimeMillis() - lastAskTime > 2000) {
                        if (CommonUtils.isNetworkConnected(context)) {
                            // The time is recorded only when a request is actually sent, so
                            // offline taps do not start the 2-second lock.
                            lastAskTime = System.currentTimeMillis();
                            waitDialog.showDialog(null, false);
                            //获取门店列表
                            getStoresList();
                        } else {
                            MyToast.showToastInCenter(context, str_bad_net);
                        }
                    }
                    break;
                // The failure prompt retries with the wait dialog and has no throttle.
                case R.id.tv_prompt:
                    //获取门店列表
                    if(CommonUtils.isNetworkConnected(context)){
                        waitDialog.showDialog(null, true);
                        //获取门店列表
                        getStoresList();
                    }else{
                        MyToast.showToastInCenter(context,str_bad_net );
                    }
                    break;
            }
        }
    };


    /**
     * Message codes: 1 redraws the grid, 2 stops pull-to-refresh, 3 stops load-more, and 4 applies
     * a store's language and enters it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    storeAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    xRefreshView.stopRefresh();
                    break;
                case 3:
                    xRefreshView.stopLoadMore();
                    break;
                case 4:
                    if (msg.obj != null && msg.obj instanceof StoreBean) {
                        StoreBean storeBean = (StoreBean) msg.obj;
                        setPOSLanguage(storeBean.pos_language);
                        context.changeFragment(StoreFragment.this, storeBean);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Kept apart from handler so that openStore can cancel pending automatic jumps with
     * removeMessages(1) without dropping handler's code-1 redraws.
     */
    private Handler autoJumpHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null && msg.obj instanceof StoreBean) {
                        StoreBean storeBean = (StoreBean) msg.obj;
                        openStore(storeBean);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     *
     * @Description:点击门店列表
     */
    public void openStore(StoreBean storeBean) {
        // Cancels any scheduled automatic entry so a store is not opened twice.
        autoJumpHandler.removeMessages(1);
        // 保存门店
        if(storeBean.stores_id != LocalPreference.getInstance(context).getInt("current_store_id")){
            //清除缓存的售罄商品数据
            if(CommonFileds.soldOutGoods != null){
                CommonFileds.soldOutGoods = null;
            }
            // Same cache reset as in showData, run only when the chosen store differs from the
            // saved one.
            sessionManager.putSessionInfoSettings("ahrcu_sign_batchno", null);
            LocalPreference.getInstance(context).putInt("current_store_id",storeBean.stores_id);
            DataBaseHelper.getInstance(context).clearTables(null,false);
        }

        // 设置语言
        if (storeBean.pos_language !=null){
            // The language is applied only when it differs from the current one, after trimming; a
            // store with a null language leaves it unchanged.
            if (CommonFileds.currentLanguage == null ||!CommonFileds.currentLanguage.trim().equals(storeBean.pos_language)){
                setPOSLanguage(storeBean.pos_language);
            }
        }
        context.changeFragment(StoreFragment.this, storeBean);
    }

    /**
     *
     * @Description: 设置POS语言
     */
    private void setPOSLanguage(String pos_language) {
        // 设置语言
        CommonFileds.currentLanguage = pos_language;
        // Strings are reloaded after the locale change, and the visible labels, grid, activity and
        // any secondary display are refreshed so they all match the new language.
        CommonUtils.setPOSLanguage(context, pos_language);
        getString();
        tv_msg.setText(R.string.str_please_choose);
        tv_update.setText(R.string.str_refresh);
        storeAdapter.notifyDataSetChanged();
        context.updateView();
        //设置语言
        if(CommonFileds.secondaryScreenDislay != null){
            CommonFileds.secondaryScreenDislay.updateString(pos_language);
        }
    }

    /**
     *
     * @Description:  获取门店列表
     */
    private void getStoresList() {
        // Covers the no-argument constructor path, where no service was created.
        if(mAPIService == null){
            initService();
        }
        StoreRequest storeRequest = new StoreRequest();
        storeRequest.userid = userId;
        // The request runs asynchronously; Retrofit on Android delivers both callbacks on the main
        // thread, so they can update views directly.
        mAPIService.getStoresList(sessionId, storeRequest).enqueue(new Callback<StoreResponse>() {
            @Override
            public void onResponse(Call<StoreResponse> call, Response<StoreResponse> response) {
                if(response.isSuccessful() && response.body() != null){
                    StoreResponse storeResponse = response.body();
                    //session 失效
                    if(storeResponse.status == -5){
                        MyToast.showToastInCenter(context,storeResponse.msg);
                        CommonUtils.reLogin(context);
                        //处理失败
                    }else if(storeResponse.status == 0 || storeResponse.list == null || storeResponse.list.size() == 0){
                        //第一次失败的时候 显示提示
                        if(storeBeans.size() == 0){
                            // A zero status or an empty list counts as failure; the full-screen
                            // prompt appears only if no stores are on screen, otherwise the cached
                            // grid stays and only a toast shows.
                            onAskFailure(storeResponse.msg);
                        }
                        MyToast.showToastInCenter(context,storeResponse.msg);
                    }else{//请求成功
                        // On success the list is replaced in place, the database cache is deleted
                        // and rewritten, and showData may then enter a store automatically.
                        storeBeans.clear();
                        tv_prompt.setVisibility(View.GONE);
                        xRefreshView.setVisibility(View.VISIBLE);
                        storeBeans.addAll(storeResponse.list);

                        //存储门店
                        DBPosUtils.deleteStoreBeans(context);
                        DBPosUtils.insertStoreBeans(context,storeBeans);

                        //判断直接进入
                        showData();
                    }
                }else{
                    //第一次失败的时候 显示提示
                    if(response.code() == 404){
                       // For 404 the helper builds the message; no second toast is shown in this
                       // branch.
                       String  html404 = CommonUtils.toastNotFountApiMsg(context,call);
                        if(storeBeans.size() == 0){
                            onAskFailure(html404);
                        }
                    }else{
                        //第一次失败的时候 显示提示
                        if(storeBeans.size() == 0){
                            onAskFailure(response.message());
                        }
                        MyToast.showToastInCenter(context,response.message());
                    }
                }
                // Every response, whether success or failure, dismisses the dialog and stops the
                // refresh indicator after the delay.
                waitDialog.dismiss();
                handler.sendEmptyMessageDelayed(2, CommonFileds.MESSAGE_DELAYED_TIME);
            }

            @Override
            public void onFailure(Call<StoreResponse> call, Throwable t) {
                waitDialog.dismiss();

                // As with server errors, the prompt replaces the grid only when nothing is shown
                // yet.
                if(storeBeans.size() == 0){
                    onAskFailure(t.getMessage());
                }

                MyToast.showToastInCenter(context,t.getMessage());
                handler.sendEmptyMessageDelayed(2, CommonFileds.MESSAGE_DELAYED_TIME);
            }
        });
    }

    /**
     *
     * @Description: 显示错误信息
     */
    private void onAskFailure(String msg) {
        // A null or blank message keeps the existing prompt text; either way the prompt replaces
        // the grid.
        if (msg != null && msg.trim().length() > 0) {
            tv_prompt.setText(msg.trim() + "\n\n" + str_click_refresh);
        }
        tv_prompt.setVisibility(View.VISIBLE);
        xRefreshView.setVisibility(View.GONE);
    }

}
