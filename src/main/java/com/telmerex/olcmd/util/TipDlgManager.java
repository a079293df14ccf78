/*
 * Shows a TipData as a dialog that cannot be cancelled and calls back an OLOnClickListener from
 * either button. The positive button also starts a LogrecordThread with the tip's backParameter
 * and pop-box flag "1" before it dismisses the dialog. Showing the dialog sets the shared
 * Config.isShowTipDlg flag.
 */
package com.telmerex.olcmd.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.telmerex.olcmd.Config;

import java.util.HashMap;
import java.util.Map;

public class TipDlgManager {
	public static Map<String, OLOnClickListener> onClick = new HashMap<String, OLOnClickListener>();
	public static String CURRTIME = "currtime";
	public static String DATA = "data";

	public static void showTipDlg(Context context, final TipData data,
			OLOnClickListener onclick) {
		showDialog(context, data, onclick);
	}

	// 判断是否在iMusic中
	public static boolean isImusicShowing(Context context) {
		// getRunningTasks(1) returns at most the top task, and get(0) expects at least one. The
		// result is true only when the top activity's class name starts with "com.telmerex.ui".
		ComponentName cn = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1)
				.get(0).topActivity;
		return cn.getClassName().startsWith("com.telmerex.ui");
	}

	public static void showDialog(final Context context, final TipData data,
			final OLOnClickListener onclick) {
		AlertDialog.Builder dialog = getBulider(context);
		dialog.setTitle(data.tipname);
		dialog.setMessage(data.message);
		dialog.setCancelable(false);
		dialog.setPositiveButton(data.action,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onclick.onClickOK(context);
						LogrecordThread logrecordThread = new LogrecordThread(
								context, data.backParameter, "1");
                        logrecordThread.start();
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(data.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onclick.onClickCancel(context);
						dialog.dismiss();
					}
				});
		AlertDialog mDialog = dialog.create();
		// TYPE_SYSTEM_ALERT is set before show() so the dialog can appear outside any activity
		// window, which needs the system-alert-window permission.
		mDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
		Config.isShowTipDlg = true;
	}

	public static AlertDialog.Builder getBulider(Context context) {
		AlertDialog.Builder builder = null;
		// The Builder constructor that takes a theme exists only from API 11, so older versions
		// use the plain one.
		if (AppTools.getAndroidSDKVersion() >= 11) {
			builder = new AlertDialog.Builder(context, 2);
		} else {
			builder = new AlertDialog.Builder(context);

		}
		return builder;
	}

	public interface OLOnClickListener {

		void onClickOK(Context context);

		void onClickCancel(Context context);

	}

}
