/*
 * Runs the management screen: a collapsible left list of feature entries beside a content
 * container (R.id.manage) that shows one child fragment at a time. The constructor builds the list
 * entries from string resources. onCreateView binds them to a ManageLeftAdapter and sizes the side
 * panel. changeButton opens the feature for an entry: it creates the child fragment on first use,
 * or shows it and asks it to reload data, and hides every other created child in the same
 * transaction. The kitchen entry is kept outside the list until showHideKitchenLeftItem inserts
 * it, and resetData tears the children down through a transaction supplied by the caller.
 */
package com.jalridor.pos.manage.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.PermissionConstants;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.WaitDialog;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.adapter.ManageLeftAdapter;
import com.jalridor.pos.manage.bean.ManageLeftBean;
import com.jalridor.pos.manage.fragment.manageFra.ConversationFragment;
import com.jalridor.pos.manage.fragment.manageFra.KitchenFragment;
import com.jalridor.pos.manage.fragment.manageFra.LocalOrderListFragment;
import com.jalridor.pos.manage.fragment.manageFra.MemberManageFragment;
import com.jalridor.pos.manage.fragment.manageFra.OrderListFragment;
import com.jalridor.pos.manage.fragment.manageFra.OrderOnlineFragment;
import com.jalridor.pos.manage.fragment.manageFra.PosFragment;
import com.jalridor.pos.manage.fragment.manageFra.RefundsFragment;
import com.jalridor.pos.manage.fragment.manageFra.StoreManageFragment;
import com.jalridor.pos.manage.fragment.manageFra.UpdateDataFragment;
import com.jalridor.pos.manage.fragment.manageFra.WeightFragment;
import com.jalridor.pos.managermachine.EditMenuActivity;
import com.jalridor.pos.print.MyPrinter;

import java.util.ArrayList;

public class ManageFragment extends BasePosFragment {

    private RelativeLayout re_left;
    public ImageView iv_bt;
    private ListView listView;
    private ManageLeftAdapter adapter;

    /**
     * Layout params of the left panel, changed in place by setView to switch between a weighted
     * width and a fixed collapsed width.
     */
    private LinearLayout.LayoutParams params;
    /**
     * Collapsed panel width in pixels, computed once in initView so that only the toggle button
     * remains visible.
     */
    private int btWidth;
    /**
     * Backs the adapter; the order in which the constructor adds entries is the order they are
     * displayed.
     */
    private ArrayList<ManageLeftBean> items = new ArrayList<>();
    /**
     * Set by the constructor, or taken from CommonFileds.manageActivity in onCreateView when the
     * no-argument constructor was used.
     */
    private ManageActivity context;
    private APIService mAPIService;
    private WaitDialog waitDialog;


    /**
     * Each child fragment field below stays null until its entry is first opened; the remove and
     * hide helpers skip null ones.
     */
    public PosFragment fragmentPos;
    public OrderListFragment fragmentOrderList;
    public ConversationFragment fragmentConversation;
    public RefundsFragment fragmentRefunds;
    public LocalOrderListFragment fragmentLocalOrderList;
    private UpdateDataFragment fragmentUpdateData;
    public OrderListFragment getDiscountFragment;
    public OrderListFragment associateMemberFragment;
    public OrderOnlineFragment orderOnlineFragment;
    public KitchenFragment kitchenFragment;
    public WeightFragment weightFragment;
    public MemberManageFragment memberManageFragment;
    /**
     * Built by the constructor but not added to items; showHideKitchenLeftItem adds it and removes
     * it again.
     */
    public ManageLeftBean kitchenLeftBean;

    public StoreManageFragment storeManageFragment;

    private FragmentManager fragmentManager;
    /**
     * Replaced by a fresh transaction on each changeButton call.
     */
    private FragmentTransaction transaction;

    /**
     * Leaves items empty and leaves context, fragmentManager, mAPIService and waitDialog unset;
     * only context receives a fallback later, in onCreateView.
     */
    public ManageFragment() {

    }

    @SuppressLint("ValidFragment")
    public ManageFragment(ManageActivity context, APIService apiService, WaitDialog waitDialog) {
        this.context = context;
        // The service comes from CommonUtils and the dialog is built here from the activity, so
        // both are shared by every child fragment this class creates.
        this.mAPIService = CommonUtils.getAPIService();
        this.waitDialog = new WaitDialog(context);
        fragmentManager = context.getSupportFragmentManager();

        Resources res= context.getResources();
        // The panel entry is the only one created with its selected flag true, so it is the
        // initial selection.
        items.add(new ManageLeftBean(res.getString(R.string.str_panel), ManageLeftBean.LeftItemType.TYPE_LIST, true));
        items.add(new ManageLeftBean(res.getString(R.string.str_update_data), ManageLeftBean.LeftItemType.TYPE_UPDATE, false));
        items.add(new ManageLeftBean(res.getString(R.string.str_conversation_list), ManageLeftBean.LeftItemType.TYPE_CONVERSATION_LIST, false));
        items.add(new ManageLeftBean(res.getString(R.string.str_order_list), ManageLeftBean.LeftItemType.TYPE_ORDER_LIST, false));

        items.add(new ManageLeftBean(res.getString(R.string.str_associated_member), ManageLeftBean.LeftItemType.TYPE_ASSOCIATE_MEMBER, false));
        items.add(new ManageLeftBean(res.getString(R.string.str_get_discounts), ManageLeftBean.LeftItemType.TYPE_GET_DISCOUNTS, false));
        items.add(new ManageLeftBean(res.getString(R.string.str_member_manage), ManageLeftBean.LeftItemType.TYPE_MEMBER_MANAGE, false));

        items.add(new ManageLeftBean(res.getString(R.string.str_local_order_list), ManageLeftBean.LeftItemType.TYPE_LOCAL_ORDER_LIST, false));
        items.add(new ManageLeftBean(res.getString(R.string.str_order_online), ManageLeftBean.LeftItemType.TYPE_ONLINE, false));
        items.add(new ManageLeftBean(res.getString(R.string.str_refunds), ManageLeftBean.LeftItemType.TYPE_ORDER_REFOUNDS, false));
        items.add(new ManageLeftBean(res.getString(R.string.str_backstage), ManageLeftBean.LeftItemType.TYPE_STORE_MANAGE, false));
        items.add(new ManageLeftBean(res.getString(R.string.str_edit_menu_card), ManageLeftBean.LeftItemType.TYPE_EDIT_MENU, false));

        items.add(new ManageLeftBean(res.getString(R.string.str_weight), ManageLeftBean.LeftItemType.TYPE_WEIGH, false));

        // Kept out of items so the kitchen feature is hidden until showHideKitchenLeftItem(true)
        // enables it.
        kitchenLeftBean = new ManageLeftBean(res.getString(R.string.str_order_kitchen), ManageLeftBean.LeftItemType.TYPE_KITCHEN, false);

    }


    /**
     * Stops pending messages first, on the online and kitchen fragments and on whichever kitchen
     * management activity is registered (the NEW one takes precedence). It then queues removal of
     * every created child on the caller's transaction. Nothing is committed here, so the caller
     * must commit.
     */
    public void resetData(FragmentTransaction transaction) {

        if (orderOnlineFragment != null) {
            orderOnlineFragment.removeMessages();
        }

        if (kitchenFragment != null) {
            kitchenFragment.removeMessages();
        }

        if (CommonFileds.kitchenManagementActivityNEW != null) {
            CommonFileds.kitchenManagementActivityNEW.removeMessages();
        } else  if (CommonFileds.kitchenManagementActivity != null){
            CommonFileds.kitchenManagementActivity.removeMessages();
        }


        removeFragment(transaction, fragmentPos);
        removeFragment(transaction, fragmentUpdateData);
        removeFragment(transaction, fragmentConversation);
        removeFragment(transaction, fragmentOrderList);
        removeFragment(transaction, fragmentLocalOrderList);
        removeFragment(transaction, fragmentRefunds);
        removeFragment(transaction, storeManageFragment);
        removeFragment(transaction, orderOnlineFragment);
        removeFragment(transaction, kitchenFragment);
        removeFragment(transaction, weightFragment);
        removeFragment(transaction, associateMemberFragment);
        removeFragment(transaction, getDiscountFragment);
        removeFragment(transaction, memberManageFragment);
    }


    /**
     * Children are created lazily, so a null fragment simply has nothing to remove.
     */
    private void removeFragment(FragmentTransaction transaction, BasePosFragment fragment) {
        if(fragment == null)
          return;
        transaction.remove(fragment);
    }

    /**
     * Clicks the on-screen row whose entry has the given type, so selection goes through the same
     * listener a user tap would use. Only the first matching entry is used. If that row is
     * scrolled out of view, nothing happens.
     */
    public void getLeftItemClick(ManageLeftBean.LeftItemType type) {
        for(int i=0;i<items.size();i++)
        {
            if(type == items.get(i).type)
            {
                //listView.getFirstVisiblePosition(); 返回的是一屏中可以看到的第一个item 对应的Adapter中的position
                //listView.getLastVisiblePosition(); 返回的是一屏中可以看到的最后一个item 对应的Adapter中的position
                int firstItemIndex = listView.getFirstVisiblePosition();
                // These are adapter positions, while getChildAt counts only attached rows. For
                // example, with first visible 3 and a match at i = 5, the child index is 2.
                int lastItemIndex = listView.getLastVisiblePosition();
                if(i < firstItemIndex || i > lastItemIndex)
                {

                }
                else{
                    View itemView = listView.getChildAt(i - firstItemIndex); //这里一定要减去，否则找错位置
                    if (itemView != null) {
                        itemView.performClick();
                    }

                }
                break;
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_manage, container, false);
        // Splits the root layout between the left panel and the content container using the shared
        // POS_WEIGHT_LIST ratios.
        setWeight(convertView, R.id.re_left, R.id.manage, CommonFileds.POS_WEIGHT_LIST);
        // Fallback for instances created by the system through the no-argument constructor.
        if (context == null) {
            context = CommonFileds.manageActivity;
        }

        initView(convertView);

        return convertView;
    }

    private void initView(View convertView) {
        re_left = convertView.findViewById(R.id.re_left);
        iv_bt = convertView.findViewById(R.id.iv_bt);
        listView = convertView.findViewById(R.id.listView);

        // The adapter receives this fragment as well as the shared items list, so later changes to
        // items appear after notifyDataSetChanged.
        adapter = new ManageLeftAdapter(context, this, items);
        listView.setAdapter(adapter);

        // Pads show the side panel; on other devices it is hidden entirely, including its toggle
        // button.
        if (CommonFileds.isPad) {
            re_left.setVisibility(View.VISIBLE);
        } else {
            re_left.setVisibility(View.GONE);
        }

        params = (LinearLayout.LayoutParams) re_left.getLayoutParams();
        // Collapsed width is the arrow bitmap's width plus the horizontal padding of the button
        // and of the panel. For example, a 40 px icon with paddings 8+8+4+4 gives 64 px.
        btWidth = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_arrow_left).getWidth()
                + iv_bt.getPaddingLeft() + iv_bt.getPaddingRight() + re_left.getPaddingLeft() + re_left.getPaddingRight();
        // Applies the initial expanded or collapsed sizing before any toggle happens.
        setView();
        iv_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the list visibility, and setView then resizes the panel to match.
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                }
                setView();
            }
        });



    }

    /**
     * The list's visibility is the only state that decides sizing, so callers change visibility
     * first and then call this.
     */
    private void setView() {
        if (params == null) {
            params = (LinearLayout.LayoutParams) re_left.getLayoutParams();
        }

        if (listView.getVisibility() == View.VISIBLE) {
            iv_bt.setImageResource(R.drawable.icon_arrow_left);
            // When expanded, the panel takes the first POS_WEIGHT_LIST ratio, or 1 if none is set.
            // Width 0 lets LinearLayout size it by weight alone.
            if(CommonFileds.POS_WEIGHT_LIST != null && CommonFileds.POS_WEIGHT_LIST.length > 0)
                params.weight = CommonFileds.POS_WEIGHT_LIST[0];
            else
                params.weight = 1;
            params.width = 0;
        } else {
            iv_bt.setImageResource(R.drawable.icon_arrow_right);
            // When collapsed, the weight is dropped so the panel keeps exactly btWidth pixels.
            params.weight = 0;
            params.width = btWidth;
        } 

    }

    /**
     * 显示或隐藏左侧的侧边栏
     * @param isShow true=打开，false=关闭
     */

    public void showHideLeft(boolean isShow) {
        // Exceptions are caught and printed, for example when this runs before initView has
        // assigned listView.
        try {
            if(isShow)
                listView.setVisibility(View.VISIBLE);
            else
                listView.setVisibility(View.GONE);
            setView();
        } catch ( Exception e) {
            e.printStackTrace();
        }

    }

    public void changeButton(ManageLeftBean bean) {
        // Points the printer status callbacks at the hosting activity on every switch.
        MyPrinter.getInstance(context).printStatusListener = (ManageActivity)getActivity();

        transaction = fragmentManager.beginTransaction();

        Fragment openFragment = null;

        // By default each switch hides the last-printer text and sets weight view mode 0; only the
        // kitchen branch turns these back on.
        CommonFileds.manageActivity.tv_printer_last.setVisibility(View.GONE);
        CommonFileds.manageActivity.showHideWeight1View(0);

        // In each branch, the first open adds a new child to the container. Later opens show the
        // existing child, and most branches also ask it to reload.
        if (bean.type == ManageLeftBean.LeftItemType.TYPE_LIST) {
            if (fragmentPos == null) {
                fragmentPos = new PosFragment(context, mAPIService, waitDialog);
                transaction.add(R.id.manage, fragmentPos);
                // Publishes the POS fragment globally so other code can reach it.
                CommonFileds.posFragment = fragmentPos;
            } else {
                transaction.show(fragmentPos);
                // The POS list is refreshed on re-show only when the activity has no open POS
                // view.
                if(CommonFileds.manageActivity.openPosView == null){
                    fragmentPos.refreshPosList(true);
                }
            }

            openFragment = fragmentPos;
        }else if (bean.type == ManageLeftBean.LeftItemType.TYPE_UPDATE) {
            if (fragmentUpdateData == null) {
                fragmentUpdateData = new UpdateDataFragment(context, mAPIService, waitDialog);
                transaction.add(R.id.manage, fragmentUpdateData);
            } else {
                transaction.show(fragmentUpdateData);
            }

            openFragment = fragmentUpdateData;
        }
        else if (bean.type == ManageLeftBean.LeftItemType.TYPE_CONVERSATION_LIST) {
            if (fragmentConversation == null) {
                fragmentConversation = new ConversationFragment(context, mAPIService);
                transaction.add(R.id.manage, fragmentConversation);
            } else {
                transaction.show(fragmentConversation);
                fragmentConversation.clickToRefresh();
            }

            openFragment = fragmentConversation;
        }
        else if (bean.type == ManageLeftBean.LeftItemType.TYPE_ORDER_LIST) {
            if (fragmentOrderList == null) {
                // The order list, associate-member and discount entries all use OrderListFragment,
                // each with a different page type and its own field.
                fragmentOrderList = new OrderListFragment(context, mAPIService, OrderListFragment.FragmentPageType.list);
                transaction.add(R.id.manage, fragmentOrderList);
            } else {
                transaction.show(fragmentOrderList);
                fragmentOrderList.askData();

            }

            openFragment = fragmentOrderList;
        }
        else if (bean.type == ManageLeftBean.LeftItemType.TYPE_LOCAL_ORDER_LIST) {
            if (fragmentLocalOrderList == null) {
                fragmentLocalOrderList = new LocalOrderListFragment(context, mAPIService);
                transaction.add(R.id.manage, fragmentLocalOrderList);
            } else {
                transaction.show( fragmentLocalOrderList);
                fragmentLocalOrderList.askData();
            }

            openFragment = fragmentLocalOrderList;
        }
        else if (bean.type == ManageLeftBean.LeftItemType.TYPE_ORDER_REFOUNDS) {
             if(fragmentRefunds == null) {
                 fragmentRefunds = new RefundsFragment(context, mAPIService, waitDialog);
                 transaction.add(R.id.manage, fragmentRefunds);
             }
             else {
                 transaction.show(fragmentRefunds);
             }

            openFragment = fragmentRefunds;
        }
        else if (bean.type == ManageLeftBean.LeftItemType.TYPE_STORE_MANAGE) {
            if(storeManageFragment == null) {
                storeManageFragment = new StoreManageFragment(context);
                transaction.add(R.id.manage, storeManageFragment);
            }
            else {
                transaction.show(storeManageFragment);
            }

            openFragment = storeManageFragment;
        }
        else  if (bean.type == ManageLeftBean.LeftItemType.TYPE_ONLINE) {

            if (orderOnlineFragment == null) {
                orderOnlineFragment = new OrderOnlineFragment(context, mAPIService);
                transaction.add(R.id.manage, orderOnlineFragment);
            } else {
                transaction.show(orderOnlineFragment);
                orderOnlineFragment.askData(true);
            }

            openFragment = orderOnlineFragment;
        }
        else  if (bean.type == ManageLeftBean.LeftItemType.TYPE_KITCHEN) {

            if (kitchenFragment == null) {
                kitchenFragment = new KitchenFragment(context, mAPIService);
                transaction.add(R.id.manage, kitchenFragment);
            } else {
                transaction.show(kitchenFragment);
                kitchenFragment.askData(true);
            }

            openFragment = kitchenFragment;
            // The kitchen view alone turns the last-printer text on and uses weight view mode 1.
            CommonFileds.manageActivity.tv_printer_last.setVisibility(View.VISIBLE);
            CommonFileds.manageActivity.showHideWeight1View(1);
        }
        else if (bean.type == ManageLeftBean.LeftItemType.TYPE_EDIT_MENU) {
            // Edit menu opens a separate activity and returns early. The transaction is never
            // committed, so the current child and the sidebar stay as they were.
            startActivity(new Intent(context, EditMenuActivity.class));
            return;
        }
        else if (bean.type == ManageLeftBean.LeftItemType.TYPE_WEIGH) {
            if (weightFragment == null) {
                weightFragment = new WeightFragment(context, mAPIService);
                transaction.add(R.id.manage, weightFragment);
            } else {
                transaction.show(weightFragment);
            }

            openFragment = weightFragment;
        }
        else if (bean.type == ManageLeftBean.LeftItemType.TYPE_ASSOCIATE_MEMBER) {
            if (associateMemberFragment == null) {
                associateMemberFragment = new OrderListFragment(context, mAPIService, OrderListFragment.FragmentPageType.associate);
                transaction.add(R.id.manage, associateMemberFragment);
            } else {
                transaction.show(associateMemberFragment);
                associateMemberFragment.askData();
            }

            openFragment = associateMemberFragment;
        }
        else if (bean.type == ManageLeftBean.LeftItemType.TYPE_GET_DISCOUNTS) {
            if (getDiscountFragment == null) {
                getDiscountFragment = new OrderListFragment(context, mAPIService, OrderListFragment.FragmentPageType.discount);
                transaction.add(R.id.manage, getDiscountFragment);
            } else {
                transaction.show(getDiscountFragment);
                getDiscountFragment.askData();
            }

            openFragment = getDiscountFragment;
        }
        else if (bean.type == ManageLeftBean.LeftItemType.TYPE_MEMBER_MANAGE) {
            if (memberManageFragment == null) {
                memberManageFragment = new MemberManageFragment(context, mAPIService);
                transaction.add(R.id.manage, memberManageFragment);
            } else {
                transaction.show(memberManageFragment);
            }

            openFragment = memberManageFragment;
        }

        // Hides every created child except the one just opened. If the type matched no branch,
        // openFragment is null and all children are hidden.
        hideFragment(transaction, fragmentPos, openFragment);
        hideFragment(transaction, fragmentUpdateData, openFragment);
        hideFragment(transaction, fragmentConversation, openFragment);
        hideFragment(transaction, fragmentOrderList, openFragment);
        hideFragment(transaction, fragmentLocalOrderList, openFragment);
        hideFragment(transaction, fragmentRefunds, openFragment);
        hideFragment(transaction, storeManageFragment, openFragment);
        hideFragment(transaction, orderOnlineFragment, openFragment);
        hideFragment(transaction, kitchenFragment, openFragment);
        hideFragment(transaction, weightFragment, openFragment);
        hideFragment(transaction, associateMemberFragment, openFragment);
        hideFragment(transaction, getDiscountFragment, openFragment);
        hideFragment(transaction, memberManageFragment, openFragment);

        commit(transaction);

        // Member management and kitchen collapse the sidebar to give the content full width; every
        // other entry expands it.
        if(bean.type == ManageLeftBean.LeftItemType.TYPE_MEMBER_MANAGE || bean.type == ManageLeftBean.LeftItemType.TYPE_KITCHEN)
        {
            showHideLeft(false);
        }else{
            showHideLeft(true);
        }


    }

    /**
     * Opens the entry with the given type and moves the adapter's selection to it. A kitchen
     * target is found only while kitchenLeftBean is in items. If the adapter has no current
     * selection, the flags are left untouched but the feature still opens.
     */
    public void changeTargetButton(ManageLeftBean.LeftItemType targetType) {
        for(ManageLeftBean bean : items) {
            //找到需要打开的按钮
            if(targetType == bean.type) {
                // If the selected entry already has this type, the method returns and nothing is
                // reopened or reloaded.
                if(adapter.currentBean != null) {
                    //防止重复打开
                    if(adapter.currentBean.type == targetType)
                        return;
                    //取消选中前一个按钮
                    adapter.currentBean.isSelected = false;
                    //设置选中当前点击的按钮
                    adapter.currentBean = bean;
                    adapter.currentBean.isSelected = true;
                }
                //打开目标的功能按钮，fragment
                changeButton(bean);
                // Redraws the list so the selection highlight moves.
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void refreshStoreManageFragment() {
        if(storeManageFragment != null) {
            storeManageFragment.refreshWebView();
        }
    }

    private void hideFragment(FragmentTransaction transaction, Fragment fragment, Fragment openFragment) {
        // Compared by identity, so only the exact instance being opened is left visible.
        if(fragment == openFragment)
            return;
        if(fragment != null)
            transaction.hide(fragment);
    }

    private void commit(FragmentTransaction transaction) {
        try {
            // Allows the commit even after the activity has saved its state; any other exception
            // is swallowed without logging.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    // 刷新指定POS的现金，并打开钱箱
    public void refreshPosByPosId(int posId, double totalCash) {
        // Does nothing if the POS fragment has never been opened. Otherwise it updates that POS's
        // cash total and then opens the cash box through its printer.
        if(fragmentPos != null) {
            fragmentPos.refreshPosByPosId(posId, totalCash);
            fragmentPos.myNewPrinter.openCashBox();
        }
    }

    //显示或移除左侧的厨房选项，显示时切换到厨房界面
    public void showHideKitchenLeftItem(boolean isShow) {
        // Requires onCreateView to have run and the adapter to have a current selection, since
        // both are dereferenced below.
        if (isShow) {
            // Permission check with request code 9; its return value is not used and execution
            // continues either way.
            CommonUtils.isPermissionsAllGranted(context, PermissionConstants.permArray_write, 9);   //判断是否有读写权限
            //判断有没有这个在左侧的option
            if (!items.contains(kitchenLeftBean)) {
                items.add(kitchenLeftBean);
            }
            adapter.currentBean.isSelected = false;
            adapter.currentBean = kitchenLeftBean;
            kitchenLeftBean.isSelected = true;
            // Persists the kitchen lock flag as "1" here and as "0" when the entry is removed.
            SessionManager.getInstance(context).putSessionInfoSettings("kitchen_lock", "1");
            adapter.notifyDataSetChanged();

            //切换到kitchen界面
            changeButton(kitchenLeftBean);

        } else {
            // Acts only if the entry is currently listed, so repeated hide calls do nothing. The
            // content area is not switched away from the kitchen view here.
            if (items.contains(kitchenLeftBean)) {
                items.remove(kitchenLeftBean);
                kitchenLeftBean.isSelected = false;
                if(kitchenFragment != null) {
                    // Clears the kitchen fragment's state so a later show starts fresh.
                    kitchenFragment.resetAll();
                    kitchenFragment.clearYe();
                }
                SessionManager.getInstance(context).putSessionInfoSettings("kitchen_lock", "0");
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void updateLocalOrderCount(int count) {
        // Safe to call before the view exists; the count is simply dropped while the adapter is
        // null.
        if(adapter != null)
            adapter.updateLocalOrderCount(count);
    }

    /**
     * 将隐藏状态的变化转给当前可见的PosFragment
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Passes the hidden change to the POS child only while it is the visible one, so hidden
        // children are not affected.
        super.onHiddenChanged(hidden);

        if(fragmentPos != null && fragmentPos.isVisible()) {
            fragmentPos.onHiddenChanged(hidden);
        }
    }

}
