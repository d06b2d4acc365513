/*
 * Static helpers that read and write string and boolean values in the app's private
 * SharedPreferences file named "data". Each call fetches the preferences again from the Context it
 * is given.
 */
package com.norlerio.app;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStorage {
    public static String getString(Context ctx, String key, String defaultValue) {
        SharedPreferences prefs = ctx.getSharedPreferences("data", Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }
    public static void setString(Context ctx, String key, String value) {
        SharedPreferences prefs = ctx.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the value is stored before the setter returns.
        editor.commit();
    }
    public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
        SharedPreferences prefs = ctx.getSharedPreferences("data", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }
    public static void setBoolean(Context ctx, String key, boolean value) {
        SharedPreferences prefs = ctx.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
