/*
 * Binds MyMedicine entries to list rows showing a usage icon, name, frequency, amount, units and a
 * day count. The icon is chosen by comparing the entry's usage text with the first two strings of
 * the add_medicine_category array loaded in the constructor. The day count runs from beginEatDate
 * to today, or to stopEatDate when that is not "0", and counts both end days. Tapping a row opens
 * MedicineOperateActivity with the entry and its drugid, marked as history when eatState is 13.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.MedicineOperateActivity;
import com.zalvilix.app360.data.db.MyMedicine;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.utils.DateUtilBase;

import java.util.ArrayList;
import java.util.Date;

/**
 * 我的药品adapter
 */
public class MyMedicineDataAdapter extends EnuoBaseAdapter {
	public Context context;
	private LayoutInflater layoutInflater;
	private String[] medicineCategoryArray = null;
	ArrayList<MyMedicine> arrayList = null;

	public MyMedicineDataAdapter(Context c, ArrayList<MyMedicine> list) {
		context = c;
		layoutInflater = LayoutInflater.from(c);
		arrayList = list;
		// Loaded once per adapter; getView reads entries 0 and 1, so the array needs at least two
		// strings.
		medicineCategoryArray = context.getResources().getStringArray(
				R.array.add_medicine_category);
	}

	@Override
	public int getCount() {
		int k = 0;
		if (arrayList != null && arrayList.size() > 0) {
			k = arrayList.size();
		}
		return k;
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// With no data the row view is null; getCount also returns 0 in that case, so this is not
		// reached through normal binding.
		if (arrayList == null || arrayList.size() == 0) {
			return null;
		}

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.medicine_my_sub_listitem, null);
			viewHolder = new ViewHolder();
			LinearLayout itemLayout = (LinearLayout) convertView
					.findViewById(R.id.itemLayout);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.item_image);
			TextView name = (TextView) convertView.findViewById(R.id.item_name);
			TextView useTimeText = (TextView) convertView
					.findViewById(R.id.item_usetime);
			TextView amountText = (TextView) convertView
					.findViewById(R.id.item_amount);
			TextView unitsText = (TextView) convertView
					.findViewById(R.id.item_units);
			TextView daysText = (TextView) convertView
					.findViewById(R.id.item_days);
			viewHolder.itemLayout = itemLayout;
			viewHolder.imageView = imageView;
			viewHolder.name = name;
			viewHolder.useTimeText = useTimeText;
			viewHolder.amountText = amountText;
			viewHolder.unitsText = unitsText;
			viewHolder.daysText = daysText;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MyMedicine myMedicine = arrayList.get(position);

		// Only the first two category entries pick an icon; other usage values clear it
		// here.
		if (myMedicine.usage.equals(medicineCategoryArray[0])) {
			viewHolder.imageView.setImageResource(R.drawable.kouf_ico);
		} else if (myMedicine.usage.equals(medicineCategoryArray[1])) {
			viewHolder.imageView.setImageResource(R.drawable.zhus_ico);
		} else {
			viewHolder.imageView.setImageDrawable(null);
		}
		viewHolder.name.setText(myMedicine.name);
		// The trailing comma separates the frequency from the amount shown after it.
		viewHolder.useTimeText.setText(myMedicine.frequency + ",");
		viewHolder.amountText.setText(myMedicine.amount);
		viewHolder.unitsText.setText(myMedicine.units);

		final Date dateNow = new Date(System.currentTimeMillis());
		// Formatting today as yyyy-MM-dd and parsing it back drops the time of day, so the
		// difference below is a count of whole days.
		final Date currentDate = DateUtilBase.dateFromString(
				DateUtilBase.stringFromDate(dateNow, "yyyy-MM-dd"),
				"yyyy-MM-dd");

		// The begin date is parsed in the same format, so both dates are midnight values.
		final Date beginDate = DateUtilBase.dateFromString(
				myMedicine.beginEatDate, "yyyy-MM-dd");
		long resultLong;
		// stopEatDate 为 "0" 表示仍在服用，按当天计算
		if (myMedicine.stopEatDate.equals("0")) {
			resultLong = currentDate.getTime() - beginDate.getTime();
		} else {
			final Date stopDate = DateUtilBase.dateFromString(
					myMedicine.stopEatDate, "yyyy-MM-dd");
			resultLong = stopDate.getTime() - beginDate.getTime();
		}
		// Floating division lets Math.round absorb a daylight-saving hour: 2.96 days of millis
		// gives 3.
		int resultInt = Math.round(resultLong / 1000f / 3600 / 24);
		// The count includes both end days: starting today gives 0 and shows 1, starting three
		// days earlier gives 3 and shows 4. A negative result, when the begin date is after the
		// end date, shows the begin date text instead.
		if(resultInt>0 || resultInt==0){
			int k=resultInt+1;
			viewHolder.daysText.setText(String.format(context.getResources().getString(R.string.subitem_days), k));
		}else{
			viewHolder.daysText.setText(myMedicine.beginEatDate);
		}
		
		viewHolder.itemLayout
				.setOnClickListener(new MyItemOnClickListener(myMedicine));

		return convertView;
	}

	static class ViewHolder {
		LinearLayout itemLayout;
		ImageView imageView;
		TextView name;
		TextView useTimeText;
		TextView amountText;
		TextView unitsText;
		TextView daysText;
	}

	class MyItemOnClickListener implements View.OnClickListener {
		private MyMedicine _myMedicine = null;

		public MyItemOnClickListener(MyMedicine myMedicine) {
			_myMedicine = myMedicine;
		}

		@Override
		public void onClick(View v) {
			final Intent intent = new Intent(context,
					MedicineOperateActivity.class);
			// The whole entry goes in as an extra, which needs MyMedicine to be Serializable or
			// Parcelable.
			intent.putExtra("myMedicine", _myMedicine);
			intent.putExtra("drugid", _myMedicine.drugid);
			// Only eatState 13 adds isHistory; for other states the extra is absent.
			if (_myMedicine.eatState == 13) {
				intent.putExtra("isHistory", true);
			}
			((BaseActivity) context).startActivityAnim(intent,
					com.zalvilix.lib.R.anim.lib_push_left_right_in,
					com.zalvilix.lib.R.anim.lib_push_left_right_out);
		}
	};

	/**
	 * 资源回收
	 * */
	@Override
	public void recycle() {

	}
}
