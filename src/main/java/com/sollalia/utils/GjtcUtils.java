/*
 * Static helpers for an Android app that validate input, format and parse times, and read and
 * write several private SharedPreferences files. Each preference file has its own group of save,
 * get, check and clear methods, and each check method tests a single key that marks the file as
 * present. The clear methods call their matching check method first, and cleanData chains several
 * of them with content-provider deletes to wipe locally held account data. The time helpers are
 * meant to be combined: "H:M:S" strings are summed or converted to seconds, turned back into
 * "HH:MM:SS", and then shown by getShowTime as decimal hours.
 */
package com.sollalia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.bean.PlanInfo;
import com.sollalia.bean.RecordInfo;
import com.sollalia.bean.SeatMo;
import com.sollalia.bean.UserInfo;
import com.sollalia.bean.VenueInfo;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.service.DataChangeReceiver;
import com.sollalia.view.SystemBarTintManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static and keep no state between calls; every persisted value lives in the named
 * SharedPreferences files.
 */
public class GjtcUtils {
	private static final String TAG = "GjtcUtils";
	private static final boolean DEBUG = false;
	

	/**
	 * Unlike TextUtils.isEmpty, this trims first, so null, "" and "   " all count as empty.
	 */
	public static boolean isEmpty(String s) {
		if (s == null || "".equals(s.trim()))
			return true;
		return false;
	}

	// 判断手机号码是否合法
	public static boolean isPhoneNumber(String phoneNumber) {
		boolean isValid = false;
		if (phoneNumber.equals("")) {
			return isValid;
		} else if (null == phoneNumber) {
			return isValid;
		}
		// Any Latin letter anywhere in the input rejects it at once, before the stricter digit
		// pattern runs.
		Pattern pw = Pattern.compile("[a-zA-Z]");
		Matcher matcherw = pw.matcher(phoneNumber);
		if (matcherw.find()) {
			return isValid;
		}
		// Accepts exactly 11 digits: "13" plus any digit, "15" plus any digit except 4, or "18"
		// plus 0 or 5 to 9, then eight more digits; e.g. "13812345678" passes and "15412345678"
		// fails.
		String expression = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		CharSequence inputStr = phoneNumber;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 判断邮箱的合法
	 * 
	 * @param username
	 * @return
	 */
	public static boolean isEmail(String username) {
		boolean result = false;

		if (username.equals("")) {
			return result;
		}
		// 判断邮箱
		if (null == username) {
			return result;
		}
		Pattern p1 = Pattern.compile("@");
		Matcher match1 = p1.matcher(username);
		if (!match1.find()) {
			return result;
		}
		p1 = Pattern.compile("\\.");
		match1 = p1.matcher(username);
		if (!match1.find()) {
			return result;
		}
		// The '@' and '.' checks above only rule out input early. This pattern decides the result,
		// and it needs a top-level domain of at least two letters. Each repeat of the name before
		// '@' takes exactly one letter or digit, so a long name that fails is not retried in every
		// split.
		String expression = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		CharSequence inputStr = username;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			result = true;
		}
		return result;
	}

	// 获取窗口的大小
	public static Size getWindow(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return new Size(wm.getDefaultDisplay().getWidth(), wm
				.getDefaultDisplay().getHeight());
	}

	/**
	 * Map 转成 String
	 * 
	 * @param param
	 * @return
	 */
	public static String encodeUrl(Map<String, String> param) {
		// A null map gives an empty query string rather than an exception.
		if (param == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		Set<String> keys = param.keySet();
		for (String key : keys) {
			String value = param.get(key);
			// Entries whose value is null or empty are dropped entirely, key included, and "&" is
			// written only between kept entries; {a="1", b="", c="x y"} gives "a=1&c=x+y", in the
			// map's own key order.
			if (!TextUtils.isEmpty(value)) {
				if (first)
					first = false;
				else
					sb.append("&");
				// UTF-8 must be supported by every Java platform, so this catch is not expected to
				// run.
				try {
					sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
							.append(URLEncoder.encode(param.get(key), "UTF-8"));
				} catch (UnsupportedEncodingException e) {

				}
			}
		}
		return sb.toString();
	}

	public static int getVerCode(Context context) {
		// -1 is returned when the package lookup fails, so callers can tell a failed lookup from a
		// real version code.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

	/**
	 * Falls back to "" when the package lookup fails.
	 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}

	/**
	 * 升级
	 * 
	 * @param context
	 */
	public static void update(Context context) {
		// This path must match where the downloaded package was written (openFileOutput). The
		// installer reads it through the app's FileProvider with a read grant, since it can't open
		// a private file by its path. The receiver is registered before the installer starts so
		// that it is already listening when the install result arrives.
		String mUrl = context.getFilesDir() + "/tmp.apk";
		DataChangeReceiver.registerReceiver(context);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(FileProvider.getUriForFile(context, "com.gj.test.fileprovider", new File(mUrl)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 通过read 判断否是安装
	 * 
	 * @param packageName
	 * @return
	 */
	public static boolean isInstallByread(String packageName) {
		// True only when something exists at /data/data/<packageName> as seen by this process's
		// file access.
		return new File("/data/data/" + packageName).exists();
	}

	/**
	 * inputstream 到 string
	 * 
	 * @param is
	 * @return
	 */
	public static String inputStreamToString(InputStream is) {
		// readLine strips line endings and nothing is put back, so "a\nb" comes out as "ab"; bytes
		// are decoded with the platform default charset.
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		try {
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * 获取程序图标
	 * 
	 * @param context
	 * @return
	 */
	public static Drawable getAppIcon(Context context) {
		// Any exception while loading the icon leaves the result null.
		Drawable drawable = null;
		try {
			drawable = context.getApplicationInfo().loadIcon(
					context.getPackageManager());
		} catch (Exception e) {

		}
		return drawable;
	}

	/**
	 * 把长整型日期转换成 yyyy-MM-dd
	 * 
	 * @param time
	 * @return
	 */
	public static String getStringTime(long time) {
		// Formats in the device's default time zone, so the same millisecond value can give a
		// different day on devices set to different zones.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date date = new java.sql.Date(time);
		return sdf.format(date);

	}
	
	public static String getStringDataTime(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		java.util.Date date = new java.sql.Date(time);
		return sdf.format(date);
	}

	/**
	 * 把长整型日期转换成 HH:mm:ss
	 * 
	 * @param time
	 * @return
	 */
	public static String getTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		java.util.Date date = new java.sql.Date(time);
		return sdf.format(date);

	}

	/**
	 * 把长整型日期转换成 yyyy-MM-dd HH:MM
	 * 
	 * @param time
	 * @return
	 */
	public static String getDataTime(long time) {
		// Produces the same pattern as getStringDataTime, but builds a plain java.util.Date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		java.util.Date date = new Date(time);
		return sdf.format(date);

	}

	/**
	 * 把字符型日期转换成 长整型日期
	 * 
	 * @param time
	 * @return
	 */
	public static long getlongTime(String time) {
		// A string that doesn't match "yyyy-MM-dd HH:mm" yields 0, the same value the epoch
		// instant gives.
		long m = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			java.util.Date date = sdf.parse(time);
			m = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return m;

	}

	/**
	 * 把长整型日期转换成 HH：MM
	 * 
	 * @param time
	 * @return
	 */
	public static String getStringHour(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		java.util.Date date = new java.sql.Date(time);
		return sdf.format(date);
	}

	/**
	 * 把字符型时间转换成 长型日期
	 * 
	 * @param time
	 * @return
	 */
	public static long getlongHour(String time) {
		// Only hours and minutes are parsed, so the date part is the epoch's day in the default
		// zone; in a UTC zone "01:30" gives 5,400,000 ms.
		long m = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			java.util.Date date = sdf.parse(time);
			m = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return m;
	}

	/**
	 * 中文项目名称转换成英文
	 * 
	 * @param name
	 * @return
	 */
	public static String conversionName(Context context, String name) {
		// Works on two parallel arrays: a match at index i in project_item_name returns index i of
		// project_name. If several entries match, the last one wins, and no match gives null.
		String dataName = null;
		String strs[] = context.getResources().getStringArray(
				R.array.project_item_name);
		String nameStrs[] = context.getResources().getStringArray(
				R.array.project_name);
		for (int i = 0; i < strs.length; i++) {
			if (name.equals(strs[i])) {
				dataName = nameStrs[i];
			}
		}
		return dataName;
	}

	/**
	 * 等级项目名称转换成英文项目名称
	 */

	public static String getPlanNameEn(Context context, String name) {
		// degreeName entries 1 to 11 map to enName entries 0 to 10, shifted by one, and
		// degreeName[0] is never compared. A name equal to degreeName[3] becomes enName[2], an
		// unmatched name comes back unchanged, and null becomes "".
		String[] degreeName = context.getResources().getStringArray(
				R.array.project_item_degree);
		String[] enName = context.getResources().getStringArray(
				R.array.project_item_name);
		if (name == null) {
			name = "";
		} else if (name.equals(degreeName[1])) {
			name = enName[0];
		} else if (name.equals(degreeName[2])) {
			name = enName[1];
		} else if (name.equals(degreeName[3])) {
			name = enName[2];
		} else if (name.equals(degreeName[4])) {
			name = enName[3];
		} else if (name.equals(degreeName[5])) {
			name = enName[4];
		} else if (name.equals(degreeName[6])) {
			name = enName[5];
		} else if (name.equals(degreeName[7])) {
			name = enName[6];
		} else if (name.equals(degreeName[8])) {
			name = enName[7];
		} else if (name.equals(degreeName[9])) {
			name = enName[8];
		} else if (name.equals(degreeName[10])) {
			name = enName[9];
		} else if (name.equals(degreeName[11])) {
			name = enName[10];
		}
		return name;
	}

	/**
	 * Same shifted mapping as getPlanNameEn, but it matches against project_item_score instead of
	 * the degree list.
	 */
	public static String getScorePlanNameEn(Context context, String name) {
		String[] degreeName = context.getResources().getStringArray(
				R.array.project_item_score);
		String[] enName = context.getResources().getStringArray(
				R.array.project_item_name);
		if (name == null) {
			name = "";
		} else if (name.equals(degreeName[1])) {
			name = enName[0];
		} else if (name.equals(degreeName[2])) {
			name = enName[1];
		} else if (name.equals(degreeName[3])) {
			name = enName[2];
		} else if (name.equals(degreeName[4])) {
			name = enName[3];
		} else if (name.equals(degreeName[5])) {
			name = enName[4];
		} else if (name.equals(degreeName[6])) {
			name = enName[5];
		} else if (name.equals(degreeName[7])) {
			name = enName[6];
		} else if (name.equals(degreeName[8])) {
			name = enName[7];
		} else if (name.equals(degreeName[9])) {
			name = enName[8];
		} else if (name.equals(degreeName[10])) {
			name = enName[9];
		} else if (name.equals(degreeName[11])) {
			name = enName[10];
		}
		return name;
	}

	/**
	 * 获取当前日期
	 * 
	 * @param context
	 * @return
	 */
	public static String getTime(Context context) {
		// Returns only the date as "yyyy-MM-dd" in the device's local time.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int mininte = c.get(Calendar.MINUTE);
		StringBuffer sf = new StringBuffer();
		sf.append(year);
		// Calendar.MONTH counts from 0, so 1 is added; a month index of 2 becomes "-03" after zero
		// padding.
		if (month + 1 < 10) {
			sf.append("-0" + (month + 1));
		} else {
			sf.append("-" + (month + 1));
		}
		if (day < 10) {
			sf.append("-0" + day);
		} else {
			sf.append("-" + day);
		}
		return sf.toString();
	}

	/**
	 * 当前日期
	 * 
	 * @param context
	 * @return
	 */
	public static String getTimeData(Context context) {
		// No part is zero-padded, so month index 2, day 5 and 9:07:02 give "<year>-3-5 9:7:2".
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int mininte = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		StringBuffer sf = new StringBuffer();
		sf.append(year);
		sf.append("-" + (month + 1));
		sf.append("-" + day);
		sf.append(" " + hour);
		sf.append(":" + mininte);
		sf.append(":" + sec);
		return sf.toString();
	}

	/**
	 * 保存 cookid
	 * 
	 * @param key
	 * @param value
	 */
	public static void savePreference(Context context, String key, String value) {
		// commit writes to disk synchronously before returning; its success flag is ignored.
		final SharedPreferences preference = context.getSharedPreferences(
				"cookid", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 获取cookid
	 * 
	 * @param key
	 * @return
	 */
	public static String getPreference(Context context, String key) {

		final SharedPreferences preference = context.getSharedPreferences(
				"cookid", Context.MODE_PRIVATE);
		// A missing key reads as "", never null.
		return preference.getString(key, "");

	}

	/**
	 * 判断是否存在
	 * 
	 * @return
	 */
	public static boolean isCookId(Context context) {
		final SharedPreferences preference = context.getSharedPreferences(
				"cookid", Context.MODE_PRIVATE);
		// A "sid" that is empty or the literal text "null" counts as no session.
		if (preference.getString("sid", "") != null
				&& !preference.getString("sid", "").equals("")
				&& !preference.getString("sid", "").equals("null")) {
			return true;
		}
		return false;
	}

	/**
	 * 清除 cookid
	 * 
	 * @param context
	 */
	public static void cleanCookId(Context context) {
		// Each check reads its own file: the whole "cookid" file is cleared only if it holds a
		// sid, and the whole "Token" file only if it holds a tokenid.
		if (isCookId(context)) {
			cleanSid(context);
		}
		if (isToken(context)) {
			cleanToken(context);
		}

	}

	/**
	 * 清除cookid
	 * 
	 * @param context
	 */
	public static void cleanSid(Context context) {
		final SharedPreferences preference = context.getSharedPreferences(
				"cookid", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preference.edit();
		if (isCookId(context)) {
			// clear removes every key in "cookid", not just "sid", including any other value
			// written through savePreference.
			editor.clear();
			editor.commit();
		}
	}

	// ===============tokenid========================================//

	/**
	 * 保存 Token
	 * 
	 * @param key
	 * @param value
	 */
	public static void saveTokenPre(Context context, String key, String value) {
		// Same pattern as the "cookid" helpers, but backed by the separate "Token" file.
		final SharedPreferences preference = context.getSharedPreferences(
				"Token", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 获取 TokenPre
	 * 
	 * @param key
	 * @return
	 */
	public static String getTokenPre(Context context, String key) {

		final SharedPreferences preference = context.getSharedPreferences(
				"Token", Context.MODE_PRIVATE);
		return preference.getString(key, "");

	}

	/**
	 * 判断是否存在
	 * 
	 * @return
	 */
	public static boolean isToken(Context context) {
		final SharedPreferences preference = context.getSharedPreferences(
				"Token", Context.MODE_PRIVATE);
		// Presence rule matches isCookId: "tokenid" must be non-empty and not the text "null".
		if (preference.getString("tokenid", "") != null
				&& !preference.getString("tokenid", "").equals("")
				&& !preference.getString("tokenid", "").equals("null")) {
			return true;
		}
		return false;
	}

	/**
	 * 清除Token
	 * 
	 * @param context
	 */
	public static void cleanToken(Context context) {
		final SharedPreferences preference = context.getSharedPreferences(
				"Token", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preference.edit();
		if (isToken(context)) {
			editor.clear();
			editor.commit();
		}
	}

	/**
	 * 保存时间
	 * 
	 * @param key
	 * @param value
	 */
	public static void saveSchoolTime(Context context, String key, long value) {
		// Stores long values in the "school_name" file; missing keys read back as 0.
		final SharedPreferences preference = context.getSharedPreferences(
				"school_name", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preference.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 获取时间
	 * 
	 * @param key
	 * @return
	 */
	public static long getSchoolTime(Context context, String key) {
		final SharedPreferences preference = context.getSharedPreferences(
				"school_name", Context.MODE_PRIVATE);
		return preference.getLong(key, 0);
	}

	/**
	 * 判断是否存在时间
	 * 
	 * @return
	 */
	public static boolean isSchoolTime(Context context) {
		final SharedPreferences preference = context.getSharedPreferences(
				"school_name", Context.MODE_PRIVATE);
		// Only the "time" key is checked, and 0 doubles as "absent", so a saved value of 0 reads
		// as no time.
		if (preference.getLong("time", 0) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 清除时间
	 * 
	 * @param context
	 */
	public static void cleanSchoolTime(Context context) {
		final SharedPreferences preference = context.getSharedPreferences(
				"school_name", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preference.edit();
		if (isCookId(context)) {
			editor.clear();
			editor.commit();
		}
	}

	/**
	 * 获取温馨提示数据
	 * 
	 * @param context
	 * @return
	 */
	public static String getPrompt(Context context) {
		String strs[] = context.getResources().getStringArray(
				R.array.warm_prompt_item);
		// Math.random is in [0, 1), so the truncated product is an index from 0 to length-1; the
		// array must hold at least one item.
		int index = (int) (Math.random() * strs.length);
		return strs[index];
	}

	/**
	 * 获取饮食建议数据
	 * 
	 * @param context
	 * @return
	 */
	public static String getAdvice(Context context) {
		String strs[] = context.getResources().getStringArray(
				R.array.dietary_advice_item);
		int index = (int) (Math.random() * strs.length);
		return strs[index];
	}

	// 判断飞行模式
	private boolean isAirplaneModeOn(Context context) {
		// Any non-zero value of the global airplane-mode setting counts as on; the setting
		// defaults to 0 when missing.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	// 判断WiFi是否连接
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Looks only at the Wi-Fi network; a mobile-data connection does not make this true.
		NetworkInfo mWifi = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isConnected();
	}

	/**
	 * 传入毫秒 将时间填充为 00:00:00的时间
	 * 
	 * @param time
	 * @return
	 */
	public static String getFormatTime(long time) {
		// Seconds and minutes wrap at 60, and hours are not wrapped before padding: 3,725,000 ms
		// is 3725 s, giving "01:02:05".
		long second = (time / 1000) % 60;
		long minute = (time / 1000 / 60) % 60;
		long hour = time / 1000 / 60 / 60;
		String strSecond = ("00" + second).substring(("00" + second).length()
				- 2);
		String strMinute = ("00" + minute).substring(("00" + minute).length()
				- 2);
		// Only the last two digits of the hour are kept, so 125 hours shows as "25".
		String strHour = ("00" + hour).substring(("00" + hour).length() - 2);
		return strHour + ":" + strMinute + ":" + strSecond;

	}

	/**
	 * 时间计时器图片转换
	 * 
	 * @param context
	 * @param str
	 * @return
	 */
	public static int conversionTimeImg(Context context, String str) {
		// Expects one character; "0" and any string that isn't "1" to "9" or "." get the zero
		// image.
		int i = R.drawable.zero;
		if (!str.equals("0")) {
			if (str.equals("1")) {
				i = R.drawable.one;
			} else if (str.equals("2")) {
				i = R.drawable.two;
			} else if (str.equals("3")) {
				i = R.drawable.three;
			} else if (str.equals("4")) {
				i = R.drawable.four;
			} else if (str.equals("5")) {
				i = R.drawable.five;
			} else if (str.equals("6")) {
				i = R.drawable.six;
			} else if (str.equals("7")) {
				i = R.drawable.seven;
			} else if (str.equals("8")) {
				i = R.drawable.eight;
			} else if (str.equals("9")) {
				i = R.drawable.nine;
			} else if (str.equals(".")) {
				i = R.drawable.point;
			}
		}
		return i;

	}

	/**
	 * Same lookup as conversionTimeImg, but it picks from the sy_ image set.
	 */
	public static int conversionSy_TimeImg(Context context, String str) {
		int i = R.drawable.sy_zero;
		if (!str.equals("0")) {
			if (str.equals("1")) {
				i = R.drawable.sy_one;
			} else if (str.equals("2")) {
				i = R.drawable.sy_two;
			} else if (str.equals("3")) {
				i = R.drawable.sy_three;
			} else if (str.equals("4")) {
				i = R.drawable.sy_four;
			} else if (str.equals("5")) {
				i = R.drawable.sy_five;
			} else if (str.equals("6")) {
				i = R.drawable.sy_six;
			} else if (str.equals("7")) {
				i = R.drawable.sy_seven;
			} else if (str.equals("8")) {
				i = R.drawable.sy_eight;
			} else if (str.equals("9")) {
				i = R.drawable.sy_nine;
			} else if (str.equals(".")) {
				i = R.drawable.sy_potion;
			}
		}
		return i;

	}

	public static boolean isAccountBind(Context context) {
		// Reads false until setAccountBind has stored a value.
		return context
				.getSharedPreferences("com_gj_test_preference",
						Context.MODE_PRIVATE).getBoolean("account_bind", false);
	}

	public static void setAccountBind(Context context, boolean bind) {
		SharedPreferences preferences = context.getSharedPreferences(
				"com_gj_test_preference", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("account_bind", bind).commit();
	}

	// =============plan_pre===========//
	/**
	 * 保存 plan
	 * 
	 * @param key
	 * @param value
	 */
	public static void savePlanPreference(Context context, String key,
			String value) {
		// Same save/get/check/clear pattern as above, backed by the "plan_pre" file.
		final SharedPreferences preference = context.getSharedPreferences(
				"plan_pre", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 获取
	 * 
	 * @param key
	 * @return
	 */
	public static String getPlanPreference(Context context, String key) {

		final SharedPreferences preference = context.getSharedPreferences(
				"plan_pre", Context.MODE_PRIVATE);
		return preference.getString(key, "");

	}

	/**
	 * 判断是否存在
	 * 
	 * @return
	 */
	public static boolean isPlan(Context context) {
		final SharedPreferences preference = context.getSharedPreferences(
				"plan_pre", Context.MODE_PRIVATE);
		// "plan_pre_id" is the key that marks this store as present; empty or the text "null"
		// counts as absent.
		if (preference.getString("plan_pre_id", "") != null
				&& !preference.getString("plan_pre_id", "").equals("")
				&& !preference.getString("plan_pre_id", "").equals("null")) {
			return true;
		}
		return false;
	}

	/**
	 * 清除 plan
	 * 
	 * @param context
	 */
	public static void cleanplan(Context context) {
		final SharedPreferences preference = context.getSharedPreferences(
				"plan_pre", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preference.edit();
		if (isPlan(context)) {
			editor.clear();
			editor.commit();
		}
	}

	// =============wifi_down===========//
	/**
	 * 保存 wifi
	 * 
	 * @param key
	 * @param value
	 */
	public static void saveWifiPreference(Context context, String key,
			String value) {
		// Same pattern again, backed by the "wifi_down" file, with "wifi_down_id" as its presence
		// key.
		final SharedPreferences preference = context.getSharedPreferences(
				"wifi_down", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 判断是否存在
	 * 
	 * @return
	 */
	public static boolean isWifiDown(Context context) {
		final SharedPreferences preference = context.getSharedPreferences(
				"wifi_down", Context.MODE_PRIVATE);
		if (preference.getString("wifi_down_id", "") != null
				&& !preference.getString("wifi_down_id", "").equals("")
				&& !preference.getString("wifi_down_id", "").equals("null")) {
			return true;
		}
		return false;
	}

	/**
	 * 清除 wifi
	 * 
	 * @param context
	 */
	public static void cleanWifiDown(Context context) {
		final SharedPreferences preference = context.getSharedPreferences(
				"wifi_down", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preference.edit();
		if (isWifiDown(context)) {
			editor.clear();
			editor.commit();
		}
	}

	/**
	 * 获取成绩等级
	 * 
	 * @param score
	 * @return
	 */
	public static int getScoreDergee(int score) {
		// Bands: 90 and up gives 5, 80 to 89 gives 4, 60 to 79 gives 3, 1 to 59 gives 2, exactly 0
		// gives 1, and negatives give 0; e.g. 85 gives 4 and 45 gives 2.
		return score >= 90 ? 5 : score >= 80 && score < 90 ? 4 : score >= 60
				&& score <= 79 ? 3 : (score > 0 && score <= 59) ? 2
				: (score == 0 ? 1 : 0);
	}

	public static int getLowScoreDergee(int score) {
		// The order is inverted: 90 and up gives 1, 80 to 89 gives 2, 60 to 79 gives 3, and
		// anything below 60, including 0, gives 4.
		return score >= 90 ? 1 : score >= 80 && score < 90 ? 2 : score >= 60
				&& score <= 79 ? 3 : 4;
	}

	/**
	 * 获得 时 分 秒 总 时间
	 */
	public static String getTotal(String timeList[]) {
		// Each entry must hold hours, minutes and seconds split by colons. The parts are summed
		// separately and carried afterwards, so an empty array gives "00:00:00".
		int hour = 0;
		int min = 0;
		int sec = 0;
		for (int i = 0; i < timeList.length; i++) {
			String timeString = timeList[i];
			int firstIndex = timeString.indexOf(':');
			int secondIndex = timeString.lastIndexOf(':');
			hour = hour + Integer.parseInt(timeString.substring(0, firstIndex));
			min = min
					+ Integer.parseInt(timeString.substring(firstIndex + 1,
							secondIndex));
			sec = sec
					+ Integer.parseInt(timeString.substring(secondIndex + 1,
							timeString.length()));

		}
		// Seconds are carried before minutes so that minutes added here can trigger the hour
		// carry: ["01:50:40","00:20:30"] sums to 1 h, 70 min and 70 s, becomes 71 min and 10 s,
		// then "02:11:10".
		if (sec >= 60) {
			int secToMin = sec / 60;
			sec = sec % 60;
			min = min + secToMin;
		}
		if (min >= 60) {
			int minToHour = min / 60;
			min = min % 60;
			hour = hour + minToHour;
		}
		String hString;
		// Hours are padded to at least two digits but never cut, so 123 hours stays "123".
		if (hour < 10) {
			hString = "0" + String.valueOf(hour);
		} else {
			hString = String.valueOf(hour);
		}
		String mString;
		if (min < 10) {
			mString = "0" + String.valueOf(min);
		} else {
			mString = String.valueOf(min);
		}
		String string;
		if (sec < 10) {
			string = "0" + String.valueOf(sec);
		} else {
			string = String.valueOf(sec);
		}
		return hString + ":" + mString + ":" + string;
	}

	public static int initTotalTime(Context mContext, String mNameString) {

		int total = 0;
		List<RecordInfo> totalList = new ArrayList<RecordInfo>();
		// A null query result leaves the empty list in place, so the total is 0.
		if (GjtcTestContract.findPersonalData(mContext, mNameString) != null) {
			totalList = GjtcTestContract.findPersonalData(mContext,
					mNameString);
		}
		for (int i = 0; i < totalList.size(); i++) {
			total = total + totalList.get(i).getTimes();
		}
		return total;

	}

	public static String initTotalHour(Context mContext, String mNameString) {

		// Gathers each record's "H:M:S" total, sums them with getTotal, then converts the sum to
		// decimal hours; no records gives "0.00".
		List<RecordInfo> totalList = new ArrayList<RecordInfo>();
		if (GjtcTestContract.findPersonalData(mContext, mNameString) != null) {
			totalList = GjtcTestContract.findPersonalData(mContext,
					mNameString);
		}
		String[] horStrings = new String[totalList.size()];
		for (int i = 0; i < totalList.size(); i++) {
			horStrings[i] = totalList.get(i).getTotalStr();
		}
		return getShowTime(getTotal(horStrings));

	}

	/**
	 * 获取显示时间格式
	 * 
	 * @param timeString
	 * @return
	 */
	public static String getShowTime(String timeString) {
		// Seconds are dropped and minutes become a fraction of an hour: "02:11:10" is 2 + 11/60 =
		// 2.1833, formatted as "2.18".
		int firstIndex = timeString.indexOf(':');
		int secondIndex = timeString.lastIndexOf(':');
		float hour = Float.parseFloat(timeString.substring(0, firstIndex));
		float totalTime = hour
				+ Float.parseFloat(timeString.substring(firstIndex + 1,
						secondIndex)) / 60;
		// The pattern keeps at least one integer digit and exactly two decimals; DecimalFormat
		// rounds half-even by default.
		DecimalFormat fnum = new DecimalFormat("##0.00");
		return fnum.format(totalTime);
	}

	/**
	 * 获取 本地号码
	 * 
	 * @param context
	 * @return
	 */
	public static String getLocalPhoneNumber(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getLine1Number();
	}

	/**
	 * 是否检测到卡
	 * 
	 * @param context
	 * @return
	 */
	public static boolean iSSim(Context context) {
		// Only SIM_STATE_READY gives true; absent, locked, unknown and any other state, or an
		// exception, give false.
		boolean b_IsSimExist = false;
		try {
			TelephonyManager telMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telMgr.getSimState();
			switch (simState) {
			case TelephonyManager.SIM_STATE_READY:
				b_IsSimExist = true;
				break;
			case TelephonyManager.SIM_STATE_ABSENT:
				b_IsSimExist = false;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b_IsSimExist;
	}

	/**
	 * 获取总次数和总时长
	 * 
	 * @param context
	 * @param mNameString
	 * @return
	 */
	public static Map<Object, Object> getTotalHourMap(Context context,
			String mNameString) {

		// Unlike initTotalHour, this uses getEerciseRecordData, and a null or empty result gives 0
		// times and "0.00" hours.
		List<RecordInfo> totalList = new ArrayList<RecordInfo>();
		totalList = GjtcTestContract.getEerciseRecordData(context, mNameString);
		Map<Object, Object> map = new HashMap<Object, Object>();
		int times = 0;
		long total = 0;
		if (totalList != null) {
			if (totalList.size() > 0) {
				for (RecordInfo type : totalList) {
					times += type.getTimes();
					// Summing in seconds lets carries happen once at the end; a total string not
					// split into exactly three parts adds 0. For example, "01:30:00" plus
					// "00:45:00" is 8100 s, which becomes "02:15:00" and then "2.25".
					total += getSecondsDefaultPattern(type.getTotalStr());
				}
			}
		}
		// "times" holds an Integer and "length" holds the formatted decimal-hours String.
		map.put("times", times);
		map.put("length", getShowTime(secondsToDefaultPattern(total)));
		return map;

	}

	/**
	 * 获取年级名称
	 * 
	 * @param context
	 * @param grade
	 * @return
	 */
	public static String getGradeName(Context context, int grade) {
		// Grades 1 to 16 map to strs[grade-1], and any other value falls back to strs[0]; grade 16
		// needs the array to hold 16 entries.
		String strs[] = context.getResources().getStringArray(
				R.array.grade_item_name);
		return grade == 1 ? strs[0] : grade == 2 ? strs[1]
				: grade == 3 ? strs[2] : grade == 4 ? strs[3]
						: grade == 5 ? strs[4] : grade == 6 ? strs[5]
								: grade == 7 ? strs[6] : grade == 8 ? strs[7]
										: grade == 9 ? strs[8]
												: grade == 10 ? strs[9]
														: grade == 11 ? strs[10]
																: grade == 12 ? strs[11]
																		: grade == 13 ? strs[12]
																				: grade == 14 ? strs[13]
																						: grade == 15 ? strs[14]
																								: grade == 16 ? strs[15]
																										: strs[0];
	}

	/**
	 * 弹出键盘
	 */
	public static void popupInputMethodWindow(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state, so whether it opens depends on
		// whether it was already showing.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * 关闭键盘
	 */
	public static void closeMethodWindow(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This also toggles, so it closes the keyboard only if the keyboard is showing.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * 判断是否联网 存在网络 true 否则 false
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connectivity service the device is treated as offline.
		if (connectivity == null) {
			result = false;
		} else {
			// True if any listed network, of any type, is in the CONNECTED state.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	public static Dialog createLoadingDialog(Context context, String msg,
			boolean cancelable) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		// A null or empty message keeps the text already set in the layout.
		if (!TextUtils.isEmpty(msg)) {
			tipTextView.setText(msg);
		}
		Dialog loadingDialog = new Dialog(context, R.style.Dialog);
		// The cancelable flag controls cancelling with the back key, while touches outside the
		// dialog never cancel it.
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}

	public static double getPrice(List<SeatMo> mList) {
		// An empty list gives 0; prices are added in list order as doubles.
		double price = 0;
		for (int i = 0; i < mList.size(); i++) {
			price = price + mList.get(i).getPrice();
		}
		return price;
	}

	/**
	 * 获取七天的数据
	 * 
	 * @param mContext
	 * @return
	 */
	public static List<VenueInfo> getWeekData(Context mContext) {
		// Builds seven entries, today and the next six days, each with a weekday label and two
		// date strings.
		List<VenueInfo> nList = new ArrayList<VenueInfo>();
		Calendar c = Calendar.getInstance();
		String[] weeks = mContext.getResources().getStringArray(
				R.array.week_item_name);
		for (int i = 0; i < 7; i++) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			// Calendar.add carries across month and year ends, so day offsets past the month's end
			// land in the next month.
			cal.add(Calendar.DATE, i); // 日期加i天
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so index 0 is Sunday and week_item_name is
			// read in Sunday-first order.
			int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;// 从周几开始
			if (week_index < 0) {
				week_index = 0;
			}
			VenueInfo info = new VenueInfo();
			info.setWeek(weeks[week_index]);
			info.setData((cal.get(Calendar.MONTH) + 1) + "月"
					+ cal.get(Calendar.DAY_OF_MONTH) + "日");
			// Month and day are not zero-padded here, e.g. "<year>-3-5".
			info.setYearData(cal.get(Calendar.YEAR) + "-"
					+ (cal.get(Calendar.MONTH) + 1) + "-"
					+ (cal.get(Calendar.DAY_OF_MONTH)));
			 nList.add(info);
		}
		return nList;
	}

	public static boolean isMobilePhoneNumber(Context context, String number) {
		boolean result = false;
		if (TextUtils.isEmpty(number.trim().toString())) {
			result = false;
		}
		// Spaces are removed before checking, so "138 1234 5678" becomes "13812345678", which is
		// 11 characters starting with "1" and passes.
		String phoneNumber = number.replaceAll(" ", "");
		if (phoneNumber.startsWith("1") && phoneNumber.length() == 11) {
			result = true;
		}
		return result;
	}

	// ===========userPre==================
	/**
	 * 保存user
	 * 
	 * @param user
	 */
	public static void savePreUser(Context context, UserInfo user) {
		final SharedPreferences preference = context.getSharedPreferences(
				"user_pre", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preference.edit();
		editor.putInt("id", user.getId());
		editor.putString("username", user.getUsername());
		editor.putString("picture", user.getPicture());
		editor.putString("nickname", user.getNickname());
		// Height and weight are rounded to two decimals before being stored as floats: 175.456
		// becomes round(17545.6) / 100 = 175.46.
		editor.putFloat("tall", Math.round(user.getTall() * 100.0) / 100.0F);
		editor.putFloat("weight", Math.round(user.getWeight() * 100.0) / 100.0F);
		editor.putString("name", user.getName());
		editor.putInt("age", user.getAge());
		editor.putInt("vc", user.getVc());
		editor.putString("rankLevel", user.getRankLevel());
		editor.putString("degreeName", user.getDegreeName());
		editor.putString("degreeName", user.getDegreeName());
		editor.putInt("sex", user.getSex());
		editor.putString("studentId", user.getStudentId());
		editor.putString("easemob", user.getEasemob());
		editor.commit();
	}

	/**
	 * 获取user
	 */
	public static UserInfo getPreUser(Context context) {
		// Always returns an object, filled with 0 or "" where nothing was saved; call isPreUser
		// first to tell a saved user from an empty store.
		final SharedPreferences preference = context.getSharedPreferences(
				"user_pre", Context.MODE_PRIVATE);
		UserInfo info = new UserInfo();
		info.setId(preference.getInt("id", 0));
		info.setUsername(preference.getString("username", ""));
		info.setPicture(preference.getString("picture", ""));
		info.setNickname(preference.getString("nickname", ""));
		info.setName(preference.getString("name", ""));
		info.setAge(preference.getInt("age", 0));
		info.setTall(preference.getFloat("tall", (float) 0.0));
		info.setWeight(preference.getFloat("weight", (float) 0.0));
		info.setVc(preference.getInt("vc", 0));
		info.setDegreeName(preference.getString("degreeName", ""));
		info.setRankLevel(preference.getString("rankLevel", ""));
		info.setSex(preference.getInt("sex", 0));
		info.setStudentId(preference.getString("studentId", ""));
		info.setEasemob(preference.getString("easemob", ""));
		return info;

	}

	/**
	 * 判断是否存在 user
	 * 
	 * @return
	 */
	public static boolean isPreUser(Context context) {
		final SharedPreferences preference = context.getSharedPreferences(
				"user_pre", Context.MODE_PRIVATE);
		// "username" is the key that marks a saved user; empty or the text "null" counts as
		// absent.
		if (preference.getString("username", "") != null
				&& !preference.getString("username", "").equals("")
				&& !preference.getString("username", "").equals("null")) {
			return true;
		}
		return false;
	}

	/**
	 * 清除 user
	 * 
	 * @param context
	 */
	public static void cleanPreUser(Context context) {
		final SharedPreferences preference = context.getSharedPreferences(
				"user_pre", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preference.edit();
		if (isPreUser(context)) {
			editor.clear();
			editor.commit();
		}
	}

	/**
	 * 设置状态栏颜色
	 * 
	 * @param activity
	 * @param color
	 */
	public static void setStatusBar(Activity activity, int color) {
		// Each call creates a new tint manager for the given activity, enables status-bar tinting,
		// sets the navigation bar tint to the transparent color and then applies the requested
		// color.
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager
				.setNavigationBarTintResource(R.color.transparent);
		tintManager.setTintColor(color);
	}

	/**
	 * Groups constant string keys; it has no state or methods.
	 */
	public static final class GjtcColumns {

		public static final String REQUEST = "request";
		public static final String FINISH_ACTION = "finish_ac";
		public static final String PREPARE = "prepare";
		public static final String ACTION_ESS = "action_ess";
		public static final String WARM_TIP = "warm_tip";
		public static final String SPORT_PROJECTION = "sport_pro";
		public static final String SPORT_PICTURE = "sport_pic";
		public static final String DIET_SUGGESTION = "diet_sugg";
		public static final String INTENSITY = "intensity";
		public static final String INTRODUCE = "introduce";

	}

	public static void cleanData(Context mContext) {
		// Clears the user store, then the session and token stores, then deletes every row under
		// three provider URIs. A null selection asks each provider for all of its rows, while the
		// plan, wifi, times and single stores are left as they are.
		cleanPreUser(mContext);
		cleanCookId(mContext);
		mContext.getContentResolver().delete(
				GjtcTestContract.PERSONAL_URI, null, null);
		mContext.getContentResolver().delete(
				GjtcTestContract.CITY_URI, null, null);
		mContext.getContentResolver().delete(
				GjtcTestContract.PROJECT_URI, null, null);

	}

	/**
	 * dip转换
	 * 
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		 final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 is 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 次数的跟踪
	 */

	/**
	 * 保存 次数
	 * 
	 * @param
	 * @param value
	 */
	public static void saveTimesPreference(Context context, int value,
			String estimate) {
		// There is a single slot, so each save overwrites the previous count and estimate.
		final SharedPreferences preference = context.getSharedPreferences(
				"times", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preference.edit();
		editor.putInt("number", value);
		editor.putString("estimate", estimate);
		editor.commit();
	}

	/**
	 * 获取次数
	 * 
	 * @return
	 */
	public static PlanInfo getTimesPreference(Context context) {

		final SharedPreferences preference = context.getSharedPreferences(
				"times", Context.MODE_PRIVATE);
		// An empty store gives a PlanInfo with 0 times and an empty estimate.
		PlanInfo info = new PlanInfo();
		info.setTimes(preference.getInt("number", 0));
		info.setEstimate(preference.getString("estimate", ""));
		return info;

	}

	/**
	 * 保存 次数
	 * 
	 * @param
	 * @param value
	 */
	public static void saveSingleTimesPre(Context context, int value,
			String estimate) {
		final SharedPreferences preference = context.getSharedPreferences(
				"single", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preference.edit();
		// Each type gets its own key, e.g. type 3 is stored under "type3", and saving the same
		// type again replaces it.
		editor.putString("type" + value, estimate);
		editor.commit();
	}

	/**
	 * 获取
	 * 
	 * @param type
	 * @return
	 */
	public static String getSingleTimesPre(Context context, int type) {

		final SharedPreferences preference = context.getSharedPreferences(
				"single", Context.MODE_PRIVATE);
		// A type that was never saved reads as "".
		return preference.getString("type" + type, "");

	}

	/**
	 * 清除次数
	 *
	 * @param context
	 */
	public static void cleanTimes(Context context) {
		final SharedPreferences preference = context.getSharedPreferences(
				"times", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preference.edit();
		// Unlike the other clean methods, this clears without checking for a key first, and it
		// leaves the "single" file as it is.
		editor.clear();
		editor.commit();
	}

	/**
	 * 根据时分秒换整型
	 *
	 * @param times 时间如：00:00:00
	 * @return 时间秒数
	 */
	public static long getSecondsDefaultPattern(String times) {
		long seconds = 0l;
		// Expects exactly three colon-separated parts: "01:02:05" gives 3600 + 120 + 5 = 3725, and
		// any other part count gives 0. A non-numeric part makes Long.valueOf throw
		// NumberFormatException.
		String[] timeArrays = times.split(":");
		if (timeArrays.length == 3) {
			seconds = Long.valueOf(timeArrays[0]) * 60 * 60
					+ Long.valueOf(timeArrays[1]) * 60 + Long.valueOf(timeArrays[2]);
		}
		return seconds;
	}

	/**
	 * 时间秒数换字符串（00:00:00）
	 *
	 * @param seconds 时间秒数
	 * @return 00:00:00
	 */
	public static String secondsToDefaultPattern(long seconds) {
		// Zero or negative input gives "00:00:00"; otherwise 3725 gives "01:02:05", and hours are
		// not capped, so 360000 gives "100:00:00".
		String times = "00:00:00";
		if (seconds > 0) {
			// 小时
			long hours = seconds / 3600;
			if (hours < 10) {
				times = "0" + hours;
			} else {
				times = String.valueOf(hours);
			}
			times += ":";
			// 分钟
			long mins = (seconds % 3600) / 60;
			if (mins < 10) {
				times += ("0" + mins);
			} else {
				times += mins;
			}
			times += ":";
			// 秒
			long second = (seconds % 3600) % 60;
			if (second < 10) {
				times += ("0" + second);
			} else {
				times += second;
			}
		}
		return times;
	}

	/**
	 * 获取当前版本名称
	 *
	 * @param mContext
	 * @return
	 */
	public static String getPackageVersionName(Context mContext) {
		// Looks up this app's own package with no extra flags and returns its version name.
		PackageManager pm = mContext.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi.versionName;
	}

	public static String getCurrentTime() {
		// A single "S" prints milliseconds without padding, so 5 ms shows as ".5" and 123 ms as
		// ".123".
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		return df.format(new Date());
	}

	public static float getFontHeight(Paint paint) {
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Ascent is negative (above the baseline) and descent positive, so their difference is the
		// full glyph height without leading: ascent -28 and descent 7 give 35.
		return fontMetrics.descent - fontMetrics.ascent;
	}

}
