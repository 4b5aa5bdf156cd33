/*
 * Registration form. On submit it checks the email, the matching passwords, a spinner choice and
 * the terms checkbox, in that order. If all pass, it sends the email, the password and the chosen
 * spinner item through ApiClient as a REGISTER request. The checkbox label is built from a
 * template containing an underlined clickable span that opens AtbActivity. The form views are
 * looked up in onCreate and kept in fields for the validator and the submit handler.
 */
package com.obrovan.alefdarts;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.account.ActivityUtil;
import app.account.ApiClient;
import app.account.FormValidator;
import app.types.RequestType;

public class RegisterActivity extends AppCompatActivity {
    private static RegisterActivity instance;
    private EditText emailField;
    private EditText passwordField;
    private EditText repeatField;
    private Spinner choiceSpinner;
    private CheckBox termsCheckBox;

    /**
     * Stops at the first failing check, so the later validators are not run after a failure.
     */
    private boolean validateForm() {
        if (!FormValidator.validateEmail(emailField)) {
            return false;
        }
        if (!FormValidator.validatePasswordConfirmation(this, passwordField, repeatField)) {
            return false;
        }
        if (!FormValidator.hasSpinnerSelection(this, choiceSpinner)) {
            return false;
        }
        return FormValidator.isAgreementChecked(this, termsCheckBox);
    }

    public static RegisterActivity getInstance() {
        return instance;
    }

    private static void goHome(View v) {
        ActivityUtil.finishAllActivities();
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void onRegisterClick(View v) {
        if (!validateForm()) {
            return;
        }
        final ApiClient api = new ApiClient();
        // Depends on validateForm having confirmed a spinner selection; without that,
        // getSelectedItem could return null.
        api.registerLeague(this, "https://app.league.example/assets/mobile/insertUser.php", RequestType.REGISTER, emailField.getText().toString(), passwordField.getText().toString(), choiceSpinner.getSelectedItem().toString());
    }

    // Builds the agreement text with a clickable link to the terms screen
    private void setupTermsLink() {
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Cancels the pending input on the checkbox so that tapping the link does not also
                // toggle the box.
                widget.cancelPendingInputEvents();
                ActivityUtil.openActivity(RegisterActivity.getInstance(), AtbActivity.class);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        final SpannableString linkSpan = new SpannableString(getResources().getString(R.string.register_terms_link));
        // The span covers the whole link text, which is then placed into the ^1 slot of the
        // agreement template; expandTemplate keeps the span.
        linkSpan.setSpan(clickableSpan, 0, linkSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final CharSequence message = TextUtils.expandTemplate(
                getResources().getString(R.string.register_agree_text),
                linkSpan
        );
        termsCheckBox.setText(message);
        // LinkMovementMethod is what lets the span inside the checkbox text receive clicks.
        termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        instance = this;
        findViewById(R.id.backbtn).setOnClickListener(RegisterActivity::goHome);
        findViewById(R.id.crbtn).setOnClickListener(this::onCloseClick);
        emailField = findViewById(R.id.rpinput);
        passwordField = findViewById(R.id.pinput);
        repeatField = findViewById(R.id.rpinput2);
        choiceSpinner = findViewById(R.id.aspinner);
        termsCheckBox = findViewById(R.id.dataagreecheck);
        final Button registerButton = findViewById(R.id.registerbtn);
        // Called after termsCheckBox is assigned, because it sets that view's text.
        setupTermsLink();
        registerButton.setOnClickListener(this::onRegisterClick);
    }
}
