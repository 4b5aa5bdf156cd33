/*
 * Fetches the list of league disciplines from one of four server scripts on a background thread
 * and keeps the latest list in SessionStore. Each public fetch method starts a new task on the
 * shared thread pool with a String array holding the URL and, for the two signup variants, a
 * form-encoded body. doInBackground hands that array to sendRequest, which posts it, reads the
 * reply and stores it through handleDisciplinesResponse. All four fetches write the same
 * SessionStore slot, and every open rank, signup or discipline screen is refreshed after any one
 * of them. Fetches started close together run in parallel, so the one that finishes last decides
 * the stored list.
 */
package app.account;

import android.os.AsyncTask;
import android.os.Build;

import com.obrovan.alefdarts.DisciplineActivity;
import com.obrovan.alefdarts.MainActivity;
import com.obrovan.alefdarts.RankActivity;
import com.obrovan.alefdarts.SoloSignupActivity;
import com.obrovan.alefdarts.TeamSignupActivity;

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
 * Raw AsyncTask: parameters, progress and result are all plain Object, so doInBackground casts its
 * input back to String[].
 */
public class DisciplinesTask extends AsyncTask
{

    /**
     * Starts DisciplineTask to fetch all disciplines for rank table
     */
    public static void fetchDisciplinesRank()
    {
        // A one-element array sends a POST with an empty body, since sendRequest writes params[1]
        // only when it exists.
        new DisciplinesTask().executeOnExecutor
                (
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"https://league.example/assets/mobile/getDisciplinesRank.php"}
                );
    }

    /**
     * Starts DisciplinesTask to fetch all disciplines for the current-user's solo-signup
     */
    public static void fetchDisciplinesSignupSolo()
    {
        // The body is built now, on the calling thread, from the league and email held in
        // SessionStore at this moment.
        new DisciplinesTask().executeOnExecutor
                (
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"https://league.example/assets/mobile/getDisciplinesSignupSolo.php", buildFormEncodedRequestForSolo()}
                );
    }

    /**
     * Starts DisciplinesTask to fetch all disciplines for the current-user's team-signup
     * @param email The users email address
     */
    public static void fetchDisciplinesSignupTeam(String email)
    {
        new DisciplinesTask().executeOnExecutor
                (
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"https://league.example/assets/mobile/getDisciplinesSignupTeam.php", buildFormEncodedRequestForTeam(email)}
                );
    }

    /**
     * Starts DisciplinesTask to fetch all disciplines for statistic
     */
    public static void fetchDisciplinesStatistic()
    {
        new DisciplinesTask().executeOnExecutor
                (
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"https://league.example/assets/mobile/getDisciplinesStatistic.php"}
                );
    }

    /**
     * Handles discipline-objects from request
     * @param response A JSONArray in String format
     *                 or 'null'
     */
    private static void handleDisciplinesResponse(String response)
    {
        // Text starting with null, or an empty reply, stores null in place of the previous list.
        if (response.startsWith("null") || response.isEmpty())
        {
            SessionStore.setDisciplines(null);
        } else
        {
            // parse and update user discipline in SessionStore
            try
            {
                // Only a body that parses as a JSON array replaces the list; a JSON object or
                // plain text throws JSONException here.
                SessionStore.setDisciplines(new JSONArray(response));
            }
            catch (JSONException e)
            {
                // A body that is no JSON array, such as an error page, leaves the stored
                // disciplines as they were.
            }
        }
    }

    /**
     * Builds all parameter of request into data string
     * @return Data string
     */
    private static String buildFormEncodedRequestForSolo()
    {
        String data;
        String league = SessionStore.getLeague(MainActivity.getInstance());
        String email = SessionStore.getEmail(MainActivity.getInstance());

        // The URLEncoder.encode overload that takes a Charset exists only from API level 33
        // (TIRAMISU); older devices use the overload with a charset name, which declares
        // UnsupportedEncodingException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            data = URLEncoder.encode("league", TextEncodings.charset) + "=" + URLEncoder.encode(league, TextEncodings.charset)
                    + "&" +
                    URLEncoder.encode("email", TextEncodings.charset) + "=" + URLEncoder.encode(email, TextEncodings.charset);
        } else
        {
            try
            {
                data = URLEncoder.encode("league", "ISO_8859_1") + "=" + URLEncoder.encode(league, "ISO_8859_1")
                        + "&" +
                        URLEncoder.encode("email", "ISO_8859_1") + "=" + URLEncoder.encode(email, "ISO_8859_1");
            }
            catch (UnsupportedEncodingException e)
            {
                // An unsupported charset name throws this unchecked exception to the caller of the
                // fetch method before any task is started, so no request is sent.
                throw new RuntimeException(e);
            }
        }

        return data;
    }

    /**
     * Builds all parameter of request into data string
     * @param email The users email address
     * @return Data string
     */
    private static String buildFormEncodedRequestForTeam(String email)
    {
        String data;

        // The same choice of encoder as for the solo body; here only the email passed in is sent,
        // not the one in SessionStore.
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
                throw new RuntimeException(e);
            }
        }

        return data;
    }

    /**
     * Runs on the pool thread: POSTs the optional body to params[0], reads the whole reply as text
     * and stores it, then refreshes the open screens. It always returns null.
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
            // The two-second limit covers only setting up the connection; no read timeout is set
            // here, so a slow reply keeps the thread waiting.
            conn.setConnectTimeout(2000);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, TextEncodings.charset));
            // The body is written only when a second, non-empty element was passed; the rank and
            // statistic fetches pass none.
            if (params.length > 1 && params[1] != null && !params[1].isEmpty())
            {
                writer.write(params[1]);
            }
            writer.flush();
            writer.close();
            os.close();

            // An HTTP error status makes getInputStream throw IOException, which skips both
            // storing and refreshing.
            InputStream response = conn.getInputStream();
            BufferedReader in = new BufferedReader
                    (
                            new InputStreamReader(response, TextEncodings.charset)
                    );
            StringBuilder res = new StringBuilder();
            String inputLine;

            // readLine drops line breaks, so a reply spread over several lines is joined into one
            // string before parsing.
            while ((inputLine = in.readLine()) != null)
            {
                res.append(inputLine);
            }

            handleDisciplinesResponse(res.toString());

            // refresh rank, signup and discipline activities
            if (RankActivity.getInstance() != null && !RankActivity.getInstance().isFinishing())
            {
                // These refresh calls run on this worker thread, after the list has been stored;
                // an activity that is gone or finishing is skipped.
                RankActivity.getInstance().refreshGroups();
            }

            if (SoloSignupActivity.getInstance() != null && !SoloSignupActivity.getInstance().isFinishing())
            {
                SoloSignupActivity.getInstance().refreshSpinner();
            }

            if (TeamSignupActivity.getInstance() != null && !TeamSignupActivity.getInstance().isFinishing())
            {
                TeamSignupActivity.getInstance().reloadDisciplines();
            }

            if (DisciplineActivity.getInstance() != null && !DisciplineActivity.getInstance().isFinishing())
            {
                DisciplineActivity.getInstance().refreshDisciplines();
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
        // The String[] given to executeOnExecutor arrives as the varargs array itself, so this
        // cast holds for the arrays built by the fetch methods.
        return sendRequest((String[]) params);
    }
}
