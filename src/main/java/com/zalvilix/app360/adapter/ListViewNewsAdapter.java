/*
 * Binds News articles to rows of the news item layout and reuses recycled rows through a holder
 * kept in each row's tag. Each row shows the title, introduction, author, a friendly publish time
 * and the comment count. It loads the picture through BitmapManager, passing a local cache path
 * named by the MD5 of the image url, a shared default bitmap and a 100 by 75 dp target size. After
 * recycle the row count drops to zero.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.app360.data.model.ImageUtil;
import com.zalvilix.app360.data.net.News;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;

import java.util.List;

/**
 * 宝典文章列表（宝典页、我的收藏）。每行的News放在标题控件的tag上，点击时从那里取回。
 */
public class ListViewNewsAdapter extends EnuoBaseAdapter {
	private Context mContext;
	private List<News> mNewsList;
	/**
	 * Decoded once in the constructor and shared by every row as the default bitmap handed to the
	 * image loader.
	 */
	private Bitmap mDefaultBitmap;
	/**
	 * Target size in pixels, worked out once from 100 by 75 dp; at density 2.0 this gives 200 by
	 * 150.
	 */
	private int mImageWidth;
	private int mImageHeight;

	/**
	 * 保留调用者的列表引用，调用者追加数据后notifyDataSetChanged即可
	 */
	public ListViewNewsAdapter(Context context, List<News> newsList) {
		this.mContext = context;
		this.mNewsList = newsList;
		mDefaultBitmap = ImageUtilBase.getBitmapByResId(context, R.drawable.icon_big_bg);
		mImageWidth = ImageUtil.dip2px(context, 100.0F);
		mImageHeight = ImageUtil.dip2px(context, 75.0F);
	}

	/**
	 * 释放本适配器持有的引用。调用者的列表不清空：替换适配器时新适配器可能还用同一个列表。
	 */
	@Override
	public void recycle() {
		// With the list nulled, getCount returns 0, so a view still attached to this adapter draws
		// no rows.
		mNewsList = null;
		mDefaultBitmap = null;
		mContext = null;
	}

	@Override
	public int getCount() {
		return mNewsList == null ? 0 : mNewsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNewsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			// Only fresh rows build a holder; a recycled row already carries one in its tag, which
			// saves the seven findViewById lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_listitem, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(R.id.news_listitem_title);
			listItemView.summary = (TextView) convertView.findViewById(R.id.news_listitem_sum_text);
			listItemView.author = (TextView) convertView.findViewById(R.id.news_listitem_author);
			listItemView.count = (TextView) convertView.findViewById(R.id.news_listitem_commentCount);
			listItemView.date = (TextView) convertView.findViewById(R.id.news_listitem_date);
			listItemView.flag = (ImageView) convertView.findViewById(R.id.news_listitem_flag);
			listItemView.image = (ImageView) convertView.findViewById(R.id.news_listitem_sum_image);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		News news = mNewsList.get(position);
		listItemView.title.setText(news.getTitle());
		// 点击时从标题控件取回News
		listItemView.title.setTag(news);
		listItemView.summary.setText(news.getIntroduction());
		listItemView.author.setText(news.getAuthor());
		listItemView.date.setText(DateUtilBase.friendly_time(news.getPubDate()));
		// Joining with an empty string turns the count into text; an int passed to setText would
		// be read as a string resource id.
		listItemView.count.setText("" + news.getCommentCount());
		listItemView.flag.setVisibility(View.VISIBLE);

		// 本地缓存文件名为图片url的MD5
		String iconPath = SdLocal.getNewsIconPath(MD5UtilBase.getMd5(news.getImage()));
		BitmapManager.getInstance().loadBitmap(news.getImage(), iconPath, listItemView.image, mDefaultBitmap,
				mImageWidth, mImageHeight, true);
		return convertView;
	}

	static class ListItemView {
		TextView title;
		TextView summary;
		TextView author;
		TextView count;
		TextView date;
		ImageView flag;
		ImageView image;
	}
}
