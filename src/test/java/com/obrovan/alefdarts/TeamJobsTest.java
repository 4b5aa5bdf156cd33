package com.obrovan.alefdarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.account.SessionStore;

public class TeamJobsTest extends AppTestBase {
    private TeamOverviewActivity openTeams() {
        TeamOverviewActivity overview = click(home, R.id.tbtn, TeamOverviewActivity.class);
        LinearLayout list = overview.findViewById(R.id.team_search_container);
        waitUntil("the teams", () -> list.getChildCount() > 2);
        return overview;
    }

    /** The row of the team in the overview, checked to sit in the given section. */
    private static ViewGroup teamRow(TeamOverviewActivity overview, String section, String team) {
        ViewGroup row = row(overview.findViewById(R.id.team_search_container), team, "");
        assertNotNull(team, row);
        assertEquals(section, texts((ViewGroup) row.getParent()).get(0));
        return row;
    }

    private static TeamManageActivity openManage(TeamOverviewActivity overview, String team) {
        teamRow(overview, "Eigene Teams", team).getChildAt(1).performClick();
        TeamManageActivity manage = started(overview, TeamManageActivity.class);
        waitUntil("the requests", () -> ((LinearLayout) manage.findViewById(R.id.containerId)).getChildCount() == 3);
        return manage;
    }

    /** Opens the team signup of the manage screen and waits for its disciplines. */
    private static TeamSignupActivity openSignup(TeamManageActivity manage) {
        TeamSignupActivity signup = click(manage, R.id.editTeamButtonId, TeamSignupActivity.class);
        Spinner disciplines = signup.findViewById(R.id.team_signup_spinner);
        waitUntil("the team disciplines", () -> disciplines.getCount() > 0);
        return signup;
    }

    @Test
    public void overviewShowsOwnTeamsToManageAndOtherTeamsToApply() {
        startHome("anna@league.example", "BL");
        TeamOverviewActivity overview = openTeams();
        ViewGroup own = teamRow(overview, "Eigene Teams", "Triple Twenty");
        ViewGroup other = teamRow(overview, "Andere Teams", "Bullseye");
        assertEquals(R.drawable.ic_team_settings, shadowOf(own.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_team_send, shadowOf(other.getChildAt(1).getBackground()).getCreatedFromResId());
        LinearLayout list = overview.findViewById(R.id.team_search_container);
        assertEquals(R.id.tournament_signup_cancel_button, list.getChildAt(list.getChildCount() - 1).getId());
    }

    @Test
    public void createdTeamShowsUnderOwnTeams() {
        startHome("frida@league.example", "BL");
        TeamOverviewActivity overview = openTeams();
        TeamCreateActivity create = click(overview, R.id.team_create_button, TeamCreateActivity.class);
        type(create, R.id.teamNameInputId, "Doppel Top");
        create.findViewById(R.id.createButtonId).performClick();
        assertEquals("Team erstellt.", replyMessage());
        confirmReply();
        assertTrue(create.isFinishing());
        assertTrue(overview.isFinishing());

        teamRow(openTeams(), "Eigene Teams", "Doppel Top");
    }

    @Test
    public void applicationShowsInTheOwnersManageScreen() {
        startHome("hugo@league.example", "KL");
        TeamOverviewActivity overview = openTeams();
        teamRow(overview, "Andere Teams", "Bullseye").getChildAt(1).performClick();
        TeamApplyActivity apply = started(overview, TeamApplyActivity.class);
        assertEquals("Bullseye", ((TextView) apply.findViewById(R.id.teamNameId)).getText().toString());
        type(apply, R.id.playerNameTeamApplyId, "Hugo");
        apply.findViewById(R.id.applyButtonId).performClick();
        assertEquals("Deine Anfrage wurde an das Team gesendet.", replyMessage());
        confirmReply();
        assertTrue(apply.isFinishing());

        SessionStore.setEmail(home, "dirk@league.example");
        TeamManageActivity manage = openManage(openTeams(), "Bullseye");
        assertEquals("Bullseye", ((TextView) manage.findViewById(R.id.teamManageNameId)).getText().toString());
        assertNotNull(row(manage.findViewById(R.id.containerId), "Hugo", "Offen", "", ""));
    }

    @Test
    public void acceptAndRejectChangeTheRequestState() {
        startHome("anna@league.example", "BL");
        TeamManageActivity manage = openManage(openTeams(), "Triple Twenty");
        ViewGroup requests = manage.findViewById(R.id.containerId);
        assertNotNull(row(requests, "Ben", "Akzeptiert", "", ""));

        row(requests, "Carla", "Offen", "", "").getChildAt(2).performClick();
        waitUntil("Carla accepted", () -> row(requests, "Carla", "Akzeptiert", "", "") != null);
        row(requests, "Ida", "Offen", "", "").getChildAt(3).performClick();
        waitUntil("Ida rejected", () -> row(requests, "Ida", "Abgelehnt", "", "") != null);
        assertEquals(3, requests.getChildCount());
    }

    @Test
    public void refreshesWithoutRequestsShowOneEmptyTextInPlaceOfTheList() {
        startHome("anna@league.example", "BL");
        TeamManageActivity manage = openManage(openTeams(), "Triple Twenty");
        SessionStore.setTeamRequests(null);
        TeamManageActivity.refreshTeam();
        idle();
        TeamManageActivity.refreshTeam();
        idle();
        assertEquals(List.of("Triple Twenty", "Keine Anfragen vorhanden.", "Zur Disziplin anmelden"),
                texts(manage.findViewById(R.id.containerId)));
    }

    @Test
    public void teamSignupWithoutDisciplinesAsksForAChoice() {
        startHome("anna@league.example", "BL");
        TeamSignupActivity signup = openSignup(openManage(openTeams(), "Triple Twenty"));
        SessionStore.setDisciplines(null);
        signup.reloadDisciplines();
        idle();
        signup.findViewById(R.id.team_signup_send_button).performClick();
        assertEquals("Bitte eine Auswahl treffen.", ShadowToast.getTextOfLatestToast());
        assertFalse(signup.isFinishing());
    }

    @Test
    public void teamSignupFromTheManageScreenRecordsTheRegistration() {
        startHome("anna@league.example", "BL");
        TeamManageActivity manage = openManage(openTeams(), "Triple Twenty");
        TeamSignupActivity signup = openSignup(manage);
        Spinner disciplines = signup.findViewById(R.id.team_signup_spinner);
        assertEquals(1, disciplines.getCount());
        assertEquals("Team Liga", disciplines.getSelectedItem());

        signup.findViewById(R.id.team_signup_send_button).performClick();
        assertEquals("Team angemeldet. Die Anmeldung wird nun geprüft.", replyMessage());
        confirmReply();
        assertTrue(signup.isFinishing());
        assertTrue(manage.isFinishing());

        DisciplineActivity overview = click(home, R.id.disciplinebtn, DisciplineActivity.class);
        LinearLayout list = overview.findViewById(R.id.listContainer);
        waitUntil("Triple Twenty under Team Liga", () -> {
            int heading = list.indexOfChild(row(list, "Team Liga", "Offen", "Group", "Team", "2"));
            return heading >= 0 && texts(list.getChildAt(heading + 1)).contains("Triple Twenty");
        });
    }
}
