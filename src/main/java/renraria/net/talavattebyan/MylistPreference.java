/*
 * A list preference whose only change to the standard look is colour. When its row is bound, the
 * title text turns black and the summary turns green (RGB 0, 204, 102).
 */
package renraria.net.talavattebyan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import net.pritevo.logApi.logError;

public class MylistPreference extends ListPreference {

	// items shown in the list
	CharSequence[] entries;
	// values of the items
	CharSequence[] entryValues;
	// objects to read and write sharedpreferences
	SharedPreferences.Editor editor;
	SharedPreferences prefs;
	private LayoutInflater mInflater;
	ArrayList<RadioButton> rButtonList;
	String key;
	Context mContext;

	/**
	 * The constructor taking an AttributeSet lets the class be declared in preference XML. It also
	 * opens the default shared preferences and an editor on them.
	 */
	public MylistPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		rButtonList = new ArrayList<RadioButton>();
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = prefs.edit();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// If the row layout has no title or summary view, findViewById returns null. The exception
		// that follows is only logged.
		try {
			final TextView titleView = (TextView) view
					.findViewById(android.R.id.title);
			titleView.setTextColor(Color.BLACK);
			final TextView summeryView = (TextView) view
					.findViewById(android.R.id.summary);
			summeryView.setTextColor(Color.rgb(0, 204, 102));

		} catch (Exception e) {
			logError.getInstance().LogError(e);
		}

	}

}
