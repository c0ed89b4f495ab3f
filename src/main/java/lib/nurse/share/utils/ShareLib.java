package lib.nurse.share.utils;

import android.content.Context;

/**
 * 第三方平台分享入口
 * 
 */
public class ShareLib {

	/**
	 * 分享窗口
	 * 
	 * @param shareName 分享标题
	 * @param shareInfo 分享内容
	 * @param fname 分享图片路径
	 * @param imgPath 默认图片的保存路径
	 * @param apkDownloadUrl 应用下载地址
	 * @param flag
	 *            (0,表示医生/1,表示护士/2,表示护士(扬劝))
	 */
	public static void Share(Context currentContext, String shareName,
			String shareInfo, String fname, String imgPath, String apkDownloadUrl, int flag) {
		// Each call builds and shows a new popup. The flag is passed down unchanged to
		// ShareGridAdapter.
		PopShareShow popShareShow = new PopShareShow(currentContext, shareName,
				shareInfo, fname, imgPath, apkDownloadUrl, flag);
		popShareShow.showPopShareWindow();
	}
}
