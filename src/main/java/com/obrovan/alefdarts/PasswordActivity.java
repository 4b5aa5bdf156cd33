package com.obrovan.alefdarts;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.res.IdRes;
import app.res.LayoutRes;

import app.account.ActivityUtil;
import app.account.ApiClient;
import app.account.FormValidator;
import app.types.RequestType;

/**
 * Screen for requesting a password recovery email.
 */
public class PasswordActivity extends AppCompatActivity {
    private static PasswordActivity instance;

    private void sendRecoveryRequest() {
        final EditText nameField = (EditText) findViewById(IdRes.rpinput);
        // Stops here if the address fails validation; FormValidator decides what the user sees.
        if (!FormValidator.validateEmail(nameField)) {
            return;
        }
        final ApiClient api = new ApiClient();
        // The request runs in ApiClient with this activity passed in; any response handling
        // happens there.
        api.sendPasswordRecovery(this, "https://app.league.example/assets/mobile/recovery.php", RequestType.FORGOT_PASSWORD, nameField.getText().toString());
    }

    public static PasswordActivity getInstance() {
        return instance;
    }

    private static void goHome(View v) {
        ActivityUtil.navigateHome();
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
        setContentView(LayoutRes.activity_request_password);
        instance = this;
        // Back goes to the home screen, while cancel only finishes this screen.
        findViewById(IdRes.backbtn).setOnClickListener(PasswordActivity::goHome);
        findViewById(IdRes.bsrbtn).setOnClickListener(this::onSendClick);
        findViewById(IdRes.crbtn).setOnClickListener(this::onCancelClick);
    }
}
