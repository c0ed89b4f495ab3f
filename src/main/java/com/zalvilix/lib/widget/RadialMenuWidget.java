package com.zalvilix.lib.widget;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形（饼状）菜单
 * 
 * 项目中只用到它的菜单项接口RadialMenuEntry。
 */
public class RadialMenuWidget extends View {

	/**
	 * 菜单项
	 */
	public interface RadialMenuEntry {
		String getName();

		String getLabel();

		int getIcon();

		List<RadialMenuEntry> getChildren();

		void menuActiviated();
	}

	public RadialMenuWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
