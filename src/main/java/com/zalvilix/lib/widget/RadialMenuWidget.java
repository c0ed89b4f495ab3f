/*
 * Holds only the nested entry interface; getChildren returns more entries, so entries can nest
 * into submenus.
 */
package com.zalvilix.lib.widget;

import java.util.List;

/**
 * 圆形（饼状）菜单
 * 
 * 项目中只用到它的菜单项接口RadialMenuEntry，控件本身不在这里。
 */
public class RadialMenuWidget {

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
}
