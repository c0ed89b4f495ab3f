/*
 * Fills the favourites table directly through MyBaodianFavorite. Then it checks that
 * BaodianFavoriteActivity lists the entries newest first, opens the tapped article, and shows the
 * empty hint when the table has none.
 */
package com.zalvilix.app360;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalvilix.app360.data.db.MyBaodianFavorite;
import com.zalvilix.app360.data.net.News;
import com.zalvilix.app360_2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaodianFavoriteActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws Exception {
		AppProcess.start();
	}

	/**
	 * Builds an encyclopedia News whose publication time grows with id, so id 2 is later than id
	 * 1. id must stay between 1 and 9, or the day part gets a third digit.
	 */
	private void save(int id, String title) {
		News news = new News();
		news.setId(id);
		news.appType = "encyclopedia";
		news.setTitle(title);
		news.setAuthor("编辑部");
		news.setIntroduction("简介");
		news.setPubDate("2024-01-0" + id + " 08:00:00");
		news.setImage("");
		MyBaodianFavorite.insertMyBaodianFavorite(app, news);
	}

	/** 收藏的文章新收藏的在前，点开进入文章详情 */
	@Test
	public void listsNewestFirstAndOpensTheArticle() {
		save(1, "糖尿病的饮食原则");
		save(2, "餐后散步的好处");
		BaodianFavoriteActivity screen = Robolectric.buildActivity(BaodianFavoriteActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.collection_listview);
		// Two entries were saved, and the one saved second, id 2, must come first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("餐后散步的好处", ((News) list.getAdapter().getItem(0)).getTitle());
		// The adapter builds the row, so the click listener gets a real view.
		View row = list.getAdapter().getView(0, null, list);
		// The listener is called directly with position 0.
		list.getOnItemClickListener().onItemClick(list, row, 0, 0);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(BaodianNewsDetail.class.getName(), detail.getComponent().getClassName());
		// The article travels as a serialized News extra under the key news.
		assertEquals(2, ((News) detail.getSerializableExtra("news")).getId());
	}

	@Test
	public void noFavouritesShowsTheHint() {
		BaodianFavoriteActivity screen = Robolectric.buildActivity(BaodianFavoriteActivity.class).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_textview).getVisibility());
	}
}
