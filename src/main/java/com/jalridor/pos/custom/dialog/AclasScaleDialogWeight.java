/*
 * Runs a weighing dialog that pairs an on-screen keypad with a serial scale read through the
 * AclasScale driver. Typed digits fill the item-id field. A 500 ms debounced lookup through
 * weightFragment then picks the goods and fills the name, price and image. Scale callbacks are
 * posted as Messages to myhandle, which shows the reading and recomputes the quantity in the
 * goods' sale unit, then the total. weightFragment must be assigned before typing, initAclasScale
 * must run before readings or tare work, and confirming goes to the listener set by
 * setOnMyAclasScaleListener.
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
import com.jalridor.pos.manage.fragment.manageFra.WeightFragment;
import com.jalridor.pos.order.bean.GoodsBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared state: bean is the goods being weighed, set by showDialog or by a lookup and cleared by
 * clearWeightBean or dismiss; scale and isScaleOk track whether the device is open.
 */
public class AclasScaleDialogWeight extends MyDialog implements View.OnClickListener {
    //重量弹窗
    private Context context;
    /**
     * Gives the lookup its database helper and current category id; it has to be set before a
     * debounced lookup runs.
     */
    public WeightFragment weightFragment;
    private String str_rmb_flag, str_tip;
    private ImageView iv;
    private LinearLayout ll_goods_itemid;
    private EditText et_goods_itemid;
    private TextView tv_name, tv_price, tv_total, tv_cancel, tv_sure, tv_scale, tv_tare, tv_unit, tv_goods;
    private RecyclerView rv_counter;
    private CounterAdapter counterAdapter;
    private ArrayList<CounterBean> counterBeans;
    private MyAclasScaleListener mYScaleListener;
    /**
     * Fixes the width of both the window and the image, so the layout scales with the screen.
     */
    private int dialogWidth;
    private final String defaultUnit = "kg";

    public AclasScaleDialogWeight(Context activity, ArrayList<CounterBean> counterBeans, String str_rmb_flag) {
        super(activity);
        this.context = activity;
        this.counterBeans = counterBeans;
        this.str_rmb_flag = str_rmb_flag;
        // 11/20 of the screen width, so a 1280 px screen gives 704 px.
        dialogWidth = 11 * CommonFileds.screenWidth / 20;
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
        tv_sure.setText(R.string.str_print);

        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        lp.width = dialogWidth;
        // Half the dialog width times 0.8, cast down; with 704 px this is 352 * 0.8 = 281.6,
        // giving 281.
        lp.height = (int) ((dialogWidth / 2) * 0.8);

        // The keypad takes 70% of half the dialog; with 704 px, (int)(352 * 0.7) = 246.
        int conterTotalWidth = (int) ((dialogWidth / 2) * 0.7);
        int dp5 = CommonUtils.dp2px(context, 5);
        // Three columns share that width minus three 5 dp gaps; if 5 dp were 10 px, the items
        // would be (246 - 30) / 3 = 72 px.
        int itemWidth = (conterTotalWidth - dp5 * 3) / 3;
        int paddingWidth = dp5 / 2;

        rv_counter.setPadding(0, paddingWidth, 0, 0);
        rv_counter.setLayoutManager(new GridLayoutManager(context, 3));//一行三个
        // Makes the tare key as wide as the keypad less one gap, so it lines up under the grid.
        tv_tare.getLayoutParams().width = conterTotalWidth - dp5;

        counterAdapter = new CounterAdapter(context, rv_counter, counterBeans, itemWidth, paddingWidth);
        counterAdapter.needBold = true;
        counterAdapter.setOnCounterItemClickListener(onCounterItemClickListener);
        rv_counter.setAdapter(counterAdapter);

        setOnClickListener(tv_cancel);
        setOnClickListener(tv_tare);
        setOnClickListener(tv_sure);

        // The call here covers showDialog running before onCreate, when init found no views and
        // did nothing.
        init();
        setGoodsItemIdListener();
        setWindow();
    }

    /**
     * Each text change, from typing, keypad, init or a lookup, feeds the same delayed lookup.
     */
    private void setGoodsItemIdListener() {
        et_goods_itemid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mRunnable != null) {
                    // Dropping the pending run before posting a new one makes quick key presses
                    // give a single lookup, 500 ms after the last change.
                    mhandler.removeCallbacks(mRunnable);//先清空消息队列，后赋值。
                }
                mhandler.postDelayed(mRunnable, 500);
            }
        });
    }

    /**
     * Created with the dialog, so the delayed lookup runs on the thread that built the dialog.
     */
    private Handler mhandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            String goods_itemid_str = et_goods_itemid.getText().toString().trim();
            Log.e("mhandler", goods_itemid_str);
            // An empty field does nothing, which keeps the clear key from starting a search.
            if (goods_itemid_str.length() == 0) {
                return;
            }

            // Queries by the current category with the typed id; only the first match is used.
            List<GoodsBean> list = weightFragment.getLocalGoodsETByGoodItemId(weightFragment.dataBaseHelper, weightFragment.currentCateId, 0, goods_itemid_str);

            if (list != null && list.size() > 0) {
                bean = list.get(0);

                if (bean == null) {
                    return;
                }

                // Rewrites the field with the matched bean's item id, only when it differs, so the
                // watcher does not schedule the same lookup again.
                String beanItemId = "" + bean.goods_itemid;
                if (!beanItemId.equals(et_goods_itemid.getText().toString())) {
                    et_goods_itemid.setText(beanItemId);
                }

                if (mYScaleListener != null)
                    mYScaleListener.loadImage(bean.img.trim(), iv);

                tv_name.setText(bean.goods_name);
                tv_goods.setText(bean.goods_name);
                // The name view prefers the trimmed remarks, then the trimmed name, else it stays
                // blank; tv_goods always keeps the raw name.
                if (bean.goods_remarks != null && bean.goods_remarks.trim().length() != 0) {//重量弹窗显示goods_remarks
                    tv_name.setText(bean.goods_remarks.trim());
                } else if (bean.goods_name != null && bean.goods_name.trim().length() != 0) {
                    tv_name.setText(bean.goods_name.trim());
                } else {
                    tv_name.setText("");
                }
                tv_price.setText(str_rmb_flag + " " + CommonUtils.doubleToString(bean.shop_price) + " / " + bean.sale_unit_name);
            } else {
                // No match blanks the display but keeps the typed text, so the user can keep
                // typing.
                clearWeightBean(false);
            }
        }
    };

    /**
     * Resets bean and every reading view to empty or zero defaults; the flag decides whether the
     * typed id is also wiped.
     */
    public void clearWeightBean(boolean clearItemidStr) {
        bean = null;
        if (clearItemidStr) {
            et_goods_itemid.setText("");
        }
        if (mYScaleListener != null)
            mYScaleListener.loadImage("", iv);

        tv_name.setText("无");
        tv_goods.setText("");
        tv_scale.setText("");
        tv_unit.setText(defaultUnit);

        // Shows a zero price per "Kg" while no goods are selected.
        tv_price.setText(str_rmb_flag + " " + CommonUtils.doubleToString(0) + " / " + "Kg");
        tv_total.setText(str_rmb_flag + "0.00");
    }

    private void setOnClickListener(View v) {
        v.setClickable(true);
        v.setOnClickListener(this);
        CommonUtils.setWaterRippleForView(context, v);
    }

    @Override
    public void onClick(View view) {
        // The click sound plays on every click, even when the action below is skipped.
        CommonUtils.playButtonClickSound(context);

        switch (view.getId()) {
            case R.id.tv_cancel: {
                if (mYScaleListener != null) {
                    mYScaleListener.onCancel();
                }
                dismiss();
            }
            break;
            case R.id.tv_tare: {//扣重键
                // Tare is ignored unless initAclasScale opened the device and no error has been
                // reported since.
                if (!isScaleOk) {
                    return;
                }
                if (mYScaleListener != null)
                    mYScaleListener.onTare();

                if (scale != null)
                    scale.SetTare();
            }
            break;
            case R.id.tv_sure: {
                // Confirming needs both a listener and a selected bean; with no bean the click
                // does nothing, and with a non-positive count it shows the tip toast.
                if (mYScaleListener != null && bean != null) {
                    if (bean.count > 0) {
                        // Stores the reading in grams (a kg reading times 1000), truncated by
                        // the int cast, so 0.3456 kg becomes 345.
                        bean.weightG = (int) (tv_unit.getText().toString().equals("g") ? scaleWeight : scaleWeight * 1000);
                        mYScaleListener.onConfirm(bean);
                    } else {
                        MyToast.showToastInCenter(context, str_tip);
                    }
                }
            }
            break;
        }
    }

    /**
     * Routes keypad keys to the item-id field; every edit goes through the text watcher and the
     * debounced lookup.
     */
    private CounterAdapter.OnCounterItemClickListener onCounterItemClickListener = new CounterAdapter.OnCounterItemClickListener() {
        @Override
        public void onCounterItemClick(Context mContext, RecyclerView parent, CounterBean counterBean) {
            String goods_itemid = et_goods_itemid.getText().toString();
            // The keypad types the item id whether or not the scale is open.
            if (counterBean.type == CounterBean.CounterItemType.TYPE_DIGIT) {
                // Appends the key's count value to the current text.
                et_goods_itemid.setText(goods_itemid + counterBean.count);
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_DELETE) {
                if (et_goods_itemid.length() > 0) {
                    // Drops the last character; an empty field stays empty.
                    et_goods_itemid.setText(goods_itemid.substring(0, goods_itemid.length() - 1));
                } else {
                    et_goods_itemid.setText("");
                }
            } else if (counterBean.type == CounterBean.CounterItemType.TYPE_CLEAR) {
                // Clear also drops the selected goods and readings, not just the text.
                clearWeightBean(true);
            }
        }
    };

    /**
     * Clearing bean on close means a later confirm cannot send goods left over from an earlier
     * showing.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        bean = null;
    }

    private GoodsBean bean;

    /**
     * Sets the goods before showing; isCanShow from CommonUtils can veto the whole call.
     */
    public void showDialog(GoodsBean bean) {
        if (!CommonUtils.isCanShow(context, this))
            return;

        this.bean = bean;
        // Once the views exist, init writes the bean's id into the field, which schedules a lookup
        // that can replace bean with the first database match for that id.
        init();
        show();
    }

    /**
     * Centres the window at dialogWidth on the scale background; touches outside it do not close
     * it.
     */
    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.drawable.bg_scale_dialog);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dialogWidth;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The tv_scale null check lets showDialog call this before onCreate has bound the views.
     */
    private void init() {
        if (tv_scale != null) {
            // Without a working scale, the weight and total are blanked and the unit goes back to
            // kg.
            if (!isScaleOk) {
                tv_scale.setText("");
                tv_total.setText("");
                tv_unit.setText(defaultUnit);
            }
            if (bean != null) {
                et_goods_itemid.setText("" + bean.goods_itemid);

                if (mYScaleListener != null)
                    mYScaleListener.loadImage(bean.img.trim(), iv);
                tv_name.setText(bean.goods_name);
                tv_goods.setText(bean.goods_name);
                if (bean.goods_remarks != null && bean.goods_remarks.trim().length() != 0) {//重量弹窗显示goods_remarks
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

    //****************************************     爱克斯电子秤     ************************************
    private final String devStr = "/dev/ttyS3";
    /**
     * Non-null only while the device is open; OnError and closeAclasScale set it back to null.
     */
    private AclasScale scale = null;
    private boolean isScaleOk = false;
    /**
     * Last reading after getWeightFormat2; confirm converts it to grams, and closeAclasScale
     * resets it to 0.
     */
    private double scaleWeight;

    /**
     * Opens the scale on devStr with the shared listener and starts reading; any existing instance
     * is stopped and closed first, so repeat calls do not leave two readers.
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
    }

    /**
     * Stops and releases the device; the weight resets to 0 only if a device was open.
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
     * Driver callbacks touch no views; they only post Messages to myhandle, whose arg1 picks the
     * action.
     */
    private AclasScale.AclasScaleListener listener = new AclasScale.AclasScaleListener() {
        @Override
        public void OnError(int i) {
            // The device is stopped and closed before the error is reported, so the user must call
            // initAclasScale again.
            scale.StopRead();
            scale.close();
            // Error codes -1 to -4 become arg1 values 1 to 4; any other code stays 0 and ends in
            // the handler's default branch, as does 3, which has no case of its own.
            int flag = 0;
            switch (i) {
                case -1:
                    flag = 1;
                    break;
                case -2:
                    flag = 2;
                    break;
                case -3:
                    flag = 3;
                    break;
                case -4:
                    flag = 4;
                    break;
            }
            scale = null;
            isScaleOk = false;
            // the handler dispatches on arg1
            Message msg = myhandle.obtainMessage();
            msg.arg1 = flag;
            myhandle.sendMessage(msg);
        }

        @Override
        public void OnDataReceive(AclasScale.St_Data mData) {
            // Readings with status -1 are dropped; every other reading goes to the handler as arg1
            // 6 with weight and unit.
            if (mData.m_iStatus != -1) {
                Message msg = myhandle.obtainMessage();
                msg.arg1 = 6;
                //放到消息Message中
                msg.obj = new ScaleResult(mData.m_fWeight, mData.m_strUnit);
                //发送消息
                myhandle.sendMessage(msg);
            }
        }

        @Override
        public void OnReadTare(float v, boolean b) {
        }
    };

    /**
     * Handles the Messages on the Looper of the thread that created the dialog, so the view
     * updates below run there rather than on the driver's callback thread.
     */
    public Handler myhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1: {
                    MyToast.showToastInCenter(context, "The Firmware need update");
                }
                break;
                case 2: {
                    MyToast.showToastInCenter(context, "There is no data");
                }
                break;
                case 4: {
                    MyToast.showToastInCenter(context, "Stream channel error");
                }
                break;
                case 5: {
                    isScaleOk = false;
                    closeAclasScale();
                    tv_scale.setText("");
                    tv_unit.setText(defaultUnit);
                    tv_total.setText(str_rmb_flag + "0.00");
                    MyToast.showToastInCenter(context, "请手动输入重量");
                }
                break;
                case 6: {
                    // Readings that come in before onCreate are skipped.
                    if (tv_scale != null) {
                        ScaleResult scaleResult = (ScaleResult) msg.obj;
                        // A missing unit becomes an empty string, and units are lowercased so
                        // setTotal can compare them with "kg" and "g".
                        if (scaleResult.unit == null) {
                            scaleResult.unit = "";
                        }
                        scaleResult.unit = scaleResult.unit.trim().toLowerCase();
                        tv_scale.setText(scaleResult.weight + "");
                        tv_unit.setText(scaleResult.unit.trim());
                        // The stored value is the formatted reading, while tv_scale shows the raw
                        // float.
                        scaleWeight = CommonUtils.getWeightFormat2(scaleResult.weight);
                        setTotal(scaleWeight, scaleResult.unit);
                    }
                }
                break;
                case 7: {
                }
                break;
                default: {
                    MyToast.showToastInCenter(context, "Unknown error");
                }
                break;
            }
        }
    };

    /**
     * Carries one reading's weight and unit from the driver callback to the handler in msg.obj.
     */
    class ScaleResult {
        public float weight;
        public String unit;

        public ScaleResult(float weight, String unit) {
            this.weight = weight;
            this.unit = unit;
        }
    }

    /**
     * Turns the reading into the bean's sale unit before formatting: kg for 千克 or kg, kg * 20 or g
     * / 50 for 两, kg * 2 or g / 500 for 斤, and kg * 1000 for 克 or g. For example, 1.5 kg sold per
     * 斤 gives count 3. Other units leave count as it was.
     */
    private void setTotal(double scaleWeight, String unit) {
        if (bean != null) {
            String sale_unit_name = bean.sale_unit_name.toLowerCase();
            if (sale_unit_name.equals("千克") || sale_unit_name.equals("kg")) {
                if (unit.equals("kg")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight);
                } else if (unit.equals("g")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight / 1000);
                }
            } else if (sale_unit_name.equals("两")) {
                if (unit.equals("kg")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight * 20);
                } else if (unit.equals("g")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight / 50);
                }
            } else if (sale_unit_name.equals("斤")) {
                if (unit.equals("kg")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight * 2);
                } else if (unit.equals("g")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight / 500);
                }
            } else if (sale_unit_name.equals("克") || sale_unit_name.equals("g")) {
                if (unit.equals("kg")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight * 1000);
                } else if (unit.equals("g")) {
                    bean.count = CommonUtils.getWeightFormat2(scaleWeight);
                }
            }
            // The total is price times count; at 10 per 斤 and count 3 it shows 30. With no bean,
            // the total is blanked.
            tv_total.setText(str_rmb_flag + " " + CommonUtils.doubleToString(bean.shop_price * bean.count));//总价
        } else {
            tv_total.setText("");
        }
    }

    public void setOnMyAclasScaleListener(MyAclasScaleListener mYScaleListener) {
        this.mYScaleListener = mYScaleListener;
    }

    /**
     * Callbacks to the host: onConfirm receives the bean with count and weightG filled, and
     * loadImage is called with an empty path when the goods are cleared.
     */
    public interface MyAclasScaleListener {
        void onConfirm(GoodsBean bean);

        void onCancel();

        void onTare();

        void loadImage(String goods_img, ImageView iv);
    }

}
