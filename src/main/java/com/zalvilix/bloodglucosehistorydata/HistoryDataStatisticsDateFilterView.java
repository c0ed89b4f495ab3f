/*
 * Filter bar with a date text and a time text that act as buttons. The view is the click handler
 * for both and routes each tap by view id to its own listener slot, which may be empty. Callers
 * update the shown filter labels through the two text setters.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

public class HistoryDataStatisticsDateFilterView extends RelativeLayout implements View.OnClickListener {
	
	
	/**
	 * Package-private callback; both slots use it, but the date text calls only
	 * dateFilterButtonOnClick and the time text only timeFilterButtonOnClick.
	 */
	interface DateFilterOnClickListener{
		void dateFilterButtonOnClick();
		void timeFilterButtonOnClick();
	}
	
	private DateFilterOnClickListener mDateFilterOnClickListener = null;
	private DateFilterOnClickListener mTimeFilterOnClickListener = null;
	
	private TextView mDateFilterTextView = null;
	private TextView mTimeFilterTextView = null;

	public HistoryDataStatisticsDateFilterView(Context context) {
		super(context);
		init(context);
	}
	
	public HistoryDataStatisticsDateFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Both constructors inflate the layout into this view, then register the view itself as click
	 * handler for the two texts.
	 */
	void init(Context c) {
	    LayoutInflater.from(c).inflate(R.layout.history_data_statistics_date_filter, this);
	    mDateFilterTextView = (TextView)findViewById(R.id.date_filter_text_view);
	    mTimeFilterTextView = (TextView)findViewById(R.id.time_filter_text_view);
	    
	    mDateFilterTextView.setOnClickListener(this);
	    mTimeFilterTextView.setOnClickListener(this);      
	}
	
	public void setDateFilterButtonOnClickListener(DateFilterOnClickListener l) {
	    mDateFilterOnClickListener = l;
	}
	
	public void setTimeFilterButtonOnClickListener(DateFilterOnClickListener l) {
	    mTimeFilterOnClickListener = l;
	}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.date_filter_text_view: {
            // A null slot means the tap is ignored.
            if (mDateFilterOnClickListener != null) {
                mDateFilterOnClickListener.dateFilterButtonOnClick();
            }
        }
            break;
        case R.id.time_filter_text_view: {
            if(mTimeFilterOnClickListener != null) {
                mTimeFilterOnClickListener.timeFilterButtonOnClick();
            }
        }
            break;
        }
    }
    
    public void setDateFilterShowText(String text) {
        mDateFilterTextView.setText(text);
    }
    
    public void setTimeFilterShowText(String text) {
        mTimeFilterTextView.setText(text);
    }
}
