/*
 * Offers an app update to the user and drives the download of the new package.
 * showUpdateVersionDialog builds a message from the installed and offered version codes and shows
 * a dialog on the current activity. Confirming starts the download, with progress shown in a
 * non-cancelable dialog when the update is forced and in a status-bar notification otherwise. The
 * download callbacks post messages to mProgressHandler, which updates the active progress view and
 * installs the file at 100. The handler clears the busy flag on completion or error.
 */
package com.zalvilix.app360.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalvilix.app360.IndexActivity;
import com.zalvilix.app360.data.net.VersionInfo;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.config.AppManager;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.HttpRequest;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.MyDialog;

/** 
 * 说明：处理版本更新
 */
public final class AppVesionUpdate {
	/**
	 * Request code for the notification's PendingIntent; the two MSG_ values are the message codes
	 * the download callbacks send to mProgressHandler.
	 */
	public static final int REQUEST_CODE = 1000;
	public static final int MSG_PROGRESS_CHANGED = 100;
	public static final int MSG_PROGRESS_ERROR = 101;
	private Context mContext;
	private NotificationManager mNotificationManager = null;
	private Notification notification = null;
	private MyDialog mDownloadDilaog = null;
	/**
	 * True from the first progress value above 0 until completion or error; the positive button
	 * checks it to refuse a second download.
	 */
	private boolean mIsDownLoad = false;
	/**
	 * Set only when a forced-update dialog is built, and from then on selects dialog progress over
	 * notification progress.
	 */
	private boolean mIsForce = false;

	public AppVesionUpdate(Context context) {
		mContext = context;
		mNotificationManager = ((NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	public void showUpdateVersionDialog(VersionInfo versionInfo) {
		String contentMsg = "";
		String msg1 = mContext.getString(R.string.sw_update_now_msg1);
		String msg2 = mContext.getString(R.string.sw_update_now_msg2);
		String msg3 = mContext.getString(R.string.sw_update_now_msg3);

		int appVesionCode = AppManager.getVersionCode(mContext,
				mContext.getPackageName());
		String appver = String.valueOf(appVesionCode);
		String appverName = "";
		// The installed version appears only for a three-digit code, one digit per part, e.g. 123
		// reads 1.2.3; other lengths leave that sentence out.
		if (appver.length() == 3) {
			appverName = appver.charAt(0) + "." + appver.charAt(1) + "."
					+ appver.charAt(2);
			contentMsg = msg1 + appverName + ",";
		}
		
		contentMsg = contentMsg + msg2;
		
		int newAppVesionCode = versionInfo.version;
		String appNewVer = String.valueOf(newAppVesionCode);
		// The offered code is split the same way from its first three characters, e.g. 205 becomes
		// 2.0.5.
		String appverNewName = appNewVer.charAt(0) + "." + appNewVer.charAt(1)
				+ "." + appNewVer.charAt(2);

		contentMsg = contentMsg + appverNewName + msg3;

		if (versionInfo.content != null && versionInfo.content.length() > 0) {
			contentMsg += "\n\n";
			contentMsg += mContext.getString(R.string.sw_update_update_log);
			contentMsg += "\n";
			contentMsg += versionInfo.content;
		}

		Activity acitivity = AppManager.getAppManager().currentActivity();
		if (acitivity != null) {
			MyDialog dialog = new MyDialog(acitivity)
					.setTitle(R.string.sw_update_now_tittle)
					.setIcon(R.drawable.dialog_title_icon)
					.setMessage(contentMsg);
			int resCancelId = R.string.app_update_now_cancel;
			// For a forced update the negative button quits the whole app instead of only
			// dismissing the dialog.
			if (versionInfo.isForce) {
				resCancelId =R.string.app_update_now_quit;
			}			
			
			dialog.setNegativeButton(resCancelId, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (versionInfo.isForce) {
						AppManager.getAppManager().finishAllActivity();
					}
				}
			}).setPositiveButton(R.string.app_update_now_ok,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Keeps a second download from starting into the same local file while
							// one is still reporting progress.
							if (mIsDownLoad) {
								UIHelper.showToast(mContext, "正在下载...",
										17);
								return;
							}

							String downloadUrl = versionInfo.downFilesUrl;
							if (StringUtilBase.stringIsEmpty(downloadUrl)) {
								return;
							}
							if (versionInfo.isForce) {
								// 如果是强制更新，则显示等待框
								showDownloadFileDialog(downloadUrl);
							} else {
								// 通知栏显示进度
								Intent openIntent = new Intent(mContext,IndexActivity.class);
								// The notification must exist before the download starts, because
								// the handler writes progress into it whenever mIsForce is false;
								// the app_name resource id serves as the notification id here and
								// in the later notify and cancel calls.
								showNotification(R.drawable.new_icon,com.selritia.device.R.string.app_name, openIntent);
								// 执行后台下载
								showDownloadFileDialog(downloadUrl);
							}
						}
					});

			dialog.create(null);

			// Set before any click can start a download, so showDownloadFileDialog and the handler
			// both see the forced mode.
			if (versionInfo.isForce) {
				//强制更新
				mIsForce = true;
				dialog.setCancelable(false);
			}
			
			dialog.showMyDialog();
		}
	}

	public void showDownloadFileDialog(String downloadUrl) {
		if (mIsForce) {
			Activity acitivity = AppManager.getAppManager().currentActivity();
			if (acitivity == null) {
				return;
			}
			
			mDownloadDilaog = new MyDialog(acitivity)
					.setTitle(R.string.sw_update_download_now_tittle)
					.setIcon(R.drawable.dialog_title_icon)
					.setProgressLayout(null)
					.setNegativeButton(R.string.app_update_now_quit,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									AppManager.getAppManager()
											.finishAllActivity();
								}
							});

			mDownloadDilaog.create(null);
			// The progress dialog can't be closed by a tap outside it or by cancelling; the only
			// way out is the quit button.
			mDownloadDilaog.setClickDismiss(false);
			mDownloadDilaog.setCancelable(false);
			mDownloadDilaog.showMyDialog();
		}

		// The handler recomputes the same path for installation, so both places must derive it
		// from the app_name string.
		String localPath = SdLocal.getDownloadApkPath(mContext
				.getString(com.selritia.device.R.string.app_name));
		HttpRequest.downloadFile(downloadUrl, localPath,
				new HttpRequest.OnDownloadProgress() {
					@Override
					public void onProgressChanged(int value) {
						Message msg = new Message();
						msg.what = MSG_PROGRESS_CHANGED;
						msg.arg1 = value;
						// Posting through the handler moves progress handling onto the handler's
						// thread, whatever thread the download reports on.
						mProgressHandler.sendMessage(msg);
					}

					@Override
					public void onError(Exception e) {
						mProgressHandler.sendEmptyMessage(MSG_PROGRESS_ERROR);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler mProgressHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_CHANGED:
				final int value = msg.arg1;
				if (value > 0) {
					mIsDownLoad = true;
				}

				if (mIsForce) {
					// Updates are skipped while the dialog is missing or not showing, so its views
					// are never touched in that state.
					if (mDownloadDilaog != null && mDownloadDilaog.isShowing()) {
						ProgressBar progressBar = mDownloadDilaog
								.getProgressBar();
						progressBar.setMax(100);
						progressBar.setProgress(value);
						TextView progressTextView = mDownloadDilaog
								.getProgressBarTextView();
						progressTextView.setText(value + "%");
					}
				} else {
					notification.contentView.setProgressBar(R.id.progressBar,
							100, value, false);
					notification.contentView.setTextViewText(
							R.id.notification_textview, value + "%");
					// Reposting under the same id replaces the shown notification with the updated
					// remote views.
					mNotificationManager.notify(com.selritia.device.R.string.app_name, notification);
				}

				// At 100 the file goes to the installer; the notification is cancelled only in
				// non-forced mode, the only mode that creates it.
				if (value == 100) {
					// 当下载完成后，设置为 非下载标示
					mIsDownLoad = false;
					String localPath = SdLocal
							.getDownloadApkPath(mContext
									.getString(com.selritia.device.R.string.app_name));
					UtilityBase.installApk(mContext, localPath);
					if (mNotificationManager != null && !mIsForce) {
						mNotificationManager.cancel(com.selritia.device.R.string.app_name);
					}
				}
				break;
			case MSG_PROGRESS_ERROR:				
				// Clearing the flag means the busy check no longer refuses a new download.
				mIsDownLoad = false;
				UIHelper.showToast(mContext, R.string.download_apk_fail,
						17);				
				break;

			default:
				break;
			}
		}
	};

	public void showNotification(int drawable, int titleResId,
			Intent openIntent) {
		long when = System.currentTimeMillis();
		// Uses the legacy constructor with icon, ticker text and timestamp; the custom layout set
		// below replaces the default content.
		notification = new Notification(drawable, "更新 ", when);

		RemoteViews rv = new RemoteViews(mContext.getPackageName(),
				R.layout.notification_download);
		rv.setProgressBar(R.id.progressBar, 100, 0, false);
		rv.setImageViewResource(R.id.ImageView, R.drawable.new_icon);
		rv.setTextViewText(R.id.notification_textview, "0%");

		// FLAG_UPDATE_CURRENT keeps an existing PendingIntent with this request code but replaces
		// its extras with those of openIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext,
				REQUEST_CODE, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentView = rv;
		notification.contentIntent = contentIntent;

		// Shown at 0% right away; later progress updates notify with the same id and the same
		// Notification object.
		mNotificationManager.notify(titleResId, notification);
	}
}
