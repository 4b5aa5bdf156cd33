package com.obrovan.alefdarts;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.account.ActivityUtil;
import app.account.ApiClient;
import app.account.DisciplinesTask;
import app.account.FormValidator;
import app.account.SessionStore;

import app.types.RequestType;

import org.json.JSONException;

/**
 * Form for signing a team up: the spinner lists names from SessionStore.getDisciplines, and the
 * send button posts the choice with the team set through the static setters.
 */
public class TeamSignupActivity extends AppCompatActivity {

    //Fields

    private Spinner disciplineSpinner;

    /**
     * Static so code outside this class can reach the screen through getInstance, for example to
     * call reloadDisciplines.
     */
    private static TeamSignupActivity instance;
    private static String email;

    private static String teamId;
    private static String teamName;


    //Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_signup);

        View homeButton = findViewById(R.id.discipline_edit_save_button);
        homeButton.setOnClickListener(
                view -> this.goHome(view)
        );

        View cancelButton = findViewById(R.id.tournament_signup_cancel_button);
        cancelButton.setOnClickListener(
                view -> this.onCancelClicked(view)
        );

        //Getting discipline spinner

        disciplineSpinner = findViewById(R.id.team_signup_spinner);

        instance = this;

        // Uses the email set by setEmail before this screen was opened; it is null if it was
        // never set.
        DisciplinesTask.fetchDisciplinesSignupTeam(TeamSignupActivity.email);

        Button sendButton = findViewById(R.id.team_signup_send_button);
        sendButton.setOnClickListener(
                this::submitSignup
        );
    }


    //Reload disciplines

    public void reloadDisciplines() {
        // Posted so the adapter is replaced on the UI thread, whichever thread calls this.
        disciplineSpinner.post(this::loadDisciplines);
    }


    //Submit signup

    private void submitSignup(View view) {
        // getSelectedItem returns null while the spinner is empty, so nothing is sent then.
        if (!FormValidator.hasSpinnerSelection(this, disciplineSpinner)) {
            return;
        }
        ApiClient client = new ApiClient();
        // teamId and teamName come from the static setters and are null if they were never called.
        client.registerTeamMember(
                this,
                "https://portal.example/assets/mobile/signupTeam.php",
                RequestType.SIGNUP_TEAM,
                teamId,
                disciplineSpinner.getSelectedItem().toString(),
                SessionStore.getEmail(this),
                teamName
        );
    }


    //Actions

    private static void goHome(View view) {
        ActivityUtil.finishAllActivities();
    }

    private void onCancelClicked(View view) {
        finish();
    }


    //Methods

    private void loadDisciplines() {

        List<String> disciplineNames = new ArrayList<>();

        try {
            // A null list leaves the spinner with an empty adapter.
            if (SessionStore.getDisciplines() != null) {
                for (int i = 0; i < SessionStore.getDisciplines().length(); i++) {
                    disciplineNames.add(SessionStore.getDisciplines().getJSONObject(i).getString("Name"));
                }
            }
        } catch (JSONException e) {
            // A missing "Name" on any entry aborts the whole reload rather than skipping that
            // entry.
            throw new RuntimeException(e);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                disciplineNames
        );

        disciplineSpinner.setAdapter(adapter);
    }


    //Helper

    public static TeamSignupActivity getInstance() {
        return instance;
    }

    public static void setEmail(String address) {
        email = address;
    }

    public static void setTeamId(int ID) {
        // Stored as text because it is passed as a string argument to the signup request.
        teamId = String.valueOf(ID);
    }

    public static void setTeamName(String name) {
        teamName = name;
    }
}
