/*
 * Feeds a list of MyPedometer records to a list view, one row per record. Each row shows the
 * record's end time as hours and minutes, its step count, its calorie value and its used time
 * formatted by DateUtilBase. Rows are recycled through a ViewHolder kept in the view tag: the
 * layout is inflated and its four text views are looked up only when no recycled view is given,
 * and every bind overwrites all four texts. The public arrayList is read again on each getCount
 * and getView call, so assigning a new list takes effect on the next refresh.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilix.app360.data.db.MyPedometer;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.utils.DateUtilBase;

import java.util.ArrayList;
import java.util.Date;

/**
 * 历史记录详细数据界面-listView adapter
 *
 */
public class PedometerDetailListAdapter extends EnuoBaseAdapter {
    /** 布局对象 */
    private LayoutInflater layoutInflater = null;
    private Context context = null;
    /** 数据列表 */
    public ArrayList<MyPedometer> arrayList = null;

    /** Constructor */
    public PedometerDetailListAdapter(Context context, ArrayList<MyPedometer> _arrayItem) {

        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.arrayList = _arrayItem;
    }

    @Override
    public int getCount() {
        int size = 0;
        // A null list and an empty list both report 0 rows.
        if (arrayList != null && arrayList.size() > 0) {
            size = arrayList.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the MyPedometer record.
        return position;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        // With no data it returns null before any inflation or lookup is done.
        if (arrayList == null || arrayList.size() == 0) {
            return null;
        }
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.pedometerdatadetail_list_item, null);
            holder = new ViewHolder();

            TextView dateTextView = (TextView) convertView.findViewById(R.id.itemSportDate);
            TextView stepTextView = (TextView) convertView.findViewById(R.id.itemDetailStep);
            TextView calorieTextView = (TextView) convertView.findViewById(R.id.itemDetailCalorie);
            TextView useTimeTextView = (TextView) convertView.findViewById(R.id.itemDetailUseTime);

            holder.dateTextView = dateTextView;
            holder.stepTextView = stepTextView;
            holder.calorieTextView = calorieTextView;
            holder.useTimeTextView = useTimeTextView;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind rewrites all four texts, so nothing left over from a recycled row stays
        // visible.
        final MyPedometer item = arrayList.get(position);
        // endTime goes to the Date(long) constructor, so it is read as milliseconds since the
        // epoch. Only hours and minutes are shown, so two records on different days with the same
        // clock time look the same.
        holder.dateTextView.setText(DateUtilBase.stringFromDate(new Date(item.endTime),"HH:mm"));
        // Steps and calories are printed as Java turns them into strings, followed by their unit
        // suffixes, with no rounding or grouping applied here.
        holder.stepTextView.setText(item.steps+"步");
        holder.calorieTextView.setText(item.calorie+"大卡");

        holder.useTimeTextView.setText(DateUtilBase.getStringUseTime(item.usedTime));

        return convertView;
    }

    @Override
    public void recycle() {
    }

    /** 内部类 - view缓存 */
    static class ViewHolder {
        TextView dateTextView;
        TextView stepTextView;
        TextView calorieTextView;
        TextView useTimeTextView;
    }

    /**
     * 内部类 - view点击事件
     */
    class MyViewOnclicklistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int rid = v.getId();
            switch (rid) {

                default :
                    break;
            }
        }
    }
}
