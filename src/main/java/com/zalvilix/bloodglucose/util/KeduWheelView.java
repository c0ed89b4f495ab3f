/*
 * Horizontal ruler picker that draws tick bitmaps and integer labels around a red centre marker,
 * and turns horizontal drags and flings into an integer value held in 1..mMaxValue. Touch moves
 * and scroller steps both add pixel offsets to mMove. changeMoveAndValue turns each whole tick
 * spacing of mMove into a value step, and countMoveEnd rounds the leftover when a gesture or fling
 * ends. onDraw places the ticks from mValue and mMove, and touch and scroll changes post a redraw.
 * The listener hears the value on each whole-tick step, on release and from initViewParam.
 */
package com.zalvilix.bloodglucose.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.zalvilix.app360_2.R;

public class KeduWheelView extends View {
    // 线间距10相距为1单位，
    private static final int ITEM_ONE_DIVIDER = 10;
    // 线间距40相距为0.5单位
    private static final int ITEM_HALF_DIVIDER = 40;
    // 刻度线短线长
    private static final int ITEM_MIN_HEIGHT = 20;
    // 刻度线长线长
    private static final int ITEM_MAX_HEIGHT = 50;
    // 刻度指数显示字体大小
    private static final int TEXT_SIZE = 16;

    // 刻度尺长的刻度线时数据单位为1
    public static final int MOD_TYPE_ONE = 1;
    // 刻度尺长的刻度线时数据单位为0.5
    public static final int MOD_TYPE_HALF = 2;
    /**
     * Value under the centre marker. The touch and scroll code keep it in 1..mMaxValue, but
     * setInitValue and initViewParam store it without clamping.
     */
    private int mValue = 4;
    private int mMaxValue = 35;

    // 刻度线相距单位
    private int mModType = MOD_TYPE_HALF;
    // 刻度线相距 10 或 40  数值越大线与线之间越远
    private int mLineDivider = ITEM_HALF_DIVIDER;

    /**
     * Cached in onLayout and used for all drawing positions; before the first layout mWidth is 0,
     * so the loop in drawScaleLine runs only once.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Holds the last touch x during a drag, or the last Scroller x during a fling; countMoveEnd
     * resets it to 0, which matches the fling's start x of 0.
     */
    private int mLastX;
    /**
     * Pixel offset not yet turned into whole ticks; a positive value means the content was dragged
     * left, so larger values move towards the centre. After each changeMoveAndValue call its
     * magnitude is below one tick spacing.
     */
    private int mMove;

    private OnValueChangeListener mListener;

    private VelocityTracker mVelocityTracker;
    private int mMinVelocity;
    private Scroller mScroller;
    /**
     * The dp constants (tick spacing, text size) are multiplied by this density to get pixels.
     */
    private float mDensity;

    public KeduWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(getContext());
        mDensity = getContext().getResources().getDisplayMetrics().density;
        // Flings slower than this, in pixels per second, are ignored by countVelocityTracker.
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        setBackgroundResource(R.color.color_grey_e5);
    }

    /**
     * Stores the value without clamping, redraw or listener call; it shows on the next draw.
     */
    public void setInitValue(int value) {
        mValue = value;
    }

    // 配置最大值 与 默认值
    public void initViewParam(int value, int maxValue, int mod) {
        // A mod other than the two constants leaves every field unchanged, yet mLastX and mMove
        // are still reset and the current value is reported.
        switch (mod) {
            case MOD_TYPE_ONE:
                mModType = MOD_TYPE_ONE;
                mLineDivider = ITEM_ONE_DIVIDER;
                mValue = value;
                mMaxValue = maxValue;
                break;
            case MOD_TYPE_HALF:
                mModType = MOD_TYPE_HALF;
                mLineDivider = ITEM_HALF_DIVIDER;
                mValue = value;
                mMaxValue = maxValue;
                break;
        }
        // invalidate only schedules a draw, so the resets below are in place before onDraw runs.
        invalidate();
        mLastX = 0;
        mMove = 0;
        notifyValueChange();
    }

    // 接口返回监听
    public void setValueChangeListener(OnValueChangeListener listener) {
        this.mListener = listener;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mWidth = getWidth();
        mHeight = getHeight();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The scale is drawn first and the marker second, so the red line lies over the ticks.
        drawScaleLine(canvas);
        drawMiddleLine(canvas);
    }

    /**
     * 画刻度线与值
     */
    private void drawScaleLine(Canvas canvas) {
        canvas.save();
        Paint paint = new Paint();
        TextPaint textPain = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPain.setTextSize(TEXT_SIZE * mDensity);
        textPain.setColor(getResources().getColor(R.color.color_black_99));
        float xPosition;
        Bitmap bitmap;
        int startPosition = 0;
        float valueTextWidth = Layout.getDesiredWidth("0", textPain);

        // 起始画的值为减
        int i = 0;

        // 循环次数（间距相加） 由于大赋值为绘制时的4倍
        while (startPosition <= (mWidth * 4)) {
            // Each pass draws tick i on both sides of the centre, and startPosition grows by two
            // tick spacings per pass until it passes 4 × mWidth. For example, mWidth 1080, spacing
            // 40 and density 3 give a step of 240 and 19 passes (0 to 4320); ticks off screen are
            // skipped by the x checks.
            int decStribLen = String.valueOf(mValue + i).length();
            // The right-side tick for mValue+i sits i spacings right of centre, shifted left by
            // mMove; mWidth/2 is integer division.
            xPosition = (mWidth / 2) - mMove + mLineDivider * i * mDensity;
            // Ticks at or past the right edge less the right padding are not drawn.
            if ((xPosition + getPaddingRight()) < mWidth) {
                // In MOD_TYPE_ONE every value is divisible by 1, so all ticks are long; in
                // MOD_TYPE_HALF only even values get the long bitmap.
                if (((mValue + i) % mModType) == 0) {
                    // 画流量长线
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.long_grey_line);
                    canvas.drawBitmap(bitmap, xPosition, 0, paint);
                    // 画刻度值
                    if ((mValue + i) <= mMaxValue && (mValue + i) > 0) {
                        // Labels appear only for values in 1..mMaxValue; ticks outside that range
                        // are still drawn, without a label.
                        switch (mModType) {
                            case MOD_TYPE_ONE:
                                // Centres the label by treating every digit as wide as "0": for
                                // example, "12" starts one digit width left of the tick. The
                                // baseline sits one digit width above the bottom.
                                canvas.drawText(
                                        String.valueOf(mValue + i), xPosition - (decStribLen * valueTextWidth / 2),
                                        getHeight() - valueTextWidth, textPain);
                                break;
                            case MOD_TYPE_HALF:
                                // Values below 10 are zero-padded to two characters, so 4 becomes
                                // "04".
                                String leftValueStr = (mValue + i) < 10 ? ("0" + String.valueOf(mValue + i)) : (String.valueOf(mValue + i));
                                // countLeftStart shifts the label start by half a digit width for
                                // values under 20 and by a full digit width otherwise.
                                canvas.drawText(leftValueStr, countLeftStart(mValue + i, xPosition, valueTextWidth),
                                        getHeight() - valueTextWidth, textPain);
                                break;
                        }

                    }
                } else {
                    // 画流量短线
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.short_grey_line);
                    canvas.drawBitmap(bitmap, xPosition, 0, paint);
                    // 画刻度值
                    if ((mValue + i) <= mMaxValue && (mValue + i) > 0) {
                        switch (mModType) {
                            case MOD_TYPE_ONE:
                                canvas.drawText(
                                        String.valueOf(mValue + i), xPosition - (decStribLen * valueTextWidth / 2),
                                        getHeight() - valueTextWidth, textPain);
                                break;
                            case MOD_TYPE_HALF:
                                String leftValueStr = (mValue + i) < 10 ? ("0" + String.valueOf(mValue + i)) : (String.valueOf(mValue + i));
                                canvas.drawText(leftValueStr, countLeftStart(mValue + i, xPosition, valueTextWidth),
                                        getHeight() - valueTextWidth, textPain);
                                break;
                        }

                    }
                }
            }

            // 两侧相隔mLineDivider个单位
            xPosition = (mWidth / 2) - mMove - mLineDivider * i * mDensity;
            // The left side mirrors the right with value mValue-i, and its labels are only checked
            // for being above 0. At i = 0 both sides place the centre tick at the same x.
            decStribLen = String.valueOf(mValue - i).length();
            // Ticks at or left of the left padding are not drawn.
            if (xPosition > getPaddingLeft()) {
                if (((mValue - i) % mModType) == 0) {
                    // 画流量长线
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.long_grey_line);
                    canvas.drawBitmap(bitmap, xPosition, 0, paint);
                    // 画刻度值
                    if ((mValue - i) > 0) {
                        switch (mModType) {
                            case MOD_TYPE_ONE:
                                canvas.drawText(
                                        String.valueOf(mValue - i), xPosition - (decStribLen * valueTextWidth / 2),
                                        getHeight() - valueTextWidth, textPain);
                                break;
                            case MOD_TYPE_HALF:
                                String leftValueStr = (mValue - i) < 10 ? ("0" + String.valueOf(mValue - i)) : (String.valueOf(mValue - i));
                                canvas.drawText(leftValueStr, countLeftStart(mValue - i, xPosition, valueTextWidth),
                                        getHeight() - valueTextWidth, textPain);
                                break;
                        }

                    }
                } else {
                    // 画流量短线
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.short_grey_line);
                    canvas.drawBitmap(bitmap, xPosition, 0, paint);
                    // 画刻度值
                    if ((mValue - i) > 0) {
                        switch (mModType) {
                            case MOD_TYPE_ONE:
                                canvas.drawText(
                                        String.valueOf(mValue - i), xPosition - (decStribLen * valueTextWidth / 2),
                                        getHeight() - valueTextWidth, textPain);
                                break;
                            case MOD_TYPE_HALF:
                                String leftValueStr = (mValue - i) < 10 ? ("0" + String.valueOf(mValue - i)) : (String.valueOf(mValue - i));
                                canvas.drawText(leftValueStr, countLeftStart(mValue - i, xPosition, valueTextWidth),
                                        getHeight() - valueTextWidth, textPain);
                                break;
                        }
                    }
                }
            }
            // 循环次数累加刻度长度次数
            startPosition += mLineDivider * 2 * mDensity;
            i++;
        }
        // 恢复画布状态
        canvas.restore();
    }

    /**
     * 计算值计算剧左边距
     */
    private float countLeftStart(int leftValue, float xPosition, float valueTextWidth) {
        float leftStart = 0;
        // Example with a digit width of 10: value 15 starts 5 px left of the tick, and value 25
        // starts 10 px left.
        if (leftValue < 20) {
            leftStart = xPosition - (1 * valueTextWidth / 2);
        } else {
            leftStart = xPosition - (2 * valueTextWidth / 2);
        }
        return leftStart;
    }

    /**
     * 画红线
     */
    private void drawMiddleLine(Canvas canvas) {
        Paint paint = new Paint();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_line);
        // The bitmap's left edge goes at the centre x, the same place tick i = 0 takes when mMove
        // is 0.
        canvas.drawBitmap(bitmap, mWidth / 2, 0, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        int x = (int) event.getX();
        // One tracker covers a gesture; it is created on the first event and recycled on up or
        // cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running fling so the new touch takes over, and drops any leftover
                // offset.
                mScroller.forceFinished(true);
                mLastX = x;
                mMove = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left makes mLastX - x positive, which raises mMove and then the
                // value.
                mMove += (mLastX - x);
                changeMoveAndValue();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // countMoveEnd must run first: it snaps the value and sets mLastX to 0 before the
                // fling starts at x 0, so computeScroll measures its first delta from the same
                // origin.
                countMoveEnd();
                countVelocityTracker(event);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // Returning here skips the mLastX = x below, which would otherwise spoil the 0
                // origin the fling relies on.
                return false;
        }

        // Records this x as the base for the next move delta.
        mLastX = x;
        return true;
    }

    // 计算速度
    private void countVelocityTracker(MotionEvent event) {
        // 1000 gives pixels per second, the same unit as mMinVelocity.
        mVelocityTracker.computeCurrentVelocity(1000);
        float xV = mVelocityTracker.getXVelocity();
        // 当速度大于最小滑动速度时，计算位移
        if (Math.abs(xV) > mMinVelocity) {
            // Flings from x 0 with no bounds. A rightward (positive) velocity raises currX, which
            // computeScroll turns into a negative mMove and a falling value, the same direction as
            // a drag.
            mScroller.fling(0, 0, (int) xV, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
    }

    /**
     * 随着用户刷动View,实时变更 mMove 和 mValue 并滚动值
     */
    private void changeMoveAndValue() {
        // 实时滚动值(随着手指移动)
        int tValue = (int) (mMove / (mLineDivider * mDensity));
        // tValue counts whole tick spacings in mMove, truncated toward zero. With spacing 40 and
        // density 3 (120 px), mMove 250 gives tValue 2, so the value rises by 2 and mMove keeps
        // 10.
        if (Math.abs(tValue) > 0) {
            // 赋值滚动Value
            mValue += tValue;
            mMove -= (mLineDivider * tValue * mDensity);
            // 边界处理
            if (mValue <= 1 || mValue > mMaxValue) {
                // Reaching either bound pins the value, drops the leftover offset and stops any
                // fling; a value landing exactly on 1 takes this path too.
                mValue = mValue <= 1 ? 1 : mMaxValue;
                mMove = 0;
                mScroller.forceFinished(true);
            }
            // The listener hears only whole-tick changes, not every pixel of movement.
            notifyValueChange();
        }
        // Redraws even when tValue is 0, so movement smaller than one tick is still visible.
        postInvalidate();
    }

    private void countMoveEnd() {
        // The denominator is a float, so the leftover rounds to the nearest tick: mMove 70 over
        // 120 px is 0.58, which rounds to 1.
        int roundMove = Math.round(mMove / (mLineDivider * mDensity));
        mValue = mValue + roundMove;

        // 越界恢复
        mValue = mValue > 1 ? mValue : 1;
        // Together with the line above, this clamps the value to 1..mMaxValue.
        mValue = mValue > mMaxValue ? mMaxValue : mValue;

        mLastX = 0;
        mMove = 0;

        // 滑动结束返回参数
        notifyValueChange();
        postInvalidate();
    }


    /**
     * Both mod types report the raw integer mValue; nothing is scaled here.
     */
    private void notifyValueChange() {
        if (mListener != null) {
            if (mModType == MOD_TYPE_ONE) {
                mListener.onValueChange(mValue);
            }
            if (mModType == MOD_TYPE_HALF) {
                mListener.onValueChange(mValue);
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the fling runs, each frame feeds the scroller's x delta through the same path as a
        // drag.
        if (mScroller.computeScrollOffset()) {
            // At the final x the fling is over, so the value is snapped, reported and redrawn.
            if (mScroller.getCurrX() == mScroller.getFinalX()) { // over
                countMoveEnd();
            } else {
                int xPosition = mScroller.getCurrX();
                mMove += (mLastX - xPosition);
                changeMoveAndValue();
                mLastX = xPosition;
            }
        }
    }

    // 接口回调赋值
    public interface OnValueChangeListener {
        void onValueChange(int value);
    }
}
