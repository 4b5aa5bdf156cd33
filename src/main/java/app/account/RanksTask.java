package app.account;

import android.os.AsyncTask;
import android.os.Build;

import com.obrovan.alefdarts.RankActivity;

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
 * Background fetch of the rank groups for one discipline.
 */
public class RanksTask extends AsyncTask
{

    /**
     * Starts RanksTask to fetch all groups of a discipline
     * @param discipline The discipline identifier
     */
    public static void fetchRanks(String discipline)
    {
        new RanksTask().executeOnExecutor
                (
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"https://league.example/assets/mobile/getRanks.php", buildFormEncodedRequest(discipline)}
                );
    }

    /**
     * Handles groups from request - by storing them in SessionStore
     * @param response A JSONArray in String format
     */
    public static void handleRanksResponse(String response)
    {
        // Both "null" and an empty body clear the stored ranks.
        if (response.startsWith("null") || response.isEmpty())
        {
            SessionStore.setRanks(null);
        } else
        {
            // parse and update groups in SessionStore
            try
            {
                SessionStore.setRanks(new JSONArray(response));
            }
            catch (JSONException e)
            {
                // A body that is no JSON array, such as an error page, leaves the stored ranks as
                // they were.
            }
        }
    }

    /**
     * Builds all parameter of request into data string
     * @param discipline The discipline identifier
     * @return Data string
     */
    private static String buildFormEncodedRequest(String discipline)
    {
        String data;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // Example: discipline "501" gives "discipline=501".
            data = URLEncoder.encode("discipline", TextEncodings.charset) + "=" + URLEncoder.encode(discipline, TextEncodings.charset);
        } else
        {
            try
            {
                data = URLEncoder.encode("discipline", "ISO_8859_1") + "=" + URLEncoder.encode(discipline, "ISO_8859_1");
            }
            catch (UnsupportedEncodingException e)
            {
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
            // The method is set to GET, but the form body is still written below;
            // HttpURLConnection changes a GET to POST once output is requested.
            conn.setRequestMethod("GET");
            conn.setDoOutput(true);
            conn.setDoInput(true);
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

            while ((inputLine = in.readLine()) != null)
            {
                res.append(inputLine);
            }

            handleRanksResponse(res.toString());

            // refresh rank activity table views
            if (RankActivity.getInstance() != null && !RankActivity.getInstance().isFinishing())
            {
                RankActivity.getInstance().refreshTable();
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
