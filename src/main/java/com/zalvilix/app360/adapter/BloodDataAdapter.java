/*
 * Binds a list of MyBlood readings to rows showing a date and eight value columns. Each reading's
 * value goes in the column chosen by its state and turns red when judgeYuJing flags it. Recycled
 * rows are cleared by resetViewHolder before binding, so a row never shows another record's value
 * or warning color. Tapping a row routes by login and upload state: to AccountActivity, to
 * MainUpdateActivity when updateState is 10, otherwise to BloodDataDetailActivity with the
 * record's fields as extras. The context is cast to BaseActivity for those launches.
 */
package com.zalvilix.app360.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360.AccountActivity;
import com.zalvilix.app360.BloodDataDetailActivity;
import com.zalvilix.app360.MainUpdateActivity;
import com.zalvilix.app360.data.db.MyBlood;
import com.zalvilix.app360.utils.LoginUtil;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;
import com.zalvilix.lib.application.EnuoBaseAdapter;
import com.zalvilix.lib.config.UIHelper;
import com.zalvilix.lib.utils.DateUtilBase;
import com.zalvilix.lib.utils.StringUtilBase;

import java.util.ArrayList;
import java.util.Date;

/**
 * 血糖数据Adapter
 *
 */
public class BloodDataAdapter extends EnuoBaseAdapter {

    private LayoutInflater layoutInflater = null;
    private Context context = null;
    /**
     * Public, so callers can replace or edit it; a null or empty list yields a count of zero.
     */
    public ArrayList<MyBlood> arrayList = null;

    public BloodDataAdapter(Context c, ArrayList<MyBlood> list) {
        this.context = c;
        layoutInflater = LayoutInflater.from(c);
        this.arrayList = list;
    }

    @Override
    public void recycle() {
    }
    @Override
    public int getCount() {
        int count = 0;
        if (arrayList != null && arrayList.size() > 0) {
            count = arrayList.size();
        }
        return count;
    }
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 先判断arrayList有为空的情况在执行ViewHolder
        if (arrayList == null || arrayList.size() == 0) {
            // getCount reports zero for a null or empty list, so this branch is reached only if
            // getView is called anyway, and it then returns no view.
            return null;
        }

        ViewHolder viewHolder = null;
        // The first use inflates the row and caches its nine text views and the clickable item
        // layout in a holder on the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.blood_data_listitem, null);
            viewHolder = new ViewHolder();
            TextView localTextView1 = (TextView) convertView.findViewById(R.id.data_list_item_date_text);
            TextView localTextView2 = (TextView) convertView.findViewById(R.id.data_list_item_test_result_1_text);
            TextView localTextView3 = (TextView) convertView.findViewById(R.id.data_list_item_test_result_2_text);
            TextView localTextView4 = (TextView) convertView.findViewById(R.id.data_list_item_test_result_3_text);
            TextView localTextView5 = (TextView) convertView.findViewById(R.id.data_list_item_test_result_4_text);
            TextView localTextView6 = (TextView) convertView.findViewById(R.id.data_list_item_test_result_5_text);
            TextView localTextView7 = (TextView) convertView.findViewById(R.id.data_list_item_test_result_6_text);
            TextView localTextView8 = (TextView) convertView.findViewById(R.id.data_list_item_test_result_7_text);
            TextView localTextView9 = (TextView) convertView.findViewById(R.id.data_list_item_test_result_8_text);
            LinearLayout dataItem = (LinearLayout) convertView.findViewById(R.id.blood_data_item);
            viewHolder.localTextView1 = localTextView1;
            viewHolder.localTextView2 = localTextView2;
            viewHolder.localTextView3 = localTextView3;
            viewHolder.localTextView4 = localTextView4;
            viewHolder.localTextView5 = localTextView5;
            viewHolder.localTextView6 = localTextView6;
            viewHolder.localTextView7 = localTextView7;
            viewHolder.localTextView8 = localTextView8;
            viewHolder.localTextView9 = localTextView9;
            viewHolder.bloodDataItem = dataItem;
            // Default colors of the date view, captured before any red is applied; resetViewHolder
            // restores all nine text views to these.
            viewHolder.textColors = localTextView1.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled row can still hold a value in another column and red text from its
            // previous record, and each record fills only one column, so everything is cleared
            // first.
            resetViewHolder(viewHolder);
        }

        MyBlood mBlood = arrayList.get(position);
        // A time of 0 shows an empty date; any other value is read as milliseconds and shown as
        // month-day hour:minute.
        if (mBlood.time == 0) {
            viewHolder.localTextView1.setText("");
        } else {
            viewHolder.localTextView1.setText(DateUtilBase.stringFromDate(new Date(mBlood.time), "MM-dd HH:mm"));
        }
        // A fresh listener per bind captures this record, so a recycled row opens the record it
        // now shows.
        viewHolder.bloodDataItem.setOnClickListener(new MyViewOnclicklistener(mBlood));
        String testResult = String.valueOf(mBlood.value);
        int state = mBlood.state;
        // Maps state to column: 8 to the first value column, 2 to the second, 3 through 7 to the
        // third through seventh, and 1 to the eighth; any other state leaves all value columns
        // blank.
        switch (state) {
        case 8:
            viewHolder.localTextView2.setText(testResult);
            if (judgeYuJing(mBlood.state, mBlood.value)) {
                viewHolder.localTextView2.setTextColor(context.getResources().getColor(com.zalvilix.lib.R.color.color_red));
            }
            break;
        case 2:
            viewHolder.localTextView3.setText(testResult);
            if (judgeYuJing(mBlood.state, mBlood.value)) {
                viewHolder.localTextView3.setTextColor(context.getResources().getColor(com.zalvilix.lib.R.color.color_red));
            }
            break;
        case 1:
            viewHolder.localTextView9.setText(testResult);
            if (judgeYuJing(mBlood.state, mBlood.value)) {
                viewHolder.localTextView9.setTextColor(context.getResources().getColor(com.zalvilix.lib.R.color.color_red));
            }
            break;
        case 3:
            viewHolder.localTextView4.setText(testResult);
            if (judgeYuJing(mBlood.state, mBlood.value)) {
                viewHolder.localTextView4.setTextColor(context.getResources().getColor(com.zalvilix.lib.R.color.color_red));
            }
            break;
        case 4:
            viewHolder.localTextView5.setText(testResult);
            if (judgeYuJing(mBlood.state, mBlood.value)) {
                viewHolder.localTextView5.setTextColor(context.getResources().getColor(com.zalvilix.lib.R.color.color_red));
            }
            break;
        case 5:
            viewHolder.localTextView6.setText(testResult);
            if (judgeYuJing(mBlood.state, mBlood.value)) {
                viewHolder.localTextView6.setTextColor(context.getResources().getColor(com.zalvilix.lib.R.color.color_red));
            }
            break;
        case 6:
            viewHolder.localTextView7.setText(testResult);
            if (judgeYuJing(mBlood.state, mBlood.value)) {
                viewHolder.localTextView7.setTextColor(context.getResources().getColor(com.zalvilix.lib.R.color.color_red));
            }
            break;
        case 7:
            viewHolder.localTextView8.setText(testResult);
            if (judgeYuJing(mBlood.state, mBlood.value)) {
                viewHolder.localTextView8.setTextColor(context.getResources().getColor(com.zalvilix.lib.R.color.color_red));
            }
            break;
        default:
            break;

        }
        return convertView;
    }

    /**
     * 判断血糖值是否预警红色
     */
    public boolean judgeYuJing(int bloodState, double value) {
        boolean judgeYuJing = false;
        // The state is compared as its decimal string, which for these single digits matches
        // comparing the int.
        String state = String.valueOf(bloodState);
        // States 1, 2, 4, 6 and 8 warn outside 3.9 to 8.0, bounds included as normal, so 8.0 stays
        // normal and 8.1 turns red.
        if ("1".equals(state) || "2".equals(state) || "4".equals(state) || "6".equals(state) || "8".equals(state)) {
            // >8.0 or <3.9 mmol/L
            if (value > 8.0 || value < 3.9) {
                judgeYuJing = true;
            }
        }
        // States 3, 5 and 7 allow up to 11.1, so 9.5 is red for state 2 but not for state 3; any
        // state not listed never warns.
        if ("3".equals(state) || "5".equals(state) || "7".equals(state)) {
            // >11.1 or <3.9 mmol/L
            if (value > 11.1 || value < 3.9) {
                judgeYuJing = true;
            }

        }
        return judgeYuJing;
    }

    static class ViewHolder {
        TextView localTextView1;
        TextView localTextView2;
        TextView localTextView3;
        TextView localTextView4;
        TextView localTextView5;
        TextView localTextView6;
        TextView localTextView7;
        TextView localTextView8;
        TextView localTextView9;
        LinearLayout bloodDataItem;
        ColorStateList textColors;
    }

    /**
     * Clears text and color on all nine views, since getView writes only the date and one value
     * column per record.
     */
    protected void resetViewHolder(ViewHolder viewHolder) {
        viewHolder.localTextView1.setText(null);
        viewHolder.localTextView2.setText(null);
        viewHolder.localTextView3.setText(null);
        viewHolder.localTextView4.setText(null);
        viewHolder.localTextView5.setText(null);
        viewHolder.localTextView6.setText(null);
        viewHolder.localTextView7.setText(null);
        viewHolder.localTextView8.setText(null);
        viewHolder.localTextView9.setText(null);

        viewHolder.localTextView1.setTextColor(viewHolder.textColors);
        viewHolder.localTextView2.setTextColor(viewHolder.textColors);
        viewHolder.localTextView3.setTextColor(viewHolder.textColors);
        viewHolder.localTextView4.setTextColor(viewHolder.textColors);
        viewHolder.localTextView5.setTextColor(viewHolder.textColors);
        viewHolder.localTextView6.setTextColor(viewHolder.textColors);
        viewHolder.localTextView7.setTextColor(viewHolder.textColors);
        viewHolder.localTextView8.setTextColor(viewHolder.textColors);
        viewHolder.localTextView9.setTextColor(viewHolder.textColors);
    }

    /**
     * Click handler holding the record of the row it was attached to.
     */
    class MyViewOnclicklistener implements View.OnClickListener {

        private MyBlood blood = null;

        public MyViewOnclicklistener(MyBlood b) {
            super();
            blood = b;
        }

        @Override
        public void onClick(View v) {
            // Only the row layout this listener was set on triggers navigation; other ids fall
            // through.
            int rid = v.getId();
            switch (rid) {
            case R.id.blood_data_item:
                // Records whose dateStr StringUtilBase.stringIsEmpty reports as empty do nothing
                // when tapped.
                if (!StringUtilBase.stringIsEmpty(blood.dateStr)) {
                    // Checked before the upload state, so when LoginUtil.checkIsLogin returns
                    // false the user goes to AccountActivity even for a record with updateState
                    // 10.
                    if (LoginUtil.checkIsLogin(context)) {
                        // 10: the record has not been uploaded yet
                        if (blood.updateState == 10) {
                            UIHelper.showToast(context, R.string.blood_data_no_update, Gravity.BOTTOM);
                            Intent intent = new Intent(context, MainUpdateActivity.class);
                            ((BaseActivity) context).startActivityAnim(intent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
                                    com.zalvilix.lib.R.anim.lib_push_left_right_out);
                            // Returns after starting the update screen so the detail screen is not
                            // opened as well.
                            return;
                        }
                        Intent localIntent = new Intent(context, BloodDataDetailActivity.class);
                        // Passes the record's fields one by one as primitive extras under these
                        // keys rather than the MyBlood object.
                        localIntent.putExtra("blood_timeFlag", blood.timeFlag);
                        localIntent.putExtra("blood_uid", blood.uid);
                        localIntent.putExtra("blood_time", blood.time);
                        localIntent.putExtra("blood_state", blood.state);
                        localIntent.putExtra("blood_value", blood.value);
                        ((BaseActivity) context).startActivityAnim(localIntent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
                                com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    } else {
                        Intent localIntent = new Intent(context, AccountActivity.class);
                        ((BaseActivity) context).startActivityAnim(localIntent, com.zalvilix.lib.R.anim.lib_push_left_right_in,
                                com.zalvilix.lib.R.anim.lib_push_left_right_out);
                    }
                }
                break;
            default:
                break;
            }
        }

    }
}
