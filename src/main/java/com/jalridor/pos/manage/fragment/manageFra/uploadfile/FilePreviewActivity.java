/*
 * Shows one downloadable file whose URL and name arrive as intent extras, lets the user download
 * it into the pos/file folder on external storage, and then open or share it through other apps.
 * onCreate reads the extras, picks an icon and resets the download button. onClick sends taps to
 * finish, shareFile, downLoadTg, openFile or the system document picker. The download button's
 * text doubles as state: it reads download until downLoadTg succeeds and open after that, and
 * onClick decides what to do by comparing that text. Each path built from the title passes
 * isInFileFolder before it is shared, downloaded or opened from the button.
 */
package com.jalridor.pos.manage.fragment.manageFra.uploadfile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;

import java.io.File;
import java.io.IOException;

public class FilePreviewActivity extends Activity implements View.OnClickListener {

    LinearLayout ll_back;
    LinearLayout ll_share;
    Button down_btn;
    Button open_btn;
    ProgressBar pb;
    /**
     * Download address and file name, taken from the intent extras downLoadUrl and tgTittle; title
     * is also the file's name under filePath.
     */
    String url;
    String title;
    String title_new;
    /**
     * Target folder with a trailing slash, so filePath + title forms the full file path.
     */
    String filePath;
    ImageView iv_xls;
    LinearLayout ll_download;
 TextView tv_xls_title;
    /**
     * Sent as the PHPSESSID cookie on downloads; it is read once in onCreate.
     */
    String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);
        sessionId = SessionManager.getInstance(this).getUserDetails().get("session_id");
        initView();
        Intent intent = getIntent();
        url = intent.getStringExtra("downLoadUrl");
        title = intent.getStringExtra("tgTittle");
        // The checks run in order with contains, so "report.docx" matches ".doc" and "sheet.xlsx"
        // matches ".xls". A non-null title that matches none of them keeps the layout's own image,
        // and only a null title gets the unknown icon.
        if (title!=null){
            if (title.contains(".xls")){
                iv_xls.setImageResource(R.drawable.ft_xls);
            }else if (title.contains(".pdf")){
                iv_xls.setImageResource(R.drawable.ft_pdf);
            }else if (title.contains(".doc")){
                iv_xls.setImageResource(R.drawable.ft_doc);
            }else if (title.contains(".txt")){
                iv_xls.setImageResource(R.drawable.ft_txt);
            }else if (title.contains(".ppt")){
                iv_xls.setImageResource(R.drawable.ft_ppt);
            }
        }else{
            iv_xls.setImageResource(R.drawable.ft_unknow);
        }
        filePath = Environment.getExternalStorageDirectory() + "/pos/file/";
        tv_xls_title.setText(title);
         // A copy already inside the folder is deleted, so each visit starts from the download
         // state and downloads afresh; both branches leave the button reading download.
         if (isInFileFolder(filePath + title) && CommonUtils.isFileExist(filePath + title)) {
            new File(filePath + title).delete();
            down_btn.setText("下载文件");
        } else {
             down_btn.setText("下载文件");
         }

    }

    /**
     * Binds the views and routes the four clickable ones to onClick; it must run before onCreate
     * touches iv_xls or tv_xls_title.
     */
    private void initView() {  ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        pb = (ProgressBar) findViewById(R.id.pb);
        tv_xls_title=(TextView)findViewById(R.id.tv_xls_title);
        ll_download = (LinearLayout) findViewById(R.id.ll_download);
        down_btn = (Button) findViewById(R.id.down_btn);
        open_btn = (Button) findViewById(R.id.open_btn);
        iv_xls = (ImageView) findViewById(R.id.iv_xls);
        ll_back.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        down_btn.setOnClickListener(this);
        open_btn.setOnClickListener(this);

    }

    /**
     * Resolves both paths canonically so "..", "." and links are settled before comparing. For
     * example, with the base /storage/emulated/0/pos/file, the title "../x" resolves to
     * /storage/emulated/0/pos/x and is rejected. An IOException while resolving also counts as
     * outside.
     */
    private boolean isInFileFolder(String path) {
        try {
            String base = new File(filePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The canonical base has no trailing slash, so the separator is appended. This rejects
            // the folder itself (an empty title) and sibling folders that share the prefix, such
            // as pos/file2.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns silently for a title that escapes the folder, so the button stays on download.
     */
    public void downLoadTg(String url, String title) {
        if (!isInFileFolder(filePath + title)) {
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addHeader("Cookie", "PHPSESSID=" + sessionId);
        // Writes straight to filePath + title. The true/false flags are xUtils' resume and rename
        // options, so the name from the title is kept.
        httpUtils.download(url, filePath + title, requestParams, true, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                pb.setVisibility(View.VISIBLE);
                // Progress does not follow bytes; it moves in fixed steps: 10 at start, 60 while
                // loading and 100 on success.
                pb.setProgress(10);

            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                pb.setProgress(100);
                pb.setVisibility(View.INVISIBLE);
                // Switches the button into open mode, which onClick reads on the next tap.
                down_btn.setText("打开文件");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                pb.setProgress(60);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The text stays at download, so the next tap retries.
                pb.setVisibility(View.INVISIBLE);
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_share:
                if (isInFileFolder(filePath + title)) {
                    shareFile(filePath + title);
                }
                break;
            case R.id.down_btn:
                     if (!isInFileFolder(filePath + title)) {
                        break;
                    }
                     // The trimmed text is compared with the exact labels; any other label makes
                     // the tap do nothing.
                     if ("打开文件".equals(down_btn.getText().toString().trim())) {
                        openFile(filePath + title);
                    } else if ("下载文件".equals(down_btn.getText().toString().trim()))  {
                        downLoadTg(url, title);
                    }

                break;
            case R.id.open_btn:
                openAssignFolder();
                break;

        }

    }



    /**
     * 分享文件
     *
     * @param filePath
     */
    private void shareFile(String filePath) {

         // Sharing needs the file on disk, so it works only after a download.
         if (!CommonUtils.isFileExist(filePath)) {
            Toast.makeText(this, "请下载文档后再分享!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The authority must match the FileProvider declared for this package, and the file must
        // lie in a path that provider exposes, or getUriForFile throws IllegalArgumentException.
        Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filePath));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Grants the receiving app read access to the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type comes from the provider, which derives it from the file's extension.
        shareIntent.setType(getContentResolver().getType(imageUri));
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

/**
     * 打开指定的文件夹pos下面的file文件夹
     */
    private void openAssignFolder() {
        // 指定Uri
        String initialUriStr = "content://com.android.externalstorage.documents/document/primary:" + "%2f" + "pos%2f" + "file%2f";

        // Opens the picker at pos/file on primary storage; %2f is an encoded slash inside the
        // document id.
        Uri initialUri = Uri.parse(initialUriStr);
        // 需要指定Intent类型
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // 传入Uri
        intent.putExtra("android.provider.extra.INITIAL_URI", initialUri);
        // Request code 100 is matched in onActivityResult.
        startActivityForResult(intent, 100);
    }

    /**
     * 从指定的文件夹里面获取文件
     *
     * @param filePath
     */
    private void openAssignFolder(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "file/*");
        try {
            startActivity(intent);

        } catch (ActivityNotFoundException e) {

            // If no app handles the intent, the exception is only logged.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A cancelled picker returns here; on RESULT_OK, resultData and its URI are used without
        // null checks.
        if (resultCode!=RESULT_OK) {
            return ;
        }
        switch (requestCode) {
            case 100:
                Uri path = resultData.getData();
                String str = path.getPath();
                // Only picks inside pos/file are handled. A document URI path is not a file path,
                // so the part after pos/file is re-rooted onto the real external storage folder.
                int i = str.indexOf("pos/file/");
                if (i < 0) {
                    break;
                }
                // i + 8 stops at the slash before the name, so "…pos/file/a.pdf" yields "/a.pdf".
                str = str.substring(i + 8);
                String fileName = Environment.getExternalStorageDirectory() + "/pos/file/" + str;
                openFile(fileName);
                break;
        }
    }



    /**
     * 打开指定文件
     *
     * @param filePath
     */
    public void openFile(String filePath) {
        // Builds a view intent for the file through FileProvider, with a MIME type chosen from its
        // extension; a null path does nothing.
        Intent intent = new Intent();

        //下面开始判断文件类型
        if (filePath != null) {
            // The value is lowercased, so "A.PDF" still matches pdf.
            String prefix = CommonUtils.getFilePrefix(filePath).toLowerCase();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Without this grant the viewing app could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String type = "";
            Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filePath));

            if (prefix.equals("pdf")) {
                type = "application/pdf";
                intent.setDataAndType(imageUri, type);
            } else if (prefix.equals("txt")) {
                type = "text/plain";
                intent.setDataAndType(imageUri, type);
            } else if (prefix.equals("doc")) {
                type = "application/msword";
                intent.setDataAndType(imageUri, type);
            } else if (prefix.equals("docx")) {
                type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                intent.setDataAndType(imageUri, type);
            } else if (prefix.equals("xls")) {
                type = "application/vnd.ms-excel";
                intent.setDataAndType(imageUri, type);
            } else if (prefix.equals("xlsx")) {
                type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                intent.setDataAndType(imageUri, type);
            } else if (prefix.equals("ppt")) {
                type = "application/vnd.ms-powerpoint";
                intent.setDataAndType(imageUri, type);
            } else if (prefix.equals("pptx")) {
                type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                intent.setDataAndType(imageUri, type);
            } else if (prefix.equals("rar")) {
                type = "application/x-rar-compressed";
                intent.setDataAndType(imageUri, type);
            } else if (prefix.equals("zip")) {
                type = "application/zip";
                intent.setDataAndType(imageUri, type);
            } else if (prefix.equals("mp4")) {
                type = "video/mp4";
                intent.setDataAndType(imageUri, type);
            } else if (prefix.equals("avi")) {
                type = "video/x-msvideo";
                intent.setDataAndType(imageUri, type);
            } else {
                type = "*/*";
                intent.setDataAndType(imageUri, type);
            }
            //跳转
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // With no matching viewer the exception is only logged and nothing opens.
                e.printStackTrace();
            }
        }
    }

}
