/*
 * An activity that lists every row of the local "onlineclass" table and lets the user open a
 * class's meeting, copy its password, mark it attended, edit or delete it, search by subject, and
 * export the table to XLS or the on-screen list to PDF. onCreate reads every row into nine
 * parallel lists that customAdapter draws. Typing in the search box fills a second set of parallel
 * lists that searchadapter draws. The isInSearchMode flag tells the click, long-press and delete
 * handlers which set a list position refers to. Exports first ask for a target document and then
 * finish in ActivityResult callbacks.
 */
package com.valralia.onlineclassmanager;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.appcompat.app.AlertDialog;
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

public class display extends AppCompatActivity {
    Context context;
    LayoutInflater layoutInflater;
    /**
     * The nine lists from date1 to id1 are parallel: index k in each holds one field of the same
     * database row, in cursor order. Every load or delete changes all nine together, so they keep
     * the same length.
     */
    ArrayList<String> date1;
    ArrayList<String> time1;
    ArrayList<String> subject1;
    ArrayList<String> linkid1;
    ArrayList<String> linkpassword1;
    ArrayList<String> remarks1;
    ArrayList<Integer> attended1;
    ArrayList<Integer> id1;
    ArrayList<String> teacher1;
    Calendar calendar;
    SimpleDateFormat dateformat;
    SimpleDateFormat timeformat;
    String scurrentdate,scurrenttime;
    Date currentdate,currenttime;
    Cursor c;
    /**
     * Column positions are read once from the first "select *" cursor. Later requeries of the same
     * table reuse them, which holds only while the column order stays the same.
     */
    int remarksindex,attendedindex,idindex,dateindex,timeindex,subjectindex,linkidindex,linkpasswordindex,teacherindex;
    SQLiteDatabase onlineclass;
    ListView report;
    customAdapter customadapter;
    searchadapter searchAdapter;
    EditText searchEditText;
    /**
     * This flag is true while searchadapter is on the list. Click, long-press and delete then
     * index the "S" lists instead of the full ones.
     */
    boolean isInSearchMode = false;
    /**
     * These are the filtered copies of the full lists, parallel in the same way. afterTextChanged
     * clears and refills them each time the search text is non-empty.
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
     * premium is set from the "ads" extra in onCreate. refresh passes it on to the relaunched
     * activity.
     */
    Boolean premium = false;
    ActivityResultLauncher<Intent> launchExportExcel, launchExportPdf;
    ImageView exportToExcel, exportToPdf;
    /**
     * This dialog is shown by the XLS export's onStart and dismissed by both onCompleted and
     * onError, so it always closes whichever way the export ends.
     */
    ProgressDialog exportingProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);

        // The loading dialog is dismissed as the very last step of onCreate, after the rows are
        // read and every listener is attached.
        ProgressDialog progressDialog1 = new ProgressDialog(this);
        progressDialog1.setTitle("Loading");
        progressDialog1.setMessage("Loading ...");
        progressDialog1.setCancelable(false);
        progressDialog1.setCanceledOnTouchOutside(false);
        progressDialog1.show();

        searchEditText = findViewById(R.id.searchEdittext);

        exportingProgressDialog = new ProgressDialog(this);
        exportingProgressDialog.setTitle("Exporting ...");
        exportingProgressDialog.setMessage("Exporting ... Please wait ...");
        exportingProgressDialog.setCancelable(false);
        exportingProgressDialog.setCanceledOnTouchOutside(false);

        exportToExcel = findViewById(R.id.displayAllClasses_exportToExcel_Img);
        exportToPdf = findViewById(R.id.displayAllClasses_exportToPdf_Img);
        // Runs when the document picker started by ExportToExcel returns. It goes on only if the
        // user picked a target, meaning the result is RESULT_OK and carries a Uri.
        launchExportExcel = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {

                if (result.getResultCode() == RESULT_OK && result != null) {
                    if (result.getData() != null && result.getData().getData() != null) {
                        Uri desiredUri = result.getData().getData();
                        // The "id" column is left out of the sheet. Each remaining column name is
                        // replaced by its readable heading, for example "linkid" becomes "Meeting
                        // ID".
                        ArrayList<String> excludingParameters = new ArrayList<>();
                        excludingParameters.add("id");
                        HashMap<String, String> prettyNamesParameters = new HashMap<>();
                        prettyNamesParameters.put("date", "Date");
                        prettyNamesParameters.put("time", "Time");
                        prettyNamesParameters.put("subject", "Subject");
                        prettyNamesParameters.put("linkid", "Meeting ID");
                        prettyNamesParameters.put("linkpassword", "Meeting Password");
                        prettyNamesParameters.put("classAttended", "Class Attended/Not");
                        prettyNamesParameters.put("teacher", "Teacher");
                        prettyNamesParameters.put("remarks", "Remarks");
                        ExportToExcel exportToExcel = new ExportToExcel(display.this, "onlineclass", desiredUri);
                        exportToExcel.setExcludeColumns(excludingParameters);
                        exportToExcel.setPrettyNameMapping(prettyNamesParameters);
                        // Only the classAttended column is rewritten. "1" becomes "Attended", and
                        // any other integer, such as "0" or "2", becomes "Not Attended". Every
                        // other column's value passes through unchanged.
                        exportToExcel.setCustomFormatter((columnName, columnValue) -> {
                            switch (columnName) {
                                case "classAttended":
                                    switch (Integer.parseInt(columnValue)) {
                                        case 1:
                                            columnValue = "Attended";
                                            break;
                                        case 0:
                                        default:
                                            columnValue = "Not Attended";
                                            break;
                                    }
                                    break;
                            }
                            return columnValue;
                        });
                        exportToExcel.exportSingleTable("onlineclass", new ExportToExcel.ExportListener() {
                            @Override
                            public void onStart() {
                                exportingProgressDialog.show();
                            }

                            @Override
                            public void onCompleted(Uri filePath) {
                                exportingProgressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Exported to XLS Successfully !", Toast.LENGTH_LONG).show();
                                // On success the written Uri is offered to any app that can view
                                // the XLS type. If no chooser target can be started, the stack
                                // trace is printed and nothing else happens.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra(Intent.EXTRA_STREAM, filePath);
                                intent.setDataAndType(filePath, "application/vnd.ms-excel");
                                try {
                                    startActivity(Intent.createChooser(intent, "Open Exported XLS File Using"));
                                } catch (ActivityNotFoundException anfe) {
                                    anfe.printStackTrace();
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
        });
        launchExportPdf = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK && result != null) {
                    if (result.getData() != null && result.getData().getData() != null) {
                        Uri desiredUri = result.getData().getData();
                        // The whole list is drawn at the origin of a single page 2200 points wide
                        // and 1000 points high, or as high as the bitmap when that is taller.
                        Bitmap bitmap = getWholeListViewItemsToBitmap();
                        PdfDocument pdfDocument = new PdfDocument();
                        // Example: a list bitmap 3400 pixels tall gives a page of 2200 by 3400,
                        // while one 600 tall gives 2200 by 1000, with the rest of the page left
                        // blank.
                        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(2200, Math.max(1000, bitmap.getHeight()), 1).create();
                        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                        Canvas canvas = page.getCanvas();
                        Paint paint = new Paint();
                        canvas.drawBitmap(bitmap, 0, 0, paint);
                        pdfDocument.finishPage(page);
                        try (OutputStream outputStream = getContentResolver().openOutputStream(desiredUri)) {
                            // Opening, writing and closing the document's stream happen inside the
                            // try, so a failure in any of them shows its message in a toast.
                            pdfDocument.writeTo(outputStream);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Error : " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } finally {
                            // The PdfDocument is closed in finally, so it is released whether or
                            // not writing to the stream succeeded.
                            pdfDocument.close();
                        }
                    }

                }
            }
        });

        // Each export icon only opens the document picker. The writing itself happens later, in
        // the matching launcher callback.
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

        context = getApplicationContext();
        layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        customadapter = new customAdapter();

        // calendar is captured once here. The "current" date and time used for colouring rows and
        // for export file names are therefore the moment this activity was created, not the moment
        // of use.
        calendar = Calendar.getInstance();
        dateformat = new SimpleDateFormat("dd/MM/yyyy");
        timeformat = new SimpleDateFormat("HH:mm");
        try {
            // Formatting and then reparsing with "HH:mm" keeps only the hour and minute. A row's
            // time, parsed with the same pattern, can then be compared directly with currenttime.
            currenttime = timeformat.parse(timeformat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        scurrentdate = dateformat.format(calendar.getTime());
        scurrenttime = timeformat.format(calendar.getTime());
        try {
            // currentdate is today's date at midnight. A row date parsed with "dd/MM/yyyy"
            // compares equal to it exactly when the day matches.
            currentdate = dateformat.parse(scurrentdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        date1 = new ArrayList<String>();
        time1 = new ArrayList<String>();
        teacher1 = new ArrayList<String>();
        subject1 = new ArrayList<String>();
        linkid1 = new ArrayList<String>();
        linkpassword1 = new ArrayList<String>();
        remarks1 = new ArrayList<String>();
        attended1 = new ArrayList<Integer>();
        id1 = new ArrayList<Integer>();

        report = findViewById(R.id.displayAllClasseslistview);

        // The database stays open for the activity's whole life and is closed in onDestroy. The
        // cursor is closed as soon as the rows are copied out.
        onlineclass = openOrCreateDatabase("onlineclass",MODE_PRIVATE,null);
        c=onlineclass.rawQuery("select * from onlineclass", null);
        dateindex = c.getColumnIndex("date");
        timeindex = c.getColumnIndex("time");
        teacherindex = c.getColumnIndex("teacher");
        subjectindex = c.getColumnIndex("subject");
        linkidindex = c.getColumnIndex("linkid");
        linkpasswordindex = c.getColumnIndex("linkpassword");
        remarksindex = c.getColumnIndex("remarks");
        attendedindex = c.getColumnIndex("classAttended");
        idindex = c.getColumnIndex("id");
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and the list shows no rows.
        c.moveToFirst();

        while(!c.isAfterLast())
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
            c.moveToNext();
        }
        c.close();

        report.setAdapter(customadapter);

        report.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("DISPLAYITEMCLICKED","Display Item Clicked");
                // The position comes from whichever adapter is showing, so search mode must read
                // the filtered lists. An empty password skips the clipboard step, but the meeting
                // is still opened.
                if(isInSearchMode) {
                    if(!linkpassword1S.get(position).equals("")){
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // copyCount gives each clip a distinct label: "Copied Text1", then "Copied
                        // Text2", and so on.
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied Text"+copyCount, linkpassword1S.get(position)));
                        Toast.makeText(getApplicationContext(),"Password has been copied into clipboard",Toast.LENGTH_SHORT).show();
                        copyCount+=1;
                    }
                    try{
                        // The meeting Uri is a fixed web prefix followed by the row's link id. Any
                        // exception from starting the viewer, such as no matching app, is reported
                        // with a toast.
                        Intent meetingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://zoom.us/j/"+linkid1S.get(position)));
                        startActivity(meetingIntent);
                    }
                    catch(Exception e){
                        Toast.makeText(getApplicationContext(),"Error ! Please make sure zoom app is installed on your device.",Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    if(!linkpassword1.get(position).equals("")){
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied Text"+copyCount, linkpassword1.get(position)));
                        Toast.makeText(getApplicationContext(),"Password has been copied into clipboard",Toast.LENGTH_SHORT).show();
                        copyCount+=1;
                    }
                    try{
                        Intent meetingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://zoom.us/j/"+linkid1.get(position)));
                        startActivity(meetingIntent);
                    }
                    catch(Exception e){
                        Toast.makeText(getApplicationContext(),"Error ! Please make sure zoom app is installed on your device.",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // A long press offers Edit and Delete for the pressed row.
        report.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                longPress(position);
                // Returning true consumes the long press, so the item click listener does not also
                // open the meeting.
                return true;
            }
        });

        // The search watcher is attached only after the full lists are loaded and customAdapter is
        // set, because its empty-text branch reloads and rebinds that adapter.
        initSearch();

        try {
            Bundle bundle =  getIntent().getExtras();
            // premium becomes true only when the "ads" extra equals "ads". Missing extras or a
            // missing key throw here and land in the catch, which leaves premium false.
            if(bundle.getString("ads").equals("ads")){
                premium = true;
            }
        }
        catch(Exception e){
            e.printStackTrace();
            premium = false;
        }

        progressDialog1.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database handle opened in onCreate. The adapters' checkbox listeners write
        // through it, so it must stay open while the list is on screen.
        onlineclass.close();
    }

    /**
     * Shows an Edit/Delete menu for the row at index. Edit starts ActivityEdit with the row's
     * database id. Delete goes through the confirm dialog of the matching delete method, chosen by
     * the current mode.
     */
    private void longPress(int index){
        if(isInSearchMode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // which is the menu position: 0 is "Edit" and 1 is "Delete".
            builder.setItems(new CharSequence[]{"Edit", "Delete"}, (dialog, which) -> {
                if (which == 0) {
                    Intent editActivityIntent = new Intent(getApplicationContext(), ActivityEdit.class);
                    editActivityIntent.putExtra("id", id1S.get(index));
                    startActivity(editActivityIntent);
                } else if (which == 1) {
                    deleteSearchRecord(String.valueOf(id1S.get(index)), index);
                }
            });
            builder.show();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(new CharSequence[]{"Edit", "Delete"}, (dialog, which) -> {
                if (which == 0) {
                    Intent editActivityIntent = new Intent(getApplicationContext(), ActivityEdit.class);
                    editActivityIntent.putExtra("id", id1.get(index));
                    startActivity(editActivityIntent);
                } else if (which == 1) {
                    deleteRecord(String.valueOf(id1.get(index)), index);
                }
            });
            builder.show();
        }
    }

    /**
     * Only afterTextChanged does any work. The other two callbacks are required by TextWatcher and
     * left empty.
     */
    private void initSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty text rebuilds the filtered lists from the in-memory full lists
                // without touching the database. An empty text reloads the full lists from the
                // database.
                if (!s.toString().isEmpty()) {
                    // filter by subject
                    date1S.clear();
                    time1S.clear();
                    teacher1S.clear();
                    subject1S.clear();
                    linkid1S.clear();
                    linkpassword1S.clear();
                    remarks1S.clear();
                    attended1S.clear();
                    id1S.clear();

                    for (int i=0; i< id1.size(); i++) {
                        // The match is a case-insensitive substring test on the subject only. For
                        // example, "mat" matches both "Maths" and "Applied Mathematics", keeping
                        // their original relative order.
                        if (subject1.get(i).toLowerCase().contains(s.toString().toLowerCase())) {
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
                    // A new searchadapter is attached on every keystroke, so the list always shows
                    // exactly the filtered lists.
                    isInSearchMode = true;
                } else {
                    //reset
                    date1 = new ArrayList<String>();
                    time1 = new ArrayList<String>();
                    teacher1 = new ArrayList<String>();
                    subject1 = new ArrayList<String>();
                    linkid1 = new ArrayList<String>();
                    linkpassword1 = new ArrayList<String>();
                    remarks1 = new ArrayList<String>();
                    attended1 = new ArrayList<Integer>();
                    id1 = new ArrayList<Integer>();
                    c=onlineclass.rawQuery("select * from onlineclass", null);
                    c.moveToFirst();
                    while(!c.isAfterLast())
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
                        c.moveToNext();
                    }
                    c.close();
                    customadapter = new customAdapter();
                    report.setAdapter(customadapter);
                    isInSearchMode = false;
                }
            }
        });
    }

    /**
     * Suggests a file name and opens the system picker for a new PDF document. launchExportPdf's
     * callback then renders the list and writes it to the chosen Uri.
     */
    private void ExportToPdf() {
        String curDate = dateformat.format(calendar.getTime());
        String curTime = timeformat.format(calendar.getTime());
        Intent filePickerIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        filePickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        filePickerIntent.setType("application/pdf");
        // The date and time in the suggested name come from the calendar captured in onCreate.
        filePickerIntent.putExtra(Intent.EXTRA_TITLE, "Class Manager All Classes Export "+curDate+" "+curTime+".pdf");
        launchExportPdf.launch(filePickerIntent);
    }

    private void ExportToExcel() {
        String curDate = dateformat.format(calendar.getTime());
        String curTime = timeformat.format(calendar.getTime());
        Intent filePickerIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        filePickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        filePickerIntent.setType("application/vnd.ms-excel");
        filePickerIntent.putExtra(Intent.EXTRA_TITLE, "Class Manager All Classes Export "+curDate+" "+curTime+".xls");
        launchExportExcel.launch(filePickerIntent);
    }

    /**
     * Restarts this activity and finishes the current one, so everything is reloaded from the
     * database. premium is carried over as "ads" when true and "a" otherwise.
     */
    private void refresh(){
        Intent displayActivityIntent = new Intent(getApplicationContext(), display.class);
        if(premium == true){
            displayActivityIntent.putExtra("ads", "ads");
        }
        else {
            displayActivityIntent.putExtra("ads", "a");
        }
        startActivity(displayActivityIntent);
        finish();
    }

    /**
     * Renders the header and every adapter row, including rows scrolled off screen, into one tall
     * bitmap. The rows come from whichever adapter is current, so a PDF made during a search holds
     * only the search results.
     */
    public Bitmap getWholeListViewItemsToBitmap() {
        ListView listView = report;
        ListAdapter adapter = listView.getAdapter();
        int itemscount = adapter.getCount();
        int allitemsheight = 0;
        List<Bitmap> bmps = new ArrayList<Bitmap>();

        View tableLayoutAll = findViewById(R.id.tableLayout2);
        // The header gets a background only while it is being captured, so the PDF's header is not
        // transparent. It is set back to none right after.
        tableLayoutAll.setBackground(ContextCompat.getDrawable(this, R.drawable.background_2));
        int mesaureSpecWidth = View.MeasureSpec
                .makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        int measureSpecHeight = View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Width is forced to the list's width and height is left unspecified, so the header
        // measures to its full natural height before it is laid out and cached.
        tableLayoutAll.measure(mesaureSpecWidth, measureSpecHeight);
        tableLayoutAll.layout(0, 0, tableLayoutAll.getMeasuredWidth(), tableLayoutAll.getMeasuredHeight());
        tableLayoutAll.setDrawingCacheEnabled(true);
        tableLayoutAll.buildDrawingCache();
        Bitmap headerBitmap = tableLayoutAll.getDrawingCache();
        allitemsheight += tableLayoutAll.getMeasuredHeight();
        bmps.add(headerBitmap);

        // Removing the background after getDrawingCache leaves the header on screen as it was
        // before the export.
        tableLayoutAll.setBackground(null);

        for (int i = 0; i < itemscount; i++) {
            // Passing null for the recycled view makes the adapter inflate a fresh, unattached
            // row. Each row is then measured and laid out on its own at the list's width.
            View childView = adapter.getView(i, null, listView);

            int listWidthSpecs = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
            int listHeightSpecs = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            childView.measure(listWidthSpecs, listHeightSpecs);
            childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
            childView.setDrawingCacheEnabled(true);
            childView.buildDrawingCache();
            bmps.add(childView.getDrawingCache());
            allitemsheight += childView.getMeasuredHeight();
        }

        // The output is as wide as the list and as tall as the header plus every row. Example: a
        // header of 120 and three rows of 80 give a bitmap 360 pixels high.
        Bitmap bigbitmap = Bitmap.createBitmap(listView.getMeasuredWidth(), allitemsheight, Bitmap.Config.ARGB_8888);
        Canvas bigcanvas = new Canvas(bigbitmap);

        Paint paint = new Paint();
        int iHeight = 0;

        for (int i = 0; i < bmps.size(); i++) {
            Bitmap bmp = bmps.get(i);
            // Each piece is drawn below the previous one at a running offset. In the example
            // above, the header goes at 0 and the rows at 120, 200 and 280.
            bigcanvas.drawBitmap(bmp, 0, iHeight, paint);
            iHeight += bmp.getHeight();
            // Each drawing-cache bitmap is recycled once it has been copied onto the big canvas,
            // so the combined bitmap is the only one left.
            bmp.recycle();
        }
        // The header drops its recycled cache, so the next export builds a new one.
        tableLayoutAll.destroyDrawingCache();
        return bigbitmap;
    }

    /**
     * Full-list delete. Null or empty ids only show an error toast. Otherwise the user must
     * confirm before anything is removed.
     */
    private void deleteRecord(String id, int index) {
        if(id!=null) {
            if(!id.equals("")) {
                AlertDialog.Builder confirmDial1 = new AlertDialog.Builder(this);
                confirmDial1.setTitle("Are you sure ?");
                // The confirmation names the row by its remarks, not its subject. The remarks text
                // is appended as it is, so it may be empty.
                confirmDial1.setMessage("Are you sure to delete the online class "+remarks1.get(index));
                confirmDial1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dial1, int which) {
                        ProgressDialog progressDialog1 = new ProgressDialog(display.this);
                        progressDialog1.setTitle("Deleting");
                        progressDialog1.setMessage("Deleting ...");
                        progressDialog1.setCancelable(false);
                        progressDialog1.setCanceledOnTouchOutside(false);
                        progressDialog1.show();

                        // The row is deleted by its database id. The full lists are then rebuilt
                        // from a fresh query rather than edited in place, so positions match the
                        // table again.
                        onlineclass.execSQL("DELETE FROM onlineclass WHERE id = "+id);
                        date1 = new ArrayList<String>();
                        time1 = new ArrayList<String>();
                        teacher1 = new ArrayList<String>();
                        subject1 = new ArrayList<String>();
                        linkid1 = new ArrayList<String>();
                        linkpassword1 = new ArrayList<String>();
                        remarks1 = new ArrayList<String>();
                        attended1 = new ArrayList<Integer>();
                        id1 = new ArrayList<Integer>();
                        c=onlineclass.rawQuery("select * from onlineclass", null);
                        c.moveToFirst();
                        while(!c.isAfterLast())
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
                            c.moveToNext();
                        }
                        c.close();
                        // A new customAdapter is attached and search mode is switched off, so
                        // later clicks index the rebuilt full lists.
                        customadapter = new customAdapter();
                        report.setAdapter(customadapter);
                        isInSearchMode = false;
                        progressDialog1.dismiss();
                        Toast.makeText(getApplicationContext(), "Online class deleted successfully", Toast.LENGTH_LONG).show();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dial, int which) {
                        dial.dismiss();
                    }
                }).show();
            }
            else{
                Toast.makeText(this, "Error ! Please try again later.", Toast.LENGTH_LONG).show();
            }
        }
        else{
            Toast.makeText(getApplicationContext(), "Error ! Please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Search-mode delete. The row is removed from the database, the same index is removed from
     * all nine filtered lists so they stay aligned, and the row's entry is removed from the full
     * lists, which the next search text filters.
     */
    private void deleteSearchRecord(String id, int index) {
        if(id!=null) {
            if(!id.equals("")) {
                AlertDialog.Builder confirmDial1 = new AlertDialog.Builder(this);
                confirmDial1.setTitle("Are you sure ?");
                confirmDial1.setMessage("Are you sure to delete the online class "+remarks1S.get(index));
                confirmDial1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dial1, int which) {
                        ProgressDialog progressDialog1 = new ProgressDialog(display.this);
                        progressDialog1.setTitle("Deleting");
                        progressDialog1.setMessage("Deleting ...");
                        progressDialog1.setCancelable(false);
                        progressDialog1.setCanceledOnTouchOutside(false);
                        progressDialog1.show();

                        onlineclass.execSQL("DELETE FROM onlineclass WHERE id = "+id);
                        date1S.remove(index);
                        time1S.remove(index);
                        teacher1S.remove(index);
                        subject1S.remove(index);
                        linkid1S.remove(index);
                        linkpassword1S.remove(index);
                        remarks1S.remove(index);
                        attended1S.remove(index);
                        id1S.remove(index);
                        // indexOf with an Integer finds the entry by value. The following remove
                        // calls take the int position, so the entry at that index is dropped from
                        // all nine full lists.
                        int fullIndex = id1.indexOf(Integer.valueOf(id));
                        date1.remove(fullIndex);
                        time1.remove(fullIndex);
                        teacher1.remove(fullIndex);
                        subject1.remove(fullIndex);
                        linkid1.remove(fullIndex);
                        linkpassword1.remove(fullIndex);
                        remarks1.remove(fullIndex);
                        attended1.remove(fullIndex);
                        id1.remove(fullIndex);
                        searchAdapter.notifyDataSetChanged();
                        progressDialog1.dismiss();
                        Toast.makeText(getApplicationContext(), "Online class deleted successfully", Toast.LENGTH_LONG).show();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dial, int which) {
                        dial.dismiss();
                    }
                }).show();
            }
            else{
                Toast.makeText(this, "Error ! Please try again later.", Toast.LENGTH_LONG).show();
            }
        }
        else{
            Toast.makeText(getApplicationContext(), "Error ! Please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * copyCount starts at 1 and grows by one per copied password. dated and timed are shared by
     * both adapters and overwritten for each row drawn.
     */
    int copyCount=1;
    Date dated=new Date();
    Date timed=new Date();

    /**
     * Adapter over the full lists. Its count comes from linkid1, which relies on all nine lists
     * having the same length.
     */
    class customAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return linkid1.size(); //returns total of items in the list
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated for every position, and the recycled view argument is
            // ignored.
            View datarow= layoutInflater.inflate(R.layout.dataformat,null);
            TextView dateTV = datarow.findViewById(R.id.dateFormat);
            TextView timeTV = datarow.findViewById(R.id.timeFormat);
            TextView teacherTV = datarow.findViewById(R.id.teacherFormat);
            TextView subjectTV = datarow.findViewById(R.id.subjectFormat);
            TextView remarksTV = datarow.findViewById(R.id.remarksFormat);
            CheckBox attendedCB = datarow.findViewById(R.id.checkBoxDataFormat);
            dateTV.setText(date1.get(i));
            timeTV.setText(time1.get(i));
            teacherTV.setText(teacher1.get(i));
            subjectTV.setText(subject1.get(i));
            remarksTV.setText(remarks1.get(i));
            // Only 1 ticks the box. 0 and any other stored value leave it unticked.
            if(attended1.get(i)==0) {
                attendedCB.setChecked(false);
            }
            else if(attended1.get(i)==1) {
                attendedCB.setChecked(true);
            }
            else {
                attendedCB.setChecked(false);
            }

            // If a parse fails, dated or timed keep whatever the previous row (or the field's
            // initial value) left in them, and that value is used for colouring.
            try {
                dated = dateformat.parse(dateTV.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                timed = timeformat.parse(timeTV.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // today is green, past date/time is red
            if (dated.compareTo(currentdate) == 0) {
                dateTV.setBackgroundColor(Color.GREEN);
                if (timed.compareTo(currenttime) == 0) {
                    timeTV.setBackgroundColor(Color.GREEN);
                }
                // Rows dated today are coloured by time. Example: at 14:30, a row at 14:30 gets a
                // green time, one at 09:00 a red time, and one at 18:00 keeps its default
                // background.
                if (timed.compareTo(currenttime) < 0) {
                    timeTV.setBackgroundColor(Color.RED);
                }
            }

            // Any earlier day marks both date and time red. Later days get no colour at all.
            if (dated.compareTo(currentdate) < 0) {
                dateTV.setBackgroundColor(Color.RED);
                timeTV.setBackgroundColor(Color.RED);
            }

            // The listener is attached after setChecked, so setting the initial state does not
            // write to the database. Only a user toggle reaches onCheckedChanged.
            attendedCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked==true) {
                        ContentValues cv = new ContentValues();
                        cv.put("classAttended", 1);
                        // The table is updated by the row's id, and attended1 is updated too. The
                        // row is then drawn with the new state the next time it is inflated.
                        onlineclass.update("onlineclass", cv, "id = ?", new String[]{String.valueOf(id1.get(i))});
                        attended1.set(i, 1);
                    }
                    else {
                        ContentValues cv = new ContentValues();
                        cv.put("classAttended", 0);
                        onlineclass.update("onlineclass", cv, "id = ?", new String[]{String.valueOf(id1.get(i))});
                        attended1.set(i, 0);
                    }
                }
            });
            return datarow;
        }
    }

    /**
     * Adapter over the filtered lists, built the same way as customAdapter. Its count comes from
     * linkid1S.
     */
    class searchadapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return linkid1S.size(); //returns total of items in the list
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View datarow= layoutInflater.inflate(R.layout.dataformat,null);
            TextView dateTV = datarow.findViewById(R.id.dateFormat);
            TextView timeTV = datarow.findViewById(R.id.timeFormat);
            TextView teacherTV = datarow.findViewById(R.id.teacherFormat);
            TextView subjectTV = datarow.findViewById(R.id.subjectFormat);
            TextView remarksTV = datarow.findViewById(R.id.remarksFormat);
            CheckBox attendedCB = datarow.findViewById(R.id.checkBoxDataFormat);
            dateTV.setText(date1S.get(i));
            timeTV.setText(time1S.get(i));
            teacherTV.setText(teacher1S.get(i));
            subjectTV.setText(subject1S.get(i));
            remarksTV.setText(remarks1S.get(i));
            if(attended1S.get(i)==0) {
                attendedCB.setChecked(false);
            }
            else if(attended1S.get(i)==1) {
                attendedCB.setChecked(true);
            }
            else {
                attendedCB.setChecked(false);
            }

            // dated and timed are the same shared fields customAdapter uses, overwritten here for
            // each filtered row.
            try {
                dated = dateformat.parse(dateTV.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                timed = timeformat.parse(timeTV.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // today is green, past date/time is red
            if (dated.compareTo(currentdate) == 0) {
                dateTV.setBackgroundColor(Color.GREEN);
                if (timed.compareTo(currenttime) == 0) {
                    timeTV.setBackgroundColor(Color.GREEN);
                }
                if (timed.compareTo(currenttime) < 0) {
                    timeTV.setBackgroundColor(Color.RED);
                }
            }

            if (dated.compareTo(currentdate) < 0) {
                dateTV.setBackgroundColor(Color.RED);
                timeTV.setBackgroundColor(Color.RED);
            }

            // The listener is attached after setChecked for the same reason as in customAdapter:
            // the initial state must not be written back.
            attendedCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked==true) {
                        ContentValues cv = new ContentValues();
                        cv.put("classAttended", 1);
                        // The full list's entry for the same id is updated too, so a changed
                        // search shows the new state.
                        onlineclass.update("onlineclass", cv, "id = ?", new String[]{String.valueOf(id1S.get(i))});
                        attended1S.set(i, 1);
                        // indexOf compares the Integer id by value, which maps the filtered
                        // position back to the row's position in the full lists.
                        attended1.set(id1.indexOf(id1S.get(i)), 1);
                    }
                    else {
                        ContentValues cv = new ContentValues();
                        cv.put("classAttended", 0);
                        onlineclass.update("onlineclass", cv, "id = ?", new String[]{String.valueOf(id1S.get(i))});
                        attended1S.set(i, 0);
                        attended1.set(id1.indexOf(id1S.get(i)), 0);
                    }
                }
            });
            return datarow;
        }
    }
}
