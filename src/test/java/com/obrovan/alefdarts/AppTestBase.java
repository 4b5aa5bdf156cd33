package com.obrovan.alefdarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.account.ActivityUtil;
import app.account.AppInitializer;
import app.account.SessionStore;
import app.account.TextEncodings;

/**
 * Drives the app as a user does: the home screen first, then the screens its buttons start.
 * Replies come from the league server stand-in that stubs/run.sh starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Set by startHome. The click helpers and the waits in the tests act on this screen.
     */
    protected MainActivity home;
    /**
     * Stays null unless a test calls failingServer. closeApp stops it only in that case.
     */
    private HttpServer failingServer;
    /** The requests that the failing server has answered. */
    protected final AtomicInteger failingServerHits = new AtomicInteger();

    /** What a new process starts with: no board calls and no board notified yet. */
    @Before
    public void freshProcess() {
        // These are static and would carry over between tests in one JVM, so each test resets
        // them.
        SessionStore.setCalls(null);
        TextEncodings.lastUpdatedAt = null;
    }

    /** Starts the home screen; with an email the session is stored first, as a login leaves it. */
    protected MainActivity startHome(String email, String league) {
        if (email != null) {
            SessionStore.setEmail(RuntimeEnvironment.getApplication(), email);
            SessionStore.setToken(RuntimeEnvironment.getApplication(), "token-" + email);
            SessionStore.setLeague(RuntimeEnvironment.getApplication(), league);
        }
        // Built after the session is stored, so the home screen starts logged in.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        return home;
    }

    /** Clicks the view and starts the screen that the click asked for. */
    protected static <T extends Activity> T click(Activity from, int viewId, Class<T> expected) {
        // started takes the next started intent, so a click that starts nothing fails its assert.
        from.findViewById(viewId).performClick();
        return started(from, expected);
    }

    protected static <T extends Activity> T started(Activity from, Class<T> expected) {
        // Idles first so that intents posted to the looper have been sent.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from the captured intent, so the screen receives its extras as it would in the
        // app.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background tasks talk to the server. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // A 15 s bound, since the server round trip runs on other threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before every check so that results posted by background tasks are applied.
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns the interrupt into an error instead of looping on.
                throw new RuntimeException(e);
            }
        }
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits for the reply dialog of a request and returns its message. */
    protected static String replyMessage() {
        // A showing dialog counts only once its positive button exists and is visible.
        waitUntil("the reply dialog", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null
                    && dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE;
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static void confirmReply() {
        // Needs a reply dialog to exist already. Call replyMessage first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's effects run, such as finishing the screen.
        idle();
    }

    /** The texts of all text views under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Buttons and EditTexts are TextViews, so their texts are included too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The first view group under root whose texts are exactly the given ones, or null. */
    protected static ViewGroup row(View root, String... expected) {
        if (!(root instanceof ViewGroup)) return null;
        // The texts must match exactly, in order. A matching group returns before its children are
        // searched, so the outermost match wins.
        if (texts(root).equals(List.of(expected))) return (ViewGroup) root;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            ViewGroup found = row(((ViewGroup) root).getChildAt(i), expected);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Starts a server that fails as a real one can: "/down" answers 503, any other path a page
     * that is no JSON. Returns its address.
     */
    protected String failingServer() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address.
        failingServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failingServer.createContext("/", exchange -> {
            failingServerHits.incrementAndGet();
            // The request body is read in full before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            byte[] page = "<html>Wartungsarbeiten</html>".getBytes(TextEncodings.charset);
            // Only /down gets 503. Every other path gets 200 with an HTML page.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/down") ? 503 : 200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        failingServer.start();
        // Tests append "/down" or some other path to this address.
        return "http://localhost:" + failingServer.getAddress().getPort();
    }

    /**
     * Closes the screens and stops the endless board-call poll that every home screen starts, so
     * neither outlives its test.
     */
    @After
    public void closeApp() throws InterruptedException {
        // Every screen is finished, then the looper is idled so that their teardown runs before
        // the poll is stopped.
        ActivityUtil.finishAllActivities();
        idle();
        stopPolling();
        // Delay 0 stops the server without waiting for open exchanges.
        if (failingServer != null) failingServer.stop(0);
    }

    protected static void stopPolling() throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s. After that it returns without failing, even if
        // threads still poll.
        for (int i = 0; i < 500; i++) {
            boolean polling = false;
            // A thread counts as polling while any of its frames is in AppInitializer.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement frame : thread.getStackTrace()) {
                    if (frame.getClassName().equals(AppInitializer.class.getName())) {
                        // Interrupts the thread; the next round checks again until no such thread
                        // is found.
                        thread.interrupt();
                        polling = true;
                        break;
                    }
                }
            }
            // Returns as soon as a full scan finds no polling thread.
            if (!polling) return;
            Thread.sleep(10);
        }
    }
}
