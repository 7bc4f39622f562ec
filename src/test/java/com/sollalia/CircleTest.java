/*
 * Robolectric tests that drive the circle screens against the test server: the post lists,
 * comments and replies, praise, deleting posts, picking photos for a new post, paging, and sending
 * users to login. The helpers at the top find one page's ListView inside the view pager, read its
 * adapter items as CircleInfo, locate a post by its exact content and build a row view for it, so
 * that tests click the real widgets in each row. Most tests sign in, open CircleFragment with
 * coordinates in its intent, and wait with waitUntil for the server's answer before asserting.
 * Tests that reopen the screen check that a change came back from a fresh load and was not only
 * made to the list on screen.
 */
package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.circle.CircleDetailActivity;
import com.sollalia.activitys.circle.CircleFragment;
import com.sollalia.activitys.circle.ImageGridActivity;
import com.sollalia.activitys.circle.MyCircleFragment;
import com.sollalia.activitys.circle.NearbyCircleFragment;
import com.sollalia.activitys.circle.PictureBrowseActivity;
import com.sollalia.activitys.circle.PicturesActivity;
import com.sollalia.activitys.circle.SendCircleActivity;
import com.sollalia.activitys.circle.TopCircleFragment;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.bean.CircleInfo;
import com.sollalia.bean.CommentInfo;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.PullListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CircleTest extends AppTest {

	/**
	 * Content of a post the tests expect on the hot and nearby pages; tests use it as the key to
	 * find that post's row.
	 */
	private static final String RUN = "今天在操场跑了五公里";

	/**
	 * Coordinates go in as double extras named "latitude" and "longitude"; tests pass 0, 0 where
	 * the position plays no part.
	 */
	private static CircleFragment circle(double latitude, double longitude) {
		Intent intent = new Intent(app(), CircleFragment.class).putExtra("latitude", latitude).putExtra("longitude", longitude);
		return start(CircleFragment.class, intent);
	}

	/** the page's list once it shows posts: 0 mine, 1 hot, 2 nearby */
	private static ListView page(CircleFragment activity, int index) {
		// The inherited page overload returns the fragment at that pager index. The wait stops
		// callers from reading the list while the first load is still in flight, but it also means
		// a page that loads no posts never returns from here.
		ListView list = (ListView) page(activity, R.id.view_pager, index).getView().findViewById(R.id.lv_circle);
		waitUntil(() -> posts(list).size() > 0);
		return list;
	}

	/**
	 * Builds a new list on every call by walking the adapter's items. Tests keep a post or its
	 * comment list taken from here and wait for its size to change.
	 */
	private static List<CircleInfo> posts(ListView list) {
		List<CircleInfo> posts = new ArrayList<CircleInfo>();
		for (int i = 0; i < adapter(list).getCount(); i++) {
			posts.add((CircleInfo) adapter(list).getItem(i));
		}
		return posts;
	}

	/**
	 * Returns the index of the first post whose content equals the text exactly, or -1 when no
	 * post matches.
	 */
	private static int find(ListView list, String content) {
		List<CircleInfo> posts = posts(list);
		for (int i = 0; i < posts.size(); i++) {
			if (posts.get(i).getContent().equals(content)) {
				return i;
			}
		}
		return -1;
	}

	private static View row(ListView list, String content) {
		// Asks the adapter for a fresh row with no convertView. The row is not attached to the
		// list, but its click listeners are the ones the adapter wires up, so tests can click
		// inside it.
		return adapter(list).getView(find(list, content), null, list);
	}

	private static void sendInPopup(String text) {
		// Reads the most recent PopupWindow the application shadow has recorded, so it must be
		// called after the click that opens the comment popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.et_send)).setText(text);
		popup.findViewById(R.id.btn_send).performClick();
	}

	private static void longPress(View row, int position) {
		// Calls the comment list's long-click listener directly, passing no view and the position
		// as both position and id.
		AdapterView<?> comments = (AdapterView<?>) row.findViewById(R.id.lv_comment);
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, position, position);
	}

	/** pulls the list up at its end and lets the list's one-second delay pass */
	private static void pullUp(ListView list) {
		list.setSelection(list.getCount() - 1);
		// setSelection only takes effect at the next layout, so this waits until the last row is
		// really shown before the idle scroll state is reported.
		waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		((PullListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** pulls the list down at its top and lets the list's one-second delay pass */
	private static void pullDown(ListView list) {
		// Scrolls up one list height per try until the first row is visible, however long the list
		// has become.
		waitUntil(() -> {
			list.scrollListBy(-list.getHeight());
			return list.getFirstVisiblePosition() == 0;
		});
		// A press at y 0 and a release at y 200, with the same down time, make a 200-pixel
		// downward drag at the top of the list.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 200, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void discoverTabOpensTheFourScreensWithMyLocation() {
		// Grants the location permission and sets a last known GPS fix, so the discover screen can
		// read a position with no real provider.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.92);
		here.setLongitude(116.46);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		PersonalActivity home = start(PersonalActivity.class, null);
		click(home, R.id.rly_discover);
		ShadowLooper.idleMainLooper();
		assertEquals(home.getString(R.string.discover), ((TextView) home.findViewById(R.id.discover_title_tv)).getText().toString());
		// The entries and screens arrays pair up by index: each discover entry must start the
		// screen class at the same index.
		int[] entries = { R.id.tv_circle, R.id.tv_venue, R.id.tv_ifriend, R.id.tv_pro };
		String[] screens = { CircleFragment.class.getName(), "com.sollalia.activitys.venue.VenueActivity",
				"com.sollalia.activitys.ifriend.InviteFriendActivity", "com.sollalia.activitys.exercise.ExerciseFragment" };
		for (int i = 0; i < entries.length; i++) {
			click(home, entries[i]);
			Intent next = nextStarted(home);
			assertEquals(screens[i], next.getComponent().getClassName());
			// Only the first three screens receive the position. For i = 3 the extras are absent,
			// so getDoubleExtra returns the default 0 and the expected value is 0.
			assertEquals(i < 3 ? 39.92 : 0, next.getDoubleExtra("latitude", 0), 1e-9);
			assertEquals(i < 3 ? 116.46 : 0, next.getDoubleExtra("longitude", 0), 1e-9);
		}
	}

	@Test
	public void nearbyPostsComeNearestFirst() {
		signIn("13800000001");
		CircleFragment activity = circle(39.92, 116.46);
		click(activity, R.id.tv_nearby_circle);
		ListView nearby = page(activity, 2);
		// From 39.92, 116.46 the nearby page must list these three posts in this order, nearest
		// first.
		assertTrue(find(nearby, "游泳馆人好多") < find(nearby, RUN));
		assertTrue(find(nearby, RUN) < find(nearby, "周末一起打篮球吗？"));
	}

	@Test
	public void commentAndReplyOnSomeonesPost() {
		signIn("13800000001");
		ListView hot = page(circle(0, 0), 1);
		row(hot, RUN).findViewById(R.id.llayout_comment).performClick();
		sendInPopup("明天一起");
		List<CommentInfo> comments = posts(hot).get(find(hot, RUN)).getCommentList();
		// The post arrives with two comments, so the comment just sent is the third, at index 2.
		waitUntil(() -> comments.size() == 3);
		assertEquals("明天一起", comments.get(2).getContent());
		AdapterView<?> lines = (AdapterView<?>) row(hot, RUN).findViewById(R.id.lv_comment);
		lines.performItemClick(null, 1, 1);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("回复小华", ((EditText) popup.getContentView().findViewById(R.id.et_send)).getHint().toString());
		sendInPopup("不客气");
		waitUntil(() -> comments.size() == 4);
		assertEquals("小华", comments.get(3).getToCommentNickname());
		// Reopening the screen loads the posts again, so the reply checked at index 3 comes from
		// the server and not from the local list.
		hot = page(circle(0, 0), 1);
		CommentInfo reply = posts(hot).get(find(hot, RUN)).getCommentList().get(3);
		assertEquals("不客气", reply.getContent());
		// The reply must point at the id of the comment it answered, the one at index 1.
		assertEquals(comments.get(1).getId(), reply.getToCommentId());
	}

	@Test
	public void onlyMyOwnCommentCanBeDeleted() {
		signIn("13800000001");
		ListView hot = page(circle(0, 0), 1);
		List<CommentInfo> comments = posts(hot).get(find(hot, RUN)).getCommentList();
		// The comment at position 1 belongs to someone else, so its dialog must hide the delete
		// button.
		longPress(row(hot, RUN), 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_delete).getVisibility());
		dialog.dismiss();
		// The size is saved before the delete so the wait can look for exactly one fewer comment.
		int before = comments.size();
		longPress(row(hot, RUN), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		waitUntil(() -> comments.size() == before - 1);
		// Deleting index 0 moves the comment that was at index 1 up to index 0.
		assertEquals("谢谢", comments.get(0).getContent());
		hot = page(circle(0, 0), 1);
		assertEquals("谢谢", posts(hot).get(find(hot, RUN)).getCommentList().get(0).getContent());
	}

	@Test
	public void praiseTogglesOnAndOff() {
		signIn("13800000001");
		ListView hot = page(circle(0, 0), 1);
		CircleInfo post = posts(hot).get(find(hot, RUN));
		// The post starts with one praise, which the signed-in user's first click removes. The
		// second click adds it back under the user's nickname.
		assertEquals(1, post.getPraiseList().size());
		row(hot, RUN).findViewById(R.id.llayout_praiser).performClick();
		waitUntil(() -> post.getPraiseList().isEmpty());
		assertEquals(app().getString(R.string.cancel_praise), ShadowToast.getTextOfLatestToast());
		row(hot, RUN).findViewById(R.id.llayout_praiser).performClick();
		waitUntil(() -> post.getPraiseList().size() == 1);
		assertEquals("小明", post.getPraiseList().get(0).getNickname());
		assertEquals(app().getString(R.string.praise_succuse), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void avatarOpensTheAuthorsPosts() {
		signIn("13800000001");
		CircleFragment activity = circle(0, 0);
		ListView hot = page(activity, 1);
		row(hot, RUN).findViewById(R.id.iv_head).performClick();
		Intent next = nextStarted(activity);
		assertEquals(CircleDetailActivity.class.getName(), next.getComponent().getClassName());
		CircleDetailActivity detail = start(CircleDetailActivity.class, next);
		assertEquals("小华", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) detail.findViewById(R.id.lv_circle);
		// The author's screen must show exactly that author's two posts, each with createBy 2.
		waitUntil(() -> posts(list).size() == 2);
		for (CircleInfo post : posts(list)) {
			assertEquals(2, post.getCreateBy());
		}
		assertEquals("0603", ((TextView) row(list, "游泳馆人好多").findViewById(R.id.tv_data)).getText().toString());
	}

	@Test
	public void newPostWithPhotosShowsInMyCircleAndCanBeDeleted() throws Exception {
		signIn("13800000001");
		CircleFragment activity = circle(39.92, 116.46);
		// The camera icon starts the send screen. The tests then build the album it reads and walk
		// the picker chain by hand: folders, then images, then complete.
		click(activity, R.id.iv_camera);
		Intent next = nextStarted(activity);
		// the phone's album: two photos in one folder
		File[] files = { new File(app().getCacheDir(), "a.jpg"), new File(app().getCacheDir(), "b.jpg") };
		MatrixCursor album = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
		for (File file : files) {
			// Writes a few bytes so that each listed file exists and is not empty.
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(("photo " + file.getName()).getBytes());
			}
			// Both rows share the bucket "Camera", so the folder grid has a single entry at
			// position 0.
			album.addRow(new Object[] { file.getName(), file.getPath(), "Camera" });
		}
		// The provider ignores the query's uri, projection, selection and order, and returns the
		// same cursor every time, so any MediaStore query under the "media" authority sees these
		// two rows.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return album; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
		});
		SendCircleActivity send = start(SendCircleActivity.class, next);
		((AdapterView<?>) send.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		PicturesActivity pictures = start(PicturesActivity.class, nextStarted(send));
		((AdapterView<?>) pictures.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		ImageGridActivity images = start(ImageGridActivity.class, nextStarted(pictures));
		AdapterView<?> imageGrid = (AdapterView<?>) images.findViewById(R.id.gridView);
		imageGrid.performItemClick(null, 0, 0);
		imageGrid.performItemClick(null, 1, 1);
		click(images, R.id.btn_complete);
		// Completing the image grid must also finish the folder screen and leave both picks in
		// SendCircleActivity.photos.
		assertTrue(pictures.isFinishing());
		assertEquals(2, SendCircleActivity.photos.size());
		type(send, R.id.et_content, "新的一天");
		click(send, R.id.tv_skip);
		waitUntil(send::isFinishing);
		assertEquals(200, shadowOf(send).getResultCode());
		// The send screen was started by itself, so its result code 200 is handed to the circle
		// screen through the shadow, as if it had come back from that screen.
		shadowOf(activity).receiveResult(next, 200, null);
		ListView mine = page(activity, 0);
		// The new post must come first on my page.
		waitUntil(() -> find(mine, "新的一天") == 0);
		CircleInfo post = posts(mine).get(0);
		// The attachment holds the photo URLs joined by commas, and there must be one for each of
		// the two picked files.
		String[] urls = post.getAttachment().split(",");
		assertEquals(2, urls.length);
		// a photo opens the browser at that photo
		View row = row(mine, "新的一天");
		((AdapterView<?>) row.findViewById(R.id.gv_photo)).performItemClick(null, 1, 1);
		Intent browse = nextStarted(activity);
		assertEquals(PictureBrowseActivity.class.getName(), browse.getComponent().getClassName());
		Activity browser = start(PictureBrowseActivity.class, browse);
		ShadowLooper.idleMainLooper();
		// The photo at position 1 of two opens the browser with its counter at the second of two.
		assertEquals("2/2张", ((TextView) browser.findViewById(R.id.tv_num)).getText().toString());
		// my own post can be deleted
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_del).getVisibility());
		row.findViewById(R.id.tv_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		waitUntil(() -> find(mine, "新的一天") < 0);
		// On the hot page the same delete control must be hidden for someone else's post.
		assertEquals(View.GONE, row(page(activity, 1), RUN).findViewById(R.id.tv_del).getVisibility());
	}

	@Test
	public void eachTabOpensItsOwnPage() {
		signIn("13800000001");
		CircleFragment activity = circle(39.92, 116.46);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		int[] tabs = { R.id.tv_nearby_circle, R.id.tv_my_circle, R.id.tv_top_circle };
		Class<?>[] pages = { NearbyCircleFragment.class, MyCircleFragment.class, TopCircleFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			click(activity, tabs[i]);
			// The selected page is read from the pager's current item, because the tab order
			// (nearby, mine, hot) differs from the page order (0 mine, 1 hot, 2 nearby).
			assertEquals(pages[i], page(activity, R.id.view_pager, pager.getCurrentItem()).getClass());
			for (int tab : tabs) {
				// Only the tab just clicked may use area_color; each of the other tabs must use
				// area_tv_color.
				int color = activity.getResources().getColor(tab == tabs[i] ? R.color.area_color : R.color.area_tv_color);
				assertEquals(color, ((TextView) activity.findViewById(tab)).getCurrentTextColor());
			}
		}
		assertEquals("游泳馆人好多", posts(page(activity, 2)).get(0).getContent());
		// My page may only hold posts created by the signed-in user.
		for (CircleInfo post : posts(page(activity, 0))) {
			assertEquals(GjtcUtils.getPreUser(app()).getId(), post.getCreateBy());
		}
	}

	@Test
	public void laterPagesLoadAfterAFailedLoadAndAfterARefreshAtTheEnd() throws Exception {
		signIn("13800000001");
		CircleFragment activity = circle(0, 0);
		click(activity, R.id.tv_top_circle);
		ListView hot = page(activity, 1);
		// The first load of the hot page gives 10 posts, and the paging checks count from there.
		waitUntil(() -> posts(hot).size() == 10);
		// Pulling up with no network must show the network toast and load nothing. The helper then
		// shows that the next page still loads afterwards.
		offline(() -> {
			pullUp(hot);
			waitToast(R.string.open_the_network);
		});
		secondPageAgainAfterARefreshAtTheEnd(hot);
		click(activity, R.id.tv_my_circle);
		ListView mine = page(activity, 0);
		waitUntil(() -> posts(mine).size() == 10);
		secondPageAgainAfterARefreshAtTheEnd(mine);
	}

	/** Loads the second page, pulls up at the end, refreshes, and loads the second page again. */
	private static void secondPageAgainAfterARefreshAtTheEnd(ListView list) {
		// The first pull-up loads page two. The total is saved as the count the list must reach
		// again after the refresh.
		pullUp(list);
		waitUntil(() -> posts(list).size() > 10);
		int all = posts(list).size();
		// the end is reached; a refresh then lets the second page load again
		pullUp(list);
		requestsEnd();
		// The refresh brings the list back to the first 10 posts, and the next pull-up must load
		// page two again up to the saved total.
		pullDown(list);
		waitUntil(() -> posts(list).size() == 10);
		pullUp(list);
		waitUntil(() -> posts(list).size() == all);
	}

	@Test
	public void answersAfterLeavingTheCircleAreDropped() throws Exception {
		signIn("13800000001");
		// the server takes the requests and closes them unanswered after the screen is gone
		unanswered(() -> {
			// setup runs create, start and resume, so the controller can later take the screen
			// through teardown while its requests are still open.
			ActivityController<CircleFragment> circle = Robolectric.buildActivity(CircleFragment.class, new Intent(app(), CircleFragment.class)).setup();
			click(circle.get(), R.id.tv_nearby_circle);
			ShadowLooper.idleMainLooper();
			// The screen is paused, stopped and destroyed in lifecycle order, and only after the
			// nearby tab has sent its request.
			circle.pause().stop().destroy();
		});
	}

	@Test
	public void commentTheServerRefusesIsNotShownAsSent() {
		signIn("13800000001");
		Intent mine = new Intent(app(), CircleDetailActivity.class).putExtra("userId", GjtcUtils.getPreUser(app()).getId())
				.putExtra("username", "13800000001").putExtra("nickname", "小明");
		// Two detail screens are opened for the signed-in user's own posts from the same intent,
		// and each loads its own list.
		CircleDetailActivity one = start(CircleDetailActivity.class, mine), two = start(CircleDetailActivity.class, mine);
		ListView list = (ListView) one.findViewById(R.id.lv_circle), other = (ListView) two.findViewById(R.id.lv_circle);
		waitUntil(() -> find(list, "训练日记14") >= 0 && find(other, "训练日记14") >= 0);
		// the post is deleted on the second screen while the first still shows it
		row(other, "训练日记14").findViewById(R.id.tv_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		waitUntil(() -> find(other, "训练日记14") < 0);
		// The post is taken from the first screen before the comment is sent, so the check
		// afterwards looks at the same object that screen shows.
		CircleInfo gone = posts(list).get(find(list, "训练日记14"));
		row(list, "训练日记14").findViewById(R.id.llayout_comment).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The comment popup must belong to the first screen's window, which is checked by
		// comparing its window token with that screen's decor view.
		assertEquals(one.getWindow().getDecorView().getWindowToken(),
				((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token);
		sendInPopup("加油");
		waitToast(R.string.send_comment_fails);
		// After the server refuses the comment, the failure toast shows and the post's comment
		// list must stay empty.
		assertTrue(gone.getCommentList().isEmpty());
		// signed out meanwhile: the comment asks for a login
		GjtcUtils.cleanData(app());
		CircleInfo post = posts(list).get(find(list, "训练日记13"));
		row(list, "训练日记13").findViewById(R.id.llayout_comment).performClick();
		sendInPopup("加油");
		assertEquals(LoginActivity.class.getName(), nextStarted(one).getComponent().getClassName());
		assertTrue(post.getCommentList().isEmpty());
		// The comment must not be reported as sent.
		assertTrue(!app().getString(R.string.send_comment_succuse).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void twoDeletesAnsweredInTurnRemoveTheirOwnPosts() throws Exception {
		signIn("13800000001");
		ListView mine = page(circle(0, 0), 0);
		waitUntil(() -> find(mine, "训练日记11") >= 0);
		View first = row(mine, "训练日记12"), second = row(mine, "训练日记11");
		// The content of the post below the second one is saved; it must still be listed once both
		// deletes have been answered.
		String next = posts(mine).get(find(mine, "训练日记11") + 1).getContent();
		// While this thread holds the store's monitor, the first delete is clicked and confirmed.
		// Any code that synchronizes on the same store has to wait until this block ends.
		synchronized (server.store) {
			first.findViewById(R.id.tv_del).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
			ShadowLooper.idleMainLooper();
		}
		// the first answer waits on the main thread while the second post is deleted
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
		second.findViewById(R.id.tv_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		waitUntil(() -> find(mine, "训练日记12") < 0 && find(mine, "训练日记11") < 0);
		assertTrue(find(mine, next) >= 0);
	}

	@Test
	public void withoutSessionTheCircleSendsToLogin() {
		CircleFragment activity = circle(0, 0);
		Intent next = nextStarted(activity);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// With no session, the screen starts login and finishes itself.
		assertTrue(activity.isFinishing());
	}
}
