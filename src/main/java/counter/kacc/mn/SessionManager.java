/*
 * Keeps session flags in a private preferences file through static methods on an enum with no
 * constants.
 */
package counter.kacc.mn;

import android.content.Context;
import android.content.SharedPreferences;

public enum SessionManager {;

	private static SharedPreferences sessionPref;

	private static final String ACTIVE = "isActive";
	private static final String FINISH_DATE = "finishDate";
	private static final String CODE = "CODE";

	/**
	 * Must run before any other method here; otherwise sessionPref is still null.
	 */
	public static void init(Context context) {
		sessionPref = context.getSharedPreferences("SessionPref", Context.MODE_PRIVATE);
	}

	/**
	 * apply() writes to disk asynchronously, while the in-memory value updates at once.
	 */
	public static void setSession(boolean b) {
		SharedPreferences.Editor editor = sessionPref.edit();
		editor.putBoolean(ACTIVE, b);
		editor.apply();
	}

	/**
	 * Returns false until a session flag has been stored.
	 */
	public static boolean getSession() {
		return sessionPref.getBoolean(ACTIVE, false);
	}

	public static void setFinishDate(String s) {
		SharedPreferences.Editor editor = sessionPref.edit();
		editor.putString(FINISH_DATE, s);
		editor.apply();
	}

	public static void setCode(String s) {
		SharedPreferences.Editor editor = sessionPref.edit();
		editor.putString(CODE, s);
		editor.apply();
	}

	public static String getFinishDate() {
		return sessionPref.getString(FINISH_DATE, "");
	}

	public static String getCode() {
		return sessionPref.getString(CODE, "");
	}

	/**
	 * Removes every key in the file, including the finish date and code, so their getters return
	 * "" afterwards.
	 */
	public static void clearSession() {
		SharedPreferences.Editor editor = sessionPref.edit();
		editor.clear();
		editor.apply();
	}
}
