/*
 * Shows each item as one TextView row from R.layout.listitem, using only the text before its first
 * comma, reshaped by TextEditor.getStringForReshape1, in the BNazanin asset font at the size
 * stored in default preferences. setSelectedPosition stores which row to highlight and redraws the
 * list, and getSelectedPosition reports that row only after getView has drawn at least one row.
 */
package renraria.net.talavattebyan.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.pritevo.logApi.logError;

import renraria.net.talavattebyan.R;
import renraria.net.talavattebyan.util.TextEditor;

public class listAdapter extends ArrayAdapter {
	/**
	 * Starts at 0, so the first row is drawn highlighted until setSelectedPosition is called.
	 */
	private int selectedPos = 0;
	/**
	 * Set by getView; until any row is drawn, getSelectedPosition returns -1.
	 */
	boolean positionSeen = false;
	Context con;

	public listAdapter(Context context, int textViewResourceId,
			@SuppressWarnings("rawtypes") List objects) {
		super(context, textViewResourceId, objects);
		con = context;
	}

	public listAdapter(Context context, int textViewResourceId,
			String[] objects) {
		super(context, textViewResourceId, objects);
		con = context;
	}

	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();

	}

	public int getSelectedPosition() {
		if (!positionSeen) {
			return -1;
		} else {
			return selectedPos;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SharedPreferences prf_fontSize = PreferenceManager
				.getDefaultSharedPreferences(con);
		// The size is stored as a string; with no saved value it is 20.
		int fontSize = Integer.parseInt(prf_fontSize.getString(
				con.getString(R.string.key_fontSize), "20"));
		View v = convertView;

		try {

			if (position >= 0) {
				positionSeen = true;
			}
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.listitem, null);
			}
			TextView label = (TextView) v.findViewById(R.id.item);
			label.setBackgroundResource(R.layout.listselector);
			label.setPadding(0, 0, 0, 0);
			Typeface typeface = Typeface.createFromAsset(con.getAssets(),
					"fonts/BNazanin.ttf");
			label.setTypeface(typeface);
			label.setTextSize(fontSize);
			if (selectedPos == position) {
				label.setBackgroundResource(R.drawable.listitemfocus);
				label.setPadding(0, 0, 0, 0);
				label.setTextColor(Color.rgb(102, 21, 12));
			} else {
				label.setTextColor(Color.rgb(0, 175, 20));
			}

			String temp = getItem(position).toString();
			String delims = "[,]";
			// The regex [,] splits on commas, so "Title,more" shows "Title". An item made only of
			// commas splits to an empty array, and the indexing throws.
			String[] tokens = temp.split(delims);
			label.setText(TextEditor.getStringForReshape1(con, tokens[0]));

		} catch (Exception ex) {
			// Any failure is logged and the view is still returned, possibly with its text or
			// styling not updated.
			logError.getInstance().LogError(ex);
		}

		return v;
	}

}
