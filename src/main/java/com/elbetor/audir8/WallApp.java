/*
 * Stores the Application instance in a static field when it is constructed, so any class can fetch
 * an app Context or ContentResolver; both getters depend on that constructor having run.
 */
package com.elbetor.audir8;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;

public class WallApp extends Application {
	
	public static String MAIN_URL = "http://wp.wallsite.example/";
	public static String CAT_ID = "138";
	

	public static final String APP_NAME = "STR_APP_CODE";	
	
	private static WallApp instance;

	public WallApp(){
		instance = this;
	}

	public static Context getContext(){
		return instance;
	}
	
	public static ContentResolver ContentResolver() {
		return instance.getContentResolver();
	} 
	
	
}
