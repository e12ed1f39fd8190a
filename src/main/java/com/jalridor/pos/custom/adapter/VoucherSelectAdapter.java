/*
 * Lists the user's electronic vouchers inside ScanCouponDialog and lets each one be ticked or
 * unticked. Each row shows the voucher name with an optional remark, colored red when
 * CommonUtils.isOverdue reports the end date as passed, plus either a discount or a fixed money
 * value. Before toggling, a tap checks the dialog's current card list: an unselected expired
 * voucher is refused, and a voucher with a discount is refused when a zero-discount card is
 * already held. selectedBean marks the last touched row, which alone gets the highlight
 * background; each accepted tap updates it and redraws the whole list.
 */
package com.jalridor.pos.custom.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.custom.dialog.ScanCouponDialog;
import com.jalridor.pos.order.bean.GetCardBySn;
import com.jalridor.pos.order.bean.VoucherBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//获取电子券的适配器
public class VoucherSelectAdapter extends BaseAdapter {

    private Context context;
    private ScanCouponDialog scanCouponDialog ;
    private ArrayList<VoucherBean> items ;

    /**
     * Formatters used by getDate: sdf2 reads yyyy-MM-dd HH:mm:ss text and sdf1 writes
     * day/month/year.
     */
    private SimpleDateFormat sdf1, sdf2 ;
    /**
     * The row drawn highlighted; it is public, so code outside the adapter can read or reset it.
     */
    public VoucherBean selectedBean ;

    private int color_E8E8F1, color_FFFFFF, color_3F3F3F, color_FA4020;
    private String str_coupon_expired;

    public VoucherSelectAdapter(Context context, ScanCouponDialog scanCouponDialog, ArrayList<VoucherBean> items){
        this.context = context ;
        this.scanCouponDialog = scanCouponDialog;
        this.items = items ;
        sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Resources res = context.getResources() ;
        color_E8E8F1 = res.getColor(R.color.color_E8E8F1);
        color_FFFFFF = res.getColor(R.color.color_FFFFFF);
        color_3F3F3F = res.getColor(R.color.color_3F3F3F);
        color_FA4020 = res.getColor(R.color.color_FA4020);
        str_coupon_expired = res.getString(R.string.str_coupon_expired);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder vh ;
        if(view == null){
            view = View.inflate(context, R.layout.layout_voucher_select_item, null);
            vh = new ViewHolder();
            vh.tv_coupon_n = (TextView) view.findViewById(R.id.tv_coupon_n);
            vh.tv_coupon_default_discount = (TextView) view.findViewById(R.id.tv_coupon_default_discount);
            vh.tv_coupon_default_money = (TextView) view.findViewById(R.id.tv_coupon_default_money);
            vh.iv_select = (ImageView) view.findViewById(R.id.iv_select);
            view.setTag(vh);
        }else{
            vh = (ViewHolder) view.getTag();
        }

        final VoucherBean bean = items.get(i);
        // The icon comes from the bean's isSelected, so a recycled row shows this voucher's state.
        if (bean.isSelected) {
            vh.iv_select.setImageResource(R.drawable.icon_selected);
        } else {
            vh.iv_select.setImageResource(R.drawable.icon_unselected);
        }

        // When nothing is highlighted yet, the first row bound takes the highlight, which on the
        // first layout is normally position 0.
        if (selectedBean == null) {
            view.setBackgroundColor(color_E8E8F1);
            selectedBean = bean;
        } else {
            if (selectedBean != bean) {
                view.setBackgroundColor(color_FFFFFF);
            } else {
                view.setBackgroundColor(color_E8E8F1);
            }
        }

        if (bean.goods_name != null && bean.goods_name.trim().length() > 0) {
            vh.tv_coupon_n.setText(bean.goods_name.trim());
        } else {
            vh.tv_coupon_n.setText("");
        }
        if (bean.rmk != null && bean.rmk.length() > 0) {
            vh.tv_coupon_n.append("（" + bean.rmk + "）");
        }
        if (CommonUtils.isOverdue(bean.valid_end_date)) {
            vh.tv_coupon_n.setTextColor(color_FA4020);
        } else {
            vh.tv_coupon_n.setTextColor(color_3F3F3F);
        }
        // A positive discount fills the discount column and puts a dash in the money column;
        // otherwise the money column shows default_price, so each row shows exactly one value.
        if (bean.discount > 0) {
            vh.tv_coupon_default_discount.setText(CommonUtils.doubleToString2(bean.discount));
            vh.tv_coupon_default_money.setText("-");
        } else {
            vh.tv_coupon_default_discount.setText("-");
            vh.tv_coupon_default_money.setText(CommonUtils.doubleToString2(bean.default_price));
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only selecting is blocked for an expired voucher; one that is already ticked can
                // still be unticked.
                if (!bean.isSelected && CommonUtils.isOverdue(bean.valid_end_date)) {
                    MyToast.showToastInCenter(context, str_coupon_expired);//"已过期"
                    return;
                }

                //当前选中的电子券的集合
                ArrayList<GetCardBySn.CardBean> beans = scanCouponDialog.beans ;
                // Example: the dialog holds card ids 7 (discount 0) and 8, and the user taps
                // unticked voucher 9 with discount 0.8; hasZero becomes true and no id matches, so
                // the prompt shows and nothing changes. Tapping voucher 7 instead finds a match
                // and goes on to toggle.
                if(!bean.isSelected && beans.size() > 0){//电子券选中时判断
                    boolean hasSame = false ; //默认没有相同
                    boolean hasZero = false ; //默认没有折扣为0的券
                    for(GetCardBySn.CardBean cardBean : beans){
                        // The loop stops at the first matching id, so zero-discount cards after it
                        // are not counted; hasZero matters only when no match is found.
                        if(cardBean.user_voucher_id == bean.user_voucher_id){
                            hasSame = true ;//相同的
                            break;
                        }else{
                            if(cardBean.discount == 0){
                                hasZero = true;
                            }
                        }
                    }
                    if(!hasSame){ //没有相同的才判断
                        if(hasZero && bean.discount > 0){//拥有折扣为0,且当前选择的券折扣>0时,提示
                            scanCouponDialog.promptDialog.showDialog(scanCouponDialog.str_tips63,//"0折券不能与其它券同时使用！"
                                    CommonFileds.DialogType.TYPE_PROMPT);
                            return;
                        }
                    }
                }

                // The icon is updated here at once, and notifyDataSetChanged then rebinds every
                // row so the highlight moves to this bean.
                bean.isSelected = ! bean.isSelected ;
                if (bean.isSelected) {
                    vh.iv_select.setImageResource(R.drawable.icon_selected);
                } else {
                    vh.iv_select.setImageResource(R.drawable.icon_unselected);
                }
                selectedBean = bean;
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Turns yyyy-MM-dd HH:mm:ss text into dd/MM/yyyy; null, blank or unparseable input gives an
     * empty string.
     */
    private String getDate(String valid_end_date) {
        if(valid_end_date == null || valid_end_date.trim().length() == 0){
            return "";
        }
        try{
            Date date = sdf2.parse(valid_end_date);
            return sdf1.format(date);
        }catch(Exception e){
            return "" ;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder{
        public View view ;
        public TextView tv_coupon_n, tv_coupon_default_discount, tv_coupon_default_money;
        public ImageView iv_select ;
    }
}
