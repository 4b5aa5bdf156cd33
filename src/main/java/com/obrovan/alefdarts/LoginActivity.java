package com.obrovan.alefdarts;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.account.ActivityUtil;
import app.account.ApiClient;
import app.account.FormValidator;

import app.types.RequestType;

/**
 * Login screen; the request starts only when both the email and password fields pass validation.
 */
public class LoginActivity extends AppCompatActivity {
    private static LoginActivity instance;

    private boolean validateCredentials(EditText emailEditText, EditText passwordEditText)
    {
        // The && stops at a failed email check, so the password is not validated then.
        return FormValidator.validateEmail(emailEditText) && FormValidator.validatePassword(passwordEditText);
    }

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
        setContentView(R.layout.activity_login);

        findViewById(R.id.homeButton).setOnClickListener(LoginActivity::goHome);
        LoginActivity.instance = this;
        EditText emailField = findViewById(R.id.emailField);
        EditText passwordField = findViewById(R.id.passwordField);
        findViewById(R.id.closeButton).setOnClickListener(this::onCloseClick);
        findViewById(R.id.registerButton).setOnClickListener(this::openRegister);
        findViewById(R.id.passwordButton).setOnClickListener(this::openPassword);
        // The fields are read when the button is tapped, not when the listener is set up.
        findViewById(R.id.loginButton).setOnClickListener(
            view -> this.onLoginClick(emailField, passwordField, view)
        );
    }
    /**
     * Get current instance
     * 
     * @return LoginActivity
     */
    public static LoginActivity getInstance()
    {
        return LoginActivity.instance;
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
     * open register click
     *
     * @param view View
     */
    private void openRegister(View view)
    {
        ActivityUtil.openActivity(this, RegisterActivity.class);
    }
    
    /**
     * open password click 
     * 
     * @param view View
     */
    private void openPassword(View view)
    {
        ActivityUtil.openActivity(this, PasswordActivity.class);
    }


    /**
     * Login click 
     * 
     * @param emailEditText EditText
     * @param passwordEditText EditText
     * @param view View
     */
    private void onLoginClick(EditText emailEditText, EditText passwordEditText, View view)
    {
        // Nothing is sent when validation fails; any message is left to FormValidator.
        if (validateCredentials(emailEditText, passwordEditText)) {
            ApiClient client = new ApiClient();

            // Sends the raw email and password text with the LOGIN request type; the response is
            // handled by ApiClient with this activity as context.
            client.loginUser(
                    this,
                    "https://api.example/assets/mobile/login.php",
                    RequestType.LOGIN,
                    emailEditText.getText().toString(), passwordEditText.getText().toString()
            );
        }
    }
    
}
