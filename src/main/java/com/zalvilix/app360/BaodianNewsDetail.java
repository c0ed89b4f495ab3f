/*
 * Shows one article. The title, author and date carried in the News extra are shown at once. The
 * detail XML is then fetched and parsed into title, author, date and body, and the body HTML is
 * loaded into a WebView. A reply that parses is written, encrypted, to a cache file named by the
 * MD5 of detailUrl. A network error or an unparseable reply makes the handler read that file back
 * and parse it instead, while the top-bar text toggles the article in the local favorites table
 * and the share button builds a share text.
 */
package com.zalvilix.app360;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalvilix.app360.core.Setting;
import com.zalvilix.app360.core.WebApi;
import com.zalvilix.app360.data.db.MyBaodianFavorite;
import com.zalvilix.app360.data.net.News;
import com.zalvilix.app360.utils.Const;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.core.AsyncRequest;
import com.zalvilix.lib.utils.FileUtilBase;
import com.zalvilix.lib.utils.LogUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.StringEncode;
import com.zalvilix.lib.utils.StringUtilBase;

import org.xmlpull.v1.XmlPullParser;

import lib.nurse.share.utils.ShareLib;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * 宝典文章详情<br/>
 * Intent参数"news"(News)：文章id及所属栏目appType，列表中已有的标题、作者、时间先行显示。<br/>
 * 详情(method=content)为XML：&lt;news&gt;&lt;title/&gt;&lt;author/&gt;&lt;pubDate/&gt;&lt;body/&gt;&lt;/news&gt;，
 * body为文章的html内容。取得的内容加密缓存，网络失败时显示缓存。右上角收藏，底部分享（分享弹窗）。
 */
public class BaodianNewsDetail extends BaseActivity implements AsyncRequest, TopBar.OnTopbarLeftButtonListener,
		TopBar.OnTopbarRightTextViewListener {
	/**
	 * Tag sent with the detail request; both callbacks treat every reply as the reply to this
	 * request.
	 */
	private final String REQUEST_NEWS_DETAIL = "request_news_detail";

	/**
	 * Success carries the parsed String array; failure carries nothing and falls back to the
	 * cache.
	 */
	private final int MSG_DETAIL_SUCCESS = 1;
	private final int MSG_DETAIL_FAIL = 2;

	private News news;
	/**
	 * Its MD5 names the cache file, so the same article maps to the same file on every visit.
	 */
	private String detailUrl;
	private TopBar topbar;
	private TextView titleTextView;
	private TextView infoTextView;
	private TextView emptyTextView;
	private WebView contentWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baodian_news_detail);
		news = (News) getIntent().getSerializableExtra("news");
		// Without a News extra there is nothing to load, so the screen closes before any view is
		// used.
		if (news == null) {
			finish();
			return;
		}
		detailUrl = Setting.getNewsDetail(news.appType, news.getId());

		topbar = (TopBar) findViewById(R.id.baodianNewsDetailTopBar);
		topbar.setTopbarTitle(R.string.baodian_news_detail_title);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setOnTopbarRightTextViewListener(this);
		// Needs topbar, set just above, and a non-null news.
		updateFavoriteText();

		titleTextView = (TextView) findViewById(R.id.baodian_news_detail_title);
		infoTextView = (TextView) findViewById(R.id.baodian_news_detail_info);
		emptyTextView = (TextView) findViewById(R.id.baodian_news_detail_empty);
		contentWebView = (WebView) findViewById(R.id.baodian_news_detail_webview);
		// Fields from the list are shown before the reply; any of them may be empty and is filled
		// later by showDetail.
		showTitle(news.getTitle(), news.getAuthor(), news.getPubDate());
		findViewById(R.id.baodian_news_detail_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});

		// The dialog stays up until the handler hides it, on success or on failure.
		showProgressDialog(false);
		WebApi.getBaodianNewsDetail(this, news.appType, news.getId(), REQUEST_NEWS_DETAIL, false);
	}

	/**
	 * 是否已收藏
	 */
	private boolean isFavorite() {
		// The article counts as a favorite when at least one row has its id; a null list counts as
		// not a favorite.
		ArrayList<News> list = MyBaodianFavorite.getMyBaodianFavorite(this, news.getId());
		return list != null && list.size() > 0;
	}

	private void updateFavoriteText() {
		// The right text names the action the next tap will take.
		topbar.setRightTextView(isFavorite() ? R.string.baodian_news_favorite_cancel : R.string.baodian_news_favorite);
	}

	private void showTitle(String title, String author, String pubDate) {
		titleTextView.setText(title == null ? "" : title);
		// Author and date are joined with two spaces, skipping whichever is empty; for example,
		// author X and date Y give "X  Y", and a date of Y alone gives "Y".
		StringBuilder sb = new StringBuilder();
		if (!StringUtilBase.stringIsEmpty(author)) {
			sb.append(author);
		}
		if (!StringUtilBase.stringIsEmpty(pubDate)) {
			if (sb.length() > 0) {
				sb.append("  ");
			}
			sb.append(pubDate);
		}
		infoTextView.setText(sb.toString());
	}

	/**
	 * 解析详情XML，返回{title, author, pubDate, body}，无news节点时返回null
	 */
	private String[] parseDetail(String xml) {
		// Empty input returns null, which makes showDetail show the empty view.
		if (StringUtilBase.stringIsEmpty(xml)) {
			return null;
		}
		String[] detail = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			// 除去非法字符
			String text = xml.replaceAll("\\p{Cntrl}", "");
			// \p{Cntrl} also matches newlines and tabs, so those are removed from the whole
			// document, body included, before parsing.
			parser.setInput(new ByteArrayInputStream(text.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// The array is created at <news>; child tags seen before it are ignored, and a
					// second <news> starts a fresh array, so the last one wins.
					if ("news".equalsIgnoreCase(name)) {
						detail = new String[4];
					} else if (detail != null) {
						if ("title".equalsIgnoreCase(name)) {
							// A tag that is missing leaves its slot null, and showDetail copes
							// with nulls.
							detail[0] = parser.nextText();
						} else if ("author".equalsIgnoreCase(name)) {
							detail[1] = parser.nextText();
						} else if ("pubDate".equalsIgnoreCase(name)) {
							detail[2] = parser.nextText();
						} else if ("body".equalsIgnoreCase(name)) {
							detail[3] = parser.nextText();
						}
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Errors are only logged; whatever was filled before the error is still returned, so a
			// cut-off reply can yield partial fields.
			LogUtilBase.LogD("BaodianNewsDetail", "parse error: " + e);
		}
		return detail;
	}

	/**
	 * 缓存的详情
	 */
	private String getCacheDetail() {
		// Reads the same MD5-named file that RequestComplete writes, which holds the encrypted
		// detail XML.
		String jsonString = StringUtilBase.getJsonDataTxt(SdLocal.getJsonUrlPath(MD5UtilBase.getMd5(detailUrl)));
		return StringEncode.decrypt(jsonString);
	}

	private void showDetail(String[] detail) {
		// No parsed detail means the WebView is hidden, the empty view is shown and a toast
		// explains it.
		if (detail == null) {
			emptyTextView.setVisibility(View.VISIBLE);
			contentWebView.setVisibility(View.GONE);
			UIHelper.showToast(this, R.string.load_baodian_fail, Gravity.BOTTOM);
			return;
		}
		// 从相册进入时只有文章id，收藏需要的标题等由详情补上
		if (StringUtilBase.stringIsEmpty(news.getTitle())) {
			news.setTitle(detail[0]);
		}
		if (StringUtilBase.stringIsEmpty(news.getAuthor())) {
			news.setAuthor(detail[1]);
		}
		if (StringUtilBase.stringIsEmpty(news.getPubDate())) {
			news.setPubDate(detail[2]);
		}
		// The header is redrawn because the fields may have just been filled from the detail.
		showTitle(news.getTitle(), news.getAuthor(), news.getPubDate());
		emptyTextView.setVisibility(View.GONE);
		contentWebView.setVisibility(View.VISIBLE);
		// With a null base URL, a missing body loads an empty page instead of showing the empty
		// view.
		contentWebView.loadDataWithBaseURL(null, detail[3] == null ? "" : detail[3], "text/html", "UTF-8", null);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DETAIL_SUCCESS:
				hideProgressDialog(false, false);
				showDetail((String[]) msg.obj);
				break;
			// Also reached when a reply arrived but did not parse, so the cached copy replaces a
			// bad reply as well as a network error.
			case MSG_DETAIL_FAIL:
				hideProgressDialog(false, false);
				// 没有网络时显示缓存
				showDetail(parseDetail(getCacheDetail()));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void RequestComplete(Object object, Object data) {
		// Data that is not a byte array leaves xml null, so parsing fails and the failure path
		// runs.
		String xml = null;
		if (data instanceof byte[]) {
			xml = StringUtilBase.bytesToString((byte[]) data);
		}
		String[] detail = parseDetail(xml);
		// Only replies that parse are cached, so a bad reply never overwrites a good cached copy.
		if (detail != null) {
			// 保存Json(加密)
			FileUtilBase.saveFile(SdLocal.getJsonUrlPath(MD5UtilBase.getMd5(detailUrl)),
					StringEncode.encrypt(xml).getBytes(), false);
			// Parsing runs in this callback, and only the parsed array is passed on to the
			// handler.
			handler.obtainMessage(MSG_DETAIL_SUCCESS, detail).sendToTarget();
		} else {
			handler.sendEmptyMessage(MSG_DETAIL_FAIL);
		}
	}

	@Override
	public void RequestError(Object object, int code, String url) {
		handler.sendEmptyMessage(MSG_DETAIL_FAIL);
	}

	/**
	 * 收藏或取消收藏
	 */
	@Override
	public void onTopbarRightTextViewSelected() {
		// The favorites table decides the action each time, then the top-bar text is refreshed to
		// match.
		if (isFavorite()) {
			MyBaodianFavorite.deleteReminder(this, news.getId());
			UIHelper.showToast(this, R.string.baodian_news_favorite_cancel_success, Gravity.BOTTOM);
		} else {
			// The News is stored as it is now, including any fields filled in by showDetail.
			MyBaodianFavorite.insertMyBaodianFavorite(this, news);
			UIHelper.showToast(this, R.string.baodian_news_favorite_success, Gravity.BOTTOM);
		}
		updateFavoriteText();
	}

	/**
	 * 分享文章：标题、简介与应用下载地址
	 */
	private void share() {
		String content = news.getTitle() == null ? "" : news.getTitle();
		if (!StringUtilBase.stringIsEmpty(news.getIntroduction())) {
			content += "：" + news.getIntroduction();
		}
		content += getString(R.string.blood_share_my_data) + Const.SCAN_CODE_DOWNLOAD_URL;
		ShareLib.Share(this, getString(R.string.blood_share), content, null, SdLocal.getCacheImageFolder() + "/shareIcon.png",
				Const.APK_DOWNLOAD_URL, 1);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
