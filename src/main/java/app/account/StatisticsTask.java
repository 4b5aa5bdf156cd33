/*
 * Fetches the signed-in user's match results in the background and keeps them in SessionStore for
 * the statistics screen. fetchMyStatistics reads the email from SessionStore and form-encodes it
 * on the calling thread, then starts a task on the shared thread pool. sendRequest posts the body,
 * reads the reply and passes it to handleStatisticsResponse before refreshing an open
 * StatisticsActivity.
 */
package app.account;

import android.os.AsyncTask;
import android.os.Build;

import com.obrovan.alefdarts.MainActivity;
import com.obrovan.alefdarts.StatisticsActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

public class StatisticsTask extends AsyncTask
{

    /**
     * Starts StatisticsTask to fetch all results for current-user's statistic
     */
    public static void fetchMyStatistics()
    {
        new StatisticsTask().executeOnExecutor
                (
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"https://league.example/assets/mobile/getMyStatistics.php", buildFormEncodedRequest()}
                );
    }

    /**
     * Handles result-objects from request
     * @param response A JSONArray in String format
     *                 or 'null'
     */
    private static void handleStatisticsResponse(String response)
    {
        // Text starting with null, or an empty reply, stores null in place of a list.
        if (response.startsWith("null") || response.isEmpty())
        {
            SessionStore.setStatistics(null);
        } else
        {
            // parse and update match results in SessionStore
            try
            {
                SessionStore.setStatistics(new JSONArray(response));
            }
            catch (JSONException e)
            {
                // A body that is no JSON array, such as an error page, leaves the stored results as
                // they were.
            }
        }
    }

    /**
     * Builds all parameter of request into data string
     * @return Data string
     */
    private static String buildFormEncodedRequest()
    {
        String data;
        // The email is read when the fetch starts, so a later change in SessionStore does not
        // affect a request already built.
        String email = SessionStore.getEmail(MainActivity.getInstance());

        // The Charset overload of URLEncoder.encode needs API level 33; below that the
        // named-charset overload is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            data = URLEncoder.encode("email", TextEncodings.charset) + "=" + URLEncoder.encode(email, TextEncodings.charset);
        } else
        {
            try
            {
                data = URLEncoder.encode("email", "ISO_8859_1") + "=" + URLEncoder.encode(email, "ISO_8859_1");
            }
            catch (UnsupportedEncodingException e)
            {
                // An unsupported charset name throws to the caller of fetchMyStatistics before any
                // task is started.
                throw new RuntimeException(e);
            }
        }
        return data;
    }

    protected String sendRequest(String... params)
    {
        try
        {
            URL url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Only connecting is limited to two seconds; no read timeout is set here.
            conn.setConnectTimeout(2000);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, TextEncodings.charset));
            // The guard writes nothing when no body was passed; fetchMyStatistics always passes
            // one.
            if (params.length > 1 && params[1] != null && !params[1].isEmpty())
            {
                writer.write(params[1]);
            }
            writer.flush();
            writer.close();
            os.close();

            // An HTTP error status throws IOException here, skipping both the store and the
            // refresh.
            InputStream response = conn.getInputStream();
            BufferedReader in = new BufferedReader
                    (
                            new InputStreamReader(response, TextEncodings.charset)
                    );
            StringBuilder res = new StringBuilder();
            String inputLine;

            // readLine strips line breaks, so the reply is parsed as one joined line.
            while ((inputLine = in.readLine()) != null)
            {
                res.append(inputLine);
            }

            handleStatisticsResponse(res.toString());

            // refresh match results in statistics activity
            if (StatisticsActivity.getInstance() != null && !StatisticsActivity.getInstance().isFinishing())
            {
                // Runs on the worker thread after storing, and only while the activity is open and
                // not finishing.
                StatisticsActivity.getInstance().refreshResults();
            }

        }
        catch (IOException e)
        {
            // A failed fetch leaves the stored list and the screens as they were.
        }

        return null;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The String[] passed to executeOnExecutor arrives as this array, so the cast holds.
        return sendRequest((String[]) params);
    }
}
