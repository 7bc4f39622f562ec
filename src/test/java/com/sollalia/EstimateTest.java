/*
 * Robolectric tests for the evaluation and exercise flow: the composite evaluation, the
 * single-quality screen, warm-up, the exercise pages, cool-down and the video downloads. Most
 * tests sign in, open a screen, and wait for the server's answer before checking what was shown
 * and what GjtcTestContract has stored. Exercise pages are built from a list of PlanInfo passed as
 * the "data" extra, one page per entry. open checks where an intent leads before starting its
 * target. Tests that change shared state, such as EstimateArea.videoSize, the "gjtc.server"
 * property or a user record in the server store, put it back in a finally block so that later
 * tests see the defaults.
 */
package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.sport.ui.PreparationActivity;
import com.sollalia.activitys.sport.ui.SingleActivity;
import com.sollalia.activitys.sport.ui.TrimActivity;
import com.sollalia.activitys.ui.CompositePjActivity;
import com.sollalia.activitys.ui.SportStarActivity;
import com.sollalia.bean.EvaluationInfo;
import com.sollalia.bean.PlanInfo;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.utils.GjtcUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.EstimateArea;

public class EstimateTest extends AppTest {

	private static final String USER = "13800000001";

	/**
	 * A non-empty comment text is taken to mean the estimate has arrived and been shown.
	 */
	private CompositePjActivity composite() {
		signIn(USER);
		CompositePjActivity activity = start(CompositePjActivity.class, null);
		waitUntil(() -> !text(activity, R.id.tv_comment).isEmpty());
		return activity;
	}

	/**
	 * Checks the intent's target first, so a wrong destination fails with both class names instead
	 * of starting the wrong screen.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/**
	 * Builds one PlanInfo per id, named "练习" followed by the id. With no ids it returns an empty
	 * plan.
	 */
	private static ArrayList<PlanInfo> plan(int... ids) {
		ArrayList<PlanInfo> plan = new ArrayList<PlanInfo>();
		for (int id : ids) {
			PlanInfo info = new PlanInfo();
			info.setExerciseId(id);
			info.setTypeName("练习" + id);
			plan.add(info);
		}
		return plan;
	}

	private static SportStarActivity pages(ArrayList<PlanInfo> plan) {
		Intent intent = new Intent(app(), SportStarActivity.class).putExtra("data", plan);
		return open(SportStarActivity.class, intent);
	}

	@Test
	public void compositeEvaluationShowsEstimateAndStoresPlan() {
		CompositePjActivity activity = composite();
		assertEquals("身体形态优秀，心肺功能一般，体质等级良好。建议加强心肺功能、体质等级锻炼。", text(activity, R.id.tv_comment));
		// The evaluation must store three degrees for the user, and a plan whose first entry for
		// arguments 1, 0 is "慢跑".
		assertEquals(3, GjtcTestContract.getDegreeList(activity, USER).size());
		assertEquals("慢跑", GjtcTestContract.getPlanDate(activity, USER, 1, 0).get(0).getTypeName());
		activity.onPlan(null);
		SportStarActivity pages = open(SportStarActivity.class, nextStarted(activity));
		// The plan opened from the evaluation must give the pager two pages.
		assertEquals(2, ((ViewPager) pages.findViewById(R.id.sportstar_viewpager)).getAdapter().getCount());
	}

	@Test
	public void tapOnQualityLabelOpensSingleItem() {
		CompositePjActivity activity = composite();
		View chart = activity.findViewById(R.id.spiderwebchart);
		// above the web: the first quality's label
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() / 2, 2, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, chart.getWidth() / 2, 2, 0));
		// A tap on the first label must open the single screen with that label's text, including
		// its trailing mark, and type 0.
		Intent single = nextStarted(activity);
		assertEquals(SingleActivity.class.getName(), single.getComponent().getClassName());
		assertEquals("身体形态▷", single.getStringExtra("name"));
		assertEquals(0, single.getIntExtra("type", -1));
	}

	@Test
	public void singleItemLeadsThroughWarmUpToExercisePages() {
		signIn(USER);
		Intent intent = new Intent(app(), SingleActivity.class).putExtra("name", "心肺功能▷").putExtra("type", 1);
		SingleActivity single = open(SingleActivity.class, intent);
		waitUntil(() -> !text(single, R.id.tv_total_comment).isEmpty());
		// For type 1 the comment text must match the server's answer exactly.
		assertEquals("心肺功能：一般。建议坚持以下练习。", text(single, R.id.tv_total_comment));
		single.onStar(null);
		PreparationActivity warmUp = open(PreparationActivity.class, nextStarted(single));
		assertEquals(warmUp.getString(R.string.zbhd), text(warmUp, R.id.tv_title));
		// the warm-up video: its sport row comes with request(), a tap downloads and plays it
		waitUntil(() -> GjtcTestContract.getSportData(warmUp, 100).getTypeName() != null);
		click(warmUp, R.id.iv_video_down);
		waitUntil(() -> warmUp.findViewById(R.id.videoview).getVisibility() == View.VISIBLE);
		// After the download the stored path must end with the video's file name.
		assertTrue(GjtcTestContract.getSportData(warmUp, 100).getPath().endsWith("100.mp4"));
		warmUp.onStar(null);
		SportStarActivity pages = open(SportStarActivity.class, nextStarted(warmUp));
		assertEquals("慢跑", text(pages, R.id.tv_title));
		// The warm-up leads to the exercise pages, whose first title and page count come from the
		// stored plan.
		assertEquals(2, ((ViewPager) pages.findViewById(R.id.sportstar_viewpager)).getAdapter().getCount());
	}

	@Test
	public void exercisePageTimesAndStoresTodaysRecordOnce() {
		signIn(USER);
		Context context = app();
		// Stores the sport row for exercise 104, so its page has a video URL to download.
		GjtcTestContract.addSportData(context, 104, "跳绳", "", "http://www.sports-service.example/sports-web/media/104.mp4");
		SportStarActivity pages = pages(plan(103, 104));
		((ViewPager) pages.findViewById(R.id.sportstar_viewpager)).setCurrentItem(1);
		View view = page(pages, R.id.sportstar_viewpager, 1).getView();
		view.findViewById(R.id.iv_video_down).performClick();
		waitUntil(() -> view.findViewById(R.id.videoview).getVisibility() == View.VISIBLE);
		view.findViewById(R.id.btn_star).performClick();
		// Starting shows the complete button; revocation then shows btn_jx, and btn_jx plus
		// complete end the run.
		assertEquals(View.VISIBLE, view.findViewById(R.id.btn_complete).getVisibility());
		view.findViewById(R.id.btn_revocation).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.btn_jx).getVisibility());
		view.findViewById(R.id.btn_jx).performClick();
		view.findViewById(R.id.btn_complete).performClick();
		// After complete, the timer must read zero again and today's record for 104 must be stored
		// with a count of 1.
		assertEquals("00:00:00", ((TextView) view.findViewById(R.id.tv_time)).getText().toString());
		assertNotNull(GjtcTestContract.findEerciseRecordData(context, USER, 104, GjtcUtils.getTime(context)));
		assertEquals(1, GjtcTestContract.findPersonalTimeData(context, USER, 104).get(0).getTimes());
		view.findViewById(R.id.btn_star).performClick();
		// A second start on the same day must show sport_out_tips instead.
		assertEquals(context.getString(R.string.sport_out_tips), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void skipShowsOnTheLastPageAndOpensCoolDown() {
		signIn(USER);
		SportStarActivity pages = pages(plan(101, 102, 103));
		ViewPager pager = (ViewPager) pages.findViewById(R.id.sportstar_viewpager);
		pager.setCurrentItem(1);
		// With three pages the skip control is hidden on page 1 and shown only on page 2, the last
		// index.
		assertEquals(View.GONE, pages.findViewById(R.id.tv_skip).getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, pages.findViewById(R.id.tv_skip).getVisibility());
		click(pages, R.id.tv_skip);
		TrimActivity coolDown = open(TrimActivity.class, nextStarted(pages));
		assertEquals(coolDown.getString(R.string.zlhd), text(coolDown, R.id.tv_title));
		// Cool-down also uses sport row 100, the same as the warm-up.
		waitUntil(() -> GjtcTestContract.getSportData(coolDown, 100).getTypeName() != null);
	}

	@Test
	public void qualityWithoutExercisesShowsNotice() {
		signIn(USER);
		Intent intent = new Intent(app(), SingleActivity.class).putExtra("name", "体质等级▷").putExtra("type", 2);
		SingleActivity single = open(SingleActivity.class, intent);
		waitUntil(() -> !text(single, R.id.tv_total_comment).isEmpty());
		single.onStar(null);
		assertEquals(single.getString(R.string.no_exercise), ShadowToast.getTextOfLatestToast());
		// For a quality with no exercises, onStar must only show the notice and start no screen.
		assertNull(Shadows.shadowOf(single).getNextStartedActivity());
	}

	@Test
	public void unknownItemShowsServerMessage() {
		signIn(USER);
		Intent intent = new Intent(app(), SingleActivity.class).putExtra("name", "x").putExtra("type", 9);
		open(SingleActivity.class, intent);
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		// For an unknown type the toast must show the text the server sent back.
		assertEquals("没有该项目", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void evaluationWithoutSessionGoesToLogin() {
		CompositePjActivity activity = start(CompositePjActivity.class, null);
		assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void largeExerciseVideoShowsItsDownloadToTheEnd() {
		// 22 * 1024 * 1024 = 23068672 bytes. The value is static and shared, so the finally block
		// restores the default of 4096 even when an assertion fails.
		EstimateArea.videoSize = 22 * 1024 * 1024;
		try {
			signIn(USER);
			GjtcTestContract.addSportData(app(), 104, "跳绳", "", "http://www.sports-service.example/sports-web/media/104.mp4");
			SportStarActivity pages = pages(plan(103, 104));
			((ViewPager) pages.findViewById(R.id.sportstar_viewpager)).setCurrentItem(1);
			View view = page(pages, R.id.sportstar_viewpager, 1).getView();
			view.findViewById(R.id.iv_video_down).performClick();
			waitUntil(() -> view.findViewById(R.id.videoview).getVisibility() == View.VISIBLE);
			// The progress text must end at "100%" once the video is shown.
			assertEquals("100%", ((TextView) view.findViewById(R.id.tv_video_down)).getText().toString());
		} finally {
			EstimateArea.videoSize = 4096;
		}
	}

	/**
	 * Clicks download on the given screen and checks that the VideoView plays the path stored for
	 * that sport id.
	 */
	private static void playsItsFile(Activity activity, int id) throws Exception {
		requestsEnd();
		click(activity, R.id.iv_video_down);
		VideoView video = (VideoView) activity.findViewById(R.id.videoview);
		waitUntil(() -> video.getVisibility() == View.VISIBLE);
		assertEquals(GjtcTestContract.getSportData(activity, id).getPath(), Shadows.shadowOf(video).getVideoURIString());
	}

	@Test
	public void warmUpExerciseAndCoolDownVideosPlayTheirFiles() throws Exception {
		signIn(USER);
		// Warm-up and cool-down both play row 100, while the exercise page plays row 104.
		playsItsFile(start(PreparationActivity.class, new Intent().putExtra("data", plan(103))), 100);
		GjtcTestContract.addSportData(app(), 104, "跳绳", "", "http://www.sports-service.example/sports-web/media/104.mp4");
		SportStarActivity pages = pages(plan(104));
		page(pages, R.id.sportstar_viewpager, 0);
		playsItsFile(pages, 104);
		playsItsFile(start(TrimActivity.class, new Intent()), 100);
	}

	@Test
	public void anEmptyPlanAndADownloadEndingAfterLeavingAreHandled() throws Exception {
		signIn(USER);
		// An empty plan must give the pager zero pages and must not fail.
		assertEquals(0, ((ViewPager) pages(plan()).findViewById(R.id.sportstar_viewpager)).getAdapter().getCount());
		GjtcTestContract.addSportData(app(), 104, "跳绳", "", "http://www.sports-service.example/sports-web/media/104.mp4");
		Intent intent = new Intent(app(), SportStarActivity.class).putExtra("data", plan(104));
		ActivityController<SportStarActivity> pages = Robolectric.buildActivity(SportStarActivity.class, intent).setup();
		View page = page(pages.get(), R.id.sportstar_viewpager, 0).getView();
		// The download is started and the pages are destroyed while this thread holds the store's
		// monitor, so the teardown happens before any code that synchronizes on the store can go
		// on.
		synchronized (server.store) {
			// the server answers once the pages are gone
			page.findViewById(R.id.iv_video_down).performClick();
			pages.pause().stop().destroy();
		}
		requestsEnd();
	}

	@Test
	public void evaluationShowsTheStoredPlanWhenTheServiceFails() {
		// The first run stores the plan. Afterwards the server address is pointed at a local port
		// so the next request fails, and the screen has to fall back to what is stored.
		composite().finish();
		String url = System.getProperty("gjtc.server");
		System.setProperty("gjtc.server", "http://127.0.0.1:1");
		try {
			CompositePjActivity activity = start(CompositePjActivity.class, null);
			waitUntil(() -> !text(activity, R.id.tv_comment).isEmpty());
			activity.onPlan(null);
			assertEquals(SportStarActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		} finally {
			// Restores the address even if an assertion fails, because the property is read by
			// later tests.
			System.setProperty("gjtc.server", url);
		}
	}

	@Test
	public void aNewEvaluationReplacesTheStoredDegrees() throws Exception {
		composite();
		// The user record in the server store is changed in place and restored in finally, so only
		// this test's next evaluation sees the new weight.
		JSONObject user = server.store.users.get(USER);
		double weight = user.getDouble("weight");
		user.put("weight", 90.0);
		try {
			CompositePjActivity activity = start(CompositePjActivity.class, null);
			waitUntil(() -> text(activity, R.id.tv_comment).startsWith("身体形态差"));
			List<EvaluationInfo> degrees = GjtcTestContract.getDegreeList(activity, USER);
			// Three degrees again, not six, which shows the new evaluation replaced the stored
			// degrees instead of adding to them.
			assertEquals(3, degrees.size());
			assertEquals("身体形态▷", degrees.get(0).getProject_name());
			// With the higher weight, the first quality's stored degree must now be 1.
			assertEquals(1, degrees.get(0).getDegree());
		} finally {
			user.put("weight", weight);
		}
	}
}
