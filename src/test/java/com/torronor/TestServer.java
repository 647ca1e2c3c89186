package com.torronor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import stubs.server.AppServer;

/**
 * Test helper: starts the server stand-in (stubs/server) in this JVM and waits for async HTTP answers.
 */
public class TestServer {
	/** Starts the server once; a port already bound is taken to be ours (started from another sandbox's classloader). */
	public static void start() {
		try {
			AppServer.start();
		} catch (BindException e) {
			System.out.println("port 80 already bound: using the server there");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The server's version, to get the "latest" (1.0, the app's) or "new version" upgrade answers. */
	public static void version(String version) {
		AppServer.setVersion(version);
	}

	/** Runs the main looper until done holds, for up to 10 s. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("not done within 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
