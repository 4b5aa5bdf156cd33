/*
 * Lets a player sign up alone for one discipline. onCreate wires the views, publishes the activity
 * through a static field and asks DisciplinesTask to fetch disciplines. refreshSpinner posts
 * populateSpinner, which fills the dropdown from the Name of each entry in SessionStore's
 * disciplines array. The signup button sends the chosen discipline, the typed name and the stored
 * email and league through ApiClient.registerPlayer, but only when isFormValid passes.
 */
package com.obrovan.alefdarts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.account.ActivityUtil;
import app.account.ApiClient;
import app.account.DisciplinesTask;
import app.account.SessionStore;

import app.types.RequestType;

import org.json.JSONException;

public class SoloSignupActivity extends AppCompatActivity
{
    private EditText playerName;
    private Spinner spinner;
    /**
     * Assigned only in onCreate and returned by getInstance, so other code can reach the current
     * screen; it is null until the first onCreate.
     */
    private static SoloSignupActivity instance;
    /**
     * Requires a selected dropdown entry with non-empty text and a non-empty player name;
     * getSelectedItem is null while the adapter holds no entries, so an empty disciplines list
     * blocks signup.
     */
    private boolean isFormValid()
    {
        return spinner != null
                && spinner.getSelectedItem() != null
                && !TextUtils.isEmpty(playerName.getText().toString())
                && !TextUtils.isEmpty(spinner.getSelectedItem().toString());
    }
    public static SoloSignupActivity getInstance()
    {
        return instance;
    }

    /**
     * Builds a new adapter on each call instead of appending, so repeated refreshes do not
     * duplicate entries; a missing disciplines array yields an empty spinner, and an entry lacking
     * Name aborts the fill with a RuntimeException.
     */
    private void populateSpinner()
    {
        List<String> spinnerArray = new ArrayList<String>();
        try
        {
            if (SessionStore.getDisciplines() != null)
            {
                for (int i = 0; i < SessionStore.getDisciplines().length(); i++)
                {
                    spinnerArray.add(SessionStore.getDisciplines().getJSONObject(i).getString("Name"));
                }
            }
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinner.setAdapter(spinnerArrayAdapter);
    }

    private static void onHelpClick(View view)
    {
        ActivityUtil.openHelp();
    }
    private void onCancelClick(View view)
    {
        finish();
    }
    private void onSignupClick(View view)
    {
        if (isFormValid())
        {
            new ApiClient().registerPlayer(this, "https://league.example/assets/mobile/signupSolo.php", RequestType.SIGNUP_SOLO,  spinner.getSelectedItem().toString(), playerName.getText().toString(),SessionStore.getEmail(this),SessionStore.getLeague(this));
        }
    }

    public void refreshSpinner()
    {
        // View.post queues the fill on the UI thread, so this method can be called from a
        // background thread.
        spinner.post(() -> populateSpinner());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solo_signup);
        findViewById(R.id.helpIconId).setOnClickListener(v -> onHelpClick(v));
        findViewById(R.id.backButtonId).setOnClickListener(v -> onCancelClick(v));

        playerName = findViewById(R.id.playerNameSoloSignupId);
        spinner = findViewById(R.id.spinnerSoloSignupId);
        instance = this;
        // Read disciplines
        DisciplinesTask.fetchDisciplinesSignupSolo();

        Button signupButton = findViewById(R.id.signupButtonId);
        signupButton.setOnClickListener(v -> onSignupClick(v));
    }
}
