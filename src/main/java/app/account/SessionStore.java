package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;

/**
 * Global session state. The email, token and league are persisted in the default
 * SharedPreferences, while listA to listF live only in memory and are lost when the process dies.
 */
public abstract class SessionStore {
    /**
     * Each field has its own lock, so updates to different fields are never atomic together. A
     * reader can see a new token alongside an old email.
     */
    private static final ReadWriteLock listDLock = new ReentrantReadWriteLock();
    private static final ReadWriteLock tokenLock = new ReentrantReadWriteLock();
    private static final ReadWriteLock leagueLock = new ReentrantReadWriteLock();
    private static final ReadWriteLock listCLock = new ReentrantReadWriteLock();
    private static final ReadWriteLock listELock = new ReentrantReadWriteLock();
    private static final ReadWriteLock emailLock = new ReentrantReadWriteLock();
    private static final ReadWriteLock listALock = new ReentrantReadWriteLock();
    private static final ReadWriteLock listBLock = new ReentrantReadWriteLock();
    private static final ReadWriteLock listFLock = new ReentrantReadWriteLock();
    private static JSONArray listA;
    private static JSONArray listB;
    private static JSONArray listC;
    private static JSONArray listD;
    private static JSONArray listE;
    private static JSONArray listF;

    /**
     * Every key lives in the app's shared default preferences file, so the keys must not clash
     * with preference screens that use the same file.
     */
    static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void writePreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously. The in-memory value changes at once, so a read
        // right after a write sees the new value even if the process dies before the write reaches
        // disk.
        editor.apply();
    }

    private static String readPreference(Context context, String key) {
        // A key that was never stored reads as an empty string, never as null.
        return getPreferences(context).getString(key, "");
    }

    /**
     * The lock guards only the reference swap. The returned JSONArray is shared and
     * unsynchronized, so a caller that mutates it changes what every other reader sees.
     */
    public static JSONArray getListF() {
        JSONArray list;
        listFLock.readLock().lock();
        try {
            list = listF;
        } finally {
            listFLock.readLock().unlock();
        }
        return list;
    }

    public static JSONArray getListE() {
        JSONArray list;
        listELock.readLock().lock();
        try {
            list = listE;
        } finally {
            listELock.readLock().unlock();
        }
        return list;
    }

    public static JSONArray getListD() {
        JSONArray list;
        listDLock.readLock().lock();
        try {
            list = listD;
        } finally {
            listDLock.readLock().unlock();
        }
        return list;
    }

    public static JSONArray getListC() {
        JSONArray list;
        listCLock.readLock().lock();
        try {
            list = listC;
        } finally {
            listCLock.readLock().unlock();
        }
        return list;
    }

    public static JSONArray getListB() {
        JSONArray list;
        listBLock.readLock().lock();
        try {
            list = listB;
        } finally {
            listBLock.readLock().unlock();
        }
        return list;
    }

    public static JSONArray getListA() {
        JSONArray list;
        listALock.readLock().lock();
        try {
            list = listA;
        } finally {
            listALock.readLock().unlock();
        }
        return list;
    }

    /**
     * Returns an empty string before the first login has stored a league.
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

    public static void setListF(JSONArray newList) {
        listFLock.writeLock().lock();
        try {
            listF = newList;
        } finally {
            listFLock.writeLock().unlock();
        }
    }

    public static void setListE(JSONArray newList) {
        listELock.writeLock().lock();
        try {
            listE = newList;
        } finally {
            listELock.writeLock().unlock();
        }
    }

    public static void setListD(JSONArray newList) {
        listDLock.writeLock().lock();
        try {
            listD = newList;
        } finally {
            listDLock.writeLock().unlock();
        }
    }

    public static void setListC(JSONArray newList) {
        listCLock.writeLock().lock();
        try {
            listC = newList;
        } finally {
            listCLock.writeLock().unlock();
        }
    }

    public static void setListB(JSONArray newList) {
        listBLock.writeLock().lock();
        try {
            listB = newList;
        } finally {
            listBLock.writeLock().unlock();
        }
    }

    public static void setListA(JSONArray newList) {
        listALock.writeLock().lock();
        try {
            listA = newList;
        } finally {
            listALock.writeLock().unlock();
        }
    }

    public static void setLeague(Context context, String newLeague) {
        leagueLock.writeLock().lock();
        try {
            writePreference(context, "league", newLeague);
        } finally {
            leagueLock.writeLock().unlock();
        }
    }

    public static void setToken(Context context, String newToken) {
        tokenLock.writeLock().lock();
        try {
            writePreference(context, "token", newToken);
        } finally {
            tokenLock.writeLock().unlock();
        }
    }

    public static void setEmail(Context context, String newEmail) {
        emailLock.writeLock().lock();
        try {
            writePreference(context, "email", newEmail);
        } finally {
            emailLock.writeLock().unlock();
        }
    }
}
