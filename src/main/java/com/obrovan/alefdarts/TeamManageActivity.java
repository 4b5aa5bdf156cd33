/*
 * Lists join requests for one team and lets the user accept or decline each. Callers set the team
 * ID and name through static setters; onCreate shows the name, hooks pull-to-refresh and calls
 * TeamRequestsTask.fetchTeamRequests for that ID. refreshTeam, static, posts populateMembers,
 * which replaces the content at index 1 of the member container with one row per entry of
 * SessionStore's team requests, or with an empty-state text. Each row's buttons call
 * ManageTeamRequestsTask with the row's request ID and the current team ID, and the edit button
 * hands the team over to TeamSignupActivity.
 */
package com.obrovan.alefdarts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;

import app.account.ActivityUtil;
import app.account.ManageTeamRequestsTask;
import app.account.SessionStore;
import app.account.TeamRequestsTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamManageActivity extends AppCompatActivity
{
    /**
     * Set in onCreate; refreshTeam checks it for null, and populateMembers uses it as the Context
     * for the views it creates.
     */
    private static TeamManageActivity instance;
    /**
     * Static so that the static populateMembers can reach it; replaced on each onCreate.
     */
    private static LinearLayout memberContainer;
    /**
     * Shared by the accept, decline, refresh and edit paths; it is 0 until setTeamId is called.
     */
    private static int teamId;
    private static String teamName;
    /**
     * Builds a one-row grid of four columns: name at 100 dp, state at 90 dp, then accept and
     * decline buttons 20 dp square. Both button listeners capture id, so each row acts on its own
     * request.
     */
    private static GridLayout createMemberRow(TeamManageActivity teamManageActivity, int id, String playerName, String status)
    {
        GridLayout requestRow = new GridLayout(teamManageActivity);
        LinearLayout.LayoutParams lpOtherSchedule = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        requestRow.setRowCount(1);
        requestRow.setColumnCount(4);
        requestRow.setBackground(ContextCompat.getDrawable(teamManageActivity, R.drawable.input_rounded));
        lpOtherSchedule.height = LayoutParams.WRAP_CONTENT;
        lpOtherSchedule.width = LayoutParams.MATCH_PARENT;
        lpOtherSchedule.setMargins(0, 40, 0, 0);
        requestRow.setOrientation(LinearLayout.VERTICAL);
        requestRow.setLayoutParams(lpOtherSchedule);
        requestRow.setUseDefaultMargins(true);

        TextView name = new TextView(teamManageActivity);
        name.setText(playerName);
        name.setTypeface(name.getTypeface(), Typeface.NORMAL);
        name.setGravity(Gravity.START);
        GridLayout.LayoutParams nameLayout = new GridLayout.LayoutParams();
        nameLayout.columnSpec = GridLayout.spec(0);
        nameLayout.rowSpec = GridLayout.spec(0);
        nameLayout.height = LayoutParams.MATCH_PARENT;
        nameLayout.width = ActivityUtil.dpToPx(teamManageActivity, 100);
        nameLayout.setGravity(Gravity.START);
        nameLayout.setMargins(20, 0, 0, 0);
        name.setLayoutParams(nameLayout);
        requestRow.addView(name);

        TextView stateName = new TextView(teamManageActivity);
        stateName.setText(status);
        stateName.setTypeface(stateName.getTypeface(), Typeface.NORMAL);
        stateName.setGravity(Gravity.START);
        GridLayout.LayoutParams typeLayout = new GridLayout.LayoutParams();
        typeLayout.columnSpec = GridLayout.spec(1);
        typeLayout.rowSpec = GridLayout.spec(0);
        typeLayout.height = LayoutParams.MATCH_PARENT;
        typeLayout.width = ActivityUtil.dpToPx(teamManageActivity, 90);
        typeLayout.setGravity(Gravity.START);
        typeLayout.setMargins(0, 0, 0, 0);
        stateName.setLayoutParams(typeLayout);
        requestRow.addView(stateName);

        int buttonSize = ActivityUtil.dpToPx(teamManageActivity, 20);
        Button acceptRequest = new Button(teamManageActivity);
        acceptRequest.setBackground(ContextCompat.getDrawable(teamManageActivity, R.drawable.accept_image));
        GridLayout.LayoutParams confirmButtonLayout = new GridLayout.LayoutParams();
        confirmButtonLayout.columnSpec = GridLayout.spec(2);
        confirmButtonLayout.rowSpec = GridLayout.spec(0);
        confirmButtonLayout.height = buttonSize;
        confirmButtonLayout.width = buttonSize;
        confirmButtonLayout.setMargins(0, 15, 20, 0);
        acceptRequest.setLayoutParams(confirmButtonLayout);
        acceptRequest.setVisibility(View.VISIBLE);
        // Accept passes 1 and decline below passes 2, each together with this row's request ID and
        // the static teamId.
        acceptRequest.setOnClickListener(v -> onAcceptClick(id, v));
        requestRow.addView(acceptRequest);

        Button declineRequest = new Button(teamManageActivity);
        declineRequest.setBackground(ContextCompat.getDrawable(teamManageActivity, R.drawable.decline_image));
        GridLayout.LayoutParams deleteButtonLayout = new GridLayout.LayoutParams();
        deleteButtonLayout.columnSpec = GridLayout.spec(3);
        deleteButtonLayout.rowSpec = GridLayout.spec(0);
        deleteButtonLayout.height = buttonSize;
        deleteButtonLayout.width = buttonSize;
        deleteButtonLayout.setMargins(0, 15, 20, 0);
        declineRequest.setLayoutParams(deleteButtonLayout);
        declineRequest.setVisibility(View.VISIBLE);
        declineRequest.setOnClickListener(v -> onRejectClick(id, v));
        requestRow.addView(declineRequest);
        return requestRow;
    }

    /**
     * Does nothing before the first onCreate, since both statics are null then; post moves the
     * rebuild onto the UI thread so it can be called from background work.
     */
    public static void refreshTeam()
    {
        if (memberContainer != null && getInstance() != null)
        {
            memberContainer.post(() ->
                    populateMembers());
        }
    }
    public static TeamManageActivity getInstance()
    {
        return instance;
    }
    private static void populateMembers()
    {
        JSONArray teamRequests = SessionStore.getTeamRequests();
        // Drops the previous content at index 1, list or empty-state text, when more than the two
        // fixed children exist, before the new content is inserted at the same place.
        if (memberContainer.getChildCount() > 2)
        {
            // Example: with two fixed children the first call inserts content at 1, making three;
            // the next call sees three, removes index 1 and inserts the new content there, so the
            // count stays at three.
            memberContainer.removeViewAt(1);
        }
        // An absent or empty array puts the empty-members text into the same slot 1.
        if (teamRequests == null || teamRequests.length() <= 0)
        {
            TextView emptyText = new TextView(getInstance());
            emptyText.setText(R.string.text_empty_members);
            emptyText.setTypeface(emptyText.getTypeface(), Typeface.NORMAL);
            emptyText.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lpEmptyText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lpEmptyText.height = LayoutParams.WRAP_CONTENT;
            lpEmptyText.width = LayoutParams.MATCH_PARENT;
            lpEmptyText.setMargins(0, 100, 0, 0);
            emptyText.setLayoutParams(lpEmptyText);
            memberContainer.addView(emptyText, 1);
        }
        else
        {
            // All rows go into one vertical LinearLayout added as a single child, which is why one
            // removeViewAt(1) clears the whole list on the next call.
            LinearLayout requests = new LinearLayout(getInstance());
            requests.setOrientation(LinearLayout.VERTICAL);
            requests.setPadding(0, 100, 0, 0);
            for (int i = 0; i < teamRequests.length(); i++)
            {
                try
                {
                    JSONObject request = teamRequests.getJSONObject(i);
                    requests.addView(createMemberRow(getInstance(),request.getInt("ID") ,request.getString("Name"), request.getString("State")));
                }
                catch (JSONException e)
                {
                    // A malformed request entry throws out of the posted runnable after the old
                    // content was already removed, so nothing new is added.
                    throw new RuntimeException(e);
                }
            }
            memberContainer.addView(requests, 1);
        }
    }

    private static void onAcceptClick(int id, View view)
    {
        ManageTeamRequestsTask.manageTeamRequests(1, id, teamId);
    }

    private static void onRejectClick(int id, View view)
    {
        ManageTeamRequestsTask.manageTeamRequests(2, id, teamId);
    }

    private static void onHelpClick(View view)
    {
        ActivityUtil.openHelp();
    }
    private void onBackClick(View view)
    {
        finish();
    }
    /**
     * Passes the team name and ID plus the stored email through TeamSignupActivity's static
     * setters, which has to happen before openActivity starts that screen.
     */
    private void onEditClick(View view)
    {
        TeamSignupActivity.setTeamName(teamName);
        TeamSignupActivity.setTeamId(teamId);
        TeamSignupActivity.setEmail(SessionStore.getEmail(this));
        ActivityUtil.openActivity(this,TeamSignupActivity.class);
    }

    /**
     * The indicator is turned off as soon as fetchTeamRequests returns, not when refreshed rows
     * appear.
     */
    private static void onRefresh(SwipeRefreshLayout swipeRefreshLayout)
    {
        TeamRequestsTask.fetchTeamRequests(teamId);
        swipeRefreshLayout.setRefreshing(false);
    }
    private void setupRefresh()
    {
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {onRefresh(swipeRefreshLayout);});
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
        setContentView(R.layout.activity_team_manage);

        instance = this;
        findViewById(R.id.helpIconId).setOnClickListener(v -> onHelpClick(v));
        findViewById(R.id.backButtonId).setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.editTeamButtonId).setOnClickListener(v -> onEditClick(v));
        TextView teamNameLabel = findViewById(R.id.teamManageNameId);
        teamNameLabel.setText(teamName);

        memberContainer = findViewById(R.id.containerId);
        setupRefresh();
        // Initial load for teamId, which has to be set by setTeamId before this activity is
        // created or the fetch uses 0.
        TeamRequestsTask.fetchTeamRequests(teamId);
    }
}
