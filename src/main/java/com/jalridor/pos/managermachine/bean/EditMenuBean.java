package com.jalridor.pos.managermachine.bean;

import java.util.ArrayList;

/**
 * One object carries every field of a menu layout; fields not filled stay null.
 */
public class EditMenuBean {
    public String last_publish_time;//最后发布时间
    public String menu_name;//菜单名称
    public String currentType;//保存的数据类型

    /**
     * The suffixed sets (text_size, menuTitle, other with 1 and 2) run in parallel and must be
     * kept together.
     */
    public String text_size;//字体大小
    public String text_size1;//字体大小
    public String text_size2;//字体大小

    public String menuTitle;//主类别名字
    public String menuTitle1;//主类别名字2
    public String menuTitle2;//主类别名字3

    /**
     * These lists default to null, so check them before iterating.
     */
    public ArrayList<MenuBean1> meanBean1s;//主列表的数据
    public ArrayList<MenuBean2> menuBean2s;//主列表的数据

    public String menutype2Title;//分项类别名字
    public String type2Other;//分项内容末尾的内容

    public String menutype3Title;//分项类别名字2
    public String type3Other;//分项内容末尾的内容

    public ArrayList<MenuType2Bean> menuType2Beans;//分项列表的数据

    public ArrayList<MenuType3HotBean> menuType3HotBeans;//热数据列表
    public ArrayList<MenuType3NomalBean> menuType3NomalBeans;//普通数据列表

    public String other;
    public String other1;
    public String other2;

}
