/*
 * Static helpers that activities call to navigate, post notifications, close screens and convert
 * sizes. openActivity and openHelp start a screen by class through an explicit intent.
 * postNotification attaches a tap action that opens a target screen, marks the notification to
 * dismiss on tap with the default sound, and issues it under an id taken from a static counter
 * that every call shares. finishAllActivities reads the static instance of each listed screen and
 * finishes any that is set. dpToPx scales density-independent units by the context's display
 * metrics.
 */
package app.account;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.obrovan.alefdarts.AtbActivity;
import com.obrovan.alefdarts.CallsActivity;
import com.obrovan.alefdarts.ContactActivity;
import com.obrovan.alefdarts.DisciplineActivity;
import com.obrovan.alefdarts.FaqActivity;
import com.obrovan.alefdarts.HelpActivity;
import com.obrovan.alefdarts.LoginActivity;
import com.obrovan.alefdarts.MainActivity;
import com.obrovan.alefdarts.PasswordActivity;
import com.obrovan.alefdarts.PaymentActivity;
import com.obrovan.alefdarts.RankActivity;
import com.obrovan.alefdarts.ResultActivity;
import com.obrovan.alefdarts.SoloSignupActivity;
import com.obrovan.alefdarts.StatisticsActivity;
import com.obrovan.alefdarts.TeamApplyActivity;
import com.obrovan.alefdarts.TeamCreateActivity;
import com.obrovan.alefdarts.TeamManageActivity;
import com.obrovan.alefdarts.TeamOverviewActivity;
import com.obrovan.alefdarts.TeamSignupActivity;

public abstract class ActivityUtil {
	/**
	 * Incremented once per posted notification, so successive notifications get distinct ids and
	 * do not replace one another.
	 */
	private static int notificationCounter = 0;
	
	//STARTING ACTIVITY
	/**
	 * Starts the given activity.
	 * @param context current running activity
	 * @param activity target activity to launch
	 */
	public static void openActivity(AppCompatActivity context, Class activity) {
		// An explicit intent names the target class directly, so no intent filter is needed to
		// resolve it.
		Intent i = new Intent(context, activity);
		context.startActivity(i);
	}
	
	/**
	 * Opens the help screen; it takes no context, so it is started from the home screen.
	 */
	public static void openHelp() {
		// Needs MainActivity.getInstance() to be a running activity, since that instance becomes
		// the launching context.
		openActivity(MainActivity.getInstance(), HelpActivity.class);
	}
	
	/**
	 * Builds the notification from the caller's builder after setting a tap action that opens the
	 * given screen, then issues it. The builder is changed in place, so its content intent stays
	 * set for any later build.
	 */
	public static void postNotification(AppCompatActivity context, Class activity, NotificationCompat.Builder mBuilder, NotificationManager mNotificationManager) {
		Intent intent = new Intent(context, activity);
		// Request code 0 with an intent for the same class resolves to the same pending intent on
		// every call for that target. FLAG_IMMUTABLE supplies the mutability flag that newer
		// Android versions require.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		mBuilder.setContentIntent(pendingIntent);
		//builds notification and issues it
		Notification notification = mBuilder.build();
		// Flags are OR-ed in after build, so settings already made on the builder are kept;
		// auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notificationCounter++;
		// The first post uses id 1, the second uses 2, and so on; only when the counter equals
		// 2147483646 is 0 used for that call.
		int id = notificationCounter != 2147483646 ? notificationCounter : 0;
		// Because the ids differ, each call adds a new entry instead of replacing the previous
		// one.
		mNotificationManager.notify(id, notification);
	}
	
	/**
	 * Finishes all activities.
	 */
	public static void finishAllActivities() {
		// Each instance is null-checked so that screens with no stored instance are skipped.
		// MainActivity is not among the screens finished here.
		if(AtbActivity.getInstance()!=null) {
			AtbActivity.getInstance().finish();
		}
		if(CallsActivity.getInstance()!=null) {
			CallsActivity.getInstance().finish();
		}
		if(DisciplineActivity.getInstance()!=null) {
			DisciplineActivity.getInstance().finish();
		}
		
		if(LoginActivity.getInstance()!=null) {
			LoginActivity.getInstance().finish();
		}
		
		if(PasswordActivity.getInstance()!=null) {
			PasswordActivity.getInstance().finish();
		}
		
		if(RankActivity.getInstance()!=null) {
			RankActivity.getInstance().finish();
		}
		
		if(SoloSignupActivity.getInstance()!=null) {
			SoloSignupActivity.getInstance().finish();
		}
		
		if(TeamApplyActivity.getInstance()!=null) {
			TeamApplyActivity.getInstance().finish();
		}
		
		if(TeamCreateActivity.getInstance()!=null) {
			TeamCreateActivity.getInstance().finish();
		}
		
		if(TeamManageActivity.getInstance()!=null) {
			TeamManageActivity.getInstance().finish();
		}
		
		if(TeamOverviewActivity.getInstance()!=null) {
			TeamOverviewActivity.getInstance().finish();
		}
		
		if(TeamSignupActivity.getInstance()!=null)  {
			TeamSignupActivity.getInstance().finish();
		}
		
		if(ResultActivity.getInstance()!=null) {
			ResultActivity.getInstance().finish();
		}
		
		if(StatisticsActivity.getInstance()!=null) {
			StatisticsActivity.getInstance().finish();
		}
		
		if(FaqActivity.getInstance()!=null) {
			FaqActivity.getInstance().finish();
		}
		
		if(PaymentActivity.getInstance()!=null) {
			PaymentActivity.getInstance().finish();
		}
		
		if(HelpActivity.getInstance()!=null) {
			HelpActivity.getInstance().finish();
		}
		
		if(ContactActivity.getInstance()!=null) {
			ContactActivity.getInstance().finish();
		}
	}
	
	/**
	 * Convenient function to specify pixels measures of units when developing views.
	 * @return explicit measures of pixels for view elements
	 */
	public static int dpToPx(AppCompatActivity context, int dp) {
		// applyDimension multiplies dp by the display density and the cast truncates; for example
		// 10 dp at density 2.75 gives 27.5, which is returned as 27.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
