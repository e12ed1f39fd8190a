/*
 * Screen for moving the current dine record to another table. It reads the record, the category
 * list and the API service from the shared dine activity and its fragment, and registers itself on
 * that fragment. It then loads the tables of a category through a Retrofit call, using askTime as
 * a token so that only the newest request updates the grid. When a destination table is set in
 * desTable and the prompt dialog is confirmed with flag 1, the record's existing fields, with the
 * new table ids and names, go through EditTable to the choose fragment and the dine fragment.
 */
package com.jalridor.pos.dine;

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
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.dine.adapter.ChangeTableAdapterNewCard;
import com.jalridor.pos.dine.adapter.ChangeTableCategoryAdapter;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.dine.dinebean.TablesByCateIdNew;
import com.view.recycleview.view.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ChangeTableActivity extends BaseActivity {
    private ImageButton btn_close;
    private TextView tv_table;

    private RecyclerView rv_category;
    private RecyclerView rv_tables;

    private ImageView iv_progress;
    private TextView tv_prompt;

    private ChangeTableCategoryAdapter categoryAdapter;
    private ChangeTableAdapterNewCard tableAdapter;

    private Intent intent;

    private DineRecord dineRecord;
    private List<TableCategoryBean> categoryBeans;
    private List<TableBean> tableBeans = new ArrayList<>();
    /**
     * Public and set from outside this class. The confirm callback reads its table_cate_id,
     * table_id, category_name and table_name, so it must be set before the dialog is confirmed
     * with flag 1.
     */
    public TableBean desTable;
    public String currentTableStr;//dineRecord.category_name + " - " + dineRecord.table_name + "-" + dineRecord.short_table_flag_sn
    private PromptDialog promptDialog;

    private Gson gson;
    public SessionManager sessionManager;
    public APIService mAPIService;
    public String sessionId;
    public String userId;



    public TableCategoryBean currentCate;
    /**
     * Timestamp of the newest table request. Each callback compares its own timestamp with this
     * value and returns without doing anything when they differ.
     */
    public long askTime = 0;

    private XRefreshView xRefreshView;
    private LinearLayout ll_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changetable);
        // Lets the fragment and the adapters reach this screen. onDestroy clears the reference
        // again.
        CommonFileds.dineActivity.dineFragment.changeTableActivity = this;
        initService();
        intent = getIntent();
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        ll_title.setVisibility(View.VISIBLE);
        btn_close = (ImageButton) findViewById(R.id.btn_close);
        tv_table = (TextView) findViewById(R.id.tv_table);

        rv_category = (RecyclerView) findViewById(R.id.rv_category);
        rv_tables = (RecyclerView) findViewById(R.id.rv_tables);

        iv_progress = (ImageView) findViewById(R.id.iv_progress);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);

        // Must be read before initXRefreshView, which matches categories against
        // dineRecord.table_cate_id to pick currentCate.
        dineRecord = CommonFileds.dineActivity.dineFragment.currentDineBean.currentDineRecord;
        currentTableStr = dineRecord.category_name + " - " + dineRecord.table_name + "-" + dineRecord.short_table_flag_sn;
        tv_table.setText(getString(R.string.str_current_table, currentTableStr));
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        promptDialog = new PromptDialog(this, null);
        promptDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                // Only flag 1 starts the table change. Any other flag does nothing in this
                // callback.
                if (flag == 1) {
                    doModifyPersonRemark(dineRecord, desTable.table_cate_id, desTable.table_id, desTable.category_name, desTable.table_name);
                }

            }

            @Override
            public void cancel() {
                promptDialog.dismiss();
            }

            @Override
            public void restartApp() {

            }
        });

        initXRefreshView();
        askTime = System.currentTimeMillis();

        // currentCate was chosen in initXRefreshView just above, so this first load asks for the
        // tables of the record's own category.
        getTablesByCateId(askTime, 0, currentCate, 0);
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points to this instance, so a newer
        // ChangeTableActivity that registered itself stays registered.
        if (CommonFileds.dineActivity != null && CommonFileds.dineActivity.dineFragment != null
                && CommonFileds.dineActivity.dineFragment.changeTableActivity == this) {
            CommonFileds.dineActivity.dineFragment.changeTableActivity = null;
        }
        super.onDestroy();
    }

    private void initService() {
        mAPIService = CommonFileds.dineActivity.mAPIService;
        sessionId = CommonFileds.dineActivity.sessionId;
        userId = CommonFileds.dineActivity.userId;
        gson = new Gson();
    }

    private void initXRefreshView() {
        categoryBeans = CommonFileds.dineActivity.dineFragment.categoryBeans;
        tableBeans = new ArrayList<>();

        rv_category.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        CommonUtils.setUpOverScroll(rv_category, 1);
        int spanCount;
        int itemWidth;
        float w_1 = CommonFileds.ORDER_WEIGHT_LIST[1];
        float w_0 = CommonFileds.ORDER_WEIGHT_LIST[0];
        float w = CommonFileds.ORDER_WEIGHT_LIST[1];
        int screenWidth = CommonFileds.screenWidth;
        int gap = CommonUtils.dp2px(this, 4f);
        int itemGap = gap / 2;
        // Example for a phone: screenWidth 1080, zero padding and gap 12 px (4dp at density 3)
        // give (1080 - 24) / 4 = 264 px, with itemGap 6. For a pad: screenWidth 1920 and gap 8
        // give (1920 - 64) / 8 = 232 px.
        if (!CommonFileds.isPad) {
            //如果不是平板
            spanCount = 2;//每行几个
            itemWidth = (CommonFileds.screenWidth - rv_category.getPaddingLeft() - rv_category.getPaddingRight() - gap * spanCount) / 4;//4列时候菜单分类的宽度
        } else {
            //如果是平板
            spanCount = 8;//每行几个
            itemWidth = (CommonFileds.screenWidth - rv_category.getPaddingLeft() - rv_category.getPaddingRight() - gap * spanCount) / 8;//8列时候菜单分类的宽度
        }
        // There is no break, so the last category with a matching id wins. If none matches,
        // currentCate keeps its earlier value.
        for (TableCategoryBean bean: categoryBeans) {
            if(bean.table_cate_id==dineRecord.table_cate_id){
                currentCate = bean;
            }
        }
        categoryAdapter = new ChangeTableCategoryAdapter(CommonFileds.dineActivity, CommonFileds.dineActivity.dineFragment,
                rv_category, categoryBeans, itemWidth, itemGap);
        categoryAdapter.changeTableActivity = this;
        rv_category.setAdapter(categoryAdapter);


        // The table grid uses spanCount columns and shares itemWidth and itemGap with the category
        // strip.
        rv_tables.setLayoutManager(new GridLayoutManager(this, spanCount));
        tableAdapter = new ChangeTableAdapterNewCard(CommonFileds.dineActivity, CommonFileds.dineActivity.dineFragment, tableBeans, itemWidth, itemGap);
        tableAdapter.changeTableActivity = this;
        rv_tables.setAdapter(tableAdapter);

    }

    /**
     * Takes a new askTime before sending, so any response still in flight for a category picked
     * earlier is ignored.
     */
    public void doGetTablesByCateId(TableCategoryBean currentCate) {
        askTime = System.currentTimeMillis();
        getTablesByCateId(askTime, 0, currentCate, 0);
    }

    public void getTablesByCateId(final long time, final int tableId, final TableCategoryBean categoryBean, final int table_flag) {
        // When offline it returns without touching the prompt or the progress image.
        if (!CommonUtils.isNetworkConnected(this)) {
            return;
        }
        TablesByCateIdNew.TablesByCateIdRequest req = new TablesByCateIdNew.TablesByCateIdRequest();
        req.stores_id = CommonFileds.currentStore.stores_id;
        req.userid = userId;
        // A category id of 0 falls back to currentCate's id for the request. The tables returned
        // are still stamped with categoryBean's values, so with categoryBean id 0 and currentCate
        // id 5, id 5 is requested but each row gets table_cate_id 0.
        if (categoryBean.table_cate_id == 0) {
            req.table_cate_id = currentCate.table_cate_id;
        } else {
            req.table_cate_id = categoryBean.table_cate_id;
        }
        gson.toJson(req);
        Call<TablesByCateIdNew.TablesByCateIdResponse> call = CommonFileds.dineActivity.mAPIService.getTablesByCateId(sessionId, req);
        call.enqueue(new retrofit2.Callback<TablesByCateIdNew.TablesByCateIdResponse>() {
            @Override
            public void onResponse(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Response<TablesByCateIdNew.TablesByCateIdResponse> response) {
                // Drops responses from superseded requests. Without this check, a slow reply for
                // an earlier category could overwrite the grid.
                if (time != askTime) {
                    return;
                }
                if (response == null) {
                    askFailure(CommonFileds.dineActivity.str_ask_fail);
                    return;
                }
                final TablesByCateIdNew.TablesByCateIdResponse body = response.body();
                if (body == null) {
                    askFailure(CommonFileds.dineActivity.str_ask_fail);
                    return;
                }
                // Status -5 shows the server message and goes to reLogin. The prompt and progress
                // image are left as they are.
                if (body.status == -5) {
                    MyToast.showToastInCenter(ChangeTableActivity.this, body.msg);
                    CommonUtils.reLogin(ChangeTableActivity.this);
                    return;
                }
                if (body.status != 1) {
                    askFailure(body.msg);
                    return;
                } else {
                    // The progress image is hidden as soon as the status is 1, even if the list
                    // turns out empty and askFailure runs.
                    iv_progress.setVisibility(View.GONE);
                    if (body.list == null || body.list.size() == 0) {
                        askFailure(body.msg);
                        return;
                    } else {
                        List<TableBean> tempList = body.list;
                        // Copies the category name and id onto each table, because the confirm
                        // callback passes desTable.category_name and desTable.table_cate_id to
                        // doModifyPersonRemark.
                        for (TableBean bean : tempList) {
                            bean.category_name = categoryBean.category_name;
                            bean.table_cate_id = categoryBean.table_cate_id;
                        }
                        tableAdapter.updateData(tempList);
                        tv_prompt.setVisibility(View.GONE);
                        // Renews the token after a successful load, so any other response still
                        // pending is dropped.
                        askTime = System.currentTimeMillis();
                    }
                }
            }

            @Override
            public void onFailure(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Throwable t) {
                // A network failure is logged, and the latest request shows the fail prompt.
                Log.e("ttt", String.valueOf(t.getMessage()));
                if (time == askTime) {
                    askFailure(CommonFileds.dineActivity.str_ask_fail);
                }
            }
        });
    }

    /**
     * Shows the trimmed message, or empty text when the message is null or blank. Whether the
     * prompt is visible depends on tableBeans, the list first given to the table adapter: if it
     * has rows, the prompt is hidden and the grid is redrawn, otherwise the prompt is shown.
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
     * The flag goes through the dialog and comes back to confirm(flag). Only flag 1 there leads to
     * doModifyPersonRemark.
     */
    public void showChangeTableEnsureDialog(String str_msg, int flag) {
        promptDialog.showDialog(flag, str_msg, CommonFileds.DialogType.TYPE_CONFIRM);
    }

    /**
     * Passes every existing field of the record to EditTable unchanged, except the table category
     * id, table id and their names. The result of EditTable.getNewObject(0) is then handed to each
     * fragment that is present.
     */
    public void doModifyPersonRemark(DineRecord dineRecord, int modify_table_cate_id, int modify_table_id, String table_cate_name, String table_name) {
        EditTable.doEditTableThings(userId, dineRecord.people, dineRecord.remark, dineRecord.table_flag,
                modify_table_cate_id, modify_table_id, dineRecord.user_name, dineRecord.phone, dineRecord.address,
                dineRecord.eamil, dineRecord.meal_pick_up_time, table_cate_name, table_name, dineRecord.memappid, dineRecord.rmkname_arr);

        // The choose fragment is optional. Only a non-null one receives the change.
        if (CommonFileds.dineChooseFragment != null) {
            CommonFileds.dineChooseFragment.modifyPersonRemarkWithChangeTable(EditTable.getNewObject(0));
        }

        if (CommonFileds.dineActivity.dineFragment != null) {
            CommonFileds.dineActivity.dineFragment.modifyPersonRemarkWithChangeTable(EditTable.getNewObject(0));
        }
    }

}
