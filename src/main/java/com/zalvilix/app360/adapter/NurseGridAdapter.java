/*
 * Binds ModelItem entries to MainActivity's grid cells, each with a label and an icon, and saves
 * the item's flagId on the cell layout as its tag. The click listener holds no state: it reads
 * that tag back, uses it as an index into NurseType.values(), and picks the activity to open for
 * that type. The chosen activity is started through MainActivity with a left-right slide
 * animation. Each flagId must therefore match the ordinal of the NurseType it stands for.
 */
package com.zalvilix.app360.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilix.app360.BloodCodeInputActivity;
import com.zalvilix.app360.MainActivity;
import com.zalvilix.app360.MainBloodPressureActivity;
import com.zalvilix.app360.MainFoodManageActivity;
import com.zalvilix.app360.MainLogActivity;
import com.zalvilix.app360.MainMedicineManageActivity;
import com.zalvilix.app360.MainPedoMeterActivity;
import com.zalvilix.app360.MainReminderActivity;
import com.zalvilix.app360.MainWeightCheckActivity;
import com.zalvilix.app360.data.model.ModelItem;
import com.zalvilix.app360.data.model.NurseType;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;

import java.util.ArrayList;

public class NurseGridAdapter extends EnuoBaseAdapter{
	private LayoutInflater layoutInflater=null;
	private MainActivity mActivity=null;
	private ArrayList<ModelItem> arrayList=null;
	public NurseGridAdapter(MainActivity c,ArrayList<ModelItem> list){
		mActivity=c;
		layoutInflater=LayoutInflater.from(c);
		this.arrayList=list;
	}
	
	@Override
	public int getCount() {
		int k=0;
		if(arrayList!=null && arrayList.size()>0)
			k=arrayList.size();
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
		ViewHolder viewHolder;
		// Returns no view when the list is empty; getCount is 0 then as well.
		if(arrayList==null || arrayList.size()==0){
			return null;
		}
		
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.nurse_grid_item, null);
			viewHolder=new ViewHolder();
			FrameLayout mainItemLayout=(FrameLayout) convertView.findViewById(R.id.mainItemLayout);
			TextView name=(TextView) convertView.findViewById(R.id.grid_text);
			ImageView imageView=(ImageView) convertView.findViewById(R.id.grid_imageview);
			viewHolder.mainItemLayout=mainItemLayout;
			viewHolder.name=name;
			viewHolder.imageView=imageView;
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		ModelItem modelItem=arrayList.get(position);
		viewHolder.name.setText(modelItem.resName);
		// The icon is set as the view's background, not as its image content.
		viewHolder.imageView.setBackgroundResource(modelItem.resIcon);
		// 记录条目类型，供点击时跳转使用
		viewHolder.mainItemLayout.setTag(modelItem.flagId);
		// The same listener works for every cell because the cell's type comes from the tag set
		// just above.
		viewHolder.mainItemLayout.setOnClickListener(new MyViewOnclicklistener());
		return convertView;
	}

	@Override
	public void recycle() {
		
	}
	static class ViewHolder{
		FrameLayout mainItemLayout;
		TextView name;
		ImageView imageView;
	}
	class MyViewOnclicklistener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			final int rid=v.getId();
			switch (rid) {
			case R.id.mainItemLayout:
				// The tag holds a boxed Integer; a value outside the enum's ordinal range makes
				// the array lookup below throw.
				final int nurseId=(Integer) v.getTag();
				final NurseType type=NurseType.values()[nurseId];
				final Intent intent=new Intent();
				if(type==NurseType.NURSE_LOG){
					intent.setClass(mActivity, MainLogActivity.class);
				}
				else if(type==NurseType.NURSE_BLOOD_SUGAR){
					intent.setClass(mActivity, BloodCodeInputActivity.class);
				}
				else if(type==NurseType.NURSE_BLOOD_PRESSURE){
					intent.setClass(mActivity, MainBloodPressureActivity.class);
				}
				else if(type==NurseType.NURSE_SPORT){
					intent.setClass(mActivity, MainPedoMeterActivity.class);
				}
				else if(type==NurseType.NURSE_FOOD){
					intent.setClass(mActivity, MainFoodManageActivity.class);
				}
				else if(type==NurseType.NURSE_WEIGHT){
					intent.setClass(mActivity, MainWeightCheckActivity.class);
				}
				else if(type==NurseType.NURSE_MEDICINE){
					intent.setClass(mActivity, MainMedicineManageActivity.class);
				}
				else if(type==NurseType.NURSE_REMINDER){
					intent.setClass(mActivity, MainReminderActivity.class);
				}
				// The intent goes through MainActivity's startActivityAnim, which takes the enter
				// and exit animations.
				mActivity.startActivityAnim(intent,com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				
				break;

			default:
				break;
			}
		}
		
	}
}
