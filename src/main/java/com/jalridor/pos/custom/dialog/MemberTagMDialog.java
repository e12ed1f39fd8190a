/*
 * Shows which store tags apply to one member as toggleable chips in a flow-layout list. showDialog
 * takes the member and a MemberManageFragment, then showMsg copies the member's
 * store_member_keyword_list into the dialog's own list, and tapping a chip flips its is_in flag in
 * that copy. The add button passes typed text to CommonFileds.memberManageFragment.addKeyWord,
 * addTag appends a new selected tag, and the sure button hands the member and the edited list to
 * giveKeyword. Close and cancel just dismiss.
 */
package com.jalridor.pos.custom.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.FlowLayoutManager;
import com.jalridor.pos.manage.adapter.MyMemberTagAdapter;
import com.jalridor.pos.manage.bean.MemberTag;
import com.jalridor.pos.manage.fragment.manageFra.MemberManageFragment;
import com.jalridor.pos.order.memberbean.MemberApplyList;

import java.util.ArrayList;
import java.util.List;

public class MemberTagMDialog extends MyDialog implements View.OnClickListener {
    private BaseActivity context;
    private TextView tv_name;
    private ImageView iv_close;
    private EditText et_name;
    private TextView tv_add;
    private TextView tv_sure;
    private TextView tv_cancel;
    private RecyclerView rv_tag;
    private MyMemberTagAdapter memberTagAdapter;
    /**
     * Working copy of the member's tags; showMsg replaces the whole list, and the chip click
     * handler reads this field on each tap, so it always acts on the list showMsg last installed.
     */
    private ArrayList<MemberTag> alStoreMemberTag = new ArrayList<>();
    private MemberManageFragment memberManageFragment;
    private Object fromObj;
    private MemberApplyList.MemberApplyBean memberBean;
    public MemberTagMDialog(BaseActivity activity) {
        super(activity);
        this.context = activity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_member_tag);
        initView();
        setWindow();
    }

    private void initView() {
        this.tv_name = (TextView) findViewById(R.id.tv_name);
        this.iv_close = (ImageView) findViewById(R.id.iv_close);
        this.et_name = (EditText) findViewById(R.id.et_name);
        this.tv_add = (TextView) findViewById(R.id.tv_add);
        this.tv_sure = (TextView) findViewById(R.id.tv_sure);
        this.tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        this.iv_close.setOnClickListener(this);
        this.tv_add.setOnClickListener(this);
        this.tv_sure.setOnClickListener(this);
        this.tv_cancel.setOnClickListener(this);
        this.rv_tag = (RecyclerView) findViewById(R.id.rv_tag);
        this.rv_tag = (RecyclerView) findViewById(R.id.rv_tag);
        this.rv_tag.setHasFixedSize(true);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        // The adapter starts on the empty initial list; showMsg at the end of initView swaps in
        // the member's tags.
        memberTagAdapter = new MyMemberTagAdapter(context, alStoreMemberTag);

        this.rv_tag.setLayoutManager(flowLayoutManager);
        this.rv_tag.setAdapter(memberTagAdapter);

        memberTagAdapter.setOnItemClickListener(new MyMemberTagAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Toggles selection in the working copy only; nothing reaches the fragment until
                // the sure button is pressed.
                alStoreMemberTag.get(position).is_in = !alStoreMemberTag.get(position).is_in;
                memberTagAdapter.notifyDataSetChanged();
            }
        });

        // Empties the keyword box whenever the dialog closes, so typed text survives an add but
        // not a reopen.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                et_name.setText("");
            }
        });

        CommonUtils.setWaterRippleForView(context, this.tv_add);
        CommonUtils.setWaterRippleForView(context, this.tv_sure);
        CommonUtils.setWaterRippleForView(context, this.tv_cancel);

        // memberBean is already set at this point, because onCreate runs from the first show()
        // inside showDialog, after memberBean was stored.
        showMsg();
    }

    public void showDialog(Object fromObj, MemberApplyList.MemberApplyBean mb) {
        if (!CommonUtils.isCanShow(context, this))
            return;
        this.fromObj = fromObj;
        this.memberBean = mb;
        // fromObj must be a MemberManageFragment or this cast throws; the buttons themselves call
        // CommonFileds.memberManageFragment, not this field.
        this.memberManageFragment = (MemberManageFragment)fromObj;
        // rv_tag is null until the first show() builds the views, and then initView calls showMsg
        // itself; on later showings the list is reloaded here for the new member.
        if (null != rv_tag)
            showMsg();
        show();
    }

    private void showMsg() {
        Gson gson = new Gson();
        // Serialising to JSON and parsing it back with Gson builds new MemberTag objects, so
        // toggling is_in here leaves memberBean's own list unchanged.
        alStoreMemberTag = gson.fromJson(gson.toJson(memberBean.store_member_keyword_list),new TypeToken<List<MemberTag>>() {
        }.getType());
        memberTagAdapter.updateData(alStoreMemberTag);
        tv_name.setText(context.getString(R.string.str_member_tag,memberBean.fullname));
    }


    private void setWindow() {
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 70% of each screen dimension, e.g. 1344 x 756 px on 1920x1080; touching outside does not
        // close it, so the dialog closes through close or cancel.
        layoutParams.width = CommonFileds.screenWidth * 7 / 10;
        layoutParams.height = CommonFileds.screenHeight * 7 / 10;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Appends a tag that starts selected, with is_in true, and refreshes the adapter; the list is
     * not checked for the same id first.
     */
    public void addTag(int id,String caption){
        MemberTag memberTag = new MemberTag();
        memberTag.keywordtagid = id;
        memberTag.keywordcaption = caption;
        memberTag.is_in = true;
        alStoreMemberTag.add(memberTag);
        memberTagAdapter.updateData(alStoreMemberTag);
    }

    @Override
    public void onClick(View view) {
        String keyword = "";
        switch (view.getId()){
            case R.id.iv_close:
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_add:
                keyword = et_name.getText().toString();
                // Blank input is ignored; et_name is not cleared after an add, only when the
                // dialog closes.
                if(null != keyword && keyword.trim().length() > 0){
                    CommonFileds.memberManageFragment.addKeyWord(keyword);
                }
                break;
            case R.id.tv_sure:
                // Sends the whole working list, selected and unselected tags alike, and leaves the
                // dialog open.
                CommonFileds.memberManageFragment.giveKeyword(memberBean,alStoreMemberTag);
                break;
        }
    }
}
