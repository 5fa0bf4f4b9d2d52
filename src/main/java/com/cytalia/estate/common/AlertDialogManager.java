/*
 * Builds and shows three kinds of alert dialog: a plain message, a no-network notice that may
 * close its activity, and a version update prompt that opens a link. Each call creates a fresh
 * dialog and the class keeps no state, so calls are independent of each other.
 */
package com.cytalia.estate.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 提示对话框
 */
public class AlertDialogManager {

	/**
	 * A message with an OK button. cancelable says whether back or a tap outside closes it too.
	 */
	public void showAlertDialog(Context context, String title, String message, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		// A null listener still closes the dialog when the button is pressed.
		builder.setPositiveButton("确定", null);
		builder.create().show();
	}

	/**
	 * 无网络提示。finish is true on sub-screens, which close when the dialog goes away, and false
	 * on the tab screens, which stay.
	 */
	public void showNoNetDialog(final Activity activity, final boolean finish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("网络连接不可用，请您先连接到网络");
		builder.setPositiveButton("确定", null);
		AlertDialog dialog = builder.create();
		// The dismiss listener runs however the dialog goes away, by button, back or a tap
		// outside, so a finishing screen closes in every case.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (finish) {
					activity.finish();
				}
			}
		});
		dialog.show();
	}

	/**
	 * 版本更新提示。The update button opens url. A forced update can't be dismissed and closes the
	 * activity after the update button; otherwise "以后再说" just closes the dialog.
	 */
	public void showUpdateDialog(final Activity activity, final boolean force, String content, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("版本更新");
		builder.setMessage(content);
		builder.setCancelable(!force);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes by itself after this click in either mode, so without force
				// the user stays on the activity after the link opens.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				if (force) {
					activity.finish();
				}
			}
		});
		if (!force) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.create().show();
	}
}
