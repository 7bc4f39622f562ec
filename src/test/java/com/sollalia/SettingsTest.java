/*
 * Checks the settings-side features against the server: upgrade download and install, logout,
 * password change, the about screens with the QR code and share, feedback, video download and
 * playback, and uploading of unsent exercise records. loggedIn writes the user and session cookie
 * directly instead of going through the login screen. freshFileProvider runs before each test, so
 * FileProvider resolves paths under that test's own files folder.
 */
package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gj.test.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sollalia.activitys.account.ChangPassWordActivity;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.settings.ui.EncodingActivity;
import com.sollalia.activitys.settings.ui.SetActivity;
import com.sollalia.activitys.settings.ui.VideoActivity;
import com.sollalia.activitys.settings.ui.VideoListActivity;
import com.sollalia.activitys.ui.AboutActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.activitys.ui.SuggestionActivity;
import com.sollalia.bean.UserInfo;
import com.sollalia.provider.GjtcTestContract;
import com.sollalia.service.UploadService;
import com.sollalia.utils.GjtcUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import server.SettingsArea;

public class SettingsTest extends AppTest {

	/** The state the app's login leaves: the user and the session cookie. */
	private static void loggedIn(String username) {
		// Only the username is set on the stored user; the sid has the form JSESSIONID=<id>; with
		// an id the server's store has just issued.
		UserInfo user = new UserInfo();
		user.setUsername(username);
		GjtcUtils.savePreUser(app(), user);
		GjtcUtils.savePreference(app(), "sid", "JSESSIONID=" + server.store.newSession(username) + ";");
	}

	@Test
	public void upgradeDownloadsTheNewerPackageAndStartsTheInstaller() {
		loggedIn("13800000001");
		SetActivity set = start(SetActivity.class, null);
		click(set, R.id.set_upgrade_tv);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// In the upgrade dialog, upgrade_download_pause is the button that starts the download
		// here.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.upgrade_download_pause).performClick();
		Intent install = nextStarted(set);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package size defaults to 64 KiB, so tmp.apk in the files folder must hold exactly
		// 65536 bytes.
		assertEquals(64 * 1024, new File(set.getFilesDir(), "tmp.apk").length());
	}

	@Test
	public void logoutEndsTheSessionAndOpensLogin() {
		loggedIn("13800000001");
		String sid = GjtcUtils.getPreference(app(), "sid");
		PersonalActivity home = start(PersonalActivity.class, null);
		// The home screen is opened first so the logout can be seen finishing it.
		SetActivity set = start(SetActivity.class, null);
		click(set, R.id.set_exit_tv);
		assertEquals(LoginActivity.class.getName(), nextStarted(set).getComponent().getClassName());
		// Lets the queued finish of the home screen run before it is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(home.isFinishing());
		assertTrue(!GjtcUtils.isCookId(app()));
		// Strips the JSESSIONID= prefix and the trailing semicolon to get the bare id, e.g.
		// JSESSIONID=abc; gives abc; the server must no longer know that session.
		assertEquals(null, server.store.sessionUser(sid.substring("JSESSIONID=".length(), sid.length() - 1)));
	}

	@Test
	public void changePasswordLogsOutAndOnlyTheNewOneLogsIn() {
		loggedIn("13800000001");
		ChangPassWordActivity change = start(ChangPassWordActivity.class, null);
		type(change, R.id.cp_old_et, "000000");
		type(change, R.id.cp_new_et, "654321");
		type(change, R.id.cp_confirm_et, "654321");
		click(change, R.id.cp_sure_btn);
		// A wrong old password is refused with this literal toast from the server.
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.cp_old_et, "123456");
		click(change, R.id.cp_sure_btn);
		// Only the old password is retyped; the new and confirm fields still hold 654321.
		assertEquals(LoginActivity.class.getName(), nextStarted(change).getComponent().getClassName());
		login("13800000001", "123456");
		waitToast(R.string.login_error);
		assertEquals(PersonalActivity.class.getName(), nextStarted(login("13800000001", "654321")).getComponent().getClassName());
	}

	@Test
	public void aboutLeadsToItsThreeScreens() throws Exception {
		Activity about = start(AboutActivity.class, null);
		((AboutActivity) about).onEncoding(null);
		Intent encoding = Shadows.shadowOf(about).getNextStartedActivity();
		assertEquals(EncodingActivity.class.getName(), encoding.getComponent().getClassName());
		Activity qr = start(EncodingActivity.class, encoding);
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.ewm_image)).getDrawable()).getBitmap();
		// getPixels fills ARGB values row by row with a stride equal to the width, the layout
		// RGBLuminanceSource expects.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		LuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
		assertTrue(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText().endsWith("/好身体.apk"));
		click(qr, R.id.tv_skip);
		Intent share = Shadows.shadowOf(qr).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// Sharing also writes a PNG named after app_name into SDPATH.
		assertTrue(new File(com.sollalia.utils.FileUtils.SDPATH, qr.getString(R.string.app_name) + ".png").exists());
	}

	@Test
	public void suggestionIsStoredByTheServer() {
		loggedIn("13800000001");
		SuggestionActivity activity = start(SuggestionActivity.class, null);
		type(activity, R.id.et_comment, "希望增加游泳项目");
		click(activity, R.id.btn_send);
		SettingsArea settings = server.area(SettingsArea.class);
		waitUntil(() -> !settings.feedback.isEmpty());
		assertEquals("希望增加游泳项目", settings.feedback.get(0).optString("content"));
	}

	@Test
	public void videoIsListedThenDownloadedAndPlayed() {
		loggedIn("13800000001");
		VideoListActivity list = start(VideoListActivity.class, null);
		ListView listView = (ListView) list.findViewById(R.id.listview);
		// Waits for both videos; position 1 is the second one.
		waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 2);
		Shadows.shadowOf(listView).performItemClick(1);
		Intent open = Shadows.shadowOf(list).getNextStartedActivity();
		VideoActivity video = start(VideoActivity.class, open);
		assertEquals("跳绳教学", text(video, R.id.tv_title));
		click(video, R.id.iv_video_down);
		// The download is kept at VIDEO_PATH plus 2.mp4, and its path is stored under path2 in
		// video_preference.
		String path = com.sollalia.utils.FileUtils.VIDEO_PATH + "2.mp4";
		waitUntil(() -> path.equals(video.getSharedPreferences("video_preference", 0).getString("path2", "")));
		assertTrue(new File(path).length() > 0);
		assertEquals(android.view.View.VISIBLE, video.findViewById(R.id.videoview).getVisibility());
		assertEquals(path, Shadows.shadowOf((android.widget.VideoView) video.findViewById(R.id.videoview)).getVideoURIString());
	}

	@Test
	public void uploadServiceSendsUnsentRecordsAndMarksThem() {
		loggedIn("13800000001");
		// Of these two rows only the first is expected on the server; afterwards the row with
		// sportId 3 must have mark 2.
		GjtcTestContract.addExerciseRecordData(app(), "13800000001", "跳绳", "1449900000000", "600", 120, 3, 1);
		GjtcTestContract.addExerciseRecordData(app(), "13800000001", "慢跑", "1449900000001", "900", 1, 4, 2);
		// Start flags 0 and start id 1.
		Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
		SettingsArea settings = server.area(SettingsArea.class);
		waitUntil(() -> settings.records.size() == 1);
		assertEquals("跳绳", settings.records.get(0).optString("name"));
		waitUntil(() -> markOf(3) == 2);
	}

	/**
	 * Scans the whole table and returns the mark of the last row with that sportId, or -1 if no
	 * row has it.
	 */
	private static int markOf(int sportId) {
		android.database.Cursor c = app().getContentResolver().query(GjtcTestContract.EXERCISE_RECORD_URI,
				new String[] { "mark", "sportId" }, null, null, null);
		int mark = -1;
		while (c.moveToNext()) {
			if (c.getInt(1) == sportId) {
				mark = c.getInt(0);
			}
		}
		c.close();
		return mark;
	}

	@Test
	public void upgradeOfALargePackageShowsAllItsProgressAndHandsTheInstallerAReadableUri() throws Exception {
		// 22 MiB is 23068672 bytes; the field is static, so finally restores 64 KiB for the other
		// tests.
		SettingsArea.apkSize = 22 * 1024 * 1024;
		try {
			loggedIn("13800000001");
			SetActivity set = start(SetActivity.class, null);
			click(set, R.id.set_upgrade_tv);
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.upgrade_download_pause).performClick();
			AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
			Intent install = nextStarted(set);
			// The progress hint must reach 100% by the time the installer is started.
			assertEquals("100%", ((TextView) progress.findViewById(R.id.upgrade_tv_hint)).getText().toString());
			// the installer can't open the app's private file by path: it gets a content URI with a read grant
			assertEquals("content", install.getData().getScheme());
			assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			// The content URI has to resolve, and its OpenableColumns.SIZE must equal the full
			// package size.
			android.database.Cursor apk = app().getContentResolver().query(install.getData(), null, null, null, null);
			assertTrue(apk.moveToFirst());
			assertEquals(22 * 1024 * 1024, apk.getLong(apk.getColumnIndex(OpenableColumns.SIZE)));
			apk.close();
		} finally {
			SettingsArea.apkSize = 64 * 1024;
		}
	}

	/** FileProvider keeps the files folder of the first test in a static field: each test has its own */
	@Before
	public void freshFileProvider() throws Exception {
		// sCache is a private static map in FileProvider; clearing it makes the provider rebuild
		// its paths from this test's files folder.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// GET_META_DATA keeps the provider's meta-data, which FileProvider reads for its paths
		// when attached under the com.gj.test.fileprovider authority.
		Robolectric.buildContentProvider(FileProvider.class).create(app().getPackageManager()
				.resolveContentProvider("com.gj.test.fileprovider", PackageManager.GET_META_DATA));
	}
}
