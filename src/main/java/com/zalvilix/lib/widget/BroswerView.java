/*
 * A vertical layout holding a progress bar and a WebView, both inflated from a layout resource at
 * construction. showWebViewData enables JavaScript and installs two fresh clients on every call.
 * One keeps link navigation inside the WebView, and the other mirrors load progress onto the bar.
 * It then resets the bar and starts loading the URL.
 */
package com.zalvilix.lib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalvilix.lib.R;

/**
 * 浏览器控件：顶部进度条 + WebView
 */
public class BroswerView extends LinearLayout {

	private WebView mWebView = null;
	private ProgressBar mTopProgressBar = null;

	public BroswerView(Context context) {
		super(context);
		init(context);
	}

	public BroswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context c) {
		setOrientation(VERTICAL);
		// Inflating with this view as root attaches the layout's children directly, so the
		// findViewById calls below can find them. The layout must define the webView and
		// topProgressBar ids, or the fields stay null.
		LayoutInflater.from(c).inflate(R.layout.broswer_view, this);
		mWebView = (WebView) findViewById(R.id.webView);
		mTopProgressBar = (ProgressBar) findViewById(R.id.topProgressBar);
	}

	/**
	 * 加载并显示网页
	 * 
	 * @param url 网页地址
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void showWebViewData(String url) {
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this view, not in an outside browser.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL in this view tells the WebView that the
				// navigation has already been handled.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100, matching the max set below.
				mTopProgressBar.setProgress(newProgress);
				// The bar shows only while a page is loading.
				mTopProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		// The bar is reset before each load so that a previous page's finished state, hidden at
		// 100, does not carry over.
		mTopProgressBar.setMax(100);
		mTopProgressBar.setProgress(0);
		mTopProgressBar.setVisibility(View.VISIBLE);
		mWebView.loadUrl(url);
	}
}
