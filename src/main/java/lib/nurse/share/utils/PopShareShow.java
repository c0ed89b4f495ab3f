/*
 * Shows the share chooser as a full-screen popup anchored at the bottom of the activity, with a
 * grid backed by ShareGridAdapter over all seven share items. The popup is held in a static field
 * so the adapter can close it after a share. Tapping the cancel button or the outer layout calls
 * dismissPopwindow, which closes the popup and clears the field.
 */
package lib.nurse.share.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalvilix.lib.share.R;

import lib.nurse.share.adapter.ShareGridAdapter;

/**
 * 分享弹出框
 */
public class PopShareShow {

	private Activity mActivity;
	private String shareName, shareInfo;
	private String shareImgPath, imgPath, apkDownloadUrl;
	/**
	 * Static, so only the latest popup can be reached; showing another one replaces this
	 * reference.
	 */
	public static PopupWindow pop = null;
	private int mFlag;

	public PopShareShow(Context context, String shareName, String shareInfo,
			String shareImgPath, String imgPath, String apkUrl, int flag) {
		// Throws ClassCastException unless the context is an Activity.
		mActivity = (Activity) context;
		this.shareName = shareName;
		this.shareInfo = shareInfo;
		this.shareImgPath = shareImgPath;
		this.imgPath = imgPath;
		this.apkDownloadUrl = apkUrl;
		mFlag = flag;
	}

	/**
	 * 显示分享弹窗
	 * 
	 */
	public void showPopShareWindow() {
		View popView = LayoutInflater.from(mActivity).inflate(
				R.layout.pop_share_window, null);
		pop = new PopupWindow(popView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		// A background drawable is set so that outside touches and the back key can dismiss the
		// focusable popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.Theme_Lib_Push_Down_Up);

		// 取消按钮
		Button btn = (Button) popView
				.findViewById(R.id.cancle_pop_share_window_button);
		btn.setOnClickListener(popListener);
		// 单击事件
		LinearLayout layout1 = (LinearLayout) popView
				.findViewById(R.id.pop_layout);
		layout1.setOnClickListener(popListener);

		GridView gridView = (GridView) popView.findViewById(R.id.share_gridview);
		// 分享内容Adapter
		gridView.setAdapter(new ShareGridAdapter(mActivity, ModelItem
				.getShareItems(), shareName, shareInfo, shareImgPath,
				imgPath, apkDownloadUrl, mFlag));

		// Anchored at the bottom with zero offsets; at full-parent size it covers the whole
		// window.
		pop.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 取消弹窗
	 */
	private View.OnClickListener popListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismissPopwindow();
		}
	};

	public void dismissPopwindow() {
		if (null != pop && pop.isShowing()) {
			pop.dismiss();
			pop = null;
		}
	}
}
