/*
 * Application subclass that adds nothing to default startup.
 */
package com.zalvilix.lib.application;

import android.app.Application;

/**
 * 公用Application
 */
public class BaseApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
