package com.zalvilix.app360.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 提醒列表中的开关<br/>
 * 点击(含performClick)切换开/关，也可以拖动滑块，松开时按滑块在左半还是右半决定状态。<br/>
 * 状态改变时把新状态和绑定的数据库id通知给监听器。
 */
public class SlipButton extends View {

	/** 默认大小(dp) */
	private static final int DEFAULT_WIDTH_DP = 52;
	private static final int DEFAULT_HEIGHT_DP = 28;
	private static final int COLOR_ON = Color.rgb(0x3E, 0x8E, 0xDE);
	private static final int COLOR_OFF = Color.rgb(0xCC, 0xCC, 0xCC);
	private static final int COLOR_THUMB = Color.WHITE;

	private boolean NowChoose = false;// 记录当前按钮是否打开,true为打开,false为关闭
	private boolean OnSlip = false;// 记录用户是否在滑动
	private float DownX, NowX;// 按下时的x,当前的x
	private int touchSlop;

	private OnChangedListener ChgLsn;

	/**
	 * 回调时带回，调用者据此找到开关对应的记录
	 */
	private int bindDbId;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SlipButton(Context context) {
		super(context);
		init(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setBindDbId(int bindDbId) {
		this.bindDbId = bindDbId;
	}

	/**
	 * 设置初始状态<br/>
	 * @param switchState true 打开状态 false 关闭状态
	 */
	public void setSwitchState(boolean switchState) {
		this.NowChoose = switchState;
		invalidate();
	}

	/**
	 * 列表行复用时更新状态，不通知监听器
	 * @param switchState true 打开状态 false 关闭状态
	 */
	public void updateSwitchState(boolean switchState) {
		this.NowChoose = switchState;
		OnSlip = false;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener l) {// 设置监听器,当状态修改的时候
		ChgLsn = l;
	}

	public interface OnChangedListener {
		abstract void OnChanged(boolean CheckState, int bindDbId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec);
		int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		float radius = height / 2;

		// 底色：打开为蓝色，关闭为灰色
		paint.setColor(NowChoose ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// 滑块圆心：关闭在最左，打开在最右，滑动时跟随手指
		float thumbRadius = radius - 2;
		float minX = radius;
		float maxX = width - radius;
		float x;
		if (OnSlip) {
			x = NowX;
		} else {
			x = NowChoose ? maxX : minX;
		}
		if (x < minX) {
			x = minX;
		} else if (x > maxX) {
			x = maxX;
		}
		paint.setColor(COLOR_THUMB);
		canvas.drawCircle(x, radius, thumbRadius, paint);
	}

	/**
	 * 点击切换开关
	 */
	@Override
	public boolean performClick() {
		super.performClick();
		changeState(!NowChoose);
		return true;
	}

	private void changeState(boolean newState) {
		boolean LastChoose = NowChoose;
		NowChoose = newState;
		invalidate();
		if (ChgLsn != null && LastChoose != NowChoose) {// 如果设置了监听器,就调用其方法
			ChgLsn.OnChanged(NowChoose, bindDbId);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			DownX = event.getX();
			NowX = DownX;
			break;
		case MotionEvent.ACTION_MOVE:
			NowX = event.getX();
			if (!OnSlip && Math.abs(NowX - DownX) > touchSlop) {
				OnSlip = true;
				// 拖动滑块时不让列表拦截事件
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:// 松开,点击则切换,拖动则按最后的位置判断打开或关闭
			if (OnSlip) {
				OnSlip = false;
				changeState(event.getX() >= getWidth() / 2);
			} else {
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			OnSlip = false;
			break;
		default:
			break;
		}
		invalidate();// 刷新当前View
		return true;
	}
}
