package app.account;

import android.os.AsyncTask;
import android.os.Build;

import com.obrovan.alefdarts.TeamManageActivity;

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

/**
 * Background fetch of the join requests for one team; params are {url, form body}, and the parsed
 * array is stored in SessionStore before the team screen is refreshed.
 */
public class TeamRequestsTask extends AsyncTask
{

    /**
     * Handles requestsForTeam-memberRequests from response
     * @param response A JSONArray in String format
     *                 or 'null'
     */
    public static void handleRequestsResponse(String response)
    {
        // The "null" check comes first in the condition but a null response cannot occur here,
        // because readLine output is always appended into a non-null builder.
        if (response.startsWith("null") || response.isEmpty())
        {
            SessionStore.setTeamRequests(null);
        } else
        {
            // parse and update team requests in SessionStore
            try
            {
                SessionStore.setTeamRequests(new JSONArray(response));
            }
            catch (JSONException e)
            {
                // A body that is no JSON array, such as an error page, leaves the old requests in
                // place.
            }
        }
    }

    /**
     * Starts TeamRequestsTask to fetch requests for current team
     * @param teamID The team identifier
     */
    public static void fetchTeamRequests(int teamID)
    {
        new TeamRequestsTask().executeOnExecutor
                (
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"https://league.example/assets/mobile/getCurrentTeamRequests.php", buildFormEncodedRequest(teamID)}
                );
    }

    /**
     * Builds all parameter of request into data string
     * @param teamID The team identifier
     * @return Data string
     */
    private static String buildFormEncodedRequest
    (
            int teamID
    )
    {
        String data;
        // On API 33 and above URLEncoder takes a Charset; older levels only offer the String
        // overload, which declares UnsupportedEncodingException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // Example: teamID 42 gives "teamId=42".
            data = URLEncoder.encode("teamId", TextEncodings.charset) + "=" + URLEncoder.encode(String.valueOf(teamID), TextEncodings.charset);
        } else
        {
            try
            {
                data = URLEncoder.encode("teamId", "ISO_8859_1") + "=" + URLEncoder.encode(String.valueOf(teamID), "ISO_8859_1");
            }
            catch (UnsupportedEncodingException e)
            {
                throw new RuntimeException(e);
            }
        }
        return data;
    }

    /**
     * Posts params[1] to params[0] and stores the reply; params[1] is written without a check, so
     * a call with only a URL throws.
     */
    protected String sendRequest(String... params)
    {
        try
        {
            URL url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Only the connect step is bounded at 2000 ms; reads have no timeout set here.
            conn.setConnectTimeout(2000);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, TextEncodings.charset));
            writer.write(params[1]);
            writer.flush();
            writer.close();
            os.close();

            InputStream response = conn.getInputStream();
            BufferedReader in = new BufferedReader
                    (
                            new InputStreamReader(response, TextEncodings.charset)
                    );
            StringBuilder res = new StringBuilder();
            String inputLine;

            // readLine drops line breaks, so a multi-line reply is joined into one line before
            // parsing.
            while ((inputLine = in.readLine()) != null)
            {
                res.append(inputLine);
            }

            handleRequestsResponse(res.toString());

            // refresh team manage activity
            if (TeamManageActivity.getInstance() != null && !TeamManageActivity.getInstance().isFinishing())
            {
                TeamManageActivity.refreshTeam();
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
        return sendRequest((String[]) params);
    }
}
