/*
 * Refreshes the store's local copies of table categories, goods categories, goods, checkers and
 * vouchers from the server, and reports progress either in an AskDataDialog (update all) or
 * through the wait dialog, button text and toasts (single updates). Requests run one after another
 * inside Retrofit callbacks: table categories lead to goods categories, which lead to one goods
 * request per category, and then a background write of all goods whose result comes back through
 * the Handler. After goods, checkers and then coupons run only while the dialog is showing and its
 * isTwoFail and isThreeFail return true; ask1 and ask2 carry the same chain on after a failed
 * step. Writes stamp tables with a run's currentTimeMillis and commit in one transaction; goods,
 * checker and voucher writes then drop older tables, and failed goods-side writes drop this run's
 * tables. The OkHttp dispatcher kept by initService lets a new run, or closing the dialog after a
 * failure, abort calls still in flight.
 */
package com.jalridor.pos.manage.fragment.manageFra;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.AskDataDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.dinebean.TableCategory;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.ManageLeftBean;
import com.jalridor.pos.order.bean.AttrGoodsBean;
import com.jalridor.pos.order.bean.CheckerBean;
import com.jalridor.pos.order.bean.DietTypeBean;
import com.jalridor.pos.order.bean.FoodTypeBean;
import com.jalridor.pos.order.bean.GetCheckerResponse;
import com.jalridor.pos.order.bean.GetPosVoucher;
import com.jalridor.pos.order.bean.GoodsAttrBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.GoodsCategoryBean;
import com.jalridor.pos.order.bean.GoodsCategoryResponse;
import com.jalridor.pos.order.bean.GoodsRequest;
import com.jalridor.pos.order.bean.GoodsResponse;
import com.jalridor.pos.order.bean.SomeRequest;
import com.jalridor.pos.order.bean.VoucherBean;

import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpdateDataFragment extends BasePosFragment implements View.OnClickListener {

    /**
     * Row holding the last-success time; updateUpdateTimeMsg makes it visible each time it
     * refreshes the text.
     */
    private View ll_last_update_success_time;

    public UpdateDataFragment() {
    }

    /**
     * Owning activity. The no-argument constructor leaves it null, so init and getDataBaseHelper
     * fall back to CommonFileds.manageActivity.
     */
    private ManageActivity context;

    private APIService mAPIService;
    private SessionManager sessionManager;

    private String sessionId;

    private String userId;

    private DataBaseHelper dataBaseHelper;

    private TextView tv_last_update_success_time;

    /**
     * Progress dialog for the full update. Its FIRST, SECOND and THIRD load states decide which
     * request runs next.
     */
    private AskDataDialog askDataDialog;

    /**
     * Dispatcher of the OkHttp client built in initService. Calling cancelAll on it aborts every
     * request from this fragment that is still running.
     */
    private Dispatcher dispatcher;

    private final boolean useOldAskGoodsAPI = false;

    /**
     * Builds the Retrofit service, the database helper, the session values and the localized
     * status strings up front, because request callbacks read them later. The null check replaces
     * only the parameter, which the rest of this constructor uses; the field keeps the value that
     * was passed, and init covers a null field later. The mAPIService argument is not stored;
     * initService fills the field.
     */
    public UpdateDataFragment(ManageActivity context, APIService mAPIService, WaitDialog waitDialog) {
        this.context = context;

        if (context == null) {
            context = CommonFileds.manageActivity;
        }

        initService();

        this.waitDialog = waitDialog;

        dataBaseHelper = DataBaseHelper.getInstance(context);

        sessionManager = SessionManager.getInstance(context);
        // The session id is sent as the first argument of every API call, and the user id goes
        // into each request body.
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");

        Resources resources = context.getResources();
        str_update_complete_goods = resources.getString(R.string.str_update_complete_goods);
        str_update_complete_checker = resources.getString(R.string.str_update_complete_checker);
        str_update_complete_coupon = resources.getString(R.string.str_update_complete_coupon);
        str_update_progress = resources.getString(R.string.str_update_progress);
        str_update_failed = resources.getString(R.string.str_update_failed);
        str_unpdate_cancelled = resources.getString(R.string.str_unpdate_cancelled);
    }



    /**
     * Builds the Retrofit service lazily. Later calls, including the one made before every
     * request, do nothing while mAPIService is set. Read, connect and write timeouts are three
     * minutes each.
     */
    public void initService() {
        if (mAPIService == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            OkHttpClient client = builder
                    .readTimeout(3L, TimeUnit.MINUTES).connectTimeout(3L, TimeUnit.MINUTES)
                    .writeTimeout(3L, TimeUnit.MINUTES)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(CommonFileds.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();

            // Keeping the client's dispatcher lets the update-all button and the dialog's close
            // callback cancel running calls.
            dispatcher = client.dispatcher();
            mAPIService = retrofit.create(APIService.class);
        }
    }

    /**
     * Wait dialog for single updates. The goods, checker and coupon buttons show it, and the
     * request callbacks dismiss it.
     */
    private WaitDialog waitDialog;

    /**
     * Fetches the helper again when the field is null, using context, which init may have filled
     * after construction.
     */
    private DataBaseHelper getDataBaseHelper() {
        if (dataBaseHelper == null) {
            dataBaseHelper = DataBaseHelper.getInstance(context);
        }

        return dataBaseHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_update_data, container, false);

        // init must run before initView, because initView reads context for the preference and the
        // ripple setup.
        init();
        initView(parentView);

        // When this screen is reached in order to open a POS, the full update starts at once;
        // loadSuccess later goes on to open the POS.
        if (CommonFileds.manageActivity.isNeedToOpenPos) {
            tv_update_all.performClick();
        }

        return parentView;
    }

    /**
     * Fills context when it is null and builds the AskDataDialog with callbacks that cancel, retry
     * and finish the full update.
     */
    private void init() {
        if (context == null) {
            context = CommonFileds.manageActivity;
        }

        askDataDialog = new AskDataDialog(context);
        askDataDialog.setOnMyListener(new AskDataDialog.OnMyListener() {

            @Override
            public void close(boolean isOneFail, boolean isTwoFail, boolean isThreeFail) {
                // Closing with any step failed aborts the calls still running. A cancelled call
                // reaches onFailure with isCanceled true, so it reports nothing more.
                if (isOneFail || isTwoFail || isThreeFail) {
                    if (dispatcher != null && dispatcher.runningCallsCount() > 0) {
                        dispatcher.cancelAll();
                    }

                    MyToast.showToastInCenter(context, str_unpdate_cancelled);
                }
            }

            @Override
            public void tryAgain(boolean isOneNeed, boolean isTwoNeed, boolean isThreeFail) {
                if (!CommonUtils.isNetworkConnected(context)) {
                    MyToast.showToastInCenter(context, context.str_bad_net);
                    return;
                }

                if (isOneNeed) {
                    askDataDialog.reset(AskDataDialog.MyType.FIRST);
                    getTableCategory();
                } else if (isTwoNeed) {
                    askDataDialog.reset(AskDataDialog.MyType.SECOND);
                    getCheckers();
                } else {
                    askDataDialog.reset(AskDataDialog.MyType.THIRD);
                    getCoupon();
                }
            }

            @Override
            public void loadSuccess() {
                updateUpdateTimeMsg();

                if (CommonFileds.manageActivity.isNeedToOpenPos) {
                    context.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_LIST);
                    handler.sendEmptyMessageDelayed(2, 500);
                }
            }

        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            updateUpdateTimeMsg();
        }

        if (CommonFileds.manageActivity.isNeedToOpenPos) {
            if (hidden) {
                CommonFileds.manageActivity.isNeedToOpenPos = false;
            } else {
                tv_update_all.performClick();
            }
        }

        super.onHiddenChanged(hidden);
    }

    private ImageView iv_help;
    private TextView tv_update_all, tv_update_goods, tv_update_checker, tv_update_coupon, tv_back;

    private TextView tv_title;

    /**
     * Whether goods are requested with language data. It mirrors the switch and its stored
     * preference.
     */
    private boolean multi_language_update;

    private Switch switch_multi_language;

    private void initView(View parentView) {
        iv_help = (ImageView) parentView.findViewById(R.id.iv_help);
        switch_multi_language = (Switch) parentView.findViewById(R.id.switch_multi_language);

        // Restores the multi-language choice. It decides is_language on each per-category goods
        // request.
        multi_language_update = LocalPreference.getInstance(context).getBoolean("muliti_language_update", false);

        ll_last_update_success_time = parentView.findViewById(R.id.ll_last_update_success_time);
        tv_last_update_success_time = (TextView) parentView.findViewById(R.id.tv_last_update_success_time);

        tv_update_all = (TextView) parentView.findViewById(R.id.tv_update_all);
        tv_update_goods = (TextView) parentView.findViewById(R.id.tv_update_goods);
        tv_update_checker = (TextView) parentView.findViewById(R.id.tv_update_checker);
        tv_update_coupon = (TextView) parentView.findViewById(R.id.tv_update_coupon);
        tv_back = (TextView) parentView.findViewById(R.id.tv_back);
        tv_title = (TextView) parentView.findViewById(R.id.tv_title);

        setOnclickListener(iv_help);
        setOnclickListener(tv_update_all);
        setOnclickListener(tv_update_goods);
        setOnclickListener(tv_update_checker);
        setOnclickListener(tv_update_coupon);
        setOnclickListener(tv_back);

        CommonUtils.setWaterRippleForView(context, tv_update_all);
        CommonUtils.setWaterRippleForView(context, tv_update_goods);
        CommonUtils.setWaterRippleForView(context, tv_update_checker);
        CommonUtils.setWaterRippleForView(context, tv_update_coupon);

        // The state is set before the listener is attached, so restoring it does not write the
        // preference back.
        if (multi_language_update) {
            switch_multi_language.setChecked(true);
        } else {
            switch_multi_language.setChecked(false);
        }
        switch_multi_language.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                multi_language_update = isChecked;
                LocalPreference.getInstance(context).putBoolean("muliti_language_update", isChecked);
            }
        });

        // The pad layout shows a title; phones show a back button that returns to the list item.
        if (CommonFileds.isPad) {
            tv_back.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
        } else {
            tv_back.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.INVISIBLE);
        }

        updateUpdateTimeMsg();
    }

    /**
     * Reads the last update time from the database helper. A null result shows a dash placeholder;
     * otherwise the trimmed text is shown.
     */
    private void updateUpdateTimeMsg() {
        String lastUpdateTime = getDataBaseHelper().getLastUpdateTime(context);
        ll_last_update_success_time.setVisibility(View.VISIBLE);
        if (lastUpdateTime == null) {
            tv_last_update_success_time.setText("——");
        } else {
            tv_last_update_success_time.setText(lastUpdateTime.trim());
        }
    }

    private void setOnclickListener(View v) {
        v.setClickable(true);
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_help:
                context.helpDialog.showDialog(CommonFileds.URL_UPDATE_DATA);
                break;
            case R.id.tv_back:
                if (context != null) {
                    context.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_LIST);
                }
                break;
            // Anything still running from an earlier run is cancelled before the dialog opens.
            // Those stale callbacks then end in onFailure as cancelled and do not mark the new
            // run's steps.
            case R.id.tv_update_all:
                if (!CommonUtils.isNetworkConnected(context)) {
                    MyToast.showToastInCenter(context, context.str_bad_net);
                    return;
                }

                if (dispatcher != null && dispatcher.runningCallsCount() > 0) {
                    dispatcher.cancelAll();
                }

                askDataDialog.showDialog();

                getTableCategory();
                break;
            // Single goods update. With the AskDataDialog hidden, failures become toasts through
            // ask1 and progress appears in this button's text. It starts with table categories, as
            // the full update does.
            case R.id.tv_update_goods:

                waitDialog.showDialog(null, true);

                getTableCategory();

                break;
            // The checker and coupon buttons run one step only: with the dialog hidden, no later
            // step is started.
            case R.id.tv_update_checker:

                waitDialog.showDialog(null, true);

                getCheckers();

                break;
            case R.id.tv_update_coupon:

                waitDialog.showDialog(null, true);

                getCoupon();
                break;
            default:
                break;
        }
    }

    /**
     * First step of the goods chain. Stores whose pos_tangshi is anything other than 1 go straight
     * to goods categories. Otherwise table categories are fetched and written under a fresh
     * timestamp, and goods categories follow.
     */
    public void getTableCategory() {
        CommonUtils.getCurrentPosBean(context);

        if (CommonFileds.currentStore.pos_tangshi != 1) {//非堂食
            getGoodsCategory();
            return;
        }

        if (!CommonUtils.isNetworkConnected(context)) {
            waitDialog.dismiss();
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }

        TableCategory.TableCategoryRequest request = new TableCategory.TableCategoryRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;

        initService();
        mAPIService.getTableCategory(sessionId, request).enqueue(new Callback<TableCategory.TableCategoryResponse>() {
            @Override
            public void onResponse(Call<TableCategory.TableCategoryResponse> call, Response<TableCategory.TableCategoryResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    TableCategory.TableCategoryResponse body = response.body();

                    // Status -5 ends the session: the user is sent to log in again and the chain
                    // stops. Only status 1 counts as success here; any other status goes to ask1
                    // with the server message.
                    if (body.status == -5) {
                        waitDialog.dismiss();
                        MyToast.showToastInCenter(context, body.msg);
                        CommonUtils.reLogin(context);
                    } else {
                        if (body.status == 1) {
                            long currentTimeMillis = System.currentTimeMillis();

                            // A failed insert comes back as a RuntimeException. The table stamped
                            // with this timestamp is dropped, and the error goes to ask1, which
                            // may move on to checkers.
                            try {
                                addTableCategory(body.list, currentTimeMillis);
                            } catch (RuntimeException e) {
                                waitDialog.dismiss();
                                dropTable(TableCategoryBean.class, currentTimeMillis);
                                ask1(e.getMessage());
                                return;
                            }

                            getGoodsCategory();
                        } else {
                            waitDialog.dismiss();
                            ask1(body.msg);
                        }
                    }

                } else {
                    waitDialog.dismiss();

                    // HTTP 404 gets a dedicated message built from the call. Other errors use the
                    // HTTP reason phrase.
                    if (response.code() == 404) {
                        ask1(CommonUtils.getNotFountApiMsg(context, call));
                    } else {
                        ask1(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<TableCategory.TableCategoryResponse> call, Throwable t) {
                waitDialog.dismiss();

                // Restores the goods button label, which may still show progress text.
                tv_update_goods.setText(R.string.str_update_goods);

                // A cancelled call came from cancelAll and reports nothing. Any other failure
                // marks the first step as failed.
                if (!call.isCanceled()) {
                    ask1(t.getMessage());
                }
            }
        });
    }

    /**
     * Marks the goods step (FIRST) as failed with the message. Outside the dialog the user sees a
     * toast and nothing else runs. Inside it, the chain skips to checkers when isTwoFail is true,
     * or else to coupons when isThreeFail is true, so one failed step does not stop the later
     * ones.
     */
    private void ask1(String errorMsg) {
        askDataDialog.setLoadStatus(AskDataDialog.MyType.FIRST, false, errorMsg);

        if (!askDataDialog.isShowing()) {
            MyToast.showToastInCenter(context, str_update_failed + "\n" + errorMsg);
        } else {
            if (askDataDialog.isTwoFail()) {
                getCheckers();
            } else if (askDataDialog.isThreeFail()) {
                getCoupon();
            }
        }
    }

    /**
     * Works the same way for the checker step (SECOND); only coupons can follow it.
     */
    private void ask2(String errorMsg) {
        askDataDialog.setLoadStatus(AskDataDialog.MyType.SECOND, false, errorMsg);

        if (!askDataDialog.isShowing()) {
            MyToast.showToastInCenter(context, str_update_failed + "\n" + errorMsg);
        } else if (askDataDialog.isThreeFail()) {
            getCoupon();
        }
    }

    /**
     * Fetches goods categories, writes them under their own timestamp and starts the per-category
     * goods download. That timestamp is passed down so that later failures can drop this run's
     * category table. Unlike getTableCategory, only status -1 counts as failure; any other status
     * except -5 is treated as success.
     */
    public void getGoodsCategory() {
        if (!CommonUtils.isNetworkConnected(context)) {
            waitDialog.dismiss();
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }

        SomeRequest request = new SomeRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;

        initService();
        mAPIService.getGoodsCategory(sessionId, request).enqueue(new Callback<GoodsCategoryResponse>() {
            @Override
            public void onResponse(Call<GoodsCategoryResponse> call, Response<GoodsCategoryResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GoodsCategoryResponse body = response.body();

                    if (body.status == -5) {
                        waitDialog.dismiss();
                        MyToast.showToastInCenter(context, body.msg);
                        CommonUtils.reLogin(context);
                    } else {
                        if (body.status == -1) {
                            waitDialog.dismiss();
                            ask1(body.msg);
                        } else {
                            long currentTimeMillis = System.currentTimeMillis();

                            try {
                                addGoodsCategory(body.list, currentTimeMillis);
                            } catch (RuntimeException e) {
                                waitDialog.dismiss();
                                dropTable(GoodsCategoryBean.class, currentTimeMillis);
                                ask1(e.getMessage());
                                return;
                            }

                            // An empty or null category list sends no goods request and goes
                            // straight to addGoods.
                            if (body.list != null && body.list.size() > 0) {
                                // Shows 1 of N before the first goods request; each response moves
                                // the count up.
                                updateGoodsUploadProgress(1, body.list.size());

                                ArrayList<GoodsBean> goodsBeans = new ArrayList<>();
                                getGoodsByPosCateId(currentTimeMillis, body.list, 0, goodsBeans);
                            } else {
                                waitDialog.dismiss();
                                addGoods(new ArrayList<GoodsBean>(), currentTimeMillis);
                            }
                        }
                    }
                } else {
                    waitDialog.dismiss();

                    if (response.code() == 404) {
                        ask1(CommonUtils.getNotFountApiMsg(context, call));
                    } else {
                        ask1(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<GoodsCategoryResponse> call, Throwable t) {
                waitDialog.dismiss();

                tv_update_goods.setText(R.string.str_update_goods);

                if (!call.isCanceled()) {
                    ask1(t.getMessage());
                }
            }
        });
    }

    /**
     * Downloads goods one category at a time. Each response appends its list to mAllList and,
     * while categories remain, calls this method again with index + 1; after the last one, all
     * goods are written at once. With 3 categories, the caller shows 1/3, the responses for index
     * 0 and 1 show 2/3 and 3/3, and the response for index 2 gives newIndex 3, which equals the
     * size, so addGoods runs. index must be a valid position in tables.
     */
    public void getGoodsByPosCateId(final long currentTimeMillis, final ArrayList<GoodsCategoryBean> tables, final int index, final ArrayList<GoodsBean> mAllList) {
        GoodsRequest request = new GoodsRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.pos_cate_id = tables.get(index).pos_cate_id;
        if (multi_language_update) {
            request.is_language = 1;
        } else {
            request.is_language = 0;
        }
        // Without a current POS, pos_id 0 is sent.
        if (CommonFileds.currentPos != null) {
            request.pos_id = CommonFileds.currentPos.pos_id;
        } else {
            request.pos_id = 0;
        }

        initService();
        mAPIService.getGoodsByPosCateId(sessionId, request).enqueue(new Callback<GoodsResponse>() {
            @Override
            public void onResponse(Call<GoodsResponse> call, Response<GoodsResponse> response) {
                // Runs on every response, so the wait dialog closes after the first category while
                // later pages show progress only through the label.
                waitDialog.dismiss();

                if (response.isSuccessful() && response.body() != null) {
                    GoodsResponse body = response.body();

                    if (body.status == -5) {
                        MyToast.showToastInCenter(context, body.msg);
                        CommonUtils.reLogin(context);
                    } else {
                        // Every page carries the store's member-rent-price switch. A changed value
                        // updates the in-memory store and is persisted through DBPosUtils.
                        if (body.pos_member_rentprice != CommonFileds.currentStore.pos_member_rentprice) {
                            CommonFileds.currentStore.pos_member_rentprice = body.pos_member_rentprice;
                            DBPosUtils.updateMemberRentPriceSwitch(context, CommonFileds.currentStore.stores_id, body.pos_member_rentprice);
                        }

                        // A null page list adds nothing but still moves on to the next category.
                        if (body.list != null) {
                            mAllList.addAll(body.list);
                        }
                        int newIndex = index + 1;
                        if (newIndex < tables.size()) {
                            updateGoodsUploadProgress(newIndex + 1, tables.size());

                            getGoodsByPosCateId(currentTimeMillis, tables, newIndex, mAllList);
                        } else {
                            addGoods(mAllList, currentTimeMillis);

                            updateUpdateTimeMsg();
                        }
                    }
                } else {
                    // An HTTP error on any page abandons the whole download. The collected goods
                    // are discarded and this run's goods-category table is dropped before the
                    // error goes to ask1.
                    tv_update_goods.setText(R.string.str_update_goods);

                    getDataBaseHelper().deleteTable(GoodsCategoryBean.class, currentTimeMillis);

                    if (response.code() == 404) {
                        ask1(CommonUtils.getNotFountApiMsg(context, call));
                    } else {
                        ask1(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<GoodsResponse> call, Throwable t) {
                waitDialog.dismiss();

                tv_update_goods.setText(R.string.str_update_goods);

                // The category table is dropped even for a cancelled call; only the report is
                // skipped.
                getDataBaseHelper().deleteTable(GoodsCategoryBean.class, currentTimeMillis);

                if (!call.isCanceled()) {
                    ask1(t.getMessage());
                }
            }
        });
    }

    /**
     * Localized status texts, loaded once in the constructor and used by the callbacks for toasts
     * and the progress label.
     */
    private String str_update_complete_goods, str_update_complete_checker, str_update_complete_coupon, str_update_progress, str_update_failed, str_unpdate_cancelled;

    /**
     * During a full update the progress goes to the dialog. Otherwise it goes into the goods
     * button as str_update_progress followed by now/total, such as 2/5.
     */
    private void updateGoodsUploadProgress(int now, int total) {
        if (askDataDialog.isShowing()) {
            askDataDialog.updateGoodsUploadProgress(now, total);
        } else {
            tv_update_goods.setText(str_update_progress + now + "/" + total);
        }
    }

    /**
     * Fetches all of the store's goods in one request instead of per category, with the same -5
     * and member-rent-price handling. Status -1 or an HTTP error drops this run's goods-category
     * table before the error goes to ask1.
     */
    public void getGoods(final long currentTimeMillis) {
        SomeRequest request = new SomeRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;

        initService();
        mAPIService.getGoods(sessionId, request).enqueue(new Callback<GoodsResponse>() {
            @Override
            public void onResponse(Call<GoodsResponse> call, Response<GoodsResponse> response) {
                waitDialog.dismiss();

                if (response.isSuccessful() && response.body() != null) {
                    GoodsResponse body = response.body();

                    if (body.status == -5) {
                        MyToast.showToastInCenter(context, body.msg);
                        CommonUtils.reLogin(context);
                    } else {
                        if (body.status == -1) {
                            getDataBaseHelper().deleteTable(GoodsCategoryBean.class, currentTimeMillis);

                            ask1(body.msg);
                        } else {
                            if (body.pos_member_rentprice != CommonFileds.currentStore.pos_member_rentprice) {
                                CommonFileds.currentStore.pos_member_rentprice = body.pos_member_rentprice;
                                DBPosUtils.updateMemberRentPriceSwitch(context, CommonFileds.currentStore.stores_id, body.pos_member_rentprice);
                            }

                            addGoods(body.list, currentTimeMillis);

                            updateUpdateTimeMsg();
                        }
                    }
                } else {
                    getDataBaseHelper().deleteTable(GoodsCategoryBean.class, currentTimeMillis);

                    if (response.code() == 404) {
                        ask1(CommonUtils.getNotFountApiMsg(context, call));
                    } else {
                        ask1(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<GoodsResponse> call, Throwable t) {
                waitDialog.dismiss();

                if (!call.isCanceled()) {
                    ask1(t.getMessage());
                }
            }
        });
    }

    public void getCheckers() {
        // The shared checker list is cleared before anything else, so it stays empty when the
        // network check or the request fails.
        CommonFileds.checkerBeans.clear();

        if (!CommonUtils.isNetworkConnected(context)) {
            waitDialog.dismiss();
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }

        SomeRequest request = new SomeRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;

        initService();
        mAPIService.getCheckers(sessionId, request).enqueue(new Callback<GetCheckerResponse>() {
            @Override
            public void onResponse(Call<GetCheckerResponse> call, Response<GetCheckerResponse> response) {
                waitDialog.dismiss();

                if (response.isSuccessful() && response.body() != null) {
                    GetCheckerResponse body = response.body();

                    if (body.status == -5) {
                        MyToast.showToastInCenter(context, body.msg);
                        CommonUtils.reLogin(context);
                    } else {
                        if (body.status == -1) {
                            ask2(body.msg);
                        } else {
                            // The success toast appears only for the single checker update; during
                            // a full update the dialog shows its own state.
                            if (!askDataDialog.isShowing()) {
                                MyToast.showToastInCenter(context, str_update_complete_checker);
                            }

                            CommonFileds.checkerBeans.clear();
                            CommonFileds.checkerBeans.addAll(body.data);

                            // currentChecker is reset only when new checkers arrived; an empty
                            // list keeps the previous choice. The first bean with is_default 1
                            // then becomes current.
                            if (CommonFileds.checkerBeans.size() > 0) {
                                CommonFileds.currentChecker = null;
                            }

                            for (CheckerBean cb : CommonFileds.checkerBeans) {
                                if (cb.is_default == 1) {
                                    CommonFileds.currentChecker = cb;
                                    break;
                                }
                            }

                            // addCheckers does not pass its own errors on, so the step is reported
                            // as loaded below even when the write failed.
                            addCheckers(CommonFileds.checkerBeans);

                            updateUpdateTimeMsg();

                            // When no checker is marked as default, the first one is chosen and
                            // flagged in memory. This runs after addCheckers, so the stored row
                            // keeps its original flag.
                            if (CommonFileds.currentChecker == null) {
                                if (CommonFileds.checkerBeans.size() > 0) {
                                    CommonFileds.currentChecker = CommonFileds.checkerBeans.get(0);
                                    CommonFileds.currentChecker.is_default = 1;
                                }
                            }

                            askDataDialog.setLoadStatus(AskDataDialog.MyType.SECOND, true, null);

                            // Coupons follow only during a full update.
                            if (askDataDialog.isShowing() && askDataDialog.isThreeFail()) {
                                getCoupon();
                            }
                        }
                    }
                } else {
                    if (response.code() == 404) {
                        ask2(CommonUtils.getNotFountApiMsg(context, call));
                    } else {
                        ask2(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<GetCheckerResponse> call, Throwable t) {
                waitDialog.dismiss();

                if (!call.isCanceled()) {
                    ask2(t.getMessage());
                }
            }
        });
    }

    /**
     * Last step of the chain: fetches vouchers and writes them through addCoupons. It reports into
     * the dialog's THIRD state and shows toasts only when the dialog is hidden; nothing else is
     * started after it.
     */
    private void getCoupon() {
        if (!CommonUtils.isNetworkConnected(context)) {
            waitDialog.dismiss();
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }

        GetPosVoucher.GetPosVoucherRequest request = new GetPosVoucher.GetPosVoucherRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;

        initService();
        mAPIService.getPosVoucher(sessionId, request).enqueue(new Callback<GetPosVoucher.GetPosVoucherResponse>() {
            @Override
            public void onResponse(Call<GetPosVoucher.GetPosVoucherResponse> call, Response<GetPosVoucher.GetPosVoucherResponse> response) {
                waitDialog.dismiss();

                if (response.isSuccessful() && response.body() != null) {
                    GetPosVoucher.GetPosVoucherResponse body = response.body();

                    if (body.status == -5) {
                        MyToast.showToastInCenter(context, body.msg);
                        CommonUtils.reLogin(context);
                    } else {
                        if (body.status == -1) {
                            askDataDialog.setLoadStatus(AskDataDialog.MyType.THIRD, false, body.msg);

                            if (!askDataDialog.isShowing()) {
                                MyToast.showToastInCenter(context, body.msg);
                            }
                        } else {
                            try {
                                // addCoupons rethrows write errors as RuntimeException. Such an
                                // error marks the step as failed and skips the success path.
                                addCoupons(body.list);
                            } catch (RuntimeException e) {
                                askDataDialog.setLoadStatus(AskDataDialog.MyType.THIRD, false, e.getMessage());

                                if (!askDataDialog.isShowing()) {
                                    MyToast.showToastInCenter(context, e.getMessage());
                                }
                                return;
                            }

                            if (!askDataDialog.isShowing()) {
                                MyToast.showToastInCenter(context, str_update_complete_coupon);
                            }

                            updateUpdateTimeMsg();

                            askDataDialog.setLoadStatus(AskDataDialog.MyType.THIRD, true, body.msg);
                        }
                    }
                } else {
                    askDataDialog.setLoadStatus(AskDataDialog.MyType.THIRD, false, response.message());

                    if (!askDataDialog.isShowing()) {
                        MyToast.showToastInCenter(context, response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<GetPosVoucher.GetPosVoucherResponse> call, Throwable t) {
                waitDialog.dismiss();

                if (!call.isCanceled()) {
                    askDataDialog.setLoadStatus(AskDataDialog.MyType.THIRD, false, t.getMessage());

                    if (!askDataDialog.isShowing()) {
                        MyToast.showToastInCenter(context, t.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Inserts every table category into the table created for currentTimeMillis, inside one
     * transaction. soso_type comes from type: any nonzero type gives 1 and type 0 gives 0. A null
     * list still calls createDao and commits an empty transaction. On any error the open
     * transaction is ended, which rolls it back, and the error is rethrown as RuntimeException so
     * the caller can drop the table.
     */
    private void addTableCategory(ArrayList<TableCategoryBean> tables, long currentTimeMillis) {
        try {
            Dao dao = getDataBaseHelper().createDao(TableCategoryBean.class, currentTimeMillis);
            if (dao != null) {
                SQLiteDatabase connectionSource = getDataBaseHelper().getWritableDatabase();
                // The connection wraps the helper's writable database. setAutoCommit(false) and
                // the savepoint open the transaction that the commit pair below closes.
                AndroidDatabaseConnection aConnection = new AndroidDatabaseConnection(connectionSource, true);
                dao.setAutoCommit(aConnection, false);
                Savepoint aSavepoint = null;
                aSavepoint = aConnection.setSavePoint("pointName");


                if (tables != null) {
                    for (TableCategoryBean tableCategoryBean : tables) {
                        if (tableCategoryBean.type != 0) {
                            tableCategoryBean.soso_type = 1;
                        } else {
                            tableCategoryBean.soso_type = 0;
                        }

                        dao.create(tableCategoryBean);
                    }
                }

                aConnection.commit(aSavepoint);
                dao.commit(aConnection);
            }
        } catch (Exception e) {
            endOpenTransaction();
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The same transactional insert for goods categories, except that an empty or null list skips
     * createDao entirely. Old category tables are not removed here; addGoods drops them only after
     * the goods write succeeds.
     */
    private void addGoodsCategory(ArrayList<GoodsCategoryBean> tables, long currentTimeMillis) {
        if (tables != null && tables.size() > 0) {

            try {

                Dao dao = getDataBaseHelper().createDao(GoodsCategoryBean.class, currentTimeMillis);
                if (dao != null) {
                    SQLiteDatabase connectionSource = getDataBaseHelper().getWritableDatabase();
                    AndroidDatabaseConnection aConnection = new AndroidDatabaseConnection(connectionSource, true);
                    dao.setAutoCommit(aConnection, false);
                    Savepoint aSavepoint = null;
                    aSavepoint = aConnection.setSavePoint("pointName");

                    for (GoodsCategoryBean table : tables) {
                        dao.create(table);
                    }

                    aConnection.commit(aSavepoint);
                    dao.commit(aConnection);
                }

            } catch (Exception e) {
                endOpenTransaction();
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    /**
     * Writes all downloaded goods, with their set-meal rules and attribute rows, on a background
     * thread, then reports to the handler: message 1 on success, or -1 with the error text on
     * failure. An empty or null list sends message 1 at once without touching any table, so no old
     * tables are removed on that path.
     */
    private void addGoods(final ArrayList<GoodsBean> goodsBeans, final long currentTimeMillis) {
        if (goodsBeans != null && goodsBeans.size() > 0) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // All five tables use this run's timestamp, the same one as the
                        // goods-category table, so the failure handling can drop them together.
                        Dao goodsDao = getDataBaseHelper().createDao(GoodsBean.class, currentTimeMillis);
                        Dao dietTypeDao = getDataBaseHelper().createDao(DietTypeBean.class, currentTimeMillis);
                        Dao foodTypeDao = getDataBaseHelper().createDao(FoodTypeBean.class, currentTimeMillis);
                        Dao goodsAttrDao = getDataBaseHelper().createDao(GoodsAttrBean.class, currentTimeMillis);
                        Dao attGoodsDao = getDataBaseHelper().createDao(AttrGoodsBean.class, currentTimeMillis);

                        // If createDao returns null for goods, nothing is written and no message
                        // is sent.
                        if (goodsDao != null) {
                            Gson gson = new Gson();

                            SQLiteDatabase connectionSource = getDataBaseHelper().getWritableDatabase();
                            AndroidDatabaseConnection aConnection = new AndroidDatabaseConnection(connectionSource, true);
                            goodsDao.setAutoCommit(aConnection, false);
                            Savepoint aSavepoint = null;
                            aSavepoint = aConnection.setSavePoint("pointName");

                            ArrayList<Integer> goodsIdList = new ArrayList<>();
                            for (GoodsBean goodsBean : goodsBeans) {
                                // Tag lists are stored as JSON text in the _str fields. Null or
                                // empty lists leave those fields unset.
                                if (goodsBean.tangshi_tag != null && goodsBean.tangshi_tag.size() > 0) {
                                    goodsBean.tangshi_tag_str = gson.toJson(goodsBean.tangshi_tag);
                                }

                                if (goodsBean.tangshi_stores_tag != null && goodsBean.tangshi_stores_tag.size() > 0) {
                                    goodsBean.tangshi_stores_tag_str = gson.toJson(goodsBean.tangshi_stores_tag);
                                }

                                // A null sale unit name is stored as an empty string; the set-meal
                                // food rows below get the same treatment.
                                if (goodsBean.sale_unit_name == null) {
                                    goodsBean.sale_unit_name = "";
                                }

                                goodsDao.create(goodsBean);

                                // Set-meal rules are written once per goods_id, because
                                // goodsIdList remembers the set meals already handled. A repeat of
                                // the same set-meal goods_id fails this test and falls into the
                                // attribute branch, which writes rows only when isuseattributes is
                                // 1.
                                if (goodsBean.is_set_meal == 1 && !goodsIdList.contains(goodsBean.goods_id)) {
                                    goodsIdList.add(goodsBean.goods_id);

                                    if (goodsBean.sm_rule != null && goodsBean.sm_rule.size() > 0) {
                                        for (DietTypeBean dietTypeBean : goodsBean.sm_rule) {
                                            dietTypeDao.create(dietTypeBean);

                                            if (dietTypeBean.sm_rule_list != null && dietTypeBean.sm_rule_list.size() > 0) {
                                                for (FoodTypeBean foodTypeBean : dietTypeBean.sm_rule_list) {
                                                    if (foodTypeBean.sale_unit_name == null) {
                                                        foodTypeBean.sale_unit_name = "";
                                                    }

                                                    foodTypeDao.create(foodTypeBean);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (goodsBean.isuseattributes == 1) {
                                        if (goodsBean.attrlist != null && goodsBean.attrlist.size() > 0) {
                                            for (GoodsAttrBean goodsAttrBean : goodsBean.attrlist) {
                                                // Each attribute's option list is stored as JSON in
                                                // jsonList.
                                                goodsAttrBean.jsonList = gson.toJson(goodsAttrBean.list);
                                                goodsAttrDao.create(goodsAttrBean);
                                            }
                                        }

                                        if (goodsBean.item_list != null && goodsBean.item_list.size() > 0) {
                                            for (AttrGoodsBean attrGoodsBean : goodsBean.item_list) {
                                                attrGoodsBean.jsonArr = gson.toJson(attrGoodsBean.attribute_arr);
                                                // Item rows take their goods_id from the parent
                                                // goods bean, which links them to it in storage.
                                                attrGoodsBean.goods_id = goodsBean.goods_id;

                                                attGoodsDao.create(attrGoodsBean);
                                            }
                                        }
                                    }
                                }
                            }

                            // One commit covers the whole loop. Older tables are dropped only
                            // after it, so a failure never touches them.
                            aConnection.commit(aSavepoint);
                            goodsDao.commit(aConnection);

                            //删除旧数据（table）
                            getDataBaseHelper().deleteOldTable(GoodsBean.class);
                            getDataBaseHelper().deleteOldTable(GoodsCategoryBean.class);
                            getDataBaseHelper().deleteOldTable(DietTypeBean.class);
                            getDataBaseHelper().deleteOldTable(FoodTypeBean.class);
                            getDataBaseHelper().deleteOldTable(GoodsAttrBean.class);
                            getDataBaseHelper().deleteOldTable(AttrGoodsBean.class);

                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        // On failure the transaction is rolled back and every table stamped with
                        // this run's timestamp is dropped, including the goods-category table
                        // written earlier. The error then reaches the handler as message -1.
                        endOpenTransaction();

                        getDataBaseHelper().deleteTable(GoodsBean.class, currentTimeMillis);

                        getDataBaseHelper().deleteTable(GoodsCategoryBean.class, currentTimeMillis);
                        getDataBaseHelper().deleteTable(DietTypeBean.class, currentTimeMillis);
                        getDataBaseHelper().deleteTable(FoodTypeBean.class, currentTimeMillis);
                        getDataBaseHelper().deleteTable(GoodsAttrBean.class, currentTimeMillis);
                        getDataBaseHelper().deleteTable(AttrGoodsBean.class, currentTimeMillis);

                        Message message = Message.obtain();
                        message.what = -1;
                        message.obj = e.getMessage();
                        handler.sendMessage(message);
                    }
                }
            }.start();
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created on the thread that constructs the fragment and bound to its looper, so the
     * background thread in addGoods can hand results back here for UI work. Message -1 means the
     * goods write failed, 1 means goods finished, and 2 opens the POS after a full update.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:

                    // msg.obj holds the exception message and may be null.
                    String errorMsg = null;

                    if (msg.obj != null) {
                        errorMsg = msg.obj.toString();
                    }

                    tv_update_goods.setText(R.string.str_update_goods);

                    // Marks the goods step as failed and, inside the dialog, moves on the same way
                    // ask1 does.
                    askDataDialog.setLoadStatus(AskDataDialog.MyType.FIRST, false, errorMsg);

                    if (askDataDialog.isShowing()) {
                        if (askDataDialog.isTwoFail()) {
                            getCheckers();
                        } else if (askDataDialog.isThreeFail()) {
                            getCoupon();
                        }
                    }
                    break;
                // Goods were written and old tables removed, or there were none to write. The
                // button label is restored, and the chain goes on when the dialog is showing.
                case 1:
                    tv_update_goods.setText(R.string.str_update_goods);

                    askDataDialog.setLoadStatus(AskDataDialog.MyType.FIRST, true, null);

                    if (!askDataDialog.isShowing()) {
                        MyToast.showToastInCenter(context, str_update_complete_goods);
                    } else {
                        if (askDataDialog.isTwoFail()) {
                            getCheckers();
                        } else if (askDataDialog.isThreeFail()) {
                            getCoupon();
                        }
                    }

                    break;
                // Opens the POS chosen before the update. A stored clickPosBean goes straight to
                // the POS adapter, with any error ignored; otherwise the saved open-POS view is
                // clicked. Both references are then cleared so a later update does not open the
                // POS again.
                case 2:
                    if (CommonFileds.manageActivity.openPosView != null) {
                        if (CommonFileds.manageActivity.clickPosBean != null) {
                            try {
                                CommonFileds.posFragment.posAdapter.toOpenPos(CommonFileds.manageActivity.clickPosBean, null);
                            } catch (Exception e) {

                            }
                        } else {

                            CommonFileds.manageActivity.openPosView.performClick();
                        }

                        CommonFileds.manageActivity.openPosView = null;
                    }

                    CommonFileds.manageActivity.clickPosBean = null;

                    break;
            }
        }
    };

    /**
     * Inserts checkers into a table stamped with a new timestamp and, after the commit, drops
     * older checker tables. An empty or null list writes nothing. Errors end the transaction and
     * are not rethrown.
     */
    private void addCheckers(List<CheckerBean> checkerBeans) {
        if (checkerBeans != null && checkerBeans.size() > 0) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                Dao dao = getDataBaseHelper().createDao(CheckerBean.class, currentTimeMillis);
                if (dao != null) {
                    SQLiteDatabase connectionSource = getDataBaseHelper().getWritableDatabase();
                    AndroidDatabaseConnection aConnection = new AndroidDatabaseConnection(connectionSource, true);
                    dao.setAutoCommit(aConnection, false);
                    Savepoint aSavepoint = null;
                    aSavepoint = aConnection.setSavePoint("pointName");

                    for (CheckerBean table : checkerBeans) {
                        dao.create(table);
                    }

                    aConnection.commit(aSavepoint);
                    dao.commit(aConnection);

                    //删除旧数据（table）
                    getDataBaseHelper().deleteOldTable(CheckerBean.class);
                }
            } catch (Exception e) {
                endOpenTransaction();
            }
        }
    }

    /**
     * Inserts vouchers under a new timestamp and drops older voucher tables after the commit.
     * createDao runs before the list check, so an empty list still calls it but commits nothing
     * and keeps the older tables. Errors are rolled back and rethrown for getCoupon.
     */
    private void addCoupons(ArrayList<VoucherBean> list) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            Dao dao = getDataBaseHelper().createDao(VoucherBean.class, currentTimeMillis);
            if (dao != null && list != null && list.size() > 0) {
                SQLiteDatabase connectionSource = getDataBaseHelper().getWritableDatabase();
                AndroidDatabaseConnection aConnection = new AndroidDatabaseConnection(connectionSource, true);
                dao.setAutoCommit(aConnection, false);
                Savepoint aSavepoint = null;
                aSavepoint = aConnection.setSavePoint("pointName");

                for (VoucherBean table : list) {
                    dao.create(table);
                }

                aConnection.commit(aSavepoint);
                dao.commit(aConnection);

                //删除旧数据（table）
                getDataBaseHelper().deleteOldTable(VoucherBean.class);
            }
        } catch (Exception e) {
            endOpenTransaction();
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Called from each write's catch block so that a failed insert does not leave the writable
     * database inside a transaction for later writes.
     */
    private void endOpenTransaction() {
        SQLiteDatabase db = getDataBaseHelper().getWritableDatabase();
        // setAutoCommit(false) and setSavePoint each begin a transaction, so two levels can be
        // open. Ending them without setTransactionSuccessful rolls the rows back.
        while (db.inTransaction()) {
            db.endTransaction();
        }
    }

    /**
     * Drops this run's table after a failed write. The table is missing when createDao itself
     * failed, and deleteTable then throws.
     */
    private void dropTable(Class cla, long currentTimeMillis) {
        try {
            getDataBaseHelper().deleteTable(cla, currentTimeMillis);
        } catch (Exception e) {
        }
    }
}
