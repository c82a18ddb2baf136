package com.mivabex.carstudent;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivabex.carstudent.net.NetConfig;

import java.util.function.BooleanSupplier;

import backend.DrivingServer;

/** Starts the backend replacement once for the whole run and waits for the app's replies. */
public final class TestSupport {

	private static DrivingServer server;

	private TestSupport() {}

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
}
