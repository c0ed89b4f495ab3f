/*
 * Shows a WebView's loading progress on a progress bar, hides the bar at 100, and shows it again
 * when a later load reports less than 100.
 */
package com.zalvilix.app360.fragment;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 网页加载进度显示在进度条上，加载完成(100)时隐藏进度条
 */
public class MyWebChromeClient extends WebChromeClient {
	private ProgressBar bar;

	/**
	 * context只为与调用处一致，进度显示不需要它
	 */
	public MyWebChromeClient(ProgressBar bar, Context context) {
		this.bar = bar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			bar.setVisibility(View.GONE);
		} else {
			if (View.GONE == bar.getVisibility()) {
				bar.setVisibility(View.VISIBLE);
			}
			bar.setProgress(newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}
}
