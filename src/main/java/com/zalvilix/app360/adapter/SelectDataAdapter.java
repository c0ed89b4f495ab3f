/*
 * Lists medicine records as "commonName(saleName)" rows and, when a row is tapped, passes the
 * chosen name, usage and id to the open MedicineOperateActivity through its handler. getView
 * reuses recycled rows through a ViewHolder kept in the view tag, then rebinds the text and a new
 * click listener for the current position. The click path acts only when
 * MedicineOperateActivity.getCurrentInstance() is non-null; it then sends the message and, if the
 * adapter was built with a MedicineSelectActivity context, closes that screen.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.MedicineOperateActivity;
import com.zalvilix.app360.MedicineSelectActivity;
import com.zalvilix.app360.data.db.MedicineLib;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;

import java.util.ArrayList;

/**
 * 
 * 显示数据库查询内容
 */
public class SelectDataAdapter extends EnuoBaseAdapter{

	private LayoutInflater layoutInflater;// 布局
	public Context context;// 上下文环境
	/**
	 * May be null; getCount and getView treat null and empty alike and report zero rows.
	 */
	ArrayList<MedicineLib> arrayList = null;// 药品数据
	
	/**
	 * 
	 * @param context 上下文环境
	 * @param arrayList 药品数据库
	 */
	public SelectDataAdapter(Context context,ArrayList<MedicineLib> arrayList) {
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
		// Returns the position itself, not the MedicineLib record; callers that want the record
		// must index arrayList.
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
				// Inflated with a null parent, so the row's layout params are not resolved against
				// the list.
				convertView = layoutInflater.inflate(R.layout.select_simple_listitem, null);
				cacheView = new ViewHolder();
				cacheView.itemLayout = (LinearLayout)convertView.findViewById(R.id.item_layout);
				cacheView.name = (TextView)convertView.findViewById(R.id.select_item);
				convertView.setTag(cacheView);

			} else {
				// A recycled row already carries its ViewHolder in the tag, so no child lookups
				// are repeated.
				cacheView = (ViewHolder) convertView.getTag();
			}
			
			MedicineLib calendarRecords = arrayList.get(position);
			
			// 通用名+销售名	
			String allName = String.format("%s(%s)", calendarRecords.commonName, calendarRecords.saleName);
			// For example commonName "A" and saleName "B" give "A(B)"; a null field is printed as
			// "null".
			cacheView.name.setText(allName);
			String usage = calendarRecords.usage;
			// The numeric id is turned into text because the listener sends all three values in
			// one String array.
			String id =String.valueOf(calendarRecords.id)  ;
			
			// 单项点击响应
			cacheView.itemLayout.setOnClickListener(new MyItemOnClickListener(allName,usage,id));

			
			calendarRecordsView = convertView;
		}
		
		return calendarRecordsView;
	}
	
	/*
	 * 列表优化
	 */
	static class ViewHolder {
		LinearLayout itemLayout;// 背景
		TextView name;// 名称
		
	}
	
	
	/**
	 * 
	 * 单项点击响应
	 */
	class MyItemOnClickListener implements View.OnClickListener {
		private String _allName;
		private String _usage;
		private String _id;
		public MyItemOnClickListener(String allName,String usage,String id) {
			_allName = allName;
			_usage = usage;
			_id = id;		
		}

		@Override
		public void onClick(View view) {	
			// If no MedicineOperateActivity instance is current, the tap does nothing and the
			// select screen stays open.
			MedicineOperateActivity medicineOperateActivity = MedicineOperateActivity.getCurrentInstance();
			if (medicineOperateActivity != null) {
				Message msg = new Message();
			    msg.what = MedicineOperateActivity.MSG_MODIFY_CONTENT;
				// The receiver reads the array by position: name, usage, id. Keep this order
				// together with MSG_MODIFY_CONTENT.
				String[] objArray = new String[]{_allName,_usage,_id};
				msg.obj = objArray;
				medicineOperateActivity.handler.sendMessage(msg);
				
				// sendMessage only queues the message on the handler, so it is handled after this
				// click returns, whether or not this screen finishes.
				if (context instanceof MedicineSelectActivity) {
					MedicineSelectActivity medicineSelectActivity = (MedicineSelectActivity) context;
					medicineSelectActivity.finish();
				}
			}
		}
		
	}

}
