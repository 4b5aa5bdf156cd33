/*
 * Tests the board calls: how the calls screen lists polled calls, the empty case, the notification
 * for a called player, and that polling survives a reply that is not JSON. The poll runs in the
 * background that each home screen starts, and stores its calls in SessionStore. Tests run the
 * main looper until the screens or the notification manager reflect the stored calls. In one test
 * the poll is stopped so stored calls can be set by hand.
 */
package com.obrovan.alefdarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

import java.util.List;

import app.account.AppInitializer;
import app.account.SessionStore;

public class BoardCallsTest extends AppTestBase {
    /**
     * Returns the texts of the first GridLayout that contains the board label. Labels hold a line
     * break, like "Board\n1", which the failure message turns into a space.
     */
    private static List<String> row(LinearLayout list, String board) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof GridLayout && texts(list.getChildAt(i)).contains(board)) {
                return texts(list.getChildAt(i));
            }
        }
        throw new AssertionError(board.replace('\n', ' ') + " is not listed");
    }

    @Test
    public void pollListsEachCalledBoardWithFourNamesForDoubles() {
        startHome(null, null);
        CallsActivity calls = click(home, R.id.cbtn, CallsActivity.class);
        LinearLayout list = calls.findViewById(R.id.listContainer);
        // The first child becomes a GridLayout only once a poll has delivered calls and the list
        // has been rebuilt.
        waitUntil("the called boards", () -> list.getChildAt(0) instanceof GridLayout);

        JSONArray called = SessionStore.getCalls();
        // The list holds one row per called board, plus the close button that ends it.
        assertEquals(called.length() + 1, list.getChildCount());
        assertEquals(List.of("Board\n1", "Gruppen Einzel", "Ben", "Carla"), row(list, "Board\n1"));
        // A doubles call shows four names, and its texts end with "gegen" in layout order.
        assertEquals(List.of("Board\n2", "Blind Date", "Carla", "Dirk", "Ben", "Anna", "gegen"), row(list, "Board\n2"));
        assertEquals(R.id.closeButton, list.getChildAt(list.getChildCount() - 1).getId());
    }

    @Test
    public void noCalledBoardShowsTheNoCallsText() throws Exception {
        startHome(null, null);
        CallsActivity calls = click(home, R.id.cbtn, CallsActivity.class);
        // The poll is stopped first, so no later poll can refill the calls between clearing and
        // refreshing.
        stopPolling();
        SessionStore.setCalls(null);
        // refreshCalls is static and rebuilds the open calls screen from the stored calls, which
        // are now null.
        CallsActivity.refreshCalls();
        idle();
        LinearLayout list = calls.findViewById(R.id.listContainer);
        // With no calls, the list holds only the no-calls text and the close button.
        assertEquals(2, list.getChildCount());
        assertEquals("Zurzeit keine Aufrufe.", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(R.id.closeButton, list.getChildAt(1).getId());
    }

    @Test
    public void calledPlayerIsNotifiedOncePerUpdateAndSeesTheBoardToEnter() throws InterruptedException {
        // With Ben's session stored, home starts polling, and the first poll calling Ben posts one
        // notification.
        startHome("ben@league.example", "BL");
        NotificationManager notifications = home.getSystemService(NotificationManager.class);
        waitUntil("the board notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Bitte zum Board 1", shadowOf(notification).getContentText().toString());

        JSONArray firstPoll = SessionStore.getCalls();
        // The identity check waits for a new array from the next poll. The sleep and idle give any
        // notification from it time to post, yet the count must stay at one.
        waitUntil("the next poll", () -> SessionStore.getCalls() != firstPoll);
        Thread.sleep(300);
        idle();
        assertEquals(1, shadowOf(notifications).size());

        // The result screen shows Ben's call. For this singles match the extra registration field
        // and the second team checkbox are hidden.
        ResultActivity result = click(home, R.id.rebtn, ResultActivity.class);
        assertEquals("Gruppen Einzel", ((TextView) result.findViewById(R.id.rediscipline)).getText().toString());
        assertEquals("Board 1", ((TextView) result.findViewById(R.id.reboard)).getText().toString());
        assertEquals("Ben", ((TextView) result.findViewById(R.id.rereg1)).getText().toString());
        assertEquals("Carla", ((TextView) result.findViewById(R.id.rereg2)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.reg1).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.cbteam2).getVisibility());
        assertTrue(result.findViewById(R.id.resultatbtn).isShown());
    }

    @Test
    public void pollGoesOnAfterAReplyThatIsNoJson() throws Exception {
        // Runs one poll directly against the failing server; any path but /down gets a 200 HTML
        // page. Two hits show it polled again after the unparsable reply.
        new AppInitializer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, failingServer() + "/maintenance");
        waitUntil("the poll after the maintenance page", () -> failingServerHits.get() == 2);
    }
}
