/*
 * A modal keypad dialog for entering a unit price and a quantity for one item, showing their
 * product as a subtotal and handing both back through OnListener. The constructor sizes the dialog
 * and keys from the screen dimensions. onCreate binds the views, builds the digit grid, attaches
 * every key to one shared click handler, then sizes the window and fills the fields through
 * setMsg. showDialog stores the item, resets the state and calls setMsg again before show().
 * Digit, point and backspace keys edit whichever field isPriceSelected points to, and each of them
 * ends by recomputing the subtotal in reckonSubtotal.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.bean.LocalCartBean;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 设置瞬时价格的对话框
 */
public class SetCurrentPriceDialog extends MyDialog {
    /**
     * 对话框的宽
     */
    private int dialogWidth;
    /**
     * 间隔
     */
    private int spacing;
    /**
     * 间隔的一半
     */
    private int halfSpacing;
    /**
     * 列数
     */
    private int columns;
    /**
     * 按键大小
     */
    private int itemSize;
    /**
     * Label strings are read from resources in the constructor; the price and subtotal labels get
     * a full-width colon appended.
     */
    private String str_goods_price;// 商品单价：
    private String str_amount;//数量
    private String str_subtotal;// 小计：
    private String str_tips41;//请输入金额、数量
    /**
     * Shown by clickNum when the quantity already has two digits after its decimal point.
     */
    private String str_tips42;//数量小数位数超限提示
    private TextView tv_title;//标题
    private ScrollView scrollView;
    private TextView tv_price_str;//商品单价：
    private TextView tv_price;//单价输入框
    private TextView tv_qty_str;//数量：
    private TextView tv_amount_symbol1;//金额符号
    private TextView tv_amount_symbol2;//金额符号
    private TextView tv_qty;//数量输入框
    private TextView tv_subtotal_str;//小计：
    private TextView tv_subtotal;//小计金额
    private TextView tv_cancel;//取消
    private TextView tv_sure;//确定
    private RecyclerView rv;
    private LinearLayout ll_price;//价格输入框
    private View ll_price_tip;//价格提示布局
    private TextView tv_price_tip;//价格提示

    private TextView tv_point;//小数点
    private TextView tv_zero;//0键
    private LinearLayout ll_rollback;//退格
    private View tv_click_input;//点击输入
    /**
     * Chooses which field the keypad edits. It is true after construction and is set back to true
     * on every showDialog, so input starts in the price field.
     */
    private boolean isPriceSelected;//单价输入框是否被选择（用于输入时）

    /**
     * Starting values loaded from the item in setMsg. When the item has both at zero, the quantity
     * falls back to 1.
     */
    private double weightprc = 0.0; //商品单价
    private double weightqty = 0.0; //数量
    /**
     * The item passed to showDialog. Only LocalCartBean and GoodsBean supply a title and a
     * reference price; the object is handed back unchanged to confirm.
     */
    private Object object;
    private String goodsName;
    private String str_rmb_flag;

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One handler serves every view registered through setOnClickListener and dispatches
            // on the view id. The click sound plays for every key, including cancel.
            CommonUtils.playButtonClickSound(context);
            switch (v.getId()) {
                // Selecting a field only moves the orange highlight and keeps its text. The next
                // digit is appended unless the text is empty or "0".
                case R.id.tv_price://点击单价输入框
                    isPriceSelected = true;
                    ll_price.setBackgroundResource(R.drawable.bg_frame_ffa718);
                    tv_qty.setBackgroundResource(R.drawable.et_background);
                    break;
                case R.id.tv_qty://点击数量输入框
                    isPriceSelected = false;
                    ll_price.setBackgroundResource(R.drawable.et_background);
                    tv_qty.setBackgroundResource(R.drawable.bg_frame_ffa718);
                    break;
                case R.id.tv_click_input://点击输入
                    // Copies the item's reference price into the price field with trailing zeros
                    // stripped, so 12.50 becomes "12.5" and 12.0 becomes "12". The quantity is
                    // left as it is. For any other object type the price is untouched and only the
                    // subtotal is recomputed.
                    if (object instanceof LocalCartBean) {
                        LocalCartBean itemBean = (LocalCartBean) object;
                        tv_price.setText(BigDecimal.valueOf(CommonUtils.getFormatNumber(itemBean.goods_price)).stripTrailingZeros().toPlainString());
                    } else if (object instanceof GoodsBean) {
                        GoodsBean itemBean = (GoodsBean) object;
                        tv_price.setText(BigDecimal.valueOf(CommonUtils.getFormatNumber(itemBean.shop_price)).stripTrailingZeros().toPlainString());
                    }
                    reckonSubtotal();
                    break;
                case R.id.tv_point://点击小数点
                    if (isPriceSelected) {
                        // Each field accepts one decimal point, and a second press is ignored. A
                        // trailing point such as "5." still parses as 5.0, so the subtotal stays
                        // valid.
                        if (!tv_price.getText().toString().contains(".")) {
                            tv_price.append(".");
                        }
                    } else {
                        if (!tv_qty.getText().toString().contains(".")) {
                            tv_qty.append(".");
                        }
                    }
                    reckonSubtotal();
                    break;
                case R.id.tv_zero:// 点击0
                    // The zero key is a separate view outside the grid but goes through the same
                    // clickNum as the grid digits.
                    clickNum(0);
                    break;
                case R.id.ll_rollback:// 点击回退
                    if (isPriceSelected) {
                        rollback(tv_price);
                    } else {
                        rollback(tv_qty);
                    }
                    reckonSubtotal();
                    break;
                case R.id.tv_cancel:// 点击取消
                    SetCurrentPriceDialog.this.dismiss();
                    break;
                case R.id.tv_sure: // 点击确定
                    // With no listener set, OK only closes the dialog. Text that fails to parse,
                    // such as an empty price or a lone ".", counts as 0.0.
                    if (onListener != null) {
                        double price = 0.0;//单价
                        try {
                            price = Double.parseDouble(tv_price.getText().toString());
                        } catch (Exception ignored) {
                        }
                        double count = 0.0;//数量
                        try {
                            count = Double.parseDouble(tv_qty.getText().toString());
                        } catch (Exception ignored) {
                        }
                        // Requiring both values to be nonzero rejects an empty price and a
                        // quantity of "0". This branch leaves the dialog open after confirm.
                        if (price != 0.0 && count != 0.0) {
                            onListener.confirm(object, price, count);
                        } else {
                            Toast.makeText(context, str_tips41, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        SetCurrentPriceDialog.this.dismiss();
                    }
                    break;
            }
        }

    };
    private CounterAdapter counterAdapter;
    private ArrayList<CounterBean> counterBeans;
    private Context context;

    /**
     * 设置自定义键盘
     */
    public SetCurrentPriceDialog(Context context) {
        super(context);
        this.context = context;
        // columns is the square root of the key count, so nine keys give a 3-column grid.
        counterBeans = CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_NINE);
        isPriceSelected = true;
        // Takes the long and short screen sides whatever the orientation. A pad uses 7/24 of the
        // long side and a phone uses 9/10 of the short side, so a 1080x1920 phone gets 972.
        int temp_width = Math.max(CommonFileds.screenWidth, CommonFileds.screenHeight);
        int temp_height = Math.min(CommonFileds.screenWidth, CommonFileds.screenHeight);

        if (CommonFileds.isPad) {
            dialogWidth = temp_width * 7 / 24;
        } else {
            dialogWidth = temp_height * 9 / 10;
        }
        // Traced for dialogWidth 972 at density 3: width = (972 - 66) * 17 / 20 = 770 and spacing
        // = 15. itemSize = (770 - 15 * 5) / 4 = 173 in integer division, then times 1.2 gives 207.
        int width = (dialogWidth - CommonUtils.dp2px(context, 11) * 2) * 17 / 20;
        spacing = CommonUtils.dp2px(context, 5);
        halfSpacing = spacing / 2;
        columns = (int) Math.sqrt(counterBeans.size());//九宫格
        itemSize = (int) (((width - spacing * (columns + 2)) / (columns + 1)) * 1.2);
        Resources resources = context.getResources();
        str_goods_price = resources.getString(R.string.str_goods_price) + "：";
        str_amount = resources.getString(R.string.str_scale);
        str_subtotal = resources.getString(R.string.str_subtotal) + "：";
        str_tips41 = resources.getString(R.string.str_tips41);
        str_tips42 = resources.getString(R.string.str_tips42);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only from here on. setMsg returns early before that, so the setMsg call
        // at the end of onCreate is what fills the fields on the first show.
        setContentView(R.layout.dialog_set_current_price);
        tv_title = (TextView) findViewById(R.id.tv_title);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tv_price_str = (TextView) findViewById(R.id.tv_price_str);
        ll_price = (LinearLayout) findViewById(R.id.ll_price);
        tv_price = (TextView) findViewById(R.id.tv_price);
        ll_price_tip = findViewById(R.id.ll_price_tip);
        tv_click_input = findViewById(R.id.tv_click_input);
        tv_price_tip = (TextView) findViewById(R.id.tv_price_tip);
        tv_qty_str = (TextView) findViewById(R.id.tv_qty_str);
        tv_qty = (TextView) findViewById(R.id.tv_qty);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_subtotal_str = (TextView) findViewById(R.id.tv_subtotal_str);
        tv_amount_symbol1 = (TextView) findViewById(R.id.tv_amount_symbol1);
        tv_amount_symbol2 = (TextView) findViewById(R.id.tv_amount_symbol2);
        tv_subtotal = (TextView) findViewById(R.id.tv_subtotal);
        rv = (RecyclerView) findViewById(R.id.rv_counter);
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_zero = (TextView) findViewById(R.id.tv_zero);
        ll_rollback = (LinearLayout) findViewById(R.id.ll_rollback);

        CommonUtils.setUpOverScroll(scrollView);
        tv_price_str.setText(str_goods_price);
        tv_qty_str.setText(str_amount);
        tv_subtotal_str.setText(str_subtotal);

        int wh = dialogWidth / 15;
        int flag = wh / 2;
        LinearLayout.LayoutParams params_footer = new LinearLayout.LayoutParams(wh, wh);
        params_footer.setMargins(flag, wh, flag, wh);

        //设置适配器
        counterAdapter = new CounterAdapter(context, true, rv, counterBeans, itemSize, halfSpacing);
        rv.setLayoutManager(new GridLayoutManager(context, columns));
        rv.setAdapter(counterAdapter);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
        params.setMargins(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
        tv_zero.setLayoutParams(params);
        tv_point.setLayoutParams(params);
        ll_rollback.setLayoutParams(params);
        counterAdapter.setOnCounterItemClickListener(new CounterAdapter.OnCounterItemClickListener() {
            @Override
            public void onCounterItemClick(Context context, RecyclerView gv, CounterBean counterBean) {
                // Each grid key passes its digit as counterBean.count.
                clickNum(counterBean.count);
            }
        });
        //单击事件
        setOnClickListener(tv_click_input);
        setOnClickListener(tv_price);
        setOnClickListener(tv_qty);
        setOnClickListener(tv_point);
        setOnClickListener(tv_zero);
        setOnClickListener(ll_rollback);
        setOnClickListener(tv_cancel);
        setOnClickListener(tv_sure);
        // setWindow applies the width and background once the content view is set. setMsg then
        // loads the item stored by showDialog.
        setWindow();
        setMsg();
    }

    /**
     * 设置控件的点击事件，同时设置水波纹
     */
    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        // Ripple is skipped for the two input fields and the click-input view, which show
        // selection through their background instead.
        if (view != tv_click_input && view != tv_price && view != tv_qty) {
            CommonUtils.setWaterRippleForView(context, view);
        }
    }

    /**
     * 回退
     */
    private void rollback(TextView textView) {
        // Removes the last character, and a one-character or empty field becomes "0". For example
        // "7" becomes "0" and "12.5" becomes "12.". A price backspaced to "0" is then rejected by
        // OK.
        String str = textView.getText().toString();
        if (str.trim().length() <= 1) {
            textView.setText("0");
        } else {
            textView.setText(str.substring(0, str.trim().length() - 1));
        }
    }

    /**
     * 点击数字按钮
     */
    private void clickNum(int count) {
        // An empty or "0" field is replaced by the digit, and any other text gets the digit
        // appended. The price has no decimal limit. The quantity refuses a third decimal digit:
        // for "1.25", p is 1 and 4 - 1 - 1 = 2, so the toast shows and the digit is dropped.
        if (isPriceSelected) {
            String str = tv_price.getText().toString().trim();
            if (str.length() == 0 || str.equals("0")) {
                tv_price.setText(count + "");
            } else {
                tv_price.append(count + "");
            }
        } else {
            String str = tv_qty.getText().toString().trim();
            int p = str.indexOf(".");
            if (p != -1) {
                if (str.length() - 1 - p >= 2) {
                    Toast.makeText(context, str_tips42, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (str.length() == 0 || str.equals("0")) {
                tv_qty.setText(count + "");
            } else {
                tv_qty.append(count + "");
            }
        }
        reckonSubtotal();
    }

    /**
     * 显示对话框
     *
     * @param str_rmb_flag 币种
     */
    public void showDialog(Object object, String goodsName, String str_rmb_flag) {
        // If CommonUtils.isCanShow refuses, nothing is stored and the dialog stays hidden.
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.object = object;
        this.goodsName = goodsName;
        this.str_rmb_flag = str_rmb_flag;

        // Resets the selection and the loaded values so nothing from the previous item carries
        // over; setMsg reloads them from the new object.
        isPriceSelected = true;
        weightprc = 0.0;
        weightqty = 0.0;
        setMsg();
        show();
    }

    private void setValue() {

    }

    /**
     * 赋值
     */
    private void setMsg() {
        // tv_title stands for all the views; it is null until onCreate has run.
        if (tv_title != null) {
            // The currency symbol appears beside both the price and the subtotal. A null or
            // whitespace-only flag leaves both blank.
            if (str_rmb_flag != null && str_rmb_flag.trim().length() > 0) {
                tv_amount_symbol1.setText(str_rmb_flag.trim());
                tv_amount_symbol2.setText(str_rmb_flag.trim());
            } else {
                tv_amount_symbol1.setText("");
                tv_amount_symbol2.setText("");
            }
            if (object != null) {
                if (object instanceof LocalCartBean) {
                    ll_price_tip.setVisibility(View.VISIBLE);
                    LocalCartBean itemBean = (LocalCartBean) object;
                    tv_title.setText(itemBean.goods_name.trim());
                    weightprc = itemBean.weightprc;
                    weightqty = itemBean.weightqty;
                    // An item with no stored price or quantity opens with an empty price and a
                    // quantity of "1".
                    if (weightprc == 0.0 && weightqty == 0.0) {
                        weightprc = 0.0;
                        weightqty = 1.0;
                    }

                    // The tip prefixes the reference price with the symbol read back from
                    // tv_amount_symbol1, so the symbol must be set first.
                    String priceStr = tv_amount_symbol1.getText() + BigDecimal.valueOf(CommonUtils.getFormatNumber(itemBean.goods_price)).stripTrailingZeros().toPlainString();
                    tv_price_tip.setText(context.getString(R.string.str_price_tip, priceStr));
                } else if (object instanceof GoodsBean) {
                    ll_price_tip.setVisibility(View.VISIBLE);
                    GoodsBean itemBean = (GoodsBean) object;
                    tv_title.setText(itemBean.goods_name.trim());
                    weightprc = itemBean.weightprc;
                    weightqty = itemBean.weightqty;
                    if (weightprc == 0.0 && weightqty == 0.0) {
                        weightprc = 0.0;
                        weightqty = 1.0;
                    }
                    String priceStr = tv_amount_symbol1.getText() + BigDecimal.valueOf(CommonUtils.getFormatNumber(itemBean.shop_price)).stripTrailingZeros().toPlainString();
                    tv_price_tip.setText(context.getString(R.string.str_price_tip, priceStr));
                } else {
                    // An unrecognised item type gets no price tip, and its title comes from
                    // goodsName.
                    ll_price_tip.setVisibility(View.GONE);
                    if (goodsName != null && goodsName.trim().length() > 0) {
                        tv_title.setText(goodsName.trim());
                    } else {
                        tv_title.setText("");
                    }
                }
            } else {
                ll_price_tip.setVisibility(View.GONE);
                if (goodsName != null && goodsName.trim().length() > 0) {
                    tv_title.setText(goodsName.trim());
                } else {
                    tv_title.setText("");
                }
            }
            // A zero price shows as empty while a zero quantity shows as "0"; clickNum replaces
            // either one on the first digit. A nonzero value is stripped, so 1.50 shows as "1.5".
            if (weightprc == 0.0) {
                tv_price.setText("");
            } else {
                tv_price.setText(BigDecimal.valueOf(weightprc).stripTrailingZeros().toPlainString());
            }
            if (weightqty == 0.0) {
                tv_qty.setText("0");
            } else {
                tv_qty.setText(BigDecimal.valueOf(weightqty).stripTrailingZeros().toPlainString());
            }
            // Makes the highlight match isPriceSelected, which showDialog has reset to the price
            // field.
            if (isPriceSelected) {
                ll_price.setBackgroundResource(R.drawable.bg_frame_ffa718);
                tv_qty.setBackgroundResource(R.drawable.et_background);
            } else {
                ll_price.setBackgroundResource(R.drawable.et_background);
                tv_qty.setBackgroundResource(R.drawable.bg_frame_ffa718);
            }
            reckonSubtotal();
        }
    }

    /**
     * 计算小计
     */
    private void reckonSubtotal() {
        // Unparseable text counts as zero, so an empty price gives a subtotal of 0. For example
        // "12.5" times "2" gives 25.0, which is formatted by CommonUtils.doubleToString.
        double weightPrice = 0.0;//单价
        try {
            weightPrice = Double.parseDouble(tv_price.getText().toString());
        } catch (Exception ignored) {
        }
        double weightQuantity = 0.0;//数量
        try {
            weightQuantity = Double.parseDouble(tv_qty.getText().toString());
        } catch (Exception ignored) {
        }
        tv_subtotal.setText(CommonUtils.doubleToString(weightPrice * weightQuantity));
    }

    /**
     * 窗口设置
     */
    private void setWindow() {
        // The window is centred at the width computed in the constructor, and touches outside it
        // do not cancel the dialog.
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dialogWidth;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        setCanceledOnTouchOutside(false);
    }

    /**
     * While this is null, OK dismisses the dialog instead of validating and confirming.
     */
    private OnListener onListener = null;

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    //设置接口
    public interface OnListener {
        /**
         * Receives the object given to showDialog together with the parsed price and quantity,
         * both nonzero.
         */
        void confirm(Object object, double weightprc, double weightqty);
    }

}
