package com.obrovan.alefdarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FormRulesTest extends AppTestBase {
    private static String error(android.app.Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void loginNeedsAWellFormedEmailAndSixCharacterPassword() {
        startHome(null, null);
        LoginActivity login = click(home, R.id.lbtn, LoginActivity.class);

        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Bitte E-Mail eingeben.", error(login, R.id.emailField));

        type(login, R.id.emailField, "anna@league");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Ungültige E-Mail-Adresse.", error(login, R.id.emailField));
        assertNull(error(login, R.id.passwordField));

        type(login, R.id.emailField, "anna@league.example");
        type(login, R.id.passwordField, "pfeil");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Das Passwort braucht mindestens 6 Zeichen.", error(login, R.id.passwordField));
        idle();
        assertNull("no request is sent", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void registrationNeedsMatchingPasswordsALeagueAndTheAgreement() {
        startHome(null, null);
        RegisterActivity register = click(click(home, R.id.lbtn, LoginActivity.class), R.id.registerButton, RegisterActivity.class);
        type(register, R.id.rpinput, "neu@league.example");
        type(register, R.id.pinput, "pfeil123");

        register.findViewById(R.id.registerbtn).performClick();
        assertEquals("Bitte Passwort eingeben.", error(register, R.id.rpinput2));

        type(register, R.id.rpinput2, "pfeil124");
        register.findViewById(R.id.registerbtn).performClick();
        assertEquals("Die Passwörter stimmen nicht überein.", ShadowToast.getTextOfLatestToast());

        type(register, R.id.pinput, "pfeil");
        type(register, R.id.rpinput2, "pfeil");
        register.findViewById(R.id.registerbtn).performClick();
        assertEquals("Das Passwort braucht mindestens 6 Zeichen.", error(register, R.id.pinput));

        type(register, R.id.pinput, "pfeil123");
        type(register, R.id.rpinput2, "pfeil123");
        register.findViewById(R.id.registerbtn).performClick();
        assertEquals("Bitte den Bedingungen zustimmen.", ShadowToast.getTextOfLatestToast());

        ((CheckBox) register.findViewById(R.id.dataagreecheck)).setChecked(true);
        ((Spinner) register.findViewById(R.id.aspinner)).setAdapter(new ArrayAdapter<>(register, android.R.layout.simple_spinner_item, new String[0]));
        register.findViewById(R.id.registerbtn).performClick();
        assertEquals("Bitte eine Auswahl treffen.", ShadowToast.getTextOfLatestToast());
        idle();
        assertNull("no request is sent", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void teamNameMustNotBeBlank() {
        startHome("frida@league.example", "BL");
        TeamOverviewActivity overview = click(home, R.id.tbtn, TeamOverviewActivity.class);
        TeamCreateActivity create = click(overview, R.id.team_create_button, TeamCreateActivity.class);

        create.findViewById(R.id.createButtonId).performClick();
        assertNull("an empty name is refused without a dialog", ShadowAlertDialog.getLatestAlertDialog());

        type(create, R.id.teamNameInputId, "   ");
        create.findViewById(R.id.createButtonId).performClick();
        assertEquals("Bitte keinen leeren Namen eingeben.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
