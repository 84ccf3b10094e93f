/*
 * Sets up a full-screen search screen that keeps the display on. It sizes its search bar, list and
 * player controls by scaling sizes given for a 320x480 reference screen to the real display. It
 * then starts PlayerServiceforSearch with the display size, a header text and a creation counter,
 * and stops that service when the user presses back. Views are held in static fields, so once
 * onCreate has set them they can be reached without a reference to this activity.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import renraria.net.talavattebyan.adapter.listAdapter2;
import renraria.net.talavattebyan.util.TextEditor;

public class SearchPage extends Activity {

	private MediaPlayer mediaPlayer;
	Typeface typeface;
	int CategoryId = 0;
	int fontSize;

	boolean play = false;
	int TypeId = 1;
	static LinearLayout layout_gifView;

	private final Handler handler = new Handler();
	static EditText edt_search;
	static ImageView img_search;
	SharedPreferences isdownloading;
	/**
	 * Holds the current instance as the context for the play button's toast; each new instance
	 * overwrites it.
	 */
	static Context cc;
	ArrayList<String> Url = new ArrayList<String>();
	ArrayList<String> Url1 = new ArrayList<String>();
	LinearLayout linearlayout2, linearlayout3, l1;
	LinearLayout linearlayout5;
	LinearLayout gallerylist;
	ArrayList<ArrayList<String>> children = new ArrayList<ArrayList<String>>();
	static TextView tvv;
	static ListView lvv;
	static LinearLayout gif_layout;
	static GifView gifView;
	int maddah;
	String sound_title;
	static SeekBar seekBar;
	static ImageView buttonPlayStop;
	static TextView soundTitle;
	static TextView maghamtitle;
	static TextView txt_duration;
	listAdapter2 adapter2;
	File destinationFile;
	public static Activity act;
	LinearLayout l;
	int width, height;
	Intent playerService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.search_page);

		cc = this;
		gifView = (GifView) findViewById(R.id.gift_item);
		layout_gifView = (LinearLayout) findViewById(R.id.layout_contain_gifview);

		SharedPreferences prf_rotate = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor_rotate = prf_rotate.edit();
		// Counts how many times this screen has been created, including recreations such as after
		// rotation; the updated count is read back below and sent to the service.
		editor_rotate.putInt("rotate", prf_rotate.getInt("rotate", 0) + 1);
		editor_rotate.commit();

		isdownloading = PreferenceManager.getDefaultSharedPreferences(this);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth(); // deprecated
		height = display.getHeight();

		l = (LinearLayout) findViewById(R.id.linearLayout2);
		linearlayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		// Landscape (width strictly greater than height) gets 7-unit side margins and a 2.5 weight
		// on linearlayout3; a square display takes the portrait branch.
		if (width > height) {
			l = (LinearLayout) findViewById(R.id.linearLayout2);
			LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Example: on an 800 px wide landscape display, CastWith(7, 800) = 5600 / 320 = 17 px
			// side margins.
			containerParam.setMargins(CastWith(7, width),
					CastHeight(5, height), CastWith(7, width),
					CastHeight(5, height));
			l.setLayoutParams(containerParam);

			LinearLayout.LayoutParams containerParam2 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			containerParam2.weight = 2.5f;
			linearlayout3.setLayoutParams(containerParam2);
		} else {
			l = (LinearLayout) findViewById(R.id.linearLayout2);
			LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Portrait side margins differ: 16 units on the left and 15 on the right, which is 24
			// px and 22 px on a 480 px wide screen.
			containerParam.setMargins(CastWith(16, width),
					CastHeight(5, height), CastWith(15, width),
					CastHeight(5, height));
			l.setLayoutParams(containerParam);
		}

		img_search = (ImageView) findViewById(R.id.img_search);
		edt_search = (EditText) findViewById(R.id.edt_search);
		linearlayout5 = (LinearLayout) findViewById(R.id.LinearLayout05);
		LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, CastHeight(40, height));
		containerParam.setMargins(CastWith(15, width), CastHeight(5, height),
				CastWith(15, width), CastHeight(5, height));
		linearlayout5.setLayoutParams(containerParam);

		LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, CastHeight(35, height));
		Params.weight = 2f;
		edt_search.setLayoutParams(Params);

		LinearLayout.LayoutParams img_Params = new LinearLayout.LayoutParams(
				CastWith(30, width), CastHeight(30, height));
		img_Params.weight = 1f;
		img_search.setLayoutParams(img_Params);
		// The same text is shown as the header and sent to the service as the "maddahtext" extra.
		String maddahtext = "\u0645\u0648\u0631\u062f \u0639\u0644\u0627\u0642\u0647 \u0647\u0627";

		lvv = (ListView) findViewById(R.id.exp);

		mediaPlayer = new MediaPlayer();
		typeface = Typeface.createFromAsset(getAssets(),
				"fonts/BNazanin.ttf");
		txt_duration = (TextView) findViewById(R.id.txt_duration);

		buttonPlayStop = (ImageView) findViewById(R.id.ButtonPlayStop);
		seekBar = (SeekBar) findViewById(R.id.SeekBar01);
		buttonPlayStop
				.setLayoutParams(new RelativeLayout.LayoutParams(CastWith(30,
						width), CastHeight(30, height)));
		// The button only shows a toast here; this listener starts no playback.
		buttonPlayStop.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Toast.makeText(cc,
						"\u06cc\u06a9\u06cc \u0627\u0632 \u0635\u0648\u062a \u0647\u0627\u06cc \u062f\u0627\u0646\u0644\u0648\u062f \u0634\u062f\u0647 \u0631\u0627 \u0628\u0631\u0627\u06cc \u067e\u062e\u0634 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f",
						Toast.LENGTH_SHORT).show();

			}

		});

		maghamtitle = (TextView) findViewById(R.id.textView2);
		soundTitle = (TextView) findViewById(R.id.txt_title);

		maghamtitle.setText(TextEditor.getStringForReshape1(SearchPage.this,
				maddahtext));
		maghamtitle.setTypeface(typeface);
		soundTitle.setTypeface(typeface);

		SharedPreferences prf_fontSize = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The size is stored as a string, with "20" when unset; a non-numeric value makes parseInt
		// throw, and onCreate does not catch it.
		fontSize = Integer.parseInt(prf_fontSize.getString(
				getString(R.string.key_fontSize), "20"));

		maghamtitle.setTextSize(fontSize);
		// The sound title is drawn 5 units smaller than the header, so 15 with the default size.
		soundTitle.setTextSize(fontSize - 5);

		// Startup order matters: the service gets the measured size and the counter already
		// incremented above.
		playerService = new Intent(this, PlayerServiceforSearch.class);
		playerService.putExtra("width", width);
		playerService.putExtra("height", height);
		playerService.putExtra("maddahtext", maddahtext);
		playerService.putExtra("rotate", prf_rotate.getInt("rotate", 0));
		startService(playerService);

	}

	/**
	 * Scales a height given for a 480 px tall reference screen to the real height gheight; integer
	 * division truncates, so CastHeight(5, 800) = 4000 / 480 = 8.
	 */
	public int CastHeight(int height, int gheight) {
		return (height * gheight) / 480;
	}

	/**
	 * Scales a width given for a 320 px wide reference screen to the real width gwith; for
	 * example, CastWith(30, 720) = 21600 / 320 = 67.
	 */
	public int CastWith(int with, int gwith) {

		return (with * gwith) / 320;
	}

	public void hideSoftKeyboard() {
		// The window token comes from the focused view, so with nothing focused the method does
		// nothing.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player's native resources; the player is created unconditionally in onCreate.
		mediaPlayer.release();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The service is stopped only on back press, not in onDestroy, so leaving the screen any
		// other way leaves it running.
		stopService(playerService);
	}
}
