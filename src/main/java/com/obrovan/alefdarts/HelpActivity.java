package com.obrovan.alefdarts;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.account.ActivityUtil;

/**
 * Help hub that opens the FAQ, contact, payment and terms screens.
 */
public class HelpActivity extends AppCompatActivity {
    /**
     * Holds the last created instance, even after that instance finishes.
     */
    private static HelpActivity instance;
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
        setContentView(R.layout.activity_help);

        findViewById(R.id.homeButton).setOnClickListener(HelpActivity::goHome);
        HelpActivity.instance = this;
        findViewById(R.id.closeButton).setOnClickListener(this::onCloseClick);
        // Each button starts a new screen from this activity and leaves it on the back stack.
        findViewById(R.id.faqButton).setOnClickListener(this::openFaq);
        findViewById(R.id.contactButton).setOnClickListener(this::openContact);
        findViewById(R.id.paymentButton).setOnClickListener(this::openPayment);
        findViewById(R.id.atbButton).setOnClickListener(this::openAtb);

    }
    /**
     * Get current instance
     *
     * @return HelpActivity
     */
    public static HelpActivity getInstance()
    {
        // Null until a HelpActivity has been created.
        return HelpActivity.instance;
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
    
    /**
     * open faq click
     * 
     * @param view View
     */
    private void openFaq(View view)
    {
        ActivityUtil.openActivity(this, FaqActivity.class);
    }


    /**
     * open contact click
     *
     * @param view View
     */
    private void openContact(View view)
    {
        ActivityUtil.openActivity(this, ContactActivity.class);
    }

    /**
     * open payment click
     *
     * @param view View
     */
    private void openPayment(View view)
    {
        ActivityUtil.openActivity(this, PaymentActivity.class);
    }

    /**
     * open atb click
     *
     * @param view View
     */
    private void openAtb(View view)
    {
        ActivityUtil.openActivity(this, AtbActivity.class);
    }
    
}
