/*
 * Robolectric tests drive the course screens from end to end: the course list and its sport
 * filter, course details with favourites, comments and coach links, ordering and payment,
 * cancelling, the seat limit, and the coach page. Each test signs in as one of two phone numbers
 * and starts screens through helpers from AppTest. Screens load their data asynchronously from the
 * test server, so every check waits on a condition or a toast. Steps that must fail run inside
 * offline or serverDown, and a later retry must still load the page that failed. Payment state is
 * set directly on server.pay between steps.
 */
package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.exercise.ExerciseDetailsActivity;
import com.sollalia.activitys.exercise.ExerciseFragment;
import com.sollalia.activitys.exercise.ExerciseOrderActivity;
import com.sollalia.activitys.exercise.TrainDetailsActivity;
import com.sollalia.activitys.personal.ProCommentActivity;
import com.sollalia.activitys.personal.SendCommentActivity;
import com.sollalia.bean.UserInfo;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.RefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class ExerciseTest extends AppTest {

	/**
	 * Two account numbers. serverRefusesTheLastSeatTwice switches between them so that two users
	 * compete for one seat.
	 */
	private static final String A = "13800000001", B = "13800000002";

	/**
	 * Builds an intent with a single int extra and hands it to start. For example,
	 * open(SendCommentActivity.class, "id", 3) launches the send screen with id=3.
	 */
	private static <T extends Activity> T open(Class<T> type, String extra, int value) {
		return start(type, new Intent(app(), type).putExtra(extra, value));
	}

	@Test
	public void courseListFiltersBySportAndOpensDetails() {
		signIn(A);
		ExerciseFragment list = start(ExerciseFragment.class, null);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// The list has header or footer rows, so this count uses the wrapped adapter, which holds
		// only the course rows.
		HeaderViewListAdapter rows = (HeaderViewListAdapter) lv.getAdapter();
		// The unfiltered list must hold four courses before the filter is touched.
		waitUntil(() -> rows.getWrappedAdapter().getCount() == 4);
		click(list, R.id.tv_project);
		// The sport label opens a popup window, and its grid is found in the latest popup that
		// Robolectric recorded.
		AdapterView<?> grid = (AdapterView<?>) Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.gridview);
		// Clicks grid position 1, which the next assertion expects to be basketball.
		grid.performItemClick(null, 1, 1);
		assertEquals("篮球", text(list, R.id.tv_project));
		// The basketball filter narrows the list from four courses to two.
		waitUntil(() -> rows.getWrappedAdapter().getCount() == 2);
		// The row view is built straight from the adapter, and the click goes to its
		// relativelayout child, which starts the details screen.
		rows.getWrappedAdapter().getView(1, null, lv).findViewById(R.id.relativelayout).performClick();
		Intent next = nextStarted(list);
		assertEquals(ExerciseDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The second basketball row must be course 4, which travels as the id extra.
		assertEquals(4, next.getIntExtra("id", 0));
	}

	@Test
	public void detailsFavouriteThenUnfavouriteAndLinks() {
		signIn(B);
		ExerciseDetailsActivity activity = course(4);
		assertEquals("篮球进阶班", text(activity, R.id.tv_name));
		// B has not applied to course 4 yet, so the button offers to apply.
		assertEquals(app().getString(R.string.apply), text(activity, R.id.btn_apply));
		click(activity, R.id.iv_collection);
		waitToast(R.string.collection_succuc_tips);
		// The second tap goes to a freshly opened details screen. That screen must load the
		// favourite saved by the first tap and therefore remove it.
		click(course(4), R.id.iv_collection);
		waitToast(R.string.cencal_collection_succuc_tips);
		click(activity, R.id.tv_comment);
		assertEquals(ProCommentActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		// onTrain is called directly with a null view. Course 4 must belong to coach 2.
		activity.onTrain(null);
		assertEquals(2, nextStarted(activity).getIntExtra("coachId", 0));
	}

	@Test
	public void applyAndPayWithWeixinWhenBillingSaysPaid() {
		signIn(A);
		ExerciseOrderActivity order = apply(1);
		assertEquals("篮球基础训练班", text(order, R.id.tv_name));
		// Marks the trade made by apply(1) as paid on the billing side, so the payment check that
		// follows reports success.
		server.pay.setPaid(server.pay.lastTrade());
		assertEquals(app().getString(R.string.pay_succuse), pay(order, R.id.rly_weixin));
		// Result code 1 is the paid outcome. The unpaid test below expects 2.
		assertEquals(1, Shadows.shadowOf(order).getResultCode());
		// Once the course is paid, reopening it shows the refund label instead of apply.
		assertEquals(app().getString(R.string.reimburse), text(course(1), R.id.btn_apply));
	}

	@Test
	public void unpaidOrderShowsFailureAndAsksForPayment() {
		signIn(B);
		ExerciseOrderActivity order = apply(1);
		// No setPaid call is made here, so the trade stays unpaid and the Alipay check reports
		// failure.
		assertEquals(app().getString(R.string.pay_fail), pay(order, R.id.rly_alipay));
		assertEquals(2, Shadows.shadowOf(order).getResultCode());
		// The course then asks for payment instead of offering to apply again.
		assertEquals(app().getString(R.string.payment), text(course(1), R.id.btn_apply));
	}

	@Test
	public void paidCourseCanBeCancelled() {
		signIn(A);
		apply(4);
		// Marking the trade paid on the server is enough for the details screen to show it as
		// paid.
		server.pay.setPaid(server.pay.lastTrade());
		ExerciseDetailsActivity activity = course(4);
		assertEquals(app().getString(R.string.reimburse), text(activity, R.id.btn_apply));
		click(activity, R.id.btn_apply);
		// Cancelling finishes asynchronously, so the test waits for the button to go back to the
		// apply label.
		waitUntil(() -> app().getString(R.string.apply).equals(text(activity, R.id.btn_apply)));
	}

	@Test
	public void serverRefusesTheLastSeatTwice() {
		signIn(B);
		// B's session cookie and user record are kept here so they can be put back after A's
		// sign-in replaces them.
		String sidB = GjtcUtils.getPreference(app(), "sid");
		UserInfo userB = GjtcUtils.getPreUser(app());
		// B's screen for course 2 opens while a seat is still free, so its apply button was drawn
		// before A took that seat.
		ExerciseDetailsActivity late = course(2);
		signIn(A);
		apply(2);
		// Puts B's session back without the UI, so the stale screen now applies as B.
		GjtcUtils.savePreference(app(), "sid", sidB);
		GjtcUtils.savePreUser(app(), userB);
		click(late, R.id.btn_apply);
		waitUntil(() -> "该项目名额已满".equals(ShadowToast.getTextOfLatestToast()));
		// A refused application must not open the order screen.
		assertEquals(null, Shadows.shadowOf(late).getNextStartedActivity());
		// A freshly opened screen already knows that the course is full. It refuses at once with
		// another message, which is why no wait is needed.
		click(course(2), R.id.btn_apply);
		assertEquals(app().getString(R.string.please_sign_other_plan), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentIsSentAndListed() {
		signIn(A);
		SendCommentActivity send = open(SendCommentActivity.class, "id", 3);
		type(send, R.id.et_comment, "教练很耐心");
		click(send, R.id.btn_send);
		// The send screen finishes only once the comment is sent, so finishing is the signal to
		// move on.
		waitUntil(send::isFinishing);
		ProCommentActivity list = open(ProCommentActivity.class, "id", 3);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// The adapter is checked for null first, because it is set only when the comments arrive.
		// Course 3 then lists three rows.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		assertEquals("教练很耐心", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void commentsLoadMoreInTheSameListAndSkipNoPageOffline() {
		signIn(B);
		// Posts eleven comments one at a time, waiting for each send screen to finish. The first
		// page shows ten and the eleventh needs page two.
		for (int i = 1; i <= 11; i++) {
			SendCommentActivity send = open(SendCommentActivity.class, "id", 2);
			type(send, R.id.et_comment, "评论" + i);
			click(send, R.id.btn_send);
			waitUntil(send::isFinishing);
		}
		ProCommentActivity list = open(ProCommentActivity.class, "id", 2);
		RefreshListView lv = (RefreshListView) list.findViewById(R.id.listview);
		waitUntil(() -> lv.getAdapter() != null && adapter(lv).getCount() == 10);
		// This adapter is kept so the test can check later that load-more appends to it rather
		// than replacing it.
		ListAdapter rows = adapter(lv);
		// An offline load-more shows the network toast and must not use up page two, so the online
		// attempt after it still fetches that page.
		offline(() -> {
			loadMore(lv);
			waitToast(R.string.open_the_network);
		});
		loadMore(lv);
		waitUntil(() -> adapter(lv).getCount() == 11);
		assertSame(rows, adapter(lv));
	}

	@Test
	public void coachPageFavouriteChatAndAddFriend() {
		signIn(A);
		// The chat user name is the phone number with a gj prefix. The coach's chat id below
		// follows the same pattern: gjcoach1.
		GjtcApp.getInstance().setUserName("gj" + A);
		TrainDetailsActivity coach = open(TrainDetailsActivity.class, "coachId", 1);
		ListView lv = (ListView) coach.findViewById(R.id.listview);
		waitUntil(() -> "王刚".equals(text(coach, R.id.tv_name)) && lv.getAdapter() != null);
		// Coach 1 teaches two courses, counted without the header and footer rows.
		assertEquals(2, ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount());
		click(coach, R.id.iv_collect);
		waitToast(R.string.collection_succuc_tips);
		// sendNews and addFriend are click handlers, called directly with a null view.
		coach.sendNews(null);
		Intent chat = nextStarted(coach);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("gjcoach1", chat.getStringExtra("userId"));
		coach.addFriend(null);
		waitToast(R.string.send_successful);
	}

	@Test
	public void expiredSessionSendsCourseListToLogin() {
		// There is no signIn, hence no session. The course list must open login and finish itself.
		ExerciseFragment list = start(ExerciseFragment.class, null);
		assertEquals(LoginActivity.class.getName(), nextStarted(list).getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void courseListSkipsNoPageAfterAFailedOrOfflineLoad() throws Exception {
		signIn(A);
		ExerciseFragment list = start(ExerciseFragment.class, null);
		RefreshListView lv = (RefreshListView) list.findViewById(R.id.listview);
		// This count uses the outer adapter, which holds two extra header or footer rows. The four
		// courses therefore count as 6, and after the basketball filter the two courses count as
		// 4.
		waitUntil(() -> lv.getAdapter().getCount() == 6);
		// The filter change fails while the server is down. The list must keep the new filter
		// without marking its first page as loaded.
		serverDown(() -> {
			click(list, R.id.tv_project);
			((AdapterView<?>) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
			waitToast(R.string.service_error);
		});
		// An offline load-more must also leave the page still to be loaded unchanged.
		offline(() -> {
			loadMore(lv);
			waitToast(R.string.open_the_network);
		});
		// Back online, load-more fetches the first basketball page. The count of 4 (two courses
		// plus two extra rows) confirms it did not skip ahead.
		loadMore(lv);
		waitUntil(() -> lv.getAdapter().getCount() == 4);
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void coachCoursesLoadMoreAfterOfflineAndRefreshKeepTheirAdapter() {
		signIn(A);
		TrainDetailsActivity coach = open(TrainDetailsActivity.class, "coachId", 1);
		RefreshListView lv = (RefreshListView) coach.findViewById(R.id.listview);
		waitUntil(() -> lv.getAdapter() != null);
		ListAdapter rows = adapter(lv);
		offline(() -> {
			loadMore(lv);
			waitToast(R.string.open_the_network);
		});
		// After the offline attempt fails, load-more succeeds and the footer reports that
		// everything is loaded.
		loadMore(lv);
		waitUntil(() -> app().getString(R.string.loading_complete).equals(text(coach, R.id.loadmore_text)));
		// The dialog from that load is remembered so the wait below can tell the refresh's own
		// dialog apart from it.
		Dialog loaded = ShadowDialog.getLatestDialog();
		coach.onDownPullRefresh();
		// The refresh has finished once a newer dialog has appeared and been dismissed.
		waitUntil(() -> ShadowDialog.getLatestDialog() != loaded && !ShadowDialog.getLatestDialog().isShowing());
		// The pull refresh refills the same adapter without doubling the two courses that the
		// earlier load brought.
		assertSame(rows, adapter(lv));
		assertEquals(2, rows.getCount());
	}
}
