/*
 * Entry for a member category view: a title, one level, a list of levels and a list of tags.
 * isExpand starts true, so entries begin expanded.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

/**
 * 封装会员分类和标签
 */
public class LevelTagGroupBean {
    public String title;//子目录展示的标题
    public MemberLevel.Level level;//会员等级实体
    public ArrayList<MemberLevel.Level> alLevel;
    public ArrayList<MemberTag> alTag;
    public boolean isExpand = true;//是否展开
}
