/*
 * Feeds the share-target grid of the popup and runs the chosen share. Each cell is bound from a
 * ModelItem, and its click tag holds a ShareType ordinal that shareItem maps back to a channel.
 * SMS, mail and the other-app choice go straight to ShareUtil, while QQ, Qzone, WeChat and Moments
 * first check that the client app is installed and show a toast if it is not. After each choice
 * the static popup in PopShareShow is dismissed and the optional finish listener is called. The
 * constructor also writes the download URL into the static Const.apkDownloadUrl, which most share
 * branches read.
 */
package lib.nurse.share.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.lib.share.R;
import com.tencent.connect.share.QQShare;

import java.io.File;
import java.util.ArrayList;

import lib.nurse.share.model.Const;
import lib.nurse.share.model.MobileType;
import lib.nurse.share.model.ShareType;
import lib.nurse.share.utils.ModelItem;
import lib.nurse.share.utils.PopShareShow;
import lib.nurse.share.utils.ShareUtil;

/**
 * 分享方式列表的适配器
 */
@SuppressLint("DefaultLocale")
public class ShareGridAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater = null;
	private Activity mActivity = null;
	private ArrayList<ModelItem> arrayList = null;
	private String shareName, shareInfo;
	private String shareImgPath, imagePath, apkDownloadUrl;
	private ShareFinishListener mShareFinishListener = null;
	/**
	 * Per ShareLib's doc, 0 means the doctor variant; here 0 makes SMS, mail, WeChat and Moments
	 * carry the download URL and picks ico_enuodoc as the fallback icon.
	 */
	private int mFlag;

	public ShareGridAdapter(Activity activity, ArrayList<ModelItem> arrayList,
			String shareName, String shareInfo, String shareImgPath,
			String imgPath, String downloadUrl, int flag) {
		this.mActivity = activity;
		this.layoutInflater = LayoutInflater.from(mActivity);
		this.arrayList = arrayList;
		this.shareName = shareName;
		this.shareInfo = shareInfo;
		this.shareImgPath = shareImgPath;
		this.imagePath = imgPath;
		this.apkDownloadUrl = downloadUrl;
		// The field is global, so the most recently built adapter sets the URL that the SMS, mail,
		// WeChat and Moments branches read.
		Const.apkDownloadUrl = downloadUrl;
		mFlag = flag;
	}

	@Override
	public int getCount() {
		int size = 0;
		if (arrayList != null && arrayList.size() > 0) {
			size = arrayList.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed, not the ModelItem; code that needs the item must read the
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View all = null;
		if (arrayList != null && arrayList.size() != 0) {
			if (convertView == null) {
				all = layoutInflater.inflate(R.layout.popou_window_share_item,
						null);
				ViewHolder holder = new ViewHolder();
				holder.shareItemLayout = (FrameLayout) all
						.findViewById(R.id.framelayout);
				holder.name = (TextView) all.findViewById(R.id.share_tv);
				holder.imageView = (ImageView) all
						.findViewById(R.id.share_img);
				all.setTag(holder);
			} else {
				all = convertView;
			}
			// The holder is read back from the tag on both paths, so a recycled cell is re-bound
			// with the item at the current position.
			ViewHolder holder = (ViewHolder) all.getTag();
			ModelItem model = arrayList.get(position);
			holder.name.setText(model.resName);
			holder.imageView.setBackgroundResource(model.resIcon);
			// The tag carries the ShareType ordinal, and the click handler reads it from the
			// clicked view, so a recycled cell shares the item last bound to it.
			holder.shareItemLayout.setTag(model.flagId);
			holder.shareItemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int serviceId = (Integer) v.getTag();
					// Relies on ModelItem storing ordinal(); for example, flagId 4 maps back to
					// SHARE_QZONE.
					ShareType type = ShareType.values()[serviceId];
					shareItem(type);
				}
			});
		}
		return all;
	}

	private void shareItem(ShareType type) {
		switch (type) {
		case SHARE_SMS:
			if (mFlag == 0) {
				// The append changes the field, so any later share from this adapter sees the
				// longer text.
				shareInfo += Const.apkDownloadUrl;		
			}
			ShareUtil.shareSMS(mActivity, shareName, shareInfo, shareImgPath);
			break;
		case SHARE_EMAIL:
			if (mFlag == 0) {
				shareInfo += Const.apkDownloadUrl;
			}
			ShareUtil.shareMail(mActivity, shareName, shareInfo, shareImgPath);
			break;
		case SHARE_QQ:

		// SHARE_QQ falls through so QQ and Qzone share one installed-app check and are split again
		// by type below.
		case SHARE_QZONE:
			boolean isInstallQQ = isInstallWx(Const.QQ_PACKAGE_NAME);
			if (isInstallQQ) {
				if (type == ShareType.SHARE_QQ) {
					QQShare qqShare = ShareUtil.QShareInit(mActivity, mFlag);
					// Without a caller image, QQ gets the fallback file from shareImgPath()
					// through shareQQ; with one, it goes through qqShare as an image share.
					if (shareImgPath == null) {
						shareImgPath = shareImgPath();
						new ShareUtil(mActivity).shareQQ(shareName, shareInfo,
								shareImgPath);
					} else {
						new ShareUtil(mActivity).qqShare(qqShare,
								Const.QQ_IMAGE_TYPE, shareName,
								shareInfo, shareImgPath);
					}
				} else if (type == ShareType.SHARE_QZONE) {
					if (shareImgPath == null) {
						shareImgPath = shareImgPath();
					}
					// When ShareUtil reports MOBILE_ENUO_CT, Qzone is sent through the plain QQ
					// share instead.
					if (ShareUtil.getMobileType() == MobileType.MOBILE_ENUO_CT) {
						new ShareUtil(mActivity).shareQQ(shareName, shareInfo,
								shareImgPath);
					} else {
						new ShareUtil(mActivity).shareQzone(shareName,
								shareInfo, shareImgPath);
					}
				}
			} else {
				showDialog(R.string.share_QQ_reminder_message);
			}
			break;
		case SHARE_WECHAT:

		case SHARE_MOMENTS:
			boolean isInstallWx = isInstallWx(Const.WX_PACKAGE_NAME);
			if (isInstallWx) {
				if (type == ShareType.SHARE_WECHAT) {
					if (mFlag == 0) {
						new ShareUtil(mActivity).shareWechat(shareName,
								shareInfo, shareImgPath,
								Const.apkDownloadUrl, mFlag);
					} else {
						new ShareUtil(mActivity).shareWechat(shareName,
								shareInfo, shareImgPath, null, mFlag);
					}
				} else if (type == ShareType.SHARE_MOMENTS) {
					if (mFlag == 0) {
						// With flag 0 the info is folded into the title for Moments; for example,
						// title "A" and info "B" become "A,B".
						shareName = shareName + "," + shareInfo;
						new ShareUtil(mActivity).shareMoments(shareName,
								shareInfo, shareImgPath, Const.apkDownloadUrl, mFlag);
					} else {
						new ShareUtil(mActivity).shareMoments(shareName,
								shareInfo, shareImgPath, null, mFlag);
					}
				}
			} else {
				showDialog(R.string.share_wx_reminder_message);
			}
			break;
		case SHARE_OTHER:
			String content;
			// This branch takes the URL from this adapter's own field rather than Const, and
			// appends nothing when it is null or empty.
			if (apkDownloadUrl != null && apkDownloadUrl.length() > 0) {
				content = apkDownloadUrl;
			} else {
				content = "";
			}
			ShareUtil.share(mActivity, shareName, shareInfo + content,
					shareImgPath);
			break;
		default:
			break;
		}

		// Runs after every branch, including when QQ or WeChat is missing, so the listener
		// receives true even when only a toast was shown.
		cancelPopWindow();
		if (mShareFinishListener != null) {// 通知分享完成
			mShareFinishListener.shareFinish(true);
		}
	}

	/**
	 * 判断手机是否安装了指定的应用(QQ或微信)
	 */
	private boolean isInstallWx(String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, and the catch
			// turns that into false.
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 分享时缩略图为空情况
	 * 
	 */
	private String shareImgPath() {
		// Returns imagePath unchanged. If it is a usable path with no file there yet, the
		// flag-dependent app icon is first saved to it at medium quality (75).
		String filePath = imagePath;
		Bitmap decodeResource = null;
		if (mFlag == 0) {
			decodeResource = BitmapFactory.decodeResource(
					mActivity.getResources(), R.drawable.ico_enuodoc);
		} else {
			decodeResource = BitmapFactory.decodeResource(
					mActivity.getResources(), R.drawable.new_icon);
		}
		// The literal string "null" counts as no path, so nothing is saved and that value is
		// returned as is.
		if (filePath != null && filePath.length() > 0
				&& !filePath.equals("") && !filePath.equals("null")) {
			File file = new File(filePath);
			if (!file.exists()) {
				ShareUtil.SaveImage(decodeResource, filePath, Const.IMAGE_QUALITY_MEDIUM);
			}
		}
		return filePath;
	}

	private void cancelPopWindow() {
		// Reads the static popup that PopShareShow sets; unlike dismissPopwindow, this leaves the
		// static field pointing at the dismissed window.
		PopupWindow pop = PopShareShow.pop;
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * 提示信息
	 */
	private void showDialog(int reminderInfo) {
		Toast.makeText(mActivity, reminderInfo, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Cached views of one grid cell, kept as the cell view's tag.
	 */
	static class ViewHolder {
		FrameLayout shareItemLayout;
		ImageView imageView;
		TextView name;
	}

	public void setShareFinishListener(ShareFinishListener listener) {
		this.mShareFinishListener = listener;
	}

	/**
	 * Receives the share result; shareItem always passes true.
	 */
	public interface ShareFinishListener {
		public abstract void shareFinish(boolean isFinished);
	}
}
