/*
 * Shows a member's keyword tags in a flowing, drag-sortable list inside a window sized to 90% of
 * the screen, and lets the user add, rename and delete them. In onCreate the activity registers
 * itself on the shared CommonFileds.memberManageFragment, and it clears that link in onDestroy.
 * The fragment carries out each change and calls back addTag, editTag or deleteTag to update the
 * local list. isNewTag and currentTag together decide what a save does: the new button sets add
 * mode with no selection, and tapping a tag's edit or delete action selects that tag. When a drag
 * ends, the whole reordered list is sent to the fragment.
 */
package com.jalridor.pos.manage;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.base.BaseActivity;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.FlowLayoutManager;
import com.jalridor.pos.common.InputTools;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.custom.dialog.PromptDialog;
import com.jalridor.pos.manage.adapter.MemberManageTagAdapter;
import com.jalridor.pos.manage.bean.MemberTag;
import com.jalridor.pos.manage.fragment.manageFra.MemberManageFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MemberTagActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_close;
    private ImageView iv_new;

    private LinearLayout ll_oper;
    private EditText et_name;
    private TextView tv_save;

    /**
     * Full list passed in through the "data" intent extra; only the filtered copy in alManageTag
     * is shown.
     */
    private ArrayList<MemberTag> alMemberTag; //会员标签

    /**
     * Backing list of the adapter, reordered in place by drags, so its indexes are the adapter
     * positions; every change to it is followed by a notify call.
     */
    public ArrayList<MemberTag> alManageTag = new ArrayList<>();

    private String sessionId;
    private String userId;
    private SessionManager sessionManager;
    private InputMethodManager inputMethodManager;
    public PromptDialog promptMDialog;
    /**
     * True means the next save adds a tag, false means it renames currentTag; it starts true so a
     * save before any selection adds.
     */
    private boolean isNewTag = true;
    private RecyclerView rv_tag;
    private MemberManageTagAdapter memberTagAdapter;
    /**
     * Tag last tapped for edit or delete, null after the new button; it is mirrored into the
     * adapter's currentTag so the adapter can mark it.
     */
    private MemberTag currentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires CommonFileds.memberManageFragment to be set before this activity starts; the
        // fragment later uses this reference to call addTag, editTag and deleteTag.
        CommonFileds.memberManageFragment.memberTagActivity = MemberTagActivity.this;
        setContentView(R.layout.activity_member_tag);
        initDialog();
        initDialogActivity();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        sessionManager = SessionManager.getInstance(this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        sessionId = user.get("session_id");
        user = sessionManager.getUserDetails();
        userId = user.get("id_user");
        // The "data" extra must be present, because doMemberTag iterates this list without a null
        // check.
        alMemberTag = (ArrayList<MemberTag>) getIntent().getSerializableExtra("data");

        initView();

        doMemberTag();
    }

    private void initDialog() {
        promptMDialog = new PromptDialog(this, "");
        promptMDialog.setOnListener(new PromptDialog.OnListener() {
            @Override
            public void confirm(int flag) {
                // Only flag 3, the delete confirmation shown from a tag's delete action, does any
                // work here.
                if (flag == 3) {
                    doSometing(flag);
                }
            }

            @Override
            public void cancel() {
                promptMDialog.dismiss();
            }

            @Override
            public void restartApp() {

            }
        });
    }

    public void doSometing(int flag) {
        if (flag == 3) {
            // The index is looked up when the user confirms, so it reflects any drag reordering
            // done after the tag was selected.
            CommonFileds.memberManageFragment.deleteKeyWord(currentTag, alManageTag.indexOf(currentTag));
        }
    }

    //放大窗口
    private void initDialogActivity() {
        Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数
        // For example, a 1000x600 display gives a 900x540 window; the int cast drops any fraction.
        p.height = (int) (display.getHeight() * 0.9); // 高度设置为屏幕的90%
        p.width = (int) (display.getWidth() * 0.9); // 宽度设置为屏幕的90%
        p.alpha = 1.0f; // 不透明
        getWindow().setAttributes(p);    //设置生效
    }

    private void initView() {
        iv_close = findViewById(R.id.iv_close);
        iv_new = findViewById(R.id.iv_new);
        ll_oper = findViewById(R.id.ll_oper);
        et_name = findViewById(R.id.et_name);
        tv_save = findViewById(R.id.tv_save);

        iv_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add mode plus a cleared selection means a later save cannot rename the tag that
                // was selected before.
                isNewTag = true;
                et_name.setText("");
                setTextFocus(et_name);

                // The chained assignment clears both the activity's and the adapter's selection
                // before the redraw.
                memberTagAdapter.currentTag = currentTag = null;
                memberTagAdapter.notifyDataSetChanged();
                ll_oper.setVisibility(View.VISIBLE);
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString();
                // Blank or whitespace-only names are ignored; any other name is passed on
                // untrimmed.
                if (name == null || name.trim().length() == 0) {
                    return;
                }
                if (isNewTag) { //add
                    CommonFileds.memberManageFragment.addKeyWord(name);
                    // After the add request, isNewTag is false and currentTag is still null, so a
                    // second save does nothing until the user taps new or selects a tag.
                    isNewTag = false;
                } else if (currentTag != null) { //edit
                    CommonFileds.memberManageFragment.editKeyWord(name, currentTag);
                }
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void doMemberTag() {
        alManageTag.clear();
        for (MemberTag memberTag : alMemberTag) {
            // Keeps only real tags: entries flagged isManageIcon and entries whose keywordtagid is
            // 0 are left out.
            if (!memberTag.isManageIcon && memberTag.keywordtagid != 0) {
                alManageTag.add(memberTag);
            }
        }

        rv_tag = findViewById(R.id.rv_tag);
        rv_tag.setHasFixedSize(true);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        memberTagAdapter = new MemberManageTagAdapter(this, alManageTag);
        rv_tag.setLayoutManager(flowLayoutManager);
        rv_tag.setAdapter(memberTagAdapter);
        memberTagAdapter.setOnItemClickListener(new MemberManageTagAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, String oper) {
                // Both edit and delete select the tag and leave add mode, so the next save renames
                // this tag.
                isNewTag = false;

                MemberTag memberTag = alManageTag.get(position);
                currentTag = memberTag;
                memberTagAdapter.currentTag = currentTag;
                memberTagAdapter.notifyDataSetChanged();
                if (oper.equals("edit")) {
                    et_name.setText(memberTag.keywordcaption);
                    ll_oper.setVisibility(View.VISIBLE);
                    setTextFocus(et_name);
                } else if (oper.equals("delete")) {
                    // Delete waits for confirmation; confirming with flag 3 reaches doSometing,
                    // which removes currentTag through the fragment.
                    promptMDialog.showDialog(3, getString(R.string.str_del_tag_tip, memberTag.keywordcaption),
                            CommonFileds.DialogType.TYPE_CONFIRM);
                }
            }
        });
        // Attaches long-press drag reordering, handled by MyItemTouchHelper.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new MyItemTouchHelper());
        itemTouchHelper.attachToRecyclerView(rv_tag);
    }

    /**
     * Moves the cursor to the end of the text and requests focus before asking the input method to
     * show, so the keyboard attaches to this field.
     */
    public void setTextFocus(EditText mEditText) {
        mEditText.setSelection(mEditText.getText().length());
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, 0); //弹出软键盘
    }

    /**
     * Called after a successful add: it builds the tag locally with type_id "tag,<id>", so id 12
     * gives "tag,12", inserts it at the head of the list, hides the edit row and closes the
     * keyboard.
     */
    public void addTag(int keywordTagId, String keywordcaption) {
        ll_oper.setVisibility(View.GONE);
        MemberTag memberTag = new MemberTag();
        memberTag.keywordtagid = keywordTagId;
        memberTag.keywordcaption = keywordcaption;
        memberTag.type_id = "tag," + keywordTagId;
        alManageTag.add(0, memberTag);
        memberTagAdapter.notifyDataSetChanged();
        InputTools.KeyBoard(et_name, "close");
    }

    /**
     * Renames currentTag in place; the same object is held in alManageTag, so the redraw shows the
     * new caption. currentTag must be non-null.
     */
    public void editTag(String name) {
        ll_oper.setVisibility(View.GONE);
        currentTag.keywordcaption = name;
        memberTagAdapter.notifyDataSetChanged();
        InputTools.KeyBoard(et_name, "close");
    }

    /**
     * position must be a valid index into alManageTag; the later entries shift down by one after
     * the removal.
     */
    public void deleteTag(int position) {
        ll_oper.setVisibility(View.GONE);
        alManageTag.remove(position);
        memberTagAdapter.notifyDataSetChanged();
        InputTools.KeyBoard(et_name, "close");
    }


    @Override
    protected void onDestroy() {
        // Clears the shared reference only while it still points to this instance, so a newer
        // MemberTagActivity that has already registered itself stays linked.
        if (CommonFileds.memberManageFragment != null
                && CommonFileds.memberManageFragment.memberTagActivity == MemberTagActivity.this) {
            CommonFileds.memberManageFragment.memberTagActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Repeats the new and save logic of the listeners set in initView, keyed by view id; a change
     * to one should be matched in the other.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_new:
                isNewTag = true;
                et_name.setText("");
                setTextFocus(et_name);

                memberTagAdapter.currentTag = currentTag = null;
                memberTagAdapter.notifyDataSetChanged();
                ll_oper.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_save:
                String name = et_name.getText().toString();
                if (name == null || name.trim().length() == 0) {
                    return;
                }
                if (isNewTag) { //add
                    CommonFileds.memberManageFragment.addKeyWord(name);
                    isNewTag = false;
                } else if (currentTag != null) { //edit
                    CommonFileds.memberManageFragment.editKeyWord(name, currentTag);
                }
                break;
        }
    }

    // 拖动排序
    public class MyItemTouchHelper extends ItemTouchHelper.Callback {

        /**
         * 设置是否开启长按拖动
         *
         * @return true 支持
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        /**
         * 设置拖动方向：上下左右均可拖拽，不支持滑动
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // All four drag directions are allowed because the flow layout puts tags side by side
            // across rows; swipe flags of 0 turn swiping off, so onSwiped has no work.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        /**
         * 当Item被滑动的时候被调用
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        /**
         * 当用户拖动那个item时被调用,可以通过这个方法实现交换位置
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            // Moves the dragged tag by swapping neighbours one step at a time, which shifts the
            // tags in between rather than exchanging just two. For example, a drag from 1 to 4
            // swaps (1,2), (2,3) and (3,4), so the old entries 2 to 4 move to 1 to 3 and the
            // dragged tag ends at 4.
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    //交换位置
                    Collections.swap(alManageTag, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(alManageTag, i, i - 1);
                }
            }
            // notifyItemMoved uses the original end points, which matches the stepwise shift made
            // above.
            memberTagAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // The enlarged bold style applies only while a drag or swipe is active; in the idle
            // state ItemTouchHelper passes a null holder, so the cast stays inside this check.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                MemberManageTagAdapter.ViewHolder holder = (MemberManageTagAdapter.ViewHolder) viewHolder;
                try {
                    holder.tv_name.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Restores 20sp regular text, redraws the whole list, then sends the full new order to
            // the fragment; exceptions are printed and swallowed, so if the sort call throws, only
            // the local order has changed.
            super.clearView(recyclerView, viewHolder); //拖动结束，恢复样式并保存排序
            MemberManageTagAdapter.ViewHolder holder = (MemberManageTagAdapter.ViewHolder) viewHolder;
            try {
                holder.tv_name.setTypeface(Typeface.DEFAULT);
                holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                memberTagAdapter.notifyDataSetChanged();

                CommonFileds.memberManageFragment.sortorderKeyword(alManageTag);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

}
