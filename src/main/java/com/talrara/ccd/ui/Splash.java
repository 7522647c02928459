/*
 * Shows the splash layout and, after 3000 ms, closes itself and opens HomeActivity. A Handler
 * created in onCreate posts the delayed step. When it runs, the step reads the stored
 * account_jabberID preference, and both of its branches finish this activity and start
 * HomeActivity.
 */
package com.talrara.ccd.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.talrara.ccd.R;

public class Splash extends Activity {

	SharedPreferences sharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// An absent account_jabberID reads back as "default", and finish runs before
				// startActivity in each branch.
				if(sharedPreferences.getString("account_jabberID", "default").equals("default"))
				{
					finish();
					Intent mInHome = new Intent(Splash.this,HomeActivity.class);
					startActivity(mInHome);
				}
				else
				{
					finish();
					Intent mInHome = new Intent(Splash.this,HomeActivity.class);
					startActivity(mInHome);
					
				}
			}
		}, 3000);
	}

	
}
