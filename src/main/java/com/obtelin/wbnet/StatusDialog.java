package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * The one status popup ("Logging in...", "Creating account..."): a spinner and a text, with no
 * button. It stays until closeDialog. Both calls may come from any thread; the work runs on the
 * main thread, in the order of the calls.
 */
public class StatusDialog {

	private static Dialog mDialog = null;
	private static Context mContext = null;
	private static TextView mLabel = null;

	public static void showStatusMessage(final Context context, final int messageId) {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				// A dialog belongs to the context it was made for.
				if (mDialog == null || mContext != context) {
					mContext = context;
					mDialog = new Dialog(context, R.style.dialog_msg);
					mDialog.setCancelable(false);
					View layout = LayoutInflater.from(context).inflate(R.layout.statusdialog, null);
					mLabel = (TextView) layout.findViewById(R.id.loadingProgressLabel);
					mDialog.setContentView(layout);
				}
				mLabel.setText(messageId);
				mDialog.show();
				WBNetUtils.log("StatusDialog.showStatusMessage");
			}
		});
	}

	/** Does nothing when no status is showing. */
	public static void closeDialog() {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					WBNetUtils.log("StatusDialog.closeDialog");
				}
			}
		});
	}

	private static void onMainThread(Runnable work) {
		if (Looper.myLooper() == Looper.getMainLooper())
			work.run();
		else
			new Handler(Looper.getMainLooper()).post(work);
	}
}
