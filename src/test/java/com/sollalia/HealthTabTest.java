package com.sollalia;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.activitys.ui.StudentIdBindActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HealthTabTest extends AppTest {

	private Intent login(String name) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, R.id.et_name, name);
		type(activity, R.id.et_pwd, "123456");
		click(activity, R.id.btn_login);
		return nextStarted(activity);
	}

	@Test
	public void healthTabShowsTheUserAndTheSportTotals() {
		PersonalActivity home = Robolectric.buildActivity(PersonalActivity.class, login("13800000001")).setup().get();
		TextView times = (TextView) home.findViewById(R.id.sport_total_times);
		waitUntil(() -> "12".equals(times.getText().toString()));
		assertEquals("张明", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
		assertEquals(3, ((ViewPager) home.findViewById(R.id.sport_viewpager)).getAdapter().getCount());
	}

	@Test
	public void withoutStudentIdARankTapOffersBinding() {
		login("13800000002");
		PersonalActivity home = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_bind).getVisibility());
		click(home, R.id.rank_level);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_sure).performClick();
		assertEquals(StudentIdBindActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}
}
