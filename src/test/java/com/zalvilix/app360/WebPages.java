/*
 * Loads the URL a WebView last asked for over HttpURLConnection and replays the page callbacks
 * into the app's own clients. load and tap share no state beyond the shadow's last loaded URL. tap
 * finds a link in HTML that load returned and lets the app's client decide on it. It loads again
 * only if the client changed that URL.
 */
package com.zalvilix.app360;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric 的 WebView 不取网页也不回调：测试用这里代替浏览器内核，
 * 取来网页正在显示的网址（经 HTTP 代理到替身服务器），再照内核的做法回调应用自己的 WebViewClient / WebChromeClient。
 */
public final class WebPages {

	/** 载入网页控件最近要显示的网址：成功时回调载入完成并返回 HTML，失败时回调 onReceivedError 并返回 null */
	public static String load(WebView view) {
		ShadowWebView web = shadowOf(view);
		String url = web.getLastLoadedUrl();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status of 400 or above becomes an IOException, so the error branch handles it
			// like a failed connection.
			if (connection.getResponseCode() >= 400) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			try (InputStream in = connection.getInputStream()) {
				String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				// onPageStarted is sent only after the whole body has been read, so a read failure
				// reports just the error and never a started page.
				web.getWebViewClient().onPageStarted(view, url, null);
				if (web.getWebChromeClient() != null) {
					web.getWebChromeClient().onProgressChanged(view, 100);
				}
				web.getWebViewClient().onPageFinished(view, url);
				return html;
			}
		} catch (IOException e) {
			// ERROR_CONNECT is reported for every failure, HTTP errors included, and
			// String.valueOf turns a null message into "null" instead of throwing.
			web.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, String.valueOf(e.getMessage()), url);
			return null;
		}
	}

	/** 像用户点了网页 html 里文字为 text 的链接：交给应用的 WebViewClient；它载入了新网址就载入，返回新网页（没有换页时仍是 html） */
	public static String tap(WebView view, String html, String text) {
		// The pattern needs exactly <a href="...">text</a> with no other attributes; the text is
		// quoted, so characters such as ( or . match literally.
		Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(html);
		if (!m.find()) {
			throw new IllegalStateException("网页上没有链接 " + text);
		}
		String before = shadowOf(view).getLastLoadedUrl();
		// &amp; in the attribute is unescaped so the client sees the URL a browser would pass.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, m.group(1).replace("&amp;", "&"));
		// If the client did not load anything new, for example by returning true without loading,
		// the same html comes back.
		return before.equals(shadowOf(view).getLastLoadedUrl()) ? html : load(view);
	}
}
