/*
 * Shows a table's ordering QR code and store details in a centered dialog one third of the screen
 * wide. The constructor reads sizes and strings. showDialog stores the record and URL, refreshes
 * the views only if onCreate has already run, and then shows the dialog. On the first show,
 * onCreate binds the views and calls setData, which fills in the texts, encodes the URL through
 * createCode and may post an automatic print. Close and print clicks report to the OnListener and
 * then dismiss, which clears the record and URL so that each show needs fresh data.
 */
package com.jalridor.pos.custom.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.LocalPreference;
import com.jalridor.pos.dine.dinebean.DineRecord;

import java.util.Hashtable;

public class QRDialog1 extends MyDialog {

    private Context context;

    private TextView tv_store_name, tv_fee_service_charge, tv_orderqr_header, tv_table_name, tv_title, tv_msg, tv_close, tv_table_flag, tv_print, tv_remark;
    private ImageView iv_qr, iv_close;

    //选中该框后，可以在弹出对话框时自动实现打印功能
    private CheckBox cb_auto_print;
    private LinearLayout ll_remark;

    /**
     * The dialog is a third of the screen width and the QR square is half of that. For example, a
     * screen 1920 px wide gives a 640 px dialog and a 320 px code.
     */
    private int popWidth, qrSize;
    private String str_order_qr, str_no_qr_link, str_qr_conversion_exception, str_people_number,str_remark;

    /**
     * Set by showDialog and cleared by dismiss. The print callback receives whatever these hold at
     * the moment of the click.
     */
    private DineRecord dineRecord = null;
    private String url = null;

    /**
     * The listener is called before dismiss because dismiss nulls dineRecord and url. Calling it
     * afterwards would make print receive nulls. Both close views share one branch.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                case R.id.tv_close:
                    if (onListener != null) onListener.close();
                    QRDialog1.this.dismiss();
                    break;
                case R.id.tv_print:
                    if (onListener != null) onListener.print(dineRecord, url);
                    QRDialog1.this.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads CommonFileds.screenWidth once, so it must already be set when the dialog is built.
     * Later screen changes do not resize this instance.
     */
    public QRDialog1(Context context) {
        super(context);
        this.context = context;
        popWidth = CommonFileds.screenWidth / 3;
        this.qrSize = popWidth / 2;

        Resources res = context.getResources();
        str_order_qr = res.getString(R.string.str_order_qr);
        str_no_qr_link = res.getString(R.string.str_no_qr_link);
        str_qr_conversion_exception = res.getString(R.string.str_qr_conversion_exception);
        str_people_number = res.getString(R.string.str_people_number);
        str_remark = res.getString(R.string.str_remarks);

    }

    /**
     * Optional. Each callback is null-checked, so without a listener the buttons only dismiss.
     */
    private OnListener onListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qr1);
        cb_auto_print = (CheckBox) findViewById(R.id.cb_auto_print);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_table_flag = (TextView) findViewById(R.id.tv_table_flag);
        tv_table_name = (TextView) findViewById(R.id.tv_table_name);
        tv_store_name = (TextView) findViewById(R.id.tv_store_name);
        tv_fee_service_charge = (TextView) findViewById(R.id.tv_fee_service_charge);
        tv_orderqr_header = (TextView) findViewById(R.id.tv_orderqr_header);


        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_qr = (ImageView) findViewById(R.id.iv_qr);
        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_print = (TextView) findViewById(R.id.tv_print);

        tv_remark= findViewById(R.id.tv_remark);
        ll_remark = findViewById(R.id.ll_remark);

        // Sizes the image view to the same square requested from createCode, so the bitmap fills
        // it without scaling.
        ViewGroup.LayoutParams layoutParams = iv_qr.getLayoutParams();
        layoutParams.width = qrSize;
        layoutParams.height = qrSize;

        setOnClickListener(iv_close);
        setOnClickListener(tv_close);
        setOnClickListener(tv_print);
        // On the first show this runs inside show(), after showDialog has stored the record and
        // URL, so setData sees them. setWindow then applies the width.
        setData();
        setWindow();
    }

    /**
     * All three views get the shared handler. Only the text buttons get the ripple; the close icon
     * does not.
     */
    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        if (view != iv_close) {
            CommonUtils.setWaterRippleForView(context, view);
        }
    }

    /**
     * If isCanShow refuses, nothing is stored. While tv_title is null, onCreate has not run and
     * setData would hit null views, so the data is applied later from onCreate.
     */
    public void showDialog(DineRecord dineRecord, String url) {
        if (!CommonUtils.isCanShow(context, this)) return;
        this.dineRecord = dineRecord;
        this.url = url;
        if (tv_title != null) {
            setData();
        }
        show();
    }

    /**
     * The store and table texts are written only when a record is present. With a null record,
     * these reused views keep whatever the previous show put there.
     */
    private void setData() {
        tv_title.setText(str_order_qr);
        if (dineRecord != null) {
            tv_table_flag.setText(dineRecord.short_table_flag_sn);
            tv_table_name.setText(Html.fromHtml(dineRecord.category_name + " - " + dineRecord.table_name));
            tv_store_name.setText(CommonFileds.currentStore.stores_name);
            double feeServiceChargeRatio;
            // A table_type of 0 takes the tangshi ratio; any other value takes the waimai ratio.
            if (dineRecord.table_type == 0) {
                feeServiceChargeRatio = CommonFileds.currentStore.pos_tangshi_service_charge;
            } else {
                feeServiceChargeRatio = CommonFileds.currentStore.pos_waimai_service_charge;
            }

            // The ratio is a fraction and the cast truncates. For example, 0.125 × 100 = 12.5
            // becomes "12% service charge", appended after the localized label. A ratio of zero or
            // below hides the line.
            if (feeServiceChargeRatio > 0) {
                tv_fee_service_charge.setVisibility(View.VISIBLE);
                tv_fee_service_charge.setText(context.getString(R.string.fee_service_charge) + (int) (feeServiceChargeRatio * 100) + "% service charge");
            } else {
                tv_fee_service_charge.setVisibility(View.GONE);
            }

            // The header is hidden only when it is null; an empty string still shows an empty
            // view.
            if (CommonFileds.currentStore.Orderqr_header != null) {
                tv_orderqr_header.setVisibility(View.VISIBLE);
                tv_orderqr_header.setText(CommonFileds.currentStore.Orderqr_header);
            } else
                tv_orderqr_header.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the QR area's space, so the dialog does not change size between the code
        // and the message.
        if (url == null) {
            iv_qr.setVisibility(View.INVISIBLE);
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText(str_no_qr_link);
        } else {
            // Any failure, such as a WriterException from encoding, shows the error text with the
            // exception message. Auto-print is reached only after a code has been drawn.
            try {
                Bitmap bitmap = createCode(url, BarcodeFormat.QR_CODE, qrSize, qrSize);
                iv_qr.setVisibility(View.VISIBLE);
                tv_msg.setVisibility(View.INVISIBLE);
                iv_qr.setImageBitmap(bitmap);

                doAutoPrint();
            } catch (Exception e) {
                iv_qr.setVisibility(View.INVISIBLE);
                tv_msg.setVisibility(View.VISIBLE);
                tv_msg.setText(str_qr_conversion_exception + "\n" + e.getMessage());
            }
        }
    }

    /**
     * Syncs the checkbox with the stored "auto_print_tableflag_qr" flag (default false). Every
     * toggle is written back, so the choice carries over to the next time this dialog is shown.
     */
    private void doAutoPrint() {
        boolean isChecked = LocalPreference.getInstance(context).getBoolean("auto_print_tableflag_qr", false);
        if (isChecked) {
            cb_auto_print.setChecked(true);
        } else {
            cb_auto_print.setChecked(false);
        }
        cb_auto_print.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    LocalPreference.getInstance(context).putBoolean("auto_print_tableflag_qr", true);
                } else {
                    LocalPreference.getInstance(context).putBoolean("auto_print_tableflag_qr", false);
                }
            }
        });

        if (isChecked) {
            // performClick takes the same path as a tap: listener.print, then dismiss. It is posted
            // so that it runs once show() has put the dialog on screen, and the dismiss closes it.
            tv_print.post(new Runnable() {
                @Override
                public void run() {
                    tv_print.performClick();
                }
            });
        }
    }

    /**
     * Clears the data after closing, so a later show without new arguments has no record or URL to
     * draw or print.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        dineRecord = null;
        url = null;
    }

    /**
     * Centers the dialog with width popWidth and the layout's own height. Touches outside do not
     * close it; only the close or print views do.
     */
    private void setWindow() {
        final Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = popWidth;

        window.setAttributes(lp);

        setCanceledOnTouchOutside(false);

        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    /**
     * close is sent for both close views. print receives the record and URL the dialog was shown
     * with.
     */
    public interface OnListener {
        void close();

        void print(DineRecord dineRecord, String url);
    }


    /**
     * Encodes with a UTF-8 character set hint, so non-ASCII text is encoded as UTF-8. Each set
     * module becomes opaque black and each unset one opaque white. Throws WriterException when the
     * content cannot be encoded.
     */
    public Bitmap createCode(String str, BarcodeFormat type, int width, int height) throws WriterException {
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix bitMatrix;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        bitMatrix = multiFormatWriter.encode(str, type, width, height, hints);

        // the encoded matrix may differ from the requested size
        int matrixWidth = bitMatrix.getWidth();
        int matrixHeight = bitMatrix.getHeight();
        // Row-major layout with index y × width + x. For example, in a 320-wide matrix the cell
        // (5, 2) lands at 2 × 320 + 5 = 645.
        int[] pixels = new int[matrixWidth * matrixHeight];

        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                if (bitMatrix.get(x, y)) {
                    pixels[y * matrixWidth + x] = 0xff000000;
                } else {
                    pixels[y * matrixWidth + x] = 0xffffffff;
                }

            }
        }
        // The stride passed to setPixels equals the row width, so the whole array is copied in one
        // call with the opaque alpha values kept.
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
