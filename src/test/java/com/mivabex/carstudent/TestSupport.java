package com.mivabex.carstudent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mivabex.carstudent.net.NetConfig;
import com.mivabex.carstudent.util.Util_sharedPreferences;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.DrivingServer;

/** Starts the backend replacement once for the whole run and waits for the app's replies. */
public final class TestSupport {

	private static DrivingServer server;
	private static final AtomicInteger mobiles = new AtomicInteger();

	private TestSupport() {}

	/**
	 * Synchronized and static, so one server serves every test in this JVM. It listens on the
	 * app's own port, so the app's requests reach it.
	 */
	public static synchronized DrivingServer server() {
		if (server == null) {
			server = DrivingServer.start(NetConfig.HTTP_PORT);
		}
		return server;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs what the app's background work posted to the main thread. The sleep
			// gives that work time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no reply in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A mobile number no other test has used. */
	public static String newMobile() {
		// Eleven digits starting 139 that pass isPhoneNumber; the first call gives 13900000001.
		// The counter only grows within one run.
		return String.format("139%08d", mobiles.incrementAndGet());
	}

	/** Posts {@code pars} to the server as the app does and returns the reply. */
	public static JSONObject post(String url, JSONObject pars) throws Exception {
		server();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			// Same form the app sends: one field, pars, holding the URL-encoded JSON. Enabling
			// output makes HttpURLConnection send a POST.
			out.write(("pars=" + URLEncoder.encode(pars.toString(), "UTF-8")).getBytes("UTF-8"));
		}
		// An error status makes getInputStream throw, which fails the test.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return new JSONObject(bytes.toString("UTF-8"));
		}
	}

	/** Asks the server for a code for this mobile and registers it with the code the phone got. */
	public static void registerUser(String mobile) throws Exception {
		post(NetConfig.RequestType.GET_CODE, new JSONObject().put("mobile", mobile));
		// Registering needs the code the server recorded for this mobile, so GET_CODE must come
		// first.
		post(NetConfig.RequestType.REGISTER,
				new JSONObject().put("mobile", mobile).put("identifyingCode", server().lastCode(mobile)));
	}

	/**
	 * Registers a new user on the server and stores what the app's login stores; returns the user's id.
	 */
	public static String loginNewUser() throws Exception {
		String mobile = newMobile();
		registerUser(mobile);
		JSONObject user = post(NetConfig.RequestType.LOGIN_MOBILE, new JSONObject().put("loginName", mobile)
				.put("identifyingCode", server().lastCode(mobile))).getJSONObject("data");
		Context context = RuntimeEnvironment.getApplication();
		// These keys must match what the app reads, or its screens act as logged out.
		Util_sharedPreferences.setParam(context, "user_only_id", user.optString("id"));
		Util_sharedPreferences.setParam(context, "cn_name", user.optString("cn_name"));
		Util_sharedPreferences.setParam(context, "identification", user.optString("identification"));
		Util_sharedPreferences.setParam(context, "account_tel", user.optString("tel"));
		Util_sharedPreferences.setParam(context, "resource_url", user.optString("resource_url"));
		Util_sharedPreferences.setParam(context, "account_name", user.optString("login_name"));
		return user.optString("id");
	}

	/** Starts the screen that {@code from} asked for last, with its intent, as Android would. */
	public static <T extends Activity> T next(Activity from) {
		// The intent is taken off the queue, so each started screen can be fetched only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
		}
		return start(intent);
	}

	/** The screen the tab host shows now, built from the tab's intent (Robolectric's TabHost starts none). */
	public static <T extends Activity> T tabScreen(TabActivity host) {
		return start(shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() runs the screen through create, start and resume.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
