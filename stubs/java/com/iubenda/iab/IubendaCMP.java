// Stand-in for the iubenda CMP SDK (com.iubenda.iab), not served here: the consent dialog and the stored answer.
// Consent counts as given only once the user has accepted in the dialog; the answer is kept in SharedPreferences.
package com.iubenda.iab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class IubendaCMP {

    private static final String KEY_CONSENT = "consent";

    private static IubendaCMPConfig config;
    private static SharedPreferences preferences;
    private static final ArrayList<IubendaCMPChangeListener> listeners = new ArrayList<>();

    public static void initialize(Context context, IubendaCMPConfig cmpConfig) {
        config = cmpConfig;
        preferences = context.getSharedPreferences("iubenda_cmp_" + cmpConfig.siteId + "_" + cmpConfig.cookiePolicyId, Context.MODE_PRIVATE);
    }

    public static void askConsent(Activity activity) {
        if (!preferences.contains(KEY_CONSENT)) {
            showDialog(activity);
        }
    }

    public static void openPreferences(Context context) {
        showDialog(context);
    }

    public static boolean isConsentGiven() {
        return preferences != null && preferences.getBoolean(KEY_CONSENT, false);
    }

    public static void registerChangeListener(IubendaCMPChangeListener listener) {
        listeners.add(listener);
    }

    public static void unregisterChangeListener(IubendaCMPChangeListener listener) {
        listeners.remove(listener);
    }

    private static void showDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Privacy")
                .setMessage("We and selected partners use cookies or similar technologies for ads and analytics. Do you accept?")
                .setCancelable(!config.forceConsent)
                .setPositiveButton("Accept", (dialog, which) -> answer(true))
                .setNegativeButton("Reject", (dialog, which) -> answer(false))
                .show();
    }

    private static void answer(boolean consent) {
        preferences.edit().putBoolean(KEY_CONSENT, consent).apply();
        for (IubendaCMPChangeListener listener : new ArrayList<>(listeners)) {
            listener.onConsentChanged();
        }
    }
}
