/*
 * Builds the shared configuration from the default preferences and turns on the app lock when the
 * process starts. It also keeps static state for the whole process: an active group name and a
 * list of String[] contacts.
 */
package org.talrara.ccd.androidclient;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.talrara.ccd.applock.LockManager;

import java.util.ArrayList;
import java.util.List;

import org.talrara.ccd.androidclient.data.ccdConfiguration;

// Application class giving static access to the ccd configuration.
public class ccdApplication extends Application {
    public static final String XMPP_IDENTITY_NAME = "Harbor Lounge";
    public static final String XMPP_IDENTITY_TYPE = "phone";
    private ccdConfiguration mConfig;
    public static String ActiveGroupName="";
	public static List<String[]> List_Contact = new ArrayList<String[]>();

    
    public static void setActiveGroupName(String activeGroupName) {
		ActiveGroupName = activeGroupName;
	}
	@Override
    public void onCreate() {
        // Until this runs, getConfig returns null.
        mConfig = new ccdConfiguration(PreferenceManager.getDefaultSharedPreferences(this));
        LockManager.getInstance().enableAppLock(this);
    }
    
    public static ccdApplication getApp(final Context ctx) {
        // The cast throws ClassCastException unless this class is the application class registered
        // for the app.
        return (ccdApplication) ctx.getApplicationContext();
    }
    
    public static ccdConfiguration getConfig(final Context ctx) {
        return getApp(ctx).mConfig;
    }
}
