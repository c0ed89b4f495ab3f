/*
 * Holds the date view and four DataListItemCell views of one blood-pressure list row as plain
 * public fields.
 */
package com.zalvilix.bloodpressure.history;

import android.widget.TextView;

import com.zalvilix.bloodglucosehistorydata.DataListItemCell;

/**
 * <p> 血压数据列表项的视图持有类。
 */

final class BloodPressureViewHolder
{
    public TextView         dateView;

    public DataListItemCell cell1;
    public DataListItemCell cell2;
    public DataListItemCell cell3;
    public DataListItemCell cell4;
}
