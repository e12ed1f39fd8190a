/*
 * Uploads one file named by an UploadBean as a multipart POST on a background thread, then stores
 * the server reply on the bean and passes the bean to doneListener. The constructor builds the
 * request URL from the session id plus optional collectId and crmk query parameters.
 * doInBackground sends the request with OkHttp, and onPostExecute marks the bean ok unless the
 * result is the "Exception" sentinel.
 */
package com.jalridor.pos.upload;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadFileTask extends AsyncTask<Void, Integer, String> {
    public static String CHANGE_ICON="change_icon";
    String type_flag;
    File rootDir = CommonUtils.getPrivateDir2();
    String target_userids;
    public DoneListener doneListener;
    /**
     * Ends with "?", so the constructor appends session_id first and joins further parameters with
     * "&".
     */
    private String url_1 = CommonFileds.baseUrl+"/statichtml/bjmovie01/site/public/rest_api/addCollectElem_binary.php?";
    private ProgressBar pb;
    private UploadBean bean;
    private long totalSize = 0;
    String type = "url_1";
    String crmk;
    public UploadFileTask(String session_id,String collectid,UploadBean bean,ProgressBar pb) {
        this.bean= bean;
        this.pb=pb;
        // Example: session "abc", collect id "7" and a blank crmk give
        // ...addCollectElem_binary.php?session_id=abc&collectId=7.
        url_1 = url_1+"session_id="+session_id;
        if(collectid!=null&&collectid.trim().length()>0){
            url_1 = url_1+"&collectId="+collectid;
        }
        // crmk comes from the bean, and it is added to the URL only when it is non-blank.
        String crmk = bean.crmk;
        this.crmk = crmk;
        if(crmk!=null&&crmk.trim().length()>0){
            url_1 = url_1+"&crmk="+this.crmk;
        }
    }

    @Override
    protected void onPreExecute() {
        if (pb != null) {
            pb.setProgress(0);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return uploadFile();
    }

    @SuppressWarnings("deprecation")
    private String uploadFile() {

        String responseString = "";
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        try {
            OkHttpClient client = new OkHttpClient();
            File file = new File(bean.getFilePath());
            // The file is always sent under the form field "fileToUpload" with an image/png
            // content type, whatever its actual type.
            RequestBody fileBody = RequestBody.create(MEDIA_TYPE_PNG, new File(bean.getFilePath()));
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("fileToUpload", file.getName(), fileBody)
                    .build();
            Request request = new Request.Builder()
                    .url(url_1)
                    .post(requestBody)
                    .build();
            Response response = client.newCall(request).execute();
            // Parsing the body as a JSONObject means a non-JSON reply throws and turns into the
            // "Exception" result.
            responseString = (new JSONObject(response.body().string())).toString();
        } catch (Exception e) {
            // Any failure, such as a missing file, a network error or an unparsable reply, ends
            // here with the sentinel string.
            bean.setOk(false);
            responseString="Exception";
        }

        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.e("response", result);
        bean.responseString=result;
        try {
            // The ok flag is derived from the sentinel alone, so it matches the one set in the
            // catch block above.
            bean.setOk(!"Exception".equals(result));
            // If doneListener was never assigned, the resulting NullPointerException is caught
            // below and only printed.
            doneListener.jobDone(0,"uploadFile", "UploadFileTask", bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (pb != null) {
            // Shows the first value passed to publishProgress.
            pb.setProgress(progress[0]);
        }
    }


    @Override
    protected void onCancelled(String result) {
    }


}
