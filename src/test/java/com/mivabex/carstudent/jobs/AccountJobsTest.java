/*
 * Runs the account flows end to end in Robolectric against the DrivingServer started by
 * TestSupport: login by code, the logged-out and logged-in account tab, editing account info,
 * avatar upload, settings, feedback, logout and messages. Screens are reached as a user would
 * reach them: a click queues an intent, and TestSupport.next or a helper builds the activity from
 * it. Server replies arrive asynchronously and are awaited with waitFor. Most tests first create a
 * fresh user with loginNewUser, so its preferences and server record belong to that test alone.
 */
package com.mivabex.carstudent.jobs;

import static com.mivabex.carstudent.TestSupport.loginNewUser;
import static com.mivabex.carstudent.TestSupport.newMobile;
import static com.mivabex.carstudent.TestSupport.next;
import static com.mivabex.carstudent.TestSupport.post;
import static com.mivabex.carstudent.TestSupport.registerUser;
import static com.mivabex.carstudent.TestSupport.server;
import static com.mivabex.carstudent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.Tab;
import com.mivabex.carstudent.activitys.AboutActivity;
import com.mivabex.carstudent.activitys.AccountActivity;
import com.mivabex.carstudent.activitys.AccountMsgActivity;
import com.mivabex.carstudent.activitys.FeedbackActivity;
import com.mivabex.carstudent.activitys.ForgotPwdActivity;
import com.mivabex.carstudent.activitys.LoginActivity;
import com.mivabex.carstudent.activitys.MessageCenterActivity;
import com.mivabex.carstudent.activitys.MessageDisplayActivity;
import com.mivabex.carstudent.activitys.ModifyAccountActivity;
import com.mivabex.carstudent.activitys.MyCoachActivity;
import com.mivabex.carstudent.activitys.MySchoolActivity;
import com.mivabex.carstudent.activitys.SettingActivity;
import com.mivabex.carstudent.activitys.VouchersActivity;
import com.mivabex.carstudent.net.NetConfig;
import com.mivabex.carstudent.util.Util_sharedPreferences;
import com.mivabex.carstudent.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * This number passes IdCard's check: its weighted sum is 167, and 167 % 11 = 2 selects 'X' as
	 * the check character.
	 */
	private static final String ID_CARD = "11010519491231002X";

	/** The account tab as Tab shows it (Robolectric's TabHost starts no tab screen itself). */
	private ActivityController<AccountActivity> accountTab() {
		Tab tab = Robolectric.buildActivity(Tab.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		tab.findViewById(R.id.right_layout).performClick();
		// The tab's own intent is reused, so AccountActivity receives the same extras that Tab
		// would give it.
		Intent intent = shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(AccountActivity.class, intent).setup();
	}

	/** Account info as the account tab opens it; the controller lets the screen come back to the front. */
	private ActivityController<AccountMsgActivity> accountInfo() {
		AccountActivity account = accountTab().get();
		account.findViewById(R.id.rl_account_edit).performClick();
		// The controller is returned instead of the activity so that tests can pause and resume
		// the screen after a child screen finishes.
		return Robolectric.buildActivity(AccountMsgActivity.class, shadowOf(account).getNextStartedActivity()).setup();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String pref(String key) {
		// A missing key reads as "", so assertions can compare against "" after logout or a failed
		// login.
		return (String) Util_sharedPreferences.getParam(RuntimeEnvironment.getApplication(), key, "");
	}

	private static String opened(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next screen
		// opened since the last check.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** Opens ModifyAccountActivity from the account info row, types the value and confirms. */
	private ModifyAccountActivity modify(AccountMsgActivity info, int row, String value) {
		info.findViewById(row).performClick();
		ModifyAccountActivity modify = next(info);
		type(modify, R.id.et_modify, value);
		// Only the click is performed here. The caller decides whether to wait for the screen to
		// finish or to look for a refusal toast.
		modify.findViewById(R.id.btn_sure).performClick();
		return modify;
	}

	/** Login screen with a mobile typed and the server's code received. */
	private LoginActivity loginWithCode(String mobile) {
		AccountActivity account = accountTab().get();
		account.findViewById(R.id.tv_account_name).performClick();
		LoginActivity login = next(account);
		type(login, R.id.login_account_et, mobile);
		// The code from before the click may be null or stale. Waiting for a different value
		// ensures the code used was produced by this click.
		String before = server().lastCode(mobile);
		login.findViewById(R.id.newregister_code_bt).performClick();
		waitFor(() -> server().lastCode(mobile) != null && !server().lastCode(mobile).equals(before));
		return login;
	}

	@Test
	public void logsInWithTheCodeAndStoresTheUser() throws Exception {
		String mobile = newMobile();
		registerUser(mobile);
		// Name and ID card are set directly on the server before logging in through the screen, so
		// the stored preferences can only match if the login copies them from the server's reply.
		String id = server().user(mobile).getString("id");
		post(NetConfig.RequestType.UPDATA_NAME, new JSONObject().put("userId", id).put("cnName", "王小明"));
		post(NetConfig.RequestType.UPDATA_IDCARD, new JSONObject().put("userId", id).put("identification", ID_CARD));

		LoginActivity login = loginWithCode(mobile);
		type(login, R.id.newregister_invitation_et, server().lastCode(mobile));
		login.findViewById(R.id.login_btn).performClick();
		// A successful login finishes the screen, and the preferences are checked only after that.
		waitFor(login::isFinishing);

		assertEquals(id, pref("user_only_id"));
		assertEquals("王小明", pref("cn_name"));
		assertEquals(ID_CARD, pref("identification"));
		assertEquals(mobile, pref("account_tel"));
		assertEquals(mobile, pref("account_name"));
		assertEquals(server().user(mobile).getString("resource_url"), pref("resource_url"));
	}

	@Test
	public void loginRefusesAnEmptyOrWrongCodeAndAnUnknownMobile() throws Exception {
		String mobile = newMobile();
		LoginActivity login = loginWithCode(mobile);
		// An empty code is refused without a server call, so the toast is asserted at once, while
		// the wrong code below needs waitFor for the reply.
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("验证码为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.newregister_invitation_et, "1");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// The mobile was never registered, yet it got a code. A correct code is still refused, and
		// nothing is stored.
		type(login, R.id.newregister_invitation_et, server().lastCode(mobile));
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> "用户不存在，请先注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", pref("user_only_id"));
	}

	@Test
	public void forgotPasswordOpensFromLoginAndItsCodeButtonCountsDown() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_to_forgot).performClick();
		ForgotPwdActivity forgot = next(login);
		Button code = (Button) forgot.findViewById(R.id.forgot_getcode_bt);
		code.performClick();
		// One second after the click the label reads 39秒 and the button is not clickable. After 41
		// seconds in total it reads 重新获取 and is clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("39秒", code.getText().toString());
		assertFalse(code.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertEquals("重新获取", code.getText().toString());
		assertTrue(code.isClickable());
	}

	@Test
	public void accountTabSendsALoggedOutUserToLoginAndOpensTheEntriesWhenLoggedIn() throws Exception {
		AccountActivity account = accountTab().get();
		assertEquals("登录/注册", text(account, R.id.tv_account_name));
		// While logged out, each entry, including the name label, must open LoginActivity.
		for (int entry : new int[] {R.id.tv_account_name, R.id.rl_account_edit, R.id.rl_account_sms,
				R.id.rl_account_school, R.id.rl_account_coach, R.id.rl_account_vouchers}) {
			account.findViewById(entry).performClick();
			assertEquals(LoginActivity.class.getName(), opened(account));
		}

		loginNewUser();
		// A new account tab is built after logging in so the screen is created with the stored
		// user.
		account = accountTab().get();
		assertEquals(pref("account_name"), text(account, R.id.tv_account_name));
		int[] entries = {R.id.rl_account_sms, R.id.rl_account_school, R.id.rl_account_coach,
				R.id.rl_account_vouchers, R.id.rl_account_edit};
		Class<?>[] screens = {MessageCenterActivity.class, MySchoolActivity.class, MyCoachActivity.class,
				VouchersActivity.class, AccountMsgActivity.class};
		// The entries and screens arrays are parallel, pairing each row with the screen it must
		// open.
		for (int i = 0; i < entries.length; i++) {
			account.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), opened(account));
		}
	}

	@Test
	public void accountInfoSetsNameAndIdOnceAndChangesPhoneAndAccount() throws Exception {
		String id = loginNewUser();
		String mobile = pref("account_tel");
		ActivityController<AccountMsgActivity> controller = accountInfo();
		AccountMsgActivity info = controller.get();
		assertEquals(Utils.getBaseTel(mobile), text(info, R.id.tv_phone));
		assertTrue(text(info, R.id.tv_phone).contains("****"));

		ModifyAccountActivity name = modify(info, R.id.tv_modify_true_name, "王小明");
		waitFor(name::isFinishing);
		ModifyAccountActivity idCard = modify(info, R.id.rl_modify_id_card, ID_CARD);
		waitFor(idCard::isFinishing);
		// The rows should show the new name and ID only after AccountMsgActivity comes back to the
		// front, which pause and resume reproduce.
		controller.pause().resume();
		assertEquals("王小明", text(info, R.id.tv_true_name));
		assertEquals(ID_CARD, text(info, R.id.tv_id_card));
		assertEquals("王小明", server().user(mobile).getString("cn_name"));
		assertEquals(ID_CARD, server().user(mobile).getString("identification"));
		// Once set, name and ID card are locked, and a second click shows a toast instead of
		// opening the editor.
		info.findViewById(R.id.tv_modify_true_name).performClick();
		assertEquals("姓名已验证,不可修改", ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.rl_modify_id_card).performClick();
		assertEquals("身份证已验证,不可修改", ShadowToast.getTextOfLatestToast());

		String tel = newMobile();
		info.findViewById(R.id.tv_modify_tel).performClick();
		ModifyAccountActivity phone = next(info);
		type(phone, R.id.et_modify, tel);
		phone.findViewById(R.id.newregister_code_bt).performClick();
		waitFor(() -> server().lastCode(tel) != null);
		type(phone, R.id.newregister_invitation_et, server().lastCode(tel));
		phone.findViewById(R.id.btn_sure).performClick();
		waitFor(phone::isFinishing);
		assertEquals(tel, pref("account_tel"));
		// After the phone change, the server finds the same user id under the new number.
		assertEquals(id, server().user(tel).getString("id"));

		String login = newMobile();
		ModifyAccountActivity account = modify(info, R.id.rl_modify_account, login);
		waitFor(account::isFinishing);
		controller.pause().resume();
		assertEquals(login, pref("account_name"));
		assertEquals(login, server().user(tel).getString("login_name"));
		// The phone row keeps the changed mobile, and the account row shows the new login name
		// masked by Utils.getBaseTel.
		assertEquals(Utils.getBaseTel(tel), text(info, R.id.tv_phone));
		assertEquals(Utils.getBaseTel(login), text(info, R.id.tv_account));
	}

	@Test
	public void accountInfoRefusesABadNameIdCodeAndATakenAccount() throws Exception {
		loginNewUser();
		String mobile = pref("account_tel");
		AccountMsgActivity info = accountInfo().get();
		ModifyAccountActivity name = modify(info, R.id.tv_modify_true_name, "Tom");
		assertEquals("请输入正确姓名", ShadowToast.getTextOfLatestToast());
		// This value differs from ID_CARD only in its last character, where IdCard's check expects
		// 'X', so it must be refused.
		ModifyAccountActivity idCard = modify(info, R.id.rl_modify_id_card, "110105194912310021");
		assertEquals("请输入正确身份证号码", ShadowToast.getTextOfLatestToast());
		assertFalse(name.isFinishing() || idCard.isFinishing());

		info.findViewById(R.id.tv_modify_tel).performClick();
		ModifyAccountActivity phone = next(info);
		String tel = newMobile();
		type(phone, R.id.et_modify, tel);
		phone.findViewById(R.id.newregister_code_bt).performClick();
		waitFor(() -> server().lastCode(tel) != null);
		type(phone, R.id.newregister_invitation_et, "1");
		phone.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(phone.isFinishing());

		// The test expects the server to already hold this account name, so the change must be
		// refused with 该账号已存在.
		ModifyAccountActivity account = modify(info, R.id.rl_modify_account, "13800000001");
		waitFor(() -> "该账号已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(account.isFinishing());
		// None of the refused edits may reach the server: the name and ID stay empty, and the
		// login name and phone stay the mobile the user registered with.
		JSONObject user = server().user(mobile);
		assertEquals("", user.getString("cn_name"));
		assertEquals("", user.getString("identification"));
		assertEquals(mobile, user.getString("login_name"));
		assertEquals(mobile, user.getString("tel"));
		assertEquals(mobile, pref("account_name"));
	}

	@Test
	public void avatarFromACroppedPictureIsUploadedAndStored() throws Exception {
		loginNewUser();
		String mobile = pref("account_tel");
		AccountMsgActivity info = accountInfo().get();
		info.findViewById(R.id.rl_modify_head).performClick();
		// The first item of the avatar dialog must lead to an ACTION_PICK request for a gallery
		// picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		// The cropped image comes back as a Bitmap in the "data" extra, which starts the upload.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// The stored resource_url appears only after the upload reply, so its presence marks the
		// end of the upload.
		waitFor(() -> !pref("resource_url").isEmpty());
		String path = server().user(mobile).getString("resource_url");
		assertTrue(path.startsWith("/resource/upload/"));
		assertEquals(path, pref("resource_url"));
		ImageView avatar = (ImageView) info.findViewById(R.id.account_hade_iv);
		// The avatar view should be loading from HEAD_URL_BASE joined with the path the server
		// stored.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(avatar).startsWith(NetConfig.HEAD_URL_BASE + path));
	}

	@Test
	public void settingsOpenAboutAndSendFeedback() throws Exception {
		String id = loginNewUser();
		AccountMsgActivity info = accountInfo().get();
		info.findViewById(R.id.rl_set).performClick();
		SettingActivity settings = next(info);
		settings.findViewById(R.id.rl_about).performClick();
		assertTrue(next(settings) instanceof AboutActivity);

		settings.findViewById(R.id.rl_help_request).performClick();
		FeedbackActivity feedback = next(settings);
		// An empty text is refused with a toast before any request is sent.
		feedback.findViewById(R.id.btn_feed_submit).performClick();
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.et_feed, "希望增加夜间练车时段");
		feedback.findViewById(R.id.btn_feed_submit).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		boolean stored = false;
		for (int i = 0; i < server().feedbacks().length(); i++) {
			JSONObject f = server().feedbacks().getJSONObject(i);
			// Any stored feedback with both this user id and this exact message counts; the other
			// entries may come from other tests.
			stored |= id.equals(f.getString("userId")) && "希望增加夜间练车时段".equals(f.getString("message"));
		}
		assertTrue(stored);
	}

	@Test
	public void logOutClearsTheUserReturnsToTabAndFeedbackThenAsksForLogin() throws Exception {
		loginNewUser();
		AccountMsgActivity info = accountInfo().get();
		info.findViewById(R.id.rl_set).performClick();
		SettingActivity settings = next(info);
		settings.findViewById(R.id.btn_go_out).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(Tab.class.getName(), opened(settings));
		// After logout each of these keys must read as "", the getParam default used by pref.
		for (String key : new String[] {"user_only_id", "account_name", "cn_name", "identification", "resource_url"}) {
			assertEquals(key, "", pref(key));
		}

		// Back from Tab returns to the account info screen, still open under it.
		info.findViewById(R.id.rl_set).performClick();
		settings = next(info);
		settings.findViewById(R.id.rl_help_request).performClick();
		FeedbackActivity feedback = next(settings);
		type(feedback, R.id.et_feed, "意见");
		feedback.findViewById(R.id.btn_feed_submit).performClick();
		// Sending feedback while logged out opens LoginActivity instead of posting.
		assertEquals(LoginActivity.class.getName(), opened(feedback));
	}

	@Test
	public void messagesListTheServersMessagesAndOpenOnesDetail() throws Exception {
		String id = loginNewUser();
		// The number of messages is asked from the server directly, so the list can be checked
		// against it.
		int count = post(NetConfig.RequestType.GET_INFOS, new JSONObject().put("userId", id))
				.getJSONArray("data").length();
		AccountActivity account = accountTab().get();
		account.findViewById(R.id.rl_account_sms).performClick();
		MessageCenterActivity messages = next(account);
		ListView list = (ListView) messages.findViewById(R.id.message_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		// A positive count keeps the list check from passing on an empty list.
		assertTrue(count > 0);

		// Row 0 is built from the adapter, so its title and time are the text the list shows.
		View row = list.getAdapter().getView(0, null, list);
		String title = ((TextView) row.findViewById(R.id.tv_msg_title)).getText().toString();
		String time = ((TextView) row.findViewById(R.id.tv_msg_time)).getText().toString();
		list.performItemClick(row, 0, 0);
		MessageDisplayActivity display = next(messages);
		// The detail screen loads its content by its own request, so the title is awaited before
		// checking time and body.
		waitFor(() -> title.equals(text(display, R.id.msg_title)));
		assertEquals(time, text(display, R.id.msg_time));
		// The message time is shown with seconds, in the yyyy-MM-dd HH:mm:ss form.
		assertTrue(time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		assertFalse(text(display, R.id.msg_content).isEmpty());
	}
}
