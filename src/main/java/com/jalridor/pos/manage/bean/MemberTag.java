/*
 * Serializable member tag holding an id, a caption, a count and the boolean flags isManageIcon,
 * is_in and isNoTag.
 */
package com.jalridor.pos.manage.bean;

import java.io.Serializable;

public class MemberTag implements Serializable{


    public String type_id;
    public int count;
    public int keywordtagid;
    public String keywordcaption;//标签名称
    public boolean isManageIcon;
    public boolean is_in;

    public boolean isNoTag;
}
