/*
 * Password recovery screen. It checks the email field and, if the check passes, sends the address
 * through ApiClient as a FORGOT_PASSWORD email request. The back button ends every activity
 * through ActivityUtil, while cancel closes only this screen.
 */
package com.obrovan.alefdarts;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.account.ActivityUtil;
import app.account.ApiClient;
import app.account.FormValidator;
import app.types.RequestType;

public class PasswordActivity extends AppCompatActivity {
    private static PasswordActivity instance;

    private void sendRecoveryRequest() {
        final EditText emailField = findViewById(R.id.rpinput);
        // Returns before any request is made when FormValidator rejects the field.
        if (!FormValidator.validateEmail(emailField)) {
            return;
        }
        final ApiClient api = new ApiClient();
        // A new ApiClient is created for each send, with this activity passed as the context.
        api.sendEmailRequest(this, "https://app.league.example/assets/mobile/recovery.php", RequestType.FORGOT_PASSWORD, emailField.getText().toString());
    }

    public static PasswordActivity getInstance() {
        return instance;
    }

    private static void goHome(View v) {
        ActivityUtil.finishAllActivities();
    }

    private void onSendClick(View v) {
        sendRecoveryRequest();
    }

    private void onCancelClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_password);
        // The static field lets getInstance return this screen; it is set here and never cleared.
        instance = this;
        findViewById(R.id.backbtn).setOnClickListener(PasswordActivity::goHome);
        findViewById(R.id.bsrbtn).setOnClickListener(this::onSendClick);
        findViewById(R.id.crbtn).setOnClickListener(this::onCancelClick);
    }
}
