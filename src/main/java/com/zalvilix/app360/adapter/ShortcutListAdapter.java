/*
 * Lists shortcut entries from ModelItem data, each with an icon, a name and an add button, and
 * adds a shortcut for the tapped entry unless one already exists. getView stores the item's flagId
 * on the row layout and the ADD marker on the button. The row and the button each get a listener
 * of the same class, which recovers the ShortCutsType from the row tag by ordinal and passes it,
 * with the button's tag, to updateShortCutButton. That method acts only on the ADD tag: it asks
 * ShortCutsUtil whether the shortcut is present and either shows a toast or calls
 * Utils.addShortCut.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.data.model.ModelItem;
import com.zalvilix.app360.data.model.ShortCutsType;
import com.zalvilix.app360.utils.Utils;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.ShortCutsUtil;

import java.util.ArrayList;

/**
 * 添加快捷方式列表适配器
 * 
 */
public class ShortcutListAdapter extends EnuoBaseAdapter {
	/**
	 * 添加按钮标记值
	 */
	private final int ADD = 10;
	/**
	 * 布局填充器
	 */
	private LayoutInflater layoutInflater = null;
	/**
	 * 上下文对象
	 */
	private Context context = null;
	/**
	 * 数据源
	 */
	private ArrayList<ModelItem> arrayList = null;

	public ShortcutListAdapter(Context context, ArrayList<ModelItem> arrayList) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.arrayList = arrayList;
	}

	@Override
	public void recycle() {

	}

	@Override
	public int getCount() {
		int count = 0;
		if (arrayList != null && arrayList.size() > 0) {
			count = arrayList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View calendarRecordsView = null;
		if (arrayList != null && arrayList.size() != 0) {
			ViewHolder cacheView = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.shortcut_list_item, null);
				cacheView = new ViewHolder();

				RelativeLayout shortcutMainItemLayout = (RelativeLayout) convertView
						.findViewById(R.id.shortcutMainItemLayout);
				ImageView shortcutItemImageView = (ImageView) convertView
						.findViewById(R.id.shortcutItemImageView);
				TextView shortcutItemTextView = (TextView) convertView
						.findViewById(R.id.shortcutItemTextView);
				ImageButton shortcutButton = (ImageButton) convertView
						.findViewById(R.id.shortcutButton);
				cacheView.shortcutMainItemLayout = shortcutMainItemLayout;
				cacheView.shortcutImageView = shortcutItemImageView;
				cacheView.shortcutItemTextView = shortcutItemTextView;
				cacheView.shortcutButton = shortcutButton;

				convertView.setTag(cacheView);
			} else {
				cacheView = (ViewHolder) convertView.getTag();
			}

			ModelItem m = arrayList.get(position);
			// flagId doubles as the ShortCutsType ordinal read in onClick, so it must follow the
			// enum's order.
			cacheView.shortcutMainItemLayout.setTag(m.flagId);
			cacheView.shortcutItemTextView.setText(m.resName);
			cacheView.shortcutImageView.setBackgroundResource(m.resIcon);

			cacheView.shortcutButton
					.setBackgroundResource(R.drawable.shut_cut_list_add_selector);
			// Every row sets the ADD tag here, so for buttons bound by this adapter
			// updateShortCutButton always takes its add path.
			cacheView.shortcutButton.setTag(ADD);

			cacheView.shortcutButton
					.setOnClickListener(new MyViewOnclicklistener());
			cacheView.shortcutMainItemLayout
					.setOnClickListener(new MyViewOnclicklistener());

			calendarRecordsView = convertView;
		}

		return calendarRecordsView;
	}

	static class ViewHolder {
		ImageView shortcutImageView;
		TextView shortcutItemTextView;
		ImageButton shortcutButton;
		RelativeLayout shortcutMainItemLayout;
	}

	private void updateShortCutButton(int tag, ShortCutsType shortCutsType,
			ImageButton imageButton) {
		if (tag == ADD) {
			// Slot 2 of the returned array is cast to Integer and used as the shortcut's string
			// resource id when checking for an existing shortcut; the cast fails if that slot
			// holds something else.
			Object[] objects = Utils.getShortCutsNeed(shortCutsType);
			int shortCutStrId = (Integer) objects[2];
			boolean isAddShortCut = ShortCutsUtil.isAddShortCut(context,
					shortCutStrId);
			// A shortcut that is already present is not added twice; the user gets a toast
			// instead.
			if (isAddShortCut) {
				UIHelper.showToast(context, R.string.check_shortcut_exist,
						Gravity.BOTTOM);
			} else {
				Utils.addShortCut(context, shortCutsType);
			}
		}
	}

	/**
	 * 单击事件监听器
	 * 
	 */
	class MyViewOnclicklistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// Row tap: the button is found among the row's children so its tag can be read, giving
			// the same result as tapping the button itself.
			case R.id.shortcutMainItemLayout:
				int shortCutListId = (Integer) v.getTag();
				ShortCutsType shortCutsType = ShortCutsType.values()[shortCutListId];
				ImageButton imageButton = (ImageButton) v
						.findViewById(R.id.shortcutButton);
				int imageButtonTag = (Integer) imageButton.getTag();
				updateShortCutButton(imageButtonTag, shortCutsType, imageButton);

				break;
			case R.id.shortcutButton:
				// Button tap: the flagId tag is read from the button's direct parent, so the cast
				// requires the button to sit directly inside that RelativeLayout.
				RelativeLayout parentLayout = (RelativeLayout) v.getParent();
				int position = (Integer) parentLayout.getTag();
				ShortCutsType sType = ShortCutsType.values()[position];
				ImageButton button = (ImageButton) v;
				int tag = (Integer) v.getTag();
				updateShortCutButton(tag, sType, button);
				break;
			default:
				break;
			}
		}
	}

}
