/*
 * Builds the grid entries from three parallel arrays of label, icon and ShareType, zipped by index
 * into ModelItems whose flagId is the enum ordinal. getShareItems gives all seven channels, and
 * getInviteShareItems gives only QQ, Qzone, WeChat and Moments.
 */
package lib.nurse.share.utils;

import com.zalvilix.lib.share.R;

import java.util.ArrayList;

import lib.nurse.share.model.ShareType;

/**
 * 分享的类型数据封装
 */
public class ModelItem {
	/**
	 * ShareType ordinal, which the adapter decodes through ShareType.values().
	 */
	public int flagId;
	public int resName;
	public int resIcon;

	public static ArrayList<ModelItem> getShareItems() {
		ArrayList<ModelItem> list = new ArrayList<ModelItem>();
		int[] nameRid = { R.string.share_SMS, R.string.share_Email,
				R.string.share_QQ, R.string.share_Qzone, R.string.share_WeChat,
				R.string.share_Moments, R.string.share_Other };
		int[] iconRid = { R.drawable.share_image_dx, R.drawable.share_image_email,
				R.drawable.share_image_qq, R.drawable.share_image_qq_zone,
				R.drawable.share_image_weixin, R.drawable.share_image_friend,
				R.drawable.share_image_other };
		ShareType[] shareType = { ShareType.SHARE_SMS, ShareType.SHARE_EMAIL,
				ShareType.SHARE_QQ, ShareType.SHARE_QZONE,
				ShareType.SHARE_WECHAT, ShareType.SHARE_MOMENTS,
				ShareType.SHARE_OTHER };

		// The loop runs over nameRid's length, so the three arrays must keep the same length and
		// order; index 3, for example, pairs the Qzone label, the Qzone icon and SHARE_QZONE.
		for (int i = 0; i < nameRid.length; i++) {
			ModelItem item = new ModelItem();
			item.resName = nameRid[i];
			item.resIcon = iconRid[i];
			item.flagId = shareType[i].ordinal();
			list.add(item);
		}
		return list;
	}

	public static ArrayList<ModelItem> getInviteShareItems() {
		ArrayList<ModelItem> list = new ArrayList<ModelItem>();
		int[] nameRidinvite = { R.string.share_QQ, R.string.share_Qzone,
				R.string.share_WeChat, R.string.share_Moments };
		int[] iconRidinvite = { R.drawable.share_image_qq, R.drawable.share_image_qq_zone,
				R.drawable.share_image_weixin, R.drawable.share_image_friend };
		ShareType[] shareTypeinvite = { ShareType.SHARE_QQ,
				ShareType.SHARE_QZONE, ShareType.SHARE_WECHAT,
				ShareType.SHARE_MOMENTS };
		for (int i = 0; i < nameRidinvite.length; i++) {
			ModelItem item = new ModelItem();
			item.resName = nameRidinvite[i];
			item.resIcon = iconRidinvite[i];
			item.flagId = shareTypeinvite[i].ordinal();
			list.add(item);
		}
		return list;
	}

}
