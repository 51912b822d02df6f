package com.geniteam.roleplayinggame.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's settings kept on the device. Most methods take the preferences file the screens
 * name ("soccer_userdata"); saveBoolean/loadBoolean keep a flag under its own key in that file.
 */
public class Prefs {
    /** The preferences file of the player's settings. */
    private static final String USER_DATA = "soccer_userdata";

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** Remembers whether the godfather tutorial arrow was shown. */
    public static void save(Context context, String file, boolean godfatherTutorialShown) {
        prefs(context, file).edit().putBoolean("godfatherTutorialShown", godfatherTutorialShown).apply();
    }

    public static void storeEmail(Context context, String file, String email) {
        prefs(context, file).edit().putString("email", email).apply();
    }

    public static void storePassword(Context context, String file, String password) {
        prefs(context, file).edit().putString("password", password).apply();
    }

    /** "Enable" or "Disable": whether the server may send the player notices. */
    public static void storeNotificationState(Context context, String file, String state) {
        prefs(context, file).edit().putString("notificationState", state).apply();
    }

    /** Returns whether the setting was written. */
    public static boolean storeSoundsEnabled(Context context, String file, boolean enabled) {
        return prefs(context, file).edit().putBoolean("soundsEnabled", enabled).commit();
    }

    /** Returns whether the setting was written. */
    public static boolean storeWakeLockEnabled(Context context, String file, boolean enabled) {
        return prefs(context, file).edit().putBoolean("wakeLockEnabled", enabled).commit();
    }

    /** The count the player last picked in the weapons buy dialog (a spinner position). */
    public static int getWeaponCountPosition(Context context, String file) {
        return prefs(context, file).getInt("weaponCountPosition", 0);
    }

    public static void saveWeaponCountPosition(Context context, String file, int position) {
        prefs(context, file).edit().putInt("weaponCountPosition", position).apply();
    }

    /** The count the player last picked in the properties buy dialog (a spinner position). */
    public static int getPropertyCountPosition(Context context, String file) {
        return prefs(context, file).getInt("propertyCountPosition", 0);
    }

    public static void savePropertyCountPosition(Context context, String file, int position) {
        prefs(context, file).edit().putInt("propertyCountPosition", position).apply();
    }

    /** A flag of the player's settings under its own key. */
    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context, USER_DATA).edit().putBoolean(key, value).apply();
    }

    public static boolean loadBoolean(Context context, String key) {
        return prefs(context, USER_DATA).getBoolean(key, false);
    }

    /** The id of the newest wall message loaded; 0 before the first load. */
    public static long getLong(Context context, String file) {
        return prefs(context, file).getLong("lastMessageId", 0);
    }

    public static void putLong(Context context, String file, long lastMessageId) {
        prefs(context, file).edit().putLong("lastMessageId", lastMessageId).apply();
    }

    /** Whether the game plays its sounds (true until the player unticks it). */
    public static boolean isSoundsEnabled(Context context, String file) {
        return prefs(context, file).getBoolean("soundsEnabled", true);
    }

    /** Whether the screen may time out during the game (true until the player unticks it). */
    public static boolean isWakeLockEnabled(Context context, String file) {
        return prefs(context, file).getBoolean("wakeLockEnabled", true);
    }
}
