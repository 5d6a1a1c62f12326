/*
 * Wraps one private SharedPreferences file named by prefsName, reopening it on every call instead
 * of caching it. Missing keys read as "", 0 or false, which callers such as ScreenOffController
 * rely on as defaults. Writes use commit, which blocks until the value is stored, and its result
 * is ignored.
 */
package com.ralvador.doubleclick.smart.screen.settings;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    Context context;
    String prefsName = "SuperSmartScreen";

    public Preferences(Context context) {
        this.context = context;
    }

    public String getString(String key) {
        SharedPreferences mPref;
        mPref = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        return mPref.getString(key, "");
    }

    public void putInt(String key, int val) {
        SharedPreferences mPref;
        SharedPreferences.Editor editor;
        mPref = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        editor = mPref.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public void putString(String key, String val) {
        SharedPreferences mPref;
        SharedPreferences.Editor editor;
        mPref = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        editor = mPref.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public void putBoolean(String key, boolean val) {
        SharedPreferences mPref;
        SharedPreferences.Editor editor;
        mPref = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        editor = mPref.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    /**
     * Uses the context passed in, not the field. It returns true if any running service has the
     * same fully qualified class name as serviceClass.
     */
    public boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than a capped number.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public boolean getBoolean(String key) {
        SharedPreferences mPref;
        mPref = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        return mPref.getBoolean(key, false);
    }

    public int getInt(String key) {
        SharedPreferences mPref;
        mPref = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        return mPref.getInt(key, 0);
    }


}
