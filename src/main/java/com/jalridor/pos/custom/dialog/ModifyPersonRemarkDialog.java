/*
 * Edits a dine record's details in a dialog: guest count, remark, optional contact fields (name,
 * phone, email, address), pick-up time, per-store custom remark fields, and, when the host allows
 * it, a move to another location and table. A showDialog overload stores the record, arms a
 * one-second guard against member lookups and calls showData, which reveals only the sections
 * whose TableBean flag is 1 and fills them from the DineRecord. showData also starts network loads
 * for the category's tables and the store's flavor tags. Typing in a contact field after the guard
 * opens a member search: on phones a search panel replaces the form, on pads the always-visible
 * list is queried directly. Choosing a member through select fills the fields. Confirm validates
 * the input and hands every value to OnListener.confirm, and dismiss resets the shared state so
 * that the next opening starts clean.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.adapter.SimilarMemberAdapter;
import com.jalridor.pos.custom.popup.SelectPopupWindow;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.RmkNameModifyAdapter;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.EditTable;
import com.jalridor.pos.dine.dinebean.RmkBean;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.dine.dinebean.TablesByCateIdNew;
import com.jalridor.pos.manage.bean.StatusBean;
import com.jalridor.pos.order.bean.TangShiTag;
import com.jalridor.pos.order.bean.TangshiInsertTagRemark;
import com.jalridor.pos.order.meal.FlavorAdapter;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.jalridor.pos.order.memberbean.MemberCheck;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads the host DineActivity's user id, session id, API service, message strings and flags, so it
 * can only be built with that activity.
 */
public class ModifyPersonRemarkDialog extends MyDialog implements View.OnClickListener {

    /**
     * Typed as DineActivity rather than Context because the code reads that activity's fields:
     * str_soon, userId, sessionId, mAPIService, is_callback, dineFragment and num_type.
     */
    private DineActivity context;
    private NestedScrollView scrollView;
    private View view_temp;
    private LinearLayout ll_people;
    //选择人数
    public TextView tv_people_msg;
    private RecyclerView rv_counter;
    private TextView tv_five;
    private TextView tv_six;
    private LinearLayout ll_del;
    private LinearLayout ll_bt;//包含——选择人数、取消、确定按钮
    private TextView tv_cancel;
    private TextView tv_confirm;

    /**
     * Twelve digit keys, 1 through 12, built by initCounterBeans; showKeyBordSize lays them out in
     * two rows, so six columns.
     */
    private ArrayList<CounterBean> counterBeans;
    private CounterAdapter counterAdapter;
    private TextView tv_name;
    private LinearLayout ll_remak;
    private EditText et;
    private ImageView iv_remark_voice;
    private LinearLayout ll_user_name;
    private EditText et_name;
    private ImageView iv_name_voice;
    private LinearLayout ll_mobile;
    private EditText et_phone;
    private LinearLayout ll_email;
    private EditText et_email;
    private LinearLayout ll_address;
    private EditText et_address;
    private ImageView iv_address_voice;
    private LinearLayout ll_meal_pick_up_time;
    private TextView et_pick_up_time;

    /**
     * Set only by the CustomerDineBean overload of showDialog. Confirm writes the guest count into
     * it and reads the member id from it; dismiss sets it back to null.
     */
    public CustomerDineBean currentDineBean;
    /**
     * The record being edited. Both showDialog overloads read table_id from it directly, so they
     * need it non-null.
     */
    private DineRecord dine;
    /**
     * Set only by the TableBean overload of showDialog.
     */
    private TableBean tableBean;
    private RelativeLayout ll_name;
    private LinearLayout ll_edit;
    private LinearLayout ll_change_table;
    private SelectPopupWindow popupWindow;
    private String table_cate_name;
    private TextView tv_location;
    private TextView tv_table;
    private View view_couter;
    private TextView tv_table_flag;
    private TextView tv_all_split_order;
    /**
     * Selected location id. It starts from dine.table_cate_id, changes when the location popup is
     * used and is passed to confirm.
     */
    private int table_cate_id;
    /**
     * Selected table id. It starts from dine.table_id, changes through the table popup or the
     * first-table auto-pick, and is passed to confirm.
     */
    private int table_id;
    private SelectPopupWindow popupWindow_table;
    private String table_name;
    /**
     * Location choices built from the local database in showData when the host's is_callback is
     * set; dismiss clears it so repeated openings do not add duplicates.
     */
    private ArrayList<StatusBean> location_list=new ArrayList<>();
    /**
     * Table choices appended by getTablesByCateId. This list is cleared only when a location is
     * picked and on dismiss, never inside the request itself.
     */
    private ArrayList<StatusBean> table_list=new ArrayList<>();
    List<TableCategoryBean> db_listTableCategoryBean;
    List<TableBean> list_tableBean;
    /**
     * Becomes true once the user picks a location; while it is true each table response
     * auto-selects its first table. dismiss resets it.
     */
    private boolean is_click=false;
    private RecyclerView recycleView_flavor_modify;
    private FlavorAdapter flavorAdapter;
    private FlexboxLayoutManager manager;
    private List<TangShiTag> alTangshiTagAll=new ArrayList<>();
    /**
     * Gate for member lookups. It is false while the code fills fields itself, and setIsNeedToAsk
     * turns it true one second later.
     */
    private boolean isNeedToAsk=false;
    private LinearLayout ll_lv;
    private ImageView iv_back;
    private EditText et_search;
    private ImageView iv_close;
    private ListView listView;
    private SimilarMemberAdapter memberAdapter;
    /**
     * Search type from getTypeByEditText (1 name, 4 phone, 5 email, 6 address, 0 other); back uses
     * it to pick which field gets the search text.
     */
    private int askType = 0;
    /**
     * Member chosen from the search list. On confirm its memappid takes priority over any stored
     * one; any edit to a contact field clears it.
     */
    private MemberApplyList.MemberApplyBean memberBean;
    /**
     * Backing list of rmkNameAdapter, refilled from dine.rmkname_arr in showData.
     */
    List<RmkBean> list_rmkName=new ArrayList<>();
    /**
     * The same list object as dine.rmkname_arr. setRmkNameList writes the typed values into it
     * before it is passed to confirm.
     */
    private ArrayList<RmkBean> rmkname_arr;
    private RmkNameModifyAdapter rmkNameAdapter;
    private RecyclerView rv_rmkname_arr;
    private String str_no_blank;
    private TextView tv_name_warning;
    private TextView tv_address_warning;
    /**
     * 1 means the name must be filled on confirm; the value is copied from the DineRecord in
     * nameAddessRequired.
     */
    private int is_user_name_required=0;
    /**
     * 1 means the address must be filled on confirm.
     */
    private int is_address_required=0;
    private WaitDialog waitDialog;
    private MyDatePickerDialog myDatePickerDialog;
    /**
     * Picker mode passed to MyDatePickerDialog: "date" when the TableBean's meal_pick_up_date is
     * nonzero, otherwise "time".
     */
    private String showDateTime = "time";
    /**
     * Only non-view helpers are built here, because the layout and views do not exist until
     * onCreate runs.
     */
    public ModifyPersonRemarkDialog(DineActivity context) {
        super(context);
        this.context = context;
        memberAdapter = new SimilarMemberAdapter(context,this);
        this.location_list = new ArrayList<>();
        table_list=new ArrayList<>();
        waitDialog=new WaitDialog(context);
        str_no_blank=context.getResources().getString(R.string.str_no_blank);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initView, because every findViewById there depends
        // on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dine_person_remark_edit);
        initCounterBeans();
        initView();
        setWindow();
    }

    /**
     * Clears all per-opening state after closing, so the next showDialog starts with empty lists,
     * no member, the lookup guard off and the optional sections hidden.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        this.location_list.clear();
        this.alTangshiTagAll.clear();
        table_list.clear();
        this.currentDineBean = null;
        dine = null;
        is_click = false;
        isNeedToAsk=false;
        askType=0;
        memberBean=null;
        // Empties the member search list and its highlight, so old results do not show on the next
        // opening.
        memberAdapter.setKeyWords(true, null, null);
        memberAdapter.updateData(null);
        this.list_rmkName.clear();
        clearListviewFoucs();
        // Needed because showData only switches sections to VISIBLE and never hides them; without
        // this, sections shown for one record would stay visible for the next.
        viewGone();
    }

    /**
     * Walks the remark-field rows currently attached to the RecyclerView. It assumes each row root
     * is a LinearLayout that contains an et_field_value EditText.
     */
    private void clearListviewFoucs() {
        if (rmkname_arr != null && rmkname_arr.size() > 0) {
            for (int i = 0; i < rv_rmkname_arr.getChildCount(); i++) {
                LinearLayout layout_rmkname = (LinearLayout) rv_rmkname_arr.getChildAt(i);
                EditText et_field_value = layout_rmkname.findViewById(R.id.et_field_value);
                et_field_value.clearFocus();
            }
        }

    }

    /**
     * Creates the keypad digits 1 to 12. Any change in their count changes the column count that
     * showKeyBordSize derives from it.
     */
    private void initCounterBeans() {
        counterBeans = new ArrayList<>();
        counterBeans.add(new CounterBean(1, "1", CounterBean.CounterItemType.TYPE_DIGIT));
        counterBeans.add(new CounterBean(2, "2", CounterBean.CounterItemType.TYPE_DIGIT));
        counterBeans.add(new CounterBean(3, "3", CounterBean.CounterItemType.TYPE_DIGIT));
        counterBeans.add(new CounterBean(4, "4", CounterBean.CounterItemType.TYPE_DIGIT));
        counterBeans.add(new CounterBean(5, "5", CounterBean.CounterItemType.TYPE_DIGIT));
        counterBeans.add(new CounterBean(6, "6", CounterBean.CounterItemType.TYPE_DIGIT));
        counterBeans.add(new CounterBean(7, "7", CounterBean.CounterItemType.TYPE_DIGIT));
        counterBeans.add(new CounterBean(8, "8", CounterBean.CounterItemType.TYPE_DIGIT));
        counterBeans.add(new CounterBean(9, "9", CounterBean.CounterItemType.TYPE_DIGIT));
        counterBeans.add(new CounterBean(10, "10", CounterBean.CounterItemType.TYPE_DIGIT));
        counterBeans.add(new CounterBean(11, "11", CounterBean.CounterItemType.TYPE_DIGIT));
        counterBeans.add(new CounterBean(12, "12", CounterBean.CounterItemType.TYPE_DIGIT));
    }

    /**
     * Binds the views, wires the click listeners, the popups, the tag and remark-field lists, and
     * the text watchers that drive member lookups.
     */
    private void initView() {
        myDatePickerDialog=new MyDatePickerDialog(context);
        // Both popups start empty; onClick passes them the current location or table list through
        // updateData each time they open.
        popupWindow = new SelectPopupWindow(context, new ArrayList<Object>());
        popupWindow_table = new SelectPopupWindow(context, new ArrayList<Object>());
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        view_temp = findViewById(R.id.view_temp);
        ll_people = (LinearLayout) findViewById(R.id.ll_people);
        tv_people_msg = (TextView) findViewById(R.id.tv_people_msg);
        rv_counter = (RecyclerView) findViewById(R.id.rv_counter);
        tv_five = (TextView) findViewById(R.id.tv_five);
        tv_six = (TextView) findViewById(R.id.tv_six);
        ll_del = (LinearLayout) findViewById(R.id.ll_del);
        tv_five.setOnClickListener(this);
        tv_six.setOnClickListener(this);
        ll_del.setOnClickListener(this);
        listView=(ListView)findViewById(R.id.listView);
        ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
        ll_lv= (LinearLayout) findViewById(R.id.ll_lv);
        iv_back = findViewById(R.id.iv_back);
        et_search = findViewById(R.id.et_search);
        iv_close = findViewById(R.id.iv_close);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        CommonUtils.setWaterRippleForView(context, tv_confirm);
        CommonUtils.setWaterRippleForView(context, tv_cancel);
        tv_name=(TextView)findViewById(R.id.tv_name);
        ll_remak=(LinearLayout)findViewById(R.id.ll_remak);
        et=(EditText)findViewById(R.id.et);
        iv_remark_voice=(ImageView)findViewById(R.id.iv_remark_voice);
        iv_remark_voice.setOnClickListener(this);
        ll_user_name=(LinearLayout)findViewById(R.id.ll_user_name);
        et_name=(EditText)findViewById(R.id.et_name);
        iv_name_voice=(ImageView)findViewById(R.id.iv_name_voice);
        iv_name_voice.setOnClickListener(this);
        ll_mobile=(LinearLayout)findViewById(R.id.ll_mobile);
        et_phone=(EditText)findViewById(R.id.et_phone);
        ll_email=(LinearLayout)findViewById(R.id.ll_email);
        et_email=(EditText)findViewById(R.id.et_email);
        ll_address=(LinearLayout)findViewById(R.id.ll_address);
        et_address=(EditText)findViewById(R.id.et_address);
        iv_address_voice=(ImageView)findViewById(R.id.iv_address_voice);
        iv_address_voice.setOnClickListener(this);
        ll_meal_pick_up_time=(LinearLayout)findViewById(R.id.ll_meal_pick_up_time);
        et_pick_up_time=(TextView)findViewById(R.id.et_pick_up_time);
        et_pick_up_time.setOnClickListener(this);
        view_couter=findViewById(R.id.view_couter);
        ll_name=(RelativeLayout)findViewById(R.id.ll_name);
        ll_edit=(LinearLayout)findViewById(R.id.ll_edit);
        ll_edit.setOnClickListener(this);
        ll_change_table=(LinearLayout)findViewById(R.id.ll_change_table);
        tv_location=(TextView)findViewById(R.id.tv_location);
        tv_location.setOnClickListener(this);
        tv_table=(TextView)findViewById(R.id.tv_table);
        tv_table.setOnClickListener(this);
        tv_table_flag=(TextView)findViewById(R.id.tv_table_flag);
        tv_all_split_order=(TextView)findViewById(R.id.tv_all_split_order);
        tv_all_split_order.setOnClickListener(this);

        viewGone();

        // Picking a location clears the old tables and sets is_click, so the table request that
        // follows selects and shows the first table of the new location.
        popupWindow.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object obj) {
                is_click = true;
                table_list.clear();
                StatusBean statusBean = (StatusBean) obj;
                table_cate_name = statusBean.name;
                tv_location.setText(table_cate_name);
                table_cate_id = statusBean.status;

                long time = System.currentTimeMillis();
                getTablesByCateId(time, table_cate_id, is_click);
            }
        });

        // Picking a table only records its name and id for confirm.
        popupWindow_table.setOnMyListener(new SelectPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(Object obj) {
                StatusBean statusBean = (StatusBean) obj;
                table_name = statusBean.name;
                tv_table.setText(table_name);
                table_id = statusBean.status;
            }
        });

        // view_temp stays hidden; it is only passed along as an argument when the popups open.
        view_temp.setVisibility(View.GONE);

        recycleView_flavor_modify=(RecyclerView)findViewById(R.id.recycleView_flavor_modify);
        // Lays out the tags in rows that wrap to new lines.
        manager=new FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        // The adapter shares alTangshiTagAll, so getStoresTag refreshes it by refilling that list
        // and calling notifyDataSetChanged.
        flavorAdapter=new FlavorAdapter(context,alTangshiTagAll,this);
        recycleView_flavor_modify.setLayoutManager(manager);
        recycleView_flavor_modify.setAdapter(flavorAdapter);

        // The list shows member search results, fed by memberCheck and cleared by select, goSearch
        // and dismiss.
        listView.setAdapter(memberAdapter);
        // iv_back, iv_close and et_search are null-checked before use, unlike the other views.
        if (iv_back != null) {
            iv_back.setOnClickListener(this);
        }
        if (iv_close != null) {
            iv_close.setOnClickListener(this);
        }
        // All four contact fields feed member lookups once the isNeedToAsk guard is on.
        addEditTextListener(et_name);
        addEditTextListener(et_phone);
        addEditTextListener(et_email);
        addEditTextListener(et_address);
        if(et_search!=null){
            // Shows the clear icon only when there is text. While the guard is on, each change
            // runs a member query of the type that goSearch stored.
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        iv_close.setVisibility(View.VISIBLE);
                    } else {
                        iv_close.setVisibility(View.GONE);
                    }
                    if (isNeedToAsk) {
                        memberCheck(s.toString(), askType);
                    }
                }
            });
        }
        rv_rmkname_arr=(RecyclerView)findViewById(R.id.rv_rmkname_arr);
        // Vertical scrolling is turned off for the remark-field list, so the outer
        // NestedScrollView does the scrolling.
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // The adapter shares list_rmkName, so showData updates it by refilling that list and
        // calling notifyDataSetChanged.
        rmkNameAdapter=new RmkNameModifyAdapter(context, list_rmkName);
        rv_rmkname_arr.setLayoutManager(manager);
        rv_rmkname_arr.setAdapter(rmkNameAdapter);

        // Shown or hidden in nameAddessRequired.
        tv_name_warning = (TextView) findViewById(R.id.tv_name_warning);
        tv_address_warning = (TextView) findViewById(R.id.tv_address_warning);
    }

    /**
     * Phone-mode search: stores the field's type, hides the form and the buttons, and shows the
     * search panel. Copying the field's text into et_search fires its watcher, which starts a
     * query because goSearch only runs while the guard is on. The old results are cleared right
     * away; the async response fills the list later.
     */
    private void goSearch(EditText et) {
        askType= getTypeByEditText(et);
        scrollView.setVisibility(View.GONE);
        ll_bt.setVisibility(View.GONE);
        ll_lv.setVisibility(View.VISIBLE);
        et_search.requestFocus();
        et_search.setText(et.getText());
        et_search.setSelection(et.getText().length());
        memberAdapter.setKeyWords(true, null, null);
        memberAdapter.updateData(null);
    }

    /**
     * Each edit after the guard is on drops the chosen member, so a member's id is not kept once
     * the user types over the details. Phones switch to the search panel; pads query directly,
     * since viewGone and showMsg keep the list visible there.
     */
    private void addEditTextListener(final EditText et){
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isNeedToAsk) {
                    memberBean = null;
                    if (!CommonFileds.isPad) {
                        goSearch(et);
                    } else {
                        memberCheck(s.toString(), getTypeByEditText(et));
                    }
                }
            }
        });
    }

    /**
     * Maps a contact field to the search type sent to the server; back uses the reverse of this
     * mapping.
     */
    private int getTypeByEditText(EditText et) {
        switch (et.getId()) {
            case R.id.et_address:
                return 6;
            case R.id.et_email:
                return 5;
            case R.id.et_name:
                return 1;
            case R.id.et_phone:
                return 4;
            default:
                return 0;
        }
    }

    /*
    动态计算每一个计算机小键盘的大小
     */
    private void showKeyBordSize() {
        ll_people.post(new Runnable() {
            @Override
            public void run() {
                int width = ll_people.getWidth();
                final int margin = CommonUtils.dp2px(context, 5);
                final int padding = margin / 2;
                //并且我们灰色背景分为2行显示，所以一行的个数为size/2
                final int column = counterBeans.size() / 2;
                final int item_width = (width - margin * column) / column;

                rv_counter.setLayoutManager(new GridLayoutManager(context, column));
                counterAdapter = new CounterAdapter(context, rv_counter, counterBeans, item_width, padding);
                counterAdapter.setOnCounterItemClickListener(onCounterItemClickListener);
                rv_counter.setAdapter(counterAdapter);
                if (dine != null) {
                    if (dine.people > 0) {
                        counterAdapter.setSelectNum(dine.people);
                        counterAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    /**
     * Hides every optional section and resets the pick-up text to the host's str_soon. The search
     * list stays visible only on pads. Any exception thrown here is ignored.
     */
    private void viewGone() {
        try {
            ll_user_name.setVisibility(View.GONE);
            ll_mobile.setVisibility(View.GONE);
            ll_email.setVisibility(View.GONE);
            ll_address.setVisibility(View.GONE);
            ll_meal_pick_up_time.setVisibility(View.GONE);
            et_pick_up_time.setText(context.str_soon);
            ll_people.setVisibility(View.GONE);
            view_couter.setVisibility(View.GONE);
            tv_all_split_order.setVisibility(View.GONE);
            if(CommonFileds.isPad){
                ll_lv.setVisibility(View.VISIBLE);
            }else{
                ll_lv.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 语音辨识后的字符串追加到当前光标所在处
     *
     * @param remark
     */
    public void addToEditText(String remark) {
        // With focus and the cursor inside the text, the speech text goes in at the cursor. When
        // the cursor is at the end or missing, the text is appended, with a space if the field is
        // not empty. Without focus: "no ice" plus "extra" becomes "no ice extra", and the field
        // loses focus.
        String edit = et.getText().toString();
        if (et.hasFocus()) {
            //获得光标所在的位置
            int index = et.getSelectionStart();
            //获得Editable 对象
            Editable editable = et.getEditableText();
            //添加文本
            if (index >= 0 && index < editable.length()) {
                editable.insert(index, remark);
            } else {
                if (edit != null && edit.length() > 0) {
                    editable.append(" " + remark);
                } else {
                    editable.append(remark);
                }
            }
        } else {
            if (edit != null && edit.length() > 0) {
                edit = edit + " ";
                remark = edit + remark;
            }
            et.setText(remark);
            et.clearFocus();
        }
    }


    /**
     * Loads the store's flavor tags behind a wait dialog. It stops with a toast when offline.
     * Status -5 forces a re-login; status 1 or 2 replaces the tag list.
     */
    public void getStoresTag() {
        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, context.str_bad_net);
            return;
        }
        waitDialog.showDialog(null, false);
        TangshiInsertTagRemark.TangshiInsertTagRemarkRequest request = new TangshiInsertTagRemark.TangshiInsertTagRemarkRequest();
        request.userid = context.userId;
        request.stores_id = CommonFileds.currentStore.stores_id;
        String json = new Gson().toJson(request);
        Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call = context.mAPIService.select_stores_tag(context.sessionId, request);
        call.enqueue(new Callback<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse>() {
            @Override
            public void onResponse(Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call, Response<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> response) {
                waitDialog.dismiss();
                if (response != null) {
                    TangshiInsertTagRemark.TangshiInsertTagRemarkResponse reponse = response.body();
                    if (reponse != null) {
                        if (reponse.status == -5) {
                            MyToast.showToastInCenter(context, reponse.msg);
                            CommonUtils.reLogin(context);
                        } else if (reponse.status == 1 || reponse.status == 2) {
                            int type = reponse.status;
                            List<TangShiTag> db_list_stores_tag = reponse.tangshi_stores_tag;
                            alTangshiTagAll.clear();
                            if (db_list_stores_tag != null && db_list_stores_tag.size() > 0) {
                                alTangshiTagAll.addAll(db_list_stores_tag);
                                flavorAdapter.notifyDataSetChanged();
                            }

                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<TangshiInsertTagRemark.TangshiInsertTagRemarkResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, context.str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Fetches the tables of a location without a wait dialog and appends them to table_list;
     * failures are ignored. It also stores the response's num_type on the host activity, and when
     * is_click is set it picks the first table.
     */
    public void getTablesByCateId(final long Time, final int table_cate_id, final boolean is_click) {

        TablesByCateIdNew.TablesByCateIdRequest request = new TablesByCateIdNew.TablesByCateIdRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        request.table_cate_id = table_cate_id;
        Call<TablesByCateIdNew.TablesByCateIdResponse> call = context.mAPIService.getTablesByCateId(context.sessionId, request);
        call.enqueue(new Callback<TablesByCateIdNew.TablesByCateIdResponse>() {
            @Override
            public void onResponse(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Response<TablesByCateIdNew.TablesByCateIdResponse> response) {
                if (response != null) {
                    TablesByCateIdNew.TablesByCateIdResponse reponse = response.body();
                    if (reponse != null) {
                        if (reponse.status == -5) {
                            MyToast.showToastInCenter(context, reponse.msg);
                            CommonUtils.reLogin(context);
                        } else if (reponse.status == 1) {
                            context.num_type=reponse.num_type;
                            list_tableBean = reponse.list;
                            if(list_tableBean!=null&&list_tableBean.size()>0){
                                for (TableBean tableBean : list_tableBean) {
                                    table_list.add(new StatusBean(tableBean.table_name,tableBean.table_id));
                                }
                                if (is_click) {
                                    StatusBean statusBean = table_list.get(0);
                                    table_id = statusBean.status;
                                    table_name = statusBean.name;
                                    tv_table.setText(table_name);
                                }
                            }

                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<TablesByCateIdNew.TablesByCateIdResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Digit keys replace the whole number. Delete drops the last digit: "12" becomes "1" with
     * count 1, while "1" or an empty value becomes "0" with count 0. editTable runs only for
     * counts above zero.
     */
    private void changeNum(boolean isClickNum, int count) {
        String str_people = tv_people_msg.getText().toString();
        if (isClickNum) {
            tv_people_msg.setText(count + "");
        } else {
            if (str_people.length() <= 1) {
                tv_people_msg.setText("0");
                count = 0;
            } else {
                str_people = str_people.substring(0, str_people.length() - 1);
                tv_people_msg.setText(str_people);
                count = Integer.parseInt(str_people);
            }
        }
        if (count > 0) {
            editTable(System.currentTimeMillis(), count);
        }
    }

    /**
     * Writes the new guest count into currentDineBean's TableBean; the catch ignores any failure,
     * such as when currentDineBean is null.
     */
    private void editTable(long time, int count) {
        EditTable.EditTableRequest request = new EditTable.EditTableRequest();

        try {
            currentDineBean.tableBean.all_people = count;
        } catch (Exception e) {

        }
    }

    /**
     * 动态设置视图的大小和外边距
     *
     * @param v
     * @param width
     * @param height
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    private void setViewLayoutParams(View v, int width, int height, int left, int top, int right, int bottom) {
        if (v != null) {
            if (v.getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new RelativeLayout.LayoutParams(width, height);
                    v.setLayoutParams(layoutParams);
                } else {
                    layoutParams.width = width;
                    layoutParams.height = height;
                }
                layoutParams.setMargins(left, top, right, bottom);
                v.setClickable(true);
                v.setOnClickListener(this);
            } else if (v.getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new LinearLayout.LayoutParams(width, height);
                    v.setLayoutParams(layoutParams);
                } else {
                    layoutParams.width = width;
                    layoutParams.height = height;
                }
                layoutParams.setMargins(left, top, right, bottom);
                v.setClickable(true);
                v.setOnClickListener(this);
            }
        }
    }


    /**
     * Keypad taps set the count and move the highlight to the tapped key.
     */
    private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener = new CounterAdapter.OnCounterItemClickListener() {

        @Override
        public void onCounterItemClick(Context context, RecyclerView parent, CounterBean item) {
            if (item.type == CounterBean.CounterItemType.TYPE_DIGIT) {
                //键盘中的数字
                changeNum(true, item.count);
                counterAdapter.setSelectNum(item.count);
                counterAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Guarded by CommonUtils.isCanShow. setIsNeedToAsk runs before showData sets any text, so that
     * text does not start member lookups within the first second. When currentDineBean is null,
     * the section flags come from the DineRecord's is_ fields.
     */
    public void showDialog(CustomerDineBean currentDineBean,DineRecord dine,boolean is_show_split){
        if(!CommonUtils.isCanShow(context, this)){
            return;
        }
        this.currentDineBean=currentDineBean;
        this.dine=dine;
        table_id =dine.table_id;
        table_cate_id =dine.table_cate_id;
        setIsNeedToAsk();
        show();

        tv_all_split_order.setVisibility(View.GONE);

        TableBean tableBean01;
        if(currentDineBean!=null){
            tableBean01 = currentDineBean.tableBean;
        }else{
            tableBean01=new TableBean();
            tableBean01.user_name=dine.is_user_name;
            tableBean01.phone=dine.is_phone;
            tableBean01.address=dine.is_address;
            tableBean01.email=dine.is_email;
            tableBean01.meal_pick_up_time=dine.is_meal_pick_up_time;
            tableBean01.people=dine.is_people;
        }

        showData(tableBean01,dine);
    }

    /**
     * Uses the given TableBean directly for the section flags. currentDineBean is left as it is,
     * so on confirm the member id comes from memberBean or dine.
     */
    public void showDialog(TableBean tableBean,DineRecord dine,boolean is_show_split){
        if(!CommonUtils.isCanShow(context, this)){
            return;
        }
        this.tableBean=tableBean;
        this.dine=dine;
        table_id =dine.table_id;
        table_cate_id =dine.table_cate_id;
        setIsNeedToAsk();
        show();
        showData(tableBean,dine);
    }

    /**
     * Field values come from the DineRecord, or are empty when it is null. The TableBean decides
     * which sections become visible; a flag of 1 shows the section.
     */
    private void showData(TableBean tableBean, DineRecord dine) {
        tv_all_split_order.setVisibility(View.GONE);

        if(tableBean!=null){
            String user_name;
            String phone;
            String address;
            String eamil;
            String meal_pick_up_time;

            if(dine!=null){
                user_name=dine.user_name;
                phone=dine.phone;
                address=dine.address;
                eamil=dine.eamil;
                meal_pick_up_time=dine.meal_pick_up_time;
            }else{
                user_name="";
                phone="";
                address="";
                eamil="";
                meal_pick_up_time="";
            }

            if(tableBean.user_name==1){
                ll_user_name.setVisibility(View.VISIBLE);
            }
            et_name.clearFocus();
            if(user_name!=null&&user_name.length()>0){
                et_name.setText(user_name);
            }else{
                et_name.setText("");
            }
            if(tableBean.phone==1){
                ll_mobile.setVisibility(View.VISIBLE);
            }
            et_phone.clearFocus();
            if(phone!=null&&phone.length()>0){
                et_phone.setText(phone);
            }else{
                et_phone.setText("");
            }
            if(tableBean.address==1){
                ll_address.setVisibility(View.VISIBLE);
            }
            et_address.clearFocus();
            if(address!=null&&address.length()>0){
                et_address.setText(address);
            }else{
                et_address.setText("");
            }
            if(tableBean.email==1){
                ll_email.setVisibility(View.VISIBLE);
            }
            et_email.clearFocus();
            if(eamil!=null&&eamil.length()>0){
                et_email.setText(eamil);
            }else{
                et_email.setText("");
            }
            // Only affects the picker mode when the pick-up section is enabled; otherwise
            // showDateTime keeps its last value.
            int meal_pick_up_date= tableBean.meal_pick_up_date;
            if(tableBean.meal_pick_up_time==1){
                ll_meal_pick_up_time.setVisibility(View.VISIBLE);
                if(meal_pick_up_date==0){
                    showDateTime="time";
                }else{
                    showDateTime="date";
                }
            }
            et_pick_up_time.clearFocus();
            // A stored time is shown only if it is non-empty, has no "0000" in it and parses in
            // the yyyy-MM-dd HH:mm format. Otherwise the str_soon text set by viewGone stays.
            if(meal_pick_up_time!=null&&meal_pick_up_time.length()>0&&!meal_pick_up_time.contains("0000")){
                Date date = null;
                try {
                    date = CommonUtils.ConverToDate(meal_pick_up_time, "yyyy-MM-dd HH:mm");
                    et_pick_up_time.setText(CommonUtils.ConverToString(date, "yyyy-MM-dd HH:mm"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if(tableBean.people==1){
                ll_people.setVisibility(View.VISIBLE);
                view_couter.setVisibility(View.VISIBLE);
            }
        }
        // The list is refilled only when the record has remark fields; otherwise it stays as
        // dismiss left it.
        rmkname_arr=dine.rmkname_arr;
        if(rmkname_arr!=null&&rmkname_arr.size()>0){
            list_rmkName.clear();
            list_rmkName.addAll(rmkname_arr);
            rmkNameAdapter.notifyDataSetChanged();
        }

        nameAddessRequired(dine);
        tv_people_msg.setText(dine.people+"");
        et.clearFocus();
        // The remark is passed through getSpecBlankStr here and again on confirm, so what is shown
        // and what is sent go through the same normalisation.
        String newRmkName=CommonUtils.getSpecBlankStr(dine.remark);
        et.setText(newRmkName);

        ll_change_table.setVisibility(View.GONE);
        ll_change_table.setVisibility(View.GONE);
        // The header reads category-table-flag, or table-flag when there is no category, and is
        // rendered as HTML. The location and table pickers start from the same values.
        if (dine != null) {
            ll_name.setVisibility(View.VISIBLE);
            if(dine.category_name!=null){
                tv_name.setText(Html.fromHtml(dine.category_name + "-" + dine.table_name + "-" + dine.short_table_flag_sn));
            }else{
                tv_name.setText(Html.fromHtml(dine.table_name + "-" + dine.short_table_flag_sn));
            }

            table_cate_name=dine.category_name;
            tv_location.setText(table_cate_name);
            table_name=dine.table_name;
            tv_table.setText(table_name);
            tv_table_flag.setText(dine.short_table_flag_sn);
        } else {
            ll_name.setVisibility(View.GONE);
        }

        // Only when the host's is_callback is set can the table be changed. The locations then
        // come from the local database through dineFragment.
        if(context.is_callback){
            ll_edit.setVisibility(View.VISIBLE);
            db_listTableCategoryBean = context.dineFragment.getAllLocalTableCategory(DataBaseHelper.getInstance(context));
            if(db_listTableCategoryBean!=null&&db_listTableCategoryBean.size()>0){
                for (TableCategoryBean categoryBean : db_listTableCategoryBean) {
                    location_list.add(new StatusBean(categoryBean.category_name,categoryBean.table_cate_id));
                }
            }
        }else{
            ll_edit.setVisibility(View.GONE);
        }
        // Rebuilds the keypad after the visibility changes above, so it is measured against the
        // current layout.
        showKeyBordSize();

        // Loads the tables of the record's own location. is_click is normally false at this point,
        // so table_id keeps the record's table.
        getTablesByCateId(System.currentTimeMillis(), table_cate_id, is_click);
        getStoresTag();
    }

    /**
     * Copies the two required flags for isNullRequired and shows the matching warning labels.
     */
    private void nameAddessRequired(DineRecord dine) {
        is_user_name_required=dine.is_user_name_required;
        is_address_required=dine.is_address_required;
        if(is_user_name_required==1){
            tv_name_warning.setVisibility(View.VISIBLE);
        }else{
            tv_name_warning.setVisibility(View.GONE);
        }

        if(is_address_required==1){
            tv_address_warning.setVisibility(View.VISIBLE);
        }else{
            tv_address_warning.setVisibility(View.GONE);
        }
    }

    /**
     * Centres the dialog and sets its width: 90% of the screen width on pads, the screen height on
     * phones. Touching outside the dialog does not close it.
     */
    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams params = window.getAttributes();
        if(CommonFileds.isPad){
            params.width = CommonFileds.screenWidth * 9 / 10;
        }else{
            params.width = CommonFileds.screenHeight;
        }
        window.setAttributes(params);
        setCanceledOnTouchOutside(false);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    /**
     * Makes the field focusable, gives it focus and then takes it away, so each field ends up
     * unfocused before the picker opens.
     */
    private void clearEditTextFocus(EditText et) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        et.clearFocus();
    }

    /**
     * Returns the trimmed email, or null after a format toast when CommonUtils.checkEmail rejects
     * it.
     */
    private String getEmailString(String eamil) {
        String str_eamil = eamil.trim();
        if (!CommonUtils.checkEmail(str_eamil)) {
            MyToast.showToastInCenter(context, context.str_wrong_format_email);
            str_eamil = null;
        }
        return str_eamil;
    }

    /**
     * Routes the taps for the keypad, the voice input, the pickers, the search panel and the
     * cancel and confirm buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                back();
                break;
            case R.id.iv_close:
                et_search.setText("");
                break;
            case R.id.tv_all_split_order:
                context.showSplitOrderDialog(this.dine,this);
                break;
            case R.id.ll_del:
                CommonUtils.playButtonClickSound(context);
                changeNum(false, 0);
                break;
            case R.id.tv_five:
                CommonUtils.playButtonClickSound(context);
                changeNum(true, 5);
                break;
            case R.id.tv_six:
                CommonUtils.playButtonClickSound(context);
                changeNum(true, 6);
                break;
            // Restores the location and table labels to the record's values, then lets the
            // listener handle cancelling, or dismisses the dialog when no listener is set.
            case R.id.tv_cancel:
                tv_location.setText(dine.category_name);
                tv_table.setText(dine.table_name);
                tv_table_flag.setText(dine.short_table_flag_sn);
                if (onListener != null) {
                    onListener.cancel();
                } else {
                    dismiss();
                }
                break;
            // When a listener is set, confirm does not close the dialog itself. It parses the
            // count, checks the email only when that section is visible and not empty, stops with
            // a toast on any empty required field, and copies the remark-field values into
            // rmkname_arr.
            case R.id.tv_confirm:
                if (onListener != null) {
                    // The text always holds digits, because only changeNum and showData set it.
                    int people = Integer.parseInt(tv_people_msg.getText().toString());
                    if (currentDineBean != null) {
                        if (currentDineBean.currentDineRecord != null) {
                            currentDineBean.currentDineRecord.people = people;
                        }
                    }

                    String remark = CommonUtils.getSpecBlankStr(et.getText().toString());
                    String user_name = et_name.getText().toString();
                    String phone_ = et_phone.getText().toString();
                    String email_ = et_email.getText().toString();
                    String address_ = et_address.getText().toString();
                    String pick_up_time = et_pick_up_time.getText().toString();
                    if (ll_email.getVisibility() == View.VISIBLE && email_ != null && email_.length() > 0) {
                        email_ = getEmailString(email_);
                        if (email_ == null) {
                            return;
                        }
                    }

                    if (isNullRequired()) {
                        MyToast.showToastInCenter(context, str_no_blank);
                        return;
                    }

                    setRmkNameList();

                    // Member id priority: the member chosen in this dialog, then
                    // currentDineBean.currentRecord.memberBean (0 if any link in that chain
                    // fails), then dine.memappid. It stays 0 when none applies.
                    int mem_append_id=0;
                    if(memberBean!=null){
                        mem_append_id=memberBean.memappid;
                    }else{
                        if(currentDineBean!=null){
                            try{
                                mem_append_id = currentDineBean.currentRecord.memberBean.memappid;
                            }catch (Exception e){
                                mem_append_id = 0;
                            }
                        }else{
                            if(dine!=null){
                                mem_append_id = dine.memappid;
                            }
                        }
                    }

                    onListener.confirm(people, remark, dine.table_flag,table_cate_id,table_id,user_name,phone_,address_,email_,pick_up_time,
                            table_cate_name,table_name,mem_append_id,rmkname_arr);

                } else {
                    dismiss();
                }
                break;
            // Places the cursor in the remark field and clears focus from the other fields before
            // starting the host's voice input for it.
            case R.id.iv_remark_voice:
                CommonUtils.setSelectIndex(et);
                et_name.clearFocus();
                et_phone.clearFocus();
                et_email.clearFocus();
                et_address.clearFocus();
                context.voiceToFont(et);
                break;
            case R.id.iv_name_voice:
                CommonUtils.setSelectIndex(et_name);
                et.clearFocus();
                et_phone.clearFocus();
                et_email.clearFocus();
                et_address.clearFocus();
                context.voiceToFont(et_name);
                break;
            case R.id.iv_address_voice:
                CommonUtils.setSelectIndex(et_address);
                et.clearFocus();
                et_name.clearFocus();
                et_phone.clearFocus();
                et_email.clearFocus();
                context.voiceToFont(et_address);
                break;
            // Clears focus from all text fields before opening the date picker, which writes its
            // result into et_pick_up_time in the mode held by showDateTime.
            case R.id.et_pick_up_time:
                clearEditTextFocus(et);
                clearEditTextFocus(et_name);
                clearEditTextFocus(et_phone);
                clearEditTextFocus(et_email);
                clearEditTextFocus(et_address);
                myDatePickerDialog.showDialog(MyDatePickerDialog.PickerType.START,true,null,et_pick_up_time,showDateTime);
                break;
            // The header is swapped for the location and table pickers only when the record's
            // status is 1.
            case R.id.ll_edit:
                if(dine.status!=1){
                    return;
                }else {
                    ll_name.setVisibility(View.GONE);
                    ll_change_table.setVisibility(View.VISIBLE);
                }
                break;
            // The offsets are half the gap between the screen and the dialog. Example: screen
            // width 1920 and dialog width 1728 give dx 96.
            case R.id.tv_location:
                int dx=(CommonFileds.screenWidth-scrollView.getWidth())/2;
                int dy=(CommonFileds.screenHeight-scrollView.getHeight())/2;
                popupWindow.updateData(location_list, table_cate_id);
                popupWindow.showPopupWindowToLeftFromDialog(tv_location,dx,dy,view_temp);
                break;
            case R.id.tv_table:
                int dx_table=(CommonFileds.screenWidth-scrollView.getWidth())/2;
                int dy_table=(CommonFileds.screenHeight-scrollView.getHeight())/2;
                popupWindow_table.updateData(table_list, table_id);
                popupWindow_table.showPopupWindowToCenterFromDialog(tv_table,dx_table,dy_table,view_temp);
                break;
        }
    }

    /**
     * Copies the value typed in child row i into rmkname_arr.get(i), so the attached rows must be
     * in the same order as the list.
     */
    private void setRmkNameList() {
        if (rmkname_arr != null && rmkname_arr.size() > 0) {
            for (int i = 0; i < rv_rmkname_arr.getChildCount(); i++) {
                LinearLayout layout_rmkname = (LinearLayout) rv_rmkname_arr.getChildAt(i);
                TextView tv_field_name = layout_rmkname.findViewById(R.id.tv_field_name);
                EditText et_field_value = layout_rmkname.findViewById(R.id.et_field_value);
                et_field_value.clearFocus();
                String value=et_field_value.getText().toString();
                rmkname_arr.get(i).value=value;
            }
        }
    }

    /**
     * Returns true on the first empty required field. Custom fields are trimmed before the check;
     * name and address are not, so text made only of spaces counts as filled for them.
     */
    private boolean isNullRequired() {
        if (rmkname_arr != null && rmkname_arr.size() > 0) {
            for (int i = 0; i < rv_rmkname_arr.getChildCount(); i++) {
                LinearLayout layout_rmkname = (LinearLayout) rv_rmkname_arr.getChildAt(i);
                TextView tv_field_name = layout_rmkname.findViewById(R.id.tv_field_name);
                EditText et_field_value = layout_rmkname.findViewById(R.id.et_field_value);
                et_field_value.clearFocus();
                String name = tv_field_name.getText().toString();
                String value = et_field_value.getText().toString().trim();
                if (rmkname_arr.get(i).required==1) {
                    if (value == null || "".equals(value)) {
                        return true;
                    }
                }
            }
        }


        String user_name = et_name.getText().toString();
        if (is_user_name_required==1) {
            if (user_name == null || "".equals(user_name)) {
                return true;
            }
        }

        String address_ = et_address.getText().toString();
        if (is_address_required==1) {
            if (address_ == null || "".equals(address_)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same required check as the custom-field part of isNullRequired, but on the values stored in
     * rmkname_arr rather than on the row views.
     */
    private boolean isBreak() {
        if (rmkname_arr != null && rmkname_arr.size() > 0) {
            for (RmkBean rmkBean : rmkname_arr) {
                int required=rmkBean.required;
                String value = rmkBean.value.trim();
                if (required==1) {
                    if (value == null || "".equals(value)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Takes focus away from the remark field and all contact fields.
     */
    private void foucusfalse(){
        et.clearFocus();
        et_name.clearFocus();
        et_phone.clearFocus();
        et_email.clearFocus();
        et_address.clearFocus();
    }


    /**
     * Encodes the text as a UTF-8 code of the given format and paints set modules opaque black and
     * clear ones -1, which is opaque white in ARGB. The bitmap takes the matrix size that ZXing
     * returns.
     */
    public Bitmap createCode(String str_content, BarcodeFormat barcodeFormat, int desiredWidth, int desiredHeight) throws WriterException {
        Hashtable<EncodeHintType, String> hst = new Hashtable<>();
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = new MultiFormatWriter().encode(str_content, barcodeFormat,desiredWidth,desiredHeight,hst);

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = -1;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Contract for the owner: cancel on the cancel button, and confirm with all the edited values
     * once validation passes.
     */
    public interface OnListener {
        void cancel();

        void confirm(int people, String remark, int tableFlag, int table_cate_id, int table_id,
                     String user_name, String phone, String address, String email, String meal_pick_up_time,String table_cate_name,String table_name,
                     int memappid,ArrayList<RmkBean> rmkname_arr);
    }

    private OnListener onListener = null;

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    /**
     * Runs the member search. It does nothing when offline and ignores transport failures. Status
     * -5 forces a re-login; any other success shows the list with the keyword highlighted. An
     * unsuccessful response clears the list and shows a not-found toast on 404.
     */
    private void memberCheck(final String keywords, final int type) {
        if (!CommonUtils.isNetworkConnected(context)) {
            return;
        }
        MemberCheck.MemberCheckRequest request = new MemberCheck.MemberCheckRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        request.type = type;
        request.keyword = keywords;
        Call<MemberCheck.MemberCheckReponse> call = context.mAPIService.memberCheck(context.sessionId, request);
        call.enqueue(new Callback<MemberCheck.MemberCheckReponse>() {
            @Override
            public void onResponse(Call<MemberCheck.MemberCheckReponse> call, Response<MemberCheck.MemberCheckReponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    MemberCheck.MemberCheckReponse reponse = response.body();
                    if (reponse.status == -5) {
                        MyToast.showToastInCenter(context, reponse.msg);
                        CommonUtils.reLogin(context);
                    } else {
                        memberAdapter.setKeyWords(true, CommonUtils.getFlagKey(request.type, memberAdapter), request.keyword);
                        memberAdapter.updateData(reponse.list);
                    }
                } else {
                    memberAdapter.setKeyWords(true, null, null);
                    memberAdapter.updateData(null);
                    if (response.code() == 404) {
                        CommonUtils.toastNotFountApiMsg(context, call);
                    }
                }
            }

            @Override
            public void onFailure(Call<MemberCheck.MemberCheckReponse> call, Throwable t) {
            }
        });
    }

    /**
     * While the search panel is open (scrollView gone), Back returns to the form instead of
     * closing the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK&&scrollView.getVisibility()==View.GONE){
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from the member adapter. It clears the results and re-arms the guard before showMsg
     * fills the fields, so that filling them does not start new searches or clear memberBean.
     */
    public void select(MemberApplyList.MemberApplyBean mb) {
        memberBean = mb;
        memberAdapter.setKeyWords(true, null, null);
        memberAdapter.updateData(null);
        setIsNeedToAsk();
        showMsg();
    }

    /**
     * Brings the form back and, if a member was chosen, writes its name, mobile number, email and
     * address into the fields with the cursor at the end of each.
     */
    private void showMsg() {
        scrollView.setVisibility(View.VISIBLE);
        ll_bt.setVisibility(View.VISIBLE);
        if(CommonFileds.isPad){
            ll_lv.setVisibility(View.VISIBLE);
        }else{
            ll_lv.setVisibility(View.GONE);
        }

        if (memberBean != null) {
            CommonUtils.setMsgToTextView(et_name, memberBean.fullname);
            CommonUtils.setMsgToTextView(et_phone, memberBean.mobilenum);
            CommonUtils.setMsgToTextView(et_email, memberBean.e_mail);
            CommonUtils.setMsgToTextView(et_address, memberBean.belongings_selfkeep);
            et_name.setSelection(et_name.getText().length());
            et_phone.setSelection(et_phone.getText().length());
            et_email.setSelection(et_email.getText().length());
            et_address.setSelection(et_address.getText().length());
        }
    }

    /**
     * Turns lookups off, then on again 1000 ms later through a Handler on the calling thread's
     * looper. Example: showDialog at t=0 fills the fields, and typing starts lookups only from
     * t=1s. Each call posts its own message; earlier ones still fire.
     */
    private void setIsNeedToAsk() {
        isNeedToAsk=false;
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                isNeedToAsk=true;
            }
        }.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Leaves the phone search panel. The guard is re-armed first, so copying the search text back
     * into the field of type askType does not open the search again.
     */
    private void back() {
        setIsNeedToAsk();
        scrollView.setVisibility(View.VISIBLE);
        if(CommonFileds.isPad){
            ll_lv.setVisibility(View.VISIBLE);
        }else{
            ll_lv.setVisibility(View.GONE);
        }
        ll_bt.setVisibility(View.VISIBLE);
        if (et_search != null){
            EditText editText=null;
            switch (askType){
                case 1:
                    editText=et_name;
                    break;
                case 4:
                    editText=et_phone;
                    break;
                case 5:
                    editText=et_email;
                    break;
                case 6:
                    editText=et_address;
                    break;
            }
            if(editText!=null){
                editText.setText(et_search.getText());
                editText.setSelection(et_search.getText().length());
                editText.requestFocus();
            }
        }
    }
}
