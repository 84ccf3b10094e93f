/*
 * Plays audio for a list of media rows read from a local SQLite database, and shows them in views
 * it takes from static fields of TabBestMarasi. onStartCommand opens the database, registers a
 * receiver for the setAdapter broadcast and reads the intent extras. It then runs initUI,
 * createTabContent and initViews in that order, because the later steps use the weak references
 * that initUI sets. Tapping a row plays a file already on external storage, or queues a
 * DownloadTask when no file is found and the network is up; a long click deletes the downloaded
 * file and broadcasts setAdapter so the receiver refills the list. Playback state is kept in the
 * static mediaPlayer, play, sound_title and txt_duration_of_sound fields, so it carries over
 * between onStartCommand calls, and startPlayProgressUpdater reposts itself every second while
 * playing.
 */
package renraria.net.talavattebyan;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

import net.pritevo.logApi.logError;

import renraria.net.talavattebyan.Interface.OnCustomDialogButtonClicked;
import renraria.net.talavattebyan.adapter.listAdapter2;
import renraria.net.talavattebyan.db.DBConnection;
import renraria.net.talavattebyan.db.DBclass;
import renraria.net.talavattebyan.download.DownloadTask;
import renraria.net.talavattebyan.model.DownloadTaskBean;
import renraria.net.talavattebyan.model.voiceBean;
import renraria.net.talavattebyan.util.TextEditor;

public class PlayerServiceforTabBestMarasi extends Service {
	
	/**
	 * Screen size taken from the intent extras and passed unchanged to listAdapter2.
	 */
	int width,height;
 
   /**
    * Nothing in this class assigns this, so it stays 0 and createTabContent always reads the first
    * entry returned by getMasomMaddah.
    */
   int g_selectedposition;
 	/**
 	 * Static flag that buttonClick sets to true on start and false on pause.
 	 */
 	public static boolean play=false;
	/**
	 * Created with the service, so it posts to the thread that built the service;
	 * startPlayProgressUpdater uses it to reschedule itself.
	 */
	private final Handler handler = new Handler();
	/**
	 * Query filters for the Media table; onStartCommand overwrites them from extras, and langId is
	 * then forced to 3.
	 */
	int TypeId=1 ;
    int CategoryId=0 ;
    	int langId=0;
    	 DBclass dBclass;
		/////////
		String maddah_title;
		/**
		 * rotate equal to 1 selects the reset path in onStartCommand; fontSize comes from
		 * preferences and text is drawn at fontSize minus 5.
		 */
		int rotate=0,fontSize,counter_asli=0;
		///////		
	    public int CastWith(int with, int gwith){
		return (with*gwith)/320;
	    }
	    /**
	     * Same scaling against a 480-high baseline, for example 100 and 800 gives 80000/480 = 166,
	     * not 166.67.
	     */
	    public int CastHeight(int height, int gheight){
		return (height*gheight)/480;
	    }
	    /**
	     * Index of the last tapped row; it is reset to 0 on the rotate path and reapplied to each
	     * new adapter so the highlight stays in place.
	     */
	    int lvv_selectedposition;
	    AddImgAdp gadapter;
		////////////
		private WeakReference<ImageView> buttonPlayStop  ;
		private WeakReference<ListView> lvv;
		private WeakReference<TextView> soundTitle;
		private WeakReference<TextView> txt_duration;
		private WeakReference<SeekBar> seekBar;
		private  WeakReference<TextView> monasebat_maddah_title  ;
		private WeakReference<RadioButton> radioButton_torki,radioButton_farsi,radioButton_arabi;
		/**
		 * Single player shared by every instance; it is replaced on the rotate path and in
		 * playExistFile.
		 */
		public static MediaPlayer mediaPlayer;
		/**
		 * Url holds download addresses and Url1 holds file names; both are built with the same
		 * filter and sort column as names, so a list position is used as an index into all three.
		 */
		ArrayList<String> Url;
		ArrayList<String> Url1;
		/**
		 * Static so the last title and time text can be shown again when the service builds the
		 * list anew.
		 */
		static String sound_title;
		static String txt_duration_of_sound;
		ArrayList<String> names;
		listAdapter2 adapter2;
		/////////////////	
	    SharedPreferences isdownloading;
	    /////////////////
	    File destinationFile;
	    
	    
	    
    @Override
    public void onCreate() {
      super.onCreate();
       }
 
    public int onStartCommand(Intent intent, int flags, int startId) {
    	try {
	 		 // Closes any connection left from an earlier start command so that repeated starts
	 		 // open only one.
	 		 if (dBclass != null)
	 			 dBclass.close();
	 		 dBclass=new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/", "new.db", true,"Media_Site");
		     dBclass.openDataBase();
		     // Unregisters the previous receiver before registering a new one, so only one
		     // instance listens for setAdapter.
		     if (onfileDownloadorDownloading != null)
		    	 unregisterReceiver(onfileDownloadorDownloading);
		     onfileDownloadorDownloading = new OnfileDownloadorDownloading();
	         IntentFilter intentFilter = new IntentFilter();
	         intentFilter.addAction(getString(R.string.setAdapter));
	         registerReceiver(onfileDownloadorDownloading, intentFilter);
	        rotate=intent.getIntExtra("rotate",0);
	       
	     
			langId=intent.getIntExtra("langId",0);
			CategoryId=intent.getIntExtra("CategoryId",0);
			TypeId=intent.getIntExtra("TypeId",1);
			width=intent.getIntExtra("width",0);
			height=intent.getIntExtra("height",0);
	         isdownloading = PreferenceManager.getDefaultSharedPreferences(this);
			// The reset path clears the saved title and time text, resets the selection and swaps
			// in a fresh, unprepared player before the UI is built.
			if(rotate==1){
				  PlayerServiceforTabBestMarasi.sound_title="";
		          PlayerServiceforTabBestMarasi.txt_duration_of_sound="";
		           lvv_selectedposition=0;
		          if(mediaPlayer!=null)
		        	  mediaPlayer.release();
		          mediaPlayer=new MediaPlayer();
        		  // langId is forced to 3 whatever the extra said; initUI does not read it, so
        		  // setting it before or after initUI gives the same queries.
        		  langId=3;
      			  initUI();
      	     	  createTabContent();
      	     	  initViews();
        	}else {
        	 	initUI();
        	 	langId=3;
    	     	createTabContent();
     	     	initViews();
       	        // When the player kept running, the pause icon and the title are restored on the
       	        // freshly bound views.
       	        if (mediaPlayer.isPlaying()) {
       	         buttonPlayStop.get().setImageResource(R.drawable.pause);
		         soundTitle.get().setText(PlayerServiceforTabBestMarasi.sound_title);
       	        }
  	
       }
			
    	}catch (Exception ex) { logError.getInstance(). LogError(ex);};
        super.onStart(intent, startId);
        return START_STICKY;
    }
 
    @Override
    public IBinder onBind(Intent intent) {
       return null;
     }
   
    OnfileDownloadorDownloading onfileDownloadorDownloading;
    /**
     * Reloads the display titles whenever setAdapter is broadcast, for example after a file is
     * deleted by a long click.
     */
    public class OnfileDownloadorDownloading extends BroadcastReceiver {
        @Override
    	public void onReceive(Context context, Intent intent) {
        	try {
        		ArrayList<String> names=getMasomMaddahTitle(0,CategoryId,langId).get(0);
        		lvv.get().setVisibility(ListView.VISIBLE);
            	 // The selection is read before refill and set again after it, so the highlighted
            	 // row keeps its index.
            	 int position_list=adapter2.getSelectedPosition();
            	 adapter2.refill(names);
            	 adapter2.setSelectedPosition( position_list);
        	 }catch(Exception ex){logError.getInstance(). LogError(ex);}
          
        }
    }
	
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	try {
    		Log.d("Player Service", "Player Service Stopped");
		    if(mediaPlayer!=null)
 			 if (mediaPlayer.isPlaying()) {		 
			    mediaPlayer.pause();
 	            }
		    if (onfileDownloadorDownloading != null)
		    	unregisterReceiver(onfileDownloadorDownloading);
		    dBclass.close();
	    }catch (Exception ex) { logError.getInstance(). LogError(ex);};
    }
	
	
	/**
	 * Wraps TabBestMarasi's static views in weak references and applies font sizes from the
	 * key_fontSize preference, default "20", giving text size 15. If parseInt throws on a
	 * non-numeric value, the remaining steps are skipped.
	 */
	private void initUI(){
		try{ 
		 buttonPlayStop= new WeakReference<ImageView>(TabBestMarasi.buttonPlayStop);
         soundTitle= new WeakReference<TextView>( TabBestMarasi.soundTitle);
         monasebat_maddah_title =  new WeakReference<TextView>( TabBestMarasi.monasebat_maddah_title);
         txt_duration=new WeakReference<TextView>( TabBestMarasi.txt_duration);
         seekBar= new WeakReference<SeekBar>(TabBestMarasi.seekBar);
         lvv= new WeakReference<ListView>(TabBestMarasi.lvv);
       	 SharedPreferences prf_fontSize=PreferenceManager.getDefaultSharedPreferences(this);
       	 fontSize=Integer. parseInt(prf_fontSize.getString(getString(R.string.key_fontSize), "20"));
      	 soundTitle.get().setTextSize(fontSize-5);
       	 Typeface localTypeface= Typeface.createFromAsset(this.getAssets(), "fonts/BKoodkBd.ttf");
         txt_duration.get().setTypeface(localTypeface);
         txt_duration.get().setTextSize(fontSize-5);
         monasebat_maddah_title.get().setTextSize(fontSize-5);
         monasebat_maddah_title.get().setText(TextEditor.getStringForReshape1( TabBestMarasi.cc, getString(R.string.txt_best_marasi)));	     
	    
	    }catch(Exception ex){logError.getInstance(). LogError(ex);}
            }

	
        /**
         * Loads names, file names, URLs and row ids from the database, builds the adapter and
         * attaches the click and long-click listeners. If getMasomMaddah returns an empty list,
         * get throws here and none of the rest is set up.
         */
        public View createTabContent(){
        	try{
			 names=new ArrayList<String>();
			 int maddahId=getMasomMaddah(0,CategoryId,langId).get(g_selectedposition);
			 maddah_title=getMaddahName(maddahId);
			 ArrayList<ArrayList<String>> res=getMasomMaddahTitle(0,CategoryId,langId);
			 names=res.get(0);
			 Url1=getMasomMaddahUrl1(0,CategoryId,langId);		
			 Url=getMasomMaddahUrl(0,CategoryId,langId);		
			 lvv.get().setVisibility(ListView.VISIBLE);
			 // res.get(1) holds the Media Id of each row, in the same order as names.
			 adapter2=new listAdapter2(TabBestMarasi.cc, 0,names, Url1, width,height,res.get(1),false,"");
			 adapter2.setSelectedPosition(lvv_selectedposition);
 			
			// While idle, and not on the reset path, this restores the saved title, the time text
			// and the seek bar; the bar is skipped when the position equals the duration, meaning
			// the track has ended.
			if(!mediaPlayer.isPlaying() && rotate!=1){
				 soundTitle.get().setText(sound_title);
				 txt_duration.get().setText(txt_duration_of_sound) ;
				 if(mediaPlayer.getCurrentPosition()!=mediaPlayer.getDuration()){
			      seekBar.get().setMax(mediaPlayer.getDuration()) ;
				  seekBar.get().setProgress(mediaPlayer.getCurrentPosition());	
			 	}
				}
		    lvv.get().setAdapter(adapter2);
			lvv.get().setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position,
							long id) {
					 try{
						String item = adapter2.getItem(position).toString();
						 lvv_selectedposition= position;
					 	  adapter2.setSelectedPosition(position);
					 	  final String url=Url.get(position);
					 	  final String Name=Url1.get(position);
					 	 // First looks in folder_name_all under firstlist.getExternalPath for an
					 	 // .amr copy, for example "42.mp3" becomes "42.amr". If that copy is
					 	 // missing, it falls back to folder_name under the external storage root.
					 	 File file=new File(firstlist.getExternalPath, getString(R.string.folder_name_all));
					 	 boolean success_file=file.exists();
					 	 if (success_file) {
					 		 destinationFile=new File(firstlist.getExternalPath,"/"+getString(R.string.folder_name_all)+"/"+Name.replace(".mp3",".amr"));
					 		 if(!destinationFile.exists()){
	 				     		File fi=new File(Environment.getExternalStorageDirectory(), TabBestMarasi.cc.getString(R.string.folder_name));
	                      		boolean success=fi.exists();
	                      		// mkdir creates only the last path element; if it fails, success
	                      		// stays false and the tap does nothing.
	                      		if(!fi.exists()){success=fi.mkdir();}
	                            if (success) {
	                            destinationFile=new File(Environment.getExternalStorageDirectory(),"/"+TabBestMarasi.cc.getString(R.string.folder_name)+
	                                		            "/"+Name);
	                        	if(!destinationFile.exists()){
	                      		    if(isNetworkAvailable()){
	                      		    	// The download id is the text after the first "=" in the
	                      		    	// URL, for example "...MediaId=42" gives 42; a non-numeric
	                      		    	// tail throws NumberFormatException, which the outer catch
	                      		    	// logs.
	                      		    	createNotification(url, Name,Integer.valueOf(url.substring(url.indexOf("=")+1)),
	                      		    				names.get(position));	}
                      		        	else{
	                      		            // When no network is connected, a long toast is shown
	                      		            // and nothing is queued.
	                      		            Toast.makeText(TabBestMarasi.cc, "\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f!", Toast.LENGTH_LONG).show();}}
	                        	else {          		
					 		    // Only this branch prefixes the title with maddah_title; the other
					 		    // two branches use the row text alone.
					 		    sound_title=maddah_title+" "+item;
					 		   soundTitle.get().setText(sound_title);
					 		    playExistFile(Name,false);}
	                          }}	        	
					 		 else{sound_title=item;
					 		    soundTitle.get().setText(sound_title);
					 		    playExistFile(Name.replace(".mp3",".amr"),true);
					 		 }
					 	 }
					 	 else{
					 		File fi=new File(Environment.getExternalStorageDirectory(), TabBestMarasi.cc.getString(R.string.folder_name));
                      		boolean success=fi.exists();
                      		if(!fi.exists()){success=fi.mkdir();}
                            if (success) {
                            destinationFile=new File(Environment.getExternalStorageDirectory(),"/"+TabBestMarasi.cc.getString(R.string.folder_name)+
                                		            "/"+Name);
                        	if(!destinationFile.exists()){
                      		    if(isNetworkAvailable()){
                      		    	createNotification(url, Name,Integer.valueOf(url.substring(url.indexOf("=")+1)),
                      		    			names.get(position));	}
                      		        	else{
                      		            Toast.makeText(TabBestMarasi.cc, "\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f!", Toast.LENGTH_LONG).show();}}
                        	else {          		
					 		    sound_title=item;
					 		   soundTitle.get().setText(sound_title);
					 		    playExistFile(Name,false);}
                        	
                          }
					 	}
					 	 
					 }catch(Exception ex){logError.getInstance(). LogError(ex);}
			}});
			// The heading shows the row count, for example "...-(12)" for twelve rows.
			monasebat_maddah_title.get().setText(TextEditor.getStringForReshape1(
					 TabBestMarasi.cc
					,getString(R.string.txt_best_marasi))+"-(" +names.size()+")");
	 	
	     	// Asks for confirmation before deleting the downloaded copy of the pressed row.
	     	lvv.get().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
	     	        public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id){
					
					final String Name=Url1.get(pos);
					// The dialog text uses the part of the row text before the first "-". Every
					// title built by getMasomMaddahTitle contains " -", so for a row "Title
					// -Name-..." this gives "Title   ".
					CustomDialogClassmaddah cdd = new CustomDialogClassmaddah(TabBestMarasi.cc, 
							TextEditor.getStringForReshape(TabBestMarasi.cc,R.string.dialog_1)+"\n"
			     		+names.get(pos).substring(0, names.get(pos).indexOf("-")) +"\n"
			     		+ TextEditor.getStringForReshape(TabBestMarasi.cc,R.string.dialog_2),
			     		getString(R.string.txt_OK) ,getString(R.string.txt_cancel));
					        cdd.setListener(new OnCustomDialogButtonClicked() {                    
					        @Override
					        public void onClick(int yes_no) {
					        	// Yes deletes the file only from folder_name, not the .amr copy,
					        	// and broadcasts setAdapter so the receiver refills the list; No
					        	// does nothing.
					        	if (yes_no == CustomDialogClassmaddah.Yes) {
					        		
					    	    	  destinationFile=new File(Environment.getExternalStorageDirectory(),"/"+TabBestMarasi.cc.getString(R.string.folder_name)+"/"+Name);
					    	    	  if (destinationFile.exists()){  	        		 
					    	    	  destinationFile.delete(); 
					    	    	  Intent intent = new Intent();
      		     	      intent.setAction(TabBestMarasi.cc.getString(R.string.setAdapter));
      		     	    TabBestMarasi.cc.sendBroadcast(intent);  
					    	    	  }
				        	
				        	  } else if (yes_no == CustomDialogClassmaddah.No) {     
				        	  }

				        }
				   
					        });
					        
					  cdd.show();       	
	     	              Log.v("long clicked","pos " + pos); 
	     	    
	     	               // Returning true consumes the long press, so the item click listener
	     	               // does not fire as well.
	     	               return true;}
	     	});}catch(Exception ex){logError.getInstance(). LogError(ex);}	        

			// Returns the list view, or null when its referent has been collected.
			return lvv.get();
    	}
    	 /**
    	  * Binds the play button and the seek bar; it must run after the player is prepared, which
    	  * is why playExistFile calls it after prepare, so that setMax gets the real duration.
    	  */
    	 private void initViews() {
    	        try{ buttonPlayStop.get().setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				buttonClick();
    			}
    		});
    		 
    		seekBar.get().setMax(mediaPlayer.getDuration()) ;
    		// Seeks on every touch event, including down, move and up; returning false lets the
    		// SeekBar still handle the touch itself.
    		seekBar.get().setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				seekChange(v);
    				return false;
    			}
    		});
    	 }catch(Exception ex){logError.getInstance(). LogError(ex);}
    	    }
    	 /**
    	  * True only when there is an active network and it reports as connected.
    	  */
    	 private boolean isNetworkAvailable() throws Exception{
    	  	    	ConnectivityManager connectivityManager = 
    	      	      (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
    	      	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    	      	    return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    	    	    
    	    	  }
    	 /**
    	  * Formats milliseconds as hh:mm:ss, for example 3,725,000 ms is 1 h with 125,000 left,
    	  * that is 2 min with 5,000 left, giving "01:02:05"; past 99 hours the hour field just
    	  * widens.
    	  */
    	 private String getTimeString(long millis) {
    	        StringBuffer buf = new StringBuffer();

    	        try{ int hours = (int) (millis / (1000 * 60 * 60));
    	        int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
    	        int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

    	        buf
    	                .append(String.format("%02d", hours))
    	                .append(":")
    	                .append(String.format("%02d", minutes))
    	                .append(":")
    	                .append(String.format("%02d", seconds));}catch(Exception ex){logError.getInstance(). LogError(ex);}

    	        return buf.toString();

    	    }
    	/**
    	 * Holds the last runnable posted; each tick creates and posts a new one.
    	 */
    	private Runnable notification=null;
    	    /**
    	     * While playing, this updates the seek bar and time text, saves the text in
    	     * txt_duration_of_sound and reposts itself after 1000 ms. Once the player stops,
    	     * including when a track ends, it pauses the player and shows the play icon, which
    	     * ends the loop.
    	     */
    	    public void startPlayProgressUpdater() {
    	        try{if(mediaPlayer.isPlaying())
    	        {
    	 		seekBar.get().setProgress(mediaPlayer.getCurrentPosition());
 	            txt_duration.get().setText(getTimeString(mediaPlayer.getCurrentPosition())+" / "+getTimeString(mediaPlayer.getDuration()));
    	        txt_duration_of_sound=txt_duration.get().getText().toString();
    	       	 Typeface localTypeface= Typeface.createFromAsset(this.getAssets(), "fonts/BKoodkBd.ttf");
    	              txt_duration.get().setTypeface(localTypeface);
    	              txt_duration.get().setTextSize(fontSize-5);
    	              soundTitle.get().setTextSize(fontSize-5);
    	 			}
    	try{ if (mediaPlayer.isPlaying()) {
    	 notification = new Runnable() {
    	public void run() {
    	 startPlayProgressUpdater();
    	  } };
    	handler.postDelayed(notification,1000);
    	} else {mediaPlayer.pause();
    	 buttonPlayStop.get().setImageResource(R.drawable.play);
    	 }}catch(Exception ex){logError.getInstance(). LogError(ex);} }catch(Exception ex){logError.getInstance(). LogError(ex);}
    	 }
    	
    	 /**
    	  * Moves the player to the bar's current progress, which is in milliseconds because setMax
    	  * used getDuration.
    	  */
    	 private void seekChange(View v){
    	 try{ SeekBar sb = (SeekBar) v;
    	mediaPlayer.seekTo(sb.getProgress()); }catch(Exception ex){logError.getInstance(). LogError(ex);}
    	 }
    	/**
    	 * Toggles playback from the current player state and keeps the icon and the play flag in
    	 * step. start throws IllegalStateException on a player that is not prepared, such as the
    	 * fresh one from the reset path; the handler then calls pause, and anything that throws
    	 * there is logged by the outer catch.
    	 */
    	private void buttonClick(){
 		    try{
 		    	 if (!mediaPlayer.isPlaying()) {
 		    		buttonPlayStop.get().setImageResource(R.drawable.pause);
 		    	try{
 		    	   	mediaPlayer.start();
 		    	   play=true;
		         	startPlayProgressUpdater();
 		    	  }
 			    catch (IllegalStateException e) {
 		    	   	 mediaPlayer.pause();
 		    	   }} else {
		          buttonPlayStop.get().setImageResource(R.drawable.play);
		          mediaPlayer.pause();
	 		      play=false;
		    }
			} catch(Exception ex){logError.getInstance(). LogError(ex);}
	    }
    	
      void playExistFile(String file,boolean ExistInSDRam) {
      	try{
          if(ExistInSDRam){
        	  // The flag chooses folder_name_all under firstlist.getExternalPath; otherwise the
        	  // file is taken from folder_name under the external storage root.
        	  destinationFile=new File(firstlist.getExternalPath,"/"+getString(R.string.folder_name_all)+"/"+file);
          }else{
      	destinationFile=new File(Environment.getExternalStorageDirectory(),"/"+TabBestMarasi.cc.getString(R.string.folder_name)+"/"+file);	
          }
        try 
      	{
      		    		FileInputStream fis;
      		    		// The file is opened before the current player is touched, so a missing
      		    		// file leaves the current playback running.
      		    		fis = new FileInputStream(destinationFile);
      					
      		    		FileDescriptor fd = fis.getFD();
      		    		// A playing player is paused through buttonClick first so that the icon
      		    		// and the play flag reset, then released. The new player is then prepared
      		    		// synchronously. initViews rebinds the seek bar to its duration, and
      		    		// buttonClick starts it because it is not yet playing.
      		    		if(mediaPlayer.isPlaying()){
      		    	   	    buttonClick();}
      		    		 mediaPlayer.release();
      		    		 mediaPlayer=new MediaPlayer();
      				     mediaPlayer.setDataSource(fd);
      				     // setDataSource duplicates the descriptor, so the stream can be closed
      				     // before prepare.
      				     fis.close();
      		    	      mediaPlayer.prepare();
      		    	      initViews();
      				      buttonClick();
      		    		} 
      		        catch (FileNotFoundException e) 
      		    	{
      		    		 // Both failures show the same txt_error toast; an IOException from
      		    		 // setDataSource or prepare arrives after the old player has already been
      		    		 // released.
      		    		 Toast.makeText(getApplicationContext(),
      		    				   R.string.txt_error, Toast.LENGTH_LONG).show();
      		    	} 
      		        catch (IOException e) 
      		    	{
      		    		 Toast.makeText(getApplicationContext(),
	  		    				 R.string.txt_error, Toast.LENGTH_LONG).show();
      		    	}	
    	
      	}catch(Exception ex){logError.getInstance(). LogError(ex);}}
 	           @SuppressLint("NewApi")
    	 	private void createNotification(String url,String filename,int id,String title) {
    	 		 try
    	 		{
    	 			 DownloadTaskBean downloadTaskBean=new DownloadTaskBean();
    	 			 DownloadTask downloadTask=new DownloadTask(TabBestMarasi.cc,getPackageName(),url,filename,id,title);
  	 			     downloadTaskBean.setDownloadTask(downloadTask);
  	 			     voiceBean vBean=new voiceBean();
  	 			     vBean.setFilename(filename);
  	 			     vBean.setUrl(url);
  	 			     vBean.setId(id);
  	 			     vBean.setTitle(title);

  	 			     downloadTaskBean.setvBean(vBean);
  	 			     downloadTaskBean.setNotficationId(vBean.getId());
  	 			     DBConnection.downloadList.add(downloadTaskBean);
				   
  	 			  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
  	 				 // On API 11 and above, the thread pool executor is named explicitly, because
  	 				 // plain execute there runs tasks one at a time; this lets several downloads
  	 				 // run in parallel.
  	 				 downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    	            } else {
   	   			    downloadTask.execute(new String[0]);}
    	 			   
    	 		}
    	 		catch (Exception iex) 
    	 		{
    	   		 logError.getInstance(). LogError(iex);
    	 		};
    	 		
    	  	}
  	
    	
    	
    	///////////////////
 	      ArrayList<Integer>  getMasomMaddah(int occasions,int CategoryId,int LangId){
              ArrayList<Integer> list= new ArrayList<Integer>();
     	 try {
 			Cursor crsr = dBclass. SelectOrderBy("Media","TypeId="+TypeId+" and LangId="+LangId+" and CategoryId="+CategoryId, new String[] {"OwnerId"},"DownCount");
 		while (crsr.moveToNext())	{
 				if(crsr.getInt(0)!=0)
 				    list.add(Integer.valueOf( crsr.getInt( 0)));
 			}
 		crsr.close();	
 		return list;
 		}catch (Exception ex) { logError.getInstance(). LogError(ex);};
 		return list;}
 
      /**
       * Returns two parallel lists: display strings and Media Id strings. Each row also runs three
       * lookups (owner, site, about), so the query count grows with the row count. On an
       * exception, the lists gathered so far are still returned.
       */
      ArrayList<ArrayList<String>>  getMasomMaddahTitle(int occasions,int CategoryId,int LangId){
   	  
    	  ArrayList<String> list= new ArrayList<String>();
    	  ArrayList<String> id= new ArrayList<String>();
      	 try {
      		 int DownCount;
  			Cursor crsr = dBclass. SelectOrderBy("Media",
  					"TypeId="+TypeId+" and LangId="+LangId+" and CategoryId="+CategoryId+" and DownCount>0",
  					new String[] {
  					"Id","Title","AboutId","SDate","SiteId","OwnerId","DownCount"},"DownCount");
  		while (crsr.moveToNext())	{
			String title = crsr.getString (1);
			String SDate = crsr.getString( 3); 
			DownCount = crsr.getInt (6);
			String maddahName=getMaddahName(crsr.getInt (5));
  			// Text format: if Title is not "-1", "Title   -owner-label site (count)"; otherwise
  			// SDate plus the about name when SDate is not "-1", or the about name alone. For
  			// example, DownCount 7 ends the text with "(7)".
  			if(!title.equals ("-1") ){
  			list.add(title+"  "+" -"+maddahName +"-سایت "+getsiteName(crsr.getInt (4))+" ("+String.valueOf(DownCount)+")");
  		
  			}
  			else{
  				
  		if(!SDate.equals ("-1") )
  		list.add(crsr.getString (3)+"  "+getMasoomName(crsr.getInt (2))+" -"+maddahName +"-سایت "+
  				getsiteName(crsr.getInt (4))+" ("+String.valueOf(DownCount)+")");
  		else{
  		list.add(getMasoomName(crsr.getInt (2))+" -"+maddahName +"-سایت "+
			getsiteName(crsr.getInt (4))+" ("+String.valueOf(DownCount)+")");}}  		
  			
  		id.add(crsr.getString (0));	}
  		crsr.close();		
  		}catch (Exception ex) { logError.getInstance(). LogError(ex);};
  		ArrayList<ArrayList<String>> res=new 
  		ArrayList<ArrayList<String>>();
	         res.add(list);
	         res.add(id);
  		return res;}
      /////////////////
  	      String getMaddahPicName(int madahID){
      	  String Mname="";
      	 try {
  			Cursor crsr = dBclass. Select1("Media_Owner", "Id="+madahID, new String[] { "PicName","Id" });
  		while (crsr.moveToNext())	{
  			             Mname="im"+crsr.getString (1);
 	        	 
  			}
  		crsr.close();	
  		}catch (Exception ex) { logError.getInstance(). LogError(ex);};
  		return Mname;}
 
      /////////////////
       String getMaddahName(int madahID){
     	 String Mname="";
     	 try {
 			Cursor crsr = dBclass. Select1("Media_Owner", "Id="+madahID, new String[] { "FullName" });
 		while (crsr.moveToNext())	{
 			             Mname=crsr.getString (0);
	        	 
 			}
 		crsr.close();	
 		}catch (Exception ex) { logError.getInstance(). LogError(ex);};
 		return Mname;}

      /**
       * Reads a static int field by name from class c, for example a drawable id from R.drawable;
       * any failure, such as no field of that name, gives -1.
       */
      public static int getResId(String variableName, Context context, Class<?> c) {

          try {
              Field idField = c.getDeclaredField(variableName);
              return idField.getInt(idField);
          } catch (Exception e) {
              return -1;
          } 
      }

       ///////
         String getsiteName(int id){
                	 String Mname="";
                	 try {
            			Cursor crsr = dBclass. Select1("Media_Site", "Id="+id, new String[] { "Title" });
            		while (crsr.moveToNext())	{
            			             Mname=crsr.getString (0);
            			}
            		crsr.close();	
            		}catch (Exception ex) { logError.getInstance(). LogError(ex);};
            		return Mname;}
            
         /**
          * Title of the occasion row, or "" when absent.
          */
         String getOccasionName(int id){
             String Mname="";
             try {
        			Cursor crsr = dBclass. Select1("Media_Occasion", "Id="+id, new String[] { "Title" });
        		while (crsr.moveToNext())	{
        			             Mname=crsr.getString (0);
        			}
        		crsr.close();	
        		}catch (Exception ex) { logError.getInstance(). LogError(ex);};
        		return Mname;}
         
         /**
          * File name for each row, its Id plus ".mp3", for example 42 gives "42.mp3"; it uses the
          * same filter and order as the titles.
          */
         ArrayList<String>  getMasomMaddahUrl1(int occasions,int CategoryId,int LangID){
      	  
   	  ArrayList<String> list= new ArrayList<String>();
   	     	 try {
				Cursor crsr = dBclass. SelectOrderBy("Media","TypeId="+TypeId+" and LangId="+LangID+ " and CategoryId="+CategoryId+" and DownCount>0",  new String[] { "Id" },"DownCount");
			while (crsr.moveToNext())	{
				 String u= crsr.getString(0);
 				 list.add(u+".mp3");
 				
	 			}
			crsr.close();	
			}catch (Exception ex) { logError.getInstance(). LogError(ex);};
			return list;}
      
         
         
         /**
          * Download address for each row, built by appending its Id to a fixed page address; the
          * click handler later parses the Id back out after the "=".
          */
         ArrayList<String>  getMasomMaddahUrl(int occasions,int CategoryId,int LangId){
       	  
       	  ArrayList<String> list= new ArrayList<String>();
       	     	 try {
    				Cursor crsr = dBclass. SelectOrderBy("Media","TypeId="+TypeId+" and LangId="+LangId+ " and CategoryId="+CategoryId+" and DownCount>0",  new String[] { "Id" },"DownCount");
    			while (crsr.moveToNext())	{
    				 
    				 String u= "http://media.example/mobile/MediaNav.aspx?MediaId="+ crsr.getString(0);
     			     list.add(u);
     				 
    	 			}
    			crsr.close();	
    			}catch (Exception ex) { logError.getInstance(). LogError(ex);};
    			return list;}
      /////////////////////////	
           String getMasoomName(int masoomID){
         	  String Mname="";
         	 try {
     			Cursor crsr = dBclass. Select1("Media_about", "Id="+masoomID, new String[] { "Title" });
     		while (crsr.moveToNext())	{
     			             Mname=crsr.getString (0);
    	        	 
     			}
     		crsr.close();	
     		}catch (Exception ex) { logError.getInstance(). LogError(ex);};
     		return Mname;}
       
           /**
            * Id of the Media row whose URL matches, or 0 when none matches. The value is placed
            * inside quotes, so a quote in url breaks the SQL, the exception is logged and 0 is
            * returned.
            */
           int getIdfromUrl(String url){
              int  id=0;
        	 try {
    			Cursor crsr = dBclass. Select1("Media", "URL='"+url+ "'", new String[] { "Id" });
    		while (crsr.moveToNext())	{
    			         id=crsr.getInt (0);
   	        	 
    			}
    		crsr.close();	
    		}catch (Exception ex) { logError.getInstance(). LogError(ex);};
    		return id;}
         /////////////////////
         
         int getTypeId(String marsieh){
        	  int  id=0;
             	 try {
         			Cursor crsr = dBclass. Select1("Media_Category", "Title='"+marsieh+ "'", new String[] { "Id" });
         		while (crsr.moveToNext())	{
         			         id=crsr.getInt (0);
        	        	 
         			}
         		crsr.close();	
         		}catch (Exception ex) { logError.getInstance(). LogError(ex);};
         		return id;}
           
 
 
    	/**
    	 * Supplies one image per owner returned by getMasomMaddah, each with the gallery
    	 * background from GalleryTheme.
    	 */
    	public class AddImgAdp extends BaseAdapter{
    	    int GalItemBg;
    	    private Context cont;
    	   
    	    public AddImgAdp(Context c) {
    	    	try {
				cont = c;
    	        // Reads the first attribute of GalleryTheme from the service's theme; the result
    	        // is 0 when it is not set.
    	        TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
    	        GalItemBg = typArray.getResourceId(0, 0);
    	        typArray.recycle();
    	    	}catch(Exception ex){logError.getInstance(). LogError(ex);}
    	   }
 
    		@Override
    		public int getCount() {
    			
    			 
    			// Runs the owner query again on every call, so the count follows the database as
    			// it changes.
    			return getMasomMaddah(0,CategoryId,langId).size();
    		}
 
    		@Override
    		public Object getItem(int position) {
    			return position;
    		}
 
    		@Override
    		public long getItemId(int position) {
    			return position;
    		}
 
    		/**
    		 * Builds a new ImageView for every position. The drawable is looked up by the "im"
    		 * name of the owner and falls back to "nopic" when no such field exists.
    		 */
    		@Override
    		public View getView(int position, View convertView, ViewGroup parent) {
    			
    			  ImageView imgView = new ImageView(cont);
    			  try{
    			 int  rec=getResId(getMaddahPicName(getMasomMaddah(0,CategoryId,langId).get(position)),TabBestMarasi.cc,R.drawable.class);
    			 if (rec==-1)
    				 rec=getResId("nopic",TabBestMarasi.cc,R.drawable.class);
    			 imgView.setImageResource(rec);
    	         imgView.setScaleType(ImageView.ScaleType.FIT_XY);
    	         imgView.setBackgroundResource(GalItemBg);
    	    	}catch(Exception ex){logError.getInstance(). LogError(ex);}
    	      return imgView;

    		}
    }
	
 
}
