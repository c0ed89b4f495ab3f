/*
 * Holds the date view and eight value cells of one grid row, so DataListAdapter fills a row
 * without repeated view lookups.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.widget.TextView;

final class NormalViewHolder {
    /**
     * In an expanded row, this view shows the reading's time instead of the day.
     */
    public TextView dateView;
    public DataListItemCell cell1;
    public DataListItemCell cell2;
    public DataListItemCell cell3;
    public DataListItemCell cell4;
    public DataListItemCell cell5;
    public DataListItemCell cell6;
    public DataListItemCell cell7;
    public DataListItemCell cell8;
}
