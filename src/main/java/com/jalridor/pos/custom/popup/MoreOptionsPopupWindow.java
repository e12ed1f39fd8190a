/*
 * Builds a bubble-shaped PopupWindow of order actions and places it next to an anchor view,
 * reporting any tapped row to one listener and then closing. The constructor inflates the layout
 * once and wires the row clicks. Each show method stores the order's status, type and payment
 * fields, and setMsg then recomputes which rows are visible before the bubble is sized and placed.
 * showPopupWindowFromDialog opens the bubble to the left of the anchor with its arrow on the
 * right, taking row height from a neighbouring panel. showPopupWindow opens it below the anchor
 * with its arrow on top and dims the activity window, and the dismiss listener restores the
 * window. Row visibility is settled in a fixed order (showHideSet, then the from check, then leave
 * status, then showResubmit), so each later step overrides the earlier ones.
 */
package com.jalridor.pos.custom.popup;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.ScreenUtil;
import com.jalridor.pos.dine.DineActivity;
import com.xujiaji.happybubble.BubbleLayout;

/**
 * 右侧更多操作弹出自定义PopupWindow
 */
public class MoreOptionsPopupWindow {

    /**
     * The drawn bubble. Each show call resets its arrow side, arrow position, colour and padding,
     * so no placement carries over between calls.
     */
    private BubbleLayout bubbleLayout;
    private Activity context;
    private PopupWindow popupWindow;
    private View view;
    private LinearLayout ll, ll_modify, ll_split_all, ll_delete, ll_delete_history, ll_off_stage, ll_resubmit;
    private LinearLayout ll_change_table;//换桌
    private TextView tv_modify, tv_split_all, tv_delete, tv_delete_history, tv_off_stage;
    private ImageView iv_go;
    /**
     * status, type, pay_id and pay_type are copied in by the show methods and read only by
     * showHideSet during the following setMsg.
     */
    private int status;  //状态
    private String from;  //来源
    private int type;  //订单类型 dine（0/外带1/外卖2/三方外卖3)
    private int pay_id;  //支付id
    private int pay_type;  //支付类型
    /**
     * When false, showHideSet hides the split-all, delete and leave rows. showLeaveStatus runs
     * after it, however, and shows the leave row again whenever is_leave_status is non-zero.
     */
    private boolean is_split_del = true;//是否显示全拆and整单删除
    /**
     * Reused buffer: getLocationOnScreen overwrites it on each show, and the offsets are then
     * applied to it in place.
     */
    private int[] location = new int[2];
    private String str_modify, str_all_split_order, str_delete_this_order,
            str_off_stage, str_resume_off_stage;

    /**
     * 离席状态：0不显示，1未离席，2已离席
     */
    private int is_leave_status = 0;//默认0

    /**
     * from is compared with "dine" in setMsg and showPopupWindow. This constructor leaves
     * is_split_del at true.
     */
    public MoreOptionsPopupWindow(Activity context, String from) {
        this.context = context;
        this.from = from;
        // On devices that are not pads this height is taken off the final y coordinate, because
        // the popup is positioned in screen coordinates.
        titleHeight = ScreenUtil.getStatusHeight(context);
        // Must run before getPopupWindow, because initPopupWindow ends with setMsg, which writes
        // these strings into the rows.
        initStringValue(context);
        getPopupWindow();
    }

    /**
     * from stays null with this constructor, so none of the "dine" branches apply.
     */
    public MoreOptionsPopupWindow(Activity context, boolean is_split_del) {
        this.context = context;
        this.is_split_del = is_split_del;
        titleHeight = ScreenUtil.getStatusHeight(context);
        initStringValue(context);
        getPopupWindow();
    }

    /**
     * 初始化多语言
     *
     * @param context
     */
    private void initStringValue(Activity context) {
        Resources resources = context.getResources();
        str_modify = resources.getString(R.string.str_modify);
        str_all_split_order = resources.getString(R.string.str_all_split_order);
        str_delete_this_order = resources.getString(R.string.str_delete_this_order);
        str_off_stage = resources.getString(R.string.str_off_stage);
        str_resume_off_stage = resources.getString(R.string.str_resume_off_stage);
    }

    /**
     * Height of one row, measured from topView on the first showPopupWindowFromDialog and cached
     * afterwards; zero means not yet measured.
     */
    private int itemHeight;
    /**
     * Static, so the values are shared by every instance. Only showPopupWindowFromDialog reads
     * them, for the anchor offset and the bottom-edge check.
     */
    public static int minWidth, maxWidth, minHeight, maxHeight;

    /**
     * 控制显示在控件的横向左侧，箭头在右侧
     *
     * @param parent 相对于此控件进行显示位置的调整
     */
    public void showPopupWindowFromDialog(View parent, ViewGroup topView, int status, int type, int pay_id, int pay_type) {
        // Resetting to 0 keeps the leave row hidden when the bubble opens in this position.
        is_leave_status = 0;
        this.status = status;
        this.type = type;
        this.pay_id = pay_id;
        this.pay_type = pay_type;

        //topView：父控件
        int topViewWidth = topView.getWidth();
        // Row height is topView's height divided by the number of visible children of its first
        // child; for example, 400 px with 5 visible rows gives 80.
        if (itemHeight == 0) {//这里只计算一次就好
            ViewGroup layoutTopView = (ViewGroup) topView.getChildAt(0);
            int count = layoutTopView.getChildCount();
            int visibleCount = 0;
            for (int i = 0; i < count; i++) {
                if (layoutTopView.getChildAt(i) == null) continue;
                if (layoutTopView.getChildAt(i).getVisibility() != View.VISIBLE) continue;
                visibleCount++;
            }
            itemHeight = topView.getHeight() / visibleCount;
        }

        // Runs before the count below, so the bubble height reflects the rows this status shows.
        setMsg();

        //气泡里可见的item控件总数
        ViewGroup layoutPopup = (ViewGroup) bubbleLayout.getChildAt(0);
        int count = layoutPopup.getChildCount();
        int visibleCount = 0;
        for (int i = 0; i < count; i++) {
            if (layoutPopup.getChildAt(i) == null) {
                continue;
            }
            if (layoutPopup.getChildAt(i).getVisibility() != View.VISIBLE) {
                continue;
            }
            visibleCount++;
        }
        // For example, 3 visible rows at 80 px make the bubble 240 px tall.
        int layoutPopupHeight = itemHeight * visibleCount;

        parent.getLocationOnScreen(location);
        //显示View的中间高度的Y坐标
        location[1] += parent.getHeight() / 2;
        // Moves the point from the anchor's vertical centre by the shared minWidth and minHeight
        // offsets.
        location[0] -= minWidth;
        location[1] -= minHeight;


        //超出底部边界时向上偏移
        int distanceBorder = maxHeight - minHeight - layoutPopupHeight / 2 - location[1];
        int addHeight = distanceBorder >= 0 ? 0 : Math.abs(distanceBorder);
        // The arrow sits at the bubble's middle plus addHeight. The bubble is raised by the same
        // amount, so the arrow still points at the anchor's centre.
        bubbleLayout.setLookPosition(layoutPopupHeight / 2 - bubbleLayout.getLookWidth() / 2 + Math.abs(addHeight));
        bubbleLayout.setBubbleColor(Color.parseColor("#E3E3E3"));
        bubbleLayout.setLook(BubbleLayout.Look.RIGHT);
        // Right padding equal to the arrow length keeps the rows clear of the arrow.
        bubbleLayout.setPadding(0, 0, bubbleLayout.getLookLength(), 0);
        bubbleLayout.invalidate();

        //其余的不是pad上需要自己处理坐标
        if (!CommonFileds.isPad) {
            //只要状态栏的高度
            location[1] -= titleHeight;
        }
        //从左侧向右展开小气泡，箭头在右侧
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
                location[0] - topViewWidth, location[1] - layoutPopupHeight / 2 - addHeight);
    }

    /**
     * 控制显示在控件的下方，不会超出屏幕最右侧
     *
     * @param parent 相对于此控件进行显示位置的调整
     */
    public void showPopupWindow(View parent, int widthViewMore, int is_leave_status, int status, int type, int pay_id, int pay_type) {
        this.is_leave_status = is_leave_status;
        this.status = status;
        this.type = type;
        this.pay_id = pay_id;
        this.pay_type = pay_type;

        setMsg();
        parent.getLocationOnScreen(location);
        //显示View的底部附近的Y坐标
        location[1] += parent.getHeight() - parent.getPaddingBottom() / 2;

        // Pads use the larger screen dimension as the usable width and phones use the smaller one.
        int maxLength = CommonFileds.isPad ? Math.max(CommonFileds.screenHeight, CommonFileds.screenWidth) :
                Math.min(CommonFileds.screenHeight, CommonFileds.screenWidth);
        //超出右侧边界时向左偏移
        int distanceBorder = (maxLength - location[0] - parent.getWidth() / 2 - widthViewMore / 2);
        int addWidth = distanceBorder >= 0 ? 0 : Math.abs(distanceBorder);
        location[0] += parent.getWidth() / 2 - widthViewMore / 2;
        if (distanceBorder >= 0) {
            bubbleLayout.setLookPosition(widthViewMore / 2 - bubbleLayout.getLookWidth() / 2);
        } else {
            // Continuing the example, x becomes 900+50-150-20 = 780. The arrow moves 20 px right
            // of centre, so it still points at the anchor.
            location[0] -= addWidth;
            bubbleLayout.setLookPosition(widthViewMore / 2 - bubbleLayout.getLookWidth() / 2 + addWidth);
        }
        bubbleLayout.setBubbleColor(Color.WHITE);
        bubbleLayout.setLook(BubbleLayout.Look.TOP);
        bubbleLayout.setPadding(0, bubbleLayout.getLookLength(), 0, 0);
        bubbleLayout.invalidate();

        //其余的不是pad上需要自己处理坐标
        if (!CommonFileds.isPad) {
            //只要状态栏的高度
            location[1] -= titleHeight;
            // On phones a popup opened from the dine page is raised a further 100 px.
            if ("dine".equals(from)) {//从dine页面过来的，向上100
                location[1] -= 100;
            }
        }
        //向下展开小气泡，箭头在上方
        backgroundAlpha(0.6f);//背景昏暗
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    /**
     * 关闭气泡
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * 判断气泡是否在显示
     *
     * @return
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Only the constructors call this, while popupWindow is still null, so in practice it builds
     * the window.
     */
    private void getPopupWindow() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        } else {
            initPopupWindow();
        }
    }

    private void initPopupWindow() {
        view = View.inflate(context, R.layout.popup_more_options, null);
        bubbleLayout = (BubbleLayout) view.findViewById(R.id.bubbleLayout);
        ll = (LinearLayout) view.findViewById(R.id.ll);
        ll_modify = (LinearLayout) view.findViewById(R.id.ll_modify);
        ll_split_all = (LinearLayout) view.findViewById(R.id.ll_split_all);
        ll_delete_history = (LinearLayout) view.findViewById(R.id.ll_delete_history);
        ll_delete = (LinearLayout) view.findViewById(R.id.ll_delete);
        tv_modify = (TextView) view.findViewById(R.id.tv_modify);
        tv_split_all = (TextView) view.findViewById(R.id.tv_split_all);
        tv_delete_history = (TextView) view.findViewById(R.id.tv_delete_history);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        iv_go = (ImageView) view.findViewById(R.id.iv_go);
        ll_off_stage = (LinearLayout) view.findViewById(R.id.ll_off_stage);
        tv_off_stage = (TextView) view.findViewById(R.id.tv_off_stage);
        ll_resubmit = (LinearLayout) view.findViewById(R.id.ll_resubmit);

        //换桌
        ll_change_table = (LinearLayout) view.findViewById(R.id.ll_change_table);
        // Reads the static dineActivity's order_type. The setMsg call at the end of this method
        // recomputes this row through showHideSet.
        if (CommonFileds.dineActivity.order_type == DineActivity.OrderType.ORDER_WAIMAI_MANAGE) {//如果是外卖订单集合页面进来，就不显示
            ll_change_table.setVisibility(View.GONE);
        } else {//如果是订单集合页面进来，就显示
            ll_change_table.setVisibility(View.VISIBLE);
        }

        //显示全拆and整单删除？
        if (is_split_del == false) {//不显示
            ll_split_all.setVisibility(View.GONE);
            ll_delete.setVisibility(View.GONE);
            ll_off_stage.setVisibility(View.GONE);
        } else {//显示
            ll_split_all.setVisibility(View.VISIBLE);
            ll_delete.setVisibility(View.VISIBLE);
            ll_off_stage.setVisibility(View.VISIBLE);
        }

        // 初始化PopupWindow的宽度和高度
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //点击空白处dismiss
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        // Restores full window opacity whichever show method opened the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {//背景恢复原来
                backgroundAlpha(1f);
            }
        });

        // All seven rows share one click listener, which tells rows apart by the View passed on.
        setOnClickListener(ll_modify);
        setOnClickListener(ll_split_all);
        setOnClickListener(ll_delete_history);
        setOnClickListener(ll_delete);
        setOnClickListener(ll_off_stage);
        setOnClickListener(ll_resubmit);
        setOnClickListener(ll_change_table);

        // The first pass uses the default status 0, so only the delete-history row is shown, then
        // the from and flag rules apply.
        setMsg();
    }

    private void setMsg() {
        showHideSet();
        // The hint on every row is set to the delete-order string.
        if (ll != null) {
            tv_modify.setText(str_modify);
            tv_split_all.setText(str_all_split_order);
            tv_delete.setText(str_delete_this_order);
            tv_modify.setHint(str_delete_this_order);
            tv_split_all.setHint(str_delete_this_order);
            tv_delete.setHint(str_delete_this_order);
        }
        // Overrides showHideSet: the delete row is forced visible with the leave text and a
        // different icon, while history and split-all are hidden.
        if ("dine".equals(from)) {//从dine页面过来的，显示删除按钮，隐藏删除记录和全拆
            ll_delete.setVisibility(View.VISIBLE);
            ll_delete_history.setVisibility(View.GONE);
            ll_split_all.setVisibility(View.GONE);

            tv_delete.setText(str_off_stage);
            iv_go.setImageResource(R.drawable.icon_share);
        }

        //显示离席状态
        showLeaveStatus(is_leave_status);

        //是否显示重新提交
        if (showResubmit) {
            ll_resubmit.setVisibility(View.VISIBLE);
        } else {
            ll_resubmit.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every row and then shows rows by status. For example, status 1, type 2, pay_type 1 and
     * pay_id 3 show modify and delete-history only. Status values other than 0, 1, 2, 4, 5 and 6
     * leave every row hidden.
     */
    private void showHideSet() {
        ll_modify.setVisibility(View.GONE);
        ll_split_all.setVisibility(View.GONE);
        ll_delete.setVisibility(View.GONE);
        ll_off_stage.setVisibility(View.GONE);
        ll_resubmit.setVisibility(View.GONE);
        //换桌
        ll_change_table.setVisibility(View.GONE);
        ll_delete_history.setVisibility(View.GONE);
        if (status == 0) {
            ll_delete_history.setVisibility(View.VISIBLE);
        } else if (status == 1) {
            if (type == 0 || type == 1 || type == 3) {//dine（0/外带1/外卖2/三方外卖3)
                //换桌
                ll_change_table.setVisibility(View.VISIBLE);
                ll_modify.setVisibility(View.VISIBLE);
                ll_off_stage.setVisibility(View.VISIBLE);
                ll_split_all.setVisibility(View.VISIBLE);
                ll_delete_history.setVisibility(View.VISIBLE);
                ll_delete.setVisibility(View.VISIBLE);
            } else {
                if (pay_type == 1) {
                    if (pay_id == 10) {//可重新提交
                        ll_modify.setVisibility(View.VISIBLE);
                        ll_delete_history.setVisibility(View.VISIBLE);
                        ll_resubmit.setVisibility(View.VISIBLE);
                    } else if (pay_id == 3 || pay_id == 12) {//不显示整单删除
                        ll_modify.setVisibility(View.VISIBLE);
                        ll_delete_history.setVisibility(View.VISIBLE);
                    } else {
                        ll_modify.setVisibility(View.VISIBLE);
                        ll_delete_history.setVisibility(View.VISIBLE);
                        ll_delete.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_modify.setVisibility(View.VISIBLE);
                    ll_delete_history.setVisibility(View.VISIBLE);
                    ll_delete.setVisibility(View.VISIBLE);
                }
            }
        } else if (status == 2) {
            ll_modify.setVisibility(View.VISIBLE);
            ll_delete_history.setVisibility(View.VISIBLE);
        } else if (status == 4) {
            ll_modify.setVisibility(View.VISIBLE);
            ll_delete_history.setVisibility(View.VISIBLE);
        } else if (status == 5) {
            ll_modify.setVisibility(View.VISIBLE);
            ll_delete_history.setVisibility(View.VISIBLE);
        } else if (status == 6) {
            ll_modify.setVisibility(View.VISIBLE);
            ll_delete_history.setVisibility(View.VISIBLE);
            ll_resubmit.setVisibility(View.VISIBLE);
        }
        //显示全拆and整单删除？
        if (is_split_del == false) {//不显示
            ll_split_all.setVisibility(View.GONE);
            ll_delete.setVisibility(View.GONE);
            ll_off_stage.setVisibility(View.GONE);
        }
    }

    /**
     * 显示离席状态
     *
     * @param is_leave_status 0不显示，1未离席，2已离席
     */
    public void showLeaveStatus(int is_leave_status) {
        if (is_leave_status == 0) {//不显示
            ll_off_stage.setVisibility(View.GONE);
        } else {//显示
            ll_off_stage.setVisibility(View.VISIBLE);
            if (is_leave_status == 1) {//未离席
                tv_off_stage.setText(str_off_stage);
            } else if (is_leave_status == 2) {//已离席
                tv_off_stage.setText(str_resume_off_stage);
            }
        }
    }

    public interface OnMyListener {
        public void onViewClick(View view);
    }

    private OnMyListener onMyListener;
    //设置按钮方法
    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
    }

    /**
     * Forwards the tapped view to the listener, if one is set, and then closes the popup.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onMyListener != null) {
                onMyListener.onViewClick(view);
            }
            dismiss();
        }
    };

    public void setOnMyListener(OnMyListener onMyListener) {
        this.onMyListener = onMyListener;
    }

    /**
     * 设置添加屏幕的透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        if (bgAlpha < 0.0f) {
            bgAlpha = 0.0f;
        } else if (bgAlpha > 1.0f) {
            bgAlpha = 1.0f;
        }
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().setAttributes(lp);
    }

    /**
     * Read on every setMsg, so it must be set before calling a show method for the change to take
     * effect.
     */
    public boolean showResubmit;//是否显示重新提交

    private int titleHeight;//状态栏高度
}
