/*
 * Shows a form dialog that creates a member or edits an existing one, and can tie the saved member
 * to an order. showDialog stores the member bean and optional order, fills the form through
 * showMsg, and holds back lookups for one second through setIsNeedToAsk. After that, typing in a
 * field sends memberCheck, whose results fill the similar-member list: inline on a pad, or in a
 * separate search view on a phone (goSearch in, back out). Pressing add validates and sends
 * updateOrNewMember; a -2 status opens a prompt whose confirm resends with the chosen
 * confirm_status. dismiss clears all per-show state so one instance can be shown again.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.adapter.SimilarMemberAdapter;
import com.jalridor.pos.manage.bean.OrderAssociateMember;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.jalridor.pos.order.memberbean.MemberCheck;
import com.jalridor.pos.order.memberbean.UpdateOrNewMember;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the state of one showing at a time; dismiss resets the fields that showDialog sets.
 */
public class UpdateOrNewMemberDialog extends MyDialog {
	private BaseActivity context;
	public APIService mAPIService;
	public String userId, sessionId;

	/**
	 * These are tags compared only with each other; SEX_NO means no gender is chosen, which sends
	 * a null gender.
	 */
	private final int SEX_M = 101, SEX_F = 102, SEX_NO = 103;
	private int defaultSex = SEX_NO;
	
	private TextView tv_title, tv_birthday;
	private ImageView iv_back, iv_sex_M, iv_sex_F, iv_close, iv_flag_birthday, iv_voice_fullName, iv_voice_address;
	private EditText et_fullName, et_surname, et_first_name,
			et_phone, et_address, et_email, et_search;
	private MyDatePickerDialog myDatePickerDialog;
	private RelativeLayout re_birthday;
	private LinearLayout ll_sex_M, ll_sex_F, ll_lv, ll_bt;

	private TextView tv_cancel, tv_add;
	private View line_view;
	private ScrollView scrollView;
	private ListView listView;
	/**
	 * Null means a new member (memappid 0 is sent); otherwise it prefills the form and supplies
	 * the memappid.
	 */
	private MemberApplyList.MemberApplyBean memberBean;
	private WaitDialog waitDialog;
	private OnListener onListener;
	/**
	 * When this is an OrderHistoryResponse.OrderBean, the save request carries type 1 and the
	 * parent order id, and success is reported to onListener.
	 */
	private Object objectBean;
	private InputMethodManager  inputMethodManager ;
	private SimilarMemberAdapter memberAdapter;
	private RepeatMemberPromptDialog promptDialog;
    private int parent_order_id;
    private int pos_id;
    /**
     * Set by the repeat-member prompt's confirm and sent with the next save; reset to 0 on each
     * show and on dismiss.
     */
    private int confirm_status;
    private ReviewMemberDialog reviewMemberDialog;

    /**
     * Reused buffer that joins five trimmed fields to test whether any of them holds text.
     */
    private StringBuffer sb;

    /**
     * Gates every lookup from the text watchers; kept false while code fills fields, so that
     * filling them does not send memberCheck requests.
     */
    private boolean isNeedToAsk = false ;

    /**
     * Time of the last request actually sent, compared with CommonFileds.TIME_LIMIT to drop
     * repeated taps on add and on association.
     */
    private long lastTime = 0 ;

    /**
     * Field code (1 to 6, see getTypeByEditText) of the field being searched in phone mode; the
     * et_search watcher and back() both read it.
     */
    private int type = 0 ;
    private VoiceToFontListener voiceToFontListener;

    private String str_bad_net , str_ask_fail , str_pls_enter_name ,
            str_pls_enter_phone , str_pls_enter_msg , str_wrong_format_phone ,
            str_wrong_format_email , str_please_select_gender , str_new_member ,
            str_modify_member_msg , str_sure , str_add ;


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_back:
                    back();
                    break ;
                case R.id.iv_close:
                    et_search.setText("");
                    break ;
                case R.id.iv_voice_address:
                    voiceToFont(et_address);
                    break ;
                case R.id.iv_voice_fullName:
                    voiceToFont(et_fullName);
                    break ;
                case R.id.ll_sex_F:
                    // Tapping the gender that is already selected clears it, so the user can go
                    // back to no gender.
                    if(defaultSex == SEX_F){
                        defaultSex = SEX_NO;
                    }else{
                        defaultSex = SEX_F;
                    }
                    judgeSex();
                    break ;
                case R.id.ll_sex_M:
                    if(defaultSex == SEX_M){
                        defaultSex = SEX_NO;
                    }else{
                        defaultSex = SEX_M;
                    }
                    judgeSex();
                    break ;
                case R.id.re_birthday:
                    myDatePickerDialog.showDialog(null, null, tv_birthday);
                    break ;
                case R.id.tv_add:
                    // lastTime is updated only when a request is really enqueued, so a tap that
                    // fails validation does not start this wait.
                    if (System.currentTimeMillis() - lastTime < CommonFileds.TIME_LIMIT) {
                        return;
                    }

                    if (!CommonUtils.isNetworkConnected(context)) {
                        MyToast.showToastInCenter(context, str_bad_net);
                        return;
                    }
                    // Passes the member bean field, which is null for a new member.
                    updateOrNewMember(memberBean);
                    break ;
                case R.id.tv_cancel:
                    dismiss();
                    break ;
            }

        }
    };


    public UpdateOrNewMemberDialog(BaseActivity context, APIService mAPIService, String userId,
                                   String sessionId) {
        super(context);
        this.context = context;
        this.mAPIService = mAPIService;
        this.userId = userId ;
        this.sessionId = sessionId ;
        // Runs in the constructor, before onCreate, so the adapter and strings already exist when
        // showDialog uses them on a first show.
        initValues();
    }

    private void initValues(){
        sb = new StringBuffer();
        waitDialog = new WaitDialog(context);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        memberAdapter = new SimilarMemberAdapter(context ,this) ;
        Resources resources = context.getResources();
        str_bad_net = resources.getString(R.string.str_bad_net);
        str_ask_fail = resources.getString(R.string.str_ask_fail);
        str_pls_enter_name = resources.getString(R.string.str_pls_enter_name);
        str_pls_enter_phone = resources.getString(R.string.str_pls_enter_num);
        str_pls_enter_msg = resources.getString(R.string.str_pls_enter_msg);
        str_wrong_format_phone = resources.getString(R.string.str_wrong_format_phone);
        str_wrong_format_email = resources.getString(R.string.str_wrong_format_email);
        str_please_select_gender = resources.getString(R.string.str_please_select_gender);
        str_new_member = resources.getString(R.string.str_new_member);
        str_modify_member_msg = resources.getString(R.string.str_modify_member_msg);
        str_sure = resources.getString(R.string.str_sure);
        str_add = resources.getString(R.string.str_add);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run before setWindow, which changes the layout params of line_view.
		setContentView(R.layout.dialog_update_member);

		initView();
		initDialog();

		setWindow();

	}

	private void initView() {

		tv_title = (TextView) findViewById(R.id.tv_title);

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		listView = (ListView) findViewById(R.id.listView);
		ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
		ll_lv = (LinearLayout) findViewById(R.id.ll_lv);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_search = (EditText) findViewById(R.id.et_search);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		
		et_fullName = (EditText) findViewById(R.id.et_fullName);
		et_surname = (EditText) findViewById(R.id.et_surname);
		et_first_name = (EditText) findViewById(R.id.et_first_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_address = (EditText) findViewById(R.id.et_address);
		et_email = (EditText) findViewById(R.id.et_email);

		ll_sex_M = (LinearLayout) findViewById(R.id.ll_sex_M);
		iv_sex_M = (ImageView) findViewById(R.id.iv_sex_M);

		ll_sex_F = (LinearLayout) findViewById(R.id.ll_sex_F);
		iv_sex_F = (ImageView) findViewById(R.id.iv_sex_F);

		re_birthday = (RelativeLayout) findViewById(R.id.re_birthday);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		iv_flag_birthday = (ImageView) findViewById(R.id.iv_flag_birthday);
        iv_voice_fullName = (ImageView) findViewById(R.id.iv_voice_fullName);
        iv_voice_address = (ImageView) findViewById(R.id.iv_voice_address);

		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_add = (TextView) findViewById(R.id.tv_add);

		line_view = findViewById(R.id.line_view);

		// The same adapter backs the inline list on a pad and the search list on a phone.
		listView.setAdapter(memberAdapter);

		CommonUtils.setUpOverScroll(scrollView);

		setOnClickListener(ll_sex_M);
		setOnClickListener(ll_sex_F);
		setOnClickListener(re_birthday);
        setOnClickListener(iv_voice_fullName);
        setOnClickListener(iv_voice_address);
		setOnClickListener(tv_cancel);
		setOnClickListener(tv_add);
        CommonUtils.setWaterRippleForView(context , tv_cancel);
        CommonUtils.setWaterRippleForView(context , tv_add);
        // These two views are wired only when the layout provides them.
        if(iv_back != null){
            setOnClickListener(iv_back);
        }
        if(iv_close != null){
            setOnClickListener(iv_close);
        }
		// Fills the form before the text watchers are attached below, so this first fill cannot
		// fire a lookup.
		showMsg();


        addEditTextListener(et_fullName);
        addEditTextListener(et_surname);
        addEditTextListener(et_first_name);
        addEditTextListener(et_phone);
        addEditTextListener(et_address);
        addEditTextListener(et_email);

        // The search box shows the clear icon while it has text, and it searches with the stored
        // field type rather than its own.
        if(et_search != null){
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.length() > 0 ){
                        iv_close.setVisibility(View.VISIBLE);
                    }else{
                        iv_close.setVisibility(View.GONE);
                    }
                    if(isNeedToAsk){
                        memberCheck(s.toString() , type);
                    }
                }
            });
        }


	}


    /**
     * Phone-only switch to the search view. type is assigned before et_search.setText because that
     * setText fires the et_search watcher, which calls memberCheck with the current type; results
     * from the previous search are cleared first.
     */
    private void goSearch(EditText et ){
        scrollView.setVisibility(View.GONE);
        ll_bt.setVisibility(View.GONE);
        ll_lv.setVisibility(View.VISIBLE);
        et_search.requestFocus();
        type = getTypeByEditText(et);
        et_search.setText(et.getText());
        et_search.setSelection(et.getText().length());
        memberAdapter.setKeyWords(true, null, null);
        memberAdapter.updateData(null);
        //editText搜索，此前将搜索记录清空


    }



    /**
     * On a pad each edit queries directly with this field's type; on a phone the first edit moves
     * the text into the search view, and the search watcher sends the query from there.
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
                if(isNeedToAsk){
                    if(!CommonFileds.isPad){
                        goSearch(et);
                        return ;
                    }
                    memberCheck(s.toString() , getTypeByEditText(et));
                }
            }
        });
    }

    /**
     * Maps a field to the type code sent to memberCheck: fullName 1, surname 2, first_name 3,
     * phone 4, email 5, address 6, anything else 0. back() uses the same table in reverse, so the
     * two must change together.
     */
    private int getTypeByEditText(EditText et){
        int type = 0 ;
        switch (et.getId()){
            case R.id.et_fullName:
                type = 1 ;
                break ;
            case R.id.et_surname:
                type = 2 ;
                break ;
            case R.id.et_first_name:
                type = 3 ;
                break ;
            case R.id.et_phone:
                type = 4 ;
                break ;
            case R.id.et_email:
                type = 5 ;
                break ;
            case R.id.et_address:
                type = 6 ;
                break ;
        }
        return type ;
    }
	
	private void initDialog(){
		myDatePickerDialog = new MyDatePickerDialog(context);

        // Confirm stores the option the user picked as confirm_status and resubmits through
        // performClick, so the resend goes through the same throttle and network checks as a tap.
        promptDialog = new RepeatMemberPromptDialog(context ,null);
        promptDialog.setOnListener(new RepeatMemberPromptDialog.OnListener() {
            @Override
            public void confirm(int pos) {
                UpdateOrNewMemberDialog.this.confirm_status = pos ;
                tv_add.performClick();
            }

            @Override
            public void cancel() {

            }
        });
	}
	
	/**
	 * A pad shows the form and the list side by side; a phone shows only the form until a search
	 * starts.
	 */
	private void showMsg(){
        scrollView.setVisibility(View.VISIBLE);
        ll_bt.setVisibility(View.VISIBLE);
		if(CommonFileds.isPad){
		    ll_lv.setVisibility(View.VISIBLE);
        }else{
            ll_lv.setVisibility(View.GONE);
        }
        if(memberBean != null ){
            // The gender is trimmed and lower-cased before matching, so " f " gives SEX_F, and any
            // value other than m or f gives SEX_NO.
            if(memberBean.gender == null || memberBean.gender.trim().length() == 0){
                defaultSex = SEX_NO ;
            }else if(memberBean.gender.trim().toLowerCase().equals("m")){
                defaultSex = SEX_M ;
            }else if(memberBean.gender.trim().toLowerCase().equals("f")){
                defaultSex = SEX_F ;
            }else{
                defaultSex = SEX_NO ;
            }
            CommonUtils.setMsgToTextView(et_fullName, memberBean.fullname);
            CommonUtils.setMsgToTextView(et_surname, memberBean.surname);
            CommonUtils.setMsgToTextView(et_first_name, memberBean.firstname);
            CommonUtils.setMsgToTextView ( et_phone, memberBean.mobilenum);
            CommonUtils.setMsgToTextView(et_address, memberBean.belongings_selfkeep);
            CommonUtils.setMsgToTextView(et_email, memberBean.e_mail);
            CommonUtils.setMsgToTextView(tv_birthday, memberBean.birthday);

            judgeSex();
			iv_flag_birthday.setImageResource(R.drawable.icon_black_down);
			
			et_fullName.setSelection(et_fullName.getText().length());
			// A prefilled form gets the confirm label; an empty form gets the add label.
			tv_add.setText(str_sure);
		}else{
			resetView();
			tv_add.setText(str_add);

		}
        // The title follows memappid, not only null, so a bean with memappid 0 fills the form but
        // still shows the new-member title.
        if (memberBean == null || memberBean.memappid == 0) {
            tv_title.setText(str_new_member);
        }else{
            tv_title.setText(str_modify_member_msg);
        }
	}
	
	private void resetView(){
		defaultSex = SEX_NO;
		et_fullName.setText("");
		et_surname.setText("");
		et_first_name.setText("");
		et_phone.setText("");
		et_address.setText("");
		et_email.setText("");
		judgeSex();
		tv_birthday.setText("");
		iv_flag_birthday.setImageResource(R.drawable.icon_black_down);
	}
	
	/**
	 * Both icons are reset first, so at most one is shown as selected.
	 */
	private void judgeSex(){
		iv_sex_M.setImageResource(R.drawable.icon_unselected);
		iv_sex_F.setImageResource(R.drawable.icon_unselected);
		if(defaultSex == SEX_M){
			iv_sex_M.setImageResource(R.drawable.icon_selected);
		}else if(defaultSex == SEX_F){
			iv_sex_F.setImageResource(R.drawable.icon_selected);
		}
	}


	private void setOnClickListener(View view) {
		view.setClickable(true);
		view.setOnClickListener(onClickListener);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
        reviewMemberDialog = null ;
		memberBean = null ;
        objectBean = null ;
        pos_id = 0 ;
        parent_order_id = 0 ;
        confirm_status = 0 ;
        scrollView.scrollTo(0,0);
        isNeedToAsk = false ;
        type = 0 ;
        resetView();
	}

	/**
	 * Same as the three-argument form with no order, so no association follows a save.
	 */
	public void showDialog(ReviewMemberDialog reviewMemberDialog ,
                           MemberApplyList.MemberApplyBean memberBean) {
		if( !CommonUtils.isCanShow(context ,this))
            return ;
        showDialog(reviewMemberDialog ,memberBean ,null);
	}

	public void showDialog(ReviewMemberDialog reviewMemberDialog ,
                           MemberApplyList.MemberApplyBean memberBean ,
                           Object objectBean) {
        // Ends at show(); on a first show that runs onCreate, which fills the form itself.
        if( !CommonUtils.isCanShow(context ,this))
            return ;
        this.reviewMemberDialog = reviewMemberDialog ;
		this.memberBean = memberBean;
        this.objectBean = objectBean ;
        memberAdapter.setKeyWords(true, null, null);
        memberAdapter.updateData(null);
        // parent_order_id arrives as a string; text that cannot be parsed, such as an empty value,
        // becomes 0.
        if(objectBean == null || !(objectBean instanceof OrderHistoryResponse.OrderBean) ){
            pos_id = 0 ;
            parent_order_id = 0 ;
        }else{
            pos_id = ((OrderHistoryResponse.OrderBean) objectBean).pos_id ;
            try{
                parent_order_id = Integer.parseInt(((OrderHistoryResponse.OrderBean) objectBean).parent_order_id) ;
            }catch (Exception e){
                parent_order_id = 0 ;
            }
        }
        confirm_status = 0 ;
        // The lookup gate is closed before showMsg fills the fields, and it opens one second
        // later.
        setIsNeedToAsk();
        // scrollView is null until onCreate has run; the first show() then fills the form through
        // initView.
        if(scrollView != null ){
            showMsg();
        }
		show();
	}

    /**
     * Same six fields as the watchers; voiceToFont and the touch handler walk this array.
     */
    private EditText[] getEditTexts(){
        return new EditText[]{et_fullName, et_surname,et_first_name, et_phone, et_address, et_email};
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, hides the keyboard for every field where
        // CommonUtils.isShouldHideInput reports that the touch should close it, then dispatches as
        // normal.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            EditText[] editTexts = getEditTexts();
            if (editTexts != null) {
                for (EditText editText : editTexts) {
                    if (CommonUtils.isShouldHideInput(editText, ev)){
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);

    }
	
	/**
	 * On a pad the window takes 90% of each screen side; for example, 1280x800 gives 1152x720. On
	 * a phone it takes screenHeight as width and screenWidth as height, and line_view gets zero
	 * width, MATCH_PARENT height (-1) and weight 0.20.
	 */
	private void setWindow(){
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams layoutParams = window.getAttributes();

		layoutParams.width = CommonFileds.screenWidth * 9 / 10;
		layoutParams.height = CommonFileds.screenHeight * 9 / 10;
		if(!CommonFileds.isPad){
			layoutParams.width = CommonFileds.screenHeight;
			layoutParams.height = CommonFileds.screenWidth;
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -1, 0.20f);
			line_view.setLayoutParams(layoutParams2);
		}

		window.setAttributes(layoutParams);
		window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);

		// Touches outside the window do not close it, so typed input is kept.
		setCanceledOnTouchOutside(false);
	}
	
	private void updateOrNewMember(final MemberApplyList.MemberApplyBean memberBean ){

        // Email is left out of this check, so a form with only an email shows str_pls_enter_msg
        // and sends nothing.
        sb.setLength(0);
        sb.append(et_fullName.getText().toString().trim());
        sb.append(et_surname.getText().toString().trim());
        sb.append(et_first_name.getText().toString().trim());
        sb.append(et_phone.getText().toString().trim());
        sb.append(et_address.getText().toString().trim());

        if (sb.length() == 0) {
            MyToast.showToastInCenter(context,  str_pls_enter_msg);
            return;
        }


        String email = et_email.getText().toString().trim();

        // Email is optional; it is checked for format only when given.
        if (email.length() > 0) {
            if (!CommonUtils.isEmailFormat(email)) {
                MyToast.showToastInCenter(context, str_wrong_format_email);
                return;
            }
        }

		UpdateOrNewMember.UpdateOrNewMemberRequest request = new UpdateOrNewMember.UpdateOrNewMemberRequest();
		// Requires CommonFileds.currentStore to be set; memberCheck and orderAssociateMember read
		// it the same way.
		request.stores_id = CommonFileds.currentStore.stores_id ;
		request.userid = userId;
		if(memberBean == null ){
			request.memappid = 0 ;
		}else{
			request.memappid = memberBean.memappid ;
		}
		request.fullname = et_fullName.getText().toString().trim();
		request.surname = et_surname.getText().toString().trim();
		request.firstname = et_first_name.getText().toString().trim();
		request.mobilenum = et_phone.getText().toString().trim();
		request.belongings_selfkeep = et_address.getText().toString().trim();
		request.e_mail = email;
		switch (defaultSex){
			case SEX_M:
				request.gender = "M";
				break;
			case SEX_F:
				request.gender = "F";
				break;
			default:
				request.gender = null ;
                break ;
		}
		// The birthday is added only when the picker has set text; otherwise it is left unset.
		if(tv_birthday.getText().toString().trim().length() > 0 ){
			request.birthday = tv_birthday.getText().toString().trim() ;
		}

		// The current POS takes priority; the order's pos_id is used only when no current POS is
		// set.
		if(CommonFileds.currentPos != null ){
		    request.pos_id = CommonFileds.currentPos.pos_id ;
        }else{
		    request.pos_id = pos_id ;
        }
        request.confirm_status = confirm_status ;

        // Only an order context adds type 1 and the parent order id; a plain save leaves them
        // unset.
        if(objectBean != null && objectBean instanceof OrderHistoryResponse.OrderBean){
		    request.type = 1 ;
		    request.parent_order_id = parent_order_id ;
        }

		waitDialog.showDialog(null ,false);

        lastTime = System.currentTimeMillis() ;
		mAPIService.updateOrNewMember(sessionId, request).enqueue(new Callback<UpdateOrNewMember.UpdateOrNewMemberReponse>() {
			@Override
			public void onResponse(Call<UpdateOrNewMember.UpdateOrNewMemberReponse> call, Response<UpdateOrNewMember.UpdateOrNewMemberReponse> response) {
				waitDialog.dismiss();
				// Status -5 forces a new login, 1 or 2 counts as success, -2 asks the user about a
				// possible duplicate, and any other status shows the server message.
				if(response.isSuccessful()&&response.body() != null ){
					UpdateOrNewMember.UpdateOrNewMemberReponse reponse = response.body();
					if(reponse.status == -5){
						MyToast.showToastInCenter(context , reponse.msg);
						CommonUtils.reLogin(context);
					}else if(reponse.status == 1 || reponse.status == 2 ){
						MyToast.showToastInCenter(context , reponse.msg);

                        // Only an edit of a known bean refreshes the calling review dialog, using
                        // the request values.
                        if(reviewMemberDialog != null && memberBean != null){
                            reviewMemberDialog.updateMember(request);
                        }

                        // When an existing member is saved and the server returns no member_info,
                        // it is rebuilt from the request; a blank full name becomes surname +
                        // firstname with no space, e.g. "Lee" and "Ann" give "LeeAnn".
                        if(reponse.member_info == null && request.memappid != 0 ){
                            if(request.fullname == null || request.fullname.trim().length() == 0 ){
                                request.fullname = request.surname + request.firstname ;
                            }
                            reponse.member_info = new OrderHistoryResponse.MemberInfo() ;
                            reponse.member_info.memappid = request.memappid ;
                            reponse.member_info.surname = request.surname ;
                            reponse.member_info.firstname = request.firstname ;
                            reponse.member_info.fullname = request.fullname ;
                            reponse.member_info.gender = request.gender ;
                            reponse.member_info.birthday = request.birthday ;
                            reponse.member_info.belongings_selfkeep = request.belongings_selfkeep ;
                            reponse.member_info.e_mail = request.e_mail ;
                            reponse.member_info.mobilenum = request.mobilenum ;

                        }
                        // This must come before dismiss(), which sets objectBean to null.
                        if(objectBean != null ){
                            associateSuccess(objectBean ,reponse.member_info);
                        }
                        dismiss();
					}else if(reponse.status == -2){
					    // The server's confirm_status and list of names go to the prompt;
					    // confirming resends this form with the chosen option.
					    promptDialog.showDialog(reponse.confirm_status ,reponse.msg , reponse.name_arr );
                    }else{
					    //新增失败
						MyToast.showToastInCenter(context, str_ask_fail + "\n" + reponse.msg );
					}
				}else{
					// A 404 gets its own message built from the call; other HTTP failures show the
					// response message.
					if(response.code() == 404){
						CommonUtils.toastNotFountApiMsg(context ,call);
					}else{
						MyToast.showToastInCenter(context ,response.message() );
					}
				}
			}

			@Override
			public void onFailure(Call<UpdateOrNewMember.UpdateOrNewMemberReponse> call, Throwable t) {
                waitDialog.dismiss();
				MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
			}
		});

	}


    /**
     * Sends one request per call with no cancel step, so each response replaces the list in the
     * order it arrives. Without a network it returns quietly.
     */
    private void memberCheck(String str , int type){
        if( !CommonUtils.isNetworkConnected(context))
            return ;

        MemberCheck.MemberCheckRequest request = new MemberCheck.MemberCheckRequest() ;
        request.stores_id = CommonFileds.currentStore.stores_id ;
        request.userid = userId ;
        request.type = type ;
        request.keyword = str ;
        mAPIService.memberCheck(sessionId ,request).enqueue(new Callback<MemberCheck.MemberCheckReponse>() {
            @Override
            public void onResponse(Call<MemberCheck.MemberCheckReponse> call, Response<MemberCheck.MemberCheckReponse> response) {
                if(response.isSuccessful() && response.body() != null ){
                    MemberCheck.MemberCheckReponse reponse = response.body() ;
                    if(reponse.status == -5 ){
                        MyToast.showToastInCenter(context ,reponse.msg );
                        CommonUtils.reLogin(context );
                    }else {
                        // Highlights the keyword in the field that CommonUtils.getFlagKey picks
                        // for this type, then shows the returned list.
                        memberAdapter.setKeyWords(true , CommonUtils.getFlagKey(request.type ,memberAdapter) , request.keyword);
                        memberAdapter.updateData(reponse.list);
                    }
                } else{
                    // An HTTP failure empties the list.
                    memberAdapter.setKeyWords(true , null , null);
                    memberAdapter.updateData(null);
                    if(response.code() ==  404 ){
                        CommonUtils.toastNotFountApiMsg(context ,call);
                    }
                }
            }

            @Override
            public void onFailure(Call<MemberCheck.MemberCheckReponse> call, Throwable t) {

            }
        });
    }

    /**
     * Does nothing unless a host listener is set. It clears focus from the other fields and
     * remembers the target, so setVoiceToFont knows where the text goes.
     */
    private void voiceToFont(EditText et){
        if(voiceToFontListener != null ){
            CommonUtils.setSelectIndex(et);
            EditText[] editTexts = getEditTexts();
            for(EditText editText : editTexts){
                if(editText != et ){
                    editText.clearFocus();
                }
            }
            myEt = et ;
            voiceToFontListener.voiceToFont(et);
        }
    }

    /**
     * The field waiting for a speech result; setVoiceToFont clears it after every result, even a
     * null one.
     */
    private EditText myEt = null ;

    /**
     * Only the first recognition result, the one at index 0, is used.
     */
    public void setVoiceToFont( Intent data ){
        if(data != null && myEt != null ){
            ArrayList<String> returnWords = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (returnWords != null && returnWords.size() > 0) {
                appendContent(returnWords.get(0));
            }
        }
        myEt = null ;
    }

    /**
     * 追加输入法输入的内容到EditText中
     * @param str_remark
     */
    private void appendContent(String str_remark) {
        String content = myEt.getText().toString();

        if( myEt.hasFocus()){//原来的editText存在光标
            int selectionStart = myEt.getSelectionStart();
            Editable editable = myEt.getEditableText();
            // With focus, text goes in at the cursor; "abc" with the cursor at 1 and input "X"
            // gives "aXbc". A cursor at the end (3) falls to append.
            if( selectionStart >= 0 && selectionStart < editable.length() ){//光标在两个字符中间
                editable.insert(selectionStart, str_remark);
            }else{//光标在最后一个位置
                editable.append(str_remark);
            }
        }else{//原来的editText不存在光标
            if(content != null && content.length() > 0){ //原来的editText存在内容
                str_remark = content + str_remark ;
            }
            // Without focus, the field gets its old text plus the new text, takes focus, and puts
            // the cursor at the end. Because the text changes, its watcher can send a lookup when
            // isNeedToAsk is true.
            myEt.setText(str_remark);
            myEt.clearFocus();
            myEt.requestFocus();
            myEt.setSelection(str_remark.length());
        }
    }


    public void setVoiceToFontListener(VoiceToFontListener listener){
        voiceToFontListener = listener ;
    }


    /**
     * The host implements this to start speech recognition for the given field, then passes the
     * result back through setVoiceToFont.
     */
    public interface VoiceToFontListener{
        void voiceToFont( EditText editText);
    }

    /**
     * Notifies the listener with the order and member, then closes this dialog.
     */
    private void associateSuccess(Object objectBean ,OrderHistoryResponse.MemberInfo memberInfo){
        if(onListener != null ){
            onListener.associateMemberSuccess(objectBean ,memberInfo);
        }
        dismiss();
    }

	public void setOnListener(OnListener onListener) {
		this.onListener = onListener;
	}

	public interface OnListener {
		void associateMemberSuccess( Object objectBean ,OrderHistoryResponse.MemberInfo memberInfo);
	}
	
	/**
	 * Loads another member into the open dialog without touching the order context; the lookup
	 * gate closes before showMsg so the new text does not trigger a search.
	 */
	public void goToModifyMember( MemberApplyList.MemberApplyBean memberBean ){
        this.memberBean = memberBean ;
        confirm_status = 0 ;
        memberAdapter.setKeyWords(true, null, null);
        memberAdapter.updateData(null);
        setIsNeedToAsk();
        showMsg();
    }

    /**
     * Closes the lookup gate now and opens it after 1000 ms through a Handler message. Each call
     * posts its own message, so an earlier pending message can open the gate before the latest
     * second has passed.
     */
    private void setIsNeedToAsk(){
        isNeedToAsk = false ;
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                UpdateOrNewMemberDialog.this.isNeedToAsk = true ;
            }
        }.sendEmptyMessageDelayed(1 ,1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // While the search view is showing, the back key returns to the form instead of
                // closing the dialog.
                if(scrollView.getVisibility() == View.GONE){
                    back();
                    return true ;
                }
                break ;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies the search text back into the field that started the search, picked by the type
     * table; type 0 matches no field. The gate is closed first, so this setText does not start a
     * new search.
     */
    private void back(){
        setIsNeedToAsk();
        scrollView.setVisibility(View.VISIBLE);
        if(CommonFileds.isPad){
            ll_lv.setVisibility(View.VISIBLE);
        }else{
            ll_lv.setVisibility(View.GONE);
        }
        ll_bt.setVisibility(View.VISIBLE);
        if(et_search == null ){
            return ;
        }
        EditText et = null ;
        switch (type){
            case 1:
                et = et_fullName ;
                break ;
            case 2:
                et = et_surname ;
                break ;
            case 3:
                et = et_first_name ;
                break ;
            case 4:
                et = et_phone ;
                break ;
            case 5:
                et = et_email ;
                break ;
            case 6:
                et = et_address ;
                break ;
        }
        if(et != null ){
            et.setText(et_search.getText());
            et.setSelection(et_search.getText().length());
            et.requestFocus();
        }


    }

    public Object getObjectBean() {
        return objectBean;
    }

    /**
     * Links an existing member to an order without editing it, using the same throttle and network
     * check as a save. On status 1 the member bean becomes a MemberInfo and goes through
     * associateSuccess, which closes the dialog.
     */
    public void orderAssociateMember(final OrderHistoryResponse.OrderBean orderBean ,
                                     final MemberApplyList.MemberApplyBean memberBean ) {

        if (System.currentTimeMillis() - lastTime < CommonFileds.TIME_LIMIT) {
            return;
        }

        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }

        lastTime = System.currentTimeMillis();

        OrderAssociateMember.OrderAssociateMemberRequest request =new OrderAssociateMember.OrderAssociateMemberRequest() ;
        request.stores_id = CommonFileds.currentStore.stores_id ;
        request.userid = userId ;
        // parent_order_id is passed in as the order's original value, not the parsed int that
        // showDialog keeps.
        request.parent_order_id = orderBean.parent_order_id ;
        request.memappid = memberBean.memappid ;
        waitDialog.showDialog(null ,false);
        mAPIService.orderAssociateMember(sessionId ,request).enqueue(new Callback<OrderAssociateMember.OrderAssociateMemberResponse>() {
            @Override
            public void onResponse(Call<OrderAssociateMember.OrderAssociateMemberResponse> call, Response<OrderAssociateMember.OrderAssociateMemberResponse> response) {
                waitDialog.dismiss();
                if (response != null && response.body() != null) {
                    OrderAssociateMember.OrderAssociateMemberResponse reponse = response.body();
                    if (reponse.status == -5) {
                        MyToast.showToastInCenter(context, reponse.msg);
                        CommonUtils.reLogin(context);
                    } else if (reponse.status == 1) {

                        associateSuccess(orderBean , CommonUtils.getMemberInfoFromMemberBean(memberBean ));

                    } else {
                        //关联会员失败
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + reponse.msg);
                    }
                } else {
                    MyToast.showToastInCenter(context, str_ask_fail);
                }
            }

            @Override
            public void onFailure(Call<OrderAssociateMember.OrderAssociateMemberResponse> call, Throwable t) {
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }
}
