/*
 * Binds the goods rows of one kitchen card: name, quantity, an optional scale weight, attributes
 * or tags, a preparation-step label and a selection mark. Each row holds a nested list, driven by
 * its own KmInnerGoodsKitchenAdapterNEW, for set-meal children. That inner adapter receives the
 * parent goods before its data, so it can scale child quantities. Selection is kept in the
 * activity's hm_goodsIsSel map under kitchen_id + "/" + tempTime, so it survives view recycling
 * and reloads. The owner must set kitchen_id and call SetNecessary before any row is clicked,
 * because a click reports back to the parent adapter.
 */
package com.jalridor.pos.kitchenmanagement;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyApplication;
import com.jalridor.pos.manage.bean.GoodsAttrNew;
import com.jalridor.pos.manage.bean.KitchenBeanNew;
import com.jalridor.pos.manage.bean.KitchenGoodsNew;
import com.view.DottedLineView;

import java.util.ArrayList;

public class KmGoodsKitchenAdapterNEW extends RecyclerView.Adapter<KmGoodsKitchenAdapterNEW.GoodsViewHolder> {

    private KitchenManagementActivityNEW context;
    private ArrayList<KitchenGoodsNew> goodsBeans;
    public KmKitchenAdapterNEW kitchenAdapterNEW;
    public KitchenBeanNew kitchenBeanNew;
    public String theType;
    public String kitchen_id;
    /**
     * Parent card's holder, passed back to setSelectAllGoodsBtn on every row click so the card's
     * select-all button can be redrawn.
     */
    public KmKitchenAdapterNEW.KitchenViewHolder kitchenViewHolder;
    private String str_scale;
    /**
     * A row whose printer_id equals the current kitchen POS id is drawn in canPrintColor; any
     * other row is drawn in notPrintColor.
     */
    private int canPrintColor;
    private int notPrintColor;
    /**
     * Seeded here but re-read at every bind, so the constructor value only matters until the first
     * row is bound.
     */
    private int printer_id;

    public KmGoodsKitchenAdapterNEW(KitchenManagementActivityNEW context, ArrayList<KitchenGoodsNew> goodsBeans) {
        this.context = context;
        this.goodsBeans = goodsBeans;
        this.str_scale = context.getResources().getString(R.string.str_scale);
        Resources resources = context.getResources();
        canPrintColor = resources.getColor(R.color.color_686868);
        notPrintColor = resources.getColor(R.color.color_C7C7C7);
        printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;
    }

    @Override
    public KmGoodsKitchenAdapterNEW.GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_km_goods_kitchen_item_new, parent, false);
        return new KmGoodsKitchenAdapterNEW.GoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KmGoodsKitchenAdapterNEW.GoodsViewHolder vh, final int position) {
        // Reading the current kitchen POS id on each bind lets a change of POS show on the next
        // refresh without building a new adapter.
        printer_id = MyApplication.getInstance().currentKitchenPos.pos_id;
        final KitchenGoodsNew goods = goodsBeans.get(position);
        vh.tv_goods_name.setText(goods.goods_name);
        vh.tv_goods_qty.setText(goods.goods_qty + "");
        // The weight line needs both values positive. For example, weightqty 0.5 with weightprc 0
        // stays hidden. When shown, the text is str_scale followed by
        // CommonUtils.doubleToString(weightqty).
        if (goods.weightprc > 0 && goods.weightqty > 0) {
            vh.tv_goods_weight.setText(str_scale + CommonUtils.doubleToString(goods.weightqty));
            vh.tv_goods_weight.setVisibility(View.VISIBLE);
        } else {
            vh.tv_goods_weight.setText("");
            vh.tv_goods_weight.setVisibility(View.GONE);
        }

        // Text set here may be replaced by the tags below, which also decide whether this view is
        // visible.
        vh.tv_goods_attr.setText(getAttrStr(goods.itemattr));
        if (goods.printer_id == printer_id) {
            vh.tv_goods_name.setTextColor(canPrintColor);
            vh.tv_goods_qty.setTextColor(canPrintColor);
            vh.tv_goods_attr.setTextColor(canPrintColor);
        } else {
            vh.tv_goods_name.setTextColor(notPrintColor);
            vh.tv_goods_qty.setTextColor(notPrintColor);
            vh.tv_goods_attr.setTextColor(notPrintColor);
        }

        // 套餐子项
        if (goods.is_set_meal == 1) {
            if (goods.son_list != null && goods.son_list.size() > 0) {
                vh.recyclerView.setVisibility(View.VISIBLE);
                vh.goodsAdapter.kitchenGoodsNew = goods;
                vh.goodsAdapter.updateData(goods.son_list);
            } else {
                vh.recyclerView.setVisibility(View.GONE);
            }
        } else {
            vh.recyclerView.setVisibility(View.GONE);
        }
        // Non-blank tags take over tv_goods_attr; with null or blank tags the view shows the
        // attributes, or is hidden when there are none.
        if (goods.str_goods_tags != null && goods.str_goods_tags.trim().length() > 0) {
            vh.tv_goods_attr.setVisibility(View.VISIBLE);
            vh.tv_goods_attr.setText(goods.str_goods_tags);
        } else {
            vh.tv_goods_attr.setVisibility(goods.itemattr != null && goods.itemattr.size() > 0 ? View.VISIBLE : View.GONE);
        }
        // 做法步骤
        if (goods.is_complete != null && !goods.is_complete.equals("0")) {
            if (goods.is_complete.equals("1")) {
                vh.tv_stepType.setTextColor(Color.parseColor("#F68700"));
                vh.tv_stepType.setText(context.str_now);
            } else if (goods.is_complete.equals("2")) {
                vh.tv_stepType.setTextColor(Color.parseColor("#5AA800"));
                vh.tv_stepType.setText(context.str_completed);
            }
        } else {
            vh.tv_stepType.setTextColor(Color.parseColor("#0079FF"));
            vh.tv_stepType.setText(context.str_inline);
        }
        // The dotted divider is hidden under the last row, so it only separates rows.
        if (position == goodsBeans.size() - 1) {
            vh.dl_line.setVisibility(View.GONE);
        } else {
            vh.dl_line.setVisibility(View.VISIBLE);
        }
        // The map is the source of truth: isSel is overwritten on every bind. Any stored value
        // other than "0" counts as selected; a missing key or "0" means unselected.
        String s = context.hm_goodsIsSel.get(kitchen_id + "/" + goods.tempTime);
        if (s != null && !s.equals("0")) {
            goods.isSel = true;
        } else {
            goods.isSel = false;
        }
        if (goods.isSel) {
            vh.iv_sel.setImageResource(R.drawable.km_sel);
            vh.ll_goods.setBackgroundResource(R.drawable.bg_km_select_goods);
        } else {
            vh.iv_sel.setImageResource(R.drawable.km_unsel);
            vh.ll_goods.setBackgroundColor(Color.parseColor("#00000000"));
        }
        // A click flips isSel, stores "1" or "0" under the same key, and asks the parent adapter
        // to refresh its select-all button. It then redraws every row. kitchenAdapterNEW must
        // already be set through SetNecessary.
        vh.ll_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goods.isSel = !goods.isSel;
                if (goods.isSel) {
                    context.hm_goodsIsSel.put(kitchen_id + "/" + goods.tempTime, "1");
                } else {
                    context.hm_goodsIsSel.put(kitchen_id + "/" + goods.tempTime, "0");
                }
                kitchenAdapterNEW.setSelectAllGoodsBtn(kitchenBeanNew, kitchenViewHolder);
                KmGoodsKitchenAdapterNEW.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return goodsBeans == null ? 0 : goodsBeans.size();
    }

    // 获取商品属性
    private String getAttrStr(ArrayList<GoodsAttrNew> items) {
        if (items == null || items.size() == 0) return "";
        StringBuffer buffer = new StringBuffer();
        for (GoodsAttrNew gan : items) {
            buffer.append(gan.sub_attrname + "：" + gan.attr_value + "\n");
        }
        if (buffer.toString().endsWith("\n"))
            return buffer.substring(0, buffer.lastIndexOf("\n"));
        return buffer.toString();
    }

    public class GoodsViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_goods_name;
        public TextView tv_goods_weight;
        public TextView tv_goods_attr;
        public TextView tv_goods_qty;
        public LinearLayout ll_goods;
        public TextView tv_stepType;
        public ImageView iv_sel;
        public RecyclerView recyclerView;
        public KmInnerGoodsKitchenAdapterNEW goodsAdapter;
        public DottedLineView dl_line;

        public GoodsViewHolder(View view) {
            super(view);
            this.view = view;
            ll_goods = (LinearLayout) view.findViewById(R.id.ll_goods);
            iv_sel = (ImageView) view.findViewById(R.id.iv_sel);
            tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
            tv_goods_weight = (TextView) view.findViewById(R.id.tv_goods_weight);
            tv_goods_attr = (TextView) view.findViewById(R.id.tv_goods_attr);
            tv_goods_qty = (TextView) view.findViewById(R.id.tv_goods_qty);
            tv_stepType = (TextView) view.findViewById(R.id.tv_stepType);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            // Each holder owns one inner adapter, created with an empty list and reused across
            // rebinds. Binding only swaps that adapter's data and parent goods.
            goodsAdapter = new KmInnerGoodsKitchenAdapterNEW(context, new ArrayList<>());
            //设置线性管理器
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(goodsAdapter);
            dl_line = (DottedLineView) view.findViewById(R.id.dl_line);
        }
    }

    /**
     * Stores the parent adapter, kitchen bean and parent holder that the row click listener passes
     * to setSelectAllGoodsBtn.
     */
    public void SetNecessary(KmKitchenAdapterNEW kitchenAdapterNEW,
                             KitchenBeanNew kitchenBeanNew,
                             KmKitchenAdapterNEW.KitchenViewHolder kitchenViewHolder) {
        this.kitchenAdapterNEW = kitchenAdapterNEW;
        this.kitchenBeanNew = kitchenBeanNew;
        this.kitchenViewHolder = kitchenViewHolder;
    }

    /**
     * Mutates, in place, the list given to the constructor. Because clear runs first, passing that
     * same list here would leave the adapter empty. A null argument also leaves it empty.
     */
    public void updateData(ArrayList<KitchenGoodsNew> goodsBeans) {
        this.goodsBeans.clear();
        if (goodsBeans != null) {
            this.goodsBeans.addAll(goodsBeans);
        }
        notifyDataSetChanged();
    }
}
