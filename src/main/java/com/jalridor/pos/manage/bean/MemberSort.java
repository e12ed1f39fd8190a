/*
 * Pairs a sort option's display name with the int value that stands for it.
 */
package com.jalridor.pos.manage.bean;

/**
 * 会员列表页面-排序
 */
public class MemberSort {
    public String sortName;
    public int sortValue;

    public MemberSort(String sortName, int sortValue) {
        this.sortName = sortName;
        this.sortValue = sortValue;
    }
}
