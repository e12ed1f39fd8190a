/*
 * Shows a four-digit keypad dialog used to void a payment. The code entered is matched against the
 * last four characters of each GlobalPayJson's table_flag_sn. showDialog stores the candidate
 * list, the keypad fills one dot per digit, and confirm passes the first matching entry to the
 * OnListener and then closes this dialog and the parent one. Layout sizes come from initValues and
 * are applied in onCreate and setWindow. A wrong code clears the entry and shows a toast.
 */
package com.jalridor.pos.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.CounterAdapter;
import com.jalridor.pos.common.CounterBean;
import com.jalridor.pos.common.MyToast;
import com.jalridor.pos.vendingmachine.bean.GlobalPayJson;

import java.util.ArrayList;
import java.util.List;

public class InputVoidPWDDialog extends MyDialog{
    private LinearLayout ll_pwd;
    private TextView tv_title,tv_msg,tv_cancel,tv_sure;
    private RecyclerView rv;
    private TextView tv_zero;
    private LinearLayout ll_rollback;

    private Context context;
    /**
     * Parent dialog, closed together with this one after a match; may be null.
     */
    private Dialog dialog;
    private ArrayList<CounterBean> counterBeans;
    private CounterAdapter counterAdapter;

    /**
     * Fixed at four to match the four-character suffix compared on confirm.
     */
    private final int PWD_LENGTH = 4;
    private String strPwd;

    private String str_pwd_wrong;

    public interface OnListener{
        void confirm(GlobalPayJson globalPayJson);
    }
    private OnListener onListener;

    private int dialogWidth,columns,itemSize,spacing,halfSpacing;

    /**
     * Candidate payments set by showDialog; kept after dismiss until the next showDialog replaces
     * them.
     */
    private List<GlobalPayJson> globalPayJsons;

    public InputVoidPWDDialog(Context context, Dialog dialog) {
        super(context);
        initValues(context,dialog);
    }

    private void initValues(Context context, Dialog dialog) {
        this.onListener = null;
        this.context = context;
        this.dialog = dialog;
        counterBeans = CommonUtils.getCounterBeans(CounterBean.CounterType.TYPE_NINE);

        str_pwd_wrong = context.getString(R.string.str_pwd_wrong);

        // Uses the longer and shorter screen sides, so the result does not depend on orientation.
        int screen_height = CommonFileds.screenWidth >CommonFileds.screenHeight?CommonFileds.screenWidth:CommonFileds.screenHeight;
        int screen_width = CommonFileds.screenWidth >CommonFileds.screenHeight?CommonFileds.screenHeight:CommonFileds.screenWidth;
        // A pad gets a third of the longer side; a phone gets 90% of the shorter side.
        if(CommonFileds.isPad){
            dialogWidth=screen_height*1/3;
        }else{
            dialogWidth=screen_width*9/10;
        }

        int horizPadding = CommonUtils.dp2px(context,11);
        int gridWidth = (dialogWidth-2*horizPadding)* 17/20;
        spacing=CommonUtils.dp2px(context,5);
        halfSpacing = spacing/2;
        // Assumes a square keypad: 9 beans give 3 columns.
        columns = (int) Math.sqrt(counterBeans.size());
        // Fits columns+1 cells and columns+2 gaps into gridWidth; e.g. (770-5*15)/4 = 173 px.
        itemSize=(gridWidth-(columns+2)*spacing)/(columns+1);

        strPwd=null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_pwd);

        ll_pwd = findViewById(R.id.ll_pwd);

        tv_title = findViewById(R.id.tv_title);
        tv_msg = findViewById(R.id.tv_msg);

        tv_cancel = findViewById(R.id.tv_cancel);
        tv_sure = findViewById(R.id.tv_sure);

        rv = findViewById(R.id.rv_counter);

        tv_zero = findViewById(R.id.tv_zero);
        ll_rollback = findViewById(R.id.ll_rollback);

        int img_w_h = this.dialogWidth / 15;
        int img_padding = img_w_h/2;
        LinearLayout.LayoutParams lp_item = new LinearLayout.LayoutParams(img_w_h,img_w_h);
        lp_item.setMargins(img_padding,img_w_h,img_padding,img_w_h);
        for(int i = 0; i< PWD_LENGTH; i++){
            ImageView img = new ImageView(context);
            img.setLayoutParams(lp_item);
            img.setImageResource(R.drawable.bg_black_circle2);
            ll_pwd.addView(img);
        }

        // The caption is fixed, unlike the checker's name shown by the other PIN dialog.
        if(tv_msg!=null){
            tv_msg.setText("VOID");
        }

        counterAdapter = new CounterAdapter(context,rv,counterBeans,itemSize,halfSpacing);
        GridLayoutManager layoutManager = new GridLayoutManager(context,columns);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(counterAdapter);

        // The zero key is two cells plus one gap wide, so it lines up under the grid.
        LinearLayout.LayoutParams lp_zero = new LinearLayout.LayoutParams(2*itemSize+spacing,itemSize);
        lp_zero.setMargins(halfSpacing,halfSpacing,halfSpacing,halfSpacing);
        LinearLayout.LayoutParams lp_delete = new LinearLayout.LayoutParams(itemSize,itemSize);
        lp_delete.setMargins(halfSpacing,halfSpacing,halfSpacing,halfSpacing);

        tv_zero.setLayoutParams(lp_zero);
        ll_rollback.setLayoutParams(lp_delete);

        counterAdapter.setOnCounterItemClickListener(new CounterAdapter.OnCounterItemClickListener() {
            @Override
            public void onCounterItemClick(Context context, RecyclerView rv, CounterBean counterBean) {
                // Every key in this grid adds its count, with no letter handling.
                clickNum(counterBean.count);
            }
        });
        setOnClickListener(tv_zero);
        setOnClickListener(ll_rollback);
        setOnClickListener(tv_cancel);
        setOnClickListener(tv_sure);
        setWindow();
    }

    private void setOnClickListener(View v){
        v.setClickable(true);
        v.setOnClickListener(onClickListener);
    }
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonUtils.playButtonClickSound(context);
            switch (v.getId()){
                case R.id.tv_cancel:
                    dismiss();
                    break;
                case R.id.tv_sure:
                    // An empty entry is ignored, with no toast.
                    if(strPwd==null)return;
                    boolean isPWDRight = false;
                    // A null or empty list makes confirm do nothing and keeps the typed digits.
                    if(globalPayJsons!=null&&globalPayJsons.size()!=0){
                        for(int i=0;i<globalPayJsons.size();i++){
                            GlobalPayJson bean = globalPayJsons.get(i);
                            // Example: a table_flag_sn of " AB12345678" trims to "AB12345678",
                            // whose suffix "5678" matches the input 5,6,7,8.
                            String payId = bean.table_flag_sn.trim();
                            payId = payId.substring(payId.length()-4);
                            if(strPwd!=null&&strPwd.trim().equals(payId)){
                                isPWDRight = true;
                                // Only the first match is reported; the loop stops at the break
                                // after the dialogs are closed.
                                if(onListener!=null){
                                    onListener.confirm(bean);
                                }
                                if(dialog!=null){
                                    dialog.dismiss();
                                }
                                dismiss();
                                break;
                            }
                        }
                        // No entry matched: the whole code and all dots are cleared before the
                        // toast.
                        if(!isPWDRight){
                            strPwd = null;
                            for(int i=0;i<ll_pwd.getChildCount();i++){
                                ((ImageView)ll_pwd.getChildAt(i)).setImageResource(R.drawable.bg_black_circle2);
                            }
                            MyToast.showToastInCenter(context,str_pwd_wrong);
                        }
                    }else{
                        return;
                    }
                    break;
                case R.id.tv_zero:
                    clickNum(0);
                    break;
                case R.id.ll_rollback:
                    // Drops the last digit and clears its dot; nothing happens when the entry is
                    // empty.
                    if(strPwd!=null&&strPwd.trim().length()>0){
                        int num=strPwd.trim().length();
                        strPwd=strPwd.substring(0,num-1);
                        ((ImageView)ll_pwd.getChildAt(num - 1)).setImageResource(R.drawable.bg_black_circle2);
                    }
                    break;
            }
        }
    };

    /**
     * The first digit fills dot 0; each later digit fills the dot at the current length, until
     * four digits are entered.
     */
    private void clickNum(int num) {
        if(strPwd==null){
            strPwd=num+"";
            ((ImageView)ll_pwd.getChildAt(0)).setImageResource(R.drawable.bg_black_circle1);
        }else{
            int length = strPwd.trim().length();
            if (length==PWD_LENGTH){
                return;
            }
            strPwd+=num;
            ((ImageView)ll_pwd.getChildAt(length)).setImageResource(R.drawable.bg_black_circle1);
        }
    }

    @Override
    public void dismiss() {
        // Resets the typed code and dots; the candidate list is left as is.
        super.dismiss();
        strPwd = null;
        for(int i=0;i<ll_pwd.getChildCount();i++){
            ((ImageView)ll_pwd.getChildAt(i)).setImageResource(R.drawable.bg_black_circle2);
        }
    }

    public void showDialog(List<GlobalPayJson> globalPayJsons){
        if(!CommonUtils.isCanShow(context,this)){
            return;
        }
        this.globalPayJsons = globalPayJsons;
        // tv_msg is null before the first show, and onCreate then sets the caption instead.
        if(tv_msg!=null){
            tv_msg.setText("VOID");
        }
        show();
    }

    private void setWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dialogWidth;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
        // Touching outside the window does not close it.
        this.setCanceledOnTouchOutside(false);
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }
}
