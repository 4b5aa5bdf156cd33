/*
 * Result entry screen. It takes the current match JSON from NotificationHelper, shows the
 * discipline, board and registration names, and lets the user tick one winning side before
 * sending. loadResult hides everything except a no-data label when there is no match; otherwise it
 * calls showResult, which also saves the round for the later submit. The two checkboxes work as a
 * pair, so ticking one clears the other, and the second is shown only for BlindDate. Every view is
 * a static field set in onCreate, so the static helpers work only after onCreate has run.
 */
package com.obrovan.alefdarts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.account.ActivityUtil;
import app.account.ApiClient;
import app.account.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends AppCompatActivity {
    private static ResultActivity instance;
    private static TextView boardText;
    private static TextView registration1Text;
    private static TextView registration2Text;
    private static TextView registration3Text;
    private static TextView registration4Text;
    private static TextView disciplineName;
    private static CheckBox teamOneCheck;
    private static CheckBox teamTwoCheck;
    private static Button sendButton;
    /**
     * Round of the match on display, saved by showResult and sent by onSendClick.
     */
    private static String round;

    private static void showResult(JSONObject jsonObject) {
        try {
            // First shows again everything the no-data branch of loadResult hid; the third and
            // fourth names and the team two box are hidden afterwards if they are not needed.
            boardText.setVisibility(View.VISIBLE);
            registration1Text.setVisibility(View.VISIBLE);
            registration2Text.setVisibility(View.VISIBLE);
            registration3Text.setVisibility(View.VISIBLE);
            registration4Text.setVisibility(View.VISIBLE);
            teamOneCheck.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            disciplineName.setText(jsonObject.getString("DisciplineName"));
            // The board number is formatted as an int, so the result_board resource must contain a
            // matching integer placeholder.
            boardText.setText(String.format(instance.getString(R.string.result_board), jsonObject.getInt("BoardID")));
            registration1Text.setText(jsonObject.getString("RegistrationOneName"));
            registration2Text.setText(jsonObject.getString("RegistrationTwoName"));
            round = jsonObject.getString("Round");
            // A fourth name that is empty or the text "null", in any letter case, means only two
            // registrations are shown.
            final boolean hasGroupMatch = !jsonObject.getString("RegistrationFourName").equalsIgnoreCase("null") && !jsonObject.getString("RegistrationFourName").equalsIgnoreCase("");
            if (hasGroupMatch) {
                registration3Text.setText(jsonObject.getString("RegistrationThreeName"));
                registration4Text.setText(jsonObject.getString("RegistrationFourName"));
            } else {
                registration3Text.setVisibility(View.GONE);
                registration4Text.setVisibility(View.GONE);
            }
            // For types other than BlindDate only the first box is visible, so any accepted submit
            // then reports team one as checked.
            if (!jsonObject.getString("DisciplineType").equals("BlindDate")) {
                teamTwoCheck.setVisibility(View.GONE);
            } else {
                teamTwoCheck.setVisibility(View.VISIBLE);
            }
            // Clears earlier ticks so that a reload never carries a chosen winner over to the next
            // match.
            teamOneCheck.setChecked(false);
            teamTwoCheck.setChecked(false);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static ResultActivity getInstance() {
        return instance;
    }

    private static void goHome(View v) {
        ActivityUtil.finishAllActivities();
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * The click listener fires after the box has toggled, so isChecked already shows the new
     * state.
     */
    private static void onTeamOneChecked(View v) {
        if (teamOneCheck.isChecked()) {
            teamTwoCheck.setChecked(false);
        }
    }

    private static void onTeamTwoChecked(View v) {
        if (teamTwoCheck.isChecked()) {
            teamOneCheck.setChecked(false);
        }
    }

    private void onSendClick(View v) {
        // A submit needs one box ticked; the pair handlers make sure no more than one is.
        if (!teamOneCheck.isChecked() && !teamTwoCheck.isChecked()) {
            Toast.makeText(this, R.string.result_select_winner, Toast.LENGTH_SHORT).show();
            return;
        }
        // Looks up the current match again, and sends nothing if there is none now; the boolean
        // sent is true when team one is ticked and false when team two is.
        if (NotificationHelper.findCurrentMember() != null) {
            final ApiClient api = new ApiClient();
            api.submitResult(this, "https://app.league.example/assets/mobile/sendResult.php",
                    teamOneCheck.isChecked(), round, disciplineName.getText().toString());
        }
    }

    /**
     * Reloads from the current match data and stops the refresh indicator straight away.
     */
    private void onRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        loadResult();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void setupRefresh() {
        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(() -> onRefresh(swipeRefreshLayout));

    }

    /**
     * Public so it can be called again from outside to redisplay the current match.
     */
    public void loadResult() {
        final JSONObject jsonObject = NotificationHelper.findCurrentMember();
        if (jsonObject == null) {
            disciplineName.setText(R.string.no_data);
            boardText.setVisibility(View.GONE);
            registration1Text.setVisibility(View.GONE);
            registration2Text.setVisibility(View.GONE);
            registration3Text.setVisibility(View.GONE);
            registration4Text.setVisibility(View.GONE);
            teamOneCheck.setVisibility(View.GONE);
            teamTwoCheck.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        } else {
            showResult(jsonObject);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        instance = this;
        findViewById(R.id.backbtn).setOnClickListener(ResultActivity::goHome);
        findViewById(R.id.crbtn).setOnClickListener(this::onCloseClick);
        disciplineName = findViewById(R.id.rediscipline);
        boardText = findViewById(R.id.reboard);
        registration1Text = findViewById(R.id.rereg1);
        registration2Text = findViewById(R.id.rereg2);
        registration3Text = findViewById(R.id.reg1);
        registration4Text = findViewById(R.id.reg2);
        teamOneCheck = findViewById(R.id.cbteam1);
        teamTwoCheck = findViewById(R.id.cbteam2);
        sendButton = findViewById(R.id.resultatbtn);
        teamOneCheck.setOnClickListener(ResultActivity::onTeamOneChecked);
        teamTwoCheck.setOnClickListener(ResultActivity::onTeamTwoChecked);
        sendButton.setOnClickListener(this::onSendClick);
        // Runs only after every view field is assigned, because both of its branches use them.
        loadResult();
        setupRefresh();
    }
}
