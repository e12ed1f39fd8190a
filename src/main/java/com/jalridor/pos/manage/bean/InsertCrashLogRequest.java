/*
 * Request body for one crash log entry; error_source is 8 unless the sender overwrites it before
 * sending.
 */
package com.jalridor.pos.manage.bean;

public class InsertCrashLogRequest{
    public String log_name;
    public String app_version;
    public int pos_id;
    public String log_content;
    public String userid;
    public String crash_date;
    public int error_source = 8;
    public String filePath;
}
