/*
 * Shows discipline statistics from SessionStore as a list of discipline header rows, each followed
 * by indented registration rows. onCreate stores the instance and the list container in static
 * fields, adds a placeholder, hooks up pull-to-refresh, and starts a fetch through
 * DisciplinesTask. refreshDisciplines posts loadDisciplines to the container, so the rebuild runs
 * on the UI thread, and it does nothing until onCreate has set both static fields. loadDisciplines
 * clears all but the last child, then inserts rows at the front. Consecutive entries with the same
 * discipline name share one header.
 */
package com.obrovan.alefdarts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;

import app.account.ActivityUtil;
import app.account.DisciplinesTask;
import app.account.SessionStore;

import org.json.JSONException;
import org.json.JSONObject;

public class DisciplineActivity extends AppCompatActivity {

    /**
     * Last created instance, passed as the Context to the row builders; it is null until onCreate
     * runs.
     */
    private static DisciplineActivity instance;
    /**
     * Static so that the rebuild code and its null guard can reach it; loadDisciplines treats its
     * last child as permanent.
     */
    private static LinearLayout listContainer;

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
        setContentView(R.layout.activity_discipline);

        DisciplineActivity.instance = this;
        findViewById(R.id.homeButton).setOnClickListener(DisciplineActivity::goHome);
        findViewById(R.id.closeButton).setOnClickListener(this::onCloseClick);
        listContainer = findViewById(R.id.listContainer);
        TextView firstRow = new TextView(this);
        firstRow.setText(R.string.listPlaceholder);
        firstRow.setGravity(Gravity.CENTER_HORIZONTAL);
        // Rows are later inserted at indexes 0 and 1, so children already present move toward the
        // end; only the last of them survives each rebuild.
        listContainer.addView(firstRow, 0);
        // The refresh listener is attached before the first fetch starts, so a pull at any point
        // after this triggers a new fetch.
        this.setupRefresh();
        // Until refreshDisciplines rebuilds the list, the screen shows only the placeholder.
        DisciplinesTask.fetchDisciplinesStatistic();
    }
    
    /**
     * Get current instance
     * 
     * @return DisciplineActivity
     */
    public static DisciplineActivity getInstance()
    {
        return DisciplineActivity.instance;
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
     * Handle pull-to-refresh events
     *
     * @param swipeRefreshLayout SwipeRefreshLayout
     */
    private static void onRefresh(SwipeRefreshLayout swipeRefreshLayout)
    {
        // Starts another fetch of the statistics; the list changes only when refreshDisciplines
        // runs.
        DisciplinesTask.fetchDisciplinesStatistic();
        // The spinner is cleared as soon as fetchDisciplinesStatistic returns, not when new rows
        // appear.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Setup pull-to-refresh for discipline statistics
     */
    private void setupRefresh()
    {
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        // The lambda captures the layout so that onRefresh can stop its spinner without a lookup.
        swipeRefreshLayout.setOnRefreshListener(() -> onRefresh(swipeRefreshLayout));
    }

    /**
     * Rebuild the discipline list on the UI thread
     */
    public void refreshDisciplines() {
        // Both static fields must be set by onCreate; otherwise the call is ignored. post moves
        // the work onto the UI thread.
        if (DisciplineActivity.listContainer != null && DisciplineActivity.getInstance() != null)
        {
            listContainer.post(() -> loadDisciplines());
        }
    }
    
    private void loadDisciplines()
    {
        int counter;
        LinearLayout regLayout;
        TextView leer;

        // Keeps the last child and removes the rest; with one child or none there is nothing to
        // clear.
        if (listContainer.getChildCount() > 1) {
            listContainer.removeViews(0, listContainer.getChildCount() - 1);
        }
        // A null array and an empty array both lead to the noDisciplines message.
        if (SessionStore.getDisciplines() != null && SessionStore.getDisciplines().length() > 0) {
            // Starting from "" makes the first entry always get a header, unless its name is
            // itself "".
            String lastDiscipline = "";
            counter = 0;
            while (counter < SessionStore.getDisciplines().length()) {
                try
                {
                    JSONObject eintrag = SessionStore.getDisciplines().getJSONObject(counter);         
                        
                    // A header is added only when the name changes, so grouping needs entries with
                    // the same name to be consecutive; a name that comes back after another one
                    // gets a second header.
                    if (! lastDiscipline.equals(eintrag.getString("DisciplineName"))) {
                        // Index 0 puts each new header on top. Example: A/r1, A/r2, B/r3 gives B,
                        // r3, A, r2, r1, followed by the kept child.
                        listContainer.addView(buildDisciplineRow(DisciplineActivity.getInstance(),
                            eintrag.getString("DisciplineName"),
                            eintrag.getString("State"),
                            eintrag.getString("DisciplineType"),
                            eintrag.getString("EncounterType"),
                            eintrag.getString("Count")
                        ), 0);
                    }
                    
                    // Registration names that are empty or start with "null" (how getString
                    // renders a JSON null) get no row, but the entry still counts for grouping.
                    if (! eintrag.getString("RegistrationName").startsWith("null") && eintrag.getString("RegistrationName").length() > 0) {
                        regLayout = buildRegistrationRow(DisciplineActivity.getInstance(), eintrag.getString("RegistrationName"));
                        // Index 1 places the registration directly under the header at index 0, so
                        // registrations within a group appear newest first.
                        listContainer.addView(regLayout, 1);
                    }
                    lastDiscipline = eintrag.getString("DisciplineName");
                }
                catch (JSONException e)
                {
                    // A malformed entry ends the loop; rows built so far stay, and later entries
                    // are skipped.
                    break;
                }
                counter++;
            }
        } else {
            leer = new TextView(DisciplineActivity.getInstance());
            leer.setText(R.string.noDisciplines);
            leer.setTypeface(leer.getTypeface(), Typeface.NORMAL);
            leer.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.width = LayoutParams.MATCH_PARENT;
            // The 100-pixel top margin pushes the message down from the top of the list.
            layoutParams.setMargins(0, 100, 0, 0);
            leer.setLayoutParams(layoutParams);
            listContainer.addView(leer, 0);
        }
    }

    /**
     * Builds one 50dp header line: discipline name, state, discipline type, encounter type and
     * count, separated by spacers.
     */
    private LinearLayout buildDisciplineRow(DisciplineActivity context, String disciplineName, String bookStatus,
        String disciplineType, String encounterType, String count
    )
    {

        LinearLayout layout = new LinearLayout(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The height is converted from dp, but the 40 top margin is raw pixels.
        layoutParams.height = ActivityUtil.dpToPx(context, 50);
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.setMargins(0, 40, 0, 0);

        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        
        layout.setBackground(ContextCompat.getDrawable(context, R.drawable.row_background));
        TextView item = new TextView(context);

        item.setText(disciplineName);
        item.setTypeface(item.getTypeface(), Typeface.BOLD);
        item.setGravity(Gravity.START);
        item.setPadding(20, 0, 0, 0);

        item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        layout.addView(item);
        Space space = new Space(context);

        // The minimum width of 40 pixels sets the gap between neighbouring texts; every spacer in
        // this row uses the same value.
        space.setMinimumWidth(40);

        layout.addView(space);
        TextView bookTextView = new TextView(context);
        bookTextView.setText(bookStatus);
        
        bookTextView.setTypeface(bookTextView.getTypeface(), Typeface.BOLD);
        bookTextView.setGravity(Gravity.CENTER);

        bookTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        layout.addView(bookTextView);
        space = new Space(context);

        space.setMinimumWidth(40);

        layout.addView(space);
        item = new TextView(context);

        item.setText(disciplineType);
        item.setTypeface(item.getTypeface(), Typeface.BOLD);
        item.setGravity(Gravity.CENTER);

        item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        layout.addView(item);
        space = new Space(context);

        space.setMinimumWidth(40);

        layout.addView(space);
        item = new TextView(context);

        item.setText(encounterType);
        item.setTypeface(item.getTypeface(), Typeface.BOLD);
        item.setGravity(Gravity.CENTER);

        item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        layout.addView(item);
        space = new Space(context);

        space.setMinimumWidth(40);

        layout.addView(space);
        item = new TextView(context);

        item.setText(count);
        item.setTypeface(item.getTypeface(), Typeface.BOLD);
        item.setGravity(Gravity.CENTER);

        item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        layout.addView(item);
        
        return layout;
    }

    /**
     * Builds one 30dp registration line holding the name only.
     */
    private static LinearLayout buildRegistrationRow(DisciplineActivity context, String name)
    {

        LinearLayout layout;
        LinearLayout.LayoutParams layoutParams;
        TextView regname;

        layout = new LinearLayout(context);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        layoutParams.height = ActivityUtil.dpToPx(context, 30);
        layoutParams.width = LayoutParams.MATCH_PARENT;
        // The 120-pixel left margin indents the registration under its discipline header.
        layoutParams.setMargins(120, 40, 0, 0);

        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        
        layout.setBackground(ContextCompat.getDrawable(context, R.drawable.row_background));
        regname = new TextView(context);

        regname.setText(name);
        regname.setTypeface(regname.getTypeface(), Typeface.BOLD);
        regname.setGravity(Gravity.START);
        regname.setPadding(20, 0, 0, 0);

        // Weight 1 lets the name take the remaining width of the row.
        regname.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));

        layout.addView(regname);
        
        return layout;
    }
   
}
