/*
 * Runs an endless background poll of a fixed endpoint that fetches the calls list each cycle and
 * stores it in SessionStore. Each cycle posts an optional body, reads the whole reply as one
 * string and parses it. It then updates or removes the notification channel depending on whether
 * the current member is found, and refreshes the calls screen when that screen is open. IO
 * failures are logged, and every cycle, failed or not, ends with a four-second sleep. Each call to
 * initialize starts another loop that holds a pool thread indefinitely, so it should be called
 * once.
 */
package app.account;

import android.os.AsyncTask;
import android.util.Log;

import com.obrovan.alefdarts.CallsActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInitializer extends AsyncTask<String, Void, String> {

	public AppInitializer() {
	}

	public static void initialize() {
		String[] urls = {"https://api.app.example/assets/mobile/currEnc.php"};
		// The URL array becomes param in doInBackground; only index 0 is set, so no body is
		// written.
		new AppInitializer().executeOnExecutor(THREAD_POOL_EXECUTOR, urls);
	}

	@Override
	protected String doInBackground(String[] param) {
		URL url = null;
		String strRequest = "";
		String urlString = param[0];
		// keeps polling the endpoint, pausing four seconds after every attempt
		while (true) {
			try {
				url = new URL(urlString);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setDoInput(true);
				// Connect and each read are bounded, to 3 s, so a stalled reply only skips one cycle.
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(3000);
				final Charset encoding = TextEncodings.charset;
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, encoding));
				// A body is written only when a third param exists and is non-empty; initialize
				// passes one param, so its requests go out with an empty body.
				if (param.length > 2 && param[2] != null && !param[2].isEmpty()) {
					writer.write(param[2]);
				}
				writer.flush();
				writer.close();
				os.close();
				InputStream in = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
				StringBuilder result = new StringBuilder();

				String line;
				while ((line = reader.readLine()) != null) {
					// readLine drops line breaks, so a multi-line reply is joined into one line
					// before parsing.
					result.append(line);
				}
				strRequest = result.toString();
				handleResponse(strRequest);
				// The isFinishing check avoids refreshing a screen that is already closing.
				if (CallsActivity.getInstance() != null && !CallsActivity.getInstance().isFinishing()) {
					CallsActivity.refreshCalls();
				}
			} catch (IOException e) {
				Log.i("Info", e.toString());
			} finally {
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e1) {
					// An interrupt, for example from cancel(true), ends the loop by throwing out
					// of doInBackground.
					throw new RuntimeException(e1);
				}
			}
		}
	}

	private static void handleResponse(String response) {
		// An empty reply, or one starting with "null", clears the stored calls and leaves the
		// notification channel as it was.
		if (response.startsWith("null") || response.isEmpty()) {
			SessionStore.setCalls(null);
		} else {
			JSONArray jsonArray;
			try {
				// The stored calls are replaced only when parsing succeeds; on a parse error the
				// previous array stays stored.
				jsonArray = new JSONArray(response);
				SessionStore.setCalls(jsonArray);
			} catch (JSONException e) {
				System.out.println(response);
				// A malformed response, such as a maintenance page, is skipped; the poll goes on.
				return;
			}
			JSONObject member = NotificationHelper.findCurrentMember();
			if (member != null) {
				NotificationHelper.updateNotificationChannel(member);
			} else {
				NotificationHelper.removeNotificationChannel();
			}
		}
	}
}
