/*
 * Shows a splash layout for one second, then finishes and opens firstlist. onPause and
 * onBackPressed also finish the activity, stopping mp first only when play is true. Loadmp3 plays
 * a raw resource after adding 2 to each of its bytes, going through a temporary file in the cache
 * directory.
 */
package renraria.net.talavattebyan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.pritevo.logApi.logError;

public class Splash extends Activity {

	AbsoluteLayout absoluteLayout;
	MediaPlayer mp;
	boolean play = false;
	TextView label;
	int width,height;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.splash);

			absoluteLayout = (AbsoluteLayout) findViewById(R.id.abs_layout_splash);

			// The task runs on the main looper after 1000 ms even if onPause has already finished
			// the activity.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					finish();
					Intent intent = new Intent(Splash.this, firstlist.class);
					startActivityForResult(intent, 100);

				}
			}, 1000);
		} catch (Exception e) {
			logError.getInstance().LogError(e);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the splash background; Android calls this only for configuration changes the
		// manifest declares as handled by the activity.
		absoluteLayout.setBackgroundResource(R.drawable.splash);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is compared with 100, the same number used as the request code.
		if (resultCode == 100)
			finish();
	}

	public int CastWith(int with, int gwith) {

		return (with * gwith) / 320;
	}

	public int CastHeight(int height, int gheight) {
		return (height * gheight) / 480;
	}

	@Override
	protected void onPause() {
		try {

			super.onPause();

			// Short-circuit evaluation means mp, which only Loadmp3 creates, is touched only when
			// play is true.
			if (play == true && mp.isPlaying())
				mp.stop();
			finish();

		} catch (Exception e) {
			logError.getInstance().LogError(e);
		}
	}

	@Override
	public void onBackPressed() {
		try {

			if (play == true && mp.isPlaying())
				mp.stop();
			finish();

		} catch (Exception e) {
			logError.getInstance().LogError(e);
		}
	}

	public void Loadmp3(int mpid) {
		try {
			InputStream in = getResources().openRawResource(mpid);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int i;
			try {
				// Reads one byte per call until read returns -1 at the end of the stream.
				i = in.read();
				while (i != -1) {
					baos.write(i);
					i = in.read();

				}
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			byte[] audio = baos.toByteArray();

			// The stored resource is shifted; restore the original bytes
			for (int k = 0; k < audio.length; k++) {
				// Byte addition wraps around, so a stored -1 (0xFF) becomes 1 and a stored 126
				// becomes -128.
				audio[k] += 2;

			}
			try {
				// Create temp file.
				File temp = File.createTempFile("splash", ".mp3",
						getCacheDir());
				temp.deleteOnExit();
				// Write the decoded audio to the temp file

				FileOutputStream fos = new FileOutputStream(temp);

				fos.write(audio);

				fos.close();

				mp = new MediaPlayer();

				FileInputStream fis = new FileInputStream(temp);

				// The player reads through the open descriptor rather than the path.
				mp.setDataSource(fis.getFD());

				mp.prepare();

				mp.start();
				// The path is removed after prepare; the player already holds an open descriptor,
				// so playback can continue.
				temp.delete();

			} catch (IOException ex) {
				ex.printStackTrace();
			}

		} catch (Exception e) {
			logError.getInstance().LogError(e);
		}
	}

}
