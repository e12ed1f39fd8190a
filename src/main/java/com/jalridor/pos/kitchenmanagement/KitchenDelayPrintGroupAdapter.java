/*
 * Shows delayed-print groups as cards, each with a location title, an optional dining message and
 * a nested KitchenDelayPrintAdapter listing the group's kitchen orders. Binding passes the group
 * and its orders to that nested adapter. Tapping a card's print view removes the group from the
 * shared list and hands it to the kitchen fragment. A group flagged to flick gets a flicker on its
 * header, which a delayed handler message clears three seconds later.
 */
package com.jalridor.pos.kitchenmanagement;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.AnimationUtils;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.manage.bean.KitchenDelayPrintGroup;

import java.util.ArrayList;
import java.util.List;

public class KitchenDelayPrintGroupAdapter extends RecyclerView.Adapter<KitchenDelayPrintGroupAdapter.ViewHolder>{
    private Context context;
    private ArrayList<KitchenDelayPrintGroup> groupItems;
    /**
     * Built once in the constructor with zero stroke width and shared as the header background of
     * every card.
     */
    public GradientDrawable gdInline_top;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public LinearLayout ll_top;
        public TextView tv_title;
        public TextView tv_mark;
        public TextView tv_time;
        public TextView tv_dine_msg;
        public TextView tv_sn;
        public TextView tv_cashier;
        public TextView tv_pos;
        public TextView tv_takeway;
        public TextView tv_status;
        public TextView tv_print;
        /**
         * Each card owns a nested list and adapter, created once per holder and refilled on each
         * bind.
         */
        private RecyclerView rv_kitchen_group;
        private KitchenDelayPrintAdapter adapter_kitchen;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            ll_top = view.findViewById(R.id.ll_top);
            tv_dine_msg = view.findViewById(R.id.tv_dine_msg);
            tv_time = view.findViewById(R.id.tv_time);
            tv_title = view.findViewById(R.id.tv_title);
            tv_sn = view.findViewById(R.id.tv_sn);
            tv_status = view.findViewById(R.id.tv_status);
            tv_print = view.findViewById(R.id.tv_print);
            tv_cashier = view.findViewById(R.id.tv_cashier);
            tv_pos = view.findViewById(R.id.tv_pos);
            tv_mark = view.findViewById(R.id.tv_mark);
            rv_kitchen_group = view.findViewById(R.id.rv_kitchen_group);
            // Uses the outer adapter's context and starts empty until onBindViewHolder calls
            // updateData.
            adapter_kitchen = new KitchenDelayPrintAdapter(context, new ArrayList<>());
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            rv_kitchen_group.setLayoutManager(manager);
            rv_kitchen_group.setAdapter(adapter_kitchen);
        }

    }

    public KitchenDelayPrintGroupAdapter(Context context, ArrayList<KitchenDelayPrintGroup> groupItems) {
        this.context = context;
        this.groupItems = groupItems;
        int innerStrokeWidth = CommonUtils.dp2px(context,2);
        int cornerRadius = CommonUtils.dp2px(context,10);
        gdInline_top = CommonUtils.createRectangleDrawable(context, Color.parseColor("#FFC125"), Color.parseColor("#FFFFFF"),0,false,
                new float[]{cornerRadius,cornerRadius,0,0});
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_kitchedelayprint_group_item, parent, false);
        ViewHolder groupViewHolder = new ViewHolder(v);
        return groupViewHolder;
    }

    /**
     * Payload updates are not handled separately; the whole card is rebound.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        onBindViewHolder(holder,position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final KitchenDelayPrintGroup item = groupItems.get(position);
        holder.ll_top.setBackground(gdInline_top);
        holder.tv_title.setText(item.location);
        if(item.dine_msg != null && item.dine_msg.trim().length()>0){
            holder.tv_dine_msg.setText( item.dine_msg);
            holder.tv_dine_msg.setVisibility(View.VISIBLE);
        }else{
            holder.tv_dine_msg.setVisibility(View.GONE);
        }


        // A null or empty order list still goes through updateData, with a new empty list. That
        // way a recycled card drops the previous group's orders and takes this group.
        if(item.kitchenBeans!=null && item.kitchenBeans.size() >0){
            holder.adapter_kitchen.updateData(item,item.kitchenBeans);
        }else{
            holder.adapter_kitchen.updateData(item,new ArrayList<>());
        }

        holder.tv_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is taken at click time. A negative value means the group was already
                // removed, so repeat taps are ignored.
                int pos = groupItems.indexOf(item);
                if(pos < 0){
                    return;
                }
                groupItems.remove(item);
                notifyItemRemoved(pos);
                CommonFileds.kitchenFragment.setKitchenDelayPrintGroup(item);
            }
        });

        // flick is cleared after the animation starts so later rebinds of the same group do not
        // flicker again.
        if(item.flick){
            AnimationUtils.flicker(holder.ll_top); //Make flickering
            Message message = Message.obtain();
            message.obj = holder;
            // The holder rides in the message so the handler can stop the animation on that card's
            // header after 3000 ms.
            handler.sendMessageDelayed(message,3 * 1000);
            item.flick = false;
        }

    }

    /**
     * Created with the default constructor, so it uses the looper of the thread that builds the
     * adapter. Each message only clears the header animation of the holder in msg.obj.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ViewHolder holder = (ViewHolder) msg.obj;
            AnimationUtils.clearAnimation(holder.ll_top);
        }
    };


    @Override
    public int getItemCount() {
        // A null list counts as zero cards.
        return groupItems == null ?0:groupItems.size();
    }

}
