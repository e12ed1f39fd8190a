package com.jalridor.pos.mycamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.MyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at the "path" extra to the square in its middle, as a member's head picture,
 * and answers RESULT_OK with the "path" of the cropped PNG. A picture that cannot be read closes
 * the screen with RESULT_CANCELED.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The longest side of the picture kept in memory, and the side of the saved square.
     */
    private static final int MAX_SIDE = 1024, CROP_SIDE = 400;

    private ImageView iv_crop;
    private TextView tv_cancel, tv_sure;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        iv_crop = (ImageView) findViewById(R.id.iv_crop);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_cancel.setOnClickListener(this);
        tv_sure.setOnClickListener(this);

        bitmap = decode(getIntent().getStringExtra("path"));
        if (bitmap == null) {
            MyToast.showToastInCenter(this, getString(R.string.scr_crop_no_picture));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        iv_crop.setImageBitmap(bitmap);
    }

    private Bitmap decode(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves the middle square, scaled to CROP_SIDE, and answers with its path.
     */
    private void cropAndReturn() {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        Bitmap scaled = side > CROP_SIDE ? Bitmap.createScaledBitmap(square, CROP_SIDE, CROP_SIDE, true) : square;
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            MyToast.showToastInCenter(this, getString(R.string.scr_crop_save_failed));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("path", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_sure:
                cropAndReturn();
                break;
        }
    }
}
