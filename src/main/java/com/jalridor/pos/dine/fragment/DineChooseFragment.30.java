package com.jalridor.pos.dine.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.AndroidMethod;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.DragWebViewActivity;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.manage.bean.GetMemberInfo;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.MemberResponse;
import com.jalridor.pos.order.SelectMemberActity;
import com.jalridor.pos.order.adapter.PrintersAdapter;
import com.jalridor.pos.order.bean.CheckCardBySelect;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {

    private DineActivity dineActivity;
    private Context context;

    private LinearLayout ll_right_part_dinechoose;

    private Handler handler;
    private WaitDialog waitDialog;
    private PromptDialog promptDialog;

    private long delayMillis = 300;
    private DataBaseHelper dataBaseHelper;
    private List<GoodsBean> goodsBeans;     // 当前分类下的商品列表

    private TextView tv_member;
    private LinearLayout ll_member;

    public ArrayList<GetCardBySn.CardBean> cardBeans;       // 优惠券列表
    public CustomerDineBean customerBean;                // 当前正在操作的，或者说当前要讨论的usertag对应的CustomerBean;

    public ArrayList<KitchenBeanNew> alPrintLocalKitchens;
    private HashMap<String, PrintersAdapter.ViewHolder> hmBoundStoreorderId;

    boolean needCountDownTimerStart;

    private long askTime;
    String scanPaperSn;
    String scanMemappid;
    String stores_id;

    /**
     * The flag is set only when printOrderBean is not null; otherwise it keeps its value from the
     * previous call. A piece with cur 2 of max 3 leaves the order queued, and cur 3 of max 3
     * finishes it.
     */
    public boolean recordPrintMsgToLocal(KitchenBeanNew printfailKit) {
        KitchenBeanNew printOrderBeanNew;
        boolean isRemoved = false;
        if ((printOrderBeanNew = printfailKit.printOrderBean) != null) {
            if (printfailKit.cur < printfailKit.max) {
                needCountDownTimerStart = false;
            } else {
                needCountDownTimerStart = true;
            }
            // From here on, the order's own object is stamped and removed from the queue, not the
            // piece that was passed in.
            printfailKit = printfailKit.printOrderBean;// 回到订单原始对象上保存
        }
        if (needCountDownTimerStart) {

            KitchenBeanNew noNeedPrintKitchenBean = null;
            for (KitchenBeanNew kb : alPrintLocalKitchens) {
                if (kb.storeorder_id.equals(printfailKit.storeorder_id)) {
                    noNeedPrintKitchenBean = printfailKit;
                    break;
                }
            }
            if (noNeedPrintKitchenBean != null) {
                noNeedPrintKitchenBean.printe_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                // print_count is raised before the button update, because
                // changePrinterButtonExecnum shows the counter only while print_count is above 0.
                ++printfailKit.print_count;
                noNeedPrintKitchenBean.is_printed = "1";
                noNeedPrintKitchenBean.isPrintNow = false;

                changePrinterButtonExecnum(noNeedPrintKitchenBean);

                // Returns true only when the order was actually in alPrintLocalKitchens. Only
                // after it is removed does automaticPrint run, so the next queued order is taken
                // up.
                isRemoved = alPrintLocalKitchens.remove(noNeedPrintKitchenBean);
                automaticPrint();
            }
        }
        return isRemoved;
    }
    /**
     * 更新单个打印机右下角的打印次数
     */
    private void changePrinterButtonExecnum(KitchenBeanNew kbn) {
        // If no holder is bound for this storeorder_id, the holder is null, the exception is
        // caught below, and the counter on screen stays unchanged.
        PrintersAdapter.ViewHolder holder = hmBoundStoreorderId.get(kbn.storeorder_id);
        try {
            if (kbn.split_print) {    // 拆分打印时，有打印次数则更新执行数
                if (kbn.print_count > 0) {
                    holder.tv_execnum_split.setText((++kbn.execNumSplit) + "");
                    holder.tv_execnum_split.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_execnum_split.setVisibility(View.INVISIBLE);    // 打印次数为0时隐藏右下角的执行数
                }
            } else {    // 不拆分打印时，有打印次数则更新执行数
                if (kbn.print_count > 0) {
                    holder.tv_execnum_single.setText((++kbn.execNumSingle) + "");
                    holder.tv_execnum_single.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_execnum_single.setVisibility(View.INVISIBLE);    // 打印次数为0时隐藏右下角的执行数
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置会员、优惠
     */
    private void setMemeberDrawRightListener() {
        tv_member.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable.
                Drawable drawableRight = tv_member.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawableRight == null) {
                    return false;
                }
                //如果不是按下事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }

                // Only a press on the right icon counts. With width 300, right padding 10 and a
                // 40-wide icon, x must be over 250. Other presses return false so the view handles
                // them normally.
                if (event.getX() > tv_member.getWidth()
                        - tv_member.getPaddingRight()
                        - drawableRight.getIntrinsicWidth()) {
                    Log.e("drawRight", "drawRightNow");
                    dineActivity.goToSetMember(ll_member,true);
                    return true;
                }


                return false;
            }
        });
    }


    /**
     * 显示会员优惠窗口
     */
    public void showDialogSmallWindow(String type) {
        if (type != null) {
            Intent intent = new Intent();
            if (type.equals("purchase_records")) {// 显示购买记录
                if (customerBean.currentRecord.memberBean != null) {
                    intent.setClass(dineActivity, DragWebViewActivity.class);
                    intent.putExtra("memappid", "" + CommonFileds.dineChooseFragment.customerBean.currentRecord.memberBean.memappid);
                    intent.putExtra("stores_id", "" + CommonFileds.currentStore.stores_id);
                    intent.putExtra("table_flag", "" + CommonFileds.dineChooseFragment.customerBean.currentDineRecord.table_flag);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            } else if (type.equals("delete_history")) {// 显示删除历史
                intent.setClass(dineActivity, DragWebViewActivity.class);
                intent.putExtra("stores_id", "" + CommonFileds.currentStore.stores_id);
                intent.putExtra("table_flag", "" + CommonFileds.dineChooseFragment.customerBean.currentDineRecord.table_flag);
                intent.putExtra("type", type);
                startActivity(intent);
            } else if (type.equals("member_manage")) {//会员管理
                intent.setClass(dineActivity, DragWebViewActivity.class);
                intent.putExtra("stores_id", "" + CommonFileds.currentStore.stores_id);
                intent.putExtra("table_flag", "" + CommonFileds.dineChooseFragment.customerBean.currentDineRecord.table_flag);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        }
    }

    /**
     * 根据单号获取已使用优惠券列表
     */
    public void getCardListByTableFlag(final DineActivity.TO to) {
        CheckCardBySelect.CheckCardBySelectRequest MRequest = new CheckCardBySelect.CheckCardBySelectRequest();
        MRequest.stores_id = CommonFileds.currentStore.stores_id;
        MRequest.userid = dineActivity.userId;
        MRequest.table_flag = customerBean.currentDineRecord.table_flag;
        dineActivity.mAPIService.getCardListByTableFlag(dineActivity.sessionId,MRequest).enqueue(new Callback<CheckCardBySelect.GetCardListResponse>() {
            @Override
            public void onResponse(Call<CheckCardBySelect.GetCardListResponse> call, Response<CheckCardBySelect.GetCardListResponse> response) {
                // The wait dialog is closed first, on every path, including failure.
                waitDialog.dismiss();
                if (response == null || response.body() == null) {
                    if (to.equals(DineActivity.TO.SCAN_COUPON_DIALOG)) {
                        showScanCouponDialog();
                    } else if (to.equals(DineActivity.TO.SELECT_MEMBER_ACTIVITY)) {
                        showMemberActivity();
                    }
                    return;
                } else {
                    CheckCardBySelect.GetCardListResponse MResponse = response.body();
                    // Status -5 forces a re-login and skips the follow-up screen. Every other
                    // status, and an empty body, still opens the requested screen, but coupons are
                    // added only on status 1.
                    if(response.body().status==-5) {
                        MyToast.showToastInCenter(context, MResponse.msg);
                        CommonUtils.reLogin(dineActivity);
                        return;
                    }else if (response.body().status == 1) {
                        addCouponSuccess(MResponse.card_price_all, MResponse.card_arr);
                    }
                }
                if (to.equals(DineActivity.TO.SCAN_COUPON_DIALOG)) {
                    showScanCouponDialog();
                } else if (to.equals(DineActivity.TO.SELECT_MEMBER_ACTIVITY)) {
                    showMemberActivity();
                }
            }

            @Override
            public void onFailure(Call<CheckCardBySelect.GetCardListResponse> call, Throwable t) {
                waitDialog.dismiss();
                if (to.equals(DineActivity.TO.SCAN_COUPON_DIALOG)) {
                    showScanCouponDialog();
                } else if (to.equals(DineActivity.TO.SELECT_MEMBER_ACTIVITY)) {
                    showMemberActivity();
                }
            }
        });
    }

    private void showMemberActivity() {
        Intent intent = new Intent(context, SelectMemberActity.class);
        // The member screen opens only when both the dine record and the current record exist.
        // Otherwise the call does nothing.
        if (customerBean.currentDineRecord != null && customerBean.currentRecord != null) {
            intent.putExtra(DineActivity.STR_MEMBER_NAME, customerBean.currentRecord.memberBean);
            intent.putExtra("memappid", scanMemappid);
            intent.putExtra("paper_sn", scanPaperSn);
            intent.putExtra("oper", "member");
            // The result comes back to this fragment under request code 101.
            startActivityForResult(intent, 101);
        }
    }

    /**
     * The amount shown includes the service charge. A total of 100 with a charge of 0.1 shows 110.
     * With no currentDineRecord the charge stays 0.
     */
    private void showScanCouponDialog() {
        double tax = 0;
        if (customerBean.currentDineRecord != null) {
            tax = CommonUtils.getServiceCharge(CommonFileds.currentStore, customerBean.currentDineRecord.type);
        }
        dineActivity.scanCouponDialog.showDialog(dineActivity.str_rmb_flag, customerBean.currentRecord.total * (1.0 + tax), cardBeans);
    }

    /**
     * After this, doOpenSelectMemberWithSn passes an empty sn rather than null.
     */
    public void clearPaperScanInfo() {
        scanMemappid = "";
        scanPaperSn = "";
        stores_id = "";
    }

    public void doOpenSelectMember(String uri) {
        HashMap hmap;
        // Text with '&' is read as URL query parameters. Anything else is read in the scan gun
        // format.
        if (uri.contains("&")) {
            hmap = AndroidMethod.getUrlPara(uri);
        } else {
            hmap = AndroidMethod.getUrlParaForScanGun(uri);
        }
        stores_id = (String) hmap.get("stores_id");
        scanMemappid = (String) hmap.get("memappid");
        scanPaperSn = (String) hmap.get("sn");
        if (stores_id != null) {
            // Store ids are compared as text, so the current store's numeric id is turned into a
            // string first.
            if (stores_id.equals("" + CommonFileds.currentStore.stores_id)) {
                if (customerBean.currentRecord.memberBean != null) {
                    // When the scanned code has no memappid, nothing happens and no message is
                    // shown.
                    if(scanMemappid!=null) {
                        // The stamp is accepted only if it belongs to the member already set on
                        // the current record.
                        if (("" + customerBean.currentRecord.memberBean.memappid).equals(hmap.get("memappid"))) {
                            // If the member screen is already open, it is moved to the scanned
                            // stamp instead of being opened a second time.
                            if (CommonFileds.selectMemberActity == null) {
                                dineActivity.openSelectMemberActivity("member");
                            } else {
                                CommonFileds.selectMemberActity.locateToStampaGroup(scanPaperSn);
                            }
                        } else {
                            promptDialog.showDialog(300,dineActivity.str_stampa_not_belong, CommonFileds.DialogType.TYPE_CONFIRM);
                        }
                    }
                } else {
                    promptDialog.showDialog(300,dineActivity.str_member_no_set, CommonFileds.DialogType.TYPE_CONFIRM);
                }
            } else {
                MyToast.showToastInCenter(context, dineActivity.str_stampa_not_belong_store);
            }
        }
    }

    public void doOpenSelectMemberWithSn(){
        if (CommonFileds.selectMemberActity == null) {
            dineActivity.openSelectMemberActivity("member");
        } else {
            CommonFileds.selectMemberActity.locateToStampaGroup(scanPaperSn);
        }
    }

    /**
     * time identifies this request. Only a response whose time still equals askTime is used, so
     * older lookups that finish late are ignored.
     */
    public void getMemberInfo(final long time, String memappid) {
        GetMemberInfo.GetMemberInfoRequest MRequest = new GetMemberInfo.GetMemberInfoRequest();
        MRequest.memappid = memappid;
        new Gson().toJson(MRequest);
        dineActivity.mAPIService.getMemappInfo(dineActivity.sessionId,MRequest).enqueue(new Callback<GetMemberInfo.GetMemberInfoReponse>() {
            @Override
            public void onResponse(Call<GetMemberInfo.GetMemberInfoReponse> call, Response<GetMemberInfo.GetMemberInfoReponse> response) {
                // 只处理最近一次请求的结果
                if (time != askTime) {
                    return;
                }
                if (response != null) {
                    GetMemberInfo.GetMemberInfoReponse MResponse = response.body();
                    if (MResponse != null) {
                        if(MResponse.status==-5) {
                            MyToast.showToastInCenter(context, MResponse.msg);
                            CommonUtils.reLogin(dineActivity);
                        }else if (MResponse.status == 1) {
                            MemberResponse.MemberBean memberBean = MResponse.mem_info;
                            // Marks the member as coming from a scan before handing it to the
                            // activity.
                            memberBean.isScanMember = true;
                            dineActivity.doSetMember(memberBean);
                        }
                    }
                }
            }

            // Failures are ignored, and the member stays as it was.
            @Override
            public void onFailure(Call<GetMemberInfo.GetMemberInfoReponse> call, Throwable t) {
            }
        });
    }

    private void closeMenu() {
    }

    class MealFlag {
        public long meal_flag;
        public boolean isHave;
        public int cart_id;
        public LocalCartBean cartBean;
    }

    /**
     * Reloads goodsBeans for one category. The list is cleared first, so an id of 0 or less, or a
     * null query result, leaves it empty.
     */
    private class GoodsThread extends Thread{

        private int pos_cate_id;

        public GoodsThread(int pos_cate_id){
            this.pos_cate_id = pos_cate_id;
        }

        @Override
        public void run() {
            goodsBeans.clear();
            if(pos_cate_id>0) {
                // The orange background marks a selected category, and grey marks none.
                ll_right_part_dinechoose.setBackgroundResource(R.color.color_FFA818);
                List<GoodsBean> goodsBeans1 = getLocalGoods(dataBaseHelper, pos_cate_id, 0);
                if (goodsBeans1 != null) {
                    goodsBeans.addAll(goodsBeans1);
                }
            }else {
                ll_right_part_dinechoose.setBackgroundResource(R.color.color_DBDBDB);
            }
            // Message 1 is sent after delayMillis (300 ms) to tell the handler that goodsBeans has
            // been refilled.
            handler.sendEmptyMessageDelayed(1, delayMillis);
        }
    }

}
