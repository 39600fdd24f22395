/*
 * Robolectric tests of the launcher activity. It must create the onlineclass table with the
 * expected columns, add any missing columns to an older table without losing its rows, and start
 * the home screen after its delay.
 */
package com.valralia.onlineclassmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private static final List<String> COLUMNS = Arrays.asList("id", "date", "time", "teacher", "subject",
            "linkid", "linkpassword", "remarks", "classAttended");

    private static List<String> columns() {
        List<String> names = new ArrayList<>();
        try (Cursor c = AppRun.database().rawQuery("PRAGMA table_info(onlineclass)", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(1));
            }
        }
        return names;
    }

    @Test
    public void launcherCreatesTheTableAndOpensHomeAfterItsDelay() throws Exception {
        Intent launcher = AppRun.context().getPackageManager().getLaunchIntentForPackage(AppRun.context().getPackageName());
        Activity splash = AppRun.start(launcher);
        assertTrue(splash instanceof SplashScreenActivity);
        assertEquals(COLUMNS, columns());

        // The looper clock is paused, so time advances only here. Nothing may start by 3400 ms,
        // and the home screen must be started by 3500 ms, so the delay lies in (3400, 3500].
        ShadowLooper.idleMainLooper(3400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(mainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void olderTableGetsEachMissingColumnAndKeepsItsRows() throws Exception {
        SQLiteDatabase db = AppRun.database();
        // An older table with three columns and one row.
        db.execSQL("CREATE TABLE onlineclass (date VARCHAR, time VARCHAR, linkid VARCHAR)");
        db.execSQL("INSERT INTO onlineclass (date, time, linkid) VALUES ('1/2/2026', '10:00', '123')");

        AppRun.launch();

        // The added columns follow the old ones, so the order differs from COLUMNS and only
        // containment is checked.
        assertTrue(columns().containsAll(COLUMNS));
        try (Cursor c = db.rawQuery("SELECT linkid, subject, classAttended FROM onlineclass", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("123", c.getString(0));
            // The old row must get an empty subject and a classAttended of 0 in the new columns.
            assertEquals("", c.getString(1));
            assertEquals(0, c.getInt(2));
        }
    }
}
