package app.account;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obrovan.alefdarts.MainActivity;

public abstract class PermissionHelper
{

    /**
     * Requests a not given permission from user
     * @param permission The permission that should be requested
     * @param activity The current activity
     */
    private static void requestPermission(String permission, MainActivity activity)
    {
        // if permission is not granted
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED)
        {
            // Request code 1 is shared by every permission request.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        }
        // if already granted
        else
        {
            Toast.makeText(MainActivity.getInstance(), "Permission already granted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests all needed permissions (internet, notifications)
     * @param activity The current activity
     */
    public static void requestRequiredPermissions(MainActivity activity)
    {
        // INTERNET is a normal permission granted at install, so this branch is normally not
        // taken.
        if (ContextCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermission(Manifest.permission.INTERNET, activity);
        }

        if (ContextCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED)
        {
            requestPermission(Manifest.permission.POST_NOTIFICATIONS, activity);
        }
    }
}
