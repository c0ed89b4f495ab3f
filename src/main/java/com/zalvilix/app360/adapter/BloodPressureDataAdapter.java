/*
 * Shows a list of blood pressure readings, one row per reading, each with a coloured severity
 * label and a circle image. getView ranks the systolic and diastolic values separately with
 * getBloodPressureState, then passes the more severe rank to setImageCircle. Tapping a row opens a
 * detail screen for that reading through the hosting MainActivity's animated start. The adapter
 * reads the caller's list directly rather than a copy.
 */
package com.zalvilix.app360.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.MainActivity;
import com.zalvilix.app360.data.db.MyBloodPressure;
import com.zalvilix.app360_2.R;
import com.zalvilix.bloodpressure.activity.BloodPressureDataDetailActivity;

import java.util.ArrayList;

public class BloodPressureDataAdapter extends BaseAdapter {
	private MainActivity mContext;
	private LayoutInflater mInflater;
	/**
	 * Severity ranks where a lower number is more severe, so the smaller of two ranks is the worse
	 * one.
	 */
	private static final int SERIOUS = 1;
	private static final int MODERATE = 2;
	private static final int MILD = 3;
	private static final int LOW = 4;
	private static final int NORMAL = 5;
	private static final int IDEAL = 6;
	private ArrayList<MyBloodPressure> mBloodPressureList;

	public BloodPressureDataAdapter(MainActivity context,
			ArrayList<MyBloodPressure> bloodPressureList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// A null list is replaced with an empty one so that getCount and getView never have to
		// check for null.
		if (bloodPressureList != null) {
			this.mBloodPressureList = bloodPressureList;
		} else {
			this.mBloodPressureList = new ArrayList<MyBloodPressure>();
		}
	}

	@Override
	public int getCount() {
		return mBloodPressureList.size();
	}

	@Override
	public MyBloodPressure getItem(int position) {
		return mBloodPressureList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are recycled: child views are looked up once, cached in a Holder stored as the tag,
		// and later calls only rebind data.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.blood_pressure_data_item, null);
			holder = new Holder();
			holder.bloodPressureLayout = (LinearLayout) convertView
					.findViewById(R.id.blood_pressure_item_layout);
			holder.bloodPressureState = (TextView) convertView
					.findViewById(R.id.blood_pressure_state_tv);
			holder.bloodPressureHigh = (TextView) convertView
					.findViewById(R.id.blood_pressure_high_tv);
			holder.HeartRate = (TextView) convertView
					.findViewById(R.id.blood_pressure_heart_rate_tv);
			holder.bloodPressureDate = (TextView) convertView
					.findViewById(R.id.blood_pressure_date_tv);
			holder.bloodPressureTime = (TextView) convertView
					.findViewById(R.id.blood_pressure_time_tv);
			holder.imgCircle = (ImageView) convertView
					.findViewById(R.id.blood_pressure_circle_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MyBloodPressure bloodPressure = mBloodPressureList.get(position);
		// A null entry still takes a row, so the count is unchanged, but the row's content is
		// hidden.
		if (bloodPressure == null) {
			holder.bloodPressureLayout.setVisibility(View.GONE);
		} else {
			holder.bloodPressureLayout.setVisibility(View.VISIBLE);
			int highV = getBloodPressureState(true,
					bloodPressure.bloodPressureHigh);
			int lowV = getBloodPressureState(false,
					bloodPressure.bloodPressureLow);
			// Picks the lower, more severe rank. Example: 150/75 gives MILD (3) for systolic and
			// IDEAL (6) for diastolic, so the row shows MILD.
			if (highV <= lowV) {
				setImageCircle(holder, highV);
			} else {
				setImageCircle(holder, lowV);
			}
			holder.bloodPressureHigh.setText(bloodPressure.bloodPressureHigh
					+ "/" + bloodPressure.bloodPressureLow);
			// Appending "" turns the value into a String so that setText shows it as text.
			holder.HeartRate.setText(bloodPressure.heartRate + "");
			holder.bloodPressureDate.setText(bloodPressure.date);
			holder.bloodPressureTime.setText(bloodPressure.time);
			// A new listener with this position is set on each bind, replacing the one left from
			// the row's earlier position when the view is recycled.
			holder.bloodPressureLayout
					.setOnClickListener(new MyOnClickListener(position));
		}

		return convertView;
	}

	/**
	 * Sets the state text, its colour and the circle background for one rank; a value outside the
	 * six constants changes nothing.
	 */
	private void setImageCircle(Holder holder, int value) {
		if (value == IDEAL) {// 理想
			holder.bloodPressureState
					.setText(R.string.blood_pressure_state_ideal);
			holder.bloodPressureState.setTextColor(mContext.getResources()
					.getColor(R.color.color_blood_pressure_lixiang));
			holder.imgCircle
					.setBackgroundResource(R.drawable.blood_pressure_ideal);
		} else if (value == NORMAL) {// 正常
			holder.bloodPressureState
					.setText(R.string.blood_pressure_state_normal);
			holder.bloodPressureState.setTextColor(mContext.getResources()
					.getColor(R.color.color_blood_pressure_zhengchang));
			holder.imgCircle
					.setBackgroundResource(R.drawable.blood_pressure_normal);
		} else if (value == MILD) {// 轻度
			holder.bloodPressureState
					.setText(R.string.blood_pressure_state_mild);
			holder.bloodPressureState.setTextColor(mContext.getResources()
					.getColor(R.color.color_blood_pressure_qingdu));
			holder.imgCircle
					.setBackgroundResource(R.drawable.blood_pressure_mild);
		} else if (value == MODERATE) {// 中度
			holder.bloodPressureState
					.setText(R.string.blood_pressure_state_moderate);
			holder.bloodPressureState.setTextColor(mContext.getResources()
					.getColor(R.color.color_blood_pressure_zhongdu));
			holder.imgCircle
					.setBackgroundResource(R.drawable.blood_pressure_moderate);
		} else if (value == SERIOUS) {// 重度
			holder.bloodPressureState
					.setText(R.string.blood_pressure_state_serious);
			holder.bloodPressureState.setTextColor(mContext.getResources()
					.getColor(R.color.color_blood_pressure_yanzhong));
			holder.imgCircle
					.setBackgroundResource(R.drawable.blood_pressure_serious);
		} else if (value == LOW) {// 偏低
			holder.bloodPressureState
					.setText(R.string.blood_pressure_state_low);
			holder.bloodPressureState.setTextColor(mContext.getResources()
					.getColor(R.color.color_blood_pressure_piandi));
			holder.imgCircle
					.setBackgroundResource(R.drawable.blood_pressure_low);
		}
	}

	/**
	 * Maps a reading to a rank using half-open ranges. Systolic (is_high) splits at 90, 120, 140,
	 * 160 and 180; diastolic splits at 60, 80, 90, 100 and 110. A value below the lowest bound is
	 * LOW, and one at or above the highest is SERIOUS. Example: systolic 140 falls in [140,160)
	 * and is MILD; diastolic 59 is LOW.
	 */
	private int getBloodPressureState(boolean is_high, int value) {
		int flag = 0;
		if (is_high) {
			if (value >= 90 && value < 120) {
				flag = IDEAL;
			} else if (value >= 120 && value < 140) {
				flag = NORMAL;
			} else if (value >= 140 && value < 160) {
				flag = MILD;
			} else if (value >= 160 && value < 180) {
				flag = MODERATE;
			} else if (value >= 180) {
				flag = SERIOUS;
			} else if (value < 90) {
				flag = LOW;
			}
		} else {
			if (value >= 60 && value < 80) {
				flag = IDEAL;
			} else if (value >= 80 && value < 90) {
				flag = NORMAL;
			} else if (value >= 90 && value < 100) {
				flag = MILD;
			} else if (value >= 100 && value < 110) {
				flag = MODERATE;
			} else if (value >= 110) {
				flag = SERIOUS;
			} else if (value < 60) {
				flag = LOW;
			}
		}
		return flag;
	}

	/**
	 * Caches the child views of one row layout so that findViewById runs only when the row is
	 * inflated.
	 */
	class Holder {
		LinearLayout bloodPressureLayout;
		TextView bloodPressureState;
		TextView bloodPressureHigh;
		TextView HeartRate;
		TextView bloodPressureDate;
		TextView bloodPressureTime;
		ImageView imgCircle;
	}

	/**
	 * Keeps the position from bind time and looks up the reading only on click, so it reads
	 * whatever entry is at that index when tapped.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		int mPosition;

		public MyOnClickListener(int position) {
			super();
			this.mPosition = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.blood_pressure_item_layout:
				MyBloodPressure bloodPressure = mBloodPressureList
						.get(mPosition);
				Intent intent = new Intent(mContext,
						BloodPressureDataDetailActivity.class);
				// Passing the reading object as an extra requires MyBloodPressure to be
				// Serializable or Parcelable.
				intent.putExtra("bloodPressure", bloodPressure);
				// Starts the detail screen with the library's push left/right slide animations
				// through MainActivity's helper.
				mContext.startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;

			default:
				break;
			}
		}
	}
}
