/*
 * Plays favorite audio items and drives the favorites screen's widgets, which it reaches through
 * static fields of FavoritePage held by weak references. Each start command reopens the tables and
 * rebuilds parallel lists of labels, ids, download urls and file names from the favorite ids
 * joined against the media tables. It then binds the list, play button and seek bar listeners. A
 * tapped row plays a local file from one of two folders; if the file is missing and a network is
 * up, it queues a DownloadTask instead. A setAdapter broadcast refreshes the labels, and a handler
 * loop updates progress once a second while the static MediaPlayer plays.
 */
package renraria.net.talavattebyan;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.pritevo.logApi.logError;

import renraria.net.talavattebyan.Interface.OnCustomDialogButtonClicked;
import renraria.net.talavattebyan.adapter.listAdapter2;
import renraria.net.talavattebyan.db.DBConnection;
import renraria.net.talavattebyan.db.DBclass;
import renraria.net.talavattebyan.db.FavoriteDBclass;
import renraria.net.talavattebyan.download.DownloadTask;
import renraria.net.talavattebyan.model.DownloadTaskBean;
import renraria.net.talavattebyan.model.voiceBean;
import renraria.net.talavattebyan.util.TextEditor;

public class PlayerServiceforFavorite extends Service{
	
	/**
	 * Static, so it outlives a service instance and is shared with later starts. createTabContent,
	 * initViews and the non-1 rotate branch dereference it directly, so a player must already
	 * exist before those run.
	 */
	public static MediaPlayer mediaPlayer;
	
	/**
	 * lvv_selectedposition remembers the last tapped row so the highlight can be restored after
	 * the adapter is rebuilt; maddah is the OwnerId filter in getIdfromUrl.
	 */
	int TypeId=1,CategoryId=0,maddah,g_selectedposition,lvv_selectedposition,langId=0;
	listAdapter2 adapter2;
	/**
	 * Parallel lists indexed by list position: marsie holds display labels, Ids holds favorite
	 * ids, Url holds download urls and Url1 holds "<id>.mp3" file names. All are built from the
	 * same favorite cursor order, so index i names the same media in each.
	 */
	ArrayList<String> Url,Url1,marsie,Ids;
	String maddahtext;
	 /**
	  * True after buttonClick starts playback and false after it pauses.
	  */
	 public static boolean play=false;
	 SharedPreferences isdownloading;
	
	DBclass sitesDB,occasionsDB,maddahDB,masoomDB,marasidb;
	 FavoriteDBclass favoriteDB;
	
	/**
	 * The views belong to FavoritePage, so these references do not keep that screen alive; get()
	 * is called without a null check, so the screen's views must still exist.
	 */
	private WeakReference<TextView> soundTitle,txt_duration,masom_maddah_title;
	
	/**
	 * Static so the current title and the last "elapsed / total" text survive into a new service
	 * instance and can be written back into fresh views.
	 */
	static String sound_title,txt_duration_of_sound;
	String maddah_title;

	private WeakReference<SeekBar> seekBar;
	private WeakReference<ImageView> buttonPlayStop;
	
	private WeakReference<ListView> listView;
	
	/**
	 * Created with the service on the main thread, so the progress runnable posted to it may touch
	 * views.
	 */
	private final Handler handler = new Handler(); 
	
	int width,height;
	
	int h,w;
	
	 /**
	  * Kept so the next start command and onDestroy can unregister the receiver this start
	  * registered.
	  */
	 OnfileDownloadorDownloading onfileDownloadorDownloading;
	
	/**
	 * Overwritten by the click handler, playExistFile and the delete dialog; it only ever reflects
	 * the most recent of these.
	 */
	File destinationFile;
	 
	 int  rotate=0,repeat=1;
	 
	@Override
	 public void onCreate() {
	  super.onCreate();
	 }
	
	
	
	int StartId;
	
	@Override
	public int onStartCommand(Intent intent,final int flags, final int startId) {
	
		try {
          // Every start command closes and reopens all tables and registers a new setAdapter
          // receiver in place of the previous start's before the intent extras are read.
          StartId=startId;
          closeDatabases();
          // All six helpers use the same databases directory: five tables live in new.db and the
          // favorites table lives in a separate favorite.db.
          sitesDB=new DBclass(PlayerServiceforFavorite.this, "/data/data/renraria.net.talavattebyan/databases/","new.db", true,"Media_Site");
		  sitesDB.openDataBase();
		  occasionsDB=new DBclass(PlayerServiceforFavorite.this, "/data/data/renraria.net.talavattebyan/databases/","new.db", true,"Media_Occasion");
		  occasionsDB.openDataBase();
		  marasidb=new DBclass(PlayerServiceforFavorite.this, "/data/data/renraria.net.talavattebyan/databases/","new.db", true,"Media");
		  marasidb.openDataBase();
		  maddahDB=new DBclass(PlayerServiceforFavorite.this, "/data/data/renraria.net.talavattebyan/databases/","new.db", true,"Media_Owner");
		  maddahDB.openDataBase();
		  masoomDB=new DBclass(PlayerServiceforFavorite.this, "/data/data/renraria.net.talavattebyan/databases/","new.db", true,"Media_About");
		  masoomDB.openDataBase();
		  favoriteDB = new FavoriteDBclass(PlayerServiceforFavorite.this, "/data/data/renraria.net.talavattebyan/databases/","favorite.db", true,"favorite");
		    favoriteDB.openDataBase();
		  
		  // Unregistering first keeps a single receiver alive; without it, each restart would add
		  // another receiver and refresh the list once per copy.
		  if(onfileDownloadorDownloading!=null)
			  unregisterReceiver(onfileDownloadorDownloading);
		  onfileDownloadorDownloading=new OnfileDownloadorDownloading();
			IntentFilter intentFilter=new IntentFilter();
			intentFilter.addAction(PlayerServiceforFavorite.this.getString(R.string.setAdapter));
			registerReceiver(onfileDownloadorDownloading, intentFilter);
		
		 // Missing extras read as 0; width and height only reach the list adapter.
		 rotate=intent.getIntExtra("rotate", 0);
			 
			 width=intent.getIntExtra("width", 0);
				height=intent.getIntExtra("height", 0);
				maddahtext=intent.getStringExtra("maddahtext");
				isdownloading=PreferenceManager.getDefaultSharedPreferences(PlayerServiceforFavorite.this);
				
				if(rotate==1)
				{
					// With rotate 1 the old player is released and replaced by an idle one. initUI
					// must run first because createTabContent and initViews read the weak
					// references it fills.
					if(mediaPlayer!=null)
						mediaPlayer.release();
					mediaPlayer = new MediaPlayer();
					
					initUI();
					 createTabContent();
					   initViews();
				}
				else // any other rotate value
				{
					// Any other rotate value keeps the existing player. If it is playing, the new
					// views get the pause icon and the saved title, since they would otherwise
					// show defaults.
					initUI();
					createTabContent();
					
					initViews();
					
					if(mediaPlayer.isPlaying())
					   {
						
						buttonPlayStop.get().setImageResource(R.drawable.pause);
						soundTitle.get().setText(sound_title);
					   }
				}
		
		} catch (Exception ex) {
			logError.getInstance().LogError(ex);
		}
		// START_STICKY lets the system recreate the service after it is killed. Such a restart can
		// pass a null intent, and reading its extras then throws into the catch above, after the
		// tables and receiver are already set up.
		super.onStart(intent, startId);
		return START_STICKY;
	}
	
	
	
	@Override
	  public IBinder onBind(Intent arg0) {
	  // Binding is not offered, so clients can only start this service.
	  return null;
	 }

	/** Closes the tables that the last start opened. */
	private void closeDatabases() {
		// All six tables are assigned together in onStartCommand, so a null sitesDB means none
		// have been opened yet.
		if (sitesDB == null)
			return;
		sitesDB.close();
		occasionsDB.close();
		marasidb.close();
		maddahDB.close();
		masoomDB.close();
		favoriteDB.close();
	}
	
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		try
		{
		Log.d("Player Service", "Player Service Stopped");
		
		// The player is paused, not released, so the static instance stays usable if the service
		// is started again.
		if( mediaPlayer != null && mediaPlayer.isPlaying())
		{
			  mediaPlayer.pause();
		}
		if(onfileDownloadorDownloading!=null)
			unregisterReceiver(onfileDownloadorDownloading);
		closeDatabases();
		}
		catch(Exception ex)
		{
			logError.getInstance().LogError(ex);
		}
	}


	/**
	 * Fetches the current FavoritePage views on every start and applies the font preference. The
	 * size is stored as a string under key_fontSize with a default of "20", so the default gives
	 * text size 15; a non-numeric stored value makes parseInt throw.
	 */
	private void initUI() throws Exception {
		
		
		// buttonPlayStop set..
		this.buttonPlayStop =new WeakReference<ImageView>( FavoritePage.buttonPlayStop);
		
		// soundTitle set..
		this.soundTitle = new WeakReference<TextView>( FavoritePage.soundTitle);
		// maghamtitle
		this.masom_maddah_title=new WeakReference<TextView>(FavoritePage.maghamtitle);
		// txt_duration set..
		this.txt_duration = new WeakReference<TextView>(FavoritePage.txt_duration);
		// seekBar
		this.seekBar = new WeakReference<SeekBar>(FavoritePage.seekBar);
		//lvv
		
		this.listView=new WeakReference<ListView>(FavoritePage.lvv);
		
		SharedPreferences prf_fontSize=PreferenceManager.getDefaultSharedPreferences(PlayerServiceforFavorite.this);
		fontSize=Integer.parseInt(prf_fontSize.getString(getString(R.string.key_fontSize), "20"));
	
		soundTitle.get().setTextSize(fontSize-5);
		
		Typeface localTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/BKoodkBd.ttf");
		
		txt_duration.get().setTypeface(localTypeface);
		txt_duration.get().setTextSize(fontSize-5);
		
		masom_maddah_title.get().setTextSize(fontSize-5);
	}
	
	/**
	 * Set by initUI and reused by startPlayProgressUpdater for the same size-minus-5 rule.
	 */
	int fontSize;
	
	// fill list
	public View createTabContent() throws Exception {
	
		
    	 marsie=new ArrayList<String>();
	     Ids=new ArrayList<String>();
	    
    	 // getlistTitle runs its full query on each call: index 1 holds the favorite ids and index
    	 // 0 the labels.
    	 Ids=getlistTitle(maddah, 6).get(1);
	     marsie=getlistTitle(maddah, 6).get(0);
	     
	     CategoryId=6;
	     Url=getMaddahasarUrl(maddah, CategoryId);
	     Url1=getMaddahasarUrl1(maddah, CategoryId);
	     
	     // The adapter receives the labels and the "<id>.mp3" names, so row i pairs marsie[i] with
	     // Url1[i].
	     adapter2=new listAdapter2(FavoritePage.cc, 0, marsie,Url1,width,height,Ids,true,"");
	     listView.get().setAdapter(adapter2);
	     adapter2.setSelectedPosition(lvv_selectedposition);
	     
	    // Applies when the player exists but is idle and rotate is not 1: the saved title and
	    // duration text are restored, and the seek bar is set unless the position already equals
	    // the duration.
	    if(!mediaPlayer.isPlaying() && rotate!=1){
	    	
	    	soundTitle.get().setText(sound_title);
	 		txt_duration.get().setText(txt_duration_of_sound);
	 		
	 		if (mediaPlayer.getCurrentPosition() != mediaPlayer.getDuration()){
	 			seekBar.get().setMax(mediaPlayer.getDuration());
	 			seekBar.get().setProgress(mediaPlayer.getCurrentPosition());
	 		}
	 }
	     //**************************************************event handler*************************************
	      
				listView.get().setOnItemClickListener(new  AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							final int position, long arg3) {
						try {
						
						lvv_selectedposition=position;
					String item=adapter2.getItem(position).toString();
					String url=Url.get(position);
					adapter2.setSelectedPosition(position);
					
					 String Name=Url1.get(position);
					 
					 // Lookup order for a tapped row whose Url1 entry is "125.mp3": first
					 // "125.amr" inside the folder_name_all folder, then "125.mp3" inside the
					 // app's own folder on external storage; only if both are missing is a
					 // download started.
					 File file_exists=new File(firstlist.getExternalPath,getString(R.string.folder_name_all));
					 
					  boolean success_file = file_exists.exists();
					  if(success_file) {
					    	 destinationFile=new File(firstlist.getExternalPath,"/"+getString(R.string.folder_name_all)+"/"+Name.replace(".mp3", ".amr"));
					    	 if(!destinationFile.exists())
							 {
								    
									File f = new File(Environment.getExternalStorageDirectory(),getString(R.string.folder_name));
									   boolean  success = f.exists();
									    // If mkdir fails, success stays false and the tap does
									    // nothing.
									    if (!f.exists()) {
									      success = f.mkdir();
									    }
									    if (success) {
									  destinationFile=new File(Environment.getExternalStorageDirectory(),"/"+getString(R.string.folder_name)+"/"+Name);
									 
									    	if(!destinationFile.exists())
											 {
												 if(isNetworkAvailable())
													{
														// the media id follows the "=" in the url
														createNotification(url, Name, Integer.valueOf(url.substring(url.indexOf("=")+1)), marsie.get(position));
													}
													else
													{
														// No network and no local copy: only a toast is
														// shown, and nothing is queued.
														Toast.makeText(getApplicationContext(), "اتصال اینترنت خود را فعال کنید!", Toast.LENGTH_LONG).show();
													}
											 }
											 else
											 {
												 // The title is set before playback, so the label
												 // changes even when playExistFile then fails.
												 sound_title=item;
												 soundTitle.get().setText(sound_title);
												 playExistFile(Name,false);
											 } 
								    }
							 }
							 else{
								 sound_title=item;
								 soundTitle.get().setText(sound_title);
								 playExistFile(Name.replace(".mp3", ".amr"),true);
							 }
					    }
						 else
						 {
								// Same own-folder path as above, taken when the folder_name_all
								// folder does not exist at all.
								File f = new File(Environment.getExternalStorageDirectory(),getString(R.string.folder_name));
								   boolean  success = f.exists();
								    if (!f.exists()) {
								      success = f.mkdir();
								    }
								    if (success) {
								  destinationFile=new File(Environment.getExternalStorageDirectory(),"/"+getString(R.string.folder_name)+"/"+Name);
								 
								    	if(!destinationFile.exists())
										 {
											 if(isNetworkAvailable())
												{
													// Integer.valueOf throws if the text after "=" is
													// not a number, and the catch below logs it, so
													// nothing is queued; for a url ending "=125", the id
													// is 125.
													createNotification(url, Name, Integer.valueOf(url.substring(url.indexOf("=")+1)), marsie.get(position));
												}
												else
												{
													Toast.makeText(getApplicationContext(), "اتصال اینترنت خود را فعال کنید!", Toast.LENGTH_LONG).show();
												}
								 }
								 else
								 {
									 sound_title=item;
									 soundTitle.get().setText(sound_title);
								 	    playExistFile(Name,false);
								 } 
							 }
						 }
					
				}catch(Exception ex)
				{
					logError.getInstance().LogError(ex);
				}
							
				}});
				
				listView.get().setOnItemLongClickListener(new  AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                       final int pos, long arg3) {
             final String Name=Url1.get(pos);
            // Each label built in getlistTitle contains a "-", so substring finds one; for a label
            // "A - B - C…", the dialog shows "A " between the two reshaped strings.
            CustomDialogClassmaddah dialog=new CustomDialogClassmaddah(FavoritePage.cc,TextEditor.getStringForReshape(FavoritePage.cc, R.string.dialog_1)+"\n"+marsie.get(pos).substring(0, marsie.get(pos).indexOf("-"))+"\n"+TextEditor.getStringForReshape(FavoritePage.cc, R.string.dialog_2), getString(R.string.txt_OK), getString(R.string.txt_cancel));
                dialog.setListener(new OnCustomDialogButtonClicked() {
                    @Override
                    public void onClick(int yes_no) {

                        if(yes_no==CustomDialogClassmaddah.Yes)
                        {
                            // Only the copy in the app's own folder is deleted; an .amr copy in
                            // the folder_name_all folder is left alone.
                            destinationFile=new File(Environment.getExternalStorageDirectory(),"/"+getString(R.string.folder_name)+"/"+Name);

                            if(destinationFile.exists())
                            {
                                destinationFile.delete();
                                // The setAdapter broadcast reaches OnfileDownloadorDownloading,
                                // which refreshes the list after the deletion.
                                Intent intent=new Intent();
                                intent.setAction(FavoritePage.cc.getString(R.string.setAdapter));
                                FavoritePage.cc.sendBroadcast(intent);
                            }
                        }
                        else if (yes_no==CustomDialogClassmaddah.No)
                        {
                        }
                    }
                });
                dialog.show();
                Log.v("long clicked","pos "+pos);
                // Returning true consumes the long press, so the short-click handler does not also
                // fire.
                return true;
            }
        });
	    
	     //return layout
		return listView.get();}
	
	
	   /**
	    * Wires the play button and seek bar to the current player; playFromUrl and playExistFile
	    * call it again after creating a new player, so the seek bar maximum follows the new
	    * duration.
	    */
	   private void initViews() throws Exception {
		     
	     buttonPlayStop.get().setOnClickListener(new View.OnClickListener() {
	      
	      @Override
	      public void onClick(View v) {
	      try
		  {
	    	  buttonClick();
		  }
		  catch(Exception ex)
		  {
			  logError.getInstance().LogError(ex);
		  }
	      }
	     });
	     
	     seekBar.get().setMax(mediaPlayer.getDuration());
	     
	     // Seeks on every touch event from the bar's progress. Returning false lets the SeekBar
	     // still handle the touch and move its thumb.
	     seekBar.get().setOnTouchListener(new View.OnTouchListener() {
	      
	      @Override
	      public boolean onTouch(View v, MotionEvent event) {
	    	  try
			  {
	    		  seekChange(v);
			  }
			  catch(Exception ex)
			  {
				  logError.getInstance().LogError(ex);
			  }
	    	  return false;
	      }
	     });
	    }
	
	/**
	 * The progress is in milliseconds because the bar's maximum is set to the player's duration.
	 */
	private void seekChange(View v) throws Exception{
	  
	  SeekBar sb = (SeekBar)v;
	  mediaPlayer.seekTo(sb.getProgress());
	 }
	
	
	/**
	 * Returns false when there is no active network; a network that exists but is not connected
	 * also counts as unavailable.
	 */
	public boolean isNetworkAvailable() throws Exception
	{
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();	   
	}
	
	/**
	 * Re-posts itself every 1000 ms while the player is playing and saves the duration text for
	 * later restores. Once playback stops, it pauses the player and shows the play icon instead of
	 * re-posting, which ends the loop.
	 */
	public void startPlayProgressUpdater() throws Exception 
	 {
		 if(mediaPlayer.isPlaying())	{
	     seekBar.get().setProgress(mediaPlayer.getCurrentPosition());
	     
	     // Elapsed and total time are both formatted by getTimeString, e.g. "00:01:05 / 00:04:30".
	     txt_duration.get().setText(getTimeString(mediaPlayer.getCurrentPosition())
					+ " / "
					+ getTimeString(mediaPlayer.getDuration()));
	     
	     txt_duration_of_sound=txt_duration.get().getText().toString();
	     
                Typeface localTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/BKoodkBd.ttf");
		        txt_duration.get().setTypeface(localTypeface);
		        txt_duration.get().setTextSize(fontSize-5);
	        
	        soundTitle.get().setTextSize(fontSize-5);
		 }
		 
	     if (mediaPlayer.isPlaying()) {
	      Runnable notification = new Runnable() { 
	       @Override
	       public void run() 
	       {
	    	  try
			  {
	    	   startPlayProgressUpdater();
			  }
			  catch(Exception ex)
			  {
				  logError.getInstance().LogError(ex);
			  }
	    	    }
	      }; 
	      handler.postDelayed(notification,1000); 
	       }else{
	      mediaPlayer.pause();
	       buttonPlayStop.get().setImageResource(R.drawable.play);
	     }
	 }
	
	/**
	 * Toggles playback. If start throws IllegalStateException, such as on a player that was never
	 * prepared, the player is paused instead and no progress loop begins.
	 */
	private void buttonClick() throws Exception{
		if (!mediaPlayer.isPlaying()) {
		    buttonPlayStop.get().setImageResource(R.drawable.pause);
		    
		    try {
		      mediaPlayer.start();
		      play=true;
		      startPlayProgressUpdater();
		     } catch (IllegalStateException e) {
		      mediaPlayer.pause();
		     }
		   } else {
			    buttonPlayStop.get().setImageResource(R.drawable.play);
			mediaPlayer.pause();
			play=false;
		   }
	 }
	
    /**
     * Pauses any current playback, then builds a new player on the url and prepares it
     * synchronously on the calling thread before starting. Any error shows the error toast.
     */
    void playFromUrl(String url){
    	try
    	{
    	try
    	{
	    	if(mediaPlayer.isPlaying())
			 {
	    	buttonClick();
			 }
	     
	     // The previous player object is replaced here without a release call.
	     mediaPlayer = new MediaPlayer();
	     mediaPlayer.setDataSource(url);
	     mediaPlayer.prepare();
	     initViews();
	     
	     buttonClick();
	   } 
    catch (FileNotFoundException e) {
	Toast.makeText(getApplicationContext(), R.string.txt_error, Toast.LENGTH_LONG).show();
    e.printStackTrace();
   } catch (IOException e) {
	   Toast.makeText(getApplicationContext(), R.string.txt_error, Toast.LENGTH_LONG).show();
    e.printStackTrace();
   }
    }
    catch (Exception ex)
    {
      Toast.makeText(getApplicationContext(), R.string.txt_error, Toast.LENGTH_LONG).show();
    	logError.getInstance().LogError(ex);
    }
}
	/**
	 * ExistInSDRam picks the folder_name_all folder under firstlist.getExternalPath; otherwise the
	 * app's own folder on external storage is used.
	 */
	void playExistFile(String file,boolean ExistInSDRam)
	{
      try
      {
      {
    	  if(ExistInSDRam)
	    	{
	    	    destinationFile=new File(firstlist.getExternalPath,"/"+getString(R.string.folder_name_all)+"/"+file);
	    	}
	    	else
	    	{
	    		 destinationFile=new File(Environment.getExternalStorageDirectory(),"/"+FavoritePage.cc.getString(R.string.folder_name)+"/"+file);
	    	}
	    	
	    	 try
	         {
	    	// Throws FileNotFoundException if the file vanished since the caller checked for it,
	    	// which ends in the error toast.
	    	FileInputStream fis=new FileInputStream(destinationFile);
   		FileDescriptor fd=fis.getFD();
	    	
	    	if(mediaPlayer.isPlaying())
			 {
	    	buttonClick();
			 }
	     
	     // The old player is released before being replaced, so its native resources are freed.
	     mediaPlayer.release();
	     mediaPlayer = new MediaPlayer();
	     
	     mediaPlayer.setDataSource(fd);
	     // Closing the stream right after setDataSource is allowed: the player keeps its own
	     // reference to the descriptor.
	     fis.close();
	     mediaPlayer.prepare();
	     initViews();
	    
	     // The fresh player is not playing, so this buttonClick starts it and begins the progress
	     // loop.
	     buttonClick();
	    }
	    	
   catch (FileNotFoundException e) {
	Toast.makeText(getApplicationContext(), R.string.txt_error, Toast.LENGTH_LONG).show();
   e.printStackTrace();
  } catch (IOException e) {
	  Toast.makeText(getApplicationContext(), R.string.txt_error, Toast.LENGTH_LONG).show();
   e.printStackTrace();
  }
	    
      }}
     catch (Exception ex)
     { 
      Toast.makeText(getApplicationContext(), R.string.txt_error, Toast.LENGTH_LONG).show();
  
    	logError.getInstance().LogError(ex);
    }
	}
	
	
   /**
    * Runs on the main thread for each setAdapter broadcast. It refreshes the labels and download
    * urls while keeping the selected row; Ids and Url1 are not rebuilt here.
    */
   public class OnfileDownloadorDownloading extends BroadcastReceiver{
    	
   		@Override
   		public void onReceive(Context context, Intent intent) {
   			try
   			 {
   				ArrayList<String> marsieDownloadorDownload=getlistTitle(maddah, 6).get(0);
   			     
   			     CategoryId=6;
   			    Url=getMaddahasarUrl(maddah, CategoryId);
   			     
   			     int position_list=adapter2.getSelectedPosition();

   			     adapter2.refill(marsieDownloadorDownload);
   			     
   			     adapter2.setSelectedPosition(position_list);
   			 }
   			 catch(Exception ex)
   			 {
   				logError.getInstance().LogError(ex);
   			 }
   		}
   }
	
    int counter_asli=0;
    /**
     * Both parameters are ignored: every favorite id is looked up in the media table, and each
     * matching row yields one label and one id. A favorite with no media row adds to neither list,
     * so the two lists stay the same length.
     */
    ArrayList<ArrayList<String>> getlistTitle(int maddahId,int CategoryId) throws Exception
    {
    	ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
    	
    	Cursor crsr_fav;
	    ArrayList<String> titles=new ArrayList<String>();
	    Cursor crsr;
	    ArrayList<String> Ids=new ArrayList<String>();

	     String maddah,masom,title;
	    
	    crsr_fav=favoriteDB.Select(null, new String[]{"Id"});
	    
	     while(crsr_fav.moveToNext()){
	    	 
	    	 // The id is concatenated straight into the SQL filter; the values come from the
	    	 // favorite table's Id column.
	    	 crsr=marasidb.Select("Id="+crsr_fav.getString(0), new String[]{"Id","Title","AboutId","SDate","SiteId","OwnerId"});  
			
			while(crsr.moveToNext())
			{
				title=crsr.getString(1);
				String sdate=crsr.getString(3);
				// A null or non-numeric OwnerId makes Integer.valueOf throw, which aborts the
				// whole list build.
				maddah=getMaddahName(Integer.valueOf(crsr.getString(5)));
				masom=getMasoomName(crsr.getInt(2));
				
				// Label choice: use the title unless it is "-1"; otherwise use the date unless it
				// is "-1"; otherwise use neither. The about name is included only when it is
				// neither "-1" nor empty (empty means no row). For example, title "A", about "B",
				// owner "C" and site "D" give "A - B - C" followed by the site label and "D".
				if(!title.equals("-1"))
				{
					if(!masom.equals("-1") && !masom.equals("")){
						titles.add(title+" - "+masom+" - "+maddah+"-سایت "+getsiteName(crsr.getInt(4)));
					}
					else
					{
						titles.add(title+" - "+maddah+"-سایت "+getsiteName(crsr.getInt(4)));
					}
				}
				else if(!sdate.equals("-1"))
				{
					if(!masom.equals("-1") && !masom.equals("")){
						titles.add(crsr.getString(3)+" - "+getMasoomName(crsr.getInt(2))+" - "+maddah+"-سایت "+getsiteName(crsr.getInt(4)));
					}
					else
					{
						titles.add(maddah+" - "+crsr.getString(3)+"-سایت "+getsiteName(crsr.getInt(4)));
					}
				}
				else
				{
					if(!masom.equals("-1") && !masom.equals("")){
						titles.add(getMasoomName(crsr.getInt(2))+" - "+maddah+"-سایت "+getsiteName(crsr.getInt(4)));
					}
					else
					{
						titles.add(maddah+"-سایت "+getsiteName(crsr.getInt(4)));
					}
				}
				
			    Ids.add(crsr_fav.getString(0));
			}
			
				crsr.close();
	    }
	    crsr_fav.close();
	    result.add(titles);
	    result.add(Ids);
	    	 return result;
    }
    /**
     * Produces "<media id>.mp3" names in the same cursor order as getlistTitle, so the names line
     * up with the labels by index.
     */
    ArrayList<String> getMaddahasarUrl1(int maddahId,int CategoryId) throws Exception
    {
    	ArrayList<String> Url=new ArrayList<String>();
    	Cursor crsr_fav;
	    Cursor crsr;
	    String MediaId;
	    
	    crsr_fav=favoriteDB.Select(null, new String[]{"Id"});
	    
	     while(crsr_fav.moveToNext()){
	    	 
	    	 crsr=marasidb.Select("Id="+crsr_fav.getString(0), new String[]{"Id"});  
			
			while(crsr.moveToNext())
			{
				MediaId=crsr.getString(0);
				Url.add(MediaId+".mp3");
			}
			
				crsr.close();
	    }	    
	    crsr_fav.close();
	    return Url;
    }
    /**
     * Returns "" when no row matches; if several rows match, the last one wins.
     */
    String getMasoomName(int masoomID) throws Exception
    {
    	String name="";
    	 Cursor crsr;
			  crsr=masoomDB.Select("Id="+masoomID, new String[]{"Title"});	
			  
    	  while(crsr.moveToNext())
    	  {
    		  name=crsr.getString(0);
    	  }
    	  crsr.close();
    	  
    	  return name;
    }
    /**
     * Selects the full row and reads column 1; returns "" when the id has no row.
     */
    String getsiteName(int id) throws Exception
    {
    	String name="";
    	 Cursor crsr1;
    	 crsr1=sitesDB.Select("Id="+id, null);
    	 while(crsr1.moveToNext())
    	  {
    		 name=crsr1.getString(1);
    	  }
    	 crsr1.close();
    	  return name;
    }
    /**
     * Same lookup as getsiteName, against the occasions table.
     */
    String getOccasionName(int id) throws Exception
    {
    	String name="";
    	 Cursor crsr1;
    	 crsr1=occasionsDB.Select("Id="+id, null);
    	 while(crsr1.moveToNext())
    	  {
    		 name=crsr1.getString(1);
    	  }
    	 crsr1.close();
    	  return name;
    }
 /**
  * Download urls in the same order as getlistTitle. The media id follows the first "=", which is
  * the rule createNotification callers use.
  */
 ArrayList<String> getMaddahasarUrl(int maddahId,int CategoryId) throws Exception
    {
    	ArrayList<String> Url=new ArrayList<String>();
    	Cursor crsr_fav;
	    Cursor crsr;
	    String MediaId;
	    
	    crsr_fav=favoriteDB.Select(null, new String[]{"Id"});
	    
	     while(crsr_fav.moveToNext()){
	    	 
	    	 crsr=marasidb.Select("Id="+crsr_fav.getString(0), new String[]{"Id"});  
			
			while(crsr.moveToNext())
			{
				MediaId=crsr.getString(0);
                                String u="http://media.example/mobile/MediaNav.aspx?MediaId="+MediaId;
                                Url.add(u);
			}
			
				crsr.close();
	    }	    
	    crsr_fav.close();
	    return Url;
    }
    /**
     * Reads FullName; returns "" for an unknown id, and the last row wins if several match.
     */
    String getMaddahName(int madahID) throws Exception
    {
    	String name="";
    	Cursor crsr;
    	  crsr=maddahDB.Select("Id="+madahID, new String[]{"FullName"});
    	  while(crsr.moveToNext())
    	  {
    		  name=crsr.getString(0);
    	  }
    	  
    	  crsr.close();return name;
    }
    
	/**
	 * Example: 3,725,000 ms gives 1 hour, a remainder of 125,000 ms giving 2 minutes, then 5
	 * seconds, so "01:02:05". Hours above 99 print with more digits.
	 */
	private String getTimeString(long millis) throws Exception{
		 StringBuffer buf = new StringBuffer();

		 int hours = (int) (millis / (1000 * 60 * 60));
		 int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
		 int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

		 buf.append(String.format("%02d", hours)).append(":")
		   .append(String.format("%02d", minutes)).append(":")
		   .append(String.format("%02d", seconds));

		 return buf.toString();
		}
	
    /**
     * Returns the id of the last media row with OwnerId equal to maddah and a matching URL, or 0
     * if none match.
     */
    int getIdfromUrl(String url) throws Exception
    {
    	int id=0;
    	Cursor crsr;
    	  // quotes in the url are doubled so they stay inside the SQL literal
    	  crsr=marasidb.Select("OwnerId="+maddah+" and URL='"+url.replace("'", "''")+"'", new String[]{"Id"});
    	  while(crsr.moveToNext())
    	  {
    		  id=crsr.getInt(0);
    	  }
    	  
    	  crsr.close();return id;
    }
    
    /**
     * Scales from a 480 baseline, multiplying before dividing; for example, 100 with gheight 800
     * gives 166 after integer truncation.
     */
    public int CastHeight(int height,int gheight)
    {
    	return height*gheight/480;
    }
    
    /**
     * Scales from a 320 baseline; for example, 100 with gwith 480 gives 150.
     */
    public int CastWith(int with,int gwith)
    {
    	return with*gwith/320;
    }
    
    int numberOfrepeat;

    /**
     * Builds a DownloadTask and its bean and adds it to the shared DBConnection.downloadList. The
     * media id doubles as the notification id, so each media id maps to one notification.
     */
    @SuppressLint("NewApi")
	private void createNotification(String url,String filename,int id,String title) throws Exception
	{
		DownloadTaskBean downloadTaskBean=new DownloadTaskBean();
		
		DownloadTask downloadTask=new DownloadTask(FavoritePage.cc,getPackageName(),url,filename,id,title);
		
		downloadTaskBean.setDownloadTask(downloadTask);
		
		voiceBean vBean=new voiceBean();
		
		vBean.setFilename(filename);
		vBean.setUrl(url);
		vBean.setId(id);
		vBean.setTitle(title);
		
		downloadTaskBean.setvBean(vBean);
		
		downloadTaskBean.setNotficationId(vBean.getId());
		
		DBConnection.downloadList.add(downloadTaskBean);
		
		 // From API 11 on, the thread-pool executor lets several downloads run at once; older
		 // versions use plain execute.
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		 
			 downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	        }
		 else
		 {
			 downloadTask.execute(new String[0]);
		 }
	}
}
