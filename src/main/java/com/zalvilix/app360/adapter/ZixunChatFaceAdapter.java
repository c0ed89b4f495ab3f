/*
 * Shows a grid of face icons taken from an array of drawable ids and, on a tap, inserts the icon
 * into the given EditText at the cursor. Each cell's tag holds a bracketed code such as "[12]".
 * The click builds a SpannableString from that code and covers it with an ImageSpan of the same
 * drawable, so the field shows the picture while its text keeps the code.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;

public class ZixunChatFaceAdapter extends EnuoBaseAdapter {
	
	private LayoutInflater layoutInflater = null;
	private Context context = null;	
	private int[] resIconArray = null;
	private EditText mEditText = null;
	
	public ZixunChatFaceAdapter(Context c, int[] array, EditText editText) {
		this.context = c;
		this.layoutInflater = LayoutInflater.from(c);
		this.resIconArray = array;
		this.mEditText = editText;
	}

	@Override
	public int getCount() {
		int size = 0;
		if (resIconArray != null && resIconArray.length > 0) {
			size = resIconArray.length;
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.zixun_face_item, null);
			holder = new ViewHolder();
			ImageView chatImageView = (ImageView)convertView.findViewById(R.id.chatGridImageView);
			holder.chatImageView = chatImageView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.chatImageView.setImageResource(resIconArray[position]);
		// The listener keeps the position so onClick can fetch this cell's drawable. The tag set
		// just below is read only when the cell is clicked.
		holder.chatImageView.setOnClickListener(new MyViewOnclicklistener(position));
		// The code number comes from the position, not from the array: positions 0-64 give
		// [0]-[64], 65-99 give [66]-[100], and 100 onward give [102] onward. Position 65 gives
		// "[66]" and position 100 gives "[102]". Reordering resIconArray therefore changes which
		// code each icon inserts.
		if (position < 65) {
			holder.chatImageView.setTag("["+position+"]");
		} else if (position < 100) {
			holder.chatImageView.setTag("["+(position+1)+"]");
		} else {
			holder.chatImageView.setTag("["+(position+2)+"]");
		}		
		return convertView;
	}
	
	class MyViewOnclicklistener implements View.OnClickListener {

		private int position = 0;
		
		public MyViewOnclicklistener(int pos) {
			this.position = pos;
		}
		
		@Override
		public void onClick(View v) {
			int rid = v.getId();
			switch (rid) {
			case R.id.chatGridImageView:
				SpannableString ss = new SpannableString(v.getTag().toString());
				//下面通过resources,把它转为一个Drawable对象  
                Drawable d = context.getResources().getDrawable(resIconArray[position]);  
                // The bounds are a fixed 35 by 35 pixels whatever the screen density.
                d.setBounds(0, 0, 35, 35);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);//新建一个 可以封装Drawable对象的结构  
                // The span covers the whole code, so the image replaces all of it.
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
                ss.setSpan(span, 0, v.getTag().toString().length(),  
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//把该对象封装进去  
                // The text is inserted at the selection start without removing any selected text.
                mEditText.getText().insert(mEditText.getSelectionStart(),ss);//插入到光标出
				break;
			}
		}
		
	}
	
	static class ViewHolder {
		ImageView chatImageView;
	}

	@Override
	public void recycle() {
		
	}

}
