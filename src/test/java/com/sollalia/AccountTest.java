/*
 * Drives the registration, verification and password-reset screens against the test server started
 * by AppTest, reading each SMS code from what the server prints. Each test fills in fields, clicks
 * buttons and follows the intent each screen starts, then asserts the next screen or the toast
 * shown.
 */
package com.sollalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gj.test.R;
import com.sollalia.activitys.account.AccountRegisterActivity;
import com.sollalia.activitys.account.AccountVerifyActivity;
import com.sollalia.activitys.account.CompleteRegisterActivity;
import com.sollalia.activitys.account.LoginActivity;
import com.sollalia.activitys.account.find.AccountResetByPhoneActivity;
import com.sollalia.activitys.account.find.AccountResetByPhoneAndLoginActivity;
import com.sollalia.activitys.ui.PersonalActivity;
import com.sollalia.activitys.ui.StudentIdBindActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.AccountArea;

public class AccountTest extends AppTest {

	/**
	 * Opens the register screen with the number typed but not yet submitted.
	 */
	private static AccountRegisterActivity register(String phone) {
		AccountRegisterActivity register = start(AccountRegisterActivity.class, null);
		type(register, R.id.et_phonenumber, phone);
		return register;
	}

	@Test
	public void registerWithCodeFromReacquireThenLogIn() {
		AccountRegisterActivity register = register("13900000003");
		// The first code is dropped; only the code sent by reacquire is used later.
		sms("13900000003", () -> click(register, R.id.btn_next));
		AccountVerifyActivity verify = start(AccountVerifyActivity.class, nextStarted(register));
		// Runs 125 seconds of main-looper time, so the verify screen's delayed tasks have run
		// before the reacquire button is checked.
		ShadowLooper.idleMainLooper(125, TimeUnit.SECONDS);
		assertTrue(verify.findViewById(R.id.reacquire_code).isEnabled());
		// Types the code from the second SMS, showing that it is the one accepted.
		type(verify, R.id.enter_verify_code, sms("13900000003", () -> click(verify, R.id.reacquire_code)));
		click(verify, R.id.submit);
		CompleteRegisterActivity complete = start(CompleteRegisterActivity.class, nextStarted(verify));
		type(complete, R.id.et_nickname, "小新");
		type(complete, R.id.et_password, "654321");
		click(complete, R.id.btn_register);
		// Finishing registration closes this screen and, as the next assertion checks, the verify
		// screen too.
		waitUntil(complete::isFinishing);
		assertTrue(verify.isFinishing());
		// The new account logs in with the password set here and is sent to student ID binding
		// first.
		Intent next = nextStarted(login("13900000003", "654321"));
		assertEquals(StudentIdBindActivity.class.getName(), next.getComponent().getClassName());
		StudentIdBindActivity bind = start(StudentIdBindActivity.class, next);
		type(bind, R.id.et_name, "朱琳");
		type(bind, R.id.et_student, "20150114");
		// Calls the submit handler directly, with a null view.
		bind.onSubmit(null);
		assertEquals(PersonalActivity.class.getName(), nextStarted(bind).getComponent().getClassName());
	}

	@Test
	public void takenNumberIsRefused() {
		click(register("13800000001"), R.id.btn_next);
		// The number is already registered, so no SMS is awaited, only the toast.
		waitToast(R.string.phonenumber_exist);
	}

	@Test
	public void wrongCodeThenExpiredCode() {
		AccountRegisterActivity register = register("13900000004");
		String code = sms("13900000004", () -> click(register, R.id.btn_next));
		AccountVerifyActivity verify = start(AccountVerifyActivity.class, nextStarted(register));
		// Changes the first digit ('1' becomes '2', any other digit becomes '1'), so the code is
		// surely wrong.
		type(verify, R.id.enter_verify_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		click(verify, R.id.submit);
		waitToast(R.string.code_fial);
		// Codes now expire at once, so the right code fails as timed out; finally puts back 120
		// seconds, since the static field outlives this test.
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
		AccountResetByPhoneActivity phone = start(AccountResetByPhoneActivity.class, null);
		type(phone, R.id.phone_edittext, "13800000002");
		String code = sms("13800000002", () -> click(phone, R.id.send_button));
		AccountResetByPhoneAndLoginActivity reset = start(AccountResetByPhoneAndLoginActivity.class, nextStarted(phone));
		type(reset, R.id.verify_edit, code);
		type(reset, R.id.new_pwd_edit, "abc123");
		type(reset, R.id.renew_pwd_edit, "abc123");
		click(reset, R.id.reset_login);
		assertEquals(LoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
		// The old password must now be refused.
		login("13800000002", "123456");
		waitToast(R.string.login_error);
		Intent next = nextStarted(login("13800000002", "abc123"));
		assertEquals(StudentIdBindActivity.class.getName(), next.getComponent().getClassName());
	}
}
