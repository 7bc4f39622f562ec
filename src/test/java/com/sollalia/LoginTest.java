/*
 * Drives LoginActivity through the inherited helpers and checks where each login ends: the home
 * screen with a stored user and session, the student id screen, an error toast, or no request at
 * all. It also checks that a stored sid skips the login screen, that a lost network closes the
 * login dialog, and that the city table notifies observers only when rows actually change.
 */
package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.activitys.ui.StudentIdBindActivity;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.utils.GjtcUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	@Test
	public void rightPasswordOpensHomeAndStoresUser() {
		LoginActivity activity = login("13800000001", "123456");
		Intent next = nextStarted(activity);
		assertEquals(PersonalActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000001", GjtcUtils.getPreUser(activity).getUsername());
		// A right password also stores a session that isCookId reports, and fills the city table
		// with two rows.
		assertTrue(GjtcUtils.isCookId(activity));
		assertEquals(2, GjtcTestContract.getCityList(activity).size());
		Activity home = start(PersonalActivity.class, next);
		// The home screen opens with its btn_health_data tab selected.
		assertTrue(home.findViewById(R.id.btn_health_data).isSelected());
	}

	@Test
	public void userWithoutStudentIdIsAskedToBindOne() {
		Intent next = nextStarted(login("13800000002", "123456"));
		// This account logs in but is sent to StudentIdBindActivity instead of the home screen;
		// setup below only checks that screen can be built from that intent.
		assertEquals(StudentIdBindActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(StudentIdBindActivity.class, next).setup();
	}

	@Test
	public void wrongPasswordShowsLoginError() {
		LoginActivity activity = login("13800000001", "654321");
		waitToast(R.string.login_error);
		assertTrue(!GjtcUtils.isCookId(activity));
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAnyRequest() {
		login("13800000001", "");
		// The toast is read at once, with no wait, so the refusal has to happen synchronously
		// inside the click.
		assertEquals(app().getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storedSessionGoesStraightHome() {
		// The stored value keeps the cookie form with its trailing semicolon; its presence alone
		// makes LoginActivity start the home screen and finish.
		GjtcUtils.savePreference(app(), "sid", "JSESSIONID=abc;");
		LoginActivity activity = start(LoginActivity.class, null);
		assertEquals(PersonalActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void networkLostBeforeTheChatLoginIsShownAndClosesTheDialog() {
		login("13800000001", "123456");
		// The default network is switched off after the login has begun; the wait passes only once
		// the network toast is the latest and the latest dialog is closed.
		Shadows.shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		waitUntil(() -> app().getString(R.string.network_isnot_available).equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cityTableNoticesOnlyRealChanges() {
		signIn("13800000001");
		// A one-element array, because the anonymous observer can only capture effectively final
		// locals.
		int[] notices = { 0 };
		// notifyForDescendants is false, so only notifications on CITY_URI itself are counted;
		// with a null handler onChange runs on the notifying thread, so the counts can be asserted
		// right away.
		app().getContentResolver().registerContentObserver(GjtcTestContract.CITY_URI, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				notices[0]++;
			}
		});
		// a read and an insert the database refuses (district is NOT NULL) change nothing
		GjtcTestContract.getCityList(app());
		GjtcTestContract.addCityData(app(), "", "北京市", null, 0, 1);
		assertEquals(0, notices[0]);
		// logging out empties the table
		GjtcUtils.cleanData(app());
		// Emptying the table gives exactly one notice.
		assertEquals(1, notices[0]);
	}
}
