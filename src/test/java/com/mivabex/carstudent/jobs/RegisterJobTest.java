/*
 * Runs the registration flow in Robolectric against the test server. registerWithCode goes from
 * the login screen to registration and asks the server for a code for the given mobile. register
 * types a code and submits it. One test submits the code the server recorded, then checks that Tab
 * opens and that the user id and mobile are stored in shared preferences. The other first submits
 * a wrong code, then creates the user directly on the server, so that the correct code gets the
 * already-registered answer and the screen goes to login.
 */
package com.mivabex.carstudent.jobs;

import static com.mivabex.carstudent.TestSupport.newMobile;
import static com.mivabex.carstudent.TestSupport.next;
import static com.mivabex.carstudent.TestSupport.registerUser;
import static com.mivabex.carstudent.TestSupport.server;
import static com.mivabex.carstudent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.Tab;
import com.mivabex.carstudent.activitys.LoginActivity;
import com.mivabex.carstudent.activitys.RegisterActivity;
import com.mivabex.carstudent.util.Util_sharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

	/** Opens the register screen from the login screen and asks the server for a code. */
	private RegisterActivity registerWithCode(String mobile) {
		// Clicking the login screen's register link is how registration is reached here, and
		// next(login) is relied on to yield the RegisterActivity it started.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_to_register).performClick();
		RegisterActivity register = next(login);
		((EditText) register.findViewById(R.id.newregister_code_et)).setText(mobile);
		register.findViewById(R.id.newregister_code_bt).performClick();
		// The code exists only once the server has recorded one for this mobile, so the wait is on
		// lastCode rather than on the UI. Callers read the same value back.
		waitFor(() -> server().lastCode(mobile) != null);
		return register;
	}

	private void register(RegisterActivity register, String code) {
		((EditText) register.findViewById(R.id.newregister_invitation_et)).setText(code);
		register.findViewById(R.id.btn_register_now).performClick();
	}

	@Test
	public void registersANewMobileLogsInAndOpensTab() {
		String mobile = newMobile();
		RegisterActivity register = registerWithCode(mobile);
		register(register, server().lastCode(mobile));
		waitFor(() -> register.isFinishing());

		Intent opened = shadowOf(register).getNextStartedActivity();
		assertEquals(Tab.class.getName(), opened.getComponent().getClassName());
		// The stored id must equal the id the server gave the new account, so registering must
		// also log the user in.
		assertEquals(server().user(mobile).optString("id"), Util_sharedPreferences.getParam(register, "user_only_id", ""));
		assertEquals(mobile, Util_sharedPreferences.getParam(register, "account_name", ""));
	}

	@Test
	public void refusesAWrongCodeAndSendsAnExistingMobileToLogin() throws Exception {
		String mobile = newMobile();
		RegisterActivity register = registerWithCode(mobile);
		// After the wrong-code toast, the server must still have no user for this mobile.
		register(register, "1");
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server().user(mobile));

		// Creating the user on the server after the code was sent makes the next correct submit
		// hit the already-registered path. The same RegisterActivity is reused, so the wrong
		// attempt must have left it open.
		registerUser(mobile);
		register(register, server().lastCode(mobile));
		waitFor(() -> register.isFinishing());
		assertEquals("用户已注册！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
	}
}
