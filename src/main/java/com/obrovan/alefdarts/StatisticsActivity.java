/*
 * Shows the user's signup states and match results as rows built in code inside one container.
 * onCreate puts a title TextView into the container, hooks pull-to-refresh and calls
 * StatisticsTask.fetchMyStatistics. refreshResults, reachable through the static instance, posts
 * populateResults, which reads SessionStore's statistics array and rebuilds every child except the
 * last. Entries with a Discipline become signup rows colored by state, and entries with a
 * DisciplineName become result rows scored from the current user's side. The container and the
 * instance are static and replaced by each onCreate.
 */
package com.obrovan.alefdarts;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;

import app.account.ActivityUtil;
import app.account.SessionStore;
import app.account.StatisticsTask;

import model.ApplicationState;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsActivity extends AppCompatActivity
{
    /**
     * Set in onCreate; refreshResults checks it for null, and populateResults uses it as the
     * Context for every view it creates.
     */
    private static StatisticsActivity instance;
    /**
     * Holds the title as its last child plus all section headers and rows; static so the posted
     * populateResults shares the container from the latest onCreate.
     */
    private static LinearLayout resultsContainer;
    /**
     * Builds one row of three texts, each weighted 9 of a weight sum of 30; only the third text,
     * the state or outcome, gets colorCode as its background. Margins and padding here are raw
     * pixels, not dp.
     */
    private static LinearLayout createResultRow(StatisticsActivity statisticsActivity, String discipline, String playername, String state, int colorCode)
    {
        LinearLayout schedule = new LinearLayout(statisticsActivity);
        LinearLayout.LayoutParams lpOtherSchedule = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpOtherSchedule.width = LayoutParams.MATCH_PARENT;
        lpOtherSchedule.setMargins(60, 40, 0, 0);
        schedule.setLayoutParams(lpOtherSchedule);
        schedule.setOrientation(LinearLayout.HORIZONTAL);
        schedule.setGravity(Gravity.CENTER);
        schedule.setBackground(ContextCompat.getDrawable(statisticsActivity, R.drawable.input_rounded));
        schedule.setWeightSum(30);

        TextView disciplineText = new TextView(statisticsActivity);
        disciplineText.setText(discipline);
        disciplineText.setTypeface(disciplineText.getTypeface(), Typeface.NORMAL);
        disciplineText.setGravity(Gravity.START);
        disciplineText.setPadding(100, 0, 0, 0);
        LinearLayout.LayoutParams lpDisciplineText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 9f);
        disciplineText.setLayoutParams(lpDisciplineText);
        schedule.addView(disciplineText);

        TextView playernameText = new TextView(statisticsActivity);
        playernameText.setText(playername);
        playernameText.setTypeface(playernameText.getTypeface(), Typeface.NORMAL);
        playernameText.setGravity(Gravity.START);
        playernameText.setPadding(20, 0, 0, 0);
        LinearLayout.LayoutParams lpPlayernameText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 9f);
        playernameText.setLayoutParams(lpPlayernameText);
        schedule.addView(playernameText);

        TextView stateText = new TextView(statisticsActivity);
        stateText.setText(state);
        stateText.setTypeface(stateText.getTypeface(), Typeface.NORMAL);
        stateText.setGravity(Gravity.START);
        stateText.setPadding(10, 0, 0, 0);
        stateText.setBackgroundColor(colorCode);
        LinearLayout.LayoutParams lpStateText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 9f);
        stateText.setLayoutParams(lpStateText);
        schedule.addView(stateText);
        return schedule;
    }
    /**
     * One row 50 dp high holding a single bold centered title from stringResId, placed above each
     * section.
     */
    private LinearLayout createHeaderRow(StatisticsActivity statisticsActivity, int stringResId)
    {
        LinearLayout scheduleHeader = new LinearLayout(statisticsActivity);
        LinearLayout.LayoutParams lpHeader = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpHeader.height = ActivityUtil.dpToPx(statisticsActivity, 50);
        lpHeader.width = LayoutParams.MATCH_PARENT;
        lpHeader.setMargins(0, 40, 0, 0);
        scheduleHeader.setLayoutParams(lpHeader);
        scheduleHeader.setOrientation(LinearLayout.HORIZONTAL);
        scheduleHeader.setGravity(Gravity.CENTER);
        scheduleHeader.setBackground(ContextCompat.getDrawable(statisticsActivity, R.drawable.input_rounded));

        TextView stat = new TextView(statisticsActivity);
        stat.setText(stringResId);
        stat.setTypeface(stat.getTypeface(), Typeface.BOLD);
        stat.setGravity(Gravity.CENTER);
        stat.setPadding(20, 0, 0, 0);
        LinearLayout.LayoutParams lpStatistics = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        stat.setLayoutParams(lpStatistics);
        scheduleHeader.addView(stat);
        return scheduleHeader;
    }

    public static StatisticsActivity getInstance()
    {
        return instance;
    }
    /**
     * Column header with three bold labels: discipline, a middle label chosen by resultTypeId
     * (player for signups, score for results), and state.
     */
    private LinearLayout createLabelRow(StatisticsActivity statisticsActivity, int resultTypeId)
    {
        LinearLayout scheduleHeader = new LinearLayout(statisticsActivity);
        LinearLayout.LayoutParams lpHeader = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpHeader.height = ActivityUtil.dpToPx(statisticsActivity, 50);
        lpHeader.width = LayoutParams.MATCH_PARENT;
        lpHeader.setMargins(0, 40, 0, 0);
        scheduleHeader.setLayoutParams(lpHeader);
        scheduleHeader.setOrientation(LinearLayout.HORIZONTAL);
        scheduleHeader.setGravity(Gravity.CENTER);
        scheduleHeader.setBackground(ContextCompat.getDrawable(statisticsActivity, R.drawable.input_rounded));

        TextView disciplineName = new TextView(statisticsActivity);
        disciplineName.setText(R.string.label_discipline);
        disciplineName.setTypeface(disciplineName.getTypeface(), Typeface.BOLD);
        disciplineName.setGravity(Gravity.CENTER);
        disciplineName.setPadding(20, 0, 0, 0);
        LinearLayout.LayoutParams lpDiscipline = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        disciplineName.setLayoutParams(lpDiscipline);
        scheduleHeader.addView(disciplineName);

        TextView resultType = new TextView(statisticsActivity);
        resultType.setText(resultTypeId);
        resultType.setTypeface(resultType.getTypeface(), Typeface.BOLD);
        resultType.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lpResult = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        resultType.setLayoutParams(lpResult);
        scheduleHeader.addView(resultType);

        TextView signupStateType = new TextView(statisticsActivity);
        signupStateType.setText(R.string.label_state);
        signupStateType.setTypeface(signupStateType.getTypeface(), Typeface.BOLD);
        signupStateType.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lpSignupStateType = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        signupStateType.setLayoutParams(lpSignupStateType);
        scheduleHeader.addView(signupStateType);
        return scheduleHeader;
    }
    /**
     * Rebuilds all rows from the whole statistics array on each call; nothing from the previous
     * call survives except the last child.
     */
    private void populateResults()
    {
        // Removes every child except the last, which is the title added in onCreate; with only the
        // title present nothing is removed.
        if (resultsContainer.getChildCount() > 1)
        {
            resultsContainer.removeViews(0, resultsContainer.getChildCount() - 1);
        }
        if (SessionStore.getStatistics() == null || SessionStore.getStatistics().length() <= 0)
        {
            TextView statistics = new TextView(getInstance());
            statistics.setText(R.string.text_empty_stats);
            statistics.setTypeface(statistics.getTypeface(), Typeface.NORMAL);
            statistics.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lpStatistics = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lpStatistics.height = LayoutParams.WRAP_CONTENT;
            lpStatistics.width = LayoutParams.MATCH_PARENT;
            lpStatistics.setMargins(0, 100, 0, 0);
            statistics.setLayoutParams(lpStatistics);
            // Inserted at index 0, above the title, so the title stays the last child that the
            // next refresh keeps.
            resultsContainer.addView(statistics, 0);
        }
        else
        {
            boolean resultsLabelSet = false;
            // Every data row is inserted at index 2, right below the header and label pair most
            // recently inserted at 0 and 1, so later entries show above earlier ones. A results
            // header added after the schedule block pushes that whole block down below the
            // results.
            for (int i = 0; i < SessionStore.getStatistics().length(); i++)
            {
                try
                {
                    JSONObject entry = SessionStore.getStatistics().getJSONObject(i);
                    // Scheduled signup entry
                    if (entry.has("Discipline") && !entry.getString("Discipline").equals("") && !entry.getString("Discipline").equalsIgnoreCase("null"))
                    {

                        // The signup header is added only when the first array entry is a signup
                        // entry; the index check also keeps it from being added a second time.
                        if (i == 0)
                        {
                            LinearLayout scheduleHeader = createHeaderRow(getInstance(), R.string.title_label_schedule);
                            resultsContainer.addView(scheduleHeader, 0);
                            resultsContainer.addView(createLabelRow(getInstance(), R.string.label_player), 1);
                        }
                        String stateMsg = entry.getString("State");
                        // Yellow by default; only states equal, ignoring case, to Akzeptiert or
                        // Abgelehnt switch the state cell to green or red.
                        int codeSchedule = Color.rgb(255, 255, 0);
                        if (stateMsg.equalsIgnoreCase(ApplicationState.Akzeptiert.toString()))
                        {
                            codeSchedule = Color.rgb(0, 255, 0);
                        }
                        else if (stateMsg.equalsIgnoreCase(ApplicationState.Abgelehnt.toString()))
                        {
                            codeSchedule = Color.rgb(255, 0, 0);
                        }
                        resultsContainer.addView(createResultRow(getInstance(), entry.getString("Discipline"), entry.getString("Playername"), stateMsg, codeSchedule), 2);
                    }
                    // Match result entry
                    if (entry.has("DisciplineName") && !entry.getString("DisciplineName").equals("") && !entry.getString("DisciplineName").equalsIgnoreCase("null"))
                    {
                        // The flag makes the results header appear once, at the first result entry
                        // wherever it sits in the array.
                        if (!resultsLabelSet)
                        {
                            LinearLayout scheduleHeader = createHeaderRow(getInstance(), R.string.title_label_results);
                            resultsContainer.addView(scheduleHeader, 0);
                            resultsContainer.addView(createLabelRow(getInstance(), R.string.label_score), 1);
                            resultsLabelSet = true;
                        }
                        // The stored email is the value the registration fields are compared
                        // against, ignoring case.
                        String user = SessionStore.getEmail(this);
                        String outcome;
                        String opponent;
                        boolean win = false;
                        boolean lost = false;
                        int codeResults;
                        // Without a third registration the match is a single game, otherwise a doubles game
                        if (entry.getString("RegistrationThree").equals("") || entry.getString("RegistrationThree").equalsIgnoreCase("null"))
                        {
                            // Scores are read from the user's side. If the user is registration
                            // one, ScoreOne is their own score, so 3 against 1 counts as won. For
                            // any other user the sides are swapped.
                            if (entry.getString("RegistrationOne").equalsIgnoreCase(user))
                            {
                                win = entry.getInt("ScoreOne") > entry.getInt("ScoreTwo");
                                lost = entry.getInt("ScoreOne") < entry.getInt("ScoreTwo");
                                opponent = entry.getString("RegistrationTwoName");
                            }
                            else
                            {
                                win = entry.getInt("ScoreOne") < entry.getInt("ScoreTwo");
                                lost = entry.getInt("ScoreOne") > entry.getInt("ScoreTwo");
                                opponent = entry.getString("RegistrationOneName");
                            }
                        }
                        else
                        {
                            // In a doubles game registrations one and three form the side scored
                            // by ScoreOne, so a user in either slot counts ScoreOne as their own.
                            // For example ScoreOne 2 and ScoreTwo 3 with the user as registration
                            // three gives lost, and the opponent text joins the names of
                            // registrations two and four with an ampersand.
                            if (user.equalsIgnoreCase(entry.getString("RegistrationOne")) || user.equalsIgnoreCase(entry.getString("RegistrationThree")))
                            {
                                win = entry.getInt("ScoreOne") > entry.getInt("ScoreTwo");
                                lost = entry.getInt("ScoreOne") < entry.getInt("ScoreTwo");
                                opponent = entry.getString("RegistrationTwoName") + " & " + entry.getString("RegistrationFourName");
                            }
                            else
                            {
                                win = entry.getInt("ScoreOne") < entry.getInt("ScoreTwo");
                                lost = entry.getInt("ScoreOne") > entry.getInt("ScoreTwo");
                                opponent = entry.getString("RegistrationOneName") + " & " + entry.getString("RegistrationThreeName");
                            }
                        }
                        // Equal scores set neither flag, so they fall through to the last branch.
                        if (win)
                        {
                            outcome = "won";
                            codeResults = Color.rgb(0, 255, 0);
                        }
                        else if (lost)
                        {
                            outcome = "lost";
                            codeResults = Color.rgb(255, 0, 0);
                        }
                        else
                        {
                            // With equal scores the outcome reads draw only when BoardID is empty
                            // or the text null; otherwise the BoardID itself is shown as the
                            // outcome, in a black state cell.
                            if (entry.getString("BoardID").equals("") || entry.getString("BoardID").equalsIgnoreCase("null"))
                            {
                                outcome = "draw";
                            }
                            else
                            {
                                outcome = entry.getString("BoardID");
                            }
                            codeResults = Color.rgb(0, 0, 0);
                        }
                        resultsContainer.addView(createResultRow(getInstance(), entry.getString("DisciplineName"), opponent, outcome, codeResults), 2);
                    }
                }
                catch (JSONException e)
                {
                    // A missing or mistyped field ends the loop: rows added before it stay, later
                    // entries are skipped, and no error is shown.
                    break;
                }
            }
        }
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
     * Turns the refresh indicator off as soon as fetchMyStatistics returns, not when new rows
     * appear.
     */
    private static void onRefresh(SwipeRefreshLayout swipeRefreshLayout)
    {
        StatisticsTask.fetchMyStatistics();
        swipeRefreshLayout.setRefreshing(false);
    }
    private void setupRefresh()
    {
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {onRefresh(swipeRefreshLayout);});
    }

    /**
     * Both statics are null before the first onCreate, so an early call does nothing; post runs
     * the rebuild on the UI thread.
     */
    public void refreshResults()
    {
        if (resultsContainer != null && getInstance() != null)
        {
            resultsContainer.post(() ->
                    populateResults());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        instance = this;
        findViewById(R.id.helpIconId).setOnClickListener(v -> onHelpClick(v));

        findViewById(R.id.backButtonId).setOnClickListener(v -> onBackClick(v));
        resultsContainer = findViewById(R.id.containerId);

        // The title goes in before any fetch, so it is already the last child that populateResults
        // keeps.
        TextView actualStat = new TextView(getInstance());
        actualStat.setText(R.string.title_label_actual_stats);
        actualStat.setGravity(Gravity.CENTER_HORIZONTAL);
        resultsContainer.addView(actualStat, 0);
        setupRefresh();
        // The first load starts here; the swipe gesture repeats the same call later.
        StatisticsTask.fetchMyStatistics();
    }

}
