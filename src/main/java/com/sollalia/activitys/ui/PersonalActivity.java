/*
 * Main tabbed screen with four tabs, each made of a container view and a button paired by index in
 * TABS and BUTTONS. A click on either one shows that index through showTab. showTab creates a
 * tab's fragment on its first display and afterwards only hides and shows fragments, so each
 * fragment keeps its state while the activity lives. A broadcast with action
 * "action_exit_personal_activity" finishes the activity. The static instance field points at the
 * live activity between onCreate and onDestroy.
 */
package com.sollalia.activitys.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.activity.InformationFragment;
import com.gj.test.R;
import com.sollalia.activitys.personal.PersonalFragment;
import com.sollalia.utils.GjtcUtils;

/**
 * 主界面：健康数据、消息、发现、我的 四个标签
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {

	public static PersonalActivity instance;

	/**
	 * TABS and BUTTONS must keep the same length and order, because index i of each belongs to the
	 * same tab, and fragments is sized from TABS.
	 */
	private static final int[] TABS = { R.id.rly_health_data, R.id.rly_news, R.id.rly_discover, R.id.rly_myself };
	private static final int[] BUTTONS = { R.id.btn_health_data, R.id.btn_news, R.id.btn_discover, R.id.btn_myself };
	private Fragment[] fragments = new Fragment[TABS.length];
	/**
	 * -1 means no tab is shown yet, so the first showTab(0) has nothing to hide and is not skipped
	 * as a repeat.
	 */
	private int currentTab = -1;

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_activity);
		instance = this;
		GjtcUtils.setStatusBar(this, getResources().getColor(R.color.title_color));
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setOnClickListener(this);
			findViewById(BUTTONS[i]).setOnClickListener(this);
		}
		// Registered as not exported, so broadcasts from other apps are not delivered to it; it is
		// unregistered in onDestroy.
		registerReceiver(exitReceiver, new IntentFilter("action_exit_personal_activity"), Context.RECEIVER_NOT_EXPORTED);
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			if (v.getId() == TABS[i] || v.getId() == BUTTONS[i]) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		// Re-selecting the visible tab returns early, so no transaction is built or committed.
		if (index == currentTab) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0 && fragments[currentTab] != null) {
			transaction.hide(fragments[currentTab]);
		}
		// On the first visit the fragment comes from newTabFragment and is added to
		// fragmento_layout; on later visits the existing instance is only shown.
		if (fragments[index] == null) {
			fragments[index] = newTabFragment(TABS[index]);
			transaction.add(R.id.fragmento_layout, fragments[index]);
		} else {
			transaction.show(fragments[index]);
		}
		transaction.commit();
		// Only the button at index is marked selected, so its selector shows the active state and
		// the other three show the normal one.
		for (int i = 0; i < BUTTONS.length; i++) {
			findViewById(BUTTONS[i]).setSelected(i == index);
		}
		currentTab = index;
	}

	/**
	 * 每个标签的界面
	 */
	private Fragment newTabFragment(int tab) {
		switch (tab) {
		case R.id.rly_health_data:
			return new MyselfFragment();
		case R.id.rly_news:
			return new InformationFragment();
		case R.id.rly_discover:
			return new DiscoverFragment();
		case R.id.rly_myself:
			return new PersonalFragment();
		default:
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		// The static reference is cleared only if it still points here, so a newer instance
		// created before this one is destroyed keeps its reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
