package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.ifriend.DetailsActivity;
import com.sollalia.activitys.personal.FriendatActivity;
import com.sollalia.activitys.personal.MyOrderActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.bean.ExerciseInfo;
import com.sollalia.bean.IFriendInfo;
import com.sollalia.controller.OnRefreshListener;
import com.sollalia.utils.GjtcUtils;
import com.sollalia.view.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The myself tab on the home screen and my invites (seeded for 13800000001). */
public class MyselfTabTest extends AppTest {

	@Before
	public void signedIn() {
		// Every test here starts signed in as the account that has seeded invites.
		signIn("13800000001");
	}

	@Test
	public void myselfTabShowsNameAndOpensOrders() {
		PersonalActivity home = start(PersonalActivity.class, null);
		click(home, R.id.btn_myself);
		// The tab's content is filled only after the main looper runs.
		ShadowLooper.idleMainLooper();
		assertEquals("张明", text(home, R.id.tv_name));
		click(home, R.id.tv_order);
		assertEquals(MyOrderActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void myActivitiesOpenDetailsWithTheirCreator() {
		FriendatActivity friends = start(FriendatActivity.class, null);
		// Waits for the two seeded invites, in server order.
		List<Object> rows = rows(friends, 2);
		IFriendInfo mine = (IFriendInfo) rows.get(0);
		assertEquals("周末篮球赛", mine.getTitle());
		assertEquals("周日游泳", ((IFriendInfo) rows.get(1)).getTitle());
		// The rows have different creators, so the createBy extra shows which row was opened.
		assertEquals(2, ((IFriendInfo) rows.get(1)).getCreateBy());
		clickRow(friends, mine);
		Intent next = nextStarted(friends);
		assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("createBy", 0));
		assertNotNull(next.getStringExtra("groupId"));
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void myActivityListsSkipNoPageAndKeepTheirAdapters() throws Exception {
		FriendatActivity friends = start(FriendatActivity.class, null);
		rows(friends, 2);
		settle();
		// The same checks run on each of the pager's two lists.
		for (int i = 0; i < 2; i++) {
			Fragment page = page(friends, R.id.view_pager, i);
			RefreshListView list = (RefreshListView) page.getView().findViewById(R.id.listview);
			ListAdapter rows = adapter(list);
			// Kept by identity: after a fresh first page the row is a new object, even with the
			// same content.
			Object first = rows.getItem(0);
			// a refresh the server doesn't answer and a pull-up offline: the next pull-up asks for the first page again
			ShadowToast.reset();
			// The failed refresh must not move the list's page; the offline pull-up must not count
			// as loaded.
			serverDown(() -> {
				((OnRefreshListener) page).onDownPullRefresh();
				waitToast(R.string.service_error);
			});
			offline(() -> {
				loadMore(list);
				waitToast(R.string.open_the_network);
			});
			loadMore(list);
			// The pull-up after the failures has replaced the first row, so the first page was
			// asked for again rather than skipped.
			waitUntil(() -> rows.getItem(0) != first);
			// the next page is empty: the same list says all is loaded
			loadMore(list);
			TextView footer = (TextView) list.findViewById(R.id.loadmore_text);
			waitUntil(() -> app().getString(R.string.loading_complete).equals(footer.getText().toString()));
			// Paging and the end-of-list state reuse the adapter; a new adapter would break views
			// holding the old one.
			assertSame(rows, adapter(list));
		}
	}

	@Test
	public void myActivitiesAnsweredOrRefreshedAfterLeavingAreDropped() {
		// Built here rather than started, to keep the controller for tearing the screen down.
		ActivityController<FriendatActivity> shown = Robolectric.buildActivity(FriendatActivity.class).setup();
		rows(shown.get(), 2);
		settle();
		// both lists are pulled down and the screen left within the refresh's delay
		((OnRefreshListener) page(shown.get(), R.id.view_pager, 0)).onDownPullRefresh();
		((OnRefreshListener) page(shown.get(), R.id.view_pager, 1)).onDownPullRefresh();
		// Destroyed before the refreshes' delay ends; settle() then runs them against the gone
		// screen. The test passes if nothing throws.
		shown.pause().stop().destroy();
		settle();
		// the session has ended: both lists are answered 401 once the screen is gone
		GjtcUtils.cleanData(app());
		// Holding the store while the screen is built and destroyed keeps the 401 answers from
		// arriving until it is gone.
		synchronized (server.store) {
			Robolectric.buildActivity(FriendatActivity.class).setup().pause().stop().destroy();
		}
		settle();
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void myOrdersRefreshInTheSameListSkipNoPageAndEmptyWhenNoneAreLeft() throws Exception {
		// Creates one unpaid order for course 1, so the list starts with a single row.
		apply(1);
		MyOrderActivity orders = start(MyOrderActivity.class, null);
		RefreshListView list = (RefreshListView) orders.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && adapter(list).getCount() == 1);
		settle();
		ListAdapter rows = adapter(list);
		// Marks the order just made as paid; the refresh should show status "1" in the same
		// adapter.
		server.pay.setPaid(server.pay.lastTrade());
		orders.onDownPullRefresh();
		waitUntil(() -> "1".equals(((ExerciseInfo) rows.getItem(0)).getOrderStatus()));
		assertSame(rows, adapter(list));
		// a refresh the server doesn't answer and a pull-up offline: the next pull-up asks for the first page again
		serverDown(() -> {
			orders.onDownPullRefresh();
			waitToast(R.string.service_error);
		});
		offline(() -> {
			loadMore(list);
			waitToast(R.string.open_the_network);
		});
		// Taken after the failed refresh and pull-up, so only the following pull-up can replace
		// it.
		Object first = rows.getItem(0);
		loadMore(list);
		waitUntil(() -> rows.getItem(0) != first);
		// an account without orders: the refresh empties the list
		signIn("13800000002");
		orders.onDownPullRefresh();
		waitUntil(() -> rows.getCount() == 0);
	}
}
