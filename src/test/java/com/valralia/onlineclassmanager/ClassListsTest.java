/*
 * Exercises the four class lists, each reached from home through the dashboard, over classes
 * stored straight into the table for yesterday, the current minute and tomorrow. Helpers rebuild
 * list rows from the adapter to read subjects, colours and attendance boxes, and query
 * classAttended directly to see what a box wrote. A long press opens a dialog whose first item
 * edits and whose second deletes. The export images start a document picker that the test answers
 * with a file or content Uri. PDF tests swap in ShadowPdfDocument, which writes the page size and
 * drawn bitmaps as text so that heights and draw counts can be parsed.
 */
package com.valralia.onlineclassmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/** The four class lists, opened from the dashboard, with their taps, search, long press and exports. */
@RunWith(RobolectricTestRunner.class)
public class ClassListsTest {

    /**
     * Holds the files the exports write; JUnit removes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the home screen and stores a class of yesterday, one of this minute and one of tomorrow. */
    private static mainActivity homeWithClasses() throws Exception {
        mainActivity home = AppRun.launchHome(30);
        AppRun.insertClass(AppRun.day(-1), "10:00", "Maths", "111", "a");
        // minuteNow waits while the second is 55 or later, leaving at least five seconds before
        // this class's minute passes.
        AppRun.insertClass(AppRun.day(0), AppRun.minuteNow(), "Physics", "222", "b");
        AppRun.insertClass(AppRun.day(1), "08:00", "Biology", "333", "c");
        return home;
    }

    /** Opens a list through the dashboard. */
    private static <T extends Activity> T openList(mainActivity home, String button, Class<T> screen) throws Exception {
        // Every call opens a fresh dashboard from home, so one home screen can reach several lists
        // in turn.
        displayDashboard dashboard = AppRun.open(home, "View Classes", displayDashboard.class);
        return AppRun.open(dashboard, button, screen);
    }

    private static display allClasses() throws Exception {
        return openList(homeWithClasses(), "All Classes", display.class);
    }

    private static ListView list(Activity screen) {
        // All four list screens use this same list id.
        return screen.findViewById(R.id.displayAllClasseslistview);
    }

    private static List<String> subjects(Activity screen) {
        List<String> subjects = new ArrayList<>();
        ListView list = list(screen);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is rebuilt from the adapter, so the subjects follow the adapter's current
            // data and order, filtered or not.
            subjects.add(((TextView) row(list, i).findViewById(R.id.subjectFormat)).getText().toString());
        }
        return subjects;
    }

    private static View row(ListView list, int position) {
        // Passing no view to reuse makes the adapter build a new row, so what is read here
        // reflects the adapter's data rather than an earlier row view.
        return list.getAdapter().getView(position, null, list);
    }

    private static void search(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.searchEdittext)).setText(text);
        // Setting the text triggers the screen's search as typing would, and the idle lets any
        // posted filtering finish.
        ShadowLooper.idleMainLooper();
    }

    private static int attended(String subject) {
        try (Cursor c = AppRun.database().rawQuery("SELECT classAttended FROM onlineclass WHERE subject = ?", new String[]{subject})) {
            // Returns -1 when no class has that subject, which the delete test uses to show a row
            // is gone.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private static int background(View row, int id) {
        return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
    }

    /** A tap copies the password and opens the meeting; the box writes classAttended; search narrows. */
    private static void tapSearchAndAttend(Activity screen, int position, String subject, String linkid, String password) {
        ListView list = list(screen);
        shadowOf(list).performItemClick(position);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(password, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("https://zoom.us/j/" + linkid, shadowOf(screen).getNextStartedActivity().getData().toString());

        ((CheckBox) row(list, position).findViewById(R.id.checkBoxDataFormat)).setChecked(true);
        // Checking the box writes classAttended = 1 at once, and a rebuilt row shows it checked.
        assertEquals(1, attended(subject));
        assertTrue(((CheckBox) row(list, position).findViewById(R.id.checkBoxDataFormat)).isChecked());

        // Three lower-case letters, such as phy for Physics, must match regardless of case and
        // leave only that class. Its box, now at filtered position 0, is then cleared.
        search(screen, subject.substring(0, 3).toLowerCase());
        List<String> found = subjects(screen);
        assertEquals(1, found.size());
        assertEquals(subject, found.get(0));
        ((CheckBox) row(list, 0).findViewById(R.id.checkBoxDataFormat)).setChecked(false);
        assertEquals(0, attended(subject));
        // A fourth letter rebuilds the filtered rows, so the unchecked box shows the cleared value
        // reached the filtered data. The empty search restores the full list for the caller.
        search(screen, subject.substring(0, 4).toLowerCase());
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.checkBoxDataFormat)).isChecked());
        search(screen, "");
    }

    @Test
    public void allClassesListsEveryRowColouredByDay() throws Exception {
        display screen = allClasses();
        // Rows keep insertion order: yesterday's date and time are red, today's are green, and
        // tomorrow's date has no background.
        assertEquals(List.of("Maths", "Physics", "Biology"), subjects(screen));
        ListView list = list(screen);
        assertEquals(Color.RED, background(row(list, 0), R.id.dateFormat));
        assertEquals(Color.RED, background(row(list, 0), R.id.timeFormat));
        assertEquals(Color.GREEN, background(row(list, 1), R.id.dateFormat));
        assertEquals(Color.GREEN, background(row(list, 1), R.id.timeFormat));
        assertTrue(row(list, 2).findViewById(R.id.dateFormat).getBackground() == null);

        tapSearchAndAttend(screen, 1, "Physics", "222", "b");
        // After the taps, box changes and searches, the full list comes back in its original
        // order.
        assertEquals(List.of("Maths", "Physics", "Biology"), subjects(screen));
    }

    private static AlertDialog longPress(Activity screen, int position) {
        ListView list = list(screen);
        // The listener is called directly with no view and id 0, so the screen must find the class
        // by position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(AlertDialog dialog, int item) {
        // Item 0 is edit and item 1 is delete; the idle lets the choice's follow-up, such as a
        // confirm dialog, appear.
        dialog.getListView().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void longPressEditOpensThatClassAndSavesOnlyIt() throws Exception {
        display screen = allClasses();
        // Choosing edit on position 1 must start ActivityEdit loaded with the Physics class.
        choose(longPress(screen, 1), 0);
        ActivityEdit editor = AppRun.next(screen, ActivityEdit.class);
        assertEquals("Physics", ((EditText) editor.findViewById(R.id.subject)).getText().toString());
        assertEquals("222", ((EditText) editor.findViewById(R.id.id)).getText().toString());

        ((EditText) editor.findViewById(R.id.subject)).setText("Chemistry");
        AppRun.tap(editor, "Save");
        assertEquals("Record modified successfully", ShadowToast.getTextOfLatestToast());
        // After the save, Physics became Chemistry while Maths stayed, so only the chosen row
        // changed.
        assertEquals(1, attendedOrMissing("Chemistry"));
        assertEquals(1, attendedOrMissing("Maths"));
        assertEquals(0, attendedOrMissing("Physics"));

        ((EditText) editor.findViewById(R.id.time)).setText("");
        AppRun.tap(editor, "Save");
        assertEquals("Date , time and link id cannot be left empty.", ShadowToast.getTextOfLatestToast());
    }

    /** 1 when a class has that subject, 0 when none has. */
    private static int attendedOrMissing(String subject) {
        // Maps the -1 that attended returns for a missing subject to 0, and any stored value, 0 or
        // 1, to 1.
        return attended(subject) >= 0 ? 1 : 0;
    }

    @Test
    public void editWithoutAnIdRefusesToSave() throws Exception {
        AppRun.launchHome(30);
        // Started with a bare intent naming no class, the editor must refuse to save even with
        // date, time and link id filled, and must insert no row.
        ActivityEdit editor = (ActivityEdit) AppRun.start(new Intent(AppRun.context(), ActivityEdit.class));
        ((EditText) editor.findViewById(R.id.date)).setText("1/1/2027");
        ((EditText) editor.findViewById(R.id.time)).setText("10:00");
        ((EditText) editor.findViewById(R.id.id)).setText("999");
        AppRun.tap(editor, "Save");
        assertEquals("Please select any record.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppRun.rows());
    }

    @Test
    public void longPressDeleteRemovesTheRowInBothModes() throws Exception {
        display screen = allClasses();
        // Unfiltered case: deleting position 0 removes Maths from both the list and the table.
        choose(longPress(screen, 0), 1);
        confirm();
        assertEquals("Online class deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Physics", "Biology"), subjects(screen));
        assertEquals(2, AppRun.rows());

        // Filtered case: position 0 of the bio results is Biology, so the delete must map that
        // filtered position to the right class. Afterwards only Physics is stored.
        search(screen, "bio");
        choose(longPress(screen, 0), 1);
        confirm();
        assertEquals(0, list(screen).getAdapter().getCount());
        assertEquals(1, AppRun.rows());
        assertEquals(-1, attended("Biology"));
        // A fresh search still finds nothing, so the deleted class is also gone from the data the
        // filter draws on.
        search(screen, "biol");
        assertEquals(0, list(screen).getAdapter().getCount());
    }

    @Test
    public void activeUpcomingAndPreviousListOnlyTheirClasses() throws Exception {
        mainActivity home = homeWithClasses();
        // Only the class of the current minute is active, only tomorrow's is upcoming and only
        // yesterday's is previous. Each list then gets the same tap, box and search checks.
        activeClassesDisplay active = openList(home, "Active Classes", activeClassesDisplay.class);
        assertEquals(List.of("Physics"), subjects(active));
        tapSearchAndAttend(active, 0, "Physics", "222", "b");

        upcomingClassesDisplay upcoming = openList(home, "Upcoming Classes", upcomingClassesDisplay.class);
        assertEquals(List.of("Biology"), subjects(upcoming));
        tapSearchAndAttend(upcoming, 0, "Biology", "333", "c");

        displayPreviousClasses previous = openList(home, "Previous Classes", displayPreviousClasses.class);
        assertEquals(List.of("Maths"), subjects(previous));
        tapSearchAndAttend(previous, 0, "Maths", "111", "a");
    }

    /** Taps the export image and answers the document picker with a document. */
    private static void export(Activity screen, int image, Uri document) {
        // The image must start a create-document picker; the result answers it with the target
        // Uri, and the idle lets the export run.
        screen.findViewById(image).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void xlsExportWritesTheWholeTableAndOffersToOpenIt() throws Exception {
        display screen = allClasses();
        ((CheckBox) row(list(screen), 0).findViewById(R.id.checkBoxDataFormat)).setChecked(true);
        File file = folder.newFile("classes.xls");
        export(screen, R.id.displayAllClasses_exportToExcel_Img, Uri.fromFile(file));

        assertEquals("Exported to XLS Successfully !", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file))) {
            Sheet sheet = workbook.getSheetAt(0);
            // The header carries eight display names and no id column. With three classes the last
            // row index is 3, because the header takes row 0.
            assertEquals(List.of("Date", "Time", "Teacher", "Subject", "Meeting ID", "Meeting Password", "Remarks", "Class Attended/Not"), cells(sheet.getRow(0)));
            assertEquals(List.of(AppRun.day(-1), "10:00", "T Maths", "Maths", "111", "a", "R Maths", "Attended"), cells(sheet.getRow(1)));
            assertEquals("Not Attended", cells(sheet.getRow(2)).get(7));
            assertEquals(3, sheet.getLastRowNum());
        }
    }

    private static List<String> cells(Row row) {
        List<String> cells = new ArrayList<>();
        // Every cell can be read as a string because ExportToExcel writes each value as text.
        row.forEach(cell -> cells.add(cell.getStringCellValue()));
        return cells;
    }

    @Test
    public void xlsExportToAnUnopenableUriReportsTheError() throws Exception {
        display screen = allClasses();
        // The missing subfolder makes opening the output fail, so the test expects an error toast
        // and no chooser.
        export(screen, R.id.displayAllClasses_exportToExcel_Img, Uri.fromFile(new File(folder.getRoot(), "missing/classes.xls")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error : "));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void pdfExportWritesThePickedFile() throws Exception {
        display screen = allClasses();
        File file = folder.newFile("classes.pdf");
        export(screen, R.id.displayAllClasses_exportToPdf_Img, Uri.fromFile(file));
        // The shadow writes the page's size, then the list's bitmap: the header, one row below another.
        String written = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(written, written.startsWith("page 2200x1000\n"));
        // Splitting on " at (0," counts the drawings placed at x 0, and exactly three are
        // expected.
        assertEquals(written, 3, written.split(" at \\(0,").length - 1);
    }

    /** A document that the picker hands out, which tells whether the app closed it. */
    private static final class Document extends ByteArrayOutputStream {
        boolean closed;

        @Override
        public void close() {
            // Only records the close and keeps the buffer, so the bytes stay readable after the
            // app closes the stream.
            closed = true;
        }
    }

    private static Document exportPdf(Activity screen, String name) {
        Document document = new Document();
        // Spaces become underscores to give each list name a usable content Uri. Registering the
        // Document makes the app's output stream for that Uri write into it.
        Uri uri = Uri.parse("content://documents/" + name.replace(' ', '_') + ".pdf");
        shadowOf(screen.getContentResolver()).registerOutputStream(uri, document);
        export(screen, R.id.displayAllClasses_exportToPdf_Img, uri);
        return document;
    }

    /** Active classes first, while the minute of their classes lasts. */
    private static final String[] LISTS = {"Active Classes", "All Classes", "Upcoming Classes", "Previous Classes"};
    /**
     * Lines up index by index with LISTS, so each button name opens its matching screen class.
     */
    private static final List<Class<? extends Activity>> SCREENS = List.of(activeClassesDisplay.class, display.class,
            upcomingClassesDisplay.class, displayPreviousClasses.class);

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void pdfOfEachLongListHoldsEveryRowAndIsClosed() throws Exception {
        mainActivity home = AppRun.launchHome(30);
        String now = AppRun.minuteNow();
        // Twenty classes per day give each list at least twenty rows, which the test expects to
        // make the list bitmap taller than 1000.
        for (int i = 0; i < 20; i++) {
            AppRun.insertClass(AppRun.day(0), now, "Physics", "222", "b");
            AppRun.insertClass(AppRun.day(-1), "10:00", "Maths", "111", "a");
            AppRun.insertClass(AppRun.day(1), "08:00", "Biology", "333", "c");
        }
        for (int i = 0; i < LISTS.length; i++) {
            Document document = exportPdf(openList(home, LISTS[i], SCREENS.get(i)), LISTS[i]);
            assertTrue(LISTS[i], document.closed);
            // "page 2200xH", then the list's bitmap: "Bitmap (W x H)".
            String[] lines = document.toString().split("\n");
            // Takes the digits after the last x of the page line and the height inside the bitmap
            // line. For example, "page 2200x1500" gives 1500.
            int page = Integer.parseInt(lines[0].replaceAll(".*x", ""));
            int rows = Integer.parseInt(lines[1].replaceAll(".* x (\\d+)\\)", "$1"));
            // The page must grow past the default height to hold the whole list bitmap.
            assertTrue(LISTS[i] + ": " + lines[0] + ", " + lines[1], rows > 1000 && page >= rows);
        }
    }

    /** Robolectric's native graphics, like a device's, refuse to draw a recycled bitmap. */
    @Test
    @Config(shadows = ShadowPdfDocument.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachListExportsToPdfTwice() throws Exception {
        mainActivity home = homeWithClasses();
        for (int i = 0; i < LISTS.length; i++) {
            Activity screen = openList(home, LISTS[i], SCREENS.get(i));
            // The second export from the same open screen must draw again. With three classes,
            // both exports stay on the default 2200 by 1000 page.
            assertTrue(exportPdf(screen, LISTS[i] + " 1").toString().startsWith("page 2200x1000"));
            assertTrue(exportPdf(screen, LISTS[i] + " 2").toString().startsWith("page 2200x1000"));
        }
    }
}
