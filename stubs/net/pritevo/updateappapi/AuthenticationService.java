// Stand-in for the maker's update check, which no registry serves: it receives the daily alarm
// and offers no update.
package net.pritevo.updateappapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AuthenticationService extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AuthenticationService", "update check for " + intent.getExtras() + ": no update");
	}
}
