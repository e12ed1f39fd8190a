package com.jalridor.pos.dine.fragment;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BasePosFragment;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.db.DataBaseHelper;
import com.jalridor.pos.dine.DineActivity;
import com.jalridor.pos.dine.dinebean.CustomerDineBean;
import com.jalridor.pos.order.adapter.GoodsAdapter;
import com.jalridor.pos.order.adapter.GoodsCategoryAdapter;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.GoodsCategoryBean;
import com.view.recycleview.view.XRefreshView;
import java.util.List;

/**
 * Goods-picking screen for the dine record in customerBean. It has a category grid, a goods grid
 * and an order input panel, and it receives clicks from most of its own views.
 */
public class DineChooseFragment extends BasePosFragment implements View.OnClickListener {

    /**
     * 用来代表没有选中分类
     */
    private int currentCateId = 0;
    public RelativeLayout ll_right;
    public CustomerDineBean customerBean;
    public EditText et_search;
    private View view_middle;
    private View ll_ordering;
    private View view_input;

    private LinearLayout ll_place_order;

    private RecyclerView rv_category;
    private LinearLayoutManager choosedLayoutManager;
    private RecyclerView rv_goods;

    private TextView tv_total;
    private TextView view_total_line;
    private TextView tv_goods_count;
    private TextView tv_detailed;
    private XRefreshView xRefreshView;
    private XRefreshView goodsRefreshView;
    private RelativeLayout rl_search;
    private ImageView iv_close;
    private ImageView iv_progress;
    private RelativeLayout rl_cart;
    private RelativeLayout rl_cart_bottom;
    private ImageView iv_cart;
    private ImageView iv_cart_bottom;
    private TextView tv_cart_count;

    private GoodsCategoryAdapter categoryAdapter;
    private TextView tv_cart_count_bottom;

    private GoodsAdapter goodsAdapter;

    private DineActivity dineActivity;
    private Context context;
    private LinearLayout ll_category;
    private TextView tv_category;
    private LinearLayout ll_left;
    private LinearLayout ll_take;

    private LinearLayout ll_dine;
    private Button btn_eorc;
    private String str_msg3;

    private LinearLayout ll_left_top;
    private boolean isClickHome;

    private LinearLayout ll_none_food;

    private LinearLayout ll_cart_order;

    private TextView tv_food_location;

    private TextView tv_food_location_last_four;

    private ImageView iv_food_back;

    private TextView tv_location;

    private TextView tv_last_four;

    private TextView tv_person_count;

    private TextView tv_create_time;

    private TextView tv_order_msg3;

    private TextView tv_memo;

    private TextView tv_remark;

    private View ll_normal_input;

    private View ll_input_left;

    private LinearLayout ll_table_flag;

    private TextView tv_flag_last_four;

    private TextView tv_table_flag;

    private TextView tv_wait_num;

    private Button btn_canceled_finish;

    private Button btn_close_finish;

    private View ll_canceled_input;

    private View ll_normal_finish;

    private TextView tv_coupon;
    private TextView tv_amount;
    private TextView tv_add;

    private TextView tv_sub;

    private TextView tv_clear;

    private Button btn_take_status;

    private Button btn_close;

    private View ll_takefood_input;

    private DataBaseHelper dataBaseHelper;
    private List<GoodsCategoryBean> categoryBeans;
    private List<GoodsBean> goodsBeans;

    private ImageView iv_img;

    private ImageView iv_text;

    private TextView tv_show_type;

    private LinearLayout ll_show_type;

    private LinearLayout ll_location;

    private LinearLayout ll_food_location;

    private LinearLayout ll_print_kitchen;

    private TextView tv_transf_kitchen;

    private TextView tv_print_kitchen;

    private TextView tv_take_status;

    private LinearLayout ll_replenish;

    private LinearLayout ll_take_status;

    private TextView tv_close;

    private LinearLayout ll_print_finish;

    private LinearLayout ll_print_kitchen_finish;

    private ImageView iv_home;

    private TextView tv_table_flag_status;

    private LinearLayout ll_remark_more;

    private ImageView iv_lock_more;

    private LinearLayout ll_lock_more;

    private TextView tv_lock_name;

    private TextView tv_lock_time;

    private ImageView iv_lock;

    private View view_lock;

    private View ll_remark;

    private LinearLayout ll_close;
    private View pop_layout_lock;

    private TextView tv_forced_unlocking;
    private ImageView iv_more;
    private View view_more_options;
    private TextView tv_print;

    private LinearLayout ll_member;
    private ImageView iv_member;
    private TextView tv_member;
    private LinearLayout ll_coupon;

    private ImageView iv_coupon;

    private TextView take_status;

    private TextView tv_place_order;

    private TextView tv_check_out;

    private TextView tv_share;

    private TextView tv_switch;

    private LinearLayout ll_right_part_dinechoose;

    private TextView tv_meal_delete;
    private TextView tv_meal_cancel;
    private TextView tv_meal_add;
    private TextView tv_meal_flavor;
    private TextView tv_meal_prompt;

    private int px_5;
    private int px_12;

    private String str_cash_coupon;


    /**
     * Finds and sizes the views under parentView. Sizes come from CommonFileds screen size, isPad
     * and the two weight lists. dineActivity, customerBean (with tableBean and currentDineRecord),
     * categoryBeans and goodsBeans are all dereferenced here, so they must be set first.
     */
    private void init(View parentView) {
        choosedLayoutManager = new LinearLayoutManager(dineActivity, LinearLayoutManager.VERTICAL, false);
        float[] order_weight_list = CommonFileds.ORDER_WEIGHT_LIST;
        // The left part gets weight [1] out of the total, truncated to int. For example, a width
        // of 1200 with weights 3 and 2 gives 1200 * 2 / 5 = 480.
        int rv_category_width = (int) ((CommonFileds.screenWidth) * order_weight_list[1] / (order_weight_list[0] + order_weight_list[1]));

        // 16dp is the spacing added per grid column. Half of it is the padding around both grids.
        int rv_max_height = CommonUtils.dp2px(dineActivity, (float) (16.0));
        int margin = rv_max_height / 2;
        // Both grids use the same column count: 3 on phones, 5 on pads.
        int count = 3;
        if (CommonFileds.isPad) {
            count = 5;

        } else {
            // On phones the screen height replaces that share, so every width below is based on
            // screenHeight.
            rv_category_width = CommonFileds.screenHeight;
        }
        intRecyclerView(parentView);
        xRefreshView = (XRefreshView) parentView.findViewById(R.id.xRefreshView);
        goodsRefreshView = (XRefreshView) parentView.findViewById(R.id.goodsRefreshView);
        rv_category = (RecyclerView) parentView.findViewById(R.id.rv_category);
        rv_goods = (RecyclerView) parentView.findViewById(R.id.rv_goods);

        // The padding must be set before the getPaddingLeft/getPaddingRight calls below, or the
        // item widths would ignore it.
        rv_category.setPadding(margin, margin, margin, margin);
        rv_category.setLayoutManager(new GridLayoutManager(dineActivity, count));
        rv_goods.setPadding(margin, margin, margin, margin);
        rv_goods.setLayoutManager(new GridLayoutManager(dineActivity, count));

        initXRefreshView();
        initgoodsRefreshView();
        // item width: usable width minus the spacing of every column, split over the columns
        int categorywidth = rv_category_width - rv_category.getPaddingLeft() - rv_category.getPaddingRight();
        // Integer division drops the remainder. For example, 480 wide with 16px padding and 32px
        // spacing gives (448 - 96) / 3 = 117.
        int categoryitemwidth = (categorywidth - (rv_max_height * count)) / count;
        categoryAdapter = new GoodsCategoryAdapter(dineActivity, this, rv_category, categoryBeans, categoryitemwidth, margin);
        rv_category.setAdapter(categoryAdapter);

        int goodswidth = rv_category_width - rv_goods.getPaddingLeft() - rv_goods.getPaddingRight();
        // Same formula as the category items, so goods and categories line up at equal widths.
        int goodsitemwidth = (goodswidth - (rv_max_height * count)) / count;
        goodsAdapter = new GoodsAdapter(dineActivity, this, goodsBeans, goodsitemwidth, margin);
        rv_goods.setAdapter(goodsAdapter);

        // Weights for splitting the counter area, used once the left width is final.
        float[] order_counter_weight = CommonFileds.ORDER_COUNTER_WEIGHT;
        view_input = parentView.findViewById(R.id.view_input);
        ll_normal_input = parentView.findViewById(R.id.ll_normal_input);

        ll_input_left = parentView.findViewById(R.id.ll_input_left);
        view_middle = parentView.findViewById(R.id.view_middle);
        ll_ordering = parentView.findViewById(R.id.ll_ordering);
        tv_switch = (TextView) parentView.findViewById(R.id.tv_switch);

        tv_print = (TextView) parentView.findViewById(R.id.tv_print);
        tv_take_status = (TextView) parentView.findViewById(R.id.tv_take_status);
        take_status = (TextView) parentView.findViewById(R.id.take_status);
        ll_member = (LinearLayout) parentView.findViewById(R.id.ll_member);
        iv_member = (ImageView) parentView.findViewById(R.id.iv_member);
        tv_member = (TextView) parentView.findViewById(R.id.tv_member);

        ll_coupon = (LinearLayout) parentView.findViewById(R.id.ll_coupon);

        tv_coupon = (TextView) parentView.findViewById(R.id.tv_coupon);
        iv_coupon = (ImageView) parentView.findViewById(R.id.iv_coupon);

        tv_place_order = (TextView) parentView.findViewById(R.id.tv_place_order);
        tv_check_out = (TextView) parentView.findViewById(R.id.tv_check_out);

        ll_print_kitchen = (LinearLayout) parentView.findViewById(R.id.ll_print_kitchen);

        tv_transf_kitchen = (TextView) parentView.findViewById(R.id.tv_transf_kitchen);
        tv_print_kitchen = (TextView) parentView.findViewById(R.id.tv_print_kitchen);

        tv_close = (TextView) parentView.findViewById(R.id.tv_close);
        ll_print_finish = (LinearLayout) parentView.findViewById(R.id.ll_print_finish);
        ll_print_kitchen_finish = (LinearLayout) parentView.findViewById(R.id.ll_print_kitchen_finish);

        ll_replenish = (LinearLayout) parentView.findViewById(R.id.ll_replenish);
        ll_place_order = (LinearLayout) parentView.findViewById(R.id.ll_place_order);
        ll_take_status = (LinearLayout) parentView.findViewById(R.id.ll_take_status);
        ll_close = (LinearLayout) parentView.findViewById(R.id.ll_close);

        // Type 1 tables hide switch, print and kitchen print. ll_replenish starts hidden for every
        // type.
        switch (customerBean.tableBean.type) {
            case 1:
                tv_switch.setVisibility(View.GONE);
                tv_print.setVisibility(View.GONE);
                ll_print_kitchen.setVisibility(View.GONE);
                ll_replenish.setVisibility(View.GONE);
                break;
            default:
                tv_switch.setVisibility(View.VISIBLE);
                tv_print.setVisibility(View.VISIBLE);
                ll_print_kitchen.setVisibility(View.VISIBLE);
                ll_replenish.setVisibility(View.GONE);
                break;
        }
        chargeReplenishViewAnimation(ll_replenish);

        // 11dp padding on all sides of view_input. The width calculation below subtracts it twice.
        int inputMargin = CommonUtils.dp2px(dineActivity, (float) (11));
        view_input.setPadding(inputMargin, inputMargin, inputMargin, inputMargin);
        int normal_input_width = CommonFileds.screenWidth - rv_category_width - inputMargin * 2;
        // The counter area is what remains of the screen width after the left part and the
        // horizontal padding of view_input. The normal input takes weight [0] of it.
        int normal_width = (int) (normal_input_width * order_counter_weight[0] / (order_counter_weight[0] + order_counter_weight[1]));
        // margin is reused here as 5dp, replacing the 8dp grid margin for every size below.
        margin = CommonUtils.dp2px(dineActivity, (float) (5));
        int inner_margin = margin / 2;
        // Four columns with five gaps. For example, normal_width 507 and margin 10 give (507 - 50)
        // / 4 = 114.
        int unit = (normal_width - 5 * margin) / 4;
        // A double cell covers two columns plus their gaps. With unit 114 and margin 10 that is
        // 248.
        int big_unit = unit * 2 + 2 * margin;
        // Member and coupon icons are square at 85% of a unit, so 114 gives 96.
        int height = (int) (unit * 0.85F);
        setViewLayoutParams(iv_member, height, height, 0, 0, 0, 0);
        iv_member.setClickable(true);
        iv_member.setOnClickListener(this);
        setViewLayoutParams(iv_coupon, height, height, 0, 0, 0, 0);
        // Only the member icon reacts to clicks. The coupon icon is sized the same but stays
        // inert.
        iv_coupon.setClickable(false);
        tv_amount = (TextView) parentView.findViewById(R.id.tv_amount);
        tv_add = (TextView) parentView.findViewById(R.id.tv_add);
        tv_sub = (TextView) parentView.findViewById(R.id.tv_sub);
        tv_clear = (TextView) parentView.findViewById(R.id.tv_clear);
        setViewLayoutParams(tv_switch, big_unit, unit, inner_margin, inner_margin, inner_margin, inner_margin);
        setViewLayoutParams(tv_print, big_unit, unit, inner_margin, inner_margin, inner_margin, inner_margin);
        setViewLayoutParams(ll_close, big_unit, unit, inner_margin, inner_margin, inner_margin, inner_margin);
        setViewLayoutParams(ll_print_kitchen, big_unit, unit, inner_margin, inner_margin, inner_margin, inner_margin);
        // The two kitchen buttons share ll_print_kitchen's width, each half minus inner_margin.
        // The left one has no left margin, so the pair fits the double cell.
        setViewLayoutParams(tv_transf_kitchen, (big_unit / 2) - inner_margin, unit, 0, inner_margin, inner_margin, inner_margin);
        setViewLayoutParams(tv_print_kitchen, (big_unit / 2) - inner_margin, unit, inner_margin, inner_margin, inner_margin, inner_margin);

        // Two rows tall: two units plus the gap between them. ll_place_order below uses the same
        // height.
        setViewLayoutParams(ll_take_status, big_unit, unit * 2 + margin, inner_margin, inner_margin, inner_margin, inner_margin);
        // The 1.3 factor is truncated to int, so 114 gives 148.
        setViewLayoutParams(tv_amount, (int) (1.3 * unit), unit, inner_margin, inner_margin, inner_margin, inner_margin);
        setViewLayoutParams(tv_add, (int) (1.3 * unit), unit, inner_margin, inner_margin, inner_margin, inner_margin);
        setViewLayoutParams(tv_sub, (int) (1.3 * unit), unit, inner_margin, inner_margin, inner_margin, inner_margin);
        setViewLayoutParams(tv_clear, (int) (1.3 * unit), unit, inner_margin, inner_margin, inner_margin, inner_margin);
        // Member and coupon rows are full width and one unit tall, separated by inner_margin.
        setViewLayoutParams(ll_member, LinearLayout.LayoutParams.MATCH_PARENT, unit, 0, 0, 0, inner_margin);
        setViewLayoutParams(ll_coupon, LinearLayout.LayoutParams.MATCH_PARENT, unit, 0, inner_margin, 0, inner_margin);
        setViewLayoutParams(ll_place_order, LinearLayout.LayoutParams.MATCH_PARENT, 2 * unit + margin, 0, inner_margin, 0, 0);
        ll_takefood_input = parentView.findViewById(R.id.ll_takefood_input);

        btn_take_status = (Button) parentView.findViewById(R.id.btn_take_status);
        btn_close = (Button) parentView.findViewById(R.id.btn_close);
        btn_take_status.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        ll_normal_finish = parentView.findViewById(R.id.ll_normal_finish);

        btn_close_finish = (Button) parentView.findViewById(R.id.btn_close_finish);
        btn_close_finish.setOnClickListener(this);
        ll_canceled_input = parentView.findViewById(R.id.ll_canceled_input);
        btn_canceled_finish = (Button) parentView.findViewById(R.id.btn_canceled_finish);
        btn_canceled_finish.setOnClickListener(this);

        ll_print_finish.setOnClickListener(this);
        ll_print_kitchen_finish.setOnClickListener(this);

        initPayedPrint(parentView);

        btn_eorc = (Button) parentView.findViewById(R.id.btn_eorc);
        ll_remark = parentView.findViewById(R.id.ll_remark);

        tv_remark = (TextView) parentView.findViewById(R.id.tv_remark);
        tv_memo = (TextView) parentView.findViewById(R.id.tv_memo);

        initIndexInfoView(parentView);

        view_lock = parentView.findViewById(R.id.view_lock);
        ll_remark_more = (LinearLayout) parentView.findViewById(R.id.ll_remark_more);
        ll_remark_more.setOnClickListener(this);
        iv_lock_more = (ImageView) parentView.findViewById(R.id.iv_lock_more);
        iv_lock_more.setOnClickListener(this);
        ll_lock_more = (LinearLayout) parentView.findViewById(R.id.ll_lock_more);
        tv_lock_name = (TextView) parentView.findViewById(R.id.tv_lock_name);
        tv_lock_time = (TextView) parentView.findViewById(R.id.tv_lock_time);
        iv_lock = (ImageView) parentView.findViewById(R.id.iv_lock);
        pop_layout_lock = parentView.findViewById(R.id.pop_layout_lock);
        tv_forced_unlocking = (TextView) parentView.findViewById(R.id.tv_forced_unlocking);
        tv_forced_unlocking.setOnClickListener(this);
        btn_eorc.setOnClickListener(this);

        // Data is loaded here only for a type 2 record with status 4, or for status 2 of any type.
        // Other records show the grids without a getData call.
        int dinetype = customerBean.currentDineRecord.type;
        int dinestatus = customerBean.currentDineRecord.status;
        if (dinetype == 2 && dinestatus == 4) {
            getData();

        } else if (dinestatus == 2) {
            getData();
        }

        initFirstPayView(parentView);

        switchInput();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_ordering.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.setMargins(inner_margin, inner_margin, inner_margin, inner_margin);


        ll_dine = (LinearLayout) parentView.findViewById(R.id.ll_dine);

        ll_location = (LinearLayout) parentView.findViewById(R.id.ll_location);
        ll_food_location = (LinearLayout) parentView.findViewById(R.id.ll_food_location);
        ll_food_location.setOnClickListener(this);
        tv_food_location = (TextView) parentView.findViewById(R.id.tv_food_location);
        tv_food_location_last_four = (TextView) parentView.findViewById(R.id.tv_food_location_last_four);
        iv_food_back = (ImageView) parentView.findViewById(R.id.iv_food_back);
        tv_location = (TextView) parentView.findViewById(R.id.tv_location);
        tv_last_four = (TextView) parentView.findViewById(R.id.tv_last_four);

        tv_person_count = (TextView) parentView.findViewById(R.id.tv_person_count);
        tv_create_time = (TextView) parentView.findViewById(R.id.tv_create_time);

        ll_take = (LinearLayout) parentView.findViewById(R.id.ll_take);

        ll_table_flag = (LinearLayout) parentView.findViewById(R.id.ll_table_flag);

        tv_flag_last_four = (TextView) parentView.findViewById(R.id.tv_flag_last_four);
        tv_table_flag = (TextView) parentView.findViewById(R.id.tv_table_flag);
        tv_wait_num = (TextView) parentView.findViewById(R.id.tv_wait_num);
        view_more_options = parentView.findViewById(R.id.view_more_options);
        iv_more = (ImageView) parentView.findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);
        tv_table_flag_status = (TextView) parentView.findViewById(R.id.tv_table_flag_status);

        tv_order_msg3 = (TextView) parentView.findViewById(R.id.tv_order_msg3);
        initDrawBackAdapter(parentView);
        view_total_line = (TextView) parentView.findViewById(R.id.view_total_line);
        tv_goods_count = (TextView) parentView.findViewById(R.id.tv_goods_count);

        tv_total = (TextView) parentView.findViewById(R.id.tv_total);
        // The total starts at zero with the currency flag. view_total_line copies this text once,
        // below.
        tv_total.setText(dineActivity.str_total + "：" + dineActivity.str_rmb_flag + "0.00");

        tv_detailed = (TextView) parentView.findViewById(R.id.tv_detailed);
        tv_share = (TextView) parentView.findViewById(R.id.tv_share);
        tv_share.setOnClickListener(this);
        // The text is copied only at this point; later changes to tv_total are not mirrored here.
        view_total_line.setText(tv_total.getText());
        // The goods count starts empty rather than at 0.
        tv_goods_count.setText("");
        tv_detailed.setOnClickListener(this);
        ll_category = (LinearLayout) parentView.findViewById(R.id.ll_category);
        iv_home = (ImageView) parentView.findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);
        tv_category = (TextView) parentView.findViewById(R.id.tv_category);

        ll_show_type = (LinearLayout) parentView.findViewById(R.id.ll_show_type);

        iv_img = (ImageView) parentView.findViewById(R.id.iv_img);
        iv_text = (ImageView) parentView.findViewById(R.id.iv_text);
        tv_show_type = (TextView) parentView.findViewById(R.id.tv_show_type);
        ll_show_type.setOnClickListener(this);

        rl_cart = (RelativeLayout) parentView.findViewById(R.id.rl_cart);
        iv_cart = (ImageView) parentView.findViewById(R.id.iv_cart);
        tv_cart_count = (TextView) parentView.findViewById(R.id.tv_cart_count);

        rl_cart_bottom = (RelativeLayout) parentView.findViewById(R.id.rl_cart_bottom);
        iv_cart_bottom = (ImageView) parentView.findViewById(R.id.iv_cart_bottom);
        tv_cart_count_bottom = (TextView) parentView.findViewById(R.id.tv_cart_count_bottom);

        rl_search = (RelativeLayout) parentView.findViewById(R.id.rl_search);

        et_search = (EditText) parentView.findViewById(R.id.et_search);


        // Phones have no search row and show both cart entries instead.
        if (!CommonFileds.isPad) {
            rl_search.setVisibility(View.GONE);
            rl_cart.setVisibility(View.VISIBLE);
            rl_cart_bottom.setVisibility(View.VISIBLE);
        }
        iv_close = (ImageView) parentView.findViewById(R.id.iv_close);
        iv_progress = (ImageView) parentView.findViewById(R.id.iv_progress);
        ll_category.post(new Runnable() {
            @Override
            public void run() {
                ll_category.getHeight();

            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.setText("");
            }
        });
        // Posted so that et_search has been laid out; before that getHeight returns 0. The clear
        // icon takes the box height with a quarter of it as top and bottom padding, so 88 gives
        // 22.
        et_search.post(new Runnable() {
            @Override
            public void run() {
                int margin = CommonUtils.dp2px(dineActivity, (float) (10));
                int margin_2 = CommonUtils.dp2px(dineActivity, (float) (2));
                iv_close.getLayoutParams().height = et_search.getHeight();
                int _2margin = et_search.getHeight() / 4;
                iv_close.setPadding(margin, _2margin, margin_2, _2margin);
            }
        });
        // The box starts disabled. The watcher still fires on programmatic setText, such as the
        // clear icon setting an empty string.
        et_search.setEnabled(false);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the box holds text.
                if (et_search.getText().length() > 0) {
                    iv_close.setVisibility(View.VISIBLE);
                } else iv_close.setVisibility(View.GONE);
                // One-shot flag: when isClickHome is set, the next text change only resets it and
                // skips reloading the goods.
                if (isClickHome) {
                    isClickHome = false;

                } else {
                    // Reloads from the local database for currentCateId, where 0 means no category
                    // is selected. goodsBeans is refilled in place rather than reassigned before
                    // the adapter is notified.
                    List<GoodsBean> goodsList = getLocalGoodsET(dataBaseHelper, currentCateId, 0);
                    goodsBeans.clear();
                    goodsBeans.addAll(goodsList);
                    goodsAdapter.notifyDataSetChanged();

                }

            }
        });
        tv_category.setVisibility(View.GONE);
        // A non-zero pos_cate_id fixes this POS to one category. Its name replaces the category
        // grid, and phones also get iv_food_back.
        if (CommonFileds.currentPos.pos_cate_id != 0) {
            tv_category.setText(CommonFileds.currentPos.pos_cate_name + "");
            tv_category.setVisibility(View.VISIBLE);
            rv_category.setVisibility(View.GONE);
            if (!CommonFileds.isPad) {
                iv_food_back.setVisibility(View.VISIBLE);
            }
        } else {
            tv_category.setVisibility(View.GONE);
            rv_category.setVisibility(View.VISIBLE);
        }
        judgeViewType();
        initMealView(parentView);
        tv_coupon.setText(dineActivity.str_cash_coupon);
        tv_amount.setText(dineActivity.str_amount);
        tv_clear.setText(dineActivity.str_del);
        et_search.setHint(dineActivity.str_search_goods);
        tv_meal_delete.setText(dineActivity.str_delete);
        tv_meal_cancel.setText(dineActivity.str_cancel);
        tv_meal_add.setText(dineActivity.str_add);
        tv_meal_prompt.setText(dineActivity.str_msg3);
        switchView();
        view_input.setOnClickListener(this);
        ll_left = (LinearLayout) parentView.findViewById(R.id.ll_left);
        ll_right = (RelativeLayout) parentView.findViewById(R.id.ll_right);
        ll_left_top = (LinearLayout) parentView.findViewById(R.id.ll_left_top);
        iv_cart.setOnClickListener(this);
        rl_cart_bottom.setOnClickListener(this);

        ll_none_food = (LinearLayout) parentView.findViewById(R.id.ll_none_food);

        ll_cart_order = (LinearLayout) parentView.findViewById(R.id.ll_cart_order);
        ll_cart_order.setOnClickListener(this);
        ll_right_part_dinechoose = (LinearLayout) parentView.findViewById(R.id.ll_right_part_dinechoose);
        // Phones drop the right pane, home and show-type switch, and show the food location row
        // instead. The meal buttons get phone padding.
        if (!CommonFileds.isPad) {
            tv_place_order.setText(dineActivity.str_order);
            ll_right.setVisibility(View.GONE);
            iv_home.setVisibility(View.GONE);
            ll_show_type.setVisibility(View.GONE);
            ll_food_location.setVisibility(View.VISIBLE);
            tv_meal_delete.setPadding(px_5, px_12, px_5, px_12);
            tv_meal_cancel.setPadding(px_5, px_12, px_5, px_12);
            tv_meal_add.setPadding(px_5, px_12, px_5, px_12);
            tv_meal_flavor.setPadding(px_5, px_12, px_5, px_12);
            LinearLayout.LayoutParams layoutParam_show_type = (LinearLayout.LayoutParams) ll_show_type.getLayoutParams();
            // ll_show_type keeps a 5dp left margin even though it is hidden on phones, so it lines
            // up if shown again.
            layoutParam_show_type.setMargins(CommonUtils.dip2px(context, (float) 5), 0, 0, 0);


        }
        CommonUtils.setWaterRippleForView(dineActivity, tv_detailed);
        CommonUtils.setWaterRippleForView(dineActivity, tv_share);

    }

}
