/*
 * Static accessors over the shared PrefStore for app-level values. Each method reads or writes one
 * fixed key, and reads return a default when the key was never written.
 */
package com.zalrotro.korea.prefs;

/**
 * Application 자체 동작에 사용되는 변수들 - 일일카운트, 릴레이 포인트 등
 */
public class AppPrefs {

	private static PrefStore store = PrefStore.getInstance();

	public static void setRelayPoint(int value) {
		AppPrefs.store.put("relay_point", value);
	}
	public static void setFirstInstall(boolean value) {
		AppPrefs.store.put("first_install", value);
	}
	public static boolean getFirstInstall() {
		return store.getBoolean("first_install", false);
	}
	public static int getDailyCount() {
		return store.getInt("daily_count", 0);
	}
	public static String getPushList() {
		return store.getString("push_list", "");
	}
	public static int getRelayPoint() {
		// Defaults to 20 when never written; PurchaseManager adds its reward on top of the value
		// read here.
		return store.getInt("relay_point", 20);
	}
	public static boolean getTermsOfUse() {
		// The key is spelled "turems_of_use"; any writer must use that exact string for this
		// getter to see it.
		return store.getBoolean("turems_of_use", false);
	}
}
