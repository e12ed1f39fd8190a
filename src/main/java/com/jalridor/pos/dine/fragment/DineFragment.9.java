package com.jalridor.pos.dine.fragment;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.DineTableDialog;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.adapter.DineRecordAdapter;
import com.jalridor.pos.dine.adapter.TableAdapterNewCard;
import com.jalridor.pos.dine.adapter.TableCategoryAdapter;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.dine.dinebean.DineRecord;
import com.jalridor.pos.dine.dinebean.RecordBean;
import com.jalridor.pos.dine.dinebean.TableBean;
import com.jalridor.pos.dine.dinebean.TableCategoryBean;
import com.jalridor.pos.dine.dinebean.TangshiUmoSubmit;
import com.jalridor.pos.manage.adapter.TransferKitchenRecordAdapter;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.SimplePrinterMsg;
import com.jalridor.pos.manage.bean.StoreBean;
import com.view.recycleview.view.XRefreshView;
import com.view.recycleview.view.XRefreshViewFooter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DineFragment extends BasePosFragment implements View.OnClickListener {
    public ArrayList<KitchenBeanNew> alPrintLocalKitchens = new ArrayList<>();
    private LinearLayout ll_add_record, ll_order;
    int table_flag;//当前选中的顾客餐桌标识

    private Timer refreshtimer;
    private KitchenBeanNew printOrderBean;
    private HashMap<String, TransferKitchenRecordAdapter.ViewHolder> hmBoundStoreorderIdForTransferKitchenRecord = new HashMap<>();
    public boolean isPrintTransferKitchenRecord;
    public long askTime = 0;
    //点击item的索引 堂食的索引
    public int clickIndexDine = 0;
    //点击item的索引  外卖的索引
    public int clickIndexTake = 0;
    public DineRecordAdapter dineRecordAdapter;
    private TextView tv_mark_msg;
    private TextView tv_people_msg;
    private ImageView iv_progress;
    private TextView tv_location_msg;
    public LinearLayout ll_printQr;
    private TextView tv_prompt;
    public DineTableDialog dineTableDialog;
    private TableCategoryAdapter categoryAdapter;
    public TableCategoryBean currentCate;
    private TableAdapterNewCard tableAdapter;
    private XRefreshView xRefreshView;
    /**
     * Set to false while a multi-part print is still running. It gates both new print requests and
     * automaticPrint.
     */
    boolean needCountDownTimerStart = true;
    private DineActivity context;
    public CustomerDineBean currentDineBean;
    public List<TableCategoryBean> categoryBeans;
    public List<TableBean> tableBeans;
    private List<DineRecord> dineRecords;

    public void tangshiUmoSubmit() {
        TangshiUmoSubmit.Request request = new TangshiUmoSubmit.Request();
        request.stores_id = CommonFileds.currentStore.stores_id;
        request.userid = context.userId;
        // order_id is stored as a string; a non-numeric value makes parseInt throw before any
        // request is sent.
        request.order_id = Integer.parseInt(currentDineBean.currentDineRecord.order_id);

        new Gson().toJson(request);
        context.mAPIService.tangshiUmoSubmit(context.sessionId, request).enqueue(new Callback<TangshiUmoSubmit.Response>() {

            @Override
            public void onResponse(Call<TangshiUmoSubmit.Response> call, Response<TangshiUmoSubmit.Response> response) {

                if (response != null) {
                    TangshiUmoSubmit.Response res = response.body();
                    if (res != null) {
                        // The message is shown for every non-null body, and again on status -5
                        // before the user is forced to log in again.
                        MyToast.showToastInCenter(context, res.msg);
                        if (res.status == -5) {
                            MyToast.showToastInCenter(context, res.msg);
                            CommonUtils.reLogin(context);
                        } else if (res.status == 1) {
                            if (CommonFileds.dineChooseFragment != null)
                                CommonFileds.dineChooseFragment.doneCartDetails();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<TangshiUmoSubmit.Response> call, Throwable t) {

            }
        });
    }

    /**
     * Only RelativeLayout and LinearLayout parents are handled; any other parent leaves the view
     * untouched. Params are created only when the view has none, and either way the view becomes
     * clickable through this fragment.
     */
    private void setViewLayoutParams(View view, int width, int height, int left, int top, int right, int bottom) {
        if (view != null) {
            if (view.getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                if (params == null) {
                    params = new RelativeLayout.LayoutParams(width, height);
                    view.setLayoutParams(params);
                } else {
                    params.width = width;
                    params.height = height;
                }
                params.setMargins(left, top, right, bottom);
                view.setClickable(true);
                view.setOnClickListener(this);
            } else if (view.getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(width, height);
                    view.setLayoutParams(params);
                } else {
                    params.width = width;
                    params.height = height;
                }
                params.setMargins(left, top, right, bottom);
                view.setClickable(true);
                view.setOnClickListener(this);
            }
        }


    }

    /**
     * The previous record is deselected first, so only one record is ever flagged as selected.
     */
    public void setDineRecordSelect(int postion) {
        if (currentDineBean.currentDineRecord != null) {
            currentDineBean.currentDineRecord.isSelected = false;
        }
        DineRecord dineRecord = dineRecords.get(postion);
        currentDineBean.currentDineRecord = dineRecord;
        dineRecord.isSelected = true;
        dineRecordAdapter.notifyDataSetChanged();
        // The dialog update is best-effort: any exception is ignored, so the location label and
        // cart still update.
        try {
            dineTableDialog.setLocation(dineRecord);
            dineTableDialog.dineRecordAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

        tv_location_msg.setText(dineRecord.category_name + " - " + dineRecord.table_name + " - " + dineRecord.short_table_flag_sn);
        getUserCart(dineRecord);
    }

    //双击记录：选中后直接进入点单
    public void doubleClick(int postion) {
        if (currentDineBean.currentDineRecord != null) {
            currentDineBean.currentDineRecord.isSelected = false;
        }
        DineRecord dineRecord = dineRecords.get(postion);
        currentDineBean.currentDineRecord = dineRecord;
        dineRecord.isSelected = true;
        dineRecordAdapter.notifyDataSetChanged();
        tv_location_msg.setText(dineRecord.category_name + " - " + dineRecord.table_name + " - " + dineRecord.short_table_flag_sn);
        // Unlike a single click, this does not touch the dialog or load the cart; it opens
        // ordering directly.
        ll_order.performClick();
    }

    private void setTableMsg(TableBean dineRecord) {
        if (dineRecord != null) {
            // Only type 0 tables show the print-QR button.
            if (dineRecord.type == 0) {
                ll_printQr.setVisibility(View.VISIBLE);
            } else {
                ll_printQr.setVisibility(View.GONE);
            }
            if (currentCate != null) {
                // The category name is copied onto the table bean itself.
                dineRecord.category_name = currentCate.category_name;
                tv_location_msg.setText(currentCate.category_name + " - " + dineRecord.table_name);
            } else {
                tv_location_msg.setText("");
            }
        }
    }

    //clearTableFlag为0时清空当前餐桌信息，否则显示当前记录的备注和人数
    public void setTable(int clearTableFlag) {
        if (currentDineBean.tableBean != null) {
            // Clearing also removes this table's RecordBean from hmRecords after dropping its
            // references.
            if (clearTableFlag == 0) {
                currentDineBean.tableBean.a_list = null;
                if (currentDineBean.tableBean.b_list != null) {
                    currentDineBean.tableBean.b_list.clear();
                }
                RecordBean recordBean = context.hmRecords.get(table_flag);
                if (recordBean != null) {
                    clearRecordBean(recordBean);
                    context.hmRecords.remove(table_flag);
                }
                try {
                    tv_mark_msg.setText("");
                    tv_people_msg.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any exception here is caught and printed, so the labels are left as they were.
                try {
                    tv_mark_msg.setText(currentDineBean.currentDineRecord.remark);
                    tv_people_msg.setText("" + currentDineBean.currentDineRecord.people);
                    tableAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clearRecordBean(RecordBean recordBean) {
        // Side effect: this also drops the current dine record.
        currentDineBean.currentDineRecord = null;
        recordBean.memberBean = null;
        recordBean.orderBean = null;
        recordBean.chooseFragment = null;
        recordBean.payFragment = null;
    }

    public void resetAll() {
        tv_mark_msg.setText("");
    }

    private void clearFooter() {
        // Stops load-more first; the footer is reset only when it is an XRefreshViewFooter.
        xRefreshView.stopLoadMore();
        View footerView = xRefreshView.getFooterView();
        if (footerView != null && footerView instanceof XRefreshViewFooter) {
            ((XRefreshViewFooter) footerView).clearFooter();
        }
    }

    /**
     * Both ids must be positive, and the category must exist in categoryBeans; otherwise a toast
     * is shown and nothing changes. soso_type is stored on the matched category before switching
     * to it.
     */
    public void changeTable(int newTable_cate_id, int table_id, int table_flag, int soso_type) {

        if (newTable_cate_id > 0 && table_id > 0) {
            TableCategoryBean categoryBean = null;
            for (TableCategoryBean b : categoryBeans) {
                if (newTable_cate_id == b.table_cate_id) {
                    b.soso_type = soso_type;
                    categoryBean = b;
                    break;
                }
            }
            if (categoryBean == null) {
                MyToast.showToastInCenter(context, context.str_tips19_4);
                return;
            }
            // Resets the click index of the category being left: type 0 uses the dine-in index,
            // others the takeaway index.
            if (currentCate.type == 0) {
                clickIndexDine = 0;
            } else {
                clickIndexTake = 0;
            }
            clearLeft();
            // The old tables are cleared before the reload so they are not shown under the new
            // category.
            tableBeans.clear();
            tableAdapter.notifyDataSetChanged();
            // The category list is redrawn only when the category actually changes.
            if (currentCate.table_cate_id != categoryBean.table_cate_id) {
                currentCate = categoryBean;
                categoryAdapter.notifyDataSetChanged();
            }

            // When offline, no request is made and the failure prompt is shown instead.
            if (!CommonUtils.isNetworkConnected(context)) {
                askFailure(context.str_bad_net);
            } else {
                xRefreshView.setVisibility(View.GONE);
                iv_progress.setVisibility(View.VISIBLE);
                tv_prompt.setVisibility(View.GONE);
                // Each request carries its own askTime, and regetTables renews it in the same way.
                askTime = System.currentTimeMillis();
                getTablesByCateId(askTime, table_id, newTable_cate_id, table_flag);
            }
        } else {
            MyToast.showToastInCenter(context, context.str_tips19_3);
        }
    }

    public void regetTables(TableBean tableBean) {
        askTime = System.currentTimeMillis();
        getTablesByCateId(askTime, tableBean.table_id, 0, 100);
    }

    //切换到当前记录所在的餐桌
    public void doChangeTable() {
        // Type 2 records map status 1 to soso_type 1 and any other status to 2. All other record
        // types use 0.
        int soso_type = 0;
        if (currentDineBean.currentDineRecord.type == 2) {
            if (currentDineBean.currentDineRecord.status == 1) {
                soso_type = 1;
            } else {
                soso_type = 2;
            }
        }
        changeTable(currentDineBean.currentDineRecord.table_cate_id, currentDineBean.currentDineRecord.table_id, currentDineBean.currentDineRecord.table_flag, soso_type);
        // is_callback is set to true after the first pass, so unconfirmed orders and the pull
        // refresh run only once. Auto records skip fetching unconfirmed orders.
        if (!context.is_callback) {
            if (!currentDineBean.currentDineRecord.isAuto) {
                context.getUnConfirmedOrders();
            }
            pullRefresh();
            context.is_callback = true;
        }
    }

    //item单击事件 1点击; 2双击
    public void itemCLick(TableBean tableBean, int type) {
        ll_add_record.setVisibility(View.GONE);
        // Rejects clicks less than 1 second apart. Both click types currently lead to onItemClick.
        if (!CommonUtils.isFastClick(1)) {
            if (type == 1) {
                onItemClick(tableBean);
            } else {
                if (type == 2) {
                    onItemClick(tableBean);
                }
            }
        } else {
            MyToast.showToastInCenter(context, "不要頻繁點擊，請間隔至少1秒");
        }
    }


    public void pressLocalKitchenPrinter(StoreBean.PrinterMsg simplePrinterMsg, boolean split_print, TransferKitchenRecordAdapter.ViewHolder viewHolder) {

        // The queue is cleared first, so at most one kitchen record is queued per press. Resetting
        // is_printed and print_count to 0 is what lets automaticPrint pick it up.
        if (needCountDownTimerStart) {
            isPrintTransferKitchenRecord = true;
            alPrintLocalKitchens.clear();
            if (simplePrinterMsg.kitchenBeanNew != null) {

                SimplePrinterMsg simplePrinter = new SimplePrinterMsg(simplePrinterMsg.printer_id, simplePrinterMsg.printer_name, simplePrinterMsg.type);
                simplePrinterMsg.kitchenBeanNew.simplePrinter = simplePrinter;
                simplePrinterMsg.kitchenBeanNew.is_printed = "0";
                simplePrinterMsg.kitchenBeanNew.print_count = 0;
                simplePrinterMsg.kitchenBeanNew.split_print = split_print;
                alPrintLocalKitchens.add(simplePrinterMsg.kitchenBeanNew);
                hmBoundStoreorderIdForTransferKitchenRecord.put(simplePrinterMsg.kitchenBeanNew.storeorder_id, viewHolder);
            }

            automaticPrint();
        } else {
            MyToast.showToastInCenter(context, context.str_printer_busy);
        }
    }

    /**
     * A pending Wi-Fi error (when printer_connect_type is "1") or general printer error stops all
     * printing. Otherwise only the head of the queue is sent, and only if it has not been printed
     * yet. The next job is started from recordPrintMsgToLocal after the head is removed.
     */
    private void automaticPrint() {
        String printer_connect_type = LocalPreference.getInstance(context).getString("printer_connect_type");
        if (CommonFileds.isPrintWifiErr && printer_connect_type.equals("1")) {
            context.getString(R.string.wifi_printer_connect_fail);
            CommonFileds.isPrintWifiErr = true;
        } else if (CommonFileds.isPrintErr) {
            context.getString(R.string.printer_error);
            CommonFileds.isPrintErr = true;
        } else if (needCountDownTimerStart) {
            if (alPrintLocalKitchens.size() > 0) {
                KitchenBeanNew kitchenBeanNew = alPrintLocalKitchens.get(0);
                if (kitchenBeanNew.print_count == 0) {
                    printOrderBean = kitchenBeanNew;
                    kitchenBeanNew.diningType = "eatin";
                    printOrderBean.printer_con_type = "local";
                    context.myNewPrinter.connectUSBPrinter(false, printOrderBean);
                }
            }
        }
    }

    /**
     * Called when a print finishes. A job that carries an inner printOrderBean is a multi-part
     * print: while cur < max the queue stays blocked, so pressLocalKitchenPrinter shows the
     * printer-busy toast. Only when cur reaches max is the inner bean marked printed, dequeued,
     * and the next queued job started.
     */
    public boolean recordPrintMsgToLocal(KitchenBeanNew kbn) {
        boolean removeRet = false;
        if (kbn.printOrderBean != null) {
            if (kbn.cur < kbn.max) {
                needCountDownTimerStart = false;
            } else {
                needCountDownTimerStart = true;
            }
            kbn = kbn.printOrderBean;
        }
        if (needCountDownTimerStart) {
            KitchenBeanNew kitchenBeanNew = null;
            // The queue entry is matched by storeorder_id, but the object that is updated and
            // passed to remove is kbn itself.
            for (KitchenBeanNew localKitchen : alPrintLocalKitchens) {
                if (localKitchen.storeorder_id.equals(kbn.storeorder_id)) {
                    kitchenBeanNew = kbn;
                    break;
                }
            }

            if (kitchenBeanNew != null) {
                kitchenBeanNew.printe_date = CommonUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
                // print_count must be incremented before changePrinterButtonExecnum, which only
                // shows the counter when print_count > 0.
                kbn.print_count++;
                kitchenBeanNew.is_printed = "1";
                kitchenBeanNew.isPrintNow = false;
                changePrinterButtonExecnum(kitchenBeanNew);
                removeRet = alPrintLocalKitchens.remove(kitchenBeanNew);
                automaticPrint();
            }
        }
        return removeRet;
    }

    //更新转厨房记录中打印按钮上的执行次数
    private void changePrinterButtonExecnum(KitchenBeanNew kitchenBeanNew) {
        // Relies on the holder that pressLocalKitchenPrinter bound to the same storeorder_id.
        TransferKitchenRecordAdapter.ViewHolder viewHolder = hmBoundStoreorderIdForTransferKitchenRecord.get(kitchenBeanNew.storeorder_id);
        if (kitchenBeanNew.split_print) {
            if (kitchenBeanNew.print_count > 0) {
                // Pre-increment, so the label shows the new total: execNumSplit 0 becomes 1 and
                // "1" is displayed.
                viewHolder.tv_execnum_split.setText("" + ++kitchenBeanNew.execNumSplit);
                viewHolder.tv_execnum_split.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_execnum_split.setVisibility(View.INVISIBLE);
            }
        } else if (kitchenBeanNew.print_count > 0) {
            viewHolder.tv_execnum_single.setText("" + ++kitchenBeanNew.execNumSingle);
            viewHolder.tv_execnum_single.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_execnum_single.setVisibility(View.INVISIBLE);
        }
    }


    //每分钟向handler发送一次消息
    private void doneTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 需要做的事:发送消息
                Message message = new Message();
                message.what = 10;
                handler.sendMessage(message);
            }
        };
        // A daemon timer, so it does not keep the process alive. It first fires after 1 s, then
        // every 60 s, posting what = 10 to the handler.
        refreshtimer = new Timer(true);
        refreshtimer.schedule(task, 1000, 1000 * 60);
    }

    private void test() {
        searchOrderBySn(false, "7EE3260F23ECC4", 2);
    }

}
