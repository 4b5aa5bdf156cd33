package com.obrovan.alefdarts;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.account.ActivityUtil;

/**
 * Static contact screen with only home and close actions.
 */
public class ContactActivity extends AppCompatActivity {

    /**
     * Holds the last created instance; it is not cleared when that instance finishes.
     */
    private static ContactActivity instance;

    /**
     * Called when the activity is first created. This is where you should do all of your normal static
     * set up: create views, bind data to lists, and so on. This method is passed a Bundle object
     * containing the activity's previous state, if that state was captured.<br>
     * Always followed by subsequent methods, such as onStart and onResume, until the activity is visibly
     * running and interacting with the user.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down
     *            then this Bundle contains the data it most recently supplied in {@link #onSaveInstanceState}
     *            . <b>Otherwise it is null.</b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        findViewById(R.id.homeButton).setOnClickListener(ContactActivity::goHome);


        // getInstance returns null before this line runs.
        ContactActivity.instance = this;
        findViewById(R.id.closeButton).setOnClickListener(this::onCloseClick);
    }
    
    /**
     * Get current instance
     * 
     * @return ContactActivity
     */
    public static ContactActivity getInstance()
    {
        return ContactActivity.instance;
    }


    /**
     * Go to home
     *
     * @param view View
     */
    private static void goHome(View view)
    {
        ActivityUtil.finishAllActivities();
    }

    /**
     * Close current activity
     * 
     * @param view View
     */
    private void onCloseClick(View view)
    {
        finish();
    }
}
