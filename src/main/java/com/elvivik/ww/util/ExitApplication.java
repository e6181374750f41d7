package com.elvivik.ww.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Remembers the open screens so that leaving the app can close them all.
 */
public class ExitApplication {
	private static ExitApplication instance;
	private ArrayList<Activity> activityList = new ArrayList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if(instance == null)
			instance = new ExitApplication();
		return instance;
	}

	/** Adds a screen to be closed by exit. */
	public synchronized void addActivity(Activity activity) {
		if(!activityList.contains(activity))
			activityList.add(activity);
	}

	/** Finishes every added screen that is still open and forgets them all. */
	public synchronized void exit() {
		for(Activity activity : activityList) {
			if(!activity.isFinishing())
				activity.finish();
		}
		activityList.clear();
	}
}
