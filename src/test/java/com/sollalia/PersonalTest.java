/*
 * Covers the profile jobs reached from the myself tab: avatar upload through album pick and crop,
 * nickname and phone number changes, paying for and refunding a course, and favourite courses,
 * venues and coaches. Small helpers chain the steps: profile signs in and opens the profile
 * screen, buyCourse applies and pays, refundFromMyOrders opens the paid order and asks for its
 * refund, favourite and venue open and mark details screens. Results of started activities are fed
 * back with the shadow's receiveResult, so each test plays both sides of an activity-for-result
 * exchange. Later sign-ins are used to check that a change was kept by the server and not only
 * locally.
 */
package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.exercise.ExerciseOrderActivity;
import com.sollalia.activitys.exercise.TrainDetailsActivity;
import com.sollalia.activitys.personal.MyCollectionFragment;
import com.sollalia.activitys.personal.MyOrderActivity;
import com.sollalia.activitys.personal.MyVenueFragment;
import com.sollalia.activitys.personal.OrderDetailsActivity;
import com.sollalia.activitys.venue.VenueDetailsActivity;
import com.sollalia.bean.ExerciseInfo;
import com.sollalia.bean.VenueInfo;
import com.sollalia.activitys.personal.ChangeInfoActivity;
import com.sollalia.activitys.personal.InputPhoneActivity;
import com.sollalia.activitys.personal.InputVerifyActivity;
import com.sollalia.activitys.personal.ModifyPersonalActivity;
import com.sollalia.controller.OnRefreshListener;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The myself tab's jobs: avatar, nickname, phone number, orders and refunds, favourites. */
public class PersonalTest extends AppTest {

	/**
	 * Signs in before the screen is built, so it starts with that account's session.
	 */
	private static ModifyPersonalActivity profile(String phone) {
		signIn(phone);
		return start(ModifyPersonalActivity.class, null);
	}

	@Test
	public void newAvatarFromAlbumIsCroppedAndUploaded() {
		ModifyPersonalActivity profile = profile("13800000001");
		click(profile, R.id.llayout);
		// Despite its name, btn_delete in the dialog opened by llayout is the choice that leads to
		// the album pick, as the next assertion on ACTION_PICK shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		Intent pick = Shadows.shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with RESULT_OK and a content URI, which makes the screen start a crop
		// request next.
		Shadows.shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = Shadows.shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop answer carries a 250 by 250 bitmap under the data extra; the upload then runs
		// in the background, hence the wait until the stored picture is set.
		Bitmap cut = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		Shadows.shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
		waitUntil(() -> !GjtcUtils.getPreUser(profile).getPicture().isEmpty());
		String picture = GjtcUtils.getPreUser(profile).getPicture();
		assertTrue(picture, picture.contains("/sports-web/upload/"));
		assertEquals(profile.getString(R.string.modify_succue), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nicknameIsChangedOnTheServerAndShown() {
		ModifyPersonalActivity profile = profile("13800000001");
		click(profile, R.id.tv_nick_name);
		Intent next = nextStarted(profile);
		// Started with the intent the profile screen sent, so the name field is prefilled with the
		// current nickname.
		ChangeInfoActivity change = start(ChangeInfoActivity.class, next);
		assertEquals("小明", text(change, R.id.et_name));
		type(change, R.id.et_name, "明明");
		click(change, R.id.btn_save);
		waitUntil(change::isFinishing);
		// The screen finishes with result code 200, not RESULT_OK; passing that same code back
		// below is what makes the profile screen show the new nickname.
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
		// The extra equals the stored nickname, so saving is refused with not_change and the
		// screen stays open.
		ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class,
				new Intent().putExtra("nickname", "小明")).setup().get();
		click(change, R.id.btn_save);
		assertEquals(change.getString(R.string.not_change), ShadowToast.getTextOfLatestToast());
		assertTrue(!change.isFinishing());
	}

	@Test
	public void phoneIsChangedWithSmsCodeAfterWrongCodeAndReacquire() {
		ModifyPersonalActivity profile = profile("13800000002");
		// Kept to check at the end that changing the number also changes the token.
		String oldToken = GjtcUtils.getTokenPre(profile, "tokenid");
		click(profile, R.id.tv_account_name);
		InputPhoneActivity phone = start(InputPhoneActivity.class, nextStarted(profile));
		type(phone, R.id.phone_edittext, "13900000009");
		// The code returned by sms is the one the final submit expects to be accepted.
		String code = sms("13900000009", () -> click(phone, R.id.send_button));
		InputVerifyActivity verify = start(InputVerifyActivity.class, nextStarted(phone));
		assertEquals("13900000009", text(verify, R.id.phonenumber));

		// A wrong code is made by choosing a six-digit value that differs from the real one:
		// 111111 if the real one is 000000, else 000000.
		type(verify, R.id.enter_verify_code, code.equals("000000") ? "111111" : "000000");
		click(verify, R.id.submit);
		waitUntil(() -> verify.getString(R.string.code_fial).equals(ShadowToast.getTextOfLatestToast()));

		// Moves the clock on 125 seconds, enough that reacquire_code is enabled again, as the next
		// line checks.
		ShadowLooper.idleMainLooper(125, TimeUnit.SECONDS);
		assertTrue(verify.findViewById(R.id.reacquire_code).isEnabled());
		String again = sms("13900000009", () -> click(verify, R.id.reacquire_code));
		type(verify, R.id.enter_verify_code, again);
		click(verify, R.id.submit);
		// A correct code finishes both the verify and the phone screens and updates the stored
		// user, the profile screen and the token.
		waitUntil(verify::isFinishing);
		assertTrue(phone.isFinishing());
		assertEquals("13900000009", GjtcUtils.getPreUser(verify).getUsername());
		assertEquals("13900000009", text(profile, R.id.tv_account_name));
		assertNotEquals(oldToken, GjtcUtils.getTokenPre(verify, "tokenid"));
		// the account now logs in with the new number
		signIn("13900000009");
		// A login with the new number reaches the same account, shown by its nickname.
		assertEquals("小华", GjtcUtils.getPreUser(verify).getNickname());
	}

	@Test
	public void numberOfAnotherAccountIsRefused() {
		ModifyPersonalActivity profile = profile("13800000001");
		click(profile, R.id.tv_account_name);
		InputPhoneActivity phone = start(InputPhoneActivity.class, nextStarted(profile));
		type(phone, R.id.phone_edittext, "13800000002");
		click(phone, R.id.send_button);
		// The server refuses a number already in use with this literal toast, and no verify screen
		// is started.
		waitUntil(() -> "该手机号已被使用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, Shadows.shadowOf(phone).getNextStartedActivity());
	}

	/** Applies for the course on its screen and pays for it the given way, the billing stand-in saying paid. */
	private static void buyCourse(int id, int way) {
		// apply creates the trade, so it must run before the trade is marked paid; pay then finds
		// it paid when it checks.
		ExerciseOrderActivity order = apply(id);
		server.pay.setPaid(server.pay.lastTrade());
		pay(order, way);
	}

	/** Opens the order from my orders and asks for the refund; answers its details screen. */
	private static OrderDetailsActivity refundFromMyOrders(String course) {
		MyOrderActivity orders = start(MyOrderActivity.class, null);
		// Exactly one order is expected, the course just bought, with status 1.
		List<Object> rows = rows(orders, 1);
		ExerciseInfo paid = (ExerciseInfo) rows.get(0);
		assertEquals(course, paid.getProjectName());
		assertEquals("1", paid.getOrderStatus());
		clickRow(orders, paid);
		OrderDetailsActivity details = start(OrderDetailsActivity.class, nextStarted(orders));
		TextView apply = (TextView) details.findViewById(R.id.btn_apply);
		// The btn_apply label reads reimburse once the details are loaded; after the click it
		// changes to the literal refunding text.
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
		OrderDetailsActivity again = start(OrderDetailsActivity.class, details.getIntent());
		waitUntil(() -> again.getString(R.string.refund_of).equals(text(again, R.id.btn_apply)));
	}

	@Test
	public void alipayOrderIsRefundedByCancellingIt() {
		signIn("13800000002");
		buyCourse(4, R.id.rly_alipay);
		refundFromMyOrders("篮球进阶班");
		// the course's screen now shows the refund under way
		assertEquals(app().getString(R.string.refund_of), text(course(4), R.id.btn_apply));
	}

	@Test
	public void favouritesListCoursesVenuesAndCoaches() {
		signIn("13800000001");
		favourite(course(1), R.id.iv_collection);
		VenueDetailsActivity venue = start(VenueDetailsActivity.class, new Intent().putExtra("id", 2));
		waitUntil(() -> !text(venue, R.id.tv_title).isEmpty());
		favourite(venue, R.id.iv_collection);
		TrainDetailsActivity coach = start(TrainDetailsActivity.class, new Intent().putExtra("coachId", 1));
		waitUntil(() -> !text(coach, R.id.tv_name).isEmpty());
		favourite(coach, R.id.iv_collect);
		MyCollectionFragment collection = start(MyCollectionFragment.class, null);
		// Two rows are expected before tv_train_name is clicked and three after, in the order
		// course, venue, coach; the coach row is an ExerciseInfo whose projectName holds the
		// coach's name.
		rows(collection, 2);
		click(collection, R.id.tv_train_name);
		List<Object> rows = rows(collection, 3);
		assertEquals("篮球基础训练班", ((ExerciseInfo) rows.get(0)).getProjectName());
		assertEquals("朝阳体育馆", ((VenueInfo) rows.get(1)).getVenueName());
		assertEquals("王刚", ((ExerciseInfo) rows.get(2)).getProjectName());
	}

	private static void favourite(Activity activity, int heart) {
		// Clears old toasts so waitToast cannot match one left by an earlier favourite.
		ShadowToast.reset();
		click(activity, heart);
		waitToast(R.string.collection_succuc_tips);
	}

	private static VenueDetailsActivity venue(int id) {
		VenueDetailsActivity venue = start(VenueDetailsActivity.class, new Intent().putExtra("id", id));
		waitUntil(() -> !text(venue, R.id.tv_title).isEmpty());
		return venue;
	}

	@Test
	public void favouriteVenuesSkipNoPageKeepTheirListAndEmptyWhenAllAreRemoved() throws Exception {
		signIn("13800000002");
		VenueDetailsActivity second = venue(2);
		favourite(second, R.id.iv_collection);
		MyCollectionFragment collection = start(MyCollectionFragment.class, null);
		// Page index 1 of the view pager is the venue list.
		MyVenueFragment venues = (MyVenueFragment) page(collection, R.id.view_pager, 1);
		RefreshListView list = (RefreshListView) venues.getView().findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && adapter(list).getCount() == 1);
		settle();
		// Kept so assertSame can show that later loads refill this adapter instead of setting a
		// new one.
		ListAdapter rows = adapter(list);
		// a refresh the server doesn't answer and a pull-up offline: the next pull-up asks for the first page again
		serverDown(() -> {
			venues.onDownPullRefresh();
			settle();
		});
		offline(() -> {
			loadMore(list);
			waitToast(R.string.open_the_network);
		});
		// A second favourite is added while the list holds one row; after the failed refresh and
		// the offline pull-up, the next pull-up must fetch from the first page again to end with
		// two rows.
		VenueDetailsActivity first = venue(1);
		favourite(first, R.id.iv_collection);
		loadMore(list);
		waitUntil(() -> adapter(list).getCount() == 2);
		assertSame(rows, adapter(list));
		// both removed: a refresh empties the list
		for (VenueDetailsActivity venue : new VenueDetailsActivity[] { first, second }) {
			ShadowToast.reset();
			click(venue, R.id.iv_collection);
			waitToast(R.string.cencal_collection_succuc_tips);
		}
		// With both favourites removed, a refresh must empty the same list.
		venues.onDownPullRefresh();
		waitUntil(() -> adapter(list).getCount() == 0);
	}

	@Test
	public void favouritesAnsweredOrRefreshedAfterLeavingAreDropped() {
		// no session: each list is answered 401 once the screen is gone
		synchronized (server.store) {
			ActivityController<MyCollectionFragment> left = Robolectric.buildActivity(MyCollectionFragment.class).setup();
			click(left.get(), R.id.tv_train_name);
			left.pause().stop().destroy();
		}
		settle();
		signIn("13800000002");
		ActivityController<MyCollectionFragment> shown = Robolectric.buildActivity(MyCollectionFragment.class).setup();
		// The first two pages exist at once; the third is fetched only after tv_train_name is
		// clicked.
		Fragment projects = page(shown.get(), R.id.view_pager, 0), venues = page(shown.get(), R.id.view_pager, 1);
		click(shown.get(), R.id.tv_train_name);
		Fragment coaches = page(shown.get(), R.id.view_pager, 2);
		settle();
		// each list is pulled down and the screen left within the refresh's delay
		for (Fragment list : new Fragment[] { projects, venues, coaches }) {
			((OnRefreshListener) list).onDownPullRefresh();
		}
		// No assertion follows: the test fails only if a refresh or answer that arrives after
		// destroy throws.
		shown.pause().stop().destroy();
		settle();
	}
}
