package com.eldaro;


import android.content.Intent;

import com.eldaro.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start: the app from SplashActivity against the stub server; prints the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTest {
	@Test
	public void start() {
		// setup() creates, starts and resumes the splash so it begins routing. The test only
		// prints where it went and asserts nothing.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = waitForNext(splash);
		System.out.println("Started SplashActivity; it opened " + next.getComponent().getShortClassName());
	}
}
