/*
 * Covers app start-up and the main menu: the daily alarm set when the app is created, the splash's
 * one-second delay, the ten menu entries and the screens they open, the extras for the about and
 * comment screens, and the catalogue update against version files served by the StubServer. The
 * stored catalogue version under DBVersion is read with a default of 1, so a served version above
 * it counts as newer.
 */
package renraria.net.talavattebyan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import net.pritevo.aboutapi.AboutActivity;
import net.pritevo.commentapi.CommentActivity;
import net.pritevo.updateappapi.AuthenticationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import renraria.net.talavattebyan.db.FavoriteDBclass;

/** Launch, the main menu and what it opens: the catalogue update, about and exit. */
public class MenuTest extends AppTest {

	private firstlist menu() throws Exception {
		return Robolectric.buildActivity(firstlist.class).setup().get();
	}

	/**
	 * Taps the laid-out child row, unlike AppTest.tap, which draws a new row from the adapter.
	 */
	private void tap(firstlist menu, int position) {
		ListView list = (ListView) menu.findViewById(R.id.listView1);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void launchSetsTheDailyAlarmAndOpensTheMenuAfterOneSecond() throws Exception {
		// The alarm was scheduled when the Application was created, before any activity is built
		// here.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// 86400000 ms is 24 hours, and the alarm's intent starts AuthenticationService with
		// product id 67.
		assertEquals(86400000, alarm.getIntervalMs());
		Intent check = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AuthenticationService.class.getName(), check.getComponent().getClassName());
		assertEquals("67", check.getStringExtra(app.getString(R.string.bndl_product_id)));
		assertNotNull(FavoriteDBclass.getInstatnce());

		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Nothing has started at 900 ms; the next 100 ms bring the total to one second, and the
		// menu opens.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(firstlist.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuShowsTheTenEntriesAndEachOpensItsScreen() throws Exception {
		firstlist menu = menu();
		String[] names = app.getResources().getStringArray(R.array.fehrest);
		ListView list = (ListView) menu.findViewById(R.id.listView1);
		assertEquals(10, list.getAdapter().getCount());
		for (int i = 0; i < 10; i++)
			assertEquals(names[i], label(list, i));

		// The index order follows the menu. Entry 5, the update, starts no screen and is skipped;
		// entry 9, exit, is tested separately.
		Class<?>[] screens = { masom.class, maddahlist.class, TabBestMarasi.class, FavoritePage.class, SearchPage.class, null,
				Setting.class, HelpActivity.class, AboutActivity.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] == null)
				continue;
			tap(menu, i);
			Intent opened = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
		}
	}

	@Test
	public void aboutGetsTheProductIdAndVersionCode() throws Exception {
		firstlist menu = menu();
		tap(menu, 8);
		Intent about = shadowOf(menu).getNextStartedActivity();
		assertEquals("67", about.getStringExtra(app.getString(R.string.product_id)));
		assertEquals("1", about.getStringExtra(app.getString(R.string.version_code)));
		Host.start(about);
	}

	@Test
	public void exitOpensTheCommentScreenWhoseReturnClosesTheMenu() throws Exception {
		firstlist menu = menu();
		tap(menu, 9);
		// Exit starts the comment screen for a result, and getting a result back with code 0 and
		// no data finishes the menu.
		Intent comment = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(67, comment.getIntExtra(app.getString(R.string.product_id), 0));
		Host.start(comment).finish();
		shadowOf(menu).receiveResult(comment, 0, null);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void aNewerCatalogueVersionShowsTheUpdateDialogOnce() throws Exception {
		// A served version of 3 is above the stored 1, so the first menu shows the update dialog.
		serve("MDATA/App/Android/Update/Telavat.txt", "3".getBytes());
		menu();
		Host.await(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// With the dialog record cleared, a second menu with the same served version shows no
		// dialog, so the update is offered only once.
		ShadowDialog.reset();
		menu();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theStoredVersionShowsNoUpdateDialog() throws Exception {
		serve("MDATA/App/Android/Update/Telavat.txt", "1".getBytes());
		menu();
		// The sleep lets the background version check finish before the looper runs, so any dialog
		// would already be posted.
		Thread.sleep(300);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void updateDownloadsTheCatalogueThatTheListsThenRead() throws Exception {
		catalogue();
		// The update file is a copy of the current catalogue with subject 1 renamed, served as
		// version 2.
		File update = new File(server, "MDATA/App/Android/Update/Telavat.trg");
		update.getParentFile().mkdirs();
		Files.copy(app.getDatabasePath("new.db").toPath(), update.toPath());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(update.getPath(), null, 0);
		db.execSQL("UPDATE Media_About SET Title = ? WHERE Id = 1", new Object[] { "معاد" });
		db.close();
		serve("MDATA/App/Android/Update/Telavat.txt", "2".getBytes());

		firstlist menu = menu();
		// Entry 5 starts the update, which shows a progress dialog until the download ends.
		tap(menu, 5);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Host.await(() -> app.getString(R.string.updatesuccsess).equals(ShadowToast.getTextOfLatestToast()));
		// A successful update stores the served version under DBVersion, and the subject list then
		// reads the renamed subject.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("DBVersion", 1));

		masom subjects = Robolectric.buildActivity(masom.class).setup().get();
		assertEquals("معاد (3)", label((ListView) subjects.findViewById(R.id.listView1), 1));
	}

	@Test
	public void anUpdateWhoseDownloadFailsShowsNoSuccess() throws Exception {
		// Only the version file is served, so fetching Telavat.trg fails; the progress dialog
		// closes and the connection toast appears instead of success.
		serve("MDATA/App/Android/Update/Telavat.txt", "2".getBytes());
		firstlist menu = menu();
		tap(menu, 5);
		Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateOfflineOnlyShowsTheToast() throws Exception {
		catalogue();
		offline();
		firstlist menu = menu();
		tap(menu, 5);
		// With no active network the update stops at the toast: the four Media rows stay, and no
		// dialog is left showing.
		assertEquals("اتصال اینترنت خود را فعال کنید", ShadowToast.getTextOfLatestToast());
		Cursor rows = SQLiteDatabase.openDatabase(app.getDatabasePath("new.db").getPath(), null, 0)
				.rawQuery("SELECT Id FROM Media", null);
		assertEquals(4, rows.getCount());
		assertFalse(ShadowDialog.getLatestDialog() instanceof Dialog && ShadowDialog.getLatestDialog().isShowing());
	}
}
