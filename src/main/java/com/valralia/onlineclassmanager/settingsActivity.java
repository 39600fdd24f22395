/*
 * Shows four switches for notification lead times of 30, 15, 5 and 0 minutes, and keeps each one's
 * on/off state in a private preferences store under the keys "30min", "15min", "5min" and "0min".
 * onCreate restores the saved states into the switches and then attaches a listener to each.
 * Turning a switch on writes true and sends an explicit broadcast to myreceiver. Turning it off
 * writes false and, when the stored "running" flag is set and no switch is still checked, stops
 * backgroundService. Last, the "ads" string extra of the launching intent decides the premium
 * flag.
 */
package com.valralia.onlineclassmanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

public class settingsActivity extends AppCompatActivity {
    /**
     * Each field is named for the lead time whose preference key it reads and writes, and the
     * layout ids assigned below do not follow the same numbering.
     */
    SwitchCompat min0,min15,min5,min30;
    /**
     * Starts false and is set only by the "ads" extra check at the end of onCreate.
     */
    boolean premium = false;

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The mapping is switch5 to 0 minutes, switch2 to 30, switch3 to 15 and switch4 to 5, so a
        // layout change must keep these pairs matched to the preference keys used in the
        // listeners.
        min0 = findViewById(R.id.switch5);
        min30 = findViewById(R.id.switch2);
        min15 = findViewById(R.id.switch3);
        min5 = findViewById(R.id.switch4);

        // Declared final so the anonymous listeners below can capture it; all four listeners and
        // the restore step share this one store.
        final SharedPreferences pref = getSharedPreferences("ZoomOnlineClassManagerSettings",MODE_PRIVATE);
        // Each missing key defaults to false, so on a first launch every switch starts unchecked.
        boolean min30Enabled = pref.getBoolean("30min",false);
        boolean min15Enabled = pref.getBoolean("15min",false);
        boolean min5Enabled = pref.getBoolean("5min",false);
        boolean min0Enabled = pref.getBoolean("0min",false);

        // The states are restored before any listener is attached, so these setChecked calls write
        // nothing and send no broadcast; attaching the listeners first would make every restored
        // true re-send the broadcast.
        min30.setChecked(min30Enabled);
        min15.setChecked(min15Enabled);
        min5.setChecked(min5Enabled);
        min0.setChecked(min0Enabled);

        min30.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    final ProgressDialog dialog = new ProgressDialog(settingsActivity.this);
                    dialog.setTitle("Loading");
                    dialog.setMessage("Loading ...");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);

                    // commit writes synchronously, so the new value is stored before the broadcast
                    // on the following lines is sent.
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putBoolean("30min",true);
                    ed.commit();

                    // No action is set; the component class alone routes this broadcast to
                    // myreceiver.
                    Intent i = new Intent();
                    i.setClass(getApplicationContext(), myreceiver.class);
                    sendBroadcast(i);
                    dialog.dismiss();
                }
                else{
                    final ProgressDialog dialog = new ProgressDialog(settingsActivity.this);
                    dialog.setTitle("Loading");
                    dialog.setMessage("Loading ...");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putBoolean("30min",false);
                    ed.commit();
                    // Read from the same store as the switch keys; if the key was never written,
                    // the default false skips the stop step entirely.
                    boolean running = pref.getBoolean("running",false);
                    if(running)    //if the background service is running
                    {
                        // This tests the live switch states, not the stored values, and by the
                        // time the listener runs min30 is already unchecked, so only the other
                        // three decide. For example, with 30 and 5 on, turning 30 off leaves 5
                        // checked and the service keeps running; turning 5 off afterwards finds
                        // all four unchecked and stops it.
                        if(!min30.isChecked() && !min15.isChecked() && !min5.isChecked() && !min0.isChecked())    //if all the notification switches are turned off
                        {
                            Intent intent = new Intent(getApplicationContext(), backgroundService.class);
                            stopService(intent);        //stop background service
                        }
                    }
                    dialog.dismiss();
                }
            }
        });

        // Same flow as the 30-minute listener, using the "15min" key.
        min15.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    final ProgressDialog dialog = new ProgressDialog(settingsActivity.this);
                    dialog.setTitle("Loading");
                    dialog.setMessage("Loading ...");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);

                    SharedPreferences.Editor ed = pref.edit();
                    ed.putBoolean("15min",true);
                    ed.commit();

                    Intent i = new Intent();
                    i.setClass(getApplicationContext(), myreceiver.class);
                    sendBroadcast(i);
                    dialog.dismiss();
                }
                else{
                    final ProgressDialog dialog = new ProgressDialog(settingsActivity.this);
                    dialog.setTitle("Loading");
                    dialog.setMessage("Loading ...");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putBoolean("15min",false);
                    ed.commit();
                    // As with the other switches, stopping depends on the "running" flag in the
                    // shared store, not on any state held in this activity.
                    boolean running = pref.getBoolean("running",false);
                    if(running)    //if the background service is running
                    {
                        if(!min30.isChecked() && !min15.isChecked() && !min5.isChecked() && !min0.isChecked())    //if all the notification switches are turned off
                        {
                            Intent intent = new Intent(getApplicationContext(), backgroundService.class);
                            stopService(intent);        //stop background service
                        }
                    }
                    dialog.dismiss();
                }
            }
        });

        // Same flow as the 30-minute listener, using the "5min" key.
        min5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    final ProgressDialog dialog = new ProgressDialog(settingsActivity.this);
                    dialog.setTitle("Loading");
                    dialog.setMessage("Loading ...");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);

                    SharedPreferences.Editor ed = pref.edit();
                    ed.putBoolean("5min",true);
                    ed.commit();

                    Intent i = new Intent();
                    i.setClass(getApplicationContext(), myreceiver.class);
                    sendBroadcast(i);
                    dialog.dismiss();
                }
                else{
                    final ProgressDialog dialog = new ProgressDialog(settingsActivity.this);
                    dialog.setTitle("Loading");
                    dialog.setMessage("Loading ...");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putBoolean("5min",false);
                    ed.commit();
                    boolean running = pref.getBoolean("running",false);
                    if(running)    //if the background service is running
                    {
                        if(!min30.isChecked() && !min15.isChecked() && !min5.isChecked() && !min0.isChecked())    //if all the notification switches are turned off
                        {
                            Intent intent = new Intent(getApplicationContext(), backgroundService.class);
                            stopService(intent);        //stop background service
                        }
                    }
                    dialog.dismiss();
                }
            }
        });

        // Same flow as the 30-minute listener, using the "0min" key, which the 0-minute switch
        // controls.
        min0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    final ProgressDialog dialog = new ProgressDialog(settingsActivity.this);
                    dialog.setTitle("Loading");
                    dialog.setMessage("Loading ...");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);

                    SharedPreferences.Editor ed = pref.edit();
                    ed.putBoolean("0min",true);
                    ed.commit();

                    Intent i = new Intent();
                    i.setClass(getApplicationContext(), myreceiver.class);
                    sendBroadcast(i);
                    dialog.dismiss();
                }
                else{
                    final ProgressDialog dialog = new ProgressDialog(settingsActivity.this);
                    dialog.setTitle("Loading");
                    dialog.setMessage("Loading ...");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putBoolean("0min",false);
                    ed.commit();
                    boolean running = pref.getBoolean("running",false);
                    if(running)    //if the background service is running
                    {
                        // The all-off test is repeated in every listener, so whichever switch is
                        // turned off last is the one that stops the service.
                        if(!min30.isChecked() && !min15.isChecked() && !min5.isChecked() && !min0.isChecked())    //if all the notification switches are turned off
                        {
                            Intent intent = new Intent(getApplicationContext(), backgroundService.class);
                            stopService(intent);        //stop background service
                        }
                    }
                    dialog.dismiss();
                }
            }
        });

        // getExtras returns null when the activity is started without extras, and getString
        // returns null when "ads" is absent; either case throws a NullPointerException here, which
        // the catch below turns into premium = false.
        try{
            // The lookup is repeated for each comparison. A value of "ads" leaves premium false.
            if(getIntent().getExtras().getString("ads").equals("ads")){
                premium = false;
            }
            else if(getIntent().getExtras().getString("ads").equals("a")){
                premium = true;
            }
            else {
                // Any other non-null value of the extra also leaves premium false.
                premium = false;
            }
        }
        catch (Exception e){
            // Any failure while reading the extra, including a missing bundle or key, falls back
            // to the non-premium state, and the stack trace is printed.
            premium = false;
            e.printStackTrace();
        }
    }
}
