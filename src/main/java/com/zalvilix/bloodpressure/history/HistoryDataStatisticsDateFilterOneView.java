/*
 * Inflates a date-filter layout and forwards taps on its text view to an outside callback.
 * setDateFilterShowText changes the text shown.
 */
package com.zalvilix.bloodpressure.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

public class HistoryDataStatisticsDateFilterOneView extends RelativeLayout implements View.OnClickListener
{
    // 数据成员变量定义区。
    private DateFilterOneOnClickListener mDateFilterOnClickListener = null;
    private TextView                     mDateFilterTextView        = null;

    public HistoryDataStatisticsDateFilterOneView(Context context)
    {
        super(context);
        init(context);
    }

    public HistoryDataStatisticsDateFilterOneView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    void init(Context context)
    {
        // Inflating with this view as the root attaches the layout's children directly to this
        // RelativeLayout, so findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.history_data_statistics_date_filter_one, this);

        mDateFilterTextView = (TextView)findViewById(R.id.date_filter_text_view);
        // The view itself is the click listener, so taps are routed through onClick.
        mDateFilterTextView.setOnClickListener(this);
    }

    // 对外的方法。
    public void setDateFilterButtonOnClickListener(DateFilterOneOnClickListener onClickListener)
    {
        this.mDateFilterOnClickListener = onClickListener;
    }

    // 响应的还是控件内部的点击事件。
    @Override
    public void onClick(View v)
    {
        // The id is checked along with the callback, so only the filter text view triggers it.
        if (v.getId() == R.id.date_filter_text_view && mDateFilterOnClickListener != null)
        {
            mDateFilterOnClickListener.dateFilterButtonOnClick();
        }
    }

    public void setDateFilterShowText(String text)
    {
        mDateFilterTextView.setText(text);
    }

    /**
     * Package-private callback with one method, fired once for each tap on the filter text.
     */
    interface DateFilterOneOnClickListener
    {
        void dateFilterButtonOnClick();
    }
}
