package com.zennenor.android.rasmobile.sites;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Base of the site tests: a clean start ({@link Sites#reset}) and the opened screens closed after each test. */
public abstract class ScreenTest {
	protected Application app;

	@Before
	public void startClean() {
		app = RuntimeEnvironment.getApplication();
		// Runs before every test, so no site, group, password lock or dialog carries over from an
		// earlier one.
		Sites.reset();
	}

	@After
	public void closeScreens() {
		Sites.closeAll();
	}
}
