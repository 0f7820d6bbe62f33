package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * A message popup ("Log in failed", "Email already in use") with an OK button. OK closes it and,
 * when a controller is registered in mNetController, tells the controller that the native dialog
 * closed, so the engine hears that the WB ID screens are done. Call showMessage on the main
 * thread.
 */
public class MessageDialog {

	public static WBNetController mNetController = null;

	public static void showMessage(Context context, int messageId) {
		final Dialog dialog = new Dialog(context, R.style.dialog_msg);
		dialog.setCancelable(false);
		View layout = LayoutInflater.from(context).inflate(R.layout.messagedialog, null);
		((TextView) layout.findViewById(R.id.actionLabel)).setText(messageId);
		layout.findViewById(R.id.dlgok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (mNetController != null) {
					mNetController.NativeDialogClosed();
				}
				WBNetUtils.log("MessageDialog.ok");
			}
		});
		dialog.setContentView(layout);
		dialog.show();
		WBNetUtils.log("MessageDialog.showMessage");
	}
}
