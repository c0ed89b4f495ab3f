/*
 * Binds CustomMessage records to message list rows showing the type label, publish time and topic,
 * plus a red dot for messages whose ifRead is 11. Tapping a row writes ifRead 10 to the database
 * for that message id, sets the same value on the matching entry in the adapter's list and hides
 * the dot at once. It then opens MainMessageInfoActivity with the message's type label, time,
 * topic and content as extras. The list is held as the caller passed it, so the caller's entries
 * are the ones changed.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360.MainMessageInfoActivity;
import com.zalvilix.app360.data.db.CustomMessage;
import com.zalvilix.app360.data.model.MessageType;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.utils.DateUtilBase;

import java.util.ArrayList;
import java.util.Date;

public class MessageListAdapter extends EnuoBaseAdapter{
	private LayoutInflater layoutInflater=null;
	private Context context=null;
	private ArrayList<CustomMessage> arrayList=null;
	public MessageListAdapter(Context c,ArrayList<CustomMessage> list){
		context=c;
		layoutInflater=LayoutInflater.from(c);
		this.arrayList=list;
	}
	@Override
	public int getCount() {
		// A null or empty list gives a count of 0, so getView is never asked for a row then.
		int k=0;
		if(arrayList!=null && arrayList.size()>0)
			k=arrayList.size();
		return k;
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself, not the message at that position.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.custom_message_item, null);
			viewHolder=new ViewHolder();
			RelativeLayout mainItemLayout=(RelativeLayout) convertView.findViewById(R.id.mainItemLayout);
			TextView msgTypeTextView=(TextView) convertView.findViewById(R.id.msgTypeTextView);
			TextView msgPubTimeTextView=(TextView) convertView.findViewById(R.id.msgPubTimeTextView);
			TextView msgTopicTextView=(TextView) convertView.findViewById(R.id.msgTopicTextView);
			ImageView msgRedCircleImageView=(ImageView) convertView.findViewById(R.id.msgRedCircleImageView);
			viewHolder.mainItemLayout=mainItemLayout;
			viewHolder.msgTypeTextView=msgTypeTextView;
			viewHolder.msgPubTimeTextView=msgPubTimeTextView;
			viewHolder.msgTopicTextView=msgTopicTextView;
			viewHolder.msgRedCircleImageView=msgRedCircleImageView;
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		CustomMessage msg=arrayList.get(position);
		viewHolder.msgTypeTextView.setText(MessageType.getMessageTypeString(msg.msgType));
		// pubTime is used as epoch milliseconds and shown to the minute.
		viewHolder.msgPubTimeTextView.setText(DateUtilBase.stringFromDate(new Date(msg.pubTime),"yyyy-MM-dd HH:mm"));
		viewHolder.msgTopicTextView.setText(msg.topic);
		// Only the exact value 11 shows the dot; the GONE branch matters because a recycled row
		// may still show the dot of an earlier message.
		if(msg.ifRead==11)
			viewHolder.msgRedCircleImageView.setVisibility(View.VISIBLE);
		else
			viewHolder.msgRedCircleImageView.setVisibility(View.GONE);
		// The holder is passed along so the click can hide the dot without waiting for a rebind.
		viewHolder.mainItemLayout.setOnClickListener(new MyViewOnclicklistener(msg,viewHolder));
		return convertView;
	}

	@Override
	public void recycle() {
		
	}
	static class ViewHolder{
		RelativeLayout mainItemLayout;
		TextView msgTypeTextView;
		TextView msgPubTimeTextView;
		TextView msgTopicTextView;
		ImageView msgRedCircleImageView;
	}
	class MyViewOnclicklistener implements View.OnClickListener{
		private CustomMessage message;
		private ViewHolder viewHolder;
		public MyViewOnclicklistener(CustomMessage msg,ViewHolder holder){
			message=msg;
			viewHolder=holder;
		}
		
		@Override
		public void onClick(View v) {
			final int rid=v.getId();
			switch (rid) {
			case R.id.mainItemLayout:
				// 标记为已读
				CustomMessage.updateMessageIfRead(context, message.id, 10);
				viewHolder.msgRedCircleImageView.setVisibility(View.GONE);
				// The in-memory entry is updated too, so a later rebind of this row does not bring
				// the dot back; the loop stops at the first matching id.
				for(int i=0;i<arrayList.size();i++){
					CustomMessage customMessage=arrayList.get(i);
					if(customMessage.id==message.id){
						customMessage.ifRead=10;
						break;
					}
				}
				final Intent intent=new Intent(context,MainMessageInfoActivity.class);
				intent.putExtra("msgType", MessageType.getMessageTypeString(message.msgType));
				intent.putExtra("pubTime", message.pubTime);
				intent.putExtra("topic", message.topic);
				intent.putExtra("content", message.content);
				((BaseActivity) context).startActivityAnim(intent,com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
				break;

			default:
				break;
			}
		}
	}
}
