/*
 * Store voucher lists split across four fields, voucher_1_list to voucher_4_list, each of
 * StoreVoucher entries, added to BaseResponse.
 */
package com.jalridor.pos.manage.bean;

import java.util.ArrayList;

public class GetStoreVoucherListResponse extends BaseResponse {


    /**
     * status : 1
     * msg : OK
     * voucher_1_list : [{"voucherid":9,"voucher_name":"爆款商品1元购","console":10,"show_console":10,"unitcurr":"本地货币","short_unitcurr":"RMB","voucher_type":1,"get_times":0,"max_get_times":3,"voucher_serial_number":"","expired":0,"sended":0,"is_get":0}]
     * voucher_2_list : []
     * voucher_3_list : []
     * voucher_4_list : []
     */
    public ArrayList<StoreVoucher> voucher_1_list;
    /**
     * In the sample only voucher_1_list has an entry, and the other three come back as empty
     * arrays.
     */
    public ArrayList<StoreVoucher> voucher_2_list;
    public ArrayList<StoreVoucher> voucher_3_list;
    public ArrayList<StoreVoucher> voucher_4_list;


}
