package com.gardebex.prtripsland_android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps a first-launch flag in private shared preferences.
 */
public class PrefManager {
    private static final String PREF_NAME = "androidhive-welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    // Shared Preferences
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = 0;

    /**
     * Constructor for the PrefManager Class
     *
     * @param _context the application context
     */
    public PrefManager(Context _context) {
        this._context = _context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Method to set launching the app for the first time
     *
     * @param isFirstTime if its true for the first time retrieve true and use PrefManager.isFirstTimeLaunch()
     */
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit() writes synchronously, so a read made after this call returns sees the new
        // value.
        editor.commit();
    }

    /**
     * Method to check if is the first time for using the app
     */
    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install reports a first launch until
        // setFirstTimeLaunch(false) is called.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
