package com.eldaro.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eldaro.R;

/**
 * A dialog with a title, a message and confirm and cancel buttons; a tap on a button calls its
 * listener with BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
public class InfoDialog extends Dialog implements View.OnClickListener {

	private Button btnConfirm, btnCancel;
	private DialogInterface.OnClickListener mConfirmListener, mCancelListener;

	public InfoDialog(Context context, String title, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_info_dialog);
		((TextView) findViewById(R.id.lblDialogTitle)).setText(title);
		((TextView) findViewById(R.id.lblDialogMessage)).setText(message);
		btnConfirm = (Button) findViewById(R.id.btnDialogConfirm);
		btnCancel = (Button) findViewById(R.id.btnDialogCancel);
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	public void setConfirmButtonText(String text) {
		btnConfirm.setText(text);
	}

	public void setCancelButtonText(String text) {
		btnCancel.setText(text);
	}

	public void setConfirmButtonClickListener(DialogInterface.OnClickListener listener) {
		mConfirmListener = listener;
	}

	public void setCancelButtonClickListener(DialogInterface.OnClickListener listener) {
		mCancelListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == btnConfirm && mConfirmListener != null)
			mConfirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
		else if (v == btnCancel && mCancelListener != null)
			mCancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
	}
}
