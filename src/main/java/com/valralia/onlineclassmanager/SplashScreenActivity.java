/*
 * Shows a splash layout while making sure the local "onlineclass" SQLite table exists with every
 * column the other screens read and write, then opens the main screen after a fixed delay.
 * onCreate first creates the table if it is absent. It then asks isFieldExist about each of the
 * nine expected columns and adds any missing one with ALTER TABLE, so a table made with fewer
 * columns gains them without losing its rows. All checks and alterations finish before the delayed
 * switch to the main screen is posted.
 */
package com.valralia.onlineclassmanager;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The class that provides the splash screen at the start of the app. The splash screen checks
 * if the database has all the necessary columns present.
 * */

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Handle opened in onCreate and used for the create and alter statements; isFieldExist does
     * not use it.
     */
    SQLiteDatabase onlineclass;
    /**
     * Milliseconds the splash stays on screen before the main screen is started; 3500 is three and
     * a half seconds.
     */
    int delayTime = 3500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        onlineclass = openOrCreateDatabase("onlineclass", MODE_PRIVATE, null);
        // On a fresh install this creates the full table, so every check below finds its column
        // and no ALTER runs; an existing table is left as it is, whatever columns it has.
        onlineclass.execSQL("CREATE TABLE IF NOT EXISTS onlineclass (id INTEGER PRIMARY KEY AUTOINCREMENT,date VARCHAR DEFAULT '', time VARCHAR DEFAULT '', teacher VARCHAR DEFAULT '', subject VARCHAR DEFAULT '', linkid VARCHAR DEFAULT '', linkpassword VARCHAR DEFAULT '', remarks VARCHAR DEFAULT '', classAttended INTEGER DEFAULT 0)");

        boolean check1 = isFieldExist("onlineclass", "id");
        boolean check2= isFieldExist("onlineclass", "date");
        boolean check3 = isFieldExist("onlineclass", "time");
        boolean check4 = isFieldExist("onlineclass", "teacher");
        boolean check5 = isFieldExist("onlineclass", "subject");
        boolean check6 = isFieldExist("onlineclass", "linkid");
        boolean check7 = isFieldExist("onlineclass", "linkpassword");
        boolean check8 = isFieldExist("onlineclass", "remarks");
        boolean check9 = isFieldExist("onlineclass", "classAttended");

        // Each missing column is added on its own with the same type and default as in the create
        // statement, except id, which is added as a plain INTEGER; existing rows take the default,
        // e.g. '' for text columns and 0 for classAttended.
        if(!check1){
            onlineclass.execSQL("ALTER TABLE onlineclass ADD COLUMN id INTEGER");
        }

        if(!check2){
            onlineclass.execSQL("ALTER TABLE onlineclass ADD COLUMN date VARCHAR DEFAULT ''");
        }

        if(!check3){
            onlineclass.execSQL("ALTER TABLE onlineclass ADD COLUMN time VARCHAR DEFAULT ''");
        }

        if(!check4){
            onlineclass.execSQL("ALTER TABLE onlineclass ADD COLUMN teacher VARCHAR DEFAULT ''");
        }

        if(!check5){
            onlineclass.execSQL("ALTER TABLE onlineclass ADD COLUMN subject VARCHAR DEFAULT ''");
        }

        if(!check6){
            onlineclass.execSQL("ALTER TABLE onlineclass ADD COLUMN linkid VARCHAR DEFAULT ''");
        }

        if(!check7){
            onlineclass.execSQL("ALTER TABLE onlineclass ADD COLUMN linkpassword VARCHAR DEFAULT ''");
        }

        if(!check8){
            onlineclass.execSQL("ALTER TABLE onlineclass ADD COLUMN remarks VARCHAR DEFAULT ''");
        }

        if(!check9){
            onlineclass.execSQL("ALTER TABLE onlineclass ADD COLUMN classAttended INTEGER DEFAULT 0");
        }

        //Show the splash screen for a while before opening the main screen
        new Handler().postDelayed(() -> {
            Intent mainActivityIntent = new Intent(getApplicationContext(), mainActivity.class);
            startActivity(mainActivityIntent);
            // finish removes the splash from the back stack, so pressing back on the main screen
            // does not return here.
            finish();
        }, delayTime);
    }

    public boolean isFieldExist(String tableName, String fieldName){
        boolean isExist = false;
        SQLiteDatabase onlineclass = openOrCreateDatabase("onlineclass", MODE_PRIVATE, null);
        Cursor res = onlineclass.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        res.moveToFirst();
        do {
            String currentColumn = res.getString(1);
            // The loop keeps going after a match, so the result is just whether any column name
            // equals fieldName exactly, case included.
            if(currentColumn.equals(fieldName)) {
                isExist = true;
            }
        }while (res.moveToNext());
        res.close();
        // Each call opens its own handle, so it is closed here too.
        onlineclass.close();
        return isExist;
    }

}
