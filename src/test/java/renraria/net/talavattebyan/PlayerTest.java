/*
 * Tests the reciter page's list of items: downloading, cancelling, playing and deleting one, with
 * row 1 standing for item 11 and its file 11.mp3. Each test first opens the page through AppTest's
 * helpers and keeps the page and its ListView in fields that tap and icon read. Downloads run off
 * the main thread, so tests poll until DBConnection.downloadList is empty before checking the
 * file, the notification with id 11 and the row's icon. Server answers that a test needs, served
 * files or a custom handler, are set up before the tap that starts the request.
 */
package renraria.net.talavattebyan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import renraria.net.talavattebyan.db.DBConnection;

/** Download, cancel, play and delete, on the reciter page's list. */
public class PlayerTest extends AppTest {
	/**
	 * Null until open() runs; every test calls open(), directly or through play(), before any tap
	 * or icon call.
	 */
	private TabMaddah page;
	private ListView list;

	private void open() throws Exception {
		page = reciterPage();
		list = (ListView) page.findViewById(R.id.exp);
	}

	/** Plays item 11 from the app's folder, as after its download. */
	private void play() throws Exception {
		open();
		downloads().mkdirs();
		// Writing the file after open() and before the tap makes the tap play the item, as
		// tapOnADownloadedItemPlaysIt checks, instead of downloading it.
		Files.write(new File(downloads(), "11.mp3").toPath(), "eleven".getBytes());
		tap(1);
	}

	private void tap(int position) {
		tap(list, position);
	}

	private int icon(int position) {
		return icon(list, position);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void tapDownloadsTheItemWithANotificationAndMarksItsRowDone() throws Exception {
		// The media must be served before the tap, since the tap starts the request at once.
		serve("media/11.mp3", "eleven".getBytes());
		open();
		assertEquals(R.drawable.downloadable, icon(1));
		tap(1);
		// The notification's id is the item's id, 11, and it exists while the download runs.
		assertTrue(shadowOf(notifications()).getNotification(11) != null);
		File file = new File(downloads(), "11.mp3");
		// The download runs on another thread; an empty downloadList is taken as its end.
		Host.await(() -> DBConnection.downloadList.isEmpty());
		assertEquals("eleven", new String(Files.readAllBytes(file.toPath())));
		assertNull(shadowOf(notifications()).getNotification(11));
		assertEquals(R.drawable.downloadfinish, icon(1));
	}

	@Test
	public void anItemTheServerLacksLeavesNoFile() throws Exception {
		// Nothing is served for item 11 here, so the request fails; no partial file may remain and
		// the row stays downloadable.
		open();
		tap(1);
		Host.await(() -> DBConnection.downloadList.isEmpty());
		assertFalse(new File(downloads(), "11.mp3").exists());
		assertEquals(R.drawable.downloadable, icon(1));
	}

	@Test
	public void offlineTapShowsTheToast() throws Exception {
		open();
		offline();
		tap(1);
		// The toast is posted to the main looper, so the looper must run before it can be read.
		ShadowLooper.idleMainLooper();
		assertEquals("اتصال اینترنت خود را فعال کنید!", ShadowToast.getTextOfLatestToast());
		assertTrue(DBConnection.downloadList.isEmpty());
	}

	@Test
	public void theNotificationsCancelStopsTheDownloadAndRemovesItsFile() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		// This handler answers only the media path and takes precedence over the server's root
		// handler there. It declares 2048 bytes and writes 1024, then blocks on the latch, so the
		// download stalls halfway until the test releases it.
		httpServer.createContext("/mobile/MediaNav.aspx", exchange -> {
			exchange.sendResponseHeaders(200, 2048);
			OutputStream body = exchange.getResponseBody();
			body.write(new byte[1024]);
			body.flush();
			try {
				release.await();
				body.write(new byte[1024]);
				body.close();
			} catch (Exception e) {
				// When writing the second half fails, for example because the client has closed
				// the connection after the cancel, the exchange is closed.
				exchange.close();
			}
		});
		open();
		try {
			tap(1);
			File file = new File(downloads(), "11.mp3");
			// Waiting for exactly the first 1024 bytes on disk makes sure the cancel arrives
			// mid-download.
			Host.await(() -> file.length() == 1024);
			assertEquals(R.drawable.downloading, icon(1));

			// Sending the notification's content intent is the cancel action.
			shadowOf(notifications()).getNotification(11).contentIntent.send();
			ShadowLooper.idleMainLooper();
			assertFalse(file.exists());
			assertNull(shadowOf(notifications()).getNotification(11));
			assertTrue(DBConnection.downloadList.isEmpty());
		} finally {
			// Released in finally so that the handler thread is never left blocked, even when an
			// assertion fails.
			release.countDown();
		}
		// Defaulting to true means a missing key keeps the wait going, so this waits until the
		// downloader has written false after it notices the cancel.
		Host.await(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("cancel", true));
		// Checked again after the downloader has stopped, so that the late second half has not
		// recreated the file.
		assertFalse(new File(downloads(), "11.mp3").exists());
	}

	@Test
	public void tapOnADownloadedItemPlaysIt() throws Exception {
		play();
		ImageView button = (ImageView) page.findViewById(R.id.ButtonPlayStop);
		assertEquals("سوره حمد-سایت حرم", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(R.drawable.pause, shadowOf(button.getDrawable()).getCreatedFromResId());
		// The maximum is the track length in milliseconds: 65000 ms is the 00:01:05 that the
		// duration label shows.
		assertEquals(65000, ((SeekBar) page.findViewById(R.id.SeekBar01)).getMax());
		// Advancing the main looper's clock by one second lets the progress update run, giving
		// 00:00:01.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:00:01 / 00:01:05", ((TextView) page.findViewById(R.id.txt_duration)).getText().toString());

		button.performClick();
		assertEquals(R.drawable.play, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertFalse(PlayerServiceforTabMaddah.mediaPlayer.isPlaying());

		// Item 12 is at row 0; its file is written first so that tapping row 0 plays it instead of
		// downloading it.
		Files.write(new File(downloads(), "12.mp3").toPath(), "twelve".getBytes());
		tapReleasesThePlayerBefore(list, 0, () -> PlayerServiceforTabMaddah.mediaPlayer);
	}

	@Test
	public void theAmrCopyInTheSharedFolderPlaysWithoutADownload() throws Exception {
		// firstlist is set up first because it sets the static getExternalPath that the next line
		// reads.
		Robolectric.buildActivity(firstlist.class).setup();
		File shared = new File(firstlist.getExternalPath, app.getString(R.string.folder_name_all));
		shared.mkdirs();
		Files.write(new File(shared, "11.amr").toPath(), "eleven".getBytes());
		open();
		// The .amr copy in the shared folder counts as downloaded, although downloads() holds
		// nothing.
		assertEquals(R.drawable.downloadfinish, icon(1));
		tap(1);
		assertTrue(PlayerServiceforTabMaddah.mediaPlayer.isPlaying());
		assertTrue(DBConnection.downloadList.isEmpty());
	}

	@Test
	public void rotatedPageGetsThePlayingItemBack() throws Exception {
		play();
		// A new page instance is opened while the player keeps its state, so the title and the
		// pause icon must be restored from it.
		page = openReciterPage();
		assertEquals("سوره حمد-سایت حرم", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
		ImageView button = (ImageView) page.findViewById(R.id.ButtonPlayStop);
		assertEquals(R.drawable.pause, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void longPressAsksAndYesDeletesTheFile() throws Exception {
		open();
		downloads().mkdirs();
		File file = new File(downloads(), "11.mp3");
		Files.write(file.toPath(), "eleven".getBytes());
		// The listener is called with a null view, so it must not need the row's view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		CustomDialogClassmaddah dialog = (CustomDialogClassmaddah) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.txt_dialog)).getText().toString().contains("سوره حمد"));
		((Button) dialog.findViewById(R.id.btn_yes)).performClick();
		// Deleting the file and refreshing the row happen through the main looper.
		ShadowLooper.idleMainLooper();
		assertFalse(file.exists());
		assertEquals(R.drawable.downloadable, icon(1));
	}
}
