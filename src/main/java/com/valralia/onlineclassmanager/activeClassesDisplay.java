/*
 * Shows the stored online classes whose date and HH:mm time equal the moment the screen opened,
 * reading them from the local SQLite table onlineclass into parallel lists that a list adapter
 * renders. A search box filters those rows by subject into a second set of parallel lists and
 * swaps in a second adapter, and isInSearchMode tells the click handler which set to read. Tapping
 * a row copies its non-empty password to the clipboard and opens a Zoom join link for its meeting
 * id, while ticking a row's box writes classAttended back to the table. Two export buttons ask for
 * a target document through the system picker, then either hand the whole table to ExportToExcel
 * or draw the current list into a one-page PDF.
 */
package com.valralia.onlineclassmanager;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * All setup happens in onCreate, and the database handle opened there stays open until onDestroy
 * so the checkbox listeners and the search reload can use it.
 */
public class activeClassesDisplay extends AppCompatActivity {

    Context context;
    /**
     * Shared cursor used by the first load in onCreate and by the reload when the search box is
     * cleared; each pass closes it after its loop.
     */
    Cursor c;

    /**
     * Text forms of the moment the screen opened, as dd/MM/yyyy and HH:mm.
     */
    String scurrentdate,scurrenttime;
    /**
     * Parsed from those texts, so currentdate is today at midnight and currenttime is the current
     * minute on the epoch day; both stay fixed for the life of this screen.
     */
    Date currentdate, currenttime;
    SimpleDateFormat dateformat, timeformat;
    Calendar calendar;

    /**
     * Column positions are looked up once on the first query and reused by the reload query, which
     * runs the same SQL and so returns the same column order.
     */
    int dateindex, timeindex, teacherindex, subjectindex, linkidindex, linkpasswordindex, remarksindex, idindex, attendedindex;
    /**
     * Parallel lists for the rows shown without a search: index i in every list, including
     * attended1 and id1, describes the same table row, so they must be added to and rebuilt
     * together.
     */
    ArrayList<String> date1, time1, teacher1, subject1, linkid1, linkpassword1, remarks1;
    /**
     * Scratch results of parsing a row's date and time, shared by both adapters' getView; a failed
     * parse leaves the previous row's value in place.
     */
    Date dated, timed;

    /**
     * Search-result copies of the base lists, kept parallel by the same rule and refilled on every
     * non-empty search text.
     */
    ArrayList<String> date1S = new ArrayList<>(), time1S = new ArrayList<>(), teacher1S = new ArrayList<>(), subject1S = new ArrayList<>(), linkid1S = new ArrayList<>(), linkpassword1S = new ArrayList<>(), remarks1S = new ArrayList<>();
    /**
     * attended1 holds classAttended as 0 or 1 per row and id1 the table id used to write checkbox
     * changes back.
     */
    ArrayList<Integer> attended1, id1, attended1S = new ArrayList<>(), id1S = new ArrayList<>();

    LayoutInflater layoutInflater;

    SQLiteDatabase onlineclass;
    ListView report;
    customAdapter customadapter;
    searchadapter searchAdapter;

    EditText searchEditText;
    /**
     * Counter appended to each clipboard label, starting at 1 in onCreate.
     */
    int copyCount;
    /**
     * Set from the "ads" extra in onCreate and handed on unchanged by refresh.
     */
    Boolean premium = false;
    /**
     * Must match the adapter on screen, because the click handler picks the base or search lists
     * by this flag and indexes them by position.
     */
    boolean isInSearchMode = false;
    ImageView exportToExcel;
    ImageView exportToPdf;
    ProgressDialog exportingProgressDialog;
    /**
     * Registered in onCreate and launched by ExportToExcel() and ExportToPdf() after the file
     * picker returns.
     */
    ActivityResultLauncher<Intent> launchExportExcel;
    ActivityResultLauncher<Intent> launchExportPdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_classes_display);

        // Loading dialog that cannot be dismissed by the user; it is dismissed at the end of
        // onCreate once the rows are loaded.
        ProgressDialog progressdialog1 = new ProgressDialog(this);
        progressdialog1.setTitle("Loading");
        progressdialog1.setMessage("Loading ...");
        progressdialog1.setCancelable(false);
        progressdialog1.setCanceledOnTouchOutside(false);
        progressdialog1.show();

        searchEditText = findViewById(R.id.searchEdittext);

        // Shown by the Excel export's onStart and dismissed on completion or error; the PDF path
        // does not use it.
        exportingProgressDialog = new ProgressDialog(this);
        exportingProgressDialog.setTitle("Exporting ...");
        exportingProgressDialog.setMessage("Exporting ... Please wait ...");
        exportingProgressDialog.setCancelable(false);
        exportingProgressDialog.setCanceledOnTouchOutside(false);

        exportToExcel = findViewById(R.id.displayAllClasses_exportToExcel_Img);
        exportToPdf = findViewById(R.id.displayAllClasses_exportToPdf_Img);

        // Both launchers are registered here during onCreate, because the Activity Result API
        // requires registration before the activity is started.
        launchExportExcel = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {

                // Only an OK result carrying a Uri proceeds; if the picker is cancelled or returns
                // no Uri, nothing happens.
                if (result.getResultCode() == RESULT_OK) {
                    if (result != null) {
                        if (result.getData() != null) {
                            if (result.getData().getData() != null) {

                                Uri resultUri = result.getData().getData();

                                // The id column is left out of the sheet, and the listed table
                                // columns get readable headings.
                                ArrayList<String> excludeColumns = new ArrayList<>();
                                excludeColumns.add("id");
                                HashMap<String, String> prettyNames = new HashMap<>();
                                prettyNames.put("date", "Date");
                                prettyNames.put("time", "Time");
                                prettyNames.put("subject", "Subject");
                                prettyNames.put("linkid", "Meeting ID");
                                prettyNames.put("linkpassword", "Meeting Password");
                                prettyNames.put("classAttended", "Class Attended/Not");
                                prettyNames.put("teacher", "Teacher");
                                prettyNames.put("remarks", "Remarks");

                                ExportToExcel exportToExcel = new ExportToExcel(activeClassesDisplay.this, "onlineclass", resultUri);
                                exportToExcel.setExcludeColumns(excludeColumns);
                                exportToExcel.setPrettyNameMapping(prettyNames);
                                // Only classAttended is rewritten: "1" becomes "Attended" and any
                                // other number, such as "0", becomes "Not Attended"; values of all
                                // other columns pass through unchanged.
                                exportToExcel.setCustomFormatter((columnName, value) -> {
                                    switch (columnName) {
                                        case "classAttended":
                                            int intValue = Integer.parseInt(value);
                                            value = "Not Attended";
                                            if (intValue == 1) {
                                                value = "Attended";
                                            }

                                            break;
                                    }

                                    return value;
                                });

                                // Exports every row of the onlineclass table, not only the rows
                                // filtered onto this screen.
                                exportToExcel.exportSingleTable("onlineclass", new ExportToExcel.ExportListener() {
                                    @Override
                                    public void onStart() {
                                        exportingProgressDialog.show();
                                    }

                                    @Override
                                    public void onCompleted(Uri uri) {
                                        exportingProgressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "Exported to XLS Successfully !", Toast.LENGTH_LONG).show();

                                        // Offers to open the written file through a chooser; if no
                                        // activity can take it, only a stack trace is printed.
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                                        intent.setDataAndType(uri, "application/vnd.ms-excel");

                                        try {
                                            startActivity(Intent.createChooser(intent, "Open Exported XLS File Using"));
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        exportingProgressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "Error : " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                }

            }
        });

        launchExportPdf = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {

                if (result.getResultCode() == RESULT_OK) {

                    if (result != null) {

                        if (result.getData() != null) {

                            if (result.getData().getData() != null) {

                                Uri resultUri = result.getData().getData();

                                // Renders whichever adapter is currently set, so in search mode
                                // the PDF holds only the search results.
                                Bitmap bitmap = getWholeListViewItemsToBitmap();
                                PdfDocument pdfDocument = new PdfDocument();
                                // There is one page of 2200 by 1000, made as high as the bitmap
                                // when that is taller. The bitmap is drawn at its pixel size from
                                // the top-left.
                                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(2200, Math.max(1000, bitmap.getHeight()), 1).create();
                                PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                                page.getCanvas().drawBitmap(bitmap, 0, 0, new Paint());
                                pdfDocument.finishPage(page);

                                try (OutputStream outputStream = getContentResolver().openOutputStream(resultUri))
                                {
                                    // Any failure opening, writing or closing the chosen Uri is
                                    // shown as a toast.
                                    pdfDocument.writeTo(outputStream);
                                }
                                catch (Exception e)
                                {
                                    Toast.makeText(getApplicationContext(), "Error : " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                                finally
                                {
                                    // Runs whether or not writing succeeded, releasing the
                                    // PdfDocument's pages.
                                    pdfDocument.close();
                                }

                            }

                        }

                    }

                }
            }
        });

        exportToExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExportToExcel();
            }
        });

        exportToPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExportToPdf();
            }
        });

        // Clipboard labels therefore start as "Copied Text1".
        copyCount = 1;
        dated = new Date();
        timed = new Date();
        context = getApplicationContext();
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        customadapter = new customAdapter();

        // getInstance captures the current moment once; later getTime calls return that same
        // moment, so export file names carry the time the screen opened.
        calendar = Calendar.getInstance();
        dateformat = new SimpleDateFormat("dd/MM/yyyy");
        timeformat = new SimpleDateFormat("HH:mm");

        try {
            // Formatting and re-parsing drops the date and the seconds: 14:30:45 becomes the Date
            // for 14:30 on the epoch day, equal to what parsing a stored "14:30" gives, so
            // compareTo returning 0 means the same minute.
            currenttime = timeformat.parse(timeformat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        scurrentdate = dateformat.format(calendar.getTime());
        scurrenttime = timeformat.format(calendar.getTime());

        try {
            // Likewise today's date parsed back gives midnight of today, so it compares equal to
            // any stored date string for today.
            currentdate = dateformat.parse(scurrentdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        date1 = new ArrayList<>();
        time1 = new ArrayList<>();
        teacher1 = new ArrayList<>();
        subject1 = new ArrayList<>();
        linkid1 = new ArrayList<>();
        linkpassword1 = new ArrayList<>();
        attended1 = new ArrayList<>();
        remarks1 = new ArrayList<>();
        id1 = new ArrayList<>();

        report = findViewById(R.id.displayAllClasseslistview);

        // This handle stays open until onDestroy; the adapters' checkbox listeners and the search
        // reload write and read through it.
        onlineclass = openOrCreateDatabase("onlineclass", MODE_PRIVATE, null);
        c = onlineclass.rawQuery("select * from onlineclass", null);

        // getColumnIndex returns -1 for a column the table does not have.
        dateindex = c.getColumnIndex("date");
        timeindex = c.getColumnIndex("time");
        teacherindex = c.getColumnIndex("teacher");
        subjectindex = c.getColumnIndex("subject");
        linkidindex = c.getColumnIndex("linkid");
        linkpasswordindex = c.getColumnIndex("linkpassword");
        remarksindex = c.getColumnIndex("remarks");
        attendedindex = c.getColumnIndex("classAttended");
        idindex = c.getColumnIndex("id");

        // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and the list stays empty.
        c.moveToFirst();

        // keep only the classes scheduled for the current date and minute
        while (!c.isAfterLast()) {

            try
            {
                // A row whose date or time is null or not in the expected format throws here, is
                // caught below and is simply left out.
                Date d = dateformat.parse(c.getString(dateindex));
                Date t = timeformat.parse(c.getString(timeindex));

                if (d.compareTo(currentdate) == 0 && t.compareTo(currenttime) == 0)
                {
                    date1.add(c.getString(dateindex));
                    time1.add(c.getString(timeindex));
                    teacher1.add(c.getString(teacherindex));
                    subject1.add(c.getString(subjectindex));
                    linkid1.add(c.getString(linkidindex));
                    linkpassword1.add(c.getString(linkpasswordindex));
                    remarks1.add(c.getString(remarksindex));
                    attended1.add(c.getInt(attendedindex));
                    id1.add(c.getInt(idindex));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            c.moveToNext();

        }
        c.close();

        // Starts in base mode, matching isInSearchMode being false.
        report.setAdapter(customadapter);

        report.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.i("DISPLAYITEMCLICKED", "Display Item Clicked");
                // The flag picks the lists that back the adapter now on screen, so position refers
                // to the same row the user tapped.
                if (isInSearchMode)
                {
                    // An empty password is not copied; the link still opens.
                    if (!linkpassword1S.get(position).equals(""))
                    {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // copyCount is appended to the clip label, so each copy in this screen gets
                        // a different label. It only increases after a copy.
                        ClipData clipData = ClipData.newPlainText("Copied Text" + copyCount, linkpassword1S.get(position));
                        clipboard.setPrimaryClip(clipData);
                        Toast.makeText(getApplicationContext(), "Password has been copied into clipboard", Toast.LENGTH_SHORT).show();
                        copyCount++;
                    }
                    try
                    {
                        // The copy happens first, so the password stays on the clipboard even when
                        // no app can open the link and the error toast is shown.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://zoom.us/j/" + linkid1S.get(position)));
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(getApplicationContext(), "Error ! Please make sure zoom app is installed on your device.", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    if (!linkpassword1.get(position).equals(""))
                    {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("Copied Text" + copyCount, linkpassword1.get(position));
                        clipboard.setPrimaryClip(clipData);
                        Toast.makeText(getApplicationContext(), "Password has been copied into clipboard", Toast.LENGTH_SHORT).show();
                        copyCount++;
                    }
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://zoom.us/j/" + linkid1.get(position)));
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(getApplicationContext(), "Error ! Please make sure zoom app is installed on your device.", Toast.LENGTH_LONG).show();
                    }
                }


            }
        });

        initSearch();

        // getExtras returning null, or a missing "ads" key, throws here and is caught, leaving
        // premium false; only the exact value "ads" sets it true.
        try {
            Intent history = getIntent();
            Bundle bundle = history.getExtras();
            if (bundle.getString("ads").equals("ads")) {
                premium = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            premium = false;
        }

        progressdialog1.dismiss();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate, after which the checkbox listeners can no longer
        // write.
        onlineclass.close();
    }

    /**
     * Reacts to each change in the search text, switching between a filtered view and a freshly
     * reloaded base view.
     */
    private void initSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (!editable.toString().isEmpty())
                {
                    // Earlier results are cleared first so the search lists hold only matches for
                    // the current text.
                    date1S.clear();
                    time1S.clear();
                    teacher1S.clear();
                    subject1S.clear();
                    linkid1S.clear();
                    linkpassword1S.clear();
                    remarks1S.clear();
                    attended1S.clear();
                    id1S.clear();

                    // Matching is a case-insensitive substring test on the subject: text "mat"
                    // matches "Mathematics" and "MATHS" but not "Physics".
                    for (int i = 0; i < id1.size(); i++)
                    {
                        if (subject1.get(i).toLowerCase().contains(editable.toString().toLowerCase()))
                        {
                            date1S.add(date1.get(i));
                            time1S.add(time1.get(i));
                            teacher1S.add(teacher1.get(i));
                            subject1S.add(subject1.get(i));
                            linkid1S.add(linkid1.get(i));
                            linkpassword1S.add(linkpassword1.get(i));
                            remarks1S.add(remarks1.get(i));
                            attended1S.add(attended1.get(i));
                            id1S.add(id1.get(i));
                        }
                    }

                    // A new adapter is set on every non-empty change so the list redraws from the
                    // refilled search lists.
                    searchAdapter = new searchadapter();
                    report.setAdapter(searchAdapter);
                    isInSearchMode = true;


                }
                else
                {
                    // Clearing the text rebuilds the base lists from the table rather than reusing
                    // them, so classAttended values written by either adapter are read back as
                    // stored.
                    date1 = new ArrayList<>();
                    time1 = new ArrayList<>();
                    teacher1 = new ArrayList<>();
                    subject1 = new ArrayList<>();
                    linkid1 = new ArrayList<>();
                    linkpassword1 = new ArrayList<>();
                    remarks1 = new ArrayList<>();
                    attended1 = new ArrayList<>();
                    id1 = new ArrayList<>();

                    // Uses the currentdate and currenttime fixed in onCreate, so it returns the
                    // same minute's rows even after the clock has moved on.
                    c = onlineclass.rawQuery("select * from onlineclass", null);

                    c.moveToFirst();

                    while (!c.isAfterLast())
                    {

                        try
                        {
                            Date d = dateformat.parse(c.getString(dateindex));
                            Date t = timeformat.parse(c.getString(timeindex));

                            if (d.compareTo(currentdate) == 0 && t.compareTo(currenttime) == 0)
                            {
                                date1.add(c.getString(dateindex));
                                time1.add(c.getString(timeindex));
                                teacher1.add(c.getString(teacherindex));
                                subject1.add(c.getString(subjectindex));
                                linkid1.add(c.getString(linkidindex));
                                linkpassword1.add(c.getString(linkpasswordindex));
                                remarks1.add(c.getString(remarksindex));
                                attended1.add(c.getInt(attendedindex));
                                id1.add(c.getInt(idindex));
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        c.moveToNext();
                    }
                    c.close();

                    // Switching back to the base adapter and clearing the flag together keeps the
                    // click handler on the right lists.
                    customadapter = new customAdapter();
                    report.setAdapter(customadapter);
                    isInSearchMode = false;
                }
            }
        });
    }

    /**
     * Opens the system create-document picker for a PDF with a suggested name; the user may change
     * it, and the chosen Uri arrives in launchExportPdf's callback.
     */
    private void ExportToPdf() {
        String currentdate = dateformat.format(calendar.getTime());
        String currenttime = timeformat.format(calendar.getTime());

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        // The name uses the calendar captured in onCreate, so repeated exports from one screen
        // suggest the same name.
        intent.putExtra(Intent.EXTRA_TITLE, "Class Manager All Classes Export " + currentdate + " " + currenttime + ".pdf");
        this.launchExportPdf.launch(intent);
    }

    /**
     * Same as the PDF path but for an .xls document, whose Uri is handled by launchExportExcel's
     * callback.
     */
    private void ExportToExcel() {

        String currentdate = dateformat.format(calendar.getTime());
        String currenttime = timeformat.format(calendar.getTime());

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/vnd.ms-excel");
        intent.putExtra(Intent.EXTRA_TITLE, "Class Manager All Classes Export " + currentdate + " " + currenttime +".xls");
        this.launchExportExcel.launch(intent);
    }

    /**
     * Opens the display activity, passing the "ads" marker on as "ads" when premium or "a"
     * otherwise, then finishes this screen.
     */
    private void refresh() {

        Intent intent = new Intent(getApplicationContext(), display.class);
        if (premium) {
            intent.putExtra("ads", "ads");
        } else {
            intent.putExtra("ads", "a");
        }
        startActivity(intent);
        finish();

    }


    /**
     * Renders the base lists; every view it returns is built fresh and carries a live checkbox
     * bound to that row's table id.
     */
    class customAdapter extends BaseAdapter {

        @Override
        public int getCount() { return linkid1.size(); }

        @Override
        public Object getItem(int i) { return null; }

        @Override
        public long getItemId(int i) { return 0; }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row view is inflated on every call, with the recycled view ignored;
            // getWholeListViewItemsToBitmap relies on calling this with a null view.
            final View view1 = layoutInflater.inflate(R.layout.dataformat, null);

            TextView date = view1.findViewById(R.id.dateFormat);
            TextView time = view1.findViewById(R.id.timeFormat);
            TextView teacher = view1.findViewById(R.id.teacherFormat);
            TextView subject = view1.findViewById(R.id.subjectFormat);
            TextView remarks = view1.findViewById(R.id.remarksFormat);
            CheckBox attended = view1.findViewById(R.id.checkBoxDataFormat);

            final int j = i;

            date.setText(date1.get(j));
            time.setText(time1.get(j));
            teacher.setText(teacher1.get(j));
            subject.setText(subject1.get(j));
            remarks.setText(remarks1.get(j));

            // Any stored value other than 0 or 1 shows as unchecked.
            if (attended1.get(j) == 0) {
                attended.setChecked(false);
            } else if (attended1.get(j) == 1) {
                attended.setChecked(true);
            } else {
                attended.setChecked(false);
            }

            try {
                // Parses back the text just set so the row's date and time can be compared with
                // the screen-open values.
                dated = dateformat.parse(date.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                timed = timeformat.parse(time.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Today's date turns green, and its time green if it is this minute or red if earlier;
            // since every base row passed the same date and minute test when loaded, both cells
            // come out green here.
            if (dated.compareTo(currentdate) == 0) {

                date.setBackgroundColor(Color.GREEN);

                if (timed.compareTo(currenttime) == 0) {
                    time.setBackgroundColor(Color.GREEN);
                }
                if (timed.compareTo(currenttime) < 0) {
                    time.setBackgroundColor(Color.RED);
                }

            }

            // A date before today marks both cells red; later dates and times keep the layout's
            // default background.
            if (dated.compareTo(currentdate) < 0) {
                date.setBackgroundColor(Color.RED);
                time.setBackgroundColor(Color.RED);
            }

            // The listener is attached after setChecked, so setting the initial state does not
            // trigger a database write.
            attended.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {

                        ContentValues contentvalues = new ContentValues();
                        contentvalues.put("classAttended", 1);
                        // Writes by table id, then mirrors the value into attended1 so a redraw of
                        // this row shows the new state without a reload.
                        onlineclass.update("onlineclass", contentvalues, "id = ?", new String[]{String.valueOf(id1.get(j))});
                        attended1.set(j, 1);

                    } else {

                        ContentValues contentvalues = new ContentValues();
                        contentvalues.put("classAttended", 0);
                        onlineclass.update("onlineclass", contentvalues, "id = ?", new String[]{String.valueOf(id1.get(j))});
                        attended1.set(j, 0);

                    }
                }
            });

            return view1;
        }
    }

    /**
     * Renders the search lists the same way as customAdapter, but a checkbox change also updates
     * the matching base row.
     */
    class searchadapter extends BaseAdapter {

        @Override
        public int getCount() { return linkid1S.size(); }

        @Override
        public Object getItem(int i) { return null; }

        @Override
        public long getItemId(int i) { return 0; }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final View view1 = layoutInflater.inflate(R.layout.dataformat, null);

            TextView date = view1.findViewById(R.id.dateFormat);
            TextView time = view1.findViewById(R.id.timeFormat);
            TextView teacher = view1.findViewById(R.id.teacherFormat);
            TextView subject = view1.findViewById(R.id.subjectFormat);
            TextView remarks = view1.findViewById(R.id.remarksFormat);
            CheckBox attended = view1.findViewById(R.id.checkBoxDataFormat);

            final int j = i;

            date.setText(date1S.get(j));
            time.setText(time1S.get(j));
            teacher.setText(teacher1S.get(j));
            subject.setText(subject1S.get(j));
            remarks.setText(remarks1S.get(j));

            // As in the base adapter, values other than 0 and 1 show as unchecked.
            if (attended1S.get(j) == 0) {
                attended.setChecked(false);
            } else if (attended1S.get(j) == 1) {
                attended.setChecked(true);
            } else {
                attended.setChecked(false);
            }

            try {
                dated = dateformat.parse(date.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                timed = timeformat.parse(time.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Search rows are copied from the base rows, so they pass the same colour tests with
            // the same green result.
            if (dated.compareTo(currentdate) == 0) {

                date.setBackgroundColor(Color.GREEN);

                if (timed.compareTo(currenttime) == 0) {
                    time.setBackgroundColor(Color.GREEN);
                }
                if (timed.compareTo(currenttime) < 0) {
                    time.setBackgroundColor(Color.RED);
                }

            }

            if (dated.compareTo(currentdate) < 0) {
                date.setBackgroundColor(Color.RED);
                time.setBackgroundColor(Color.RED);
            }

            attended.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {

                        ContentValues contentvalues = new ContentValues();
                        contentvalues.put("classAttended", 1);
                        // In search mode the base list's entry for the same id changes too, so a
                        // changed search text shows the new state.
                        onlineclass.update("onlineclass", contentvalues, "id = ?", new String[]{String.valueOf(id1S.get(j))});
                        attended1S.set(j, 1);
                        attended1.set(id1.indexOf(id1S.get(j)), 1);

                    } else {

                        ContentValues contentvalues = new ContentValues();
                        contentvalues.put("classAttended", 0);
                        onlineclass.update("onlineclass", contentvalues, "id = ?", new String[]{String.valueOf(id1S.get(j))});
                        attended1S.set(j, 0);
                        attended1.set(id1.indexOf(id1S.get(j)), 0);

                    }
                }
            });

            return view1;
        }

    }

    /**
     * Stacks the header layout and every adapter row, including rows scrolled off screen, into one
     * bitmap the width of the list; the PDF export draws it onto its page.
     */
    public Bitmap getWholeListViewItemsToBitmap() {
        ListView listview = report;
        // Reads whichever adapter is set, so the image matches the base view or the current search
        // results.
        ListAdapter adapter = listview.getAdapter();
        int itemscount = adapter.getCount();
        int allitemsheight = 0;
        List<Bitmap> bmps = new ArrayList<>();

        View headerview2 = findViewById(R.id.tableLayout2);
        // The header gets a background only while it is captured; it is removed again after the
        // drawing cache is taken.
        headerview2.setBackground(ContextCompat.getDrawable(this, R.drawable.background_2));
        // An exact width equal to the list and an unspecified height let the header take its
        // natural height at that width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listview.getWidth(), View.MeasureSpec.EXACTLY);
        headerview2.measure(desiredWidth, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        headerview2.layout(0, 0, headerview2.getMeasuredWidth(), headerview2.getMeasuredHeight());

        headerview2.setDrawingCacheEnabled(true);
        headerview2.buildDrawingCache();
        Bitmap headerbmp = headerview2.getDrawingCache();
        bmps.add(headerbmp);
        // The running total starts with the header height so the final bitmap fits header plus
        // rows.
        allitemsheight += headerview2.getMeasuredHeight();

        headerview2.setBackground(null);

        for (int i = 0; i < itemscount; i++) {

            // Each row is rebuilt through getView with no recycled view, so off-screen rows are
            // rendered too even though they are never attached to the list.
            View childview = adapter.getView(i, null, listview);
            childview.measure(View.MeasureSpec.makeMeasureSpec(listview.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            childview.layout(0, 0, childview.getMeasuredWidth(), childview.getMeasuredHeight());

            childview.setDrawingCacheEnabled(true);
            childview.buildDrawingCache();
            bmps.add(childview.getDrawingCache());
            allitemsheight += childview.getMeasuredHeight();
        }

        // Height is the sum of all pieces: an 80-pixel header and three 120-pixel rows give a
        // 440-pixel bitmap.
        Bitmap bigBitmap = Bitmap.createBitmap(listview.getMeasuredWidth(), allitemsheight, Bitmap.Config.ARGB_8888);
        Canvas bigcanvas = new Canvas(bigBitmap);

        Paint paint = new Paint();
        int iHeight = 0;

        for (int i = 0; i < bmps.size(); i++) {
            Bitmap bmp = bmps.get(i);
            // Pieces are drawn top to bottom; in that example the rows land at 80, 200 and 320
            // pixels.
            bigcanvas.drawBitmap(bmp, 0, iHeight, paint);
            iHeight += bmp.getHeight();
            // Each piece is recycled once copied onto the big canvas, so only bigBitmap keeps the
            // pixels.
            bmp.recycle();
        }
        // The header drops its recycled cache, so the next export builds a new one.
        headerview2.destroyDrawingCache();

        return bigBitmap;
    }

}
