/*
 * Goes from the home screen's health tab into BaodianNewsDetail and on to BaodianFavoriteActivity.
 * It checks the article text from StubServer, the share popup, adding and removing favourites, and
 * the banner. Each test logs in as uid 1001. openFromHealthTab waits for the list to fill from the
 * server, clicks a row, builds the detail screen from the started intent, and waits until the web
 * view has loaded the body, so callers get a ready page.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.data.net.News;
import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 健康页的资讯：轮播与列表来自服务器，点开文章显示服务器的正文，收藏后在“我的收藏”里再打开，分享走分享弹窗 */
@RunWith(RobolectricTestRunner.class)
public class BaodianNewsDetailTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
		AppProcess.login("1001");
	}

	/** 健康页资讯列表第 position 行点开的文章详情（已载入正文） */
	private BaodianNewsDetail openFromHealthTab(int position) throws Exception {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.index_btn_01_index).performClick();
		ListView list = (ListView) home.findViewById(R.id.index_health_listview);
		// The adapter can be null until the first response arrives, so it is checked before its
		// count.
		AppProcess.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// A row built by the adapter is passed as the clicked view, with the position also used as
		// the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(BaodianNewsDetail.class.getName(), intent.getComponent().getClassName());
		// Building from the intent the home screen started hands the same news extra to the detail
		// screen.
		BaodianNewsDetail detail = Robolectric.buildActivity(BaodianNewsDetail.class, intent).setup().get();
		WebView page = (WebView) detail.findViewById(R.id.baodian_news_detail_webview);
		// The detail screen shows the server's text through loadDataWithBaseURL, so a recorded
		// call means the body is in place.
		AppProcess.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		return detail;
	}

	@Test
	public void newsOpensWithServerTextIsSharedAndReopensFromFavourites() throws Exception {
		// Row 1 is the article with id 2, which is checked again when it is reopened from
		// favourites.
		BaodianNewsDetail detail = openFromHealthTab(1);
		assertEquals("空腹血糖多少算正常", ((TextView) detail.findViewById(R.id.baodian_news_detail_title)).getText().toString());
		WebView page = (WebView) detail.findViewById(R.id.baodian_news_detail_webview);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("空腹血糖 3.9～6.1 mmol/L 为正常。"));

		detail.findViewById(R.id.baodian_news_detail_share).performClick();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		// Dismissing the popup keeps it from covering the clicks that follow.
		shadowOf(app).getLatestPopupWindow().dismiss();

		// The same top-bar view toggles the favourite. After one click, its label changes to the
		// cancel text.
		detail.findViewById(R.id.topbarRightTV).performClick();
		assertEquals(app.getString(R.string.baodian_news_favorite_cancel), ((TextView) detail.findViewById(R.id.topbarRightTV)).getText().toString());
		// A new favourites screen reads the table again and must find just this one entry.
		BaodianFavoriteActivity favourites = Robolectric.buildActivity(BaodianFavoriteActivity.class).setup().get();
		ListView list = (ListView) favourites.findViewById(R.id.collection_listview);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		News again = (News) shadowOf(app).getNextStartedActivity().getSerializableExtra("news");
		assertEquals(2, again.getId());
		// appType must survive the trip through the favourites table as well as the id.
		assertEquals("encyclopedia", again.appType);
	}

	@Test
	public void removingTheFavouriteTakesItOffTheList() throws Exception {
		BaodianNewsDetail detail = openFromHealthTab(0);
		View favourite = detail.findViewById(R.id.topbarRightTV);
		favourite.performClick();
		// The second click removes what the first added, leaving the label back at the favourite
		// text and the table empty.
		favourite.performClick();
		assertEquals(app.getString(R.string.baodian_news_favorite), ((TextView) favourite).getText().toString());
		BaodianFavoriteActivity favourites = Robolectric.buildActivity(BaodianFavoriteActivity.class).setup().get();
		assertEquals(0, ((ListView) favourites.findViewById(R.id.collection_listview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.empty_textview).getVisibility());
	}

	/** 轮播显示服务器的轮播文章，4 秒后翻到下一篇，点开的是正显示的那篇 */
	@Test
	public void bannerShowsServerItemsAdvancesAndOpensTheShownOne() throws Exception {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.findViewById(R.id.index_btn_01_index).performClick();
		TextView caption = (TextView) home.findViewById(R.id.banner_commen_text_tittle);
		AppProcess.waitFor(() -> "糖尿病的早期信号".equals(caption.getText().toString()));
		// Waiting for the first caption and then the second shows the banner moved on by itself,
		// with no swipe.
		AppProcess.waitFor(() -> "空腹血糖多少算正常".equals(caption.getText().toString()));
		ViewPager pager = (ViewPager) home.findViewById(R.id.banner_commen_viewpager);
		// The pager can hold several pages as children. The page tagged 2 is the one clicked,
		// matching the article id checked below.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (Integer.valueOf(2).equals(pager.getChildAt(i).getTag())) {
				pager.getChildAt(i).performClick();
			}
		}
		assertEquals(2, ((News) shadowOf(app).getNextStartedActivity().getSerializableExtra("news")).getId());
	}
}
