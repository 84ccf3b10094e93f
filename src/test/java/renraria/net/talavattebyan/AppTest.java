/*
 * Shared base for the Robolectric tests. Before each test it links the app's data folder, starts a
 * StubServer over a fresh temporary folder, gives every media source a fixed duration, and resets
 * the static lists and flags in DBConnection and firstlist. Helpers then fill the catalogue
 * database row by row, open pages, start the service each page asks for, write files for the
 * server to return, and read what list rows draw. A subclass must call startService after building
 * a page before it uses service or restartKeepsOneReceiverAndStopLeavesNone.
 */
package renraria.net.talavattebyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import renraria.net.talavattebyan.db.DBConnection;
import renraria.net.talavattebyan.db.DBclass;
import stubserver.StubServer;

/**
 * Each test starts as the app does on a device: the Application created, its data folder where the
 * code looks for it, and the server stand-in serving a folder of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The title of the catalogue's only Media_Category row, id 5, which every Media row points to.
	 */
	static final String TALAVAT = "تلاوت";
	protected Application app;
	protected File server;
	protected HttpServer httpServer;
	/** The service that startService last started. */
	protected ServiceController<? extends Service> service;

	@Before
	public void startHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.linkDataFolder(app);
		server = Host.tempFolder();
		httpServer = StubServer.start(server);
		// Every player source reports a 65000 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		// These statics would otherwise keep whatever the previous test left in them.
		DBConnection.list.clear();
		DBConnection.downloadList.clear();
		DBConnection.showDialog = true;
		firstlist.getExternalPath = "";
	}

	@After
	public void stopHost() {
		httpServer.stop(0);
	}

	/** Puts a row in the catalogue that the screens read. */
	protected void row(String table, Object... values) throws Exception {
		// The database must exist before this, because openDatabase with flags 0 opens read-write
		// and does not create the file.
		DBclass.getInstatnce().createDataBase();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("new.db").getPath(), null, 0);
		// One placeholder per value: three values give "(?,?,?)", and an empty values array makes
		// repeat(-1) throw.
		db.execSQL("INSERT INTO " + table + " VALUES (?" + ",?".repeat(values.length - 1) + ")", values);
		db.close();
	}

	/** A catalogue: three shown subjects and one hidden, two shown reciters and one hidden. */
	protected void catalogue() throws Exception {
		// The third Media_About column marks a row as shown (-1) or hidden (0); the fourth is the
		// count that the subject list prints.
		row("Media_Category", 5, TALAVAT);
		row("Media_About", 1, "توحید", -1, 3);
		row("Media_About", 2, "نماز", -1, 1);
		row("Media_About", 3, "قیامت", -1, 0);
		row("Media_About", 4, "پنهان", 0, 0);
		// Media_Owner rows keep the shown or hidden flag in their fourth column, then a picture
		// name, then their item count.
		row("Media_Owner", 1, "قاری یک", "یک", -1, "", 2);
		row("Media_Owner", 2, "قاری دو", "دو", -1, "", 2);
		row("Media_Owner", 3, "قاری پنهان", "سه", 0, "", 0);
		row("Media_Site", 1, "حرم", -1);
		row("Media_Occasion", 1, "رمضان", -1);
		// Id, Title, AboutId, SDate, SiteId, OwnerId, OccasionId, TypeId, CategoryId, LangId, DownCount, URL
		row("Media", 11, "سوره حمد", 1, "1390", 1, 1, 1, 1, 5, 3, 7, "");
		// Item 12 has -1 for its title and date, and items 12 and 14 have no downloads; the lists
		// show how each of these cases is drawn.
		row("Media", 12, "-1", 1, "-1", 1, 1, 1, 1, 5, 3, 0, "");
		row("Media", 13, "سوره نور", 2, "-1", 1, 2, 1, 1, 5, 3, 9, "");
		row("Media", 14, "سوره یس", 1, "-1", 1, 2, 1, 1, 5, 3, 0, "");
	}

	/** The catalogue and the first reciter's page, with its player service started. */
	protected TabMaddah reciterPage() throws Exception {
		catalogue();
		return openReciterPage();
	}

	/** The first reciter's page, opened again (as after a rotation), with its player service started. */
	protected TabMaddah openReciterPage() throws Exception {
		// The extras name reciter 1, whose items are 11 and 12.
		Intent intent = new Intent(app, TabMaddah.class).putExtra("maddahId", 1).putExtra("maddah", "قاری یک");
		TabMaddah page = Robolectric.buildActivity(TabMaddah.class, intent).setup().get();
		startService(page);
		return page;
	}

	/** A file on the server stand-in, at the path of its URL. */
	protected void serve(String path, byte[] bytes) throws Exception {
		File file = new File(server, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	/** The app's folder on external storage, where downloads land. */
	protected File downloads() {
		return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.folder_name));
	}

	protected void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Starts the service that the activity asked for, as Android does. */
	@SuppressWarnings("unchecked")
	protected <T extends Service> T startService(Activity activity) throws Exception {
		// getNextStartedService consumes the intent, so each request the activity made can be
		// started only once.
		Intent intent = shadowOf(activity).getNextStartedService();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ServiceController<T> controller = Robolectric.buildService(type, intent);
		service = controller;
		// Start id 1 is used here; the restart in restartKeepsOneReceiverAndStopLeavesNone uses 2.
		return controller.create().startCommand(0, 1).get();
	}

	/** The receivers of the lists' refresh broadcast. */
	protected int refreshReceivers() {
		return shadowOf(app).getReceiversForIntent(new Intent(app.getString(R.string.setAdapter))).size();
	}

	/** A second start of the last started service keeps one refresh receiver, and its stop none. */
	protected void restartKeepsOneReceiverAndStopLeavesNone() {
		// The count is taken while the service runs. A second start that registered again would
		// raise it, and the destroy must remove exactly one receiver.
		int running = refreshReceivers();
		service.startCommand(0, 2);
		assertEquals(running, refreshReceivers());
		service.destroy();
		assertEquals(running - 1, refreshReceivers());
	}

	/** A tap on a downloaded row plays it with a new player, and the player before is released. */
	protected static void tapReleasesThePlayerBefore(ListView list, int position, Supplier<MediaPlayer> player) {
		MediaPlayer before = player.get();
		tap(list, position);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
		assertTrue(player.get().isPlaying());
	}

	/** A tap on a list's row, as its adapter draws it. */
	protected static void tap(AdapterView<?> view, int position) {
		// The row view is drawn by the adapter, so the tap does not depend on the list having laid
		// out its children.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/** The download icon that a list's row shows. */
	protected static int icon(ListView list, int position) {
		ImageView icon = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.imageView1);
		// Gives the drawable resource that the row set on its icon.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** What a list's row shows, as its adapter draws it. */
	protected static String label(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item)).getText().toString();
	}
}
