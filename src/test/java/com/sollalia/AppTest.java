package com.sollalia;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.exercise.ExerciseDetailsActivity;
import com.sollalia.activitys.exercise.ExerciseOrderActivity;
import com.sollalia.asynchttp.ConnectionManager;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.RefreshListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Server;

/** Each test class gets its own server stand-in; gjtc.server points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * One server per test class. Port 0 lets the system pick a free port.
	 */
	protected static Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Server.start(0);
		// The app reads its server address from this property.
		System.setProperty("gjtc.server", server.url());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * The app keeps its database helper and its request queue in static fields: each test starts as
	 * a fresh install, and no request left running by an earlier test counts as one of its own.
	 */
	@Before
	public void freshDatabase() throws Exception {
		// The field names must match the app's private static fields. A rename fails here with
		// NoSuchFieldException.
		Field helper = Class.forName("com.sollalia.database.GjtcDatabaseHelper").getDeclaredField("sInstance");
		helper.setAccessible(true);
		helper.set(null, null);
		Field queue = ConnectionManager.class.getDeclaredField("instance");
		queue.setAccessible(true);
		queue.set(null, null);
	}

	/** Runs the main looper while the app's worker threads finish, until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) {
		// Gives up after 20 seconds. fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Runs tasks posted to the main thread between checks. The sleep gives worker threads
			// time to post.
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
		// An array holds the result because a lambda cannot assign a local. getNextStartedActivity
		// removes the intent it returns, so each call yields the next one.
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

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void waitToast(int text) {
		// Only the latest toast counts: an earlier matching toast is missed once a newer one
		// shows.
		waitUntil(() -> app().getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types the name and password on the login screen and taps login. */
	public static LoginActivity login(String name, String password) {
		LoginActivity activity = start(LoginActivity.class, null);
		type(activity, R.id.et_name, name);
		type(activity, R.id.et_pwd, password);
		click(activity, R.id.btn_login);
		return activity;
	}

	/** Logs in afresh through the login screen (seeded password); answers the screen it opens next. */
	public static Intent signIn(String name) {
		// Clears saved data, so the login goes through the screen again.
		GjtcUtils.cleanData(app());
		Intent next = nextStarted(login(name, "123456"));
		// the chat login dismisses its dialog from a worker thread
		ShadowLooper.idleMainLooper();
		return next;
	}

	/** Runs the action and returns the code the SMS gateway stand-in prints for the phone. */
	public static String sms(String phone, Runnable action) {
		// System.out is captured only while the action runs, and is restored even when the wait
		// times out.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		// Matches a line such as "sms 13900000003 123456" and returns "123456". The buffer is new
		// for each call, so only codes printed during this action are found.
		Pattern sms = Pattern.compile("sms " + phone + " (\\d{6})");
		Matcher[] found = new Matcher[1];
		try {
			action.run();
			waitUntil(() -> (found[0] = sms.matcher(printed.toString())).find());
		} finally {
			System.setOut(out);
		}
		return found[0].group(1);
	}

	/** The pager's page once its view is made. */
	public static Fragment page(FragmentActivity activity, int pager, int index) {
		Fragment[] page = new Fragment[1];
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<index>".
		waitUntil(() -> (page[0] = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + index)) != null
				&& page[0].getView() != null);
		return page[0];
	}

	/** the list's own adapter, without its header and footer */
	public static ListAdapter adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** the rows of every list the screen shows, once each list has some */
	public static List<Object> rows(Activity activity, int lists) {
		List<RefreshListView> found = new ArrayList<RefreshListView>();
		waitUntil(() -> {
			found.clear();
			collect(activity.getWindow().getDecorView(), found);
			// A count above 2 means at least one row besides the header and footer.
			return found.size() == lists && found.stream().allMatch(l -> l.getAdapter() != null && l.getAdapter().getCount() > 2);
		});
		List<Object> rows = new ArrayList<Object>();
		for (RefreshListView list : found) {
			// Skips position 0, the header, and the last position, the footer.
			for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
				rows.add(list.getAdapter().getItem(i));
			}
		}
		return rows;
	}

	private static void collect(View view, List<RefreshListView> found) {
		if (view instanceof RefreshListView) {
			found.add((RefreshListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** clicks the row of the item in the list that shows it */
	public static void clickRow(Activity activity, Object item) {
		List<RefreshListView> found = new ArrayList<RefreshListView>();
		collect(activity.getWindow().getDecorView(), found);
		for (RefreshListView list : found) {
			Adapter adapter = list.getAdapter();
			for (int i = 1; i < adapter.getCount() - 1; i++) {
				// Compares by identity. getView with no view to reuse builds a fresh row, and its
				// relativelayout takes the click.
				if (adapter.getItem(i) == item) {
					adapter.getView(i, null, list).findViewById(R.id.relativelayout).performClick();
				}
			}
		}
	}

	/** The course's details screen once it shows its apply button. */
	public static ExerciseDetailsActivity course(int id) {
		ExerciseDetailsActivity activity = start(ExerciseDetailsActivity.class, new Intent(app(), ExerciseDetailsActivity.class).putExtra("id", id));
		waitUntil(() -> activity.findViewById(R.id.btn_apply).isShown());
		return activity;
	}

	/** Applies for the course and opens the pay screen the details screen starts. */
	public static ExerciseOrderActivity apply(int course) {
		ExerciseDetailsActivity detail = course(course);
		click(detail, R.id.btn_apply);
		return start(ExerciseOrderActivity.class, nextStarted(detail));
	}

	/** Pays the way chosen in the pay dialog; answers the result the screen shows. */
	public static String pay(ExerciseOrderActivity order, int way) {
		click(order, R.id.btn_pay);
		// way is the id of the pay option's view in the dialog.
		ShadowDialog.getLatestDialog().findViewById(way).performClick();
		waitUntil(() -> order.findViewById(R.id.tv_content) != null);
		return text(order, R.id.tv_content);
	}

	/** Scrolls the list to its end, as a pull up does. */
	public static void loadMore(RefreshListView list) {
		// No real gesture happens, so the idle scroll state is reported directly once the last row
		// is shown.
		list.setSelection(list.getCount() - 1);
		waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Runs the action with every network down. */
	public static void offline(Runnable action) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network states saved here are put back after the action.
		NetworkInfo[] up = cm.getAllNetworkInfo();
		for (NetworkInfo info : up) {
			Shadows.shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
		}
		action.run();
		for (NetworkInfo info : up) {
			Shadows.shadowOf(cm).setNetworkInfo(info.getType(), info);
		}
	}

	/** Runs the action while the server can't be reached. */
	public static void serverDown(Runnable action) throws Exception {
		// Binds a free port and closes it at once, so connections to it are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("gjtc.server", "http://127.0.0.1:" + closed.getLocalPort());
		}
		action.run();
		System.setProperty("gjtc.server", server.url());
	}

	/** Waits until every HttpConnection has ended, then handles what they posted. */
	public static void requestsEnd() {
		try {
			// Reads the private list of running connections by reflection.
			Field active = ConnectionManager.class.getDeclaredField("active");
			active.setAccessible(true);
			List<?> running = (List<?>) active.get(ConnectionManager.getInstance());
			waitUntil(running::isEmpty);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		// Handles what the ended requests posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	/** Idles past the lists' one-second delay, then until the requests sent have ended. */
	public static void settle() {
		// Waits 1.5 seconds, which is longer than the one-second delay.
		long end = System.currentTimeMillis() + 1500;
		waitUntil(() -> System.currentTimeMillis() > end);
		requestsEnd();
	}

	/**
	 * Runs the action while the server takes each request and closes it unanswered, then waits for
	 * the requests to end.
	 */
	public static void unanswered(Runnable action) throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("gjtc.server", "http://127.0.0.1:" + silent.getLocalPort());
			action.run();
			// After the action, accepts and closes each connection until none arrives for a
			// second. The timeout exception ends the loop.
			silent.setSoTimeout(1000);
			while (true) {
				silent.accept().close();
			}
		} catch (SocketTimeoutException closed) {
			// no more requests
		} finally {
			System.setProperty("gjtc.server", server.url());
		}
		requestsEnd();
	}
}
