package com.jalridor.pos.dine.dinebean;

import java.io.Serializable;
import java.util.ArrayList;

public class Collect {
    public static class CollectRequest {
        public String collect_id;
    }

    public static class CollectResponse {

        public int status;     //   status: 是否获取成功，状态码： 200
        public String message;//  message: 返回的信息。例如 ，成功：获取成功； 失败：验证失败
        public boolean isSuccess;  //  成功：true，失败：false
        /**
         * Starts non-null, so reading an unfilled response gives empty fields. An explicit null
         * for item in the JSON still replaces it.
         */
        public Item item = new Item();
    }

    public static class Item {
        public int collect_id;
        public int creatoruserid;
        public String col_body;
        public String col_subject;
        /**
         * Typed Object, so Gson fills it with a map, list, String, Double or Boolean depending on
         * the JSON. Cast it to match.
         */
        public Object to_ref_url;
        public String url;
        public String enterdate;//   发布日期
        public int wfemltableid; //内容EmailComponent的ID
        public String wfeml_url;//     原文HTML地址
        public String wfemltablesn;// 内容模型业务sn
        public ArrayList<Element> elems;//   类型：ArrayList   排序：sortorder值从小到大排，组件类型为：视频 禁止排序     元素集合[CollectEml]
        public ArrayList<Element> wfcollectelems;//   组件集合：ArrayList   排序：sortorder值从小到大排
    }


    /**
     * Non-static inner class, so creating one with new needs an enclosing Collect instance.
     */
    public class Element implements Serializable {
        public int collect_id; //    int    采集原文ID
        public String enterdate; //      发布日期
        public String wfeml_url; //  原文HTML地址
        public String elem_sn;  // 组件原文sn
        public String subject; //    组件标题
        public String messagebody; //  组件html代码
        public int sortorder;  // 组件顺序
        public String wffilename;    //  组件名称
        public String url; // 缩略图地址 可点击跳转
        public String videourl; //   视频地址  可显示视频播放按钮
        public String wfextension;  //     组件扩展名
        public int wfsize; //   大小
        /**
         * Width and height are Strings, so parse them before any size arithmetic.
         */
        public String picwidth;//   组件图片宽度
        public String picheight; //  组件图片高度
        /**
         * Object as well, so Gson decides the runtime type. Numbers arrive as Double.
         */
        public Object geoloc;
        public String geoname;//     地理位置名称
        public String creatorname; //    创建人名称
        public int creatoruserid;
        public String fileSn;
        public int id;//   组件id
        public int wfemltableid;//   组件父节点id
        public Object thumbTimeIndex;
        public String thumbnails;

        public int deleted;//   是否删除
    }


}
