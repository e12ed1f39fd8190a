package com.jalridor.pos.upload;

/**
 * One file for UploadFileTask: the local path and remark going up, the server's reply and
 * whether the upload succeeded coming back.
 */
public class UploadBean {
    private String filePath;
    public String crmk;//备注
    private boolean isOk;
    public String responseString;

    public UploadBean(String filePath, String crmk, boolean isOk) {
        this.filePath = filePath;
        this.crmk = crmk;
        this.isOk = isOk;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean ok) {
        isOk = ok;
    }
}
