/*
 * Robolectric tests of the venue screens: the venue list and its area filter, pull-to-refresh, the
 * details screen, booking slots, two users contending for one slot, and paging after failures. The
 * helpers start an activity with the extras it reads, then wait until its asynchronous load has
 * filled the view the test checks, since the data arrives after start returns. Back-end state
 * outlives a single screen within a test: a favourite is seen again on a fresh details screen, and
 * booked slots are missing when the venue is reopened.
 */
package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.venue.VenueActivity;
import com.sollalia.activitys.venue.VenueDetailsActivity;
import com.sollalia.activitys.venue.VenueIdtActivity;
import com.sollalia.activitys.venue.VenueReserveActivity;
import com.sollalia.bean.VenueInfo;
import com.sollalia.view.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


public class VenueTest extends AppTest {

	@Before
	public void signedIn() {
		// Runs before each test, so every screen opens as this signed-in account.
		signIn("13800000001");
	}

	/**
	 * An empty title means the venue has not loaded yet, so waiting on it keeps callers from
	 * reading blank fields.
	 */
	private static VenueDetailsActivity details(int id) {
		VenueDetailsActivity activity = start(VenueDetailsActivity.class, new Intent().putExtra("id", id));
		waitUntil(() -> !text(activity, R.id.tv_title).isEmpty());
		return activity;
	}

	/**
	 * The wait is met only when the grid holds exactly free slots, so callers must pass the count
	 * the back end offers for that venue.
	 */
	private static VenueReserveActivity reserve(int venueId, int free) {
		VenueReserveActivity activity = start(VenueReserveActivity.class,
				new Intent().putExtra("venueName", "场馆").putExtra("venueId", venueId));
		AdapterView<?> seats = (AdapterView<?>) activity.findViewById(R.id.gridview);
		waitUntil(() -> seats.getAdapter().getCount() == free);
		return activity;
	}

	/** The venue list seen from (31.2, 121.5), once it shows all five venues. */
	private static VenueActivity venues() {
		VenueActivity activity = start(VenueActivity.class,
				new Intent().putExtra("latitude", 31.2).putExtra("longitude", 121.5));
		waitUntil(() -> ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount() == 5);
		return activity;
	}

	/**
	 * Clicks with no row view, passing the position as both position and id.
	 */
	private static void pick(Activity activity, int position) {
		AdapterView<?> seats = (AdapterView<?>) activity.findViewById(R.id.gridview);
		seats.performItemClick(null, position, position);
	}

	@Test
	public void listIsNearestFirstAndAreaFilterOpensDetails() {
		VenueActivity activity = venues();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// getItem goes through the header-wrapping adapter, where headers come first; the nearest
		// venue is expected right after them, at position 1.
		assertEquals("浦东游泳中心", ((VenueInfo) rows.getItem(1)).getVenueName());
		activity.onArea(null);
		View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView areas = (ListView) popup.findViewById(R.id.lv_area);
		areas.performItemClick(null, 1, 1);
		assertEquals("海淀区", text(activity, R.id.tv_area));
		waitUntil(() -> list.getAdapter().getCount() == 3);
		// Builds the first venue's row from the wrapped adapter, which has no header offset, and
		// clicks it as a user would.
		rows.getWrappedAdapter().getView(0, null, list).findViewById(R.id.relativelayout).performClick();
		Intent next = nextStarted(activity);
		assertEquals(VenueDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("id", 0));
	}

	@Test
	public void pullingDownFromARowRefreshes() {
		VenueActivity activity = venues();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// Lays out the rows so that the child below has a real size and position to aim the
		// touches at.
		ShadowLooper.idleMainLooper();
		View row = list.getChildAt(1);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// Eleven events 10 ms apart: DOWN at i = 0, MOVE for 1 to 9, UP at 10, each 20 px lower,
		// for a 200 px drag down over 100 ms that starts on a row rather than on the header.
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, x, y + i * 20, 0));
		}
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_listview_header_state).getVisibility());
	}

	@Test
	public void detailsShowPhoneKeepFavouriteAndOpenIntroduction() {
		VenueDetailsActivity activity = details(2);
		// Venue 2 answers reserve with a dialog showing its phone number, while venue 1 in the
		// next test opens the booking screen instead.
		activity.onReserve(null);
		assertEquals("010-65000002", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_text)).getText().toString());
		click(activity, R.id.iv_collection);
		waitToast(R.string.collection_succuc_tips);
		// A second details screen for the same venue reloads from the back end, so its heart
		// drawable proves the favourite was kept.
		ImageView heart = (ImageView) details(2).findViewById(R.id.iv_collection);
		assertEquals(R.drawable.n_heart_del, Shadows.shadowOf(heart.getDrawable()).getCreatedFromResId());
		click(activity, R.id.tv_introduction);
		Intent next = nextStarted(activity);
		Activity idt = start(VenueIdtActivity.class, next);
		assertEquals("室内游泳池，电话预约。", text(idt, R.id.tv_venue_content).trim());
	}

	@Test
	public void bookingChosenSlotsTotalsTheirPricesAndTakesThem() {
		VenueDetailsActivity activity = details(1);
		activity.onReserve(null);
		Intent next = nextStarted(activity);
		assertEquals(1, next.getIntExtra("venueId", 0));
		VenueReserveActivity reserve = start(VenueReserveActivity.class, next);
		waitUntil(() -> ((AdapterView<?>) reserve.findViewById(R.id.gridview)).getAdapter().getCount() == 4);
		pick(reserve, 0);
		pick(reserve, 2);
		// The two chosen slots' prices add up to 70.0.
		assertEquals("合计：￥70.0", text(reserve, R.id.tv_total_price));
		// Lets the grid redraw so the chosen slot's activated state can be read.
		ShadowLooper.idleMainLooper();
		assertTrue(((AdapterView<?>) reserve.findViewById(R.id.gridview)).getChildAt(2).isActivated());
		reserve.onOrder(null);
		assertEquals("海淀游泳馆", text(reserve, R.id.tv_venue));
		reserve.onSubmit(null);
		waitUntil(reserve::isFinishing);
		assertEquals(reserve.getString(R.string.submit_succes), ShadowToast.getTextOfLatestToast());
		// Venue 1 offered 4 slots and 2 were just booked, so reopening it must show exactly 2.
		reserve(1, 2);
	}

	@Test
	public void slotBookedMeanwhileIsRefused() {
		VenueReserveActivity first = reserve(3, 2);
		VenueReserveActivity second = reserve(3, 2);
		// Ordering with no slot picked is refused with a toast.
		second.onOrder(null);
		assertEquals(second.getString(R.string.please_check_venue_num), ShadowToast.getTextOfLatestToast());
		pick(first, 1);
		pick(second, 1);
		first.onOrder(null);
		first.onSubmit(null);
		// Both screens hold slot 1; the first booking must finish before the second submits, so
		// the second meets a slot already taken.
		waitUntil(first::isFinishing);
		second.onOrder(null);
		second.onSubmit(null);
		// The refusal comes back asynchronously, so the toast text is awaited rather than read at
		// once.
		waitUntil(() -> "场次已被预订".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(second.isFinishing());
	}

	@Test
	public void failedOrOfflineLoadMoreSkipsNoPage() throws Exception {
		VenueActivity activity = venues();
		RefreshListView list = (RefreshListView) activity.findViewById(R.id.listview);
		serverDown(() -> {
			activity.onArea(null);
			View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			((ListView) popup.findViewById(R.id.lv_area)).performItemClick(null, 1, 1);
			waitToast(R.string.service_error);
		});
		// The failed filter load leaves 2 entries on the wrapping adapter, one fewer than the 3
		// that the loaded first page of 海淀区 gave in the filter test.
		assertEquals(2, list.getAdapter().getCount());
		offline(() -> {
			loadMore(list);
			waitToast(R.string.open_the_network);
		});
		// Neither failure may advance the page: this load must still bring the first page of 海淀区,
		// whose first venue has id 1, as in the filter test.
		loadMore(list);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals(1, ((VenueInfo) list.getAdapter().getItem(1)).getId());
	}
}
