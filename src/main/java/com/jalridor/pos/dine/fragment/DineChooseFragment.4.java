package com.jalridor.pos.dine.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineChoosedAdapter;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;

public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {

    private long askTime;
    private DineActivity dineActivity;
    private LinearLayout ll_left;
    public RelativeLayout ll_right;
    private LinearLayout mFloatLayout;
    WindowManager mWindowManager;
    public View view_flavor;
    private RecyclerView rv_category;
    private ImageView iv_food_back;
    public boolean isCartPressed;
    private Handler handler;
    private ImageView iv_home;
    private TextView tv_meal_cancel;
    public CustomerDineBean customerBean;
    public int pay_type;

    private Boolean is_split_del;

    /**
     * 手机竖屏模式点击返回
     */
    public void mobileVerticalBack () {
        // 返回至分类
        if (!CommonFileds.isPad) {
            // When the category list is hidden, back goes home instead and skips the pane switch
            // below.
            if (rv_category.getVisibility() == View.GONE) {
                iv_home.performClick();
                iv_food_back.setVisibility(View.GONE);
                return;
            }
            ll_left.setVisibility(View.VISIBLE);
            ll_right.setVisibility(View.GONE);
            if (isEditShowing()) {
                tv_meal_cancel.performClick();
                view_flavor.setVisibility(View.GONE);
            }
            isCartPressed = true;
            choosedAdapter.notifyDataSetChanged();
            // Message 7 is posted 2000 ms after the cart-pressed state is set.
            handler.sendEmptyMessageDelayed(7, 2000);
        }
    }

    /**初始化购物车数量动画*/
    private void initCartCountAnimation () {
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(1, 1.5f, 1, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);  // 相对自身50%的位置
        scaleAnimation1.setDuration(1000);
        scaleAnimation1.setRepeatCount(0);
        scaleAnimation1.setFillAfter(true);

        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.5f, 1, 1.5f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);  // 相对自身50%的位置
        scaleAnimation2.setDuration(1000);
        scaleAnimation2.setRepeatCount(0);
        scaleAnimation2.setFillAfter(true);
        // shareInterpolator is false, so each scale keeps its own interpolator. Both are centred
        // on the view by the 0.5 pivots.
        cartCountAnimationSet = new AnimationSet(false);
        cartCountAnimationSet.addAnimation(scaleAnimation1);
        cartCountAnimationSet.addAnimation(scaleAnimation2);
        // The set's fillAfter(false) is passed down to its children, so the view returns to normal
        // size when it ends.
        cartCountAnimationSet.setFillAfter(false);
        cartCountAnimationSet.setRepeatCount(0);
    }
    private AnimationSet cartCountAnimationSet;

    @Override
    public void onResume() {
        // onResume also runs while this fragment is hidden, so the activity state is only updated
        // when it is actually shown.
        if (isVisible()) {
            dineActivity.viewDoSomething(View.GONE);
            dineActivity.dineFragment.currentDineBean.lastFragment = this;
            dineActivity.chooseShowNow = true;

            // The cart is reloaded once per flag. Clearing it afterwards stops the next resume or
            // show from fetching again.
            if (dineActivity.needGetCart) {
                doneCartDetails();
                dineActivity.needGetCart = false;
            }

            dineActivity.setReceiptBtStatus();
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {

            dineActivity.chooseShowNow = true;

            if (dineActivity.needGetCart) {
                doneCartDetails();
                dineActivity.needGetCart = false;
            }

            dineActivity.setReceiptBtStatus();

        } else {
            // Hiding this fragment closes the check-order dialog and the receipt image so they do
            // not stay over other screens.
            if (dineActivity.checkOrderDialog.isShowing()) {
                dineActivity.checkOrderDialog.dismiss();
            }

            dineActivity.tv_receipt_img.setVisibility(View.GONE);
        }
    }


    public void doneCartDetails () {
        // Each call overwrites askTime, so only the stamp of the latest request is kept.
        askTime = System.currentTimeMillis();
        cartDetails(askTime);
    }

    public void doneCartDetails1() {
        askTime = System.currentTimeMillis();
        cartDetails1(askTime);
    }

    public void donePrintOrderMenuAfterCartDetails() {
        askTime = System.currentTimeMillis();
        printOrderMenuAfterCartDetails(askTime);
    }

    public DineChoosedAdapter choosedAdapter;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Log.e("posdebug", "显示封面");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_dine_choose, container, false);

        setWeight(view, R.id.ll_left, R.id.ll_right, CommonFileds.ORDER_WEIGHT_LIST);

        // customerBean must already be set, because initIsSplitDel reads its currentDineRecord
        // before the views are built.
        initIsSplitDel();

        init(view);

        initDialog();

        getLocalData();

        updateShowMember();

        initSetGoodsCountDialog();

        getSellOutGoods();

        getCoupons();

        // This static reference is cleared again in onDestroy.
        CommonFileds.dineChooseFragment = this;

        CommonFileds.dineActivity.setTvTime();

        //关闭餐桌状态窗口
        CommonFileds.dineActivity.dineFragment.dineTableDialog.dismiss();

        return view;
    }

    /**
     * 按当前餐单的支付类型和状态设置 is_split_del
     */
    private void initIsSplitDel() {
        pay_type = customerBean.currentDineRecord.pay_type;
        int status = customerBean.currentDineRecord.status;
        // Only pay_type 1 with status 4 sets this to false; in every other case is_split_del stays
        // null, not false.
        if (pay_type == 1 && status == 4) {
            is_split_del = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CommonFileds.dineChooseFragment = null;

        if (mFloatLayout != null) {
            // removeView throws if the layout is not attached. The exception is only logged so
            // destruction continues.
            try {
                mWindowManager.removeView(mFloatLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
