/*
 * Tests the health tab of the personal screen: the signed-in user's name, sport totals and three
 * sport pages, and the binding prompt shown to a user without a student id. The last test checks
 * that a totals answer arriving after the screen is destroyed is discarded.
 */
package com.sollalia;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.activitys.ui.StudentIdBindActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


public class HealthTabTest extends AppTest {

	@Test
	public void healthTabShowsTheUserAndTheSportTotals() {
		// The value returned by signIn is passed to start as the launch intent.
		PersonalActivity home = start(PersonalActivity.class, signIn("13800000001"));
		TextView times = (TextView) home.findViewById(R.id.sport_total_times);
		// Totals arrive asynchronously, so the screen is read only once the times show 12.
		waitUntil(() -> "12".equals(times.getText().toString()));
		assertEquals("张明", text(home, R.id.user_name));
		assertEquals(3, ((ViewPager) home.findViewById(R.id.sport_viewpager)).getAdapter().getCount());
	}

	@Test
	public void withoutStudentIdARankTapOffersBinding() {
		signIn("13800000002");
		PersonalActivity home = start(PersonalActivity.class, null);
		// Account B has no student id, so the bind link shows. A rank tap opens a dialog whose
		// confirm button leads to binding.
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_bind).getVisibility());
		click(home, R.id.rank_level);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_sure).performClick();
		assertEquals(StudentIdBindActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void totalsAnsweredAfterLeavingTheTabAreDropped() throws Exception {
		signIn("13800000002");
		synchronized (server.store) {
			// the server answers once the home screen is gone
			Robolectric.buildActivity(PersonalActivity.class).setup().pause().stop().destroy();
		}
		// requestsEnd must find that the screen's requests ended, including the one answered after
		// destroy.
		requestsEnd();
	}
}
