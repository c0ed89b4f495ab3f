/*
 * A vertical index bar that draws the 27 entries of LETTERS in equal slots down its height and
 * reports the entry under the finger. dispatchTouchEvent turns the touch Y into a slot index,
 * stores it in mChoose and notifies the listener only when the index changes. onDraw paints that
 * slot black and the rest gray. Lifting or cancelling clears mChoose and redraws.
 */
package com.zalvilix.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvilix.lib.R;

/**
 * 字母索引条（A-Z、#）
 * 
 * 按下或滑动到某个字母时回调该字母。
 */
public class LetterView extends View {

	/**
	 * 触摸的字母变化监听
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	/**
	 * The order sets both drawing and hit-testing: index i is slot i from the top.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener = null;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Index of the letter under the finger, -1 when not touched.
	 */
	private int mChoose = -1;

	public LetterView(Context context) {
		super(context);
		init();
	}

	public LetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(getResources().getDimension(R.dimen.fontsize_index_bar));
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		mListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// For example, a 540 px tall bar gives 20 px slots, so "C" (index 2) is centred at y 50.
		float singleHeight = height / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLACK : Color.GRAY);
			// The baseline is moved down by half of ascent plus descent, so each glyph's middle
			// sits at the slot's centre.
			float y = singleHeight * i + singleHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, y, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The letter is picked by the finger's share of the height: the top half of a 27-letter
		// bar covers A to M.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// A finger above or below the bar gives an index out of range; it is ignored and the
			// last letter stays chosen.
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			break;
		}
		return true;
	}
}
