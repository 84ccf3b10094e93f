/*
 * Downloads one file into a folder on external storage on a background thread while a
 * NotificationHelper shows its progress. onPreExecute creates the notification. doInBackground
 * streams the constructor's URL in 1 KB chunks and publishes whole-percent progress. onPostExecute
 * broadcasts the setAdapter action, completes the notification and removes this task from the
 * shared DBConnection lists. Cancellation works through the shared "cancel" preference, which the
 * read loop polls and resets, and through cancelDownload, which deletes the partial file.
 */
package renraria.net.talavattebyan.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import net.pritevo.logApi.logError;

import renraria.net.talavattebyan.NotificationHelper;
import renraria.net.talavattebyan.R;
import renraria.net.talavattebyan.db.DBConnection;
import renraria.net.talavattebyan.db.DBclass;
import renraria.net.talavattebyan.model.MyDownloadTable;
import renraria.net.talavattebyan.model.voiceBean;

public class DownloadTask extends AsyncTask<String, Integer, Void> {
	
	DBclass dBclass;	
    String title;
    Context c;
    String url;
	String filename;
    File destinationFile;
	/**
	 * The last percentage published. Progress is published only when it rises above this value, so
	 * each whole percent is sent at most once.
	 */
	int previousProgress = 0;
    private NotificationHelper mNotificationHelper;
    /**
     * Identifies this download in its notification and in DBConnection.downloadList, where
     * onPostExecute looks for it.
     */
    int notificationId;
    

    public DownloadTask(Context ctx, String package1, String url, String Filename,int notificationId,String title) {
        mNotificationHelper = new NotificationHelper(ctx,package1,Filename,notificationId,title);
        this.notificationId = notificationId;
        this.filename = Filename;
        this.url = url;
        c = ctx;
        this.title = title;
        // The shared DBclass instance that IsExistInDownloadList queries.
        dBclass = DBclass.getInstatnce();
    }

    @Override
    protected synchronized void onPreExecute() {
    	try{
	        mNotificationHelper.createNotification();
    	} catch(Exception ex){
    		logError.getInstance().LogError(ex);         	
		}
    }
    
    @Override
	protected synchronized Void doInBackground(String... Url) {
    	try{
	    		int count;
				SharedPreferences isdownloading = PreferenceManager.getDefaultSharedPreferences(c);
				SharedPreferences download = PreferenceManager.getDefaultSharedPreferences(c);
				SharedPreferences.Editor editor1 = isdownloading.edit();
				editor1.putBoolean("download", true);
				// commit writes synchronously, so the "download" flag is stored before any network
				// work begins.
				editor1.commit();
				try {
					Intent intent=new Intent();
				    // Listeners refresh on this setAdapter broadcast at the start, and again on
				    // the one onPostExecute sends at the end.
				    intent.setAction(c.getString(R.string.setAdapter));
				    c.sendBroadcast(intent);
				    URL url1 = new URL(url);
				    System.out.println("Url--------------------"+url);
				    String Name=  filename;
				    // onPostExecute and the cancel receiver remove entries from list at the index
				    // of the matching downloadList entry, so both lists must stay in step.
				    DBConnection.list.add(Name);  
				    // The file goes under the folder named by R.string.folder_name at the root of
				    // external storage. FileOutputStream throws FileNotFoundException if that
				    // folder does not exist.
				    destinationFile = new File(Environment.getExternalStorageDirectory(), "/"+c.getString(R.string.folder_name)+"/" + filename);
			        FileOutputStream output = new FileOutputStream(destinationFile);
			        System.out.println("url.getProtocol()--------------------"+url1.getProtocol());
			        URLConnection connection = url1.openConnection();		    
					connection.setDoInput(true);
			        connection.connect();
		
					// getContentLength returns -1 when the server sends no length. Every computed
					// progress is then negative, so none is published.
					int fileLength = connection.getContentLength();		    
					InputStream input =connection.getInputStream(); 
					final byte data[] = new byte[1024];
			        long total = 0;
	        	
			        while ((count =input.read(data)) > 0) { 
			        	total += count;
			            // Example: with fileLength 2048, after the first 1024-byte chunk total is
			            // 1024 and progress is 102400 / 2048 = 50. total is a long, so total * 100
			            // does not overflow for large files.
			            int progress = (int) ((total * 100) / fileLength);
			            
			            if(progress > previousProgress) {
			            	
			            	previousProgress = progress;
			                publishProgress(progress);
			            }
	                
			            // The flag is checked after every chunk. It is reset to false before
			            // returning so that the next download does not stop at once.
			            if (download.getBoolean("cancel", false)) {
			            	mNotificationHelper.completed();
					         SharedPreferences.Editor editor = download.edit();
					         editor.putBoolean("cancel", false);
					         editor.commit(); 
					         output.close();
					         input.close();
					         return null;
			            }
			            // A chunk is written only after the cancel check passes, so a cancelled
			            // file holds just the chunks read before the request.
			            output.write(data, 0, count);
			        }    
			        /* Delete the file if nothing was written to it */
			        if(destinationFile.length() != fileLength && destinationFile.length() == 0){
			        	destinationFile.delete();
			        }
			        output.flush();
			        output.close();
			        input.close();
			        
				} catch (MalformedURLException e) {
					e.printStackTrace();
					if(destinationFile.length() == 0){
			        	destinationFile.delete();
			        }
			        
				} catch (IOException e) {
					if(destinationFile.length() == 0){
			        	destinationFile.delete();
			        }
					e.printStackTrace();
				} 
				// A cancel request that arrives after the last chunk is cleared here. Otherwise a
				// file left empty by a failure is removed.
				if (download.getBoolean("cancel", false)) {
		            mNotificationHelper.completed();
			         SharedPreferences.Editor editor = download.edit();
			         editor.putBoolean("cancel", false);
			         editor.commit(); 
		        } else if(destinationFile.length() == 0){
		        	destinationFile.delete();
		        }
    	} catch(Exception ex){
    		logError.getInstance().LogError(ex);         	
		}
		return null;
    }

    /**
     * Runs on the UI thread with the value given to publishProgress and passes it to the
     * notification.
     */
    protected void onProgressUpdate(Integer... progress) {
    	try{
        	mNotificationHelper.progressUpdate(progress[0]);
    	} catch(Exception ex){
    		logError.getInstance().LogError(ex);         	
		}	
    }

	@Override
    protected synchronized void onPostExecute(Void result) {
    	try{
	    	Intent intent=new Intent();
		    intent.setAction(c.getString(R.string.setAdapter));
		    c.sendBroadcast(intent);
	        mNotificationHelper.completed();
	        for(int i=0;i<DBConnection.downloadList.size();i++){
	        	// Removes the entry with this notification id from downloadList and list at the
	        	// same index.
	        	if(notificationId ==DBConnection.downloadList.get(i).getNotficationId()){
	        		DBConnection.downloadList.remove(i);
		        	DBConnection.list.remove(i);
	        	}        	
	        }
    	} catch(Exception ex){
    		logError.getInstance().LogError(ex);         	
		}		
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
    /**
     * Inserts the title, URL, filename and id into the table named by R.string.MyDownload_table,
     * but only when no row with the same title exists.
     */
    private void addDownloadList(voiceBean voicebean) throws Exception {
		    	if(!IsExistInDownloadList(voicebean))
		    	{
		    		DBclass dBclass = DBclass.getInstatnce();
			    	ContentValues cv = new ContentValues();
			    	cv.put(MyDownloadTable.Voice_name, voicebean.getTitle());
					cv.put(MyDownloadTable.Voice_Url,voicebean.getUrl());
					cv.put(MyDownloadTable.Voice_filename,voicebean.getFilename());
					cv.put(MyDownloadTable.ID, voicebean.getId());
					dBclass.InsertValues(c.getString(R.string.MyDownload_table),cv);	    		
		    	}   	    
    }
    
   /**
    * Returns true when the query finds at least one row whose title column equals the bean's
    * title.
    */
   private boolean IsExistInDownloadList(voiceBean vBean) throws Exception
   {
	   
	   // Single quotes are doubled so the title cannot break out of the SQL literal
	   String where=MyDownloadTable.Voice_name+"='"+String.valueOf(vBean.getTitle()).replace("'", "''")+"'";
	   String []fields={MyDownloadTable.Voice_name};
	   Cursor cursor= dBclass.SelectByTable(c.getString(R.string.MyDownload_table),where,fields);		   
	   return cursor.moveToNext();
   }

/**
 * Called by the cancelDownloading receiver. It completes the notification and deletes whatever
 * file has been written so far.
 */
public void cancelDownload(){
	try{
		mNotificationHelper.completed();
		destinationFile.delete();
	} catch(Exception ex){
		logError.getInstance().LogError(ex);         	
	}
		
	}
}
