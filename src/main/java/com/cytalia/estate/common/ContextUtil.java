/*
 * Runs once per process before any screen: stores the application context in a static field,
 * creates the shared SessionManager and sets up the global image loader with default settings.
 */
package com.cytalia.estate.common;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用程序类：全局Context、登录信息和图片加载器的初始化
 */
public class ContextUtil extends Application {

	private static Context instance;
	public static SessionManager session;

	/**
	 * Null until onCreate has run.
	 */
	public static Context getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = getApplicationContext();
		// HttpTaskHandler copies this field when it is created, so it is set before any screen.
		session = SessionManager.getInstance(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
