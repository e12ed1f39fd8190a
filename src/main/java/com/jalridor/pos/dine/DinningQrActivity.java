/*
 * Lets the user choose restaurant tables, grouped by category, and then prints a QR code for each
 * chosen table, one table at a time. At startup it loads the categories from the server and then
 * the tables of the first category. Taps and select-all actions keep two things in step:
 * hmTablebean, the map of tables to print, and the selected-table count on each category. The
 * print button copies that map into selectTables and starts doBtnPrint. doBtnPrint fetches a table
 * URL or a dine record for the next unprinted table and passes it to the dine fragment for
 * printing. After a table prints, setTableQrPrinted schedules the next step through a Handler, and
 * after a failure doNextTable moves on at once. The activity registers itself on the dine fragment
 * so the fragment can reach it, and the askTime stamp drops table-list responses that arrive late.
 */
package com.jalridor.pos.dine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.adapter.DinningQrTableAdapter;
import com.jalridor.pos.dine.adapter.DinningQrTableCategoryAdapter;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.dinebean.TableCategory;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.dine.dinebean.TablesByCateIdNew;
import com.jalridor.pos.dine.dinebean.TakeOutBill;
import com.jalridor.pos.dine.dinebean.TangShiQR;
import com.jalridor.pos.dine.dinebean.TangshiGetTableQrsnUrl;
import com.view.recycleview.view.XRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uses onClick for the close, cancel and print buttons. All server calls are asynchronous Retrofit
 * requests that send sessionId.
 */
public class DinningQrActivity extends BaseActivity implements View.OnClickListener {

    private Intent intent;
    public APIService mAPIService;
    public SessionManager sessionManager;
    private XRefreshView xRefreshView;
    public String sessionId;
    public String userId;
    private WaitDialog waitDialog;
    private DataBaseHelper dataBaseHelper;
    public String str_no_data;
    public String str_bad_net;
    public String str_available;
    public String str_unavailable;
    public String str_repairing;
    public String str_share_bill_count;
    public String str_ren;
    public String str_free;
    public String str_ordered_number;
    public String str_has_record;
    public String str_print_process;
    public String str_print_complete;
    public String str_print_now1;
    public String str_fail;
    public String str_queue;
    private List<TableBean> tableBeans = new ArrayList<>();
    private List<TableCategoryBean> categoryBeans;
    private RecyclerView rv_category;
    private RecyclerView rv_tables;

    private TextView tv_prompt;//提示信息
    private ImageView iv_progress;
    /**
     * Request stamp shared by every table-list call. A table-list response is used only if this
     * value still equals the stamp that call was started with, and any later reset makes the
     * response stale.
     */
    public long askTime = 0;
    /**
     * Maps table_cate_id to the category bean so a table can find its category and update that
     * category's count and select-all flag.
     */
    public HashMap<Integer, TableCategoryBean> hmCateGory = new HashMap<>();
    /**
     * Snapshot of hmTablebean taken when printing starts, and handed to the progress dialog as its
     * row list.
     */
    private ArrayList<TableBean> selectTables = new ArrayList<>();
    /**
     * Tables chosen for printing, keyed by table_id so a table is stored only once. Printing reads
     * this map, and a table that fails is removed from it.
     */
    private HashMap<Integer, TableBean> hmTablebean = new HashMap<>();

    private Button btn_cancel;
    private Button btn_print;
    private TextView tv_title1;
    private LinearLayout ll_title1;
    private ImageButton btn_close1;
    private TextView tv_table;
    private DinningQrTableCategoryAdapter categoryAdapter;
    private DinningQrTableAdapter tableAdapter;


    private DinningPrintQrDialog dinningPrintQrDialog;

    private TextView tv_print_tip;//打印信息

    private PromptDialog promptDialog;
    private RadioGroup rg_qr_type;
    private RadioButton rb_table_qr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this activity on the dine fragment before any request starts, so the
        // fragment's print callbacks can reach this instance. The adapters are built in
        // initXRefreshView before getTableCategory runs, because that call's callback uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dinningqr);
        initService();
        CommonFileds.dineActivity.dineFragment.dinningQrActivity = this;
        waitDialog = new WaitDialog(this);
        intent = getIntent();
        ll_title1 = (LinearLayout) findViewById(R.id.ll_title1);
        ll_title1.setVisibility(View.VISIBLE);
        tv_title1 = (TextView) findViewById(R.id.tv_title1);
        tv_title1.setText(getString(R.string.str_print_qr1));
        tv_print_tip = (TextView) findViewById(R.id.tv_print_tip);
        btn_close1 = (ImageButton) findViewById(R.id.btn_close1);
        tv_table = (TextView)findViewById(R.id.tv_table);
        rv_category = (RecyclerView) findViewById(R.id.rv_category);
        rv_tables = (RecyclerView) findViewById(R.id.rv_tables);
        iv_progress = (ImageView) findViewById(R.id.iv_progress);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        btn_print = (Button) findViewById(R.id.btn_print);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        // The saved QR type defaults to "table" when nothing is stored. Any value other than
        // "table" checks the dine-QR button.
        String qr_type = LocalPreference.getInstance(DinningQrActivity.this).getString("auto_print_qr_type");
        if (qr_type == null) {
            qr_type = "table";
        }
        rg_qr_type = (RadioGroup) findViewById(R.id.rg_qr_type);
        if (qr_type.equals("table")) {
            rg_qr_type.check(R.id.rb_table_qr);
        } else {
            rg_qr_type.check(R.id.rb_dine_qr);
        }
        // Saves the choice as soon as it changes. handleSwitch and doBtnPrint read the preference
        // again on every call, so a change takes effect for the next print.
        rg_qr_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkid) {
                if (checkid == R.id.rb_table_qr) {
                    LocalPreference.getInstance(DinningQrActivity.this).putString("auto_print_qr_type", "table");
                } else {
                    LocalPreference.getInstance(DinningQrActivity.this).putString("auto_print_qr_type", "dine");
                }
            }
        });
        btn_close1.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_print.setOnClickListener(this);
        initValue();
        initDialog();
        initXRefreshView();
        getTableCategory();
    }

    /**
     * Builds the confirm dialog used by handleSwitch and the print progress dialog that
     * refreshPrintStatus updates.
     */
    private void initDialog() {
        promptDialog = new PromptDialog(this, "");
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void restartApp() {

            }

            @Override
            public void confirm(int result) {
                // The table waiting for confirmation travels in promptDialog.obj, which
                // handleSwitch sets just before it shows the dialog.
                TableBean tableBean = (TableBean) promptDialog.obj;
                doSwitch(tableBean);
            }

            @Override
            public void cancel() {
                promptDialog.dismiss();
            }
        });
        dinningPrintQrDialog = new DinningPrintQrDialog(this);
    }

    /**
     * Caches the localized strings once so later toasts and prompts do not look them up again.
     */
    private void initValue() {
        str_no_data = getString(R.string.str_no_data);
        str_bad_net = getString(R.string.str_bad_net);
        str_available = getString(R.string.str_available);
        str_unavailable = getString(R.string.str_unavailable);
        str_repairing = getString(R.string.str_repairing);
        str_share_bill_count = getString(R.string.share_bill_count);
        str_ren = getString(R.string.str_ren);
        str_free = getString(R.string.str_free);
        str_ordered_number = getString(R.string.ordered_number);
        str_has_record = getString(R.string.str_has_record);
        str_print_process = getString(R.string.str_print_process);
        str_print_complete = getString(R.string.str_print_complete);
        str_print_now1 = getString(R.string.str_print_now1);
        str_fail = getString(R.string.str_fail);
        str_queue = getString(R.string.str_queue);

    }

    /**
     * Reads the session id and user id from the stored login details. Each request below sends
     * these two values.
     */
    public void initService() {
        sessionManager = SessionManager.getInstance(this);
        mAPIService = CommonUtils.getAPIService();
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        gson = new Gson();
    }

    /**
     * 初始化状态
     */
    private void initXRefreshView() {
        // Loads the locally stored categories as a starting list, but the category adapter begins
        // empty and is filled from the server response.
        DataBaseHelper helper = DataBaseHelper.getInstance(this);
        categoryBeans = getAllLocalTableCategory(helper);
        tableBeans = new ArrayList<>();
        rv_category.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        CommonUtils.setUpOverScroll(rv_category, 1);
        float[] order_weight_list = CommonFileds.ORDER_WEIGHT_LIST;
        int width = CommonFileds.screenWidth;
        int n = 1;
        float n1 = order_weight_list[n];
        float n0 = order_weight_list[n - 1];
        float n2 = order_weight_list[n];
        int spacing = 4;
        float f = (float) spacing;
        // cateSpace first holds 4dp in pixels, and space keeps half of it as the item gap.
        // cateSpace is then reused to hold an item width.
        int cateSpace = CommonUtils.dp2px(this, f);
        int space = cateSpace / 2;
        // On a phone, the table grid has 2 columns, and the item width is the row width, minus
        // paddings and two gaps, divided by 4. For example, at 1080px with no padding and 4dp =
        // 12px: 1080 - 24 = 1056, and 1056 / 4 = 264, with space = 6.
        if (!CommonFileds.isPad) {
            n = 2;
            int nc = 4;
            int gap = cateSpace * 2;
            width = CommonFileds.screenWidth - rv_category.getPaddingLeft() - rv_category.getPaddingRight() - gap;
            cateSpace = width / nc;
        } else {
            // On a pad, the grid has 8 columns, and the width after eight gaps is split by 8. For
            // example, at 1920px with 4dp = 8px: 1920 - 64 = 1856, and 1856 / 8 = 232.
            n = 8;
            int nc = 8;
            int gap = cateSpace * 8;
            width = CommonFileds.screenWidth - rv_category.getPaddingLeft() - rv_category.getPaddingRight() - gap;
            cateSpace = width / nc;
        }
        categoryAdapter = new DinningQrTableCategoryAdapter(this, rv_category, new ArrayList<TableCategoryBean>(), cateSpace, space);
        rv_category.setAdapter(categoryAdapter);
        rv_tables.setLayoutManager(new GridLayoutManager(this, n));

        tableAdapter = new DinningQrTableAdapter(this, tableBeans, cateSpace, space);
        tableAdapter.context = this;
        rv_tables.setAdapter(tableAdapter);
    }

    /**
     * 分类得到tables
     */
    public void doGetTablesByCateId(TableCategoryBean tableCategoryBean, int flage) {
        // Sets a new stamp before each request, so any response still pending from an earlier
        // category is dropped.
        askTime = System.currentTimeMillis();
        getTablesByCateId(askTime, 0,tableCategoryBean,flage);
    }

    /**
     * 获取分类信息
     */
    public void getTableCategory() {
        // Returns without any prompt when there is no network, so the lists stay empty.
        if (!CommonUtils.isNetworkConnected(DinningQrActivity.this)) {
            return;
        }
        TableCategory.TableCategoryRequest request = new TableCategory.TableCategoryRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        Call<TableCategory.TableCategoryResponse> call = mAPIService.getTableCategory(sessionId, request);
        call.enqueue(new Callback<TableCategory.TableCategoryResponse>() {
            @Override
            public void onResponse(Call<TableCategory.TableCategoryResponse> call, Response<TableCategory.TableCategoryResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    TableCategory.TableCategoryResponse tableCategoryResponse = response.body();
                    // Status -5 means the session was rejected, so the activity shows the server
                    // message and sends the user back to login.
                    if (tableCategoryResponse.status == -5) {
                        MyToast.showToastInCenter(DinningQrActivity.this, tableCategoryResponse.msg);
                        CommonUtils.reLogin(DinningQrActivity.this);
                    } else if (tableCategoryResponse.status == 1) {
                        long thistime = System.currentTimeMillis();
                        if (tableCategoryResponse.list != null) {
                            // categoryBeans is replaced only when the server sends a list. The
                            // first category becomes current, and every category is indexed by id.
                            categoryBeans = tableCategoryResponse.list;
                            if (categoryBeans != null && categoryBeans.size() > 0) {
                                currentCate = categoryBeans.get(0);

                                /**
                                 * 把得到的信息放入hash map
                                 */
                                for (TableCategoryBean b : categoryBeans) {
                                    hmCateGory.put(b.table_cate_id, b);
                                }
                            }
                            categoryAdapter.updateData(categoryBeans);
                            askTime = System.currentTimeMillis();
                            if (currentCate != null) {
                                // Flag 100 makes the loaded tables keep the selection already held
                                // in hmTablebean.
                                getTablesByCateId(askTime, 0, currentCate,100);
                            }
                        }
                    }
                } else {
                    // An unsuccessful HTTP reply or an empty body shows the generic failure
                    // prompt.
                    response.code();
                    askFailure(CommonFileds.dineActivity.str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<TableCategory.TableCategoryResponse> call, Throwable t) {
                call.isCanceled();
                askFailure(CommonFileds.dineActivity.str_ask_fail);
            }
        });
    }
    private DataBaseHelper getDataBaseHelper() {
        if (dataBaseHelper == null) {
            dataBaseHelper = DataBaseHelper.getInstance(this);
        }
        return dataBaseHelper;
    }

    public TableCategoryBean currentCate;

    /**
     * 根据分类id得到table信息
     */
    public void getTablesByCateId(final long thisTime, final int mode, TableCategoryBean categoryBean,final int selectAllFlag) {
        if (!CommonUtils.isNetworkConnected(DinningQrActivity.this)) {
            return;
        }
        waitDialog.showDialog("", false);
        TablesByCateIdNew.TablesByCateIdRequest request = new TablesByCateIdNew.TablesByCateIdRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        // A category id of 0 asks the server for the current category's tables. The returned
        // tables are still labelled with the passed bean's name and id.
        if (categoryBean.table_cate_id == 0) {
            request.table_cate_id = currentCate.table_cate_id;
        } else {
            request.table_cate_id = categoryBean.table_cate_id;
        }
        final TableCategoryBean finalCate = categoryBean;
        Gson gson = new Gson();
        String test = gson.toJson(request);
        Call<TablesByCateIdNew.TablesByCateIdResponse> call = mAPIService.getTablesByCateId(sessionId, request);
        call.enqueue(new Callback<TablesByCateIdNew.TablesByCateIdResponse>() {
            @Override
            public void onResponse(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Response<TablesByCateIdNew.TablesByCateIdResponse> response) {
                waitDialog.dismiss();
                // The wait dialog is dismissed before the stale check, so a response that is
                // dropped still closes it.
                if (thisTime != askTime) {//已经过时了
                    return;
                }
                if (response != null) {
                    TablesByCateIdNew.TablesByCateIdResponse tablesByCateResponse = response.body();
                    if (tablesByCateResponse != null) {
                        if (tablesByCateResponse.status == -5) {
                            MyToast.showToastInCenter(DinningQrActivity.this, tablesByCateResponse.msg);
                            CommonUtils.reLogin(DinningQrActivity.this);
                        } else if (tablesByCateResponse.status == 1) {
                            iv_progress.setVisibility(View.GONE);
                            // A success with no tables goes to askFailure, which shows the server
                            // message only if the old table list is empty.
                            if (tablesByCateResponse.list == null || tablesByCateResponse.list.size() == 0) {
                                askFailure(tablesByCateResponse.msg);
                            } else {
                            // Each table gets its category's name and id. Its selection starts
                            // from the category's select-all flag and is then forced on if the
                            // table is already queued in hmTablebean.
                            for (TableBean b : tablesByCateResponse.list) {
                                b.category_name = finalCate.category_name;
                                b.table_cate_id = finalCate.table_cate_id;
                                if(finalCate.selectUnSelectAll){
                                    b.dinningQr = true;
                                }else{
                                    b.dinningQr = false;
                                }
                                if(selectAllFlag == 100){
                                    TableBean checkTable = hmTablebean.get(b.table_id);
                                    if(checkTable!=null){
                                        b.dinningQr = true;
                                    }
                                }

                            }

                                tableAdapter.updateData(tablesByCateResponse.list);

                                // The loaded category becomes current only after a non-empty load,
                                // and its count is then recounted from the displayed tables.
                                currentCate = finalCate;
                                setDinningQrTableNumForCategory(currentCate);
                                categoryAdapter.notifyDataSetChanged();
                                tv_prompt.setVisibility(View.GONE);
                                // Resets the stamp after a successful load, so any other
                                // table-list response still pending is dropped.
                                askTime = System.currentTimeMillis();
                            }
                        } else {
                            askFailure(tablesByCateResponse.msg);
                        }
                    } else {
                        askFailure(CommonFileds.dineActivity.str_ask_fail);
                    }
                } else {
                    askFailure(CommonFileds.dineActivity.str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Throwable t) {
                // A network failure only closes the wait dialog and logs the error. The prompt and
                // the lists are left as they were.
                waitDialog.dismiss();
                Log.e("ttt", t.getMessage());
            }
        });
    }

    /**
     * Table-QR mode: asks for the fixed URL of one table. Any failure (no network, empty body, or
     * a status other than 1 or -5) skips the table through doNextTable.
     */
    public void tangshiGetTableQrsnUrl(final TableBean tableBean) {
        if (!CommonUtils.isNetworkConnected(this)) {
            doNextTable(tableBean);
            return;
        }
        TangshiGetTableQrsnUrl.Request request = new TangshiGetTableQrsnUrl.Request();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.table_id = tableBean.table_id;
        Call<TangshiGetTableQrsnUrl.Response> call = mAPIService.tangshiGetTableQrsnUrl(sessionId, request);
        call.enqueue(new Callback<TangshiGetTableQrsnUrl.Response>() {
            @Override
            public void onResponse(Call<TangshiGetTableQrsnUrl.Response> call, Response<TangshiGetTableQrsnUrl.Response> response) {
                TangshiGetTableQrsnUrl.Response mResponse = response.body();
                if (mResponse == null) {
                    doNextTable(tableBean);
                    return;
                }
                if (mResponse.status == -5) {//token 非法，Token验证失败
                    MyToast.showToastInCenter(DinningQrActivity.this, mResponse.msg);
                    // After status -5 the sequence does not advance, because the user is sent to
                    // login.
                    CommonUtils.reLogin(DinningQrActivity.this);
                } else if (mResponse.status == 1) {
                    // On success the dine fragment prints the table QR with the returned URL. The
                    // next step starts when setTableQrPrinted runs.
                    CommonFileds.dineActivity.dineFragment.printTableQR(tableBean, mResponse.url);
                } else {
                    doNextTable(tableBean);
                }
            }

            @Override
            public void onFailure(Call<TangshiGetTableQrsnUrl.Response> call, Throwable t) {
                doNextTable(tableBean);
            }
        });
    }

    /**
     * 根据桌号得到桌子qr记录表
     */
    public void createQRByTableId(final TableBean tableBean) {
        // Returns without calling doNextTable. buildQr checks the network before it calls this
        // method.
        if (!CommonUtils.isNetworkConnected(DinningQrActivity.this)) {
            waitDialog.dismiss();
            MyToast.showToastInCenter(this, str_bad_net);
            return;
        }
        TangShiQR.TangShiQRRequest request = new TangShiQR.TangShiQRRequest();
        request.userid = userId;
        request.memappid = 0;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_id = tableBean.table_id;
        request.type = 1;
        Gson gson = new Gson();
        String json = gson.toJson(request);
        Call<TangShiQR.TangShiQRResponse> call = mAPIService.createQRByTableId(sessionId, request);
        call.enqueue(new Callback<TangShiQR.TangShiQRResponse>() {
            @Override
            public void onResponse(Call<TangShiQR.TangShiQRResponse> call, Response<TangShiQR.TangShiQRResponse> response) {
                waitDialog.dismiss();
                if (response != null && response.body() != null) {
                    TangShiQR.TangShiQRResponse tangShiQR = response.body();
                    if (tangShiQR.status == 1) {
                        if (tangShiQR.record != null) {
                            // Resets askTime, which also makes any table-list response still
                            // pending stale. Then the returned record is printed.
                            askTime = System.currentTimeMillis();
                            doPrintQR(tableBean,tangShiQR.record);
                        } else {
                            MyToast.showToastInCenter(DinningQrActivity.this, str_no_data);
                            doNextTable(tableBean);
                        }
                    } else {
                        MyToast.showToastInCenter(DinningQrActivity.this, "" + tangShiQR.msg);
                        doNextTable(tableBean);
                    }
                } else {
                    // An unsuccessful reply or empty body shows the HTTP reason, then the sequence
                    // moves to the next table.
                    showFailReason(call, response);
                    doNextTable(tableBean);
                }
            }

            @Override
            public void onFailure(Call<TangShiQR.TangShiQRResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(DinningQrActivity.this, t.getMessage());
                doNextTable(tableBean);
            }
        });
    }


    /**
     * 点击桌子得到一个桌子产值记录
     *
     * @param tableBean
     */
    public void takeOutBill(final TableBean tableBean) {
        if (!CommonUtils.isNetworkConnected(this)) {
            waitDialog.dismiss();
            MyToast.showToastInCenter(this, str_bad_net);
            return;
        }
        TakeOutBill.TakeOutBillRequest request = new TakeOutBill.TakeOutBillRequest();
        request.userid = userId;
        request.memappid = 0;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.table_id = tableBean.table_id;
        request.type = 6;
        Gson gson = new Gson();
        String json = gson.toJson(request);
        Call<TakeOutBill.TakeOutBillResponse> call = mAPIService.takeOutBill(sessionId, request);
        call.enqueue(new Callback<TakeOutBill.TakeOutBillResponse>() {
            @Override
            public void onResponse(Call<TakeOutBill.TakeOutBillResponse> call, Response<TakeOutBill.TakeOutBillResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    TakeOutBill.TakeOutBillResponse takeOutBillResponse = response.body();
                    if (takeOutBillResponse != null) {
                        if (takeOutBillResponse.status == -5) {
                            MyToast.showToastInCenter(DinningQrActivity.this, takeOutBillResponse.msg);
                            CommonUtils.reLogin(DinningQrActivity.this);
                        } else if (takeOutBillResponse.status == -1) {
                            MyToast.showToastInCenter(DinningQrActivity.this, takeOutBillResponse.msg);
                            doNextTable(tableBean);
                        } else if (takeOutBillResponse.status == 1) {
                            if (takeOutBillResponse.record != null) {
                                askTime = System.currentTimeMillis();
                                doPrintQR(tableBean,takeOutBillResponse.record);
                            } else {
                                MyToast.showToastInCenter(DinningQrActivity.this, str_no_data);
                                doNextTable(tableBean);
                            }
                        } else {
                            doNextTable(tableBean);
                        }
                    } else {
                        doNextTable(tableBean);
                    }
                }
            }

            @Override
            public void onFailure(Call<TakeOutBill.TakeOutBillResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(DinningQrActivity.this, t.getMessage());
                doNextTable(tableBean);
            }
        });
    }

    /**
     * Marks the table's progress row as failed (-1) and removes the table from hmTablebean so
     * doBtnPrint will not pick it again, then goes on with the next table.
     */
    private void doNextTable(TableBean tableBean) {
        refreshPrintStatus(-1,tableBean);
        hmTablebean.remove(tableBean.table_id);
        doBtnPrint();
    }

    private void showFailReason(Call call, Response response) {
        waitDialog.dismiss();
        // A 404 gets a dedicated API-not-found message. Any other code shows the HTTP reason
        // phrase.
        if (response.code() == 404) {
            CommonUtils.toastNotFountApiMsg(DinningQrActivity.this, call);
        } else {
            MyToast.showToastInCenter(DinningQrActivity.this, response.message());
        }
    }

    /**
     * A null or blank message clears the prompt. The prompt is shown only when no tables are
     * displayed, because existing rows stay visible instead.
     */
    private void askFailure(String msg) {
        if (msg == null || msg.trim().length() <= 0) {
            tv_prompt.setText("");
        } else {
            tv_prompt.setText(msg.trim());
        }
        if (tableBeans.size() > 0) {
            tv_prompt.setVisibility(View.GONE);
            tableAdapter.notifyDataSetChanged();
        } else {
            tv_prompt.setVisibility(View.VISIBLE);
        }
        iv_progress.setVisibility(View.GONE);
    }
    /**
     * 打印二维码
     * @param record_res
     */
    private void doPrintQR(final TableBean tableBean,DineRecord record_res) {
        record_res.category_name = tableBean.category_name;
        // Keeps the last four characters of table_flag_sn. For a ten-character sn that is
        // characters 6 to 9. The sn needs at least four characters, or substring throws.
        record_res.short_table_flag_sn = record_res.table_flag_sn.substring(record_res.table_flag_sn.length() - 4);
        String dine_in_url = CommonUtils.getQRUrl(record_res.table_flag_sn);
        record_res.tableBean = tableBean;
        // The record goes to the dine fragment only when a non-empty URL was built and the
        // fragment exists. Otherwise nothing here advances the sequence.
        if (dine_in_url != null && dine_in_url.length() > 0) {
            if (CommonFileds.dineActivity.dineFragment != null) {
                CommonFileds.dineActivity.dineFragment.printQR(record_res, dine_in_url);
            }
        }
    }
    /**
     * 改变某一分类选中table数量
     * @param tableBean
     */
    public void setDinningQrTableNumForCategory(TableBean tableBean) {
        // Finds the category by the table's table_cate_id. If no category matches, nothing
        // changes.
        TableCategoryBean categoryBean = hmCateGory.get(tableBean.table_cate_id);
        if(categoryBean != null) {
            if (tableBean.dinningQr) {
                categoryBean.dinningQrTableNum = categoryBean.dinningQrTableNum + 1;
            } else {
                categoryBean.dinningQrTableNum = categoryBean.dinningQrTableNum - 1;
            }
            if (categoryBean.dinningQrTableNum < 0) {
                categoryBean.dinningQrTableNum = 0;
            }
            int pos = categoryBeans.indexOf(categoryBean);
            categoryAdapter.notifyItemChanged(pos);
        }
    }
    /**
     * 改变某一分类选中table数量
     * @param categoryBean
     */
    public void setDinningQrTableNumForCategory(TableCategoryBean categoryBean) {
        categoryBean.dinningQrTableNum = 0;
       if(tableBeans != null){
           for(TableBean table :tableBeans){
               if(table.dinningQr){
                   if (table.dinningQr) {
                       categoryBean.dinningQrTableNum = categoryBean.dinningQrTableNum + 1;
                   } else {
                       categoryBean.dinningQrTableNum = categoryBean.dinningQrTableNum - 1;
                   }

               }
           }
        }
        if (categoryBean.dinningQrTableNum < 0) {
            categoryBean.dinningQrTableNum = 0;
        }
        // indexOf finds the category's row so only that row of the category adapter is redrawn.
        int pos = categoryBeans.indexOf(categoryBean);
        categoryAdapter.notifyItemChanged(pos);
    }
    /**
     * 设置所有选中或者全不选
     * @param categoryBean
     */
    public void setDinningQrTableNumForCategorySelectAll(TableCategoryBean categoryBean) {
        if(categoryBean.selectUnSelectAll){
            categoryBean.dinningQrTableNum = tableBeans.size();
        }else{
            categoryBean.dinningQrTableNum = 0;
        }
        int pos = categoryBeans.indexOf(categoryBean);
        categoryAdapter.notifyItemChanged(pos);
    }
    /**
     * Reads the stored categories, ordered by id, only when getLastDao has none registered. It
     * passes the current time to createDao. Any error, or an existing DAO, gives an empty list.
     */
    public List<TableCategoryBean> getAllLocalTableCategory(DataBaseHelper helper) {
        if (helper.getLastDao(TableCategoryBean.class) == null) {
            try {
                return helper.createDao(TableCategoryBean.class, System.currentTimeMillis()).queryBuilder().orderBy("id", true).query();
            } catch (Exception ex) {
            }
        }

        return new ArrayList<>();
    }

    /**
     * 开关处理，如果处于未打开状态，则不用提示
     *
     * @param tableBean
     */

    public void handleSwitch(TableBean tableBean) {
        String qr_type = LocalPreference.getInstance(this).getString("auto_print_qr_type");
        if (qr_type == null) {
            qr_type = "table";
        }
        // Fills the table name into the confirmation text.
        String str_tip = getString(R.string.str_has_record, tableBean.table_name);
        if (tableBean.start_time_flag != 0 || qr_type.equals("table")) {
            doSwitch(tableBean);
            return;
        }
        if (tableBean.dinningQr) {
            doSwitch(tableBean);
        } else {
            promptDialog.obj = tableBean;
            promptDialog.showDialog(str_tip, CommonFileds.DialogType.TYPE_CONFIRM);
        }
    }

    /**
     * The order matters: flip the state first, then update the print map and the count, then
     * recompute the category's select-all flag from the new states, and then redraw the tables.
     */
    private void doSwitch(TableBean tableBean) {
        tableBean.dinningQr = !tableBean.dinningQr;
        operDinningQr(tableBean);
        setSelectUnselectAll(tableBean);
        tableAdapter.notifyDataSetChanged();
    }

    /**
     * 根据table的选中状态，加入或移出待打印列表，并更新分类选中数量
     */
    public void operDinningQr(TableBean tableBean) {
        if (tableBean.dinningQr) {//添加,如果桌子已存在，则不用处理
            TableBean checkTable = hmTablebean.get(tableBean.table_id);
            if (checkTable == null) {
                hmTablebean.put(tableBean.table_id, tableBean);
            }
        } else {//删除
            TableBean deleteTable = hmTablebean.get(tableBean.table_id);
            if (deleteTable != null) {
                hmTablebean.remove(tableBean.table_id);
            }
        }
        // Any exception from the count update is swallowed, so the selection change in hmTablebean
        // still stands.
        try {
            setDinningQrTableNumForCategory(tableBean);
        } catch (Exception ex) {
        }

    }
    /**
     * Applies the category's select-all flag to every displayed table, adding each one to
     * hmTablebean or removing it, then sets the count to all or none and redraws both lists.
     */
    public void operDinningTableSelectAll(TableCategoryBean categoryBean) {
        if(tableBeans != null){
            for(TableBean table :tableBeans){
                table.dinningQr = categoryBean.selectUnSelectAll ;
                if(!categoryBean.selectUnSelectAll){
                    hmTablebean.remove(table.table_id);
                    continue;
                }
                hmTablebean.put(table.table_id, table);
            }
            setDinningQrTableNumForCategorySelectAll(categoryBean);
            int pos = categoryBeans.indexOf(categoryBean);
            categoryAdapter.notifyItemChanged(pos);
            tableAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The category counts as all selected only if every table in tableBeans is selected, so an
     * empty list gives true. The flag is stored on the category of the table that was passed in.
     */
    public void setSelectUnselectAll(TableBean tableBean) {
        boolean selectAll = true;
        if(tableBeans != null){
            for(TableBean tb :tableBeans){
                if(!tb.dinningQr){
                    selectAll = false;
                }
            }
        }
        TableCategoryBean categoryBean = hmCateGory.get(tableBean.table_cate_id);
        categoryBean.selectUnSelectAll = selectAll;
        int pos = categoryBeans.indexOf(categoryBean);
        categoryAdapter.notifyItemChanged(pos);
    }

    /**
     * Rebuilds selectTables from hmTablebean and clears isPrinted and printStatus, so pressing
     * print again prints every chosen table again.
     */
    private void resetIsPrinted(){
        selectTables.clear();
        if (hmTablebean.size() > 0) {
            for (Integer tableId : hmTablebean.keySet()) {
                TableBean tableBean = hmTablebean.get(tableId);
                tableBean.isPrinted = false;
                tableBean.printStatus = 0;
                selectTables.add(tableBean);
            }
        }
        tv_print_tip.setText("");
    }
    /**
     * Status values used here: 1 for working, 5 for printed (which also raises the dialog's
     * printed count), and -1 for failed. Only tables found in the dialog's row list are scrolled
     * to and redrawn.
     */
    public void refreshPrintStatus(int printStatus,TableBean tableBean){
        tableBean.printStatus = printStatus;
        int pos = dinningPrintQrDialog.adapter.selectTables.indexOf(tableBean);
        if(pos >= 0){
            if(printStatus == 5){
                dinningPrintQrDialog.addPrintNum();
            }
            dinningPrintQrDialog.recyclerView.smoothScrollToPosition(pos);
            dinningPrintQrDialog.adapter.notifyItemChanged(pos);
        }
    }
    /**
     * Starts at most one table per call: the first table in hmTablebean's iteration order that is
     * not yet printed, which need not be the order of selection. The break waits for that table's
     * callbacks to call this method again.
     */
    public void doBtnPrint(){
        String qr_type = LocalPreference.getInstance(DinningQrActivity.this).getString("auto_print_qr_type");
        if(qr_type == null)qr_type = "table";
        boolean completePrint = true;
        for (Integer tableId : hmTablebean.keySet()) {
            TableBean tableBean = hmTablebean.get(tableId);
            if(tableBean.isPrinted){
                continue;
            }
            completePrint = false;
            refreshPrintStatus(1,tableBean);
            if(qr_type.equals("table")){
                tangshiGetTableQrsnUrl(tableBean);
            }else{
                buildQr(tableBean);
            }
            break;
        }
        // Asks the dine fragment to reload its table flags on every step.
        CommonFileds.dineActivity.dineFragment.reGetTableFlagList(0);
        // When no unprinted table is left (including when the map is empty), the activity shows
        // the finished tip and closes.
        if(completePrint){
            tv_print_tip.setText(getString(R.string.str_print_over));
            finish();
        }
    }
    /**
     * Chooses the dine-QR request by table type: type 0 creates a new dine record, and any other
     * type uses takeOutBill. Without a network the table is skipped.
     */
    public void buildQr(TableBean tableBean){
        if (!CommonUtils.isNetworkConnected(DinningQrActivity.this)) {
            MyToast.showToastInCenter(this, str_bad_net);
            doNextTable(tableBean);
            return;
        }
        if (tableBean.type == 0) {
            createQRByTableId(tableBean);
        } else {
            takeOutBill(tableBean);
        }
    }

    /**
     * Marks the table printed so doBtnPrint passes over it, updates the tip and the row, then asks
     * the handler to run doBtnPrint 3000 ms later.
     */
    public void setTableQrPrinted(TableBean tableBean){
        if(tableBean != null){
            tableBean.isPrinted = true;
            hmTablebean.put(tableBean.table_id,tableBean);
            tv_print_tip.setText(getString(R.string.str_print_done,tableBean.category_name+"-"+tableBean.table_name));
            refreshPrintStatus(5,tableBean);
            handler.sendEmptyMessageDelayed(1,3000);
        }
    }
    /**
     * Any message, whatever its what value, runs doBtnPrint, so each message sent here advances
     * the sequence by one table.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            doBtnPrint();
        }
    };
    /**
     * Only updates the tip text with the category and table name of the table being printed.
     */
    public void setTableQrPrintNow(TableBean tableBean) {
        tv_print_tip.setText(getString(R.string.str_print_now,tableBean.category_name+"-"+tableBean.table_name));
    }
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    private Gson gson;
    private RadioButton rb_dine_qr;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_print:
                // Builds the list before the dialog opens, so refreshPrintStatus can find each
                // table's row from the first step on.
                resetIsPrinted();//将isPrinted字段设为false，并且重置打印状态
                dinningPrintQrDialog.showDialog(selectTables);//提前显示界面
                doBtnPrint();
                break;
            case R.id.btn_cancel:
            case R.id.btn_close1:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed message so doBtnPrint cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        // Clears the fragment's reference only if it still points to this instance, so a newer
        // instance stays registered.
        if (CommonFileds.dineActivity != null && CommonFileds.dineActivity.dineFragment != null
                && CommonFileds.dineActivity.dineFragment.dinningQrActivity == this) {
            CommonFileds.dineActivity.dineFragment.dinningQrActivity = null;
        }
        super.onDestroy();
    }

}
