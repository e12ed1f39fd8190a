/*
 * Lists MealMenuData entries by menu name: a tap on the name calls openMenu and a tap on the
 * delete view calls deleteMenu on the registered OnMealMenuListener. The menu source given to
 * setMenuFrom decides whether the delete view is shown. That value is read only during binding, so
 * changing it on a list already on screen needs an adapter refresh before rows change.
 */
package com.jalridor.pos.managermachine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.managermachine.bean.MealMenuData;

import java.util.List;

public class AllMenuDialogAdapter extends RecyclerView.Adapter<AllMenuDialogAdapter.ViewHolder> {


    private Context context;
    private List<MealMenuData> mealMenuDatas;
    /**
     * Stays null until setMenuFrom is called, and null keeps the delete view visible.
     */
    private String menu_from;

    public void setMenuFrom(String menu_from) {
        this.menu_from = menu_from;
    }

    public AllMenuDialogAdapter(Context context, List<MealMenuData> mealMenuDatas) {
        this.context = context;
        this.mealMenuDatas = mealMenuDatas;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.menu_choose_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // mealMenuData is captured by both click handlers below, so each row reports its own
        // entry.
        MealMenuData mealMenuData = mealMenuDatas.get(position);

        holder.tv_menu_name.setText(mealMenuData.menu_name);
        holder.tv_menu_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are ignored; the same check guards the delete tap.
                if (onMealMenuListener != null) {
                    onMealMenuListener.openMenu(mealMenuData);
                }
            }
        });

        // "sever" hides the delete view; null or any other value shows it. Both branches set
        // visibility explicitly because a recycled row may still carry the state of an earlier
        // item.
        if (menu_from != null && "sever".equals(menu_from)) {
            holder.tv_delete_meal.setVisibility(View.GONE);
        } else {
            holder.tv_delete_meal.setVisibility(View.VISIBLE);
        }

        // The listener is attached even when the view is hidden; a GONE view gets no taps, so
        // deleteMenu can only fire for rows where it is visible.
        holder.tv_delete_meal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMealMenuListener != null) {
                    onMealMenuListener.deleteMenu(mealMenuData);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return mealMenuDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_menu_name, tv_delete_meal;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_menu_name = itemView.findViewById(R.id.tv_menu_name);
            tv_delete_meal = itemView.findViewById(R.id.tv_delete_meal);
        }
    }


    private OnMealMenuListener onMealMenuListener;

    public void setOnMealMenuListener(OnMealMenuListener onMealMenuListener) {
        this.onMealMenuListener = onMealMenuListener;
    }

    public interface OnMealMenuListener {
        void openMenu(MealMenuData mealMenuData);

        void deleteMenu(MealMenuData mealMenuData);
    }
}
