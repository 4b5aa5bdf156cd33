/*
 * Tests the discipline overview, the solo signup and the statistics screens against server data.
 * They also test how the screens render entries that lack fields, by putting those entries
 * straight into SessionStore and refreshing. The helpers open the statistics and read the
 * background colour of a row's state cell, which encodes a signup or result state.
 */
package com.obrovan.alefdarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

import java.util.List;

import app.account.SessionStore;

public class DisciplineJobsTest extends AppTestBase {
    /**
     * An empty statistics list has two children, so more than two means entries were added.
     */
    private static StatisticsActivity openStatistics(MainActivity home) {
        StatisticsActivity statistics = click(home, R.id.rpbtn, StatisticsActivity.class);
        LinearLayout list = statistics.findViewById(R.id.containerId);
        waitUntil("the statistics", () -> list.getChildCount() > 2);
        return statistics;
    }

    /** The colour behind the state column of the statistics row with these texts. */
    private static int stateColour(StatisticsActivity statistics, String... texts) {
        // row matches the group whose texts are exactly these, such as discipline, player and
        // state. Its third child is the state cell, whose background must be a ColorDrawable.
        ViewGroup row = row(statistics.findViewById(R.id.containerId), texts);
        assertNotNull(String.join(" ", texts), row);
        return ((ColorDrawable) row.getChildAt(2).getBackground()).getColor();
    }

    @Test
    public void overviewListsEachDisciplineWithItsRegistrationsBelow() {
        startHome(null, null);
        DisciplineActivity overview = click(home, R.id.disciplinebtn, DisciplineActivity.class);
        LinearLayout list = overview.findViewById(R.id.listContainer);
        // More than one child means discipline rows arrived. The wait text stays last, as checked
        // at the end.
        waitUntil("the disciplines", () -> list.getChildCount() > 1);

        // A discipline row shows name, state, type, encounter and count. Its registrations follow
        // as single-text rows, four here, in this order.
        int ko = list.indexOfChild(row(list, "KO Einzel", "Laufend", "KO", "Einzel", "4"));
        assertTrue(ko >= 0);
        for (String name : List.of("Dirk", "Carla", "Ben", "Anna")) {
            assertEquals(List.of(name), texts(list.getChildAt(++ko)));
        }
        // A discipline with count 0 has no registration rows, so the very next child is already
        // the next discipline.
        int empty = list.indexOfChild(row(list, "Kreisliga Einzel", "Offen", "KO", "Einzel", "0"));
        assertEquals("Cricket Einzel", texts(list.getChildAt(empty + 1)).get(0));
        assertEquals("Bitte warten..", ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void overviewStopsAtAnEntryThatLacksAField() throws Exception {
        startHome(null, null);
        DisciplineActivity overview = click(home, R.id.disciplinebtn, DisciplineActivity.class);
        LinearLayout list = overview.findViewById(R.id.listContainer);
        waitUntil("the disciplines", () -> list.getChildCount() > 1);
        // The second entry has only a name. After replacing the stored disciplines, the refresh
        // must render the first entry and stop there.
        SessionStore.setDisciplines(new JSONArray("[{\"DisciplineName\":\"KO Einzel\",\"State\":\"Laufend\",\"DisciplineType\":\"KO\","
                + "\"EncounterType\":\"Einzel\",\"Count\":\"1\",\"RegistrationName\":\"Anna\"},{\"DisciplineName\":\"Team Liga\"}]"));
        overview.refreshDisciplines();
        idle();
        // Only the complete entry, its one registration and the trailing wait text remain.
        assertEquals(List.of("KO Einzel", "Laufend", "KO", "Einzel", "1", "Anna", "Bitte warten.."), texts(list));
    }

    @Test
    public void soloSignupIsRecordedAsPendingAndShowsInStatistics() {
        // Carla's session is stored; the spinner must offer exactly one open discipline.
        startHome("carla@league.example", "BL");
        SoloSignupActivity signup = click(home, R.id.ssobtn, SoloSignupActivity.class);
        Spinner disciplines = signup.findViewById(R.id.spinnerSoloSignupId);
        waitUntil("the open disciplines", () -> disciplines.getCount() > 0);
        assertEquals(1, disciplines.getCount());
        assertEquals("Cricket Einzel", disciplines.getSelectedItem());

        type(signup, R.id.playerNameSoloSignupId, "Carla C.");
        signup.findViewById(R.id.signupButtonId).performClick();
        assertEquals("Anmeldung gespeichert. Sie wird nun geprüft.", replyMessage());
        confirmReply();
        assertTrue(signup.isFinishing());

        // The fresh signup is still pending, so it shows "Offen" on yellow.
        assertEquals(Color.rgb(255, 255, 0), stateColour(openStatistics(home), "Cricket Einzel", "Carla C.", "Offen"));
    }

    @Test
    public void statisticsColourSignupStatesAndShowResultsAsWonLostOrDraw() {
        startHome("dirk@league.example", "BL");
        StatisticsActivity statistics = openStatistics(home);
        // Accepted and won show green, rejected and lost red, open yellow. A draw and a numeric
        // result such as "2" show black.
        assertEquals(Color.rgb(0, 255, 0), stateColour(statistics, "Gruppen Einzel", "Dirk", "Akzeptiert"));
        assertEquals(Color.rgb(255, 0, 0), stateColour(statistics, "Cricket Einzel", "Dirk", "Abgelehnt"));
        assertEquals(Color.rgb(255, 255, 0), stateColour(statistics, "Team Liga", "Bullseye", "Offen"));
        assertEquals(Color.rgb(0, 255, 0), stateColour(statistics, "Gruppen Einzel", "Emil", "won"));
        assertEquals(Color.rgb(0, 255, 0), stateColour(statistics, "KO Einzel", "Carla", "won"));
        assertEquals(Color.rgb(0, 0, 0), stateColour(statistics, "Gruppen Einzel", "Frida", "draw"));
        assertEquals(Color.rgb(255, 0, 0), stateColour(statistics, "Blind Date", "Anna & Carla", "lost"));
        assertEquals(Color.rgb(0, 0, 0), stateColour(statistics, "Blind Date", "Carla & Ben", "2"));
    }

    @Test
    public void statisticsThatArriveAfterAnEmptyFetchReplaceTheEmptyTextUpToAnIncompleteEntry() throws Exception {
        // This user's fetch returns no statistics, so only two views appear.
        startHome("hugo@league.example", "KL");
        StatisticsActivity statistics = click(home, R.id.rpbtn, StatisticsActivity.class);
        LinearLayout list = statistics.findViewById(R.id.containerId);
        waitUntil("the empty statistics", () -> list.getChildCount() == 2);
        // The second entry lacks player and state. The refresh must replace the empty text with
        // headers and the first entry, then stop at the incomplete one.
        SessionStore.setStatistics(new JSONArray("[{\"Discipline\":\"Kreisliga Einzel\",\"Playername\":\"Hugo\",\"State\":\"Offen\"},"
                + "{\"Discipline\":\"Team Liga\"}]"));
        statistics.refreshResults();
        idle();
        assertEquals(List.of("Anmeldungen", "Disziplin", "Spieler", "Status", "Kreisliga Einzel", "Hugo", "Offen",
                "Aktuelle Statistik"), texts(list));
    }
}
