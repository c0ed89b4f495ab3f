package com.zalvilix.app360.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 检测时段选择用的3D效果Gallery<br/>
 * 与GalleryFlow相同，另外可以由外部打开或关闭3D变换
 */
public class CoverFlow extends GalleryFlow {

	public CoverFlow(Context context) {
		super(context);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 打开或关闭子项的3D变换
	 */
	public void setMyStaticTransformationsEnabled(boolean enabled) {
		setStaticTransformationsEnabled(enabled);
	}
}
