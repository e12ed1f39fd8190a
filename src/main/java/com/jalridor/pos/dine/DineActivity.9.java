package com.jalridor.pos.dine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.InformTCPDialog;
import com.jalridor.pos.custom.dialog.TempDialog;
import com.jalridor.pos.custom.dialog.TestTCPDialog;
import com.jalridor.pos.custom.dialog.UpdateOrNewMemberDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.RecordBean;
import com.jalridor.pos.dine.fragment.DineChooseFragment;
import com.jalridor.pos.dine.fragment.DineFragment;
import com.jalridor.pos.dine.fragment.DinePayFragment;
import com.jalridor.pos.dine.fragment.OffStageFragment;
import com.jalridor.pos.dine.fragment.TakeoutFragment;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.LocalCartBean;
import com.jalridor.pos.order.bean.LocalOrderBean;
import com.jalridor.pos.order.bean.TcpSendStatus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class DineActivity extends BaseActivity implements View.OnClickListener, Thread.UncaughtExceptionHandler {
    /**
     * This is the extra key under which the member screen returns the MemberBean. Request code 101
     * reads it back with the same key.
     */
    public static final String STR_MEMBER_NAME = MemberResponse.MemberBean.class.getSimpleName();
    //一些参数
    private Context context;
    private DataBaseHelper dataBaseHelper;
    public UpdateOrNewMemberDialog updateOrNewMemberDialog;
    //fragment管理
    public FragmentManager fragmentManager;
    public DineFragment dineFragment;
    private FragmentTransaction transaction;
    public TakeoutFragment takeoutFragment;
    public OffStageFragment offStageFragment;
    /**
     * This map is keyed by table_flag, and lookups and removals use the current record's
     * table_flag.
     */
    public HashMap<Integer, RecordBean> hmRecords;
    public DineRecord currentDineRecord;
    private DineRecord associateMemberRecord;
    public int oldMemberid;//用于特价券限制，若更换会员可能需要清零
    public int currentMemberid;//某一时段的memberid
    //标志
    private boolean needDelVouchers;
    public MemberResponse.MemberBean memberBean;//当前传入的memberBean
    public boolean chooseShowNow;//是否现在显示的是选菜界面
    private InputMethodManager inputMethodManager;
    private EditText et_name;
    private TempDialog tempDialog;
    public String str_stampa_only_dinechoose;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results are handled, so a cancelled screen leaves all state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1://语音结束返回
                    if (intent != null) {
                        ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // The first match is taken as the recognition result, and an empty list
                        // writes the retry text into et_name instead.
                        if (matches != null && matches.size() > 0) {
                            String result = matches.get(0);
                            appendContent(result);
                        } else {
                            et_name.setText("错误，请重试");
                        }
                    }
                    break;
                case 101://返回会员信息
                    if (dineFragment.currentDineBean != null) {
                        memberBean = (MemberResponse.MemberBean) intent.getSerializableExtra(STR_MEMBER_NAME);
                        doSetMember(memberBean);
                    }
                    break;
                case 102://扫码:显示优惠券 或者 搜索单据
                    String data = intent.getStringExtra("scan_msg");
                    if (data != null) {
                        String lowerCase = data.toLowerCase();
                        // The match runs on the lowercased text, so the voucher link is found
                        // whatever its case, and the lowercased text is what gets passed on. The
                        // order search receives the original text.
                        if (lowerCase.contains("/vouchernologin/show_paper_sn?sn=")) {
                            //点餐界面显示这张优惠券
                            Fragment fragment = dineFragment.currentDineBean.lastFragment;
                            // A voucher can only be opened while the choose screen is the last
                            // fragment shown. Otherwise only a toast appears.
                            if (fragment instanceof DineChooseFragment) {
                                DineChooseFragment dineChooseFragment = (DineChooseFragment) fragment;
                                dineChooseFragment.doOpenSelectMember(lowerCase);//打开指定的优惠券
                            } else {
                                MyToast.showToastInCenter(this, str_stampa_only_dinechoose);
                            }
                        } else {
                            searchOrderByFlagSn(false, intent.getStringExtra("scan_msg"));
                        }
                    }
                    break;
                case 1101://语音结果交给会员对话框
                    updateOrNewMemberDialog.setVoiceToFont(intent);
                    break;
            }
        }
    }
    /**
     * A pending associateMemberRecord takes priority and is used only once. Otherwise the member
     * goes to the current record, with the same timestamp stored in askTime and passed to
     * setMember.
     */
    public void doSetMember(MemberResponse.MemberBean memberBean) {
        if (associateMemberRecord != null) {//关联指定record
            associateMemberRecord(associateMemberRecord, memberBean);
            associateMemberRecord = null;
        } else if (dineFragment.currentDineBean.currentRecord != null) {
            askTime = System.currentTimeMillis();
            setMember(askTime, memberBean);
        }
    }
    /**
     * With focus, the text is inserted at the cursor, and a cursor at the end appends: "ab" with
     * the cursor at 2 plus "c" gives "abc". Without focus, the text is added after the old content
     * and the cursor is moved to the end.
     */
    private void appendContent(String str_remark) {
        String oldContent = et_name.getText().toString();
        if (et_name.hasFocus()) {
            int selectionStart = et_name.getSelectionStart();
            Editable editable = et_name.getEditableText();
            if (selectionStart >= 0 && selectionStart < editable.length()) {
                editable.insert(selectionStart, str_remark);//有焦点的话 光标处插入语音
            } else {
                editable.append(str_remark);
            }
        } else {
            if (oldContent != null && oldContent.length() > 0) {
                str_remark = oldContent + str_remark;
            }
            et_name.setText(str_remark);
            // Clearing focus before requesting it again makes the field take focus afresh.
            et_name.clearFocus();
            et_name.requestFocus();
            et_name.setSelection(str_remark.length());
        }
    }
    /**
     * The target EditText is saved before launching, so that the result for request code 1 knows
     * where to write. The catch covers devices where no activity handles the recognize intent.
     */
    public void voiceToFont(EditText et_name) {
        this.et_name = et_name;
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, str_start_recognition);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            MyToast.showToastInCenter(context, str_device_not_found);
        }
    }
    /**
     * Vouchers are flagged for deletion only when an existing member is cleared or replaced by one
     * with a different memappid. Giving a member to a record that had none keeps them.
     */
    public void doUpdateMember(MemberResponse.MemberBean memberBean) {
        if (dineFragment.currentDineBean.currentRecord.memberBean != null) {
            if (memberBean == null || dineFragment.currentDineBean.currentRecord.memberBean.memappid != memberBean.memappid) {//之前不为null 且会员改变，需要清除优惠券信息
                needDelVouchers = true;
            }
        }
        dineFragment.currentDineBean.currentRecord.memberBean = memberBean;
        // The choose fragment must be updated before the pay fragment, because only a
        // DineChooseFragment consumes and clears needDelVouchers.
        updateMember(dineFragment.currentDineBean.currentRecord.chooseFragment, true);
        updateMember(dineFragment.currentDineBean.currentRecord.payFragment, false);
        resetAll();
        if (memberBean != null) {
            getVoucherList(memberBean.memappid);
        }
    }
    /**
     * Any non-null fragment that is not a DineChooseFragment is cast to DinePayFragment.
     */
    private void updateMember(Fragment chooseFragment, boolean ifAskVoucher) {
        if (chooseFragment != null) {
            if (chooseFragment instanceof DineChooseFragment) {
                DineChooseFragment dineChooseFragment = (DineChooseFragment) chooseFragment;
                if (needDelVouchers) {
                    dineChooseFragment.deleteAllStampaBeans();
                    needDelVouchers = false;
                }
                dineChooseFragment.updateShowMember();
                dineChooseFragment.updateShoppingCartMsg(ifAskVoucher);
            } else {
                DinePayFragment dinePayFragment = (DinePayFragment) chooseFragment;
                dinePayFragment.updateShowMember();
                dinePayFragment.updateShoppingCartMsg(ifAskVoucher);
            }
        }
    }
    /**
     * Acts only when currentMemberid differs from oldMemberid. oldMemberid is updated right away,
     * so a second call with the same id does nothing.
     */
    public void delVouchersFromCart() {
        if (oldMemberid != currentMemberid) {
            oldMemberid = currentMemberid;
            needDelVouchers = true;
            dineFragment.currentDineBean.currentRecord.memberBean = memberBean;
            updateMember(dineFragment.currentDineBean.currentRecord.chooseFragment, true);
            updateMember(dineFragment.currentDineBean.currentRecord.payFragment, false);
        }
    }
    ExecutorService cachedThreadPool;
    /**
     * Deletes rows with this order_sn from both the order table and the cart table. A missing DAO
     * or a failed delete is skipped, so the cart delete still runs after the order delete fails.
     * Callers pass currentDineRecord.createTime as order_sn.
     */
    public void removeLocalOrder(long order_sn) {
        Dao lastDao = dataBaseHelper.getLastDao(LocalOrderBean.class);
        if (lastDao != null) {
            try {
                DeleteBuilder deleteBuilder = lastDao.deleteBuilder();
                deleteBuilder.where().eq("order_sn", order_sn);
                deleteBuilder.delete();
            } catch (Exception ignored) {
            }
        }
        lastDao = dataBaseHelper.getLastDao(LocalCartBean.class);
        if (lastDao != null) {
            try {
                DeleteBuilder deleteBuilder = lastDao.deleteBuilder();
                deleteBuilder.where().eq("order_sn", order_sn);
                deleteBuilder.delete();
            } catch (Exception ignored) {
            }
        }
    }
    public void removeOrderFragments() {
        RecordBean recordBean = CommonFileds.dineActivity.hmRecords.get(dineFragment.currentDineBean.currentDineRecord.table_flag);
        CommonFileds.dineActivity.removeOrderFragments1(recordBean);
    }
    /**
     * Removes the fragments and the hmRecords entry, but unlike removeOrderFragments(RecordBean)
     * it keeps chooseShowNow and currentDineRecord.
     */
    public void removeOrderFragments1(RecordBean recordBean) {
        if (recordBean != null) {
            transaction = fragmentManager.beginTransaction();
            if (recordBean.chooseFragment != null) {
                transaction.remove(recordBean.chooseFragment);
            }
            if (recordBean.payFragment != null) {
                transaction.remove(recordBean.payFragment);
            }
            // commit only schedules the removal, so clearing the RecordBean fields afterwards does
            // not affect the transaction.
            transaction.commit();
            try {
                // The entry removed is keyed by the current record's table_flag, which is not
                // necessarily the key recordBean was stored under. A null currentDineRecord ends
                // up in the catch.
                hmRecords.remove(dineFragment.currentDineBean.currentDineRecord.table_flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            recordBean.payFragment = null;
            recordBean.chooseFragment = null;
            Log.e("LEAVE", "removeOrderFragments1 完成");
        }
    }
    public void removeOrderFragments(RecordBean recordBean) {
        if (recordBean != null) {
            transaction = fragmentManager.beginTransaction();
            if (recordBean.chooseFragment != null) {
                transaction.remove(recordBean.chooseFragment);
            }
            if (recordBean.payFragment != null) {
                transaction.remove(recordBean.payFragment);
            }
            transaction.commit();
            try {
                hmRecords.remove(dineFragment.currentDineBean.currentDineRecord.table_flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            chooseShowNow = false;
            recordBean.payFragment = null;
            recordBean.chooseFragment = null;
            dineFragment.currentDineBean.currentDineRecord = null;
        }
    }
    /**
     * The stored local order is deleted first, with the old createTime as order_sn, because
     * createTime is renewed just after. Any exception, such as a missing fragment, silently stops
     * the remaining steps.
     */
    public void subFragment() {
        try {
            if (dineFragment.currentDineBean != null && dineFragment.currentDineBean.currentRecord.orderBean != null) {
                removeLocalOrder(dineFragment.currentDineBean.currentDineRecord.createTime);
            }
            CommonUtils.updateDisplay(null, false);
            dineFragment.currentDineBean.currentDineRecord.createTime = System.currentTimeMillis();
            dineFragment.currentDineBean.currentRecord.count = 0;
            dineFragment.currentDineBean.currentRecord.total = 0;
            dineFragment.currentDineBean.currentRecord.deductMoney = 0;
            dineFragment.currentDineBean.currentRecord.orderBean = null;
            dineFragment.currentDineBean.currentRecord.memberBean = null;
            dineFragment.currentDineBean.currentRecord.chooseFragment.resetAll();
            dineFragment.currentDineBean.currentRecord.payFragment.resetAll();
            transaction = fragmentManager.beginTransaction();
            transaction.remove(dineFragment.currentDineBean.currentRecord.chooseFragment);
            transaction.remove(dineFragment.currentDineBean.currentRecord.payFragment);
            transaction.commit();
            dineFragment.cancelDine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Performs the same reset as subFragment, then confirms payment. Type 2 records pass table id,
     * category and flag, and other types use the no-argument form. The takeout and off-stage lists
     * reload only if those fragments exist.
     */
    public void subFragment1() {
        try {
            if (dineFragment.currentDineBean != null && dineFragment.currentDineBean.currentRecord.orderBean != null) {
                removeLocalOrder(dineFragment.currentDineBean.currentDineRecord.createTime);
            }
            CommonUtils.updateDisplay(null, false);
            dineFragment.currentDineBean.currentDineRecord.createTime = System.currentTimeMillis();
            dineFragment.currentDineBean.currentRecord.count = 0;
            dineFragment.currentDineBean.currentRecord.total = 0;
            dineFragment.currentDineBean.currentRecord.deductMoney = 0;
            dineFragment.currentDineBean.currentRecord.orderBean = null;
            dineFragment.currentDineBean.currentRecord.memberBean = null;
            dineFragment.currentDineBean.currentRecord.chooseFragment.resetAll();
            dineFragment.currentDineBean.currentRecord.payFragment.resetAll();
            transaction = fragmentManager.beginTransaction();
            transaction.remove(dineFragment.currentDineBean.currentRecord.chooseFragment);
            transaction.remove(dineFragment.currentDineBean.currentRecord.payFragment);
            transaction.commit();
            DineRecord dineRecord = dineFragment.currentDineBean.currentDineRecord;
            if (dineRecord.type == 2) {
                dineFragment.confirmPayed(dineRecord.table_id, dineRecord.table_cate_id, dineRecord.table_flag);
            } else {
                dineFragment.confirmPayed();
            }
            if (takeoutFragment != null) {
                chooseShowNow = false;
                takeoutFragment.askData();
            }
            if (offStageFragment != null) {
                chooseShowNow = false;
                offStageFragment.askData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public String str_start_recognition;
    public String str_device_not_found;
    private Handler handler;
    /**
     * Only the visible choose or pay fragment is refreshed, and only while its printer panel is
     * shown. Errors are logged and the dialogs are still updated, with the test dialog taking
     * precedence over the inform dialog.
     */
    public void refreshPrinters(String tcpIp, int connectStatusFlag, String wait_num) {
        try {
            if (dineFragment.currentDineBean.currentRecord.chooseFragment.isVisible()) {
                if (dineFragment.currentDineBean.currentRecord.chooseFragment.rl_printers.getVisibility() == View.VISIBLE) {
                    dineFragment.currentDineBean.currentRecord.chooseFragment.refreshPrintersAdapter(tcpIp, connectStatusFlag, wait_num);
                }
            } else if (dineFragment.currentDineBean.currentRecord.payFragment.isVisible()) {
                if (dineFragment.currentDineBean.currentRecord.payFragment.rl_printers.getVisibility() == View.VISIBLE) {
                    dineFragment.currentDineBean.currentRecord.payFragment.refreshPrintersAdapter(tcpIp, connectStatusFlag, wait_num);
                }
            }
        } catch (Exception e) {
            Log.e("refreshPrinters", e.getMessage());
        }
        if (testTCPDialog != null && testTCPDialog.isShowing()) {
            testTCPDialog.refreshPrintersAdapter(tcpIp, connectStatusFlag, wait_num);
        } else if (informTCPDialog != null && informTCPDialog.isShowing()) {
            informTCPDialog.refreshPrintersAdapter(tcpIp, connectStatusFlag, wait_num);
        }
    }
    public TestTCPDialog testTCPDialog;
    public InformTCPDialog informTCPDialog;
    private ArrayList<StoreBean.PrinterMsg> alPrinters;
    private ArrayList<StoreBean.PrinterMsg> alFollow;
    /**
     * Runs on cachedThreadPool. It updates the TcpSendStatus entries of every printer and follow
     * printer whose tcp_ip equals tcp_Ip, then posts message 100 carrying the adapter to handler.
     * tcp_Ip must not be null, since equals is called on it.
     */
    public void refreshPrintersAdapter(final String tcp_Ip, final int connectStatusFlag, final String wait_num, final HashMap<String, TcpSendStatus> hmTcpSendStatus, final PrintersAdapter printersAdapter) {
        cachedThreadPool.execute(new Runnable() {
            String my_wait_num = "";
            @Override
            public void run() {
                // A wait_num of null or "0" is stored in the adapter as "". Status 9 never changes
                // the adapter's wait_num, and 100 and 101 reset deliveryNum and printedNum to 0.
                // Any other flag value only sets connectStatusFlag.
                if (wait_num != null && !wait_num.equals("0")) {
                    my_wait_num = wait_num;
                }
                try {
                    // The store lists are read inside try blocks, so if currentStore is missing,
                    // the exception is swallowed and alPrinters and alFollow keep their values
                    // from the previous call.
                    alPrinters = CommonFileds.currentStore.printerMsgs;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    alFollow = CommonFileds.currentStore.followMsgs;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TcpSendStatus tcpSendStatus;
                if (alPrinters != null) {
                    for (StoreBean.PrinterMsg printerMsg : alPrinters) {
                        if (tcp_Ip.equals(printerMsg.tcp_ip)) {
                            tcpSendStatus = hmTcpSendStatus.get(printerMsg.tcp_ip);
                            if (tcpSendStatus != null) {
                                tcpSendStatus.connectStatusFlag = connectStatusFlag;
                                if (connectStatusFlag == 10 || connectStatusFlag == 9 || connectStatusFlag == 11 || connectStatusFlag == 12 || connectStatusFlag == 100 | connectStatusFlag == 101) {
                                    if (connectStatusFlag == 10) {//hasSendOut
                                        tcpSendStatus.isSent = true;
                                        tcpSendStatus.sentNum++;
                                        printersAdapter.wait_num = my_wait_num;
                                    } else if (connectStatusFlag == 9) {//收到返回值
                                        tcpSendStatus.isResponse = true;
                                        tcpSendStatus.responseNum++;
                                    } else if (connectStatusFlag == 11) {
                                        tcpSendStatus.isDelivery = true;
                                        tcpSendStatus.deliveryNum++;
                                        printersAdapter.wait_num = my_wait_num;
                                    } else if (connectStatusFlag == 12) {
                                        tcpSendStatus.isPrinted = true;
                                        tcpSendStatus.printedNum++;
                                        printersAdapter.wait_num = my_wait_num;
                                    } else if (connectStatusFlag == 100) {//发现已经在list中
                                        tcpSendStatus.isAlreadyIn = true;
                                        tcpSendStatus.deliveryNum = 0;
                                        tcpSendStatus.printedNum = 0;
                                        printersAdapter.wait_num = my_wait_num;
                                    } else if (connectStatusFlag == 101) {//发现未在
                                        tcpSendStatus.isNotIn = true;
                                        tcpSendStatus.deliveryNum = 0;
                                        tcpSendStatus.printedNum = 0;
                                        printersAdapter.wait_num = my_wait_num;
                                    }
                                }
                            }
                            // The entry goes back under tcp_Ip, which is the same key get used,
                            // because the two strings are equal.
                            hmTcpSendStatus.put(tcp_Ip, tcpSendStatus);
                        }
                    }
                }
                // A printer listed in both printerMsgs and followMsgs is updated twice per
                // callback, so one status 10 for its address raises sentNum by 2 rather than 1.
                if (alFollow != null) {
                    for (StoreBean.PrinterMsg followMsg : alFollow) {
                        if (tcp_Ip.equals(followMsg.tcp_ip)) {
                            tcpSendStatus = hmTcpSendStatus.get(followMsg.tcp_ip);
                            if (tcpSendStatus != null) {
                                tcpSendStatus.connectStatusFlag = connectStatusFlag;
                                if (connectStatusFlag == 10 || connectStatusFlag == 9 || connectStatusFlag == 11 || connectStatusFlag == 11 || connectStatusFlag == 12 | connectStatusFlag == 100 | connectStatusFlag == 101) {
                                    if (connectStatusFlag == 10) {//hasSendOut
                                        tcpSendStatus.isSent = true;
                                        tcpSendStatus.sentNum++;
                                        printersAdapter.wait_num = my_wait_num;
                                    } else if (connectStatusFlag == 9) {//收到返回值
                                        tcpSendStatus.isResponse = true;
                                        tcpSendStatus.responseNum++;
                                    } else if (connectStatusFlag == 11) {
                                        tcpSendStatus.isDelivery = true;
                                        tcpSendStatus.deliveryNum++;
                                        printersAdapter.wait_num = my_wait_num;
                                    } else if (connectStatusFlag == 12) {
                                        tcpSendStatus.isPrinted = true;
                                        tcpSendStatus.printedNum++;
                                        printersAdapter.wait_num = my_wait_num;
                                    } else if (connectStatusFlag == 100) {//发现已经在list中
                                        tcpSendStatus.isAlreadyIn = true;
                                        tcpSendStatus.deliveryNum = 0;
                                        tcpSendStatus.printedNum = 0;
                                        printersAdapter.wait_num = my_wait_num;
                                    } else if (connectStatusFlag == 101) {//发现未在
                                        tcpSendStatus.isNotIn = true;
                                        tcpSendStatus.deliveryNum = 0;
                                        tcpSendStatus.printedNum = 0;
                                        printersAdapter.wait_num = my_wait_num;
                                    }
                                }
                            }
                            hmTcpSendStatus.put(tcp_Ip, tcpSendStatus);
                        }
                    }
                }
                Message message = Message.obtain();
                message.what = 100;
                message.obj = printersAdapter;
                handler.sendMessage(message);
            }
        });
    }
    long askTime;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (dineFragment != null && dineFragment.currentDineBean != null && dineFragment.currentDineBean.lastFragment instanceof DineChooseFragment) {
                DineChooseFragment dineChooseFragment = (DineChooseFragment) dineFragment.currentDineBean.lastFragment;
                if (CommonUtils.isShouldHideInput(dineChooseFragment.et_search, event)) {
                    if (dineChooseFragment.et_search.isEnabled()) {
                        dineChooseFragment.et_search.setEnabled(false);
                        dineChooseFragment.et_search.setFocusable(false);
                        dineChooseFragment.et_search.setFocusableInTouchMode(false);
                        inputMethodManager.hideSoftInputFromWindow(dineChooseFragment.et_search.getWindowToken(), 0);
                        tempDialog.showDialog();
                        handler.sendEmptyMessageDelayed(2, 50);
                    }
                } else {
                    try {
                        dineChooseFragment.et_search.setEnabled(true);
                        dineChooseFragment.et_search.setFocusable(true);
                        dineChooseFragment.et_search.setFocusableInTouchMode(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Events other than ACTION_DOWN skip super.dispatchTouchEvent and go straight to the
        // window, then fall back to onTouchEvent.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    public void doTimeChanged() {
        regetTables();
    }

}
