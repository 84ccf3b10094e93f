/*
 * Drives the favourites and search pages end to end on the shared catalogue. Stars on list rows
 * add or remove favourites. Both lists play files already in the downloads folder and fetch
 * missing ones from the StubServer. The search shows its busy view, a red highlight and its
 * toasts. Each row is checked to act on its own item after a removal, a filter or a finished
 * download.
 */
package renraria.net.talavattebyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import renraria.net.talavattebyan.db.DBConnection;

/** Favourites and the search. */
public class FavoriteSearchTest extends AppTest {

	/**
	 * Clicks the star in a freshly drawn row view, whose click listener does the adding or
	 * removing.
	 */
	private static void star(ListView list, int position) {
		list.getAdapter().getView(position, null, list).findViewById(R.id.img_favorite).performClick();
	}

	@Test
	public void starsAddFavouritesThatTheFavouritesPageShowsAndRemoves() throws Exception {
		ListView reciterList = (ListView) reciterPage().findViewById(R.id.exp);
		// Row 0 of the reciter page is item 12 and row 1 is item 11, so both of reciter 1's items
		// become favourites.
		star(reciterList, 0);
		star(reciterList, 1);

		firstlist menu = Robolectric.buildActivity(firstlist.class).setup().get();
		ListView entries = (ListView) menu.findViewById(R.id.listView1);
		// Menu entry 3 opens the favourites page; the tap uses the laid-out child, so the menu
		// must already be set up.
		entries.performItemClick(entries.getChildAt(3), 3, 3);
		FavoritePage page = Host.start(shadowOf(menu).getNextStartedActivity());
		startService(page);
		ListView list = (ListView) page.findViewById(R.id.exp);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("سوره حمد - توحید - قاری یک-سایت حرم", label(list, 0));
		assertEquals("توحید - قاری یک-سایت حرم", label(list, 1));

		downloads().mkdirs();
		File eleven = new File(downloads(), "11.mp3");
		File twelve = new File(downloads(), "12.mp3");
		Files.write(eleven.toPath(), "eleven".getBytes());
		Files.write(twelve.toPath(), "twelve".getBytes());
		// The first tap plays 11.mp3, so the next tap has a player to release.
		tap(list, 0);
		tapReleasesThePlayerBefore(list, 1, () -> PlayerServiceforFavorite.mediaPlayer);
		eleven.delete();

		// Unstarring row 0 removes item 11 and leaves item 12, whose file still exists; this is
		// why the row shows the finished icon.
		star(list, 0);
		assertEquals(1, list.getAdapter().getCount());
		ShadowLooper.idleMainLooper();
		assertEquals("از لیست مورد علاقه حذف شد", ShadowToast.getTextOfLatestToast());
		// The row left shows and downloads its own item, not the removed one's.
		assertEquals(R.drawable.downloadfinish, icon(list, 0));
		// Both files are served, so a download of the wrong item would also succeed; only the name
		// and bytes of twelve's file tell the two apart.
		twelve.delete();
		serve("media/11.mp3", "eleven".getBytes());
		serve("media/12.mp3", "twelve".getBytes());
		tap(list, 0);
		// The download counts as done once its entry has left DBConnection.downloadList and the
		// file is on disk.
		Host.await(() -> DBConnection.downloadList.isEmpty() && twelve.exists());
		assertEquals("twelve", new String(Files.readAllBytes(twelve.toPath())));
		restartKeepsOneReceiverAndStopLeavesNone();
	}

	private SearchPage search() throws Exception {
		catalogue();
		SearchPage page = Robolectric.buildActivity(SearchPage.class).setup().get();
		startService(page);
		return page;
	}

	private void searchFor(SearchPage page, String word) {
		((EditText) page.findViewById(R.id.edt_search)).setText(word);
		page.findViewById(R.id.img_search).performClick();
	}

	@Test
	public void searchListsTheMatchingItemsWithTheWordInRed() throws Exception {
		SearchPage page = search();
		searchFor(page, "قاری یک");
		// The busy view shows as soon as search is clicked and goes away when the background
		// search ends.
		View busy = page.findViewById(R.id.gift_item);
		assertEquals(View.VISIBLE, busy.getVisibility());
		Host.await(() -> busy.getVisibility() == View.GONE);
		ListView list = (ListView) page.findViewById(R.id.exp);
		assertEquals(2, list.getAdapter().getCount());
		// Search rows begin with the occasion title, unlike favourites and reciter rows.
		assertEquals("رمضان - سوره حمد - توحید - قاری یک-سایت حرم", label(list, 0));
		assertEquals("رمضان - توحید - قاری یک-سایت حرم", label(list, 1));

		Spanned shown = (Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item)).getText();
		ForegroundColorSpan red = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, red.getForegroundColor());
		assertEquals("قاری یک", shown.subSequence(shown.getSpanStart(red), shown.getSpanEnd(red)).toString());
	}

	@Test
	public void typingFiltersTheCurrentList() throws Exception {
		SearchPage page = search();
		searchFor(page, "سوره");
		ListView list = (ListView) page.findViewById(R.id.exp);
		// "سوره" matches items 11, 13 and 14. Changing the text afterwards, without clicking
		// search, narrows these results to item 13.
		Host.await(() -> list.getAdapter().getCount() == 3);
		((EditText) page.findViewById(R.id.edt_search)).setText("نور");
		Host.await(() -> list.getAdapter().getCount() == 1);
		assertTrue(label(list, 0).contains("سوره نور"));

		// The filtered row shows, downloads, plays and deletes its own item, not the first row's.
		downloads().mkdirs();
		File eleven = new File(downloads(), "11.mp3");
		// 11.mp3 must survive the delete on row 0, which is item 13 and has no file yet; that is
		// also why its icon is downloadable.
		Files.write(eleven.toPath(), "eleven".getBytes());
		assertEquals(R.drawable.downloadable, icon(list, 0));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		assertTrue(eleven.exists());
		serve("media/13.mp3", "thirteen".getBytes());
		tap(list, 0);
		File file = new File(downloads(), "13.mp3");
		Host.await(() -> DBConnection.downloadList.isEmpty() && file.exists());
		assertEquals(R.drawable.downloadfinish, icon(list, 0));
		// After the download the row keeps its title, and its star adds its own item.
		assertTrue(label(list, 0).contains("سوره نور"));
		// Starring after the download shows the row still points at item 13, which the favourites
		// page lists at the end.
		star(list, 0);
		tapReleasesThePlayerBefore(list, 0, () -> PlayerServiceforSearch.mediaPlayer);
		// The title bar names the item that started playing.
		assertTrue(((TextView) page.findViewById(R.id.txt_title)).getText().toString().contains("سوره نور"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		assertFalse(file.exists());

		FavoritePage favourites = Robolectric.buildActivity(FavoritePage.class).setup().get();
		startService(favourites);
		ListView starred = (ListView) favourites.findViewById(R.id.exp);
		assertEquals(1, starred.getAdapter().getCount());
		assertEquals("سوره نور - نماز - قاری دو-سایت حرم", label(starred, 0));
	}

	@Test
	public void anEmptyWordAndAWordWithNoMatchGiveTheirToasts() throws Exception {
		SearchPage page = search();
		searchFor(page, "");
		// The toast is posted to the main looper, which must run before the toast can be read.
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.txt_enter_word), ShadowToast.getTextOfLatestToast());

		searchFor(page, "ناموجود");
		// The no-result toast follows the background search, so the test waits for it.
		Host.await(() -> app.getString(R.string.txt_no_result).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) page.findViewById(R.id.exp)).getAdapter().getCount());
	}
}
