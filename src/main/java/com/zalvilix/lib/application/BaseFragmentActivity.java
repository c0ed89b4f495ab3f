package com.zalvilix.lib.application;

/**
 * 基础FragmentActivity：BaseActivity 本身就是 FragmentActivity，这里只留下调用处用的名字
 */
public class BaseFragmentActivity extends BaseActivity {
}
