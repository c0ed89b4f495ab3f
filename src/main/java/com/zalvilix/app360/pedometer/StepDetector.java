/*
 * Turns accelerometer samples into step events for registered StepListener objects. Each sample is
 * split into gravity and linear parts, and the linear part is projected onto gravity. In windows
 * where that signal is strong, it is smoothed by three cascaded six-sample averages, and a step
 * fires when the smoothed value crosses zero with large swings on both sides. The first ten steps
 * are counted only internally; after that, listeners get setValue(10) and then one onStep per
 * step.
 */
package com.zalvilix.app360.pedometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.zalvilix.lib.utils.LogUtilBase;

import java.util.ArrayList;

public class StepDetector implements SensorEventListener {
    static final String VER = "v0729-";
    static final String TAG = VER + "pedo-dete";
    /**
     * Three conditions for one step, each latched on its own and all cleared together when a step
     * is emitted: level above 60, a rise of more than 10 across zero, and a fall of more than 10
     * across zero.
     */
    private boolean mStepUp = false;
    private boolean mDirUp = false;
    private boolean mDirDown = false;

    private float gravity[] = new float[3];// 不同轴向，重力加速度值
    private float realV[] = new float[3];// 不同轴向，实际加速度值

    private int mCount = 0;
    private boolean mReal = false;// 是否有效计步中？
    /**
     * Events since the last step, where any non-orientation sensor event counts; a step needs more
     * than 5, and more than 80 discards uncounted preliminary steps.
     */
    private int mCount2 = 0;
    private float mLastvSum = 0;
    private int mDirc = 0;
    private float[] mSumX = new float[6];
    private float sumA;
    private int sumI = 0;
    private float[] mSumX1 = new float[6];
    private float[] mSumX2 = new float[6];
    private float mTempMax = 0;
    /**
     * Events in the current window; after 21 of them, the window peak and the strong-signal flag
     * roll over.
     */
    private int mCount3 = 0;
    private float mMax = 0;
    private boolean mMax1 = false;
    private boolean mMaxt = false;

    private ArrayList<StepListener> mStepListeners = new ArrayList<StepListener>();

    public void setReal(boolean real) {
        mReal = real;
    }

    public void addStepListener(StepListener sl) {
        mStepListeners.add(sl);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        synchronized (this) {
            if (sensor.getType() == Sensor.TYPE_ORIENTATION) {

            } else {
                int j = (sensor.getType() == Sensor.TYPE_ACCELEROMETER) ? 1 : 0;
                if (j == 1) {
                    float vSum = 0;
                    for (int i = 0; i < 3; i++) {
                        // Low-pass filter weighting the new sample by 0.2: starting from 0, a
                        // reading of 9.8 gives gravity 1.96 and realV 7.84, so early samples show
                        // large linear acceleration.
                        gravity[i] = 0.8f * gravity[i] + 0.2f * event.values[i];
                        realV[i] = event.values[i] - gravity[i];

                        if (gravity[i] > 2) {
                            mDirc = 1;
                        }
                        if (gravity[i] < -2) {
                            mDirc = -1;
                        }
                        if (gravity[i] >= -2 && gravity[i] <= 2) {
                            mDirc = 0;
                        }
                        // Weights linear acceleration by the square and sign of gravity, so an
                        // axis with gravity between -2 and 2 adds nothing; with 9.8 on one axis,
                        // 0.63 of linear acceleration already adds about 60.
                        float a = mDirc * gravity[i] * gravity[i] * realV[i];
                        vSum += a;
                    }
                    if (vSum > 60)
                        mMaxt = true;
                    // Runs only when the previous 21-event window had a raw sum above 60, so quiet
                    // stretches never reach the step logic.
                    if (mMax1) {
                        mSumX1[sumI] = vSum;
                        // 0.17 is close to 1/6, so each line averages a six-slot ring buffer and
                        // feeds the next one.
                        mSumX2[sumI] = (mSumX1[0] + mSumX1[1] + mSumX1[2]
                                + mSumX1[3] + mSumX1[4] + mSumX1[5]) * 0.17f;
                        mSumX[sumI] = (mSumX2[0] + mSumX2[1] + mSumX2[2]
                                + mSumX2[3] + mSumX2[4] + mSumX2[5]) * 0.17f;
                        sumA = (mSumX[0] + mSumX[1] + mSumX[2] + mSumX[3]
                                + mSumX[4] + mSumX[5]) * 0.17f;
                        if (sumA > mTempMax) {
                            mTempMax = sumA;
                        }
                        // After a window whose smoothed peak exceeded 200, the level is shifted
                        // down by 60, so strong motion must swing further to count.
                        if (mMax > 200) {
                            sumA -= 60;
                        }

                        sumI++;
                        if (sumI > 5) {
                            sumI = 0;
                        }
                        if (sumA > 60)
                            mStepUp = true;
                        if (mLastvSum * sumA < 0) {
                            if ((sumA - mLastvSum) > 10)
                                mDirUp = true;
                            if ((sumA - mLastvSum) < -10)
                                mDirDown = true;
                            if (mStepUp && mDirUp && mDirDown && mCount2 > 5) {
                                mStepUp = false;
                                mDirUp = false;
                                mDirDown = false;

                                ++mCount;
                                LogUtilBase.LogD(TAG, "onStep mReal:" + mReal);
                                // The tenth preliminary step switches to real counting; in the
                                // same pass, listeners get setValue(10) and then onStep.
                                if (!mReal && mCount > 9) {
                                    mReal = true;
                                    for (StepListener step : mStepListeners) {
                                        step.setValue(10);
                                    }
                                }
                                if (mReal) {
                                    for (StepListener step : mStepListeners) {
                                        step.onStep();
                                    }
                                }
                                mCount2 = 0;
                            }
                        }
                        mLastvSum = sumA;
                    }
                }
                mCount2++;
                mCount3++;
                // Past 2000, the gap counter is reset to 100, which keeps it above 80 while
                // bounding its growth.
                if (mCount2 > 80) {
                    if (!mReal) {
                        mCount = 0;
                    }
                    if (mCount2 > 2000) {
                        mCount2 = 100;
                    }
                }
                if (mCount3 > 20) {
                    mCount3 = 0;
                    mMax = mTempMax;
                    mTempMax = 0;
                    mMax1 = mMaxt;
                    mMaxt = false;
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
