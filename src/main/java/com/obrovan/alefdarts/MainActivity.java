/*
 * Home screen that opens other screens from its menu buttons and shows or hides buttons depending
 * on whether a session token is stored. onCreate sets the layout, stores the activity in a static
 * field that getInstance returns, and asks for permissions. It then attaches every click handler,
 * applies the button layout and finally runs AppInitializer. Logging out blanks the stored email,
 * token and league, reapplies the layout and scrolls back to the top. updateButtonLayout is
 * public, so code outside the activity can rerun it after the token changes.
 */
package com.obrovan.alefdarts;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import app.account.ActivityUtil;
import app.account.AppInitializer;
import app.account.PermissionHelper;
import app.account.SessionStore;

public class MainActivity extends AppCompatActivity {
    /**
     * Holds the most recently created MainActivity; it is null until onCreate runs and is never
     * cleared here.
     */
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    private void openLogin(View v) {
        ActivityUtil.openActivity(this, LoginActivity.class);
    }

    private void openCalls(View v) {
        ActivityUtil.openActivity(this, CallsActivity.class);
    }

    private void openRank(View v) {
        ActivityUtil.openActivity(this, RankActivity.class);
    }

    private void openSoloSignup(View v) {
        ActivityUtil.openActivity(this, SoloSignupActivity.class);
    }

    private void openTeamOverview(View v) {
        ActivityUtil.openActivity(this, TeamOverviewActivity.class);
    }

    private void openDiscipline(View v) {
        ActivityUtil.openActivity(this, DisciplineActivity.class);
    }

    private void openResult(View v) {
        ActivityUtil.openActivity(this, ResultActivity.class);
    }

    private void openStatistics(View v) {
        ActivityUtil.openActivity(this, StatisticsActivity.class);
    }

    private void openHelp(View v) {
        ActivityUtil.openActivity(this, HelpActivity.class);
    }

    /**
     * Logging out is handled entirely on this screen, by clearing the stored session and then
     * redrawing the buttons.
     */
    private void onLogoutClick(View v) {
        clearSession();
    }

    /**
     * Writes empty strings instead of removing the values, because updateButtonLayout treats an
     * empty token as logged out.
     */
    private void clearSession() {
        SessionStore.setEmail(this, "");
        SessionStore.setToken(this, "");
        SessionStore.setLeague(this, "");
        // Rerun after the token is blanked so that the member buttons hide and the login button
        // shows again.
        updateButtonLayout();
        // Once the visible button set has changed, the scroll view is returned to its top.
        final ScrollView sv = findViewById(R.id.cscroll);
        sv.fullScroll(View.FOCUS_UP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Assigned before PermissionHelper and AppInitializer run, so getInstance already returns
        // this activity during those calls.
        instance = this;
        PermissionHelper.requestRequiredPermissions(this);
        final Button btnLogin = findViewById(R.id.lbtn);
        final Button btnCall = findViewById(R.id.cbtn);
        final Button btnRank = findViewById(R.id.rbtn);
        final Button btnSignupSolo = findViewById(R.id.ssobtn);
        final Button btnTeam = findViewById(R.id.tbtn);
        final Button btnResult = findViewById(R.id.rebtn);
        final Button btnStatistics = findViewById(R.id.rpbtn);
        final Button btnHelp = findViewById(R.id.hbtn);
        final Button btnLogout = findViewById(R.id.lobtn);
        btnLogin.setOnClickListener(this::openLogin);
        btnCall.setOnClickListener(this::openCalls);
        btnRank.setOnClickListener(this::openRank);
        btnSignupSolo.setOnClickListener(this::openSoloSignup);
        btnTeam.setOnClickListener(this::openTeamOverview);
        // The discipline button is used only here, so it is looked up inline rather than kept in a
        // local.
        findViewById(R.id.disciplinebtn).setOnClickListener(this::openDiscipline);
        btnResult.setOnClickListener(this::openResult);
        btnStatistics.setOnClickListener(this::openStatistics);
        btnHelp.setOnClickListener(this::openHelp);
        btnLogout.setOnClickListener(this::onLogoutClick);
        // Applies the token-dependent visibility and margins once every button has been found.
        updateButtonLayout();
        AppInitializer.initialize();
    }

    // Shows the member buttons only with a stored token and shifts the call and help buttons to match
    public void updateButtonLayout() {
        // Two separate params objects are needed because the call button and the help button get
        // different top margins.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Button btnTeam = findViewById(R.id.tbtn);
        final Button btnResult = findViewById(R.id.rebtn);
        final Button btnStatistics = findViewById(R.id.rpbtn);
        final Button btnLogout = findViewById(R.id.lobtn);
        final Button btnLogin = findViewById(R.id.lbtn);
        final Button btnSignupSolo = findViewById(R.id.ssobtn);
        final String savedToken = SessionStore.getToken(this);
        // An empty token means logged out; equals is called on the returned value, so getToken
        // must not return null here.
        if (!savedToken.equals("")) {
            btnSignupSolo.setVisibility(View.VISIBLE);
            btnTeam.setVisibility(View.VISIBLE);
            btnResult.setVisibility(View.VISIBLE);
            btnStatistics.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.VISIBLE);
            // Hidden buttons use INVISIBLE, so they still take up room in the layout; the negative
            // top margins below move buttons up by fixed amounts.
            btnLogin.setVisibility(View.INVISIBLE);
            // Logged in: the call button is shifted up 48dp and the help button sits 30dp below
            // the view above it, with 20dp side margins on both.
            params.setMargins(ActivityUtil.dpToPx(this, 20), ActivityUtil.dpToPx(this, -48), ActivityUtil.dpToPx(this, 20), ActivityUtil.dpToPx(this, 0));
            params2.setMargins(ActivityUtil.dpToPx(this, 20), ActivityUtil.dpToPx(this, 30), ActivityUtil.dpToPx(this, 20), ActivityUtil.dpToPx(this, 0));
        } else {
            btnLogin.setVisibility(View.VISIBLE);
            btnSignupSolo.setVisibility(View.INVISIBLE);
            btnTeam.setVisibility(View.INVISIBLE);
            btnResult.setVisibility(View.INVISIBLE);
            btnStatistics.setVisibility(View.INVISIBLE);
            btnLogout.setVisibility(View.INVISIBLE);
            // Logged out: the call button gets a normal 30dp gap and the help button is pulled up
            // 285dp.
            params.setMargins(ActivityUtil.dpToPx(this, 20), ActivityUtil.dpToPx(this, 30), ActivityUtil.dpToPx(this, 20), ActivityUtil.dpToPx(this, 0));
            params2.setMargins(ActivityUtil.dpToPx(this, 20), ActivityUtil.dpToPx(this, -285), ActivityUtil.dpToPx(this, 20), ActivityUtil.dpToPx(this, 0));
        }
        final Button btnCall = findViewById(R.id.cbtn);
        final Button btnHelp = findViewById(R.id.hbtn);
        // New params are built on every run, so the margins are replaced each time rather than
        // added to earlier ones.
        btnCall.setLayoutParams(params);
        btnHelp.setLayoutParams(params2);
    }
}
