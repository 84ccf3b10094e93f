/*
 * Application subclass that, when the process starts, prepares the two database helper singletons,
 * opens the favorites database and schedules a daily broadcast alarm. Its static fields hold
 * process-wide state that any class can read or change. initSingletons must run before the
 * favorites database is opened, because openDataBase is called on the instance that initInstance
 * has just stored. Any exception is logged, and the remaining steps of onCreate are then skipped.
 */
package renraria.net.talavattebyan.db;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import net.pritevo.logApi.logError;
import net.pritevo.updateappapi.AuthenticationService;

import renraria.net.talavattebyan.R;
import renraria.net.talavattebyan.model.DownloadTaskBean;

public class DBConnection extends Application {
    public static ArrayList<String> list = new ArrayList<String>();
    public static boolean showDialog = true;
    /**
     * Set in onCreate after initSingletons succeeds; it stays null if an earlier step throws.
     */
    static Context context;
    public static ArrayList<DownloadTaskBean> downloadList = new ArrayList<DownloadTaskBean>();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            initSingletons();
            context = getApplicationContext();

            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent setalarmIntent = new Intent();
            setalarmIntent.putExtra(getString(R.string.bndl_product_id), "67");
            setalarmIntent.putExtra(getString(R.string.bndl_noti_title), getString(R.string.txt_notification_update_title));
            setalarmIntent.setClass(getApplicationContext(), AuthenticationService.class);
            // A fixed request code with FLAG_UPDATE_CURRENT lets each launch reuse and refresh the
            // same PendingIntent, so setRepeating replaces the earlier alarm instead of adding
            // one. A trigger time of 0 lies in the past, so the first broadcast fires at once.
            PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 95123, setalarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // repeat alarm in 24 hour
            am.setRepeating(AlarmManager.RTC_WAKEUP, 0, AlarmManager.INTERVAL_DAY, pi);

        } catch (Exception ex) {
            logError.getInstance().LogError(ex);
        }
    }

    protected void initSingletons() throws Exception {

        DBclass.initInstance(getApplicationContext());
        FavoriteDBclass.initInstance(getApplicationContext());
        FavoriteDBclass.getInstatnce().openDataBase();
    }
}
