/*
 * Base dialog that records its Activity as owner when built from one, and drops the window title
 * bar on creation.
 */
package com.jalridor.pos.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

public class MyDialog extends Dialog {
	public MyDialog(Context context) {
		super(context);
		toSetOwnerActivity(context);
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		toSetOwnerActivity(context);
	}

	protected MyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		toSetOwnerActivity(context);
	}

	private void toSetOwnerActivity(Context context) {
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate before setContentView, because a window feature has
		// to be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
