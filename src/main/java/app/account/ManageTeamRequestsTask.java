/*
 * Sends one action on a team request, made up of a type code, a request id and a team id, to the
 * server in the background. It then stores the reply as the current team requests and refreshes
 * the team management screen. manageTeamRequests builds the form body on the calling thread and
 * starts a task on the shared thread pool; doInBackground passes the URL and body to sendRequest.
 * The reply goes to TeamRequestsTask.handleRequestsResponse, so it replaces the same SessionStore
 * list that fetching team requests fills.
 */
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

public class ManageTeamRequestsTask extends AsyncTask
{

    /**
     * Starts ManageTeamRequestsTask to handle a request for the team
     * @param type The kind of action
     * @param requestID The teamRequest identifier
     * @param teamID The team identifier
     */
    public static void manageTeamRequests(int type, int requestID, int teamID)
    {
        new ManageTeamRequestsTask().executeOnExecutor
                (
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"https://league.example/assets/mobile/manageTeamRequests.php", buildFormEncodedRequest(type, requestID, teamID)}
                );
    }

    /**
     * Builds all parameter of request into data string
     * @param type The kind of action
     * @param requestID The teamRequest identifier
     * @param teamID The team identifier
     * @return Data string
     */
    private static String buildFormEncodedRequest(int type, int requestID, int teamID)
    {
        String data;
        // Example: type 1, requestID 42 and teamID 7 give type=1&memberID=42&teamID=7; the request
        // id goes out under the key memberID. Digits and a minus sign pass URL encoding unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            data = URLEncoder.encode("type", TextEncodings.charset) + "=" + URLEncoder.encode(String.valueOf(type), TextEncodings.charset)
                    + "&" +
                    URLEncoder.encode("memberID", TextEncodings.charset) + "=" + URLEncoder.encode(String.valueOf(requestID), TextEncodings.charset)
                    + "&" +
                    URLEncoder.encode("teamID", TextEncodings.charset) + "=" + URLEncoder.encode(String.valueOf(teamID), TextEncodings.charset);
        } else
        {
            try
            {
                data = URLEncoder.encode("type", "ISO_8859_1") + "=" + URLEncoder.encode(String.valueOf(type), "ISO_8859_1")
                        + "&" +
                        URLEncoder.encode("memberID", "ISO_8859_1") + "=" + URLEncoder.encode(String.valueOf(requestID), "ISO_8859_1")
                        + "&" +
                        URLEncoder.encode("teamID", "ISO_8859_1") + "=" + URLEncoder.encode(String.valueOf(teamID), "ISO_8859_1");
            }
            catch (UnsupportedEncodingException e)
            {
                // The charset name is resolved at run time; if it is unsupported, the unchecked
                // exception reaches the caller of manageTeamRequests and no task starts.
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
            conn.setConnectTimeout(2000);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, TextEncodings.charset));
            // params[1] is written without a check, since manageTeamRequests always supplies a
            // body.
            writer.write(params[1]);
            writer.flush();
            writer.close();
            os.close();

            // An HTTP error status throws IOException here, so neither the stored requests nor the
            // screen change.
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

            // The server's reply to the action is taken as the new request list; text starting
            // with null, or an empty reply, clears it.
            TeamRequestsTask.handleRequestsResponse(res.toString());

            // refresh team manage activity
            if (TeamManageActivity.getInstance() != null && !TeamManageActivity.getInstance().isFinishing())
            {
                // refreshTeam is static and runs on this worker thread, and only while an instance
                // is open and not finishing.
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
