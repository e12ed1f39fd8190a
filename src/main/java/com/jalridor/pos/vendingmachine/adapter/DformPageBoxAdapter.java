/*
 * Binds each matter to a card row showing the subject, an optional comment count, the due time
 * (colored when overdue), a strike-through that the completed flag turns on or off, and a preview
 * of the first attached element with a "+N" count of the rest. Text color and pixel size come from
 * setTextAttr and optional font styles from setTextType; both are read on every bind, so they
 * affect rows bound after the call. Member avatars go into a nested vertical list. Its adapter is
 * built only once the subject view has been laid out, because the number of avatars shown is the
 * subject's height divided by the text size.
 */
package com.jalridor.pos.vendingmachine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalridor.pos.R;
import com.jalridor.pos.common.AndroidMethod;
import com.jalridor.pos.vendingmachine.bean.Element;
import com.jalridor.pos.vendingmachine.bean.MatterResponse;
import com.jalridor.pos.vendingmachine.view.DeleteLineTextView;
import com.jalridor.pos.vendingmachine.view.MyRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DformPageBoxAdapter extends RecyclerView.Adapter<DformPageBoxAdapter.DformPageBoxViewHolder> {
    private Context context;
    private String textColor="#000000";
    /**
     * Pixel size for the subject, count and due-time text; it is also the side of the square
     * comment icon and the height of one line when the avatar count is derived.
     */
    private float textSize;
    private String line_height;
    private String list_left;
    private String list_right;
    /**
     * Null leaves the subject's typeface and paint flags as the layout and the completed toggle
     * set them.
     */
    private List<String> font_style;
    private ArrayList<MatterResponse.Matter> items;

    public DformPageBoxAdapter(Context context, ArrayList<MatterResponse.Matter> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public DformPageBoxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.dform_page_box_item, parent, false);
        return new DformPageBoxViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DformPageBoxViewHolder holder, int position) {
        final MatterResponse.Matter matter = items.get(position);
        // A null subject shows empty text. Holders are recycled, so each section below sets both
        // its visible and hidden state to clear whatever a previous row left.
        holder.tv_subject.setText(matter.msubject == null ? "" : matter.msubject);
        holder.tv_subject.setTextColor(Color.parseColor(textColor));
        holder.tv_subject.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        //comment count
        if (matter.commentCount != 0) {
            // A nonzero count shows the number and its icon, and the icon is resized to a square
            // of the text size: 28f text gives a 28 x 28 px icon.
            holder.tv_comment_count.setText(matter.commentCount + "");
            holder.tv_comment_count.setTextColor(Color.parseColor(textColor));
            holder.tv_comment_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.tv_comment_count.setVisibility(View.VISIBLE);
            holder.iv_comment.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.iv_comment.getLayoutParams();
            layoutParams.height = (int) textSize;
            layoutParams.width = (int) textSize;
            holder.iv_comment.setLayoutParams(layoutParams);

        } else {
            // A zero count hides both views and clears the text.
            holder.tv_comment_count.setText("");
            holder.iv_comment.setVisibility(View.GONE);
            holder.tv_comment_count.setVisibility(View.GONE);
        }

        //due time
        if (matter.due_date == null || "".equals(matter.due_date) || "0000-00-00 00:00:00".equals(matter.due_date)) {
            // A null, empty or all-zero timestamp string counts as having no due date and hides
            // the label.
            holder.tv_due_time.setText("");
            holder.tv_due_time.setVisibility(View.GONE);
        } else {
            // The trimmed date is formatted by getTimeStr2 for display. isOverdue selects a fixed
            // highlight color instead of the configured text color.
            holder.tv_due_time.setText(AndroidMethod.getTimeStr2(context, matter.due_date.trim()));
            if (AndroidMethod.isOverdue(matter.due_date.trim())) {
                holder.tv_due_time.setTextColor(Color.parseColor("#E02020"));
            } else {
                holder.tv_due_time.setTextColor(Color.parseColor(textColor));
            }
            holder.tv_due_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.tv_due_time.setVisibility(View.VISIBLE);
        }

        //to-do
        if (matter.completed ==  0) {
            // A completed value of 0 sets the strike-through flag and any other value clears it.
            // The OR and AND-NOT change only that bit, so other paint flags are left as they were.
            holder.tv_subject.setPaintFlags(holder.tv_subject.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.tv_subject.setPaintFlags(holder.tv_subject.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        //icons
        holder.iv_video_icom.setVisibility(View.GONE);
        // The video overlay is hidden first so that a recycled holder does not keep it from an
        // earlier video row. The preview section needs a non-null collection with at least one
        // element.
        if (matter.collections != null && matter.collections.wfcollectelems != null && matter.collections.wfcollectelems.size() > 0) {
            holder.ll_pic.setVisibility(View.VISIBLE);
            // Only the first element is previewed. Its extension is lowercased and matched by
            // substring.
            Element element = matter.collections.wfcollectelems.get(0);
            String wfextension = element.wfextension != null ? element.wfextension.toLowerCase() : null;
            String prefixName = null;
            if (wfextension != null && wfextension.contains("video")) {
                // Video elements show their thumbnail plus the overlay, image elements load their
                // url, and any other element gets a file-type icon.
                Glide.with(context).load(element.thumbnails).into(holder.iv_pic);
                holder.iv_video_icom.setVisibility(View.VISIBLE);
            } else if (wfextension != null && wfextension.contains("image")) {
                Glide.with(context).load(element.url).into(holder.iv_pic);
            } else {
                // prefixName stays null when the file name is null or blank, and setFileIcon then
                // receives that null.
                if (element.wffilename != null && element.wffilename.trim().length() > 0) {
                    prefixName = AndroidMethod.getFilePrefix(element.wffilename.trim()).toLowerCase();
                }
                AndroidMethod.setFileIcon(holder.iv_pic, prefixName);
            }

            // Elements beyond the previewed one are counted: 3 elements shows "+ 2", and a single
            // element hides the label.
            if (matter.collections.wfcollectelems.size() > 1) {
                holder.tv_num.setVisibility(View.VISIBLE);
                holder.tv_num.setText("+ " + (matter.collections.wfcollectelems.size() - 1));
            } else {
                holder.tv_num.setVisibility(View.GONE);
            }
        } else {
            holder.ll_pic.setVisibility(View.GONE);
        }

        // The avatar count depends on tv_subject's height, which is known only after layout, so
        // the nested list is set up in the first pre-draw pass.
        holder.tv_subject.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // This allows one avatar per text line, using height / textSize truncated: a 90 px
                // subject at 30 px text gives 3. The result is lowered to the member count, so 2
                // members give 2. A subject shorter than one line still gets 1. When there are
                // more members than lines, the cap stays and the nested adapter shows "+N" on its
                // last row.
                int iconNum = (int) (holder.tv_subject.getHeight() / textSize);
                if (iconNum == 0) {
                    iconNum = 1;
                } else if (matter.members.size() <= iconNum) {
                    iconNum = matter.members.size();
                }
                // The nested adapter gets the members reversed in a new list, so matter.members
                // itself keeps its order.
                DformPageBoxIconAdpater adpater = new DformPageBoxIconAdpater(context, reversedCopy(matter.members), iconNum);
                adpater.setTextAttr(textColor, textSize);
                // Font styles reach the subject here, after the completed toggle above, so a
                // "line-through" entry adds strike-through even when the toggle cleared it.
                if (font_style != null) {
                    setFontStyle(font_style, holder.tv_subject);
                    adpater.setFontStyle(font_style);
                }
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                        context);
                linearLayoutManager
                        .setOrientation(LinearLayoutManager.VERTICAL);
                holder.rv_icon.setLayoutManager(linearLayoutManager);
                holder.rv_icon.setAdapter(adpater);

                // The listener removes itself so it runs once per bind. Returning true lets the
                // current draw go ahead.
                holder.tv_subject.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setTextType(List<String> font_style) {
        this.font_style = font_style;

    }

    /**
     * line_height, list_left and list_right are only stored; textColor and textSize are what the
     * bind reads.
     */
    public void setTextAttr(String textColor, float textSize, String line_height, String list_left, String list_right) {
        // A null or empty color keeps the current one, black by default.
        if (textColor != null && !"".equals(textColor)) this.textColor = textColor;
        this.textSize = textSize;
        this.line_height = line_height;
        this.list_left = list_left;
        this.list_right = list_right;
    }

    /**
     * Caches the views of dform_page_box_item. The casts need the layout's ids to be views of
     * these types.
     */
    public class DformPageBoxViewHolder extends RecyclerView.ViewHolder {
        DeleteLineTextView tv_subject;
        RecyclerView rv_icon;
        LinearLayout ll_rv_icon;
        ImageView iv_comment;
        TextView tv_comment_count;
        TextView tv_due_time;
        MyRelativeLayout ll_pic;
        ImageView iv_pic;
        TextView tv_num;
        ImageView iv_video_icom;

        public DformPageBoxViewHolder(View itemView) {
            super(itemView);
            tv_subject = (DeleteLineTextView) itemView.findViewById(R.id.tv_subject);
            rv_icon = (RecyclerView) itemView.findViewById(R.id.rv_icon);
            ll_rv_icon = (LinearLayout) itemView.findViewById(R.id.ll_rv_icon);
            iv_comment = (ImageView) itemView.findViewById(R.id.iv_comment);
            tv_comment_count = (TextView) itemView.findViewById(R.id.tv_comment_count);
            tv_due_time = (TextView) itemView.findViewById(R.id.tv_due_time);
            ll_pic = (MyRelativeLayout) itemView.findViewById(R.id.ll_pic);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            iv_video_icom = (ImageView) itemView.findViewById(R.id.iv_video_icom);
        }
    }

    /**
     * Copies and then reverses, so [a, b, c] becomes [c, b, a] and the argument list is unchanged.
     */
    private static <T> ArrayList<T> reversedCopy(List<T> list) {
        ArrayList<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    /**
     * Bold and italic combine.
     */
    private void setFontStyle(List<String> font_style, TextView textView) {
        // The style accumulates across entries, so ["bold", "italic"] ends as BOLD | ITALIC.
        // Underline and line-through OR their flag into the flags already on the paint. Any other
        // string is ignored.
        int style = Typeface.NORMAL;
        for (int i = 0; i < font_style.size(); i++) {
            String font_Style = font_style.get(i);
            if ("bold".equals(font_Style)) {
                style |= Typeface.BOLD;
                textView.setTypeface(null, style);
            } else if ("italic".equals(font_Style)) {
                style |= Typeface.ITALIC;
                textView.setTypeface(null, style);
            } else if ("underline".equals(font_Style)) {
                textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else if ("line-through".equals(font_Style)) {
                textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }
}
