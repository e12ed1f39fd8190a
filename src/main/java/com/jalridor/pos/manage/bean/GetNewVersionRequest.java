/*
 * Update-check request carrying a scopeid and a version string v.
 */
package com.jalridor.pos.manage.bean;

public class GetNewVersionRequest {

    public String scopeid;
    public String v;
}
