/*
 * Creates a team from a name the user types. The create button reads the name field and, if
 * FormValidator.isNotBlank accepts it, sends the stored email and that name through
 * ApiClient.createTeam. The static instance is set in onCreate and exposed by getInstance.
 */
package com.obrovan.alefdarts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.account.ActivityUtil;
import app.account.ApiClient;
import app.account.FormValidator;
import app.account.SessionStore;

import app.types.RequestType;

public class TeamCreateActivity extends AppCompatActivity
{
    /**
     * Null until onCreate runs, then replaced by each new instance of the screen.
     */
    private static TeamCreateActivity instance;

    private void submitTeam()
    {
        String user = SessionStore.getEmail(this);
        String nameText = ((TextView) findViewById(R.id.teamNameInputId)).getText().toString();
        // Nothing is sent when the validator rejects the name, and the screen stays open.
        if (FormValidator.isNotBlank(this, nameText))
        {
            new ApiClient().createTeam(this, "https://league.example/assets/mobile/createTeam.php", RequestType.CREATE_TEAM, user, nameText);
        }
    }

    public static TeamCreateActivity getInstance()
    {
        return instance;
    }
    private static void onHelpClick(View view)
    {
        ActivityUtil.openHelp();
    }
    private void onBackClick(View view)
    {
        finish();
    }
    private void onCreateClick(View view)
    {
        submitTeam();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_create);

        instance = this;
        findViewById(R.id.helpIconId).setOnClickListener(v -> onHelpClick(v));
        findViewById(R.id.backButtonId).setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.createButtonId).setOnClickListener(v -> onCreateClick(v));
    }
}
