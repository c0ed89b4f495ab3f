/*
 * Shows the stored favorite News items in a list, in the reverse of the order storage returns
 * them. It reloads them on create and on every resume, building a fresh adapter each time. The
 * empty-state tip draws an icon over a marker word inside its text. Tapping a row opens
 * BaodianNewsDetail with that News as an extra. The top bar's left button and Back both close the
 * screen with the same slide animation.
 */
package com.zalvilix.app360;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilix.app360.adapter.ListViewNewsAdapter;
import com.zalvilix.app360.data.db.MyBaodianFavorite;
import com.zalvilix.app360.data.net.News;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BaodianFavoriteActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener {

	private ListView listView;
	private TextView emptyView;
	private List<News> list;
	private ListViewNewsAdapter lvNewsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection);
		listView = (ListView) findViewById(R.id.collection_listview);
		list = new ArrayList<News>();

		TopBar customTopBar = (TopBar) findViewById(R.id.baodian_favorite);
		customTopBar.setTopbarTitle(R.string.favorite_button_text);
		customTopBar.setOnTopbarLeftButtonListener(this);
		customTopBar.setLeftButton(R.drawable.back_selector);

		emptyView = (TextView) findViewById(R.id.empty_textview);
		String fullText = getString(R.string.baodian_favorite_listview_empty_tips);
		SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
		// The marker string must occur in the tip text, because a start of -1 would make setSpan
		// throw. The span covers exactly two characters, so with start 5 the icon replaces
		// characters 5 and 6.
		int start = fullText.indexOf(getString(R.string.baodian_favorite_wuxing));
		ImageSpan take_in_icon_span = new ImageSpan(this, R.drawable.baodian_favorite);
		builder.setSpan(take_in_icon_span, start, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		emptyView.setText(builder);

		listView.setEmptyView(emptyView);

		initData();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = null;
				News news = null;
				// A row may itself be a TextView carrying the News tag; otherwise the tag is read
				// from the title TextView inside the row. A row without a tag is ignored.
				if (view instanceof TextView) {
					news = (News) view.getTag();
				} else {
					tv = (TextView) view.findViewById(R.id.news_listitem_title);
					news = (News) tv.getTag();
				}
				if (news != null) {
					Intent intent = new Intent(BaodianFavoriteActivity.this, BaodianNewsDetail.class);
					intent.putExtra("news", news);
					startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
							com.zalvilix.lib.R.anim.lib_push_left_right_out);
				}
			}
		});

	}

	@Override
	public void onResume() {
		// 初始化
		initData();
		super.onResume();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		List<News> list_temporary = MyBaodianFavorite.getMyBaodianFavorite(BaodianFavoriteActivity.this);
		// The existing list is cleared in place and refilled, so the adapter built below always
		// wraps this same list object.
		if (list != null && list.size() > 0) {
			list.clear();
		}
		if (list_temporary != null && list_temporary.size() > 0) {
			// Copies from last to first, so stored [A, B, C] is shown as C, B, A.
			for (int i = list_temporary.size() - 1; i >= 0; i--) {
				list.add(list_temporary.get(i));
			}
		}

		if (list == null) {
			list = new ArrayList<News>();
		}

		// A new adapter is set on each load instead of notifying the old one.
		lvNewsAdapter = new ListViewNewsAdapter(BaodianFavoriteActivity.this, list);

		listView.setAdapter(lvNewsAdapter);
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
