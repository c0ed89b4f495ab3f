// Stand-in for ShareSDK 2.x cn.sharesdk.framework.Platform (Mob share service). A stand-in cannot send
// anything to the named platform, so share() never reports success: like the real SDK it answers later,
// on the main thread, through the listener set by then, and the answer is onError with a Throwable that
// says which platform and what content could not be sent.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	/** 分享动作的编号，随回调交给监听者 */
	private static final int ACTION_SHARE = 9;

	private final String mName;
	private PlatformActionListener mListener;

	Platform(String name) {
		this.mName = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.mListener = listener;
	}

	public void share(final ShareParams params) {
		final String what = describe(params);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onError(Platform.this, ACTION_SHARE,
							new Throwable("Share stand-in: nothing can be sent to " + mName + " (" + what + ")"));
				}
			}
		});
	}

	private static String describe(ShareParams params) {
		if (params == null) {
			return "no share params";
		}
		return "type " + params.mShareType + ", title " + params.mTitle + ", text " + params.mText
				+ ", image " + (params.mImagePath != null ? params.mImagePath : params.mImageUrl)
				+ ", url " + (params.mUrl != null ? params.mUrl : params.mTitleUrl)
				+ ", site " + params.mSiteUrl + ", address " + params.mAddress;
	}

	public static class ShareParams {

		private String mTitle;
		private String mText;
		private String mImagePath;
		private String mImageUrl;
		private String mTitleUrl;
		private String mSiteUrl;
		private String mUrl;
		private String mAddress;
		private int mShareType;

		public void setTitle(String title) {
			this.mTitle = title;
		}

		public void setText(String text) {
			this.mText = text;
		}

		public void setImagePath(String imagePath) {
			this.mImagePath = imagePath;
		}

		public void setImageUrl(String imageUrl) {
			this.mImageUrl = imageUrl;
		}

		public void setTitleUrl(String titleUrl) {
			this.mTitleUrl = titleUrl;
		}

		public void setSiteUrl(String siteUrl) {
			this.mSiteUrl = siteUrl;
		}

		public void setUrl(String url) {
			this.mUrl = url;
		}

		public void setAddress(String address) {
			this.mAddress = address;
		}

		public void setShareType(int shareType) {
			this.mShareType = shareType;
		}
	}
}
