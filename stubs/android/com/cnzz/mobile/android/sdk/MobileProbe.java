package com.cnzz.mobile.android.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside analytics SDK that the app reports page visits and events to. No
 * registry serves that SDK, so this stand-in only logs what it is given.
 */
public class MobileProbe {
	private static final String TAG = "MobileProbe";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event, int count) {
		Log.i(TAG, "onEvent " + event + " x" + count);
	}
}
