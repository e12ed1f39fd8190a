/*
 * Shows payment entries in a ListView and keeps one of them as the highlighted selection in
 * currentBean. updateData copies the given list and calls setCurrentBean, which picks the entry to
 * highlight, and getView paints that entry grey with a yellow amount box and every other entry
 * white. A click on a row moves the selection without notifyDataSetChanged: updatePartly repaints
 * the previously selected row if it is on screen, and the click handler repaints the clicked row.
 * The ListView given to the constructor must be the one showing this adapter, because updatePartly
 * maps list indexes to that view's children.
 */
package com.jalridor.pos.custom.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.PaymentBean;
import com.jalridor.pos.manage.bean.RefundsPayment;

import java.util.ArrayList;

public class PaymentAdjustmentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PaymentBean.PaymentBean2> types;
    private ListView listView;
    /**
     * Selected entry, compared by reference (==) with list items, so it only matches an object
     * held in types; it is null when the list is empty.
     */
    public PaymentBean.PaymentBean2 currentBean;

    private int color_D4D4D4, color_FFFFFF;

    public PaymentAdjustmentAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        types = new ArrayList<>();
        Resources resources = context.getResources();
        color_D4D4D4 = resources.getColor(R.color.color_D4D4D4);
        color_FFFFFF = resources.getColor(R.color.color_FFFFFF);

        // types is still empty here, so this only sets currentBean to null.
        setCurrentBean();
    }

    public void updateData(ArrayList<PaymentBean.PaymentBean2> types) {
        this.types.clear();
        if (types != null) {
            this.types.addAll(types);
        }
        setCurrentBean();
        notifyDataSetChanged();
    }

    /**
     * Picks the first entry with isdefault == 1, else the first entry, else null; for isdefault
     * values 0, 1, 1 the second entry wins, for 0, 0 the first, and for an empty list currentBean
     * stays null.
     */
    private void setCurrentBean() {
        currentBean = null;
        for (PaymentBean.PaymentBean2 bean :
                types) {
            if (bean.isdefault == 1) {
                currentBean = bean;
                break;
            }
        }
        if (currentBean == null) {
            if (types.size() > 0 && currentBean == null) {
                currentBean = types.get(0);
            } else {
                currentBean = null;
            }
        }
    }

    @Override
    public int getCount() {
        return types == null ? 0 : types.size();
    }

    @Override
    public Object getItem(int position) {
        return types == null ? null : types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh;
        if (view == null) {
            view = View.inflate(context, R.layout.layout_payment_adjustment_item, null);
            vh = new ViewHolder();
            vh.view = view.findViewById(R.id.item_view);
            vh.tv_name = view.findViewById(R.id.tv_name);
            vh.tv_type = view.findViewById(R.id.tv_type);
            vh.tv_money = view.findViewById(R.id.tv_money);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        PaymentBean.PaymentBean2 bean = types.get(position);
        // Refund cards show the goods name with the voucher id in brackets; a positive discount
        // appends a dash and the formatted discount with a bold percent sign, built as HTML.
        if (bean instanceof RefundsPayment.RefundsCard) {
            RefundsPayment.RefundsCard card = (RefundsPayment.RefundsCard) bean;
            if (card.discount > 0) {
                vh.tv_name.setText(CommonUtils.fromHtml(card.goods_name.trim() + "(" + card.user_voucher_id + ")" +
                        "—" + "<b>" + CommonUtils.doubleToString2(card.discount) + "%</b>"));
            } else {
                vh.tv_name.setText(card.goods_name.trim() + "(" + card.user_voucher_id + ")");
            }
        } else {
            vh.tv_name.setText(bean.pay_name.trim());
        }
        // A null or empty priceStr is replaced by "" on the bean itself, and the sign is hidden
        // with INVISIBLE so it keeps its layout space.
        if (bean.priceStr == null || bean.priceStr.length() == 0) {
            bean.priceStr = "";
            vh.tv_type.setVisibility(View.INVISIBLE);
        } else {
            vh.tv_type.setVisibility(View.VISIBLE);
            if (bean.priceFlag) {
                vh.tv_type.setText("+");
            } else {
                vh.tv_type.setText("-");
            }
        }
        vh.tv_money.setText(bean.priceStr);

        // A recycled row may carry the old highlight, so both states are set on every bind.
        if (currentBean == bean) {
            vh.tv_money.setBackgroundResource(R.drawable.bg_gray_yellow);
            vh.view.setBackgroundColor(color_D4D4D4);
        } else {
            vh.tv_money.setBackgroundResource(R.drawable.bg_gray_ffffff);
            vh.view.setBackgroundColor(color_FFFFFF);
        }

        // The listener is set again on each bind so it captures this row's bean and holder. The
        // old row is cleared before currentBean changes, because updatePartly looks up the
        // previous bean; clicking the selected row does nothing.
        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentBean != bean) {
                    updatePartly(currentBean);
                    currentBean = bean;
                    vh.tv_money.setBackgroundResource(R.drawable.bg_gray_yellow);
                    vh.view.setBackgroundColor(color_D4D4D4);
                }
            }
        });

        return view;
    }

    /**
     * Repaints curBean's row as unselected only if it is visible; with first visible 5, last
     * visible 12 and index 7, child 2 is repainted. Rows off screen get the right colours when
     * getView next binds them.
     */
    private void updatePartly(PaymentBean.PaymentBean2 curBean) {
        if (curBean == null) return;
        int index = types.indexOf(curBean);
        if (index == -1) return;
        int firstIndex = listView.getFirstVisiblePosition();
        int lastIndex = listView.getLastVisiblePosition();
        if (index < firstIndex || index > lastIndex) return;
        View view = listView.getChildAt(index - firstIndex);
        // Children whose tag is not a ViewHolder are left untouched.
        if (view.getTag() instanceof ViewHolder) {
            ViewHolder vh = (ViewHolder) view.getTag();
            vh.tv_money.setBackgroundResource(R.drawable.bg_gray_ffffff);
            vh.view.setBackgroundColor(color_FFFFFF);
        }
    }

    /**
     * Holds the row views found once at inflation; it is stored as the row's tag so recycled rows
     * skip findViewById.
     */
    public class ViewHolder {
        public View view;
        public TextView tv_name, tv_type, tv_money;
    }
}
