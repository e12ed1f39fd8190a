/*
 * Lets staff mark dining tables as waiting for a call, and keeps those marks in a local database.
 * On create it reads the session, opens the local wait-call DAO and sizes the category strip and
 * table grid. It then asks the server for table categories, gives each category a count of locally
 * marked tables, and requests the first category's tables. Table responses carry a timestamp
 * compared with askTime, so only the newest request updates the grid, and each table is flagged
 * from the stored marks. Toggling a mark goes through operWaitCallLocalTable, which writes the
 * row, updates the in-memory map and adjusts the category's count.
 */
package com.jalridor.pos.manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.adapter.SetWaitCallTableAdapter;
import com.jalridor.pos.dine.adapter.SetWaitCallTableCategoryAdapter;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.dinebean.TableCategory;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.dine.dinebean.TablesByCateIdNew;
import com.jalridor.pos.dine.dinebean.WaitCallTableBean;
import com.view.recycleview.view.XRefreshView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetWaitCallActivity extends BaseActivity {

    private ImageButton btn_close1;
    private TextView tv_table;
    private LinearLayout ll_title1;
    private RecyclerView rv_category;
    private RecyclerView rv_tables;
    private Intent intent;
    public SessionManager sessionManager;
    public APIService mAPIService;
    public String sessionId, userId;
    /**
     * Labels read once in initValue from string resources; they are public, like sessionId and
     * userId, so any code holding this activity can read them.
     */
    public String str_available, str_unavailable, str_repairing, str_share_bill_count, str_ren, str_free, str_ordered_number;

    private ImageView iv_progress;
    private TextView tv_prompt;
    private List<TableCategoryBean> categoryBeans;
    /**
     * First category of the last successful category load; getTablesByCateId sends its id when
     * given a category whose id is 0, so it must be set before such a call.
     */
    public TableCategoryBean currentCate;

    private Gson gson;
    private PromptDialog promptDialog;
    /**
     * Timestamp of the newest table request. A table response whose captured time differs is
     * dropped, and a successful response resets it to the current time, so any response still in
     * flight after that is dropped too.
     */
    public long askTime = 0;
    private List<TableBean> tableBeans = new ArrayList<>();
    private SetWaitCallTableCategoryAdapter categoryAdapter;
    private SetWaitCallTableAdapter tableAdapter;
    private XRefreshView xRefreshView;

    private DataBaseHelper dataBaseHelper;
    /**
     * Category id to bean, filled from the server list, so count changes can find the matching
     * category and redraw its cell.
     */
    public HashMap<Integer, TableCategoryBean> hmCateGory = new HashMap<>();

    private Dao<WaitCallTableBean, Integer> waitCallTableDao;
    /**
     * Table id to stored wait-call row; getAllWaitCallLocalTable only adds entries, while
     * operWaitCallLocalTable adds or removes one per toggle.
     */
    private HashMap<Integer, WaitCallTableBean> hmWaitCallTable = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changetable);
        // Session values and the DAO must be ready before getTableCategory below, which sends
        // userId and sessionId and uses the DAO to count marks.
        initService();
        initDao();
        intent = getIntent();

        ll_title1 = (LinearLayout) findViewById(R.id.ll_title1);
        ll_title1.setVisibility(View.VISIBLE);
        btn_close1 = (ImageButton) findViewById(R.id.btn_close1);
        tv_table = (TextView) findViewById(R.id.tv_table);
        rv_category = (RecyclerView) findViewById(R.id.rv_category);
        rv_tables = (RecyclerView) findViewById(R.id.rv_tables);
        iv_progress = (ImageView) findViewById(R.id.iv_progress);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        btn_close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initValue();
        // Both adapters must exist before getTableCategory, because its callback pushes data into
        // them.
        initXRefreshView();
        getTableCategory();
    }

    private void initValue() {
        str_available = getString(R.string.str_available);
        str_unavailable = getString(R.string.str_unavailable);
        str_repairing = getString(R.string.str_repairing);
        str_share_bill_count = getString(R.string.share_bill_count);
        str_ren = getString(R.string.str_ren);
        str_free = getString(R.string.str_free);
        str_ordered_number = getString(R.string.ordered_number);
    }

    public void initService(){
        sessionManager = SessionManager.getInstance(this);
        mAPIService = CommonUtils.getAPIService();
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");
        gson = new Gson();
    }

    private void initDao(){
        // Reuses the DAO the helper already holds. Only when there is none is one created, and a
        // failure is only logged, leaving waitCallTableDao null.
        DataBaseHelper dataBaseHelper = getDataBaseHelper();
        waitCallTableDao = dataBaseHelper.getLastDao(WaitCallTableBean.class);
        if(waitCallTableDao == null){
            try {
                waitCallTableDao = DataBaseHelper.getInstance(this).createDao(WaitCallTableBean.class, System.currentTimeMillis());
            }catch(Exception e){
                Log.e(getClass().getSimpleName(),e.getMessage());
            }
        }
    }

    private void initXRefreshView() {
        categoryBeans = getAllLocalTableCategory(DataBaseHelper.getInstance(this));
        tableBeans = new ArrayList<>();

        rv_category.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        CommonUtils.setUpOverScroll(rv_category, 1);


        float[] ORDER_WEIGHT = CommonFileds.ORDER_WEIGHT_LIST;
        int screenWidth = CommonFileds.screenWidth;
        float colum1 = CommonFileds.ORDER_WEIGHT_LIST[1];
        float colum0 = CommonFileds.ORDER_WEIGHT_LIST[0];
        float colum2 = CommonFileds.ORDER_WEIGHT_LIST[1];
        int lineSpace = CommonUtils.dp2px(this, 4);
        int spanCount;
        int tableBlockWidth;
        // Phones use a 2-column grid but divide by 4; pads use an 8-column grid divided by 8.
        // Example on a phone: screenWidth 1080, no padding and lineSpace 8 px give (1080 - 16) / 4
        // = 266 px. A pad with the same values gets (1080 - 64) / 8 = 127 px, since integer
        // division truncates.
        if(!CommonFileds.isPad){
            spanCount = 2;
            tableBlockWidth =  (screenWidth - rv_category.getPaddingLeft() - rv_category.getPaddingRight() - 2 * lineSpace)/4;
        }else{
            spanCount = 8;
            tableBlockWidth =  (screenWidth - rv_category.getPaddingLeft() - rv_category.getPaddingRight() - 8 * lineSpace)/8;
        }
        // The category adapter starts empty and is filled by getTableCategory; both adapters get
        // the same block width and half the line spacing.
        categoryAdapter = new SetWaitCallTableCategoryAdapter(this, rv_category, new ArrayList<TableCategoryBean>(), tableBlockWidth, lineSpace/2);
        rv_category.setAdapter(categoryAdapter);

        rv_tables.setLayoutManager(new GridLayoutManager(this, spanCount));

        tableAdapter = new SetWaitCallTableAdapter(this, tableBeans, tableBlockWidth, lineSpace/2);
        tableAdapter.context = this;
        rv_tables.setAdapter(tableAdapter);

    }

    /**
     * Starts a fresh table request for a category, storing the stamp in askTime first so any
     * response to an earlier request is ignored.
     */
    public void doGetTablesByCateId(TableCategoryBean tableCategory) {
        long time = System.currentTimeMillis();
        askTime = time;
        getTablesByCateId(time, 0, tableCategory, 0);
    }
    public void getTableCategory() {
        // Without a network connection it returns silently, leaving the prompt and progress views
        // as they were.
        if (!CommonUtils.isNetworkConnected(this)) {
            return;
        }
        TableCategory.TableCategoryRequest request = new TableCategory.TableCategoryRequest();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;

        mAPIService.getTableCategory(sessionId, request).enqueue(new Callback<TableCategory.TableCategoryResponse>() {
            @Override
            public void onResponse(Call<TableCategory.TableCategoryResponse> call, Response<TableCategory.TableCategoryResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    TableCategory.TableCategoryResponse _response = response.body();
                    // Status -5 shows the server message and sends the user to log in again; any
                    // status other than -5 or 1 changes nothing on screen.
                    if (_response.status == -5) {
                        MyToast.showToastInCenter(SetWaitCallActivity.this, _response.msg);
                        CommonUtils.reLogin(SetWaitCallActivity.this);
                    } else if (_response.status == 1) {
                        long updatedTime = System.currentTimeMillis();
                        if (_response.list != null) {
                            categoryBeans = _response.list;
                            // The first category becomes current, and each category's wait-call
                            // count is read from the local database before the strip is drawn.
                            if (categoryBeans != null && categoryBeans.size() > 0) {
                                currentCate = categoryBeans.get(0);
                                for(TableCategoryBean bean:categoryBeans){
                                    bean.waitCallTableNum = getWaitCallTableNumForCategory(bean);
                                    hmCateGory.put(bean.table_cate_id, bean);
                                }
                            }
                            categoryAdapter.updateData(categoryBeans);
                            // A new stamp makes table responses from any earlier request stale.
                            askTime = System.currentTimeMillis();
                            if (currentCate != null) {
                                getTablesByCateId(askTime, 0, currentCate, 0);
                            }
                        }
                    }
                } else {
                    // An HTTP error or an empty body shows the generic failure prompt.
                    int statusCode = response.code();
                    askFailure(getString(R.string.str_ask_fail));
                }
            }

            @Override
            public void onFailure(Call<TableCategory.TableCategoryResponse> call, Throwable t) {
                // A cancelled call ends without any prompt.
                if (call.isCanceled()) {
                    return;
                }
                askFailure(getString(R.string.str_ask_fail));
            }
        });
    }

    /**
     * Caches the helper instance on first use.
     */
    private DataBaseHelper getDataBaseHelper() {
        if(dataBaseHelper == null) {
            dataBaseHelper = DataBaseHelper.getInstance(this);
        }
        return dataBaseHelper;
    }

    /**
     * Requests one category's tables and fills the grid; the response is used only if time still
     * equals askTime when it arrives.
     */
    public void getTablesByCateId(final long time, final int tableId, TableCategoryBean tableCategoryBean, final int table_flag) {
        if (!CommonUtils.isNetworkConnected(this)) {
            return;
        }
        TablesByCateIdNew.TablesByCateIdRequest request = new TablesByCateIdNew.TablesByCateIdRequest();

        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        // A category id of 0 sends currentCate's id instead, while the returned tables are still
        // tagged with the category passed in.
        if(tableCategoryBean.table_cate_id == 0){
            request.table_cate_id = currentCate.table_cate_id;
        }else {
            request.table_cate_id = tableCategoryBean.table_cate_id;
        }
        String json = gson.toJson(request);
        mAPIService.getTablesByCateId(sessionId, request).enqueue(new Callback<TablesByCateIdNew.TablesByCateIdResponse>() {
            @Override
            public void onResponse(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Response<TablesByCateIdNew.TablesByCateIdResponse> response) {

                // ignore responses to outdated requests
                if (time != askTime) {
                    return;
                }
                if (response != null) {
                    TablesByCateIdNew.TablesByCateIdResponse _response = response.body();
                    if (_response != null) {
                        if (_response.status == -5) {
                            MyToast.showToastInCenter(SetWaitCallActivity.this, _response.msg);
                            CommonUtils.reLogin(SetWaitCallActivity.this);
                        } else if (_response.status == 1) {
                            iv_progress.setVisibility(View.GONE);
                            // An empty table list counts as a failure and shows the server's
                            // message.
                            if (_response.list == null|| _response.list.size() == 0) {
                                askFailure(_response.msg);
                            } else {
                                // Reloads the stored marks into hmWaitCallTable before flagging,
                                // so each returned table whose id has a stored row shows as
                                // waiting for a call.
                                getAllWaitCallLocalTable();
                                for(TableBean bean:_response.list){
                                    // The category name and id are copied onto each table so a
                                    // later toggle can find its category in hmCateGory.
                                    bean.category_name = tableCategoryBean.category_name;
                                    bean.table_cate_id = tableCategoryBean.table_cate_id;
                                    if(hmWaitCallTable.get(bean.table_id) != null){
                                        bean.waitCall = true;
                                    }
                                }
                                tableAdapter.updateData(_response.list);
                                tv_prompt.setVisibility(View.GONE);
                                askTime = System.currentTimeMillis();
                            }
                        } else {
                            askFailure(_response.msg);
                        }
                    } else {
                        // A response object with no parsed body falls back to the dine screen's
                        // failure text.
                        askFailure(CommonFileds.dineActivity.str_ask_fail);
                    }

                } else {
                    askFailure(CommonFileds.dineActivity.str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Throwable t) {
                // Log error here since request failed
                Log.e("ttt", String.valueOf(t.getMessage()), t);
                // Failures of outdated requests are dropped so they cannot overwrite the prompt
                // for the current one.
                if (time != askTime) {
                    return;
                }
                askFailure(getString(R.string.str_ask_fail));
            }
        });
    }

    /**
     * Shows the trimmed message, or blank text when it is null or whitespace. If tableBeans still
     * holds rows, the prompt stays hidden and the grid is redrawn so existing tables remain
     * visible. Otherwise the prompt is shown. The progress view is hidden either way.
     */
    private void askFailure(String msg) {
        if (msg != null && msg.trim().length() > 0) {
            tv_prompt.setText(msg.trim());
        } else {
            tv_prompt.setText("");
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
     * Moves a category's counter by one in the direction of the table's new flag, clamps it at
     * zero, then redraws that category's cell. Example: a count of 0 and an unmark give -1, which
     * is reset to 0. Tables whose category id is not in hmCateGory change nothing.
     */
    public void setWaitCallTableNumForCategory(TableBean tableBean) {
        TableCategoryBean cateBean = hmCateGory.get(tableBean.table_cate_id);
        if(cateBean != null){
            if(tableBean.waitCall){
                cateBean.waitCallTableNum++;
            }else{
                cateBean.waitCallTableNum--;
            }
            if(cateBean.waitCallTableNum < 0){
                cateBean.waitCallTableNum = 0;
            }
           categoryAdapter.notifyItemChanged(categoryBeans.indexOf(cateBean));
        }

    }
    /**
     * Only when the helper holds no DAO is one created and all rows read in id order. In every
     * other case, including a query error, an empty list is returned.
     */
    public List<TableCategoryBean> getAllLocalTableCategory(DataBaseHelper dataBaseHelper) {
        Dao<TableCategoryBean, Integer> dao = dataBaseHelper.getLastDao(TableCategoryBean.class);
        // create the table if it does not exist yet
        if (dao == null) {
            try {
                dao = dataBaseHelper.createDao(TableCategoryBean.class, System.currentTimeMillis());
                QueryBuilder<TableCategoryBean, Integer> queryBuilder = dao.queryBuilder();
                return queryBuilder.orderBy("id", true).query();
            } catch (Exception e) {
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Adds every stored row with waitCall 1 to hmWaitCallTable, keyed by table id; on a
     * SQLException the list stays null and the map is left unchanged.
     */
    private void getAllWaitCallLocalTable(){
        List<WaitCallTableBean> list = null;
        try {
            QueryBuilder<WaitCallTableBean, Integer> queryBuilder = waitCallTableDao.queryBuilder();
            queryBuilder.where().eq("waitCall", 1);
            list = queryBuilder.orderBy("id", true)
                    .query();

        } catch (SQLException e) {

        }
        if(list != null){
            for(WaitCallTableBean bean : list){
                hmWaitCallTable.put(bean.table_id, bean);
            }
        }
    }
    /**
     * Returns the first stored row for the table id, or null when there is none or the query
     * fails.
     */
    private WaitCallTableBean searchWaitCallLocalTable(int table_id){
        WaitCallTableBean waitCallTableBean = null;
        try {
            QueryBuilder<WaitCallTableBean, Integer> queryBuilder = waitCallTableDao.queryBuilder();
            queryBuilder.where().eq("table_id", table_id);

            waitCallTableBean = queryBuilder.queryForFirst();

        } catch (SQLException e) {

        }
        return waitCallTableBean;
    }

    /**
     * Counts stored rows with waitCall 1 in the given category; any exception, including a null
     * DAO, yields 0.
     */
    public int getWaitCallTableNumForCategory(TableCategoryBean tableCategoryBean){
        int waitCallTableNum = 0;
        try {
            QueryBuilder<WaitCallTableBean, Integer> queryBuilder = waitCallTableDao.queryBuilder();
            queryBuilder.where().eq("waitCall", 1).and().eq("table_cate_id", tableCategoryBean.table_cate_id);

            waitCallTableNum= queryBuilder.orderBy("id", true)
                    .query().size();

        } catch (Exception e) {
            waitCallTableNum = 0;
        }
        return waitCallTableNum;
    }


    /**
     * Persists a table's current flag. A marked table gets its row created, or updated to waitCall
     * 1, and recorded in the map. An unmarked table has its row deleted and removed from the map.
     * The category counter is then moved by one.
     */
    public void operWaitCallLocalTable( TableBean tableBean){
        WaitCallTableBean waitCallTableBean = searchWaitCallLocalTable(tableBean.table_id);
        try {
            if(tableBean.waitCall){
                if(waitCallTableBean == null){
                    waitCallTableBean = new WaitCallTableBean();
                    waitCallTableBean.table_cate_id = tableBean.table_cate_id;
                    waitCallTableBean.table_id = tableBean.table_id;
                    waitCallTableBean.waitCall = 1;
                    waitCallTableDao.create(waitCallTableBean);
                    hmWaitCallTable.put(waitCallTableBean.table_id, waitCallTableBean);
                }else{
                    waitCallTableBean.waitCall = 1;
                    waitCallTableDao.update(waitCallTableBean);
                    hmWaitCallTable.put(waitCallTableBean.table_id, waitCallTableBean);
                }

            }else{
                // Unmarking a table with no stored row changes no data but still decrements the
                // counter, which then clamps at zero.
                if(waitCallTableBean != null){
                    waitCallTableDao.delete(waitCallTableBean);
                    hmWaitCallTable.remove(waitCallTableBean.table_id);
                }
            }
            // Runs only if the database call above succeeded; a SQLException skips both the map
            // update and the counter change.
            setWaitCallTableNumForCategory(tableBean);
        } catch (SQLException e) {

        }
    }

}
