/*
 * Lists hospitals, each a DoctorCity, with its name and its doctor count. Tapping a row opens
 * ZiXunDoctorListActivity for that hospital's id with sliding animations. Unlike the other
 * adapters here, getItem returns the DoctorCity itself. The click casts the Context to
 * BaseActivity, so the adapter must be created with one.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.ZiXunDoctorListActivity;
import com.zalvilix.app360.data.net.DoctorCity;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;

public class ZixunCityListAdapter extends EnuoBaseAdapter  {
	
	private LayoutInflater layoutInflater = null;
	private Context context = null;
	private ArrayList<DoctorCity> arrayList = null;
	
	public ZixunCityListAdapter(Context c, ArrayList<DoctorCity> list) {
		this.context = c;
		this.layoutInflater = LayoutInflater.from(c);
		this.arrayList = list;
	}

	@Override
	public int getCount() {
		int size = 0;
		if (arrayList != null && arrayList.size() > 0) {
			size = arrayList.size();
		}
		return size;
	}

	@Override
	public DoctorCity getItem(int position) {
		// The position is passed straight to the list, so an out-of-range position throws from
		// ArrayList.get.
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns no view when the list is null or empty. getCount reports 0 rows in those same
		// cases.
		if (arrayList == null || arrayList.size() == 0) {
			return null;
		}
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.zixun_doctor_city_listitem, null);
			holder = new ViewHolder();
			RelativeLayout mainItemLayout = (RelativeLayout)convertView.findViewById(R.id.mainItemLayout);
			TextView hospitalNameTextView = (TextView)convertView.findViewById(R.id.hospitalNameTextView);
			TextView hospitalNumsTextView = (TextView)convertView.findViewById(R.id.hospitalNumsTextView);
	
			holder.mainItemLayout = mainItemLayout;
			holder.hospitalNameTextView = hospitalNameTextView;
			holder.hospitalNumsTextView = hospitalNumsTextView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		DoctorCity city = arrayList.get(position);
		holder.hospitalNameTextView.setText(city.hospitalName);
		
		// hospitalNums is a string. For example "12" is parsed to 12 and shown as "共有12位医生".
		int num = UtilityBase.parseInt(city.hospitalNums);
		holder.hospitalNumsTextView.setText(String.format("共有%d位医生", num));
		// The listener captures this row's city, so a recycled row navigates to the hospital it
		// currently shows.
		holder.mainItemLayout.setOnClickListener(new MyViewOnclicklistener(city));
		return convertView;
	}
	
	class MyViewOnclicklistener implements View.OnClickListener {

		private DoctorCity doctorCity = null;
		
		public MyViewOnclicklistener(DoctorCity d) {
			this.doctorCity = d;
		}
		
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.mainItemLayout:
				Intent intent = new Intent(context, ZiXunDoctorListActivity.class);
				// Only hospitalId is passed, so the next screen gets the hospital name in some
				// other way.
				intent.putExtra("hospitalId", doctorCity.hospitalId);
				((BaseActivity)context).startActivityAnim(intent, 
						com.zalvilix.lib.R.anim.lib_push_left_right_in,
						com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;
			}
		}
		
	}
	
	static class ViewHolder {
		RelativeLayout mainItemLayout;
		TextView hospitalNameTextView;
		TextView hospitalNumsTextView;
	}

	@Override
	public void recycle() {
		
	}

}
