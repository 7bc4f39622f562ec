package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.exercise.ExerciseDetailsActivity;
import com.sollalia.activitys.exercise.ExerciseOrderActivity;
import com.sollalia.activitys.exercise.TrainDetailsActivity;
import com.sollalia.activitys.personal.MyCollectionFragment;
import com.sollalia.activitys.personal.MyOrderActivity;
import com.sollalia.activitys.personal.OrderDetailsActivity;
import com.sollalia.activitys.venue.VenueDetailsActivity;
import com.sollalia.bean.ExerciseInfo;
import com.sollalia.bean.VenueInfo;
import com.sollalia.activitys.personal.ChangeInfoActivity;
import com.sollalia.activitys.personal.InputPhoneActivity;
import com.sollalia.activitys.personal.InputVerifyActivity;
import com.sollalia.activitys.personal.ModifyPersonalActivity;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The myself tab's jobs: avatar, nickname, phone number, orders and refunds, favourites. */
public class PersonalTest extends AppTest {

	/** Logs in through the login screen, as the app does. */
	static Activity signIn(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_name, phone);
		type(login, R.id.et_pwd, "123456");
		click(login, R.id.btn_login);
		nextStarted(login);
		// the chat login dismisses its dialog from a worker thread
		ShadowLooper.idleMainLooper();
		return login;
	}

	private static ModifyPersonalActivity profile(String phone) {
		signIn(phone);
		return Robolectric.buildActivity(ModifyPersonalActivity.class).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void newAvatarFromAlbumIsCroppedAndUploaded() {
		ModifyPersonalActivity profile = profile("13800000001");
		click(profile, R.id.llayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		Intent pick = Shadows.shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Shadows.shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = Shadows.shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cut = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		Shadows.shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
		waitUntil(() -> !GjtcUtils.getPreUser(profile).getPicture().isEmpty());
		String picture = GjtcUtils.getPreUser(profile).getPicture();
		assertTrue(picture, picture.contains("/sports-web/upload/"));
		assertEquals(activityString(profile, R.string.modify_succue), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nicknameIsChangedOnTheServerAndShown() {
		ModifyPersonalActivity profile = profile("13800000001");
		click(profile, R.id.tv_nick_name);
		Intent next = nextStarted(profile);
		ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class, next).setup().get();
		assertEquals("小明", text(change, R.id.et_name));
		type(change, R.id.et_name, "明明");
		click(change, R.id.btn_save);
		waitUntil(change::isFinishing);
		assertEquals(200, Shadows.shadowOf(change).getResultCode());
		assertEquals("明明", GjtcUtils.getPreUser(change).getNickname());
		Shadows.shadowOf(profile).receiveResult(next, 200, Shadows.shadowOf(change).getResultIntent());
		assertEquals("明明", text(profile, R.id.tv_nick_name));
		// the server keeps it: a new login brings it back
		signIn("13800000001");
		assertEquals("明明", GjtcUtils.getPreUser(change).getNickname());
	}

	@Test
	public void unchangedNicknameIsRefusedWithoutRequest() {
		signIn("13800000001");
		ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class,
				new Intent().putExtra("nickname", "小明")).setup().get();
		click(change, R.id.btn_save);
		assertEquals(activityString(change, R.string.not_change), ShadowToast.getTextOfLatestToast());
		assertTrue(!change.isFinishing());
	}

	@Test
	public void phoneIsChangedWithSmsCodeAfterWrongCodeAndReacquire() {
		ModifyPersonalActivity profile = profile("13800000002");
		String oldToken = GjtcUtils.getTokenPre(profile, "tokenid");
		click(profile, R.id.tv_account_name);
		InputPhoneActivity phone = Robolectric.buildActivity(InputPhoneActivity.class, nextStarted(profile)).setup().get();
		type(phone, R.id.phone_edittext, "13900000009");
		String code = sms("13900000009", () -> click(phone, R.id.send_button));
		InputVerifyActivity verify = Robolectric.buildActivity(InputVerifyActivity.class, nextStarted(phone)).setup().get();
		assertEquals("13900000009", text(verify, R.id.phonenumber));

		type(verify, R.id.enter_verify_code, code.equals("000000") ? "111111" : "000000");
		click(verify, R.id.submit);
		waitUntil(() -> activityString(verify, R.string.code_fial).equals(ShadowToast.getTextOfLatestToast()));

		ShadowLooper.idleMainLooper(125, TimeUnit.SECONDS);
		assertTrue(verify.findViewById(R.id.reacquire_code).isEnabled());
		String again = sms("13900000009", () -> click(verify, R.id.reacquire_code));
		type(verify, R.id.enter_verify_code, again);
		click(verify, R.id.submit);
		waitUntil(verify::isFinishing);
		assertTrue(phone.isFinishing());
		assertEquals("13900000009", GjtcUtils.getPreUser(verify).getUsername());
		assertEquals("13900000009", text(profile, R.id.tv_account_name));
		assertNotEquals(oldToken, GjtcUtils.getTokenPre(verify, "tokenid"));
		// the account now logs in with the new number
		signIn("13900000009");
		assertEquals("小华", GjtcUtils.getPreUser(verify).getNickname());
	}

	@Test
	public void numberOfAnotherAccountIsRefused() {
		ModifyPersonalActivity profile = profile("13800000001");
		click(profile, R.id.tv_account_name);
		InputPhoneActivity phone = Robolectric.buildActivity(InputPhoneActivity.class, nextStarted(profile)).setup().get();
		type(phone, R.id.phone_edittext, "13800000002");
		click(phone, R.id.send_button);
		waitUntil(() -> "该手机号已被使用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, Shadows.shadowOf(phone).getNextStartedActivity());
	}

	/** Applies for the course on its screen and pays for it the given way, the billing stand-in saying paid. */
	private static void buyCourse(int id, int way) {
		ExerciseDetailsActivity details = Robolectric.buildActivity(ExerciseDetailsActivity.class, new Intent().putExtra("id", id)).setup().get();
		waitUntil(() -> details.findViewById(R.id.btn_apply).isShown());
		click(details, R.id.btn_apply);
		ExerciseOrderActivity order = Robolectric.buildActivity(ExerciseOrderActivity.class, nextStarted(details)).setup().get();
		server.pay.setPaid(server.pay.lastTrade());
		click(order, R.id.btn_pay);
		ShadowDialog.getLatestDialog().findViewById(way).performClick();
		waitUntil(() -> order.findViewById(R.id.tv_content) != null);
	}

	/** Opens the order from my orders and asks for the refund; answers its details screen. */
	private static OrderDetailsActivity refundFromMyOrders(String course) {
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		List<Object> rows = rows(orders, 1);
		ExerciseInfo paid = (ExerciseInfo) rows.get(0);
		assertEquals(course, paid.getProjectName());
		assertEquals("1", paid.getOrderStatus());
		clickRow(orders, paid);
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, nextStarted(orders)).setup().get();
		TextView apply = (TextView) details.findViewById(R.id.btn_apply);
		waitUntil(() -> details.getString(R.string.reimburse).equals(apply.getText().toString()));
		apply.performClick();
		waitUntil(() -> "待退款中".equals(apply.getText().toString()));
		return details;
	}

	@Test
	public void weixinOrderIsRefundedAfterTheBillingQuery() {
		signIn("13800000001");
		buyCourse(1, R.id.rly_weixin);
		OrderDetailsActivity details = refundFromMyOrders("篮球基础训练班");
		// the server keeps the order refunding
		OrderDetailsActivity again = Robolectric.buildActivity(OrderDetailsActivity.class, details.getIntent()).setup().get();
		waitUntil(() -> again.getString(R.string.refund_of).equals(text(again, R.id.btn_apply)));
	}

	@Test
	public void alipayOrderIsRefundedByCancellingIt() {
		signIn("13800000002");
		buyCourse(4, R.id.rly_alipay);
		refundFromMyOrders("篮球进阶班");
		// the course's screen now shows the refund under way
		ExerciseDetailsActivity course = Robolectric.buildActivity(ExerciseDetailsActivity.class, new Intent().putExtra("id", 4)).setup().get();
		waitUntil(() -> course.getString(R.string.refund_of).equals(text(course, R.id.btn_apply)));
	}

	@Test
	public void favouritesListCoursesVenuesAndCoaches() {
		signIn("13800000001");
		ExerciseDetailsActivity course = Robolectric.buildActivity(ExerciseDetailsActivity.class, new Intent().putExtra("id", 1)).setup().get();
		waitUntil(() -> course.findViewById(R.id.btn_apply).isShown());
		favourite(course, R.id.iv_collection);
		VenueDetailsActivity venue = Robolectric.buildActivity(VenueDetailsActivity.class, new Intent().putExtra("id", 2)).setup().get();
		waitUntil(() -> !text(venue, R.id.tv_title).isEmpty());
		favourite(venue, R.id.iv_collection);
		TrainDetailsActivity coach = Robolectric.buildActivity(TrainDetailsActivity.class, new Intent().putExtra("coachId", 1)).setup().get();
		waitUntil(() -> !text(coach, R.id.tv_name).isEmpty());
		favourite(coach, R.id.iv_collect);
		MyCollectionFragment collection = Robolectric.buildActivity(MyCollectionFragment.class).setup().get();
		rows(collection, 2);
		click(collection, R.id.tv_train_name);
		List<Object> rows = rows(collection, 3);
		assertEquals("篮球基础训练班", ((ExerciseInfo) rows.get(0)).getProjectName());
		assertEquals("朝阳体育馆", ((VenueInfo) rows.get(1)).getVenueName());
		assertEquals("王刚", ((ExerciseInfo) rows.get(2)).getProjectName());
	}

	private static void favourite(Activity activity, int heart) {
		click(activity, heart);
		waitUntil(() -> activity.getString(R.string.collection_succuc_tips).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** the rows of every list the screen shows, once each list has some */
	static List<Object> rows(Activity activity, int lists) {
		List<RefreshListView> found = new ArrayList<RefreshListView>();
		waitUntil(() -> {
			found.clear();
			collect(activity.getWindow().getDecorView(), found);
			return found.size() == lists && found.stream().allMatch(l -> l.getAdapter() != null && l.getAdapter().getCount() > 2);
		});
		List<Object> rows = new ArrayList<Object>();
		for (RefreshListView list : found) {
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
	static void clickRow(Activity activity, Object item) {
		List<RefreshListView> found = new ArrayList<RefreshListView>();
		collect(activity.getWindow().getDecorView(), found);
		for (RefreshListView list : found) {
			Adapter adapter = list.getAdapter();
			for (int i = 1; i < adapter.getCount() - 1; i++) {
				if (adapter.getItem(i) == item) {
					adapter.getView(i, null, list).findViewById(R.id.relativelayout).performClick();
				}
			}
		}
	}

	private static String activityString(Activity activity, int id) {
		return activity.getString(id);
	}

	/** Runs the action and returns the code the SMS gateway stand-in prints for the phone. */
	static String sms(String phone, Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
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
}
