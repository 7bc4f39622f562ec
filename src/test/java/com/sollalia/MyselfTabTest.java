package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.ifriend.DetailsActivity;
import com.sollalia.activitys.personal.FriendatActivity;
import com.sollalia.activitys.personal.MyCollectionFragment;
import com.sollalia.activitys.personal.MyOrderActivity;
import com.sollalia.activitys.personal.OrderDetailsActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.activitys.venue.VenueDetailsActivity;
import com.sollalia.bean.ExerciseInfo;
import com.sollalia.bean.IFriendInfo;
import com.sollalia.bean.VenueInfo;
import com.sollalia.view.RefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The myself tab's lists: orders and a refund, favourites, my activities (seeded for 13800000001; a venue is favourited on its screen). */
public class MyselfTabTest extends AppTest {

	@Before
	public void signIn() {
		PersonalTest.signIn("13800000001");
	}

	/** the rows of every list the screen shows, once each list has some */
	private static List<Object> rows(Activity activity, int lists) {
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
	private static void clickRow(Activity activity, Object item) {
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

	@Test
	public void myselfTabShowsNameAndOpensOrders() {
		PersonalActivity home = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		click(home, R.id.btn_myself);
		ShadowLooper.idleMainLooper();
		assertEquals("张明", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
		click(home, R.id.tv_order);
		assertEquals(MyOrderActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void paidOrderIsRefundedFromItsDetails() throws Exception {
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		List<Object> rows = rows(orders, 1);
		assertEquals(3, rows.size());
		ExerciseInfo paid = (ExerciseInfo) rows.get(2);
		assertEquals("篮球入门班", paid.getProjectName());
		assertEquals("1", paid.getOrderStatus());
		clickRow(orders, paid);
		Intent next = nextStarted(orders);
		assertEquals(1, next.getIntExtra("orderId", 0));
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, next).setup().get();
		TextView apply = (TextView) details.findViewById(R.id.btn_apply);
		waitUntil(() -> details.getString(R.string.reimburse).equals(apply.getText().toString()));
		apply.performClick();
		waitUntil(() -> "待退款中".equals(apply.getText().toString()));
		JSONObject order = server.store.orders.get(0);
		assertEquals("3", order.getString("orderStatus"));
	}

	@Test
	public void favouritesShowCoursesVenuesAndCoaches() {
		VenueDetailsActivity venue = Robolectric.buildActivity(VenueDetailsActivity.class, new Intent().putExtra("id", 2)).setup().get();
		waitUntil(() -> !((TextView) venue.findViewById(R.id.tv_title)).getText().toString().isEmpty());
		click(venue, R.id.iv_collection);
		waitUntil(() -> venue.getString(R.string.collection_succuc_tips).equals(ShadowToast.getTextOfLatestToast()));
		MyCollectionFragment collection = Robolectric.buildActivity(MyCollectionFragment.class).setup().get();
		rows(collection, 2);
		click(collection, R.id.tv_train_name);
		List<Object> rows = rows(collection, 3);
		assertEquals("篮球入门班", ((ExerciseInfo) rows.get(0)).getProjectName());
		assertEquals("朝阳体育馆", ((VenueInfo) rows.get(1)).getVenueName());
		assertEquals("王教练", ((ExerciseInfo) rows.get(2)).getProjectName());
		assertEquals(2, ((ExerciseInfo) rows.get(2)).getSportList().size());
	}

	@Test
	public void myActivitiesOpenDetailsWithTheirCreator() {
		FriendatActivity friends = Robolectric.buildActivity(FriendatActivity.class).setup().get();
		List<Object> rows = rows(friends, 2);
		IFriendInfo mine = (IFriendInfo) rows.get(0);
		assertEquals("周末打篮球", mine.getTitle());
		assertEquals("一起踢足球", ((IFriendInfo) rows.get(1)).getTitle());
		assertEquals(2, ((IFriendInfo) rows.get(1)).getCreateBy());
		clickRow(friends, mine);
		Intent next = nextStarted(friends);
		assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("createBy", 0));
		assertNotNull(next.getStringExtra("groupId"));
	}
}
