/*
 * Sets up the favourites screen. It reads the font-size preference and the screen size, scales the
 * margins and play button to the screen, and shows a fixed title in an asset font. It then starts
 * PlayerServiceforFavorite with the screen size, the title and a count of how often this screen
 * has been created. The context and several views are kept in static fields shared by all
 * instances of the class. The service is stopped on back.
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

public class FavoritePage extends Activity {

	static Context cc;
	static TextView tvv, txt_duration;
	static ImageView buttonPlayStop;
	private MediaPlayer mediaPlayer;
	static SeekBar seekBar;
	boolean play = false;
	File destinationFile;
	static ListView lvv;
	ArrayList<ArrayList<String>> children = new ArrayList<ArrayList<String>>();
	private final Handler handler = new Handler();
	LinearLayout l, l1;
	int width, height, TypeId = 1, CategoryId = 0;
	static TextView maghamtitle, soundTitle;
	Typeface typeface;
	int fontSize;
	int maddah;
	ArrayList<String> Url = new ArrayList<String>();
	ArrayList<String> Url1 = new ArrayList<String>();
	SharedPreferences isdownloading;
	listAdapter2 adapter2;
	String sound_title;
	Intent playerService;
	LinearLayout gallerylist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.maddahtab);
			cc = this;
			SharedPreferences prf_rotate = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor_rotate = prf_rotate.edit();
			// This counts every creation of the activity in the default preferences, including
			// recreation after a rotation. The new value is read back below and passed to the
			// service as the rotate extra.
			int rotate = prf_rotate.getInt("rotate", 0) + 1;
			editor_rotate.putInt("rotate", rotate);
			editor_rotate.commit();
			isdownloading = PreferenceManager
					.getDefaultSharedPreferences(FavoritePage.this);
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
			SharedPreferences prf_fontSize = PreferenceManager
					.getDefaultSharedPreferences(FavoritePage.this);
			String fontPref = prf_fontSize.getString(
					getString(R.string.key_fontSize), "20");
			// The font size is stored as a string with a default of "20". A non-numeric value
			// makes parseInt throw, which skips the rest of the setup and is only logged.
			fontSize = Integer.parseInt(fontPref);

			final String maddahtext = "مورد علاقه ها";
			lvv = (ListView) findViewById(R.id.exp);
			mediaPlayer = new MediaPlayer();
			// Landscape (width greater than height) gets side margins of 7 base units and weight
			// 1.1. Portrait gets 15 units and weight 1.4, or 1.55 when the font size is exactly
			// 15. On a 720x1280 portrait screen the side margin is 15*720/320 = 33 px and the top
			// and bottom margin is 5*1280/480 = 13 px.
			if (width > height) {
				l = (LinearLayout) findViewById(R.id.linearLayout2);
				LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				l2.setMargins(CastWith(7, width), // left margin
						CastHeight(5, height), // top margin
						CastWith(7, width), // right margin
						CastHeight(5, height)); // bottom margin
				l2.weight = (float) 1.1;
				l.setLayoutParams(l2);
			} else {
				l = (LinearLayout) findViewById(R.id.linearLayout2);
				LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				l2.setMargins(CastWith(15, width), // left margin
						CastHeight(5, height), // top margin
						CastWith(15, width), // right margin
						CastHeight(5, height)); // bottom margin
				if (fontSize != 15)
					l2.weight = (float) 1.4;
				else
					l2.weight = (float) 1.55;
				l.setLayoutParams(l2);
			}

			typeface = Typeface.createFromAsset(getAssets(),
					"fonts/BNazanin.ttf");

			txt_duration = (TextView) findViewById(R.id.txt_duration);
			l = (LinearLayout) findViewById(R.id.linearLayout2);
			l1 = (LinearLayout) findViewById(R.id.linearLayout1);
			buttonPlayStop = (ImageView) findViewById(R.id.ButtonPlayStop);
			seekBar = (SeekBar) findViewById(R.id.SeekBar01);
			buttonPlayStop.setLayoutParams(new RelativeLayout.LayoutParams(
					CastWith(30, width), CastHeight(30, height)));
			// This button only shows a toast asking the user to pick a downloaded sound; it does
			// not start playback itself.
			buttonPlayStop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(
							cc,
							"یکی از صوت های دانلود شده را برای پخش انتخاب کنید",
							Toast.LENGTH_SHORT).show();

				}

			});
			maghamtitle = (TextView) findViewById(R.id.textView2);
			soundTitle = (TextView) findViewById(R.id.txt_title);
			maghamtitle.setText(TextEditor
					.getStringForReshape1(FavoritePage.this, maddahtext));
			maghamtitle.setTypeface(typeface);
			soundTitle.setTypeface(typeface);

			maghamtitle.setTextSize(fontSize);
			soundTitle.setTextSize(fontSize - 5);

			// The extras give the service the screen size, the page title and the creation count.
			playerService = new Intent(FavoritePage.this,
					PlayerServiceforFavorite.class);
			playerService.putExtra("width", width);
			playerService.putExtra("height", height);
			playerService.putExtra("maddahtext", maddahtext);
			playerService.putExtra("rotate", prf_rotate.getInt("rotate", 0));
			startService(playerService);
		} catch (Exception e) {
			logError.getInstance().LogError(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null)
			mediaPlayer.release();
	}

	/**
	 * Scales a size given for a base screen 480 pixels tall to the real height gheight. Integer
	 * division rounds down, so 30 on an 800-tall screen gives 30*800/480 = 50.
	 */
	public int CastHeight(int height, int gheight) {
		return ((height * gheight) / 480);
	}

	/**
	 * Does the same scaling for widths against a base 320 pixels wide; for example, 30 on a
	 * 480-wide screen gives 45.
	 */
	public int CastWith(int with, int gwith) {
		return ((with * gwith) / 320);
	}

	/**
	 * The service is stopped only here; leaving the screen any other way does not stop it.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		super.onBackPressed();
		try {

			stopService(playerService);
		} catch (Exception e) {
			logError.getInstance().LogError(e);
		}

	}
}
