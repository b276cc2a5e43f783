// Stand-in for Umeng's analytics agent: each call is written to the log (tag MobclickAgent).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Every method here only logs; none sends data to Umeng as the real agent does.
 */
public class MobclickAgent {
	private static void log(String call) {
		Log.i("MobclickAgent", call);
	}

	public static void setDebugMode(boolean debug) {
		log("setDebugMode " + debug);
	}

	public static void openActivityDurationTrack(boolean track) {
		log("openActivityDurationTrack " + track);
	}

	public static void updateOnlineConfig(Context context) {
		log("updateOnlineConfig");
	}

	public static void onPageStart(String page) {
		log("onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		log("onPageEnd " + page);
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		log("onEvent " + eventId);
	}
}
