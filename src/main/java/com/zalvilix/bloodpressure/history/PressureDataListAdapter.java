/*
 * Displays a list that mixes day-header rows and blood pressure readings, both held in one untyped
 * list. For each entry, getView checks its runtime class. A String entry becomes a header row
 * showing the text plus a day suffix. Any other entry is cast to BloodPressure and shown as time,
 * high, low, heart rate and a status label colored by the code from BloodPressurePublicDataTools.
 * resetDataSource swaps in a new list and asks the list view to redraw.
 */
package com.zalvilix.bloodpressure.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvilix.app360_2.R;
import com.zalvilix.bloodglucosehistorydata.DataListItemCell;
import com.zalvilix.bloodglucosehistorydata.PublicTools;

import enuo.device.model.BloodPressure;

import java.util.ArrayList;

public class PressureDataListAdapter extends BaseAdapter {
	/**
	 * Holds String headers and BloodPressure records in display order; getCount and getItem treat
	 * null as an empty list.
	 */
	private ArrayList mDayList = null;
	private LayoutInflater layoutInflater = null;
	private Context mContext = null;
	
	public PressureDataListAdapter(Context context,ArrayList daylist) {
		this.mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		mDayList = daylist;
	}

	/**
	 * Keeps the given list itself rather than a copy, then notifies so the list view asks for rows
	 * again.
	 */
	public void resetDataSource(ArrayList source) {
		mDayList = source;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mDayList ==null ? 0 : mDayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDayList ==null ? null : mDayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view and holder are built on every call, and convertView is not reused.
		View view = null;
		DateViewHolder dHolder = null;
		BloodPressureViewHolder bHolder = null;
		// String entries are day headers, everything else is a BloodPressure record
		Class clz = mDayList.get(position).getClass();
		if (clz == String.class) {
			view = new BloodPressureDatalistHeaderItemView(mContext);
			dHolder = new DateViewHolder();
			dHolder.dateView = (TextView) view.findViewById(R.id.date_text_view);
			((BloodPressureDatalistHeaderItemView)view).setTag(dHolder);
		} else {
			view = new BloodPressureDataListItemView(mContext);
			bHolder = new BloodPressureViewHolder();
			bHolder.dateView = (TextView) view.findViewById(R.id.date_text_view);
			bHolder.cell1 = (DataListItemCell) view.findViewById(R.id.cell_1);
			bHolder.cell2 = (DataListItemCell) view.findViewById(R.id.cell_2);
			bHolder.cell3 = (DataListItemCell) view.findViewById(R.id.cell_3);
			bHolder.cell4 = (DataListItemCell) view.findViewById(R.id.cell_4);
			((BloodPressureDataListItemView)view).setTag(bHolder);
		}
		
		if (clz == String.class) {
			dHolder.dateView.setText(((String)mDayList.get(position)) +"日");
		}
		
		// bHolder is set only in the non-String branch, so this block runs only for BloodPressure
		// entries.
		if (bHolder != null) {
			BloodPressure pressure = (BloodPressure)mDayList.get(position);
			Integer pressure_high = pressure.getBloodPressureHigh();
			Integer pressure_low = pressure.getBloodPressureLow();
			
			// The check time is read as a long and formatted by PublicTools.getTimeofDate.
			bHolder.dateView.setText(PublicTools.getTimeofDate(pressure.getCheckTimeFlag().longValue()));
			bHolder.cell1.setContentText(pressure.getBloodPressureHigh().toString());
			bHolder.cell2.setContentText(pressure.getBloodPressureLow().toString());
			bHolder.cell3.setContentText(pressure.getHeartRate().toString());
			// Codes 1 to 6 each set a label and its matching color resource, so 3 gives the label
			// from case 3 in color_pressure3. Any other code leaves cell4 without text or color.
			int state = BloodPressurePublicDataTools.getBloodPressureState(pressure_high, pressure_low);
			switch (state) {
			case 1:
				bHolder.cell4.setContentText("低血压");
				bHolder.cell4.setContentTextColor(R.color.color_pressure1);
				break;
			case 2:
				bHolder.cell4.setContentText("理想");
				bHolder.cell4.setContentTextColor(R.color.color_pressure2);
				break;
			case 3:
				bHolder.cell4.setContentText("正常");
				bHolder.cell4.setContentTextColor(R.color.color_pressure3);
				break;
			case 4:
				bHolder.cell4.setContentText("需注意");
				bHolder.cell4.setContentTextColor(R.color.color_pressure4);
				break;
			case 5:
				bHolder.cell4.setContentText("需就医");
				bHolder.cell4.setContentTextColor(R.color.color_pressure5);
				break;
			case 6:
				bHolder.cell4.setContentText("危险");
				bHolder.cell4.setContentTextColor(R.color.color_pressure6);
				break;
			}
		}
		return view;
	}
}
