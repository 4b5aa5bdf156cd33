/*
 * Each stored value has its own read-write lock, so readers of one value never wait on a writer of
 * another. The getters return the stored JSONArray reference itself, so the lock covers only the
 * swap of that reference and not later changes to the array's contents. Email, token and league
 * all go through the app's default SharedPreferences.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;

/**
 * Global session state. The email, token and league are persisted in the default
 * SharedPreferences, while the six JSON lists live only in memory and are lost when the process dies.
 */
public abstract class SessionStore {
    /**
     * One lock per value. Getters take the read lock and setters take the write lock; the email,
     * token and league locks guard preference access rather than a field.
     */
    private static final ReadWriteLock statisticsLock = new ReentrantReadWriteLock();
    private static final ReadWriteLock tokenLock = new ReentrantReadWriteLock();
    private static final ReadWriteLock leagueLock = new ReentrantReadWriteLock();
    private static final ReadWriteLock ranksLock = new ReentrantReadWriteLock();
    private static final ReadWriteLock teamRequestsLock = new ReentrantReadWriteLock();
    private static final ReadWriteLock emailLock = new ReentrantReadWriteLock();
    private static final ReadWriteLock callsLock = new ReentrantReadWriteLock();
    private static final ReadWriteLock disciplinesLock = new ReentrantReadWriteLock();
    private static final ReadWriteLock teamsLock = new ReentrantReadWriteLock();
    private static JSONArray calls;
    private static JSONArray disciplines;
    private static JSONArray ranks;
    private static JSONArray statistics;
    private static JSONArray teamRequests;
    private static JSONArray teams;

    /**
     * Package-private, so other classes in this package reach the same preferences file.
     */
    static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * apply() returns at once and writes to disk in the background. The in-memory preferences
     * already hold the new value, so a getter called right afterwards sees it.
     */
    private static void writePreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static String readPreference(Context context, String key) {
        // A key that was never written reads as "" rather than null, so an unset value cannot be
        // told apart from an empty string.
        return getPreferences(context).getString(key, "");
    }

    /**
     * Returns null until setTeams has been called in this process, and the same holds for the
     * other list getters.
     */
    public static JSONArray getTeams() {
        JSONArray list;
        teamsLock.readLock().lock();
        try {
            list = teams;
        } finally {
            teamsLock.readLock().unlock();
        }
        return list;
    }

    public static JSONArray getTeamRequests() {
        JSONArray list;
        teamRequestsLock.readLock().lock();
        try {
            list = teamRequests;
        } finally {
            teamRequestsLock.readLock().unlock();
        }
        return list;
    }

    public static JSONArray getStatistics() {
        JSONArray list;
        statisticsLock.readLock().lock();
        try {
            list = statistics;
        } finally {
            statisticsLock.readLock().unlock();
        }
        return list;
    }

    public static JSONArray getRanks() {
        JSONArray list;
        ranksLock.readLock().lock();
        try {
            list = ranks;
        } finally {
            ranksLock.readLock().unlock();
        }
        return list;
    }

    public static JSONArray getDisciplines() {
        JSONArray list;
        disciplinesLock.readLock().lock();
        try {
            list = disciplines;
        } finally {
            disciplinesLock.readLock().unlock();
        }
        return list;
    }

    public static JSONArray getCalls() {
        JSONArray list;
        callsLock.readLock().lock();
        try {
            list = calls;
        } finally {
            callsLock.readLock().unlock();
        }
        return list;
    }

    /**
     * The league lock is held only while the value is read from the preferences.
     */
    public static String getLeague(Context context) {
        String value;
        leagueLock.readLock().lock();
        try {
            value = readPreference(context, "league");
        } finally {
            leagueLock.readLock().unlock();
        }
        return value;
    }

    public static String getToken(Context context) {
        String value;
        tokenLock.readLock().lock();
        try {
            value = readPreference(context, "token");
        } finally {
            tokenLock.readLock().unlock();
        }
        return value;
    }

    public static String getEmail(Context context) {
        String value;
        emailLock.readLock().lock();
        try {
            value = readPreference(context, "email");
        } finally {
            emailLock.readLock().unlock();
        }
        return value;
    }

    /**
     * Replaces the reference as a whole; passing null clears the list.
     */
    public static void setTeams(JSONArray newList) {
        teamsLock.writeLock().lock();
        try {
            teams = newList;
        } finally {
            teamsLock.writeLock().unlock();
        }
    }

    public static void setTeamRequests(JSONArray newList) {
        teamRequestsLock.writeLock().lock();
        try {
            teamRequests = newList;
        } finally {
            teamRequestsLock.writeLock().unlock();
        }
    }

    public static void setStatistics(JSONArray newList) {
        statisticsLock.writeLock().lock();
        try {
            statistics = newList;
        } finally {
            statisticsLock.writeLock().unlock();
        }
    }

    public static void setRanks(JSONArray newList) {
        ranksLock.writeLock().lock();
        try {
            ranks = newList;
        } finally {
            ranksLock.writeLock().unlock();
        }
    }

    public static void setDisciplines(JSONArray newList) {
        disciplinesLock.writeLock().lock();
        try {
            disciplines = newList;
        } finally {
            disciplinesLock.writeLock().unlock();
        }
    }

    public static void setCalls(JSONArray newList) {
        callsLock.writeLock().lock();
        try {
            calls = newList;
        } finally {
            callsLock.writeLock().unlock();
        }
    }

    /**
     * The write lock covers only queuing the value with apply(), not the later disk write.
     */
    public static void setLeague(Context context, String newLeague) {
        leagueLock.writeLock().lock();
        try {
            writePreference(context, "league", newLeague);
        } finally {
            leagueLock.writeLock().unlock();
        }
    }

    /**
     * Stores whatever string it is given; saveLoginAndFinish passes the token from the login
     * reply.
     */
    public static void setToken(Context context, String newToken) {
        tokenLock.writeLock().lock();
        try {
            writePreference(context, "token", newToken);
        } finally {
            tokenLock.writeLock().unlock();
        }
    }

    /**
     * Stored under the "email" key that getEmail reads, with the same empty-string default when
     * the key is unset.
     */
    public static void setEmail(Context context, String newEmail) {
        emailLock.writeLock().lock();
        try {
            writePreference(context, "email", newEmail);
        } finally {
            emailLock.writeLock().unlock();
        }
    }
}
