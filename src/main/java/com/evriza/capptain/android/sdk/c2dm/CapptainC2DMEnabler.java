package com.evriza.capptain.android.sdk.c2dm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evriza.capptain.utils.CapptainUtils;

/**
 * A broadcast receiver that requests a C2DM registration for the sender
 * declared in the {@code capptain:c2dm:sender} meta-data, when the sender has
 * changed or no registration id is stored yet.
 */
public class CapptainC2DMEnabler extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences(
                "capptain.c2dm", Context.MODE_PRIVATE);

        String sender = CapptainUtils
                .getMetaData(context)
                .getString("capptain:c2dm:sender");

        // Registers only when a sender is declared and either it differs from the stored sender or
        // no registration id is stored yet. When no sender is declared, nothing happens.
        if (sender != null
                && (!sender.equals(preferences.getString("sender", null)) || preferences
                        .getString("registration_id", null) == null)) {

            // Drops any old registration id before requesting a new one, so a stale id never
            // survives a sender change.
            preferences.edit().putString("sender", sender)
                    .remove("registration_id").commit();

            Intent registrationIntent = new Intent(
                    "com.google.android.c2dm.intent.REGISTER");
            // The PendingIntent in the "app" extra identifies the calling application to the
            // registration service.
            registrationIntent.putExtra("app", PendingIntent.getBroadcast(
                    context, 0, new Intent(), 0));
            registrationIntent.putExtra("sender", sender);

            context.startService(registrationIntent);
        }
    }
}
