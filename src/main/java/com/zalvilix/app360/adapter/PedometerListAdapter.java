/*
 * Shows one row per MyPedometerSum daily summary: the day number, total steps, total calories,
 * total used time and a completion percentage. Rows are recycled through a ViewHolder kept in the
 * view tag. Every bind rewrites all the texts and attaches a new click listener to the row
 * container, holding the summary bound at that moment. Clicking a row opens
 * PedometerDataDetailActivity for that month and day with startActivityForResult, so the Context
 * given to the constructor must be an Activity.
 */
package com.zalvilix.app360.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.PedometerDataDetailActivity;
import com.zalvilix.app360.data.db.MyPedometerSum;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.utils.DateUtilBase;

import java.util.ArrayList;

/**
 * 计步历史记录界面-listView adapter
 *
 */
public class PedometerListAdapter extends EnuoBaseAdapter {
    /**
     * Scratch slot for the row being bound, overwritten on each getView call. The click listener
     * therefore keeps its own reference and does not read this field.
     */
    private MyPedometerSum item;
    /** 布局对象 */
    private LayoutInflater layoutInflater = null;
    private Context context = null;
    /** 数据列表 */
    public ArrayList<MyPedometerSum> arrayList = null;

    /** Constructor */
    public PedometerListAdapter(Context context, ArrayList<MyPedometerSum> _arrayItem) {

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
        return position;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        // With no data it returns null instead of a row.
        if (arrayList == null || arrayList.size() == 0) {
            return null;
        }
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.pedometerdata_list_item, null);
            holder = new ViewHolder();

            LinearLayout pedometerDataItem = (LinearLayout) convertView.findViewById(R.id.relativeDataItem);
            TextView dateTextView = (TextView) convertView.findViewById(R.id.itemDataDate);
            TextView stepTextView = (TextView) convertView.findViewById(R.id.itemDataStep);
            TextView calorieTextView = (TextView) convertView.findViewById(R.id.itemDataCalorie);
            TextView useTimeTextView = (TextView) convertView.findViewById(R.id.itemDataUseTime);
            TextView planTextView = (TextView) convertView.findViewById(R.id.itemDataPlan);
            holder.peodmeterDataItem = pedometerDataItem;
            holder.dateTextView = dateTextView;
            holder.stepTextView = stepTextView;
            holder.calorieTextView = calorieTextView;
            holder.useTimeTextView = useTimeTextView;
            holder.planTextView = planTextView;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        item = arrayList.get(position);
        // The day is shown as a plain number here, with no padding.
        holder.dateTextView.setText(item.day+"");
        holder.stepTextView.setText(item.stepSum+"步");
        holder.calorieTextView.setText(item.calorieSum+"大卡");
        // Used time is formatted by DateUtilBase rather than shown as a raw number.
        holder.useTimeTextView.setText(DateUtilBase.getStringUseTime(item.usedTimeSum));

        // completionSum is printed as it is, with a percent sign added. Nothing is scaled here, so
        // the value must already be a percentage.
        holder.planTextView.setText(item.completionSum+"%");
        // The listener captures the current summary object, so a later bind of another row cannot
        // change what this row opens.
        holder.peodmeterDataItem.setOnClickListener(new MyViewOnclicklistener(item));
        return convertView;
    }

    @Override
    public void recycle() {
    }

    /** 内部类 - view缓存 */
    static class ViewHolder {
        /**
         * Row container that receives the click. Its id must stay relativeDataItem, or the switch
         * in onClick will not match it.
         */
        LinearLayout peodmeterDataItem;
        TextView dateTextView;
        TextView stepTextView;
        TextView calorieTextView;
        TextView useTimeTextView;
        TextView planTextView;
    }

    /**
     * 内部类 - view点击事件
     */
    class MyViewOnclicklistener implements View.OnClickListener {
        /**
         * Summary captured at bind time, so each listener opens the day its row showed when it was
         * bound.
         */
        private MyPedometerSum item;

        public MyViewOnclicklistener(MyPedometerSum _item) {

            this.item = _item;
        }

        @Override
        public void onClick(View v) {
            int rid = v.getId();
            switch (rid) {
                case R.id.relativeDataItem :

                    Intent localIntent = new Intent(context, PedometerDataDetailActivity.class);
                    localIntent.putExtra("month", item.dateMonth);
                    // The day is zero-padded to two digits, so day 5 is sent as "05" while the
                    // list shows "5"; the month is passed unchanged. The cast below needs an
                    // Activity context, and the caller sees request code 0 in onActivityResult.
                    localIntent.putExtra("day",String.format("%02d", item.day));
                    ((Activity) context).startActivityForResult(localIntent, 0);
                    break;
                default :
                    break;
            }
        }
    }
}
