/*
 * Ranking screen. The spinner lists discipline names from SessionStore, and choosing one asks
 * RanksTask to fetch ranks for that name. refreshGroups and refreshTable are public entry points
 * that post loadGroupSpinner and loadRanks to the UI thread. loadRanks rebuilds the table from
 * scratch: it parses each stored JSON row into a RankEntry, sorts the entries by the first row's
 * discipline type, and passes them to populateRows, which assigns the displayed ranks. The table,
 * spinner and instance are static so the static row builders can share them, and they are usable
 * only after onCreate.
 */
package com.obrovan.alefdarts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import app.account.ActivityUtil;
import app.account.DisciplinesTask;
import app.account.RanksTask;
import app.account.SessionStore;

import app.rank.RankEntry;
import app.types.DisciplineType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankActivity extends AppCompatActivity {
    private static RankActivity instance;
    /**
     * Shared by the static row helpers; it is set in onCreate, so those helpers cannot run before
     * then.
     */
    private static TableLayout rankTable;
    private static Spinner groupSpinner;

    /**
     * Appends a bold, centred group row by putting the group number into the ^1 slot of the
     * rank_group_label template.
     */
    private static void addGroupHeader(int group) {
        final TableRow groupRow = new TableRow(getInstance());
        groupRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        final TextView groupLabel = new TextView(getInstance());
        groupLabel.setText(TextUtils.expandTemplate(instance.getString(R.string.rank_group_label), String.valueOf(group)));
        groupLabel.setTypeface(null, Typeface.BOLD);
        groupLabel.setGravity(Gravity.CENTER);
        groupRow.addView(groupLabel);
        rankTable.addView(groupRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds one four-column row, with every value shown as "-" when empty; a rank of "0" also shows
     * "-".
     */
    private static void addRankRow(String rank, String playerName, String played, String points) {
        final TableRow rankRow = new TableRow(getInstance());
        rankRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        final TextView rankText = new TextView(getInstance());
        rankText.setText(rank.equals("") || rank.equals("0") ? "-" : rank);
        rankText.setGravity(Gravity.START);
        rankRow.addView(rankText);
        final TextView nameText = new TextView(getInstance());
        nameText.setText(playerName);
        nameText.setGravity(Gravity.START);
        rankRow.addView(nameText);
        final TextView playedText = new TextView(getInstance());
        playedText.setText(played.equals("") ? "-" : played);
        playedText.setGravity(Gravity.START);
        rankRow.addView(playedText);
        final TextView pointsText = new TextView(getInstance());
        pointsText.setText(points.equals("") ? "-" : points);
        pointsText.setGravity(Gravity.START);
        rankRow.addView(pointsText);
        rankTable.addView(rankRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Gives display ranks to entries that are already sorted; rank and tiedCount carry over from
     * one row to the next.
     */
    private void populateRows(RankEntry[] ranks, DisciplineType type) {
        int rank = 1;
        int tiedCount = 0;
        // Knockout formats show only the stored rank of each entry
        if (type == DisciplineType.DKO || type == DisciplineType.KO) {
            for (RankEntry r : ranks) {
                // Played and points are passed empty, so those two columns show "-".
                addRankRow(String.valueOf(r.getRank()), r.getName(), "", "");
            }
            return;
        }

        // Equal scores share a rank; the next lower score skips the tied places
        if (type == DisciplineType.BlindDate) {
            for (int i = 0; i < ranks.length; i++) {
                // Example with scores 9, 9, 7: row 0 has tiedCount 1 and rank 1; row 1 has the
                // same score, so tiedCount becomes 2 and rank stays 1; row 2 differs, so rank
                // becomes 1+2=3 and tiedCount resets to 1.
                if (i > 0 && ranks[i].getScore() != ranks[i - 1].getScore()) {
                    rank += tiedCount;
                    tiedCount = 1;
                } else {
                    tiedCount++;
                }
                addRankRow(String.valueOf(rank), ranks[i].getName(),
                        String.valueOf(ranks[i].getGames()), String.valueOf(ranks[i].getScore()));
            }
            return;
        }

        // Only the first header is written here; later headers appear when the group changes
        // between neighbouring entries, which depends on the entries being sorted.
        if (ranks.length > 0) {
            addGroupHeader(1);
        }
        for (int i = 0; i < ranks.length; i++) {
            // A new group restarts at rank 1 with tiedCount 1 for this row, so scores 5, 5, 3
            // inside a group get ranks 1, 1, 3.
            if (i > 0 && ranks[i].getGroup() != ranks[i - 1].getGroup()) {
                addGroupHeader(ranks[i].getGroup());
                rank = 1;
                tiedCount = 1;
            } else if (i > 0 && ranks[i].getScore() != ranks[i - 1].getScore()) {
                rank += tiedCount;
                tiedCount = 1;
            } else {
                tiedCount++;
            }
            addRankRow(String.valueOf(rank), ranks[i].getName(),
                    String.valueOf(ranks[i].getGames()), String.valueOf(ranks[i].getScore()));
        }
    }

    public static RankActivity getInstance() {
        return instance;
    }

    /**
     * Removes every row, including the no-data label from onCreate, then draws the header again;
     * with no stored ranks, only the header remains.
     */
    private void loadRanks() {
        rankTable.removeAllViews();
        addHeaderRow();
        final JSONArray rawRanks = SessionStore.getRanks();
        if (rawRanks == null) {
            return;
        }
        final RankEntry[] entries = new RankEntry[rawRanks.length()];
        // The first row's Type decides sorting and rank display for every entry; it stays null
        // when the array is empty, and in that case populateRows adds nothing.
        DisciplineType disciplineDefaultType = null;
        for (int i = 0; i < rawRanks.length(); i++) {
            try {
                final JSONObject json = rawRanks.getJSONObject(i);
                if (i == 0) {
                    // valueOf throws IllegalArgumentException when the Type text matches no
                    // DisciplineType constant.
                    disciplineDefaultType = DisciplineType.valueOf(json.getString("Type"));
                }
                // A field that is JSON null or an empty string counts as 0; any other non-numeric
                // text makes getInt throw JSONException.
                int played = json.isNull("Games") || json.getString("Games").equals("") ? 0 : json.getInt("Games");
                int points = json.isNull("Score") || json.getString("Score").equals("") ? 0 : json.getInt("Score");
                int group = json.isNull("Group") || json.getString("Group").equals("") ? 0 : json.getInt("Group");
                entries[i] = new RankEntry(json.getString("Name"), played, points, group, disciplineDefaultType);
            } catch (JSONException e) {
                // One malformed row aborts the whole load with an unchecked exception instead of
                // leaving a partial table.
                throw new RuntimeException(e);
            }
        }
        // Sorting must come before populateRows, because the tie and group logic there only
        // compares neighbouring entries.
        RankEntry.sortEntries(entries, disciplineDefaultType);
        populateRows(entries, disciplineDefaultType);
    }

    /**
     * Rebuilds the spinner items from the Name field of each stored discipline; when no
     * disciplines are stored, the adapter is empty.
     */
    private void loadGroupSpinner() {
        final List<String> values = new ArrayList<>();
        if (SessionStore.getDisciplines() != null) {
            for (int i = 0; i < SessionStore.getDisciplines().length(); i++) {
                try {
                    values.add(SessionStore.getDisciplines().getJSONObject(i).getString("Name"));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, values);
        // With a non-empty adapter the spinner gets a selected item, and the listener set in
        // onCreate turns that selection into a RanksTask fetch.
        groupSpinner.setAdapter(adapter);
    }

    private static void goHome(View v) {
        ActivityUtil.finishAllActivities();
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * Pull-to-refresh asks again for the current selection and stops the indicator immediately,
     * without waiting for the fetch to finish.
     */
    private void onRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        onGroupSelected();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void setupRefresh() {
        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(() -> onRefresh(swipeRefreshLayout));

    }

    /**
     * Column titles in the same order as the cells from addRankRow: rank, name, played, points.
     */
    private static void addHeaderRow() {
        final TableRow headerRow = new TableRow(getInstance());
        headerRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        final TextView rankHeader = new TextView(getInstance());
        rankHeader.setText(R.string.rank_column_rank);
        rankHeader.setTypeface(null, Typeface.BOLD);
        rankHeader.setGravity(Gravity.CENTER);
        headerRow.addView(rankHeader);
        final TextView nameHeader = new TextView(getInstance());
        nameHeader.setText(R.string.game_last_name);
        nameHeader.setTypeface(null, Typeface.BOLD);
        nameHeader.setGravity(Gravity.CENTER);
        headerRow.addView(nameHeader);
        final TextView playedHeader = new TextView(getInstance());
        playedHeader.setText(R.string.rank_column_played);
        playedHeader.setTypeface(null, Typeface.BOLD);
        playedHeader.setGravity(Gravity.CENTER);
        headerRow.addView(playedHeader);
        final TextView pointsHeader = new TextView(getInstance());
        pointsHeader.setText(R.string.rank_column_points);
        pointsHeader.setTypeface(null, Typeface.BOLD);
        pointsHeader.setGravity(Gravity.CENTER);
        headerRow.addView(pointsHeader);
        rankTable.addView(headerRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

    }

    private void onGroupSelected() {
        // Nothing is fetched while the spinner has no selection, for example before any
        // disciplines have been loaded.
        if (groupSpinner.getSelectedItem() == null) {
            return;
        }
        RanksTask.fetchRanks(groupSpinner.getSelectedItem().toString());
    }

    public void refreshTable() {
        // post runs loadRanks on the UI thread, so this method can be called from a background
        // thread.
        rankTable.post(this::loadRanks);
    }

    public void refreshGroups() {
        // Same as refreshTable, but for rebuilding the spinner items.
        groupSpinner.post(this::loadGroupSpinner);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        groupSpinner = findViewById(R.id.groups_spinner);
        // Every selection starts a ranks fetch for the chosen discipline name.
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                final String selected = adapterView.getItemAtPosition(i).toString();
                RanksTask.fetchRanks(selected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Assigned before the disciplines fetch starts, so getInstance already returns this
        // screen.
        instance = this;
        DisciplinesTask.fetchDisciplinesRank();
        findViewById(R.id.backbtn).setOnClickListener(RankActivity::goHome);
        findViewById(R.id.crbtn).setOnClickListener(this::onCloseClick);
        rankTable = findViewById(R.id.table_main);
        // On a new screen the spinner has no adapter yet, so a no-data label is shown until
        // loadRanks clears the table.
        if (groupSpinner.getSelectedItem() == null) {
            final TextView noData = new TextView(this);
            noData.setText(R.string.no_data);
            noData.setGravity(Gravity.CENTER);
            rankTable.addView(noData);
        }
        setupRefresh();
    }
}
