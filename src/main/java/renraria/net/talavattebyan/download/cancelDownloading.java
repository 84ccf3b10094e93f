/*
 * Handles a cancel request that carries a notification id in the "notiId" extra, which reads as 0
 * when absent. It broadcasts the setAdapter refresh and prints the ids in
 * DBConnection.downloadList. For the entry with that id, it sets the "cancel" preference, deletes
 * the partial file, cancels the task, and removes the entry from downloadList and list at the same
 * index.
 */
package renraria.net.talavattebyan.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import net.pritevo.logApi.logError;

import renraria.net.talavattebyan.R;
import renraria.net.talavattebyan.db.DBConnection;

public class cancelDownloading extends BroadcastReceiver{


	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			Intent intent1=new Intent();
			intent1.setAction(context.getString(R.string.setAdapter));
			context.sendBroadcast(intent1);
			int notiId = intent.getIntExtra("notiId", 0);
			System.out.println("downloadList.size.before = "+DBConnection.downloadList.size());
			System.out.println("notiId = "+notiId);
			for(int i=0;i<DBConnection.downloadList.size();i++){
	        	System.out.println("notiIdoflist = "+DBConnection.downloadList.get(i).getNotficationId());
			}
			
			for(int i=0;i<DBConnection.downloadList.size();i++){
	        	if(notiId ==DBConnection.downloadList.get(i).getNotficationId()){
	        		
	        		// The "cancel" preference stops the task's read loop at its next chunk.
	        		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("cancel", true).commit();
	        		DBConnection.downloadList.get(i).getDownloadTask().cancelDownload();
	        		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the list
	        		// entries are removed here rather than by the task.
	        		DBConnection.downloadList.get(i).getDownloadTask().cancel(true);
	        		DBConnection.downloadList.remove(i);
		        	DBConnection.list.remove(i);
	        	}
	        }
			
		} catch(Exception ex){
			logError.getInstance().LogError(ex);         	
		}		
	}

}
