/*
 * Shows the progress of three data updates that run one after another (goods, staff, coupons), one
 * row per update, plus a close icon and a retry button. The dialog does not start any update
 * itself: the caller reports each result through setLoadStatus, and can report goods progress
 * through updateGoodsUploadProgress. Each call moves the next still-failed row into its
 * in-progress state. When no row is left to run, the button becomes either a retry button or a
 * disabled "complete" label. The complete state fires a delayed handler message that calls
 * loadSuccess and dismisses the dialog. The three failure flags are shared by every method and are
 * handed to the listener on close and retry.
 */
package com.jalridor.pos.custom.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;

/**
 * 询问刷新POS数据的dialog
 */
public class AskDataDialog extends MyDialog {
    //更新成功后延时关闭
    private long closeTime = 1000;//1s
    //更新结果
    private boolean isOneFail = true;//是否获取商品数据失败
    /**
     * The three flags start true, meaning "not yet succeeded". A row is run or re-run only while
     * its flag is true, and only setLoadStatus clears a flag. The no-argument reset() sets all
     * three back to true.
     */
    private boolean isTwoFail = true;//是否获取员工数据失败
    private boolean isThreeFail = true;//是否获取优惠券数据失败

    /**
     * Rows 1 to 3 pair an icon (progress, success or fail) with a status text. tv_update is the
     * shared retry/status button.
     */
    private ImageView iv_close, iv1, iv2, iv3;
    private TextView tv1, tv2, tv3, tv_update;

    //string
    private String str_update_goods;//更新商品
    private String str_update_checker;//更新员工
    private String str_update_coupon;//更新优惠券
    private String str_complete;//完成
    private String str_update_ing;//更新中
    private String str_wait_unpdate;//等待更新
    private String str_please_wait;//请稍等
    private String str_update_failed;//更新失败
    private String str_update_complete;//更新成功
    private String str_try_again;//尝试重新更新
    private String str_bad_net;//网络不佳
    private String str_update_progress;//更新进度

    /**
     * These are the three text colours the rows switch between: normal text, waiting text, and the
     * fail colour used for red error rows.
     */
    private int color_FF3B30;
    private int color_3F3F3F;
    private int color_777777;

    /**
     * This Activity is needed by CommonUtils.isCanShow and by the ripple helper.
     */
    private Activity context;

    /**
     * Strings and colours are read once here so the many status texts below can be built by plain
     * concatenation.
     */
    public AskDataDialog(Activity context) {
        super(context);
        this.context = context;

        Resources res = context.getResources();
        str_update_goods = res.getString(R.string.str_update_goods);
        str_update_checker = res.getString(R.string.str_update_checker);
        str_update_coupon = res.getString(R.string.str_update_coupon);
        str_complete = res.getString(R.string.str_complete);
        str_update_ing = res.getString(R.string.str_update_ing);
        str_wait_unpdate = res.getString(R.string.str_wait_unpdate);
        str_please_wait = res.getString(R.string.str_please_wait);
        str_update_failed = res.getString(R.string.str_update_failed);
        str_update_complete = res.getString(R.string.str_update_complete);
        str_try_again = res.getString(R.string.str_try_again);
        str_bad_net = res.getString(R.string.str_bad_net);
        str_update_progress = res.getString(R.string.str_update_progress);

        color_FF3B30 = res.getColor(R.color.color_FF3B30);
        color_3F3F3F = res.getColor(R.color.color_3F3F3F);
        color_777777 = res.getColor(R.color.color_777777);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ask_data);

        iv_close = findViewById(R.id.iv_close);
        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        iv3 = findViewById(R.id.iv3);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv_update = findViewById(R.id.tv_update);

        setOnClickListener(iv_close);
        setOnClickListener(tv_update);

        // showDialog's reset() returns early on the first show because the views are not found
        // until now, so this call is what puts the rows into their initial state.
        reset();

        setWindow();
    }

    /**
     * 设置监听
     */
    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);

        // Every clickable view except the close icon gets the ripple effect.
        if (view != iv_close) {
            CommonUtils.setWaterRippleForView(context, view);
        }
    }

    /**
     * The goods flag has no getter. These two let a caller see which later stages are still
     * unfinished.
     */
    public boolean isTwoFail() {
        return isTwoFail;
    }

    public boolean isThreeFail() {
        return isThreeFail;
    }

    private void reset() {
        // Before onCreate has run, the views are null. Skipping here makes it safe to call from
        // showDialog and dismiss at any time.
        if (iv1 == null) return;
        isOneFail = true;
        isTwoFail = true;
        isThreeFail = true;

        //正在更新商品
        iv1.setVisibility(View.VISIBLE);
        iv1.setImageResource(R.drawable.bg_progress);
        tv1.setTextColor(color_3F3F3F);
        tv1.setText(str_update_goods + "（" + str_update_ing + "...）");

        //等待更新员工
        iv2.setVisibility(View.INVISIBLE);
        tv2.setTextColor(color_777777);
        tv2.setText(str_update_checker + "（" + str_wait_unpdate + "）");

        //等待更新优惠券
        iv3.setVisibility(View.INVISIBLE);
        tv3.setTextColor(color_777777);
        tv3.setText(str_update_coupon + "（" + str_wait_unpdate + "）");

        //按钮
        tv_update.setClickable(false);
        // The button is disabled while an update is running. It only becomes clickable again in
        // the retry state chosen by setLoadStatus.
        tv_update.setText(str_update_ing + "，" + str_please_wait + "...");
        tv_update.setBackgroundResource(R.drawable.bg_c1c1c1);
    }

    /**
     * 再次重置状态
     */
    public void reset(MyType dataType) {
        // Restarts only the given stage. A goods restart also sends failed staff and coupon rows
        // back to "waiting", while rows that already succeeded keep their completed text. A null
        // type changes no row but still disables the button.
        if (dataType == MyType.FIRST) {
            //更新商品
            updateViewIng(iv1, tv1, str_update_goods);

            if (isTwoFail) {
                //等待再次更新员工
                iv2.setVisibility(View.INVISIBLE);
                tv2.setTextColor(color_777777);
                tv2.setText(str_update_checker + "（" + str_wait_unpdate + "）");
            }

            if (isThreeFail) {
                //等待再次更新优惠券
                iv3.setVisibility(View.INVISIBLE);
                tv3.setTextColor(color_777777);
                tv3.setText(str_update_coupon + "（" + str_wait_unpdate + "）");
            }
        } else if (dataType == MyType.SECOND) {
            //更新员工
            updateViewIng(iv2, tv2, str_update_checker);
        } else if (dataType == MyType.THIRD) {
            //更新优惠券
            updateViewIng(iv3, tv3, str_update_coupon);
        }

        //按钮
        tv_update.setClickable(false);
        // The button is disabled even when the retried stage is SECOND or THIRD, so the user
        // cannot retry twice before a result arrives.
        tv_update.setText(str_update_ing + "，" + str_please_wait + "...");
        tv_update.setBackgroundResource(R.drawable.bg_c1c1c1);
    }

    /**
     * 更新中
     */
    private void updateViewIng(ImageView iv, TextView tv, String msg) {
        // This gives the same in-progress look that reset() gives row 1: progress image, normal
        // colour and the "updating..." suffix.
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(R.drawable.bg_progress);
        tv.setTextColor(color_3F3F3F);
        tv.setText(msg + "（" + str_update_ing + "...）");
    }

    /**
     * 更新商品的进度
     */
    public void updateGoodsUploadProgress(int current, int all) {
        // This overwrites row 1's text and does nothing while the dialog is hidden. For example,
        // current 3 and all 10 put the progress label followed by "3/10" in the brackets. The
        // values are not checked.
        if (isShowing()) {
            tv1.setText(str_update_goods + "（" + str_update_progress + current + "/" + all + "）");
        }
    }

    /**
     * 监听请求动作后的结果
     */
    public void setLoadStatus(MyType myType, boolean isSuccess, String msg) {
        // Results that arrive after the dialog has been dismissed are dropped. Because dismiss
        // also resets the flags, a late result cannot change the next showing.
        if (!isShowing()) return;

        if (myType == null) return;

        // Any non-null type that is neither FIRST nor SECOND falls to the final else and is
        // treated as the coupon result.
        if (myType == MyType.FIRST) {
            //更新商品的状态
            iv1.setVisibility(View.VISIBLE);
            if (isSuccess) {
                isOneFail = false;
                iv1.setImageResource(R.drawable.icon_success);
                tv1.setTextColor(color_3F3F3F);
                tv1.setText(str_update_goods + "（" + str_complete + "）");
            } else {
                isOneFail = true;
                iv1.setImageResource(R.drawable.icon_fail);
                tv1.setTextColor(color_FF3B30);
                // The error message is shown only when it has non-blank text, and it is shown
                // trimmed. A null or blank message leaves just the "failed" label.
                if (msg != null && msg.trim().length() > 0) {
                    tv1.setText(str_update_goods + "（" + str_update_failed + "：" + msg.trim() + "）");
                } else {
                    tv1.setText(str_update_goods + "（" + str_update_failed + "）");
                }
            }

            // The stages chain in order: after goods, staff is started if it still needs it,
            // otherwise coupons. Only when both later stages have succeeded is the final state
            // decided, and then it is decided by the goods result alone.
            if (isTwoFail) {
                //继续更新员工
                iv2.setVisibility(View.VISIBLE);
                iv2.setImageResource(R.drawable.bg_progress);
                tv2.setTextColor(color_3F3F3F);
                tv2.setText(str_update_checker + "（" + str_update_ing + "...）");

                //按钮
                tv_update.setClickable(false);
                tv_update.setText(str_update_ing + "，" + str_please_wait + "...");
                tv_update.setBackgroundResource(R.drawable.bg_c1c1c1);
            } else if (isThreeFail) {
                //继续更新优惠券
                iv3.setVisibility(View.VISIBLE);
                iv3.setImageResource(R.drawable.bg_progress);
                tv3.setTextColor(color_3F3F3F);
                tv3.setText(str_update_coupon + "（" + str_update_ing + "...）");

                //按钮
                tv_update.setClickable(false);
                tv_update.setText(str_update_ing + "，" + str_please_wait + "...");
                tv_update.setBackgroundResource(R.drawable.bg_c1c1c1);
            } else {
                //不用更新了
                if (isSuccess) {
                    tv_update.setClickable(false);
                    tv_update.setText(str_update_complete);
                    tv_update.setBackgroundResource(R.drawable.bg_c1c1c1);
                    // Message 1 is the auto-close. After closeTime milliseconds the handler
                    // reports loadSuccess and dismisses.
                    handler.sendEmptyMessageDelayed(1, closeTime);
                } else {
                    tv_update.setClickable(true);
                    tv_update.setText(str_try_again);
                    tv_update.setBackgroundResource(R.drawable.bg_ffa718);
                }
            }
        } else if (myType == MyType.SECOND) {
            //更新员工的状态
            iv2.setVisibility(View.VISIBLE);
            if (isSuccess) {
                isTwoFail = false;
                iv2.setImageResource(R.drawable.icon_success);
                tv2.setTextColor(color_3F3F3F);
                tv2.setText(str_update_checker + "（" + str_complete + "）");
            } else {
                isTwoFail = true;
                iv2.setImageResource(R.drawable.icon_fail);
                tv2.setTextColor(color_FF3B30);
                if (msg != null && msg.trim().length() > 0) {
                    tv2.setText(str_update_checker + "（" + str_update_failed + "：" + msg.trim() + "）");
                } else {
                    tv2.setText(str_update_checker + "（" + str_update_failed + "）");
                }
            }

            // After staff, coupons run next if they have not succeeded. Otherwise the result
            // depends on goods and staff both having succeeded.
            if (isThreeFail) {
                //继续更新优惠券
                iv3.setVisibility(View.VISIBLE);
                iv3.setImageResource(R.drawable.bg_progress);
                tv3.setTextColor(color_3F3F3F);
                tv3.setText(str_update_coupon + "（" + str_update_ing + "...）");

                //按钮
                tv_update.setClickable(false);
                tv_update.setText(str_update_ing + "，" + str_please_wait + "...");
                tv_update.setBackgroundResource(R.drawable.bg_c1c1c1);
            } else {
                //不用更新了
                if (isOneFail) {
                    //重试
                    tv_update.setClickable(true);
                    // Goods failed earlier, so the dialog offers a retry even when this staff
                    // update succeeded.
                    tv_update.setText(str_try_again);
                    tv_update.setBackgroundResource(R.drawable.bg_ffa718);
                } else {
                    // Goods is already done and coupons are done, so this staff result alone
                    // decides between auto-close and retry.
                    if (isSuccess) {
                        //全部成功
                        tv_update.setClickable(false);
                        tv_update.setText(str_update_complete);
                        tv_update.setBackgroundResource(R.drawable.bg_c1c1c1);
                        handler.sendEmptyMessageDelayed(1, closeTime);
                    } else {
                        //重试
                        tv_update.setClickable(true);
                        tv_update.setText(str_try_again);
                        tv_update.setBackgroundResource(R.drawable.bg_ffa718);
                    }
                }
            }
        } else {
            //更新优惠券的状态
            iv3.setVisibility(View.VISIBLE);
            // Coupons are the last stage, so this branch always ends the run with either a retry
            // button or the complete state.
            if (isSuccess) {
                isThreeFail = false;
                iv3.setImageResource(R.drawable.icon_success);
                tv3.setTextColor(color_3F3F3F);
                tv3.setText(str_update_coupon + "（" + str_complete + "）");
            } else {
                isThreeFail = true;
                iv3.setImageResource(R.drawable.icon_fail);
                tv3.setTextColor(color_FF3B30);
                if (msg != null && msg.trim().length() > 0) {
                    tv3.setText(str_update_coupon + "（" + str_update_failed + "：" + msg.trim() + "）");
                } else {
                    tv3.setText(str_update_coupon + "（" + str_update_failed + "）");
                }
            }

            // Example: goods succeeded, staff failed, coupons succeeded. isTwoFail is true, so the
            // retry button shows, and a tap sends tryAgain(false, true, false).
            if (isOneFail || isTwoFail) {
                //重试
                tv_update.setClickable(true);
                tv_update.setText(str_try_again);
                tv_update.setBackgroundResource(R.drawable.bg_ffa718);
            } else {
                // Complete only when all three flags are false. Because a success here has just
                // cleared isThreeFail, this is the same as testing isSuccess.
                if (isSuccess) {
                    tv_update.setClickable(false);
                    tv_update.setText(str_update_complete);
                    tv_update.setBackgroundResource(R.drawable.bg_c1c1c1);
                    handler.sendEmptyMessageDelayed(1, closeTime);
                } else {
                    //重试
                    tv_update.setClickable(true);
                    tv_update.setText(str_try_again);
                    tv_update.setBackgroundResource(R.drawable.bg_ffa718);
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // reset() runs after every dismiss, so the next show starts with all three flags true and
        // retries everything. A close during the auto-close delay reports the finished update
        // now, so the pending message cannot dismiss a later showing.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
            if (onListener != null) {
                onListener.loadSuccess();
            }
        }
        // A message already handled by handleMessage is no longer queued, so the hasMessages check
        // above cannot fire loadSuccess a second time on an auto-close.
        super.dismiss();
        reset();
    }

    //页面展示
    public void showDialog() {
        // If CommonUtils.isCanShow refuses, the dialog stays hidden and its state is untouched.
        if (!CommonUtils.isCanShow(context, this)) return;

        reset();
        this.show();
    }

    /**
     * With no listener set, clicks and auto-close still dismiss the dialog, but nothing is
     * reported.
     */
    private OnMyListener onListener = null;

    private void setWindow() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The width is a fixed fraction of the screen width. For example, 1920 px / 2.5 = 768 px.
        lp.width = (int) (CommonFileds.screenWidth / 2.5);
        dialogWindow.setAttributes(lp);

        setCanceledOnTouchOutside(false);
        // Back and outside touches cannot close the dialog. Only the close icon or the auto-close
        // can dismiss it.
        setCancelable(false);

        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) { // 根据按钮的ID来区分是哪个按钮被点击
                case R.id.iv_close:
                    if (onListener != null) {
                        // The flags are passed before dismiss() runs, because dismiss resets them
                        // all to true.
                        onListener.close(isOneFail, isTwoFail, isThreeFail);
                    }
                    dismiss();
                    break;
                case R.id.tv_update: {
                    if (onListener != null) {
                        // Retry only informs the listener. The dialog stays open, and the caller
                        // is expected to restart stages through reset(MyType) and report results
                        // again.
                        onListener.tryAgain(isOneFail, isTwoFail, isThreeFail);
                    }
                    break;
                }
            }
        }
    };

    public void setOnMyListener(OnMyListener onMyListener) {
        this.onListener = onMyListener;
    }

    /**
     * close fires on the close icon, tryAgain fires on the retry button, and loadSuccess fires
     * once when a fully successful run ends, whether by the delay or by closing early.
     */
    public interface OnMyListener {
        void close(boolean isOneFail, boolean isTwoFail, boolean isThreeFail);

        void tryAgain(boolean isOneFail, boolean isTwoFail, boolean isThreeFail);

        void loadSuccess();
    }

    /**
     * This handler is created with the no-argument constructor, so it is bound to the Looper of
     * the thread that builds the dialog. It ignores msg.what because only message 1 is ever sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (onListener != null) {
                onListener.loadSuccess();
            }
            dismiss();
        }
    };

    /**
     * FIRST, SECOND and THIRD select the goods, staff and coupon rows, in their run order.
     */
    public enum MyType {
        FIRST, SECOND, THIRD
    }
}
