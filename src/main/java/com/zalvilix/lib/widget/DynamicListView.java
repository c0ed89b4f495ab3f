/*
 * A ListView with a pull-to-refresh header above the rows and a pull-up footer below them. init
 * measures both by hand. The header is hidden with a negative top padding equal to its height, and
 * the footer stays GONE until it is enabled. onTouchEvent records where a pull starts once the
 * list is at an edge and turns the finger's distance into header or footer padding. It also moves
 * mHeaderState or mFooterState through PULL and RELEASE, and on lift-off from RELEASE goes to
 * LOADING and calls the matching listener. changeHeaderState and changeFooterState are the only
 * methods that write these states, and they also set the arrow, progress bar and tip text to
 * match.
 */
package com.zalvilix.lib.widget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvilix.lib.R;

/**
 * 带下拉刷新头部和上拉加载更多底部的ListView
 * 
 * 在顶部下拉并松开时回调onRefreshOrMore(this, true)，在底部上拉并松开时回调onRefreshOrMore(this, false)。
 * 回调返回true表示已同步完成，立即收起；返回false表示异步进行，调用方完成后调用doneRefresh()/doneMore()。
 * 底部在调用setRefreshMoreData()之后才可用。
 */
public class DynamicListView extends ListView {

	/**
	 * 刷新或加载更多的监听
	 */
	public interface DynamicListViewListener {
		/**
		 * @param dynamicListView 列表
		 * @param isRefresh       true为下拉刷新，false为加载更多
		 * @return true表示已完成，false表示异步完成后由调用方结束
		 */
		boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh);
	}

	/**
	 * Header and footer share these four states: DONE is at rest, PULL is dragged less than full
	 * height, RELEASE is dragged to full height or more so lifting starts a load, and LOADING
	 * waits for doneRefresh() or doneMore().
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_LOADING = 3;
	/**
	 * The header or footer grows by the finger's distance divided by this.
	 */
	private static final int RATIO = 3;

	private View mHeaderView;
	private ImageView mHeadArrowImageView;
	private ProgressBar mHeadProgressBar;
	private TextView mHeadTipsTextView;
	private TextView mHeadLastUpdatedTextView;
	/**
	 * Measured once in init. It is used both as the hiding offset (top padding of minus this) and
	 * as the drag distance that turns PULL into RELEASE.
	 */
	private int mHeaderHeight;

	private View mFooterView;
	private ImageView mFootArrowImageView;
	private ProgressBar mFootProgressBar;
	private TextView mFootTipsTextView;
	/**
	 * Used only as the RELEASE threshold; the footer is never hidden by padding, only its bottom
	 * padding grows while it is pulled.
	 */
	private int mFooterHeight;

	private int mHeaderState = STATE_DONE;
	private int mFooterState = STATE_DONE;
	/**
	 * Set only by setRefreshMoreData(); while false, footer pulls are never tracked.
	 */
	private boolean mMoreEnabled = false;
	/**
	 * Two listeners, so refresh and load-more can go to different handlers; each is called with
	 * isRefresh true or false respectively.
	 */
	private DynamicListViewListener mRefreshListener;
	private DynamicListViewListener mMoreListener;

	/**
	 * Y of the touch that started a pull, or -1 when no pull is being tracked.
	 */
	private float mHeadStartY = -1;
	private float mFootStartY = -1;

	public DynamicListView(Context context) {
		super(context);
		init(context);
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.list_refresh_header, this, false);
		mHeadArrowImageView = (ImageView) mHeaderView.findViewById(R.id.head_arrowImageView);
		mHeadProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.head_progressBar);
		mHeadTipsTextView = (TextView) mHeaderView.findViewById(R.id.head_tipsTextView);
		mHeadLastUpdatedTextView = (TextView) mHeaderView.findViewById(R.id.head_lastUpdatedTextView);
		mHeadArrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		// The header is not laid out yet, so it is measured here to learn the height needed for
		// hiding it.
		measureView(mHeaderView);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		setHeaderPadding(-mHeaderHeight);
		// Added as a non-selectable item, so it becomes adapter position 0; setSelection(0) during
		// a pull relies on that.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.list_refresh_footer, this, false);
		mFootArrowImageView = (ImageView) mFooterView.findViewById(R.id.foot_arrowImageView);
		mFootProgressBar = (ProgressBar) mFooterView.findViewById(R.id.foot_progressBar);
		mFootTipsTextView = (TextView) mFooterView.findViewById(R.id.foot_tipsTextView);
		mFootArrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		measureView(mFooterView);
		// Measured before it is made GONE, so the height is known even while the footer is hidden.
		mFooterHeight = mFooterView.getMeasuredHeight();
		// Hidden until setRefreshMoreData turns loading more on.
		mFooterView.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
	}

	/**
	 * Measures a view that has no parent layout yet. A fixed positive layout height is used
	 * exactly; otherwise the height is unconstrained, so the view reports its natural content
	 * height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec = p.height > 0 ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Changes only the top padding and keeps the other three, so the layout's own side and bottom
	 * padding survive.
	 */
	private void setHeaderPadding(int top) {
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top, mHeaderView.getPaddingRight(),
				mHeaderView.getPaddingBottom());
	}

	/**
	 * Changes only the bottom padding and keeps the other three.
	 */
	private void setFooterPadding(int bottom) {
		mFooterView.setPadding(mFooterView.getPaddingLeft(), mFooterView.getPaddingTop(),
				mFooterView.getPaddingRight(), bottom);
	}

	public void setOnRefreshListener(DynamicListViewListener l) {
		mRefreshListener = l;
	}

	public void setOnMoreListener(DynamicListViewListener l) {
		mMoreListener = l;
	}

	/**
	 * 打开加载更多：显示底部并置为“加载更多”状态
	 */
	public void setRefreshMoreData() {
		mMoreEnabled = true;
		mFooterView.setVisibility(View.VISIBLE);
		changeFooterState(STATE_DONE);
	}

	/**
	 * 下拉刷新结束：收起头部并记下更新时间
	 */
	public void doneRefresh() {
		// Minute precision in the default locale; the text is shown under the header from then on.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
		mHeadLastUpdatedTextView.setText(getContext().getString(R.string.lib_refresh_time, time));
		mHeadLastUpdatedTextView.setVisibility(View.VISIBLE);
		changeHeaderState(STATE_DONE);
	}

	/**
	 * 加载更多结束：底部回到“加载更多”状态
	 */
	public void doneMore() {
		changeFooterState(STATE_DONE);
	}

	private boolean isAtTop() {
		View first = getChildAt(0);
		// At top means position 0 (the header) is first and its top has reached the list's top
		// padding; with no children yet it also counts as top.
		return getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= getPaddingTop());
	}

	private boolean isAtBottom() {
		// getCount() includes the header and footer, so with 10 data rows the count is 12 and the
		// bottom is reached when position 11, the footer, is visible.
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts untracked; a pull begins only if the list is already at an edge
			// and that side is not loading.
			mHeadStartY = -1;
			mFootStartY = -1;
			if (mHeaderState != STATE_LOADING && isAtTop()) {
				mHeadStartY = ev.getY();
			}
			if (mMoreEnabled && mFooterState != STATE_LOADING && isAtBottom()) {
				mFootStartY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull can also begin mid-gesture: after a normal scroll reaches the top or bottom,
			// the current Y becomes the start.
			if (mHeadStartY < 0 && mHeaderState != STATE_LOADING && isAtTop()) {
				mHeadStartY = ev.getY();
			}
			if (mFootStartY < 0 && mMoreEnabled && mFooterState != STATE_LOADING && isAtBottom()) {
				mFootStartY = ev.getY();
			}
			// The header is checked first; if a short list is at top and bottom at once, a
			// downward move drives the header and an upward move drives the footer.
			if (mHeadStartY >= 0 && ev.getY() > mHeadStartY) {
				// Example with RATIO 3 and a 60 px header: a 150 px drag gives pull 50, padding
				// -10 and PULL; a 180 px drag gives pull 60, padding 0 and RELEASE.
				int pull = (int) ((ev.getY() - mHeadStartY) / RATIO);
				setHeaderPadding(pull - mHeaderHeight);
				changeHeaderState(pull >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
				// Keeps the header pinned at the top while it grows. Returning true consumes the
				// move, so the list does not also scroll.
				setSelection(0);
				return true;
			}
			if (mFootStartY >= 0 && ev.getY() < mFootStartY) {
				// For example, a 90 px upward drag gives 30 px of bottom padding; RELEASE comes
				// once the pull reaches the footer's height.
				int pull = (int) ((mFootStartY - ev.getY()) / RATIO);
				setFooterPadding(pull);
				changeFooterState(pull >= mFooterHeight ? STATE_RELEASE : STATE_PULL);
				// Keeps the footer, the last item, in view while its padding grows.
				setSelection(getCount() - 1);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real lift starts loading; CANCEL just drops a PULL or RELEASE back to DONE.
			boolean release = ev.getAction() == MotionEvent.ACTION_UP;
			if (mHeaderState == STATE_RELEASE && release) {
				changeHeaderState(STATE_LOADING);
				// With no listener the header stays in LOADING until doneRefresh() is called.
				if (mRefreshListener != null && mRefreshListener.onRefreshOrMore(this, true)) {
					doneRefresh();
				}
			} else if (mHeaderState == STATE_PULL || mHeaderState == STATE_RELEASE) {
				changeHeaderState(STATE_DONE);
			}
			if (mFooterState == STATE_RELEASE && release) {
				changeFooterState(STATE_LOADING);
				if (mMoreListener != null && mMoreListener.onRefreshOrMore(this, false)) {
					doneMore();
				}
			} else if (mFooterState == STATE_PULL || mFooterState == STATE_RELEASE) {
				changeFooterState(STATE_DONE);
			}
			mHeadStartY = -1;
			mFootStartY = -1;
			break;
		}
		// Events not consumed above still go to ListView, so normal scrolling and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}

	/**
	 * PULL and RELEASE leave the padding as onTouchEvent set it; LOADING opens the header fully
	 * with zero padding, and DONE hides it again with minus its height.
	 */
	private void changeHeaderState(int state) {
		mHeaderState = state;
		switch (state) {
		case STATE_PULL:
			mHeadArrowImageView.setVisibility(View.VISIBLE);
			mHeadArrowImageView.setRotation(0);
			mHeadProgressBar.setVisibility(View.GONE);
			mHeadTipsTextView.setText(R.string.lib_refresh_tip1);
			break;
		case STATE_RELEASE:
			mHeadArrowImageView.setVisibility(View.VISIBLE);
			mHeadArrowImageView.setRotation(180);
			mHeadProgressBar.setVisibility(View.GONE);
			mHeadTipsTextView.setText(R.string.lib_refresh_tip2);
			break;
		case STATE_LOADING:
			setHeaderPadding(0);
			mHeadArrowImageView.setVisibility(View.GONE);
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mHeadTipsTextView.setText(R.string.lib_refresh_tip3);
			break;
		// Covers STATE_DONE.
		default:
			setHeaderPadding(-mHeaderHeight);
			mHeadArrowImageView.setVisibility(View.VISIBLE);
			mHeadArrowImageView.setRotation(0);
			mHeadProgressBar.setVisibility(View.GONE);
			mHeadTipsTextView.setText(R.string.lib_refresh_tip1);
			break;
		}
	}

	/**
	 * Unlike the header, DONE and LOADING both set the bottom padding to 0, so once enabled the
	 * footer stays visible at rest. PULL and RELEASE differ only in the arrow's rotation.
	 */
	private void changeFooterState(int state) {
		mFooterState = state;
		switch (state) {
		case STATE_PULL:
		case STATE_RELEASE:
			mFootArrowImageView.setVisibility(View.VISIBLE);
			mFootArrowImageView.setRotation(state == STATE_RELEASE ? 180 : 0);
			mFootProgressBar.setVisibility(View.GONE);
			mFootTipsTextView.setText(R.string.lib_loadmore);
			break;
		case STATE_LOADING:
			setFooterPadding(0);
			mFootArrowImageView.setVisibility(View.GONE);
			mFootProgressBar.setVisibility(View.VISIBLE);
			mFootTipsTextView.setText(R.string.lib_loading);
			break;
		default:
			setFooterPadding(0);
			mFootArrowImageView.setVisibility(View.VISIBLE);
			mFootArrowImageView.setRotation(0);
			mFootProgressBar.setVisibility(View.GONE);
			mFootTipsTextView.setText(R.string.lib_loadmore);
			break;
		}
	}
}
