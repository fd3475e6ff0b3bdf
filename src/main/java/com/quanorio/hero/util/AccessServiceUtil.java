package com.quanorio.hero.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quanorio.hero.LogInPageActivity;

/**
 * Ends the driver's session on this device.
 */
public class AccessServiceUtil {
    private static final String PREFS_DETAILS = "MatDespatch.Hero.Details";

    /** Forgets the stored id and session and returns to the login screen; safe from any thread. */
    public static void logOut(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_DETAILS, Context.MODE_PRIVATE).edit();
        editor.remove("_id");
        editor.remove("despSessionID");
        editor.commit();
        Intent login = new Intent(context, LogInPageActivity.class);
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(login);
    }
}
