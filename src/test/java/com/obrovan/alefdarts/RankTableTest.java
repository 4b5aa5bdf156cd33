package com.obrovan.alefdarts;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TableLayout;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.account.SessionStore;

public class RankTableTest extends AppTestBase {
    private static List<String> rows(RankActivity rank) {
        TableLayout table = rank.findViewById(R.id.table_main);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < table.getChildCount(); i++) {
            rows.add(String.join(" ", texts(table.getChildAt(i))));
        }
        return rows;
    }

    private RankActivity openRanks() {
        startHome(null, null);
        RankActivity rank = click(home, R.id.rbtn, RankActivity.class);
        waitUntil("the first table", () -> rows(rank).size() > 1);
        return rank;
    }

    @Test
    public void pickingADisciplineShowsItsTableNumberedForItsFormat() {
        RankActivity rank = openRanks();
        Spinner disciplines = rank.findViewById(R.id.groups_spinner);
        assertEquals(6, disciplines.getCount());
        assertEquals("Gruppen Einzel", disciplines.getSelectedItem());
        assertEquals(List.of("Gruppe 1", "1 Anna 2 2", "1 Carla 1 2", "3 Ben 1 0",
                "Gruppe 2", "1 Dirk 2 3", "2 Emil 2 2", "3 Frida 2 1"), rows(rank));

        disciplines.setSelection(2);
        assertEquals("KO Einzel", disciplines.getSelectedItem());
        waitUntil("the KO table", () -> rows(rank).get(0).equals("3 Ben - -"));
        assertEquals(List.of("3 Ben - -", "3 Carla - -", "- Anna - -", "- Dirk - -"), rows(rank));
    }

    @Test
    public void blindDateTiesShareARankAndTheNextRankSkips() throws Exception {
        RankActivity rank = openRanks();
        SessionStore.setRanks(new JSONArray("[{Name:A,Games:2,Score:2,Group:null,Type:BlindDate},"
                + "{Name:B,Games:2,Score:4,Group:null,Type:BlindDate},{Name:C,Games:2,Score:2,Group:null,Type:BlindDate},"
                + "{Name:D,Games:1,Score:'',Group:null,Type:BlindDate}]"));
        rank.refreshTable();
        idle();
        assertEquals(List.of("1 B 2 4", "2 A 2 2", "2 C 2 2", "4 D 1 0"), rows(rank));
    }
}
