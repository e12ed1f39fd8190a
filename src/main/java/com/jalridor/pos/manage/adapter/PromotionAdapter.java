/*
 * Shows a list of promotions in which each row carries a name, an HTML description, the activity
 * date range and an alternating background. It also gives each row two actions. Copy flattens the
 * promotion to plain text on the clipboard. Email sends the raw HTML description, on a worker
 * thread, to the address typed in a shared EditText, then reports the result through a Handler.
 * When the description is parsed, each image tag gets an empty placeholder from NetworkImageGetter
 * at once. A LoadImage task then fills that placeholder in the background and resets the text so
 * the image shows.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.manage.bean.GetCuxiaoListResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Adapter over a caller-owned list of promotions; the list may be null, which shows as an empty
 * list.
 */
public class PromotionAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GetCuxiaoListResponse.Promotion> beans;
    private int color_E2E2E0;
    /**
     * Read when the email action is clicked rather than when the row is bound, so the address sent
     * to is whatever is typed at click time.
     */
    private EditText et_share_email;
    private int color_FFFFFF;
    private String str_copy_succ;
    private String str_desc;
    private String str_activity_date;
    private String str_promotion_name;


    public PromotionAdapter(Context context, ArrayList<GetCuxiaoListResponse.Promotion> beans,
                            EditText et_share_email) {
        this.context = context;
        this.beans = beans;

        this.et_share_email = et_share_email;
        Resources resources = context.getResources();
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);
        color_E2E2E0 = resources.getColor(R.color.color_E2E2E0);

        // Labels are resolved once with a full-width colon appended, then prefixed to each row's
        // values in getView.
        str_desc = context.getString(R.string.str_desc) + "：";
        str_activity_date = context.getString(R.string.str_activity_date) + "：";
        str_promotion_name = context.getString(R.string.str_promotion_name) + "：";

        str_copy_succ = context.getString(R.string.str_copy_succ);

    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int i) {
        // A null list returns null, but an index past the end of a non-null list still throws from
        // ArrayList.get.
        return beans == null ? null : beans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * These are overwritten on every getView call, so they only hold the values of the most
     * recently bound row.
     */
    private String promotion_name;
    private String htmltext;
    private String start_time;
    private String end_time;

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // A holder is created once per inflated row and stored in the tag, so recycled views skip
        // the findViewById lookups.
        if (view == null) {
            view = View.inflate(context, R.layout.layout_promotion_item, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_msg = (TextView) view.findViewById(R.id.tv_msg);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.tv_promotion_copy = (TextView) view.findViewById(R.id.tv_promotion_copy);
            holder.tv_email = (TextView) view.findViewById(R.id.tv_email);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Both click listeners are replaced on each bind and capture this item, so a recycled row
        // always acts on the promotion it now shows.
        final GetCuxiaoListResponse.Promotion item = beans.get(i);

        promotion_name = item.promotion_name;
        holder.tv_name.setText(str_promotion_name + promotion_name);

        htmltext = item.htmltext;
        if (htmltext != null && htmltext.length() > 0) {
            // A fresh getter is tied to this row's message view, so images downloaded for its img
            // tags refresh the right TextView.
            PromotionAdapter.NetworkImageGetter networkImageGetter
                    = new PromotionAdapter.NetworkImageGetter(holder.tv_msg);
            Spanned spanned = Html.fromHtml(htmltext, networkImageGetter, null);
            holder.tv_msg.setText(spanned);

        } else {
            // Clearing is needed because a recycled view may still show the previous row's
            // description.
            holder.tv_msg.setText("");
        }
        // Makes links inside the parsed HTML respond to taps.
        holder.tv_msg.setMovementMethod(LinkMovementMethod.getInstance());

        start_time = item.start_time;
        end_time = item.end_time;
        // For start A and end B the row shows the date label followed by "A-B"; null times print
        // as "null".
        holder.tv_date.setText(str_activity_date + start_time + "-" + end_time);

        // Even positions 0, 2, 4 get the grey tint and odd positions get white.
        if (i % 2 == 0) {
            view.setBackgroundColor(color_E2E2E0);
        } else {
            view.setBackgroundColor(color_FFFFFF);
        }

        holder.tv_promotion_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyPromotion(item);
            }
        });

        holder.tv_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty address and one rejected by CommonUtils.checkEmail each show a toast;
                // only a valid one starts a send with the unparsed HTML as the body.
                String email = et_share_email.getText().toString();
                if (email != null && email.length() > 0) {

                    if (CommonUtils.checkEmail(email)) {
                        String msg = item.htmltext;
                        new Thread(new MyThread(email,msg)).start();

                    } else {
                        MyToast.showToastInCenter(context, "邮箱格式不对");
                    }

                } else {
                    MyToast.showToastInCenter(context, "邮箱不能为空");
                }
            }
        });


        return view;
    }

    /**
     * The worker posts its result here, so the toast runs on the thread whose Looper this Handler
     * was created on, not on the worker.
     */
    private static Handler handler_task = new Handler();

    private class MyThread implements Runnable {
        private String e_mail;
        private String msg;

        public MyThread(String e_mail, String msg) {
            this.e_mail = e_mail;
            this.msg = msg;
        }

        @Override
        public void run() {
            // Blocks until the send finishes, with subject "pos" and the HTML as the message,
            // which is why it runs off the UI thread.
            final boolean is_success = CommonUtils.sendEmailNew(e_mail, "pos",
                    msg, null);
            handler_task.post(new Runnable() {
                @Override
                public void run() {

                    if (is_success) {
                        MyToast.showToastInCenter(context, "发送成功");
                    } else {
                        MyToast.showToastInCenter(context, "发送失败");
                    }

                }
            });
        }
    }

    /**
     * Builds an HTML string made of a line break, the name in 【】, the flattened description and
     * the date range, then flattens the whole string again for the clipboard.
     */
    private void copyPromotion(GetCuxiaoListResponse.Promotion item) {
        StringBuffer sb = new StringBuffer();
        sb.append("<br/>");
        sb.append("【" + item.promotion_name + "】");

        String htmltext = item.htmltext;
        if (htmltext != null && htmltext.length() > 0) {

            // The description is turned into plain text first and appended after the ":  " key, so
            // only the outer break tags remain as markup.
            CommonUtils.appendKeyValue(sb, ":  ", ""
                    + CommonUtils.fromHtml(htmltext), false);
            sb.append("<br/>");
        }

        CommonUtils.appendKeyValue(sb, str_activity_date, item.start_time + "-" + item.end_time, false);

        // This second fromHtml turns the <br/> tags into line breaks and drops the remaining
        // markup before the copy.
        String str = String.valueOf(CommonUtils.fromHtml(sb.toString()));

        MyToast.showToastInCenter(context, str_copy_succ);
        CommonUtils.putTextIntoClip(context, str);
    }

    /**
     * Views looked up once per inflated row and reused through the view tag.
     */
    public class ViewHolder {
        public TextView tv_name;
        public TextView tv_msg;
        public TextView tv_date;
        public TextView tv_promotion_copy;
        public TextView tv_email;
        public WebView webView;
    }


    /**
     * Downloads one image for a placeholder drawable and swaps it in on the UI thread.
     */
    private final class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private LevelListDrawable mDrawable;
        private TextView tv_msg;

        public LoadImage(TextView tv_msg) {
            this.tv_msg = tv_msg;

        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // The params order must match the execute call in NetworkImageGetter: the URL string
            // first, then the placeholder drawable.
            String source = (String) params[0];
            mDrawable = (LevelListDrawable) params[1];

            // On a bad URL or an I/O failure the stack trace is printed and null is returned, so
            // the placeholder stays empty.
            try {
                InputStream is = new URL(source).openStream();
                try {
                    // decodeStream returns null for data it cannot decode; the finally block
                    // closes the stream in every case.
                    return BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Adds the bitmap as level 1 and sizes the bounds to it (a 200x100 bitmap gives bounds
            // 0,0,200,100). Setting the same text again makes the TextView measure and draw the
            // image.
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(bitmap);
                mDrawable.addLevel(1, 1, d);
                mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                mDrawable.setLevel(1);
                CharSequence t = tv_msg.getText();
                tv_msg.setText(t);
            }

        }
    }

    /**
     * Html.fromHtml calls getDrawable once per img tag while parsing, so it has to return at once.
     */
    private final class NetworkImageGetter implements Html.ImageGetter {
        private TextView tv_msg;

        public NetworkImageGetter(TextView tv_msg) {
            this.tv_msg = tv_msg;
        }

        @Override
        public Drawable getDrawable(String source) {

            // The drawable is returned empty and is filled later by LoadImage.
            LevelListDrawable mDrawable = new LevelListDrawable();

            LoadImage loadImage = new LoadImage(tv_msg);
            loadImage.execute(source, mDrawable);

            return mDrawable;
        }
    }

}
