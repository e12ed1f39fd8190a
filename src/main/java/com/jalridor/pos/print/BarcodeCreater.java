package com.jalridor.pos.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 条形码生成 (zxing).
 */
public class BarcodeCreater {

    /**
     * Draws contents as a barcode of width x height pixels; type 1 is CODE_128, the only kind the
     * screens ask for. With displayCode the text is written centred under the bars, which then
     * take the upper part of the height. Returns null when the contents cannot be encoded.
     */
    public static Bitmap creatBarcode(Context context, String contents, int desiredWidth, int desiredHeight,
                                      boolean displayCode, int barType) {
        BarcodeFormat format = BarcodeFormat.CODE_128;
        float textSize = desiredHeight / 5f;
        int barHeight = displayCode ? (int) (desiredHeight - textSize * 1.4f) : desiredHeight;
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(contents, format, desiredWidth, barHeight);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bars = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bars.setPixels(pixels, 0, width, 0, 0, width, height);
        if (!displayCode) {
            return bars;
        }
        Bitmap result = Bitmap.createBitmap(width, desiredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bars, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(contents, width / 2f, height + textSize * 1.1f, paint);
        return result;
    }
}
