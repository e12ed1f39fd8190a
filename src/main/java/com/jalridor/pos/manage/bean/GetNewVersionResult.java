/*
 * Update-check result: need flag, url, isSuccess, status, echoed scopeid and v, a message, and
 * filelength typed as Object.
 */
package com.jalridor.pos.manage.bean;

public class GetNewVersionResult {


    /**
     * need : true
     */

    public boolean need;
    public String url;
    public boolean isSuccess;
    public String scopeid;
    public String  v;

    public int status;
    public String message;
    public Object filelength;
}
