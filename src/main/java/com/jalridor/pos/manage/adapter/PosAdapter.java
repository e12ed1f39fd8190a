/*
 * Shows each POS terminal record as a card in a RecyclerView grid and routes the card's buttons to
 * the owning fragment and activity. onBindViewHolder picks a label and a layout for each terminal
 * type: setViewValue for types that can be operated, setUnSupportView for terminal and queue
 * machines, setUnknownType otherwise. It then fills the offline-order/IP line from the fragment's
 * shared state. Clicks go to toOpenPos, to the fragment's close routines or to dialogs held by
 * ManageActivity. Global state in CommonFileds (currentPos, currentStore, manageActivity) is read
 * while binding and written when an open must wait for the daily data update.
 */
package com.jalridor.pos.manage.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.db.impl.DBPosUtils;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.ManageLeftBean;
import com.jalridor.pos.manage.bean.PosBean;
import com.jalridor.pos.manage.fragment.manageFra.PosFragment;

import java.util.ArrayList;
import java.util.List;

public class PosAdapter extends RecyclerView.Adapter<PosAdapter.StoreViewHolder> {

    /**
     * Host activity; it supplies resources and owns the shared dialogs (posSettingDialog,
     * uploadLocalOrderDialog) and the manage fragment used to switch tabs.
     */
    private ManageActivity context;
    /**
     * Fragment that performs the real open/close work; its sb text and localModeOrders list are
     * also read during binding.
     */
    private PosFragment fragment;
    /**
     * Backing list, held by reference rather than copied, so changes made by the caller show up
     * after a notify call; updatePosCashSum mutates entries in place.
     */
    private ArrayList<PosBean> posBeans;
    private Resources res;

    private String str_tips4;
    private String str_sure_close_pos;
    private String str_tips19;
    private String str_tips19_1;
    private String str_local_order;

    /**
     * Shared by every view holder: each card gets the fixed width and equal margins passed to the
     * constructor.
     */
    private LinearLayout.LayoutParams itemParams;

    private int color_FFFFFF;
    private int color_3F3F3F;
    private int color_FF3B30;

    private String str_last_close_date;// 上一次关账日期
    private String str_cash_surplus;// "现金余额"
    private String str_user;// "用户"
    private String str_use_date;// "启用时间"
    /**
     * Captured once when the adapter is built, so later changes to the store's currency are not
     * reflected until a new adapter is made.
     */
    private String str_rmb_flag;// 货币标志

    private String str_manager_machine;// "管理台"
    private String str_nummachine;//排队机
    private String str_automat;// "自动售卖机"
    private String str_for_here;// "堂食"
    private String str_unknown;// "未知"
    private String str_kitchen;// "后厨打印"
    private String str_follow;// "前台单据打印"
    private String str_pos;// "收银台"
    private String str_terminal;// "管理台（终端操作）"
    private String str_desktop_customer_service;// "桌面客服"
    private String str_not_currently_supported;// "目前不支持"

    private String str_new_dialogue;// "新开对话"
    private String str_restart;// "重启"
    private String str_close2;// "关闭"

    private String str_using;// "使用中"
    private String str_unused;// "未使用"

    /**
     * Resolves all strings and colours up front so binding never hits Resources; itemWidth and
     * itemSpacing are pixel values for each card and the gap around it.
     */
    public PosAdapter(ManageActivity context, PosFragment fragment, ArrayList<PosBean> posBeans, int itemWidth, int itemSpacing) {
        this.context = context;
        this.fragment = fragment;
        this.posBeans = posBeans;
        res = context.getResources();

        str_tips4 = res.getString(R.string.str_tips4);
        str_sure_close_pos = res.getString(R.string.str_sure_close_pos);
        str_tips19 = res.getString(R.string.str_tips19);
        str_tips19_1 = res.getString(R.string.str_tips19_1);
        str_local_order = res.getString(R.string.str_local_order);

        // Only the width is fixed; height wraps content so cards with or without the optional info
        // rows can differ in height.
        itemParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(itemSpacing, itemSpacing, itemSpacing, itemSpacing);

        color_FFFFFF = res.getColor(R.color.color_FFFFFF);
        color_3F3F3F = res.getColor(R.color.color_3F3F3F);
        color_FF3B30 = res.getColor(R.color.color_FF3B30);

        str_last_close_date = res.getString(R.string.str_last_close_date);
        str_cash_surplus = res.getString(R.string.str_cash_surplus);
        str_user = res.getString(R.string.str_user);
        str_use_date = res.getString(R.string.str_use_date);
        // Falls back to an empty prefix when there is no current store or currency, so cash
        // amounts are still shown, just without a symbol.
        if (CommonFileds.currentStore != null && CommonFileds.currentStore.currency1 != null) {
            str_rmb_flag = CommonFileds.currentStore.currency1.trim();
        } else {
            str_rmb_flag = "";
        }

        str_manager_machine = res.getString(R.string.str_manager_machine);
        str_nummachine = res.getString(R.string.str_nummachine);
        str_automat = res.getString(R.string.str_automat);
        str_for_here = res.getString(R.string.str_for_here);
        str_unknown = res.getString(R.string.str_unknown);
        str_kitchen = res.getString(R.string.str_kitchen);
        str_follow = res.getString(R.string.str_follow);
        str_pos = res.getString(R.string.str_pos);
        str_terminal = res.getString(R.string.str_terminal);
        str_desktop_customer_service = res.getString(R.string.str_desktop_customer_service);
        str_not_currently_supported = res.getString(R.string.str_not_currently_supported);

        str_new_dialogue = res.getString(R.string.str_new_dialogue);
        str_restart = res.getString(R.string.str_restart);
        str_close2 = res.getString(R.string.str_close2);

        str_using = res.getString(R.string.str_using);
        str_unused = res.getString(R.string.str_unused);
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pos_item, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StoreViewHolder vh, final int position) {
        final PosBean posBean = posBeans.get(position);
        // A null or blank name clears the field instead of leaving a recycled card's old name.
        if (posBean.pos_name != null && posBean.pos_name.trim().length() > 0) {
            vh.tv_name.setText(posBean.pos_name.trim());
        } else {
            vh.tv_name.setText("");
        }
        vh.s_switch.setChecked(posBean.is_switch_on);
        // Type flags are tested in a fixed priority order, so a bean with several flags set shows
        // only the first match, e.g. is_printer=1 and is_cashier=1 is shown as kitchen printer.
        if (posBean.is_printer == 1) {
            vh.tv_type.setText(str_kitchen);
            setViewValue(vh, posBean, str_new_dialogue, str_restart, str_close2);
        } else if (posBean.is_follow == 1) {
            vh.tv_type.setText(str_follow);
            setViewValue(vh, posBean, str_new_dialogue, str_restart, str_close2);
        } else if (posBean.is_cashier == 1) {
            vh.tv_type.setText(str_pos);
            setViewValue(vh, posBean, str_new_dialogue, str_restart, str_close2);
        } else if (posBean.is_tangshi == 1) {
            vh.tv_type.setText(str_for_here);
            setViewValue(vh, posBean, str_new_dialogue, str_restart, str_close2);
        } else if (posBean.is_vending_machine == 1) {
            vh.tv_type.setText(str_automat);
            setViewValue(vh, posBean, str_new_dialogue, str_restart, str_close2);
        } else if (posBean.is_terminal == 1) {
            vh.tv_type.setText(str_terminal);
            setUnSupportView(vh, posBean);
        } else if (posBean.is_manager == 1) {
            vh.tv_type.setText(str_manager_machine);
            setViewValue(vh, posBean, str_new_dialogue, str_restart, str_close2);
        } else if (posBean.is_customerservice == 1) {
            vh.tv_type.setText(str_desktop_customer_service);
            setViewValue(vh, posBean, str_new_dialogue, str_restart, str_close2);
        } else if (posBean.is_nummachine == 1) {
            vh.tv_type.setText(str_nummachine);
            setUnSupportView(vh, posBean);
        } else {
            setUnknownType(vh, str_unknown);
        }
        // Only the card for the terminal this device is currently running gets the extra suffix
        // and local-order count. For example, with is_cashier=1, sb holding "A" and two local
        // orders, the type reads the cashier label followed by "(A)" and the line below shows the
        // local-order label and 2 in red.
        if (CommonFileds.currentPos != null && CommonFileds.currentPos.pos_id == posBean.pos_id) {
            if (posBean.is_cashier == 1 || posBean.is_tangshi == 1) {// 收银员或堂食
                if (fragment.sb.length() > 0) {
                    // Appended after the type text was set above, so the order of these calls
                    // matters; binding again resets the text first, so the suffix does not pile
                    // up.
                    vh.tv_type.append("(" + fragment.sb.toString() + ")");
                }
                if (fragment.localModeOrders.size() > 0) {
                    vh.tv_offline_order.setTextColor(color_FF3B30);
                    vh.tv_offline_order.setVisibility(View.VISIBLE);
                    vh.tv_offline_order.setText(str_local_order + " " + fragment.localModeOrders.size());
                } else {
                    setIpMsg(vh, posBean);
                }
            } else {
                // Other cards show their TCP address only while their history status is 1 or 3;
                // statuses 0 and 2 hide the line.
                if (posBean.history_status == 1 || posBean.history_status == 3) {// 继续对话，使用中
                    setIpMsg(vh, posBean);
                } else {
                    vh.tv_offline_order.setVisibility(View.GONE);
                }
            }
        } else {
            if (posBean.history_status == 1 || posBean.history_status == 3) {// 继续对话，使用中
                setIpMsg(vh, posBean);
            } else {
                vh.tv_offline_order.setVisibility(View.GONE);
            }
        }
        // Clicking the line only does something when it is the current terminal's card, a cashier
        // or dine-in type, and local orders exist, which matches when the red count is displayed.
        vh.tv_offline_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonFileds.currentPos != null && CommonFileds.currentPos.pos_id == posBean.pos_id) {
                    if (fragment.localModeOrders.size() > 0) {
                        if (posBean.is_cashier == 1 || posBean.is_tangshi == 1) {// 收银员或堂食
                            context.uploadLocalOrderDialog.showDialog(fragment.localModeOrders);
                        }
                    }
                }
            }
        });
        // The whole row takes the tap because s_switch is made non-clickable in the holder; the
        // flag is flipped on the shared bean, the switch redrawn, and the new value persisted for
        // the bean's store.
        vh.ll_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                posBean.is_switch_on = !posBean.is_switch_on;
                vh.s_switch.setChecked(posBean.is_switch_on);
                DBPosUtils.updatePosBeanSwitchFlag(context, posBean.stores_id, posBean);
            }
        });
        vh.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The more icon is only visible for cashier or dine-in cards with history status
                // 1, so this dialog is reached only from those.
                context.posSettingDialog.showDialog(posBean.pos_id, posBean.pos_history_id, posBean.pos_name);
            }
        });
        vh.tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toOpenPos(posBean, v);
            }
        });
        // Close is routed by type. Printers close directly through the fragment, cashier/dine-in
        // first ask for confirmation with a combined message, and vending, manager and
        // customer-service terminals call closePos with null, 0 and false. Anything else just
        // shows the not-supported toast.
        vh.tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posBean.is_printer == 1 || posBean.is_follow == 1) {// 厨房打印机或前台单据打印机
                    fragment.closePrinterPos(posBean);
                } else if (posBean.is_cashier == 1 || posBean.is_tangshi == 1) {// 收银员或堂食
                    fragment.closeCashierDialog.showDialog(posBean, str_tips4 + "，" + str_sure_close_pos);
                } else if (posBean.is_vending_machine == 1 || posBean.is_manager == 1 || posBean.is_customerservice == 1) {//自动售卖机或管理台或桌面客服
                    fragment.closePos(posBean, null, 0, false);
                } else {
                    MyToast.showToastInCenter(context, str_not_currently_supported);
                }
            }
        });
    }

    /**
     * Decides how to open a terminal from its type and history status. Status 3 (held by another
     * user) is refused with a toast naming that user. For open types, statuses 0 and 2 start a
     * fresh session through a type-specific path, while any other status reopens through
     * openLocalPos. The view argument is only kept so an open deferred by the update check can be
     * resumed.
     */
    public void toOpenPos(PosBean posBean, View view) {
        if (posBean.history_status == 3) {// 使用中
            MyToast.showToastInCenter(context, "【" + posBean.pos_history_create_username + "】" + str_using);// "使用中"
            return;
        }
        // Runs after the in-use check, so a refused click leaves the fragment's auto-jump handler
        // alone, but every other path, including deferred and unsupported ones, clears it.
        fragment.removeFromAutoJumpHandler();
        // Printers need no daily-update check and no password; a fresh or idle printer goes
        // straight to openPrinterPos.
        if (posBean.is_printer == 1 || posBean.is_follow == 1) {// 厨房打印机或前台单据打印机
            if (posBean.history_status == 0 || posBean.history_status == 2) {// 0 - 全新，2 - 空闲
                fragment.openPrinterPos(posBean);
            } else {
                fragment.openLocalPos(posBean);
            }
        } else if (posBean.is_vending_machine == 1) {// 自动售卖机
            // If today's data has not been downloaded, the bean and view are parked on the manage
            // activity with isNeedToOpenPos set, and the UI switches to the update tab. Nothing is
            // opened here; resuming is left to whatever reads those fields.
            if (!DataBaseHelper.getInstance(context).isTodayUpdate(context)) {
                CommonFileds.manageActivity.isNeedToOpenPos = true;
                CommonFileds.manageActivity.openPosView = view;
                CommonFileds.manageActivity.clickPosBean = posBean;
                context.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_UPDATE);
                return;
            }
            // Called before currentChecker is read for the password dialog just below.
            CommonUtils.getCurrentCheckerBean(DataBaseHelper.getInstance(context));
            if (posBean.history_status == 0 || posBean.history_status == 2) {// 0 - 全新，2 - 空闲
                // A fresh or idle vending machine needs a password through inputPWDDialog before
                // opening.
                fragment.inputPWDDialog.showDialog(posBean, CommonFileds.currentChecker);
            } else {
                fragment.openLocalPos(posBean);
            }
        } else if (posBean.is_cashier == 1 || posBean.is_tangshi == 1) {// 收银员或堂食
            // Same deferred-open handling as the vending machine branch: pending state is stored
            // and the update tab is selected.
            if (!DataBaseHelper.getInstance(context).isTodayUpdate(context)) {
                CommonFileds.manageActivity.isNeedToOpenPos = true;
                CommonFileds.manageActivity.openPosView = view;
                CommonFileds.manageActivity.clickPosBean = posBean;
                context.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_UPDATE);
                return;
            }
            if (posBean.is_tangshi == 1) {// 堂食的时候，必须要先下载餐桌类目信息
                // Dine-in cannot start without local table categories. A null or empty list shows
                // a prompt and aborts; the store's pos_tangshi value picks which message: 0 gives
                // str_tips19_1, any other value gives str_tips19.
                List<TableCategoryBean> tableCategoryBeans = fragment.getLocalTableCategory();
                if (tableCategoryBeans == null || tableCategoryBeans.size() == 0) {
                    if (CommonFileds.currentStore.pos_tangshi == 0) {
                        fragment.promptDialog.showDialog(str_tips19_1, CommonFileds.DialogType.TYPE_PROMPT);
                    } else {
                        fragment.promptDialog.showDialog(str_tips19, CommonFileds.DialogType.TYPE_PROMPT);
                    }
                    return;
                }
            }
            if (posBean.history_status == 0 || posBean.history_status == 2) {// 0 - 全新，2 - 空闲
                // A fresh or idle cashier/dine-in terminal goes through getCashMsgByPosId instead
                // of opening directly.
                fragment.getCashMsgByPosId(posBean);
            } else {
                fragment.openLocalPos(posBean);
            }
        } else if (posBean.is_manager == 1 || posBean.is_customerservice == 1) {// 管理台或桌面客服
            // Of the manager and customer-service types, only customer service needs today's data
            // update; the manager console opens without the check.
            if (posBean.is_customerservice == 1) {// 桌面客服
                if (!DataBaseHelper.getInstance(context).isTodayUpdate(context)) {
                    CommonFileds.manageActivity.isNeedToOpenPos = true;
                    CommonFileds.manageActivity.openPosView = view;
                    CommonFileds.manageActivity.clickPosBean = posBean;
                    context.getManageFragment().changeTargetButton(ManageLeftBean.LeftItemType.TYPE_UPDATE);
                    return;
                }
            }
            if (posBean.history_status == 0 || posBean.history_status == 2) {// 0 - 全新，2 - 空闲
                // Fresh or idle manager/customer-service terminals open with null and 0 as the
                // extra arguments, the same pair the close path passes.
                fragment.openPos(posBean, null, 0);
            } else {
                fragment.openLocalPos(posBean);
            }
        } else {
            MyToast.showToastInCenter(context, str_not_currently_supported);
        }
    }

    /**
     * Resets the colour to dark grey because a recycled view may still be red from the local-order
     * display; a null or blank address hides the line.
     */
    private void setIpMsg(StoreViewHolder vh, PosBean posBean) {
        vh.tv_offline_order.setTextColor(color_3F3F3F);
        if (posBean.tcp_ipaddr != null && posBean.tcp_ipaddr.trim().length() > 0) {
            vh.tv_offline_order.setVisibility(View.VISIBLE);
            vh.tv_offline_order.setText(posBean.tcp_ipaddr.trim());
        } else {
            vh.tv_offline_order.setVisibility(View.GONE);
        }
    }

    /**
     * Used when no type flag matched: all actions are hidden, the open button is greyed and shows
     * the same text as the type. Close and creator are made INVISIBLE rather than GONE so the card
     * keeps its layout space.
     */
    private void setUnknownType(StoreViewHolder vh, String str) {
        vh.tv_type.setText(str);
        vh.ll_switch.setVisibility(View.GONE);
        vh.iv_more.setVisibility(View.GONE);
        vh.tv_open.setTextColor(color_3F3F3F);
        vh.tv_open.setBackgroundResource(R.drawable.bg_back4);// 灰色背景
        vh.tv_open.setText(str);
        vh.ll_top1.setVisibility(View.GONE);
        vh.ll_top2.setVisibility(View.GONE);
        vh.tv_close.setVisibility(View.INVISIBLE);
        vh.ll_creator.setVisibility(View.INVISIBLE);
    }

    /**
     * Lays out an operable card by history status. Status 0 shows an orange new-session button and
     * no info rows. Status 3 shows a grey in-use button with user and start date. Status 1 shows
     * the continue text, close button and creator. Status 2, or any other value, shows the
     * new-session text with no close. For statuses other than 0 and 3, the last-close date and,
     * where cash control applies, the cash balance rows are shown.
     */
    private void setViewValue(StoreViewHolder vh, PosBean posBean, String newStr, String cntinueStr, String closeStr) {
        vh.tv_close.setText(closeStr);
        if (posBean.history_status == 0) {// 全新
            vh.tv_open.setText(newStr);
            vh.tv_open.setTextColor(color_FFFFFF);
            vh.tv_open.setBackgroundResource(R.drawable.bg_ffa718);// 橘色背景
            vh.ll_top1.setVisibility(View.GONE);
            vh.ll_top2.setVisibility(View.GONE);
            // INVISIBLE, not GONE, keeps the close button and creator row taking space so cards
            // line up regardless of state.
            vh.tv_close.setVisibility(View.INVISIBLE);
            vh.ll_creator.setVisibility(View.INVISIBLE);
        } else if (posBean.history_status == 3) {// 使用中
            vh.tv_open.setTextColor(color_3F3F3F);
            vh.tv_open.setBackgroundResource(R.drawable.bg_back4);// 灰色背景
            vh.tv_open.setText(str_using);
            vh.tv_close.setVisibility(View.INVISIBLE);
            vh.ll_creator.setVisibility(View.INVISIBLE);
            // Each info row is hidden on its own when its value is null or blank, so an in-use
            // card may show zero, one or two rows.
            if (posBean.pos_history_create_username != null && posBean.pos_history_create_username.trim().length() > 0) {
                vh.ll_top1.setVisibility(View.VISIBLE);
                vh.tv_top1_key.setText(str_user);
                vh.tv_top1_value.setText(posBean.pos_history_create_username.trim());
            } else {
                vh.ll_top1.setVisibility(View.GONE);
            }
            if (posBean.open_date != null && posBean.open_date.trim().length() > 0) {
                vh.ll_top2.setVisibility(View.VISIBLE);
                vh.tv_top2_key.setText(str_use_date);
                vh.tv_top2_value.setText(posBean.open_date.trim());
            } else {
                vh.ll_top2.setVisibility(View.GONE);
            }
        } else {// 非全新且非使用中：空闲或继续对话
            vh.tv_open.setTextColor(color_FFFFFF);
            vh.tv_open.setBackgroundResource(R.drawable.bg_ffa718);// 橘色背景
            // Only status 1 exposes the close button, so the close paths are reachable only for
            // terminals with an open session.
            if (posBean.history_status == 1) {// 继续对话
                vh.tv_open.setText(cntinueStr);
                vh.tv_close.setVisibility(View.VISIBLE);
                if (posBean.pos_history_create_username != null && posBean.pos_history_create_username.trim().length() > 0) {
                    vh.ll_creator.setVisibility(View.VISIBLE);
                    vh.tv_creator.setText(posBean.pos_history_create_username.trim());
                } else {
                    vh.ll_creator.setVisibility(View.INVISIBLE);
                }
            } else {// 空闲
                vh.tv_open.setText(newStr);
                vh.tv_close.setVisibility(View.INVISIBLE);
                vh.ll_creator.setVisibility(View.INVISIBLE);
            }
            if (posBean.close_date != null && posBean.close_date.trim().length() > 0) {
                vh.ll_top1.setVisibility(View.VISIBLE);
                vh.tv_top1_key.setText(str_last_close_date);// "上一次关账日期"
                vh.tv_top1_value.setText(posBean.close_date.trim());
            } else {
                vh.ll_top1.setVisibility(View.GONE);
            }
            // The cash balance row needs cash_control == 1 and a cashier, dine-in or vending type.
            // With cash_sum 120.5 it shows the currency prefix followed by
            // CommonUtils.doubleToString(120.5); a printer with cash_control 1 still hides the
            // row.
            if (posBean.cash_control == 1 && (posBean.is_cashier == 1 || posBean.is_tangshi == 1 || posBean.is_vending_machine == 1)) {
                vh.ll_top2.setVisibility(View.VISIBLE);
                vh.tv_top2_key.setText(str_cash_surplus);
                vh.tv_top2_value.setText(str_rmb_flag + CommonUtils.doubleToString(posBean.cash_sum));
            } else {
                vh.ll_top2.setVisibility(View.GONE);
            }
        }
        // The on/off switch row only appears for kitchen printers, matching the flag toggled by
        // the ll_switch click handler.
        if (posBean.is_printer == 1) {// 只有厨房打印显示开关
            vh.ll_switch.setVisibility(View.VISIBLE);
        } else {
            vh.ll_switch.setVisibility(View.GONE);
        }
        // The more button needs both status 1 and a cashier or dine-in type.
        if (posBean.history_status == 1 && (posBean.is_cashier == 1 || posBean.is_tangshi == 1)) {// 继续对话的收银台和堂食才显示该按钮
            vh.iv_more.setVisibility(View.VISIBLE);
        } else {
            vh.iv_more.setVisibility(View.GONE);
        }
    }

    /**
     * Display-only layout for terminal and queue-machine types. It mirrors setViewValue's info
     * rows, but the open button is always grey, reads in-use for statuses 1 and 3 and unused for 0
     * and 2, and close, switch and more stay hidden.
     */
    private void setUnSupportView(StoreViewHolder vh, PosBean posBean) {
        vh.ll_switch.setVisibility(View.GONE);
        vh.iv_more.setVisibility(View.GONE);
        vh.tv_open.setTextColor(color_3F3F3F);
        vh.tv_open.setBackgroundResource(R.drawable.bg_back4);// 灰色背景
        vh.tv_close.setVisibility(View.INVISIBLE);
        if (posBean.history_status == 0) {// 全新
            vh.tv_open.setText(str_unused);// 未使用
            vh.ll_top1.setVisibility(View.GONE);
            vh.ll_top2.setVisibility(View.GONE);
            vh.ll_creator.setVisibility(View.INVISIBLE);
        } else if (posBean.history_status == 3) {// 使用中
            vh.tv_open.setText(str_using);// 使用中
            vh.ll_creator.setVisibility(View.INVISIBLE);
            if (posBean.pos_history_create_username != null && posBean.pos_history_create_username.trim().length() > 0) {
                vh.ll_top1.setVisibility(View.VISIBLE);
                vh.tv_top1_key.setText(str_user);
                vh.tv_top1_value.setText(posBean.pos_history_create_username.trim());
            } else {
                vh.ll_top1.setVisibility(View.GONE);
            }
            if (posBean.open_date != null && posBean.open_date.trim().length() > 0) {
                vh.ll_top2.setVisibility(View.VISIBLE);
                vh.tv_top2_key.setText(str_use_date);
                vh.tv_top2_value.setText(posBean.open_date.trim());
            } else {
                vh.ll_top2.setVisibility(View.GONE);
            }
        } else {// 非全新且非使用中：空闲或继续对话
            // Status 1 reads as in use here, unlike operable types where it offers to continue,
            // because these types cannot be opened from this screen.
            if (posBean.history_status == 1) {// 继续对话
                vh.tv_open.setText(str_using);// 使用中
                if (posBean.pos_history_create_username != null && posBean.pos_history_create_username.trim().length() > 0) {
                    vh.ll_creator.setVisibility(View.VISIBLE);
                    vh.tv_creator.setText(posBean.pos_history_create_username.trim());
                } else {
                    vh.ll_creator.setVisibility(View.INVISIBLE);
                }
            } else {// 空闲
                vh.tv_open.setText(str_unused);// 未使用
                vh.ll_creator.setVisibility(View.INVISIBLE);
            }
            if (posBean.close_date != null && posBean.close_date.trim().length() > 0) {
                vh.ll_top1.setVisibility(View.VISIBLE);
                vh.tv_top1_key.setText(str_last_close_date);// "上一次关账日期"
                vh.tv_top1_value.setText(posBean.close_date.trim());
            } else {
                vh.ll_top1.setVisibility(View.GONE);
            }
            // The cash row condition repeats setViewValue's; the types routed here are none of
            // cashier, dine-in or vending, so on these cards it falls to the hidden branch.
            if (posBean.cash_control == 1 && (posBean.is_cashier == 1 || posBean.is_tangshi == 1 || posBean.is_vending_machine == 1)) {
                vh.ll_top2.setVisibility(View.VISIBLE);
                vh.tv_top2_key.setText(str_cash_surplus);
                vh.tv_top2_value.setText(str_rmb_flag + CommonUtils.doubleToString(posBean.cash_sum));
            } else {
                vh.ll_top2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so onBindViewHolder is never asked to read from it.
        return posBeans == null ? 0 : posBeans.size();
    }

    /**
     * Writes the new balance into the given bean first, so the value is stored even if the card is
     * not refreshed. indexOf finds the bean using equals; when it is not in the list (-1), no
     * notification is sent.
     */
    public void updatePosCashSum(final PosBean posBean, double cashSum) {
        posBean.cash_sum = cashSum;
        final int index = posBeans.indexOf(posBean);
        if (index != -1) {
            // Rebinds just that card, which rebuilds the cash row through setViewValue from the
            // updated cash_sum.
            notifyItemChanged(index);
        }
    }


    /**
     * Inner (non-static) class so it can read the adapter's itemParams and context. Every holder
     * is therefore tied to one adapter instance.
     */
    public class StoreViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;// pos名字
        public TextView tv_offline_order;// 离线的账单
        public TextView tv_type;// 类型
        public LinearLayout ll_switch;// switch布局
        public Switch s_switch;// switch
        public ImageView iv_more;// 更多
        public TextView tv_open;// 打开
        /**
         * The private rows are still set by the adapter methods, since an outer class may access
         * its inner class's private members.
         */
        private LinearLayout ll_top1;// 第一行
        public TextView tv_top1_key;
        public TextView tv_top1_value;
        private LinearLayout ll_top2;// 第二行
        public TextView tv_top2_key;
        public TextView tv_top2_value;
        public TextView tv_close;// 关闭
        /**
         * Root view of the inflated layout_pos_item card.
         */
        public View view;
        private LinearLayout ll_creator;
        public TextView tv_creator;

        public StoreViewHolder(View view) {
            super(view);
            this.view = view;
            // Overrides the layout params that inflation gave the root, giving each card the
            // adapter's fixed width and margins.
            view.setLayoutParams(itemParams);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_offline_order = (TextView) view.findViewById(R.id.tv_offline_order);
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            ll_switch = (LinearLayout) view.findViewById(R.id.ll_switch);
            s_switch = (Switch) view.findViewById(R.id.s_switch);
            iv_more = (ImageView) view.findViewById(R.id.iv_more);
            tv_open = (TextView) view.findViewById(R.id.tv_open);
            ll_top1 = (LinearLayout) view.findViewById(R.id.ll_top1);
            tv_top1_key = (TextView) view.findViewById(R.id.tv_top1_key);
            tv_top1_value = (TextView) view.findViewById(R.id.tv_top1_value);
            ll_top2 = (LinearLayout) view.findViewById(R.id.ll_top2);
            tv_top2_key = (TextView) view.findViewById(R.id.tv_top2_key);
            tv_top2_value = (TextView) view.findViewById(R.id.tv_top2_value);
            tv_close = (TextView) view.findViewById(R.id.tv_close);
            ll_creator = (LinearLayout) view.findViewById(R.id.ll_creator);
            tv_creator = (TextView) view.findViewById(R.id.tv_creator);

            tv_open.setClickable(true);// 可点击
            tv_close.setClickable(true);// 可点击
            // Making the switch non-clickable lets taps fall through to ll_switch, whose listener
            // owns the toggle and the database write.
            s_switch.setClickable(false);// 不可点击
            // Ripple feedback is added only to the three tappable controls; the switch row and
            // offline-order line get none.
            CommonUtils.setWaterRippleForView(context, iv_more);
            CommonUtils.setWaterRippleForView(context, tv_open);
            CommonUtils.setWaterRippleForView(context, tv_close);
        }
    }
}
