/*
 * Builds form-encoded request bodies for the account, team and result endpoints and hands each one
 * to a RemoteRequestTask on the shared thread pool. Every method follows the same pattern: gather
 * the fields, URL-encode each name and value, join them as name=value pairs separated by "&", then
 * start the task with the URL, the request type's string and the body. On Android 13 and later the
 * Charset overload with TextEncodings.charset is used, which throws no checked exception. Older
 * versions pass a charset name and wrap UnsupportedEncodingException. The methods return at once,
 * and the task handles any reply.
 */
package app.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.obrovan.alefdarts.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.obrovan.alefdarts.R;
import app.types.RequestType;

/**
 * Holds no fields, so a single instance can serve any number of calls.
 */
public class ApiClient {

	/**
	 * teamID, email and name must all be non-null, because URLEncoder.encode throws on a null
	 * value.
	 */
	public void requestTeamJoin(Context context, String urlString, RequestType requestType, String teamID, String email, String name) {
		// Charset name passed to URLEncoder below API 33. If the lookup fails, the resulting
		// UnsupportedEncodingException is rethrown unchecked.
		final String encoding = "ISO_8859_1";
		final String postData;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			postData = URLEncoder.encode("teamID", TextEncodings.charset) + "=" + URLEncoder.encode(teamID,
					TextEncodings.charset) + "&" + URLEncoder.encode("email", TextEncodings.charset)
					+ "=" + URLEncoder.encode(email, TextEncodings.charset) + "&"
					+ URLEncoder.encode("name", TextEncodings.charset) + "="
					+ URLEncoder.encode(name, TextEncodings.charset);
		} else {
			try {
				postData = URLEncoder.encode("teamID", encoding) + "=" + URLEncoder.encode(teamID,
						encoding) + "&" + URLEncoder.encode("email", encoding) + "=" + URLEncoder.encode(email,
						encoding) + "&" + URLEncoder.encode("name", encoding) + "=" + URLEncoder.encode(name,
						encoding);
			} catch (UnsupportedEncodingException e) {
				// Rethrowing unchecked ends the call before any task is started.
				throw new RuntimeException(e);
			}
		}
		// A new task is created per call because an AsyncTask instance can be executed only once.
		RemoteRequestTask apiRef = new RemoteRequestTask(context);
		// THREAD_POOL_EXECUTOR lets requests run in parallel instead of queuing behind one another
		// on AsyncTask's serial default executor.
		apiRef.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString,
				requestType.toString(), postData);
	}

	/**
	 * The body carries creator and then name, both of which must be non-null.
	 */
	public void createTeam(Context context, String urlString, RequestType requestType, String creator, String name) {
		final String encoding = "ISO_8859_1";
		final String postData;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			postData = URLEncoder.encode("creator", TextEncodings.charset) + "=" + URLEncoder.encode(creator,
					TextEncodings.charset) + "&" + URLEncoder.encode("name", TextEncodings.charset)
					+ "=" + URLEncoder.encode(name, TextEncodings.charset);
		} else {
			try {
				postData = URLEncoder.encode("creator", encoding) + "=" + URLEncoder.encode(creator,
						encoding) + "&" + URLEncoder.encode("name", encoding) + "=" + URLEncoder.encode(name,
						encoding);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		RemoteRequestTask apiRef = new RemoteRequestTask(context);
		apiRef.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString,
				requestType.toString(), postData);
	}

	/**
	 * Expects at least two params, email then password; with fewer, the indexing throws
	 * ArrayIndexOutOfBoundsException before any request is made.
	 */
	public void loginUser(Context context, String urlString, RequestType requestType, String... param) {
		final String email = param[0];
		final String password = param[1];

		final String encoding = "ISO_8859_1";
		final String postData;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			postData = URLEncoder.encode("email", TextEncodings.charset) + "=" + URLEncoder.encode(email,
					TextEncodings.charset) + "&" + URLEncoder.encode("password", TextEncodings.charset)
					+ "=" + URLEncoder.encode(password, TextEncodings.charset);
		} else {
			try {
				postData = URLEncoder.encode("email", encoding) + "=" + URLEncoder.encode(email,
						encoding) + "&" + URLEncoder.encode("password", encoding) + "=" + URLEncoder.encode(password,
						encoding);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		RemoteRequestTask apiRef = new RemoteRequestTask(context);
		apiRef.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString,
				requestType.toString(), postData);
	}

	/**
	 * Params are email, password and league in that order, so at least three are needed.
	 */
	public void registerLeague(Context context, String urlString, RequestType requestType, String... param) {
		final String email = param[0];
		final String password = param[1];
		String league = param[2];

		// The null test comes first so equalsIgnoreCase never runs on null. A missing, empty or
		// "Ohne" league shows the error toast and falls back to "BL", and the request is still
		// sent.
		if (league == null || league.equalsIgnoreCase("Ohne") || league.isEmpty()) {
			Toast.makeText(context, R.string.errorMessageLeague, Toast.LENGTH_LONG).show();
			league = "BL";
		}

		final String encoding = "ISO_8859_1";
		final String postData;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			postData = URLEncoder.encode("email", TextEncodings.charset) + "=" + URLEncoder.encode(email,
					TextEncodings.charset) + "&" + URLEncoder.encode("password", TextEncodings.charset)
					+ "=" + URLEncoder.encode(password, TextEncodings.charset) + "&"
					+ URLEncoder.encode("league", TextEncodings.charset) + "="
					+ URLEncoder.encode(league, TextEncodings.charset);
		} else {
			try {
				postData = URLEncoder.encode("email", encoding) + "=" + URLEncoder.encode(email,
						encoding) + "&" + URLEncoder.encode("password", encoding) + "=" + URLEncoder.encode(password,
						encoding) + "&" + URLEncoder.encode("league", encoding) + "=" + URLEncoder.encode(league,
						encoding);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		RemoteRequestTask apiRef = new RemoteRequestTask(context);
		apiRef.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString,
				requestType.toString(), postData);
	}

	/**
	 * Only param[0] is read; any further params are ignored.
	 */
	public void sendEmailRequest(Context context, String urlString,
	                             RequestType requestType, String... param) {
		final String email = param[0];

		final String encoding = "ISO_8859_1";
		final String postData;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			postData = URLEncoder.encode("email", TextEncodings.charset) + "=" + URLEncoder.encode(email,
					TextEncodings.charset);
		} else {
			try {
				postData = URLEncoder.encode("email", encoding) + "=" + URLEncoder.encode(email,
						encoding);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		RemoteRequestTask apiRef = new RemoteRequestTask(context);
		apiRef.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString,
				requestType.toString(), postData);
	}

	public void submitResult(Context context, String urlString, boolean playerOrTeam, String discipline,
	                         String resultsString) {
		String leadPlayerEmail;
		if (playerOrTeam) {
			// The email is read through the home screen's instance, so that instance must be set
			// when a result is submitted.
			leadPlayerEmail = SessionStore.getEmail(MainActivity.getInstance());
		} else {
			leadPlayerEmail = "@" + SessionStore.getEmail(MainActivity.getInstance());
		}

		final String encoding = "ISO_8859_1";
		final String postData;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// The body pairs the email field with the chosen email, the round field with the
			// discipline argument and the discipline field with resultsString.
			postData = URLEncoder.encode("email", TextEncodings.charset) + "="
					+ URLEncoder.encode(leadPlayerEmail, TextEncodings.charset) + "&"
					+ URLEncoder.encode("round", TextEncodings.charset) + "="
					+ URLEncoder.encode(discipline, TextEncodings.charset) + "&"
					+ URLEncoder.encode("discipline", TextEncodings.charset) + "="
					+ URLEncoder.encode(resultsString, TextEncodings.charset);
		} else {
			try {
				postData = URLEncoder.encode("email", encoding) + "="
						+ URLEncoder.encode(leadPlayerEmail, encoding) + "&" + URLEncoder.encode("round",
						encoding) + "=" + URLEncoder.encode(discipline, encoding) + "&"
						+ URLEncoder.encode("discipline", encoding) + "="
						+ URLEncoder.encode(resultsString, encoding);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}

		RemoteRequestTask apiRef = new RemoteRequestTask(context);
		// The request type is always RequestType.RESULT, because this method takes no type from
		// the caller.
		apiRef.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString,
				RequestType.RESULT.toString(), postData);
	}

	/**
	 * All four values must be non-null; league is sent as given, without the fallback that
	 * registerLeague applies.
	 */
	public void registerPlayer(Context context, String urlString, RequestType requestType, String discipline,
	                           String player, String email, String league) {
		final String encoding = "ISO_8859_1";
		final String postData;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			postData = URLEncoder.encode("discipline", TextEncodings.charset) + "=" + URLEncoder.encode(discipline,
					TextEncodings.charset) + "&" + URLEncoder.encode("playername", TextEncodings.charset)
					+ "=" + URLEncoder.encode(player, TextEncodings.charset) + "&"
					+ URLEncoder.encode("email", TextEncodings.charset) + "="
					+ URLEncoder.encode(email, TextEncodings.charset) + "&"
					+ URLEncoder.encode("league", TextEncodings.charset) + "="
					+ URLEncoder.encode(league, TextEncodings.charset);
		} else {
			try {
				postData = URLEncoder.encode("discipline", encoding) + "=" + URLEncoder.encode(discipline,
						encoding) + "&" + URLEncoder.encode("playername", encoding) + "=" + URLEncoder.encode(player,
						encoding) + "&" + URLEncoder.encode("email", encoding) + "=" + URLEncoder.encode(email,
						encoding) + "&" + URLEncoder.encode("league", encoding) + "=" + URLEncoder.encode(league,
						encoding);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		RemoteRequestTask apiRef = new RemoteRequestTask(context);
		apiRef.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString,
				requestType.toString(), postData);
	}

	/**
	 * Fields go into the body in the order teamID, discipline, email, teamName, and each must be
	 * non-null.
	 */
	public void registerTeamMember(Context context, String urlString,
	                               RequestType requestType, String teamID, String discipline,
	                               String email, String teamName) {
		final String encoding = "ISO_8859_1";
		final String postData;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			postData = URLEncoder.encode("teamID", TextEncodings.charset) + "=" + URLEncoder.encode(teamID,
					TextEncodings.charset) + "&" + URLEncoder.encode("discipline", TextEncodings.charset)
					+ "=" + URLEncoder.encode(discipline, TextEncodings.charset) + "&"
					+ URLEncoder.encode("email", TextEncodings.charset) + "=" + URLEncoder.encode(email,
					TextEncodings.charset) + "&" + URLEncoder.encode("teamName", TextEncodings.charset) + "="
					+ URLEncoder.encode(teamName, TextEncodings.charset);
		} else {
			try {
				postData = URLEncoder.encode("teamID", encoding) + "=" + URLEncoder.encode(teamID,
						encoding) + "&" + URLEncoder.encode("discipline", encoding) + "="
						+ URLEncoder.encode(discipline, encoding) + "&"
						+ URLEncoder.encode("email", encoding) + "=" + URLEncoder.encode(email,
						encoding) + "&" + URLEncoder.encode("teamName", encoding) + "="
						+ URLEncoder.encode(teamName, encoding);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}

		RemoteRequestTask apiRef = new RemoteRequestTask(context);
		apiRef.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString,
				requestType.toString(), postData);
	}
}
