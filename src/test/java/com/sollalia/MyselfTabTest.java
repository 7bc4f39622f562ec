package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.ifriend.DetailsActivity;
import com.sollalia.activitys.personal.FriendatActivity;
import com.sollalia.activitys.personal.MyOrderActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.bean.IFriendInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The myself tab on the home screen and my invites (seeded for 13800000001). */
public class MyselfTabTest extends AppTest {

	@Before
	public void signIn() {
		PersonalTest.signIn("13800000001");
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
	public void myActivitiesOpenDetailsWithTheirCreator() {
		FriendatActivity friends = Robolectric.buildActivity(FriendatActivity.class).setup().get();
		List<Object> rows = PersonalTest.rows(friends, 2);
		IFriendInfo mine = (IFriendInfo) rows.get(0);
		assertEquals("周末篮球赛", mine.getTitle());
		assertEquals("周日游泳", ((IFriendInfo) rows.get(1)).getTitle());
		assertEquals(2, ((IFriendInfo) rows.get(1)).getCreateBy());
		PersonalTest.clickRow(friends, mine);
		Intent next = nextStarted(friends);
		assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("createBy", 0));
		assertNotNull(next.getStringExtra("groupId"));
	}
}
