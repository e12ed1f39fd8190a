package com.jalridor.pos.dine.dinebean;

import java.util.ArrayList;

/**
 * 获取某一台桌台下的点餐记录接口
 *
 * 接口名称：
 * pos-api.php?m=GetQRFlagList
 *
 * 传入参数：
 * param = {
 * 	"stores_id" : "1",
 * 	"userid" : "",
 * 	"short_table_flag_sn":""//简短的台位号码纯数字,非二维码台位
 * 	"keyword":""//搜索内容
 * };
 * 返回参数：
 * return_json = {
 * 	"status":1,
 * 	"msg":"",
 * 	"count":10,
 * 	"list":[]
 * }
 *
 * 数量接口返回：
 * 	"error_list":[],//空或非空数组，id=消息id,pos_name=打印机名称,appinfo=内容,rmk=标题,enterdate=入库时间
 * 	"num_1", "num_2", "num_3", "num_235", "num_4", "num_5",
 * 	"read_status_num_1", "read_status_num_2", "read_status_num_3", "read_status_num_235",
 * 	"read_status_num_4", "read_status_num_5",
 * 	"all_num",
 * 	"read_status_num",//红点：0=不显示, 1=有新消息
 * 	"waimai_count",//红点：0=不显示, >0=显示数据
 * 	"tangshi_count"//红点：0=不显示, >0=显示数据
 */

public class GetQRFlagList {

    /**
     * Request for one table's order records; short_table_flag_sn is the short, purely numeric
     * table number, not a QR table, and keyword is the search text.
     */
    public static class GetQRFlagListRequest {

        public int stores_id;

        public String userid;

        public String short_table_flag_sn;

        public String keyword;

    }

    public static class GetQRFlagListResponse {

        public int status;

        public String msg;

        public int count;

        public ArrayList<DineRecord> list;

    }

    /**
     * Counter response; read_status_num, waimai_count and tangshi_count drive red-dot badges,
     * where 0 hides the dot.
     */
    public static class GetQRFlagListNumResponse {

        public int status;

        public String msg;

        /**
         * May be empty or non-empty; each entry is one printer message.
         */
        public ArrayList<GetQRFlagList.RerrorPrinterMsg> error_list;

        public int num_1;

        public int num_2;

        public int num_3;

        public int num_235;

        public int num_4;

        public int num_5;

        public int read_status_num_1;

        public int read_status_num_2;

        public int read_status_num_3;

        public int read_status_num_235;

        public int read_status_num_4;

        public int read_status_num_5;

        public int all_num;

        public int read_status_num;

        public int waimai_count;

        public int tangshi_count;

    }

    /**
     * One printer message from error_list, where id is the message id.
     */
    public static class RerrorPrinterMsg {

        public int id;
        public String pos_name;//	打印机名称
        public String appinfo;//	内容
        public String rmk;//	标题
        public String enterdate;//	入库时间

    }

}
