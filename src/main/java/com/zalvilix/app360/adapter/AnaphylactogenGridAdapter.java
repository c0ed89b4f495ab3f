/*
 * Backs a grid of toggle buttons, one per label in content, for one group picked by typePosition.
 * Each bind resets the button, then checks it if its position appears in the index list. Checking
 * or unchecking goes through ChangedListener, which keeps the static list
 * AnaphylactogenAdapter.AdapterIndexList.get(typePosition) in step with the toggle state. For
 * clickType 1 or 2 it also keeps the matching HistoryView list in step. Adding a new position to a
 * HistoryView list, or any uncheck, sets MyRecordActivity.isModify, so the buttons and these
 * static lists act as one shared selection state.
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

/**
 * 过敏源 记录
 *
 */
public class AnaphylactogenGridAdapter extends EnuoBaseAdapter {

    private LayoutInflater layoutInflater = null;
    private String[] content = null;
    /**
     * Positions that start out selected; getView checks a button when its position appears here,
     * matched by value.
     */
    private List<Integer> index = null;
    /**
     * Chooses which HistoryView lists are updated: 2 covers groups 0 to 5, 1 covers groups 0 to 3,
     * and any other value updates only AdapterIndexList.
     */
    private int clickType;
    /**
     * Index into AdapterIndexList and selector of the HistoryView list this grid writes to.
     */
    private int typePosition;

    public AnaphylactogenGridAdapter(Context c, List<Integer> index, String[] content, int position, int clickType) {
        layoutInflater = LayoutInflater.from(c);
        this.index = index;
        this.content = content;
        typePosition = position;
        this.clickType = clickType;
    }

    @Override
    public void recycle() {
    }

    @Override
    public int getCount() {
        // One cell per label, so the content array must be non-null.
        return content.length;
    }

    @Override
    public Object getItem(int position) {
        // Item and id are both the position itself; the label is read from content.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflates once per cell and keeps the ToggleButton in a holder on the view tag, so
        // recycled cells skip findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.record_grid_item, null);
            viewHolder = new ViewHolder();
            ToggleButton tb = (ToggleButton) convertView.findViewById(R.id.record_gridview_button);
            viewHolder.button = tb;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The same label is used for on, off and current text, so toggling never changes what the
        // button reads.
        viewHolder.button.setTextOff(content[position]);
        viewHolder.button.setTextOn(content[position]);
        viewHolder.button.setText(content[position]);
        // The listener is detached before resetting to unchecked; otherwise the reset on a
        // recycled cell would fire the previous position's listener and remove that position from
        // the shared lists.
        viewHolder.button.setOnCheckedChangeListener(null);
        viewHolder.button.setChecked(false);
        viewHolder.button.setBackgroundResource(R.drawable.record_grid_button1);
        // Attached before the loop below, so restoring a selection runs onCheckedChanged, which
        // sets the checked background and re-adds the position; the contains checks there keep
        // this from duplicating entries.
        viewHolder.button.setOnCheckedChangeListener(new ChangedListener(position));

        // Linear scan of index: with index [2, 5] and position 5, the match at i = 1 checks the
        // button and stops.
        for (int i = 0; i < index.size(); i++) {
            if (index.get(i).intValue() == position) {
                viewHolder.button.setChecked(true);
                break;
            }
        }
        return convertView;
    }

    static class ViewHolder {
        ToggleButton button;
    }

    /**
     * Listener bound to one cell position; it reads typePosition and clickType from the enclosing
     * adapter.
     */
    public class ChangedListener implements CompoundButton.OnCheckedChangeListener {
        private int position;

        public ChangedListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                buttonView.setBackgroundResource(R.drawable.record_grid_button2);
                // The contains guard keeps each position at most once in the group list, since
                // this also runs whenever getView restores a checked cell.
                if (!AnaphylactogenAdapter.AdapterIndexList.get(typePosition).contains(position)) {
                    AnaphylactogenAdapter.AdapterIndexList.get(typePosition).add(position);
                }
                // isModify is raised only when the position was not already in the HistoryView
                // list, so restoring an existing selection leaves it as it was.
                if (clickType == 2) {
                    if (typePosition == 0 && !HistoryView.tmpIndex.contains(position)) {
                        HistoryView.tmpIndex.add(position);
                        MyRecordActivity.isModify = true;
                    }
                    if (typePosition == 1 && !HistoryView.tmpOneIndex.contains(position)) {
                        HistoryView.tmpOneIndex.add(position);
                        MyRecordActivity.isModify = true;
                    }
                    if (typePosition == 2 && !HistoryView.tmpTwoIndex.contains(position)) {
                        HistoryView.tmpTwoIndex.add(position);
                        MyRecordActivity.isModify = true;
                    }
                    if (typePosition == 3 && !HistoryView.tmpThereIndex.contains(position)) {
                        HistoryView.tmpThereIndex.add(position);
                        MyRecordActivity.isModify = true;
                    }
                    if (typePosition == 4 && !HistoryView.tmpFourIndex.contains(position)) {
                        HistoryView.tmpFourIndex.add(position);
                        MyRecordActivity.isModify = true;
                    }
                    if (typePosition == 5 && !HistoryView.tmpFiveIndex.contains(position)) {
                        HistoryView.tmpFiveIndex.add(position);
                        MyRecordActivity.isModify = true;
                    }
                }
                // With clickType 1 only groups 0 to 3 are mirrored; for groups 4 and 5 only
                // AdapterIndexList changes.
                if (clickType == 1) {
                    if (typePosition == 0 && !HistoryView.tmpIndex.contains(position)) {
                        HistoryView.tmpIndex.add(position);
                        MyRecordActivity.isModify = true;
                    }
                    if (typePosition == 1 && !HistoryView.tmpOneIndex.contains(position)) {
                        HistoryView.tmpOneIndex.add(position);
                        MyRecordActivity.isModify = true;
                    }
                    if (typePosition == 2 && !HistoryView.tmpTwoIndex.contains(position)) {
                        HistoryView.tmpTwoIndex.add(position);
                        MyRecordActivity.isModify = true;
                    }
                    if (typePosition == 3 && !HistoryView.tmpThereIndex.contains(position)) {
                        HistoryView.tmpThereIndex.add(position);
                        MyRecordActivity.isModify = true;
                    }

                }
            } else {
                // Unchecking always marks the record modified, whether or not the position was
                // stored.
                MyRecordActivity.isModify = true;
                buttonView.setBackgroundResource(R.drawable.record_grid_button1);
                // Integer.valueOf makes this List.remove(Object), which removes the value;
                // remove(int) would drop the element at that index instead, so position 3 would
                // remove the fourth entry.
                AnaphylactogenAdapter.AdapterIndexList.get(typePosition).remove(Integer.valueOf(position));
                if (clickType == 2) {
                    if (typePosition == 0) {
                        HistoryView.tmpIndex.remove(Integer.valueOf(position));
                    }
                    if (typePosition == 1) {
                        HistoryView.tmpOneIndex.remove(Integer.valueOf(position));
                    }
                    if (typePosition == 2) {
                        HistoryView.tmpTwoIndex.remove(Integer.valueOf(position));
                    }
                    if (typePosition == 3) {
                        HistoryView.tmpThereIndex.remove(Integer.valueOf(position));
                    }
                    if (typePosition == 4) {
                        HistoryView.tmpFourIndex.remove(Integer.valueOf(position));
                    }
                    if (typePosition == 5) {
                        HistoryView.tmpFiveIndex.remove(Integer.valueOf(position));
                    }
                }
                if (clickType == 1) {
                    if (typePosition == 0) {
                        HistoryView.tmpIndex.remove(Integer.valueOf(position));
                    }
                    if (typePosition == 1) {
                        HistoryView.tmpOneIndex.remove(Integer.valueOf(position));
                    }
                    if (typePosition == 2) {
                        HistoryView.tmpTwoIndex.remove(Integer.valueOf(position));
                    }
                    if (typePosition == 3) {
                        HistoryView.tmpThereIndex.remove(Integer.valueOf(position));
                    }
                }
            }
        }
    }
}
