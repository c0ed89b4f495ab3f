/*
 * Binds a list of DoctorHaveList records to recycled list rows and sends a tap on a row to one of
 * three activities. Each row shows a doctor or hospital, a line-status label, an unread badge and
 * the last reply. getView inflates a row once and caches its child views in a ViewHolder. A
 * recycled row is first cleared by resetViewHolder, then filled according to serviceType and
 * serviceStatus. Avatars load through showThumbnail with one default bitmap built in the
 * constructor, and each bind attaches a MyViewOnclicklistener whose onClick repeats getView's
 * serviceType/serviceStatus tests to pick the screen.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.BloodZixunActivity;
import com.zalvilix.app360.ZiXunCityDoctorActivity;
import com.zalvilix.app360.ZiXunDoctorInfoActivity;
import com.zalvilix.app360.data.net.DoctorHaveList;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360.utils.ShareConfig;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.utils.UtilityBase;
import com.zalvilix.lib.widget.CircularImageView;

import java.util.ArrayList;

public class ZixunDoctorHaveListAdapter extends EnuoBaseAdapter{
	
	private LayoutInflater layoutInflater = null;
	private Context context = null;
	/**
	 * Kept as the caller's list, not a copy; a null list is allowed and counts as zero rows.
	 */
	private ArrayList<DoctorHaveList> arrayList = null;
	
	/**
	 * Passed to BitmapManager as the default image for every avatar load; ReqWidth and ReqHeight
	 * give the 50 by 50 size requested with it.
	 */
	private Bitmap mDefaultBitmap;
	private static final int ReqWidth = 50;
	private static final int ReqHeight = 50;
	
	/**
	 * c must be the hosting BaseActivity, because onClick casts context to BaseActivity to start
	 * the next screen.
	 */
	public ZixunDoctorHaveListAdapter(Context c,ArrayList<DoctorHaveList> list){
		context = c;
		layoutInflater = LayoutInflater.from(c);
		arrayList = list;
		
		// 默认Bitmap初始化
		mDefaultBitmap = ImageUtilBase.getBitmapByResId(context,R.drawable.chat_doctor_image_default);
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both give 0, so no rows are requested from getView.
		int size = 0;
		if (arrayList != null && arrayList.size() > 0) {
			size = arrayList.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position itself rather than the DoctorHaveList; callers wanting the record
		// must index the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// First use of this row: inflate it and look up the child views once, then store them in
		// the tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.zixun_doctor_have_listitem, null);
			
			holder = new ViewHolder();
			
			LinearLayout doctorListItemLayout = (LinearLayout) convertView.findViewById(R.id.doctorListItemLayout);
			CircularImageView doctorIconImage = (CircularImageView) convertView.findViewById(R.id.doctorIconImage);
			TextView doctorNameTextView = (TextView) convertView.findViewById(R.id.doctorNameTextView);
			TextView doctorChatLineTextView = (TextView) convertView.findViewById(R.id.doctorChatLineTextView);
			TextView doctorChatNumberTextView = (TextView) convertView.findViewById(R.id.doctorChatNumberTextView);
			
			TextView doctorChatContentText = (TextView) convertView.findViewById(R.id.doctorChatContentText);
			TextView doctorChatTimeText = (TextView) convertView.findViewById(R.id.doctorChatTimeText);
			
			holder.doctorListItemLayout = doctorListItemLayout;
			holder.doctorIconImage = doctorIconImage;
			holder.doctorNameTextView = doctorNameTextView;
			holder.doctorChatLineTextView = doctorChatLineTextView;
			holder.doctorChatNumberTextView = doctorChatNumberTextView;
			holder.doctorChatContentText = doctorChatContentText;
			holder.doctorChatTimeText = doctorChatTimeText;
			// Captures the label's colour list from the layout so resetViewHolder can undo the
			// gray or blue set for serviceType 1 rows.
			holder.defaultLineTextColors = doctorChatLineTextView.getTextColors();
			
			convertView.setTag(holder);
		}else{
			// A recycled row still shows its previous record. Clearing first matters because each
			// branch below sets only some fields; a status-0 row, for example, never touches the
			// avatar, line label or time.
			holder = (ViewHolder) convertView.getTag();
			
			resetViewHolder(holder);
		}
		
		DoctorHaveList doctorHaveList = arrayList.get(position);
		
		// serviceType 4 is tested before serviceStatus, so such a record takes this branch
		// whatever its status; the fee is formatted into the doctor_service_fees string.
		if(doctorHaveList.serviceType == 4){
			holder.doctorNameTextView.setText(doctorHaveList.doctorName+"  "+doctorHaveList.title);
			holder.doctorChatLineTextView.setText(R.string.doctor_attent);
			holder.doctorChatContentText.setText(String.format(context.getResources().getString(R.string.doctor_service_fees),doctorHaveList.serviceFees));
			showThumbnail(doctorHaveList.doctorIconUrl,holder.doctorIconImage);			//显示医生头像
		}else if (doctorHaveList.serviceStatus == 0) {	//0:第一次咨询 引导页   1：聊天页面
			
			holder.doctorNameTextView.setText(R.string.zixun_expert_doctor);
			holder.doctorChatContentText.setText(R.string.zixun_expert_info);
			
			// Stores false under onlyOnePrivateDoctor in ShareConfig each time a status-0 row is
			// bound.
			ShareConfig.setConfig(context, "onlyOnePrivateDoctor", false);
			
		}else if (doctorHaveList.serviceStatus == 1) {
			
			// Only serviceType 1 gets the line label, the avatar and the doctor name; other types
			// show the hospital name in the name field instead.
			if(doctorHaveList.serviceType == 1){
				// isLine is parsed to an index into the zixun_line_type array. Index 0 is tinted
				// gray and 1 blue; any other index keeps the colour that resetViewHolder restored.
				int lineType = UtilityBase.parseInt(doctorHaveList.isLine);
				
				String[] lineTypeArray = context.getResources().getStringArray(R.array.zixun_line_type);
				
				holder.doctorChatLineTextView.setText(lineTypeArray[lineType]);
				
				if (lineType == 0) {
					holder.doctorChatLineTextView.setTextColor(context.getResources().getColor(R.color.color_record_gray));
				}else if(lineType == 1){
					holder.doctorChatLineTextView.setTextColor(context.getResources().getColor(R.color.color_textview_blue));
				}
				
				holder.doctorNameTextView.setText(doctorHaveList.doctorName+"  "+doctorHaveList.title);
				
				showThumbnail(doctorHaveList.doctorIconUrl,holder.doctorIconImage);
				
			}else{
				holder.doctorNameTextView.setText(doctorHaveList.hospitalName);
			}
			// The badge shows the raw noReplyNum string only when it parses above zero: "3" shows
			// "3", while "0" hides the badge.
			int noReplyNum = UtilityBase.parseInt(doctorHaveList.noReplyNum);
			if (noReplyNum > 0) {
				holder.doctorChatNumberTextView.setVisibility(View.VISIBLE);
				holder.doctorChatNumberTextView.setText(doctorHaveList.noReplyNum);
			}else{
				holder.doctorChatNumberTextView.setVisibility(View.GONE);
			}
			
			String lastContent = doctorHaveList.lastReplyMessage;
			String lastTime = doctorHaveList.lastReplyDateLine;
			// An empty content or time leaves that field as resetViewHolder cleared it, or as the
			// layout inflated it on a new row.
			if (!StringUtilBase.stringIsEmpty(lastContent)) {
				holder.doctorChatContentText.setText(doctorHaveList.lastReplyMessage);
			}
			if (!StringUtilBase.stringIsEmpty(lastTime)) {
				holder.doctorChatTimeText.setText(doctorHaveList.lastReplyDateLine);
			}
			
		}
		// A new listener on each bind ties the click to the record now in this row, not the one
		// the recycled view showed before.
		holder.doctorListItemLayout.setOnClickListener(new MyViewOnclicklistener(doctorHaveList));
		
		return convertView;
	}
	
	public void showThumbnail(String thumbnailUrl,ImageView iconImageView) {
		// The local icon path is built from the MD5 of the URL, so the same URL always maps to the
		// same cached file.
		String md5Url = MD5UtilBase.getMd5(thumbnailUrl);
		String iconPath = SdLocal.getIconPath(md5Url);
		BitmapManager.getInstance().loadBitmap(thumbnailUrl, iconPath, iconImageView, mDefaultBitmap, ReqWidth, ReqHeight, true);
	}
	
	/**
	 * reset ViewHolder
	 */
	protected void resetViewHolder(ViewHolder viewHolder) {
		// The badge is hidden and the line text colour restored here; only the status-1 branch
		// shows the badge.
		viewHolder.doctorIconImage.setImageResource(R.drawable.chat_doctor_image_default);
		viewHolder.doctorNameTextView.setText(null);
		viewHolder.doctorChatLineTextView.setText(null);
		// Reapplies the ColorStateList captured at inflation, not a fixed colour.
		viewHolder.doctorChatLineTextView.setTextColor(viewHolder.defaultLineTextColors);
		viewHolder.doctorChatNumberTextView.setText(null);
		viewHolder.doctorChatNumberTextView.setVisibility(View.GONE);
		
		viewHolder.doctorChatContentText.setText(null);
		viewHolder.doctorChatTimeText.setText(null);
	}
	
	/**
	 * Has no body, so the default bitmap and the list stay referenced after this call.
	 */
	@Override
	public void recycle() {
		
	} 
	
	/**
	 * Per-row cache of child views, stored as the row's tag.
	 */
	static class ViewHolder {
		LinearLayout doctorListItemLayout;
		CircularImageView doctorIconImage;
		TextView doctorNameTextView;
		TextView doctorChatLineTextView;
		TextView doctorChatNumberTextView;
		TextView doctorChatContentText;
		TextView doctorChatTimeText;
		ColorStateList defaultLineTextColors;
	}
	
	
	class MyViewOnclicklistener implements View.OnClickListener{

		/**
		 * The record that was bound when getView created this listener.
		 */
		private DoctorHaveList haveList = null;
		public MyViewOnclicklistener(DoctorHaveList d) {
			haveList = d;
		}

		@Override
		public void onClick(View v) {
			// The listener is set only on doctorListItemLayout, so this case matches the row
			// itself; any other id falls to default and does nothing.
			int rid = v.getId();
			switch (rid) {
			case R.id.doctorListItemLayout:
					
					Intent intent = new Intent();
					
					// Routing mirrors getView. Type 4 opens the doctor details with serviceType
					// always sent as 1, status 0 opens the city-doctor screen with no extras, and
					// every other record opens the chat screen.
					if(haveList.serviceType == 4){
						// 跳转到医生详情界面
						intent.setClass(context, ZiXunDoctorInfoActivity.class);
						intent.putExtra("doctorId", haveList.doctorId);
						intent.putExtra("serviceType", 1);
						
					}else if(haveList.serviceStatus == 0){
						// 跳转到名医云集界面
						intent.setClass(context, ZiXunCityDoctorActivity.class);
					}else{// 跳转到聊天界面
						// serviceType 1 私人医生 0 健康专员
						intent.setClass(context, BloodZixunActivity.class);
						intent.putExtra("doctorId", haveList.doctorId);
						intent.putExtra("serviceType", haveList.serviceType);
						intent.putExtra("hospitalName", haveList.hospitalName);
						intent.putExtra("hospitalId", haveList.hospitalId);
						
						// For serviceType 0 the chat title uses the hospital name, matching what
						// the row shows for types other than 1.
						if(haveList.serviceType == 0){
							intent.putExtra("doctorName", haveList.hospitalName);
						}else{
							intent.putExtra("doctorName", haveList.doctorName);
						}
						
						// v is the row layout, so this lookup stays within the tapped row; it
						// hides the badge at once, and the next bind sets it again from
						// noReplyNum.
						TextView doctorChatNumberText = (TextView) v.findViewById(R.id.doctorChatNumberTextView);
						doctorChatNumberText.setVisibility(View.GONE);
					}
					
					((BaseActivity)context).startActivityAnim(intent,com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
					
					break;

			default:
				break;
			}
		}
		
	}

}
