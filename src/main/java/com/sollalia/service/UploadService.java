/*
 * Each start command collects the current user's records marked 1 from the content provider, turns
 * each row into a JSON object, and posts them together in one request. The reply comes back
 * asynchronously to UploadHandler, which calls GjtcTestContract.updateValueDatabase only when the
 * reply's code field is 200.
 */
package com.sollalia.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.sollalia.asynchttp.HttpConnection;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.provider.GjtcTestContract.Columns;
import com.sollalia.utils.GjtcConstant;
import com.sollalia.utils.GjtcUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传尚未上传的运动记录（mark 为 1），成功后标记为已上传
 */
public class UploadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		upload();
		// START_STICKY asks the system to recreate the service after it is killed, and each new
		// start command runs a fresh upload.
		return START_STICKY;
	}

	private void upload() {
		try {
			String userName = GjtcUtils.getPreUser(this).getUsername();
			JSONArray records = new JSONArray();
			// Only rows with mark "1" that belong to this user are selected. Both values are
			// passed as bound arguments rather than joined into the text.
			Cursor cursor = getContentResolver().query(GjtcTestContract.EXERCISE_RECORD_URI,
					GjtcTestContract.EXERCISE_RECORDPROJECTION, Columns.mark + "=? AND " + Columns.UserName + "=?",
					new String[] { "1", userName }, null);
			while (cursor.moveToNext()) {
				JSONObject record = new JSONObject();
				record.put("sportId", cursor.getInt(cursor.getColumnIndex(Columns.sportId)));
				record.put("name", cursor.getString(cursor.getColumnIndex(Columns.name)));
				record.put("startingTime", cursor.getString(cursor.getColumnIndex(Columns.startingTime)));
				// length is read as a string, while number is read as an int, so the JSON types
				// follow the column getters.
				record.put("length", cursor.getString(cursor.getColumnIndex(Columns.length)));
				record.put("number", cursor.getInt(cursor.getColumnIndex(Columns.number)));
				records.put(record);
			}
			cursor.close();
			// An empty result sends no request.
			if (records.length() > 0) {
				JSONObject body = new JSONObject().put("username", userName).put("records", records);
				// post returns before the reply arrives; the result comes back through the handler
				// as a message.
				new HttpConnection(new UploadHandler()).post(GjtcConstant.HOST + GjtcConstant.URL_RECORD_ADD,
						body.toString(), null, this);
			}
		} catch (Exception e) {
			// Any exception from the query, the JSON building or the post is printed and this run
			// ends. Nothing here marks the rows, so the same rows are picked up on the next start.
			e.printStackTrace();
		}
	}

	/**
	 * The handler is created inside onStartCommand, which runs on the main thread, so replies are
	 * handled there.
	 */
	public class UploadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HttpConnection.JSON_SUCCEED) {
				try {
					// A reply that parses but has a code other than 200 changes nothing. A reply
					// that fails to parse is only printed.
					if (new JSONObject(msg.obj.toString()).getInt("code") == 200) {
						GjtcTestContract.updateValueDatabase(UploadService.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
