/*
 * Lists sent-message records in a RecyclerView inside SendEmailListDialog and tracks one selected
 * row. Tapping a row stores its position in select_position and redraws all rows so only that row
 * is highlighted. It then asks the dialog to show that record through setEmailContent. The flag
 * given at construction switches labels and receiver text between an email form and a "whatsapp"
 * form that shows a phone number. notifyData returns the selection to the first row.
 */
package com.jalridor.pos.dine.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.custom.dialog.SendEmailListDialog;
import com.jalridor.pos.dine.dinebean.EmailRecord;

import java.util.List;

public class SendEmailAdapter extends RecyclerView.Adapter<SendEmailAdapter.MyViewHolder> {
    private Context context;
    private List<EmailRecord.SendEmailMem> items;
    private SendEmailListDialog sendEmailListDialog;
    /**
     * Position of the highlighted row; it starts at 0, so the first row is selected before any
     * tap.
     */
    private int select_position = 0;
    /**
     * Label strings are read once from resources in the constructor, so each bind only
     * concatenates them.
     */
    private String str_time, str_from,str_sender,str_send_time,str_receiver;
    private String flag;
    public SendEmailAdapter(Context context, List<EmailRecord.SendEmailMem> items, SendEmailListDialog sendEmailListDialog,String flag) {
        this.context = context;
        this.items = items;
        this.sendEmailListDialog = sendEmailListDialog;
        this.flag=flag;
        Resources res = context.getResources();
        str_time = res.getString(R.string.str_time);
        str_from = res.getString(R.string.str_from);
        str_sender = res.getString(R.string.str_sender);
        str_receiver =res.getString(R.string.str_receiver);
        str_send_time = res.getString(R.string.str_send_time);

    }


    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.sended_email_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        EmailRecord.SendEmailMem oneRecord = items.get(position);
        String msubject = oneRecord.msubject;
        String msg = oneRecord.msg;
        String send_email = oneRecord.e_mail;
        String send_time = oneRecord.sentdate;
        String send_username = oneRecord.send_username;
        String countrycode = oneRecord.countrycode;
        String mobilenum = oneRecord.mobilenum;
        // A null or empty subject hides the subject view. The else branch is needed because a
        // recycled holder may have been made visible.
        if (msubject != null && msubject.length() > 0) {
            holder.tv_subject.setVisibility(View.VISIBLE);
            holder.tv_subject.setText(msubject);
        } else {
            holder.tv_subject.setVisibility(View.GONE);
        }
        // The selected row gets the #FFE5BB background and hides its divider. Every other row is
        // reset to a fully transparent background and a visible divider, which also clears the
        // highlight from recycled holders.
        if (position == select_position) {
            holder.view.setBackgroundColor(Color.parseColor("#FFE5BB"));
            holder.tv_line.setVisibility(View.INVISIBLE);
        } else {
            holder.view.setBackgroundColor(Color.parseColor("#00000000"));
            holder.tv_line.setVisibility(View.VISIBLE);
        }
        holder.view.setTag(position);
        if("whatsapp".equals(this.flag)){
            holder.tv_sender.setText(str_sender + ":" + send_username);
            holder.tv_time.setText(str_send_time + ":" + send_time);
            // With a country code the number is prefixed in parentheses, so code "1" and number
            // "2345" give "(1)2345"; without one, only the number shows.
            if(countrycode!=null&&countrycode.length()>0){
                holder.tv_receiver.setText("("+countrycode+")" + mobilenum);
            }else{
                holder.tv_receiver.setText(mobilenum);
            }
        }else{
            // In the email form the sender uses the str_from label, the time uses str_time, and
            // the receiver is the record's e_mail.
            holder.tv_sender.setText(str_from + ":" + send_username);
            holder.tv_time.setText(str_time + ":" + send_time);
            holder.tv_receiver.setText(send_email);
        }
        // A new listener is set on every bind and captures this bind's position. The full redraw
        // after a tap rebinds every row and replaces each listener.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_position = position;
                notifyDataSetChanged();
                // Passes the new index, so the dialog shows the record of the tapped row.
                sendEmailListDialog.setEmailContent(select_position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tv_subject, tv_sender, tv_time, tv_receiver_name, tv_receiver, tv_line;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv_subject = view.findViewById(R.id.tv_subject);
            tv_sender = view.findViewById(R.id.tv_sender);
            tv_time = view.findViewById(R.id.tv_time);
            tv_receiver_name = view.findViewById(R.id.tv_receiver_name);
            // Runs once per holder: the inner class reads the adapter's flag and label, which the
            // constructor set before any holder can be created.
            if("whatsapp".equals(flag)){
                tv_receiver_name.setText(str_receiver+"：");
            }
            tv_receiver = view.findViewById(R.id.tv_receiver);
            tv_line = view.findViewById(R.id.tv_line);
        }
    }

    /**
     * pos is not read; the selection always goes back to row 0 and all rows are redrawn.
     */
    public void notifyData(int pos) {
        select_position = 0;
        notifyDataSetChanged();
    }
}
