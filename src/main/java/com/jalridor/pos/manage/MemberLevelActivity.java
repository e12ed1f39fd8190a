/*
 * Shows the member levels passed in through the intent and lets the user select, edit, create,
 * delete and drag-reorder them, sending each change to the server through memberCateDo. One list,
 * alMemberLevel, is shared by the adapter, the row click handler and the drag helper, while
 * selLevel points at the selected entry and switchEdit copies it into the three edit fields. After
 * a success reply, handleMemberCateDo changes the local list and forwards the change to the member
 * management fragment when isCanGo finds it. The isDoAdd and editMode flags decide which button
 * bar, fields and list are shown.
 */
package com.jalridor.pos.manage;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.manage.adapter.MemberLevelManageAdapter;
import com.jalridor.pos.manage.bean.MemberCateDo;
import com.jalridor.pos.manage.bean.MemberLevel;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 会员级别的org 管理页面
 */

public class MemberLevelActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private MemberLevelManageAdapter adapter;
    /**
     * Replaced in onCreate by the list from the intent; the adapter is given this list, and every
     * change to it here is followed by an adapter notify call.
     */
    private ArrayList<MemberLevel.Level> alMemberLevel =new ArrayList<>();
    private ImageView iv_close;

    private LinearLayout ll_edit;
    private LinearLayout ll_normal;
    private TextView tv_normal_edit;
    private TextView tv_normal_del;
    private TextView tv_edit_cancel;
    private TextView tv_edit_save;
    private ImageView iv_new;
    private EditText et_name;
    private EditText et_brief;
    private EditText et_desc;

    /**
     * The selected level; its isSelect flag is kept true while the one it replaces is set false.
     */
    private MemberLevel.Level selLevel;
    /**
     * Starts as the intent's "member_level_id" extra, or the first level's id when that extra is
     * absent.
     */
    public int member_level_id;

    private SessionManager sessionManager;
    private String sessionId;
    private String userId;
    /**
     * Position of the initially selected level, used only for the first scroll.
     */
    private int firstIndex;
    /**
     * True while a new level is being entered, from the add button until cancel or a successful
     * create.
     */
    private boolean isDoAdd;
    /**
     * True only while the edit button bar is shown; onClick resets it to false on every click.
     */
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_level);
        // Stores this instance in a shared static field before any view is set up.
        CommonFileds.manageActivity.memberLevelActivity = this;
        initDialog();
        initDialogActivity();

        sessionManager = SessionManager.getInstance(this);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");

        Intent intent = getIntent();
        // The "data" extra must be a non-empty list: get(0) on the next line is evaluated for the
        // default even when the id extra is present.
        alMemberLevel = (ArrayList<MemberLevel.Level>) intent.getSerializableExtra("data");
        member_level_id = intent.getIntExtra("member_level_id", alMemberLevel.get(0).memclass_id);
        // Marks only the level whose id matches as selected; if several match, the last one
        // becomes selLevel and sets firstIndex.
        for (MemberLevel.Level level : alMemberLevel) {
            if (level.memclass_id == member_level_id) {
                level.isSelect = true;
                selLevel = level;
                firstIndex = alMemberLevel.indexOf(level);
            }else{
                level.isSelect = false;
            }
        }
        // initView must run before switchEdit, which uses the button bars, edit fields and list
        // view found there.
        initView();

        switchEdit();
    }


    /**
     * 初始化dialog
     */
    public PromptDialog promptMDialog;

    /**
     * The dialog's confirm only acts on flag 3, the flag passed when the delete prompt is shown,
     * so confirming starts the delete request; cancel just closes it.
     */
    private void initDialog() {
        promptMDialog = new PromptDialog(this, "");
        promptMDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                if (flag == 3) {
                    doSometing(flag);
                }
            }

            @Override
            public void cancel() {
                promptMDialog.dismiss();
            }

            @Override
            public void restartApp() {
            }
        });
    }

    /**
     * 设置Activity的样式
     */
    private void initDialogActivity() {
        // Sizes the window to 90% of the display in each direction, e.g. a 1080 x 1920 display
        // gives 972 x 1728, fully opaque.
        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参值
        //设置对话框的大小
        p.height = (int) (d.getHeight() * 0.90);
        p.width = (int) (d.getWidth() * 0.90);
        p.alpha = 1.0f;      //设置本身透明度
        getWindow().setAttributes(p);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_level);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new MemberLevelManageAdapter(this, alMemberLevel);
        adapter.activity = this;
        recyclerView.setAdapter(adapter);
        // Scrolls to the initial selection so it is in view when the list holds more rows than
        // fit.
        recyclerView.smoothScrollToPosition(firstIndex);

        adapter.setOnItemClickListener(new MemberLevelManageAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Moves the selection to the tapped row and shows its fields, with null shown as
                // empty text; editMode is not changed.
                selLevel.isSelect = false;
                selLevel = alMemberLevel.get(position);
                selLevel.isSelect = true;
                adapter.notifyDataSetChanged();
                if (selLevel.memclassname != null) {
                    et_name.setText(selLevel.memclassname);
                } else {
                    et_name.setText("");
                }
                if (selLevel.memclassbrief != null) {
                    et_brief.setText(selLevel.memclassbrief);
                } else {
                    et_brief.setText("");
                }
                if (selLevel.memclassdesc != null) {
                    et_desc.setText(selLevel.memclassdesc);
                } else {
                    et_desc.setText("");
                }
            }
        });

        // Attaches MyItemTouchHelper so long-pressing a row drags it up or down and dropping it
        // saves the new order.
        ItemTouchHelper mItemTouchHelper;
        MyItemTouchHelper callback = new MyItemTouchHelper();
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        iv_new = (ImageView) findViewById(R.id.iv_new);
        iv_new.setOnClickListener(this);

        ll_normal = (LinearLayout) findViewById(R.id.ll_normal);
        ll_edit = (LinearLayout) findViewById(R.id.ll_edit);

        tv_normal_edit = (TextView) findViewById(R.id.tv_normal_edit);
        tv_normal_del = (TextView) findViewById(R.id.tv_normal_del);

        tv_edit_cancel = (TextView) findViewById(R.id.tv_edit_cancel);
        tv_edit_save = (TextView) findViewById(R.id.tv_edit_save);
        tv_normal_edit.setOnClickListener(this);
        tv_normal_del.setOnClickListener(this);
        tv_edit_cancel.setOnClickListener(this);
        tv_edit_save.setOnClickListener(this);


        et_name = (EditText) findViewById(R.id.et_name);
        et_brief = (EditText) findViewById(R.id.et_brief);
        et_desc = (EditText) findViewById(R.id.et_desc);

        iv_close = (ImageView) findViewById(R.id.iv_close);

        iv_close.setOnClickListener(this);
    }

    /**
     * 1: update, 2: create, 3: delete, 4: sort,保存排序的会员等级id
     */
    public void memberCateDo(final int type) {
        // Builds one request from the current state: memclass_id is sent for types 1, 3 and 5, the
        // three texts for update and create.
        final MemberCateDo.Request request = new MemberCateDo.Request();
        request.userid = userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.type = type;
        // Type 2 sends no id; the server's new id is copied in on success, before
        // handleMemberCateDo builds the local entry.
        if (type == 1 || type == 3 || type == 5) {
            request.memclass_id = selLevel.memclass_id;
        }
        if (type == 1 || type == 2) {
            request.memclassname = et_name.getText().toString();
            request.memclassbrief = et_brief.getText().toString();
            request.memclassdesc = et_desc.getText().toString();
        }
        // Joins the ids in the list's current order with commas and no trailing comma, e.g. levels
        // with ids 7, 3, 9 give "7,3,9".
        if (type == 4) {
            String id_str = "";
            for (MemberLevel.Level level : alMemberLevel) {
                id_str += level.memclass_id;
                if (alMemberLevel.indexOf(level) != alMemberLevel.size() - 1) {
                    id_str += ",";
                }
            }
            request.memclass_id_str = id_str;
        }
        // Runs asynchronously; request is final so the callback can read it and, for a create,
        // store the returned id in it.
        Call<MemberCateDo.Response> call = CommonFileds.manageActivity.mAPIService.memberCateDo(sessionId, request);
        call.enqueue(new Callback<MemberCateDo.Response>() {
            @Override
            public void onResponse(Call<MemberCateDo.Response> call, Response<MemberCateDo.Response> response) {
                // Only status 1 changes local state; an error code, a null body, any other status
                // or a non-2xx reply leaves the list and view as they were.
                if (response.isSuccessful()) {
                    MemberCateDo.Response re = response.body();
                    if (re != null) {
                        if (re.status == -5) { //登录失效
                            MyToast.showToastInCenter(MemberLevelActivity.this, re.msg);
                            CommonUtils.reLogin(MemberLevelActivity.this);
                        } else if (re.status == -1) {
                            MyToast.showToastInCenter(MemberLevelActivity.this, re.msg);
                        } else if (re.status == 1) {
                            if (type == 2) {
                                request.memclass_id = re.memclass_id;
                            }
                            handleMemberCateDo(request, type);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MemberCateDo.Response> call, Throwable t) {
                // String.valueOf turns a null message into the text "null".
                MyToast.showToastInCenter(MemberLevelActivity.this, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * 添加、修改、删除、排序成功后，的逻辑
     */
    private void handleMemberCateDo(MemberCateDo.Request request, int type) {
        // Shows the list again, since starting a create hides it.
        recyclerView.setVisibility(View.VISIBLE);
        //更新本机的数据，自行处理的
        if (type == 1) {//修改
            // Update copies the texts that were sent, redraws just that row and goes back to
            // normal mode, since onClick already cleared editMode.
            selLevel.memclassname = request.memclassname;
            selLevel.memclassbrief = request.memclassbrief;
            selLevel.memclassdesc = request.memclassdesc;
            int i = alMemberLevel.indexOf(selLevel);
            adapter.notifyItemChanged(i);
            switchEdit();
            if (isCanGo()) {
                CommonFileds.manageActivity.manageFragment.memberManageFragment.updateMemberLevel(selLevel);
            }
        } else if (type == 2) {//新增
            // The new level gets the server id, e.g. id 12 gives type_id "level,12", is appended,
            // selected and scrolled to; isDoAdd is cleared first so switchEdit shows its fields
            // and the list.
            selLevel.isSelect = false;
            MemberLevel.Level level = new MemberLevel.Level();
            level.memclass_id = request.memclass_id;
            level.memclassname = request.memclassname;
            level.memclassbrief = request.memclassbrief;
            level.memclassdesc = request.memclassdesc;
            level.type_id = "level," + level.memclass_id;
            level.isSelect = true;
            alMemberLevel.add(level);
            selLevel = level;
            int i = alMemberLevel.indexOf(level);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(i);
            isDoAdd = false;
            switchEdit();
            if (isCanGo()) {
                CommonFileds.manageActivity.manageFragment.memberManageFragment.addMemberLevel(selLevel);
            }
        } else if (type == 3) {//删除
            // The removed level is still passed to the fragment through selLevel before selLevel
            // is moved to the first remaining entry.
            int i = alMemberLevel.indexOf(selLevel);
            alMemberLevel.remove(i);
            if (isCanGo()) {
                CommonFileds.manageActivity.manageFragment.memberManageFragment.removeMemberLevel(selLevel);
            }
            // Deleting the last level closes the page; otherwise the first level becomes selected.
            if (alMemberLevel.isEmpty()) {
                adapter.notifyDataSetChanged();
                finish();
            } else {
                selLevel = alMemberLevel.get(0);
                selLevel.isSelect = true;
                adapter.notifyDataSetChanged();
                switchEdit();
            }
        } else if (type == 4) {//排序
            // Passes the whole list in its new order after a drag.
            if (isCanGo()) {
                CommonFileds.manageActivity.manageFragment.memberManageFragment.sortMemberLevel(alMemberLevel);
            }
        }
        // Create and delete also ask the fragment to reload its member list.
        if(type ==2 || type ==3){
            if (isCanGo()) {
                CommonFileds.manageActivity.manageFragment.memberManageFragment.reGetMemberList();
            }
        }
    }

    /**
     * Returns true only when the fragment chain exists; any exception while walking it counts as
     * false.
     */
    private boolean isCanGo() {
        boolean canGo = false;
        try {
            if (CommonFileds.manageActivity.manageFragment.memberManageFragment != null) {//此处有空指针
                canGo = true;
            }
        } catch (Exception e) {
        }
        return canGo;
    }

    /**
     * Acts only on flag 3, the delete request.
     */
    public void doSometing(int flag) {
        if (flag == 3) {
            memberCateDo(flag);
        }
    }

    /**
     * 开启或关闭编辑模式
     */
    private void switchEdit() {
        // In edit mode shows the save and cancel bar and lets the three fields take focus;
        // otherwise shows the edit and delete bar and blocks focus so the fields are read-only.
        if (editMode) {
            ll_edit.setVisibility(View.VISIBLE);
            ll_normal.setVisibility(View.GONE);
            et_name.setFocusableInTouchMode(true);
            et_desc.setFocusableInTouchMode(true);
            et_brief.setFocusableInTouchMode(true);
            et_name.setFocusable(true);
            et_desc.setFocusable(true);
            et_brief.setFocusable(true);
        } else {
            ll_edit.setVisibility(View.GONE);
            ll_normal.setVisibility(View.VISIBLE);
            et_name.setFocusableInTouchMode(false);
            et_desc.setFocusableInTouchMode(false);
            et_brief.setFocusableInTouchMode(false);
            et_name.setFocusable(false);
            et_desc.setFocusable(false);
            et_brief.setFocusable(false);
        }


        // While adding, the fields are cleared and the list hidden; otherwise they show selLevel
        // with nulls as empty text and the list is shown.
        if (isDoAdd) {
            et_name.setText("");
            et_brief.setText("");
            et_desc.setText("");
            recyclerView.setVisibility(View.GONE);
        } else {
            if (selLevel.memclassname != null) {
                et_name.setText(selLevel.memclassname);
            } else {
                et_name.setText("");
            }
            if (selLevel.memclassbrief != null) {
                et_brief.setText(selLevel.memclassbrief);
            } else {
                et_brief.setText("");
            }
            if (selLevel.memclassdesc != null) {
                et_desc.setText(selLevel.memclassdesc);
            } else {
                et_desc.setText("");
            }
            recyclerView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        // Cleared first so any click that does not set it again, such as cancel or save, returns
        // to normal mode when switchEdit runs.
        editMode =false;
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            // Starts a create: empty editable fields, list hidden; nothing is sent until save.
            case R.id.iv_new://添加
                isDoAdd = true;
                editMode = true;
                recyclerView.setVisibility(View.GONE);
                switchEdit();
                break;
            case R.id.tv_normal_edit://普通模式下的编辑按钮
                editMode = true;
                switchEdit();
                break;
            case R.id.tv_normal_del:
                // Only asks for confirmation; the delete itself runs from the dialog's confirm
                // with flag 3.
                promptMDialog.showDialog(3, getString(R.string.str_del_level_tip, selLevel.memclassname),
                        CommonFileds.DialogType.TYPE_CONFIRM);
                break;
            case R.id.tv_edit_cancel:
                // Clearing isDoAdd makes switchEdit reload the selected level and show the list
                // again.
                if (isDoAdd) {
                    isDoAdd=false;
                }
                switchEdit();
                break;
            case R.id.tv_edit_save:
                // isDoAdd picks create or update; switchEdit is not called here, so the edit bar
                // stays until the server replies with success.
                if (isDoAdd) {
                    memberCateDo(2);
                } else {
                    memberCateDo(1);
                }
                break;
            default:
        }
    }

    /**
     * Drag handling for the level list: reorders alMemberLevel live while a row moves, styles the
     * dragged row, and saves the order when the drag ends.
     */
    public class MyItemTouchHelper extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Up and down dragging only; swiping is turned off.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

            // Called for each step a row passes over another during a drag.
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // Moves the row by adjacent swaps so the rows between shift by one, e.g. from 1 to 4
            // swaps (1,2), (2,3), (3,4).
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(alMemberLevel, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(alMemberLevel, i, i - 1);
                }
            }
            // Animates the move in the view; the list was already changed above.
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        /**
         * item is dragged.
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // On drag start, enlarges the row text to 28sp and makes it bold unless the row is
            // selected.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                MemberLevelManageAdapter.ViewHolder itemViewHolder = (MemberLevelManageAdapter.ViewHolder) viewHolder;
                try {
                    // A row with no adapter position or a holder of another type throws here and
                    // is only logged.
                    if (!alMemberLevel.get(itemViewHolder.getAdapterPosition()).isSelect) {
                        itemViewHolder.tv_levelName.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    itemViewHolder.tv_levelName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        /**
         * 拖动结束后恢复样式并保存排序
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Puts back 20sp and the normal typeface for unselected rows, then redraws all rows.
            MemberLevelManageAdapter.ViewHolder itemViewHolder = (MemberLevelManageAdapter.ViewHolder) viewHolder;
            try {
                if (!alMemberLevel.get(itemViewHolder.getAdapterPosition()).isSelect) {
                    itemViewHolder.tv_levelName.setTypeface(Typeface.DEFAULT);
                }
                itemViewHolder.tv_levelName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sends the order after every drag, even when the row ends where it started.
            memberCateDo(4);
        }

        /**
         * whether to enable long-press drag and drop functionality
         */
        @Override
        public boolean isLongPressDragEnabled() {
            // Long-pressing a row starts the drag.
            return true;
        }

        /**
         * Left empty because swipe flags are 0, so no swipe reaches it.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }
}
