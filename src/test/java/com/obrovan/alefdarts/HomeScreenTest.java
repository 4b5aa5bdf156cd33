package com.obrovan.alefdarts;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import app.account.SessionStore;

public class HomeScreenTest extends AppTestBase {
    private static final int[] MEMBER_BUTTONS = {R.id.ssobtn, R.id.tbtn, R.id.rebtn, R.id.rpbtn, R.id.lobtn};

    private void assertSignedIn(boolean signedIn) {
        assertEquals(signedIn ? View.INVISIBLE : View.VISIBLE, home.findViewById(R.id.lbtn).getVisibility());
        for (int id : MEMBER_BUTTONS) {
            assertEquals(signedIn ? View.VISIBLE : View.INVISIBLE, home.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.cbtn, R.id.rbtn, R.id.disciplinebtn, R.id.hbtn}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void signedOutShowsLoginButNoMemberButtons() {
        startHome(null, null);
        assertSignedIn(false);
    }

    @Test
    public void signedInShowsMemberButtonsAndLogoutSignsOut() {
        startHome("anna@league.example", "BL");
        assertSignedIn(true);

        home.findViewById(R.id.lobtn).performClick();
        assertSignedIn(false);
        assertEquals("", SessionStore.getToken(home));
        assertEquals("", SessionStore.getEmail(home));
    }
}
