/*
 * Lists the teams from SessionStore in two sections: teams the signed-in user created, each with a
 * settings button that opens TeamManageActivity, and all other teams, each with a send button that
 * opens TeamApplyActivity. onCreate wires the buttons, stores the activity and two views in static
 * fields, and starts TeamsTask.fetchTeams. Code outside the class redraws the list through the
 * public static refreshTeams, which posts loadTeams to the UI thread. Because the state is static,
 * refreshTeams does nothing until onCreate has set listContainer and instance.
 */
package com.obrovan.alefdarts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;

import app.account.ActivityUtil;
import app.account.SessionStore;
import app.account.TeamsTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamOverviewActivity extends AppCompatActivity {

    //Fields

    private static TeamOverviewActivity instance;
    /**
     * Holds the same view as the close button, because both are looked up by the same id;
     * loadTeams keeps it as the last child of listContainer.
     */
    private static Button backButton;
    /**
     * Its first child is kept across reloads and its last child is expected to be backButton; team
     * sections are inserted between them.
     */
    private static LinearLayout listContainer;


    //Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_overview);

        // Set before fetchTeams is started so that the getInstance check in refreshTeams passes
        // and new views have a context.
        instance = this;

        View homeButton = findViewById(R.id.discipline_edit_save_button);
        homeButton.setOnClickListener(
                view -> this.goHome(view)
        );

        View closeButton = findViewById(R.id.tournament_signup_cancel_button);
        closeButton.setOnClickListener(
                view -> this.onCloseClicked(view)
        );

        View createButton = findViewById(R.id.team_create_button);
        createButton.setOnClickListener(
                view -> this.openCreateTeam(view)
        );

        // Uses the same id as closeButton above, so this is the same view that already finishes
        // the activity.
        backButton = findViewById(R.id.tournament_signup_cancel_button);

        listContainer = findViewById(R.id.team_search_container);

        setupSwipeRefresh();

        TeamsTask.fetchTeams();

    }


    //Reload teams

    public static void refreshTeams() {

        // Both guards make calls that arrive before onCreate, or without a screen, return quietly.
        if (listContainer == null) return;

        if(TeamOverviewActivity.getInstance() == null)  return;

        // post runs loadTeams on the thread that owns the view, so refreshTeams can be called from
        // any thread.
        listContainer.post(TeamOverviewActivity::loadTeams);
    }


    //Swipe refresh

    private static void onRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        TeamsTask.fetchTeams();

        // The indicator is cleared as soon as fetchTeams returns, not when loadTeams redraws the
        // list.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void setupSwipeRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.team_overview_swipe_refresh);

        swipeRefreshLayout.setOnRefreshListener(() -> onRefresh(swipeRefreshLayout));
    }


    //Actions

    private void openCreateTeam(View view) {
        ActivityUtil.openActivity(this, TeamCreateActivity.class);
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private static void goHome(View view) {
        // Static, so it uses no state of this screen.
        ActivityUtil.finishAllActivities();
    }


    //Methods

    private static void loadTeams() {

        // Keep the first child and the trailing back button
        listContainer.removeViews(1, listContainer.getChildCount() - 2);

        JSONArray array = SessionStore.getTeams();

        // With a null or empty array no sections are added, so after the removal only the first
        // child and the back button remain.
        if (array != null && array.length() > 0) {

            // Each section is its own vertical list and is added to the container only if a row
            // was placed in it, so an empty section never shows its header.
            LinearLayout adminTitleList = new LinearLayout(TeamOverviewActivity.getInstance());
            LinearLayout teamTitleList = new LinearLayout(TeamOverviewActivity.getInstance());

            adminTitleList.setOrientation(LinearLayout.VERTICAL);
            teamTitleList.setOrientation(LinearLayout.VERTICAL);

            adminTitleList.setPadding(0, 100, 0, 0);
            teamTitleList.setPadding(0, 100, 0, 0);

            // These flags make each header be added exactly once, before the first row of its
            // section.
            boolean ownTeams = false;
            boolean otherTeams = false;

            for (int i = 0; i < array.length(); i++) {

                try {
                    JSONObject obj = array.getJSONObject(i);

                    // The Creator is compared with the session email ignoring case, with
                    // MainActivity's instance used as the context for the lookup.
                    if (obj.getString("Creator").equalsIgnoreCase(SessionStore.getEmail(MainActivity.getInstance()))) {

                        if(!ownTeams) {
                            TextView textView = new TextView(TeamOverviewActivity.getInstance());
                            textView.setText(R.string.own_teams_title);
                            textView.setTextSize(20);
                            textView.setTypeface(null, Typeface.BOLD);
                            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                            textView.setPadding(0, 0, 0, 20);
                            adminTitleList.addView(textView);

                            ownTeams = true;
                        }


                        // A missing or non-numeric ID or a missing Name throws JSONException,
                        // which the catch below turns into a RuntimeException.
                        adminTitleList.addView(buildOwnTeamRow(TeamOverviewActivity.getInstance(),  obj.getInt("ID"), obj.getString("Name")));
                    }

                    else {

                        if(!otherTeams) {
                            TextView textView = new TextView(TeamOverviewActivity.getInstance());
                            textView.setText(R.string.other_teams_title);
                            textView.setTextSize(20);
                            textView.setTypeface(null, Typeface.BOLD);
                            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                            textView.setPadding(0, 0, 0, 20);
                            teamTitleList.addView(textView);

                            otherTeams = true;
                        }

                        teamTitleList.addView(buildOtherTeamRow(TeamOverviewActivity.getInstance(),  obj.getInt("ID"), obj.getString("Name")));
                    }

                } catch (JSONException e) {
                    // A single malformed entry stops the whole rebuild partway through, leaving
                    // any rows built so far unattached.
                    throw new RuntimeException(e);
                }
            }

            // Own teams always come first, whatever order the array has.
            if(ownTeams) listContainer.addView(adminTitleList);
            if(otherTeams) listContainer.addView(teamTitleList);
        }

        // Removing and re-adding moves the back button to the end, which the removeViews call at
        // the next reload depends on.
        listContainer.removeView(backButton);
        listContainer.addView(backButton);
    }


    //Helper

    public static TeamOverviewActivity getInstance() {
        return instance;
    }

    /**
     * The row is a 250 dp title column plus a 27 dp settings button; the click captures this
     * team's ID and name.
     */
    private static GridLayout  buildOwnTeamRow(TeamOverviewActivity activity, int teamID, String teamName) {

        GridLayout layout = buildTeamRow(activity, teamName, ActivityUtil.dpToPx(activity, 250));

        Button settingsButton = new Button(activity);
        settingsButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_team_settings));

        ViewGroup.MarginLayoutParams buttonParams =
                new LinearLayout.LayoutParams(
                        ActivityUtil.dpToPx(activity, 27),
                        ActivityUtil.dpToPx(activity, 27)
                );
        // These margins are raw pixels, while the button size is converted from dp.
        buttonParams.setMargins(0, 15, 20, 0);
        settingsButton.setLayoutParams(buttonParams);
        settingsButton.setOnClickListener(
                v -> openManageTeam(teamID, teamName, activity, v)
        );
        layout.addView(settingsButton);

        return layout;
    }

    /**
     * Same layout as buildOwnTeamRow, but the button leads to the apply screen instead of the
     * manage screen.
     */
    private static GridLayout buildOtherTeamRow(TeamOverviewActivity activity, int teamID, String teamName) {

        GridLayout layout = buildTeamRow(activity, teamName, ActivityUtil.dpToPx(activity, 250));

        Button sendButton = new Button(activity);
        sendButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_team_send));

        ViewGroup.MarginLayoutParams buttonParams =
                new LinearLayout.LayoutParams(
                        ActivityUtil.dpToPx(activity, 27),
                        ActivityUtil.dpToPx(activity, 27)
                );
        buttonParams.setMargins(0, 15, 20, 0);
        sendButton.setLayoutParams(buttonParams);
        sendButton.setOnClickListener(
                v -> openApplyTeam(teamID, teamName, activity, v)
        );
        layout.addView(sendButton);

        return layout;
    }

    /**
     * Builds a one-row, two-column grid and fills only column 0 with the bold title at the fixed
     * width leftWidth; the caller's button is auto-placed into column 1.
     */
    private static GridLayout buildTeamRow(TeamOverviewActivity activity, String text, int leftWidth) {

        GridLayout layout = new GridLayout(activity);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        layout.setRowCount(1);
        layout.setColumnCount(2);
        layout.setBackground(ContextCompat.getDrawable(activity, R.drawable.team_row_background));
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.setMargins(0, 40, 0, 0);
        // LinearLayout.VERTICAL has the same value as GridLayout.VERTICAL; with a single row,
        // auto-placement still moves the next child to the next column.
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);
        layout.setUseDefaultMargins(true);

        TextView titleView = new TextView(activity);
        titleView.setText(text);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setGravity(Gravity.START);

        GridLayout.LayoutParams textLayoutParams = new GridLayout.LayoutParams();
        textLayoutParams.columnSpec = GridLayout.spec(0);
        textLayoutParams.rowSpec = GridLayout.spec(0);
        textLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        textLayoutParams.width = leftWidth;
        textLayoutParams.setGravity(Gravity.START);
        titleView.setLayoutParams(textLayoutParams);

        layout.addView(titleView);
        return layout;
    }


    //Navigation

    private static void openManageTeam(int ID, String name, TeamOverviewActivity activity, View view) {
        // The ID and name are handed over through static setters rather than the Intent, so they
        // must be set before the screen is opened.
        TeamManageActivity.setTeamId(ID);
        TeamManageActivity.setTeamName(name);

        ActivityUtil.openActivity(activity, TeamManageActivity.class);
    }

    private static void openApplyTeam(int ID, String name, TeamOverviewActivity activity, View view) {
        // Same hand-off as openManageTeam, here for the apply screen.
        TeamApplyActivity.setTeamId(ID);
        TeamApplyActivity.setTeamName(name);

        ActivityUtil.openActivity(activity, TeamApplyActivity.class);
    }
}
