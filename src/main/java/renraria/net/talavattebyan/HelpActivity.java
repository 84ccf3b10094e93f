/*
 * Shows the help page in a WebView when a network is available; otherwise it shows a failure toast
 * and closes. A background task first sends a GET to the help URL. Only on HTTP 200 does it ask
 * the UI thread to load the same URL into the WebView, which fetches the page again. Page-load
 * errors reported by the WebView appear as toasts.
 */
package renraria.net.talavattebyan;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.pritevo.commentapi.NetworkUtils;
import net.pritevo.logApi.logError;

public class HelpActivity extends Activity {
	WebView web_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			if(NetworkUtils.isNetworkAvailable(getApplicationContext()))
			{
				setContentView(R.layout.activity_help);
				web_content=(WebView) findViewById(R.id.web_content);
				loadHttpUrl task=new loadHttpUrl();
				task.execute();
			}
			else
			{
				Toast.makeText(getApplicationContext(), getString(R.string.tst_unsuccess), Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (Exception e) {
			logError.getInstance().LogError(e);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items leaves the options menu empty.
		return true;
	}
	class loadHttpUrl extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			try {
				URL url;
				url = new URL(getString(R.string.url_help_link));
				HttpURLConnection connection=(HttpURLConnection)url.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
				// Any other status only prints a message and leaves the WebView blank; connection
				// failures go to the error log.
				if(connection.getResponseCode()==HttpURLConnection.HTTP_OK)
				{
					// A WebView is only used on the thread that made it, the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							web_content.setWebViewClient(new WebViewClient() 
							{
								@Override
								public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
									Toast.makeText(getApplicationContext(), description, Toast.LENGTH_SHORT).show();
							     }
							});
							web_content.loadUrl(getString(R.string.url_help_link));
						}
					});
				}
				else
				{
					System.out.println("url is not available");
				}
				// The probe connection is closed whether or not the page loads, since the WebView
				// makes its own request.
				connection.disconnect();
			} 
			catch (MalformedURLException e) 
			{
				logError.getInstance().LogError(e);
			} catch (IOException e) {
				logError.getInstance().LogError(e);
			}
			return null;
		}
		
	}
}
