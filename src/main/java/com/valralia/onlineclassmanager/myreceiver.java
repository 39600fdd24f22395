/*
 * Restarts the reminder service when any reminder setting is on; mainActivity triggers it at
 * startup through an explicit broadcast. It reads the flags from its own preferences file, stops
 * the service if it is marked running, then starts it again.
 */
package com.valralia.onlineclassmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

public class myreceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("RECIEVERCALLED","Receiver has been called.");
        SharedPreferences preferences = context.getSharedPreferences("ZoomOnlineClassManagerSettings",Context.MODE_PRIVATE);
        boolean thirty = preferences.getBoolean("30min",false);
        boolean fifteen = preferences.getBoolean("15min",false);
        boolean five = preferences.getBoolean("5min",false);
        boolean zero = preferences.getBoolean("0min",false);
        boolean running = preferences.getBoolean("running",false);

        if(thirty || fifteen || five || zero)
        {
            if(running)
            {
                context.stopService(new Intent(context,backgroundService.class));
            }
            // From API 26 on, a service started from the background must be started as a
            // foreground service.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context,backgroundService.class));
            }
            else
            {
                context.startService(new Intent(context,backgroundService.class));
            }
        }

    }
}
