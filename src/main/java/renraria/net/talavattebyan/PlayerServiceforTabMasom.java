/*
 * Plays audio entries from a local media database for one chosen "about" id and category, showing
 * them as a gallery of owners and a list of that owner's entries in views that TabMasom holds in
 * static fields. onStartCommand opens six table handles on one database file, registers a
 * broadcast receiver, then runs initUI, createTabContent and initViews in that order, because the
 * later two read the weak view references initUI sets. Tapping a list row plays a file already on
 * disk or starts a download, and the receiver refills the list when the setAdapter broadcast
 * arrives. A static MediaPlayer and static title, duration and selection fields outlive each
 * start, so a later start can restore what an earlier one showed. While playing,
 * startPlayProgressUpdater reposts itself every second to move the seek bar.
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
import android.widget.Gallery;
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

@SuppressLint("NewApi")
public class PlayerServiceforTabMasom extends Service {

	/**
	 * Static, so the highlighted list row, the title and the duration text persist across starts
	 * and across new service instances in the same process.
	 */
	static int lvv_selectedposition;
	static String sound_title;
	/**
	 * Gallery position restored in createTabContent and changed by gallery clicks; being an
	 * instance field it starts at 0 in each new service instance.
	 */
	int g_selectedposition;
	int repeat = 1;
	int rotate = 0;
	/**
	 * Shared by every instance; it is replaced on a start with rotate 1 and each time
	 * playExistFile loads a file, and other classes can reach it through this static field.
	 */
	public static MediaPlayer mediaPlayer;
	static String txt_duration_of_sound;

	ArrayList<String> names;
	int height, width, h, w;
	/**
	 * Weak references, so the service does not keep TabMasom's views alive; get() returns null
	 * once a view has been collected, and the resulting exception is caught and logged by the
	 * caller.
	 */
	private WeakReference<TextView> soundTitle, txt_duration, masom_maddah_title;
	private WeakReference<ListView> listView;
	private WeakReference<SeekBar> seekBar;
	private WeakReference<ImageView> buttonPlayStop;
	private WeakReference<Gallery> gallery;
	/**
	 * Created while the service is constructed on the main thread, so progress updates posted here
	 * run on the UI thread.
	 */
	private final Handler handler = new Handler();
	public static boolean play = false;

	int fontSize, masom;
	String masomtext, maddah_title;
	/**
	 * Url holds download addresses and Url1 holds file names like "42.mp3"; both come from the
	 * same query ordered by Id descending, so index i matches row i of names.
	 */
	ArrayList<String> Url, Url1;
	File destinationFile;
	AddImgAdp gadapter;
	listAdapter2 adapter2;
	/**
	 * Used as a fixed filter in every Media query below.
	 */
	int TypeId = 1;

	int CategoryId = 0;
	int langId = 0;
	int counter_asli = 0;
	/**
	 * Each handle opens the same database file but is bound to a different table name, which its
	 * Select queries.
	 */
	DBclass marasidb, maddahDB, masoomDB, CategoryDB, occasionsDB, sitesDB;
	DBclass dBclass;
	SharedPreferences isdownloading;
	int numberOfrepeat;
	/**
	 * Kept in a field so the previous receiver can be unregistered on the next start and in
	 * onDestroy.
	 */
	OnfileDownloadorDownloading onfileDownloadorDownloading;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	int StartId;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {

			StartId = startId;

			// Closes the handles of the previous start before new ones replace the fields, so
			// repeated starts do not leave them open.
			closeDatabases();
			sitesDB = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/", "new.db", true, "Media_Site");
			sitesDB.openDataBase();

			occasionsDB = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/", "new.db", true, "Media_Occasion");
			occasionsDB.openDataBase();

			marasidb = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/", "new.db", true, "Media");
			marasidb.openDataBase();

			maddahDB = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/", "new.db", true, "Media_Owner");
			maddahDB.openDataBase();

			masoomDB = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/", "new.db", true, "Media_About");
			masoomDB.openDataBase();

			CategoryDB = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/", "new.db", true, "Media_Category");
			CategoryDB.openDataBase();

			// Each start builds a new receiver; unregistering the old one first keeps a single
			// receiver, so one broadcast triggers one refill.
			if (onfileDownloadorDownloading != null)
				unregisterReceiver(onfileDownloadorDownloading);
			onfileDownloadorDownloading = new OnfileDownloadorDownloading();
			IntentFilter intentFilter = new IntentFilter();

			intentFilter.addAction(getString(R.string.setAdapter));
			registerReceiver(onfileDownloadorDownloading, intentFilter);

			// Missing extras read as 0, so a start without "rotate" takes the else branch below.
			rotate = intent.getIntExtra("rotate", 0);
			masom = intent.getIntExtra("masom", 0);
			langId = intent.getIntExtra("langId", 0);
			CategoryId = intent.getIntExtra("CategoryId", 0);
			width = intent.getIntExtra("width", 0);
			height = intent.getIntExtra("height", 0);

			masomtext = intent.getStringExtra("masomtext");
			isdownloading = PreferenceManager.getDefaultSharedPreferences(this);

			// With rotate 1, the saved title, duration and selection are cleared and a fresh
			// unprepared player replaces the old one. Otherwise langId is forced to 1, and the
			// existing player is kept and read, which relies on an earlier start having created
			// it.
			if (rotate == 1) {
				sound_title = "";
				txt_duration_of_sound = "";
				lvv_selectedposition = 0;
				if (mediaPlayer != null)
					mediaPlayer.release();
				mediaPlayer = new MediaPlayer();

				initUI();
				createTabContent();
				initViews();
			} else {
				initUI();
				langId = 1;
				createTabContent();
				initViews();

				// Restores the pause icon and title for playback that continued while the views
				// were rebuilt.
				if (mediaPlayer.isPlaying()) {
					buttonPlayStop.get().setImageResource(R.drawable.pause);
					soundTitle.get().setText(sound_title);
				}

			}

		} catch (Exception ex) {
			// Any setup failure is only logged; the service still returns START_STICKY below.
			logError.getInstance().LogError(ex);
		}

		super.onStart(intent, startId);

		// START_STICKY lets the system restart the service after it is killed. Every start re-runs
		// the setup above, including replacing the receiver.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can only start the service, never bind to it.
		return null;
	}

	/** Closes the tables that the last start opened. */
	private void closeDatabases() {
		// A null sitesDB means no start has opened handles yet; the six handles are always opened
		// together, so checking one covers all.
		if (sitesDB == null)
			return;
		sitesDB.close();
		occasionsDB.close();
		marasidb.close();
		maddahDB.close();
		masoomDB.close();
		CategoryDB.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			Log.d("Player Service", "Player Service Stopped");
			// The player is paused, not released, so its static instance and position remain for a
			// later start.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			}
			if (onfileDownloadorDownloading != null)
				unregisterReceiver(onfileDownloadorDownloading);
			closeDatabases();
		} catch (Exception ex) {
			logError.getInstance().LogError(ex);
		}
	}

	/**
	 * Binds the weak references to TabMasom's current views, then applies the font size
	 * preference. The preference is stored as a string with default "20", so text becomes 15; a
	 * non-numeric value makes parseInt throw, which the start catches and logs.
	 */
	private void initUI() throws Exception {

		buttonPlayStop = new WeakReference<ImageView>(TabMasom.buttonPlayStop);
		soundTitle = new WeakReference<TextView>(TabMasom.soundTitle);
		masom_maddah_title = new WeakReference<TextView>(TabMasom.masom_maddah_title);
		txt_duration = new WeakReference<TextView>(TabMasom.txt_duration);
		seekBar = new WeakReference<SeekBar>(TabMasom.seekBar);
		listView = new WeakReference<ListView>(TabMasom.lvv);
		gallery = new WeakReference<Gallery>(TabMasom.g);

		//get font size
		SharedPreferences prf_fontSize = PreferenceManager.getDefaultSharedPreferences(this);
		fontSize = Integer.parseInt(prf_fontSize.getString(getString(R.string.key_fontSize), "20"));
		soundTitle.get().setTextSize(fontSize - 5);
		Typeface localTypeface = Typeface.createFromAsset(getAssets(), "fonts/BKoodkBd.ttf");
		txt_duration.get().setTypeface(localTypeface);
		txt_duration.get().setTextSize(fontSize - 5);
		masom_maddah_title.get().setTextSize(fontSize - 5);

	}

	/**
	 * Builds the gallery of owners and, when at least one exists, the list for the selected owner,
	 * and wires the click handlers. The returned list view comes from a weak reference and may be
	 * null.
	 */
	public View createTabContent() throws Exception {

		// With no owners for this about id and category, both gallery and list are hidden and the
		// list-building block below is skipped.
		if (getMasomMaddah(masom, CategoryId).size() == 0) {
			gallery.get().setVisibility(View.INVISIBLE);
			listView.get().setVisibility(View.INVISIBLE);

		} else {
			gallery.get().setVisibility(View.VISIBLE);
			// The list stays hidden here and is shown only after the selected owner's entries are
			// loaded below.
			listView.get().setVisibility(View.INVISIBLE);

			gadapter = new AddImgAdp(TabMasom.cc);
			gallery.get().setAdapter(gadapter);
		}
		// Sizes are scaled from a 320 by 480 reference; with width 720 and height 1280, CastWith
		// gives 300*720/320 = 675 and CastHeight gives 100*1280/480 = 266 after integer division.
		gallery.get().setLayoutParams(new LinearLayout.LayoutParams(CastWith(300, width), CastHeight(100, height)));
		// The gallery is visible only when getMasomMaddah returned at least one owner.
		if (gallery.get().getVisibility() == View.VISIBLE) {
			gallery.get().setSelection(g_selectedposition);
			names = new ArrayList<String>();
			// The owner list is queried again; g_selectedposition must be below its size, or get
			// throws and the start logs the exception.
			final int maddahId = getMasomMaddah(masom, CategoryId).get(g_selectedposition);
			// Owner id 0 gets a fixed title without a table lookup.
			if (maddahId == 0)
				maddah_title = "ناشناس";
			else
				maddah_title = getMaddahName(maddahId);

			// Index 0 holds the display titles and index 1 the row ids, in the same order.
			ArrayList<ArrayList<String>> res = getMasomMaddahTitle(masom, maddahId, CategoryId);
			names = res.get(0);
			// With masomtext "A", owner "B" and five entries, the header reads "A-B-(5)" before
			// reshaping.
			masom_maddah_title.get().setText(
					TextEditor.getStringForReshape1(TabMasom.cc, masomtext + "-" + maddah_title + "-(" + names.size() + ")"));

			Url1 = getMasomMaddahUrl1(masom, maddahId, CategoryId);
			Url = getMasomMaddahUrl(masom, maddahId, CategoryId);

			listView.get().setVisibility(View.VISIBLE);

			adapter2 = new listAdapter2(TabMasom.cc, 0, names, Url1, width, height, res.get(1), false, "");
			listView.get().setAdapter(adapter2);
			// Restores the highlight from the static selection, which survives across starts.
			adapter2.setSelectedPosition(lvv_selectedposition);

			// When nothing is playing and this is not a resetting start, the saved title and
			// duration text are shown again.
			if (!mediaPlayer.isPlaying() && rotate != 1) {
				soundTitle.get().setText(sound_title);
				txt_duration.get().setText(txt_duration_of_sound);

				// When position equals duration the last track ended, so the seek bar is left as
				// it is.
				if (mediaPlayer.getCurrentPosition() != mediaPlayer.getDuration()) {
					seekBar.get().setMax(mediaPlayer.getDuration());
					seekBar.get().setProgress(mediaPlayer.getCurrentPosition());
				}
			}

			listView.get().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

					// play from the shared folder or the app folder, else download the file
					try {
						// The row text becomes the displayed title in the first two branches
						// below.
						String item = adapter2.getItem(position).toString();
						lvv_selectedposition = position;
						adapter2.setSelectedPosition(position);
						String url = Url.get(position);
						final String Name = Url1.get(position);
						// The shared folder under firstlist.getExternalPath is tried first; if it
						// exists, the entry is looked for there with an .amr extension, so
						// "42.mp3" becomes "42.amr".
						File file = new File(firstlist.getExternalPath, getString(R.string.folder_name_all));
						boolean success_file = file.exists();
						if (success_file == true) {
							destinationFile = new File(firstlist.getExternalPath, "/" + getString(R.string.folder_name_all) + "/"
									+ Name.replace(".mp3", ".amr"));
							if (!destinationFile.exists()) {
								// Otherwise the app's own folder on external storage is used and
								// created when missing; if mkdir fails, the tap does nothing.
								File fi = new File(Environment.getExternalStorageDirectory(), getString(R.string.folder_name));
								boolean success = fi.exists();
								if (!fi.exists())
									success = fi.mkdir();
								if (success == true) {
									destinationFile = new File(Environment.getExternalStorageDirectory(), "/"
											+ getString(R.string.folder_name) + "/" + Name);
									if (!destinationFile.exists()) {
										if (isNetworkAvailable()) {
											// The download id is the text after the first '=' in
											// the address, so an address ending "MediaId=42" gives
											// 42; a non-numeric tail throws and is logged below.
											createNotification(url, Name, Integer.valueOf(url.substring(url.indexOf("=") + 1)), names.get(position));
										} else {
											Toast.makeText(getApplicationContext(), "اتصال اینترنت خود را فعال کنید!", Toast.LENGTH_LONG).show();
										}
									} else {

										sound_title = item;
										soundTitle.get().setText(sound_title);
										playExistFile(Name, false);
									}
								}
							} else {

								sound_title = item;
								soundTitle.get().setText(sound_title);
								playExistFile(Name.replace(".mp3", ".amr"), true);

							}
						} else {
							File fi = new File(Environment.getExternalStorageDirectory(), TabMasom.cc.getString(R.string.folder_name));
							boolean success = fi.exists();
							if (!fi.exists())
								success = fi.mkdir();
							if (success == true) {
								destinationFile = new File(Environment.getExternalStorageDirectory(), "/" + TabMasom.cc.getString(R.string.folder_name)
										+ "/" + Name);

								if (!destinationFile.exists()) {
									if (isNetworkAvailable())
									{
										createNotification(url, Name, Integer.valueOf(url.substring(url.indexOf("=") + 1)), names.get(position));
									}
									else {
										Toast.makeText(TabMasom.cc, "اتصال اینترنت خود را فعال کنید!", Toast.LENGTH_LONG).show();
									}
								} else {

									// Only in this branch, where the shared folder is absent, the
									// title is prefixed with the owner name.
									sound_title = maddah_title + " " + item;
									soundTitle.get().setText(sound_title);

									playExistFile(Name, false);

								}
							}
						}
					} catch (Exception ex) {
						logError.getInstance().LogError(ex);
					}
				}

			});
			// A long press asks for confirmation and then deletes the entry's downloaded file from
			// the app folder. It reads the Url1 and names fields when pressed, so it follows any
			// owner picked later in the gallery.
			listView.get().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {
					final String Name = Url1.get(pos);

					// Every title from getMasomMaddahTitle contains '-', so the substring ends
					// before the first one; "T - A-..." shows as "T ".
					final CustomDialogClassmaddah d = new CustomDialogClassmaddah(TabMasom.cc, TextEditor.getStringForReshape(TabMasom.cc, R.string.dialog_1)
							+ "\n" + names.get(pos).substring(0, names.get(pos).indexOf("-")) + "\n"
							+ TextEditor.getStringForReshape(TabMasom.cc, R.string.dialog_2), getString(R.string.txt_OK), getString(R.string.txt_cancel));
					d.setListener(new OnCustomDialogButtonClicked() {
						@Override
						public void onClick(int yes_no) {
							if (yes_no == CustomDialogClassmaddah.Yes) {

								// Only the copy in the app folder is deleted; an .amr copy in the
								// shared folder is left alone.
								destinationFile = new File(Environment.getExternalStorageDirectory(), "/" + TabMasom.cc.getString(R.string.folder_name) + "/"
										+ Name);
								if (destinationFile.exists()) {
									destinationFile.delete();
									// The setAdapter broadcast makes the registered receiver
									// refill the list after the deletion.
									Intent intent = new Intent();
									intent.setAction(TabMasom.cc.getString(R.string.setAdapter));
									TabMasom.cc.sendBroadcast(intent);
								}
							} else if (yes_no == CustomDialogClassmaddah.No) {
							}
						}
					});

					d.show();
					Log.v("long clicked", "pos " + pos);
					return true;
				}
			});
		}
		// Sets the header again with whatever is known: the count is added only when names is set,
		// and only masomtext is shown when no owner title exists yet.
		if (maddah_title != null) {
			masom_maddah_title.get().setText(TextEditor.getStringForReshape1(TabMasom.cc, masomtext + "-" + maddah_title));
			if (names != null)
				masom_maddah_title.get().setText(
						TextEditor.getStringForReshape1(TabMasom.cc, masomtext + "-" + maddah_title + "-(" + names.size() + ")"));
		} else {
			masom_maddah_title.get().setText(TextEditor.getStringForReshape1(TabMasom.cc, masomtext));
		}

		// A gallery tap resets the list highlight to the top, reloads titles and addresses for the
		// tapped owner, and installs a new adapter and row-click listener.
		gallery.get().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, final int position, long id) {
				try {

					names = new ArrayList<String>();
					lvv_selectedposition = 0;
					g_selectedposition = position;
					int maddahId = getMasomMaddah(masom, CategoryId).get(position);
					if (maddahId == 0)
						maddah_title = "ناشناس";
					else
						maddah_title = getMaddahName(maddahId);

					ArrayList<ArrayList<String>> res = getMasomMaddahTitle(masom, maddahId, CategoryId);
					names = res.get(0);
					masom_maddah_title.get().setText(
							TextEditor.getStringForReshape1(TabMasom.cc, masomtext + "-" + maddah_title + "-(" + names.size() + ")"));

					Url1 = getMasomMaddahUrl1(masom, maddahId, CategoryId);
					Url = getMasomMaddahUrl(masom, maddahId, CategoryId);

					listView.get().setVisibility(View.VISIBLE);

					adapter2 = new listAdapter2(TabMasom.cc, 0, names, Url1, width, height, res.get(1), false, "");
					listView.get().setAdapter(adapter2);

					// Same play-or-download logic as the row listener in createTabContent; any
					// change must be made in both places so behaviour does not depend on whether
					// the gallery was tapped.
					listView.get().setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

							try {
								String item = adapter2.getItem(position).toString();
								lvv_selectedposition = position;
								adapter2.setSelectedPosition(position);
								String url = Url.get(position);
								final String Name = Url1.get(position);
								File file = new File(firstlist.getExternalPath, getString(R.string.folder_name_all));
								boolean success_file = file.exists();
								if (success_file == true) {
									destinationFile = new File(firstlist.getExternalPath, "/" + getString(R.string.folder_name_all) + "/"
											+ Name.replace(".mp3", ".amr"));
									if (!destinationFile.exists()) {
										File fi = new File(Environment.getExternalStorageDirectory(), getString(R.string.folder_name));
										boolean success = fi.exists();
										if (!fi.exists())
											success = fi.mkdir();
										if (success == true) {
											destinationFile = new File(Environment.getExternalStorageDirectory(), "/"
													+ getString(R.string.folder_name) + "/" + Name);
											if (!destinationFile.exists()) {
												if (isNetworkAvailable()) {
													createNotification(url, Name, Integer.valueOf(url.substring(url.indexOf("=") + 1)), names.get(position));
												} else {
													Toast.makeText(getApplicationContext(), "اتصال اینترنت خود را فعال کنید!", Toast.LENGTH_LONG).show();
												}
											} else {
												sound_title = item;
												soundTitle.get().setText(sound_title);
												playExistFile(Name, false);
											}
										}
									} else {

										sound_title = item;
										soundTitle.get().setText(sound_title);
										playExistFile(Name.replace(".mp3", ".amr"), true);
									}
								} else {
									File fi = new File(Environment.getExternalStorageDirectory(), TabMasom.cc.getString(R.string.folder_name));
									boolean success = fi.exists();
									if (!fi.exists())
										success = fi.mkdir();
									if (success == true) {
										destinationFile = new File(Environment.getExternalStorageDirectory(), "/"
												+ TabMasom.cc.getString(R.string.folder_name) + "/" + Name);
										if (!destinationFile.exists()) {
											if (isNetworkAvailable()) {
												createNotification(url, Name, Integer.valueOf(url.substring(url.indexOf("=") + 1)), names.get(position));
											} else {
												Toast.makeText(TabMasom.cc, "اتصال اینترنت خود را فعال کنید!", Toast.LENGTH_LONG).show();
											}
										} else {

											sound_title = maddah_title + " " + item;
											soundTitle.get().setText(sound_title);
											playExistFile(Name, false);
										}
									}
								}
							} catch (Exception ex) {
								logError.getInstance().LogError(ex);
							}
						}
					});
				} catch (Exception ex) {
					logError.getInstance().LogError(ex);
				}
			}
		});
		return listView.get();
	}

	/**
	 * Wires the play button and seek bar to the current static player; playExistFile calls it
	 * again after replacing the player so the seek bar maximum follows the new duration.
	 */
	private void initViews() throws Exception {

		buttonPlayStop.get().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					buttonClick();
				} catch (Exception ex) {
					logError.getInstance().LogError(ex);
				}
			}
		});
		seekBar.get().setMax(mediaPlayer.getDuration());
		// Each touch event seeks the player to the bar's progress; returning false lets the
		// SeekBar handle the touch and move its thumb as usual.
		seekBar.get().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					seekChange(v);
				} catch (Exception ex) {
					logError.getInstance().LogError(ex);
				}
				return false;
			}
		});
	}

	private boolean isNetworkAvailable() throws Exception {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected; with no active
		// network the info is null and the result is false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Formats milliseconds as hh:mm:ss with integer division; 3723500 ms gives 1 hour, then 123500
	 * ms gives 2 minutes, then 3500 ms gives 3 seconds, so "01:02:03".
	 */
	private String getTimeString(long millis) throws Exception {
		StringBuffer buf = new StringBuffer();

		int hours = (int) (millis / (1000 * 60 * 60));
		int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
		int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

		buf.append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));

		return buf.toString();
	}

	/**
	 * While playing, it updates the bar and the time text and posts itself again after 1000 ms;
	 * once playback stops it does not repost, so the loop ends by pausing the player and showing
	 * the play icon.
	 */
	public void startPlayProgressUpdater() throws Exception {

		if (mediaPlayer.isPlaying()) {
			seekBar.get().setProgress(mediaPlayer.getCurrentPosition());
			txt_duration.get().setText(getTimeString(mediaPlayer.getCurrentPosition()) + " / " + getTimeString(mediaPlayer.getDuration()));
			// Saved in a static field so a later start can show the last time text while nothing
			// plays.
			txt_duration_of_sound = txt_duration.get().getText().toString();

			Typeface localTypeface = Typeface.createFromAsset(getAssets(), "fonts/BKoodkBd.ttf");
			txt_duration.get().setTypeface(localTypeface);
			txt_duration.get().setTextSize(fontSize - 5);
			soundTitle.get().setTextSize(fontSize - 5);
		}
		if (mediaPlayer.isPlaying()) {
			Runnable notification = new Runnable() {
				public void run() {

					try {
						startPlayProgressUpdater();
					} catch (Exception ex) {
						logError.getInstance().LogError(ex);
					}

				}
			};
			handler.postDelayed(notification, 1000);
		} else {
			// This branch also runs after a track finishes, which resets the button icon.
			mediaPlayer.pause();
			buttonPlayStop.get().setImageResource(R.drawable.play);
		}
	}

	private void seekChange(View v) throws Exception {

		SeekBar sb = (SeekBar) v;
		mediaPlayer.seekTo(sb.getProgress());
	}

	/**
	 * Toggles playback and the static play flag; starting also begins the progress loop. An
	 * IllegalStateException from start, raised when the player is not in a startable state, falls
	 * back to pause.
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
		} else {
			buttonPlayStop.get().setImageResource(R.drawable.play);
			mediaPlayer.pause();
			play = false;
		}
	}

	/**
	 * Chooses the shared folder when ExistInSDRam is true, else the app folder, and plays the
	 * named file from the start on a new player.
	 */
	void playExistFile(String file, boolean ExistInSDRam) throws Exception {

		if (ExistInSDRam)
			destinationFile = new File(firstlist.getExternalPath, "/" + getString(R.string.folder_name_all) + "/" + file);
		else
			destinationFile = new File(Environment.getExternalStorageDirectory(), "/" + TabMasom.cc.getString(R.string.folder_name) + "/" + file);

		try {
			FileInputStream fis = new FileInputStream(destinationFile);
			FileDescriptor fd = fis.getFD();

			// Pausing through buttonClick first resets the icon and the flag before the old player
			// is released.
			if (mediaPlayer.isPlaying())
				buttonClick();

			// A new player replaces the static one, which is released. initViews is then called
			// again so the seek bar max and the listeners follow the new player.
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(fd);
			// The stream can be closed once setDataSource has returned, because the player does
			// not need the descriptor after that call.
			fis.close();
			// prepare is synchronous, so the main thread waits until the file is ready.
			mediaPlayer.prepare();

			initViews();

			// The new player is not playing, so this call starts it and begins the progress loop.
			buttonClick();

		} catch (FileNotFoundException e) {
			// A missing or unreadable file only shows the error toast; the player may already have
			// been replaced by an unprepared one at this point.
			Toast.makeText(getApplicationContext(), R.string.txt_error, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), R.string.txt_error, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Creates a DownloadTask for the entry, records it with its media fields in
	 * DBConnection.downloadList, and starts it. On Honeycomb and later it runs on the thread pool
	 * executor so several downloads can proceed at once; earlier releases lack executeOnExecutor
	 * and use execute.
	 */
	@SuppressLint("NewApi")
	private void createNotification(final String url, final String filename, final int id, final String title) throws Exception {
		DownloadTaskBean downloadTaskBean = new DownloadTaskBean();
		DownloadTask downloadTask = new DownloadTask(TabMasom.cc, getPackageName(), url, filename, id, title);

		downloadTaskBean.setDownloadTask(downloadTask);

		voiceBean vBean = new voiceBean();
		vBean.setFilename(filename);
		vBean.setUrl(url);
		vBean.setId(id);
		vBean.setTitle(title);
		downloadTaskBean.setvBean(vBean);
		// The media id doubles as the notification id, so each entry gets its own notification.
		downloadTaskBean.setNotficationId(vBean.getId());
		DBConnection.downloadList.add(downloadTaskBean);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		else
			downloadTask.execute(new String[0]);

	}

	/**
	 * On the setAdapter broadcast, reloads the header count and address lists for the owner
	 * selected in the gallery and refills the current adapter, keeping its highlighted row.
	 */
	public class OnfileDownloadorDownloading extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// If nothing is selected, the position is invalid, get throws, and the exception
				// is only logged.
				int position = gallery.get().getSelectedItemPosition();

				int maddahId = getMasomMaddah(masom, CategoryId).get(position);
				if (maddahId == 0)
					maddah_title = "ناشناس";
				else
					maddah_title = getMaddahName(maddahId);

				// This local list shadows the field, so the field names keeps its previous
				// contents.
				ArrayList<String> names = getMasomMaddahTitle(masom, maddahId, CategoryId).get(0);
				masom_maddah_title.get().setText(
						TextEditor.getStringForReshape1(TabMasom.cc, masomtext + "-" + maddah_title + "-(" + names.size() + ")"));

				Url1 = getMasomMaddahUrl1(masom, maddahId, CategoryId);
				Url = getMasomMaddahUrl(masom, maddahId, CategoryId);

				listView.get().setVisibility(View.VISIBLE);
				int position_list = adapter2.getSelectedPosition();
				adapter2.refill(names);
				adapter2.setSelectedPosition(position_list);

			} catch (Exception ex) {
				logError.getInstance().LogError(ex);
			}
		}
	}

	//gallery adapter
	public class AddImgAdp extends BaseAdapter {
		int GalItemBg;
		private Context cont;

		public AddImgAdp(Context c) {
			cont = c;
			// Reads the first attribute of the GalleryTheme styleable from the service's theme,
			// using 0 when it is absent; the TypedArray must be recycled after use.
			TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
			GalItemBg = typArray.getResourceId(0, 0);
			typArray.recycle();
		}

		public int getCount() {
			return getMasomMaddah(masom, CategoryId).size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgView = new ImageView(cont);
			try {
				// Owner 7 maps to the drawable field "im7"; when no such field exists getResId
				// returns -1 and the "nopic" drawable is used.
				int rec = getResId(getMaddahPicName(getMasomMaddah(masom, CategoryId).get(position)), TabMasom.cc, R.drawable.class);
				if (rec == -1)
					rec = getResId("nopic", TabMasom.cc, R.drawable.class);
				imgView.setImageResource(rec);

				imgView.setScaleType(ImageView.ScaleType.FIT_XY);
				imgView.setBackgroundResource(GalItemBg);
			} catch (Exception ex) {
				logError.getInstance().LogError(ex);
			}
			return imgView;
		}
	}

	/**
	 * Select is DISTINCT, so each owner id comes once however many Media rows it has. On any
	 * error the list read so far is returned.
	 */
	ArrayList<Integer> getMasomMaddah(int masom, int CategoryId) {
		ArrayList<Integer> ownerIds = new ArrayList<Integer>();
		try {
			// The filter is built by concatenating int values, so no quoting is needed.
			Cursor crsr = marasidb.Select("AboutId=" + masom + " and TypeId=" + TypeId + " and CategoryId=" + CategoryId, new String[] { "OwnerId" });
			while (crsr.moveToNext()) {
				ownerIds.add(crsr.getInt(0));
			}
			crsr.close();
			return ownerIds;
		} catch (Exception ex) {
			logError.getInstance().LogError(ex);
		}
		return ownerIds;
	}

	/**
	 * Returns the display titles and the row ids as two parallel lists, newest Id first. Each
	 * title uses Title unless it is "-1", then SDate unless that is "-1", else neither, and always
	 * ends with the about name, a fixed site label and the site title.
	 */
	ArrayList<ArrayList<String>> getMasomMaddahTitle(int masom, int maddahId, int CategoryId) throws Exception {

		ArrayList<ArrayList<String>> res = new ArrayList<ArrayList<String>>();
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();

		Cursor crsr = marasidb.Select("AboutId=" + masom + " and OwnerId=" + maddahId + " and TypeId=" + TypeId + " and CategoryId=" + CategoryId
				+ " Order By Id Desc", new String[] { "Title", "AboutId", "SDate", "SiteId", "Id" });
		while (crsr.moveToNext()) {
			String title = crsr.getString(0);
			String SDate = crsr.getString(2);

			if (!title.equals("-1"))
				titles.add(title + " - " + getMasoomName(crsr.getInt(1)) + "-سایت " + getsiteName(crsr.getInt(3)));
			else if (!SDate.equals("-1"))
				titles.add(crsr.getString(2) + " - " + getMasoomName(crsr.getInt(1)) + "-سایت " + getsiteName(crsr.getInt(3)));
			else
				titles.add(getMasoomName(crsr.getInt(1)) + "-سایت " + getsiteName(crsr.getInt(3)));
			ids.add(crsr.getString(4));

		}
		crsr.close();
		res.add(titles);
		res.add(ids);

		return res;
	}

	/**
	 * Builds "im" followed by the row's Id column, the second selected column; with several rows
	 * the last one wins, and with none the result is empty, so no drawable matches.
	 */
	String getMaddahPicName(int madahID) throws Exception {
		String picName = "";
		Cursor crsr = maddahDB.Select("Id=" + madahID, new String[] { "PicName", "Id" });
		while (crsr.moveToNext()) {
			picName = "im" + crsr.getString(1);
		}
		crsr.close();
		return picName;
	}

	/**
	 * The last matching row wins; an unknown id yields an empty string.
	 */
	String getMaddahName(int madahID) throws Exception {
		String name = "";
		Cursor crsr = maddahDB.Select("Id=" + madahID, new String[] { "FullName" });
		while (crsr.moveToNext()) {
			name = crsr.getString(0);
		}
		crsr.close();
		return name;
	}

	/**
	 * Looks up a static int field by name through reflection, so a drawable name becomes its
	 * resource id; the argument to getInt is ignored for a static field and context is not read.
	 * Any failure, such as a missing field, gives -1.
	 */
	public static int getResId(String variableName, Context context, Class<?> c) throws Exception {
		int i;
		try {
			Field idField = c.getDeclaredField(variableName);
			i = idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			i = -1;
		}
		return i;

	}

	String getsiteName(int id) throws Exception {
		String name = "";
		Cursor crsr = sitesDB.Select("Id=" + id, new String[] { "Title" });
		while (crsr.moveToNext()) {
			name = crsr.getString(0);
		}
		crsr.close();
		return name;
	}

	String getOccasionName(int id) throws Exception {
		String name = "";
		Cursor crsr = occasionsDB.Select("Id=" + id, new String[] { "Title" });
		while (crsr.moveToNext()) {
			name = crsr.getString(0);
		}
		crsr.close();
		return name;
	}

	/**
	 * File names are the row Id plus ".mp3", in the same Id-descending order as the titles so
	 * indexes line up.
	 */
	ArrayList<String> getMasomMaddahUrl1(int masom, int maddahId, int CategoryId) throws Exception {

		ArrayList<String> fileNames = new ArrayList<String>();
		Cursor crsr = marasidb.Select("AboutId=" + masom + " and OwnerId=" + maddahId + " and TypeId=" + TypeId + " and CategoryId=" + CategoryId
				+ " Order By Id Desc", new String[] { "Id" });
		while (crsr.moveToNext()) {
			String u = crsr.getString(0);
			fileNames.add(u + ".mp3");
		}
		crsr.close();
		return fileNames;

	}

	/**
	 * Each address is a fixed prefix followed by the row Id, in the same order as Url1.
	 */
	ArrayList<String> getMasomMaddahUrl(int masom, int maddahId, int CategoryId) throws Exception {

		ArrayList<String> urls = new ArrayList<String>();
		Cursor crsr = marasidb.Select("AboutId=" + masom + " and OwnerId=" + maddahId + " and TypeId=" + TypeId + " and CategoryId=" + CategoryId + " Order By Id Desc",
				new String[] { "Id" });
		while (crsr.moveToNext()) {
			String u = "http://media.example/mobile/MediaNav.aspx?MediaId=" + crsr.getString(0);
			urls.add(u);
		}
		crsr.close();
		return urls;

	}

	String getMasoomName(int masoomID) throws Exception {
		String name = "";
		Cursor crsr = masoomDB.Select("Id=" + masoomID, new String[] { "Title" });
		while (crsr.moveToNext()) {
			name = crsr.getString(0);
		}
		crsr.close();
		return name;
	}

	/**
	 * Returns the Id of the last row matching the address for the current about id, or 0 when none
	 * matches.
	 */
	int getIdfromUrl(String url) throws Exception {
		int id = 0;
		// escape quotes so the value cannot break out of the SQL literal
		String safeUrl = url == null ? null : url.replace("'", "''");
		Cursor crsr = marasidb.Select("AboutId=" + masom + " and URL='" + safeUrl + "'", new String[] { "Id" });
		while (crsr.moveToNext()) {
			id = crsr.getInt(0);
		}
		crsr.close();
		return id;
	}

	/**
	 * Looks up a category by its title; with several matches the last Id wins, and with none the
	 * result is 0.
	 */
	int getTypeId(String marsieh) throws Exception {
		int id = 0;
		// escape quotes so the value cannot break out of the SQL literal
		String safeTitle = marsieh == null ? null : marsieh.replace("'", "''");
		Cursor crsr = CategoryDB.Select("Title='" + safeTitle + "'", new String[] { "Id" });
		while (crsr.moveToNext()) {
			id = crsr.getInt(0);
		}
		crsr.close();
		return id;
	}

	//gallery
	public int CastHeight(int height, int gheight) {
		return (height * gheight) / 480;
	}

	/**
	 * Same scaling against a 320-wide reference; 300 on a 640-wide screen gives 600.
	 */
	public int CastWith(int with, int gwith) {

		return (with * gwith) / 320;
	}
}
