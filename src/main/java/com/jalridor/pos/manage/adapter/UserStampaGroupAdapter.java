/*
 * Shows stamp vouchers grouped by goods in a ListView, and each group row holds a nested
 * MyListView filled by its own UserVoucherAdapter in "stampa" mode. getView inflates a row only
 * when no view is recycled and creates the nested adapter once, with an empty list. Every bind
 * then sets the group's name, count and expiry date and pushes the group's vouchers into that
 * nested adapter. updateData replaces the group list in place and redraws.
 */
package com.jalridor.pos.manage.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.manage.bean.StampaGroupItem;
import com.jalridor.pos.manage.bean.UserVoucher;
import com.view.MyListView;

import java.util.ArrayList;

public class UserStampaGroupAdapter extends BaseAdapter {

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
    private Context context = null;
    private ArrayList<StampaGroupItem> items = null;

    public UserStampaGroupAdapter(Context context, ArrayList<StampaGroupItem> items) {
        this.context = context;
        this.items = items;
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
    public long getItemId(int i) {
        StampaGroupItem gi = items.get(i);
        // The row id is the group's goods_id, not its position.
        return gi.goods_id;
    }

    /**
     * Sums count over all groups, e.g. counts 2 and 3 give 5; a null list gives 0.
     */
    public int getAllCount() {
        int allCount = 0;
        if (items != null) {
            for (StampaGroupItem gi : items) {
                allCount = allCount + gi.count;
            }
        }
        return allCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final StampaGroupItem stampaGroupItem = items.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.stampa_group_item, null);
            holder = new ViewHolder();
            
            holder.iv_stampa = (ImageView)convertView.findViewById(R.id.iv_stampa);
            holder.goods_name = (TextView)convertView.findViewById(R.id.goods_name);
            holder.expire_date = (TextView)convertView.findViewById(R.id.expire_date);
            holder.rv_userStampa = (MyListView) convertView.findViewById(R.id.rv_userStampa);
            
            // This list belongs to the nested adapter and is refilled on each bind, so a recycled
            // row shows only the current group's vouchers.
            ArrayList<UserVoucher> alUserStampa= new ArrayList<UserVoucher>();

            // The nested adapter gets no fragment, and it is built only at inflation, then reused
            // through the holder each time the row is recycled.
            holder.userVoucherAdapter = new UserVoucherAdapter(context,null,alUserStampa,"stampa");
            holder.rv_userStampa.setAdapter(holder.userVoucherAdapter);
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Shows the name followed by the count in brackets, e.g. name "Tea" with count 3 reads
        // "Tea(3)".
        holder.goods_name.setText(stampaGroupItem.goods_name + "("+stampaGroupItem.count+")");
        holder.expire_date.setText(stampaGroupItem.expire_date);
        ArrayList<UserVoucher> al = stampaGroupItem.list;
        appendStampaList(al, holder.userVoucherAdapter);
        
        return convertView;
    }
    
    /**
     * A null argument clears all groups. The list given to the constructor is the one emptied and
     * refilled, and message 1 is then posted to handler with a 3000 ms delay.
     */
    public void updateData(ArrayList<StampaGroupItem> al) {
    	if (al == null) {
    		al = new ArrayList<StampaGroupItem>();
    	}
    	items.clear();
    	items.addAll(al);
    	notifyDataSetChanged();
    	handler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * The nested adapter copies these vouchers into its own list before redrawing, so the group's
     * list itself is never cleared by it.
     */
    private void appendStampaList(ArrayList<UserVoucher> alUserStampa,UserVoucherAdapter userVoucherAdapter) {

        userVoucherAdapter.updateData(alUserStampa);
    }


    public class ViewHolder {
    	public View view;
    	public View blank;
    	
    	public UserVoucherAdapter userVoucherAdapter;
    	
        public ImageView iv_stampa;
        public TextView goods_name;
        public TextView expire_date;
        public MyListView rv_userStampa;
    }
}
