/*
 * Shows a no-title, screen-on page for one item named in the intent and hands playback to
 * PlayerServiceforTabMasom. onCreate opens the Media_Category table, scales the layout from screen
 * size and font-size preference through CastWith and CastHeight, and wires an arrow that collapses
 * or expands the content area. It then resolves a category id through getTypeId and starts the
 * service with that id, the item id and text, a language id, the screen size and the "rotate"
 * creation count. onBackPressed stops the service, and onDestroy releases the player and closes
 * the database.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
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

public class TabMasom extends Activity {
	private MediaPlayer mediaPlayer;
	boolean play = false;
	listAdapter2 adapter2;
	private final Handler handler = new Handler();
	/**
	 * Static like the other widget fields here, so package code can reach these views; each
	 * onCreate replaces them with the latest activity's views.
	 */
	static Gallery g;
	static ImageView img_arrow;
	Intent playerService;
	static TextView txt_duration;
	static SeekBar seekBar;
	int masom;
	String sound_title;
	// Dimentions of Screen
	int width, height;
	static TextView soundTitle;
	File destinationFile;
	static ListView lvv;
	TextView tvv;
	int TypeId = 1;
	int CategoryId = 0;
	ArrayList<String> Url = new ArrayList<String>();
	ArrayList<String> Url1 = new ArrayList<String>();
	Typeface typeface;
	static TextView masom_maddah_title;
	static ImageView buttonPlayStop;

	static Context cc;
	LinearLayout contentLayout;
	int fontSize;
	SharedPreferences isdownloading;
	DBclass CategoryDB;
	String masomtext,maddah_title;
	int langId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any exception, such as missing extras or a failing database open, is logged and ends
		// setup early, leaving later fields null.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			SharedPreferences prf_fontSize = PreferenceManager.getDefaultSharedPreferences(this);
			// Read first because the portrait weight below depends on it; a non-numeric stored
			// value makes parseInt throw into the catch.
			fontSize = Integer.parseInt(prf_fontSize.getString(getString(R.string.key_fontSize), "20"));
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			setContentView(R.layout.monasebattab);
			
			SharedPreferences prf_rotate = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor_rotate = prf_rotate.edit();
			// Committed synchronously, so the value read for the service extra already includes
			// this increment.
			editor_rotate.putInt("rotate", (prf_rotate.getInt("rotate", 0) + 1));
			editor_rotate.commit();
			 
			// The database stays open for getTypeId and is closed in onDestroy.
			this.CategoryDB = new DBclass(this, "/data/data/renraria.net.talavattebyan/databases/", "new.db", true, "Media_Category");
			this.CategoryDB.openDataBase();
			cc = this;
			isdownloading = PreferenceManager.getDefaultSharedPreferences(this);

			// Get the width and Heigth of the display screen
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();

			// Get the Values From intent
			Bundle result = getIntent().getExtras();
			masom = result.getInt("masomId");
			masomtext = result.getString("masom");

			// Initialize Controls
			mediaPlayer = new MediaPlayer();

			txt_duration = (TextView) findViewById(R.id.txt_duration);
			buttonPlayStop = (ImageView) findViewById(R.id.ButtonPlayStop);
			img_arrow = (ImageView) findViewById(R.id.img_arrow);
			seekBar = (SeekBar) findViewById(R.id.SeekBar01);
			g = (Gallery) findViewById(R.id.gallery1);
			typeface = Typeface.createFromAsset(getAssets(), "fonts/BNazanin.ttf");

			contentLayout = (LinearLayout) findViewById(R.id.linearLayout2);

			// Landscape weight is 1.0; portrait weight is 1.55 only for font size 15, else 1.4. An
			// 800x480 landscape screen gets side margins CastWith(7, 800) = 17 and top and bottom
			// CastHeight(5, 480) = 5.
			if (width > height) {
				contentLayout = (LinearLayout) findViewById(R.id.linearLayout2);
				LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				contentParams.setMargins(CastWith(7, width), CastHeight(5, height), CastWith(7, width), CastHeight(5, height));
				contentParams.weight = (float) 1.0;
				contentLayout.setLayoutParams(contentParams);
			}

			else {
				contentLayout = (LinearLayout) findViewById(R.id.linearLayout2);
				LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				contentParams.setMargins(CastWith(15, width), CastHeight(5, height), CastWith(15, width), CastHeight(5, height));
				if (fontSize != 15)
					contentParams.weight = (float) 1.4;
				else
					contentParams.weight = (float) 1.55;
				
				contentLayout.setLayoutParams(contentParams);
			}
			soundTitle = (TextView) findViewById(R.id.txt_title);
			soundTitle.setTypeface(typeface);
			soundTitle.setTextSize(fontSize-5);

			lvv = (ListView) findViewById(R.id.listView1);
			// Same id as the buttonPlayStop field, so both refer to one view; a tap only shows a
			// fixed message.
			ImageView ButtonPlayStop = (ImageView) findViewById(R.id.ButtonPlayStop);
			ButtonPlayStop.setLayoutParams(new RelativeLayout.LayoutParams(CastWith(30, width), CastHeight(30, height)));
			ButtonPlayStop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Toast.makeText(TabMasom.cc,
							"یکی از صوت های دانلود شده را برای پخش انتخاب کنید",
							Toast.LENGTH_SHORT).show();

				}
			});
			// The arrow is vertically centred and left-aligned with a scaled left margin, e.g.
			// CastWith(40, 480) = 60 on a 480-wide screen.
			RelativeLayout.LayoutParams arrow_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					CastHeight(50, height));
			arrow_param.addRule(RelativeLayout.CENTER_VERTICAL);
			arrow_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			arrow_param.setMargins(CastWith(40, width), 0, 0, 0);
			img_arrow.setLayoutParams(arrow_param);
			// Toggles the content area and flips the arrow icon
			img_arrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// GONE rather than INVISIBLE, so the collapsed content gives its space back;
					// arrowdown marks collapsed, arrowup expanded.
					if (contentLayout.getVisibility() == View.VISIBLE) {
						img_arrow.setImageResource(R.drawable.arrowdown);
						contentLayout.setVisibility(View.GONE);
						
					} else {
						contentLayout.setVisibility(View.VISIBLE);
						img_arrow.setImageResource(R.drawable.arrowup);
					}

				}
			});
			masom_maddah_title = (TextView) findViewById(R.id.textView2);
			masom_maddah_title.setText(TextEditor.getStringForReshape1(this, masomtext));
			masom_maddah_title.setTypeface(typeface);

			// Setting Title text size
			masom_maddah_title.setTextSize(fontSize);

			// getTypeId returns 0 when no category title matches the talavat string, and that 0 is
			// passed on as CategoryId.
			langId = 1;
			CategoryId = getTypeId(this.getString(R.string.talavat));

			playerService = new Intent(this, PlayerServiceforTabMasom.class);

			playerService.putExtra("masom", masom);
			playerService.putExtra("CategoryId", CategoryId);
			playerService.putExtra("langId", langId);
			playerService.putExtra("width", width);
			playerService.putExtra("height", height);
			playerService.putExtra("masomtext", masomtext);
			playerService.putExtra("rotate", prf_rotate.getInt("rotate", 0));

			startService(playerService);

		} catch (Exception ex) {
			logError.getInstance().LogError(ex);
		}
	}

	// This Function Converts Height of visual Elements Of Screen to New Defnied
	// Height

	public int CastHeight(int height, int gheight) {

		// Truncating scale from a 480-high design: CastHeight(50, 800) = 40000 / 480 = 83.
		int intheightratio = 480;
		int result = height * gheight / intheightratio;
		return result;

	}

	// This Function Converts Width of visual Elements Of Screen to New Defnied
	// Height
	public int CastWith(int with, int gwith) {

		// Width counterpart: CastWith(30, 480) = 14400 / 320 = 45.
		int intwithratio = 320;
		int result = with * gwith / intwithratio;
		return result;

	}

	// Returns the Id of the category with the given title, or 0 if none
	int getTypeId(String marsieh) throws Exception {

		// Fetches only Id for rows whose Title equals the given text. With several matches the
		// loop keeps the last row's Id, and with none id stays 0; the cursor is closed before
		// returning.
		Cursor crsr = this.CategoryDB.Select("Title='" + marsieh + "'",
				new String[] { "Id" });
		int id = 0;

		while (crsr.moveToNext()) {
			id = crsr.getInt(0);
		}
		crsr.close();
		return id;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both null checks cover an onCreate that failed before these objects were set.
		if (mediaPlayer != null)
			mediaPlayer.release();
		if (CategoryDB != null)
			CategoryDB.close();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {

		// The activity finishes first, then the service is stopped; failures are only logged.
		super.onBackPressed();
		try {
			this.stopService(playerService);
		} catch (Exception ex) {
			logError.getInstance().LogError(ex);
		}
	}
}
