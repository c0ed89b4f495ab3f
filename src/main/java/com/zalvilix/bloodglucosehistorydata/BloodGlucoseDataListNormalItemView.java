/*
 * A list row that inflates a fixed row layout, holds one Glucose record and passes that record to
 * a listener when the row is tapped. setIsOpenStyle paints the date text and the eight cells with
 * one dark background and only then makes the row its own click listener, so a row that never gets
 * that call does not react to taps. setBloodData and setItemOnSelectListener only store
 * references, and onClick reads both at tap time, so they can be set in any order before the tap.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

import enuo.device.model.Glucose;

import java.util.ArrayList;

public class BloodGlucoseDataListNormalItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Receives the record stored on the tapped row, which is null if setBloodData was never
     * called.
     */
    interface OpenItemOnSelectListener {
        public void onOpenItemSelect(Glucose bloodData);
    }

    private Glucose mBloodData = null;
    private OpenItemOnSelectListener mOpenItemOnSelectListener = null;

    public BloodGlucoseDataListNormalItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bloodglucose_data_list_normal_item, this);
    }

    public BloodGlucoseDataListNormalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bloodglucose_data_list_normal_item, this);
    }

    /**
     * The flag is not read: true and false both apply the dark background and enable clicks.
     */
    public void setIsOpenStyle(boolean isOpenStyle) {
        TextView dateView = (TextView)findViewById(R.id.date_text_view);
        DataListItemCell cell1 = (DataListItemCell)findViewById(R.id.cell_1);
        DataListItemCell cell2 = (DataListItemCell)findViewById(R.id.cell_2);
        DataListItemCell cell3 = (DataListItemCell)findViewById(R.id.cell_3);
        DataListItemCell cell4 = (DataListItemCell)findViewById(R.id.cell_4);
        DataListItemCell cell5 = (DataListItemCell)findViewById(R.id.cell_5);
        DataListItemCell cell6 = (DataListItemCell)findViewById(R.id.cell_6);
        DataListItemCell cell7 = (DataListItemCell)findViewById(R.id.cell_7);
        DataListItemCell cell8 = (DataListItemCell)findViewById(R.id.cell_8);
        // The nine views are gathered so that one loop gives each the same colour resource.
        ArrayList<View> viewInfo = new ArrayList<View>();
        viewInfo.add(dateView);
        viewInfo.add(cell1);
        viewInfo.add(cell2);
        viewInfo.add(cell3);
        viewInfo.add(cell4);
        viewInfo.add(cell5);
        viewInfo.add(cell6);
        viewInfo.add(cell7);
        viewInfo.add(cell8);
        for (View subView: viewInfo) {
            subView.setBackgroundColor(getResources().getColor(R.color.color_data_list_cell_background_dark));
        }
        // Click handling is wired here, not in the constructors, so only rows that got this call
        // respond to taps.
        setOnClickListener(this);
    }

    public void setBloodData(final Glucose bloodData) {
        mBloodData = bloodData;
    }

    public void setItemOnSelectListener(OpenItemOnSelectListener listener) {
        mOpenItemOnSelectListener = listener;
    }

    @Override
    public void onClick(View view) {
        Log.d("hah - ", "onClick: ");
        TextView dateView = (TextView)findViewById(R.id.date_text_view);
        dateView.getText();
        // The listener is optional, and a tap with none set does nothing. The record passed is
        // whatever setBloodData stored last.
        if (mOpenItemOnSelectListener != null) {
            mOpenItemOnSelectListener.onOpenItemSelect(mBloodData);
        }

    }
}
