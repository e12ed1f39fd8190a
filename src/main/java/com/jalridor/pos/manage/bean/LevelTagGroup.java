package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

/**
 * 会员等极分类和标签
 * 两个组合在一起为分类
 */
public class LevelTagGroup {

    /**
     * 待展示的标题
     */
    public String groupName;


    /**
     * 类目分类名称
     */
    public String name;

    /**
     * 该分类中的数目
     */
    public int count;

    /**
     * 等极集合
     */
    public ArrayList<MemberLevel.Level> alLevel;

    /**
     * 标签集合
     */
    public ArrayList<MemberTag> alTag;

}
