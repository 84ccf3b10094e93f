/*
 * Builds the app's preference screen from R.xml.setting, with labels reshaped through TextEditor
 * and ArabicUtilities. It keeps list summaries in step with their stored values. The activity
 * registers itself as a preference change listener in onResume and unregisters in onPause, so
 * summaries update only while the screen is shown. Changing the Farsi-support option restarts the
 * activity so init redraws every label in the new mode.
 */
package renraria.net.talavattebyan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.widget.TextView;

import net.pritevo.logApi.logError;

import renraria.net.talavattebyan.util.ArabicUtilities;
import renraria.net.talavattebyan.util.TextEditor;

@SuppressLint("NewApi")
public class Setting extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	SharedPreferences shr_fontSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting1);

		TextView titleta = (TextView) findViewById(R.id.textView1);
		Typeface typeface = Typeface
				.createFromAsset(getAssets(), "fonts/BNazanin.ttf");
		titleta.setTypeface(typeface);

		// A failure while building the preferences is logged rather than thrown, so the screen can
		// stay open with only part of its preferences set up.
		try {
			init();
		} catch (Exception e) {
			logError.getInstance().LogError(e);
		}
	}

	// run once
	private void init() throws Exception {

		// With readAgain false, defaults from the XML are written only if defaults have not been
		// applied before, so values the user already chose are kept.
		PreferenceManager.setDefaultValues(this, R.xml.setting, false);

		addPreferencesFromResource(R.xml.setting);

		getListView().setBackgroundColor(Color.WHITE);

		// PreferenceCategory
		PreferenceCategory aboutfont = (PreferenceCategory) findPreference("aboutfont");
		aboutfont
				.setTitle(TextEditor.getStringForReshape1(Setting.this,
						"\u0645\u062f\u06cc\u0631\u06cc\u062a \u0642\u0644\u0645"));

		// Farsisupport
		Preference prf_farsi_support = findPreference(getString(R.string.key_fasriSupport));
		ListPreference etp_farsi_support = (ListPreference) prf_farsi_support;
		if (prf_farsi_support.getKey().equals(
				getString(R.string.key_fasriSupport))) {
			// The two entries are the same sample sentence, once as stored and once reshaped, so
			// the list lets the user compare how each form renders.
			String str[] = new String[2];
			str[0] = getString(R.string.txt_this_text_is_correct);
			str[1] = ArabicUtilities.reshape(getString(R.string.txt_this_text_is_correct));

			etp_farsi_support.setEntries(str);
		}

		// FontSize
		Preference prf_fontSize = findPreference(getString(R.string.key_fontSize));
		ListPreference etp_fontSize = (ListPreference) prf_fontSize;
		// The summary shows the label of the current choice; if the stored value matches no entry,
		// getEntry returns null, and the resulting exception is caught and logged in onCreate.
		if (prf_fontSize.getKey().equals(getString(R.string.key_fontSize)))
			prf_fontSize
					.setSummary(TextEditor.getStringForReshape1(Setting.this, etp_fontSize
							.getEntry().toString()));

	}

	@Override
	protected void onPause() {
		// The listener is removed before super.onPause, so no summary updates run while the screen
		// is hidden.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

	}

	@SuppressLint("NewApi")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			Preference pref = findPreference(key);
			ListPreference etp;
			CheckBoxPreference chk;
			if (pref instanceof CheckBoxPreference) {
				chk = (CheckBoxPreference) pref;
				// A checkbox's summary switches between the active and not-active strings to match
				// its new state.
				if (chk.isChecked())
					pref.setSummary(TextEditor.getStringForReshape(Setting.this,
							R.string.txt_active));
				else
					pref.setSummary(TextEditor.getStringForReshape(Setting.this,
							R.string.txt_notactive));

			} else if (pref instanceof ListPreference) {

				etp = (ListPreference) pref;
				if (pref.getKey().equals(getString(R.string.key_fontSize))) {
					pref.setSummary(TextEditor.getStringForReshape1(Setting.this, etp
							.getEntry().toString()));
				} else if (pref.getKey().equals(
						getString(R.string.key_fasriSupport))) {
					// Restart the screen so the new Farsi support mode takes effect
					finish();
					// The screen restarts by finishing this instance and starting a fresh one;
					// overridePendingTransition(0, 0) suppresses the switch animation.
					Intent intent = new Intent();
					intent.setClass(Setting.this, Setting.class);

					overridePendingTransition(0, 0);

					startActivity(intent);
				}

			}
		} catch (Exception e) {
			logError.getInstance().LogError(e);
		}
	}

}
