/*
 * Shows a dialog with a QR code for a dine record's link, the table name, people count and remark,
 * plus close and print buttons. The constructor fixes the sizes from the screen width: the dialog
 * is a third of the width and the QR square is half of that. showDialog stores the record and URL,
 * refreshes the views if they already exist, then calls show(). On the first show, onCreate runs
 * setData. Both buttons report to OnListener and then dismiss, which clears the record and URL.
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
import com.jalridor.pos.dine.dinebean.DineRecord;

import java.util.Hashtable;

public class QRDialog extends MyDialog {
    private TextView tv_title, tv_name, tv_msg, tv_remark;
    private ImageView iv_close;
    private TextView tv_close, tv_print;
    private ImageView iv_qr;
    private LinearLayout ll_remark;

    private DineRecord dineRecord = null;
    private String url = null;


    /**
     * Both close controls call close(). Print passes the record and URL to the listener before
     * dismiss() clears them, so this order matters.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                case R.id.tv_close:
                    if (onListener != null) {
                        onListener.close();
                    }
                    dismiss();
                    break;
                case R.id.tv_print:
                    if (onListener != null) {
                        onListener.print(dineRecord, url);
                    }
                    dismiss();
                    break;
            }
        }
    };

    private OnListener onListener = null;
    /**
     * Both are set once in the constructor. For example, a screen width of 1920 gives popWidth 640
     * and qrSize 320.
     */
    private int popWidth, qrSize;
    private Context context;

    private String str_order_qr;
    private String str_no_qr_link;
    private String str_qr_conversion_exception;
    private String str_people_number;
    private String str_remark;

    /**
     * Loads the label strings once, so setData can reuse them on every show.
     */
    public QRDialog(Context context) {
        super(context);
        this.context = context;
        popWidth = CommonFileds.screenWidth / 3;
        qrSize = popWidth / 2;

        Resources resources = context.getResources();
        str_order_qr = resources.getString(R.string.str_order_qr);
        str_no_qr_link = resources.getString(R.string.str_no_qr_link);
        str_qr_conversion_exception = resources.getString(R.string.str_qr_conversion_exception);
        str_people_number = resources.getString(R.string.str_people_number);
        str_remark = resources.getString(R.string.str_remarks);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qr);

        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_name = (TextView) this.findViewById(R.id.tv_name);
        tv_msg = (TextView) this.findViewById(R.id.tv_msg);
        iv_close = (ImageView) this.findViewById(R.id.iv_close);
        iv_qr = (ImageView) this.findViewById(R.id.iv_qr);
        tv_close = (TextView) this.findViewById(R.id.tv_close);
        tv_print = (TextView) this.findViewById(R.id.tv_print);
        tv_remark = (TextView) this.findViewById(R.id.tv_remark);
        ll_remark = (LinearLayout) this.findViewById(R.id.ll_remark);

        // Sizes the QR view to a qrSize square by changing its existing layout params, which take
        // effect at the first layout.
        ViewGroup.LayoutParams params = iv_qr.getLayoutParams();
        params.width = qrSize;
        params.height = qrSize;

        setOnClickListener(iv_close);
        setOnClickListener(tv_close);
        setOnClickListener(tv_print);

        setData();

        setWindow();
    }

    /**
     * Attaches the shared click handler. Every view except the close icon also gets the ripple
     * effect.
     */
    private void setOnClickListener(View view) {
        view.setClickable(true);
        view.setOnClickListener(onClickListener);
        if (view != iv_close) {
            CommonUtils.setWaterRippleForView(context, view);
        }
    }

    /**
     * Before the first show tv_title is still null, so setData is left to onCreate. On later shows
     * it refreshes the existing views.
     */
    public void showDialog(DineRecord dineRecord, String url) {
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }
        this.dineRecord = dineRecord;
        this.url = url;
        if (tv_title != null) {
            setData();
        }
        show();
    }

    /**
     * Fills the labels from the current record and URL, or shows a message in place of the QR
     * code.
     */
    private void setData() {
        tv_title.setText(this.str_order_qr);

        if (dineRecord != null) {
            tv_name.setVisibility(View.VISIBLE);
            // Html.fromHtml parses only the category, table and short number. Concatenating the
            // result with the people count turns it back into a plain string.
            tv_name.setText(Html.fromHtml(dineRecord.category_name + " - "
                    + dineRecord.table_name + " - "
                    + dineRecord.short_table_flag_sn) + "   " +
                    str_people_number + ": " + dineRecord.people);

            // The remark row is shown only when the record has a non-empty remark.
            if (dineRecord.remark != null && dineRecord.remark.length() > 0) {
                ll_remark.setVisibility(View.VISIBLE);
                tv_remark.setText(str_remark + "：" + dineRecord.remark);
            } else {
                ll_remark.setVisibility(View.GONE);
            }
        } else {
            tv_name.setVisibility(View.GONE);
        }

        // With no URL the QR view becomes INVISIBLE, keeping its space, and the no-link text is
        // shown. Any exception while encoding is caught and shown with its message.
        if (this.url == null) {
            iv_qr.setVisibility(View.INVISIBLE);
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText(this.str_no_qr_link);
        } else {
            try {
                Bitmap qrCodeBitmap = createCode(url, BarcodeFormat.QR_CODE, qrSize, qrSize);
                iv_qr.setVisibility(View.VISIBLE);
                tv_msg.setVisibility(View.INVISIBLE);
                iv_qr.setImageBitmap(qrCodeBitmap);
            } catch (Exception e) {
                iv_qr.setVisibility(View.INVISIBLE);
                tv_msg.setVisibility(View.VISIBLE);
                tv_msg.setText(str_qr_conversion_exception + "\n" + e.getMessage());
            }
        }
    }

    /**
     * Clears the record and URL so a later show cannot reuse stale data.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        this.dineRecord = null;
        this.url = null;
    }

    /**
     * Sets a fixed width of popWidth and turns off closing by touching outside.
     */
    private void setWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = popWidth;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }


    /**
     * Gets the record and URL that were shown, before dismiss() clears them.
     */
    public interface OnListener {
        void close();

        void print(DineRecord dineRecord, String url);
    }

    /**
     * Encodes str at the requested size and turns each module into one ARGB pixel. Encoding errors
     * go to the caller.
     */
    public Bitmap createCode(String str, BarcodeFormat type, int mWidth, int mHeight) throws WriterException {
        Hashtable<EncodeHintType, String> hs = new Hashtable<EncodeHintType, String>();
        // Makes the encoder use UTF-8, so non-ASCII text in the link is encoded correctly.
        hs.put(EncodeHintType.CHARACTER_SET, "utf-8");

        BitMatrix matrix = new MultiFormatWriter().encode(str, type, mWidth, mHeight, hs);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become opaque black and all others opaque white, stored row by row.
                // For example, with width 320, pixel (5,2) is at index 2*320+5 = 645.
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

}
