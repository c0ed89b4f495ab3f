/*
 * Holds the single date TextView of a date row in a list.
 */
package com.zalvilix.bloodpressure.history;

import android.widget.TextView;

final class DateViewHolder
{
    public TextView dateView;
}
