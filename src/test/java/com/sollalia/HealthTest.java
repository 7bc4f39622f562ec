/*
 * Tests the health screens: paged sport records, the score list, the rank overview and its class,
 * school and city lists, binding a student id, and load-more retries after offline or server
 * failures. The screens load asynchronously, so tests poll row counts or toasts with waitUntil.
 * rows counts data rows only. rankPages opens the rank detail screen and returns its three lists
 * once each shows its first page. bindScreen fills the binding form as user B.
 */
package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.rank.ui.RankDetailActivity;
import com.sollalia.activitys.rank.ui.RankOverallActivity;
import com.sollalia.activitys.record.ui.RecordActivity;
import com.sollalia.activitys.ui.HistogramActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.activitys.ui.StudentIdBindActivity;
import com.sollalia.activitys.rank.ui.ClassFragment;
import com.sollalia.bean.EvaluationInfo;
import com.sollalia.bean.UserInfo;
import com.sollalia.controller.OnRefreshListener;
import com.sollalia.utils.GjtcUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class HealthTest extends AppTest {

	/**
	 * Subtracts headers and footers from the count. For example, 12 items with one header and one
	 * footer count as 10.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Returns the class name of the activity that this one started most recently.
	 */
	private static String started(Activity activity) {
		return nextStarted(activity).getComponent().getClassName();
	}

	@Test
	public void recordsShowNewestFirstAndLoadMoreFetchesTheNextPage() {
		signIn("13800000001");
		RecordActivity activity = start(RecordActivity.class, null);
		ListView list = (ListView) activity.findViewById(R.id.record_lv);
		// The first page shows 10 records, and load-more adds the remaining 2.
		waitUntil(() -> rows(list) == 10);
		activity.onLoadingMore();
		waitUntil(() -> rows(list) == 12);
		// Adapter row 1 is checked to confirm the newest record comes first.
		TextView date = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_sport_date);
		assertEquals("2015-03-12", date.getText().toString());
	}

	@Test
	public void recordsWithoutSessionOpenLogin() {
		// Without signIn there is no session, so the records screen opens login.
		RecordActivity activity = start(RecordActivity.class, null);
		assertEquals(LoginActivity.class.getName(), started(activity));
	}

	@Test
	public void scoresListTheItemsWithTheTotalLast() {
		signIn("13800000001");
		HistogramActivity activity = start(HistogramActivity.class, null);
		ListView list = (ListView) activity.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		// Seven rows: six test items and then the total at position 6.
		assertEquals(7, list.getCount());
		EvaluationInfo total = (EvaluationInfo) list.getAdapter().getItem(6);
		assertEquals("总成绩", total.getProject_name());
		assertEquals(85, total.getScore());
	}

	@Test
	public void ranksShowPositionsAndTheClassListLoadsTheNextPage() {
		signIn("13800000001");
		RankOverallActivity overall = start(RankOverallActivity.class, null);
		TextView classRank = (TextView) overall.findViewById(R.id.class_rank);
		// The check waits for the class rank, then reads the school and city ranks at once,
		// expecting them to be filled by then.
		waitUntil(() -> "4".equals(classRank.getText().toString()));
		assertEquals("5", ((TextView) overall.findViewById(R.id.school_rank)).getText().toString());
		assertEquals("6", ((TextView) overall.findViewById(R.id.city_rank)).getText().toString());
		// Tapping the class part starts the detail screen, and its intent is passed on to start.
		click(overall, R.id.class_part);
		Intent next = nextStarted(overall);
		RankDetailActivity detail = start(RankDetailActivity.class, next);
		ClassFragment fragment = (ClassFragment) page(detail, R.id.view_pager, 0);
		ListView list = (ListView) fragment.getView().findViewById(R.id.listview);
		waitUntil(() -> rows(list) == 10);
		fragment.onLoadingMore();
		waitUntil(() -> rows(list) == 12);
		// Runs the main looper so the list lays out its rows before the child views are read.
		ShadowLooper.idleMainLooper();
		// Only visible rows have child views, so list position 4 is shifted by the first visible
		// position. That row must be marked activated.
		assertTrue(list.getChildAt(4 - list.getFirstVisiblePosition()).isActivated());
	}

	@Test
	public void ranksWithAnExpiredSessionOpenLogin() {
		signIn("13800000001");
		// Replaces the valid session with an expired cookie. The rank request is then rejected and
		// the screen goes to login.
		GjtcUtils.savePreference(app(), "sid", "JSESSIONID=expired;");
		RankOverallActivity overall = start(RankOverallActivity.class, null);
		assertEquals(LoginActivity.class.getName(), started(overall));
		assertTrue(overall.isFinishing());
	}

	/**
	 * Starts the binding screen signed in as B and fills both fields, leaving the submit to each
	 * test.
	 */
	private StudentIdBindActivity bindScreen(String name, String studentId) {
		StudentIdBindActivity activity = start(StudentIdBindActivity.class, signIn("13800000002"));
		type(activity, R.id.et_name, name);
		type(activity, R.id.et_student, studentId);
		return activity;
	}

	@Test
	public void bindingStoresTheStudentAndOpensHome() {
		StudentIdBindActivity activity = bindScreen("李华", "20150102");
		activity.onSubmit(null);
		assertEquals(PersonalActivity.class.getName(), started(activity));
		UserInfo user = GjtcUtils.getPreUser(activity);
		assertEquals("20150102", user.getStudentId());
		// The stored user also receives the degree name returned with the binding.
		assertEquals("良好", user.getDegreeName());
	}

	@Test
	public void bindingWithAPhotoSendsItAsThePicture() {
		StudentIdBindActivity activity = bindScreen("李华", "20150102");
		// Simulates a crop result: a 20x20 bitmap in the data extra under request code 6.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		activity.onActivityResult(6, Activity.RESULT_OK, cropped);
		activity.onSubmit(null);
		assertEquals(PersonalActivity.class.getName(), started(activity));
		// The stored picture path lies under the server's upload directory, which shows the photo
		// was sent with the binding.
		assertTrue(GjtcUtils.getPreUser(activity).getPicture().contains("/sports-web/upload/"));
	}

	@Test
	public void bindingWithAnotherNameIsRefused() {
		// This name does not match the student id, and the server's refusal shows as a toast.
		StudentIdBindActivity activity = bindScreen("张三", "20150102");
		activity.onSubmit(null);
		waitUntil(() -> "姓名与学号不符".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** the class, school and city lists of the rank screen, each once it shows its first page */
	private static List<OnRefreshListener> rankPages(String name, int... rows) {
		Intent intent = new Intent(app(), RankDetailActivity.class).putExtra("type", 1).putExtra("name", name);
		RankDetailActivity detail = start(RankDetailActivity.class, intent);
		List<OnRefreshListener> pages = new ArrayList<OnRefreshListener>();
		for (int i = 0; i < 3; i++) {
			Fragment page = page(detail, R.id.view_pager, i);
			// Copied into a local variable so the lambda can capture it. rows holds the expected
			// first-page counts in class, school and city order.
			int shown = rows[i];
			waitUntil(() -> rows((ListView) page.getView().findViewById(R.id.listview)) == shown);
			// Each fragment is used as an OnRefreshListener, so tests can trigger load-more and
			// pull-down on every list alike.
			pages.add((OnRefreshListener) page);
		}
		return pages;
	}

	private static int rows(OnRefreshListener page) {
		return rows((ListView) ((Fragment) page).getView().findViewById(R.id.listview));
	}

	@Test
	public void loadMoreOfflineOrFailedAsksForTheSamePageLater() throws Exception {
		signIn("13800000001");
		RecordActivity records = start(RecordActivity.class, null);
		ListView list = (ListView) records.findViewById(R.id.record_lv);
		waitUntil(() -> rows(list) == 10);
		// Three rank lists plus the records screen make four lists, each showing a 10-row first
		// page.
		List<OnRefreshListener> lists = rankPages("张明", 10, 10, 10);
		lists.add(records);
		// Toasts are counted, not read, because four lists fail together: offline adds 4 and
		// server-down adds 4 more, for toasts + 8.
		int toasts = ShadowToast.shownToastCount();
		offline(() -> {
			lists.forEach(OnRefreshListener::onLoadingMore);
			waitUntil(() -> ShadowToast.shownToastCount() == toasts + 4);
		});
		serverDown(() -> {
			lists.forEach(OnRefreshListener::onLoadingMore);
			waitUntil(() -> ShadowToast.shownToastCount() == toasts + 8);
		});
		// Had any failure advanced a page, this load would skip one. The expected totals are
		// records 12, class 12, school 14 and city 16.
		lists.forEach(OnRefreshListener::onLoadingMore);
		waitUntil(() -> rows(list) == 12 && rows(lists.get(0)) == 12 && rows(lists.get(1)) == 14 && rows(lists.get(2)) == 16);
	}

	@Test
	public void theLastStudentPullsDownEarlierRanksAndSeesTheLongJump() {
		// Binds the student who ranks last everywhere, so the rank lists open at the end of each
		// ranking.
		StudentIdBindActivity bind = bindScreen("孙浩", "20150112");
		bind.onSubmit(null);
		// Takes the home screen start off the queue without checking it.
		nextStarted(bind);
		HistogramActivity scores = start(HistogramActivity.class, null);
		ListView items = (ListView) scores.findViewById(R.id.listview);
		waitUntil(() -> items.getAdapter() != null);
		boolean jump = false;
		// Scans every score row for the long jump at 56 instead of relying on its position.
		for (int i = 0; i < items.getCount(); i++) {
			EvaluationInfo item = (EvaluationInfo) items.getAdapter().getItem(i);
			jump |= "立定跳远".equals(item.getProject_name()) && item.getScore() == 56;
		}
		assertTrue(jump);
		// last in class (12), school (14) and city (16): each list opens on page 2
		List<OnRefreshListener> pages = rankPages("孙浩", 2, 4, 6);
		// Pulling down loads the earlier rows, so each list grows from 2, 4 and 6 rows to its full
		// length.
		pages.forEach(OnRefreshListener::onDownPullRefresh);
		waitUntil(() -> rows(pages.get(0)) == 12 && rows(pages.get(1)) == 14 && rows(pages.get(2)) == 16);
	}
}
