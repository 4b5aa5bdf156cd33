/*
 * Finds the signed-in user's entry in the stored call list, and raises a high-priority
 * notification when a board reports a new update time. Both notification paths use the channelName
 * string resource as channel id, channel name and title, and they take every system service and
 * resource from the running MainActivity instance. updateNotificationChannel compares the board's
 * UpdatedAt with TextEncodings.lastUpdatedAt, recreates the channel, records the new value and
 * then calls showNotification. A repeated UpdatedAt value in a row therefore raises nothing.
 */
package app.account;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.obrovan.alefdarts.MainActivity;

import com.obrovan.alefdarts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationHelper
{

    /**
     * Tries to find and return current user as JSONObject
     * @return The current-user object
     */
    public static JSONObject findCurrentMember()
    {
        // current user
        JSONObject currentMember = null;
        // The email comes from SessionStore; a null or empty value, or text starting with null or
        // NULL, means no user, and the method returns null.
        String userEmail = SessionStore.getEmail(MainActivity.getInstance());
        JSONArray members = SessionStore.getCalls();
        String currentEmail;

        if (members != null && userEmail != null && !userEmail.isEmpty() && !userEmail.startsWith("null") && !userEmail.startsWith("NULL"))
        {
            // Linear scan: the first entry where any of the ten fields matches the email, ignoring
            // case, wins, and later matches are never looked at.
            for (int i = 0; i < members.length(); i++)
            {
                try
                {
                    JSONObject member = members.getJSONObject(i);
                    // getString throws JSONException when a key is missing; since the checks
                    // short-circuit, an entry needs every field up to its first match, and a
                    // missing one ends the search with a RuntimeException.
                    currentEmail = member.getString("RegistrationOne");
                    if (currentEmail.equalsIgnoreCase(userEmail)
                            || member.getString("RegistrationTwo").equalsIgnoreCase(userEmail)
                            || member.getString("RegistrationThree").equalsIgnoreCase(userEmail)
                            || member.getString("RegistrationFour").equalsIgnoreCase(userEmail)
                            || member.getString("MailOneOne").equalsIgnoreCase(userEmail)
                            || member.getString("MailOneTwo").equalsIgnoreCase(userEmail)
                            || member.getString("MailOneThree").equalsIgnoreCase(userEmail)
                            || member.getString("MailTwoOne").equalsIgnoreCase(userEmail)
                            || member.getString("MailTwoTwo").equalsIgnoreCase(userEmail)
                            || member.getString("MailTwoThree").equalsIgnoreCase(userEmail))
                    {
                        currentMember = member;
                        break;
                    }
                }
                catch (JSONException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }

        return currentMember;
    }

    /**
     * Removes the NotificationChannel if it exists
     */
    public static void removeNotificationChannel()
    {
        NotificationManager mNotificationManager = (NotificationManager) MainActivity.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotificationManager.getNotificationChannel(MainActivity.getInstance().getResources().getString(R.string.channelName)) != null)
        {
            mNotificationManager.deleteNotificationChannel(MainActivity.getInstance().getResources().getString(R.string.channelName));
        }
    }

    /**
     * Shows push-notification to current-user
     * @param text The message for user
     */
    private static void showNotification(String text)
    {
        // The same icon resource serves as the small icon and, decoded to a Bitmap, as the large
        // icon.
        Bitmap icon = BitmapFactory.decodeResource(MainActivity.getInstance().getResources(), R.drawable.icon);
        NotificationManager mNotificationManager = (NotificationManager) MainActivity.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id must match the one created in updateNotificationChannel; the big-text
        // style lets a long message show in full when expanded.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MainActivity.getInstance(), MainActivity.getInstance().getResources().getString(R.string.channelName))
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(icon)
                .setContentTitle(MainActivity.getInstance().getResources().getString(R.string.channelName))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText(text);

        // The finished builder and the manager are handed to ActivityUtil together with
        // MainActivity as the target class.
        ActivityUtil.postNotification(MainActivity.getInstance(), MainActivity.class, mBuilder, mNotificationManager);
    }


    /**
     * Creates push-notification by adding new NotificationChannel,
     * calls showNotification->if new boardupdate
     * @param board There is the new boardupdate
     */
    public static void updateNotificationChannel(JSONObject board)
    {
        // Worked case: lastUpdatedAt starts as null and equalsIgnoreCase(null) is false, so the
        // first board seen always notifies; a later board with the same UpdatedAt, in any letter
        // case, does not.
        try
        {
            // if updateinfo is not same as from last notification-creation, trigger notification
            if (!board.getString("UpdatedAt").equalsIgnoreCase(TextEncodings.lastUpdatedAt))
            {
                CharSequence name;
                // recreate the notification-channel each time
                NotificationManager mNotificationManager = (NotificationManager) MainActivity.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                // Deletes the channel by id without first checking that it exists, then builds a
                // fresh one with IMPORTANCE_HIGH below.
                mNotificationManager.deleteNotificationChannel(MainActivity.getInstance().getResources().getString(R.string.channelName));

                name = MainActivity.getInstance().getResources().getString(R.string.channelName);
                // The description is the same channelName text as the id and the visible name.
                String description = MainActivity.getInstance().getResources().getString(R.string.channelName);

                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(MainActivity.getInstance().getResources().getString(R.string.channelName), name, importance);
                channel.setDescription(description);

                // Register the channel with the system. You can't change the importance
                // or other notification behaviors after this.
                MainActivity.getInstance().getSystemService(NotificationManager.class).createNotificationChannel(channel);


                // detected new update
                // update notification-timestamp
                TextEncodings.lastUpdatedAt = board.getString("UpdatedAt");
                // inform user
                showNotification(
                        MainActivity.getInstance().getResources().getString(R.string.boardUpdate) + " " + board.getInt("BoardID")
                );
            }
        }
        catch (JSONException e)
        {
            // A board without UpdatedAt or BoardID throws JSONException, rethrown unchecked to the
            // caller; if only BoardID is missing, lastUpdatedAt has already been set, so that
            // update will not notify again.
            throw new RuntimeException(e);
        }
    }
}
