/*
 * Checks the launch path with no saved account: Splash starts HomeActivity, which then starts
 * Login.
 */
package com.talrara.ccd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talrara.ccd.ui.HomeActivity;
import com.talrara.ccd.ui.Login;
import com.talrara.ccd.ui.Splash;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void splashOpensHomeWhichOpensLoginWhenLoggedOut() {
		Host.createService();
		// HomeActivity's recents part binds the service with this action, so its binder is
		// registered before the home screen is built.
		Host.serve(Host.RECENTS_ACTION, "");
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Advances the main looper three seconds so what Splash scheduled within that time runs
		// and starts the next activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity()
				.getComponent().getClassName());
	}
}
