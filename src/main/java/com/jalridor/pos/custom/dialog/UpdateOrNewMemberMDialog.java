/*
 * Dialog that creates a new member or edits an existing one, and can link a member to an order.
 * showDialog stores the member and optional order bean, arms a one-second lookup gate and fills
 * the form through showMsg. After the gate opens, typing in a form field queries memberCheck for
 * similar members. On tablets the query runs inline; on phones the dialog switches to a search
 * view that mirrors the field. The add button posts updateOrNewMember; a duplicate answer (status
 * -2) opens RepeatMemberPromptDialog, whose confirm stores a flag and clicks add again. Photo and
 * voice results come back through the public setIconImg and setVoiceToFont, and dismiss clears all
 * per-show state so the same instance can be shown again.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PermissionConstants;
import com.jalridor.pos.common.PermissionTest;
import com.jalridor.pos.custom.adapter.SimilarMemberAdapter;
import com.jalridor.pos.custom.popup.TakePicOptionsPopupWindow;
import com.jalridor.pos.manage.bean.OrderAssociateMember;
import com.jalridor.pos.manage.bean.OrderHistoryResponse;
import com.jalridor.pos.manage.fragment.manageFra.MemberManageFragment;
import com.jalridor.pos.order.memberbean.MemberApplyList;
import com.jalridor.pos.order.memberbean.MemberCheck;
import com.jalridor.pos.order.memberbean.UpdateOrNewMember;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance is reused across shows: every per-show field below is put back to its start value
 * in dismiss.
 */
public class UpdateOrNewMemberMDialog extends MyDialog {
    private BaseActivity context;
    public APIService mAPIService;
    public String userId;
    public String sessionId;
    /**
     * Holds the caller passed to showDialog; it is cast to MemberManageFragment, so passing
     * anything else throws ClassCastException.
     */
    public Object fromObj;
    private MemberManageFragment memberManageFragment;
    private InputMethodManager inputMethodManager;
    /**
     * When this is an OrderHistoryResponse.OrderBean, the save request is sent as type 1 with
     * parent_order_id. Any non-null value also makes a successful save call associateSuccess.
     */
    private Object objectBean;

    private String str_bad_net;
    private String str_ask_fail;
    private String str_pls_enter_name;
    private String str_pls_enter_phone;
    private String str_pls_enter_msg;
    private String str_wrong_format_phone;
    private String str_wrong_format_email;
    private String str_please_select_gender;

    private String str_new_member;
    private String str_modify_member_msg;
    private String str_sure;
    private String str_add;

    /**
     * Copied from the order bean in showDialog and 0 otherwise. pos_id is sent only when
     * CommonFileds.currentPos is null.
     */
    private int pos_id;
    /**
     * Parsed from the order's string field; any parse failure, including a null value, leaves it
     * 0.
     */
    private int parent_order_id;

    /**
     * Reset to 0 by showDialog, goToModifyMember and dismiss. Set only by the duplicate prompt's
     * confirm flag, and sent with the next save.
     */
    private int confirm_status;
    //控件
    private LinearLayout ll_middle;
    private ImageView iv_title_icon;
    private View view_takePicOptions;
    private TakePicOptionsPopupWindow takePicOptionsPopupWindow;
    private TextView tv_title;

    private ListView listView;
    private SimilarMemberAdapter memberAdapter;
    private LinearLayout ll_bt;
    private LinearLayout ll_lv;
    private ImageView iv_back;
    private EditText et_search;
    private ImageView iv_close;

    private EditText et_fullName;
    private EditText et_surname;
    private EditText et_first_name;

    private EditText et_phone;
    private EditText et_address;
    private EditText et_email;

    private LinearLayout ll_sex_M;
    private ImageView iv_sex_M;
    private LinearLayout ll_sex_F;
    private ImageView iv_sex_F;

    private RelativeLayout re_birthday;
    private TextView tv_birthday;
    private ImageView iv_flag_birthday;
    private ImageView iv_voice_fullName;
    private ImageView iv_voice_address;

    private TextView tv_cancel;
    private TextView tv_add;
    private View line_view;

    private ScrollView scrollView;

    private WaitDialog waitDialog;
    private MyDatePickerDialog myDatePickerDialog;
    private RepeatMemberPromptDialog promptDialog;
    private OnListener onListener;

    /**
     * Both are set by setIconImg. collectId goes out as collectid on save, and localIcon is copied
     * into a member_info that is rebuilt locally.
     */
    private String localIcon;
    private int collectId;

    /**
     * The three values defaultSex can hold. They map to gender "M", "F" or null in the request.
     */
    private final int SEX_M = 101;
    private final int SEX_F = 102;
    private final int SEX_NO = 103;

    /**
     * Reused buffer that concatenates the trimmed fields, so that one length check can tell
     * whether every field is empty.
     */
    private StringBuffer sb;
    private int defaultSex = SEX_NO;
    /**
     * Gate for similar-member lookups. It stays false until one second after setIsNeedToAsk, so
     * setText calls made while filling or clearing the form do not start searches.
     */
    private boolean isNeedToAsk = false;
    /**
     * Request codes passed to startActivityForResult for camera capture and gallery pick.
     */
    public final static int FLAG_CAMERA = 6;
    public final static int FLAG_ALBUM = 7;
    public final static int FLAG_MODIFY_FINISH = 8;
    /**
     * Time of the last save or associate request. Both paths ignore clicks made within
     * CommonFileds.TIME_LIMIT milliseconds of it.
     */
    private long lastTime = 0;
    private MemberApplyList.MemberApplyBean memberBean;
    private ReviewMemberMDialog reviewMemberMDialog;

    /**
     * The camera writes its capture to FILE_PIC_SCREENSHOT/<current millis>.png. The name is kept
     * in the static localTempImageFileName so the code that handles the activity result can find
     * the file.
     */
    public static final File FILE_SDCARD = CommonUtils.getPrivateDir2();
    public static final File FILE_LOCAL = new File(FILE_SDCARD, "hmc_head");
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "pos/app");
    public static String localTempImageFileName = "";

    /**
     * Field code of the form field that opened the phone search view. back() uses it to choose
     * which field receives the search text.
     */
    private int type = 0;//1:fullname,2:surname,3first_name,4:phone,5:email,6:address

    /**
     * Only the services and strings are set up here. The layout is inflated in onCreate, so every
     * view field stays null until the first show.
     */
    public UpdateOrNewMemberMDialog(BaseActivity context, APIService mAPIService, String userId, String sessionId) {
        super(context);
        this.context = context;
        this.mAPIService = mAPIService;
        this.userId = userId;
        this.sessionId = sessionId;
        initValues();
    }

    /**
     * Creates the helpers and caches every user-facing string once, so toasts and titles need no
     * lookups later.
     */
    private void initValues() {
        sb = new StringBuffer();
        waitDialog = new WaitDialog(context);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        memberAdapter = new SimilarMemberAdapter(context, this);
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

    /**
     * initView must run before setWindow, which resizes line_view. initView's showMsg also reads
     * memberBean, which showDialog has already set before calling show().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_member);
        initView();
        initDialog();
        setWindow();
    }

    /**
     * Binds the views, attaches the shared click listener and the text watchers, and fills the
     * form once.
     */
    private void initView() {
        ll_middle = findViewById(R.id.ll_middle);
        iv_title_icon = findViewById(R.id.iv_title_icon);
        view_takePicOptions = findViewById(R.id.take_pic_options);
        tv_title = findViewById(R.id.tv_title);

        scrollView = findViewById(R.id.scrollView);
        listView = findViewById(R.id.listView);
        ll_bt = findViewById(R.id.ll_bt);
        ll_lv = findViewById(R.id.ll_lv);
        iv_back = findViewById(R.id.iv_back);
        et_search = findViewById(R.id.et_search);
        iv_close = findViewById(R.id.iv_close);
        et_fullName = findViewById(R.id.et_fullName);
        et_surname = findViewById(R.id.et_surname);
        et_first_name = findViewById(R.id.et_first_name);
        et_phone = findViewById(R.id.et_phone);
        et_address = findViewById(R.id.et_address);
        et_email = findViewById(R.id.et_email);
        ll_sex_M = findViewById(R.id.ll_sex_M);
        iv_sex_M = findViewById(R.id.iv_sex_M);
        ll_sex_F = findViewById(R.id.ll_sex_F);
        iv_sex_F = findViewById(R.id.iv_sex_F);
        re_birthday = findViewById(R.id.re_birthday);
        tv_birthday = findViewById(R.id.tv_birthday);
        iv_flag_birthday = findViewById(R.id.iv_flag_birthday);
        iv_voice_fullName = findViewById(R.id.iv_voice_fullName);
        iv_voice_address = findViewById(R.id.iv_voice_address);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_add = findViewById(R.id.tv_add);
        line_view = findViewById(R.id.line_view);

        // The list starts empty; memberCheck responses later fill it through
        // memberAdapter.updateData.
        listView.setAdapter(memberAdapter);
        CommonUtils.setUpOverScroll(scrollView);

        iv_title_icon.setVisibility(View.VISIBLE);
        setOnClickListener(iv_title_icon);
        setOnClickListener(ll_sex_M);
        setOnClickListener(ll_sex_F);
        setOnClickListener(re_birthday);
        setOnClickListener(iv_voice_fullName);
        setOnClickListener(iv_voice_address);
        setOnClickListener(tv_cancel);
        setOnClickListener(tv_add);

        CommonUtils.setWaterRippleForView(context, tv_cancel);
        CommonUtils.setWaterRippleForView(context, tv_add);

        // The layout might not contain iv_back, iv_close or et_search, so each is checked for null
        // before use.
        if (iv_back != null) {
            setOnClickListener(iv_back);
        }
        if (iv_close != null) {
            setOnClickListener(iv_close);
        }
        // On the first show, showDialog skips showMsg because scrollView is still null, so the
        // form is filled here instead.
        showMsg();

        addEditTextListener(et_fullName);
        addEditTextListener(et_surname);
        addEditTextListener(et_first_name);
        addEditTextListener(et_phone);
        addEditTextListener(et_address);
        addEditTextListener(et_email);

        // Shows the clear button only while there is text. Once the gate is open, each change is
        // queried with the field code saved by goSearch.
        if (et_search != null) {
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() > 0) {
                        iv_close.setVisibility(View.VISIBLE);
                    } else {
                        iv_close.setVisibility(View.GONE);
                    }
                    if (isNeedToAsk) {
                        memberCheck(editable.toString(), type);
                    }
                }
            });
        }
    }

    /**
     * Phone-only switch to the search view: the form and buttons are hidden and the list is shown.
     * Copying the field text into et_search fires its watcher, which starts memberCheck for that
     * text. The adapter is then cleared, and the asynchronous response fills it later.
     */
    private void goSearch(EditText et) {
        scrollView.setVisibility(View.GONE);
        ll_bt.setVisibility(View.GONE);
        ll_lv.setVisibility(View.VISIBLE);
        et_search.requestFocus();
        type = getTypeByEditText(et);
        et_search.setText(et.getText());
        et_search.setSelection(et.getText().length());

        memberAdapter.setKeyWords(true, null, null);
        memberAdapter.updateData(null);
    }

    /**
     * The gate must be open before typing has any effect. On a tablet, typing "13" into et_phone
     * runs memberCheck("13", 4) in place. On a phone, any change jumps to the search view instead.
     */
    private void addEditTextListener(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isNeedToAsk) {
                    if (!CommonFileds.isPad) {
                        goSearch(et);
                        return;
                    }
                    memberCheck(editable.toString(), getTypeByEditText(et));
                }
            }
        });
    }

    /**
     * Maps a form field to the numeric type that memberCheck sends; any other view gives 0.
     */
    private int getTypeByEditText(EditText et) {
        switch (et.getId()) {
            case R.id.et_fullName://1:fullname,2:surname,3first_name,4:phone,5:email,6:address
                return 1;
            case R.id.et_surname:
                return 2;
            case R.id.et_first_name:
                return 3;
            case R.id.et_phone:
                return 4;
            case R.id.et_email:
                return 5;
            case R.id.et_address:
                return 6;
        }
        return 0;
    }

    /**
     * The date picker writes straight into tv_birthday. The prompt's confirm performs a click on
     * tv_add, so the resend goes through the same debounce and network checks, now carrying the
     * confirm flag.
     */
    private void initDialog() {
        myDatePickerDialog = new MyDatePickerDialog(context);
        promptDialog = new RepeatMemberPromptDialog(context, null);
        promptDialog.setOnListener(new RepeatMemberPromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                confirm_status = flag;
                tv_add.performClick();
            }

            @Override
            public void cancel() {

            }
        });

        takePicOptionsPopupWindow =
                new TakePicOptionsPopupWindow(context, this);
        takePicOptionsPopupWindow.setOnMyListener(new TakePicOptionsPopupWindow.OnMyListener() {
            @Override
            public void onViewClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_camera:
                        // The camera is opened only when all camera permissions are granted and
                        // external storage is mounted; otherwise the tap does nothing here.
                        if (PermissionTest.isPermissionsAllGranted(context,
                                PermissionConstants.permArray_camera,
                                FLAG_ALBUM)) {
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                Intent intentFromCapture = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // Millisecond-based name, so each capture gets its own file in
                                // FILE_PIC_SCREENSHOT.
                                localTempImageFileName = new Date().getTime() + ".png";
                                intentFromCapture.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(FILE_PIC_SCREENSHOT,
                                                localTempImageFileName)));
                                context.startActivityForResult(intentFromCapture,
                                        FLAG_CAMERA);
                            }
                        }
                        break;
                    case R.id.ll_album:
                        // The gallery pick is limited to images and runs without a permission
                        // check.
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        context.startActivityForResult(intent, FLAG_ALBUM);
                        break;
                }
            }
        });
    }

    /**
     * Fills the form for the current memberBean, or clears it when there is none. On a tablet the
     * result list stays visible beside the form. The title depends only on memappid: a bean whose
     * memappid is 0 is prefilled but still titled as a new member.
     */
    private void showMsg() {
        scrollView.setVisibility(View.VISIBLE);
        ll_bt.setVisibility(View.VISIBLE);
        if (CommonFileds.isPad) {
            ll_lv.setVisibility(View.VISIBLE);
        } else {
            ll_lv.setVisibility(View.GONE);
        }

        if (memberBean != null) {
            collectId = memberBean.collectid;
            // Gender is trimmed and matched without case, so " m " gives SEX_M, "F" gives SEX_F,
            // and null, blank or any other value gives SEX_NO.
            if (memberBean.gender == null || memberBean.gender.trim().length() == 0) {
                defaultSex = SEX_NO;
            } else if (memberBean.gender.trim().toLowerCase().equals("m")) {
                defaultSex = SEX_M;
            } else if (memberBean.gender.trim().toLowerCase().equals("f")) {
                defaultSex = SEX_F;
            } else {
                defaultSex = SEX_NO;
            }
            CommonUtils.setMsgToTextView(et_fullName, memberBean.fullname);
            CommonUtils.setMsgToTextView(et_surname, memberBean.surname);
            CommonUtils.setMsgToTextView(et_first_name, memberBean.firstname);
            CommonUtils.setMsgToTextView(et_phone, memberBean.mobilenum);
            CommonUtils.setMsgToTextView(et_address, memberBean.belongings_selfkeep);
            CommonUtils.setMsgToTextView(et_email, memberBean.e_mail);
            CommonUtils.setMsgToTextView(tv_birthday, memberBean.birthday);
            judgeSex();

            iv_flag_birthday.setImageResource(R.drawable.icon_black_down);

            // Puts the cursor after any prefilled full name.
            et_fullName.setSelection(et_fullName.getText().length());

            tv_add.setText(str_sure);
        } else {
            resetView();

            tv_add.setText(str_add);
        }

        if (memberBean == null || memberBean.memappid == 0) {
            tv_title.setText(str_new_member);

            CommonUtils.loadImageGlide(context, null,
                    iv_title_icon,
                    R.drawable.icon_member_big);
        } else {
            tv_title.setText(str_modify_member_msg);
            // A locally picked photo takes precedence over the remote icon URL.
            if (memberBean.localIcon == null) {
                CommonUtils.loadImageGlide(context, memberBean.icon,
                        iv_title_icon,
                        R.drawable.icon_member_big);
            } else {
                Glide.with(context).load(new File(memberBean.localIcon)).into(iv_title_icon);
            }
        }
    }

    /**
     * Clears every input and the gender choice. The gate must already be closed, or these setText
     * calls would start lookups.
     */
    private void resetView() {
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
     * Both markers are cleared first, so at most one is ever shown as selected; SEX_NO leaves both
     * unselected.
     */
    private void judgeSex() {
        iv_sex_M.setImageResource(R.drawable.icon_unselected);
        iv_sex_F.setImageResource(R.drawable.icon_unselected);
        if (defaultSex == SEX_M) {
            iv_sex_M.setImageResource(R.drawable.icon_selected);
        } else if (defaultSex == SEX_F) {
            iv_sex_F.setImageResource(R.drawable.icon_selected);
        }
    }

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves every clickable view and dispatches on view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    back();
                    break;
                case R.id.iv_close:
                    et_search.setText("");
                    break;
                case R.id.iv_title_icon:
                    takePicOptionsPopupWindow.showPopupWindow(iv_title_icon,
                            view_takePicOptions.getWidth());
                    // Dims the form and buttons while the photo options popup is open.
                    setViewALpha(true);
                    break;
                // Tapping the selected gender again clears it; tapping the other gender switches
                // to it.
                case R.id.ll_sex_M:
                    if (defaultSex == SEX_M) {
                        defaultSex = SEX_NO;
                    } else {
                        defaultSex = SEX_M;
                    }
                    judgeSex();
                    break;
                case R.id.ll_sex_F:
                    if (defaultSex == SEX_F) {
                        defaultSex = SEX_NO;
                    } else {
                        defaultSex = SEX_F;
                    }
                    judgeSex();
                    break;
                case R.id.re_birthday:
                    myDatePickerDialog.showDialog(null, null, tv_birthday);
                    break;
                case R.id.iv_voice_fullName:
                    voiceToFont(et_fullName);
                    break;
                case R.id.iv_voice_address:
                    voiceToFont(et_address);
                    break;
                case R.id.tv_cancel:
                    dismiss();
                    break;
                case R.id.tv_add:
                    // Debounce: a click within CommonFileds.TIME_LIMIT of the last send is
                    // ignored, and that includes the automatic click from the duplicate prompt.
                    if ((System.currentTimeMillis() - lastTime) < CommonFileds.TIME_LIMIT) {
                        return;
                    }
                    if (CommonUtils.isNetworkConnected(context)) {
                        updateOrNewMember(memberBean);
                    } else {
                        MyToast.showToastInCenter(context, str_bad_net);
                    }
                    break;
            }
        }
    };

    /**
     * Public so the popup side can restore full opacity: true dims the form to 0.6 and false
     * restores 1.
     */
    public void setViewALpha(boolean set) {
        if (set) {
            ll_middle.setAlpha(0.6f);
            ll_bt.setAlpha(0.6f);
        } else {
            ll_middle.setAlpha(1);
            ll_bt.setAlpha(1);
        }
    }

    /**
     * The gate is closed before resetView, so clearing the fields does not trigger memberCheck.
     * Clearing the beans makes the next showDialog start from nothing.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        reviewMemberMDialog = null;

        memberBean = null;
        objectBean = null;
        pos_id = 0;
        parent_order_id = 0;

        confirm_status = 0;
        collectId = 0;
        localIcon = null;
        scrollView.scrollTo(0, 0);
        isNeedToAsk = false;
        type = 0;
        resetView();
    }

    /**
     * Shortcut for editing or creating without an order: it delegates with a null objectBean.
     */
    public void showDialog(Object obj,
                           MemberApplyList.MemberApplyBean memberBean) {
        if (!CommonUtils.isCanShow(context, this)) return;
        fromObj = obj;
        showDialog((MemberManageFragment) obj,
                memberBean,
                null);
    }

    /**
     * The order matters here: state and the cleared list come first, then the gate is rearmed
     * before showMsg fills fields, then the dialog is shown.
     */
    public void showDialog(Object obj,//object为MemberManageFragment
                           MemberApplyList.MemberApplyBean memberBean,
                           Object objectBean) {//可能为OrderBean,或者null
        if (!CommonUtils.isCanShow(context, this)) return;
        fromObj = obj;
        memberManageFragment = (MemberManageFragment) obj;
        this.memberBean = memberBean;
        this.objectBean = objectBean;
        memberAdapter.setKeyWords(true, null, null);
        memberAdapter.updateData(null);

        // For a non-order bean, or null, the order ids fall back to 0.
        if (objectBean != null && objectBean instanceof OrderHistoryResponse.OrderBean) {
            pos_id = ((OrderHistoryResponse.OrderBean) objectBean).pos_id;
            try {
                parent_order_id = Integer.parseInt(((OrderHistoryResponse.OrderBean) objectBean).parent_order_id);
            } catch (Exception e) {
                parent_order_id = 0;
            }
        } else {
            pos_id = 0;
            parent_order_id = 0;
        }

        confirm_status = 0;

        setIsNeedToAsk();

        // Before the first onCreate the views do not exist yet; onCreate's initView calls showMsg
        // in that case.
        if (scrollView != null) {
            showMsg();
        }
        show();
    }

    private EditText[] getEditTexts() {
        return new EditText[]{et_fullName, et_surname, et_first_name, et_phone, et_address, et_email};
    }

    /**
     * On each ACTION_DOWN, the soft keyboard is hidden for every form field that
     * CommonUtils.isShouldHideInput flags for this touch, and the event is then handled normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            EditText[] editTexts = getEditTexts();
            if (editTexts != null) {
                for (EditText editText : editTexts) {
                    if (CommonUtils.isShouldHideInput(editText, ev)) {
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
     * Centers the dialog and sizes it. On a tablet with a 1920x1200 screen it is 1728x1080, which
     * is 90% of each side. On a phone the screen width and height are swapped, so a 1080x1920
     * screen gives 1920x1080, and line_view gets a 0.2 layout weight.
     */
    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lParams = window.getAttributes();
        lParams.width = CommonFileds.screenWidth * 9 / 10;
        lParams.height = CommonFileds.screenHeight * 9 / 10;
        if (!CommonFileds.isPad) {
            lParams.width = CommonFileds.screenHeight;
            lParams.height = CommonFileds.screenWidth;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f);
            line_view.setLayoutParams(layoutParams);
        }

        window.setAttributes(lParams);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        // Touches outside the dialog do not close it; only cancel, back or a completed save close
        // it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Receives a processed photo path and its collect id. The image is shown at once and both
     * values are held for the next save.
     */
    public void setIconImg(String finalPath, int collectId) {
        this.collectId = collectId;
        this.localIcon = finalPath;
        Glide.with(context).load(new File(finalPath)).into(iv_title_icon);
    }

    private void updateOrNewMember(MemberApplyList.MemberApplyBean memberBean) {
        sb.setLength(0);
        sb.append(et_fullName.getText().toString().trim());
        sb.append(et_surname.getText().toString().trim());
        sb.append(et_first_name.getText().toString().trim());
        sb.append(et_phone.getText().toString().trim());
        sb.append(et_address.getText().toString().trim());
        if (sb.length() == 0) {
            MyToast.showToastInCenter(context, str_pls_enter_msg);
            return;
        }
        String email = et_email.getText().toString().trim();
        if (email.length() > 0 && (!CommonUtils.isEmailFormat(email))) {
            MyToast.showToastInCenter(context, str_wrong_format_email);
            return;
        }

        final UpdateOrNewMember.UpdateOrNewMemberRequest request = new UpdateOrNewMember.UpdateOrNewMemberRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.collectid = collectId;
        // memappid 0 asks the server to create a new member; a non-zero value edits that member.
        if (memberBean == null) {
            request.memappid = 0;
        } else {
            request.memappid = memberBean.memappid;
        }
        request.fullname = et_fullName.getText().toString().trim();
        request.surname = et_surname.getText().toString().trim();
        request.firstname = et_first_name.getText().toString().trim();
        request.mobilenum = et_phone.getText().toString().trim();
        request.belongings_selfkeep = et_address.getText().toString().trim();
        request.e_mail = email;
        if (defaultSex == SEX_M) {
            request.gender = "M";
        } else if (defaultSex == SEX_F) {
            request.gender = "F";
        } else {
            request.gender = null;
        }
        // Birthday is set only when chosen; otherwise the field keeps the request's default value.
        if (tv_birthday.getText().toString().trim().length() > 0) {
            request.birthday = tv_birthday.getText().toString().trim();
        }
        // The current POS takes precedence over the pos_id taken from the order.
        if (CommonFileds.currentPos != null) {
            request.pos_id = CommonFileds.currentPos.pos_id;
        } else {
            request.pos_id = pos_id;
        }

        request.confirm_status = confirm_status;

        // Marks the save as tied to an order, so the server also receives the parent order id.
        if (objectBean != null && objectBean instanceof OrderHistoryResponse.OrderBean) {
            request.type = 1;
            request.parent_order_id = parent_order_id;
        }

        waitDialog.showDialog(null, false);
        // The debounce window starts when the request is sent, not when it completes.
        lastTime = System.currentTimeMillis();

        new Gson().toJson(request);
        mAPIService.updateOrNewMember(sessionId, request).enqueue(new Callback<UpdateOrNewMember.UpdateOrNewMemberReponse>() {
            @Override
            public void onResponse(Call<UpdateOrNewMember.UpdateOrNewMemberReponse> call, Response<UpdateOrNewMember.UpdateOrNewMemberReponse> response) {
                waitDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    UpdateOrNewMember.UpdateOrNewMemberReponse reponse = response.body();
                    // Status -5 forces a re-login. Status 1 or 2 is success, -2 means a possible
                    // duplicate, and anything else is shown as a failure with the server message.
                    if (reponse.status == -5) {
                        MyToast.showToastInCenter(context, reponse.msg);
                        CommonUtils.reLogin(context);
                    } else {
                        if (reponse.status == 1 || reponse.status == 2) {
                            MyToast.showToastInCenter(context, reponse.msg);
                            // An edit whose response has no member_info is rebuilt from the
                            // request. A blank full name becomes surname + firstname, for example
                            // "Li" + "Ming" gives "LiMing". The display name is the full name if
                            // present, else the phone, else the address. The rebuilt info goes to
                            // the shared user-info fragment's handleEdit.
                            if (reponse.member_info == null && request.memappid != 0) {
                                if (request.fullname == null || request.fullname.trim().length() == 0) {
                                    request.fullname = request.surname + request.firstname;
                                }

                                reponse.member_info = new OrderHistoryResponse.MemberInfo();
                                reponse.member_info.memappid = request.memappid;
                                reponse.member_info.surname = request.surname;
                                reponse.member_info.firstname = request.firstname;
                                reponse.member_info.fullname = request.fullname;
                                reponse.member_info.gender = request.gender;
                                reponse.member_info.birthday = request.birthday;
                                reponse.member_info.belongings_selfkeep = request.belongings_selfkeep;
                                reponse.member_info.e_mail = request.e_mail;
                                reponse.member_info.mobilenum = request.mobilenum;

                                if (request.fullname != null && request.fullname.trim().length() != 0) {
                                    reponse.member_info.name = request.fullname;
                                } else if (request.mobilenum != null && request.mobilenum.trim().length() > 0) {
                                    reponse.member_info.name = request.mobilenum;
                                } else if (request.belongings_selfkeep != null
                                        && request.belongings_selfkeep.trim().length() > 0) {
                                    reponse.member_info.name = request.belongings_selfkeep;
                                }
                                reponse.member_info.localIcon = localIcon;
                                CommonFileds.memberManageFragment.userInfoFragment.handleEdit(reponse.member_info);
                            } else {
                                ((MemberManageFragment) fromObj).isFirst = true;
                                ((MemberManageFragment) fromObj).memberCate(true);

                            }
                            // When there is an order or other bean, the listener is told about the
                            // new or edited member before the dialog closes.
                            if (objectBean != null) {
                                associateSuccess(objectBean, reponse.member_info);
                            }
                            dismiss();
                        } else {
                            // The server's confirm_status and name list go to the prompt. If the
                            // user confirms, the flag returned by the prompt is stored and the
                            // save is sent again.
                            if (reponse.status == -2) {
                                promptDialog.showDialog(reponse.confirm_status,
                                        reponse.msg,
                                        reponse.name_arr);
                            } else {
                                MyToast.showToastInCenter(context, str_ask_fail + "\n" + reponse.msg);
                            }
                        }
                    }
                } else {
                    // A 404 gets a message naming the missing API; other HTTP errors show the
                    // response message.
                    if (response.code() == 404) {
                        CommonUtils.toastNotFountApiMsg(context, call);
                    } else {
                        MyToast.showToastInCenter(context, response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateOrNewMember.UpdateOrNewMemberReponse> call, Throwable t) {
                // A network failure closes the wait dialog and shows the exception message under
                // the generic failure text.
                waitDialog.dismiss();
                MyToast.showToastInCenter(context, str_ask_fail + "\n" + t.getMessage());
            }
        });
    }

    /**
     * Similar-member lookup. It does nothing when offline, and failures are ignored. On success
     * the list is filled, and matches are highlighted using the adapter key for this field type
     * and the keyword.
     */
    private void memberCheck(String keyword, int type) {
        if (!CommonUtils.isNetworkConnected(context)) {
            return;
        }
        final MemberCheck.MemberCheckRequest request = new MemberCheck.MemberCheckRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.type = type;
        request.keyword = keyword;
        mAPIService.memberCheck(sessionId, request).enqueue(new Callback<MemberCheck.MemberCheckReponse>() {
            @Override
            public void onResponse(Call<MemberCheck.MemberCheckReponse> call, Response<MemberCheck.MemberCheckReponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    MemberCheck.MemberCheckReponse reponse = response.body();
                    if (reponse.status == -5) {
                        MyToast.showToastInCenter(context, reponse.msg);
                        CommonUtils.reLogin(context);
                    } else {
                        memberAdapter.setKeyWords(true,
                                CommonUtils.getFlagKey(request.type, memberAdapter),
                                request.keyword);
                        memberAdapter.updateData(reponse.list);
                    }
                } else {
                    // Any non-success response empties the list, so results from an earlier
                    // keyword are not left on screen.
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
     * The field waiting for a speech result; setVoiceToFont clears it after use.
     */
    private EditText myEt = null;

    /**
     * Works only when a VoiceToFontListener is set. The cursor is placed in the target field and
     * the other fields lose focus, so the result is inserted into this field.
     */
    private void voiceToFont(EditText et) {
        if (voiceToFontListener != null) {
            //设置光标
            CommonUtils.setSelectIndex(et);
            for (EditText editText : getEditTexts()) {
                if (editText != et) {
                    editText.clearFocus();
                }
            }

            myEt = et;
            voiceToFontListener.voiceToFont(et);
        }
    }

    /**
     * Public entry for speech results: only the first recognized string is used. myEt is cleared
     * in every case, so a late second result does nothing.
     */
    public void setVoiceToFont(Intent data) {
        if (data != null && myEt != null) {
            ArrayList<String> strResult = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            if (strResult != null && strResult.size() > 0) {
                appendContent(strResult.get(0));
            }
        }
        myEt = null;
    }

    /**
     * With focus, the text is inserted at the cursor: "abc" with the cursor at 1 plus "X" gives
     * "aXbc". A cursor at the end or invalid appends instead. Without focus, the text is appended
     * and the cursor moved to the end. In both cases the field's watcher may start a lookup.
     */
    private void appendContent(String str_remark) {
        String content = myEt.getText().toString();
        if (myEt.hasFocus()) {
            int index = myEt.getSelectionStart();
            Editable editable = myEt.getEditableText();
            if (index >= 0 && index < editable.length()) {
                editable.insert(index, str_remark);
            } else {
                editable.append(str_remark);
            }
        } else {
            if (content != null && content.length() > 0) {
                str_remark = content + str_remark;
            }
            myEt.setText(str_remark);
            myEt.clearFocus();
            myEt.requestFocus();
            myEt.setSelection(str_remark.length());
        }
    }

    private VoiceToFontListener voiceToFontListener;

    /**
     * Implemented by the host, which launches speech recognition for the given field.
     */
    public interface VoiceToFontListener {
        void voiceToFont(EditText et);
    }

    public void setVoiceToFontListener(VoiceToFontListener voiceToFontListener) {
        this.voiceToFontListener = voiceToFontListener;
    }

    /**
     * Passes the bean and member info to the listener, if one is set, and closes the dialog.
     */
    private void associateSuccess(Object objectBean, OrderHistoryResponse.MemberInfo member_info) {
        if (onListener != null) {
            onListener.associateMemberSuccess(objectBean, member_info);
        }
        dismiss();
    }

    /**
     * Same reporting as associateSuccess: it calls associateMemberSuccess and then dismisses.
     */
    private void editSuccess(Object objectBean, OrderHistoryResponse.MemberInfo member_info) {
        if (onListener != null) {
            onListener.associateMemberSuccess(objectBean, member_info);
        }
        dismiss();
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    /**
     * Receives the order or other bean together with the member that was saved or linked.
     */
    public interface OnListener {
        void associateMemberSuccess(Object bean,
                                    OrderHistoryResponse.MemberInfo member_info);
    }

    /**
     * Switches an open dialog to editing another member. objectBean, the order ids and fromObj are
     * kept, and the views must already exist because showMsg uses them directly.
     */
    public void goToModifyMember(MemberApplyList.MemberApplyBean memberBean) {
        this.memberBean = memberBean;
        confirm_status = 0;
        memberAdapter.setKeyWords(true, null, null);
        memberAdapter.updateData(null);

        setIsNeedToAsk();
        showMsg();
    }

    /**
     * Closes the gate now and opens it 1000 ms later. Each call posts its own message, so calls at
     * 0 ms and 500 ms open the gate at 1000 ms, not at 1500 ms.
     */
    private void setIsNeedToAsk() {
        isNeedToAsk = false;
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                isNeedToAsk = true;
            }
        };
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Back in the phone search view returns to the form instead of closing the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && scrollView.getVisibility() == View.GONE) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The gate is rearmed first, so copying the search text back into the field does not jump
     * straight to the search view again. A type of 0 copies nothing.
     */
    private void back() {
        setIsNeedToAsk();

        scrollView.setVisibility(View.VISIBLE);
        if (CommonFileds.isPad) {
            ll_lv.setVisibility(View.VISIBLE);
        } else {
            ll_lv.setVisibility(View.GONE);
        }
        ll_bt.setVisibility(View.VISIBLE);
        if (et_search != null) {
            EditText et = null;
            switch (type) {
                case 1: et = et_fullName;break;
                case 2: et = et_surname;break;
                case 3: et = et_first_name;break;
                case 4: et = et_phone;break;
                case 5: et = et_email;break;
                case 6: et = et_address;break;
            }
            if (et != null) {
                et.setText(et_search.getText());
                et.setSelection(et_search.getText().length());
                et.requestFocus();
            }
        }
    }

    /**
     * Lets the host read the order or other bean passed to the current showDialog.
     */
    public Object getObjectBean() {
        return objectBean;
    }

    /**
     * Links an existing member to an order. It shares the debounce timestamp with save and needs a
     * network. Status 1 reports the member, converted to MemberInfo, through associateSuccess.
     * Status -5 forces a re-login, and any other status or a missing body shows a failure toast.
     */
    public void orderAssociateMember(final OrderHistoryResponse.OrderBean orderBean,
                                     final MemberApplyList.MemberApplyBean memberBean) {
        if ((System.currentTimeMillis() - lastTime) < CommonFileds.TIME_LIMIT) {
            return;
        }

        if (!CommonUtils.isNetworkConnected(context)) {
            MyToast.showToastInCenter(context, str_bad_net);
            return;
        }

        lastTime = System.currentTimeMillis();

        final OrderAssociateMember.OrderAssociateMemberRequest request = new OrderAssociateMember.
                OrderAssociateMemberRequest();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.parent_order_id = orderBean.parent_order_id;
        request.memappid = memberBean.memappid;

        waitDialog.showDialog(null, false);
        mAPIService.orderAssociateMember(sessionId, request).enqueue(new Callback<OrderAssociateMember.OrderAssociateMemberResponse>() {
            @Override
            public void onResponse(Call<OrderAssociateMember.OrderAssociateMemberResponse> call, Response<OrderAssociateMember.OrderAssociateMemberResponse> response) {
                waitDialog.dismiss();
                // A non-2xx response normally has no body, so it lands in the generic failure
                // branch.
                if (response != null && response.body() != null) {
                    OrderAssociateMember.OrderAssociateMemberResponse response1 = response.body();
                    if (response1.status == -5) {
                        MyToast.showToastInCenter(context, response1.msg);
                        CommonUtils.reLogin(context);
                    } else if (response1.status == 1) {
                        associateSuccess(orderBean,
                                CommonUtils.getMemberInfoFromMemberBean(memberBean));
                    } else {
                        MyToast.showToastInCenter(context, str_ask_fail + "\n" + response1.msg);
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
