/*
 * Drives the add screen, the edit screen and the dashboard under Robolectric. Each test starts
 * from a home screen launched with a stored age and reaches its screen by tapping the button text
 * through AppRun. Input goes in by setting field text and by answering the date, time and confirm
 * dialogs. Results are read back from the latest toast, from the onlineclass table queried
 * directly, and from the MobileAds request configuration. The row counts and the ids 1 and 2 in
 * the assertions assume the table starts empty in each test.
 */
package com.valralia.onlineclassmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The add screen, the edit screen and the dashboard, each opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ClassFormsTest {

    private static String text(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns null when no row has that id; otherwise returns the subject of the one row that the
     * primary id picks.
     */
    private static String subjectOf(int id) {
        try (Cursor c = AppRun.database().rawQuery("SELECT subject FROM onlineclass WHERE id = ?", new String[]{String.valueOf(id)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * The idle runs whatever the button click posts to the main looper, such as the dialog's date
     * or time callback, before the caller asserts on the form.
     */
    private static void pressPositive(DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addScreenPicksDateAndTimeSavesClassesAndRefusesAnEmptyLinkId() throws Exception {
        mainActivity home = AppRun.launchHome(30);
        add screen = AppRun.open(home, "Add Class", add.class);

        screen.findViewById(R.id.date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month here is zero-based, so 11 is December and the field shows 5/12/2026, with day
        // and month unpadded. The time below is written zero-padded as 09:05.
        datePicker.updateDate(2026, 11, 5);
        pressPositive(datePicker);
        assertEquals("5/12/2026", text(screen, R.id.date));
        screen.findViewById(R.id.time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 5);
        pressPositive(timePicker);
        assertEquals("09:05", text(screen, R.id.time));
        type(screen, R.id.subject, "Maths");
        type(screen, R.id.id, "111");
        type(screen, R.id.password, "pw");
        // A successful save clears the form and sends a broadcast to myreceiver, which
        // notifiedReceiver finds among the application's sent broadcasts.
        AppRun.tap(screen, "Save");
        assertEquals("Record added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.date));
        assertEquals("", text(screen, R.id.subject));
        assertTrue(AppRun.notifiedReceiver());

        // The second class gives only date, time and link id, so subject and password may be
        // empty. The third save does not retype the link id after the form was cleared, so it must
        // be refused and leave two rows.
        type(screen, R.id.date, "6/12/2026");
        type(screen, R.id.time, "10:00");
        type(screen, R.id.id, "222");
        AppRun.tap(screen, "Save");
        type(screen, R.id.date, "7/12/2026");
        type(screen, R.id.time, "11:00");
        AppRun.tap(screen, "Save");
        assertEquals("Date , time and link id cannot be left empty.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, AppRun.rows());
        // Row 1 is the class picked through the dialogs, and classAttended starts at 0 for a new
        // class.
        try (Cursor c = AppRun.database().rawQuery("SELECT date, time, subject, linkid, linkpassword, classAttended FROM onlineclass WHERE id = 1", null)) {
            c.moveToFirst();
            assertEquals("5/12/2026 09:05 Maths 111 pw 0", c.getString(0) + " " + c.getString(1) + " " + c.getString(2)
                    + " " + c.getString(3) + " " + c.getString(4) + " " + c.getInt(5));
        }
    }

    @Test
    public void editScreenLoadsTheChosenClassUpdatesAndDeletesIt() throws Exception {
        mainActivity home = AppRun.launchHome(30);
        AppRun.insertClass("1/12/2026", "09:00", "Maths", "111", "a");
        AppRun.insertClass("2/12/2026", "10:00", "Physics", "222", "b");
        edit screen = AppRun.open(home, "Edit Class", edit.class);

        // Before a class is chosen from the spinner, Save and Delete both answer with a toast and
        // change nothing.
        AppRun.tap(screen, "Save");
        assertEquals("Please select any record.", ShadowToast.getTextOfLatestToast());
        AppRun.tap(screen, "Delete");
        assertEquals("Please select any record to delete", ShadowToast.getTextOfLatestToast());

        Spinner spinner = screen.findViewById(R.id.searchspinner);
        assertEquals(2, spinner.getAdapter().getCount());
        // Spinner entries read date - time - subject in insertion order, so position 1 is the
        // Physics row with id 2.
        assertEquals("2/12/2026 - 10:00 - Physics", spinner.getAdapter().getItem(1));
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        AppRun.tap(screen, "Search");
        assertEquals("Physics", text(screen, R.id.subject));
        assertEquals("222", text(screen, R.id.id));

        type(screen, R.id.subject, "Chemistry");
        AppRun.tap(screen, "Save");
        assertEquals("Record modified successfully", ShadowToast.getTextOfLatestToast());
        // The update touches only the loaded row: id 2 is renamed while id 1 keeps Maths.
        assertEquals("Chemistry", subjectOf(2));
        assertEquals("Maths", subjectOf(1));

        type(screen, R.id.time, "");
        AppRun.tap(screen, "Save");
        assertEquals("Date , time and link id cannot be left empty.", ShadowToast.getTextOfLatestToast());

        // Delete first asks for confirmation; pressing the positive button removes id 2, and the
        // spinner drops to one entry.
        AppRun.tap(screen, "Delete");
        pressPositive(ShadowDialog.getLatestDialog());
        assertEquals("Record deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppRun.rows());
        assertEquals("Maths", subjectOf(1));
        assertEquals(1, spinner.getAdapter().getCount());
    }

    @Test
    public void dashboardSetsAdsForTheAgeOpensTheFourListsAndCloses() throws Exception {
        mainActivity home = AppRun.launchHome(10);
        // As when Android brings the app back on the dashboard: the ad settings start over.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        // Age 10 must make the dashboard set a PG content ceiling and child-directed treatment.
        // The reset just before means these values come from opening the dashboard.
        displayDashboard dashboard = AppRun.open(home, "View Classes", displayDashboard.class);
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_PG, MobileAds.getRequestConfiguration().getMaxAdContentRating());
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        // Each list is opened from the same dashboard, and AppRun.open checks the class it starts;
        // Exit then finishes the dashboard.
        AppRun.open(dashboard, "All Classes", display.class);
        AppRun.open(dashboard, "Active Classes", activeClassesDisplay.class);
        AppRun.open(dashboard, "Upcoming Classes", upcomingClassesDisplay.class);
        AppRun.open(dashboard, "Previous Classes", displayPreviousClasses.class);
        AppRun.tap(dashboard, "Exit");
        assertTrue(dashboard.isFinishing());
    }
}
