// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), a hosted app-update
// service that can't be had here. There is no update server, so every check reports "no update"
// (status 1) to the listener, on the main thread after the calling code has run, as the SDK's
// asynchronous checks do.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * Kept for a download that would follow an accepted update; none is ever offered here.
	 */
	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	/**
	 * How an update would be fetched (wifi only) does not matter when none is offered.
	 */
	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	/**
	 * Whether an update would come as a patch does not matter when none is offered.
	 */
	public static void setDeltaUpdate(boolean deltaUpdate) {
	}

	public static void silentUpdate(Context context) {
		reportNoUpdate();
	}

	public static void forceUpdate(Context context) {
		reportNoUpdate();
	}

	/**
	 * Shows the offered version and its change log.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + updateInfo.version)
				.setMessage(updateInfo.updateLog)
				.setPositiveButton("确定", null)
				.show();
	}

	/**
	 * Opens the system installer for a downloaded package.
	 */
	public static void startInstall(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static void reportNoUpdate() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
				}
			}
		});
	}
}
