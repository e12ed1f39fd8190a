/*
 * Shows a dialog in the TempDialog style whose only content is the wait layout, painted white and
 * set invisible, so none of it is seen.
 */
package com.jalridor.pos.custom.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonUtils;

/**
 * dialog showing an invisible placeholder view
 *
 */
public class TempDialog extends MyDialog {

    private Activity context;

    private View view;

    /**
     * constructor
     *
     * @param context
     */
    public TempDialog(Activity context) {
        super(context, R.style.TempDialog);
        this.context = context;
        // Inflated once in the constructor and reused as the content view when onCreate runs.
        view = View.inflate(context, R.layout.dialog_wait, null);
        view.setBackgroundColor(Color.WHITE);
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * show dialog
     */
    public void showDialog() {
        // Returns without showing when CommonUtils.isCanShow rejects the dialog.
        if (!CommonUtils.isCanShow(context, this)) {
            return;
        }

        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }

}
