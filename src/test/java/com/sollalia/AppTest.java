package com.sollalia;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.Server;

/** Each test class gets its own server stand-in; gjtc.server points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Server.start(0);
		System.setProperty("gjtc.server", server.url());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The app keeps its database helper in a static field: each test starts as a fresh install. */
	@Before
	public void freshDatabase() throws Exception {
		Field helper = Class.forName("com.sollalia.database.GjtcDatabaseHelper").getDeclaredField("sInstance");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	/** Runs the main looper while the app's worker threads finish, until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the next activity the given one starts. */
	public static Intent nextStarted(Activity activity) {
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}
