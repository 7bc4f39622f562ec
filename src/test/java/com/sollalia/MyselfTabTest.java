package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.gj.test.R;
import com.sollalia.activitys.ifriend.DetailsActivity;
import com.sollalia.activitys.personal.FriendatActivity;
import com.sollalia.activitys.personal.MyOrderActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.bean.IFriendInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The myself tab on the home screen and my invites (seeded for 13800000001). */
public class MyselfTabTest extends AppTest {

	@Before
	public void signedIn() {
		signIn("13800000001");
	}

	@Test
	public void myselfTabShowsNameAndOpensOrders() {
		PersonalActivity home = start(PersonalActivity.class, null);
		click(home, R.id.btn_myself);
		ShadowLooper.idleMainLooper();
		assertEquals("张明", text(home, R.id.tv_name));
		click(home, R.id.tv_order);
		assertEquals(MyOrderActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void myActivitiesOpenDetailsWithTheirCreator() {
		FriendatActivity friends = start(FriendatActivity.class, null);
		List<Object> rows = rows(friends, 2);
		IFriendInfo mine = (IFriendInfo) rows.get(0);
		assertEquals("周末篮球赛", mine.getTitle());
		assertEquals("周日游泳", ((IFriendInfo) rows.get(1)).getTitle());
		assertEquals(2, ((IFriendInfo) rows.get(1)).getCreateBy());
		clickRow(friends, mine);
		Intent next = nextStarted(friends);
		assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("createBy", 0));
		assertNotNull(next.getStringExtra("groupId"));
	}
}
