/*
 * Checks connectivity in two ways. isNetworkAvailable asks the system ConnectivityManager whether
 * an active network is connected or connecting. ping makes an HTTP request on an AsyncTask and
 * counts only a 200 response as reachable. The Context sits in a static field, so every instance
 * shares whichever context was passed in last.
 */
package renraria.net.talavattebyan.db;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

public class NetworkAvailable {
	
	static Context myContext;
	
	static final String RENRARIA_URL = "http://mc.recitation.example";
	
	public NetworkAvailable(Context myContext) {
		
		// Because the field is static, constructing any instance replaces the context that all
		// instances use.
		this.myContext = myContext;
	}



	/**
	 * Returns false when getActiveNetworkInfo yields null, as in airplane mode. A network that is
	 * still connecting counts as available.
	 */
	public boolean isNetworkAvailable(boolean inAsync) {
		
		ConnectivityManager cm = (ConnectivityManager)myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;		
		}		
		return false;
	}
	
	private boolean pingWithThread(String renrariaUrl) {
		boolean result = false;

		try {
			URL url = new URL(renrariaUrl);
			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			// The 500 ms limit bounds only connecting to the host, not the wait for the response
			// that getResponseCode reads.
			urlc.setConnectTimeout(500);
			urlc.connect();
			if (urlc.getResponseCode() == 200) { 
				Log.i("",
						"* ping  with ResponseCode: "
								+ urlc.getResponseCode());
				result = true;
			} else {
				Log.i("",
						"* Connection is too slow with ResponseCode: "
								+ urlc.getResponseCode());
				result = false;

			}
		} catch (MalformedURLException e1) {
			Log.e("", "Erroe in URL to ping" + e1);
		} catch (IOException e) {
			Log.e("", "Error in ping" + e);
		}
		return result;
	}
	
	/**
	 * Runs Async_ping and then waits on get(), so the calling thread blocks until the request
	 * ends. If the wait is interrupted or the task throws, the result is false.
	 */
	public boolean ping(String u){
		Async_ping ping = new Async_ping();
		ping.execute(u);
		boolean result = false;
		try {
			result = ping.get().booleanValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	class Async_ping extends AsyncTask<String, Void, Boolean>{
		
		/**
		 * Held in a field so that onPostExecute returns the same outcome that doInBackground
		 * computed.
		 */
		boolean result = false;

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			
			try {
				URL url = new URL(params[0]);
				HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
				urlc.setConnectTimeout(500);
				urlc.connect();
				if (urlc.getResponseCode() == 200) { 
					Log.i("",
							"* ping  with ResponseCode: "
									+ urlc.getResponseCode());
					result = true;
				} else {
					Log.i("",
							"* Connection is too slow with ResponseCode: "
									+ urlc.getResponseCode());
					result = false;

				}
			} catch (MalformedURLException e1) {
				Log.e("", "Erroe in URL to ping" + e1);
				result = false;
			} catch (IOException e) {
				Log.e("", "Error in ping" + e);
				result = false;
			}
			return result;
		}
		
		protected Boolean  onPostExecute(Void res) {
			return result;
		}
		
	}
}
