/*
 * A two-position switch drawn from bitmaps. The background shows the on, off, or greyed disabled
 * image, and the knob is drawn at the left when off, at the right when on, or under the finger
 * while dragging. The view is its own OnTouchListener. A down inside the background starts a drag,
 * a move records x, and an up sets the state from which half the finger was released in. On
 * release it also writes the reminder sound type to AppConfig and calls the listener only if the
 * state changed. The setters change the state without writing config or notifying, and
 * setSwitchState does not redraw.
 */
package com.zalvilix.app360.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.zalvilix.app360.utils.AppConfig;
import com.zalvilix.app360_2.R;

public class SlipButtonTwo extends View implements OnTouchListener {
	
	/**
	 * Written to appReminderSoundType on release: on means voice, off means music.
	 */
	private static final int REMINDER_SOUND_TYPE_VOICE = 1;// 语音
	private static final int REMINDER_SOUND_TYPE_MUSIC = 2;// 音乐
	
	private boolean NowChoose = false;// 记录当前按钮是否打开,true为打开,false为关闭
	private boolean OnSlip = false;// 记录用户是否在滑动
	private float DownX, NowX;// 按下时的x,当前的x,
	/**
	 * Replaces the View's enabled flag: the overridden getter and setter use only this field and
	 * leave the base state unchanged.
	 */
	private boolean isEnabled=true;
	private int style=0;
	private Rect Btn_On, Btn_Off;// 打开和关闭状态下,游标的Rect

	/**
	 * Becomes true once a listener is registered and guards every call to ChgLsn.
	 */
	private boolean isChgLsnOn = false;
	private OnChangedListener ChgLsn;

	private Bitmap bg_on, bg_off,bg_disable_on, bg_disable_off, slip_btn;
	
	private Context context;
	private AttributeSet attrs;
	
	/**
	 * Passed back to the listener with each change, so one listener can tell several switches
	 * apart.
	 */
	private int bindDbId;

	public int getBindDbId() {
		return bindDbId;
	}

	public void setBindDbId(int bindDbId) {
		this.bindDbId = bindDbId;
	}

	public boolean isChecked(){
		return NowChoose;
	}

	@Override
	public boolean isEnabled() {
		return isEnabled;
	}


	@Override
	public void setEnabled(boolean enabled) {
		this.isEnabled = enabled;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always uses the size of the on bitmap and ignores the parent's measure specs.
		setMeasuredDimension(bg_on.getWidth(), bg_on.getHeight());
	}

	public void setChecked(boolean check) {
		NowChoose=check;
		invalidate();
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public SlipButtonTwo(Context context) {
		super(context);
		this.context=context;
		init();
	}

	public SlipButtonTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		this.attrs = attrs;
		init();
	}

	private void init() {
		// With the one-argument constructor, attrs is null, so the array returns defaults: false
		// and null drawables.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.sbtn_style);
		// Index 0 of sbtn_style is the starting state; indices 1 and 2 are the on and off
		// drawables.
		NowChoose = mTypedArray.getBoolean(0, false);
		try {
			bg_on = drawableToBitmap(mTypedArray.getDrawable(1));
			bg_off = drawableToBitmap(mTypedArray.getDrawable(2));
		} catch (Exception e) {
			// Any failure, such as a null drawable, falls back to the built-in voice and music
			// images for both states.
			bg_on = BitmapFactory.decodeResource(getResources(),
					R.drawable.switch_vioce);
			bg_off = BitmapFactory.decodeResource(getResources(),
					R.drawable.switch_music);
		}
		bg_disable_on = BitmapFactory.decodeResource(getResources(),
				R.drawable.switch_off_grey);
		bg_disable_off = BitmapFactory.decodeResource(getResources(),
				R.drawable.switch_off_grey);
		
		mTypedArray.recycle();
		slip_btn = BitmapFactory.decodeResource(getResources(),R.drawable.split_button);
		// Btn_On sits at the left edge and is used when off. Btn_Off sits at the right edge of the
		// off bitmap and is used when on.
		Btn_On = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
		Btn_Off = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0,
				bg_off.getWidth(), slip_btn.getHeight());
		setOnTouchListener(this);// 设置监听器,也可以直接复写OnTouchEvent
		
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Matrix matrix = new Matrix();
		Paint paint = new Paint();

		float x = 0;
		if(!NowChoose){
			if(isEnabled){
				canvas.drawBitmap(bg_off, matrix, paint);
			}else{
				canvas.drawBitmap(bg_disable_off, matrix, paint);
			}
		}else{
			if(isEnabled){
				canvas.drawBitmap(bg_on, matrix, paint);
			}else{
				canvas.drawBitmap(bg_disable_on, matrix, paint);
			}
		}
		
		if (OnSlip) {// 是否是在滑动状态,
			// While dragging, the knob is centred on the finger. With a 100 px background and a 40
			// px knob, a finger at 30 gives x=10. A finger at or past 100 gives x=80, which the
			// clamp below lowers to 60.
			if (NowX >= bg_on.getWidth())// 是否划出指定范围,不能让游标跑到外头,必须做这个判断
				x = bg_on.getWidth() - slip_btn.getWidth() / 2;// 减去游标1/2的长度...
			else
				x = NowX - slip_btn.getWidth() / 2;
		} else {// 非滑动状态
			if (NowChoose) {
				x = Btn_Off.left;
			} else {
				x = Btn_On.left;
			}
		}
		
		// Keeps the knob inside the range 0 to background width minus knob width.
		if (x < 0)// 对游标位置进行异常判断...
			x = 0;
		else if (x > bg_on.getWidth() - slip_btn.getWidth())
			x = bg_on.getWidth() - slip_btn.getWidth();
		
		canvas.drawBitmap(slip_btn, x, 0, paint);// 画出游标.

	}

	

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	
	
	/**
	 * 设置指定状态<br/>
	 * @param switchState true 打开状态 false 关闭状态
	 */
	public void setSwitchState(boolean switchState){
		// Does not redraw; updateSwitchState sets the state and invalidates.
		this.NowChoose = switchState;
	}
	
	/**
	 * 返回现在的状态<br/>
	 * @return true 打开状态 false 关闭状态
	 */
	public boolean getSwitchState(){
		return this.NowChoose;
	}

	/**
	 * 改变当前的状态
	 * @param switchState
	 */
	public void updateSwitchState(boolean switchState){
		this.NowChoose = switchState;
		invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isOnTouch = true;
		if(isEnabled){
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:// 滑动时记录当前的位置
				NowX = event.getX();
				break;
	
			case MotionEvent.ACTION_DOWN:
				// A down outside the background returns false without starting a drag or
				// redrawing.
				if (event.getX() > bg_on.getWidth()
						|| event.getY() > bg_on.getHeight())
					return false;
				OnSlip = true;
				DownX = event.getX();
				NowX = DownX;
				break;
	
			case MotionEvent.ACTION_UP:// 松开,据最后的位置判断打开或关闭
				OnSlip = false;
				boolean LastChoose = NowChoose;
				// The release position decides the state, not the drag distance. With a 100 px
				// background, releasing at x 50 or more turns it on (voice) and releasing below 50
				// turns it off (music). The config is written on every release, even when the
				// state does not change.
				if (event.getX() >= (bg_on.getWidth() / 2)) {
					NowChoose = true;
					// 设置新语音
					AppConfig.setConfig("appReminderSoundType", REMINDER_SOUND_TYPE_VOICE);
				} else {
					NowChoose = false;
					// 设置新音乐
					AppConfig.setConfig("appReminderSoundType", REMINDER_SOUND_TYPE_MUSIC);
				}
				if (isChgLsnOn && LastChoose != NowChoose) {// 如果设置了监听器,就调用其方法..
					ChgLsn.OnChanged(NowChoose,bindDbId);
				}
			    break;
			default:
				break;
			}
			invalidate();// 刷新当前View
		}
		// Also returns true when disabled, so touches are taken but ignored.
		return isOnTouch;// 处理了触摸信息，消息不再继续传递
	}

	public void SetOnChangedListener(OnChangedListener l) {// 设置监听器,当状态修改的时候
		isChgLsnOn = true;
		ChgLsn = l;
	}

	public interface OnChangedListener {
		abstract void OnChanged(boolean CheckState,int switchDbId);
	}
	
	private Bitmap drawableToBitmap(Drawable drawable) {
		// The bitmap is the drawable's intrinsic size, using ARGB_8888 unless the drawable is
		// opaque, in which case RGB_565. A drawable without an intrinsic size reports -1, which
		// makes createBitmap throw; init catches this.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
