/*
 * Shows a full-screen popup holding a list of text rows, with an optional header view, and reports
 * row clicks and dismissal through ICommonPopWindowCallBack. The constructor inflates the popup
 * content, and the list-data constructor or setListData builds the adapter that renders each
 * ListViewItem's title as HTML. showPopWindow then wires the list, header and adapter, builds a
 * new PopupWindow and shows it centered over the activity's window. Header and callback settings
 * must be made before showPopWindow to take effect.
 */
package com.zalvilix.app360.ui.view;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilix.app360.adapter.CommonObjectAdapter;
import com.zalvilix.app360.data.model.ListViewItem;
import com.zalvilix.app360_2.R;

import java.util.List;

public class CommonPopWindowBottom {

	private Activity activity;
	private View popupWindowView;
	private ListView listView;
	private boolean isShowHeader;
	private View headerView;

	public interface ICommonPopWindowCallBack {
		public void onDismiss();

		public void onCommonPopWindowItemClick(int position);
	}

	private ICommonPopWindowCallBack commonPopWindowCallBack;
	private CommonObjectAdapter commonObjectAdapter;

	private List<Object> listData;

	private PopupWindow popupWindow;

	public CommonPopWindowBottom(Activity activity) {
		this.activity = activity;
		initView();
	}

	/**
	 * List entries must be ListViewItem objects, because the row callback casts each one.
	 */
	public CommonPopWindowBottom(Activity activity, List<Object> listData) {
		this.activity = activity;
		initView();
		this.listData = listData;
		initAdapter();
	}

	public void setListData(List<Object> listData) {
		this.listData = listData;
		initAdapter();
	}

	private void initAdapter() {

		commonObjectAdapter = new CommonObjectAdapter(listData);
		commonObjectAdapter.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {
			// Caches the row's TextView on the recycled view, so findViewById runs only when a row
			// is first inflated.
			class ViewHolder {
				TextView textView;
			}

			ViewHolder holder;

			@Override
			public View getItemView(List<Object> data, int position, View convertView,
					ViewGroup parent) {
				ListViewItem item = (ListViewItem) data.get(position);
				if (convertView == null) {
					convertView = activity.getLayoutInflater().inflate(
							R.layout.item_listview_popup_window_textview, null);
					holder = new ViewHolder();
					holder.textView = (TextView) convertView
							.findViewById(R.id.item_listview_popup_window_textview_name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Titles are parsed as HTML, so markup in a title is rendered as styled text
				// rather than shown literally.
				holder.textView.setText(Html.fromHtml(item.getTitle()));
				return convertView;
			}

		});
	}

	private void initView() {
		popupWindowView = LayoutInflater.from(activity).inflate(R.layout.popup_common_bottom,
				null);
		// A tap on the popup's root view dismisses it, which also fires the dismiss callback.
		popupWindowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * With the one-argument constructor and no setListData or setCommonObjectAdapter call first,
	 * the list gets a null adapter and shows no rows.
	 */
	public void showPopWindow() {
		listView = (ListView) popupWindowView.findViewById(R.id.popup_common_bottom_listivew);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (commonPopWindowCallBack != null) {
					// The position counts header views, so when a header is shown, the first data
					// row is reported as position 1.
					commonPopWindowCallBack.onCommonPopWindowItemClick(position);
				}
			}
		});
		if (headerView != null) {
			// Removing the header first keeps repeated calls on the same ListView from adding it
			// twice, and clearing isShowHeader hides it on the next show.
			if (listView.getHeaderViewsCount() > 0) {
				listView.removeHeaderView(headerView);
			}
			if (isShowHeader) {
				// The header is added before setAdapter, which older Android versions require.
				listView.addHeaderView(headerView);
			}
		}
		listView.setAdapter(commonObjectAdapter);

		popupWindowView.startAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.fade_in));
		listView.startAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.push_bottom_in));
		// A new PopupWindow is built on each call; close and the root-view tap only act on the
		// most recent one.
		popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// A focusable popup receives key input, so the back key can dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (commonPopWindowCallBack != null) {
					commonPopWindowCallBack.onDismiss();
				}
			}
		});
		popupWindow.showAtLocation(activity.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	public void close() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			// Clearing the reference makes further close calls do nothing until the popup is shown
			// again.
			popupWindow = null;
		}
	}

	public boolean isShowHeader() {
		return isShowHeader;
	}

	public void setShowHeader(boolean isShowHeader) {
		this.isShowHeader = isShowHeader;
	}

	public View getHeaderView() {
		return headerView;
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public void setCommonObjectAdapter(CommonObjectAdapter commonObjectAdapter) {
		this.commonObjectAdapter = commonObjectAdapter;
	}

	public void setCommonPopWindowCallBack(ICommonPopWindowCallBack commonPopWindowCallBack) {
		this.commonPopWindowCallBack = commonPopWindowCallBack;
	}

}
