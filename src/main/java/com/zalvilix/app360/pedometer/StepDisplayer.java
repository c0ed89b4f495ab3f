/*
 * Keeps a step count and turns it into calories and distance using the stored body weight and step
 * length, then pushes all three to Listener objects whenever the count changes. Both factors start
 * at 0, so the derived values stay 0 until reloadSettings has read them.
 */
package com.zalvilix.app360.pedometer;

import android.content.Context;

import com.zalvilix.app360.utils.PedometerUtil;
import com.zalvilix.lib.utils.LogUtilBase;

import java.util.ArrayList;

/**
 * 显示不同信息的监听器,这里只显示文字
 */
public class StepDisplayer implements StepListener {
    static final String VER = "v0729-";
    static final String TAG = VER + "pedo-step";
    private int mStepCount = 0;

    private int mBodyWeight = 0;
    private int mStepLength = 0;
    private ArrayList<Listener> mListeners = new ArrayList<Listener>();

    public StepDisplayer() {
        notifyListener();
    }

    /**
     * 重新载入数据设置
     *
     * @param context
     */
    public void reloadSettings(Context context) {
        mBodyWeight = getBodyWeight(context);
        mStepLength = getStepLength(context);
    }

    public static int getBodyWeight(Context context) {
        int bodyWeight = 0;
        // Text that cannot be parsed leaves the result at 0, which makes the calorie value zero.
        try {
            bodyWeight = Integer.valueOf(PedometerUtil.getPedometerInfo(context).weight);
        } catch (NumberFormatException e) {
            LogUtilBase.LogD(TAG, "bodyWeight exception:" + e.toString());
        }
        return bodyWeight;
    }

    public static int getStepLength(Context context) {
        int stepLength = 0;
        try {
            stepLength = Integer.valueOf(PedometerUtil.getPedometerInfo(context).walkLength);
        } catch (NumberFormatException e) {
            LogUtilBase.LogD(TAG, "stepLength exception:" + e.toString());
        }
        return stepLength;
    }

    public void setSteps(int steps) {
        mStepCount = steps;
        LogUtilBase.LogD(TAG, "mCount:" + mStepCount);
        notifyListener();
    }

    @Override
    public void onStep() {
        mStepCount++;
        notifyListener();
    }

    @Override
    public void passValue() {

    }

    public void addListener(Listener l) {
        mListeners.add(l);
    }

    public void notifyListener() {
        // Values are recomputed on each notification, and the cast drops the fraction.
        int calorValue = (int) transToCalorValue();
        int distanceValue = transToDistanceValue();
        for (Listener listener : mListeners) {
            listener.stepsChanged(mStepCount, calorValue, distanceValue);
        }
    }

    public void speak() {
    }

    /**
     * Same effect as setSteps but without the log; StepDetector calls it with 10 when real
     * counting starts.
     */
    @Override
    public void setValue(int value) {
        mStepCount = value;
        notifyListener();
    }


    /**
     * Half of weight/1000 per step: a weight of 60 and 2000 steps give 2000 × 0.06 × 0.5 = 60.
     */
    public double transToCalorValue() {
        return mStepCount * ((mBodyWeight / 1000.0f) * (0.5));
    }

    public static double transToCalorValue(int bodyWeight, int steps) {
        return steps * ((bodyWeight / 1000.0f) * (0.5));
    }

    public int transToDistanceValue() {
        // Integer math that multiplies before dividing: a step length of 70 and 1000 steps give
        // 700, and any remainder is dropped.
        return mStepLength * mStepCount / 100;
    }

    public static int transToDistanceValue(int stepLength, int steps) {
        return stepLength * steps / 100;
    }

    /**
     * 这里提供一个监听，以均显示不同的记步信息
     */
    public interface Listener {
        /**
         * Receives the count with its derived calorie and distance values each time notifyListener
         * runs.
         */
        public void stepsChanged(int steps, int calories, int distance);

        public void passValue();
    }

}
