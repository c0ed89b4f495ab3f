/*
 * An expanded block of list rows. The constructor that takes a count inflates the block layout and
 * fills its inner container with count + 1 dark-styled normal rows, and the first row gets a fixed
 * height. The other two constructors only inflate the layout, so viewContainer stays null after
 * them.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvilix.app360_2.R;

public class BloodGlucoseDataListOpenItemView extends LinearLayout {
    public LinearLayout viewContainer = null;
    private Context mContext = null;

    public BloodGlucoseDataListOpenItemView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.bloodglucose_data_list_open_item, this);
    }

    public BloodGlucoseDataListOpenItemView(Context context, int dataInfoCount) {
        super(context);

        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.bloodglucose_data_list_open_item, this);
        viewContainer = (LinearLayout)findViewById(R.id.open_item_container);
        // The loop runs dataInfoCount + 1 times. For example, 3 adds four rows with index 0 first,
        // 0 adds a single row, and -1 adds none.
        for (int i=0; i<dataInfoCount+1; i++) {
            BloodGlucoseDataListNormalItemView normalItem = new BloodGlucoseDataListNormalItemView(mContext);
            if (i == 0) {
                // The row's first child is the root of its inflated layout, so its params are
                // RelativeLayout params. That object gets a height of 62, which is raw pixels, and
                // is then set on the row itself, so only row 0 has this height.
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)normalItem.getChildAt(0).getLayoutParams();
                linearParams.height = 62;
                normalItem.setLayoutParams(linearParams);
            }
            normalItem.setIsOpenStyle(true);
            viewContainer.addView(normalItem);
        }
    }

    public BloodGlucoseDataListOpenItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.bloodglucose_data_list_open_item, this);
    }
}
