package com.valralia.onlineclassmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Runs the app as the device would: the launcher activity from the manifest, then each screen
 * that a screen starts.
 */
final class AppRun {
    private AppRun() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity and lets the splash screen hand over. */
    static Activity launch() throws Exception {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertNotNull("no launcher activity", launcher);
        Activity splash = start(launcher);
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        return next(splash);
    }

    /** With an age stored, the home screen opens with no age prompt. */
    static mainActivity launchHome(int age) throws Exception {
        context().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("age", age).commit();
        return (mainActivity) launch();
    }

    /** Starts the activity that the intent names, as the system does. */
    static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Starts the activity that the given one asked for last. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        return start(intent);
    }

    /** Starts the activity that the given one asked for last, checking which one it is. */
    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return expected.cast(start(intent));
    }

    /** The view under root that shows exactly this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the control of the activity that shows this text. */
    static void tap(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A date as the add screen writes it, days from today. */
    static String day(int fromToday) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.add(java.util.Calendar.DAY_OF_MONTH, fromToday);
        return calendar.get(java.util.Calendar.DAY_OF_MONTH) + "/" + (calendar.get(java.util.Calendar.MONTH) + 1) + "/" + calendar.get(java.util.Calendar.YEAR);
    }

    /** The current minute as "HH:mm", after waiting out the end of a minute. */
    static String minuteNow() throws InterruptedException {
        while (java.time.LocalTime.now().getSecond() >= 55) {
            Thread.sleep(1000);
        }
        return new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
    }

    /** Taps the control that shows this text and starts the screen it asks for. */
    static <T extends Activity> T open(Activity from, String text, Class<T> expected) throws Exception {
        tap(from, text);
        return next(from, expected);
    }

    /** Whether the app sent myreceiver a broadcast. */
    static boolean notifiedReceiver() {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (sent.getComponent() != null && sent.getComponent().getClassName().equals(myreceiver.class.getName())) {
                return true;
            }
        }
        return false;
    }

    static SQLiteDatabase database() {
        return context().openOrCreateDatabase("onlineclass", Context.MODE_PRIVATE, null);
    }

    static int rows() {
        try (android.database.Cursor c = database().rawQuery("SELECT COUNT(*) FROM onlineclass", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Stores a class as the add screen does, once the splash screen made the table. */
    static void insertClass(String date, String time, String subject, String linkid, String password) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("date", date);
        values.put("time", time);
        values.put("teacher", "T " + subject);
        values.put("subject", subject);
        values.put("linkid", linkid);
        values.put("linkpassword", password);
        values.put("remarks", "R " + subject);
        database().insert("onlineclass", null, values);
    }
}
