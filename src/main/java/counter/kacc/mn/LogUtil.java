/*
 * Wraps android.util.Log under the tag fixed at construction: start and end entries go at debug
 * level, state at info and errors at error level. The Exception overload also hands the exception
 * to Log, so its stack trace is logged.
 */
package counter.kacc.mn;

import android.util.Log;

/**
 * Writes start, end, state and error entries to the Android log under one tag.
 */
public class LogUtil {
	private String tag;

	public LogUtil(String tag) {
		this.tag = tag;
	}

	public void showLogStart(String functionName) {
		Log.d(tag, functionName + " эхэллээ");
	}

	public void showLogEnd(String functionName) {
		Log.d(tag, functionName + " дууслаа");
	}

	public void showLogState(String functionName, String state) {
		Log.i(tag, functionName + ": " + state);
	}

	public void showLogError(String functionName, Exception ex) {
		Log.e(tag, functionName + " алдаа: " + ex.getMessage(), ex);
	}

	public void showLogError(String functionName, String errorText) {
		Log.e(tag, functionName + " алдаа: " + errorText);
	}
}
