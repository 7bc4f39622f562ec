package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.sollalia.utils.GjtcUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class HealthTest extends AppTest {

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String started(Activity activity) {
		return nextStarted(activity).getComponent().getClassName();
	}

	@Test
	public void recordsShowNewestFirstAndLoadMoreFetchesTheNextPage() {
		signIn("13800000001");
		RecordActivity activity = start(RecordActivity.class, null);
		ListView list = (ListView) activity.findViewById(R.id.record_lv);
		waitUntil(() -> rows(list) == 10);
		activity.onLoadingMore();
		waitUntil(() -> rows(list) == 12);
		TextView date = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_sport_date);
		assertEquals("2015-03-12", date.getText().toString());
	}

	@Test
	public void recordsWithoutSessionOpenLogin() {
		RecordActivity activity = start(RecordActivity.class, null);
		assertEquals(LoginActivity.class.getName(), started(activity));
	}

	@Test
	public void scoresListTheItemsWithTheTotalLast() {
		signIn("13800000001");
		HistogramActivity activity = start(HistogramActivity.class, null);
		ListView list = (ListView) activity.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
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
		waitUntil(() -> "4".equals(classRank.getText().toString()));
		assertEquals("5", ((TextView) overall.findViewById(R.id.school_rank)).getText().toString());
		assertEquals("6", ((TextView) overall.findViewById(R.id.city_rank)).getText().toString());
		click(overall, R.id.class_part);
		Intent next = nextStarted(overall);
		RankDetailActivity detail = start(RankDetailActivity.class, next);
		ClassFragment fragment = (ClassFragment) page(detail, R.id.view_pager, 0);
		ListView list = (ListView) fragment.getView().findViewById(R.id.listview);
		waitUntil(() -> rows(list) == 10);
		fragment.onLoadingMore();
		waitUntil(() -> rows(list) == 12);
		ShadowLooper.idleMainLooper();
		assertTrue(list.getChildAt(4 - list.getFirstVisiblePosition()).isActivated());
	}

	@Test
	public void ranksWithAnExpiredSessionOpenLogin() {
		signIn("13800000001");
		GjtcUtils.savePreference(app(), "sid", "JSESSIONID=expired;");
		RankOverallActivity overall = start(RankOverallActivity.class, null);
		assertEquals(LoginActivity.class.getName(), started(overall));
		assertTrue(overall.isFinishing());
	}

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
		assertEquals("良好", user.getDegreeName());
	}

	@Test
	public void bindingWithAPhotoSendsItAsThePicture() {
		StudentIdBindActivity activity = bindScreen("李华", "20150102");
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		activity.onActivityResult(6, Activity.RESULT_OK, cropped);
		activity.onSubmit(null);
		assertEquals(PersonalActivity.class.getName(), started(activity));
		assertTrue(GjtcUtils.getPreUser(activity).getPicture().contains("/sports-web/upload/"));
	}

	@Test
	public void bindingWithAnotherNameIsRefused() {
		StudentIdBindActivity activity = bindScreen("张三", "20150102");
		activity.onSubmit(null);
		waitUntil(() -> "姓名与学号不符".equals(ShadowToast.getTextOfLatestToast()));
	}
}
