package com.zalvilix.app360.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 3D效果的Gallery<br/>
 * 居中的一项正对屏幕，两侧的项按离中心的距离绕Y轴转开并缩小
 */
public class GalleryFlow extends Gallery {

	/** 两侧最大的旋转角度 */
	private int mMaxRotationAngle = 60;
	/** 两侧最大的缩小距离(Z轴) */
	private int mMaxZoom = -120;
	private Camera mCamera = new Camera();
	/** Gallery的中心X坐标 */
	private int mCoveflowCenter;

	public GalleryFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int childCenter = getCenterOfView(child);
		final int childWidth = child.getWidth();
		int rotationAngle = 0;

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		if (childCenter == mCoveflowCenter || childWidth == 0) {
			transformImageBitmap(child, t, 0);
		} else {
			// 离中心一个子项宽度时转到最大角度，左侧向右转、右侧向左转
			rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle);
			if (Math.abs(rotationAngle) > mMaxRotationAngle) {
				rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle : mMaxRotationAngle;
			}
			transformImageBitmap(child, t, rotationAngle);
		}
		return true;
	}

	/**
	 * 按旋转角度变换子项：角度越大离屏幕越远
	 */
	private void transformImageBitmap(View child, Transformation t, int rotationAngle) {
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		final int imageHeight = child.getHeight();
		final int imageWidth = child.getWidth();
		final int rotation = Math.abs(rotationAngle);

		// 正中的项不缩小，两侧按角度比例推远
		float zoomAmount = -(float) mMaxZoom * rotation / mMaxRotationAngle;
		mCamera.translate(0.0f, 0.0f, zoomAmount);
		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(imageMatrix);
		// 以子项中心为变换中心
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();
	}
}
