/*
 * Shows goods categories as a list of selectable text rows, naming each one by the language code
 * and painting the selected row dark grey. A tap reports the category's pos_cate_id to the
 * listener, then marks that id as current and redraws every row so the old selection loses its
 * highlight. setCurrentCateId lets the caller choose the highlighted row without a tap.
 */
package com.jalridor.pos.vendingmachine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.order.bean.GoodsCategoryBean;

import java.util.List;

public class GoodsCategoryAdapter extends RecyclerView.Adapter<GoodsCategoryAdapter.GoodsCategoryViewHolder> {
    private Context context;
    private List<GoodsCategoryBean> categoryBeans;
    private OnItemClickListener onItemClickListener;
    /**
     * Id of the highlighted category; it starts at 0, so no row is highlighted unless a category
     * has pos_cate_id 0 or the caller sets an id.
     */
    private int currentCateId = 0;
    private String language_type;
    public GoodsCategoryAdapter(Context context, List<GoodsCategoryBean> categoryBeans){
        this.context = context;
        this.categoryBeans = categoryBeans;
    }

    public void setCurrentCateId(int categoryId){
        this.currentCateId = categoryId;
    }
    public void setLanguage_type(String language_type){
        this.language_type = language_type;
    }

    @Override
    public GoodsCategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.goods_category_item,viewGroup,false);
        return new GoodsCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GoodsCategoryViewHolder goodsCategoryViewHolder, int i) {
        final GoodsCategoryBean goodsCategoryBean = categoryBeans.get(i);
        if(language_type==null){
            goodsCategoryViewHolder.tv_category.setText(goodsCategoryBean.cate_name);
        }else if(language_type.equals("cn")){
            goodsCategoryViewHolder.tv_category.setText(goodsCategoryBean.zh_cn_cate_name);
        }else if(language_type.equals("hk")){
            goodsCategoryViewHolder.tv_category.setText(goodsCategoryBean.zh_hk_cate_name);
        }else if(language_type.equals("en")){
            goodsCategoryViewHolder.tv_category.setText(goodsCategoryBean.en_cate_name);
        }
        // Unselected rows use the colour configured on CommonFileds.currentPos when it is present
        // and non-empty, otherwise #FFA718; the selected row is #3f3f3f in both branches. The
        // configured value must be a format Color.parseColor accepts, such as "#RRGGBB", or that
        // call throws IllegalArgumentException.
        if(CommonFileds.currentPos!=null && CommonFileds.currentPos.gc_background_color!=null
                && !"".equals(CommonFileds.currentPos.gc_background_color)){
            if(currentCateId==goodsCategoryBean.pos_cate_id){
                goodsCategoryViewHolder.tv_category.setBackgroundColor(Color.parseColor("#3f3f3f"));
            }else{
                goodsCategoryViewHolder.tv_category.setBackgroundColor(Color.parseColor(CommonFileds.currentPos.gc_background_color));
            }
        }else{
            if(currentCateId==goodsCategoryBean.pos_cate_id){
                goodsCategoryViewHolder.tv_category.setBackgroundColor(Color.parseColor("#3f3f3f"));
            }else{
                goodsCategoryViewHolder.tv_category.setBackgroundColor(Color.parseColor("#FFA718"));
            }
        }

        goodsCategoryViewHolder.tv_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection only moves when a listener is registered. The listener runs before
                // currentCateId changes, and notifyDataSetChanged rebinds all rows so both the old
                // and the new row repaint.
                if(onItemClickListener!=null){
                    onItemClickListener.OnItemClick(goodsCategoryBean.pos_cate_id);
                    currentCateId = goodsCategoryBean.pos_cate_id;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryBeans.size();
    }

    class GoodsCategoryViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_category;
        public GoodsCategoryViewHolder(View itemView) {
            super(itemView);
            tv_category = itemView.findViewById(R.id.tv_category);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void OnItemClick(int cateId);
    }
}
