/*
 * Tests the invite feature: nearby invites ordered by distance and filtered by sex and project,
 * publishing an invite with a photo and deleting it, signing up and cancelling, removing a member,
 * comments and their paging, and dropping answers after the details screen is destroyed. Most
 * tests open the list at fixed coordinates through invites and find a row by the start of its
 * combined title. They tap a view inside that row and start DetailsActivity with the intent it
 * produced. The details screen has three pager tabs (details, comments, members), reached through
 * tab. Joining, leaving and removal are also checked on the invite's chat group through
 * EMGroupManager.
 */
package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroupManager;
import com.gj.test.R;
import com.sollalia.activitys.exercise.ProJectDisplayActivity;
import com.sollalia.activitys.ifriend.DetailsActivity;
import com.sollalia.activitys.ifriend.InputAddressActivity;
import com.sollalia.activitys.ifriend.InviteFriendActivity;
import com.sollalia.activitys.ifriend.MembersFragment;
import com.sollalia.activitys.ifriend.ReleaseInviteActivity;
import com.sollalia.activitys.ui.AreaActivity;
import com.sollalia.bean.CityInfo;
import com.sollalia.bean.CommentInfo;
import com.sollalia.bean.ExerciseInfo;
import com.sollalia.bean.IFriendInfo;
import com.sollalia.view.RefreshListView;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class InviteTest extends AppTest {

	private static final String A = "13800000001", B = "13800000002";

	/**
	 * Reads text from any view, such as a row view or a tab, not only from an activity.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Builds one string per row: title plus nickname for invites and members, or content for
	 * comments. For example, 一起踢足球 posted by 小华 becomes 一起踢足球小华. The result is empty while the
	 * adapter is unset.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; adapter(list) != null && i < adapter(list).getCount(); i++) {
			Object item = adapter(list).getItem(i);
			titles.add(item instanceof IFriendInfo ? ((IFriendInfo) item).getTitle() + ((IFriendInfo) item).getNickname()
					: ((CommentInfo) item).getContent());
		}
		return titles;
	}

	/** the invite list around Chaoyang Park, once it shows the invite */
	private static InviteFriendActivity invites(String shows) {
		// Fixed coordinates keep the distance order that the tests check the same on every run.
		Intent intent = new Intent(app(), InviteFriendActivity.class).putExtra("latitude", 39.92).putExtra("longitude", 116.46);
		InviteFriendActivity activity = start(InviteFriendActivity.class, intent);
		waitUntil(() -> index(list(activity), shows) >= 0);
		return activity;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listview);
	}

	/**
	 * Returns the first row whose combined string starts with the given title, or -1. A prefix
	 * match works because the title comes before the nickname.
	 */
	private static int index(ListView list, String start) {
		List<String> titles = titles(list);
		for (int i = 0; i < titles.size(); i++) {
			if (titles.get(i).startsWith(start)) {
				return i;
			}
		}
		return -1;
	}

	/** taps the row's view (relativelayout: details, tv_comment: comments, tv_join: members) */
	private static DetailsActivity details(String title, int tap) {
		InviteFriendActivity activity = invites(title);
		ListView list = list(activity);
		// Builds the row view from the adapter and clicks the chosen child, then launches the
		// details screen from the intent that click started.
		adapter(list).getView(index(list, title), null, list).findViewById(tap).performClick();
		return start(DetailsActivity.class, nextStarted(activity));
	}

	/** the tab's view: 0 details, 1 comments, 2 members */
	private static View tab(DetailsActivity activity, int index) {
		return page(activity, R.id.view_pager, index).getView();
	}

	private static View signButton(DetailsActivity activity) {
		View button = tab(activity, 0).findViewById(R.id.btn_sign);
		// The sign button shows only after the invite loads, so callers receive it once it is
		// visible.
		waitUntil(() -> button.getVisibility() == View.VISIBLE);
		return button;
	}

	/**
	 * Waits until the view's text equals the given string resource.
	 */
	private static void waitText(View view, int id, int text) {
		waitUntil(() -> app().getString(text).equals(text(view, id)));
	}

	/** scrolls the list to its end, where setSelection cannot reach past rows taller than the screen */
	private static void toEnd(ListView list) {
		// Scrolls one list height per poll until the last row is visible.
		waitUntil(() -> {
			list.scrollListBy(list.getHeight());
			return list.getLastVisiblePosition() == list.getCount() - 1;
		});
	}

	/** taps the project or district of that name */
	private static void pick(AdapterView<?> view, String name) {
		// Items are projects in the project grid and districts in the area list. Every match is
		// clicked, not only the first.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			Object item = view.getAdapter().getItem(i);
			if (name.equals(item instanceof ExerciseInfo ? ((ExerciseInfo) item).getProjectName() : ((CityInfo) item).getDistrict())) {
				view.performItemClick(null, i, i);
			}
		}
	}

	@Test
	public void findInvitesNearestFirstBySexAndProject() {
		signIn(A);
		InviteFriendActivity activity = invites("一起踢足球");
		ListView list = list(activity);
		// Nearest first: basketball, then badminton, then football.
		assertTrue(index(list, "周末篮球赛") < index(list, "周六打羽毛球"));
		assertTrue(index(list, "周六打羽毛球") < index(list, "一起踢足球"));
		// a man looks: the women-only invite goes
		activity.onSex(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_two).performClick();
		// The sex filter reloads the list, so the test waits for the badminton row to disappear.
		waitUntil(() -> index(list, "周六打羽毛球") < 0);
		assertTrue(index(list, "周末篮球赛") >= 0);
		activity.onPro(null);
		Intent pick = nextStarted(activity);
		ProJectDisplayActivity projects = start(ProJectDisplayActivity.class, pick);
		pick((AdapterView<?>) projects.findViewById(R.id.gridview), "足球");
		// The project screen ends with result code 1. receiveResult then hands its result intent
		// to the list screen as if the project screen had closed.
		assertEquals(1, shadowOf(projects).getResultCode());
		shadowOf(activity).receiveResult(pick, 1, shadowOf(projects).getResultIntent());
		assertEquals("足球", text(activity.getWindow().getDecorView(), R.id.tv_project));
		// After both filters, only the football invite remains.
		waitUntil(() -> titles(list).size() == 1);
		assertEquals("一起踢足球小华", titles(list).get(0));
	}

	@Test
	public void publishWithPhotoShowsInTheListAndCreatorDeletesIt() throws Exception {
		signIn(A);
		InviteFriendActivity activity = invites("周末篮球赛");
		// On the list screen, tv_skip opens the publish screen.
		click(activity, R.id.tv_skip);
		Intent publish = nextStarted(activity);
		ReleaseInviteActivity release = start(ReleaseInviteActivity.class, publish);
		type(release, R.id.et_title, "早上跑步");
		type(release, R.id.et_description, "绕公园两圈");
		click(release, R.id.tv_project);
		Intent pick = nextStarted(release);
		ProJectDisplayActivity projects = start(ProJectDisplayActivity.class, pick);
		pick((AdapterView<?>) projects.findViewById(R.id.gridview), "篮球");
		shadowOf(release).receiveResult(pick, 1, shadowOf(projects).getResultIntent());
		click(release, R.id.tv_time);
		// Confirms the date dialog as it is preset. The time text must be 16 characters long, the
		// length of, for example, yyyy-MM-dd HH:mm.
		ShadowDialog.getLatestDialog().findViewById(R.id.datedialog_btn).performClick();
		assertEquals(16, text(release.getWindow().getDecorView(), R.id.tv_time).length());
		click(release, R.id.tv_city);
		Intent place = nextStarted(release);
		AreaActivity area = start(AreaActivity.class, place);
		pick((AdapterView<?>) area.findViewById(R.id.lv_area), "朝阳区");
		Intent input = nextStarted(area);
		InputAddressActivity address = start(InputAddressActivity.class, input);
		// Saving with an empty locale is refused with a toast. The save only goes through after a
		// locale is typed.
		address.onSave(null);
		assertEquals(app().getString(R.string.please_entry_locale), ShadowToast.getTextOfLatestToast());
		type(address, R.id.et_locale, "朝阳公园");
		address.onSave(null);
		// Results are carried back by hand: from the address screen to the area screen with code
		// 2, then from the area screen to the publish screen with code 2.
		shadowOf(area).receiveResult(input, 2, shadowOf(address).getResultIntent());
		shadowOf(release).receiveResult(place, 2, shadowOf(area).getResultIntent());
		release.onSex(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_two).performClick();
		// The photo arrives under request code 7 as an 8x8 bitmap.
		release.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		click(release, R.id.tv_skip);
		waitUntil(release::isFinishing);
		assertEquals(1, shadowOf(release).getResultCode());
		// Reads the private wl field by reflection to check that the wake lock is no longer held
		// once publishing finishes.
		Field lock = ReleaseInviteActivity.class.getDeclaredField("wl");
		lock.setAccessible(true);
		assertFalse(((PowerManager.WakeLock) lock.get(release)).isHeld());
		// Result code 1 makes the list reload, so the new invite must appear.
		shadowOf(activity).receiveResult(publish, 1, null);
		ListView list = list(activity);
		waitUntil(() -> index(list, "早上跑步") >= 0);
		IFriendInfo mine = (IFriendInfo) adapter(list).getItem(index(list, "早上跑步"));
		// The address joins the city, the picked district and the typed locale.
		assertEquals("北京朝阳区朝阳公园", mine.getAddress());
		assertEquals("篮球", mine.getSportName());
		// Sex 1 is the value stored after the second button of the sex dialog.
		assertEquals(1, mine.getSex());
		// The creator joins the invite's chat group under the gj-prefixed name.
		assertTrue(EMGroupManager.getInstance().getGroup(mine.getGroupId()).getMembers().contains("gj" + A));
		DetailsActivity details = details("早上跑步", R.id.relativelayout);
		waitUntil(() -> tab(details, 0).findViewById(R.id.imageview).getVisibility() == View.VISIBLE);
		View delete = signButton(details);
		// For the creator, the sign button becomes the delete button.
		assertEquals(app().getString(R.string.det_invite), ((TextView) delete).getText().toString());
		delete.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		waitUntil(details::isFinishing);
		// A freshly opened list no longer shows the deleted invite.
		assertEquals(-1, index(list(invites("周末篮球赛")), "早上跑步"));
	}

	@Test
	public void signUpShowsMeInMembersThenCancel() {
		signIn(A);
		DetailsActivity activity = details("一起踢足球", R.id.relativelayout);
		View sign = signButton(activity);
		assertEquals(app().getString(R.string.apply), ((TextView) sign).getText().toString());
		sign.performClick();
		// Signing up turns the button into cancel and adds the user to chat group 9003.
		waitText(tab(activity, 0), R.id.btn_sign, R.string.cancel_join);
		waitUntil(() -> EMGroupManager.getInstance().getGroup("9003").getMembers().contains("gj" + A));
		// tv_nearby_circle switches to the members tab, where the new member is second and marked
		// as joined.
		click(activity, R.id.tv_nearby_circle);
		ListView members = (ListView) tab(activity, 2).findViewById(R.id.listview);
		waitUntil(() -> titles(members).size() == 2);
		assertEquals("小明", ((IFriendInfo) adapter(members).getItem(1)).getNickname());
		assertEquals(app().getString(R.string.has_join), text(adapter(members).getView(1, null, members), R.id.tv_sponsor));
		// Goes back to the details tab, where the sign button lives, before cancelling.
		click(activity, R.id.tv_my_circle);
		sign.performClick();
		waitText(tab(activity, 0), R.id.btn_sign, R.string.apply);
		waitUntil(() -> !EMGroupManager.getInstance().getGroup("9003").getMembers().contains("gj" + A));
		// A freshly opened details screen confirms that the cancellation was stored on the server.
		assertEquals(app().getString(R.string.apply), text(signButton(details("一起踢足球", R.id.relativelayout)), R.id.btn_sign));
	}

	@Test
	public void womenOnlyInviteRefusesAMan() {
		signIn(A);
		signButton(details("周六打羽毛球", R.id.relativelayout)).performClick();
		// The server refuses with 403, which shows as the error prefix followed by the code.
		waitUntil(() -> (app().getString(R.string.error_code) + 403).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void creatorRemovesAMember() {
		signIn(A);
		DetailsActivity activity = details("周末篮球赛", R.id.tv_join);
		ListView members = (ListView) tab(activity, 2).findViewById(R.id.listview);
		waitUntil(() -> titles(members).size() == 2);
		// Row 0 is the sponsor, who has no delete button. Row 1 is the member who can be removed.
		View sponsor = adapter(members).getView(0, null, members), other = adapter(members).getView(1, null, members);
		assertEquals(app().getString(R.string.sponsor), text(sponsor, R.id.tv_sponsor));
		assertEquals(View.GONE, sponsor.findViewById(R.id.btn_delete).getVisibility());
		assertEquals("小华", text(other, R.id.tv_name));
		other.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		waitUntil(() -> titles(members).size() == 1);
		// Reopening the members tab confirms that the server stored the removal.
		ListView again = (ListView) tab(details("周末篮球赛", R.id.tv_join), 2).findViewById(R.id.listview);
		waitUntil(() -> titles(again).size() == 1);
		assertEquals("小明", ((IFriendInfo) adapter(again).getItem(0)).getNickname());
	}

	@Test
	public void commentShowsFirst() {
		signIn(B);
		View comments = tab(details("周末篮球赛", R.id.tv_comment), 1);
		ListView list = (ListView) comments.findViewById(R.id.listview);
		// Waits for the existing comment before checking the empty-send toast.
		waitUntil(() -> titles(list).contains("我来！"));
		comments.findViewById(R.id.btn_send).performClick();
		assertEquals(app().getString(R.string.please_entry_comment), ShadowToast.getTextOfLatestToast());
		((EditText) comments.findViewById(R.id.et_send)).setText("几点集合？");
		comments.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> titles(list).size() == 2);
		// The new comment comes first, both in the open list and in a freshly opened one, and its
		// author is B's nickname.
		assertEquals("几点集合？", titles(list).get(0));
		ListView again = (ListView) tab(details("周末篮球赛", R.id.tv_comment), 1).findViewById(R.id.listview);
		waitUntil(() -> titles(again).size() == 2);
		assertEquals("小华", ((CommentInfo) adapter(again).getItem(0)).getNickname());
		assertEquals("几点集合？", titles(again).get(0));
	}

	@Test
	public void commentSentOnARebuiltCommentsTabShows() {
		signIn(A);
		DetailsActivity activity = details("一起踢足球", R.id.tv_comment);
		Fragment fragment = page(activity, R.id.view_pager, 1);
		waitUntil(() -> adapter((ListView) fragment.getView().findViewById(R.id.listview)) != null);
		// the pager drops the comments tab's view two tabs away and makes it again on the way back
		click(activity, R.id.tv_group);
		// the pager's scroll runs as the screen draws
		View pager = activity.findViewById(R.id.view_pager);
		// Each poll idles 100 ms and calls computeScroll by hand. The loop ends when the comments
		// fragment has lost its view.
		waitUntil(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			pager.computeScroll();
			return fragment.getView() == null;
		});
		// Going back to the comments tab rebuilds its view, and sending must work on the new view.
		click(activity, R.id.tv_top_circle);
		View comments = tab(activity, 1);
		ListView list = (ListView) comments.findViewById(R.id.listview);
		comments.findViewById(R.id.btn_send).performClick();
		assertEquals(app().getString(R.string.please_entry_comment), ShadowToast.getTextOfLatestToast());
		((EditText) comments.findViewById(R.id.et_send)).setText("我也去，带上水");
		comments.findViewById(R.id.btn_send).performClick();
		waitToast(R.string.send_succese_tips);
		waitUntil(() -> titles(list).contains("我也去，带上水"));
	}

	@Test
	public void commentsLoadPageByPageIntoTheSameList() {
		signIn(B);
		RefreshListView list = (RefreshListView) tab(details("周日游泳", R.id.tv_comment), 1).findViewById(R.id.listview);
		// The first page holds ten comments, and the eleventh comes from page two.
		waitUntil(() -> titles(list).size() == 10);
		ListAdapter first = adapter(list);
		offline(() -> {
			// The list is scrolled to its end before each load-more, as toEnd describes.
			toEnd(list);
			loadMore(list);
			waitToast(R.string.open_the_network);
		});
		toEnd(list);
		loadMore(list);
		waitUntil(() -> titles(list).size() == 11);
		// Page two is appended to the same adapter.
		assertSame(first, adapter(list));
	}

	@Test
	public void sponsorRefreshesAndRemovesAMemberInStep() throws Exception {
		signIn(B);
		DetailsActivity activity = details("周日游泳", R.id.tv_join);
		MembersFragment fragment = (MembersFragment) page(activity, R.id.view_pager, 2);
		ListView members = (ListView) fragment.getView().findViewById(R.id.listview);
		waitUntil(() -> titles(members).size() == 2);
		ListAdapter first = adapter(members);
		Object member = first.getItem(1);
		fragment.onDownPullRefresh();
		// A refresh must swap the items inside the same adapter: the object at row 1 changes while
		// the adapter stays the same.
		waitUntil(() -> adapter(members).getItem(1) != member);
		assertSame(first, adapter(members));
		adapter(members).getView(1, null, members).findViewById(R.id.btn_delete).performClick();
		// Holding EMGroupManager's lock keeps the chat group call waiting until the confirm click
		// has run and the loading dialog is gone.
		synchronized (EMGroupManager.getInstance()) {
			// the chat group call waits until the server's answer is handled
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
			Dialog loading = ShadowDialog.getLatestDialog();
			waitUntil(() -> !loading.isShowing());
		}
		// the list may lay out its rows before the main thread runs anything more (here: the user
		// touches the screen); its rows must not have changed under it
		long end = System.currentTimeMillis() + 2000;
		// Gives the removal up to two seconds to change the row count before the list is made to
		// lay out again.
		while (adapter(members).getCount() == 2 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		// Changing touch mode stands in for the user's touch and makes the list use its current
		// rows.
		members.onTouchModeChanged(true);
		waitUntil(() -> titles(members).size() == 1);
		assertEquals("小华", ((IFriendInfo) adapter(members).getItem(0)).getNickname());
	}

	@Test
	public void answersAfterLeavingTheInviteAreDropped() throws Exception {
		signIn(A);
		InviteFriendActivity activity = invites("周末篮球赛");
		ListView list = list(activity);
		// tv_join opens the details screen on its members tab.
		adapter(list).getView(index(list, "周末篮球赛"), null, list).findViewById(R.id.tv_join).performClick();
		Intent members = nextStarted(activity);
		// the comments and members requests are closed unanswered after the screen is gone
		unanswered(() -> Robolectric.buildActivity(DetailsActivity.class, members).setup().pause().stop().destroy());
	}
}
