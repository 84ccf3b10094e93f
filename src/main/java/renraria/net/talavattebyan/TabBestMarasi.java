/*
 * Sets up a full-screen, screen-on tab that shows a header, a list and player controls, sized by
 * scaling 320x480 reference sizes to the display. It reads the font size first, because both the
 * title size and the portrait layout weight depend on it. It also increments the shared "rotate"
 * counter and opens the local database to look up a category Id by title. It then starts
 * PlayerServiceforTabBestMarasi with that Id and the layout data, and stops it on back press. Any
 * failure in onCreate is logged, which can leave later fields such as dBclass or playerService
 * null.
 */
package renraria.net.talavattebyan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import net.pritevo.logApi.logError;

import renraria.net.talavattebyan.adapter.listAdapter2;
import renraria.net.talavattebyan.db.DBclass;
import renraria.net.talavattebyan.util.TextEditor;

public class TabBestMarasi extends Activity {

	private MediaPlayer mediaPlayer;
	Typeface typeface;
	int CategoryId = 0;
	int fontSize;
	DBclass dBclass;
	boolean play = false;
	int TypeId = 1;

	private final Handler handler = new Handler();

	SharedPreferences isdownloading, rotate;
	static Context cc;
	ArrayList<String> Url = new ArrayList<String>();
	ArrayList<String> Url1 = new ArrayList<String>();

	LinearLayout linearlayout2;
	LinearLayout l;
	static ListView lvv;
	String maddah_title;
	static TextView monasebat_maddah_title;
	int langId = 0;
	String sound_title;
	public static SeekBar seekBar;
	public static ImageView buttonPlayStop;
	static TextView soundTitle;
	static TextView txt_duration;
	listAdapter2 adapter2;
	File destinationFile;
	int width, height;

	Intent playerService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			SharedPreferences prf_fontSize = PreferenceManager
					.getDefaultSharedPreferences(this);
			fontSize = Integer.parseInt(prf_fontSize.getString(
					getString(R.string.key_fontSize), "20"));

			// Must come before setContentView; Android throws if a window feature is requested
			// after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			setContentView(R.layout.maddahtab);

			SharedPreferences prf_rotate = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor_rotate = prf_rotate.edit();
			// This is the same preference counter SearchPage increments, so the value sent to the
			// service counts creations of both screens.
			editor_rotate.putInt("rotate", prf_rotate.getInt("rotate", 0) + 1);
			editor_rotate.commit();

			// Opens new.db under the app's databases directory; onDestroy closes it.
			dBclass = new DBclass(this, "/data/data/"
					+ "renraria.net.talavattebyan" + "/databases/", "new.db",
					true, "Media_Category");
			dBclass.openDataBase();
			cc = this;
			isdownloading = PreferenceManager
					.getDefaultSharedPreferences(this);
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth(); // deprecated
			height = display.getHeight();
			// In landscape the list container gets 7-unit side margins and weight 1.1.
			if (width > height) {
				linearlayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
				LinearLayout.LayoutParams cont_Params = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				cont_Params.setMargins(CastWith(7, width),
						CastHeight(5, height), CastWith(7, width),
						CastHeight(5, height));
				cont_Params.weight = 1.1f;
				linearlayout2.setLayoutParams(cont_Params);
			} else {
				linearlayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
				LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				containerParam.setMargins(CastWith(15, width),
						CastHeight(5, height), CastWith(15, width),
						CastHeight(5, height));
				// In portrait the weight is 1.55 when the font size is exactly 15 and 1.4
				// otherwise, including the default of 20.
				if (fontSize != 15) {
					containerParam.weight = 1.4f;
				} else
					containerParam.weight = 1.55f;
				linearlayout2.setLayoutParams(containerParam);
			}

			txt_duration = (TextView) findViewById(R.id.txt_duration);
			mediaPlayer = new MediaPlayer();
			buttonPlayStop = (ImageView) findViewById(R.id.ButtonPlayStop);
			seekBar = (SeekBar) findViewById(R.id.SeekBar01);
			typeface = Typeface.createFromAsset(getAssets(),
					"fonts/BNazanin.ttf");

			soundTitle = (TextView) findViewById(R.id.txt_title);
			soundTitle.setTypeface(typeface);
			soundTitle.setTextSize(fontSize - 5);

			l = (LinearLayout) findViewById(R.id.linearLayout2);
			lvv = (ListView) findViewById(R.id.exp);

			buttonPlayStop = (ImageView) findViewById(R.id.ButtonPlayStop);
			buttonPlayStop
					.setLayoutParams(new RelativeLayout.LayoutParams(CastWith(
							30, width), CastHeight(30, height)));
			buttonPlayStop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(cc,
							"\u06cc\u06a9\u06cc \u0627\u0632 \u0635\u0648\u062a \u0647\u0627\u06cc \u062f\u0627\u0646\u0644\u0648\u062f \u0634\u062f\u0647 \u0631\u0627 \u0628\u0631\u0627\u06cc \u067e\u062e\u0634 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f",
							Toast.LENGTH_SHORT).show();
				}
			});

			monasebat_maddah_title = (TextView) findViewById(R.id.textView2);
			monasebat_maddah_title
					.setText(TextEditor.getStringForReshape1(TabBestMarasi.this,
							getString(R.string.txt_best_marasi)));
			monasebat_maddah_title.setTypeface(typeface);

			// Stays 0 when no Media_Category row has this title or when the lookup fails.
			CategoryId = getTypeId(getString(R.string.talavat));

			playerService = new Intent(this,
					PlayerServiceforTabBestMarasi.class);

			playerService.putExtra("CategoryId", CategoryId);
			// langId is never changed in this class, so the service always receives 0.
			playerService.putExtra("langId", langId);
			playerService.putExtra("width", width);
			playerService.putExtra("height", height);
			playerService.putExtra("rotate", prf_rotate.getInt("rotate", 0));
			startService(playerService);

		} catch (Exception e) {
			logError.getInstance().LogError(e);
		}

	}

	/**
	 * Returns the Id of the last row whose Title equals the given text, or 0 if none matches or
	 * the query fails. Each single quote is doubled, so a title such as ab'c is sent as 'ab''c'.
	 * String.valueOf turns a null argument into the text "null" rather than throwing.
	 */
	int getTypeId(String marsieh) {
		int id = 0;
		try {
			// Escape quotes so the title is read as a plain SQL literal
			String escapedTitle = String.valueOf(marsieh).replace("'", "''");
			Cursor crsr = dBclass.Select1("Media_Category", "Title='" + escapedTitle
					+ "'", new String[] { "Id" });

			while (crsr.moveToNext()) {
				id = crsr.getInt(0);
			}
			crsr.close();
		} catch (Exception e) {
			logError.getInstance().LogError(e);
		}
		return id;
	}

	/**
	 * Scales a height for a 480 px reference screen; CastHeight(30, 800) = 24000 / 480 = 50.
	 */
	public int CastHeight(int height, int gheight) {
		return (height * gheight) / 480;
	}

	/**
	 * Scales a width for a 320 px reference screen; CastWith(30, 480) = 14400 / 320 = 45.
	 */
	public int CastWith(int with, int gwith) {
		return (with * gwith) / 320;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks cover an onCreate that failed before these fields were assigned.
		if (mediaPlayer != null)
			mediaPlayer.release();
		if (dBclass != null)
			dBclass.close();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			// Wrapped in try because onCreate may have failed before playerService was built; any
			// failure is only logged.
			stopService(playerService);
		} catch (Exception e) {
			logError.getInstance().LogError(e);
		}
	}

}
