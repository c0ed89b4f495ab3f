/*
 * Puts a header above and a footer below one scrolling child (a list-type AdapterView or a
 * ScrollView), and moves both with one value: the header's top margin. onInterceptTouchEvent takes
 * over a vertical drag once isRefreshViewScroll finds the content at its top (finger moving down)
 * or its bottom (finger moving up) with a matching listener set. onTouchEvent then shifts the
 * margin through changingHeaderViewTopMargin and swaps the label and arrow as thresholds are
 * crossed. On release the margin either locks open and the listener fires, or springs back to
 * -mHeaderViewHeight. No new pull starts until the caller calls the matching complete method.
 */
package com.zalvilix.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvilix.lib.R;

/**
 * 下拉刷新、上拉加载更多的容器
 * 
 * 包住一个AdapterView或ScrollView：内容在顶部时下拉出现头部，松开后回调OnHeaderRefreshListener；
 * 内容在底部时上拉出现底部，松开后回调OnFooterRefreshListener。调用方加载完后调用onHeaderRefreshComplete()/
 * onFooterRefreshComplete()收起。
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * 下拉刷新监听
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * 上拉加载监听
	 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * Values 2 to 4 go only in mHeaderState and mFooterState; the values -1 to 1 below go only in
	 * mPullState.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	private static final int PULL_NONE_STATE = -1;
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;
	/**
	 * The header or footer follows the finger at this fraction of the distance moved.
	 */
	private static final float FRICTION = 0.3f;

	private View mHeaderView;
	private View mFooterView;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	/**
	 * Measured once when each view is added; they set every margin limit: header hidden at
	 * -mHeaderViewHeight, footer fully shown at -(mHeaderViewHeight + mFooterViewHeight).
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private ImageView mHeaderImageView;
	private ImageView mFooterImageView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private TextView mHeaderUpdateTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	/**
	 * Direction of the drag in progress, chosen by isRefreshViewScroll and cleared on up or
	 * cancel; while it is PULL_NONE_STATE, moves change nothing.
	 */
	private int mPullState = PULL_NONE_STATE;
	private int mLastMotionY;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		addHeaderView();
	}

	/**
	 * The header goes first, above the children from the layout, and is pushed out of sight by a
	 * negative top margin of its own height.
	 */
	private void addHeaderView() {
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.pull_refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		measureView(mHeaderView);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		// Example: a header measured at 60 px gets topMargin -60, so its bottom edge sits at the
		// container's top and the content starts at y 0.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, params);
	}

	/**
	 * The footer goes last, below the content, where it shows only while the header margin pulls
	 * everything up.
	 */
	private void addFooterView() {
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.pull_refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		measureView(mFooterView);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children are added, so the footer lands after them and the content
		// scan can see them; an instance that is never inflated from XML gets neither.
		addFooterView();
		initContentAdapterView();
	}

	/**
	 * Finds the scrolling child that decides when a pull may start.
	 */
	private void initContentAdapterView() {
		// Every child is checked; if several children are of one kind, the last one is kept, and
		// both fields may be set at once.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
			} else if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
			}
		}
	}

	/**
	 * Measures a view before it is laid out, so its height is known up front; width is unbounded,
	 * and the height is exact only when the params give a positive height, otherwise the content
	 * decides.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// mLastMotionY is set here only on down, so the first move that onTouchEvent handles is
		// measured from the down point and the travel that started the pull still moves the
		// header.
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// Returning true takes the rest of the gesture away from the content child;
			// isRefreshViewScroll has already set mPullState.
			if (isRefreshViewScroll(deltaY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				// Released with the whole header in view: refresh. Otherwise hide it again.
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				// Refresh only at or below -(header + footer): with header 60 and footer 50 that
				// is -110, about 167 px of finger travel after FRICTION.
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			// Clearing the direction means the next gesture must pass isRefreshViewScroll again
			// before anything moves.
			if (mPullState != PULL_NONE_STATE) {
				mPullState = PULL_NONE_STATE;
				return true;
			}
			break;
		}
		return mPullState != PULL_NONE_STATE || super.onTouchEvent(event);
	}

	/**
	 * Whether a move of deltaY pixels should pull the header (content at its top, moving down) or
	 * the footer (content at its bottom, moving up). Sets mPullState accordingly.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No pull starts while either side is still waiting for its complete call.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		if (mAdapterView != null) {
			if (deltaY > 0) {
				if (mOnHeaderRefreshListener == null) {
					return false;
				}
				// An empty list counts as at the top; otherwise the first item must be position 0
				// with its top not above the list's top padding.
				View child = mAdapterView.getChildAt(0);
				if (child == null
						|| (mAdapterView.getFirstVisiblePosition() == 0 && child.getTop() >= mAdapterView.getPaddingTop())) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else if (deltaY < 0) {
				if (mOnFooterRefreshListener == null) {
					return false;
				}
				// At the bottom means the last child ends within this container's height and is
				// the adapter's last item; an empty list also qualifies.
				View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				if (lastChild == null || (lastChild.getBottom() <= getHeight()
						&& mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1)) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		}
		if (mScrollView != null) {
			// Bottom example: a 1500 px child in a 1000 px container counts as at the bottom once
			// scrollY reaches 500.
			View child = mScrollView.getChildAt(0);
			if (deltaY > 0 && mScrollView.getScrollY() == 0 && mOnHeaderRefreshListener != null) {
				mPullState = PULL_DOWN_STATE;
				return true;
			} else if (deltaY < 0 && mOnFooterRefreshListener != null
					&& (child == null || child.getMeasuredHeight() <= getHeight() + mScrollView.getScrollY())) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// Label and arrow change only when the margin crosses 0, not on every move: at 0 or above,
		// release would refresh; between -height and 0 it would spring back; exactly -height
		// changes nothing.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderImageView.setRotation(180);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && newTopMargin > -mHeaderViewHeight && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderImageView.setRotation(0);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// Same crossing test for the footer, with the line at header plus footer height below
		// zero.
		if (Math.abs(newTopMargin) >= (mHeaderViewHeight + mFooterViewHeight) && mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
			mFooterImageView.setRotation(180);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < (mHeaderViewHeight + mFooterViewHeight) && mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterImageView.setRotation(0);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * Moves the header margin by a damped deltaY; a pull-up never lets the header come down into
	 * view, and a pull-down never lets it go further up than hidden.
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// deltaY is damped by FRICTION: from -60 a move of +20 px gives -54; the cast truncates
		// toward zero.
		float newTopMargin = params.topMargin + deltaY * FRICTION;
		// Returns the old margin rather than clamping: during a pull-up at -62, a move of +10
		// would give -59, above -60, so -62 stays.
		if (deltaY > 0 && mPullState == PULL_UP_STATE && newTopMargin >= -mHeaderViewHeight) {
			return params.topMargin;
		}
		if (deltaY < 0 && mPullState == PULL_DOWN_STATE && newTopMargin <= -mHeaderViewHeight) {
			return params.topMargin;
		}
		// setLayoutParams lays out the header again, which moves the content and footer below it
		// by the same amount.
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
		return params.topMargin;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// Margin 0 keeps the whole header showing while the listener loads; the listener is called
		// on the touch thread, after the state is set.
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Keeps the content pushed up by exactly header plus footer height, so the whole footer
		// stays visible while loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * 头部刷新结束，收起头部
	 */
	public void onHeaderRefreshComplete() {
		// Both complete methods reset the one shared margin to -mHeaderViewHeight, so either one
		// hides whichever side is open; each resets only its own side's views and state.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderImageView.setRotation(0);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * 头部刷新结束，收起头部并显示更新时间
	 * 
	 * @param lastUpdated 更新时间文字
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// The text is set first; null hides the update line instead of showing it empty.
		setLastUpdated(lastUpdated);
		onHeaderRefreshComplete();
	}

	/**
	 * 底部加载结束，收起底部
	 */
	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterImageView.setRotation(0);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterState = PULL_TO_REFRESH;
	}

	private void setLastUpdated(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			mHeaderUpdateTextView.setVisibility(View.VISIBLE);
			mHeaderUpdateTextView.setText(lastUpdated);
		} else {
			mHeaderUpdateTextView.setVisibility(View.GONE);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}
}
