/*
 * Draws a ring chart of blood glucose readings split into high, normal and low shares, with the
 * total count and two fixed labels in its middle. setAllMeasureCount stores the three counts,
 * turns them into fractions of their sum and asks for a redraw. onDraw then reads those fractions
 * to lay three arcs end to end around the ring. The fractions are the state the two methods share,
 * so every arc has zero sweep until setAllMeasureCount is called with a positive total.
 */
package com.zalvilix.bloodglucosehistorydata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalvilix.app360_2.R;

public class BloodGlucoseMeasureSectorView extends View {

	private Context mContext = null;
	private int mScreenWidth = 0;
	
	private int mLowDataCount = 0;
	private int mNormalDataCount = 0;
	private int mHighDataCount = 0;
	private int mSumDataCount = 0;
	
	private float mLowDataPecent = 0.0f;
	private float mNormalDataPecent = 0.0f;
	private float mHighDataPecent = 0.0f;
	
	public BloodGlucoseMeasureSectorView(Context context) {
		super(context);
		init(context);
	}
	
	public BloodGlucoseMeasureSectorView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        init(context);
    }
	
	public BloodGlucoseMeasureSectorView(Context context, AttributeSet attrs,  
            int defStyle) {  
        super(context, attrs, defStyle);
        init(context);
    }
	
	private void init(Context context) {
		mContext = context;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
	}
	
	/**
	 * 重绘函数
	 * */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int lowColor = mContext.getResources().getColor(R.color.color_yellow_c4);
		int normalColor = mContext.getResources().getColor(R.color.color_blue_3e);
		int highColor = mContext.getResources().getColor(R.color.color_red_59);
		
		// Ring geometry comes from the view width alone. With width 400, center is 200, the stroke
		// is 100 wide and radius is 150, so the stroke spans 100 to 200 from the center and its
		// outer edge meets the view edge. The center y also uses half the width, so a view shorter
		// than it is wide clips the ring.
		int center = getWidth()/2; //获取圆心的x坐标  
        int roundWidth = center / 2;//圆环的宽度  
        int radius = center - roundWidth/2;//圆半径  
        
		paint.setColor(lowColor);
		paint.setStyle(Paint.Style.STROKE);  //设置空心  
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度  
        RectF oval = new RectF(center - radius,center - radius,center
                + radius,center + radius);  //用于定义的圆弧的形状和大小的界限  
        
        //高数据百分比
        float highDataStartAngle = 0f;
        // Arcs are stacked from angle 0 (three o'clock, running clockwise on the Android canvas):
        // high first, then normal from where high ends, then low. When there is data the fractions
        // sum to 1, so the three arcs together close the circle.
        float highDataSweepAngle = 360*mHighDataPecent;
        paint.setColor(highColor);
        canvas.drawArc(oval, highDataStartAngle, highDataSweepAngle, false, paint);  //根据进度画圆弧
        
        //正常数据百分比
        float normalDataStartAngle = highDataStartAngle + highDataSweepAngle;
        float normalDataSweepAngle = 360*mNormalDataPecent;
        paint.setColor(normalColor);
        canvas.drawArc(oval, normalDataStartAngle, normalDataSweepAngle, false, paint);

        //低数据百分比
        float lowDataStartAngle = normalDataStartAngle + normalDataSweepAngle;
        float lowDataSweepAngle = 360*mLowDataPecent;
        paint.setColor(lowColor);
        canvas.drawArc(oval, lowDataStartAngle, lowDataSweepAngle, false, paint);
		
		//画圆中间的数据
        paint.setStrokeWidth(0); 
		
		//画次数
		int countTextColor = getResources().getColor(R.color.color_bloodglucose_data_detail_item_title);
		int countTextSize = getResources().getDimensionPixelOffset(R.dimen.bloodglucose_detail_item_title);
		paint.setColor(countTextColor);
		paint.setTextSize(countTextSize);
		String measureCountText = Integer.toString(mSumDataCount);
        float countTextWidth = paint.measureText(measureCountText);
        // The count is placed so it ends at the center, while the unit text below starts at the
        // center, so the two sit side by side on one baseline.
        float countTextX = center-countTextWidth;
        float countTextY = center;
        canvas.drawText(measureCountText, countTextX, countTextY, paint);
        
        //画次和总计
		int infoTextColor = getResources().getColor(R.color.color_bloodglucose_data_detail_item_content);
		int infoTextSize = getResources().getDimensionPixelOffset(R.dimen.bloodglucose_detail_item_content);
		paint.setTextSize(infoTextSize);
		paint.setColor(infoTextColor);
		
		String measureContent = "次";
		paint.measureText(measureContent);
        canvas.drawText(measureContent, center, countTextY, paint);

    	String otherInfoText = "总计";
		float otherTextWidth = paint.measureText(otherInfoText);
        // The total label is centered horizontally and dropped one count-text height below the
        // count's baseline.
        canvas.drawText(otherInfoText, center-otherTextWidth/2, center+countTextSize, paint);
	}
	
	/**
	 * Stores the three counts, derives their sum and fractions for onDraw, then schedules a
	 * redraw. Because it uses postInvalidate, it may be called from a thread other than the UI
	 * thread.
	 */
	public void setAllMeasureCount(int lowDataCount, int normalDataCount, int highDataCount) {
		mLowDataCount = lowDataCount;
		mNormalDataCount = normalDataCount;
		mHighDataCount = highDataCount;
		
		//总数
		mSumDataCount = mLowDataCount + mNormalDataCount + mHighDataCount;
		
		// With a total of 0 the percentages are reset to 0.
		if (mSumDataCount > 0) {
			//计算百分比
			mLowDataPecent = (float)mLowDataCount / (float)mSumDataCount;
			// Counts 1, 2 and 1 give a total of 4, so low is 0.25 and high is 0.25.
			mHighDataPecent = (float)mHighDataCount / (float)mSumDataCount;
			
			// Normal takes the remainder instead of its own division, so the three fractions add
			// to exactly 1 and no gap is left in the ring. For the example above it is 0.5.
			mNormalDataPecent = 1 - mLowDataPecent - mHighDataPecent;
		} else {
			mLowDataPecent = 0.0f;
			mNormalDataPecent = 0.0f;
			mHighDataPecent = 0.0f;
		}
		
		postInvalidate();
	}
}
