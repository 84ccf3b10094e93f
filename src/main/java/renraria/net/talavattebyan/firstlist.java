/*
 * Shows the app's main menu as a list and routes each tapped row to another screen, a settings
 * screen, a help or about page, or an in-place database update. onCreate scales the layout from a
 * 320x480 reference grid, picks an external storage path, and, while DBConnection.showDialog is
 * true, starts DownloadDatabaseVersion to compare the server's version number with the "DBVersion"
 * preference. Row 5 chains UpdateDatabaseVersion, which stores the fetched number, with
 * DownloadTask1, which writes the new database file behind a progress dialog. The background tasks
 * share the activity fields downloadversion, DBVersion, pdialog and customizeDialog. Back-press
 * opens a comment screen whose result closes this activity.
 */
package renraria.net.talavattebyan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import de.jockels.open.Environment2;
import de.jockels.open.NoSecondaryStorageException;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.pritevo.aboutapi.AboutActivity;
import net.pritevo.commentapi.CommentActivity;
import net.pritevo.commentapi.NetworkUtils;
import net.pritevo.logApi.logError;

import renraria.net.talavattebyan.adapter.listAdapter;
import renraria.net.talavattebyan.db.DBConnection;
import renraria.net.talavattebyan.db.DBclass;

@SuppressLint("NewApi")
public class firstlist extends Activity {
	/**
	 * Kept hidden by onCreate; no click handler is attached to it here.
	 */
	Button b;
	int width, height;
	ListView lv;
	listAdapter adapter;
	ProgressDialog pdialog;
	AbsoluteLayout.LayoutParams param, param1;
	/**
	 * downloadversion is written on a background thread by both version tasks and read in their
	 * onPostExecute; it starts at 0.
	 */
	int position1, downloadversion;
	/**
	 * Static, so it keeps the last path set by any instance; it stays empty only if no onCreate
	 * has got past the storage check.
	 */
	public static String getExternalPath = "";
	/**
	 * Default preferences; the key "DBVersion" holds the installed database version, read with a
	 * default of 1.
	 */
	SharedPreferences DBVersion;
	Context cc;
	/**
	 * Built in every onCreate but shown only by DownloadDatabaseVersion when the server reports a
	 * newer version.
	 */
	CustomizeDialog1 customizeDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any exception while building the screen is logged and the rest of setup is skipped,
		// which can leave lv, adapter or customizeDialog null for later callbacks.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			String[] names = getResources().getStringArray(R.array.fehrest);
			setContentView(R.layout.fehrest);
			Display display = getWindowManager().getDefaultDisplay();
			cc=getApplicationContext();
			width = display.getWidth();
			height = display.getHeight();
			// Title label box in reference units, scaled to the real screen; for example, width
			// 480 gives a label 124*480/320 = 186 px wide.
			param = new AbsoluteLayout.LayoutParams(CastWith(124, width),
					CastHeight(31, height), CastWith(97, width),
					CastHeight(14, height));

			DBVersion = PreferenceManager.getDefaultSharedPreferences(firstlist.this);
			
			try {
				if (Environment2.isSecondaryExternalStorageAvailable())
				{
					// prefer the secondary external storage when present
					getExternalPath= Environment2.getSecondaryExternalStorageDirectory()
						.getAbsolutePath();
				}
				else{
					getExternalPath=Environment.getExternalStorageDirectory().getAbsolutePath();
				}
			} catch (NoSecondaryStorageException e1) {
				e1.printStackTrace();
			}
			
			// Created before the version check so that DownloadDatabaseVersion.onPostExecute has a
			// dialog to show.
			customizeDialog = new CustomizeDialog1(
					firstlist.this,getString(R.string.updatedatabse),getString(R.string.updatedatabasemessage));
			
			if(isNetworkAvailable()){
				// The flag is cleared right after starting the check, so recreating this activity
				// does not check again until onBackPressed sets it back to true.
				if(DBConnection.showDialog){
			new DownloadDatabaseVersion(getApplicationContext(),
					"http://updates.example/MDATA/App/Android/Update/Telavat.txt")
			.execute();
			DBConnection.showDialog=false;
				}
				}
			Typeface typeface = Typeface.createFromAsset(
					getAssets(), "fonts/BKoodkBd.ttf");

			lv = (ListView) findViewById(R.id.listView1);
			LinearLayout li = (LinearLayout) findViewById(R.id.linearLayout1);
			TextView tv1 = (TextView) findViewById(R.id.TextView01);

			tv1.setTypeface(typeface);
			tv1.setTextSize(20);
			adapter = new listAdapter(this, 0,
					names);
			lv.setAdapter(adapter);

			// Landscape screens get a taller, lower list box than portrait ones, still in 320x480
			// reference units.
			if (width > height) {
				param1 = new AbsoluteLayout.LayoutParams(CastWith(277, width),
						CastHeight(300, height), CastWith(24, width),
						CastHeight(130, height));
			} else {
				param1 = new AbsoluteLayout.LayoutParams(CastWith(277, width),
						CastHeight(345, height), CastWith(24, width),
						CastHeight(93, height));
			}
			li.setLayoutParams(param1);

			tv1.setLayoutParams(param);

			b = (Button) findViewById(R.id.button1);
			b.setVisibility(Button.INVISIBLE);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent i = new Intent();
					// Marks the tapped row in the adapter before any screen is started.
					adapter.setSelectedPosition(position);
					switch (position) {
					case 0 : {
						i.setClass(getApplicationContext(), masom.class);
						startActivity(i);
						break;
					}
					case 1 : {
						i.setClass(getApplicationContext(), maddahlist.class);
						startActivity(i);
						break;
					}
					case 2 : {
						// Rows 2, 3 and 4 reset the shared "rotate" preference to 0 before they
						// open their screen.
						SharedPreferences rotate = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor_rotate = rotate.edit();
						editor_rotate.putInt("rotate", 0);
						editor_rotate.commit();

						i.setClass(getApplicationContext(),
								TabBestMarasi.class);
						startActivity(i);
						break;

					}
					case 3 : {
						SharedPreferences rotate = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor_rotate = rotate.edit();
						editor_rotate.putInt("rotate", 0);
						editor_rotate.commit();

						i.setClass(getApplicationContext(), FavoritePage.class);
						startActivity(i);
						break;

					}
					case 4 : {
						SharedPreferences rotate = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor_rotate = rotate.edit();
						editor_rotate.putInt("rotate", 0);
						editor_rotate.commit();

						i.setClass(getApplicationContext(), SearchPage.class);
						startActivity(i);
						break;

					}

					case 5 : {
						try {
						// The UI thread runs this chain in order: UpdateDatabaseVersion starts,
						// pdialog is built, DBclass is prepared, then DownloadTask1 starts.
						if (isNetworkAvailable()) {
							new UpdateDatabaseVersion(
									getApplicationContext(),
									"http://updates.example/MDATA/App/Android/Update/Telavat.txt")
									.execute();
							// pdialog must exist before DownloadTask1.execute(), because that
							// task's onPreExecute calls pdialog.show() on this thread at once.
							pdialog = new ProgressDialog(firstlist.this);
							pdialog.setMessage(getString(R.string.downloading));
							pdialog.setIndeterminate(false);
							pdialog.setMax(100);
							pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pdialog.setCancelable(false);
							DBclass masoomin = new DBclass(cc,getString(R.string.DB_path),"new.db",true,"Marasi");
							
							// An IOException from createDataBase is only printed; DeleteDB still
							// runs before the download writes "new.db".
							try {
								masoomin.createDataBase();
							} catch (IOException e) {
								e.printStackTrace();
							}
							masoomin.DeleteDB();
		
								new DownloadTask1(
										getApplicationContext(),
										"http://updates.example/MDATA/App/Android/Update/Telavat.trg",
										getString(R.string.DB_path),"new.db")
										.execute();
							
						} 
					else {
						Toast toast = Toast.makeText(firstlist.this,
								"اتصال اینترنت خود را فعال کنید", Toast.LENGTH_LONG);
						toast.show();
					}
						
					}catch(Exception  ex){
						logError.getInstance().LogError(ex);
					}
					break;
					}
					case 6 : {
						i.setClass(getApplicationContext(), Setting.class);
						// Request code 105 makes onActivityResult set the adapter again when the
						// settings screen returns.
						startActivityForResult(i, 105);
						break;
					}
					case 7 : {
						// Uses the library's network check instead of this class's
						// isNetworkAvailable.
						if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
							Intent intent=new Intent();
							intent.setClass(getApplicationContext(), HelpActivity.class);
							startActivity(intent);
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.connection_not_available), Toast.LENGTH_LONG).show();
						}
						break;
					}
					case 8 : {
						
						Intent aboutInt = new Intent(getApplicationContext(), AboutActivity.class);
						aboutInt.putExtra(getString(R.string.product_id), "67");try {
							// The installed versionCode is passed as a string; if the package
							// lookup fails, the extra is left out and the about screen still
							// opens.
							aboutInt.putExtra(getString(R.string.version_code), getPackageManager().getPackageInfo(getPackageName(), 0).versionCode+"");
						} catch (PackageManager.NameNotFoundException e) {
							logError.getInstance().LogError(e);
						}
						startActivity(aboutInt);						
						break;
						
						
					}
					case 9 : {
						// Goes through this class's onBackPressed, so the last row also opens the
						// comment screen.
						onBackPressed();
						break;
					}
					}
				}
			});
		} catch (Exception ex) {
			logError.getInstance().LogError(ex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 105 comes from the settings screen and refreshes the list; 100 comes from the comment
		// screen opened on back-press and closes this activity.
		if (requestCode == 105) {
			lv.setAdapter(adapter);
		} else if (requestCode == 100) {
			finish();
		}
	}

	/**
	 * Scales an x value from a 320-wide reference to the screen width; multiplying before dividing
	 * keeps precision, and the result is truncated, so 97 at width 480 gives 145.
	 */
	public int CastWith(int with, int gwith) {
		with = (with * gwith / 320);
		return with;
	}

	/**
	 * Same scaling for y on a 480-high reference; 31 at height 800 gives 24800/480 = 51 after
	 * truncation.
	 */
	public int CastHeight(int height, int gheight) {
		height = (height * gheight / 480);
		return height;
	}

	/**
	 * Joins every line of the response body with no separator and parses the result as an int; an
	 * IOException returns 0, while a body that is not a number throws NumberFormatException to the
	 * caller.
	 */
	public int downloadVersionDataBase(String url) throws Exception
	{
		

					int x = 0;
					URL myFileUrl = null;
					try {
						myFileUrl = new URL(url);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					try {
						HttpURLConnection conn = (HttpURLConnection) myFileUrl
								.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream myInput = conn.getInputStream();
						BufferedReader rd = new BufferedReader(
								new InputStreamReader(myInput), 4096);
						String line;
						StringBuilder sb = new StringBuilder();
						while ((line = rd.readLine()) != null) {
							sb.append(line);
						}
						x = Integer.valueOf(sb.toString());

						myInput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return x;
				
			
		
	}

	/**
	 * Returns true whenever an active network entry exists; whether it is actually connected is
	 * not checked.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Fetches the server's version number in the background and offers the update dialog if it is
	 * higher than the stored one.
	 */
	public class DownloadDatabaseVersion extends AsyncTask<String, Integer, Void> {
		Context c;
		String Url1, filename;
		int previousProgress = 0;

		public DownloadDatabaseVersion(Context c, String Url) {
			this.c = c;
			this.Url1 = Url;

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... Url) {
			try{
			URL myFileUrl = null;
			try {
				myFileUrl = new URL(Url1);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream myInput = conn.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						myInput), 4096);
				String line;
				StringBuilder sb = new StringBuilder();
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}
				myInput.close();
				// Parsed only after the whole body is read; if the fetch fails, downloadversion
				// keeps its previous value, which is 0 on a fresh activity.
				downloadversion = Integer.valueOf(sb.toString());

			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
			}catch(Exception ex){
				logError.getInstance().LogError(ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// For example, a server body of "3" with a stored value of 2 shows the dialog; with
			// nothing stored, the default 1 is used, so only versions of 2 and up show it.
			if (downloadversion > DBVersion.getInt("DBVersion", 1)) {
				customizeDialog.show();
				}
		}

	}

	/**
	 * Same fetch as DownloadDatabaseVersion, but the result is stored as the installed version
	 * instead of being compared.
	 */
	public class UpdateDatabaseVersion extends AsyncTask<String, Integer, Void> {
		Context c;
		String Url1, filename;
		int previousProgress = 0;

		public UpdateDatabaseVersion(Context c, String Url) {
			this.c = c;
			this.Url1 = Url;

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... Url) {
			try{
			URL myFileUrl = null;
			try {
				myFileUrl = new URL(Url1);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream myInput = conn.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						myInput), 4096);
				String line;
				StringBuilder sb = new StringBuilder();
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}
				myInput.close();
				downloadversion = Integer.valueOf(sb.toString());

			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
			}catch(Exception ex)
			{
				logError.getInstance().LogError(ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Stores whatever downloadversion holds when the task ends, with no check that this
			// fetch worked.
			SharedPreferences.Editor edit = DBVersion.edit();
			edit.putInt("DBVersion", downloadversion);
			edit.commit();
		}

	}

	/**
	 * Streams the remote file into DBpath + DBname and reports percentage progress to pdialog; the
	 * path is joined with no separator, so DBpath must end with one.
	 */
	public class DownloadTask1 extends AsyncTask<String, Integer, Void> {
		Context c;
		String Url1, filename,DBname,DBpath;
		int previousProgress = 0;
		// set when the download or the file write fails
		boolean failed = false;

		public DownloadTask1(Context c, String Url1,String DBpath,String DBname) {
			this.c = c;
			this.Url1 = Url1;
			this.DBname=DBname;
			this.DBpath=DBpath;
			
		}

		@Override
		protected void onPreExecute() {
			pdialog.show();
		}

		@SuppressWarnings("null")
		@Override
		protected Void doInBackground(String... Url) {
			try{
			URL myFileUrl = null;
			try {
				myFileUrl = new URL(Url1);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				// The progress math uses this value; it is -1 when the server sends no length.
				int fileLength = conn.getContentLength();

				InputStream myInput = conn.getInputStream();

				String outFileName = DBpath + DBname;
				OutputStream myOutput = new FileOutputStream(outFileName);

				// Copies in 1 KB chunks; total is a long so that total * 100 cannot overflow on
				// large files.
				byte[] buffer = new byte[1024];
				int length;
				long total = 0;
				while ((length = myInput.read(buffer)) > 0) {
					total += length;
					myOutput.write(buffer, 0, length);
					// A server that sends no length (-1) or 0 leaves the bar where it is.
					int progress = fileLength > 0 ? (int) ((total * 100) / fileLength) : 0;
					// Publishes only when the whole percent rises, so the dialog gets at most
					// about 100 updates; for example, 20,480 of 2,000,000 bytes gives 1.
					if (progress > previousProgress) {
						previousProgress = progress;
						publishProgress(progress);
					}
				}

				myOutput.flush();
				myOutput.close();
				myInput.close();
			} catch (IOException e) {
				e.printStackTrace();
				// An IOException leaves the streams open and sends the user to the failure toast
				// in onPostExecute.
				failed = true;
			}

			return null;
			}catch(Exception ex){
				logError.getInstance().LogError(ex);
				failed = true;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pdialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread whether the task failed or not; failed picks between the
			// failure and success messages.
			pdialog.dismiss();
			Toast.makeText(firstlist.this,
					getString(failed ? R.string.connection_not_available : R.string.updatesuccsess), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 
	 * @param url
	 *            url address
	 * @return true if the server answers with response code 200, false otherwise
	 */
	public boolean ping(String url) {
	 	try {
	       	
	 		// make a URL to a known source
    		URL url1 = new URL(url);

		    // open a connection to that source
		    HttpURLConnection urlConnect= (HttpURLConnection)url1.openConnection();
		    // The 500 ms limit covers only the connect; reading the response code has no timeout
		    // set here.
		    urlConnect.setConnectTimeout(500);
		    urlConnect.connect();
		    // Only code 200 counts as reachable; redirects and errors return false.
		    if(urlConnect.getResponseCode()==200){
		    Log.i("", "* ping  with ResponseCode: "+ urlConnect.getResponseCode());
		    return true;
		    }else {
		    	Log.i("", "* Connection is too slow with ResponseCode: "+ urlConnect.getResponseCode());
		        return false;
			}
		    }
	 		
    		catch (MalformedURLException e1) {
			Log.e("", "Erroe in URL to ping" +e1);
			return false;
		} catch (IOException e) {
			Log.e("", "Error in ping"+e);
			return false;
		}
	 	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed() runs first, then the dialog is dismissed so it does not outlive
		// the activity window.
		super.onBackPressed();
		if (customizeDialog.isShowing()) customizeDialog.dismiss();
		Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
		intent.putExtra(getString(R.string.product_id), 67);
		// Request code 100 makes onActivityResult call finish() when the comment screen returns.
		startActivityForResult(intent, 100);
		// Re-arms the one-time version check for the next time this activity is created.
		DBConnection.showDialog=true;
	}
	/**
	 * Dialog with no title bar that shows a title and message from the given strings; any
	 * inflation error is logged and the dialog is left partly set up.
	 */
	public class CustomizeDialog1 extends Dialog {
		Context c;


		public CustomizeDialog1(Context context, String Title,String Text) {
			super(context);
			try{		
					this.c = context;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.my_layout);
			
			TextView tv = (TextView) this.findViewById(R.id.test);
			TextView tvTitle = (TextView) this.findViewById(R.id.textView1);
			tvTitle.setText(Title);
			tv.setText(Text);
			// Dialog has no getAssets, so this resolves to the enclosing activity's assets.
			Typeface type = Typeface.createFromAsset(
					getAssets(), "fonts/BBadr.ttf");
			tv.setTypeface(type);}catch(Exception ex){
				logError.getInstance().LogError(ex);
			}
		}
	}
	 @Override
		protected void onStart() {
			super.onStart();
			// Paired with activityStop in onStop so the analytics session follows this activity
			// being visible.
			EasyTracker.getInstance(this).activityStart(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			EasyTracker.getInstance(this).activityStop(this);
		}
}
