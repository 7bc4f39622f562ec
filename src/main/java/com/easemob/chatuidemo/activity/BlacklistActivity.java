/*
 * Lists the chat SDK's blacklisted users by display name and lets a long press remove one. The
 * blacklist field and the adapter are filled in the same sorted order, so a list position indexes
 * both. removeOutBlacklist calls the SDK on a worker thread with the name at that position. Only
 * on success does it remove the same position from both lists on the UI thread.
 */
package com.easemob.chatuidemo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.gj.test.R;
import com.sollalia.utils.GjtcUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 黑名单：长按移出
 */
public class BlacklistActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Sorted user names; index i matches row i of the adapter, which shows ChatActivity.getNick
	 * for the same name.
	 */
	private List<String> blacklist;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		GjtcUtils.setStatusBar(this, getResources().getColor(R.color.title_color));
		TextView titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText(R.string.blacklist);
		listView = (ListView) findViewById(R.id.list);
		blacklist = EMContactManager.getInstance().getBlackListUsernames();
		// Sorted in place before the adapter is filled, so both lists share one order.
		Collections.sort(blacklist);
		adapter = new ArrayAdapter<String>(this, R.layout.row_contact, R.id.name, new ArrayList<String>());
		for (String username : blacklist) {
			adapter.add(ChatActivity.getNick(username));
		}
		listView.setAdapter(adapter);
		// A long press on a row opens the context menu built from remove_from_blacklist.
		registerForContextMenu(listView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.remove_from_blacklist, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.remove) {
			// The menu info gives the pressed row's position, which doubles as the index into
			// blacklist.
			removeOutBlacklist(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 把用户移出黑名单
	 */
	private void removeOutBlacklist(final int position) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.Is_unblock));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// The local lists are changed only after this call returns without throwing;
					// on failure the row stays and a toast is shown.
					EMContactManager.getInstance().deleteUserFromBlackList(blacklist.get(position));
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							// Both lists lose the same index, so they stay aligned; for example,
							// removing row 1 of [a, b, c] leaves [a, c] in each.
							blacklist.remove(position);
							adapter.remove(adapter.getItem(position));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(getApplicationContext(), R.string.Removed_from_the_failure, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	public void onBack(View view) {
		finish();
	}
}
