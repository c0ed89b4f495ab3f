/*
 * Shows an image banner that pages through a list of gallery items, with one dot per page, the
 * current item's description as a title, and a background thread that advances the page every four
 * seconds. Data flows in through addDate, which stores the list and page count and then lets init
 * build the page views and the pager adapter. The adapter reports page changes back through
 * onPageChange2, which updates currentPage, the dots and the title. myOnResume and myOnPause start
 * and stop the auto-advance loop through the shared state flag.
 */
package com.zalvilix.app360.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.BaodianNewsDetail;
import com.zalvilix.app360.data.model.ImageUtil;
import com.zalvilix.app360.data.net.BaoDianGallery;
import com.zalvilix.app360.data.net.News;
import com.zalvilix.app360.widget.ImageViewAsyncTask;
import com.zalvilix.app360_2.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class CommonBannerView extends LinearLayout implements MyPagerAdapter.ViewPagerChangeCallback {
	private ViewPager pager;
	private MyPagerAdapter pagerAdapter;
	private List<Object> pagesList = new ArrayList<Object>();
	private TextView tvTittle;
	private LinearLayout layout;
	private Context context;
	private ImageView[] imgDots;
	/**
	 * Page count from the last addDate; it starts at 1, so the banner is treated as single-page
	 * until data arrives.
	 */
	private int num = 1;
	/**
	 * Last position reported by the adapter; the handler and the click listener both read it.
	 */
	private int currentPage;
	private Thread thread;
	private Handler handler;
	/**
	 * Loop condition for the auto-advance thread, which checks it after each four-second wait.
	 */
	private boolean state = false;

	/**
	 * Shared scratch field, overwritten by each pass of the page-building loop and by each click.
	 */
	private BaoDianGallery bdg;

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	public String pageType = "encyclopedia";

	public CommonBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Casting here means a context that is not an Activity fails at construction with
		// ClassCastException.
		this.activity = (Activity) context;
		/** initializing ViewPager */
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.banner_commen, this);
		pager = (ViewPager) findViewById(R.id.banner_commen_viewpager);
		layout = (LinearLayout) findViewById(R.id.banner_commen_layout_dots);
		tvTittle = (TextView) findViewById(R.id.banner_commen_text_tittle);
		// Marks the banner as running before any data exists; the auto-advance thread itself is
		// first created in init.
		myOnResume();
	}

	/**
	 * Only the two-argument constructor inflates the layout and finds the pager, dots and title
	 * views, so with this one they stay null.
	 */
	public CommonBannerView(Context context) {
		super(context);
	}

	public CommonBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
	}

	public boolean isState() {
		return state;
	}

	/**
	 * The list must hold BaoDianGallery objects, because init and setCurTittle cast each entry to
	 * that type.
	 */
	public void addDate(List<Object> pagesList) {
		this.pagesList = pagesList;
		num = pagesList.size();
		init();
	}

	@SuppressLint({ "HandlerLeak", "NewApi" })
	private void init() {
		// Auto-advance, dots and real pages are set up only for two or more items; an empty or
		// one-item list takes the placeholder branch.
		if (num > 1) {
			setPageDots(num);
			layout.setVisibility(View.VISIBLE);

			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// currentPage only grows. Every reader reduces it with % num. With two pages the
					// adapter has only two positions, so the next one wraps to 0.
					if (num > 1)
						pager.setCurrentItem(++currentPage % pagerAdapter.getCount(), true);
				}
			};

			// Only the first init creates the thread; later calls to addDate reuse it.
			if (thread == null) {
				thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// advance the banner every 4 seconds while running
						while (state) {
							try {
								Thread.sleep(4000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Handler messages run on the thread that created the handler, so the
							// page change happens there, not on this worker.
							handler.sendEmptyMessage(0);
						}
					}
				});
				thread.start();
			}

			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_big_bg).cacheInMemory()
					.cacheOnDisc().build();
			this.imageLoader = ImageLoader.getInstance();
			this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));

			/** initializing list of view */
			ArrayList<View> views = new ArrayList<View>();
			for (int j = 0; j < pagesList.size(); j++) {
				// Used only to fill this page; the click listener looks up its item again when it
				// fires.
				bdg = (BaoDianGallery) pagesList.get(j);
				final ImageView imgDot = new ImageView(context);
				imgDot.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				imgDot.setBackground(getResources().getDrawable(R.drawable.icon_big_bg));
				imgDot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						News newitem = new News();
						// The item is chosen from the page currently on screen, not from j; with 3
						// items and currentPage 7, it opens item 1.
						bdg = (BaoDianGallery) pagesList.get(currentPage % num);
						newitem.setId(bdg.getId());
						newitem.setTitle(bdg.getDescription());
						newitem.setImage(bdg.getPath());
						newitem.setPubDate(bdg.getPubDate());
						newitem.setAuthor(bdg.getAuthor());
						newitem.setIntroduction(bdg.getIntroduction());
						newitem.appType = pageType;

						Intent intent = new Intent(context, BaodianNewsDetail.class);
						intent.putExtra("news", newitem);
						goActivity(intent);
					}
				});
				imgDot.setTag(bdg.getId());
				// A null or empty path gets the stub drawable; any other path is first decoded as
				// a 100 by 100 sampled bitmap.
				if(bdg.getPath()!=null){
					if (bdg.getPath().equals("")) {
						imgDot.setImageResource(R.drawable.icon_big_bg);
					}else{
						Bitmap bitmap = ImageUtil.decodeSampledBitmapFromResource(bdg.getPath(),100,100);
						imgDot.setImageBitmap(bitmap);
					}
				}else{
					imgDot.setImageResource(R.drawable.icon_big_bg);
				}
				String url = bdg.getPath();
				// Runs even when the path is null or empty.
				new ImageViewAsyncTask(imgDot, true).execute(url);
				views.add(imgDot);
			}
			
			
			pagerAdapter = new MyPagerAdapter(pager, views, this);
			/** set pagerAdapter to show viewPager */
			pager.setAdapter(pagerAdapter);
		} else {
			// No dots are shown, and three blank placeholder pages stand in for the data.
			layout.setVisibility(View.GONE);
			ImageView imgDot = new ImageView(context);
			imgDot.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			imgDot.setBackground(getResources().getDrawable(R.drawable.icon_big_bg));
			ImageView imgDot2 = new ImageView(context);
			imgDot2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			imgDot2.setBackground(getResources().getDrawable(R.drawable.icon_big_bg));
			ImageView imgDot3 = new ImageView(context);
			imgDot3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			imgDot3.setBackground(getResources().getDrawable(R.drawable.icon_big_bg));
			ArrayList<View> views = new ArrayList<View>();
			views.add(imgDot);
			views.add(imgDot2);
			views.add(imgDot3);
			pagerAdapter = new MyPagerAdapter(pager, views, this);
			/** set pagerAdapter to show viewPager */
			pager.setAdapter(pagerAdapter);
		}
	}


	
	/**
	 * A Java Thread can run only once, so a loop that has ended after a pause is replaced with a
	 * new Thread before it is started.
	 */
	public void myOnResume() {
		state = true;
		if (pager != null) {
			if (thread != null && thread.getState() == Thread.State.TERMINATED) {
				thread = new Thread(new Runnable() {

					@Override
					public void run() {
						while (state) {
							try {
								Thread.sleep(4000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(0);
						}
					}
				});
				try {
					// Skips start when the loop is still sleeping, for example after a quick pause
					// and resume within four seconds.
					if (!thread.isAlive()) {
						thread.start();
					}
				} catch (Exception e) {
				}
			} else {
				try {
					if (!thread.isAlive()) {
						thread.start();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The loop stops after its current sleep, so one more page advance can still happen.
	 */
	public void myOnPause() {
		state = false;
	}

	/**
	 * imageLoader is only set when init ran with two or more items.
	 */
	public void myOnStop() {
		if (imageLoader != null) {
			imageLoader.stop();
		}
	}

	/**
	 * Dots are laid out right-aligned with 5 pixels of horizontal padding, and the first dot and
	 * title start out selected.
	 */
	private void setPageDots(int pageNumber) {
		layout.setGravity(Gravity.RIGHT);
		layout.removeAllViews();
		imgDots = new ImageView[pageNumber];
		for (int i = 0; i < pageNumber; i++) {
			final ImageView imgDot = new ImageView(context);
			imgDot.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			imgDot.setPadding(5, 0, 5, 0);
			imgDots[i] = imgDot;
			layout.addView(imgDots[i]);
		}
		setCurPageDot(0);
		setCurTittle(0);
	}

	private void setCurPageDot(int index) {
		// Loops over num, so imgDots must have been built with the same count by setPageDots.
		for (int i = 0; i < num; i++) {
			if (index == i) {
				imgDots[i].setImageResource(R.drawable.gallery_circle_selected);
			} else {
				imgDots[i].setImageResource(R.drawable.gallery_circle_default);
			}
		}

	}

	private void setCurTittle(int index) {
		BaoDianGallery bTittle = (BaoDianGallery) pagesList.get(index);
		tvTittle.setText(bTittle.getDescription());
	}

	@Override
	public void onPageChange2(int position) {
		// Single-item banners ignore page changes. With 3 items and position 5, dot and title
		// index 2 are selected.
		if (num > 1) {
			currentPage = position;
			setCurPageDot(position % num);
			setCurTittle(position % num);
		}
	}


	/**
	 * The context is cast again here to apply the slide-left transition after starting the screen.
	 */
	protected void goActivity(Intent intent) {
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	
	Activity activity;
	
	
	/**
	 * Scales each axis on its own, so the aspect ratio can change: 200 by 100 scaled to 100 by 100
	 * uses factors 0.5 and 1.0.
	 */
	private static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {

		int width = bm.getWidth();
		int height = bm.getHeight();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

}
