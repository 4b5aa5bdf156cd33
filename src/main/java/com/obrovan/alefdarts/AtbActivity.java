package com.obrovan.alefdarts;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.account.ActivityUtil;

/**
 * Screen that shows a numbered list of five string resources, each item indented so wrapped lines
 * align past its number.
 */
public class AtbActivity extends AppCompatActivity {
    /**
     * Set in onCreate and never cleared, so it keeps pointing at the last created instance after
     * that one finishes.
     */
    private static AtbActivity instance;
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
        setContentView(R.layout.activity_atb);

        // The home handler is static and needs no instance; the close handler is bound to this
        // instance.
        findViewById(R.id.homeButton).setOnClickListener(AtbActivity::goHome);

        AtbActivity.instance = this;
        findViewById(R.id.closeButton).setOnClickListener(this::onCloseClick);

        TextView list = findViewById(R.id.atbList);
        SpannableStringBuilder listItems = new SpannableStringBuilder();
        
        String[] atbArr = new String[] {
            this.getResources().getString(R.string.atbFirstItem),
            this.getResources().getString(R.string.atbSecondItem),
            this.getResources().getString(R.string.atbThirdItem),
            this.getResources().getString(R.string.atbFourthItem),
            this.getResources().getString(R.string.atbFifthItem)
        };
        // Numbering starts at 1: the increment comes before the first append, giving "1. ", "2. "
        // and so on.
        int nr = 0;
        for (String item : atbArr) {
            nr++;
            int start = listItems.length();
            listItems.append(nr + ". ");
            listItems.append(item);
            int end = listItems.length();
            // A rest margin of 66 pixels indents every line after the first in an item, so wrapped
            // text clears the number prefix. No line break is appended, so items run together
            // unless the strings end in one.
            listItems.setSpan(new LeadingMarginSpan.Standard(0, 66), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        list.setText(listItems);
    }
    
    /**
     * Get current instance
     * 
     * @return AtbActivity
     */
    public static AtbActivity getInstance()
    {
        // Returns null until an AtbActivity has been created.
        return AtbActivity.instance;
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
     */
    private void onCloseClick(View viewRegisterCompose)
    {
        finish();

    }

    
}
