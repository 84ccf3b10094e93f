/*
 * Runs the search screen's result list and its audio player as a started Android service. Each
 * start reopens six table handles on one SQLite file and rebinds weak references to views that
 * SearchPage publishes statically. The search word becomes one WHERE clause, which yields three
 * lists: display titles (with row Ids), download URLs and local file names, all read through the
 * adapter's getIndex. A tap plays a local file or queues a DownloadTask; a long press deletes the
 * file and broadcasts setAdapter, which makes the inner receiver rebuild the lists. Playback uses
 * one static MediaPlayer, swapped for a new instance per file, and a one-second handler loop
 * refreshes the seek bar and time text.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Returns START_STICKY from every start. The static player, title, duration and selection outlive
 * any one start, so later starts and other classes can read them.
 */
public class PlayerServiceforSearch extends Service

{

	SharedPreferences isdownloading;
	/**
	 * Every view reference is weak, so the service does not keep the page's views alive. initUI
	 * rebinds all of them on each start, and get() is called without a null check inside blocks
	 * that log any exception.
	 */
	private WeakReference<ImageView> buttonPlayStop;
	private WeakReference<EditText> edt_search;
	/**
	 * All six DBclass handles point at tables of the same new.db file. onStartCommand assigns them
	 * together and closeDatabases closes them together.
	 */
	DBclass masoomDB;
	DBclass sitesDB;
	DBclass maddahDB;
	DBclass occasionsDB;
	DBclass favoriteDB;
	/**
	 * Never assigned in the code shown, so it keeps its default of 0. It is passed to the query
	 * methods and used as the OwnerId filter in getIdfromUrl.
	 */
	int maddah;
	DBclass marasidb;
	private WeakReference<TextView> masom_maddah_title;
	private WeakReference<ImageView> img_search;
	/**
	 * Static, so the current title survives a restart of the service. It is written back to the
	 * title view while the player is idle, except on a rotate start, which blanks it.
	 */
	static String sound_title;
	/**
	 * Holds the last "elapsed / total" text from startPlayProgressUpdater, so that the text can be
	 * shown again after a restart.
	 */
	static String txt_duration_of_sound;
	/**
	 * Display titles from getlistTitle. The click handlers index this list with adapter2.getIndex,
	 * in step with Url and Url1.
	 */
	ArrayList<String> marsie;
	/**
	 * Download URLs from getMaddahasarUrl, one per media row, in the same row order as the titles.
	 */
	ArrayList<String> Url;
	/**
	 * Local file names "<Id>.mp3" from getMaddahasarUrl1. The adapter keeps this exact list
	 * object, which is why the receiver refills it in place rather than replacing it.
	 */
	ArrayList<String> Url1;
	/**
	 * Public and static, so other classes read the live player through this field. It is released
	 * and replaced on rotate starts and in playExistFile, so a reference held elsewhere can go
	 * stale.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * The last file path that a click, long press or playExistFile looked at. It is reused as
	 * scratch by all three.
	 */
	File destinationFile;
	private WeakReference<LinearLayout> lnr_gifview;
	private WeakReference<ListView> lvv;
	private WeakReference<SeekBar> seekBar;
	private WeakReference<TextView> soundTitle;
	private WeakReference<TextView> txt_duration;
	private WeakReference<GifView> gifView;
	private WeakReference<LinearLayout> layout_gifView;
	/**
	 * True after buttonClick starts playback and false after it pauses. startPlayProgressUpdater
	 * can pause the player without touching it.
	 */
	public static boolean play = false;
	int counter_asli = 0;
	int fontSize;
	int TypeId = 1;

	int CategoryId = 0;
	int langId = 0;

	/**
	 * Static index of the last tapped row. It is restored onto each new adapter and reset to 0 on
	 * a rotate start.
	 */
	static int lvv_selectedposition;
	/**
	 * Created with the service, so progress updates posted through it run on the thread that
	 * created the service.
	 */
	private final Handler handler = new Handler();
	String maddah_title;
	int numberOfrepeat;
	int g_selectedposition;
	/**
	 * Built anew by every createTabContent call over marsie and Url1. Its filter and getIndex map
	 * the visible rows back to positions in the full lists.
	 */
	listAdapter2 adapter2;
	/**
	 * The "rotate" intent extra. 1 selects the fresh-player path in onStartCommand and also stops
	 * the idle title restore.
	 */
	int rotate = 0;
	int repeat = 1;
	/**
	 * getlistTitle appends to this field and returns the same object as its second result, so
	 * callers must clear or replace it before a query.
	 */
	ArrayList<String> Ids;
	String maddahtext;
	int StartId;
	/**
	 * At most one instance is registered at a time. onStartCommand unregisters the old one before
	 * registering its replacement.
	 */
	OnfileDownloadorDownloading onfileDownloadorDownloading;
	/**
	 * Kept between calls so the next createTabContent can remove the previous watcher before it
	 * adds a new one.
	 */
	TextWatcher textWatcher;
	int h;
	int w;
	/**
	 * Width and height from the intent extras (0 when absent), passed straight to listAdapter2.
	 */
	int width;
	int height;

	/**
	 * Rebuilds titles, Urls, file names and Ids for the current search text when the setAdapter
	 * broadcast arrives, for example after a file is deleted. The selected row is kept.
	 */
	public class OnfileDownloadorDownloading extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				// Cleared first because getlistTitle appends to the Ids field; without this, every
				// rebuild would add each row's Id again.
				Ids.clear();
				ArrayList<ArrayList<String>> array = getlistTitle(maddah,
						6, edt_search.get().getText().toString());
				ArrayList<String> names = array.get(0);

				CategoryId = 6;

				// Url is swapped for a new list. The click listeners read the field when a row is
				// tapped, so they see the new URLs.
				Url = getMaddahasarUrl(maddah, CategoryId, edt_search.get()
						.getText().toString());
				// The adapter holds Url1, so it is refilled in place, in step with names.
				Url1.clear();
				Url1.addAll(getMaddahasarUrl1(maddah, CategoryId, edt_search.get()
						.getText().toString()));

				// Read before refill so the same row index can be marked again once the new names
				// are in place.
				int position_list = adapter2.getSelectedPosition();

				adapter2.refill(names);
				adapter2.setSelectedPosition(position_list);

			}

			catch (Exception e) {
				logError.getInstance().LogError(e);
			}

		}

	}

	/**
	 * Shows the loading animation, runs createTabContent(false) in the background, then attaches
	 * the adapter in onPostExecute. Attaching inside createTabContent happens only when FirstRun
	 * is true.
	 */
	public class getData extends AsyncTask<String, Integer, Void> {
		Context c;
		int previousProgress = 0;
		boolean FirstRun;

		public getData(Context c, boolean FirstRun) {
			this.c = c;
			this.FirstRun = FirstRun;
		}

		@Override
		protected void onPreExecute() {

			// Shown before the background query starts and hidden again at the end of
			// onPostExecute.
			layout_gifView.get().setVisibility(View.VISIBLE);
			gifView.get().setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// With FirstRun false, createTabContent builds adapter2 and sets the listeners but
				// does not attach the adapter; onPostExecute attaches it.
				createTabContent(false);
			} catch (Exception e) {
				logError.getInstance().LogError(e);
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void Void) {

			// Attaches the adapter just built and marks the stored selection.
			lvv.get().setAdapter(adapter2);
			adapter2.setSelectedPosition(lvv_selectedposition);

			// While idle and not on a rotate start, puts back the saved title and time text. The
			// seek bar moves only if playback has not reached the end. For example, with position
			// 30000 ms of 180000 ms, the max becomes 180000 and the progress 30000.
			if (!mediaPlayer.isPlaying() && rotate != 1)

			{
				soundTitle.get().setText(sound_title);
				txt_duration.get().setText(txt_duration_of_sound);

				if (mediaPlayer.getCurrentPosition() != mediaPlayer
						.getDuration()) {
					seekBar.get().setMax(mediaPlayer.getDuration());
					seekBar.get().setProgress(mediaPlayer.getCurrentPosition());
				}
			}

			// An empty title list means no row matched the search text, so the user gets a "no
			// result" toast.
			if (marsie.size() == 0)
				Toast.makeText(getApplicationContext(),
						getString(R.string.txt_no_result), Toast.LENGTH_LONG)
						.show();

			layout_gifView.get().setVisibility(View.GONE);
			gifView.get().setVisibility(View.GONE);

		}

	}

	@Override
	public void onCreate() {

		super.onCreate();

	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		try {
			StartId = startId;
			// Closing first keeps repeated starts from leaving earlier handles open on the same
			// file.
			closeDatabases();
			sitesDB = new DBclass(this,
					"/data/data/renraria.net.talavattebyan/databases/", "new.db", true,
					"Media_Site");
			sitesDB.openDataBase();

			occasionsDB = new DBclass(this,
					"/data/data/renraria.net.talavattebyan/databases/", "new.db", true,
					"Media_Occasion");
			occasionsDB.openDataBase();

			marasidb = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/",
					"new.db", true, "Media");
			marasidb.openDataBase();

			maddahDB = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/",
					"new.db", true, "Media_Owner");
			maddahDB.openDataBase();

			masoomDB = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/",
					"new.db", true, "Media_About");
			masoomDB.openDataBase();

			favoriteDB = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/",
					"new.db", true, "favorite");

			favoriteDB.openDataBase();

			// Unregistering the previous receiver keeps each setAdapter broadcast from being
			// handled once per past start.
			if (onfileDownloadorDownloading != null)
				unregisterReceiver(onfileDownloadorDownloading);
			onfileDownloadorDownloading = new OnfileDownloadorDownloading();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(getString(R.string.setAdapter));
			registerReceiver(onfileDownloadorDownloading, intentFilter);

			// Missing extras read as 0, so a plain start takes the non-rotate path and passes 0 ×
			// 0 to the adapter.
			rotate = intent.getIntExtra("rotate", 0);
			width = intent.getIntExtra("width", 0);
			height = intent.getIntExtra("height", 0);

			maddahtext = intent.getStringExtra("maddahtext");

			isdownloading = PreferenceManager
					.getDefaultSharedPreferences(this);

			// rotate == 1 clears the static title, duration and selection and creates a fresh
			// player in place of the old one. The list is built synchronously with FirstRun true,
			// so the adapter is set right away.
			if (rotate == 1) {
				sound_title = "";
				txt_duration_of_sound = "";
				lvv_selectedposition = 0;
				if (mediaPlayer != null)
					mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
				initUI();
				createTabContent(true);
				initViews();

			}

			else {

				// On a normal start the list is rebuilt in the background, and only when search
				// text is present; with an empty box no new adapter is attached.
				initUI();
				if (!edt_search.get().getText().toString().equals(""))
					new getData(getApplicationContext(), true).execute();
				initViews();
				// If audio is already playing from an earlier start, the pause icon and title are
				// shown again on the rebound views.
				if (mediaPlayer.isPlaying()) {
					buttonPlayStop.get().setImageResource(R.drawable.pause);
					soundTitle.get().setText(sound_title);
				}

			}
		} catch (Exception e2) {
			logError.getInstance().LogError(e2);
		}
		super.onStart(intent, startId);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/** Closes the tables that the last start opened. */
	private void closeDatabases() {
		// sitesDB is the first handle assigned in onStartCommand, so null here means no start has
		// opened the tables yet.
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
		try {
			Log.d("Player Service", "Player Service Stopped");
			if (mediaPlayer != null && mediaPlayer.isPlaying())
				mediaPlayer.pause();
			if (onfileDownloadorDownloading != null)
				unregisterReceiver(onfileDownloadorDownloading);
			closeDatabases();

		} catch (Exception e) {
			logError.getInstance().LogError(e);

		}

	}

	/**
	 * Wraps the static views SearchPage publishes and applies the user's font size. The font size
	 * is a string preference that defaults to "20", and the labels get that size minus 5. For
	 * example, "20" gives 15 and "24" gives 19. A value that is not a number throws
	 * NumberFormatException to the caller's catch.
	 */
	private void initUI() throws Exception // find view
	{

		buttonPlayStop = new WeakReference<ImageView>(
				SearchPage.buttonPlayStop);

		edt_search = new WeakReference<EditText>(SearchPage.edt_search);

		img_search = new WeakReference<ImageView>(SearchPage.img_search);

		soundTitle = new WeakReference<TextView>(SearchPage.soundTitle);

		layout_gifView = new WeakReference<LinearLayout>(
				SearchPage.layout_gifView);

		gifView = new WeakReference<GifView>(SearchPage.gifView);

		masom_maddah_title = new WeakReference<TextView>(
				SearchPage.maghamtitle);
		txt_duration = new WeakReference<TextView>(SearchPage.txt_duration);
		seekBar = new WeakReference<SeekBar>(SearchPage.seekBar);
		lvv = new WeakReference<ListView>(SearchPage.lvv);

		SharedPreferences prf_fontSize = PreferenceManager
				.getDefaultSharedPreferences(this);
		fontSize = Integer.parseInt(prf_fontSize.getString(
				getString(R.string.key_fontSize), "20"));

		soundTitle.get().setTextSize(fontSize - 5);
		Typeface localTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/BKoodkBd.ttf");
		txt_duration.get().setTypeface(localTypeface);
		txt_duration.get().setTextSize(fontSize - 5);

		masom_maddah_title.get().setTextSize(fontSize - 5);

	}

	/**
	 * Sets up the search button, runs all three list queries for the current text, builds
	 * adapter2, and attaches the item, long-press and text listeners. The adapter is attached and
	 * the selection restored here only when FirstRun is true; otherwise getData attaches it.
	 */
	public View createTabContent(final boolean FirstRun) throws Exception {

		// The click starts getData with this call's FirstRun value; an empty box gives an "enter a
		// word" toast instead.
		img_search.get().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {

					if (!edt_search.get().getText().toString().equals(""))
						new getData(getApplicationContext(), FirstRun)
								.execute();
					else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.txt_enter_word),

								Toast.LENGTH_LONG).show();

					}

				} catch (Exception e) {
					logError.getInstance().LogError(e);
				}

			}
		});

		marsie = new ArrayList<String>();

		// Ids gets a fresh list before the queries, because getlistTitle appends into this field
		// and returns it.
		Ids = new ArrayList<String>();

		Ids = getlistTitle(maddah, 6, edt_search.get().getText().toString())
				.get(1);
		marsie = getlistTitle(maddah, 6, edt_search.get().getText().toString())
				.get(0);

		CategoryId = 6;
		// Url and Url1 come from the same WHERE clause as the titles, so row k of each list
		// describes the same media row.
		Url = getMaddahasarUrl(maddah, CategoryId, edt_search.get().getText()
				.toString());
		Url1 = getMaddahasarUrl1(maddah, CategoryId, edt_search.get().getText()
				.toString());

		// SearchPage.cc is the context that listAdapter2 and the dialogs use. The current search
		// text is passed in with the lists.
		adapter2 = new listAdapter2(SearchPage.cc, 0, marsie, Url1, width,
				height, Ids, false, edt_search.get().getText().toString());

		if (FirstRun) {

			lvv.get().setAdapter(adapter2);

			adapter2.setSelectedPosition(lvv_selectedposition);

			// Same idle restore as getData.onPostExecute, for the synchronous rotate path. Here it
			// is skipped whenever rotate is 1.
			if (!mediaPlayer.isPlaying() && rotate != 1)

			{
				soundTitle.get().setText(sound_title);
				txt_duration.get().setText(txt_duration_of_sound);

				if (mediaPlayer.getCurrentPosition() != mediaPlayer
						.getDuration()) {
					seekBar.get().setMax(mediaPlayer.getDuration());
					seekBar.get().setProgress(mediaPlayer.getCurrentPosition());
				}

			}

		}

		// The tap position goes through adapter2.getIndex to an index in the full lists. That
		// index selects the URL, file name and title. The player then plays the first copy found:
		// a .amr under the folder_name_all folder of firstlist.getExternalPath, then an .mp3 under
		// folder_name on external storage. If neither exists, a download starts.
		lvv.get().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					int selectedposition = arg2;
					lvv_selectedposition = selectedposition;
					String Title = adapter2.getItem(selectedposition)
							.toString();
					int index = adapter2.getIndex(selectedposition);
					final String url = Url.get(index);
					adapter2.setSelectedPosition(selectedposition);

					String Name = Url1.get(index);
					// If the folder_name_all folder does not exist, the else branch goes straight
					// to the folder_name copy.
					File file1 = new File(firstlist.getExternalPath,
							getString(R.string.folder_name_all));
					boolean success_file = file1.exists();

					if (success_file) {

						// The alternate copy shares the base name with .mp3 replaced by .amr. For
						// example, "42.mp3" becomes "42.amr".
						destinationFile = new File(firstlist.getExternalPath,
								"/" + getString(R.string.folder_name_all) + "/"
										+ Name.replace(".mp3", ".amr"));

						if (!destinationFile.exists()) {
							File file = new File(Environment
									.getExternalStorageDirectory(),
									getString(R.string.folder_name));
							boolean success = file.exists();
							// Creates the folder_name folder when missing; if mkdir fails, the tap
							// does nothing more.
							if (!file.exists())
								success = file.mkdir();

							if (success) {

								destinationFile = new File(
										Environment.getExternalStorageDirectory(),
										"/"
												+ getString(R.string.folder_name)
												+ "/" + Name);

								if (!destinationFile.exists()) {
									if (isNetworkAvailable()) {
										// The notification id is the text after the first '=' in
										// the URL, so a URL ending in "MediaId=42" gives 42. A
										// non-numeric tail throws NumberFormatException, which the
										// outer catch logs.
										createNotification(
												url,
												Name,
												Integer.valueOf(url
														.substring(url
																.indexOf("=") + 1)),
												marsie.get(index));

									} else {
										// With no active network, a fixed message is shown as a
										// toast and nothing is downloaded.
										Toast.makeText(
												getApplicationContext(),
												"\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f!",
												Toast.LENGTH_LONG).show();
									}

								}

								else {

									// The title is saved in the static field as well as shown, so
									// a later start can restore it.
									sound_title = Title;
									soundTitle.get().setText(sound_title);

									playExistFile(Name, false);
								}

							}

						}

						else {

							sound_title = Title;
							soundTitle.get().setText(sound_title);

							// true makes playExistFile look in the folder_name_all folder for the
							// .amr name.
							playExistFile(Name.replace(".mp3", ".amr"), true);

						}

					}

					else {
						// Without a folder_name_all folder, only the folder_name copy is tried,
						// downloading when it is missing.
						File file = new File(Environment
								.getExternalStorageDirectory(),
								getString(R.string.folder_name));
						boolean success = file.exists();
						if (!file.exists())
							success = file.mkdir();

						if (success) {

							destinationFile = new File(Environment
									.getExternalStorageDirectory(), "/"
									+ getString(R.string.folder_name) + "/"
									+ Name);

							if (!destinationFile.exists()) {
								if (isNetworkAvailable()) {
									createNotification(
											url,
											Name,
											Integer.valueOf(url.substring(url
													.indexOf("=") + 1)),
											marsie.get(index));

								} else {
									Toast.makeText(
											getApplicationContext(),
											"\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f!",
											Toast.LENGTH_LONG).show();
								}

							}

							else {

								sound_title = Title;
								soundTitle.get().setText(sound_title);

								playExistFile(Name, false);
							}

						}

					}
				} catch (Exception e) {
					logError.getInstance().LogError(e);
				}
			}
		});

		// Long press asks for confirmation, then deletes the local .mp3 of the pressed row. The
		// position is mapped through getIndex first, as for a tap.
		lvv.get().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int pos, long id) {

				pos = adapter2.getIndex(pos);
				final String Name = Url1.get(pos);

				CustomDialogClassmaddah dialog = new CustomDialogClassmaddah(
						SearchPage.cc,
						TextEditor
								.getStringForReshape(SearchPage.cc,
										R.string.dialog_1)
								+ "\n"
								+ marsie.get(pos).substring(
										0,
										marsie.get(pos).indexOf("-"))
								+ "\n"
								+ TextEditor.getStringForReshape(SearchPage.cc,
										R.string.dialog_2),
						getString(R.string.txt_OK),
						getString(R.string.txt_cancel));
				dialog.setListener(new OnCustomDialogButtonClicked() {

					@Override
					public void onClick(int yes_no) {

						// Only the copy in the folder_name folder is deleted; a .amr in the
						// folder_name_all folder is kept.
						if (yes_no == CustomDialogClassmaddah.Yes) {
							destinationFile = new File(
									Environment.getExternalStorageDirectory(),
									"/" + getString(R.string.folder_name) + "/"
											+ Name);

							if (destinationFile.exists()) {

								destinationFile.delete();
								Intent intent = new Intent();
								// The setAdapter broadcast reaches OnfileDownloadorDownloading,
								// which rebuilds the lists with the current search text.
								intent.setAction(SearchPage.cc
										.getString(R.string.setAdapter));
								SearchPage.cc.sendBroadcast(intent);

							}

						}

						else if (yes_no == CustomDialogClassmaddah.No) {

						}
					}
				});
				dialog.show();

				Log.v("long clicked", "pos " + pos);

				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				return true;

			}
		});

		// One watcher at a time: the one an earlier run added is taken off first.
		edt_search.get().removeTextChangedListener(textWatcher);
		// Each text change passes the full current text to the adapter's filter, which narrows the
		// visible rows without querying the database again.
		textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				adapter2.getFilter().filter(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		};
		edt_search.get().addTextChangedListener(textWatcher);

		return lvv.get();
	}

	/**
	 * Binds the play/pause button and the seek bar to the current player. playExistFile calls it
	 * again after each new player is prepared, so the seek bar's max follows the new file's
	 * duration.
	 */
	private void initViews() throws Exception {

		buttonPlayStop.get().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					buttonClick();
				} catch (Exception e) {
					logError.getInstance().LogError(e);
				}
			}
		});

		seekBar.get().setMax(mediaPlayer.getDuration());
		// Each touch seeks the player to the bar's current progress. Returning false lets the
		// SeekBar go on handling the touch itself.
		seekBar.get().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				try {
					seekChange(arg0);
				} catch (Exception e) {
					logError.getInstance().LogError(e);
				}
				return false;
			}
		});

	}

	public boolean isNetworkAvailable() throws Exception {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * While playing, updates the progress and the "elapsed / total" text, then posts itself again
	 * after 1000 ms. The first call that finds the player stopped pauses it and shows the play
	 * icon, which ends the chain.
	 */
	public void startPlayProgressUpdater() throws Exception {
		if (mediaPlayer.isPlaying()) {
			seekBar.get().setProgress(mediaPlayer.getCurrentPosition());
			txt_duration
					.get()
					.setText(
							getTimeString(mediaPlayer
											.getCurrentPosition())
									+ " / "
									+ getTimeString(mediaPlayer
											.getDuration()));
			// Saved in the static field so a later start can show the last time text while idle.
			txt_duration_of_sound = txt_duration.get().getText().toString();
			Typeface localTypeface = Typeface.createFromAsset(getAssets(),
					"fonts/BKoodkBd.ttf");

			txt_duration.get().setTypeface(localTypeface);
			txt_duration.get().setTextSize(fontSize - 5);

			soundTitle.get().setTextSize(fontSize - 5);
		}

		if (mediaPlayer.isPlaying()) {

			Runnable notification = new Runnable() {
				public void run() {
					try {
						startPlayProgressUpdater();
					} catch (Exception e) {
						logError.getInstance().LogError(e);
					}
				}
			};
			handler.postDelayed(notification, 1000);
		}

		else

		{
			mediaPlayer.pause();
			buttonPlayStop.get().setImageResource(R.drawable.play);

		}
	}

	private void seekChange(View v) throws Exception {
		SeekBar sb = (SeekBar) v;
		// Seeks to the bar's value, which initViews set up in the player's milliseconds.
		mediaPlayer.seekTo(sb.getProgress());

	}

	/**
	 * Toggles playback. Starting switches to the pause icon, sets play and begins the progress
	 * loop; pausing switches to the play icon and clears play.
	 */
	private void buttonClick() throws Exception {
		if (!mediaPlayer.isPlaying()) {
			buttonPlayStop.get().setImageResource(R.drawable.pause);

			try {
				mediaPlayer.start();
				play = true;

				startPlayProgressUpdater();
			} catch (IllegalStateException e) {
				mediaPlayer.pause();
			}

		}

		else {
			buttonPlayStop.get().setImageResource(R.drawable.play);
			mediaPlayer.pause();
			play = false;
		}

	}

	/**
	 * Plays a local file. With ExistInSDRam true the file is taken from the folder_name_all folder
	 * under firstlist.getExternalPath, otherwise from folder_name on external storage. The old
	 * player is stopped and released, a new one is prepared from the file, and playback starts.
	 * Any failure shows an error toast instead.
	 */
	void playExistFile(String file, boolean ExistInSDRam) throws Exception {
		try {

			if (ExistInSDRam) {

				destinationFile = new File(firstlist.getExternalPath, "/"
						+ getString(R.string.folder_name_all) + "/" + file);
			}

			else {
				destinationFile = new File(
						Environment.getExternalStorageDirectory(), "/"
								+ getString(R.string.folder_name) + "/" + file);

			}
			FileInputStream fis;
			try {
				fis = new FileInputStream(destinationFile);
				FileDescriptor fd = fis.getFD();
				// Calling buttonClick while playing pauses the player and shows the play icon
				// before the player is released.
				if (mediaPlayer.isPlaying())
					buttonClick();
				// The static player is released and swapped for a new one. Other code reading
				// PlayerServiceforSearch.mediaPlayer sees the new instance from here on.
				mediaPlayer.release();
				mediaPlayer = new MediaPlayer();

				mediaPlayer.setDataSource(fd);
				// The platform allows the stream to be closed as soon as setDataSource returns.
				fis.close();

				// prepare runs synchronously, so the duration is known before initViews sets the
				// seek bar's max.
				mediaPlayer.prepare();

				initViews();

				// The new player is never playing at this point, so this call starts it.
				buttonClick();

			} catch (FileNotFoundException e) {
				Toast.makeText(getApplicationContext(), R.string.txt_error,
						Toast.LENGTH_LONG).show();

				e.printStackTrace();
			} catch (IOException e) {

				Toast.makeText(getApplicationContext(), R.string.txt_error,
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

		} catch (Exception e1) {
			Toast.makeText(getApplicationContext(), R.string.txt_error,
					Toast.LENGTH_LONG).show();

			logError.getInstance().LogError(e1);
		}
	}

	@SuppressLint("NewApi")
	private void createNotification(String URL, String filename,
			int NotificationId, String notificationContentTitle) throws Exception {

		// Bundles the DownloadTask and a voiceBean with the URL, file name, id and title, adds the
		// bundle to the shared DBConnection.downloadList, and starts the task.
		DownloadTaskBean downloadTaskBean = new DownloadTaskBean();

		DownloadTask downloadTask = new DownloadTask(SearchPage.cc,
				getPackageName(), URL, filename, NotificationId,
				notificationContentTitle);

		downloadTaskBean.setDownloadTask(downloadTask);

		voiceBean vBean = new voiceBean();
		vBean.setFilename(filename);
		vBean.setUrl(URL);
		vBean.setId(NotificationId);
		vBean.setTitle(notificationContentTitle);
		downloadTaskBean.setvBean(vBean);

		downloadTaskBean.setNotficationId(vBean.getId());
		DBConnection.downloadList.add(downloadTaskBean);

		// From Honeycomb on, plain execute() runs AsyncTasks one at a time. The thread-pool
		// executor lets several downloads run at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			downloadTask.execute();

	}

	// Builds a WHERE clause matching the word against owners, subjects,
	// sites and occasions, then formats one list entry per matching media row
	ArrayList<ArrayList<String>> getlistTitle(int maddahId, int CategoryId,
			String word) throws Exception {
		// Returns [titles, Ids]; the second element is the Ids field itself, with this query's row
		// Ids appended.
		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();

		ArrayList<String> titles = new ArrayList<String>();

		String sql = "";
		// quotes doubled so the word can sit inside SQL string literals
		String safeWord = word.replace("'", "''");

		// Starts as title/date LIKE terms with a leading " OR". Each matching owner, about, site
		// or occasion id is put in front, and any leading " OR" is cut off before the query. For
		// example, owner ids 3 and 7 give "OwnerId=7 OR OwnerId=3 OR Title like '%w%' OR SDate
		// like '%w%'".
		sql = " OR Title like '%" + safeWord + "%'" + " OR SDate like '%" + safeWord
				+ "%'";

		// With an empty word nothing is queried; the titles come back empty and Ids unchanged.
		if (!word.equals("")) {
			if (searchMaddahName(word)) {
				if (MaddahID(word).size() == 0)
					sql = "OwnerId=" + MaddahID(word).get(0) + sql;
				else

				{
					sql = " OR OwnerId=" + MaddahID(word).get(0) + sql;
					for (int i = 1; i < MaddahID(word).size(); i++)
						sql = " OR OwnerId=" + MaddahID(word).get(i) + sql;

				}
			}

			if (searchMasomName(word)) {
				if (!sql.startsWith("OwnerId")) {
					if (MasomID(word).size() == 0)

						sql = "AboutId=" + MasomID(word).get(0) + sql;

					else

					{
						sql = " OR AboutId=" + MasomID(word).get(0) + sql;
						for (int i = 1; i < MasomID(word).size(); i++)
							sql = " OR AboutId=" + MasomID(word).get(i) + sql;

					}

				}

				else

				{
					if (MasomID(word).size() == 0)
						sql = "AboutId=" + MasomID(word).get(0) + sql;
					else

					{
						sql = " OR AboutId=" + MasomID(word).get(0) + sql;
						for (int i = 1; i < MasomID(word).size(); i++)
							sql = " OR AboutId=" + MasomID(word).get(i) + sql;

					}

				}

			}
			if (searchSite(word)) {
				if (sql.startsWith("AboutId") || sql.startsWith("OwnerId")) {
					if (siteID(word).size() == 0)
						sql = "SiteId=" + siteID(word).get(0) + sql;
					else

					{
						sql = " OR SiteId=" + siteID(word).get(0) + sql;
						for (int i = 1; i < siteID(word).size(); i++)
							sql = " OR SiteId=" + siteID(word).get(i) + sql;

					}

				}

				else

				{
					if (siteID(word).size() == 0)

						sql = "SiteId=" + siteID(word).get(0) + sql;

					else

					{
						sql = " OR SiteId=" + siteID(word).get(0) + sql;
						for (int i = 1; i < siteID(word).size(); i++)
							sql = " OR SiteId=" + siteID(word).get(i) + sql;

					}
				}
			}
			if (searchOccasion(word)) {
				if (sql.startsWith("AboutId") || sql.startsWith("OwnerId")
						|| sql.startsWith("SiteId")) {
					if (occasionID(word).size() == 0)
						sql = "OccasionId=" + occasionID(word).get(0) + sql;
					else

					{
						sql = " OR OccasionId=" + occasionID(word).get(0) + sql;
						for (int i = 1; i < occasionID(word).size(); i++)
							sql = " OR OccasionId=" + occasionID(word).get(i)
									+ sql;

					}

				}

				else

				{
					if (occasionID(word).size() == 0)

						sql = "OccasionId=" + occasionID(word).get(0) + sql;

					else

					{
						sql = " OR OccasionId=" + occasionID(word).get(0) + sql;
						for (int i = 1; i < occasionID(word).size(); i++)
							sql = " OR OccasionId=" + occasionID(word).get(i)
									+ sql;

					}
				}
			}

			// When no entity matched, the clause is still the starting text, and this rewrites it
			// without the leading " OR".
			if (sql.equals(" OR Title like '%" + safeWord + "%'"
					+ " OR SDate like '%" + safeWord + "%'")) {
				sql = "Title like '%" + safeWord + "%'" + " OR SDate like '%"
						+ safeWord + "%'";

			}

			if (sql.startsWith(" OR"))
				sql = sql.substring(3);
			// Columns are requested in this order, so the getString/getInt indexes below read 0
			// Id, 1 Title, 2 AboutId, 3 SDate, 4 SiteId, 5 OwnerId, 6 OccasionId.
			Cursor crsr = marasidb.Select(sql, new String[] { "Id", "Title",
					"AboutId", "SDate", "SiteId", "OwnerId", "OccasionId" });
			while (crsr.moveToNext()) {

				String Title = crsr.getString(1);
				String SDate = crsr.getString(3);
				String maddah = getMaddahName(Integer.valueOf(crsr
						.getString(5)));
				// The name lookups return "" when no row has that id, which is why about and
				// occasion are checked for "" as well as "-1".
				String masom = getMasoomName(crsr.getInt(2));
				String Occasion = getOccasionName(crsr.getInt(6));

				// "-1" in Title or SDate marks a missing value. Parts are joined with " - ", and
				// the owner name is followed by "-", a fixed label and the site name. For example,
				// occasion O, title T, about M, owner R and site S give "O - T - M - R-<label> S".
				if (!Title.equals("-1")) {
					if (!masom.equals("-1") && !masom.equals("")) {
						if (!Occasion.equals("-1")) {

							titles.add(Occasion + " " + "-" + " " + Title + " "
									+ "-" + " " + masom + " " + "-" + " "
									+ maddah + "-" + "\u0633\u0627\u06cc\u062a "
									+ getsiteName(crsr.getInt(4)));

						} else {
							titles.add(Title + " " + "-" + " " + masom + " "
									+ "-" + " " + maddah + "-" + "\u0633\u0627\u06cc\u062a "
									+ getsiteName(crsr.getInt(4)));
						}
					} else {
						if (!Occasion.equals("-1") && !Occasion.equals(""))
						{
							titles.add(Occasion + " " + "-" + " " + Title + " " + "-" + " "  + maddah + "-" +"\u0633\u0627\u06cc\u062a "
									+ getsiteName(crsr.getInt(4)));
						}
						else
						titles.add(Title + " " + "-" + " " + maddah + "-"
								+ "\u0633\u0627\u06cc\u062a "
								+ getsiteName(crsr.getInt(4)));
					}
				} else {

					// Without a title, the date stands in its place; without both, only the
					// occasion, about and owner parts are used.
					if (!SDate.equals("-1")) {

						if (!masom.equals("-1") && !masom.equals("")) {
							if (!Occasion.equals("-1")) {

								titles.add(Occasion
										+ " "
										+ "-"
										+ " "
										+ crsr.getString(3)
										+ " "
										+ "-"
										+ " "
										+ getMasoomName(crsr.getInt(2))
										+ " "
										+ "-"
										+ " "
										+ maddah
										+ "-"
										+ "\u0633\u0627\u06cc\u062a "
										+ getsiteName(crsr
												.getInt(4)));

							} else {
								titles.add(crsr.getString(3)
										+ " "
										+ "-"
										+ " "
										+ getMasoomName(crsr.getInt(2))
										+ " "
										+ "-"
										+ " "
										+ maddah
										+ "-"
										+ "\u0633\u0627\u06cc\u062a "
										+ getsiteName(crsr.getInt(4)));
							}
						} else {

							if (!Occasion.equals("-1") && !Occasion.equals("")) {
								if (crsr.getString(3).equals("-1"))
									titles.add(Occasion + " " + "-" + " " + maddah + "-"
											+ "\u0633\u0627\u06cc\u062a "
											+ getsiteName(crsr.getInt(4)));

								else
									titles.add(Occasion + " " + "-" + " "+ maddah + " " + "-" + " " + crsr.getString(3) + "-"
											+ "\u0633\u0627\u06cc\u062a "
											+ getsiteName(crsr.getInt(4)));

							} else

							{
								titles.add(maddah
										+ " "
										+ "-"
										+ " "
										+ crsr.getString(3)
										+ "-"
										+ "\u0633\u0627\u06cc\u062a "
										+ getsiteName(crsr.getInt(4)));
							}
						}

					} else {
						if (!masom.equals("-1")) {
							if (!Occasion.equals("-1")) {
								titles.add(Occasion + " " + "-" + " "
										+ getMasoomName(crsr.getInt(2)) + " "
										+ "-" + " " + maddah + "-" + "\u0633\u0627\u06cc\u062a "
										+ getsiteName(crsr.getInt(4)));
							} else {
								titles.add(getMasoomName(crsr.getInt(2)) + " "
										+ "-" + " " + maddah + "-" + "\u0633\u0627\u06cc\u062a "
										+ getsiteName(crsr.getInt(4)));
							}
						} else {
							if (!Occasion.equals("-1")) {

								titles.add(Occasion + " " + "-" + " " + maddah
										+ "-" + "\u0633\u0627\u06cc\u062a "
										+ getsiteName(crsr.getInt(4)));
							} else {

								titles.add(maddah + "-" + "\u0633\u0627\u06cc\u062a "
										+ getsiteName(crsr.getInt(4)));
							}
						}

					}
				}

				// Appended for every row, whichever title format was chosen.
				Ids.add(crsr.getString(0));

			}
			crsr.close();
		}

		result.add(titles);
		result.add(Ids);

		return result;

	}

	ArrayList<String> getMaddahasarUrl1(int maddahId, int CategoryId,
			String word) throws Exception {
		// Uses the same WHERE clause as getlistTitle and returns "<Id>.mp3" for each row; for
		// example, Id 42 gives "42.mp3". The rows line up with the titles only if the same clause
		// returns them in the same order.
		ArrayList<String> names = new ArrayList<String>();
		String sql = "";
		String safeWord = word.replace("'", "''");

		sql = " OR Title like '%" + safeWord + "%'" + " OR SDate like '%" + safeWord
				+ "%'";
		if (!word.equals("")) {
			if (searchMaddahName(word)) {
				if (MaddahID(word).size() == 0)
					sql = "OwnerId=" + MaddahID(word).get(0) + sql;
				else

				{
					sql = " OR OwnerId=" + MaddahID(word).get(0) + sql;
					for (int i = 1; i < MaddahID(word).size(); i++)
						sql = " OR OwnerId=" + MaddahID(word).get(i) + sql;

				}
			}

			if (searchMasomName(word)) {
				if (!sql.startsWith("OwnerId")) {
					if (MasomID(word).size() == 0)

						sql = "AboutId=" + MasomID(word).get(0) + sql;

					else

					{
						sql = " OR AboutId=" + MasomID(word).get(0) + sql;
						for (int i = 1; i < MasomID(word).size(); i++)
							sql = " OR AboutId=" + MasomID(word).get(i) + sql;

					}

				}

				else

				{
					if (MasomID(word).size() == 0)
						sql = "AboutId=" + MasomID(word).get(0) + sql;
					else

					{
						sql = " OR AboutId=" + MasomID(word).get(0) + sql;
						for (int i = 1; i < MasomID(word).size(); i++)
							sql = " OR AboutId=" + MasomID(word).get(i) + sql;

					}

				}

			}
			if (searchSite(word)) {
				if (sql.startsWith("AboutId") || sql.startsWith("OwnerId")) {
					if (siteID(word).size() == 0)
						sql = "SiteId=" + siteID(word).get(0) + sql;
					else

					{
						sql = " OR SiteId=" + siteID(word).get(0) + sql;
						for (int i = 1; i < siteID(word).size(); i++)
							sql = " OR SiteId=" + siteID(word).get(i) + sql;

					}

				}

				else

				{
					if (siteID(word).size() == 0)

						sql = "SiteId=" + siteID(word).get(0) + sql;

					else

					{
						sql = " OR SiteId=" + siteID(word).get(0) + sql;
						for (int i = 1; i < siteID(word).size(); i++)
							sql = " OR SiteId=" + siteID(word).get(i) + sql;

					}
				}
			}
			if (searchOccasion(word)) {
				if (sql.startsWith("AboutId") || sql.startsWith("OwnerId")
						|| sql.startsWith("SiteId")) {
					if (occasionID(word).size() == 0)
						sql = "OccasionId=" + occasionID(word).get(0) + sql;
					else

					{
						sql = " OR OccasionId=" + occasionID(word).get(0) + sql;
						for (int i = 1; i < occasionID(word).size(); i++)
							sql = " OR OccasionId=" + occasionID(word).get(i)
									+ sql;

					}

				}

				else

				{
					if (occasionID(word).size() == 0)

						sql = "OccasionId=" + occasionID(word).get(0) + sql;

					else

					{
						sql = " OR OccasionId=" + occasionID(word).get(0) + sql;
						for (int i = 1; i < occasionID(word).size(); i++)
							sql = " OR OccasionId=" + occasionID(word).get(i)
									+ sql;

					}
				}
			}

			if (sql.equals(" OR Title like '%" + safeWord + "%'"
					+ " OR SDate like '%" + safeWord + "%'")) {
				sql = "Title like '%" + safeWord + "%'" + " OR SDate like '%"
						+ safeWord + "%'";

			}

			if (sql.startsWith(" OR"))
				sql = sql.substring(3);

			// Only the Id column is needed to form the file name.
			Cursor crsr = marasidb.Select(sql, new String[] { "Id" });
			while (crsr.moveToNext()) {
				String u = crsr.getString(0);
				names.add(u + ".mp3");

			}
			crsr.close();
		}

		return names;

	}

	String getMasoomName(int masoomID) throws Exception {
		String name = "";
		// Returns the Title of the last row with this Id, or "" when none matches.
		Cursor crsr = masoomDB.Select("Id=" + masoomID, new String[] { "Title" });
		while (crsr.moveToNext())
			name = crsr.getString(0);
		crsr.close();
		return name;

	}

	String getsiteName(int id) throws Exception {
		String name = "";
		// Fetches all columns and reads column 1, so this depends on the name being the table's
		// second column; it returns "" for an unknown id.
		Cursor crsr = sitesDB.Select("Id=" + id, null);
		while (crsr.moveToNext())
			name = crsr.getString(1);
		crsr.close();
		return name;

	}

	String getOccasionName(int id) throws Exception {
		String name = "";
		// Same lookup as getsiteName, run on the occasion table.
		Cursor crsr = occasionsDB.Select("Id=" + id, null);
		while (crsr.moveToNext())
			name = crsr.getString(1);
		crsr.close();
		return name;

	}

	ArrayList<String> getMaddahasarUrl(int maddahId, int CategoryId,
			String word) throws Exception {
		// Same WHERE clause as getlistTitle. Each row becomes a fixed MediaNav address ending in
		// "MediaId=<Id>", which is the text the click handler parses for the notification id.
		ArrayList<String> urls = new ArrayList<String>();
		String sql = "";
		String safeWord = word.replace("'", "''");
		sql = " OR Title like '%" + safeWord + "%'" + " OR SDate like '%" + safeWord
				+ "%'";
		if (!word.equals("")) {
			if (searchMaddahName(word)) {
				if (MaddahID(word).size() == 0)
					sql = "OwnerId=" + MaddahID(word).get(0) + sql;
				else

				{
					sql = " OR OwnerId=" + MaddahID(word).get(0) + sql;
					for (int i = 1; i < MaddahID(word).size(); i++)
						sql = " OR OwnerId=" + MaddahID(word).get(i) + sql;

				}
			}

			if (searchMasomName(word)) {
				if (!sql.startsWith("OwnerId")) {
					if (MasomID(word).size() == 0)

						sql = "AboutId=" + MasomID(word).get(0) + sql;

					else

					{
						sql = " OR AboutId=" + MasomID(word).get(0) + sql;
						for (int i = 1; i < MasomID(word).size(); i++)
							sql = " OR AboutId=" + MasomID(word).get(i) + sql;

					}

				}

				else

				{
					if (MasomID(word).size() == 0)
						sql = "AboutId=" + MasomID(word).get(0) + sql;
					else

					{
						sql = " OR AboutId=" + MasomID(word).get(0) + sql;
						for (int i = 1; i < MasomID(word).size(); i++)
							sql = " OR AboutId=" + MasomID(word).get(i) + sql;

					}

				}

			}
			if (searchSite(word)) {
				if (sql.startsWith("AboutId") || sql.startsWith("OwnerId")) {
					if (siteID(word).size() == 0)
						sql = "SiteId=" + siteID(word).get(0) + sql;
					else

					{
						sql = " OR SiteId=" + siteID(word).get(0) + sql;
						for (int i = 1; i < siteID(word).size(); i++)
							sql = " OR SiteId=" + siteID(word).get(i) + sql;

					}

				}

				else

				{
					if (siteID(word).size() == 0)

						sql = "SiteId=" + siteID(word).get(0) + sql;

					else

					{
						sql = " OR SiteId=" + siteID(word).get(0) + sql;
						for (int i = 1; i < siteID(word).size(); i++)
							sql = " OR SiteId=" + siteID(word).get(i) + sql;

					}
				}
			}
			if (searchOccasion(word)) {
				if (sql.startsWith("AboutId") || sql.startsWith("OwnerId")
						|| sql.startsWith("SiteId")) {
					if (occasionID(word).size() == 0)
						sql = "OccasionId=" + occasionID(word).get(0) + sql;
					else

					{
						sql = " OR OccasionId=" + occasionID(word).get(0) + sql;
						for (int i = 1; i < occasionID(word).size(); i++)
							sql = " OR OccasionId=" + occasionID(word).get(i)
									+ sql;

					}

				}

				else

				{
					if (occasionID(word).size() == 0)

						sql = "OccasionId=" + occasionID(word).get(0) + sql;

					else

					{
						sql = " OR OccasionId=" + occasionID(word).get(0) + sql;
						for (int i = 1; i < occasionID(word).size(); i++)
							sql = " OR OccasionId=" + occasionID(word).get(i)
									+ sql;

					}
				}
			}

			if (sql.equals(" OR Title like '%" + safeWord + "%'"
					+ " OR SDate like '%" + safeWord + "%'")) {
				sql = "Title like '%" + safeWord + "%'" + " OR SDate like '%"
						+ safeWord + "%'";

			}

			if (sql.startsWith(" OR"))
				sql = sql.substring(3);

			Cursor crsr = marasidb.Select(sql, new String[] { "Id" });
			while (crsr.moveToNext()) {
				String u = "http://media.example/mobile/MediaNav.aspx?MediaId="
						+ crsr.getString(0);
				urls.add(u);

			}
			crsr.close();
		}

		return urls;

	}

	/**
	 * Returns the FullName of the last row with this Id, or "" when none matches.
	 */
	String getMaddahName(int madahID) throws Exception {
		String name = "";
		Cursor crsr = maddahDB.Select("Id=" + madahID,
				new String[] { "FullName" });
		while (crsr.moveToNext())
			name = crsr.getString(0);
		crsr.close();
		return name;

	}

	boolean searchMaddahName(String word) throws Exception {
		boolean found = true;
		String safeWord = word.replace("'", "''");
		// Matches the word against both FullName and Title of the owner table.
		Cursor crsr = maddahDB.Select("FullName like '%" + safeWord + "%'"
				+ " OR Title like '%" + safeWord + "%'" + " and IsShow=-1",
				new String[] { "FullName" });
		// Returns true when at least one row matches.
		if (!crsr.moveToNext()) {
			found = false;
		}
		crsr.close();
		return found;

	}

	boolean searchMasomName(String word) throws Exception {
		// Tells getlistTitle whether to add AboutId terms; MasomID then fetches the matching ids.
		boolean found = true;
		String safeWord = word.replace("'", "''");
		Cursor crsr = masoomDB.Select("Title like '%" + safeWord + "%'"
				+ " and IsShow=-1", new String[] { "Id" });
		if (!crsr.moveToNext()) {
			found = false;
		}
		crsr.close();
		return found;

	}

	boolean searchSite(String word) throws Exception {
		// Tells getlistTitle whether to add SiteId terms; siteID then fetches the matching ids.
		boolean found = true;
		String safeWord = word.replace("'", "''");
		Cursor crsr = sitesDB.Select("Title like '%" + safeWord + "%'"
				+ " and IsShow=-1", new String[] { "Id" });
		if (!crsr.moveToNext()) {
			found = false;
		}
		crsr.close();
		return found;
	}

	boolean searchOccasion(String word) throws Exception {
		// Tells getlistTitle whether to add OccasionId terms; occasionID then fetches the matching
		// ids.
		boolean found = true;
		String safeWord = word.replace("'", "''");
		Cursor crsr = occasionsDB.Select("Title like '%" + safeWord + "%'"
				+ " and IsShow=-1", new String[] { "Id" });
		if (!crsr.moveToNext()) {
			found = false;
		}
		crsr.close();
		return found;
	}

	ArrayList<String> siteID(String word) throws Exception {
		// Returns the Ids of every site whose title contains the word, in cursor order, for the
		// SiteId terms.
		ArrayList<String> res = new ArrayList<String>();
		String safeWord = word.replace("'", "''");
		Cursor crsr = sitesDB.Select("Title like '%" + safeWord + "%'"
				+ " and IsShow=-1", new String[] { "Id" });
		while (crsr.moveToNext()) {
			res.add(crsr.getString(0));
		}
		crsr.close();
		return res;

	}

	ArrayList<String> occasionID(String word) throws Exception {
		// Returns the Ids of matching occasions, in cursor order, for the OccasionId terms.
		ArrayList<String> res = new ArrayList<String>();
		String safeWord = word.replace("'", "''");
		Cursor crsr = occasionsDB.Select("Title like '%" + safeWord + "%'"
				+ " and IsShow=-1", new String[] { "Id" });
		while (crsr.moveToNext()) {
			res.add(crsr.getString(0));
		}
		crsr.close();
		return res;

	}

	ArrayList<String> MasomID(String word) throws Exception {
		// Returns the Ids of matching about rows, in cursor order, for the AboutId terms.
		ArrayList<String> res = new ArrayList<String>();
		String safeWord = word.replace("'", "''");
		Cursor crsr = masoomDB.Select("Title like '%" + safeWord + "%'"
				+ " and IsShow=-1", new String[] { "Id" });
		while (crsr.moveToNext()) {
			res.add(crsr.getString(0));
		}
		crsr.close();
		return res;

	}

	ArrayList<String> MaddahID(String word) throws Exception {
		// Uses the same condition as searchMaddahName and returns every matching owner Id for the
		// OwnerId terms.
		ArrayList<String> res = new ArrayList<String>();
		String safeWord = word.replace("'", "''");
		Cursor crsr = maddahDB.Select("FullName like '%" + safeWord + "%'"
				+ " Or Title like '%" + safeWord + "%'" + " and IsShow=-1",
				new String[] { "Id" });
		while (crsr.moveToNext()) {
			res.add(crsr.getString(0));
		}
		crsr.close();
		return res;

	}

	/**
	 * Formats milliseconds as zero-padded hours, minutes and seconds. For example, 3725000 gives 1
	 * hour, 125000 ms left, then 2 minutes and 5 seconds, so "01:02:05".
	 */
	private String getTimeString(long millis) throws Exception {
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
	 * Returns the Id of the last media row with the current owner and exactly this URL, or 0 when
	 * none match.
	 */
	int getIdfromUrl(String url) throws Exception {
		int id = 0;

		Cursor crsr = marasidb.Select("OwnerId=" + maddah + " and URL='" + url
				+ "'", new String[] { "Id" });
		while (crsr.moveToNext()) {
			id = crsr.getInt(0);
		}
		crsr.close();

		return id;

	}

	/**
	 * Integer scaling that multiplies before dividing, so truncation happens only once. For
	 * example, CastHeight(800, 48) is 38400 / 480 = 80.
	 */
	public int CastHeight(int height, int gheight) {
		return (height * gheight) / 480;
	}

	/**
	 * Same scaling with 320 as the divisor; for example, CastWith(480, 32) is 15360 / 320 = 48.
	 */
	public int CastWith(int with, int gwith) {
		return (with * gwith) / 320;
	}


}
