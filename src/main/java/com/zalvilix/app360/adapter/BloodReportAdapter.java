/*
 * Lists blood reports, each row showing a weekly or monthly label with the report's start-to-end
 * dates as yyyy-MM-dd. getView builds the label from reportType (1 weekly, 2 monthly) and the two
 * timestamps. Clicking a row opens BloodReportDetailActivity with the type and times as extras.
 * The activity is started through the context cast to BaseActivity, so the adapter must be built
 * with a BaseActivity as its context.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.BloodReportDetailActivity;
import com.zalvilix.app360.data.net.BloodReport;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.utils.DateUtilBase;

import java.util.ArrayList;
import java.util.Date;

public class BloodReportAdapter extends EnuoBaseAdapter
{
	private LayoutInflater layoutInflater = null;
	private Context context = null;
	/**
	 * Public and allowed to be null; getCount and getView both check for null or empty before
	 * using it.
	 */
	public ArrayList<BloodReport> arrayList = null;
	public BloodReportAdapter(Context paramContext,
			ArrayList<BloodReport> pArrayList)
	{
		this.context = paramContext;
		layoutInflater = LayoutInflater.from(paramContext);
		this.arrayList = pArrayList;
	}

	@Override
	public int getCount()
	{
		int result = 0;
		if (this.arrayList != null && this.arrayList.size() > 0)
		{
			result = arrayList.size();
		}
		return result;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the BloodReport; callers that need the report must read
		// arrayList.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result = null;
		// With a null or empty list getCount reports 0, so the null result here is not normally
		// requested.
		if (this.arrayList != null && this.arrayList.size() != 0)
		{
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(
						R.layout.blood_report_listitem, null);
				viewHolder = new ViewHolder();

				LinearLayout itemLayout = (LinearLayout) convertView
						.findViewById(R.id.bloodReportItem);
				TextView dateTextView = (TextView) convertView
						.findViewById(R.id.bloodReportItemText);
				viewHolder.bloodReportItem = itemLayout;

				viewHolder.dateTextView = dateTextView;
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			BloodReport cityModel = arrayList.get(position);
			String datetime = null;
			// The label is built in two parts: the prefix with the start date and "~", then the
			// end date and ")". Any reportType other than 1 or 2 leaves datetime null, so the row
			// shows no text.
			if (cityModel.reportType == 1)
			{// 周报
				datetime = String
						.format("周报告(%s~",
								DateUtilBase
										.stringFromDate(new Date(
												cityModel.reportStartTime),
												"yyyy-MM-dd"));
				datetime += String
						.format("%s)",
								DateUtilBase.stringFromDate(
										new Date(cityModel.reportEndTime),
										"yyyy-MM-dd"));
			} else if (cityModel.reportType == 2)
			{// 月报
				datetime = String
						.format("月报告(%s~",
								DateUtilBase
										.stringFromDate(new Date(
												cityModel.reportStartTime),
												"yyyy-MM-dd"));
				datetime += String
						.format("%s)",
								DateUtilBase.stringFromDate(
										new Date(cityModel.reportEndTime),
										"yyyy-MM-dd"));
			}
			viewHolder.dateTextView.setText(datetime);

			// The listener holds the report object itself rather than a position, so a click sends
			// the report that was bound to this row.
			viewHolder.bloodReportItem
					.setOnClickListener(new MyViewOnclicklistener(cityModel));
			result = convertView;
		}
		return result;
	}

	@Override
	public void recycle()
	{
	}

	static class ViewHolder
	{
		LinearLayout bloodReportItem;
		TextView dateTextView;
	}

	class MyViewOnclicklistener implements View.OnClickListener
	{
		private BloodReport item;

		public MyViewOnclicklistener(BloodReport item)
		{
			this.item = item;
		}

		@Override
		public void onClick(View v)
		{
			int rid = v.getId();
			switch (rid)
			{
			case R.id.bloodReportItem:
				Intent localIntent = new Intent(context,
						BloodReportDetailActivity.class);
				// Type, start and end are sent as three separate extras under these keys rather
				// than as one object.
				localIntent.putExtra("reporttype", item.reportType);
				localIntent.putExtra("starttime", item.reportStartTime);
				localIntent.putExtra("endtime", item.reportEndTime);
				((BaseActivity) context).startActivityAnim(localIntent,com.zalvilix.lib.R.anim.lib_push_left_right_in,com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;

			default:
				break;
			}
		}
	}
}
