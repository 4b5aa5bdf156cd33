/*
 * Shows the board calls held in SessionStore as one framed grid per call, with the back button
 * kept as the container's last child. onCreate saves the activity and the list container in static
 * fields and shows a placeholder row. refreshCalls can then be called from anywhere and posts
 * populateCalls to the container, so the rebuild runs on the UI thread. populateCalls reads the
 * JSON array and turns each entry into a grid through buildCallRow, or shows a single message row
 * when the array is null or empty. Home ends all activities through ActivityUtil, while close
 * finishes only this one.
 */
package com.obrovan.alefdarts;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.account.ActivityUtil;
import app.account.SessionStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallsActivity extends AppCompatActivity {
    /**
     * Last created instance; the static builders use it as the Context for new views and for
     * string resources, so they rely on onCreate having run first.
     */
    private static CallsActivity instance;
    /**
     * Shared by the static rebuild methods; it stays null until onCreate sets it, which
     * refreshCalls checks before posting any work.
     */
    private static LinearLayout callsContainer;
    /**
     * The same view as closeButton; populateCalls moves it to the end of the container after each
     * rebuild, and its click listener stays attached across those moves.
     */
    private static Button backButton;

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
        setContentView(R.layout.activity_calls);
        
        CallsActivity.instance = this;
        findViewById(R.id.homeButton).setOnClickListener(CallsActivity::goHome);
        findViewById(R.id.closeButton).setOnClickListener(this::onCloseClick);
        // populateCalls re-adds this view to listContainer, and adding a view that still has
        // another parent throws, so the close button has to be a child of listContainer.
        backButton = findViewById(R.id.closeButton);
        callsContainer = findViewById(R.id.listContainer);
        TextView firstRow = new TextView(this);
        firstRow.setText(R.string.listPlaceholder);
        firstRow.setGravity(Gravity.CENTER_HORIZONTAL);
        // Index 0 puts the placeholder ahead of the children the layout already holds; the first
        // rebuild removes it along with every other child except the last.
        callsContainer.addView(firstRow, 0);
    }

    /**
     * Safe to call before the screen exists: nothing happens until onCreate has stored both the
     * container and the instance.
     */
    public static void refreshCalls() {
        if (CallsActivity.callsContainer != null && CallsActivity.getInstance() != null)
        {
            // post queues the rebuild on the UI thread, where views may be changed, so callers on
            // background threads can use this method too.
            callsContainer.post(() -> populateCalls());
        }
    }

    /**
     * Rebuild the call rows, keeping the back button as the last child
     */
    private static void populateCalls()
    {
        GridLayout callRow;
        TextView emptyText;

        // Removes every child except the last one, which is the back button after any earlier
        // rebuild, so old rows and the placeholder are cleared before new rows are appended.
        callsContainer.removeViews(0, CallsActivity.callsContainer.getChildCount() - 1);
        JSONArray list = SessionStore.getCalls();
        
        // A null array and an empty array are treated the same and produce the single noCalls
        // message row.
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++)
            {
                try
                {
                    // Each entry needs BoardID as an int and the six string fields read below;
                    // Android's org.json getString turns a JSON null into the text "null", which
                    // buildCallRow screens out for the third name.
                    JSONObject eintrag = list.getJSONObject(i);
                    callRow = buildCallRow(
                        CallsActivity.getInstance(),
                            eintrag.getInt("BoardID"),
                            eintrag.getString("DisciplineName"),
                            eintrag.getString("RegistrationOneName"),
                            eintrag.getString("RegistrationTwoName"),
                            eintrag.getString("RegistrationThreeName"),
                            eintrag.getString("RegistrationFourName"),
                            eintrag.getString("UpdatedAt")
                    );
                    callsContainer.addView(callRow);
                }
                catch (JSONException e)
                {
                    // A missing or mistyped field stops the rebuild with an unchecked exception;
                    // rows added before it stay in place and the back button is not moved.
                    throw new RuntimeException(e);
                }
            }
        } else {
            emptyText = new TextView(CallsActivity.getInstance());
            emptyText.setText(R.string.noCalls);
            emptyText.setGravity(Gravity.CENTER_HORIZONTAL);
            callsContainer.addView(emptyText);
        }

        // Removing and then re-adding moves the back button behind the new rows, and that is what
        // lets the next removeViews keep it.
        callsContainer.removeView(backButton);
        callsContainer.addView(backButton);
    }

    /**
     * Build the grid for one board call; calls with a third registration use a four column layout
     */
    private static GridLayout buildCallRow(
            Context context, int boardID, String disciplineName,
            String regOneName, String regTwoName, String regThreeName, String regFourName, String updatedAt
    )
    {
        // A third name decides the layout. "Anna" gives four players, while null, "", "NULL" or
        // any text starting with "null" (such as "nullx") gives two players.
        boolean isFourPlayer = regThreeName != null && ! regThreeName.equals("") && ! regThreeName.startsWith("null") && ! regThreeName.startsWith("NULL");

        int regTwoRow;
        int regTwoCol;
        int disciplineColspan;
        int disciplineSpace;
        int regOneWidth;

        // Four players: four columns, names one and three in column 1 with a fixed width, names
        // two and four in column 3, and a separator in column 2. Two players: two columns, with
        // names one and two stacked in column 1 on rows 1 and 2.
        if (isFourPlayer) {
            regOneWidth = ActivityUtil.dpToPx(CallsActivity.getInstance(), 95);
            disciplineColspan = 4;
            regTwoRow = 1;
            regTwoCol = 3;
            disciplineSpace = 4;
        } else {
            // MATCH_PARENT lets the single name column take the free width.
            regOneWidth = LayoutParams.MATCH_PARENT;
            disciplineColspan = 2;
            disciplineSpace = 2;
            regTwoCol = 1;
            regTwoRow = 2;
        }
        
        GridLayout oneLine;
        TextView title;
        TextView reg;
        GridLayout.LayoutParams layoutParams2;
        TextView disciplineText;
        TextView separatorText;

        oneLine = new GridLayout(context);
        LinearLayout.LayoutParams oneLineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Row 0 holds the discipline; rows 1 and 2 hold the names, and the title and separator
        // each span both of those rows.
        oneLine.setRowCount(3);
        oneLine.setColumnCount(disciplineColspan);
        oneLine.setBackground(context.getDrawable(R.drawable.row_background));
        
        oneLineLayoutParams.height = LayoutParams.WRAP_CONTENT;
        oneLineLayoutParams.width = LayoutParams.MATCH_PARENT;
        // These margins are raw pixels, unlike the name widths, which are converted from dp
        // through ActivityUtil.dpToPx.
        oneLineLayoutParams.setMargins(0, 40, 0, 0);

        oneLine.setOrientation(LinearLayout.VERTICAL);
        oneLine.setLayoutParams(oneLineLayoutParams);
        oneLine.setUseDefaultMargins(true);

        title = new TextView(context);

        // The fixed locale makes the number format independent of the device; board 7 gives
        // "Board" and "7" on two lines.
        title.setText(String.format(Locale.GERMAN, "Board\n%d", boardID));
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setGravity(Gravity.CENTER);

        layoutParams2 = new GridLayout.LayoutParams();
        layoutParams2.columnSpec = GridLayout.spec(0);
        // spec(1, 2) starts at row 1 and spans two rows, so the title sits beside both name lines.
        layoutParams2.rowSpec = GridLayout.spec(1, 2);
      
        layoutParams2.height = LayoutParams.MATCH_PARENT;
        layoutParams2.width = LayoutParams.WRAP_CONTENT;
        layoutParams2.setGravity(Gravity.CENTER);
        
        title.setLayoutParams(layoutParams2);

        oneLine.addView(title);

        disciplineText = new TextView(context);
        disciplineText.setText(disciplineName);
        disciplineText.setTypeface(disciplineText.getTypeface(), Typeface.BOLD);
        disciplineText.setGravity(Gravity.CENTER);

        layoutParams2 = new GridLayout.LayoutParams();
        layoutParams2.height = LayoutParams.WRAP_CONTENT;
        layoutParams2.width = LayoutParams.MATCH_PARENT;
        // disciplineSpace equals the column count, 2 or 4, so the discipline heading runs across
        // the whole grid.
        layoutParams2.columnSpec = GridLayout.spec(0, disciplineSpace);
        layoutParams2.rowSpec = GridLayout.spec(0);
        layoutParams2.setGravity(Gravity.START);
        
        disciplineText.setLayoutParams(layoutParams2);

        oneLine.addView(disciplineText);
        reg = new TextView(context);

        reg.setText(regOneName);

        layoutParams2 = new GridLayout.LayoutParams();

        layoutParams2.height = LayoutParams.WRAP_CONTENT;
        // In four-player mode the 95dp width keeps column 1 narrow, which leaves room for the
        // separator and column 3.
        layoutParams2.width = regOneWidth;
        layoutParams2.columnSpec = GridLayout.spec(1);
        layoutParams2.rowSpec = GridLayout.spec(1);
        layoutParams2.setGravity(Gravity.START);

        reg.setLayoutParams(layoutParams2);

        oneLine.addView(reg);
        reg = new TextView(context);

        reg.setText(regTwoName);

        layoutParams2 = new GridLayout.LayoutParams();

        layoutParams2.height = LayoutParams.WRAP_CONTENT;
        layoutParams2.width = LayoutParams.MATCH_PARENT;
        // Two players: column 1, row 2, under name one. Four players: column 3, row 1, across from
        // name one.
        layoutParams2.columnSpec = GridLayout.spec(regTwoCol);
        layoutParams2.rowSpec = GridLayout.spec(regTwoRow);
        layoutParams2.setGravity(Gravity.START);

        reg.setLayoutParams(layoutParams2);

        oneLine.addView(reg);
        TextView regThree;

        // Names three and four and the separator are built only for four-player calls; in the
        // two-player grid, regFourName is ignored.
        if (isFourPlayer) {
            regThree = new TextView(context);

            regThree.setText(regThreeName);

            layoutParams2 = new GridLayout.LayoutParams();

            layoutParams2.height = LayoutParams.WRAP_CONTENT;
            layoutParams2.width = ActivityUtil.dpToPx(CallsActivity.getInstance(), 95);
            layoutParams2.columnSpec = GridLayout.spec(1);
            layoutParams2.rowSpec = GridLayout.spec(2);
            layoutParams2.setGravity(Gravity.START);

            regThree.setLayoutParams(layoutParams2);
            oneLine.addView(regThree);
            reg = new TextView(context);

            reg.setText(regFourName);

            layoutParams2 = new GridLayout.LayoutParams();

            layoutParams2.height = LayoutParams.WRAP_CONTENT;
            layoutParams2.width = LayoutParams.MATCH_PARENT;
            layoutParams2.columnSpec = GridLayout.spec(3);
            layoutParams2.rowSpec = GridLayout.spec(2);
            layoutParams2.setGravity(Gravity.START);

            reg.setLayoutParams(layoutParams2);
            oneLine.addView(reg);
            separatorText = new TextView(context);
            separatorText.setText(CallsActivity.getInstance().getResources().getString(R.string.callsTeamSeparator));
            separatorText.setTypeface(separatorText.getTypeface(), Typeface.BOLD);

            layoutParams2 = new GridLayout.LayoutParams();
            layoutParams2.columnSpec = GridLayout.spec(2);
            // Column 2 lies between the two name columns and spans both name rows, so one
            // separator serves both pairs.
            layoutParams2.rowSpec = GridLayout.spec(1, 2);
            layoutParams2.height = LayoutParams.MATCH_PARENT;
            layoutParams2.width = LayoutParams.WRAP_CONTENT;
            layoutParams2.setGravity(Gravity.CENTER);
            
            separatorText.setLayoutParams(layoutParams2);

            oneLine.addView(separatorText);
        }
        
        // The grid is returned detached; populateCalls appends it to the container.
        return oneLine;
    }
    
    /**
     * Get current instance
     * 
     * @return CallsActivity
     */
    public static CallsActivity getInstance()
    {
        // Returns null until the first onCreate.
        return CallsActivity.instance;
    }
    

    /**
     * Go to home
     *
     * @param view View
     */
    private static void goHome(View view)
    {
        // Ends all activities through ActivityUtil, not just this one.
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
}
