package com.jalridor.pos.managermachine;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.j256.ormlite.dao.Dao;
import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.managermachine.adapter.AllMenuDialogAdapter;
import com.jalridor.pos.managermachine.adapter.ServeMenuDialogAdapter;
import com.jalridor.pos.managermachine.bean.DoPosMenu;
import com.jalridor.pos.managermachine.bean.MealMenuData;
import com.jalridor.pos.managermachine.popup.DoPosMenuPopupwindow;
import com.jalridor.pos.managermachine.popup.RenameAndSaveAsPopupwindow;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import netclient.listener.NettyClientListener;

public class EditMenuActivity extends BaseActivity implements NettyClientListener<String>, View.OnClickListener {
    private Dialog allMenuDialog;
    private MealMenuData mealMenuData;
    Dao<MealMenuData, Integer> mealMenuDataDao;
    private RecyclerView menuRecyclerView;
    private Dialog serveMenuDialog;
    private String userId;
    private List<MealMenuData> mealMenuDatas = new ArrayList<>();
    private String menu_from = "database";

    /**
     * Sends every menu id in the current order of mealMenuDatas, with type 3. The server order
     * follows the drag order only because onMove swaps this same list.
     */
    private void onServeMenuRecyclerVeiwMoved() {
        DoPosMenu.DoPosMenuRequest request = new DoPosMenu.DoPosMenuRequest();
        for (MealMenuData data : mealMenuDatas) {
            request.ids.add(data.id);
        }
        // Concatenating with "" turns the store id into the string field the request expects.
        request.stores_id = "" + CommonFileds.currentStore.stores_id;
        request.userid = userId;
        request.type = 3;
        doPosMenu(request);
    }

    private LinearLayout ll_layout_flag;
    private ServeMenuDialogAdapter serveMenuDialogAdapter;
    private RecyclerView servemenuRecyclerView;
    private LinearLayout ll_refresh;
    private TextView tv_download_menu_from_server;
    private TextView tv_open_menu_from_local;
    private TextView serve_tv_return_meal;
    private RecyclerView rv_local_menu;
    ObjectAnimator objectAnimator;
    private ImageView iv_refresh;

    private DoPosMenuPopupwindow doPosMenuPopupwindow;
    private RenameAndSaveAsPopupwindow renameAndSaveAsPopupwindow;
    /**
     * The dialog and its views are built only once. Later calls only reapply menu_from and refresh
     * the list before showing it again.
     */
    private void showServeMenuDialog() {
        if (serveMenuDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.choose_meal_menu, null);
            servemenuRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            rv_local_menu = (RecyclerView) view.findViewById(R.id.rv_local_menu);
            rv_local_menu.setLayoutManager(new LinearLayoutManager(this));
            tv_download_menu_from_server = (TextView) view.findViewById(R.id.tv_download_menu_from_server);
            tv_open_menu_from_local = (TextView) view.findViewById(R.id.tv_open_menu_from_local);
            serve_tv_return_meal = (TextView) view.findViewById(R.id.tv_return_meal);
            ll_layout_flag  = (LinearLayout) view.findViewById(R.id.ll_layout_flag);
            ll_refresh = (LinearLayout) view.findViewById(R.id.ll_refresh);
            iv_refresh = (ImageView) view.findViewById(R.id.iv_refresh);
            // Rotates to 540 degrees in one second. A repeat count of -1 means it repeats
            // indefinitely, so the icon keeps spinning until the animator is cancelled.
            objectAnimator = ObjectAnimator.ofFloat(iv_refresh, "rotation", 540f);
            objectAnimator.setDuration(1000);
            objectAnimator.setRepeatCount(-1);
            ll_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    objectAnimator.start();
                    downLoadPosMenu();
                }
            });
            serve_tv_return_meal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    serveMenuDialog.dismiss();
                }
            });
            tv_download_menu_from_server.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The server tab shows the refresh control and the server list and hides the
                    // local list. The local tab does the reverse and reloads from the database.
                    ll_refresh.setVisibility(View.VISIBLE);
                    servemenuRecyclerView.setVisibility(View.VISIBLE);
                    rv_local_menu.setVisibility(View.GONE);
                    tv_download_menu_from_server.setBackgroundResource(R.drawable.bg_ffae2a_left);
                    tv_open_menu_from_local.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    downLoadPosMenu();
                }
            });
            tv_open_menu_from_local.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ll_refresh.setVisibility(View.GONE);
                    servemenuRecyclerView.setVisibility(View.GONE);
                    rv_local_menu.setVisibility(View.VISIBLE);
                    tv_open_menu_from_local.setBackgroundResource(R.drawable.bg_ffae2a_right);
                    tv_download_menu_from_server.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    searchAllMenu();
                    // This adapter field is shared with showAllMenuDialog. It is created and
                    // attached here only when neither path has made it yet.
                    if (allMenuDialogAdapter == null) {
                        allMenuDialogAdapter = new AllMenuDialogAdapter(EditMenuActivity.this,mealMenuDatas);
                        allMenuDialogAdapter.setMenuFrom(menu_from);
                        rv_local_menu.setAdapter(allMenuDialogAdapter);
                        allMenuDialogAdapter.setOnMealMenuListener(new AllMenuDialogAdapter.OnMealMenuListener() {
                            @Override
                            public void openMenu(MealMenuData mealMenuData) {
                                // Loads the chosen menu's JSON in "open" mode, then closes the
                                // dialog.
                                setData(mealMenuData.menu_json, "open");
                                serveMenuDialog.dismiss();
                            }

                            @Override
                            public void deleteMenu(MealMenuData mealMenuData) {
                                // The list is cleared and then reloaded from the database. If
                                // queryForAll throws after the clear, the list stays empty.
                                try {
                                    mealMenuDataDao.delete(mealMenuData);
                                    // mealMenuDatas also backs the server list adapter, so
                                    // reloading it here replaces what the server tab shows.
                                    mealMenuDatas.clear();
                                    mealMenuDatas.addAll(mealMenuDataDao.queryForAll());
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                if (mealMenuDatas.size() != 0) {
                                    allMenuDialogAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    allMenuDialogAdapter.setMenuFrom(menu_from);
                    allMenuDialogAdapter.notifyDataSetChanged();
                }
            });
            servemenuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Swipe flags are 0, so onSwiped is never invoked and items can only be dragged.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    // A grid allows sideways drags between columns. The linear list used here only
                    // allows up and down.
                    if (manager instanceof GridLayoutManager) {
                        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                        final int swipeFlags = 0;
                        return makeMovementFlags(dragFlags, swipeFlags);
                    } else {
                        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                        final int swipeFlags = 0;
                        return makeMovementFlags(dragFlags, swipeFlags);
                    }
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    //得到当拖拽的viewHolder的Position
                    int fromPosition = viewHolder.getAdapterPosition();
                    //拿到当前拖拽到的item的viewHolder
                    int toPosition = target.getAdapterPosition();
                    // The view is moved before the list is reordered. Both finish in this call, so
                    // the adapter and mealMenuDatas agree again before the next onMove.
                    serveMenuDialogAdapter.notifyItemMoved(fromPosition, toPosition);


                    // Adjacent swaps shift the dragged item step by step so the list matches what
                    // notifyItemMoved showed. Moving from 1 to 4 swaps (1,2), (2,3), (3,4): the
                    // item ends at 4 and the old items 2 to 4 each move up one.
                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(mealMenuDatas, i, i + 1);
                        }
                    } else {
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(mealMenuDatas, i, i - 1);
                        }
                    }

                    // Returning true tells ItemTouchHelper the move was applied, so it keeps
                    // tracking further moves.
                    return true;
                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    // Dims the item while it is being dragged. clearView puts alpha back to 1.0,
                    // so an item is never left dimmed after a drag.
                    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                        // 滑动时改变Item的透明度
                        viewHolder.itemView.setAlpha(0.3f);
                    }
                    super.onSelectedChanged(viewHolder, actionState);
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    viewHolder.itemView.setAlpha(1.0f);
                    serveMenuDialogAdapter.notifyDataSetChanged();
                    // Sends the whole current order once the drag is over, not on every onMove
                    // step. It runs each time an interaction ends, even if the order did not
                    // change.
                    onServeMenuRecyclerVeiwMoved();
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                }
            });
            itemTouchHelper.attachToRecyclerView(servemenuRecyclerView);
            serveMenuDialogAdapter = new ServeMenuDialogAdapter(this, mealMenuDatas);
            serveMenuDialogAdapter.setMenuFrom(menu_from);
            servemenuRecyclerView.setAdapter(serveMenuDialogAdapter);
            serveMenuDialogAdapter.setOnMealMenuListener(new ServeMenuDialogAdapter.OnMealMenuListener() {
                @Override
                public void openMenu(MealMenuData mealMenuData) {
                    setData(mealMenuData.menu_json, "open");
                    serveMenuDialog.dismiss();
                }

                @Override
                public void showMore(MealMenuData mealMenuData, View view) {
                    doPosMenuPopupwindow.showPopupWindow(view,mealMenuData);
                }

                @Override
                public void reName(MealMenuData mealMenuData) {
                    // The rename popup is anchored to ll_layout_flag, not to the tapped row.
                    renameAndSaveAsPopupwindow.showPopupWindow(ll_layout_flag,"rename",mealMenuData);
                }
            });

            serveMenuDialog = new Dialog(this);
            serveMenuDialog.setContentView(view);
            // Pans the window instead of resizing it for the keyboard, and keeps the keyboard
            // hidden when the dialog opens.
            serveMenuDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // A transparent window background lets only the layout's own background show around
            // the content.
            serveMenuDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            //得到屏幕的宽和高
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            WindowManager.LayoutParams params = serveMenuDialog.getWindow().getAttributes();
            // The int cast truncates. A 1920 x 1080 screen gives a 1900 x 1069 dialog.
            params.width = (int) (screenWidth * 0.99);
            params.height = (int) (screenHeight * 0.99);

            serveMenuDialog.getWindow().setAttributes(params);


        }
        // menu_from is set again on every show because the adapter outlives each showing of the
        // dialog.
        serveMenuDialogAdapter.setMenuFrom(menu_from);
        serveMenuDialog.show();
        serveMenuDialogAdapter.notifyDataSetChanged();
    }

    private AllMenuDialogAdapter allMenuDialogAdapter;
    private TextView tv_return_meal;
    /**
     * Builds the menu list dialog once and reuses it on later calls. It shares mealMenuDatas and
     * allMenuDialogAdapter with the local tab of the other dialog.
     */
    private void showAllMenuDialog() {
        if (allMenuDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.choose_meal_menu, null);
            menuRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            tv_return_meal = (TextView) view.findViewById(R.id.tv_return_meal);
            tv_return_meal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    allMenuDialog.dismiss();
                }
            });

            menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            allMenuDialogAdapter = new AllMenuDialogAdapter(this, mealMenuDatas);
            allMenuDialogAdapter.setMenuFrom(menu_from);
            menuRecyclerView.setAdapter(allMenuDialogAdapter);
            allMenuDialogAdapter.setOnMealMenuListener(new AllMenuDialogAdapter.OnMealMenuListener() {
                @Override
                public void openMenu(MealMenuData mealMenuData) {
                    setData(mealMenuData.menu_json, "open");
                    allMenuDialog.dismiss();
                }

                @Override
                public void deleteMenu(MealMenuData mealMenuData) {
                    try {
                        mealMenuDataDao.delete(mealMenuData);
                        mealMenuDatas.clear();
                        mealMenuDatas.addAll(mealMenuDataDao.queryForAll());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Closes the dialog once no menus remain, instead of showing an empty list.
                    if (mealMenuDatas.size() == 0) {
                        allMenuDialog.dismiss();
                    } else {
                        allMenuDialogAdapter.notifyDataSetChanged();
                    }
                }
            });

            allMenuDialog = new Dialog(this);
            allMenuDialog.setContentView(view);
            allMenuDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            allMenuDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            //得到屏幕的宽和高
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            WindowManager.LayoutParams params = allMenuDialog.getWindow().getAttributes();
            params.width = (int) (screenWidth * 0.99);
            params.height = (int) (screenHeight * 0.99);

            allMenuDialog.getWindow().setAttributes(params);

        }
        allMenuDialogAdapter.setMenuFrom(menu_from);
        allMenuDialog.show();
        allMenuDialogAdapter.notifyDataSetChanged();
    }


}
