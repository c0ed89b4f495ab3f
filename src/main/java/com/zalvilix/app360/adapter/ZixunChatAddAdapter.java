/*
 * Shows a list of "add" options for a chat screen, each built from a ModelItem's icon, label and
 * flagId. Each row stores its flagId as a tag. A shared click listener reads that tag back and
 * turns it into a ChatAddType by ordinal. ADD_IMAGE opens a dialog that starts either the gallery
 * picker (request code 100) or the camera (request code 101) through the activity, so that
 * activity's onActivityResult receives the outcome. ADD_POSITION only shows a toast.
 */
package com.zalvilix.app360.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.data.model.ChatAddType;
import com.zalvilix.app360.data.model.ModelItem;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.widget.MyDialog;

import java.util.ArrayList;

public class ZixunChatAddAdapter extends EnuoBaseAdapter {
	
	private LayoutInflater layoutInflater = null;
	private Activity activity = null;
	private ArrayList<ModelItem> arrayList = null;
	
	public ZixunChatAddAdapter(Activity act, ArrayList<ModelItem> list) {
		this.activity = act;
		this.layoutInflater = LayoutInflater.from(activity);
		this.arrayList = list;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows, so the adapter may be built before any
		// data exists.
		int size = 0;
		if (arrayList != null && arrayList.size() > 0) {
			size = arrayList.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the ModelItem, so callers that need the model
		// must index the list they passed in.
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
			// The holder is created only for a newly inflated row and is stored as its tag, so
			// recycled rows skip the findViewById lookups.
			convertView = layoutInflater.inflate(R.layout.zixun_chat_add_item, null);
			holder = new ViewHolder();
			LinearLayout mainItemLayout = (LinearLayout)convertView.findViewById(R.id.mainItemLayout);
			ImageView chatGridImageView = (ImageView)convertView.findViewById(R.id.chatGridImageView);
			TextView chatGridTextView = (TextView)convertView.findViewById(R.id.chatGridTextView);
			holder.mainItemLayout = mainItemLayout;
			holder.chatGridImageView = chatGridImageView;
			holder.chatGridTextView = chatGridTextView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		ModelItem item = arrayList.get(position);
		holder.chatGridImageView.setImageResource(item.resIcon);
		holder.chatGridTextView.setText(item.resName);
		// onClick casts this tag to Integer and uses it as an index into ChatAddType.values().
		// flagId must therefore be an int between 0 and the enum's size minus one.
		holder.mainItemLayout.setTag(item.flagId);
		// The listener keeps no state and reads everything from the clicked view, so rebinding a
		// recycled row only needs the new tag.
		holder.mainItemLayout.setOnClickListener(new MyViewOnclicklistener());
		return convertView;
	}
	
	class MyViewOnclicklistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.mainItemLayout:
				int tag = (Integer)v.getTag();
				ChatAddType type = ChatAddType.values()[tag];
				if (type == ChatAddType.ADD_IMAGE) {
					String[] items = activity.getResources().getStringArray(R.array.zixunChatAddImage);
					new MyDialog(activity).setSimpleItems(items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the index of the tapped row in the zixunChatAddImage array:
							// 0 picks from the gallery and 1 takes a photo. Any other index does
							// nothing.
							if (which == 0) {
								Intent intent = new Intent(Intent.ACTION_PICK, null);
				                intent.setDataAndType(
				                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				                        "image/*");
				                activity.startActivityForResult(intent, 100);
							} else if (which == 1) {
				                // No EXTRA_OUTPUT is given, so the camera app returns its picture
				                // in the result intent rather than writing it to a chosen file.
				                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				                activity.startActivityForResult(intent, 101);
							}
						}
					}).create(null).show();
				} else if (type == ChatAddType.ADD_POSITION) {
					UIHelper.showToast(activity, "add position", Gravity.BOTTOM);
				}
				break;
			}
		}
		
	}
	
	/**
	 * Holds the looked-up child views of one inflated row so that each bind only sets their
	 * contents.
	 */
	static class ViewHolder {
		LinearLayout mainItemLayout;
		ImageView chatGridImageView;
		TextView chatGridTextView;	
	}

	@Override
	public void recycle() {
		
	}

}
