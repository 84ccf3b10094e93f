/*
 * Shows a no-title, screen-on page for one item passed in through the intent and hands playback to
 * PlayerServiceforTabMaddah. onCreate sizes the content area from the screen dimensions and the
 * font-size preference, using CastWith and CastHeight to map sizes designed for a 320 by 480
 * screen onto the real one. It counts each creation in the shared "rotate" preference, then starts
 * the service with that count, the item id and text, and the screen size as extras. onBackPressed
 * stops that service, and onDestroy releases the local MediaPlayer.
 */
package renraria.net.talavattebyan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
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
import renraria.net.talavattebyan.util.TextEditor;

public class TabMaddah extends Activity {
	private MediaPlayer mediaPlayer;
	Intent playerService;
	boolean play = false;
	listAdapter2 adapter2;
	ArrayList<ArrayList<String>> children = new ArrayList<ArrayList<String>>();
	private final Handler handler = new Handler();
	LinearLayout gallerylist;
	/**
	 * Static, like the other widget fields and cc, so package code can reach these views without
	 * an instance; each onCreate overwrites them with the newest activity's views.
	 */
	static TextView txt_duration;
	static SeekBar seekBar;
	int maddah;
	static TextView tvv;
	String sound_title;
	// Dimentions of Screen
	int width, height;
	static TextView soundTitle;
	File destinationFile;
	static ListView lvv;
	int TypeId = 1;
	int CategoryId = 0;

	ArrayList<String> Url = new ArrayList<String>();
	ArrayList<String> Url1 = new ArrayList<String>();
	Typeface typeface;
	static TextView maghamtitle;
	static ImageView buttonPlayStop;
	static Context cc;
	LinearLayout contentLayout, controlLayout;
	int fontSize;
	LinearLayout linearlayout2;

	SharedPreferences isdownloading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first exception ends setup: it is logged and the rest of onCreate is skipped,
		// leaving later fields null. Examples are a missing extras bundle at result.getInt or a
		// non-numeric font-size preference.
		try {
			// Must come before setContentView, since a window feature cannot be requested once
			// content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.maddahtab);
			cc = this;
			SharedPreferences prf_rotate = PreferenceManager.getDefaultSharedPreferences(cc);
			SharedPreferences.Editor editor_rotate = prf_rotate.edit();
			// Counts every onCreate; commit writes synchronously, so the getInt passed to the
			// service below returns this new count.
			editor_rotate.putInt("rotate", (prf_rotate.getInt("rotate", 0) + 1));
			editor_rotate.commit();
			isdownloading = PreferenceManager.getDefaultSharedPreferences(this);

			// Get the width and Heigth of the display screen
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();

			// Get the Values From intent
			Bundle result = getIntent().getExtras();
			maddah = result.getInt("maddahId");
			String maddahtext = result.getString("maddah");

			// Initialize Controls
			lvv = (ListView) findViewById(R.id.exp);

			// Font size is needed below to choose the layout weight
			SharedPreferences prf_fontSize = PreferenceManager.getDefaultSharedPreferences(cc);
			fontSize = Integer.parseInt(prf_fontSize.getString(getString(R.string.key_fontSize), "20"));

			mediaPlayer = new MediaPlayer();
			// Landscape uses side margins of 7 width units and weight 1.1. Portrait uses 15 units,
			// with weight 1.55 only when the font size is exactly 15, else 1.4. On a 480x800
			// portrait screen the sides get CastWith(15, 480) = 22 and the top and bottom get
			// CastHeight(5, 800) = 8.
			if (width > height) {
				linearlayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
				LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				contentParams.setMargins(CastWith(7, width), CastHeight(5, height), CastWith(7, width), CastHeight(5, height));
				contentParams.weight = (float) 1.1;
				linearlayout2.setLayoutParams(contentParams);
			}

			else {

				linearlayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
				LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				contentParams.setMargins(CastWith(15, width), CastHeight(5, height), CastWith(15, width), CastHeight(5, height));
				if (fontSize != 15)
					contentParams.weight = (float) 1.4;
				else
					contentParams.weight = (float) 1.55;
				linearlayout2.setLayoutParams(contentParams);
			}
			typeface = Typeface.createFromAsset(getAssets(), "fonts/BNazanin.ttf");
			txt_duration = (TextView) findViewById(R.id.txt_duration);
			contentLayout = (LinearLayout) findViewById(R.id.linearLayout2);
			controlLayout = (LinearLayout) findViewById(R.id.linearLayout1);
			buttonPlayStop = (ImageView) findViewById(R.id.ButtonPlayStop);
			seekBar = (SeekBar) findViewById(R.id.SeekBar01);
			// Thirty by thirty design units, e.g. 45x50 pixels on a 480x800 screen.
			buttonPlayStop.setLayoutParams(new RelativeLayout.LayoutParams(CastWith(30, width), CastHeight(30, height)));
			buttonPlayStop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The button starts nothing itself; a tap only shows a fixed message.
					Toast.makeText(TabMaddah.cc,
							"یکی از صوت های دانلود شده را برای پخش انتخاب کنید",
							Toast.LENGTH_SHORT).show();

				}
			});
			maghamtitle = (TextView) findViewById(R.id.textView2);
			soundTitle = (TextView) findViewById(R.id.txt_title);

			maghamtitle.setText(TextEditor.getStringForReshape1(this, maddahtext));
			maghamtitle.setTypeface(typeface);
			soundTitle.setTypeface(typeface);

			// Setting Title text size
			maghamtitle.setTextSize(fontSize);
			soundTitle.setTextSize(fontSize - 5);

			// A new service intent and a startService call happen on every creation.
			playerService = new Intent(this, PlayerServiceforTabMaddah.class);

			playerService.putExtra("maddah", maddah);
			playerService.putExtra("width", width);
			playerService.putExtra("height", height);
			playerService.putExtra("maddahtext", maddahtext);
			playerService.putExtra("rotate", prf_rotate.getInt("rotate", 0));

			startService(playerService);

		} catch (Exception ex) {
			logError.getInstance().LogError(ex);

		}
	}

	// This Function Converts Height of visual Elements Of Screen to New Defnied
	// Height

	public int CastHeight(int height, int gheight) {

		// Scales a size drawn for a 480-high design to the real height gheight, truncating:
		// CastHeight(5, 800) = 4000 / 480 = 8. Multiplying first keeps precision until the single
		// division.
		int intheightratio = 480;
		int result = height * gheight / intheightratio;
		return result;

	}

	// This Function Converts Width of visual Elements Of Screen to New Defnied
	// Height
	public int CastWith(int with, int gwith) {

		// Same against a 320-wide design: CastWith(15, 480) = 7200 / 320 = 22, the .5 dropped.
		int intwithratio = 320;
		int result = with * gwith / intwithratio;
		return result;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onCreate that failed before the player was created.
		if (mediaPlayer != null)
			mediaPlayer.release();
	}

	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {

		// super finishes the activity first, then the service is stopped; any exception from that
		// is only logged.
		super.onBackPressed();
		try {
			this.stopService(playerService);
		} catch (Exception ex) {
			logError.getInstance().LogError(ex);
		}
	}

}
