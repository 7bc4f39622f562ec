/*
 * Writes the contact list to the "users" table of the app-private chat.db database, creating the
 * table first if needed, then closes the database.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.domain.User;

import java.util.List;

/**
 * 联系人表（聊天数据库）
 */
public class UserDao {

	public static final String TABLE_NAME = "users";

	private Context context;

	public UserDao(Context context) {
		this.context = context;
	}

	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = context.openOrCreateDatabase("chat.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (username TEXT PRIMARY KEY, nick TEXT, header TEXT)");
		// Every row is deleted first, so the table ends up holding exactly the given list; replace
		// keeps only the last of any duplicate user names.
		db.delete(TABLE_NAME, null, null);
		for (User user : contactList) {
			ContentValues values = new ContentValues();
			values.put("username", user.getUsername());
			values.put("nick", user.getNick());
			values.put("header", user.getHeader());
			db.replace(TABLE_NAME, null, values);
		}
		db.close();
	}
}
