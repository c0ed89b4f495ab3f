/*
 * Binds a list of ModelItem entries to rows that each show the item's name beside an image button.
 * getView inflates pay_list_item only when no recycled view is given, caches its two views in a
 * ViewHolder stored as the view tag, and on every bind sets the name and attaches a new click
 * listener for the current position. Tapping the button flips its selected state and asks the
 * BounceListView passed to the constructor to mark that position checked.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvilix.app360.data.model.ModelItem;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.widget.BounceListView;

import java.util.ArrayList;

public class PayListAdapter extends EnuoBaseAdapter {
	private LayoutInflater layoutInflater = null;
	private Context context = null;
	private ArrayList<ModelItem> arrayList = null;
	private BounceListView bounceListView = null;

	public PayListAdapter(Context context, ArrayList<ModelItem> _arrayItem, BounceListView _bounceListView) {

		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.arrayList = _arrayItem;
		this.bounceListView = _bounceListView;
	}

	@Override
	public int getCount() {
		int size = 0;
		// A null list and an empty list both give a count of 0 rather than throwing.
		if (arrayList != null && arrayList.size() > 0) {
			size = arrayList.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ModelItem, so callers that need the item must read
		// it from the list.
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.pay_list_item, null);
			holder = new ViewHolder();
			ImageButton payListItemImageButton = (ImageButton) convertView.findViewById(R.id.payListItemImageButton);
			TextView payListItemName = (TextView) convertView.findViewById(R.id.payListItemName);
			holder.payListItemImageButton = payListItemImageButton;
			holder.payListItemName = payListItemName;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ModelItem item = arrayList.get(position);
		holder.payListItemName.setText(item.resName);
		// A new listener is attached on every bind, so a recycled row reports the position it now
		// shows, not the position it was first created for.
		holder.payListItemImageButton.setOnClickListener(new MyViewOnclicklistener(position));

		return convertView;
	}

	@Override
	public void recycle() {
	}

	static class ViewHolder {
		ImageButton payListItemImageButton;
		TextView payListItemName;
	}

	class MyViewOnclicklistener implements View.OnClickListener {
		private int position;

		public MyViewOnclicklistener(int _position) {
			this.position = _position;
		}

		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
				case R.id.payListItemImageButton :
					// Selection flips on the button only, while the list is always told the row is
					// checked (true), so a second tap unselects the button but leaves the row
					// checked.
					v.setSelected(!v.isSelected());
					bounceListView.setItemChecked(this.position, true);
					break;
				default :
					break;
			}
		}
	}
}
