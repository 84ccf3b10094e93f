/*
 * Checks, on the shared catalogue, the subject list, a subject's page, the reciter grid, a
 * reciter's page and the most downloaded list. It covers which rows show, in what order and with
 * what counts, what each tap opens or plays, and that each page's service keeps a single refresh
 * receiver. Downloads come from the StubServer and land in the downloads folder.
 */
package renraria.net.talavattebyan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import renraria.net.talavattebyan.db.DBConnection;

/** The subject and reciter lists and their pages, and the most downloaded. */
public class ListsTest extends AppTest {

	@Test
	public void subjectsListTheShownRowsWithCountsAndOpenTheirPage() throws Exception {
		catalogue();
		masom subjects = Robolectric.buildActivity(masom.class).setup().get();
		ListView list = (ListView) subjects.findViewById(R.id.listView1);
		// Only the three subjects flagged -1 are listed, and each shows its stored count in
		// brackets.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("قیامت (0)", label(list, 0));
		assertEquals("توحید (3)", label(list, 1));
		assertEquals("نماز (1)", label(list, 2));

		// Row 1 is subject 1, so its id and title go out as the masomId and masom extras.
		tap(list, 1);
		Intent page = shadowOf(subjects).getNextStartedActivity();
		assertEquals(TabMasom.class.getName(), page.getComponent().getClassName());
		assertEquals(1, page.getIntExtra("masomId", 0));
		assertEquals("توحید", page.getStringExtra("masom"));
	}

	private TabMasom subjectPage() throws Exception {
		catalogue();
		Intent intent = new Intent(app, TabMasom.class).putExtra("masomId", 1).putExtra("masom", "توحید");
		TabMasom page = Robolectric.buildActivity(TabMasom.class, intent).setup().get();
		startService(page);
		return page;
	}

	@Test
	public void subjectPageShowsItsRecitersAndTheChosenOnesItems() throws Exception {
		TabMasom page = subjectPage();
		Gallery gallery = (Gallery) page.findViewById(R.id.gallery1);
		ListView list = (ListView) page.findViewById(R.id.listView1);
		TextView title = (TextView) page.findViewById(R.id.textView2);
		// Subject 1 has items 11, 12 and 14 from reciters 1 and 2, so the gallery holds two
		// reciters, and the first starts chosen with its two items.
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals("توحید-قاری یک-(2)", title.getText().toString());
		assertEquals("سوره حمد - توحید-سایت حرم", list.getAdapter().getItem(1));

		// Choosing reciter 2 leaves only item 14, and the heading count drops to 1.
		tap(gallery, 1);
		assertEquals("توحید-قاری دو-(1)", title.getText().toString());
		assertEquals("سوره یس - توحید-سایت حرم", list.getAdapter().getItem(0));

		ImageView arrow = (ImageView) page.findViewById(R.id.img_arrow);
		// The arrow hides or shows the panel and swaps its own picture; two clicks restore both.
		arrow.performClick();
		assertEquals(View.GONE, page.findViewById(R.id.linearLayout2).getVisibility());
		assertEquals(R.drawable.arrowdown, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		arrow.performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout2).getVisibility());
		restartKeepsOneReceiverAndStopLeavesNone();
	}

	@Test
	public void subjectPageRowDownloadsItsOwnMedia() throws Exception {
		serve("media/11.mp3", "eleven".getBytes());
		serve("media/12.mp3", "twelve".getBytes());
		TabMasom page = subjectPage();
		ListView list = (ListView) page.findViewById(R.id.listView1);
		// Row 0 is item 12, so the fetched file must be 12.mp3 holding the six served bytes.
		tap(list, 0);
		File file = new File(downloads(), "12.mp3");
		Host.await(() -> file.length() == 6 && DBConnection.downloadList.isEmpty());
		assertEquals("twelve", new String(Files.readAllBytes(file.toPath())));

		// A second tap on a row whose file now exists plays it, which gives the next step a player
		// to release.
		tap(list, 0);
		Files.write(new File(downloads(), "11.mp3").toPath(), "eleven".getBytes());
		tapReleasesThePlayerBefore(list, 1, () -> PlayerServiceforTabMasom.mediaPlayer);
	}

	@Test
	public void recitersShowTheShownRowsWithPictureAndCountAndOpenTheirPage() throws Exception {
		catalogue();
		// Last in the table, first in the grid: the most items.
		row("Media_Owner", 4, "قاری چهار", "چهار", -1, "play", 3);
		maddahlist reciters = Robolectric.buildActivity(maddahlist.class).setup().get();
		GridView grid = (GridView) reciters.findViewById(R.id.GridView03);
		// The three cells are reciters 4, 1 and 2, with hidden reciter 3 left out; cell 2 has an
		// empty picture name and gets nopic.
		assertEquals(3, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(2, null, grid);
		assertEquals("قاری دو (2)", ((TextView) cell.findViewById(R.id.textView1)).getText().toString());
		assertEquals(R.drawable.nopic,
				shadowOf(((ImageView) cell.findViewById(R.id.ImageView01)).getDrawable()).getCreatedFromResId());

		grid.performItemClick(cell, 2, 2);
		Intent page = shadowOf(reciters).getNextStartedActivity();
		assertEquals(TabMaddah.class.getName(), page.getComponent().getClassName());
		assertEquals(2, page.getIntExtra("maddahId", 0));
		assertEquals("قاری دو", page.getStringExtra("maddah"));

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		page = shadowOf(reciters).getNextStartedActivity();
		assertEquals(4, page.getIntExtra("maddahId", 0));
		// The picture name "play" reaches the page as a drawable resource id.
		assertEquals(R.drawable.play, page.getIntExtra("pic", 0));
	}

	@Test
	public void reciterPageShowsTheItemsWithTheCountInItsHeading() throws Exception {
		TabMaddah page = reciterPage();
		ListView list = (ListView) page.findViewById(R.id.exp);
		assertEquals("قاری یک-(2)", ((TextView) page.findViewById(R.id.textView2)).getText().toString());
		// Item 12's title of -1 is drawn as nothing before the site.
		assertEquals("-سایت حرم", label(list, 0));
		assertEquals("سوره حمد-سایت حرم", label(list, 1));
		restartKeepsOneReceiverAndStopLeavesNone();
	}

	@Test
	public void mostDownloadedListsItemsWithDownloadsHighestFirstAndKeepsThemAfterARefresh() throws Exception {
		catalogue();
		TabBestMarasi page = Robolectric.buildActivity(TabBestMarasi.class).setup().get();
		startService(page);
		ListView list = (ListView) page.findViewById(R.id.exp);
		// Only items with downloads show, most first: item 13 with 9, then item 11 with 7.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("سوره نور -قاری دو-سایت حرم (9)", label(list, 0));
		assertEquals("سوره حمد -قاری یک-سایت حرم (7)", label(list, 1));

		// The refresh broadcast rebuilds the list, which must still hold the same rows afterwards.
		app.sendBroadcast(new Intent(app.getString(R.string.setAdapter)));
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("سوره نور -قاری دو-سایت حرم (9)", label(list, 0));

		downloads().mkdirs();
		Files.write(new File(downloads(), "13.mp3").toPath(), "thirteen".getBytes());
		Files.write(new File(downloads(), "11.mp3").toPath(), "eleven".getBytes());
		tap(list, 0);
		tapReleasesThePlayerBefore(list, 1, () -> PlayerServiceforTabBestMarasi.mediaPlayer);
		restartKeepsOneReceiverAndStopLeavesNone();
	}
}
