/*
 * Base for the main screens that handles in-app updates. showUpdateVersionDialog builds a message
 * from the installed and offered version codes plus the change log, and shows it on the topmost
 * activity. On confirm, the APK is downloaded to an SD path, and progress is posted to
 * mProgressHandler. The handler draws progress in a modal dialog for a forced update or in a
 * custom notification otherwise, and at 100% launches the installer. mIsForce and mIsDownLoad are
 * the state shared between the dialogs and the handler. The swipe-back flags are also cleared
 * while this screen is in front.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalvilix.app360.data.net.VersionInfo;
import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360.utils.EnuoCountHelper;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.application.BaseFragmentActivity;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.HttpRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;

public class BaseMainActivity extends BaseActivity {

	/**
	 * Request code of the PendingIntent built for the download notification.
	 */
	public static final int REQUEST_CODE = 1000;
	private NotificationManager mNotificationManager = null;
	private Notification notification = null;
	private MyDialog mDownloadDilaog = null;
	/**
	 * True from the first positive progress report until completion or error; it stops a second
	 * download from being started.
	 */
	private boolean mIsDownLoad = false;
	/**
	 * Set once a forced update dialog is shown and never cleared in this class; it selects dialog
	 * rather than notification progress.
	 */
	private boolean mIsForce = false;
	public static final int MSG_PROGRESS_CHANGED = 100;
	public static final int MSG_PROGRESS_ERROR = 101;
	/**
	 * Created with the activity, so messages are handled on the main thread even when the download
	 * callbacks arrive elsewhere. arg1 carries a percentage from 0 to 100.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mProgressHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_PROGRESS_CHANGED:

				int progress = msg.arg1;

				// A report of 0 does not count as an active download.
				if (progress > 0) {
					mIsDownLoad = true;
				}

				// The non-forced branch needs the notification built by showNotification, which
				// the confirm handler calls before starting the download.
				if (mIsForce) {
					if (mDownloadDilaog != null && mDownloadDilaog.isShowing()) {
						ProgressBar progressBar = mDownloadDilaog.getProgressBar();
						progressBar.setMax(100);
						progressBar.setProgress(progress);

						TextView progressTextView = mDownloadDilaog.getProgressBarTextView();

						progressTextView.setText(progress + "%");
					}
				} else {
					notification.contentView.setProgressBar(R.id.progressBar, 100, progress, false);
					notification.contentView.setTextViewText(R.id.notification_textview, progress + "%");
					// The app_name string resource id serves as the notification id, the same one
					// passed at setup, so each update replaces the same notification.
					mNotificationManager.notify(com.selritia.device.R.string.app_name, notification);
				}

				// Only exactly 100 triggers install, from the same path the download wrote to. The
				// notification is removed only in the optional case, because the forced case uses
				// the dialog instead.
				if (progress == 100) {
					mIsDownLoad = false;
					UtilityBase.installApk(BaseMainActivity.this,
							SdLocal.getDownloadApkPath(getString(com.selritia.device.R.string.app_name)));
					if (mNotificationManager != null && !mIsForce) {
						mNotificationManager.cancel(com.selritia.device.R.string.app_name);
					}
				}
				break;

			case MSG_PROGRESS_ERROR:
				UIHelper.showToast(BaseMainActivity.this, R.string.download_apk_fail, Gravity.CENTER);
				mIsDownLoad = false;
				if (mNotificationManager != null && !mIsForce) {
					mNotificationManager.cancel(com.selritia.device.R.string.app_name);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		AppConfig.setConfig("enuoCountBegin", false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Swipe-back stays off while this screen is in front and is turned back on when it pauses.
		// Both the inherited flag and BaseFragmentActivity's static flag are kept equal.
		mNeedSwipeBack = false;
		BaseFragmentActivity.mNeedSwipeBack = false;
		EnuoCountHelper.getInstance().enuoCountBegin();
	}

	@Override
	public void onPause() {
		super.onPause();

		mNeedSwipeBack = true;
		BaseFragmentActivity.mNeedSwipeBack = true;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mNeedSwipeBack = false;
		BaseFragmentActivity.mNeedSwipeBack = false;
	}

	public void showUpdateVersionDialog(final VersionInfo versionInfo) {

		String msg = "";
		String msg1, msg2, msg3;

		msg1 = getString(R.string.sw_update_now_msg1);
		msg2 = getString(R.string.sw_update_now_msg2);
		msg3 = getString(R.string.sw_update_now_msg3);

		// A three-digit installed code is shown dotted, so 123 becomes "1.2.3". Any other length
		// drops the installed-version phrase from the message.
		String oldVerCode = String.valueOf(AppManager.getVersionCode(BaseMainActivity.this, getPackageName()));

		if (oldVerCode.length() == 3) {
			String ver = oldVerCode.charAt(0) + "." + oldVerCode.charAt(1) + "." + oldVerCode.charAt(2);
			msg += (msg1 + ver + ",");
		}

		msg += msg2;

		String newVerCode = String.valueOf(versionInfo.version);

		// The offered code must have at least three digits, or charAt throws. Only the first three
		// are used, so 1234 shows as "1.2.3".
		String ver = newVerCode.charAt(0) + "." + newVerCode.charAt(1) + "." + newVerCode.charAt(2);

		msg += (ver + msg3);

		if (versionInfo.content != null && versionInfo.content.length() > 0) {
			msg += "\n\n";
			msg += getString(R.string.sw_update_update_log);
			msg += "\n";
			msg += versionInfo.content;
		}

		// With no current activity, no dialog is shown and nothing further happens.
		Activity currentActivity = AppManager.getAppManager().currentActivity();
		if (currentActivity != null) {

			MyDialog updateDialog = new MyDialog(currentActivity).setTitle(R.string.sw_update_now_tittle).setIcon(R.drawable.dialog_title_icon)
					.setMessage(msg);

			int resCancelId;

			if (versionInfo.isForce) {
				resCancelId = R.string.app_update_now_quit;
			} else {
				resCancelId = R.string.app_update_now_cancel;
			}

			updateDialog.setNegativeButton(resCancelId, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A forced update's negative button closes every activity. An optional
					// update's cancel does nothing more here.
					if (versionInfo.isForce) {
						AppManager.getAppManager().finishAllActivity();
					}
				}
			});

			updateDialog.setPositiveButton(R.string.app_update_now_ok, new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mIsDownLoad) {
						UIHelper.showToast(BaseMainActivity.this, "正在下载...", Gravity.CENTER);
					} else {
						String filePath = versionInfo.downFilesUrl;
						// An empty download URL makes confirm do nothing.
						if (!StringUtilBase.stringIsEmpty(filePath)) {

							if (versionInfo.isForce) {
								showDownloadFileDialog(filePath);
							} else {
								// Tapping the optional update's progress notification opens
								// IndexActivity.
								Intent openIntent = new Intent(BaseMainActivity.this, IndexActivity.class);
								showNotification(R.drawable.new_icon, com.selritia.device.R.string.app_name, openIntent);
								showDownloadFileDialog(filePath);
							}
						}
					}
				}
			});

			updateDialog.create(null);

			// The flag is set before the dialog is shown, so both the download dialog and the
			// handler see it. A forced dialog also cannot be dismissed with Back.
			if (versionInfo.isForce) {
				mIsForce = true;
				updateDialog.setCancelable(false);
			}

			updateDialog.showMyDialog();
		}
	}

	/**
	 * For a forced update it first shows a non-dismissible progress dialog whose only button quits
	 * the app, and it returns without downloading if no activity is in front. An optional update
	 * goes straight to the download.
	 */
	public void showDownloadFileDialog(final String downloadUrl) {

		// 强制升级
		if (mIsForce) {
			Activity currentActivity = AppManager.getAppManager().currentActivity();
			if (currentActivity == null) {
				return;
			}

			mDownloadDilaog = new MyDialog(currentActivity).setTitle(R.string.sw_update_download_now_tittle).setIcon(R.drawable.dialog_title_icon)
					.setProgressLayout(null).setNegativeButton(R.string.app_update_now_quit, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AppManager.getAppManager().finishAllActivity();
						}
					});

			mDownloadDilaog.create(null);

			mDownloadDilaog.setClickDismiss(false);

			mDownloadDilaog.setCancelable(false);
			mDownloadDilaog.showMyDialog();
		}

		// Must match the path the handler later passes to installApk.
		final String filePath = SdLocal.getDownloadApkPath(getString(com.selritia.device.R.string.app_name));
		HttpRequest.downloadFile(downloadUrl, filePath, new HttpRequest.OnDownloadProgress() {
			@Override
			public void onProgressChanged(int currentProgress) {
				// Progress is forwarded through the handler rather than touching views here, so
				// the UI updates run on the main thread.
				Message msg = new Message();
				msg.what = MSG_PROGRESS_CHANGED;
				msg.arg1 = currentProgress;
				mProgressHandler.sendMessage(msg);
			}

			@Override
			public void onError(Exception e) {

				mProgressHandler.sendEmptyMessage(MSG_PROGRESS_ERROR);
			}

		});
	}

	/**
	 * Stores the notification in a field so the handler can update its progress bar and text,
	 * starting at 0%. FLAG_UPDATE_CURRENT makes a repeat call reuse the pending intent for
	 * REQUEST_CODE with the new intent's extras.
	 */
	public void showNotification(int icon, int notifyId, Intent openIntent) {

		long when = System.currentTimeMillis();
		notification = new Notification(icon, "更新 ", when);
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification_download);
		rv.setProgressBar(R.id.progressBar, 100, 0, false);
		rv.setImageViewResource(R.id.ImageView, R.drawable.new_icon);
		rv.setTextViewText(R.id.notification_textview, "0%");

		PendingIntent contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView = rv;
		notification.contentIntent = contentIntent;
		mNotificationManager.notify(notifyId, notification);
	}
}
