/*
 * Builds an FAQ page of seven collapsible sections, each with a header, an icon and a text view.
 * setupSections calls setupSection once per section. setupSection fills the text either from a
 * numbered list or from a body string, appends an optional message, and can splice in an
 * underlined link that opens another activity. Tapping a section's icon or header runs
 * toggleSection, which shows or hides the text and swaps the icon. The link's click handler
 * reaches the activity through the static instance that onCreate sets.
 */
package com.obrovan.alefdarts;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.account.ActivityUtil;

public class FaqActivity extends AppCompatActivity {
    /**
     * Set in onCreate; the link spans use it to open their target activities.
     */
    private static FaqActivity instance;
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
        setContentView(R.layout.activity_faq);

        findViewById(R.id.homeButton).setOnClickListener(FaqActivity::goHome);
        FaqActivity.instance = this;
        findViewById(R.id.closeButton).setOnClickListener(this::onCloseClick);
        // Runs after setContentView, because setupSection looks up every section's views by id.
        this.setupSections();
    }
    /**
     * Get current instance
     *
     * @return FaqActivity
     */
    public static FaqActivity getInstance()
    {
        return FaqActivity.instance;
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

    private void onCloseClick(View view)
    {
        finish();
    }

    /**
     * Flips a section between GONE and VISIBLE and sets the icon to match. Any state other than
     * GONE, including INVISIBLE, is treated as open and collapses.
     */
    private static void toggleSection (TextView text, ImageView img, View view)
    {
        int imgId;
        if (text.getVisibility() == View.GONE) {
            text.setVisibility(View.VISIBLE);
            imgId = R.drawable.icon_expanded;
        } else {
            text.setVisibility(View.GONE);
            imgId = R.drawable.icon_collapsed;
        }
        img.setImageResource(imgId);
    }

    /**
     * Attach the handler
     * 
     * @param imgId int
     * @param textId int
     * @param targetActivity Class
     * @param titleTextId int
     * @param bodyTextId int
     * @param linkId int
     * @param items String[]
     * @param msgTextId int
     */
    private void setupSection (int imgId, int textId, Class  targetActivity, int titleTextId, int bodyTextId, int linkId, String[] items, int msgTextId)
    {
        ImageView img = findViewById(imgId);
        TextView text = findViewById(textId);

        // One listener serves both the icon and the header, so tapping either one toggles the same
        // text.
        View.OnClickListener onClickListener = view -> toggleSection(text, img, view);
                
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Drops input events still queued for the text view, such as a pending long press,
                // so the tap only opens the target.
                widget.cancelPendingInputEvents();
                ActivityUtil.openActivity(FaqActivity.getInstance(), targetActivity);
            }
            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                // Keeps the link underlined, however the span's default styling is set.
                ds.setUnderlineText(true);
            }
        };
        
        SpannableStringBuilder content = new SpannableStringBuilder();

        // Items are numbered "1. ", "2. " and so on, with a hanging indent of 66 pixels for
        // wrapped lines. No newline is inserted, so each item's text must end with its own line
        // break for items to start on separate lines.
        if (items != null) {
            int nr = 0;
            for (String item : items) {
                nr++;
                int start = content.length();
                content.append(nr + ". ");
                content.append(item);
                int end = content.length();
                content.setSpan(new LeadingMarginSpan.Standard(0, 66), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
            // When items is null, bodyTextId must name a real string; 0 would make getString
            // throw.
            content.append(this.getResources().getString(bodyTextId));
        }

        // The message is appended right after the list or body, with no separator added.
        if (msgTextId != 0) {
            content.append(this.getResources().getString(msgTextId));
        }

        // expandTemplate replaces the ^1 placeholder in the content with the clickable title;
        // content without ^1 shows no link at all.
        if (titleTextId != 0) {
            SpannableString title = new SpannableString(this.getResources().getString(titleTextId));
            title.setSpan(clickableSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(TextUtils.expandTemplate(content, title));
            // Without LinkMovementMethod, taps would never reach the ClickableSpan.
            text.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            text.setText(content);
        }

        img.setOnClickListener(onClickListener);
        // linkId is the section header; it shares the toggle listener with the icon.
        findViewById(linkId).setOnClickListener(onClickListener);
    }
    
    private void setupSections()
    {
        // Each call takes ids in the same order: icon, text, link target, link title, body,
        // header, list items, message; 0 or null means that part is absent.
        setupSection(
            R.id.faqRegisterIcon, R.id.faqRegisterText, RegisterActivity.class, R.string.faqRegisterLink, R.string.faqRegisterBody, R.id.faqRegisterHeader, null, 0
        );

        // The title id is 0, so this section gets no link and its target activity is never opened.
        setupSection(
            R.id.faqSignupIcon, R.id.faqSignupText, RegisterActivity.class, 0, R.string.faqSignupBody, R.id.faqSignupHeader, null, 0
        );
    
        setupSection(
            R.id.faqTeamIcon, R.id.faqTeamText, TeamOverviewActivity.class, R.string.faqTeamLink, 0,R.id.faqTeamHeader
            , new String[] {
                this.getResources().getString(R.string.faqTeamFirstItem),
                this.getResources().getString(R.string.faqTeamSecondItem),
                this.getResources().getString(R.string.faqTeamThirdItem),
                this.getResources().getString(R.string.faqTeamFourthItem),
                this.getResources().getString(R.string.faqTeamFifthItem),
                this.getResources().getString(R.string.faqTeamSixthItem),
                this.getResources().getString(R.string.faqTeamSeventhItem),
                this.getResources().getString(R.string.faqTeamEighthItem)
            },
            0
        );

        // Here the title id is 0 too, so there is no link, and faqSoloMessage follows the three
        // numbered items.
        setupSection(
            R.id.faqSoloIcon, R.id.faqSoloText, SoloSignupActivity.class, 0, 0, R.id.faqSoloHeader
            , new String[] {
                this.getResources().getString(R.string.faqSoloFirstItem),
                this.getResources().getString(R.string.faqSoloSecondItem),
                this.getResources().getString(R.string.faqSoloThirdItem)
            },
            R.string.faqSoloMessage
        );

        setupSection(
            R.id.faqPaymentIcon, R.id.faqPaymentText, PaymentActivity.class, R.string.faqPaymentLink, R.string.faqPaymentBody, R.id.faqPaymentHeader, null, 0
        );

        setupSection(
            R.id.faqResultIcon, R.id.faqResultText, ResultActivity.class, R.string.faqResultLink, 0, R.id.faqResultHeader
            , new String[] {
                this.getResources().getString(R.string.faqResultFirstItem),
                this.getResources().getString(R.string.faqResultSecondItem)
            },
            0
        );

        setupSection(
            R.id.faqStatisticsIcon, R.id.faqStatisticsText, StatisticsActivity.class, R.string.faqStatisticsLink, 0, R.id.faqStatisticsHeader
            , new String[] {
                this.getResources().getString(R.string.faqStatisticsFirstItem),
                this.getResources().getString(R.string.faqStatisticsSecondItem)
            },
            0
        );
    }

}
