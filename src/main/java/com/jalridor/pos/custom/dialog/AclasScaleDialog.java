/*
 * A modal point-of-sale dialog that weighs one goods item and works out its quantity and price,
 * either from live readings of a serial scale or from weight typed on an on-screen keypad. The
 * caller calls initAclasScale to open the scale, which also picks the keypad layout, then
 * showDialog with a goods item. Scale callbacks arrive on the driver's side and are posted to
 * myhandle, so view updates run on the thread that created the dialog. Each weight, whether read
 * or typed, goes through setTotal, which converts it into the item's sale unit, stores it in
 * bean.count and shows the price. The Add button hands bean to the listener once its count is
 * positive.
 */
package com.jalridor.pos.custom.dialog;

import aclasdriver.AclasScale;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.order.bean.GoodsBean;
import com.jalridor.pos.order.fragment.ChooseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AclasScaleDialog extends MyDialog implements View.OnClickListener {

    /**
     * Unit assumed for typed weights and shown when no reading is present.
     */
    private final String defaultUnit = "kg";

    private Context context;
    private int dialogWidth;
    private ArrayList<CounterBean> counterBeans;
    private CounterAdapter counterAdapter;

    private TextView tv_name;
    private TextView tv_goods;
    private TextView tv_scale;
    private TextView tv_unit;
    private TextView tv_price;
    private TextView tv_total;
    private TextView tv_cancel;
    private TextView tv_sure;
    private TextView tv_tare;
    private LinearLayout ll_goods_itemid;
    private EditText et_goods_itemid;
    private RecyclerView rv_counter;
    private ImageView iv;
    private GoodsBean bean;
    private String str_rmb_flag;
    private String str_tip;
    private MyAclasScaleListener mYScaleListener;

    private double scaleWeight;
    /**
     * Serial device node the scale driver opens in initAclasScale.
     */
    private final String devStr = "/dev/ttyS3";
    private AclasScale scale = null;
    /**
     * True while the scale opened and no error has been reported; it turns the keypad off for
     * weight entry and turns tare on.
     */
    private boolean isScaleOk = false;
    private AclasScale.AclasScaleListener listener = new AclasScale.AclasScaleListener() {

        @Override
        public void OnError(int pErrorNo) {
            scale.StopRead();
            scale.close();
            int m = 0;
            if (pErrorNo == -1) {
                m = 1;
            } else if (pErrorNo == -2) {
                m = 2;
            } else if (pErrorNo == -3) {
                m = 3;
            } else if (pErrorNo == -4) {
                m = 4;
            }
            scale = null;
            isScaleOk = false;
            // the handler dispatches on arg1
            Message msg = myhandle.obtainMessage();
            msg.arg1 = m;
            myhandle.sendMessage(msg);
        }

        @Override
        public void OnDataReceive(AclasScale.St_Data pDataObj) {
            // Readings whose status is -1 are dropped, and only valid readings are posted as code
            // 6 with a ScaleResult for the handler to display.
            if (pDataObj.m_iStatus != -1) {
                Message msg = myhandle.obtainMessage();
                msg.arg1 = 6;
                ScaleResult sr = new ScaleResult(pDataObj.m_fWeight, pDataObj.m_strUnit);
                msg.obj = sr;
                myhandle.sendMessage(msg);
            }
        }

        @Override
        public void OnReadTare(float pTare, boolean isSuccess) {
        }
    };

    /**
     * Carries one reading's weight and raw unit string from the driver callback to the handler.
     */
    class ScaleResult {
        public float weight;
        public String unit;

        public ScaleResult(float w, String u) {
            weight = w;
            unit = u;
        }
    }

    /**
     * With a working scale the manual keypad layout is used, and otherwise the one for weight
     * entry. onCreate builds the adapter from counterBeans, so the choice shows only if this runs
     * before the dialog is first created.
     */
    public void setCounterBeans(boolean isScaleOk) {
        if (isScaleOk) {
            this.counterBeans = CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_TWELVE_MANUAL);
        } else {
            this.counterBeans = CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_TWELVE);
        }
    }

    public AclasScaleDialog(Context context, ArrayList<CounterBean> counterBeans, String str_rmb_flag) {
        super(context);
        this.context = context;
        this.counterBeans = counterBeans;
        this.str_rmb_flag = str_rmb_flag;

        // For example, a 1920-pixel screen gives 1920 * 11 / 20 = 1056 pixels.
        this.dialogWidth = CommonFileds.screenWidth * 11 / 20;

        str_tip = context.getString(R.string.str_tip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_aclas_scale_weight);

        ll_goods_itemid = (LinearLayout) findViewById(R.id.ll_goods_itemid);
        et_goods_itemid = (EditText) findViewById(R.id.et_goods_itemid);
        ll_goods_itemid.setVisibility(View.VISIBLE);

        iv = (ImageView) findViewById(R.id.iv);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_goods = (TextView) findViewById(R.id.tv_goods);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_scale = (TextView) findViewById(R.id.tv_scale);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        rv_counter = (RecyclerView) findViewById(R.id.rv_counter);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_tare = (TextView) findViewById(R.id.tv_tare);
        tv_sure.setText(R.string.str_add);

        ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
        layoutParams.width = dialogWidth;
        // dialogWidth / 2 is integer division before the 0.8 factor, so 1056 gives 528 * 0.8 =
        // 422.4, truncated to 422.
        layoutParams.height = (int) (dialogWidth / 2 * 0.8);

        int scroll_view_width = (int) (dialogWidth / 2 * 0.7);
        int dp_5 = CommonUtils.dp2px(context, 5);
        // Three keys per row with three 5dp gaps. If 5dp is 5 pixels and the panel width is 369
        // (528 * 0.7 truncated), each key is (369 - 15) / 3 = 118 pixels.
        int CounterWidth = (scroll_view_width - dp_5 * 3) / 3;
        int paddingBottom = dp_5 / 2;
        rv_counter.setPadding(0, paddingBottom, 0, 0);
        rv_counter.setLayoutManager(new GridLayoutManager(context, 3));
        tv_tare.getLayoutParams().width = scroll_view_width - dp_5;
        counterAdapter = new CounterAdapter(context, rv_counter, counterBeans, CounterWidth, paddingBottom);
        counterAdapter.needBold = true;
        counterAdapter.setOnCounterItemClickListener(onCounterItemClickListener);
        rv_counter.setAdapter(counterAdapter);

        setOnClickListener(tv_cancel);
        setOnClickListener(tv_tare);
        setOnClickListener(tv_sure);

        // init ran with null views if showDialog called it before creation, so it is repeated here
        // once the views exist.
        init();
        setGoodsItemIdListener();
        setWindow();
    }

    private Handler mhandler = new Handler();
    /**
     * Runs 500 ms after the last edit of the item-id field. It looks up goods by that id through
     * the current ordering fragment's database helper and takes the first match into bean. When
     * nothing matches, the display is cleared but the typed id is kept.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            String goodsItemId = et_goods_itemid.getText().toString().trim();
            Log.e("mhandler", goodsItemId);
            if (goodsItemId.length() == 0) {
                return;
            }

            ChooseFragment chooseFragment = CommonFileds.orderActivity.currentBean.chooseFragment;
            List<GoodsBean> goodsBeans = chooseFragment.getLocalGoodsETByGoodItemId(
                    chooseFragment.dataBaseHelper, chooseFragment.currentCateId, 0, goodsItemId);
            if (goodsBeans != null && goodsBeans.size() > 0) {
                bean = goodsBeans.get(0);
                if (bean != null) {
                    String beanItemId = "" + bean.goods_itemid;
                    // Text is rewritten only when it differs, because each setText fires
                    // afterTextChanged and would schedule this lookup again.
                    if (!beanItemId.equals(et_goods_itemid.getText().toString())) {
                        et_goods_itemid.setText(beanItemId);
                    }
                    if (mYScaleListener != null) {
                        mYScaleListener.loadImage(bean.img.trim(), iv);
                    }
                    tv_name.setText(bean.goods_name);
                    tv_goods.setText(bean.goods_name);
                    // Remarks win over the name for the large title, and an all-blank name leaves
                    // it empty.
                    if (bean.goods_remarks != null && bean.goods_remarks.trim().length() != 0) {
                        tv_name.setText(bean.goods_remarks.trim());
                    } else if (bean.goods_name != null && bean.goods_name.trim().length() != 0) {
                        tv_name.setText(bean.goods_name.trim());
                    } else {
                        tv_name.setText("");
                    }
                    tv_price.setText(str_rmb_flag + " " + CommonUtils.doubleToString(bean.shop_price) + " / " + bean.sale_unit_name);
                }
            } else {
                clearWeightBean(false);
            }
        }
    };

    private void setGoodsItemIdListener() {
        et_goods_itemid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing the pending run before posting a new one debounces typing, so only the
                // last edit in a 500 ms burst triggers a lookup.
                if (mRunnable != null) {
                    mhandler.removeCallbacks(mRunnable);
                }
                mhandler.postDelayed(mRunnable, 500);
            }
        });
    }

    /**
     * Drops the selected goods and resets every weight and price view. true also empties the id
     * field, which through the text watcher schedules a lookup that returns at once on empty
     * input.
     */
    public void clearWeightBean(boolean showTopGoods) {
        //clear
        bean = null;
        if (showTopGoods) {
            et_goods_itemid.setText("");
        }
        if (mYScaleListener != null) {
            mYScaleListener.loadImage("", iv);
        }
        tv_name.setText("无");
        tv_goods.setText("");
        tv_scale.setText("");
        tv_unit.setText("kg");
        tv_price.setText(str_rmb_flag + " " + CommonUtils.doubleToString(0) + " / Kg");
        tv_total.setText(str_rmb_flag + "0.00");
    }

    /**
     * Keypad handling that edits the goods id instead of the weight. Digits append, delete removes
     * the last character, and clear drops the selection. It also marks the scale as working.
     */
    private void handleScaleOk(CounterBean counterBean) {
        String goodsItemId = et_goods_itemid.getText().toString();
        isScaleOk = true;
        if (counterBean.type == CounterBean.CounterItemType.TYPE_DIGIT) {
            et_goods_itemid.setText(goodsItemId + counterBean.count);
        } else if (counterBean.type == CounterBean.CounterItemType.TYPE_DELETE) {
            if (et_goods_itemid.length() > 0) {
                et_goods_itemid.setText(goodsItemId.substring(0, goodsItemId.length() - 1));
            } else {
                et_goods_itemid.setText("");
            }
        } else if (counterBean.type == CounterBean.CounterItemType.TYPE_CLEAR) {
            clearWeightBean(true);
        }
    }

    /**
     * Builds the typed weight string in tv_scale one key at a time, then parses it and recomputes
     * the total in kg.
     */
    private void handleScaleFail(CounterBean counterBean) {
        String tempStr = tv_scale.getText().toString();
        if (counterBean.type == CounterBean.CounterItemType.TYPE_DIGIT) {
            // Empty or "0" is replaced by the digit rather than appended to, so pressing 5 on "0"
            // gives "5", not "05".
            if (tempStr != null && !tempStr.equals("") && !tempStr.equals("0")) {
                if (tempStr.contains(".")) {
                    if (tempStr.endsWith(".")) {
                        tempStr += counterBean.count;
                    } else {
                        int position = tempStr.indexOf(".");
                        // The count includes the point itself, so "1.23" gives 4 - 1 = 3, which
                        // still accepts a digit to make "1.234". "1.234" gives 4 and is refused,
                        // so at most three decimals are allowed.
                        int decimalDigits = tempStr.length() - position;
                        if (decimalDigits > 3) {
                            return;
                        }
                        tempStr += counterBean.count;
                    }
                } else {
                    tempStr = tempStr + counterBean.count;
                }
            } else {
                tempStr = counterBean.count + "";
            }
        } else if (counterBean.type == CounterBean.CounterItemType.TYPE_DELETE) {
            // Deleting the last remaining character gives an empty string rather than a substring
            // of length zero.
            if (tempStr != null && !tempStr.equals("") && tempStr.length() != 1) {
                tempStr = tempStr.substring(0, tempStr.length() - 1);
            } else {
                tempStr = "";
            }
        } else if (counterBean.type == CounterBean.CounterItemType.TYPE_POINT) {
            if (tempStr != null && !tempStr.equals("")) {
                if (tempStr.contains(".")) {
                    return;
                }
                tempStr = tempStr + ".";
            } else {
                // A point on empty input starts the value as "0.".
                tempStr = ("0" + ".");
            }
        }
        tv_scale.setText(tempStr);
        try {
            // Trailing points parse, so "1." gives 1.0, while an empty string throws and counts as
            // zero weight.
            scaleWeight = Double.parseDouble(tempStr);
        } catch (Exception e) {
            scaleWeight = 0;
        }
        setTotal(scaleWeight, defaultUnit);
    }

    private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener = new CounterAdapter.OnCounterItemClickListener() {
        @Override
        public void onCounterItemClick(Context context, RecyclerView parent, CounterBean counterBean) {
            // While the scale is live, the weight comes only from readings and keypad presses are
            // ignored.
            if (isScaleOk) {
                return;
            }
            handleScaleFail(counterBean);
        }
    };

    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(this);
        CommonUtils.setWaterRippleForView(context, view);
    }

    @Override
    public void onClick(View v) {
        CommonUtils.playButtonClickSound(context);
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (mYScaleListener != null) {
                    mYScaleListener.onCancel();
                }
                this.dismiss();
                break;
            case R.id.tv_tare:
                //清零功能
                if (isScaleOk) {
                    if (mYScaleListener != null) {
                        mYScaleListener.onTare();
                    }
                    // The listener is told even when the device is null, but the tare command goes
                    // to the scale only while it is open.
                    if (scale != null) {
                        // send tare
                        scale.SetTare();
                    }
                }
                break;
            case R.id.tv_sure:
                if (mYScaleListener != null) {
                    // Confirming needs a selected item with a positive weight-derived count, and
                    // otherwise the tip text is shown. Without a listener, the press does nothing.
                    if (bean != null && bean.count > 0) {
                        mYScaleListener.onConfirm(bean);
                    } else {
                        MyToast.showToastInCenter(context, str_tip);
                    }
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        // Clearing bean means a reopened dialog shows only the goods passed to showDialog.
        super.dismiss();
        //clear
        bean = null;
    }

    public void showDialog(GoodsBean goodsBean) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        // init runs before show so the views are refilled before they appear. On the very first
        // show it does nothing, and onCreate repeats it.
        bean = goodsBean;
        init();
        show();
    }

    private void setWindow() {
        Window window = getWindow();
        //居中显示
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.drawable.bg_scale_dialog);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dialogWidth;
        window.setAttributes(params);
        // Touching outside does not close the dialog, so it closes only through Cancel or dismiss.
        setCanceledOnTouchOutside(false);
    }

    private void init() {
        if (tv_scale != null) {
            // In manual mode the weight starts empty on each opening, while with a live scale the
            // last reading stays until the next one arrives.
            if (!isScaleOk) {
                tv_scale.setText("");
                tv_total.setText("");
                tv_unit.setText(defaultUnit);
            }
            if (bean != null) {
                et_goods_itemid.setText("" + bean.goods_itemid);
                if (mYScaleListener != null) {
                    mYScaleListener.loadImage(bean.img.trim(), iv);
                }
                tv_name.setText(bean.goods_name);
                tv_goods.setText(bean.goods_name);
                if (bean.goods_remarks != null && bean.goods_remarks.trim().length() != 0) {
                    tv_name.setText(bean.goods_remarks.trim());
                } else if (bean.goods_name != null && bean.goods_name.trim().length() != 0) {
                    tv_name.setText(bean.goods_name.trim());
                } else {
                    tv_name.setText("");
                }
                tv_price.setText(str_rmb_flag + " " + CommonUtils.doubleToString(bean.shop_price) + " / " + bean.sale_unit_name);
                tv_total.setText(str_rmb_flag + " 0.00");
            }
        }
    }

    /**
     * Any earlier connection is stopped and closed before a new one opens, so only one reader uses
     * the device. Every exception, including a security refusal on the device node, leaves manual
     * entry on. The keypad layout then follows the result.
     */
    public void initAclasScale() {
        try {
            if (scale != null) {
                scale.StopRead();
                scale.close();
                scale = null;
            }
            scale = new AclasScale(new File(devStr), 1, listener);
            scale.StartRead();
            isScaleOk = true;
        } catch (SecurityException e) {
            scale = null;
            isScaleOk = false;
        } catch (Exception e) {
            scale = null;
            isScaleOk = false;
        }
        setCounterBeans(isScaleOk);
    }

    /**
     * Resets the stored weight but leaves isScaleOk unchanged, so callers decide the mode
     * themselves.
     */
    public void closeAclasScale() {
        if (scale != null) {
            scale.StopRead();
            scale.close();
            scale = null;
            scaleWeight = 0;
        }
    }

    /**
     * The scale unit must be "kg" or "g", and the sale unit is compared in lower case against
     * kilogram, gram and two traditional units. By the code, one of these is 50 g (kg × 20, g ÷
     * 50) and the other 500 g (kg × 2, g ÷ 500). For example, 0.75 kg sold in the 500 g unit gives
     * a count of 1.5. Unmatched units leave bean.count as it was, and the total is still priced
     * from that count.
     */
    private void setTotal(double scaleWeight, String unit) {
        if (bean != null) {
            String saleUnit = bean.sale_unit_name.toLowerCase();
            if (saleUnit.equals("千克") || saleUnit.equals("kg")) {
                if (unit.equals("kg")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight);
                } else if (unit.equals("g")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight / 1000);
                }
            } else if (saleUnit.equals("两")) {
                if (unit.equals("kg")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight * 20);
                } else if (unit.equals("g")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight / 50);
                }
            } else if (saleUnit.equals("斤")) {
                if (unit.equals("kg")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight * 2);
                } else if (unit.equals("g")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight / 500);
                }
            } else if (saleUnit.equals("克") || saleUnit.equals("g")) {
                if (unit.equals("kg")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight * 1000);
                } else if (unit.equals("g")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight);
                }
            }
            tv_total.setText(str_rmb_flag + " " + CommonUtils.doubleToString(bean.shop_price * bean.count));
        } else {
            tv_total.setText("");
        }
    }

    public void setOnMyAclasScaleListener(MyAclasScaleListener onMyScaleListener) {
        this.mYScaleListener = onMyScaleListener;
    }

    public Handler myhandle = new Handler() {
        // Codes 1 to 4 come from OnError and 6 from OnDataReceive. Code 5 switches the dialog to
        // manual weight entry, and 7 is ignored.
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    MyToast.showToastInCenter(context, "The Firmware need update");
                    break;
                case 2:
                    MyToast.showToastInCenter(context, "There is no data");
                    break;
                case 4: //Stream channel error
                    MyToast.showToastInCenter(context, "Stream channel error");
                    break;
                case 5:
                    isScaleOk = false;
                    closeAclasScale();
                    tv_scale.setText("");
                    tv_unit.setText(defaultUnit);
                    tv_total.setText(str_rmb_flag + "0.00");
                    MyToast.showToastInCenter(context, "请手动输入重量");
                    break;
                case 6: {
                    if (tv_scale != null) {
                        ScaleResult scaleResult = (ScaleResult) msg.obj;
                        // A null unit becomes empty and the rest is lower-cased, so "KG " matches
                        // the "kg" branch of setTotal. Any other unit still shows but leaves the
                        // count unchanged.
                        scaleResult.unit = scaleResult.unit == null ? "" : scaleResult.unit;
                        scaleResult.unit = scaleResult.unit.trim().toLowerCase();
                        tv_scale.setText("" + scaleResult.weight);
                        tv_unit.setText(scaleResult.unit.trim());
                        // The reading is shown as received, while the value priced goes through
                        // getWeightFormat2 first.
                        scaleWeight = CommonUtils.getWeightFormat2(scaleResult.weight);
                        setTotal(scaleWeight, scaleResult.unit);
                    }
                    break;
                }
                case 7:
                    break;
                default:
                    MyToast.showToastInCenter(context, "Unknown error");
                    break;
            }
        }
    };

    /**
     * Callbacks for the dialog's owner. loadImage is also called with an empty path when the
     * selection is cleared.
     */
    public interface MyAclasScaleListener {
        void onCancel();

        void onTare();

        void onConfirm(GoodsBean bean);

        void loadImage(String path, ImageView iv);
    }
}
