/*
 * Shows the classes from the local SQLite table "onlineclass" that are already past, meaning rows
 * dated before today or dated today at a time before now. onCreate reads the table into nine
 * parallel lists and shows them through customAdapter. Typing in the search box copies the rows
 * whose subject matches into a second set of parallel lists and switches the list to
 * searchadapter; clearing the box reloads the full lists from the database. Tapping a row copies
 * its meeting password and opens its meeting link, and ticking a row's checkbox writes attendance
 * back to the table. Two export buttons open a file picker: Excel output goes through
 * ExportToExcel, and PDF output is a picture of the list as it is currently shown.
 */
package com.valralia.onlineclassmanager;

import android.app.Activity;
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
 * Activity for the past-classes screen; every list below is filled or read on the main thread.
 */
public class displayPreviousClasses extends AppCompatActivity {
    /**
     * Holds customAdapter or searchadapter; isInSearchMode has to agree with whichever adapter is
     * set, because the click handler picks its lists by that flag.
     */
    ListView report;
    customAdapter customadapter;

    Calendar calendar;

    /**
     * Opened in onCreate and closed in onDestroy; the checkbox listeners in both adapters write
     * through it for as long as the screen lives.
     */
    SQLiteDatabase onlineclass;
    Context context;
    /**
     * Reused for the first load and for each reload when the search box is cleared, and closed
     * after each pass.
     */
    Cursor c;
    SimpleDateFormat dateformat;
    SimpleDateFormat timeformat;
    /**
     * The current date and time are captured once in onCreate and never updated, so the
     * past/not-past split reflects the moment the screen opened.
     */
    String scurrentdate;
    String scurrenttime;
    /**
     * Parsed back from its dd/MM/yyyy text, so it is today at midnight and compares equal to any
     * row stored with today's date.
     */
    Date currentdate;
    /**
     * Parsed from HH:mm text, so it falls on the same base day as every parsed row time and only
     * the hour and minute matter; for example, at 14:05 a row at 13:30 compares below it.
     */
    Date currenttime;
    /**
     * The nine lists from here to id1 are parallel: index i in each describes the same row, so
     * they are always appended together, in the same order.
     */
    ArrayList<String> date1;
    ArrayList<String> time1;
    ArrayList<String> teacher1;
    ArrayList<String> subject1;
    ArrayList<String> linkid1;
    ArrayList<String> linkpassword1;
    ArrayList<String> remarks1;
    ArrayList<Integer> id1;
    ArrayList<Integer> attended1;
    /**
     * The search lists follow the same alignment rule and hold only the rows whose subject matched
     * the search text.
     */
    ArrayList<String> date1S = new ArrayList<>();
    ArrayList<String> time1S = new ArrayList<>();
    ArrayList<String> teacher1S = new ArrayList<>();
    ArrayList<String> subject1S = new ArrayList<>();
    ArrayList<String> linkid1S = new ArrayList<>();
    ArrayList<String> linkpassword1S = new ArrayList<>();
    ArrayList<String> remarks1S = new ArrayList<>();
    ArrayList<Integer> attended1S = new ArrayList<>();
    ArrayList<Integer> id1S = new ArrayList<>();
    /**
     * Becomes true only when the launching intent carries the extra "ads" with the value "ads";
     * refresh passes it on.
     */
    Boolean premium = false;

    /**
     * Column positions are read once from the first cursor and reused on reload, which runs the
     * same query and so has the same column layout.
     */
    int dateindex;
    int timeindex;
    int teacherindex;
    int subjectindex;
    int linkidindex;
    int linkpasswordindex;
    int remarksindex;
    int attendedindex;
    int idindex;
    /**
     * Appended to the clipboard label and raised after each copy, so the labels run "Copied
     * Text1", "Copied Text2", and so on.
     */
    int copyCount;

    boolean isInSearchMode = false;

    /**
     * Scratch values written by getView in both adapters; when a row's text fails to parse, the
     * value left by the previous row, or the initial current Date, is what gets compared.
     */
    Date dated;
    Date timed;

    LayoutInflater layoutInflater;
    EditText searchEditText;
    searchadapter searchAdapter;

    /**
     * Shown from the Excel export's onStart and dismissed in either onCompleted or onError.
     */
    ProgressDialog exportingProgressDialog;
    ImageView exportToExcel;
    ImageView exportToPdf;

    /**
     * Both launchers are registered in onCreate, as registerForActivityResult requires them to
     * exist before the activity starts, and the export buttons only launch them.
     */
    ActivityResultLauncher<Intent> launchExportExcel;

    ActivityResultLauncher<Intent> launchExportPdf;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_previous_classes);

        // Stays up while the table is read synchronously below and is dismissed as the last step
        // of onCreate.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Loading ...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        searchEditText = findViewById(R.id.searchEdittext);
        
        exportingProgressDialog = new ProgressDialog(this);
        exportingProgressDialog.setTitle("Exporting ...");
        exportingProgressDialog.setMessage("Exporting ... Please wait ...");
        exportingProgressDialog.setCancelable(false);
        exportingProgressDialog.setCanceledOnTouchOutside(false);

        exportToExcel = findViewById(R.id.displayAllClasses_exportToExcel_Img);
        exportToPdf = findViewById(R.id.displayAllClasses_exportToPdf_Img);

        // Receives the result of the create-document picker started by ExportToExcel and writes
        // the workbook to the location the user picked.
        launchExportExcel = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Proceeds only when the user confirmed a location and a data URI came
                        // back; if the picker was cancelled, nothing happens.
                        if (result.getResultCode() == Activity.RESULT_OK && result != null && result.getData() != null && result.getData().getData() != null) {
                            Uri dataUri = result.getData().getData();
                            // The id column is left out of the sheet, and the map gives each
                            // remaining column its heading, such as "linkid" becoming "Meeting
                            // ID".
                            ArrayList<String> excludeColumnsList = new ArrayList<>();
                            excludeColumnsList.add("id");
                            HashMap<String, String> formatedNames = new HashMap<>();
                            formatedNames.put("date", "Date");
                            formatedNames.put("time", "Time");
                            formatedNames.put("subject", "Subject");
                            formatedNames.put("linkid", "Meeting ID");
                            formatedNames.put("linkpassword", "Meeting Password");
                            formatedNames.put("classAttended", "Class Attended/Not");
                            formatedNames.put("teacher", "Teacher");
                            formatedNames.put("remarks", "Remarks");
                            ExportToExcel exportToExcel = new ExportToExcel(displayPreviousClasses.this, "onlineclass", dataUri);
                            exportToExcel.setExcludeColumns(excludeColumnsList);
                            exportToExcel.setPrettyNameMapping(formatedNames);
                            // Only classAttended is rewritten: the stored integer 1 becomes
                            // "Attended" and any other number, such as 0, becomes "Not Attended";
                            // every other column passes through unchanged.
                            exportToExcel.setCustomFormatter((columnsName, itemData) -> {
                                switch (columnsName) {
                                    case "classAttended":
                                        int classStatus = Integer.parseInt(itemData);
                                        switch (classStatus) {
                                            case 1 :
                                                itemData = "Attended";
                                                break;
                                            default :
                                                itemData = "Not Attended";
                                                break;
                                        }
                                }
                                return itemData;
                            });
                            // The listener drives the progress dialog and reports the outcome,
                            // since the export itself is carried out by ExportToExcel.
                            exportToExcel.exportSingleTable("onlineclass", new ExportToExcel.ExportListener() {
                                @Override
                                public void onStart() {
                                    exportingProgressDialog.show();
                                }

                                @Override
                                public void onCompleted(Uri uri) {
                                    exportingProgressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Exported to XLS Successfully !", Toast.LENGTH_LONG).show();
                                    // Offers a chooser to open the new file with a spreadsheet
                                    // MIME type; if no app can take it, the exception is only
                                    // printed and the file stays saved.
                                    Intent openXlsFileIntent = new Intent(Intent.ACTION_VIEW);
                                    openXlsFileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    openXlsFileIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    openXlsFileIntent.setDataAndType(uri, "application/vnd.ms-excel");
                                    try {
                                        startActivity(Intent.createChooser(openXlsFileIntent, "Open Exported XLS File Using"));
                                    }
                                    catch (ActivityNotFoundException e) {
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
        );

        // Receives the PDF location and draws the list as it currently appears, filtered or full,
        // because the bitmap is built from whichever adapter report holds.
        launchExportPdf = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK && result != null && result.getData() != null && result.getData().getData() != null) {
                            Uri dataUri = result.getData().getData();
                            Bitmap listBitMap = getWholeListViewItemsToBitmap();
                            PdfDocument pdfDocument = new PdfDocument();
                            // One page of 2200 by 1000 is used, made as high as the bitmap when
                            // that is taller, so every row appears.
                            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(2200, Math.max(1000, listBitMap.getHeight()), 1).create();
                            PdfDocument.Page page1 = pdfDocument.startPage(pageInfo);
                            Canvas cnvs = page1.getCanvas();
                            cnvs.drawBitmap(listBitMap, 0, 0, new Paint());
                            pdfDocument.finishPage(page1);
                            // try-with-resources closes the stream after writing, and the finally
                            // block releases the PdfDocument whether or not the write succeeded.
                            try (OutputStream outputStream = getContentResolver().openOutputStream(dataUri)) {
                                pdfDocument.writeTo(outputStream);
                            }
                            catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Error : " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            finally {
                                pdfDocument.close();
                            }
                        }
                    }
                }
        );

        // Each export click only opens the system file picker; the export work runs later in the
        // matching launcher callback.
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

        copyCount = 1;
        dated = new Date();
        timed = new Date();
        context = getApplicationContext();
        // Used by both adapters to inflate each row.
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        customadapter = new customAdapter();

        calendar = Calendar.getInstance();
        // Rows must be stored in these exact patterns; a row whose date or time fails to parse
        // throws inside the loop, is caught, and is left out of the list.
        dateformat = new SimpleDateFormat("dd/MM/yyyy");
        timeformat = new SimpleDateFormat("HH:mm");
        try {
            // Formatting and then parsing drops the date and the seconds, leaving only hour and
            // minute on the base day.
            currenttime = timeformat.parse(timeformat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        scurrentdate = dateformat.format(calendar.getTime());
        scurrenttime = timeformat.format(calendar.getTime());
        try {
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
        remarks1 = new ArrayList<>();
        attended1 = new ArrayList<>();
        id1 = new ArrayList<>();
        report = findViewById(R.id.displayAllClasseslistview);
        // Opens the app-private database named "onlineclass", creating it if absent.
        onlineclass = openOrCreateDatabase("onlineclass", MODE_PRIVATE, null);
        // Every row is read and filtered in Java on parsed Dates, because dd/MM/yyyy strings
        // compared as text do not sort in date order.
        c = onlineclass.rawQuery("select * from onlineclass", null);
        dateindex = c.getColumnIndex("date");
        timeindex = c.getColumnIndex("time");
        teacherindex = c.getColumnIndex("teacher");
        subjectindex = c.getColumnIndex("subject");
        linkidindex = c.getColumnIndex("linkid");
        linkpasswordindex = c.getColumnIndex("linkpassword");
        remarksindex = c.getColumnIndex("remarks");
        attendedindex = c.getColumnIndex("classAttended");
        idindex = c.getColumnIndex("id");
        // For an empty table, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and the list stays empty.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            try {
                Date date = dateformat.parse(c.getString(dateindex));
                Date time = timeformat.parse(c.getString(timeindex));
                // A row is kept if its date is before today, or if it is today and its time is
                // strictly earlier than now; at 14:05, a class today at 14:05 or later is left
                // out.
                if (date.compareTo(currentdate) < 0) {
                    date1.add(c.getString(dateindex));
                    time1.add(c.getString(timeindex));
                    teacher1.add(c.getString(teacherindex));
                    subject1.add(c.getString(subjectindex));
                    linkid1.add(c.getString(linkidindex));
                    linkpassword1.add(c.getString(linkpasswordindex));
                    remarks1.add(c.getString(remarksindex));
                    attended1.add(c.getInt(attendedindex));
                    id1.add(c.getInt(idindex));
                } else if (date.compareTo(currentdate) == 0) {
                    if (time.compareTo(currenttime) < 0) {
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
            } catch (Exception e) {
                e.printStackTrace();
            }
            c.moveToNext();
        }
        c.close();
        report.setAdapter(customadapter);
        // The position refers to the adapter currently set, so the search lists are read in search
        // mode and the full lists otherwise.
        report.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.i("DISPLAYITEMCLICKED", "Display Item Clicked");
                if (isInSearchMode) {
                    // An empty password skips the clipboard step, while the meeting link is still
                    // opened.
                    if (!(linkpassword1S.get(position).equals(""))) {
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("Copied Text" + copyCount, linkpassword1S.get(position));
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(getApplicationContext(), "Password has been copied into clipboard", Toast.LENGTH_SHORT).show();
                        copyCount++;
                    }
                    try {
                        // Builds a meeting web link from the stored link id; if no app can open
                        // it, startActivity throws and the toast is shown instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://zoom.us/j/" + linkid1S.get(position)));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Error ! Please make sure zoom app is installed on your device.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (!(linkpassword1.get(position).equals(""))) {
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("Copied Text" + copyCount, linkpassword1.get(position));
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(getApplicationContext(), "Password has been copied into clipboard", Toast.LENGTH_SHORT).show();
                        copyCount++;
                    }
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://zoom.us/j/" + linkid1.get(position)));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Error ! Please make sure zoom app is installed on your device.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Attached only after the full lists are loaded, because filtering reads from them.
        initSearch();
        try {
            // Missing extras cause an exception that is caught here, leaving premium false; any
            // value other than "ads" also leaves it false.
            String ads = getIntent().getExtras().getString("ads");
            if (ads.equals("ads")) {
                premium = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            premium = false;
        }
        progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing here ends the database shared with the checkbox listeners, which cannot fire
        // once the activity is destroyed.
        onlineclass.close();
    }

    private void initSearch() {
        // Only afterTextChanged does work, so the list is rebuilt once per edit.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text rebuilds the search lists with a case-insensitive substring match
                // on the subject, so "mat" matches "Maths"; a fresh searchadapter is then set on
                // every edit.
                if (!editable.toString().isEmpty()) {
                    date1S.clear();
                    time1S.clear();
                    teacher1S.clear();
                    subject1S.clear();
                    linkid1S.clear();
                    linkpassword1S.clear();
                    remarks1S.clear();
                    attended1S.clear();
                    id1S.clear();
                    // Looping to id1.size() relies on all nine full lists having the same length.
                    for (int i = 0; i < id1.size(); i++) {
                        if (subject1.get(i).toLowerCase().contains(editable.toString().toLowerCase())) {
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
                    searchAdapter = new searchadapter();
                    report.setAdapter(searchAdapter);
                    isInSearchMode = true;
                } else {
                    // Empty text reloads from the database rather than reusing the old lists, so
                    // attendance written through either adapter shows up; the cut-off is still the
                    // date and time captured in onCreate.
                    date1 = new ArrayList<>();
                    time1 = new ArrayList<>();
                    teacher1 = new ArrayList<>();
                    subject1 = new ArrayList<>();
                    linkid1 = new ArrayList<>();
                    linkpassword1 = new ArrayList<>();
                    remarks1 = new ArrayList<>();
                    attended1 = new ArrayList<>();
                    id1 = new ArrayList<>();
                    c = onlineclass.rawQuery("select * from onlineclass", null);
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        try {
                            Date date = dateformat.parse(c.getString(dateindex));
                            Date time = timeformat.parse(c.getString(timeindex));
                            if (date.compareTo(currentdate) < 0) {
                                date1.add(c.getString(dateindex));
                                time1.add(c.getString(timeindex));
                                teacher1.add(c.getString(teacherindex));
                                subject1.add(c.getString(subjectindex));
                                linkid1.add(c.getString(linkidindex));
                                linkpassword1.add(c.getString(linkpasswordindex));
                                remarks1.add(c.getString(remarksindex));
                                attended1.add(c.getInt(attendedindex));
                                id1.add(c.getInt(idindex));
                            } else if (date.compareTo(currentdate) == 0) {
                                if (time.compareTo(currenttime) < 0) {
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
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        c.moveToNext();
                    }
                    c.close();
                    // A new adapter over the newly created lists replaces the search adapter, and
                    // the flag is reset to match it.
                    customadapter = new customAdapter();
                    report.setAdapter(customadapter);
                    isInSearchMode = false;
                }
            }
        });
    }

    /**
     * Opens the system create-document picker with a suggested PDF name; calendar still holds the
     * time from onCreate, so the name carries the time the screen opened.
     */
    private void ExportToPdf() {
        String currentDate = dateformat.format(calendar.getTime());
        String currentTime = timeformat.format(calendar.getTime());
        Intent exportPdfIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        exportPdfIntent.addCategory(Intent.CATEGORY_OPENABLE);
        exportPdfIntent.setType("application/pdf");
        exportPdfIntent.putExtra(Intent.EXTRA_TITLE, "Class Manager All Classes Export " + currentDate + " " + currentTime + ".pdf");
        launchExportPdf.launch(exportPdfIntent);
    }

    /**
     * Same as the PDF picker but with an .xls name and the spreadsheet MIME type; the chosen
     * location goes to launchExportExcel.
     */
    private void ExportToExcel() {
        String currentDate = dateformat.format(calendar.getTime());
        String currentTime = timeformat.format(calendar.getTime());
        Intent exportExcelIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        exportExcelIntent.addCategory(Intent.CATEGORY_OPENABLE);
        exportExcelIntent.setType("application/vnd.ms-excel");
        exportExcelIntent.putExtra(Intent.EXTRA_TITLE, "Class Manager All Classes Export " + currentDate + " " + currentTime + ".xls");
        launchExportExcel.launch(exportExcelIntent);
    }

    /**
     * Starts the display activity, passing the premium state back as the "ads" extra ("ads" or
     * "a"), and then finishes this screen.
     */
    private void refresh() {
        Intent refresh = new Intent(getApplicationContext(), display.class);
        if (premium) {
            refresh.putExtra("ads", "ads");
        } else {
            refresh.putExtra("ads", "a");
        }
        startActivity(refresh);
        finish();
    }

    /**
     * Renders the header row and every adapter row off-screen at the list's width and stacks them
     * into one tall bitmap, so rows scrolled out of view are included. With a header of 80 px and
     * three rows of 120 px each, the result is 440 px high.
     */
    public Bitmap getWholeListViewItemsToBitmap() {
        ListView listview = report;
        ListAdapter adapter = listview.getAdapter();
        int itemscount = adapter.getCount();
        int allitemsheight = 0;
        List<Bitmap> bmps = new ArrayList<Bitmap>();

        View listviewheader = findViewById(R.id.tableLayout2);
        // The background is set only for the capture and cleared once the header's image has been
        // cached.
        listviewheader.setBackground(ContextCompat.getDrawable(this, R.drawable.background_2));

        // EXACTLY fixes the width to the list's width and UNSPECIFIED lets each view take its
        // natural height, which is then summed into allitemsheight.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listview.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        listviewheader.measure(widthSpec, heightSpec);
        listviewheader.layout(0, 0, listviewheader.getMeasuredWidth(), listviewheader.getMeasuredHeight());
        listviewheader.setDrawingCacheEnabled(true);
        listviewheader.buildDrawingCache();
        bmps.add(listviewheader.getDrawingCache());
        allitemsheight += listviewheader.getMeasuredHeight();
        listviewheader.setBackground(null);

        for (int i = 0; i < itemscount; i++) {

            // Asks the adapter for a new view of each row instead of taking views from the
            // ListView, which holds only the visible rows.
            View childView = adapter.getView(i, null, listview);
            childView.measure(View.MeasureSpec.makeMeasureSpec(listview.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());

            childView.setDrawingCacheEnabled(true);
            childView.buildDrawingCache();
            bmps.add(childView.getDrawingCache());
            allitemsheight += childView.getMeasuredHeight();
        }

        // ARGB_8888 takes four bytes per pixel, so a list 1080 px wide and 440 px high needs about
        // 1.9 MB.
        Bitmap bigbitmap = Bitmap.createBitmap(listview.getMeasuredWidth(), allitemsheight, Bitmap.Config.ARGB_8888);
        Canvas bigcanvas = new Canvas(bigbitmap);

        Paint paint = new Paint();
        int iHeight = 0;

        for (int i = 0; i < bmps.size(); i++) {
            Bitmap bmp = bmps.get(i);
            // Each piece is drawn at the running offset and recycled right after, so bmps cannot
            // be drawn from again.
            bigcanvas.drawBitmap(bmp, 0, iHeight, paint);
            iHeight += bmp.getHeight();

            bmp.recycle();
        }
        // The header drops its recycled cache, so the next export builds a new one.
        listviewheader.destroyDrawingCache();

        return bigbitmap;
    }

    /**
     * Adapter over the full lists; getView inflates a new row on every call, so each row's
     * checkbox listener holds its own position.
     */
    class customAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts by linkid1, which has the same length as the other full lists.
            return linkid1.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View dataformat = layoutInflater.inflate(R.layout.dataformat, null);
            TextView datetextview = dataformat.findViewById(R.id.dateFormat);
            TextView timetextview = dataformat.findViewById(R.id.timeFormat);
            TextView teachertextview = dataformat.findViewById(R.id.teacherFormat);
            TextView subjecttextview = dataformat.findViewById(R.id.subjectFormat);
            TextView remarkstextview = dataformat.findViewById(R.id.remarksFormat);
            CheckBox checkBox = dataformat.findViewById(R.id.checkBoxDataFormat);
            datetextview.setText(date1.get(position));
            timetextview.setText(time1.get(position));
            teachertextview.setText(teacher1.get(position));
            subjecttextview.setText(subject1.get(position));
            remarkstextview.setText(remarks1.get(position));
            // Only the stored value 1 shows as ticked; 0 or any other number shows as unticked.
            if (attended1.get(position) == 0) {
                checkBox.setChecked(false);
            } else if (attended1.get(position) == 1) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // The row's own text is parsed back into the shared fields dated and timed for the
            // colour checks below.
            try {
                dated = dateformat.parse(datetextview.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                timed = timeformat.parse(timetextview.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A row dated today gets a green date cell and a red time cell when its time is
            // earlier than now; a row dated before today gets both cells red.
            if (dated.compareTo(currentdate) == 0) {
                datetextview.setBackgroundColor(Color.GREEN);
                if (timed.compareTo(currenttime) == 0) {
                    timetextview.setBackgroundColor(Color.GREEN);
                }
                if (timed.compareTo(currenttime) < 0) {
                    timetextview.setBackgroundColor(Color.RED);
                }
            }
            if (dated.compareTo(currentdate) < 0) {
                datetextview.setBackgroundColor(Color.RED);
                timetextview.setBackgroundColor(Color.RED);
            }
            // The listener is attached after setChecked, so setting the initial state does not
            // write to the database.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("classAttended", 1);
                        // Writes by row id and then updates attended1, so a row that is inflated
                        // again shows the new state without a reload.
                        onlineclass.update("onlineclass", contentValues, "id = ?", new String[]{String.valueOf(id1.get(position))});
                        attended1.set(position, 1);
                    } else {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("classAttended", 0);
                        onlineclass.update("onlineclass", contentValues, "id = ?", new String[]{String.valueOf(id1.get(position))});
                        attended1.set(position, 0);
                    }
                }
            });
            return dataformat;
        }
    }

    /**
     * Adapter over the search lists; rows look and colour exactly as in customAdapter, but ticks
     * also update the full lists.
     */
    class searchadapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts by linkid1S, which has the same length as the other search lists.
            return linkid1S.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View dataformat = layoutInflater.inflate(R.layout.dataformat, null);
            TextView datetextview = dataformat.findViewById(R.id.dateFormat);
            TextView timetextview = dataformat.findViewById(R.id.timeFormat);
            TextView teachertextview = dataformat.findViewById(R.id.teacherFormat);
            TextView subjecttextview = dataformat.findViewById(R.id.subjectFormat);
            TextView remarkstextview = dataformat.findViewById(R.id.remarksFormat);
            CheckBox checkBox = dataformat.findViewById(R.id.checkBoxDataFormat);
            datetextview.setText(date1S.get(position));
            timetextview.setText(time1S.get(position));
            teachertextview.setText(teacher1S.get(position));
            subjecttextview.setText(subject1S.get(position));
            remarkstextview.setText(remarks1S.get(position));
            if (attended1S.get(position) == 0) {
                checkBox.setChecked(false);
            } else if (attended1S.get(position) == 1) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            try {
                dated = dateformat.parse(datetextview.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                timed = timeformat.parse(timetextview.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (dated.compareTo(currentdate) == 0) {
                datetextview.setBackgroundColor(Color.GREEN);
                if (timed.compareTo(currenttime) == 0) {
                    timetextview.setBackgroundColor(Color.GREEN);
                }
                if (timed.compareTo(currenttime) < 0) {
                    timetextview.setBackgroundColor(Color.RED);
                }
            }
            if (dated.compareTo(currentdate) < 0) {
                datetextview.setBackgroundColor(Color.RED);
                timetextview.setBackgroundColor(Color.RED);
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("classAttended", 1);
                        // The full lists' entry for the same id changes with the search lists, so
                        // a changed search text shows the new state.
                        onlineclass.update("onlineclass", contentValues, "id = ?", new String[]{String.valueOf(id1S.get(position))});
                        attended1S.set(position, 1);
                        // indexOf finds the full-list position that has the same id; with
                        // duplicate ids, only the first match is changed.
                        attended1.set(id1.indexOf(id1S.get(position)), 1);
                    } else {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("classAttended", 0);
                        onlineclass.update("onlineclass", contentValues, "id = ?", new String[]{String.valueOf(id1S.get(position))});
                        attended1S.set(position, 0);
                        attended1.set(id1.indexOf(id1S.get(position)), 0);
                    }
                }
            });
            return dataformat;
        }
    }
}
