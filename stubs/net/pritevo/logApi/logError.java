// Stand-in for the maker's error logger, which no registry serves: it writes to Android's log.
package net.pritevo.logApi;

import android.util.Log;

public class logError {
	private static final logError instance = new logError();

	public static logError getInstance() {
		return instance;
	}

	public void LogError(Exception ex) {
		Log.e("logError", String.valueOf(ex), ex);
	}
}
