/*
 * Sends a request to join one team under a name the user types. The caller sets the team through
 * the static setTeamId and setTeamName before opening the screen. onCreate shows the team name,
 * and the apply button posts the team ID, stored email and typed name through
 * ApiClient.requestTeamJoin.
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

public class TeamApplyActivity extends AppCompatActivity
{
    private static TeamApplyActivity instance;
    /**
     * Static so that values set before the activity starts are present in onCreate; teamId stays 0
     * and teamName null if the setters were never called.
     */
    private static String teamName;
    private static int teamId;

    private void submitApplication()
    {
        String user = SessionStore.getEmail(this);
        String nameText = ((TextView) findViewById(R.id.playerNameTeamApplyId)).getText().toString();
        // The request is sent only when FormValidator accepts the typed name; the team ID goes out
        // as decimal text.
        if (FormValidator.isNotBlank(this, nameText))
        {
            new ApiClient().requestTeamJoin(
                    this
                    , "https://league.example/assets/mobile/requestTeamMember.php"
                    , RequestType.APPLY_TEAM
                    , String.valueOf(teamId)
                    , user
                    , nameText);
        }
    }
    public static TeamApplyActivity getInstance()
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
    private void onApplyClick(View view)
    {
        submitApplication();
    }
    public static void setTeamId(int id)
    {
        teamId = id;
    }
    public static void setTeamName(String name)
    {
        teamName = name;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_apply);

        instance = this;
        findViewById(R.id.helpIconId).setOnClickListener(v -> onHelpClick(v));
        findViewById(R.id.backButtonId).setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.applyButtonId).setOnClickListener(v -> onApplyClick(v));
        TextView teamNameLabel = findViewById(R.id.teamNameId);
        teamNameLabel.setText(teamName);
    }
}
