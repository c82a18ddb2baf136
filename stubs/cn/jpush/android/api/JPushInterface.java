// Plain stand-in for the JPush push SDK class cn.jpush.android.api.JPushInterface (the JPush push service
// can't be had here), written for this project from the calls the app makes.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.UUID;

/**
 * A local push client with no push server: it gives this install a registration id and answers
 * alias calls with success on the main thread.
 */
public final class JPushInterface {

	private static String registrationId;

	private JPushInterface() {
	}

	public static void onResume(Context context) {
	}

	/** This install's registration id, made once per process. */
	public static synchronized String getRegistrationID(Context context) {
		// Random per process, unlike JPush, whose id its server assigns.
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString().replace("-", "");
		}
		return registrationId;
	}

	/** Reports code 0 to the callback on the main thread. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}
}
