/*
 * BaseResponse plus card_price_all and a card_arr list of CartDetails.MyCardBean entries.
 */
package com.jalridor.pos.manage.bean;

import com.jalridor.pos.dine.dinebean.CartDetails;

import java.util.ArrayList;

public class GoodsPriceResponse extends BaseResponse {

    public double card_price_all;

    public ArrayList<CartDetails.MyCardBean> card_arr;

}
