/*
 * Fetches the current user's teams in the background, stores them in SessionStore and refreshes an
 * open team overview screen. fetchTeams starts a task on the shared thread pool with only the URL;
 * sendRequest posts, reads the reply and hands it to handleTeamsResponse. Any Throwable during the
 * request, parsing or refresh is swallowed, so a failure stops the remaining steps without
 * reaching the caller.
 */
package app.account;

import android.os.AsyncTask;

import com.obrovan.alefdarts.TeamOverviewActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class TeamsTask extends AsyncTask
{

    /**
     * Handles team-objects from request
     * @param response A JSONArray in String format
     *                 or 'null'
     */
    private static void handleTeamsResponse(String response)
    {
        // An empty reply, or text starting with null, stores null as the team list.
        if (response.startsWith("null") || response.isEmpty())
        {
            SessionStore.setTeams(null);
        } else
        {
            // parse and update user teams in SessionStore
            try
            {
                SessionStore.setTeams(new JSONArray(response));
            }
            catch (JSONException e)
            {
                // A reply that is no JSON array throws here; the RuntimeException is caught by the
                // Throwable handler in sendRequest, so the teams stay as they were and no refresh
                // happens.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Starts TeamsTask to fetch all teams of current user
     */
    public static void fetchTeams()
    {
        // Only the URL is passed, so the request carries no form body.
        new TeamsTask().executeOnExecutor
                (
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"https://league.example/assets/mobile/getCurrentTeams.php"}
                );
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
            conn.setConnectTimeout(2000);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, TextEncodings.charset));
            // The body is read from params[2], a third element; with the one-element array from
            // fetchTeams nothing is written.
            if (params.length > 2 && params[2] != null && !params[2].isEmpty())
            {
                writer.write(params[2]);
            }
            writer.flush();
            writer.close();
            os.close();

            // An HTTP error status throws here and is swallowed like any other failure.
            InputStream response = conn.getInputStream();
            BufferedReader in = new BufferedReader
                    (
                            new InputStreamReader(response, TextEncodings.charset)
                    );
            StringBuilder res = new StringBuilder();
            String inputLine;

            while ((inputLine = in.readLine()) != null)
            {
                res.append(inputLine);
            }

            handleTeamsResponse(res.toString());

            // refresh team overview activity
            if (TeamOverviewActivity.getInstance() != null && !TeamOverviewActivity.getInstance().isFinishing())
            {
                // refreshTeams is static and runs on this worker thread, and only while the
                // activity is open and not finishing.
                TeamOverviewActivity.refreshTeams();
            }

        }
        catch (Throwable e)
        {
            // errors are ignored
        }

        return null;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return sendRequest((String[]) params);
    }
}
