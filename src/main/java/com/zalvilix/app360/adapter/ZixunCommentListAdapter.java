/*
 * Shows a conversation of ZixunComment items. Every row has both a doctor bubble and a user
 * bubble, and comment.type picks which one is visible: 1 for doctor, 0 for user. A minute-level
 * time header is shown only when it differs from the previous comment's, so each row's header
 * depends on the item before it. Doctor avatars load from a URL through BitmapManager, while a
 * user avatar is read from a local file named by uid when that file exists. Long-pressing a bubble
 * copies its text to the clipboard.
 */
package com.zalvilix.app360.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.data.net.ZixunComment;
import com.zalvilix.app360.utils.SdLocal;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.BitmapManager;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.ImageUtilBase;
import com.zalvilix.lib.utils.MD5UtilBase;
import com.zalvilix.lib.utils.StringUtilBase;
import com.zalvilix.lib.widget.CircularImageView;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;

public class ZixunCommentListAdapter extends EnuoBaseAdapter {

	private static final int ReqWidth = 50;  
    private static final int ReqHeight = 50; 
    
    private LayoutInflater layoutInflater = null;
	private Context context = null;
	/**
	 * A LinkedList finds an index by walking its nodes, so each getView call, which reads both
	 * position and position-1, costs time that grows with the position.
	 */
	private LinkedList<ZixunComment> arrayList = null;
	
	private Bitmap mDefaultBitmap;
	
	public ZixunCommentListAdapter(Context c, LinkedList<ZixunComment> list) {
		this.context = c;
		this.layoutInflater = LayoutInflater.from(c);
		this.arrayList = list;
		
		// Decoded once and shared as the placeholder for every doctor avatar load.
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns no view when there are no comments. getCount reports 0 in the same cases.
		if (arrayList == null || arrayList.size() == 0) {
			return null;
		}
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.zixun_comment_listitem, null);
			holder = new ViewHolder();
			TextView timeTextView = (TextView)convertView.findViewById(R.id.comment_time);
			RelativeLayout doctorLayout = (RelativeLayout)convertView.findViewById(R.id.doctorLayout);
			CircularImageView doctorImage = (CircularImageView)convertView.findViewById(R.id.doctorImage);
			Button doctorContentButton = (Button)convertView.findViewById(R.id.comment_doctor_content_btn);
			RelativeLayout userLayout = (RelativeLayout)convertView.findViewById(R.id.userLayout);
			CircularImageView userImage = (CircularImageView)convertView.findViewById(R.id.userImage);
			Button userContentButton = (Button)convertView.findViewById(R.id.comment_user_content_btn);
			
			holder.timeTextView = timeTextView;
			
			holder.doctorLayout = doctorLayout;
			holder.doctorImage = doctorImage;
			holder.doctorContentButton = doctorContentButton;
			
			holder.userLayout = userLayout;
			holder.userImage = userImage;
			holder.userContentButton = userContentButton;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		
		ZixunComment comment = arrayList.get(position);
		
		// comment.time is taken as milliseconds since the epoch, which is what the Date
		// constructor expects.
		String timeStr = DateUtilBase.stringFromDate(new Date(comment.time), "yyyy-MM-dd HH:mm");
		// Rows at 10:03:05 and 10:03:50 both format to "... 10:03", so the second row hides its
		// header, and a row at 10:04:01 shows one again. Row 0 always shows its header. Visibility
		// is set in every branch because a recycled view may still be GONE.
		if (position > 0) {
			ZixunComment preComment = arrayList.get(position-1);
			String preTimeStr = DateUtilBase.stringFromDate(new Date(preComment.time), "yyyy-MM-dd HH:mm");
			if (timeStr.equals(preTimeStr)) {
				holder.timeTextView.setVisibility(View.GONE);
			} else {
				holder.timeTextView.setVisibility(View.VISIBLE);
				holder.timeTextView.setText(timeStr);
			}			
		} else {
			holder.timeTextView.setVisibility(View.VISIBLE);
			holder.timeTextView.setText(timeStr);
		}
		
		// A type other than 0 or 1 changes neither layout, so the row keeps whatever visibility
		// its recycled view had.
		if (comment.type == 1) {
			holder.doctorLayout.setVisibility(View.VISIBLE);
			holder.userLayout.setVisibility(View.GONE);
			
			holder.doctorContentButton.setText(comment.content);
			holder.doctorContentButton.setOnClickListener(new MyViewOnclicklistener(comment));
			holder.doctorContentButton.setOnLongClickListener(new MyViewOnLongClickListener());
			// An empty URL shows the fixed photo_doctor drawable and loads nothing.
			if (StringUtilBase.stringIsEmpty(comment.headImageUrl)) {
				holder.doctorImage.setImageResource(R.drawable.photo_doctor);
			} else {
				holder.doctorImage.setTag(comment.headImageUrl);
				showThumbnail(comment.headImageUrl, holder.doctorImage);
			}
		} else if (comment.type == 0) {
			holder.doctorLayout.setVisibility(View.GONE);
			holder.userLayout.setVisibility(View.VISIBLE);
			
			// Voice comments show a row of arrows instead of their content.
			if (comment.isYuYin) {
				holder.userContentButton.setText(">>>>>>");
			} else {
				holder.userContentButton.setText(new SpannableString(comment.content));
			}
			holder.userContentButton.setOnClickListener(new MyViewOnclicklistener(comment));
			holder.userContentButton.setOnLongClickListener(new MyViewOnLongClickListener());
			// User avatars use the uid directly as the icon name, whereas doctor avatars use the
			// MD5 of the URL.
			String path = SdLocal.getIconPath(comment.uid);
			if (new File(path).exists()) {
				holder.userImage.setImageURI(Uri.parse(path));
			} else {
				// The photo_hz drawable is the fallback whenever the local file for this uid is
				// absent.
				holder.userImage.setImageResource(R.drawable.photo_hz);
			}			
		}
		return convertView;
	}
	
	public void showThumbnail(String thumbnailUrl, ImageView iconImageView) {
		String md5Url = MD5UtilBase.getMd5(thumbnailUrl);
		String iconPath = SdLocal.getIconPath(md5Url);
		BitmapManager.getInstance().loadBitmap(thumbnailUrl, iconPath, iconImageView, mDefaultBitmap, ReqWidth, ReqHeight, true);
	}
	
	class MyViewOnclicklistener implements View.OnClickListener {

		private ZixunComment comment = null;
		
		public MyViewOnclicklistener(ZixunComment zixunComment) {
			this.comment = zixunComment;
		}
		
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			default:
				break;
			}
		}
		
	}
	
	class MyViewOnLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			if (v instanceof Button) {
				Button btn = (Button)v;
				// The copied text is the button's visible text, so a voice comment copies the
				// arrows rather than its content.
				String content = btn.getText().toString();
				ClipboardManager copy = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				copy.setText(content);
				UIHelper.showToast(context, R.string.zixun_fuzhi, Gravity.BOTTOM);
			}
			// Returning false leaves the long press unconsumed, so releasing the finger may also
			// deliver a click to the bubble's click listener.
			return false;
		}
		
	}

	@Override
	public void recycle() {
		
	}
	
	/**
	 * Holds both bubbles' views for a row, because getView picks one of them per comment.
	 */
	static class ViewHolder {
		TextView timeTextView;
		
		RelativeLayout doctorLayout;
		CircularImageView doctorImage;
		Button doctorContentButton;
		
		RelativeLayout userLayout;
		CircularImageView userImage;
		Button userContentButton;
	}

}
