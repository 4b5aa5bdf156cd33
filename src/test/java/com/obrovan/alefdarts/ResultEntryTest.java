package com.obrovan.alefdarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import app.account.SessionStore;

public class ResultEntryTest extends AppTestBase {
    private static boolean called(String round) throws JSONException {
        for (int i = 0; i < SessionStore.getCalls().length(); i++) {
            JSONObject board = SessionStore.getCalls().getJSONObject(i);
            if (board.getString("Round").equals(round) && board.toString().contains("gina@league.example")) return true;
        }
        return false;
    }

    @Test
    public void winnerSentFromTheCalledBoardIsRecordedAndTheBoardIsReleased() throws Exception {
        startHome("gina@league.example", "BL");
        NotificationManager notifications = home.getSystemService(NotificationManager.class);
        waitUntil("the board notification", () -> shadowOf(notifications).size() == 1);

        ResultActivity result = click(home, R.id.rebtn, ResultActivity.class);
        assertEquals("Board 3", ((TextView) result.findViewById(R.id.reboard)).getText().toString());
        assertEquals("Gina", ((TextView) result.findViewById(R.id.rereg2)).getText().toString());
        assertEquals("Ida", ((TextView) result.findViewById(R.id.reg2)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.cbteam2).getVisibility());
        result.findViewById(R.id.cbteam1).performClick();
        result.findViewById(R.id.cbteam2).performClick();
        result.findViewById(R.id.resultatbtn).performClick();
        assertEquals("Ergebnis gespeichert.", replyMessage());
        confirmReply();
        assertTrue(result.isFinishing());

        waitUntil("the board released", () -> {
            try {
                return !called("2") && called("3");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
        waitUntil("the notification of the next call", () -> shadowOf(notifications).size() == 2);

        StatisticsActivity statistics = click(home, R.id.rpbtn, StatisticsActivity.class);
        waitUntil("the won result", () -> row(statistics.findViewById(R.id.containerId), "Blind Date", "Emil & Frida", "won") != null);

        RankActivity rank = click(home, R.id.rbtn, RankActivity.class);
        Spinner disciplines = rank.findViewById(R.id.groups_spinner);
        waitUntil("the disciplines", () -> disciplines.getCount() > 1);
        disciplines.setSelection(1);
        TableLayout table = rank.findViewById(R.id.table_main);
        waitUntil("the Blind Date table", () -> row(table, "1", "Gina", "1", "2") != null);
        assertNotNull(row(table, "1", "Ida", "1", "2"));
        assertNotNull(row(table, "5", "Emil", "1", "0"));
    }
}
