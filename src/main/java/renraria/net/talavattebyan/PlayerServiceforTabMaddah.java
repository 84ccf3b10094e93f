/*
 * Runs as a started service that fills a list with one owner's category-5 media rows from the
 * local database and plays the chosen row with a single static MediaPlayer. The list and player
 * controls are views held as statics by TabMaddah. Each start reopens five table handles on the
 * same database file, re-registers a receiver for the setAdapter action and reads the owner, type,
 * screen size and rotate flag from the intent. It then calls initUI, createTabContent and
 * initViews in that order, because each later step uses the view references and player that the
 * earlier ones set. Tapping a row plays a stored file or starts a background download, and a long
 * press deletes the stored file and sends the setAdapter broadcast that rebuilds the list. Static
 * title, duration and selection let a later start rebuild the screen around a track that is still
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
import renraria.net.talavattebyan.download.DownloadTask;
import renraria.net.talavattebyan.model.DownloadTaskBean;
import renraria.net.talavattebyan.model.voiceBean;
import renraria.net.talavattebyan.util.TextEditor;

@SuppressLint("NewApi")
public class PlayerServiceforTabMaddah extends Service {
	/**
	 * Set true when buttonClick starts playback and false when it pauses; static, so it is
	 * readable without an instance.
	 */
	public static boolean play=false;
	/**
	 * Static so the player, and a track in progress, outlive one service start; a start with
	 * rotate 1 and playExistFile release it and put a new one in its place.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * Five handles on different tables of the same database file, opened together in
	 * onStartCommand and closed together in closeDatabases.
	 */
	DBclass sitesDB,occasionsDB,marasidb,maddahDB,masoomDB;
    int fontSize,height,width;
	private final Handler handler = new Handler();
	int StartId, CategoryId;
	/**
	 * Weak references to views that TabMaddah holds as statics, so the service does not keep them
	 * alive; each get() may return null once those views are gone.
	 */
	private WeakReference<ImageView> buttonPlayStop;
	private WeakReference<TextView> soundTitle;
	private WeakReference<TextView> masom_maddah_title;
	private WeakReference<TextView> txt_duration;
	private WeakReference<SeekBar> seekBar;
	private WeakReference<ListView> listView;
	/**
	 * rotate, maddah and TypeId are read from every start intent; maddah and TypeId filter every
	 * media query, and rotate 1 marks a fresh start.
	 */
	int w,h,TypeId,rotate,maddah,repeat,counter_asli,numberOfrepeat,g_selectedposition; 
	listAdapter2 adapter2;
	/**
	 * Row index highlighted in the list; static so the highlight survives a restart, and reset to
	 * 0 by a start with rotate 1.
	 */
	static int lvv_selectedposition;
	File destinationFile ;
	String maddah_title,maddahtext;
	/**
	 * marsie, Url and Url1 come from the same filter and order, so one index gives the display
	 * title, download address and file name of the same media row.
	 */
	ArrayList<String>Url,Url1,marsie;OnfileDownloadorDownloading onfileDownloadorDownloading;
	/**
	 * Last title and "elapsed / total" text, kept static so a start without rotate 1 can put them
	 * back on the views.
	 */
	static String sound_title, txt_duration_of_sound;
	SharedPreferences isdownloading;
	/**
	 * These defaults hold only until onStartCommand; TypeId 1 matches the intent default used
	 * there.
	 */
	public PlayerServiceforTabMaddah() {
		super();
		TypeId=1;
		CategoryId=0;
		rotate=0;
		repeat=1;
		counter_asli=0;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			
			StartId = startId;
			// Closing first keeps repeated starts from leaving earlier handles open, since every
			// start opens five new ones.
			closeDatabases();
			sitesDB = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/",
					"new.db", true, "Media_Site");
			// Open database//
			sitesDB.openDataBase();
			occasionsDB = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/",
					"new.db", true, "Media_Occasion");
			// Open database//
			occasionsDB.openDataBase();
			marasidb = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/",
					"new.db", true, "Media");
			// Open database//
			marasidb.openDataBase();
			maddahDB = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/",
					"new.db", true, "Media_Owner");
			// Open database//
			maddahDB.openDataBase();
			masoomDB = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/",
					"new.db", true, "Media_About");
			// Open database//
			masoomDB.openDataBase();

			// register receiver, in place of the previous start's
			if (onfileDownloadorDownloading != null)
				unregisterReceiver(onfileDownloadorDownloading);
	        onfileDownloadorDownloading = new OnfileDownloadorDownloading();
			IntentFilter intentFilter = new IntentFilter();
			// The service listens for the same action string that the long-press delete
			// broadcasts.
			intentFilter.addAction(getString(R.string.setAdapter));
			registerReceiver(onfileDownloadorDownloading, intentFilter);
			
            // Missing extras fall back to 0, or to 1 for TypeId; width and height are only passed
            // on to listAdapter2.
            rotate = intent.getIntExtra("rotate", 0);
            maddah = intent.getIntExtra("maddah", 0);
            TypeId = intent.getIntExtra("TypeId", 1);
            width = intent.getIntExtra("width", 0);
            height = intent.getIntExtra("height", 0);
            maddahtext = intent.getStringExtra("maddahtext");
            isdownloading = PreferenceManager.getDefaultSharedPreferences(this);
            if (rotate == 1)
            {
                sound_title = "";
                txt_duration_of_sound = "";
                lvv_selectedposition = 0;
                // A start with rotate 1 resets the shared title, duration and selection and makes
                // a fresh player. This has to happen before createTabContent and initViews,
                // because both read mediaPlayer. The old player is released.
                if (mediaPlayer != null)
                	mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                initUI();
                createTabContent();
                initViews();
            }
            else
            {
                // A start without rotate 1 reuses the existing player, so a track that is still
                // playing gets the pause icon and its saved title back.
                initUI();
                createTabContent();
                initViews();
                if (mediaPlayer.isPlaying()) {
                	buttonPlayStop.get().setImageResource(R.drawable.pause);
                	soundTitle.get().setText(sound_title);
                }
            }

        }
        catch (Exception e) {			
        	
			// Any failure, including a null view or player, is logged, and the start still returns
			// START_STICKY.
			logError.getInstance().LogError(e);
	      			
		}
		super.onStart(intent, startId);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; the service is driven by start intents.
		return null;
	}

	/** Closes the tables that the last start opened. */
	private void closeDatabases() {
		// Only sitesDB is checked because it is the first of the five handles assigned in
		// onStartCommand, so null means no start has reached that point yet.
		if (sitesDB == null)
			return;
		sitesDB.close();
		occasionsDB.close();
		marasidb.close();
		maddahDB.close();
		masoomDB.close();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		try{
			// Pausing rather than releasing leaves the static player in place for a later start to
			// reuse.
			Log.d("Player Service", "Player Service Stopped");
			
			if(mediaPlayer!=null && mediaPlayer.isPlaying()){
				mediaPlayer.pause();
			}
			// Unregistering here pairs with the registration in onStartCommand, so the receiver
			// does not outlive the service.
			if (onfileDownloadorDownloading != null)
				unregisterReceiver(onfileDownloadorDownloading);
			closeDatabases();
		}
		catch (Exception e) {			
        	
			logError.getInstance().LogError(e);
	      			
		}

	}
	// //////////////////
	// INIT section
	// /////////////////

	private void initUI() throws Exception {

		// The views come from TabMaddah's static fields, so that tab must have built them before
		// the service starts; a null view raises an exception that onStartCommand logs.
		buttonPlayStop = new WeakReference<ImageView>(TabMaddah.buttonPlayStop);
		soundTitle = new WeakReference<TextView>(TabMaddah.soundTitle);
		masom_maddah_title = new WeakReference<TextView>(TabMaddah.maghamtitle);
		txt_duration = new WeakReference<TextView>(TabMaddah.txt_duration);
		seekBar = new WeakReference<SeekBar>(TabMaddah.seekBar);
		listView = new WeakReference<ListView>(TabMaddah.lvv);
		
		SharedPreferences prf_fontSize = PreferenceManager.getDefaultSharedPreferences(this);
		// The size preference is stored as a string; the default "20" gives text size 15 after the
		// minus 5 applied below, and a non-numeric value throws and aborts the start.
		fontSize = Integer.parseInt(prf_fontSize.getString(getString(R.string.key_fontSize), "20"));       
		soundTitle.get().setTextSize(fontSize-5);
		// Font loaded from assets for the duration text; startPlayProgressUpdater sets it again on
		// every tick.
		Typeface localTypeface = Typeface.createFromAsset(getAssets(),"fonts/BKoodkBd.ttf");
		txt_duration.get().setTypeface(localTypeface);
		txt_duration.get().setTextSize(fontSize-5);
		masom_maddah_title.get().setTextSize(fontSize-5);
		
	}

	// //////////////////////////////////
	// create tap content
	// /////////////////////////////////
		
	public View createTabContent() throws Exception {
		// initialize the titles field
		marsie = new ArrayList<String>();

		//
		// create Arraylist of titles of the owner's media in category 5 and their ids
		// /////////////////////////////////////////////////////////////////// ///
		// Result index 0 holds display titles and index 1 holds ids. Url and Url1 come from the
		// same filter and Id Desc order, so one list position names the same media in marsie, Url
		// and Url1.
		ArrayList<ArrayList<String>> res=getlistTitle(maddah, 5);
		marsie = res.get(0);
		// The header shows the intent's text followed by the item count, so ten rows give
		// "text-(10)".
		masom_maddah_title.get().setText(maddahtext+"-("+marsie.size()+")");	
		// CategoryId is fixed at 5 here and in the receiver, matching the titles query just above.
		CategoryId = 5;
		Url = getMaddahasarUrl(maddah, CategoryId);
		Url1 = getMaddahasarUrl1(maddah, CategoryId);
		// Url1 and the id list from getlistTitle go to the adapter together with the screen size.
		adapter2 = new listAdapter2(TabMaddah.cc, 0, marsie, Url1, width,height,res.get(1),false,"");
		listView.get().setAdapter(adapter2);
		// Restores the static highlight, which is 0 after a rotate start.
		adapter2.setSelectedPosition(lvv_selectedposition);
		// When a paused track survives a start without rotate 1, its saved title and time text
		// come back, and the bar is restored unless the track sits at its end; for example, paused
		// at 30000 of 180000 ms gives max 180000 and progress 30000.
		if(!mediaPlayer.isPlaying() && rotate != 1){
		 	soundTitle.get().setText(sound_title);
		 	txt_duration.get().setText(txt_duration_of_sound);
		 	if (mediaPlayer.getCurrentPosition() != mediaPlayer.getDuration()) {
		 		seekBar.get().setMax(mediaPlayer.getDuration());
		 		seekBar.get().setProgress(mediaPlayer.getCurrentPosition());
		 	}
		} 
		// ////////////////
		// click on listview items 
		// ///////////////
		listView.get().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int position, long arg3) {
				try{				
					// Reading by position from the parallel lists assumes the adapter still holds
					// rows in the same order as Url and Url1.
					String item = adapter2.getItem(position).toString();
					String url = Url.get(position);
					lvv_selectedposition = position;			
					adapter2.setSelectedPosition(position);
					String Name = Url1.get(position);
					// check if new file then download
					File file = new File(firstlist.getExternalPath, getString(R.string.folder_name_all));
					boolean success_file = file.exists();
					if (success_file) {
						destinationFile = new File(firstlist.getExternalPath, "/" + getString(R.string.folder_name_all) +
								"/" + Name.replace(".mp3", ".amr"));
						if (!destinationFile.exists()) {
							//create folder
							File fi = new File(Environment.getExternalStorageDirectory(), TabMaddah.cc.getString(R.string.folder_name));
							boolean success = fi.exists();
							if (!fi.exists()) {
								success = fi.mkdir();
							}
							if (success) {
								destinationFile = new File(Environment.getExternalStorageDirectory(), "/" + 
										TabMaddah.cc.getString(R.string.folder_name) +"/" + Name);
								if (!destinationFile.exists()) {
									// With no local file, a download starts when a network is
									// available. The id is the text after the first "=" in the
									// address, so "...MediaId=42" gives 42. Without a network, a
									// long toast is shown instead.
									if (isNetworkAvailable()) {
										createNotification(url, Name,
												Integer.valueOf(url.substring(url.indexOf("=") + 1)),
												marsie.get(position));
									} else {
										Toast.makeText(getApplicationContext(), "اتصال اینترنت خود را فعال کنید!", Toast.LENGTH_LONG).show();
									}
								} else {
									// The title is saved in the static field before playback, so a
									// later start can show it.
									sound_title = item;
									soundTitle.get().setText(sound_title);
									playExistFile(Name,false);
								}
							}
						} else {
							sound_title = item;
							soundTitle.get().setText(sound_title);
							playExistFile(Name.replace(".mp3", ".amr"),true);
						}
					} else {
						//create folder
						File fi = new File(Environment.getExternalStorageDirectory(), TabMaddah.cc.getString(R.string.folder_name));
						boolean success = fi.exists();					
						if (!fi.exists()) {
							success = fi.mkdir();
						}
						if (success) {
							destinationFile = new File(Environment.getExternalStorageDirectory(), "/" + 
									TabMaddah.cc.getString(R.string.folder_name) +"/" + Name);
							if (!destinationFile.exists()) {
								if (isNetworkAvailable()) {
									createNotification(url, Name,
											Integer.valueOf(url.substring(url.indexOf("=") + 1)),
											marsie.get(position));
								} else {
									Toast.makeText(getApplicationContext(), "اتصال اینترنت خود را فعال کنید!", Toast.LENGTH_LONG).show();
								}
							} else {
								sound_title = item;
								soundTitle.get().setText(sound_title);
								playExistFile(Name,false);
							}
						}
					}					
				} catch(Exception ex){
					logError.getInstance().LogError(ex);
				}
			}
		});
		
		// ////////////////
		// click long on listview items to delete file 
		// ///////////////
		listView.get().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, final View arg1,
					final int pos, long id) {
				// Name is the .mp3 name, and the delete below touches only the app folder, not the
				// shared .amr folder.
				final String Name = Url1.get(pos);
				// delete file from sdcard
				CustomDialogClassmaddah dialog = new CustomDialogClassmaddah(TabMaddah.cc, 
						(TextEditor.getStringForReshape(TabMaddah.cc, R.string.dialog_1)+ "\n" + (marsie.get(pos) . 
								substring(0, marsie.get(pos).indexOf("-")))+"\n"+
								TextEditor.getStringForReshape(TabMaddah.cc, R.string.dialog_2)),
								getString(R.string.txt_OK),
								getString(R.string.txt_cancel));
				dialog.setListener(new OnCustomDialogButtonClicked() {

					@Override
					public void onClick(int yes_no) {
						if(yes_no==CustomDialogClassmaddah.Yes){
							destinationFile = new File(Environment.getExternalStorageDirectory(), "/" + 
									TabMaddah.cc.getString(R.string.folder_name) +"/" + Name);
							// The setAdapter broadcast is sent only when a file was actually
							// deleted; it reaches this service's receiver, which rebuilds the
							// list.
							if (destinationFile.exists()) {
								destinationFile.delete();
								Intent intent = new Intent();
					            intent.setAction(TabMaddah.cc.getString(R.string.setAdapter));
					            TabMaddah.cc.sendBroadcast(intent);
							}
						}else{
							// do nothing
						}

					}
				});
				
				dialog.show();
				Log.v("long clicked", "pos" + " " + pos);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		return listView.get();
	}// end tab

	// ///////////////////////////
	// Initialize the views
	// //////////////////////////
	private void initViews() throws Exception {

		// Listeners are replaced on each call; playExistFile calls this again after swapping the
		// player, which also resets the bar's max to the new duration.
		buttonPlayStop.get().setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	try{
		    		buttonClick();
    			} catch (Exception ex){

    				logError.getInstance().LogError(ex);
    			}
		    }
		});	
	
		seekBar.get().setMax(mediaPlayer.getDuration());		

		seekBar.get().setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	try{
		    		
		    		// Seeks to the bar's progress as it stands when the touch event arrives;
		    		// returning false lets the SeekBar still handle the touch and move its thumb.
		    		seekChange(v);
			
		    	}
		    	catch(Exception ex){
		    		
					logError.getInstance().LogError(ex);
			        
		    	}
		    	return false;
			}
		});
	}

	/**
	 * check if there is a network connection
	 * */
	private boolean isNetworkAvailable() throws Exception {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// False when there is no active network or when it is not connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	// ///////////////////////////
	// updates the time since the beginning of the file
	// //////////////////////////

	public void startPlayProgressUpdater() throws Exception{

		// Each tick copies the position and the "elapsed / total" text to the views and saves the
		// text statically; for example, 65000 of 180000 ms gives "00:01:05 / 00:03:00".
		if(mediaPlayer.isPlaying())
		{
				seekBar.get().setProgress(mediaPlayer.getCurrentPosition());
				txt_duration.get().setText(getTimeString(mediaPlayer.getCurrentPosition()) + " / "
						+ getTimeString(mediaPlayer.getDuration()));
				txt_duration_of_sound = txt_duration.get().getText().toString(); // global variable: duration of playing sound
				Typeface localTypeface = Typeface.createFromAsset(getAssets() ,"fonts/BKoodkBd.ttf");
			    txt_duration.get().setTypeface(localTypeface);
			    txt_duration.get().setTextSize(fontSize-5);
			    soundTitle.get().setTextSize(fontSize-5);
		}
		// While playing, the method posts itself again after 1000 ms, so one call keeps the
		// display moving. Once playback stops, for example at the end of a track, the next tick
		// pauses the player, shows the play icon and ends the loop.
		if(mediaPlayer.isPlaying()){
			Runnable notification = new Runnable() {
				public void run() {
					try {
						startPlayProgressUpdater();
					} catch (Exception ex) {
	                     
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

	// //////////////////////////
	// section on seekbar
	// //////////////////////////
	private void seekChange(View v) throws Exception{
		SeekBar sb = (SeekBar) v;
		
		mediaPlayer.seekTo(sb.getProgress());
	}

	// //////////////////////////
	// click on play button
	// ///////////////////////////

	private void buttonClick() throws Exception{
		// Toggles on the player's own state, not on the play flag.
		if (mediaPlayer.isPlaying() == false) {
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

	// if file exists then play
	// ///////////////////////////////////
	void playExistFile(String file, boolean ExistInSDRam) throws Exception{
		// ExistInSDRam true selects the shared .amr folder and false selects the app folder; file
		// is the final file name in either case.
		if (ExistInSDRam) {
			destinationFile = new File(firstlist.getExternalPath, "/" + getString(R.string.folder_name_all) +
					"/" + file);
		} else {
			destinationFile = new File(Environment.getExternalStorageDirectory(), "/" + 
					TabMaddah.cc.getString(R.string.folder_name) +"/" + file);
		}
		
		try {
					
			FileInputStream fis = new FileInputStream(destinationFile);
			FileDescriptor fd = fis.getFD();
			// A track that is already playing is paused through buttonClick before the static
			// player is released and replaced by the new one.
			if(mediaPlayer.isPlaying()){
				buttonClick();
			}
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			// The descriptor is handed to the player before the stream is closed, and prepare runs
			// synchronously, so this call blocks until the file is ready.
			mediaPlayer.setDataSource(fd);
			fis.close();

			mediaPlayer.prepare();
			// initViews resets the bar's max to the new duration and rebinds the listeners;
			// buttonClick then starts the new player, since it is not yet playing.
			initViews();
			buttonClick();
		} catch (FileNotFoundException e) {
			// A missing or unreadable file shows the generic error toast instead of playing.
			Toast.makeText(getApplicationContext(), R.string.txt_error,
					Toast.LENGTH_LONG).show();			
			
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), R.string.txt_error,
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	private void createNotification(String url, String filename, int id, String title) throws Exception{
		// The bean pairs the task with a record of its file, address, id and title and joins
		// DBConnection.downloadList; the media id also serves as the notification id.
		DownloadTaskBean downloadTaskBean = new DownloadTaskBean();
		DownloadTask downloadTask = new DownloadTask(TabMaddah.cc, getPackageName(),
				url, filename, id, title);
		downloadTaskBean.setDownloadTask(downloadTask);
		voiceBean vBean = new voiceBean();
		vBean.setFilename(filename);
		vBean.setUrl(url);
		vBean.setId(id);
		vBean.setTitle(title);
		downloadTaskBean.setvBean(vBean);
		downloadTaskBean.setNotficationId(vBean.getId());
		DBConnection.downloadList.add(downloadTaskBean);
		// to start - start AsyncTask
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			downloadTask.execute(new String[0]);
		}

	}
		
	/**
	 * Returns two parallel lists, display labels at index 0 and row ids at index 1, newest Id
	 * first. Each label is the title, or SDate when the title is "-1", or nothing when both are
	 * "-1". A fixed separator and the site name from getsiteName always follow, so a title of "-1"
	 * with a date present gives the date and then the site part.
	 */
	ArrayList<ArrayList<String>> getlistTitle(int maddahId,int CategoryId)  throws Exception{
		ArrayList<ArrayList<String>>res=new ArrayList<ArrayList<String>>();
		ArrayList<String> titles= new ArrayList<String>();
		ArrayList<String> ids= new ArrayList<String>();

	     // Search for options
	     Cursor crsr =
	     		marasidb.Select(
	     				"OwnerId=" + maddahId + " and TypeId=" + TypeId +" and CategoryId=" + CategoryId + " Order By Id Desc", new String[] {"Id","Title","AboutId","SDate","SiteId"});
		
	     while (crsr.moveToNext()) {
	    	 String title=crsr.getString(1);
	    	 String SDate=crsr.getString(3);
	    	 if(!title.equals("-1")){
	    	 titles.add(title+"-سایت "+getsiteName(crsr.getInt(4)));
	    	 }else if(!SDate.equals("-1"))	{
	    		 titles.add(crsr.getString(3)+"-سایت "+getsiteName(crsr.getInt(4))); 	    		 
	    	 }else{
	    		 titles.add("-سایت "+getsiteName(crsr.getInt(4)));
	    	 }
	    	 ids.add(crsr.getString(0));
	     }
	     crsr.close();
	     
	    res.add(titles);
	    res.add(ids);
		return res;
	

		
	}
	
	/**
	 * File names are the row id plus ".mp3", so id 42 gives "42.mp3"; they keep the same order as
	 * getlistTitle.
	 */
	ArrayList<String> getMaddahasarUrl1(int maddahId,int CategoryId)  throws Exception{
		ArrayList<String> fileNames= new ArrayList<String>();
		 // Search for options
	     Cursor crsr =
	     		marasidb.Select(
	     				"OwnerId=" + maddahId + " and TypeId=" + TypeId +" and CategoryId=" + CategoryId + " Order By Id Desc", new String[] {"Id"});
	     while (crsr.moveToNext()) {
	     		fileNames.add(crsr.getString(0)+".mp3");
	     }
	     crsr.close();
	     return fileNames;
	}
	
	
	
	/**
	 * Returns the Title of the last matching row in maddahDB, or "" when no row matches.
	 */
	String getMasoomName(int masoomID) throws Exception{
		String name="";
	     // Search for options
	     Cursor crsr =
	     		maddahDB.Select(
	     				"Id=" + masoomID , new String[] {"Title"});
	    	
	     while (crsr.moveToNext()) {
	    	 name=crsr.getString(0);
	     }
	     crsr.close();
	     return name;
		
	}
	
	/**
	 * Reads column 1 of the matching site row as its name; returns "" when no row matches, and the
	 * last row wins if several do.
	 */
	String getsiteName(int id) throws Exception{
		String name="";
	     // Search for options
	     Cursor crsr =
	     		sitesDB.Select(
	     				"Id=" + id, null);
	     while (crsr.moveToNext()) {
	    	 name=crsr.getString(1);	    	 
	     }
	     crsr.close();
	     return name;
		
	}
	
	/**
	 * Same lookup as getsiteName, run against the occasion table.
	 */
	String getOccasionName(int id) throws Exception{
		String name="";
	     // Search for options
	     Cursor crsr =
	     		occasionsDB.Select(
	     				"Id=" + id, null);
	     while (crsr.moveToNext()) {
	    	 name=crsr.getString(1);	    	 
	     }
	     crsr.close();
	     return name;
		
	}
	
	/**
	 * Builds a download address for each row from a fixed prefix and the row id, in the same order
	 * as the other lists; createNotification later reads the id back from the text after the "=".
	 */
	ArrayList<String> getMaddahasarUrl(int maddahId, int CategoryId)  throws Exception{
		ArrayList<String> urls= new ArrayList<String>();
		 // Search for options
	     Cursor crsr =
	     		marasidb.Select(
	     				"OwnerId=" + maddahId + " and TypeId=" + TypeId +" and CategoryId=" + CategoryId + " Order By Id Desc", new String[] {"Id"});
	     while (crsr.moveToNext()) {
	     		urls.add("http://mc.renraria.net/mobile/MediaNav.aspx?MediaId="+crsr.getString(0));
	     }
	     crsr.close();
	     return urls;
	}

	/**
	 * Same query as getMasoomName: returns the last matching Title in maddahDB, or "".
	 */
	String getMaddahName(int madahID)  throws Exception{
		String name="";
	     // Search for options
	     Cursor crsr =
	     		maddahDB.Select(
	     				"Id=" + madahID , new String[] {"Title"});
	     while (crsr.moveToNext()) {
	    	 name=crsr.getString(0);	    	 
	     }
	     crsr.close();
	     return name;
		
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, each padded to two digits, so 3725000
	 * gives "01:02:05"; hours above 99 print more digits.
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

	int getIdfromUrl(String url)  throws Exception{
		// Returns the id of the last row for the current owner whose URL column equals url, or 0
		// when no row does.
		int id = 0;

	     // quotes in the url are doubled so they stay inside the SQL literal
	     Cursor crsr =
	     		marasidb.Select(
	     				"OwnerId=" + maddah + " and URL='" + String.valueOf(url).replace("'", "''") + "'", new String[] {"Id"});
	     while (crsr.moveToNext()) {
	    	 id=crsr.getInt(0);	    	 
	     }
	     crsr.close();
	     return id;		
	}
	
	/**
	 * Scales a size given for a 480-pixel-high layout to height; for example, gheight 240 with
	 * height 800 gives 400, and integer division drops any remainder.
	 */
	public int CastHeight(int height, int gheight ) throws Exception {
		return (gheight * height ) / 480; 
	}
	/**
	 * Same scaling against a 320-pixel width; for example, gwith 160 with width 720 gives 360.
	 */
	public int CastWith(int with, int gwith ) {return (gwith * with ) / 320; 
		} 
	
	/**
	 * Receiver for the setAdapter action, registered in onStartCommand; the long-press deletion
	 * sends it so the rows are rebuilt.
	 */
	public class OnfileDownloadorDownloading extends BroadcastReceiver{

		public OnfileDownloadorDownloading() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Re-runs the title query and the address list, then refills the adapter while
				// keeping the selected row, so row 3 stays highlighted after the refill.
				ArrayList<ArrayList<String>> res2 = getlistTitle(maddah, 5);
				ArrayList<String> names = res2.get(0);
				CategoryId = 5;
				Url = getMaddahasarUrl(maddah, CategoryId);
				int position_list = adapter2.getSelectedPosition();
				adapter2.refill(names);
				adapter2.setSelectedPosition(position_list);
			} catch (Exception e) {
				logError.getInstance().LogError(e);
			}

		}
	}
	
}
