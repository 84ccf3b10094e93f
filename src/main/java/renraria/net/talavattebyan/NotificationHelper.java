/*
 * Shows and updates a download progress notification for one file, identified by the id given to
 * the constructor. createNotification must run first, because it builds the notification and gets
 * the manager that the other methods use. After that, progressUpdate redraws the text and bar, and
 * completed removes the notification.
 */
package renraria.net.talavattebyan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import renraria.net.talavattebyan.download.cancelDownloading;

public class NotificationHelper {
    private Context mContext;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private PendingIntent mContentIntent;
    private CharSequence mContentTitle;
    private int NOTIFICATION_ID = 1;
    String title,packageName,fileName;
    
    public NotificationHelper(Context context,String Package,String filename,int notificationId,String title) {
        this.NOTIFICATION_ID = notificationId;
        this.title=title;
        this.mContext = context;
        packageName=Package;
        fileName=filename;
    }
   
    public void createNotification() throws Exception {
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        //Create a notification
        int icon =android.R.drawable.stat_sys_download;
        // The title must contain a hyphen, and only the part before the first one is shown:
        // "song-01" gives "song". Without a hyphen, indexOf returns -1 and substring throws to the
        // caller.
        String notificationText="دانلود فایل "+title.substring(0,title.indexOf("-"));
        long when = System.currentTimeMillis();     
        mNotification = new Notification(icon, notificationText, when);
       
           
           // Notification's layout
            RemoteViews contentView = new RemoteViews(packageName, R.layout.noti);
            contentView.setImageViewResource(R.id.status_icon, R.drawable.ic_launcher);
            contentView.setTextViewText(R.id.status_text, notificationText);
            contentView.setProgressBar(R.id.status_progress, 100, 0, false);            
            mContentTitle = mContext.getString(R.string.content_title)+" "+fileName;
                       
           
            Intent notiIntent = new Intent(mContext, cancelDownloading.class);
            notiIntent.putExtra("notiId", NOTIFICATION_ID);
            // Using the notification id as the request code gives each download its own broadcast,
            // and FLAG_UPDATE_CURRENT refreshes its notiId extra. Both the cancel button and a tap
            // on the notification send this broadcast to cancelDownloading.
            PendingIntent pi = PendingIntent.getBroadcast(mContext, NOTIFICATION_ID, notiIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.button1, pi);
            
            mNotification.contentView = contentView;
            mNotification.contentIntent=pi;
            mNotification.flags=Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                        
       
      
    }
    	
    	public void progressUpdate(int percentageComplete) throws Exception {
    	   		
    		// The percentage should lie in 0..100 to match the bar's maximum of 100, which was set
    		// at creation.
    		String contentText = percentageComplete + "%"+" از فایل "+ title.substring(0,title.indexOf("-"))
            +" "+"کامل شد";
    		mNotification.contentView.setTextViewText(R.id.status_text, contentText);
    		mNotification.contentView.setProgressBar(R.id.status_progress, 100, percentageComplete, false);
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    	}

    public void completed() throws Exception {
         mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
