/*
 * Lists member card types that can be applied for, one row per MemberCardBean, with a selection
 * toggle, a class name, start and end dates, and an editable card number. Edits made in a row are
 * written straight back into its bean by TextWatchers, which find the bean through the
 * ViewHolder's position field, updated on every bind. When a list holds exactly one card, that
 * card is selected automatically. The text fields of unselected cards are disabled and greyed.
 * Tapping a date opens a single shared MyDatePickerDialog.
 */
package com.jalridor.pos.custom.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.custom.dialog.MyDatePickerDialog;
import com.jalridor.pos.order.memberbean.MemberApplyList;

import java.util.ArrayList;

public class MemberCardAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MemberApplyList.MemberCardBean> beans;
    private MyDatePickerDialog myDatePickerDialog;

    public MemberCardAdapter(Context context) {
        this.context = context;
        beans = new ArrayList<>();
        // A single date picker is created here and reused by every row's date fields.
        myDatePickerDialog = new MyDatePickerDialog(context);
    }

    /**
     * The adapter's list holds references to the caller's beans, so auto-selecting a single card
     * also sets isSelected on the caller's bean.
     */
    public void updateData(ArrayList<MemberApplyList.MemberCardBean> beans) {
        this.beans.clear();
        if (beans != null) {
            this.beans.addAll(beans);
            if (this.beans.size() == 1) this.beans.get(0).isSelected = true;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_member_card_item, null);
            viewHolder = new ViewHolder();

            viewHolder.view = convertView;
            viewHolder.ll_check = (LinearLayout) convertView.findViewById(R.id.ll_check);
            viewHolder.ll_iv = (LinearLayout) convertView.findViewById(R.id.ll_iv);
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);

            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_startTime = (TextView) convertView.findViewById(R.id.tv_startTime);
            viewHolder.tv_endTime = (TextView) convertView.findViewById(R.id.tv_endTime);
            viewHolder.et_num = (EditText) convertView.findViewById(R.id.et_num);

            // Watchers are attached once per inflated view and hold the ViewHolder rather than a
            // position, so after recycling they follow whatever position the holder is bound to.
            viewHolder.tv_startTime.addTextChangedListener(new EditTextWatcher(viewHolder, viewHolder.tv_startTime));//为输入框添加文本变化监听事件
            viewHolder.tv_endTime.addTextChangedListener(new EditTextWatcher(viewHolder, viewHolder.tv_endTime));//为输入框添加文本变化监听事件
            viewHolder.et_num.addTextChangedListener(new EditTextWatcher(viewHolder, viewHolder.et_num));//为输入框添加文本变化监听事件

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // This must be set before the setText calls below: setText fires the watchers, which write
        // to beans.get(holder.position), so a stale position would copy this row's text into the
        // previously shown bean.
        viewHolder.position = position;
        final MemberApplyList.MemberCardBean p = beans.get(position);
        if (p.isSelected) {
            viewHolder.iv.setImageResource(R.drawable.icon_mem_selected);
        } else {
            viewHolder.iv.setImageResource(R.drawable.icon_mem_unselected);
        }

        // Because these calls fire the watchers, each displayed value is stored back trimmed into
        // the bean; " A1 " in carcode becomes "A1".
        setText(viewHolder.tv_name, p.memclassname, p.isSelected);
        setText(viewHolder.tv_startTime, p.startdate, p.isSelected);
        setText(viewHolder.tv_endTime, p.enddate, p.isSelected);
        setText(viewHolder.et_num, p.carcode, p.isSelected);

        //选择
        viewHolder.ll_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only this card; notifyDataSetInvalidated redraws the rows so the icon
                // and the enabled state and colour of the fields follow the new value.
                p.isSelected = !p.isSelected;
                notifyDataSetInvalidated();
            }
        });

        //日期
        final TextView tv_startTime = viewHolder.tv_startTime;
        final TextView tv_endTime = viewHolder.tv_endTime;
        viewHolder.tv_startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // START is given the end view first and the start view second; the END listener
                // below swaps them.
                myDatePickerDialog.showDialog(MyDatePickerDialog.PickerType.START, tv_endTime, tv_startTime);
            }
        });
        viewHolder.tv_endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDatePickerDialog.showDialog(MyDatePickerDialog.PickerType.END, tv_startTime, tv_endTime);
            }
        });


        return convertView;
    }

    /**
     * Blank or null text is shown as "", otherwise trimmed; enable also controls whether the field
     * can be used and its colour, so unselected cards stay read-only.
     */
    private void setText(TextView tv, String msg, boolean enable) {
        if (msg == null || msg.trim().length() == 0) {
            tv.setText("");
        } else {
            tv.setText(msg.trim());
        }
        if (enable) {
            tv.setEnabled(true);
            tv.setTextColor(context.getColor(R.color.color_3F3F3F));
        } else {
            tv.setEnabled(false);
            tv.setTextColor(context.getColor(R.color.color_D9D9D9));
        }
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans == null ? null : beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public View view;
        public LinearLayout ll_check;
        public LinearLayout ll_iv;
        public ImageView iv;
        public TextView tv_name;
        public TextView tv_startTime;
        public TextView tv_endTime;
        public EditText et_num;
        /**
         * Row index this holder currently shows, written in getView and read by EditTextWatcher.
         */
        public int position;
    }

    //文本变化监听事件
    public class EditTextWatcher implements TextWatcher {

        public ViewHolder holder;
        public TextView tv;

        public EditTextWatcher(ViewHolder holder, TextView tv) {
            this.holder = holder;
            this.tv = tv;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * The changed field is identified by comparing tv with the holder's views by identity, and
         * the matching bean field gets the trimmed text. Any exception, such as a position no
         * longer in the list, is caught and ignored, leaving the bean unchanged.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            try {
                MemberApplyList.MemberCardBean p = beans.get(holder.position);
                if (holder.et_num == tv) {
                    p.carcode = editable.toString().trim();
                } else if (holder.tv_startTime == tv) {
                    p.startdate = editable.toString().trim();
                } else if (holder.tv_endTime == tv) {
                    p.enddate = editable.toString().trim();
                }

            } catch (Exception e) {
            }
        }
    }
}
