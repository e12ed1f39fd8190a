package com.jalridor.pos.vendingmachine.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.vendingmachine.adapter.DfromPageTodoStatusAdapter;
import com.jalridor.pos.vendingmachine.bean.DformPageGetResponse;
import com.jalridor.pos.vendingmachine.bean.MatterResponse;
import com.jalridor.pos.vendingmachine.bean.MatterTagResponse;
import com.jalridor.pos.vendingmachine.bean.TodoGroup;
import com.jalridor.pos.vendingmachine.bean.TodoInner;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatusTodoFragment extends Fragment {
    private RecyclerView rv_status_main;
    private TextView tv_ask_fail;
    /**
     * Backing list handed to the adapter once; it is cleared and refilled in place, so the same
     * adapter keeps seeing every refresh.
     */
    private ArrayList<MatterTagResponse.MatterTag> matterTags = new ArrayList<>();
    private DfromPageTodoStatusAdapter dfromPageTodoStatusAdapter;
    /**
     * Set by the one-argument constructor, otherwise filled from getActivity in onCreateView.
     */
    private Activity context;
    private SessionManager session;
    private APIService restService;
    private String sessionId;
    private String endpoint;
    private View mView;
    DformPageGetResponse.Items dformPageItem;

    /**
     * Must be called before the fragment resumes; without a page (as when the system recreates
     * the fragment) getDocTodoGroup makes no request.
     */
    public void setCurrentDformPage(DformPageGetResponse.Items dformPageItem) {
        this.dformPageItem = dformPageItem;

    }

    /**
     * Used when the system recreates the fragment; context then comes from getActivity and
     * dformPageItem stays null until set.
     */
    public StatusTodoFragment() {

    }

    public StatusTodoFragment(Activity context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.status_todo_fragment, container, false);
        // Resolve the context before initService and initView, since both pass it on.
        if (context == null) {
            context = getActivity();
        }
        // onCreateView runs before onResume, so restService and sessionId are ready when
        // getDocTodoGroup first runs.
        initService();
        initView();

        return mView;
    }

    private void initView() {
        rv_status_main = mView.findViewById(R.id.rv_status_main);
        tv_ask_fail = mView.findViewById(R.id.tv_ask_fail);
        rv_status_main.setLayoutManager(new LinearLayoutManager(context));
        // The adapter outlives view recreation and stays bound to matterTags; it receives whatever
        // dformPageItem holds at this moment, possibly null.
        if (dfromPageTodoStatusAdapter == null) {
            dfromPageTodoStatusAdapter = new DfromPageTodoStatusAdapter(context, matterTags, dformPageItem);
        }
        rv_status_main.setAdapter(dfromPageTodoStatusAdapter);
        // The padding string is read as a whole number of pixels and applied as a margin on all
        // four sides, e.g. "12" gives 12 px each way; a non-numeric value throws here, and the
        // cast needs the list's parent in the layout to be a LinearLayout.
        if (dformPageItem != null && dformPageItem.contenthtml.style.padding != null
                && !"".equals(dformPageItem.contenthtml.style.padding)) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rv_status_main.getLayoutParams();
            int padding = Integer.parseInt(dformPageItem.contenthtml.style.padding);
            lp.setMargins(padding, padding, padding, padding);
            rv_status_main.setLayoutParams(lp);
        }

    }

    private void initService() {
        restService = CommonUtils.getAPIService();
        session = SessionManager.getInstance(context);
        // Read once per view creation and sent with both request types.
        sessionId = session.getUserDetails().get("session_id");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on each resume reflects changes made while the screen was hidden.
        getDocTodoGroup();
    }

    private void getDocTodoGroup() {
        if (dformPageItem == null) return;
        TodoGroup.TodoGroupRequest_other todoGroupRequest_other = new TodoGroup.TodoGroupRequest_other();
        todoGroupRequest_other.search_type = dformPageItem.contenthtml.selectjson.search_type;
        todoGroupRequest_other.order_type = dformPageItem.contenthtml.selectjson.order_type;
        // Any parse failure, such as a null or "abc", falls back to 0; "5" becomes 5.
        try {
            todoGroupRequest_other.tagid = Integer.valueOf(dformPageItem.contenthtml.selectjson.tagid);
        } catch (Exception e) {
            todoGroupRequest_other.tagid = 0;
        }

        todoGroupRequest_other.todo_status = dformPageItem.contenthtml.selectjson.todo_status;
        todoGroupRequest_other.todo_status_is = dformPageItem.contenthtml.selectjson.todo_status_is;
        todoGroupRequest_other.senderids = dformPageItem.contenthtml.selectjson.senderids;
        todoGroupRequest_other.sender_is = dformPageItem.contenthtml.selectjson.sender_is;
        todoGroupRequest_other.workerids = dformPageItem.contenthtml.selectjson.workerids;
        todoGroupRequest_other.worker_is = dformPageItem.contenthtml.selectjson.worker_is;
        todoGroupRequest_other.search_keyword = dformPageItem.contenthtml.selectjson.search_keyword;
        todoGroupRequest_other.keyword_is = dformPageItem.contenthtml.selectjson.keyword_is;

        Call<TodoGroup.TodoGroupResponse> getDocTodoGroupCall = restService.getDocTodoGroup(sessionId, todoGroupRequest_other);
        Callback<TodoGroup.TodoGroupResponse> getDocTodoGroupCallback = new Callback<TodoGroup.TodoGroupResponse>() {
            @Override
            public void onResponse(Call<TodoGroup.TodoGroupResponse> call, Response<TodoGroup.TodoGroupResponse> response) {
                // Retrofit gives a null body for non-2xx responses or an empty body, shown the
                // same as no data.
                TodoGroup.TodoGroupResponse todoGroupResponse = response.body();
                if (todoGroupResponse == null) {
                    tv_ask_fail.setVisibility(View.VISIBLE);
                    tv_ask_fail.setText("暫無數據");
                    return;
                }
                // An error of -9 leaves the screen exactly as it was, with no message.
                if (todoGroupResponse.error == -9) {
                    return;
                }
                // Only status 0 counts as success; any other status shows the server's own
                // message.
                if (todoGroupResponse.status == 0) {
                    ArrayList<TodoGroup.TodoGroupBean> todoGroupBeans = new ArrayList<>();

                    // groups with no items are not shown
                    if (todoGroupResponse.items != null && todoGroupResponse.items.size() > 0) {
                        for (TodoGroup.TodoGroupBean todoGroupBean : todoGroupResponse.items) {
                            // A json filter is required because getDocTodoList copies every
                            // request field from it.
                            if (todoGroupBean.count > 0 && todoGroupBean.json != null) {
                                todoGroupBeans.add(todoGroupBean);
                            }
                        }
                    }
                    if (todoGroupBeans.size() > 0) {
                        tv_ask_fail.setVisibility(View.GONE);
                        initTodoItems_group(todoGroupBeans);
                    } else {
                        tv_ask_fail.setVisibility(View.VISIBLE);
                        tv_ask_fail.setText("暫無數據");
                    }
                } else {
                    tv_ask_fail.setVisibility(View.VISIBLE);
                    tv_ask_fail.setText(todoGroupResponse.message);
                }
            }

            @Override
            public void onFailure(Call<TodoGroup.TodoGroupResponse> call, Throwable t) {
                // Network or conversion failures land here, not in onResponse.
                tv_ask_fail.setVisibility(View.VISIBLE);
                tv_ask_fail.setText("请求失败");
            }
        };
        getDocTodoGroupCall.enqueue(getDocTodoGroupCallback);
    }


    /**
     * The list is cleared and the adapter notified first, so the old rows disappear before the new
     * tags arrive. Each refresh builds fresh MatterTag objects, so matters_normal starts null and
     * items from an earlier resume cannot pile up.
     */
    private void initTodoItems_group(ArrayList<TodoGroup.TodoGroupBean> todoGroupBeans) {
        matterTags.clear();
        dfromPageTodoStatusAdapter.notifyDataSetChanged();
        for (int i = 0; i < todoGroupBeans.size(); i++) {
            TodoGroup.TodoGroupBean todoGroupBean = todoGroupBeans.get(i);
            MatterTagResponse.MatterTag matterTag = new MatterTagResponse.MatterTag();
            matterTag.keywordcaption = todoGroupBean.name;
            // This is the group's count for now; a successful list response later replaces it with
            // that response's itemCount.
            matterTag.itemCount_server_normal = todoGroupBean.count;
            matterTag.jsonBean = todoGroupBean.json;
            matterTags.add(matterTag);
        }
        // All list requests run at once and may finish in any order; each callback touches only
        // its own tag.
        for (int i = 0; i < matterTags.size(); i++) {
            MatterTagResponse.MatterTag tagTemp = matterTags.get(i);
            getDocTodoList(tagTemp);
        }
    }

    /**
     * Fetches one group's first items, using the group's json as the filter.
     */
    private void getDocTodoList(MatterTagResponse.MatterTag tagTemp) {
        TodoInner.TodoInnerRequest_status todoInnerRequest = new TodoInner.TodoInnerRequest_status();
        todoInnerRequest.search_type = tagTemp.jsonBean.search_type;
        todoInnerRequest.todo_status = tagTemp.jsonBean.todo_status;
        todoInnerRequest.todo_status_is = tagTemp.jsonBean.todo_status_is;
        todoInnerRequest.search_todo_status = tagTemp.jsonBean.search_todo_status;
        todoInnerRequest.senderids = tagTemp.jsonBean.senderids;
        todoInnerRequest.sender_is = tagTemp.jsonBean.sender_is;
        todoInnerRequest.workerids = tagTemp.jsonBean.workerids;
        todoInnerRequest.worker_is = tagTemp.jsonBean.worker_is;
        todoInnerRequest.search_keyword = tagTemp.jsonBean.search_keyword;
        todoInnerRequest.keyword_is = tagTemp.jsonBean.keyword_is;
        todoInnerRequest.search_duedate = tagTemp.jsonBean.search_duedate;
        todoInnerRequest.order_type = tagTemp.jsonBean.order_type;
        todoInnerRequest.search_id_user = tagTemp.jsonBean.search_id_user;
        todoInnerRequest.search_part = tagTemp.jsonBean.search_part;
        // tagid comes from the page settings, not the group's json, with the same fallback to 0.
        try {
            todoInnerRequest.tagid = Integer.valueOf(dformPageItem.contenthtml.selectjson.tagid);
        } catch (Exception e) {
            todoInnerRequest.tagid = 0;
        }
        // At most ten items per group are requested.
        todoInnerRequest.itemsLimit = 10;

        Call<MatterResponse> getListcall = restService.getDocTodoList_landscape(sessionId, todoInnerRequest);

        Callback<MatterResponse> callback = new Callback<MatterResponse>() {
            @Override
            public void onResponse(Call<MatterResponse> call, Response<MatterResponse> response) {
                MatterResponse matterResponse = response.body();

                if (matterResponse == null) {
                    dfromPageTodoStatusAdapter.notifyDataSetChanged();
                    return;
                }
                // On success the server total replaces the count and the items are appended; an
                // error of -9 or an unsuccessful reply leaves the tag unchanged.
                if (matterResponse.error != -9 && matterResponse.isSuccess) {
                    tagTemp.itemCount_server_normal = matterResponse.itemCount;
                    if (tagTemp.matters_normal == null) {
                        tagTemp.matters_normal = new ArrayList<>();
                    }
                    tagTemp.matters_normal.addAll(matterResponse.items);
                }
                // Every outcome notifies the adapter, so each finished request triggers one
                // redraw.
                dfromPageTodoStatusAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<MatterResponse> call, Throwable t) {
                dfromPageTodoStatusAdapter.notifyDataSetChanged();
            }
        };

        getListcall.enqueue(callback);
    }
}
