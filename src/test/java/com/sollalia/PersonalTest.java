package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.personal.ChangeInfoActivity;
import com.sollalia.activitys.personal.InputPhoneActivity;
import com.sollalia.activitys.personal.InputVerifyActivity;
import com.sollalia.activitys.personal.ModifyPersonalActivity;
import com.sollalia.utils.GjtcUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The myself tab's profile jobs: avatar, nickname, phone number. */
public class PersonalTest extends AppTest {

	/** Logs in through the login screen, as the app does. */
	static Activity signIn(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_name, phone);
		type(login, R.id.et_pwd, "123456");
		click(login, R.id.btn_login);
		nextStarted(login);
		// the chat login dismisses its dialog from a worker thread
		ShadowLooper.idleMainLooper();
		return login;
	}

	private static ModifyPersonalActivity profile(String phone) {
		signIn(phone);
		return Robolectric.buildActivity(ModifyPersonalActivity.class).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void newAvatarFromAlbumIsCroppedAndUploaded() {
		ModifyPersonalActivity profile = profile("13800000001");
		click(profile, R.id.llayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		Intent pick = Shadows.shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Shadows.shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = Shadows.shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cut = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		Shadows.shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
		waitUntil(() -> !GjtcUtils.getPreUser(profile).getPicture().isEmpty());
		String picture = GjtcUtils.getPreUser(profile).getPicture();
		assertTrue(picture, picture.contains("/sports-web/upload/"));
		assertEquals(activityString(profile, R.string.modify_succue), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nicknameIsChangedOnTheServerAndShown() {
		ModifyPersonalActivity profile = profile("13800000001");
		click(profile, R.id.tv_nick_name);
		Intent next = nextStarted(profile);
		ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class, next).setup().get();
		assertEquals("小明", text(change, R.id.et_name));
		type(change, R.id.et_name, "明明");
		click(change, R.id.btn_save);
		waitUntil(change::isFinishing);
		assertEquals(200, Shadows.shadowOf(change).getResultCode());
		assertEquals("明明", GjtcUtils.getPreUser(change).getNickname());
		Shadows.shadowOf(profile).receiveResult(next, 200, Shadows.shadowOf(change).getResultIntent());
		assertEquals("明明", text(profile, R.id.tv_nick_name));
		// the server keeps it: a new login brings it back
		signIn("13800000001");
		assertEquals("明明", GjtcUtils.getPreUser(change).getNickname());
	}

	@Test
	public void unchangedNicknameIsRefusedWithoutRequest() {
		signIn("13800000001");
		ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class,
				new Intent().putExtra("nickname", "小明")).setup().get();
		click(change, R.id.btn_save);
		assertEquals(activityString(change, R.string.not_change), ShadowToast.getTextOfLatestToast());
		assertTrue(!change.isFinishing());
	}

	@Test
	public void phoneIsChangedWithSmsCodeAfterWrongCodeAndReacquire() {
		ModifyPersonalActivity profile = profile("13800000002");
		String oldToken = GjtcUtils.getTokenPre(profile, "tokenid");
		click(profile, R.id.tv_account_name);
		InputPhoneActivity phone = Robolectric.buildActivity(InputPhoneActivity.class, nextStarted(profile)).setup().get();
		type(phone, R.id.phone_edittext, "13900000009");
		String code = sms("13900000009", () -> click(phone, R.id.send_button));
		InputVerifyActivity verify = Robolectric.buildActivity(InputVerifyActivity.class, nextStarted(phone)).setup().get();
		assertEquals("13900000009", text(verify, R.id.phonenumber));

		type(verify, R.id.enter_verify_code, code.equals("000000") ? "111111" : "000000");
		click(verify, R.id.submit);
		waitUntil(() -> activityString(verify, R.string.verify_code_error).equals(ShadowToast.getTextOfLatestToast()));

		ShadowLooper.idleMainLooper(125, TimeUnit.SECONDS);
		assertTrue(verify.findViewById(R.id.reacquire_code).isEnabled());
		String again = sms("13900000009", () -> click(verify, R.id.reacquire_code));
		type(verify, R.id.enter_verify_code, again);
		click(verify, R.id.submit);
		waitUntil(verify::isFinishing);
		assertTrue(phone.isFinishing());
		assertEquals("13900000009", GjtcUtils.getPreUser(verify).getUsername());
		assertEquals("13900000009", text(profile, R.id.tv_account_name));
		assertNotEquals(oldToken, GjtcUtils.getTokenPre(verify, "tokenid"));
		// the account now logs in with the new number
		signIn("13900000009");
		assertEquals("小华", GjtcUtils.getPreUser(verify).getNickname());
	}

	@Test
	public void numberOfAnotherAccountIsRefused() {
		ModifyPersonalActivity profile = profile("13800000001");
		click(profile, R.id.tv_account_name);
		InputPhoneActivity phone = Robolectric.buildActivity(InputPhoneActivity.class, nextStarted(profile)).setup().get();
		type(phone, R.id.phone_edittext, "13800000002");
		click(phone, R.id.send_button);
		waitUntil(() -> "该手机号已被使用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, Shadows.shadowOf(phone).getNextStartedActivity());
	}

	private static String activityString(Activity activity, int id) {
		return activity.getString(id);
	}

	/** Runs the action and returns the code the SMS gateway stand-in prints for the phone. */
	static String sms(String phone, Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		Pattern sms = Pattern.compile("sms " + phone + " (\\d{6})");
		Matcher[] found = new Matcher[1];
		try {
			action.run();
			waitUntil(() -> (found[0] = sms.matcher(printed.toString())).find());
		} finally {
			System.setOut(out);
		}
		return found[0].group(1);
	}
}
