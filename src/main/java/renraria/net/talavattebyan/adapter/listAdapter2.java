/*
 * Draws each audio row and keeps its favorite state in the MyFavorite table through
 * FavoriteDBclass. getView maps the shown position to an index with getIndex and reads the file
 * name from Url and the id from Ids at that index. It then picks a download icon from files on
 * external storage and the names in DBConnection.list, and wires the star image to
 * addOrRemoveFavorite. The adapter's items, Url and Ids are parallel lists held by reference.
 * Removing a favorite from the favorites view shrinks all three together, while refill replaces
 * only the items.
 */
package renraria.net.talavattebyan.adapter;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.pritevo.logApi.logError;

import renraria.net.talavattebyan.R;
import renraria.net.talavattebyan.db.DBConnection;
import renraria.net.talavattebyan.db.FavoriteDBclass;
import renraria.net.talavattebyan.db.MyFavoriteTable;
import renraria.net.talavattebyan.firstlist;
import renraria.net.talavattebyan.util.TextEditor;

/**
 * Row for an audio item: the title up to its first comma with the search word in red, a
 * download-state icon and a favorite toggle. urls and Ids are read at the row's position in
 * objects, so each needs at least as many entries.
 */
public class listAdapter2 extends ArrayAdapter {
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPos = 0;
	/**
	 * Set by getView; until any row is drawn, getSelectedPosition returns -1.
	 */
	boolean positionSeen = false;
	File destinationFile;
	ArrayList<String> Url = new ArrayList<String>();
	ArrayList<String> Ids = new ArrayList<String>();
	Context con;
	FavoriteDBclass dBclass;
	/**
	 * When true, toggling a row's star also removes that row from the items, Ids and Url.
	 */
	boolean fromfavorite;
	/**
	 * Marked in red inside each title; if it is null, indexOf throws and the row's text is not
	 * set.
	 */
	String word;
	SharedPreferences isdownloading;
	int screenWidth;
	int screenHeight;
	/**
	 * The same List object given to super, so changes made through it change the adapter's own
	 * items.
	 */
	List obLists1;

	public listAdapter2(Context context, int textViewResourceId, List objects,
			ArrayList<String> urls, int w, int h, ArrayList<String> Ids,
			boolean fromfavorite, String word) {
		super(context, textViewResourceId, objects);
		con = context;
		dBclass = FavoriteDBclass.getInstatnce();
		this.Ids = Ids;
		this.word = word;
		this.Url = urls;
		this.fromfavorite = fromfavorite;
		this.screenWidth = w;
		obLists1 = objects;
		this.screenHeight = h;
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
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {

		SharedPreferences prf_fontSize = PreferenceManager
				.getDefaultSharedPreferences(con);
		// Titles here are drawn 5 units smaller than the stored size, so 15 with the default 20.
		int fontSize = Integer.parseInt(prf_fontSize.getString(
				con.getString(R.string.key_fontSize), "20"));
		View v = convertView;

		try {
			isdownloading = PreferenceManager.getDefaultSharedPreferences(con);

			if (position >= 0) {
				positionSeen = true;
			}
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.listitem2, null);
			}
			// A fresh holder on each call gives the click listener this row's own star image. It
			// is not stored on the view.
			final ViewHolder holder = new ViewHolder();

			LinearLayout layout = (LinearLayout) v
					.findViewById(R.id.AbsoluteLayout01);
			LinearLayout l_asli = (LinearLayout) v.findViewById(R.id.lnr_asli);
			TextView label = (TextView) v.findViewById(R.id.item);
			ImageView im = (ImageView) v.findViewById(R.id.imageView1);
			holder.img_favor = (ImageView) v.findViewById(R.id.img_favorite);
			// Sizes are given for a 320x480 screen and scaled. At 480x800 the 40-unit download
			// icon becomes 60x66 and the 30-unit star becomes 45x50.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					CastWith(40, screenWidth), CastHeight(40, screenHeight));
			im.setLayoutParams(p);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
					CastWith(30, screenWidth), CastHeight(30, screenHeight));
			holder.img_favor.setLayoutParams(p1);
			l_asli.setBackgroundResource(R.layout.listselector);
			l_asli.setPadding(0, 0, 0, 0);
			Typeface typeface = Typeface.createFromAsset(con.getAssets(),
					"fonts/BNazanin.ttf");
			label.setTypeface(typeface);
			label.setTextSize(fontSize - 5);
			if (selectedPos == position) {
				l_asli.setBackgroundResource(R.drawable.listitemfocus);
				l_asli.setPadding(0, 0, 0, 0);
				label.setTextColor(Color.rgb(102, 21, 12));
			} else {
				label.setTextColor(Color.rgb(0, 153, 255));
			}

			// Every lookup in Url and Ids uses index, not position, so it stays right while a
			// filter is active.
			final int index = getIndex(position);
			String Name = Url.get(index);
			File fi;
			// When the folder_name_all directory exists, an .amr copy there is checked first.
			// Otherwise only the file named Name in folder_name is checked.
			if (new File(firstlist.getExternalPath, con
					.getString(R.string.folder_name_all)).exists()) {
				destinationFile = new File(firstlist.getExternalPath, "/"
						+ con.getString(R.string.folder_name_all) + "/"
						+ Name.replace(".mp3", ".amr"));

				boolean exist = false;
				// A name found in DBConnection.list gives the downloading icon, whether or not the
				// file exists.
				for (int i = 0; i < DBConnection.list.size(); i++) {

					if (DBConnection.list.get(i).equals(
							Name.replace(".mp3", ".amr"))) {
						exist = true;
						break;
					}
				}

				// With no .amr copy, the check falls back to the file named Name in folder_name,
				// the same as the branch below.
				if (!destinationFile.exists()) {

					fi = new File(Environment.getExternalStorageDirectory(),
							con.getString(R.string.folder_name));
					boolean success = fi.exists();

					// The folder is created when first needed. If mkdir fails, no icon is set, so
					// a recycled row keeps its previous one.
					if (!fi.exists())
						success = fi.mkdir();

					if (success) {

						destinationFile = new File(
								Environment.getExternalStorageDirectory(),
								"/" + con.getString(R.string.folder_name)
										+ "/" + Name);
						boolean exist1 = false;
						for (int i = 0; i < DBConnection.list.size(); i++) {

							if (DBConnection.list.get(i).equals(Name)) {
								exist1 = true;
								break;
							}
						}
						if (!destinationFile.exists()) {

							if (!exist1) {

								im.setImageResource(R.drawable.downloadable);
							} else {
								im.setImageResource(R.drawable.downloading);
							}
						} else {

							if (!exist1) {
								im.setImageResource(R.drawable.downloadfinish);
							} else {
								im.setImageResource(R.drawable.downloading);
							}
						}

					}

				} else {

					if (!exist) {
						im.setImageResource(R.drawable.downloadfinish);
					} else {
						im.setImageResource(R.drawable.downloading);
					}
				}

			} else {
				fi = new File(Environment.getExternalStorageDirectory(),
						con.getString(R.string.folder_name));
				boolean success = fi.exists();

				if (!fi.exists())
					success = fi.mkdir();

				if (success) {

					destinationFile = new File(
							Environment.getExternalStorageDirectory(), "/"
									+ con.getString(R.string.folder_name)
									+ "/" + Name);
					boolean exist = false;
					for (int i = 0; i < DBConnection.list.size(); i++) {

						if (DBConnection.list.get(i).equals(Name)) {
							exist = true;
							break;
						}
					}
					if (!destinationFile.exists()) {

						if (!exist) {

							im.setImageResource(R.drawable.downloadable);
						} else {
							im.setImageResource(R.drawable.downloading);
						}
					} else {

						if (!exist) {
							im.setImageResource(R.drawable.downloadfinish);
						} else {
							im.setImageResource(R.drawable.downloading);
						}
					}

				}

			}
			// The star is set from the stored state each time the row is drawn.
			if (IsExistInFavorite(Ids.get(index))) {
				holder.img_favor.setImageResource(R.drawable.favorite);
			} else {
				holder.img_favor.setImageResource(R.drawable.favorite_not);
			}
			holder.img_favor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// From the favorites view, the toggled row is also removed from the item
						// list, Ids and Url, and the page's service is told to rebuild its links.
						// position is the value captured when this row was drawn.
						if (fromfavorite) {

							addOrRemoveFavorite(Ids.get(index), holder);
							obLists1.remove(position);
							Ids.remove(position);
							Url.remove(position);
							con.sendBroadcast(new Intent(con.getString(R.string.setAdapter)));

							notifyDataSetChanged();

						} else {
							addOrRemoveFavorite(Ids.get(index), holder);
						}
					} catch (Exception ex) {
						logError.getInstance().LogError(ex);
					}
				}
			});

			// Only the text before the first comma is shown. For example, "Title,more" gives
			// "Title".
			String temp = getItem(position).toString();
			String delims = "[,]";
			String[] tokens = temp.split(delims);
			// Check if pattern found
			if (tokens[0].indexOf(word) >= 0) {

				// Each occurrence of word, taken as plain text, is wrapped in red font tags. For
				// example, "ab" turns "xaby" into "x<font color='red'>ab</font>y". This branch
				// skips the reshaping used below.
				tokens[0] = tokens[0].replace(word, "<font color='red'>"
						+ word + "</font>");

				label.setText(Html.fromHtml(tokens[0]));
			} else {
				label.setText(TextEditor.getStringForReshape1(con, tokens[0]));
			}

		} catch (Exception ex) {
			// Any failure, such as a missing Url or Ids entry, is logged and the partly updated
			// view is still returned.
			logError.getInstance().LogError(ex);
		}

		return v;
	}

	/**
	 * The shown row's position in objects, Url and Ids: a filtered list shows fewer rows, at other
	 * positions, so the row's text is looked up there.
	 */
	public int getIndex(int position) {
		// With 5 items and a filter showing 2, position 1 maps to where that row's text first
		// appears in obLists1. Duplicate texts all map to their first occurrence.
		return getCount() == obLists1.size() ? position : obLists1.indexOf(getItem(position));
	}

	/**
	 * Returns true when at least one MyFavorite row has this id. The id is quoted by
	 * sqlEscapeString inside the where clause, and the cursor is closed before returning.
	 */
	private boolean IsExistInFavorite(String Id) throws Exception {

		Cursor cursor = dBclass.SelectByTable(
				con.getString(R.string.MyFavorite_table), MyFavoriteTable.ID
						+ "=" + DatabaseUtils.sqlEscapeString(Id),
				new String[] { MyFavoriteTable.ID });
		boolean found = cursor.moveToNext();
		cursor.close();
		return found;

	}

	/**
	 * Replaces the items only. Url and Ids are left unchanged, so the new items must line up with
	 * them by index.
	 */
	public void refill(List<String> objects) throws Exception {
		// copy first, in case the caller passes the adapter's own list
		ArrayList<String> items = new ArrayList<String>(objects);
		obLists1.clear();
		obLists1.addAll(items);
		notifyDataSetChanged();

	}

	/**
	 * Scales a width given for a 320-unit-wide screen to gwith, with integer division truncating.
	 * For example, 40 at a width of 720 gives 90.
	 */
	public int CastWith(int with, int gwith) {
		return (with * gwith) / 320;
	}

	/**
	 * Scales a height given for a 480-unit-high screen; 30 at a height of 1280 gives 80.
	 */
	public int CastHeight(int height, int gheight) {
		return (height * gheight) / 480;
	}

	/**
	 * Deletes the id's row if it is present and inserts it otherwise, then shows a toast and sets
	 * the star to match. Database errors propagate to the click handler, which logs them.
	 */
	private void addOrRemoveFavorite(String id, ViewHolder holder)
			throws Exception {

		if (IsExistInFavorite(id)) {

			dBclass.Delete(con.getString(R.string.MyFavorite_table), null,
					MyFavoriteTable.ID + "=" + DatabaseUtils.sqlEscapeString(id));
			Toast.makeText(con, "از لیست مورد علاقه حذف شد",
					Toast.LENGTH_LONG).show();
			holder.img_favor.setImageResource(R.drawable.favorite_not);

		} else {
			ContentValues cv = new ContentValues();
			cv.put(MyFavoriteTable.ID, id);
			dBclass.InsertValues(con.getString(R.string.MyFavorite_table), cv);
			Toast.makeText(con, "به لیست مورد علاقه اضافه شد",
					Toast.LENGTH_LONG).show();
			holder.img_favor.setImageResource(R.drawable.favorite);
		}

	}

	public static class ViewHolder {
		public TextView txt_titl;
		public ImageView img_download, img_favor;
	}

}
