package com.torronor;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Test helper (robolectric.properties): android-async-http 1.4.4 holds a response handler only weakly
 * while its answer waits on the main looper (loopj issue #453), so a GC there drops the answer at
 * random. This keeps each handler reachable until its finish message is handled.
 */
@Implements(AsyncHttpResponseHandler.class)
public class KeepResponseHandlers {
	private static final int FINISH_MESSAGE = 3;
	/**
	 * Strong references that keep each handler reachable; the set is synchronized because the main
	 * looper removes entries.
	 */
	private static final Set<Object> waiting = Collections.synchronizedSet(new HashSet<>());

	@RealObject
	private AsyncHttpResponseHandler real;

	@Implementation
	protected void __constructor__() {
		// Held before the real constructor runs, so it is never without a strong reference.
		waiting.add(real);
		Shadow.invokeConstructor(AsyncHttpResponseHandler.class, real);
	}

	@Implementation
	protected void handleMessage(Message msg) {
		Shadow.directlyOn(real, AsyncHttpResponseHandler.class, "handleMessage", ClassParameter.from(Message.class, msg));
		// Released only after the real handling, so the finish message itself still reaches it.
		if (msg.what == FINISH_MESSAGE) waiting.remove(real);
	}
}
