/*
 * Sends one POST request off the main thread and shows the server's reply in a dialog. The params
 * are a URL, a RequestType constant name and an optional body. doInBackground hands them to
 * postRequest, which stores the type, asks the main-thread handler created in onPreExecute to show
 * a "please wait" dialog, then sends the body and reads the reply as one string. onPostExecute
 * passes that string to handleResponse, which closes the progress dialog and picks a show method
 * by the stored type. Each show method displays the JSON "message", and its OK button finishes
 * activities when "success" is 1. All state is static and shared by every instance, so the reply
 * handlers use the latest constructor's context and the latest request's type.
 */
package app.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrovan.alefdarts.MainActivity;
import com.obrovan.alefdarts.TeamOverviewActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import com.obrovan.alefdarts.R;
import app.types.RequestType;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteRequestTask extends AsyncTask {
    /**
     * The "please wait" dialog built by the handler; handleResponse cancels it if it is still
     * showing.
     */
    private static AlertDialog progressDialog;
    /**
     * One builder per request, created in the handler. It is reused for the reply dialog, and each
     * show method resets the title, message and button before calling show().
     */
    private static AlertDialog.Builder dialogBuilder;
    /**
     * Overwritten by every constructor call. The reply handlers cast it to Activity, so it must be
     * an Activity.
     */
    private static Context hostContext;
    /**
     * Bound to the main looper so that postRequest, running on the background thread, can get the
     * progress dialog shown on the UI thread.
     */
    private static Handler progressHandler;
    /**
     * Written on the background thread in postRequest and read on the main thread in
     * handleResponse.
     */
    private static RequestType requestType;

    public RemoteRequestTask(Context hostContext) {
        RemoteRequestTask.hostContext = hostContext;
    }

    /**
     * Non-JSON text and a reply without "message" both land in the catch, which shows the raw
     * reply in the error dialog.
     */
    private static void showRegisterResponse(String response) {
        JSONObject obj;
        try {
            obj = new JSONObject(response);
            dialogBuilder.setTitle(hostContext.getResources().getString(R.string.registerTitle));
            dialogBuilder.setMessage(obj.getString("message"));
            // The lambda captures obj, so the "success" check runs only when the user taps OK.
            dialogBuilder.setPositiveButton("OK", (dialog, id) -> finishRegisterOnSuccess(obj, dialog, id));
            dialogBuilder.show();
        } catch (JSONException e) {
            showErrorDialog(response);
        }
    }

    /**
     * Same parse-and-show pattern as the register reply, using the forgot-password title.
     */
    private static void showForgotPasswordResponse(String response) {
        JSONObject obj;
        try {
            obj = new JSONObject(response);
            dialogBuilder.setTitle(hostContext.getResources().getString(R.string.forgotPasswordTitle));
            dialogBuilder.setMessage(obj.getString("message"));
            dialogBuilder.setPositiveButton("OK", (dialog, id) -> finishForgotOnSuccess(obj, dialog, id));
            dialogBuilder.show();
        } catch (JSONException e) {
            showErrorDialog(response);
        }
    }

    /**
     * Same pattern again, using the result title.
     */
    private static void showResultResponse(String response) {
        JSONObject obj;
        try {
            obj = new JSONObject(response);
            dialogBuilder.setTitle(hostContext.getResources().getString(R.string.resultTitle));
            dialogBuilder.setMessage(obj.getString("message"));
            dialogBuilder.setPositiveButton("OK", (dialog, id) -> finishResultOnSuccess(obj, dialog, id));
            dialogBuilder.show();
        } catch (JSONException e) {
            showErrorDialog(response);
        }
    }

    /**
     * Shows the text unchanged, including the exception text that postRequest returns on an IO
     * failure. OK only closes the dialog.
     */
    private static void showErrorDialog(String response) {
        dialogBuilder.setTitle(hostContext.getResources().getString(R.string.errorTitle));
        dialogBuilder.setMessage(response);
        dialogBuilder.setPositiveButton("OK", (dialog, id) -> cancelDialog(dialog, id));
        dialogBuilder.show();
    }

    /**
     * Serves both SIGNUP_SOLO and SIGNUP_TEAM replies.
     */
    private static void showSignupResponse(String response) {
        JSONObject obj;
        try {
            obj = new JSONObject(response);
            dialogBuilder.setTitle(hostContext.getResources().getString(R.string.signupTitle));
            dialogBuilder.setMessage(obj.getString("message"));
            dialogBuilder.setPositiveButton("OK", (dialog, id) -> proceedOnSuccess(obj, dialog, id));
            dialogBuilder.show();
        } catch (JSONException e) {
            showErrorDialog(response);
        }
    }

    /**
     * These package-private accessors are what the anonymous Handler in onPreExecute uses to
     * create and store the shared dialog objects.
     */
    static void setProgressDialog(AlertDialog progressDialog) {
        RemoteRequestTask.progressDialog = progressDialog;
    }

    static void setDialogBuilder(AlertDialog.Builder dialogBuilder) {
        RemoteRequestTask.dialogBuilder = dialogBuilder;
    }

    static Context getHostContext() {
        return hostContext;
    }

    static AlertDialog.Builder getDialogBuilder() {
        return dialogBuilder;
    }

    static AlertDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * On success this finishes only the host activity.
     */
    private static void showApplyTeamResponse(String response) {
        JSONObject obj;
        try {
            obj = new JSONObject(response);
            dialogBuilder.setTitle(hostContext.getResources().getString(R.string.teamTitle));
            dialogBuilder.setMessage(obj.getString("message"));
            dialogBuilder.setPositiveButton("OK", (dialog, id) -> finishActivityOnSuccess(obj, dialog, id));
            dialogBuilder.show();
        } catch (JSONException e) {
            showErrorDialog(response);
        }
    }

    /**
     * Shares the team title with the apply reply. On success it also closes the team overview.
     */
    private static void showCreateTeamResponse(String response) {
        JSONObject obj;
        try {
            obj = new JSONObject(response);
            dialogBuilder.setTitle(hostContext.getResources().getString(R.string.teamTitle));
            dialogBuilder.setMessage(obj.getString("message"));
            dialogBuilder.setPositiveButton("OK", (dialog, id) -> closeTeamOverviewOnSuccess(obj, dialog, id));
            dialogBuilder.show();
        } catch (JSONException e) {
            showErrorDialog(response);
        }
    }

    /**
     * "success" must be present and convertible to an int. A missing key throws, and the exception
     * is rethrown unchecked from the button click on the main thread. For example, {"success":1}
     * finishes the host, while {"success":0} only closes the dialog.
     */
    private static void finishActivityOnSuccess(JSONObject obj, DialogInterface dialog, int id) {
        try {
            if (obj.getInt("success") == 1) {
                ((Activity) hostContext).finish();
                return;
            } else {
                dialog.cancel();
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The TeamOverviewActivity instance is finished first, and only if it exists and is not
     * already finishing. The host activity is finished after it.
     */
    private static void closeTeamOverviewOnSuccess(JSONObject obj, DialogInterface dialog, int id){
        try {
            if (obj.getInt("success") == 1) {
                if(TeamOverviewActivity.getInstance() != null && !TeamOverviewActivity.getInstance().isFinishing()) {
                    TeamOverviewActivity.getInstance().finish();
                }
                ((Activity) hostContext).finish();
                return;
            } else {
                dialog.cancel();
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * On success, email, token and league are saved in order through MainActivity's context. If a
     * later key is missing, the earlier ones stay saved and the exception is thrown before the
     * buttons are refreshed or the host is finished.
     */
    private static void saveLoginAndFinish(JSONObject obj, DialogInterface dialog, int id) {
        try {
            if (obj.getInt("success") == 1) {
                SessionStore.setEmail(MainActivity.getInstance(), obj.getString("email"));
                SessionStore.setToken(MainActivity.getInstance(), obj.getString("token"));
                SessionStore.setLeague(MainActivity.getInstance(), obj.getString("league"));
                MainActivity.getInstance().updateButtonLayout();
                ((Activity) hostContext).finish();
                return;
            } else {
                dialog.cancel();
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same success rule as finishActivityOnSuccess.
     */
    private static void finishForgotOnSuccess(JSONObject obj, DialogInterface dialog, int id) {
        try {
            if (obj.getInt("success") == 1) {
                ((Activity) hostContext).finish();
                return;
            } else {
                dialog.cancel();
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same success rule as finishActivityOnSuccess.
     */
    private static void finishRegisterOnSuccess(JSONObject obj, DialogInterface dialog, int id) {
        try {
            if (obj.getInt("success") == 1) {
                ((Activity) hostContext).finish();
                return;
            } else {
                dialog.cancel();
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same success rule as finishActivityOnSuccess.
     */
    private static void finishResultOnSuccess(JSONObject obj, DialogInterface dialog, int id) {
        try {
            if (obj.getInt("success") == 1) {
                ((Activity) hostContext).finish();
                return;
            } else {
                dialog.cancel();
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * On success this calls ActivityUtil.finishAllActivities rather than finishing only the host
     * activity.
     */
    private static void proceedOnSuccess(JSONObject obj, DialogInterface dialog, int id) {
        try {
            if (obj.getInt("success") == 1) {
                ActivityUtil.finishAllActivities();
            } else {
                dialog.cancel();
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The reply's credentials are stored only if the user taps OK on a reply whose "success" is 1.
     */
    private static void showLoginResponse(String response) {
        JSONObject obj;
        try {
            // A literal "null" body is ignored silently.
            if (response.equals("null")) return;
            obj = new JSONObject(response);
            dialogBuilder.setTitle(hostContext.getResources().getString(R.string.loginTitle));
            dialogBuilder.setMessage(obj.getString("message"));
            dialogBuilder.setPositiveButton("OK", (dialog, id) -> saveLoginAndFinish(obj, dialog, id));
            dialogBuilder.show();
        } catch (JSONException e) {
            showErrorDialog(response);
        }
    }

    /**
     * Forwards to AsyncTask's own onProgressUpdate, not to this class's override, so the two
     * methods do not call each other in a loop.
     */
    protected void reportProgress(String... param) {
        super.onProgressUpdate(param);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Params must be Strings in the order URL, type name, optional body. Any non-String param
        // makes the typed copy throw ArrayStoreException.
        String[] userData = Arrays.copyOf(objects, objects.length, String[].class);

        return postRequest(userData);
    }

    @Override
    protected void onPostExecute(Object result) {
        String response = (String) result;

        handleResponse(response);
    }

    @Override
    protected void onPreExecute() {
        // Created here because onPreExecute runs on the main thread before doInBackground starts.
        progressHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                // A fresh builder for every request, tied to the current host context.
                setDialogBuilder(new AlertDialog.Builder(getHostContext()));
                setProgressDialog(getDialogBuilder().create());
                getProgressDialog().setMessage("Bitte warten..");
                getProgressDialog().show();
            }
        };
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        String[] data = (String[]) values;

        reportProgress(data);
    }

    protected String postRequest(String... param) {
        HttpURLConnection urlConnection;
        URL url;
        OutputStream outputStream;
        BufferedWriter writer;
        // Must match a RequestType constant name exactly. Otherwise valueOf throws
        // IllegalArgumentException before any connection is opened.
        String requestType = param[1];
        String content = null;

        RemoteRequestTask.requestType = RequestType.valueOf(requestType);

        // Shows the progress dialog on the main thread for these request types
        switch (RemoteRequestTask.requestType) {
            case LOGIN:
            case REGISTER:
            case FORGOT_PASSWORD:
            case SIGNUP_SOLO:
            case SIGNUP_TEAM:
            case CREATE_TEAM:
            case APPLY_TEAM:
            case RESULT:
                // This message is queued on the main looper before the network call, so it is
                // handled before onPostExecute, which is queued later on the same looper and reads
                // the dialog and builder.
                progressHandler.obtainMessage().sendToTarget();
                break;
            // Any other type gets no progress dialog for this request.
            default:
                break;
        }

        try {
            url = new URL(param[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Only the connect timeout is limited, to 2000 ms. No read timeout is set here.
            urlConnection.setConnectTimeout(2000);

            outputStream = urlConnection.getOutputStream();
            // The request body and the reply are both encoded with TextEncodings.charset.
            writer = new BufferedWriter(new OutputStreamWriter(outputStream, TextEncodings.charset));

            // The body is optional. Only a third param that is non-null and non-empty is written;
            // otherwise an empty body is posted.
            if(param.length > 2) {
                if(param[2] != null && !param[2].isEmpty()) {
                    writer.write(param[2]);
                }
            }
            writer.flush();
            writer.close();
            outputStream.close();

            // HttpURLConnection throws IOException here for HTTP error statuses, so such replies
            // also come back as exception text.
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, TextEncodings.charset));
            StringBuilder buffer = new StringBuilder();
            String line;

            // readLine drops line breaks, so a multi-line reply is joined without separators. This
            // does not affect JSON parsing.
            while((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            reader.close();
            inputStream.close();
            urlConnection.disconnect();

            content = buffer.toString();
            return content;
        } catch (IOException e) {
            e.printStackTrace();
            // The error is handed on as the reply text, which the error dialog then shows.
            content = e.toString();
        }
        return content;
    }

    protected void handleResponse(String response) {
        // Nothing is shown over a host activity that is already closing.
        if(!((Activity) hostContext).isFinishing()) {
            // The progress dialog is closed before the reply dialog reuses the builder.
            if(progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            // The type is the one stored by the latest postRequest, not necessarily this task's
            // own.
            switch (requestType) {
                case LOGIN:
                    showLoginResponse(response);
                    break;
                case REGISTER:
                    showRegisterResponse(response);
                    break;
                case FORGOT_PASSWORD:
                    showForgotPasswordResponse(response);
                    break;
                case SIGNUP_SOLO:
                case SIGNUP_TEAM:
                    showSignupResponse(response);
                    break;
                case CREATE_TEAM:
                    showCreateTeamResponse(response);
                    break;
                case APPLY_TEAM:
                    showApplyTeamResponse(response);
                    break;
                case RESULT:
                    showResultResponse(response);
                    break;
                default:
                    if(progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    break;
            }
        }
    }
}
