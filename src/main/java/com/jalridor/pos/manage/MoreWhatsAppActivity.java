/*
 * Bottom-anchored window offering two ways to share a member's message through WhatsApp: as text
 * with the image link appended, or with the picture itself attached. The member comes from the
 * "item" intent extra. onCreate fills in a missing country code from the number's length, titles
 * the window with the full name or the number, and builds a two-entry button list. A click goes
 * through toWhatsApp, which either downloads the picture with Glide and sends it as a stream, or
 * opens a send URL in the WhatsApp package.
 */
package com.jalridor.pos.manage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.dine.dinebean.EmailMemAppidInit;
import com.jalridor.pos.manage.adapter.MoreBtnAdapter;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MoreWhatsAppActivity extends Activity { //实现More点击分享

    private RecyclerView rv_more;
    private Button button_quit;
    private MoreBtnAdapter moreBtnAdapter;
    private TextView tv_title;

    /**
     * Button captions in display order; the click handler compares the tapped caption with image
     * and str_pictures_linking to pick the share type.
     */
    private ArrayList<String> al_btn = new ArrayList<>();
    private EmailMemAppidInit.EmailMem item;
    private String countrycode;
    private String mobilenum;
    private String str_share_member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_whatsapp_more_btn);
        // The "item" extra is required, since item is read below without a null check.
        item = (EmailMemAppidInit.EmailMem) getIntent().getSerializableExtra("item");
        // Captions are loaded first because al_btn is filled with them further down.
        initStr();
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;         // 屏幕宽度（像素）
        int height = dm.heightPixels;
        // Full screen width, with y set to the screen height to push the window to the bottom
        // edge.
        params.width = width;      // 设置dialog宽度为屏幕宽度
        params.y = height;      // 将dialog置于屏幕底部
        getWindow().setAttributes(params);

        rv_more = (RecyclerView) findViewById(R.id.rv_more);
        button_quit = (Button) findViewById(R.id.button_quit);
        tv_title = (TextView) findViewById(R.id.tv_title);

        String fullname = item.fullname;
        mobilenum = item.mobilenum;
        countrycode = item.countrycode;
        // A country code is inferred only when it is missing: an 8-digit number gets "852" and an
        // 11-digit one "86"; any other length leaves it null, and the number is sent without a
        // prefix.
        if (countrycode == null && mobilenum != null) {
            if (mobilenum.length() == 8) {
                countrycode = "852";
            } else if (mobilenum.length() == 11) {
                countrycode = "86";
            }
        }

        // The title uses the full name when it is not blank, otherwise the number; with neither,
        // the title and str_share_member stay unset.
        if (fullname != null && fullname.trim().length() > 0) {
            str_share_member = getString(R.string.str_share_member, fullname);
            tv_title.setText(CommonUtils.fromHtml(str_share_member.trim()));
        } else if (mobilenum != null && mobilenum.length() > 0) {
            str_share_member = getString(R.string.str_share_member, mobilenum);
            tv_title.setText(CommonUtils.fromHtml(str_share_member.trim()));
        }

        //初始化more的 按钮列表
        rv_more.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration mDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(getResources().getDrawable(R.drawable.item_decoration));
        rv_more.addItemDecoration(mDivider);//设置分隔线
        al_btn.clear();
        al_btn.add(str_pictures_linking);
        al_btn.add(image);
        moreBtnAdapter = new MoreBtnAdapter(MoreWhatsAppActivity.this, al_btn);
        moreBtnAdapter.setOnItemClickLitener(new MoreBtnAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                String str = al_btn.get(position);
                // Null parts become empty strings, so "852" with "12345678" gives "85212345678",
                // and a missing code gives just the number.
                String sendto = (countrycode == null ? "" : countrycode) + (mobilenum == null ? "" : mobilenum);
                if (str.equals(image)) {
                    // The image entry sends the subject as the text next to the downloaded
                    // picture; an empty img_url makes toWhatsApp fall back to a text-only share.
                    toWhatsApp(sendto, item.msubject, item.img_url);
                } else if (str.equals(str_pictures_linking)) {
                    // The link entry puts the URL on a new line after the subject and passes an
                    // empty image, so toWhatsApp takes the text-only path.
                    toWhatsApp(sendto, item.msubject + "\n" + item.img_url, "");
                }

            }
        });

        rv_more.setAdapter(moreBtnAdapter);
        moreBtnAdapter.notifyDataSetChanged();

        button_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private String image;
    private String str_pictures_linking;

    private void initStr() {
        image = getString(R.string.str_image);
        str_pictures_linking = getString(R.string.str_pictures_linking);
    }

    public void toWhatsApp(String sendto, String content, String image) {
        // A null or empty image selects the text-only share.
        if (image != null && image.length() > 0) {
            goWhatsappWithImg(sendto, content, image);
        } else {
            goWhatsapp(sendto, content);
        }
    }

    private void goWhatsappWithImg(final String sendto, final String content, final String img_url) {
        try {
            // Glide loads asynchronously, and finish is called only from onResourceReady, so the
            // window stays open until the bitmap arrives.
            Glide.with(this).asBitmap().load(img_url).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                    MoreWhatsAppActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The per-second timestamp gives each saved image its own title.
                                String time = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
                                // insertImage saves the bitmap to the shared image store and
                                // returns a content URI string for EXTRA_STREAM; a null result
                                // makes Uri.parse throw, which leads to the toast.
                                String path = MediaStore.Images.Media.insertImage(MoreWhatsAppActivity.this.getContentResolver(), resource, "ShareTime" + time, null);
                                Intent sendIntent = new Intent("android.intent.action.SEND");
                                Uri imageUri = Uri.parse(path);
                                sendIntent.setComponent(
                                        new ComponentName("com.whatsapp", "com.whatsapp.contact.picker.ContactPicker"));
                                sendIntent.setType("image/*");
                                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                // The jid names the chat: the digits with separators stripped,
                                // followed by the WhatsApp user domain.
                                sendIntent.putExtra("jid",
                                        PhoneNumberUtils.stripSeparators(sendto) + "@s.whatsapp.net"); //phone number without "+" prefix
                                sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                                startActivity(sendIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(MoreWhatsAppActivity.this, "It seem like Whatsapp is not been installed", Toast.LENGTH_SHORT).show();
                            }
                            // Runs after both success and failure, so the window closes after any
                            // attempt.
                            finish();
                        }
                    });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void goWhatsapp(final String sendto, final String content) {
        try {
            PackageManager packageManager = getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            // Only the content is URL-encoded as UTF-8; sendto is appended unchanged.
            String url = "https://api.whatsapp.com/send?phone=" + sendto + "&text=" + URLEncoder.encode(content, "UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            // When no WhatsApp activity resolves, nothing starts and no toast appears; the toast
            // shows only when an exception is thrown.
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "It seem like Whatsapp is not been installed", Toast.LENGTH_SHORT).show();
        }
    }
}
