/*
 * A card showing one glucose measurement: its date, its value coloured by range, a state label,
 * and result and reference texts, plus the previous reading and the last-week average. All
 * formatting, colours and texts come from PublicTools, which gets the caller's value and state
 * code unchanged. The three setters are independent of each other, so a caller can fill any
 * subset.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilix.app360_2.R;

public class BloodGlucoseDetailResultCard extends LinearLayout {

    private Context mContext = null;
    private TextView mMeasureDateView = null;
    private TextView mBloodGlocuseValueView = null;				// 血糖数值

    private TextView mResultTextView = null;					// 血糖检测结果
    private TextView mResultReferenceView = null;				// 血糖检测结果参考

    private TextView mLastResultTextView = null;				// 上一次血糖检测结果
    private TextView mWeekAverageTextView = null;				// 上周血糖平均值

    private TextView mBloodGlucoseStateView = null;				// 血糖状态

    public BloodGlucoseDetailResultCard(Context context) {
        super(context);
        init(context);
    }

    public BloodGlucoseDetailResultCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Stores the context because the colour lookups in the setters need it.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.bloodglucose_detail_result_card, this);
        mMeasureDateView = (TextView)findViewById(R.id.measure_date_text);
        mBloodGlocuseValueView = (TextView)findViewById(R.id.blood_glucose_value_Text);
        mResultTextView = (TextView)findViewById(R.id.blood_glucose_result_text);
        mResultReferenceView = (TextView)findViewById(R.id.blood_glucose_reference_text);
        mWeekAverageTextView = (TextView)findViewById(R.id.blood_glucose_average_text);
        mLastResultTextView = (TextView)findViewById(R.id.blood_glucose_last_value_text);
        mBloodGlucoseStateView = (TextView)findViewById(R.id.blood_glucose_state_text);

        mResultTextView = (TextView)findViewById(R.id.blood_glucose_result_text);
        mResultReferenceView = (TextView)findViewById(R.id.blood_glucose_reference_text);
    }

    /**
     * The value is formatted by PublicTools.getDoubleShowValue with precision 1 and shown without
     * a unit. The same value and state code pick the text colour, the result text and the state
     * label, and the reference text depends on the state alone.
     */
    public void setMeasureResult(String measureDate, double bloodValue, int state) {
        mMeasureDateView.setText(measureDate);
        String showValue = PublicTools.getDoubleShowValue(bloodValue, 1);
        mBloodGlocuseValueView.setText(showValue);
        int valueColor = PublicTools.getBloodGlucoseTypeColor(bloodValue, state, mContext);
        mBloodGlocuseValueView.setTextColor(valueColor);

        String stateInfo = PublicTools.getBloodGlucoseStateInfo(state);
        mBloodGlucoseStateView.setText(stateInfo);
        String resultInfo = PublicTools.getBloodGlucoseResultInfo(bloodValue, state);
        mResultTextView.setText(resultInfo);
        String referenceInfo = PublicTools.getBloodGlucoseReferenceInfo(state);
        mResultReferenceView.setText(referenceInfo);
    }

    public void setLastWeekAverageResult(double lastWeekAvaerageValue) {
        // The unit is appended straight after the number, with no space. The average text keeps
        // the layout's default colour, since this method sets none.
        String showValue = PublicTools.getDoubleShowValue(lastWeekAvaerageValue, 1) + "mmol/L";
        mWeekAverageTextView.setText(showValue);
    }

    /**
     * The previous reading is shown with the same precision plus a unit, unlike the main value.
     */
    public void setLastResult(double lastBloodValue, int state) {
        String showValue = PublicTools.getDoubleShowValue(lastBloodValue, 1) + "mmol/L";
        mLastResultTextView.setText(showValue);

        // The colour is picked from the previous value and the state passed here, so it can differ
        // from the main value's colour.
        int showColor = PublicTools.getBloodGlucoseTypeColor(lastBloodValue, state, mContext);
        mLastResultTextView.setTextColor(showColor);
    }
}
