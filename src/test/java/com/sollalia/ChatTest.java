/*
 * Exercises the chat screens: the news tab's conversation and contact pages, adding contacts,
 * sending texts, the blacklist, and a group chat page inside the details screen. Tests sign in
 * through the login screen with signIn or log straight into the chat SDK with emLogin, then seed
 * messages with ChatActivity.sendText before opening screens. The helpers find a page of the news
 * pager and read a row's text by building its view from the adapter.
 */
package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.AddContactActivity;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.activity.BlacklistActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.gj.test.R;
import com.sollalia.activitys.ifriend.DetailsActivity;
import com.sollalia.activitys.ui.PersonalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

public class ChatTest extends AppTest {

	/**
	 * Chat user names of the two accounts, each the login number with a gj prefix.
	 */
	private static final String ME = "gj13800000001", FRIEND = "gj13800000002";

	/** Logs 13800000001 in through the login screen and opens the news tab of the home screen. */
	private ActivityController<PersonalActivity> newsTab() {
		// signIn returns the intent the login screen starts; that intent builds the home screen,
		// and setup brings it to resumed.
		ActivityController<PersonalActivity> home = Robolectric.buildActivity(PersonalActivity.class, signIn("13800000001")).setup();
		click(home.get(), R.id.rly_news);
		ShadowLooper.idleMainLooper();
		return home;
	}

	/** The news tab's conversation list (the page with the error item) or its contact list. */
	private static ListView page(PersonalActivity home, boolean history) {
		// Pages are told apart by the error item: the conversation page has it and the contact
		// page does not.
		ViewGroup pager = (ViewGroup) home.findViewById(R.id.view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if ((page.findViewById(R.id.rl_error_item) != null) == history) {
				return (ListView) page.findViewById(R.id.list);
			}
		}
		return null;
	}

	private static String text(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter instead of reading one on screen, so it works
		// before the list is laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static void emLogin(String username) {
		// The callbacks ignore the outcome; later steps only need the SDK logged in as this user.
		EMChatManager.getInstance().login(username, "", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	@Test
	public void newsTabShowsReceivedConversationFirst() {
		// Sends as FRIEND to ME before ME signs in, so the conversation shows as received and
		// unread.
		emLogin(FRIEND);
		ChatActivity.sendText("晚上跑步吗", false, ME);
		PersonalActivity home = newsTab().get();
		ListView history = page(home, true);
		assertEquals("晚上跑步吗", text(history, 0, R.id.message));
		assertEquals(FRIEND, text(history, 0, R.id.name));
		assertEquals("1", text(history, 0, R.id.unread_msg_number));
		history.performItemClick(null, 0, 0);
		// Tapping the row opens a chat with the friend, passed as the userId extra.
		assertEquals(FRIEND, nextStarted(home).getStringExtra("userId"));
	}

	@Test
	public void addContactFindsUserAndAddsThem() {
		ActivityController<PersonalActivity> home = newsTab();
		click(home.get(), R.id.iv_new_contact);
		AddContactActivity add = start(AddContactActivity.class, nextStarted(home.get()));
		type(add, R.id.edit_note, "小华");
		click(add, R.id.search);
		waitUntil(() -> add.findViewById(R.id.ll_user).getVisibility() == View.VISIBLE);
		assertEquals("小华", text(add, R.id.name));
		click(add, R.id.indicator);
		// Waits until the contact is in the app's contact map; pausing and resuming then makes the
		// home screen reload its pages.
		waitUntil(() -> GjtcApp.getInstance().getContactList().containsKey(FRIEND));
		home.pause().resume();
		ListView contacts = page(home.get(), false);
		assertEquals("小华", text(contacts, 0, R.id.name));
	}

	@Test
	public void addingMyselfIsRefused() {
		ActivityController<PersonalActivity> home = newsTab();
		click(home.get(), R.id.iv_new_contact);
		AddContactActivity add = start(AddContactActivity.class, nextStarted(home.get()));
		type(add, R.id.edit_note, "13800000001");
		click(add, R.id.search);
		waitUntil(() -> add.findViewById(R.id.ll_user).getVisibility() == View.VISIBLE);
		click(add, R.id.indicator);
		// The alert is an activity of its own, started by the add screen.
		AlertDialog alert = start(AlertDialog.class, nextStarted(add));
		assertEquals(add.getString(R.string.not_add_myself), text(alert, R.id.alert_message));
	}

	@Test
	public void sentTextShowsInChatAndConversationList() {
		ActivityController<PersonalActivity> home = newsTab();
		Intent intent = new Intent(home.get(), ChatActivity.class).putExtra("userId", FRIEND);
		ChatActivity chat = start(ChatActivity.class, intent);
		type(chat, R.id.et_sendmessage, "明天一起打球");
		click(chat, R.id.btn_send);
		ListView messages = (ListView) chat.findViewById(R.id.list);
		// The sent text is the last row, and the input box is empty after sending.
		assertEquals("明天一起打球", text(messages, messages.getAdapter().getCount() - 1, R.id.tv_chatcontent));
		assertEquals("", text(chat, R.id.et_sendmessage));
		home.pause().resume();
		ListView history = page(home.get(), true);
		assertEquals("明天一起打球", text(history, 0, R.id.message));
		assertEquals(FRIEND, text(history, 0, R.id.name));
	}

	@Test
	public void blacklistTakesUserOff() throws Exception {
		emLogin(ME);
		// Seeds the blacklist through the SDK, so the screen has a row to remove.
		EMContactManager.getInstance().saveBlackList(Arrays.asList("gj13900000009"));
		BlacklistActivity black = start(BlacklistActivity.class, null);
		ListView list = (ListView) black.findViewById(R.id.list);
		int position = EMContactManager.getInstance().getBlackListUsernames().indexOf("gj13900000009");
		assertEquals("gj13900000009", list.getAdapter().getItem(position));
		// Instead of a long press, a menu item is built that reports the row's position as its
		// context info.
		black.onContextItemSelected(new RoboMenuItem(R.id.remove) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
		// Waits for the count to fall to the removed row's position, which happens when that row
		// was the last one.
		waitUntil(() -> list.getAdapter().getCount() == position);
		assertFalse(EMContactManager.getInstance().getBlackListUsernames().contains("gj13900000009"));
	}

	@Test
	public void inviteGroupTabShowsAndSendsGroupConversation() throws Exception {
		signIn("13800000001");
		// Creates a public group as the signed-in user and posts one text to it before the details
		// screen opens.
		String groupId = EMGroupManager.getInstance().createPublicGroup("周六篮球", "", null, false).getGroupId();
		ChatActivity.sendText("八点集合", true, groupId);
		Intent intent = new Intent().putExtra("id", 1).putExtra("groupId", groupId).putExtra("createBy", 1);
		DetailsActivity details = start(DetailsActivity.class, intent);
		click(details, R.id.tv_group);
		// page waits until the fragment tagged for index 3 of the pager exists and has a view.
		View group = page(details, R.id.view_pager, 3).getView();
		ListView messages = (ListView) group.findViewById(R.id.list);
		assertEquals("八点集合", text(messages, 0, R.id.tv_chatcontent));
		((TextView) group.findViewById(R.id.et_sendmessage)).setText("收到");
		group.findViewById(R.id.btn_send).performClick();
		// The seeded text plus the reply just sent.
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("收到", text(messages, 1, R.id.tv_chatcontent));
	}
}
