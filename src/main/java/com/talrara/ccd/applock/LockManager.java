package com.talrara.ccd.applock;

import android.app.Application;

/**
 * Keeps the application whose app lock is on. Nothing in the app sets a passcode or shows a lock
 * screen.
 */
public class LockManager {

	private static LockManager instance;
	private Application application;

	public static synchronized LockManager getInstance() {
		if (instance == null) {
			instance = new LockManager();
		}
		return instance;
	}

	public void enableAppLock(Application application) {
		this.application = application;
	}
}
