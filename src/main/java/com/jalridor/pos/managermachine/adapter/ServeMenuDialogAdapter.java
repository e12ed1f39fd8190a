/*
 * Lists MealMenuData entries with their name and last-save text, and forwards taps to an optional
 * OnMealMenuListener. A tap on the name container or on the date calls openMenu, a tap on the more
 * view calls showMore with that view, and a tap on the edit icon calls reName. Every call is
 * guarded by a null check, so the listener may be set at any time and taps before then do nothing.
 * The list is kept by reference and read on every bind and count, so the owner must notify the
 * adapter after changing it.
 */
package com.jalridor.pos.managermachine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.managermachine.bean.MealMenuData;

import java.util.List;

public class ServeMenuDialogAdapter extends RecyclerView.Adapter<ServeMenuDialogAdapter.ViewHolder> {


    private Context context;
    private List<MealMenuData> mealMenuDatas;

    public void setMenuFrom(String menu_from) {
        this.menu_from = menu_from;
    }

    /**
     * Stored by setMenuFrom, but onBindViewHolder here does not read it, so setting it changes
     * nothing about how rows are drawn.
     */
    private String menu_from;

    public ServeMenuDialogAdapter(Context context, List<MealMenuData> mealMenuDatas) {
        this.context = context;
        this.mealMenuDatas = mealMenuDatas;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.serve_menu_choose_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // final so all four click handlers capture this row's entry.
        final MealMenuData mealMenuData = mealMenuDatas.get(position);

        // The name goes into an EditText; its clicks are not handled here, since the open-menu
        // handler is on the ll_menu_name container.
        holder.tv_menu_name.setText(mealMenuData.menu_name);
        holder.ll_menu_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMealMenuListener != null) {
                    onMealMenuListener.openMenu(mealMenuData);
                }
            }
        });


        // last_save_date is shown as stored, with no formatting in this adapter.
        holder.tv_last_save_date.setText(mealMenuData.last_save_date);

        // The date text opens the menu too, so a tap on either the name row or the date behaves
        // the same.
        holder.tv_last_save_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMealMenuListener != null) {
                    onMealMenuListener.openMenu(mealMenuData);
                }
            }
        });


        holder.ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMealMenuListener != null) {
                    // The tapped ll_more view is passed along with the entry, so the listener
                    // receives the exact view that was touched.
                    onMealMenuListener.showMore(mealMenuData, holder.ll_more);
                }
            }
        });

        holder.iv_edit_menu_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMealMenuListener != null) {
                    // reName receives only the entry; any text typed into the EditText is not
                    // passed by this call.
                    onMealMenuListener.reName(mealMenuData);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mealMenuDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_edit_menu_name;
        private EditText tv_menu_name;
        private TextView tv_last_save_date;
        private LinearLayout ll_more;
        private LinearLayout ll_menu_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_edit_menu_name = itemView.findViewById(R.id.iv_edit_menu_name);
            tv_menu_name = itemView.findViewById(R.id.tv_menu_name);
            ll_menu_name = itemView.findViewById(R.id.ll_menu_name);
            tv_last_save_date = itemView.findViewById(R.id.tv_last_save_date);
            ll_more = itemView.findViewById(R.id.ll_more);
        }
    }


    /**
     * Read when each tap happens, not when the row is bound, so registering it late still covers
     * rows already on screen.
     */
    private OnMealMenuListener onMealMenuListener;

    public void setOnMealMenuListener(OnMealMenuListener onMealMenuListener) {
        this.onMealMenuListener = onMealMenuListener;
    }

    public interface OnMealMenuListener {
        void openMenu(MealMenuData mealMenuData);

        void showMore(MealMenuData mealMenuData, View view);
        void reName(MealMenuData mealMenuData);

    }
}
