/*
 * Lists doctors with their name, hospital and monthly service fee. Each photo loads through
 * BitmapManager, cached at a local path keyed by the MD5 of its URL, with a shared default bitmap
 * passed in. Tapping a row checks the doctor's isBuy flag. An already bought doctor only gets a
 * toast. A doctor not yet bought opens ZiXunDoctorInfoActivity with sliding animations. The click
 * casts the Context to BaseActivity, so the adapter must be created with one.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.ZiXunDoctorInfoActivity;
import com.zalvilix.app360.data.net.DoctorListItem;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.UtilityBase;

import java.util.ArrayList;

public class ZixunCityDoctorListAdapter extends EnuoBaseAdapter {
	
	/**
	 * The requested thumbnail size, passed to loadBitmap with every photo request.
	 */
	private static final int ReqWidth = 50;  
    private static final int ReqHeight = 50; 
	
	private LayoutInflater layoutInflater = null;
	private Context context = null;
	private ArrayList<DoctorListItem> arrayList = null;
	
	/**
	 * Decoded once in the constructor and handed to every photo load, so all rows share one
	 * bitmap.
	 */
	private Bitmap mDefaultBitmap;
	
	public ZixunCityDoctorListAdapter(Context c, ArrayList<DoctorListItem> list) {
		this.context = c;
		this.layoutInflater = LayoutInflater.from(c);
		this.arrayList = list;
		
		mDefaultBitmap = ImageUtilBase.getBitmapByResId(context, R.drawable.chat_doctor_image_default);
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
	public Object getItem(int position) {
		// Returns the position, not the DoctorListItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.zixun_doctor_listitem, null);
			holder = new ViewHolder();
			RelativeLayout mainItemLayout = (RelativeLayout)convertView.findViewById(R.id.mainItemLayout);
			ImageView doctorImage = (ImageView)convertView.findViewById(R.id.doctorImage);
			TextView doctorTopTextView = (TextView)convertView.findViewById(R.id.doctorTopTextView);
			TextView doctorCenterTextView = (TextView)convertView.findViewById(R.id.doctorCenterTextView);
			TextView doctorBottomTextView = (TextView)convertView.findViewById(R.id.doctorBottomTextView);
			holder.mainItemLayout = mainItemLayout;
			holder.doctorImage = doctorImage;
			holder.doctorTopTextView = doctorTopTextView;
			holder.doctorCenterTextView = doctorCenterTextView;
			holder.doctorBottomTextView = doctorBottomTextView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		DoctorListItem doctorListItem = arrayList.get(position);
		holder.doctorTopTextView.setText(doctorListItem.doctorName);
		holder.doctorCenterTextView.setText(doctorListItem.hospitalName);
		
		// serviceFees arrives as a string. For example "30" is parsed to 30 and shown as
		// "服务费:30元/月".
		int fees = UtilityBase.parseInt(doctorListItem.serviceFees);
		holder.doctorBottomTextView.setText(String.format("服务费:%d元/月", fees));
		
		// Called on every bind, so a recycled ImageView is pointed at this row's photo rather than
		// the previous row's.
		showThumbnail(doctorListItem.doctorIconUrl, holder.doctorImage);
		
		// Each bind makes a listener holding this row's item, so a recycled row opens the doctor
		// now shown in it.
		holder.mainItemLayout.setOnClickListener(new MyViewOnclicklistener(doctorListItem));
		return convertView;
	}
	
	public void showThumbnail(String thumbnailUrl, ImageView iconImageView) {
		// The URL's MD5 is the cache file name, so each distinct URL maps to its own file under
		// the icon directory.
		String md5Url = MD5UtilBase.getMd5(thumbnailUrl);
		String iconPath = SdLocal.getIconPath(md5Url);
		BitmapManager.getInstance().loadBitmap(thumbnailUrl, iconPath, iconImageView, mDefaultBitmap, ReqWidth, ReqHeight, true);
	}

	class MyViewOnclicklistener implements View.OnClickListener {

		private DoctorListItem doctorListItem;
		
		public MyViewOnclicklistener(DoctorListItem item) {
			this.doctorListItem = item;
		}
		
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.mainItemLayout:
				// An isBuy value other than BUY_YES or BUY_NO leads to no action at all.
				if (doctorListItem.isBuy == DoctorListItem.BUY_YES) {
					UIHelper.showToast(context, R.string.zixun_doctor_buyed, Gravity.BOTTOM);
				} else if (doctorListItem.isBuy == DoctorListItem.BUY_NO) {
					Intent intent = new Intent(context, ZiXunDoctorInfoActivity.class);
					// These extra keys must match what ZiXunDoctorInfoActivity reads. Only the id,
					// hospital and name are passed, not the fee or photo.
					intent.putExtra("doctorId", doctorListItem.doctorId);
					intent.putExtra("hospitalName", doctorListItem.hospitalName);
					intent.putExtra("doctorName", doctorListItem.doctorName);
					((BaseActivity)context).startActivityAnim(intent, 
							com.zalvilix.lib.R.anim.lib_push_left_right_in,
							com.zalvilix.lib.R.anim.lib_push_left_right_out);
				}
				break;
			}
		}
		
	}
	
	/**
	 * Caches the row's views so that each bind only sets their contents.
	 */
	static class ViewHolder {
		RelativeLayout mainItemLayout;
		ImageView doctorImage;
		TextView doctorTopTextView;
		TextView doctorCenterTextView;
		TextView doctorBottomTextView;	
	}

	@Override
	public void recycle() {
		
	}

}
