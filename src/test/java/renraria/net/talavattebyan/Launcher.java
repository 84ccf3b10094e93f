/*
 * Asserts nothing. It serves the folder named by -Dserver.root, or an empty temporary folder when
 * that property is absent, links the data folder, builds the splash and starts the menu that the
 * splash opens.
 */
package renraria.net.talavattebyan;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the app under Robolectric as Android would, with the server stand-in serving the folder
 * named by -Dserver.root, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		String root = System.getProperty("server.root");
		StubServer.start(root == null ? Host.tempFolder() : new File(root));
		Application app = RuntimeEnvironment.getApplication();
		Host.linkDataFolder(app);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// One second of main-looper time lets the splash's delayed start of the menu fire.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		firstlist menu = Host.start(shadowOf(splash).getNextStartedActivity());
		ListView list = (ListView) menu.findViewById(R.id.listView1);
		// Each row is drawn by the adapter, and its item text is printed one line per menu entry.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item)).getText());
	}
}
