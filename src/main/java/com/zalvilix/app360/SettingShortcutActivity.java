/*
 * Lists the shortcut items from ModelItem.getShortcutItems() through a ShortcutListAdapter; this
 * activity sets no item listener of its own. The back key and the top-bar left button both close
 * it with the slide animation.
 */
package com.zalvilix.app360;

import android.os.Bundle;
import android.widget.ListView;

import com.zalvilix.app360.adapter.ShortcutListAdapter;
import com.zalvilix.app360.data.model.ModelItem;
import com.zalvilix.app360.widget.TopBar;
import com.zalvilix.app360_2.R;
import com.zalvilix.lib.application.BaseActivity;

/**
 * 快捷方式设置：列出可添加到桌面的快捷方式，点击添加（已存在时提示）
 */
public class SettingShortcutActivity extends BaseActivity implements TopBar.OnTopbarLeftButtonListener {
	private ShortcutListAdapter shortcutListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_shortcut_activity);

		TopBar topbar = (TopBar) findViewById(R.id.settingShortcutTopBar);
		topbar.setTopbarTitle(R.string.setting_shortcut_title);
		topbar.setLeftButton(R.drawable.back_selector);
		topbar.setOnTopbarLeftButtonListener(this);

		ListView listView = (ListView) findViewById(R.id.setting_shortcut_listview);
		// The items are read once at creation; the list is not rebuilt while the screen stays
		// open.
		shortcutListAdapter = new ShortcutListAdapter(this, ModelItem.getShortcutItems());
		listView.setAdapter(shortcutListAdapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter is kept in a field so it can be told to recycle when the activity is
		// destroyed.
		shortcutListAdapter.recycle();
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}

	@Override
	public void onBackPressed() {
		finishActivityAnim(com.zalvilix.lib.R.anim.lib_push_left_right_in, com.zalvilix.lib.R.anim.lib_push_left_right_out);
	}
}
