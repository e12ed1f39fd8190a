/*
 * One stamp card with its expiry, serial and stamp entries. selectNum, allowSelectNum and
 * selectAll are client-side selection state, and nothing in this class enforces them.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class StampaPaperItem {
    public int memappid;//店铺id

    public String goods_name;//印花名称

    public int collectid;//图片id

    public String icon;//图片url

    public String expire_date;//过期时间

    public String paper_sn;//10位印花的sn

    public int selectNum = 0;//这个印花已经选中了多少个优惠券

    public int allowSelectNum;//这个印花这一单子可以选择多少个印花

    public boolean selectAll;

    public ArrayList<Stampa> comment_list;

    /**
     * Non-static, so creating one directly needs an enclosing StampaPaperItem; isSelect and
     * sortLevel are client-side fields.
     */
    public class Stampa {
        public int comment_id;//印花的id从1-10

        public int status;//这个印花是否已经被领取

        public int is_in;//这个印花，是否已经放到印花蓝内

        public int user_voucher_id;//这个印花绑定的优惠券id

        public String title;

        public boolean isSelect;//是否选中

        public int sortLevel;//排序的等级
    }
}
