/*
 * Shows the locally stored weighable goods in a category strip and a five-column grid, searches
 * them, weighs a chosen item on a scale dialog and prints it as a receipt or a label. Rows come
 * from the ORMLite DAOs through getLocalGoods or getLocalGoodsET into the shared goodsBeans list.
 * The Handler or the debounced search Runnable then tells goodsAdapter to redraw. initView waits
 * until the category bar is measured before it builds the adapters and starts the first load.
 * Printing starts in the scale dialog's onConfirm, which stores printGoodsBean and connects the
 * printer; toPrint, the listener registered in initPrinter, hands printNow to a thread pool.
 */
package com.jalridor.pos.manage.fragment.manageFra;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gprinter.command.CpclCommand;
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.common.PrintUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.AclasScaleDialogWeight;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.order.adapter.GoodsAdapter;
import com.jalridor.pos.order.adapter.GoodsCategoryAdapter;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.GoodsCategoryBean;
import com.jalridor.pos.order.bean.SellOutGoods;
import com.jalridor.pos.print.ChooseUSBDialog;
import com.jalridor.pos.print.MyNewPrinter;
import com.jalridor.pos.print.MyPrinter;
import com.jalridor.pos.print.PrinterNowInfo;
import com.szsicod.print.escpos.PrinterAPI;
import com.view.recycleview.view.XRefreshView;
import com.view.recycleview.view.XRefreshViewFooter;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the PrintListener for its own MyNewPrinter, so print events arrive in toPrint, and as
 * the click listener for the close, home and show-type controls wired in initView.
 */
public class WeightFragment extends BasePosFragment implements MyNewPrinter.PrintListener, View.OnClickListener{

    /**
     * Host activity, which also supplies the localized strings, loadImage and runOnUiThread used
     * throughout. It is null after the no-argument constructor until initDao falls back to
     * CommonFileds.manageActivity.
     */
    private ManageActivity context;
    private SessionManager sessionManager;
    private APIService mAPIService;

    /**
     * Both are read once from the session in the constructor: sessionId goes into every sold-out
     * request call and userId into its body.
     */
    private String sessionId;
    private String userId;

    /**
     * Loaded in the constructor. The four status strings become the reason text of sold-out
     * entries, while str_img, str_text and the two colors style the display-mode toggle.
     */
    private String str_img, str_text, str_be_removed, str_not_online, str_deleted, str_sold_out;
    private int color_img, color_text;

    /**
     * Shared with the adapters by reference, so they are cleared and refilled in place, never
     * reassigned. Each change must be followed by notifyDataSetChanged on the main thread.
     */
    private List<GoodsCategoryBean> categoryBeans;
    private List<GoodsBean> goodsBeans;

    private GoodsCategoryAdapter categoryAdapter;
    private GoodsAdapter goodsAdapter;

    public DataBaseHelper dataBaseHelper;
    /**
     * Fetched lazily by initDao. Every query method calls initDao again and treats a still-null
     * DAO as an empty (or, for categories, null) result instead of throwing.
     */
    Dao<GoodsCategoryBean, Integer> category_dao;
    Dao<GoodsBean, Integer> goods_dao;

    /**
     * Category whose goods are listed; 0 means every category. Refresh and load-more read it, so
     * it has to be updated before a reload starts, as onItemClick and the home button do.
     */
    public int currentCateId = 0;

    private RecyclerView rv_category;
    private RecyclerView rv_goods;
    private LinearLayout ll_category;
    private XRefreshView xRefreshView;
    private ImageView iv_progress;
    public EditText et_search;

    private ImageView iv_close;
    private View view_line1;
    private TextView tv_category;
    private ImageView iv_home;
    private View view_line2;

    private ImageView iv_img, iv_text;
    private LinearLayout ll_show_type;
    private TextView tv_show_type;

    /**
     * Delay before message 1 swaps the progress image back to the grid, so the progress image
     * stays up for 300 ms even when the query returns at once.
     */
    private long delayMillis = 300;

    private ArrayList<CounterBean> payCounterBeans;

    /**
     * Also the page step: load-more passes goodsBeans.size() as the offset, so after one full page
     * the next query starts at row 1000.
     */
    private final int limit = 1000;//本地获取数据，每次获取1000个

    /**
     * Set just before the search box is cleared in code, so afterTextChanged consumes it and skips
     * one debounced search; the caller then loads the list itself.
     */
    private boolean isClickHome = false;
    public boolean isImgView = false;//是商品是否显示图片模式

    /**是否有电子秤功能*/
    public boolean isCanWeight = false;

    /**
     * myPrinter sends label and ESC command lists and resets the printer; myNewPrinter owns the
     * USB connection and the local PrinterAPI and reports back through toPrint.
     */
    private MyPrinter myPrinter;
    public ChooseUSBDialog usbDialog;
    public MyNewPrinter myNewPrinter;
    public AclasScaleDialogWeight scaleDialog;
    /**
     * Goods confirmed on the scale dialog that are waiting to be printed; written by onConfirm and
     * read by toPrint.
     */
    public GoodsBean printGoodsBean;
    private ArrayList<CounterBean> scaleCounterBeans;

    /**
     * Paper setting re-read on each label print; the value "80" makes printNow reset the printer
     * before the label.
     */
    private String front_printpaper;

    /**
     * Only the two-argument constructor fills the session fields, strings and lists; this one
     * leaves them unset, and initDao can later recover only the context.
     */
    public WeightFragment() {

    }

    /**
     * Reads the session ids and resources right away, so the activity must already hold a
     * logged-in session. The DAOs are opened here and again in onCreateView.
     */
    public WeightFragment(ManageActivity context, APIService mAPIService) {
        this.context = context;
        this.mAPIService = mAPIService;
        sessionManager = SessionManager.getInstance(context);
        sessionId = sessionManager.getUserDetails().get("session_id");
        userId = sessionManager.getUserDetails().get("id_user");

        Resources resources = context.getResources();
        str_img = resources.getString(R.string.str_img);
        str_text = resources.getString(R.string.str_text);
        str_be_removed = resources.getString(R.string.str_be_removed);
        str_not_online = resources.getString(R.string.str_not_online);
        str_deleted = resources.getString(R.string.str_deleted);
        str_sold_out = resources.getString(R.string.str_sold_out);
        color_img = resources.getColor(R.color.color_326002);
        color_text = resources.getColor(R.color.color_1A5D4E);

        categoryBeans = new ArrayList<>();
        goodsBeans = new ArrayList<>();

        initDao();
    }

    /**
     * Can be called any number of times: the helper and each DAO are created only while still
     * null, which is why every query path calls this first. With no context available all three
     * stay null and the queries fall through to their empty results.
     */
    private void initDao() {
        if (context == null) {
            context = CommonFileds.manageActivity;
        }
        if (context != null) {
            if (dataBaseHelper == null)
                dataBaseHelper = DataBaseHelper.getInstance(context);
            if (category_dao == null)
                category_dao = dataBaseHelper.getLastDao(GoodsCategoryBean.class);
            if (goods_dao == null)
                goods_dao = dataBaseHelper.getLastDao(GoodsBean.class);
        }
    }

    /**
     * Builds the views, then decides scale support from the device_type setting and sets up the
     * printer whether or not a scale is used. Without scale support scaleDialog stays null: goods
     * clicks open nothing and a single-row search shows a toast instead of the dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /**初始化视图*/
        View fragment_right_part = inflater.inflate(R.layout.fragment_right_part, container, false);
        initView(fragment_right_part);

        initDao();

        /**判断设备类型*/
        String device_type = sessionManager.getSettingsDetails().get("device_type");
        // A null value, or any other spelling such as "Weight", leaves isCanWeight false; trim
        // removes only surrounding spaces.
        if (device_type != null && device_type.trim().equals("weight")) {
            isCanWeight = true;
        }
        else {
            isCanWeight = false;
        }

        if (isCanWeight) {//初始电子秤弹窗
            initAclasScaleDialog();
        }
        initPrinter();

        return fragment_right_part;
    }

    /**
     * Creates a USB chooser and a MyNewPrinter for each created view and registers this fragment
     * as their listener, so that printer's events reach toPrint.
     */
    private void initPrinter() {
        myPrinter = MyPrinter.getInstance(context);
        usbDialog = new ChooseUSBDialog(context);
        myNewPrinter = new MyNewPrinter(context, usbDialog);
        myNewPrinter.setPrintListener(this);
    }
    /**
     * Builds the scale dialog with the manual-entry counter keys and links it back to this
     * fragment before initAclasScale runs. Printing is started by the dialog's confirm, not by a
     * click in this fragment.
     */
    private void initAclasScaleDialog() {
        scaleCounterBeans = CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_TWELVE_MANUAL);
        scaleDialog = new AclasScaleDialogWeight(context, scaleCounterBeans, context.str_rmb_flag);
        scaleDialog.weightFragment = this;
        scaleDialog.initAclasScale();
        scaleDialog.setOnMyAclasScaleListener(new AclasScaleDialogWeight.MyAclasScaleListener() {
            @Override
            public void onTare() {

            }

            @Override
            public void onConfirm(GoodsBean goodsBean) {
                // Kept in a field because the print happens later in toPrint, after the USB
                // connection attempt. clearWeightBean is called right after, so later steps rely
                // on this stored bean rather than on the dialog.
                printGoodsBean = goodsBean;

                // The print itself is started later from toPrint, which reads printGoodsBean.
                myNewPrinter.connectUSBPrinter(false, null);

                scaleDialog.clearWeightBean(false);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void loadImage(String url, ImageView iv) {
                // Image loading for the dialog is delegated to the activity.
                context.loadImage(url, iv);
            }

        });
    }

    /**
     * 下拉刷新、加载更多本地商品数据
     */
    private XRefreshView.SimpleXRefreshListener simpleXRefreshListener = new XRefreshView.SimpleXRefreshListener() {
        // The query runs here in the listener callback, and only its result travels in the
        // message. what 4 makes the handler replace the whole list with the first page.
        @Override
        public void onRefresh(boolean isPullDown) {
            Message obtain = Message.obtain();
            obtain.obj = getLocalGoods(dataBaseHelper, currentCateId, 0);
            obtain.what = 4;
            // CommonFileds.MESSAGE_DELAYED_TIME delays only applying the result, not the query.
            handler.sendMessageDelayed(obtain, CommonFileds.MESSAGE_DELAYED_TIME);
        }

        // Uses the current list size as the offset: with 1000 rows shown, the query returns rows
        // 1000 to 1999. what 5 appends them, and an empty page just ends the footer state.
        @Override
        public void onLoadMore(boolean isSilence) {
            Message obtain = Message.obtain();
            obtain.obj = getLocalGoods(dataBaseHelper, currentCateId, goodsBeans.size());
            obtain.what = 5;
            handler.sendMessageDelayed(obtain, CommonFileds.MESSAGE_DELAYED_TIME);
        }
    };

    /**
     * Configures pull-down refresh and pull-up load-more on the grid and routes both to
     * simpleXRefreshListener.
     */
    private void initXRefreshView() {
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.enableReleaseToLoadMore(false);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setPreLoadCount(0);
        xRefreshView.setXRefreshViewListener(simpleXRefreshListener);
    }

    /**
     * 获取本地目录和称重商品数据
     */
    private void getLocalData() {
        initDao();
        List<GoodsCategoryBean> localGoodsCategory = getLocalGoodsCategory(dataBaseHelper);
        categoryBeans.clear();
        // A category is kept only if countOf finds at least one goods row with its pos_cate_id and
        // is_weigh = 1. A query error drops just that category and the loop goes on.
        if (localGoodsCategory != null) {//筛选出有称重商品的目录
            for (GoodsCategoryBean categoryBean : localGoodsCategory) {
                try {
                    long numSub = goods_dao.queryBuilder().where().eq("pos_cate_id", categoryBean.pos_cate_id).and().eq("is_weigh", 1).countOf();
                    if (numSub > 0) {
                        categoryBeans.add(categoryBean);
                    }
                } catch (Exception e) {

                }
            }
        }
        // Runs after initView's post has built the adapters, so categoryAdapter is not null here.
        categoryAdapter.notifyDataSetChanged();

        // The grid is hidden behind the progress image while the first page loads; message 1 shows
        // it again after delayMillis.
        xRefreshView.setVisibility(View.GONE);
        iv_progress.setVisibility(View.VISIBLE);
        final List<GoodsBean> localGoods = getLocalGoods(dataBaseHelper, currentCateId, 0);
        goodsBeans.clear();
        if (localGoods != null) {
            goodsBeans.addAll(localGoods);
            // The list is filled before message 1 is queued, so the delayed reveal already shows
            // the loaded rows.
            handler.sendEmptyMessageDelayed(1, delayMillis);
        }
    }

    /**
     * Ends the load-more state and resets the footer when it is an XRefreshViewFooter. It is
     * called after every load-more result, whether or not new rows arrived.
     */
    private void clearFooter() {
        xRefreshView.stopLoadMore();
        View footerView = xRefreshView.getFooterView();
        if (footerView != null && footerView instanceof XRefreshViewFooter) {
            XRefreshViewFooter footer = (XRefreshViewFooter) footerView;
            footer.clearFooter();
        }
    }

    /**
     * Loads one page of active weighable goods. A pos_cate_id of 0 means all categories, and
     * non-blank search text narrows by goods_name substring, or by exact goods_itemid when the
     * text is numeric as in getLocalGoodsET. index is the row offset: 0 for a
     * fresh list, goodsBeans.size() for the next page, e.g. 1000 for the second page. Returns an
     * empty list, never null, when the dao is missing or the query fails.
     */
    private List<GoodsBean> getLocalGoods(DataBaseHelper dataBaseHelper, int pos_cate_id, int index) {

        initDao();

        // Fires an asynchronous sold-out request on every page load. Its answer only refreshes
        // CommonFileds.soldOutGoods and redraws the grid; it does not change the rows returned
        // here.
        getSellOutGoods();

        String trim = et_search.getText().toString().trim();
        // For example, "1001" finds only goods whose goods_itemid is 1001, not names that contain
        // 1001.
        if (trim.length() > 0 && CommonUtils.isNumeric(trim)) {
            return getLocalGoodsET(dataBaseHelper, pos_cate_id, index);
        }
        if (goods_dao != null) {
            try {
                QueryBuilder<GoodsBean, Integer> queryBuilder = goods_dao.queryBuilder();
                queryBuilder.limit(Long.valueOf(limit));
                queryBuilder.offset(Long.valueOf(index));
                // All four branches also require isactive = 1 and is_weigh = 1; they differ only
                // in whether the category and name filters are added.
                if (pos_cate_id == 0) {
                    if (trim != null && trim.trim().length() > 0) {
                        queryBuilder.where().like("goods_name", "%" + trim.trim() + "%").and()
                                .eq("isactive", 1)
                                .and()
                                .eq("is_weigh", 1)
                        ;
                    } else {
                        queryBuilder.where()
                                .eq("isactive", 1)
                                .and()
                                .eq("is_weigh", 1)
                        ;
                    }
                } else {
                    if (trim != null && trim.trim().length() > 0) {
                        queryBuilder.where()
                                .eq("pos_cate_id", pos_cate_id)
                                .and()
                                .like("goods_name", "%" + trim.trim() + "%")
                                .and()
                                .eq("isactive", 1)
                                .and()
                                .eq("is_weigh", 1)
                        ;
                    } else {
                        queryBuilder.where()
                                .eq("pos_cate_id", pos_cate_id)
                                .and()
                                .eq("isactive", 1)
                                .and()
                                .eq("is_weigh", 1)
                        ;
                    }
                }
                // limit and offset were set above, so at most 1000 rows come back; any exception
                // falls through to the empty list.
                return queryBuilder.query();
            } catch (Exception e) {
            }
        }
        return new ArrayList<>();
    }

    /**
     * 获取本地已启用的商品目录
     */
    private List<GoodsCategoryBean> getLocalGoodsCategory(DataBaseHelper dataBaseHelper) {

        initDao();

        // Unlike the goods queries, this returns null when the DAO is missing or the query fails,
        // and getLocalData checks for that.
        if (category_dao != null) {
            try {
                // Only categories with pos_isactive = 1 are returned; getLocalData then drops
                // those that have no weighable goods.
                QueryBuilder<GoodsCategoryBean, Integer> queryBuilder = category_dao.queryBuilder();
                queryBuilder.where().eq("pos_isactive", 1);
                return queryBuilder.query();
            } catch (Exception e) {
            }
        }
        return null;
    }


    private void initView(View rootView) {
        rv_category = rootView.findViewById(R.id.rv_category);
        rv_goods = rootView.findViewById(R.id.rv_goods);
        ll_category = rootView.findViewById(R.id.ll_category);

        xRefreshView = rootView.findViewById(R.id.xRefreshView);
        iv_progress = rootView.findViewById(R.id.iv_progress);

        et_search = rootView.findViewById(R.id.et_search);

        iv_close = rootView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        view_line1 = rootView.findViewById(R.id.view_line1);
        view_line2 = rootView.findViewById(R.id.view_line2);
        tv_category = rootView.findViewById(R.id.tv_category);

        iv_home = rootView.findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);

        ll_show_type = rootView.findViewById(R.id.ll_show_type);
        iv_img = rootView.findViewById(R.id.iv_img);
        iv_text = rootView.findViewById(R.id.iv_text);
        tv_show_type = rootView.findViewById(R.id.tv_show_type);
        ll_show_type.setOnClickListener(this);

        judgeViewType();

        initXRefreshView();


        // Posting waits until the category bar has been laid out, so getWidth returns the real
        // width. The layout managers, the adapters and the first load are set up only then.
        ll_category.post(new Runnable() {
            @Override
            public void run() {
                int width = ll_category.getWidth();

                // dp5 holds 16 dp in pixels, and half of it is used as the item padding.
                int dp5 = CommonUtils.dp2px(context, 16);
                final int padding = dp5 / 2;

                rv_category.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                CommonUtils.setUpOverScroll(rv_category, 1);

                rv_goods.setPadding(padding, padding, padding, padding);
                // Five columns, matching the width split below.
                rv_goods.setLayoutManager(new GridLayoutManager(context, 5));

                int paddingLeft = rv_category.getPaddingLeft() + rv_category.getPaddingRight();
                // Five equal cells after removing the RecyclerView's side padding and five gaps.
                // For example, a width of 1000 px, 16 dp = 32 px and no padding give (1000 - 0 -
                // 160) / 5 = 168 px per category cell.
                int mRealWidth = (width - paddingLeft - dp5 * 5) / 5;
                categoryAdapter = new GoodsCategoryAdapter(context, WeightFragment.this, rv_category, categoryBeans, mRealWidth, padding);
                rv_category.setAdapter(categoryAdapter);


                // The grid's padding was just set to padding on each side. With the same numbers
                // that is 16 px per side, so (1000 - (16 + 16 + 160)) / 5 = 161 px per goods cell.
                int freePadding = rv_goods.getPaddingLeft() + rv_goods.getPaddingRight() + dp5 * 5;
                int realWidth = (width - freePadding) / 5;
                goodsAdapter = new GoodsAdapter(context, WeightFragment.this, goodsBeans, realWidth, padding);
                rv_goods.setAdapter(goodsAdapter);

                // Must run after both adapters exist, because getLocalData notifies
                // categoryAdapter and its message 1 notifies goodsAdapter.
                getLocalData();

            }
        });

        // Runs after layout so the clear icon can match the search box height. A 60 px box, for
        // example, gets 15 px of top and bottom padding on the icon.
        et_search.post(new Runnable() {
            @Override
            public void run() {
                int dp10 = CommonUtils.dp2px(context, 10);
                int dp2 = CommonUtils.dp2px(context, 2);
                iv_close.getLayoutParams().height = et_search.getHeight();
                int v = et_search.getHeight() / 4;
                iv_close.setPadding(dp10, v, dp2, v);
            }
        });

        et_search.setEnabled(true);
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the box holds text.
                if (et_search.getText().length() > 0) {
                    iv_close.setVisibility(View.VISIBLE);
                } else {
                    iv_close.setVisibility(View.GONE);
                }
                if (isClickHome) {//由于点击首页会自动清空搜索框，此处为了避免再次触发搜索
                    isClickHome = false;
                    return;
                }
                // Removing the pending search before posting restarts the 500 ms window on each
                // edit, so typing "1001" quickly runs a single search after the last digit.
                if (mRunnable != null) {
                    mhandler.removeCallbacks(mRunnable);
                }
                mhandler.postDelayed(mRunnable, 500);

            }
        });
    }

    /**
     * Loads the first page for one category and then queues message 1. Both callers call run()
     * directly, so the query runs on the calling thread and only the reveal of the grid is
     * delayed.
     */
    private class GoodsThread extends Thread {
        private int pos_cate_id;

        public GoodsThread(int pos_cate_id) {
            this.pos_cate_id = pos_cate_id;
        }

        @Override
        public void run() {
            List<GoodsBean> localGoods = getLocalGoods(dataBaseHelper, pos_cate_id, 0);
            goodsBeans.clear();
            if (localGoods != null) {
                goodsBeans.addAll(localGoods);
            }
            // Sent even when nothing was found, so the progress image is always replaced by the
            // grid, which may be empty.
            handler.sendEmptyMessageDelayed(1, delayMillis);
        }
    }

    /**
     * Applies query results through the looper of the thread that created the fragment. what 1
     * reveals the grid after a first-page load, 3 redraws the categories, 4 replaces the list with
     * a refreshed first page and 5 appends a load-more page; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    xRefreshView.setVisibility(View.VISIBLE);
                    goodsAdapter.notifyDataSetChanged();
                    iv_progress.setVisibility(View.GONE);
                    break;
                case 3:
                    if (categoryAdapter != null) {
                        categoryAdapter.notifyDataSetChanged();
                    }
                    break;
                case 4://下拉刷新
                    // The list is emptied even when the result is null, so a failed refresh leaves
                    // an empty grid rather than the old rows.
                    List<GoodsBean> childrenKitchens = (List<GoodsBean>) message.obj;
                    goodsBeans.clear();
                    if (childrenKitchens != null) {
                        goodsBeans.addAll(childrenKitchens);
                    }
                    goodsAdapter.notifyDataSetChanged();
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    break;
                // A null or empty page leaves the list unchanged, but clearFooter still ends the
                // load-more state.
                case 5://加载更多
                    if (message.obj != null) {
                        List<GoodsBean> moreKitchens = (List<GoodsBean>) message.obj;
                        if (moreKitchens != null && moreKitchens.size() > 0) {
                            goodsBeans.addAll(moreKitchens);
                            goodsAdapter.notifyDataSetChanged();
                        }
                    }
                    clearFooter();
                    break;
            }
        }
    };
    /**
     * Debounce handler for the search box; only mRunnable is posted to it.
     */
    Handler mhandler = new Handler();
    /**
     * Runs the search at offset 0 and replaces the grid. Any search that yields exactly one row,
     * whether by name or by code, opens the scale dialog for it; without scale support a toast
     * appears instead.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            List<GoodsBean> localGoods = getLocalGoodsET(dataBaseHelper, currentCateId, 0);
            goodsBeans.clear();
            goodsBeans.addAll(localGoods);
            goodsAdapter.notifyDataSetChanged();
            //输入精确商品编码后，直接弹出计重弹窗，免于去点选商品
            if (localGoods != null && localGoods.size() == 1) {
                if (scaleDialog != null) {
                    scaleDialog.showDialog(localGoods.get(0));
                } else {
                    MyToast.showToastInCenter(context, "开启称重功能");
                }
            }
        }
    };

    /**
     * Uses the same filters as getLocalGoods, but any pos_cate_id <= 0 means all categories.
     * Non-numeric text matches goods_name containing it, numeric text must equal goods_itemid, and
     * blank text applies only the active and weighable tests. Returns an empty list, never null,
     * when the DAO is missing or the query fails.
     */
    public List<GoodsBean> getLocalGoodsET(DataBaseHelper dataBaseHelper, int pos_cate_id, int index) {
        initDao();
        String trim = et_search.getText().toString().trim();
        if (goods_dao != null) {
            try {
                QueryBuilder<GoodsBean, Integer> queryBuilder = goods_dao.queryBuilder();
                queryBuilder.limit(Long.valueOf(limit));
                queryBuilder.offset(Long.valueOf(index));
                if (trim != null && trim.trim().length() > 0) {
                    if (!CommonUtils.isNumeric(trim)) {
                        if (pos_cate_id <= 0) {
                            queryBuilder.where().like("goods_name", "%" + trim.trim() + "%")
                                    .and().eq("isactive", 1)
                                    .and().eq("is_weigh", 1);
                        } else {
                            queryBuilder.where().like("goods_name", "%" + trim.trim() + "%")
                                    .and().eq("isactive", 1)
                                    .and().eq("is_weigh", 1)
                                    .and().eq("pos_cate_id", pos_cate_id)
                            ;
                        }
                    } else {
                        if (pos_cate_id <= 0) {
                            queryBuilder.where().eq("goods_itemid", trim)
                                    .and().eq("isactive", 1)
                                    .and().eq("is_weigh", 1);
                        } else {
                            queryBuilder.where().eq("goods_itemid", trim)
                                    .and().eq("isactive", 1)
                                    .and().eq("is_weigh", 1)
                                    .and().eq("pos_cate_id", pos_cate_id)
                            ;
                        }
                    }
                } else {
                    if (pos_cate_id <= 0) {
                        queryBuilder.where()
                                .eq("isactive", 1)
                                .and().eq("is_weigh", 1);
                    } else {
                        queryBuilder.where()
                                .eq("pos_cate_id", pos_cate_id)
                                .and().eq("isactive", 1)
                                .and().eq("is_weigh", 1);
                    }
                }
                return queryBuilder.query();
            } catch (Exception e) {
            }
        }
        return new ArrayList<>();
    }

    /**
     * Matches goods_itemid exactly among active weighable goods, paged like the other queries.
     * When goods_itemid is null or blank no where clause is added, so the page can hold any row of
     * the table.
     */
    public List<GoodsBean> getLocalGoodsETByGoodItemId(DataBaseHelper dataBaseHelper, int pos_cate_id, int index, String goods_itemid) {
        initDao();
        if (goods_dao != null) {
            try {
                QueryBuilder<GoodsBean, Integer> queryBuilder = goods_dao.queryBuilder();
                queryBuilder.limit(Long.valueOf(limit));
                queryBuilder.offset(Long.valueOf(index));
                if (goods_itemid != null && goods_itemid.trim().length() > 0) {
                    queryBuilder.where().eq("goods_itemid", goods_itemid)
                            .and().eq("isactive", 1)
                            .and().eq("is_weigh", 1);
                }
                return queryBuilder.query();
            } catch (Exception e) {
            }
        }
        return new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // This clear is not flagged with isClickHome, so the watcher's debounced search
                // reloads the current category without a filter.
                et_search.setText("");
                break;
            case R.id.iv_home:
                // Returns to the category strip and category 0, clears any search without letting
                // the watcher search again, and reloads the first page.
                view_line1.setVisibility(View.GONE);
                tv_category.setVisibility(View.GONE);
                rv_category.setVisibility(View.VISIBLE);
                xRefreshView.setVisibility(View.GONE);
                iv_progress.setVisibility(View.VISIBLE);
                goodsBeans.clear();
                goodsAdapter.notifyDataSetChanged();
                currentCateId = 0;

                // Set before setText so the watcher consumes the flag on this clear instead of
                // starting a search.
                isClickHome = true;
                et_search.setText("");

                GoodsThread goodsThread = new GoodsThread(0);
                goodsThread.run();
                break;
            case R.id.ll_show_type:
                // Only the flag and the toggle's look change here; notifyDataSetChanged then
                // rebinds every grid cell.
                isImgView = !isImgView;

                judgeViewType();
                goodsAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Sets the toggle's background, label, label color and visible icon from isImgView. Called
     * once in initView and again after each toggle.
     */
    private void judgeViewType() {
        if (isImgView) {//图片模式
            ll_show_type.setBackgroundResource(R.drawable.bg_6dd400);
            tv_show_type.setText(str_img);
            tv_show_type.setTextColor(color_img);
            iv_img.setVisibility(View.VISIBLE);
            iv_text.setVisibility(View.GONE);
        } else {//文字模式
            ll_show_type.setBackgroundResource(R.drawable.bg_44d7b6);
            tv_show_type.setText(str_text);
            tv_show_type.setTextColor(color_text);
            iv_img.setVisibility(View.GONE);
            iv_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 打印称重商品：本地打印机打印小票，否则打印标签
     *
     * @param printGoodsBean
     */
    private void printNow(GoodsBean printGoodsBean, boolean isLocalPrinter) {
        if (printGoodsBean != null) {
            if (isLocalPrinter) {

                printlocal(printGoodsBean);
            }
            else {

                runInUi("2 - printNow : " + printGoodsBean.toString());

                // Re-read on each print, so a changed paper setting takes effect without
                // recreating the fragment; any other or missing value skips the reset.
                front_printpaper = sessionManager.getSettingsDetails().get("front_printpaper");
                if (front_printpaper != null && front_printpaper.equals("80")) {//打印机由小票突然转标签，必须重置，否则标签打印不出来
                    myPrinter.printerReset();
                }

                if (printGoodsBean != null) {
                    printLable(printGoodsBean);
                }
            }
        }
    }

    /**
     * Local printer handle, taken again from myNewPrinter at the start of each printlocal call.
     */
    private PrinterAPI mPrinter;

    /**
     * 秤重商品标签信息
     */
    private static final int START_X = 150 + 35;
    /**
     * Size passed to addSize. getLabelCenterPrintX also uses LABLE_WIDTH for the centering span:
     * 50 * 8 = 400 dots.
     */
    private static final int LABLE_WIDTH = 50;//标签宽
    private static final int LABLE_HEIGHT = 40;//标签高

    /**
     * 打印小票（本地打印机）
     * @param printGoodsBean
     */
    private synchronized void printlocal(GoodsBean printGoodsBean) {
        // synchronized keeps two pool tasks from mixing their commands on the shared mPrinter; a
        // null bean prints nothing.
        if (printGoodsBean == null) {
            return;
        }

        // The code joins the item code and the weight in grams: item 1001 weighed at 500 g gives
        // C1001V500. toUpperCase changes only letters inside goods_itemid.
        String GoodsCode = "C" + printGoodsBean.goods_itemid + "V" + printGoodsBean.weightG;
        //标签信息
        String signed_code = GoodsCode.toUpperCase();
        PrintUtils.getDividerStr(context);
        PrintUtils.getDividerStr2(context);

        StringBuffer sb = new StringBuffer();

        // Fetched on each call so the handle matches the current connection; any printer error in
        // the block below is only logged.
        mPrinter = myNewPrinter.getLocalPrinter();

        try {
            mPrinter.setDefaultLineSpace();
            mPrinter.setCharSize(1, 1);
            mPrinter.setAlignMode(1);
            mPrinter.printString(printGoodsBean.goods_name);
            mPrinter.printString("\n");
            mPrinter.setCharSize(0, 0);

            sb.setLength(0);
            mPrinter.printString(sb.toString());
            mPrinter.setAlignMode(1);
            // The Code128 bar is 80 high with module width 2, and the same code is printed as text
            // on the next line.
            mPrinter.setBarCodeHeight(80);
            mPrinter.setBarCodeWidth(2);
            sb.append(signed_code);
            mPrinter.printCode128(sb.toString());

            mPrinter.printString(sb.toString() + "\n");
            mPrinter.printFeed();

            //商品信息
            mPrinter.setAlignMode(0);
            sb.setLength(0);

            //商品单位
            sb.append(context.str_goods_price + "：" + CommonUtils.doubleToString(printGoodsBean.shop_price) + " / " + printGoodsBean.sale_unit_name);
            sb.append("  ");
            // weightG divided by 1000 gives the Kg figure, e.g. 1250 becomes 1.25 Kg.
            double v = (double) printGoodsBean.weightG / 1000;
            sb.append(context.str_scale + v + " Kg");
            sb.append("\n\n");
            mPrinter.printString(sb.toString());

            // 总价格
            mPrinter.setCharSize(1, 1);
            sb.setLength(0);
            // Subtotal is shop_price times count, formatted by doubleToString; 12.0 times 1.25,
            // for example, gives 15.0 before formatting.
            String totalPrice = CommonUtils.doubleToString(printGoodsBean.shop_price * printGoodsBean.count);
            sb.append(context.str_subtotal + ":" + context.str_rmb_flag + " " + totalPrice);
            sb.append("\n");
            mPrinter.printString(sb.toString());

            sb.setLength(0);

            mPrinter.setCharSize(0, 0);

            mPrinter.setAlignMode(1);
            sb.append("\n");
            // Reads the store name from CommonFileds.currentStore, which must be set before
            // printing.
            sb.append(CommonFileds.currentStore.stores_name + " " + context.str_welcome1 + "!");//欢迎光临!
            mPrinter.printString(sb.toString());

            sb.setLength(0);

            mPrinter.setCharSize(0, 0);
            mPrinter.printAndFeedLine(2);
            mPrinter.cutPaper(66, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印小票（ESC指令）
     * @param printGoodsBean
     */
    private void print(final GoodsBean printGoodsBean) {
        // Builds the same receipt as printlocal as an ESC command list and sends it through
        // MyPrinter instead of the local PrinterAPI. A null bean prints nothing, and any exception
        // message goes to runInUi.
        if (printGoodsBean == null) {
            return;
        }

        String GoodsCode = "C" + printGoodsBean.goods_itemid + "V" + printGoodsBean.weightG;
        //标签信息
        String signed_code = GoodsCode.toUpperCase();
        PrintUtils.getDividerStr(context);
        PrintUtils.getDividerStr2(context);
        StringBuffer sb = new StringBuffer();

        try {
            runInUi("3 - print : " + printGoodsBean.toString());

            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);//倍宽倍加粗
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            esc.addText(printGoodsBean.goods_name + "\n");

            sb.setLength(0);
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);//还原样式
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addText("\n");

            //条形码
            esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);//设置条形码可识别字符位置在条形码下方
            esc.addSetBarcodeHeight((byte) 80);//设置条形码高度为80点
            // The module width comes from PrintUtils.getBarCodeWidth rather than the fixed 2 of
            // printlocal. The code is encoded with Code128 set B, with its readable text below as
            // set above.
            esc.addSetBarcodeWidth((byte) (int) PrintUtils.getBarCodeWidth(context));//设置条形码单元宽度
            //第一种打印方式，codeb
            esc.addCODE128(esc.genCodeB(signed_code));//打印Code128码
            esc.addText("\n\n");

            //商品信息
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            sb.setLength(0);

            //商品单位
            sb.append(context.str_goods_price + "：" + CommonUtils.doubleToString(printGoodsBean.shop_price) + " / " + printGoodsBean.sale_unit_name);
            sb.append("  ");
            double v = (double) printGoodsBean.weightG / 1000;
            sb.append(context.str_scale + v + " Kg");
            sb.append("\n\n");
            esc.addText(sb.toString());

            // 总价格
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
            // Double width and height for the subtotal, after the bold print mode just set; both
            // are reset to normal for the footer.
            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
            sb.setLength(0);
            String totalPrice = CommonUtils.doubleToString(printGoodsBean.shop_price * printGoodsBean.count);
            sb.append(context.str_subtotal + ":" + context.str_rmb_flag + " " + totalPrice);
            sb.append("\n");
            esc.addText(sb.toString());
            sb.setLength(0);

            esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);//还原样式
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
            sb.append("\n");
            sb.append(CommonFileds.currentStore.stores_name + " " + context.str_welcome1 + "!");//欢迎光临!
            esc.addText(sb.toString());
            sb.setLength(0);

            esc.addPrintAndFeedLines((byte) 2);
            esc.addCutPaper();

            MyPrinter.getInstance(context).print(esc);
            runInUi("4 - printOver : " + printGoodsBean.toString());

        } catch (Exception e) {
            runInUi("5 - e : " + e.getMessage());
        }
    }

    /**
     * 打印标签
     */
    private void printLable(GoodsBean printGoodsBean) {
        StringBuffer sb = new StringBuffer();
        String goodsName = printGoodsBean.goods_name;
        String GoodsCode = "C" + printGoodsBean.goods_itemid + "V" + printGoodsBean.weightG;
        //标签信息
        String thisLine = "";//商品、售卖价格
        String signed_code = GoodsCode.toUpperCase();//商品签名编号
        String signed_msg = "";//签名信息

        String objSubtotal = "";

        // The price and weight line and the subtotal are built exactly as on the receipt;
        // signed_msg adds the current time as yyyy-MM-dd HH:mm.
        sb.setLength(0);
        sb.append(context.str_goods_price + "：" + CommonUtils.doubleToString(printGoodsBean.shop_price) + " / " + printGoodsBean.sale_unit_name);
        sb.append("  ");
        double v = (double) printGoodsBean.weightG / 1000;
        sb.append(context.str_scale + v + " Kg");
        thisLine = sb.toString();
        sb.setLength(0);
        String totalPrice = CommonUtils.doubleToString(printGoodsBean.shop_price * printGoodsBean.count);
        sb.append(context.str_subtotal + ":" + context.str_rmb_flag + " " + totalPrice);

        signed_msg = context.str_package_date + "：" + CommonUtils.ConverToString(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm");
        objSubtotal = sb.toString();
        sb.setLength(0);
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(LABLE_WIDTH, LABLE_HEIGHT);
        // 设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
        tsc.addGap(2);
        // 设置打印方向
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);
        // 开启带Response的打印，用于连续打印
        tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);
        // 设置原点坐标
        tsc.addReference(0, 0);
        // 设置浓度
        tsc.addDensity(LabelCommand.DENSITY.DNESITY4);
        // 撕纸模式开启
        tsc.addTear(EscCommand.ENABLE.ON);
        // 清除打印缓冲区
        tsc.addCls();
        // Vertical positions in dots: name at 16, barcode at 72, code text at 136, date at 176,
        // price line at 208 and subtotal at a fixed 248. The last three start at x = 235.
        int x;
        int y = 16;//类似上边距

        // Centered by GB2312 byte length: a 5-byte name at double size measures 5 * 10 * 2 = 100
        // dots and starts at 185 + (400 - 100) / 2 = 335.
        x = getLabelCenterPrintX(goodsName, LabelCommand.FONTMUL.MUL_2);//1：单宽   2：双宽    3；三宽
        tsc.addText(x, y, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2,
                LabelCommand.FONTMUL.MUL_2, goodsName);

        // The barcode's x is 257 from getBarCodeCenterPrintX, with height 60 and readable text
        // turned off; the code is drawn separately as text at y 136.
        x = getBarCodeCenterPrintX(235);
        tsc.add1DBarcode(x, 72, LabelCommand.BARCODETYPE.CODE128, 60,
                LabelCommand.READABEL.DISABLE, LabelCommand.ROTATION.ROTATION_0, signed_code);
        y += 120;

        // At single size, C1001V500 is 9 bytes * 8 = 72 dots, so x = 185 + (400 - 72) / 2 = 349.
        x = getLabelCenterPrintX(signed_code, LabelCommand.FONTMUL.MUL_1);//1：单宽   2：双宽    3；三宽
        tsc.addText(x, y, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1, signed_code);
        y += 40;

        x = 235;
        tsc.addText(x, y, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1, signed_msg);
        y += 32;

        x = 235;
        tsc.addText(x, y, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1, thisLine);

        // Set to an absolute 248 rather than carried on from the running y, which had reached 208.
        y = 248;
        x = 235;
        tsc.addText(x, y, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2,
                LabelCommand.FONTMUL.MUL_2, objSubtotal);
        // 打印标签
        tsc.addPrint(1,1);
        // 蜂鸣
        tsc.addSound(2, 100);

        // Sent through the MyPrinter singleton; only the non-local branch of printNow reaches this
        // method.
        MyPrinter.getInstance(context).print(tsc);
        runInUi("0 - printLableTest : " + printGoodsBean.toString());

    }

    /**
     * 获取标签打印内容在标签中的居中位置
     *
     * @param msg

     * @return
     */
    private int getLabelCenterPrintX(String msg, LabelCommand.FONTMUL mFONTMUL) {
        // Returns the left x that centers msg in the 400-dot span starting at START_X, 185. Width
        // is GB2312 bytes times 10 per byte at double size, otherwise 8 times the multiplier. Null
        // or blank text measures 0 and gives 185 + 200 = 385. Text of 400 dots or more, e.g. 20
        // double-size Chinese characters (40 bytes * 20 = 800), is pinned to 185.
        int number = 0;//文本的总长度
        int centerPrintX = 0;//文本居中起始x轴
        int labelPrintLength = LABLE_WIDTH * 8;
        int specialLength = labelPrintLength;
        if (msg != null && msg.trim().length() != 0) {
            if (mFONTMUL.getValue() == 2) {
                number = msg.getBytes(Charset.forName("GB2312")).length * 10 * mFONTMUL.getValue();
            } else {
                number = msg.getBytes(Charset.forName("GB2312")).length * 8 * mFONTMUL.getValue();
            }
        }

        centerPrintX = START_X + (specialLength - number) / 2;
        // Both checks keep the result at START_X or to its right.
        if (centerPrintX <= START_X)
            centerPrintX = START_X;
        if (number >= specialLength) {
            centerPrintX = START_X;
        }
        return centerPrintX;
    }

    /**
     * Always returns 257.
     */
    private int getBarCodeCenterPrintX(int deviation) {
        int centerPrintX = 257;
        return centerPrintX;
    }

    private void runInUi(final String msg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * PrintListener callback. It prints only when a confirmed bean is waiting and PrinterNowInfo
     * reports none of no printer, Wi-Fi error or error status; otherwise it returns without
     * printing or notifying anyone. The print itself runs on cachedThreadPool, off the calling
     * thread.
     */
    @Override
    public void toPrint(final boolean isLocalPrinter, KitchenBeanNew printOrderBean) {

        runInUi("1 - printGoodsBean : " + printGoodsBean);

        if (printGoodsBean != null) {

            PrinterNowInfo printerNowInfo = PrinterNowInfo.getInstance(context);
            if (printerNowInfo.statusCode == PrinterNowInfo.PRINTER_CODE.NO_PRINTER.getValue()) {
                return;
            }
            else if (printerNowInfo.statusCode == PrinterNowInfo.PRINTER_CODE.ERROR_WIFI.getValue()) {
                return;
            }
            else if (printerNowInfo.statusCode == PrinterNowInfo.PRINTER_CODE.ERROR_STATUS.getValue()) {
                return;
            }

            //打印
            final GoodsBean goodsToPrint = printGoodsBean;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The goods are taken from the field when the task is queued, so a later
                    // onConfirm does not change what this task prints.
                    printNow(goodsToPrint, isLocalPrinter);
                }
            };
            cachedThreadPool.execute(runnable);
        }
    }

    @Override
    public void callBackPrintStatus(CommonFileds.OPERFLAG operflag, Object msg) {

    }

    /**
     * Unbounded pool for print tasks, so two jobs may run at once; printlocal's synchronized
     * guards the shared local printer.
     */
    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Receives either a category or a goods bean. A category hides the strip, shows its name,
     * clears the search without triggering the watcher and reloads that category. Anything else is
     * cast to GoodsBean, and only goods with is_weigh == 1 open the scale dialog.
     */
    public void onItemClick(Object obj) {
        if (obj instanceof GoodsCategoryBean) {
            GoodsCategoryBean categoryBean = (GoodsCategoryBean) obj;
            tv_category.setText(categoryBean.cate_name);
            tv_category.setVisibility(View.VISIBLE);
            view_line1.setVisibility(View.VISIBLE);
            rv_category.setVisibility(View.GONE);

            isClickHome = true;
            et_search.setText("");

            xRefreshView.setVisibility(View.GONE);
            iv_progress.setVisibility(View.VISIBLE);
            goodsBeans.clear();
            goodsAdapter.notifyDataSetChanged();
            // Set before the reload so later refresh and load-more pages stay in this category.
            currentCateId = categoryBean.pos_cate_id;

            GoodsThread goodsThread = new GoodsThread(currentCateId);
            goodsThread.run();
        }
        else {
            GoodsBean goodsBean = (GoodsBean) obj;

                //点击商品
            if (goodsBean.is_weigh == 1) {//电子秤
                // scaleDialog exists only when device_type was "weight" when the view was created;
                // otherwise the click does nothing.
                if (scaleDialog != null) {
                    scaleDialog.showDialog(goodsBean);
                }
            }
        }
    }

    /**
     * Builds a fixed 60 by 75 sample label and sends it through MyPrinter. It holds text in three
     * encodings, a bitmap from icon_print, a QR code, a barcode and a cash-drawer pulse. The goods
     * bean only feeds the runInUi message.
     */
    private void printTscTest(GoodsBean printGoodsBean) {

        LabelCommand tsc = new LabelCommand();
        tsc.addSize(60, 75); // 设置标签尺寸，按照实际尺寸设置
        tsc.addGap(0); // 设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);
        // 设置打印方向
        tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);
        // 开启带Response的打印，用于连续打印
        tsc.addReference(0, 0);// 设置原点坐标
        tsc.addDensity(LabelCommand.DENSITY.DNESITY4); // 设置浓度
        tsc.addTear(EscCommand.ENABLE.ON); // 撕纸模式开启
        tsc.addCls();// 清除打印缓冲区
        // 绘制简体中文
        tsc.addText(10, 0, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1, "欢迎使用Printer");

        // 绘制繁体中文
        tsc.addUnicodeText(10, 32, LabelCommand.FONTTYPE.TRADITIONAL_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1, "BIG5碼繁體中文字元", "BIG5");
        // 绘制韩文
        tsc.addUnicodeText(10, 60, LabelCommand.FONTTYPE.KOREAN,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1, "Korean 지아보 하성", "EUC_KR");

        // 绘制图片
        Bitmap b = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_print);
        tsc.addBitmap(10, 80, LabelCommand.BITMAP_MODE.OVERWRITE, 300, b);

        // 二维码
        tsc.addQRCode(10, 380, LabelCommand.EEC.LEVEL_L, 5, LabelCommand.ROTATION.ROTATION_0, " www.smarnet.cc");

        // 条形码
        tsc.add1DBarcode(10, 500, LabelCommand.BARCODETYPE.CODE128, 100,
                LabelCommand.READABEL.EANBEL, LabelCommand.ROTATION.ROTATION_0,
                "SMARNET");

        tsc.addPrint(1, 1); // 打印标签
        tsc.addSound(2, 100); // 打印标签后 蜂鸣器响
        // 打开钱箱
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);

        MyPrinter.getInstance(context).print(tsc);

        runInUi("0 - printTscTest : " + printGoodsBean.toString());

    }

    /**
     * Builds a fixed CPCL sample page 308 wide, with aligned text lines and a Code128 barcode, and
     * sends it through MyPrinter; the goods bean only feeds the runInUi message.
     */
    private void printCpclTest(GoodsBean printGoodsBean) {
        CpclCommand cpcl = new CpclCommand();
        String str = "Sample";

        cpcl.addInitializePrinter(308, 1);// 设置页面宽度

        cpcl.addJustification(CpclCommand.ALIGNMENT.CENTER);// 居中
        cpcl.addSetmag(1, 1);// 设置字体大小
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_4, 0, 30, str);// 文本 横纵坐标 内容1
        cpcl.addSetmag(0, 0);// 默认字体
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);// 左对齐
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_6, 0, 65, "佳博智匯標籤打印機");
        cpcl.addJustification(CpclCommand.ALIGNMENT.CENTER);// 居中
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_4, 0, 95, "网络");
        cpcl.addJustification(CpclCommand.ALIGNMENT.RIGHT);// 右对齐
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_4, 0, 135, "设备");
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);// 左对齐
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_4, 0, 175,
                "Print code128!");

        // Print barcode(CODE128) 横纵坐标 高度 宽度 内容
        cpcl.addBarcodeText(5, 2);// 设置条形码可识别字符集位置及可识别字符字库
        cpcl.addBarcode(CpclCommand.COMMAND.BARCODE,
                CpclCommand.CPCLBARCODETYPE.CODE128, 50, 0, 205, "SMARNET");
        cpcl.addJustification(CpclCommand.ALIGNMENT.CENTER);
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_4, 0, 265, "Completed");
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpcl.addPrint();

        MyPrinter.getInstance(context).print(cpcl);

        runInUi("0 - printCpclTest : " + printGoodsBean.toString());
    }

    /**
     * 获取售罄、下架等不可售商品
     */
    public void getSellOutGoods() {
        // Skips the request when offline and leaves the previous sold-out map as it is; otherwise
        // the call is asynchronous and its callback runs later.
        if (!CommonUtils.isNetworkConnected(context)) {
            return;
        }

        SellOutGoods.SellOutGoodsRequest sellOutGoodsRequest = new SellOutGoods.SellOutGoodsRequest();
        sellOutGoodsRequest.userid = userId;
        // Requires CommonFileds.currentStore to be set; the store id and user id scope the
        // sold-out list.
        sellOutGoodsRequest.stores_id = CommonFileds.currentStore.stores_id;

        Call<SellOutGoods.SellOutGoodsResponse> call = mAPIService.getSellOutGoods_2(sessionId,
                sellOutGoodsRequest);
        call.enqueue(new Callback<SellOutGoods.SellOutGoodsResponse>() {
            @Override
            public void onResponse(Call<SellOutGoods.SellOutGoodsResponse> call, Response<SellOutGoods.SellOutGoodsResponse> response) {
                if (response == null) {
                    return;
                }
                SellOutGoods.SellOutGoodsResponse sellOutGoodsResponse = response.body();
                if (sellOutGoodsResponse == null) {
                    return;
                }
                // -5 shows the server message and calls reLogin; any other status except 1 leaves
                // the map untouched.
                if (sellOutGoodsResponse.status == -5) {
                    MyToast.showToastInCenter(context, sellOutGoodsResponse.msg);
                    CommonUtils.reLogin(context);
                    return;
                } else if (sellOutGoodsResponse.status != 1) {
                    return;
                }
                // The map is emptied before the list is checked, so a successful response with an
                // empty list clears every sold-out mark.
                if (CommonFileds.soldOutGoods == null) {
                    CommonFileds.soldOutGoods = new HashMap<>();
                } else {
                    CommonFileds.soldOutGoods.clear();
                }
                if (sellOutGoodsResponse.list == null || sellOutGoodsResponse.list.size() <= 0) {
                    return;
                }
                // Statuses -2, -3 and -4 get the removed, not-online and deleted texts, and any
                // other status counts as sold out. Keys join item code and goods id, e.g.
                // "1001-57", so a repeated pair keeps the last entry.
                for (SellOutGoods.SellOutGoodsBean sellOutGoodsBean : sellOutGoodsResponse.list) {
                    if (sellOutGoodsBean.status == -2) {
                        sellOutGoodsBean.reason = str_be_removed;
                    } else if (sellOutGoodsBean.status == -3) {
                        sellOutGoodsBean.reason = str_not_online;
                    } else if (sellOutGoodsBean.status == -4) {
                        sellOutGoodsBean.reason = str_deleted;
                    } else {
                        sellOutGoodsBean.reason = str_sold_out;
                    }
                    CommonFileds.soldOutGoods.put(sellOutGoodsBean.goods_itemid + "-" + sellOutGoodsBean.goods_id, sellOutGoodsBean);
                }
                // Redraws the grid after the map changes; Retrofit on Android delivers enqueue
                // callbacks on the main thread.
                goodsAdapter.notifyDataSetChanged();
            }

            // A failed request leaves the previous sold-out map in place.
            @Override
            public void onFailure(Call<SellOutGoods.SellOutGoodsResponse> call, Throwable t) {

            }
        });
    }

}
