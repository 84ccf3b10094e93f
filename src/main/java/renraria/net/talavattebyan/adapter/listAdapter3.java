/*
 * Each row shows the part of the item before its first comma, reshaped by TextEditor, in the
 * BNazanin asset font at the stored font size. The selected row gets the focus background and dark
 * red text, and other rows get olive text. setSelectedPosition stores a row and redraws, and
 * getSelectedPosition gives -1 until getView has drawn any row.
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

import java.util.ArrayList;
import java.util.List;

import net.pritevo.logApi.logError;

import renraria.net.talavattebyan.R;
import renraria.net.talavattebyan.util.TextEditor;

/**
 * Like listAdapter, but appends extraTexts.get(position) in parentheses after each title.
 * extraTexts needs an entry for every item position; without extraTexts the title is shown alone.
 */
public class listAdapter3 extends ArrayAdapter {
	/**
	 * Starts at 0, so the first row is highlighted until another is chosen.
	 */
	private int selectedPos = 0;
	boolean positionSeen = false;
	Context con;
	ArrayList<String> extraTexts;

	public listAdapter3(Context context, int textViewResourceId,
			@SuppressWarnings("rawtypes") List objects) {
		super(context, textViewResourceId, objects);
		con = context;
		// With no extra texts, getView shows the title alone.
		this.extraTexts = null;
	}

	public listAdapter3(Context context, int textViewResourceId,
			@SuppressWarnings("rawtypes") List objects,
			ArrayList<String> extratexts) {
		super(context, textViewResourceId, objects);
		con = context;
		// Held by reference and read by row position, so it must stay aligned with the items.
		this.extraTexts = extratexts;
	}

	public listAdapter3(Context context, int textViewResourceId,
			String[] objects, ArrayList<String> extratexts) {
		super(context, textViewResourceId, objects);
		con = context;
		this.extraTexts = extratexts;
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
		if (position >= 0) {
			positionSeen = true;
		}
		// Inflation runs outside the try block, so a failure here leaves getView instead of being
		// logged.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem, null);
		}

		try {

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
				label.setTextColor(Color.rgb(90, 120, 0));
			}

			String temp = getItem(position).toString();
			String delims = "[,]";
			String[] tokens = temp.split(delims);

			// For example, the item "Ali,x" with extra text "12" shows "Ali (12)". A missing extra
			// entry throws, the error is logged, and a recycled row keeps its old text.
			label.setText(TextEditor.getStringForReshape1(con,
					extraTexts == null ? tokens[0] : tokens[0] + " (" + extraTexts.get(position) + ")"));

		} catch (Exception ex) {
			logError.getInstance().LogError(ex);
		}

		return v;
	}

}
