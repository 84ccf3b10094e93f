/*
 * Gives Robolectric the device-like pieces that the app relies on: a /data/data path for the app's
 * files, a wait loop that drives the main looper while background threads run, and starting the
 * activity named in an intent.
 */
package renraria.net.talavattebyan;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Android's part under Robolectric: the app's data folder where a device keeps it, the main
 * looper, and starting what an intent names.
 */
public class Host {

	/** Lays /data/data/<package> out as Robolectric's data folder of the app, as on a device. */
	public static void linkDataFolder(Context context) throws Exception {
		Path link = Paths.get("/data/data/" + context.getPackageName());
		Files.createDirectories(link.getParent());
		// A link left by an earlier run is removed first, because createSymbolicLink fails if the
		// path exists.
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, Paths.get(context.getApplicationInfo().dataDir));
	}

	/** Runs the main looper, and the background tasks it waits on, until the condition holds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The wait fails with an AssertionError after ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
			// The real sleep gives other threads time to work, while idleFor runs what they have
			// posted to the main looper.
			Thread.sleep(10);
		}
	}

	/** Starts the activity that an intent names, as Android does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static File tempFolder() throws Exception {
		return Files.createTempDirectory("server").toFile();
	}
}
