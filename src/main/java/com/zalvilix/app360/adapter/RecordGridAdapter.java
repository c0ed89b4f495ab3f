/*
 * Backs a grid of toggle buttons, one per caption string, whose checked positions are kept in the
 * static list HistoryView.tmpIndex. Each bind restores a button's checked state and background
 * from tmpIndex with its listener detached. It then attaches a ChangedListener and checks any
 * position listed in indexList. ChangedListener keeps tmpIndex and the static flag
 * MyRecordActivity.isModify in step with user taps, and reverts any check that would combine the
 * caption "无" with another checked entry.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.zalvilix.app360.MyRecordActivity;
import com.zalvilix.app360.ui.view.HistoryView;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.EnuoBaseAdapter;

import java.util.List;

public class RecordGridAdapter extends EnuoBaseAdapter {
    private LayoutInflater layoutInflater = null;
    /**
     * Button captions. Their length sets the item count, and the "无" rule only works when "无" is
     * the last element.
     */
    private String[] gridViewString;
    /**
     * Positions that are checked again on every bind, on top of what tmpIndex already holds.
     */
    private List<Integer> indexList;

    /**
     *
     * @param context
     * @param gridViewString
     *            gridview显示的string
     * @param indexList
     *            显示这些索引中的gridview
     */
    public RecordGridAdapter(Context context, String[] gridViewString, List<Integer> indexList) {
        this.layoutInflater = LayoutInflater.from(context);
        this.gridViewString = gridViewString;
        this.indexList = indexList;
    }

    @Override
    public int getCount() {
        return this.gridViewString.length;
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.record_grid_item, null);
            holder = new ViewHolder();

            ToggleButton recordGridViewButton = (ToggleButton) convertView.findViewById(R.id.record_gridview_button);
            holder.button = recordGridViewButton;
            // 一个view可添加多种数据
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置button文字和监听
        holder.button.setTextOff(this.gridViewString[position]);
        holder.button.setTextOn(this.gridViewString[position]);
        holder.button.setText(this.gridViewString[position]);

        // 复用的button先按当前选中数据重置状态，此时不触发监听
        holder.button.setOnCheckedChangeListener(null);
        // The listener was detached on the line above, so restoring the stored state here does not
        // write back to tmpIndex or isModify.
        boolean selected = HistoryView.tmpIndex.contains(position);
        holder.button.setChecked(selected);
        holder.button.setBackgroundResource(selected ? R.drawable.record_grid_button2 : R.drawable.record_grid_button1);

        holder.button.setOnCheckedChangeListener(new ChangedListener(position));

        // Only sets checked; the state was already reset above from HistoryView.tmpIndex.
        for (int i = 0; i < indexList.size(); i++) {
            if (indexList.get(i) == position) {
                holder.button.setChecked(true);
                break;
            }
        }
        return convertView;
    }

    /**
     * 监听器
     *
     */
    public class ChangedListener implements CompoundButton.OnCheckedChangeListener {
        private int position;

        public ChangedListener(int _position) {
            this.position = _position;
        }

        /**
         * Unchecks the button with the listener detached. Otherwise the reversal would reach the
         * else branch, which removes the position from tmpIndex and marks the data modified.
         */
        private void revertCheck(CompoundButton buttonView) {
            buttonView.setOnCheckedChangeListener(null);
            buttonView.setChecked(false);
            buttonView.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Example: with captions {"A","B","无"}, lastIndex is 2. Checking "无" while
                // tmpIndex holds 0 finds i = 0 and is reverted. Checking "A" while tmpIndex holds
                // 2 is reverted by the branch below.
                int lastIndex = gridViewString.length - 1;
                if (buttonView.getText().toString().trim().equals("无")) {

                    // 其他项已选中时，“无”不能被选中
                    for (int i = 0; i < lastIndex; i++) {
                        if (HistoryView.tmpIndex.contains(i)) {

                            revertCheck(buttonView);
                            return;
                        }
                    }
                } else if (gridViewString[lastIndex].equals("无")) {// “无”已选中时，其他项不能被选中

                    if (HistoryView.tmpIndex.contains(lastIndex)) {

                        revertCheck(buttonView);
                        return;
                    }
                }
                buttonView.setBackgroundResource(R.drawable.record_grid_button2);
                // The contains check keeps duplicates out of tmpIndex, and isModify is raised only
                // when the list actually grows.
                if (!HistoryView.tmpIndex.contains(this.position)) {
                    HistoryView.tmpIndex.add(this.position);
                    // isModify标志，记录数据是否被修改
                    MyRecordActivity.isModify = true;
                }
            } else {
                // Every uncheck marks the data modified, even when the position was not in
                // tmpIndex.
                MyRecordActivity.isModify = true;
                buttonView.setBackgroundResource(R.drawable.record_grid_button1);
                // Boxing the position makes List.remove(Object) delete that value. remove(int)
                // would delete by index instead.
                HistoryView.tmpIndex.remove(Integer.valueOf(this.position));
            }
        }
    }

    static class ViewHolder {
        ToggleButton button;
    }

    @Override
    public void recycle() {

    }
}
