package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroupManager;
import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.exercise.ProJectDisplayActivity;
import com.sollalia.activitys.ifriend.DetailsActivity;
import com.sollalia.activitys.ifriend.InputAddressActivity;
import com.sollalia.activitys.ifriend.InviteFriendActivity;
import com.sollalia.activitys.ifriend.ReleaseInviteActivity;
import com.sollalia.activitys.ui.AreaActivity;
import com.sollalia.bean.CityInfo;
import com.sollalia.bean.CommentInfo;
import com.sollalia.bean.ExerciseInfo;
import com.sollalia.bean.IFriendInfo;
import com.sollalia.utils.GjtcUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InviteTest extends AppTest {

	private static final String A = "13800000001", B = "13800000002";

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void login(String phone) {
		GjtcUtils.cleanData(app());
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, R.id.et_name, phone);
		type(activity, R.id.et_pwd, "123456");
		click(activity, R.id.btn_login);
		nextStarted(activity);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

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
		Intent intent = new Intent(app(), InviteFriendActivity.class).putExtra("latitude", 39.92).putExtra("longitude", 116.46);
		InviteFriendActivity activity = Robolectric.buildActivity(InviteFriendActivity.class, intent).setup().get();
		waitUntil(() -> index(list(activity), shows) >= 0);
		return activity;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listview);
	}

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
		adapter(list).getView(index(list, title), null, list).findViewById(tap).performClick();
		return Robolectric.buildActivity(DetailsActivity.class, nextStarted(activity)).setup().get();
	}

	/** the tab's view: 0 details, 1 comments, 2 members */
	private static View tab(DetailsActivity activity, int index) {
		View[] view = new View[1];
		waitUntil(() -> {
			Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index);
			return page != null && (view[0] = page.getView()) != null;
		});
		return view[0];
	}

	private static View signButton(DetailsActivity activity) {
		View button = tab(activity, 0).findViewById(R.id.btn_sign);
		waitUntil(() -> button.getVisibility() == View.VISIBLE);
		return button;
	}

	private static void waitText(View view, int id, int text) {
		waitUntil(() -> app().getString(text).equals(text(view, id)));
	}

	/** taps the project or district of that name */
	private static void pick(AdapterView<?> view, String name) {
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			Object item = view.getAdapter().getItem(i);
			if (name.equals(item instanceof ExerciseInfo ? ((ExerciseInfo) item).getProjectName() : ((CityInfo) item).getDistrict())) {
				view.performItemClick(null, i, i);
			}
		}
	}

	private static JSONObject call(String method, String path, String body, String phone) throws Exception {
		HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
			@Override
			public String getMethod() {
				return method;
			}
		};
		request.setURI(new URI(server.url() + "/sports-web/" + path));
		request.setHeader("Cookie", "JSESSIONID=" + server.store.newSession(phone) + ";");
		request.setEntity(new StringEntity(body, "utf-8"));
		return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity()));
	}

	@Test
	public void findInvitesNearestFirstBySexAndProject() {
		login(A);
		InviteFriendActivity activity = invites("一起踢足球");
		ListView list = list(activity);
		assertTrue(index(list, "周末篮球赛") < index(list, "周六打羽毛球"));
		assertTrue(index(list, "周六打羽毛球") < index(list, "一起踢足球"));
		// a man looks: the women-only invite goes
		activity.onSex(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_two).performClick();
		waitUntil(() -> index(list, "周六打羽毛球") < 0);
		assertTrue(index(list, "周末篮球赛") >= 0);
		activity.onPro(null);
		Intent pick = nextStarted(activity);
		ProJectDisplayActivity projects = Robolectric.buildActivity(ProJectDisplayActivity.class, pick).setup().get();
		pick((AdapterView<?>) projects.findViewById(R.id.gridview), "足球");
		assertEquals(1, shadowOf(projects).getResultCode());
		shadowOf(activity).receiveResult(pick, 1, shadowOf(projects).getResultIntent());
		assertEquals("足球", text(activity.getWindow().getDecorView(), R.id.tv_project));
		waitUntil(() -> titles(list).size() == 1);
		assertEquals("一起踢足球小华", titles(list).get(0));
	}

	@Test
	public void publishWithPhotoShowsInTheList() {
		login(A);
		InviteFriendActivity activity = invites("周末篮球赛");
		click(activity, R.id.tv_skip);
		Intent publish = nextStarted(activity);
		ReleaseInviteActivity release = Robolectric.buildActivity(ReleaseInviteActivity.class, publish).setup().get();
		type(release, R.id.et_title, "早上跑步");
		type(release, R.id.et_description, "绕公园两圈");
		click(release, R.id.tv_project);
		Intent pick = nextStarted(release);
		ProJectDisplayActivity projects = Robolectric.buildActivity(ProJectDisplayActivity.class, pick).setup().get();
		pick((AdapterView<?>) projects.findViewById(R.id.gridview), "篮球");
		shadowOf(release).receiveResult(pick, 1, shadowOf(projects).getResultIntent());
		click(release, R.id.tv_time);
		ShadowDialog.getLatestDialog().findViewById(R.id.datedialog_btn).performClick();
		assertEquals(16, text(release.getWindow().getDecorView(), R.id.tv_time).length());
		click(release, R.id.tv_city);
		Intent place = nextStarted(release);
		AreaActivity area = Robolectric.buildActivity(AreaActivity.class, place).setup().get();
		pick((AdapterView<?>) area.findViewById(R.id.lv_area), "朝阳区");
		Intent input = nextStarted(area);
		InputAddressActivity address = Robolectric.buildActivity(InputAddressActivity.class, input).setup().get();
		address.onSave(null);
		assertEquals(app().getString(R.string.please_entry_locale), ShadowToast.getTextOfLatestToast());
		type(address, R.id.et_locale, "朝阳公园");
		address.onSave(null);
		shadowOf(area).receiveResult(input, 2, shadowOf(address).getResultIntent());
		shadowOf(release).receiveResult(place, 2, shadowOf(area).getResultIntent());
		release.onSex(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_two).performClick();
		release.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		click(release, R.id.tv_skip);
		waitUntil(release::isFinishing);
		assertEquals(1, shadowOf(release).getResultCode());
		shadowOf(activity).receiveResult(publish, 1, null);
		ListView list = list(activity);
		waitUntil(() -> index(list, "早上跑步") >= 0);
		IFriendInfo mine = (IFriendInfo) adapter(list).getItem(index(list, "早上跑步"));
		assertEquals("北京朝阳区朝阳公园", mine.getAddress());
		assertEquals("篮球", mine.getSportName());
		assertEquals(1, mine.getSex());
		assertTrue(EMGroupManager.getInstance().getGroup(mine.getGroupId()).getMembers().contains("gj" + A));
		View details = tab(details("早上跑步", R.id.relativelayout), 0);
		waitUntil(() -> details.findViewById(R.id.imageview).getVisibility() == View.VISIBLE);
		assertEquals(app().getString(R.string.det_invite), text(details, R.id.btn_sign));
	}

	@Test
	public void signUpShowsMeInMembersThenCancel() {
		login(A);
		DetailsActivity activity = details("一起踢足球", R.id.relativelayout);
		View sign = signButton(activity);
		assertEquals(app().getString(R.string.apply), ((TextView) sign).getText().toString());
		sign.performClick();
		waitText(tab(activity, 0), R.id.btn_sign, R.string.cancel_join);
		waitUntil(() -> EMGroupManager.getInstance().getGroup("9003").getMembers().contains("gj" + A));
		click(activity, R.id.tv_nearby_circle);
		ListView members = (ListView) tab(activity, 2).findViewById(R.id.listview);
		waitUntil(() -> titles(members).size() == 2);
		assertEquals("小明", ((IFriendInfo) adapter(members).getItem(1)).getNickname());
		assertEquals(app().getString(R.string.has_join), text(adapter(members).getView(1, null, members), R.id.tv_sponsor));
		click(activity, R.id.tv_my_circle);
		sign.performClick();
		waitText(tab(activity, 0), R.id.btn_sign, R.string.apply);
		waitUntil(() -> !EMGroupManager.getInstance().getGroup("9003").getMembers().contains("gj" + A));
		assertEquals(app().getString(R.string.apply), text(signButton(details("一起踢足球", R.id.relativelayout)), R.id.btn_sign));
	}

	@Test
	public void womenOnlyInviteRefusesAMan() {
		login(A);
		signButton(details("周六打羽毛球", R.id.relativelayout)).performClick();
		waitUntil(() -> (app().getString(R.string.error_code) + 403).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void creatorRemovesAMember() throws Exception {
		login(A);
		DetailsActivity activity = details("周末篮球赛", R.id.tv_join);
		ListView members = (ListView) tab(activity, 2).findViewById(R.id.listview);
		waitUntil(() -> titles(members).size() == 2);
		View sponsor = adapter(members).getView(0, null, members), other = adapter(members).getView(1, null, members);
		assertEquals(app().getString(R.string.sponsor), text(sponsor, R.id.tv_sponsor));
		assertEquals(View.GONE, sponsor.findViewById(R.id.btn_delete).getVisibility());
		assertEquals("小华", text(other, R.id.tv_name));
		// only the creator may remove
		assertEquals(403, call("DELETE", "activity/user/remove/2", "{\"activityId\":1,\"userId\":2}", B).getInt("code"));
		other.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		waitUntil(() -> titles(members).size() == 1);
		ListView again = (ListView) tab(details("周末篮球赛", R.id.tv_join), 2).findViewById(R.id.listview);
		waitUntil(() -> titles(again).size() == 1);
		assertEquals("小明", ((IFriendInfo) adapter(again).getItem(0)).getNickname());
	}

	@Test
	public void commentShowsFirst() {
		login(B);
		View comments = tab(details("周末篮球赛", R.id.tv_comment), 1);
		ListView list = (ListView) comments.findViewById(R.id.listview);
		waitUntil(() -> titles(list).contains("我来！"));
		comments.findViewById(R.id.btn_send).performClick();
		assertEquals(app().getString(R.string.please_entry_comment), ShadowToast.getTextOfLatestToast());
		((EditText) comments.findViewById(R.id.et_send)).setText("几点集合？");
		comments.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> titles(list).size() == 2);
		assertEquals("几点集合？", titles(list).get(0));
		ListView again = (ListView) tab(details("周末篮球赛", R.id.tv_comment), 1).findViewById(R.id.listview);
		waitUntil(() -> titles(again).size() == 2);
		assertEquals("小华", ((CommentInfo) adapter(again).getItem(0)).getNickname());
		assertEquals("几点集合？", titles(again).get(0));
	}

	@Test
	public void creatorDeletesTheInvite() throws Exception {
		login(B);
		assertEquals(200, call("POST", "activity/text", new JSONObject().put("createBy", 2).put("title", "晚上打球").put("sportId", 1)
				.put("groupId", "9100").put("beginTime", "2015-06-22 19:00").put("address", "北京海淀区").toString(), B).getInt("code"));
		assertEquals(403, call("DELETE", "activity/", "{\"groupId\":\"9100\",\"createBy\":1}", A).getInt("code"));
		DetailsActivity activity = details("晚上打球", R.id.relativelayout);
		View delete = signButton(activity);
		assertEquals(app().getString(R.string.det_invite), ((TextView) delete).getText().toString());
		delete.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		waitUntil(activity::isFinishing);
		ListView list = list(invites("周末篮球赛"));
		assertEquals(-1, index(list, "晚上打球"));
	}
}
