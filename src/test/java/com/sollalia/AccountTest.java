package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.gj.test.R;
import com.sollalia.activitys.account.AccountRegisterActivity;
import com.sollalia.activitys.account.AccountVerifyActivity;
import com.sollalia.activitys.account.CompleteRegisterActivity;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.account.find.AccountResetByPhoneActivity;
import com.sollalia.activitys.account.find.AccountResetByPhoneAndLoginActivity;
import com.sollalia.activitys.ui.StudentIdBindActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.AccountArea;

public class AccountTest extends AppTest {

	/** what the server prints: its SMS gateway stand-in writes "sms <phone> <code>" there */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private static PrintStream console;

	@BeforeClass
	public static void readServerOutput() {
		console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				printed.write(b);
			}
		}, true));
	}

	@AfterClass
	public static void restoreOutput() {
		System.setOut(console);
	}

	/** Waits for the next SMS code sent to the phone. */
	private static String nextSms(String phone) {
		String[] code = new String[1];
		waitUntil(() -> {
			Matcher m = Pattern.compile("sms " + phone + " (\\d{6})").matcher(printed.toString());
			return m.find() && (code[0] = m.group(1)) != null;
		});
		printed.reset();
		return code[0];
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private AccountVerifyActivity askCode(String phone) {
		printed.reset();
		AccountRegisterActivity register = start(AccountRegisterActivity.class, null);
		type(register, R.id.et_phonenumber, phone);
		click(register, R.id.btn_next);
		return start(AccountVerifyActivity.class, nextStarted(register));
	}

	private Activity login(String name, String password) {
		LoginActivity activity = start(LoginActivity.class, null);
		type(activity, R.id.et_name, name);
		type(activity, R.id.et_pwd, password);
		click(activity, R.id.btn_login);
		return activity;
	}

	private void waitToast(int text) {
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerWithCodeFromReacquireThenLogIn() {
		AccountVerifyActivity verify = askCode("13900000003");
		nextSms("13900000003");
		for (int s = 0; s < 120; s++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertTrue(verify.findViewById(R.id.reacquire_code).isEnabled());
		click(verify, R.id.reacquire_code);
		type(verify, R.id.enter_verify_code, nextSms("13900000003"));
		click(verify, R.id.submit);
		CompleteRegisterActivity complete = start(CompleteRegisterActivity.class, nextStarted(verify));
		type(complete, R.id.et_nickname, "小新");
		type(complete, R.id.et_password, "654321");
		click(complete, R.id.btn_register);
		waitUntil(complete::isFinishing);
		assertTrue(verify.isFinishing());
		Intent next = nextStarted(login("13900000003", "654321"));
		assertEquals(StudentIdBindActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void takenNumberIsRefused() {
		AccountRegisterActivity register = start(AccountRegisterActivity.class, null);
		type(register, R.id.et_phonenumber, "13800000001");
		click(register, R.id.btn_next);
		waitToast(R.string.phonenumber_exist);
	}

	@Test
	public void wrongCodeThenExpiredCode() {
		AccountVerifyActivity verify = askCode("13900000004");
		String code = nextSms("13900000004");
		type(verify, R.id.enter_verify_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		click(verify, R.id.submit);
		waitToast(R.string.code_fial);
		ShadowToast.reset();
		AccountArea.codeLife = 0;
		try {
			type(verify, R.id.enter_verify_code, code);
			click(verify, R.id.submit);
			waitToast(R.string.verify_code_timeout);
		} finally {
			AccountArea.codeLife = 120 * 1000;
		}
	}

	@Test
	public void resetPasswordByPhone() {
		printed.reset();
		AccountResetByPhoneActivity phone = start(AccountResetByPhoneActivity.class, null);
		type(phone, R.id.phone_edittext, "13800000002");
		click(phone, R.id.send_button);
		AccountResetByPhoneAndLoginActivity reset = start(AccountResetByPhoneAndLoginActivity.class, nextStarted(phone));
		type(reset, R.id.verify_edit, nextSms("13800000002"));
		type(reset, R.id.new_pwd_edit, "abc123");
		type(reset, R.id.renew_pwd_edit, "abc123");
		click(reset, R.id.reset_login);
		assertEquals(LoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
		ShadowToast.reset();
		login("13800000002", "123456");
		waitToast(R.string.login_error);
		Intent next = nextStarted(login("13800000002", "abc123"));
		assertEquals(StudentIdBindActivity.class.getName(), next.getComponent().getClassName());
	}
}
