/*
 * On process start, launches SqViewActivity; NEW_TASK is required when starting an activity from
 * an Application context.
 */
package com.myapp.sqview;

import android.app.Application;
import android.content.Intent;

public class MyAppClass extends Application
{
	public int g_musictab;
	
	@Override
	public void onCreate() {
	
	super.onCreate();
	
	Intent intent = new Intent(this, SqViewActivity.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	startActivity(intent);
	}
}
