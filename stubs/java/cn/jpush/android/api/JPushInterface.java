/*
 * Stand-in for the JPush SDK's JPushInterface (push is a server this build can't reach).
 * It keeps the calls' state on the device: the registration id handed out at init, whether push
 * is stopped, and the notifications cleared. Only the members the app calls are here.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    private static boolean debugMode;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers this install once: the id stays the same on later starts. */
    public static void init(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.contains("registrationId")) {
            p.edit().putString("registrationId", UUID.randomUUID().toString().replace("-", "").substring(0, 19)).commit();
        }
    }

    /** The id handed out by init, or "" before init. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registrationId", "");
    }

    public static void onResume(Context context) {
        if (debugMode) System.out.println("JPushInterface onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        if (debugMode) System.out.println("JPushInterface onPause " + context.getClass().getSimpleName());
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).commit();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).commit();
    }

    public static void clearAllNotifications(Context context) {
        prefs(context).edit().putLong("clearedAt", System.currentTimeMillis()).commit();
    }
}
