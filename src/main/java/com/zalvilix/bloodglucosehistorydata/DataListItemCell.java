/*
 * Compound cell that inflates a layout holding a flag image and a value text; DataListAdapter
 * drives it through the text, visibility and background setters.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

public class DataListItemCell extends RelativeLayout {
    
	private ImageView mImageView = null;
	
	private TextView mTextView = null;

	public DataListItemCell(Context context) {
		super(context);
		init(context);
	}
	
	public DataListItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * Both constructors call this to inflate into the cell. The flag starts hidden, which requires
	 * mImageView to be looked up before setImageFlagVisible runs.
	 */
	void init(Context c) {
		LayoutInflater.from(c).inflate(R.layout.data_list_item_cell, this);
		mImageView = (ImageView)findViewById(R.id.cell_image_view);
		setImageFlagVisible(false);	
		mTextView = (TextView)findViewById(R.id.cell_text_view);
	}
	
	public void setImageFlagVisible(boolean visible) {
		if (visible) {
			mImageView.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so a hidden flag takes no layout space.
			mImageView.setVisibility(View.GONE);
		}
	}
	
	public void setContentText(String text) {
		mTextView.setText(text);
	}
	
    /**
     * Takes a colour resource id and resolves it, not a ready colour value.
     */
    public void setContentTextColor(int color) {
        mTextView.setTextColor(getResources().getColor(color));
    }
}
