/*
 * Tests the account flows through the screens, as a user runs them: login, registration, password
 * recovery, and a login whose server fails. Each test starts the home screen without a session and
 * fills and submits forms through the AppTestBase helpers. It then waits for the reply dialog,
 * confirms it, and checks whether the screen finished and what SessionStore now holds.
 */
package com.obrovan.alefdarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.account.RemoteRequestTask;
import app.account.SessionStore;

public class AccountJobsTest extends AppTestBase {
    /**
     * Opens the login screen from the home button and submits the form. It returns the screen so
     * callers can check whether it closed.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity login = click(home, R.id.lbtn, LoginActivity.class);
        type(login, R.id.emailField, email);
        type(login, R.id.passwordField, password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /** Sends the registration form with the first league of the list. */
    private RegisterActivity register(String email) {
        // The registration screen is only reached through the login screen, the same way a user
        // gets there.
        RegisterActivity register = click(click(home, R.id.lbtn, LoginActivity.class), R.id.registerButton, RegisterActivity.class);
        type(register, R.id.rpinput, email);
        type(register, R.id.pinput, "pfeil456");
        type(register, R.id.rpinput2, "pfeil456");
        // The agreement box is ticked before submitting. No league is chosen, and the registration
        // test expects the toast announcing BL.
        register.findViewById(R.id.dataagreecheck).performClick();
        register.findViewById(R.id.registerbtn).performClick();
        return register;
    }

    @Test
    public void loginStoresTheSessionOrShowsTheRefusal() {
        startHome(null, null);
        // A wrong password comes first. The refusal must keep the login screen open, leave the
        // token empty and keep the login button visible.
        LoginActivity login = login("anna@league.example", "falsch123");
        assertEquals("E-Mail oder Passwort ist falsch.", replyMessage());
        confirmReply();
        assertFalse(login.isFinishing());
        assertEquals("", SessionStore.getToken(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.lbtn).getVisibility());

        // The same screen is reused, so the email typed before is still in its field and only the
        // password changes.
        type(login, R.id.passwordField, "pfeil123");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Willkommen, Anna Alt!", replyMessage());
        confirmReply();
        assertTrue(login.isFinishing());
        assertEquals("anna@league.example", SessionStore.getEmail(home));
        assertEquals("BL", SessionStore.getLeague(home));
        // A successful login stores the email, the league and a token. Home then shows the solo
        // signup button and hides the login button.
        assertFalse(SessionStore.getToken(home).isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ssobtn).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.lbtn).getVisibility());
    }

    @Test
    public void registrationWithoutLeagueSendsBLAndTheNewUserCanLogIn() {
        startHome(null, null);
        // nanoTime makes the address differ on each run, so it cannot collide with an address
        // registered in an earlier run.
        String email = "neu" + System.nanoTime() + "@league.example";
        RegisterActivity register = register(email);
        assertEquals("Keine Liga gewählt, es wird BL verwendet.", ShadowToast.getTextOfLatestToast());
        assertEquals("Registrierung erfolgreich. Du kannst dich jetzt anmelden.", replyMessage());
        confirmReply();
        assertTrue(register.isFinishing());

        login(email, "pfeil456");
        assertEquals("Willkommen, " + email.substring(0, email.indexOf('@')) + "!", replyMessage());
        confirmReply();
        assertEquals("BL", SessionStore.getLeague(home));
    }

    @Test
    public void registrationWithAUsedEmailIsRefused() {
        startHome(null, null);
        // The test expects this address to be registered already on the server, so the screen
        // stays open.
        RegisterActivity register = register("ben@league.example");
        assertEquals("Diese E-Mail-Adresse ist bereits registriert.", replyMessage());
        confirmReply();
        assertFalse(register.isFinishing());
    }

    @Test
    public void passwordRecoveryKnowsRegisteredEmailsOnly() {
        startHome(null, null);
        // The password recovery screen is opened from the login screen.
        PasswordActivity password = click(click(home, R.id.lbtn, LoginActivity.class), R.id.passwordButton, PasswordActivity.class);
        type(password, R.id.rpinput, "niemand@league.example");
        password.findViewById(R.id.bsrbtn).performClick();
        assertEquals("Diese E-Mail-Adresse ist nicht registriert.", replyMessage());
        confirmReply();
        assertFalse(password.isFinishing());

        // The same screen is reused with a registered address; the success reply closes it.
        type(password, R.id.rpinput, "gina@league.example");
        password.findViewById(R.id.bsrbtn).performClick();
        assertEquals("Eine E-Mail zum Zurücksetzen des Passworts wurde gesendet.", replyMessage());
        confirmReply();
        assertTrue(password.isFinishing());
    }

    @Test
    public void loginWhoseServerIsDownShowsTheErrorAndStaysOpen() throws Exception {
        startHome(null, null);
        LoginActivity login = click(home, R.id.lbtn, LoginActivity.class);
        // Runs the request task directly against the /down path, which answers 503. "LOGIN" is the
        // RequestType name the task reads back to pick its reply dialog.
        new RemoteRequestTask(login).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, failingServer() + "/down", "LOGIN", "");
        // The error dialog must carry the status code, and the login screen must stay open
        // afterwards.
        assertTrue(replyMessage().contains("503"));
        confirmReply();
        assertFalse(login.isFinishing());
    }
}
