/*
 * Binds a list of MatterResponse.Matter items into rows that each hold a subject and a body
 * DeleteLineTextView plus a sold label. Styling is kept in adapter fields that setTextAttr and
 * setTextType set and every bind reads, so changes show only in rows bound after they are made.
 * Optional column weights and a fixed line height reshape each row, items whose completed is 0 get
 * a strike line, and font style keywords apply to both text views.
 */
package com.jalridor.pos.vendingmachine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.vendingmachine.bean.MatterResponse;
import com.jalridor.pos.vendingmachine.view.DeleteLineTextView;

import java.util.ArrayList;
import java.util.List;

public class DformPageBlockAdapter extends RecyclerView.Adapter<DformPageBlockAdapter.BlockViewHolder>{

    private Context      context;
    private ArrayList<MatterResponse.Matter> items;
    /**
     * Defaults to black and is kept when setTextAttr passes null or an empty string.
     */
    private String textColor="#000000";
    /**
     * Stays 0 until setTextAttr supplies a size.
     */
    private float textSize;
    /**
     * Numeric strings parsed at bind time; null, "" or "0" switches the feature off.
     */
    private String line_height,list_left,list_right;
    private List<String> font_style;

    public void setTextType(List<String> font_styles){
        this.font_style=font_styles;
    }

    public DformPageBlockAdapter(Context context, ArrayList<MatterResponse.Matter> Matters) {
        this.context=context;
        this.items=Matters;
    }
    //设置字体
    private void setFontStyle(List<String> font_styles,TextView tv) {
        // Bold and italic combine; underline and line-through are added to the paint flags.
        int style = Typeface.NORMAL;
        // Example: ["bold","italic"] sets BOLD and then BOLD|ITALIC, so the last setTypeface
        // applies both. Unknown keywords are ignored, and a null family uses the default typeface.
        for (int i = 0; i <font_styles.size() ; i++) {
            String fontstyle = font_styles.get(i);
            if ("bold".equals(fontstyle)) {//加粗
                style |= Typeface.BOLD;
                tv.setTypeface(null, style);
            }else if ("italic".equals(fontstyle)) {//斜体
                style |= Typeface.ITALIC;
                tv.setTypeface(null, style);
            }else if ("underline".equals(fontstyle)) {//下划线
                tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }else if ("line-through".equals(fontstyle)) {//中划线
                tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }
    
    @Override
    public BlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.dform_page_block_item, parent, false);
        return new BlockViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BlockViewHolder holder, int position) {

        final MatterResponse.Matter Matter = items.get(position);
        //如果设置了左右宽度那么就用重量来布局
        if (list_left!=null&&!"".equals(list_left)&&!"0".equals(list_left)) {
            if (list_right!=null&&!"".equals(list_right)&&!"0".equals(list_right)) {
                LinearLayout.LayoutParams layoutParams_left = (LinearLayout.LayoutParams) holder.tv_subject.getLayoutParams();
                layoutParams_left.weight=Float.valueOf(list_left);
                holder.tv_subject.setLayoutParams(layoutParams_left);

                LinearLayout.LayoutParams layoutParams_right = (LinearLayout.LayoutParams) holder.tv_body.getLayoutParams();
                layoutParams_right.weight=Float.valueOf(list_right);
                holder.tv_body.setLayoutParams(layoutParams_right);
            }
        }
        holder.tv_subject.setText(Matter.msubject == null?"":Matter.msubject);
        // Color.parseColor throws IllegalArgumentException on a malformed color string.
        holder.tv_subject.setTextColor(Color.parseColor(textColor));
        holder.tv_subject.setTextSize(textSize);
        holder.tv_body.setText(Matter.message_body ==null?"":Matter.message_body);
        holder.tv_body.setTextColor(Color.parseColor(textColor));
        holder.tv_body.setTextSize(textSize);
        //设置显示已售出的配置项的大小
        holder.iv_saled.setTextSize(textSize);
        //按设定的行高调整高度
        if (!(line_height==null||"".equals(line_height)||"0".equals(line_height))) {
            //在绘制前根据行数调整行距和高度
            holder.tv_subject.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int lineCount=holder.tv_subject.getLineCount();
                    int average=holder.tv_subject.getLineHeight();
                    if (lineCount>1) {
                        int line_height_int=Integer.valueOf(line_height);
                        if (line_height_int>average){
                            holder.tv_subject.setLineSpacing(line_height_int-average,1);// 1 倍数
                        }
                    }
                    //总高度 = 行数 * 行高
                    int i = lineCount*(Integer.valueOf(line_height));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_subject.getLayoutParams();
                    layoutParams.height=i;
                    holder.tv_subject.setLayoutParams(layoutParams);
                    holder.tv_subject.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
            //正文高度设为一行的行高
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_body.getLayoutParams();
            // The body is fixed to one configured line, 40 in the example above.
            layoutParams.height=Integer.valueOf(line_height);
            holder.tv_body.setLayoutParams(layoutParams);
        }

        if (Matter.completed==0){//completed为0时显示删除线
            holder.tv_subject.setDeleteLineColor(Color.parseColor("#FFF6320F"));
            holder.tv_subject.setDeleteLineWidth(context,14);
            holder.tv_subject.setShowDeleteLine(true);
            holder.tv_body.setDeleteLineColor(Color.parseColor("#FFF6320F"));
            holder.tv_body.setDeleteLineWidth(context,14);
            holder.tv_body.setShowDeleteLine(true);
            holder.iv_saled.setVisibility(View.GONE);
        }else {
            // Rows are recycled, so the strike line must be switched off explicitly for items
            // whose completed is not 0.
            holder.tv_subject.setShowDeleteLine(false);
            holder.tv_body.setShowDeleteLine(false);
            holder.iv_saled.setVisibility(View.GONE);
        }
        //设置字体样式
        if (font_style!=null) {
            setFontStyle(font_style,holder.tv_subject);
            setFontStyle(font_style,holder.tv_body);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    //设置颜色和宽度和行高
    public void setTextAttr(String textColor, float textSize, String line_height, String list_left, String list_right) {
        //如果设定了文字颜色（字体）配置文件
        if (textColor!=null&&!"".equals(textColor)){
            this.textColor=textColor;
        }

        this.textSize=textSize;
        this.line_height=line_height;

        //左右列的宽度
        this.list_left=list_left;
        this.list_right=list_right;
    }

    public class BlockViewHolder extends RecyclerView.ViewHolder {
        DeleteLineTextView tv_subject,tv_body;
        TextView iv_saled;
        /**
         * Looks up the three views once per inflated row so binding avoids repeated lookups.
         */
        public BlockViewHolder(final View itemView) {
            super(itemView);
            tv_subject=itemView.findViewById(R.id.tv_subject);
            tv_body=itemView.findViewById(R.id.tv_body);
            iv_saled=itemView.findViewById(R.id.iv_saled);

        }
    }

}
