/*
 * Tests the settings screen's two list preferences, font size and Farsi support, and their
 * effects, plus the help screen. Values set through setValue are stored and read by later screens:
 * the font size by firstlist's rows, the Farsi mode by TextEditor's reshaping. The help tests hold
 * or omit the server's answer for Help.html and check when the WebView loads the help link, or
 * that an offline start shows a toast and finishes.
 */
package renraria.net.talavattebyan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.ListPreference;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import renraria.net.talavattebyan.util.TextEditor;

/** Settings, the Farsi reshaping that they turn on, and help. */
public class SettingHelpTest extends AppTest {

	/**
	 * Builds a fresh, fully set-up Setting activity on each call.
	 */
	private Setting settings() {
		return Robolectric.buildActivity(Setting.class).setup().get();
	}

	@SuppressWarnings("deprecation")
	private static ListPreference preference(Setting setting, int key) {
		// Preferences are looked up by the string resource that holds their key.
		return (ListPreference) setting.findPreference(setting.getString(key));
	}

	@Test
	public void settingsShowBothListsAndTheFontSizeAppliesToTheLists() throws Exception {
		Setting setting = settings();
		ListPreference fontSize = preference(setting, R.string.key_fontSize);
		ListPreference farsi = preference(setting, R.string.key_fasriSupport);
		assertEquals("متوسط", fontSize.getSummary().toString());
		assertEquals("این متن درست است", farsi.getSummary().toString());
		assertEquals(2, farsi.getEntries().length);

		// Setting the value stores it and updates the summary; the list screen built afterwards
		// reads it, so its rows get size 25, within 0.5.
		fontSize.setValue("25");
		assertEquals("بزرگ", fontSize.getSummary().toString());
		firstlist menu = Robolectric.buildActivity(firstlist.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.listView1);
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item);
		assertEquals(25f, row.getTextSize(), 0.5f);
	}

	@Test
	public void farsiSupportTwoReshapesTheLabelsAndRestartsTheScreen() throws Exception {
		Setting setting = settings();
		// With the default mode the label comes back unchanged, equal to AppTest's TALAVAT.
		String word = TextEditor.getStringForReshape(app, R.string.talavat);
		assertEquals(TALAVAT, word);

		// Choosing mode 2 finishes the screen and starts Setting again, so that it is redrawn with
		// the new mode.
		preference(setting, R.string.key_fasriSupport).setValue("2");
		assertTrue(setting.isFinishing());
		assertEquals(Setting.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		word = TextEditor.getStringForReshape(app, R.string.talavat);
		// After reshaping, every character lies in the Arabic Presentation Forms blocks, U+FB50 to
		// U+FEFF.
		for (char letter : word.toCharArray())
			assertTrue(letter >= '\uFB50' && letter <= '\uFEFF');
		// No character is left in the basic Arabic block, U+0600 to U+06FF.
		for (char letter : TextEditor.getStringForReshape(app, R.string.txt_best_marasi).toCharArray())
			assertTrue(letter < '\u0600' || letter > '\u06FF');
		assertEquals("\uFB58\uFBFF\uFE8E\uFEE1", TextEditor.getStringForReshape1(app, "پیام"));

		// Mode 1 turns reshaping off again, and the label is returned as it is stored.
		preference(setting, R.string.key_fasriSupport).setValue("1");
		assertEquals(TALAVAT, TextEditor.getStringForReshape(app, R.string.talavat));
	}

	@Test
	public void helpLoadsThePageWhenTheServerAnswers() throws Exception {
		// The latch holds the server's answer until the activity has been set up, so the test can
		// see the state before the answer.
		CountDownLatch answer = new CountDownLatch(1);
		httpServer.createContext("/mobile/Help.html", exchange -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
			// A length of -1 sends a 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		WebView web = (WebView) help.findViewById(R.id.web_content);
		answer.countDown();
		// The check's answer reaches the UI thread before the WebView is touched.
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(getMainLooper()).isIdle() && System.currentTimeMillis() < end)
			Thread.sleep(10);
		// The answer is queued but has not run yet, so nothing is loaded so far.
		assertNull(shadowOf(web).getLastLoadedUrl());
		Host.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The loaded page is the url_help_link resource.
		assertEquals(app.getString(R.string.url_help_link), shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * No handler serves Help.html here, so the check fails and nothing may be loaded.
	 */
	@Test
	public void helpLoadsNothingWhenTheServerHasNoPage() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The sleep gives the background check time to finish and post its result before the
		// looper runs.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf((WebView) help.findViewById(R.id.web_content)).getLastLoadedUrl());
	}

	@Test
	public void helpOfflineShowsTheToastAndCloses() throws Exception {
		offline();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Running the main looper for 10 ms lets the toast and the finish take effect.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(app.getString(R.string.tst_unsuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(help.isFinishing());
	}
}
