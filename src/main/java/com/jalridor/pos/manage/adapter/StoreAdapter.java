/*
 * Lays out StoreBean entries as fixed-width cards with a logo, name, creator, creation time and a
 * status button. The constructor turns the given item width and spacing into two LayoutParams
 * objects that each view holder applies to its card and logo, so all cards share one size. Binding
 * fills the texts through setName and decides from isactive whether the button opens the store
 * through the owning StoreFragment or only shows the building notice as a toast.
 */
package com.jalridor.pos.manage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.manage.ManageActivity;
import com.jalridor.pos.manage.bean.StoreBean;
import com.jalridor.pos.manage.fragment.StoreFragment;

import java.util.ArrayList;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreViewHolder> {

    private ManageActivity context;
    private StoreFragment fragment;
    private ArrayList<StoreBean> storeBeans;
    /**
     * Read once in the constructor and reused both as the button label and as the toast text for
     * inactive stores.
     */
    private String str_building;


    /**
     * One instance of each is shared by every holder rather than built per view, so all cards and
     * logos point at the same params.
     */
    private LinearLayout.LayoutParams itemParams;
    private LinearLayout.LayoutParams logoParams;

    public StoreAdapter(ManageActivity context, StoreFragment fragment, ArrayList<StoreBean> storeBeans, int itemWidth, int spacing) {
        this.context = context;

        this.fragment = fragment;
        this.storeBeans = storeBeans;
        str_building = context.getString(R.string.str_building);

        // Width is the caller's itemWidth in pixels with spacing added on all four sides; height
        // follows the content.
        itemParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(spacing, spacing, spacing, spacing);

        // Integer division keeps the logo a square a quarter of the card width, e.g. itemWidth 410
        // gives a 102 by 102 logo.
        int imgW = itemWidth / 4;
        logoParams = new LinearLayout.LayoutParams(imgW, imgW);
    }


    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_store_item, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        final StoreBean storeBean = this.storeBeans.get(position);

        final StoreViewHolder vh = holder;

        // A null or whitespace-only URL falls back to the launcher icon, which also replaces any
        // image left from a recycled row; otherwise the trimmed URL and the target view go to the
        // activity's loadImage.
        if (storeBean.stores_logo != null && storeBean.stores_logo.trim().length() > 0) {
            context.loadImage(storeBean.stores_logo.trim(), vh.iv_store_logo);
        } else {
            vh.iv_store_logo.setImageResource(R.drawable.ic_launcher);
        }

        setName(vh.tv_store_name, storeBean.stores_name);     //商户名称
        setName(vh.tv_store_creator, storeBean.publishedname); //创建者
        setName(vh.tv_create_time, storeBean.enterdate);     //创建时间

        // Only isactive equal to 1 counts as open; any other value is shown as still being built.
        if (storeBean.isactive == 1) {
            vh.tv_status.setBackgroundResource(R.drawable.bg_ffa718);
            vh.tv_status.setText(R.string.str_go_store);//进入商户
        } else {
            vh.tv_status.setBackgroundResource(R.drawable.bg_closed);
            vh.tv_status.setText(str_building);//商户建设中
        }

        vh.tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isactive is checked again at tap time on the bean captured for this row, so the
                // action always matches the label set during binding.
                if (storeBean.isactive == 1) {
                    fragment.openStore(storeBean); //打开商户
                } else {
                    MyToast.showToastInCenter(context, str_building);
                }
            }
        });

    }

    /**
     * Trims the value and shows blank text for null or blank input, so a recycled row never shows
     * a stale value.
     */
    private void setName(TextView tv, String value) {
        if (value == null || value.trim().length() == 0) {
            tv.setText("");
        } else {
            tv.setText(value.trim());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no card is bound until a list is present.
        return storeBeans == null ? 0 : storeBeans.size();
    }

    public class StoreViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView iv_store_logo;
        public TextView tv_store_name;
        public TextView tv_store_creator;
        public TextView tv_create_time;
        public TextView tv_status;

        public StoreViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            // Uses the itemParams and logoParams the constructor already built, which exist before
            // any holder can be created.
            view.setLayoutParams(itemParams);
            iv_store_logo = (ImageView) view.findViewById(R.id.iv_store_logo);
            tv_store_name = (TextView) view.findViewById(R.id.tv_store_name);
            tv_store_creator = (TextView) view.findViewById(R.id.tv_store_creator);
            tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_status.setClickable(true);
            iv_store_logo.setLayoutParams(logoParams);

            // The ripple is added once per created holder, not on each bind.
            CommonUtils.setWaterRippleForView(context, tv_status); //水波纹效果

        }
    }
}
