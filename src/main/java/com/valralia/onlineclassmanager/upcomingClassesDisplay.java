/*
 * Lists the classes in the local onlineclass SQLite table that fall after the moment the screen
 * opened. It lets the user filter them by subject, tick attendance, open a class meeting, and
 * export to a spreadsheet or PDF. onCreate loads the matching rows into nine parallel lists, one
 * per column, where index i of every list belongs to the same row; customAdapter renders those
 * lists. A non-empty search fills a second set of lists with an S suffix, which searchadapter
 * renders, and isInSearchMode tells the click handler which set is on screen. Attendance ticks
 * write to both the database and the lists, and each export runs through a system create-document
 * picker whose callback writes to the chosen uri.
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

public class upcomingClassesDisplay extends AppCompatActivity {
    /**
     * Shows either adapter, and is also the source the PDF export renders, so a PDF holds whatever
     * rows are listed at that moment, search filter included.
     */
    ListView report;
    /**
     * currentdate and currenttime hold the moment onCreate ran, cut to a day and to hours:minutes.
     * dated and timed are scratch values the adapters overwrite for each row they draw.
     */
    Date currentdate,currenttime,dated,timed;
    String scurrentdate,scurrenttime;
    SimpleDateFormat dateformat,timeformat;
    Calendar calendar;
    Cursor c;
    /**
     * The column indexes are read once from the first query and reused when an emptied search
     * reloads the rows, so the reload relies on the same select returning the same columns.
     * copyCount starts at 1 and grows with each copied password, giving every clip a different
     * label.
     */
    int dateindex,timeindex,teacherindex,subjectindex,linkidindex,linkpasswordindex,remarksindex,attendedindex,idindex,copyCount;
    /**
     * Parallel per-column lists of the upcoming rows, kept in cursor order; all nine must be added
     * to or rebuilt together, or positions stop lining up.
     */
    ArrayList<String> date1,time1,teacher1,subject1,linkid1,linkpassword1,remarks1;
    ArrayList<Integer> id1,attended1;
    SQLiteDatabase onlineclass;
    Context context;
    /**
     * Search subset of the parallel lists, aligned by index the same way, cleared and refilled on
     * each non-empty search.
     */
    ArrayList<String> date1S=new ArrayList<>();
    ArrayList<String> time1S=new ArrayList<>();
    ArrayList<String> teacher1S=new ArrayList<>();
    ArrayList<String> subject1S=new ArrayList<>();
    ArrayList<String> linkid1S=new ArrayList<>();
    ArrayList<String> linkpassword1S=new ArrayList<>();
    ArrayList<String> remarks1S=new ArrayList<>();
    ArrayList<Integer> attended1S=new ArrayList<>();
    ArrayList<Integer> id1S=new ArrayList<>();
    /**
     * Set from the "ads" extra in onCreate and handed back out by refresh as the same extra.
     */
    Boolean premium=false;
    /**
     * True while searchadapter is on screen, so click positions index the S lists rather than the
     * full lists.
     */
    boolean isInSearchMode=false;
    EditText searchEditText;
    LayoutInflater layoutInflater;
    customAdapter customadapter;
    searchadapter searchAdapter;
    ImageView exportToExcel,exportToPdf;
    /**
     * Shown by the spreadsheet export's onStart and dismissed on completion or error; it cannot be
     * cancelled, so each export path has to dismiss it.
     */
    ProgressDialog exportingProgressDialog;
    /**
     * Both launchers are registered in onCreate, since AndroidX only accepts registration before
     * the activity is started.
     */
    ActivityResultLauncher<Intent> launchExportExcel,launchExportPdf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming_classes_display);
        // Covers the synchronous database load below and is dismissed only at the very end of
        // onCreate.
        final ProgressDialog progressDialog=new ProgressDialog(upcomingClassesDisplay.this);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Loading ...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        searchEditText=findViewById(R.id.searchEdittext);
        exportingProgressDialog=new ProgressDialog(upcomingClassesDisplay.this);
        exportingProgressDialog.setTitle("Exporting ...");
        exportingProgressDialog.setMessage("Exporting ... Please wait ...");
        exportingProgressDialog.setCancelable(false);
        exportingProgressDialog.setCanceledOnTouchOutside(false);
        exportToExcel=findViewById(R.id.displayAllClasses_exportToExcel_Img);
        exportToPdf=findViewById(R.id.displayAllClasses_exportToPdf_Img);
        // Receives the picker result for the spreadsheet export and hands the chosen uri to
        // ExportToExcel.
        launchExportExcel=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Goes on only when the user actually picked a location; a cancelled picker does
                // nothing.
                if(result.getResultCode() == RESULT_OK && result != null && result.getData() != null && result.getData().getData() != null){
                    Uri uri=result.getData().getData();
                    // The id column is left out of the sheet, and the mapping turns raw column
                    // names into readable headers.
                    ArrayList<String> excludeColumns=new ArrayList<>();
                    excludeColumns.add("id");
                    HashMap<String, String> namemapping1=new HashMap<>();
                    namemapping1.put("date", "Date");
                    namemapping1.put("time", "Time");
                    namemapping1.put("subject", "Subject");
                    namemapping1.put("linkid", "Meeting ID");
                    namemapping1.put("linkpassword", "Meeting Password");
                    namemapping1.put("classAttended", "Class Attended/Not");
                    namemapping1.put("teacher", "Teacher");
                    namemapping1.put("remarks", "Remarks");
                    // Only the activity, the database name, the table name and the target uri are
                    // passed, not the in-memory lists, so the search filter plays no part in this
                    // export.
                    ExportToExcel exportToExcel=new ExportToExcel(upcomingClassesDisplay.this, "onlineclass", uri);
                    exportToExcel.setExcludeColumns(excludeColumns);
                    exportToExcel.setPrettyNameMapping(namemapping1);
                    // Rewrites attendance cells: "1" becomes "Attended", while "0" or any other
                    // integer becomes "Not Attended"; every other column passes through unchanged.
                    exportToExcel.setCustomFormatter((key, value) -> {
                        switch (key){
                            case "classAttended":
                                if(Integer.parseInt(value)==1){
                                    value="Attended";
                                }else {
                                    value="Not Attended";
                                }
                                break;
                            default:
                                break;
                        }
                        return value;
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
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra(Intent.EXTRA_STREAM, filePath);
                            intent.setDataAndType(filePath, "application/vnd.ms-excel");
                            try {
                                startActivity(Intent.createChooser(intent, "Open Exported XLS File Using"));
                            }catch (ActivityNotFoundException e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            exportingProgressDialog.dismiss();
                            Toast.makeText(getApplicationContext(),"Error : "+e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        launchExportPdf=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if(result.getResultCode() == RESULT_OK && result != null && result.getData() != null && result.getData().getData() != null){
                    Uri uri=result.getData().getData();
                    // The PDF is one 2200-wide page holding the current list rendered as a single
                    // bitmap, header first.
                    Bitmap b=getWholeListViewItemsToBitmap();
                    PdfDocument document = new PdfDocument();
                    // Create a page description, as high as the list when that is above 1000
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(2200, Math.max(1000, b.getHeight()), 1).create();
                    // Start writing page content
                    PdfDocument.Page page = document.startPage(pageInfo);
                    // The bitmap goes at the top-left corner; for example, a 640 px tall list
                    // yields a 1000 tall page with blank space below, while a 2500 px list yields
                    // a 2500 tall page.
                    page.getCanvas().drawBitmap(b, 0, 0, new Paint());
                    document.finishPage(page);

                    // try-with-resources closes the stream even if writeTo fails, and the finally
                    // block closes the document on both paths.
                    try (OutputStream outputStream=getContentResolver().openOutputStream(uri)) {
                        document.writeTo(outputStream);
                    }
                    catch(Exception e){
                        Toast.makeText(getApplicationContext(),"Error : "+e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    finally {
                        document.close();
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
        // The first copied password is labelled "Copied Text1".
        copyCount=1;
        dated=new Date();
        timed=new Date();
        context=getApplicationContext();
        layoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        customadapter=new customAdapter();
        // This Calendar is a snapshot that is never advanced, so "now" for the filter, the row
        // colours and the export file names all stay at the moment onCreate ran.
        calendar=Calendar.getInstance();
        dateformat=new SimpleDateFormat("dd/MM/yyyy");
        timeformat=new SimpleDateFormat("HH:mm");
        try {
            // Formatting and then reparsing keeps only hours and minutes, on the same base day
            // that parsed class times get, so the two compare by clock time alone.
            currenttime=timeformat.parse(timeformat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        scurrentdate=dateformat.format(calendar.getTime());
        scurrenttime=timeformat.format(calendar.getTime());
        try {
            // Reparsing the formatted date gives today at midnight, matching how stored dates
            // parse, so equality means "same day".
            currentdate=dateformat.parse(scurrentdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date1=new ArrayList<>();
        time1=new ArrayList<>();
        teacher1=new ArrayList<>();
        subject1=new ArrayList<>();
        linkid1=new ArrayList<>();
        linkpassword1=new ArrayList<>();
        remarks1=new ArrayList<>();
        attended1=new ArrayList<>();
        id1=new ArrayList<>();
        report=findViewById(R.id.displayAllClasseslistview);
        onlineclass=openOrCreateDatabase("onlineclass",MODE_PRIVATE,null);
        // No ORDER BY is given, so rows appear in whatever order the query returns them.
        c=onlineclass.rawQuery("select * from onlineclass",null);
        dateindex=c.getColumnIndex("date");
        timeindex=c.getColumnIndex("time");
        teacherindex=c.getColumnIndex("teacher");
        subjectindex=c.getColumnIndex("subject");
        linkidindex=c.getColumnIndex("linkid");
        linkpasswordindex=c.getColumnIndex("linkpassword");
        remarksindex=c.getColumnIndex("remarks");
        attendedindex=c.getColumnIndex("classAttended");
        idindex=c.getColumnIndex("id");
        // On an empty table moveToFirst leaves the cursor after its last row, the loop is skipped
        // and the lists stay empty.
        c.moveToFirst();
        while (!c.isAfterLast()){
            try {
                // A row is kept when its date is today and its time is strictly later than now, or
                // when its date is any later day regardless of time. With now at 10:30, a class
                // today at 10:30 is dropped, one at 10:31 is kept, and one tomorrow at 08:00 is
                // kept.
                Date date=dateformat.parse(c.getString(dateindex));
                Date time=timeformat.parse(c.getString(timeindex));
                if(date.compareTo(currentdate)==0){
                    if(time.compareTo(currenttime)>0){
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
                else {
                    if(date.compareTo(currentdate)>0){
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
        // Clicking a row copies its meeting password, if one is present, and then opens a meeting
        // URL built from its link id.
        report.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("DISPLAYITEMCLICKED", "Display Item Clicked");
                // Position i refers to whichever list set the current adapter renders, so the S
                // lists are read during a search.
                if (isInSearchMode){
                    if(!linkpassword1S.get(i).equals("")){
                        // Gets a handle to the clipboard service.
                        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

                        // Creates a new text clip to put on the clipboard
                        ClipData clip = ClipData.newPlainText("Copied Text"+copyCount, linkpassword1S.get(i));

                        // Set the clipboard's primary clip.
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getApplicationContext(),"Password has been copied into clipboard",Toast.LENGTH_SHORT).show();
                        // Counted only when a password was actually copied; an empty password
                        // skips the clipboard completely.
                        copyCount++;
                    }
                    // A device with no app to handle the URL throws, and the catch turns that into
                    // a toast instead of a crash.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://zoom.us/j/" + linkid1S.get(i)));
                        startActivity(intent);
                    }catch (Exception e){
                        Toast.makeText(getApplicationContext(),"Error ! Please make sure zoom app is installed on your device.",Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    if(!linkpassword1.get(i).equals("")){
                        // Gets a handle to the clipboard service.
                        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

                        // Creates a new text clip to put on the clipboard
                        ClipData clip = ClipData.newPlainText("Copied Text"+copyCount, linkpassword1.get(i));

                        // Set the clipboard's primary clip.
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getApplicationContext(),"Password has been copied into clipboard",Toast.LENGTH_SHORT).show();
                        copyCount++;
                    }
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://zoom.us/j/" + linkid1.get(i)));
                        startActivity(intent);
                    }catch (Exception e){
                        Toast.makeText(getApplicationContext(),"Error ! Please make sure zoom app is installed on your device.",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        initSearch();
        try {
            // With no extras at all getExtras returns null, and the resulting exception is caught,
            // so premium ends up false.
            if(getIntent().getExtras().getString("ads").equals("ads")){
                premium=true;
            }
        }catch (Exception e){
            e.printStackTrace();
            premium=false;
        }
        progressDialog.dismiss();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database that the checkbox listeners and the search reload write to and read
        // from.
        onlineclass.close();
    }
    /**
     * Wires the search box so that each edit either filters the loaded rows by subject or, when
     * emptied, reloads the full upcoming list.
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
                // Each non-empty edit rebuilds the search lists from scratch out of the full
                // lists, rather than narrowing the previous result.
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
                    for (int i=0;i<id1.size();i++){
                        // Case-insensitive substring match on subject only; for example "math"
                        // matches "Applied Mathematics" but not a teacher or remark that contains
                        // "math".
                        if(subject1.get(i).toLowerCase().contains(editable.toString().toLowerCase())){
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
                    // Recreate the adapter and set it
                    searchAdapter=new searchadapter();
                    report.setAdapter(searchAdapter);
                    isInSearchMode=true;
                }else{
                    // If the search input is empty, reload the classes and recreate the adapter
                    date1 = new ArrayList<>();
                    time1 = new ArrayList<>();
                    teacher1 = new ArrayList<>();
                    subject1 = new ArrayList<>();
                    linkid1 = new ArrayList<>();
                    linkpassword1 = new ArrayList<>();
                    remarks1 = new ArrayList<>();
                    attended1 = new ArrayList<>();
                    id1 = new ArrayList<>();
                    // Rereads the table, so attendance written by the checkboxes comes back from
                    // the database; the loop applies the same upcoming-only rule as onCreate.
                    c=onlineclass.rawQuery("select * from onlineclass",null);
                    c.moveToFirst();
                    while (!c.isAfterLast()){
                        try {
                            Date date=dateformat.parse(c.getString(dateindex));
                            Date time=timeformat.parse(c.getString(timeindex));
                            if(date.compareTo(currentdate)==0){
                                if(time.compareTo(currenttime)>0){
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
                            else {
                                if(date.compareTo(currentdate)>0){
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
                    customadapter=new customAdapter();
                    report.setAdapter(customadapter);
                    // Cleared last, after the full adapter is in place, so clicks index the full
                    // lists again.
                    isInSearchMode=false;
                }
            }
        });
    }
    /**
     * Opens the system create-document picker with a suggested PDF name that is stamped with the
     * onCreate moment; the file is written in the launchExportPdf callback.
     */
    private void ExportToPdf() {
        String currentDate=dateformat.format(calendar.getTime());
        String currentTime=timeformat.format(calendar.getTime());
        Intent intent=new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_TITLE,"Class Manager All Classes Export "+currentDate+" "+currentTime+".pdf");
        launchExportPdf.launch(intent);
    }
    /**
     * Same picker flow as the PDF export, with a spreadsheet type and name; launchExportExcel does
     * the writing.
     */
    private void ExportToExcel() {
        String currentDate=dateformat.format(calendar.getTime());
        String currentTime=timeformat.format(calendar.getTime());
        Intent intent=new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/vnd.ms-excel");
        intent.putExtra(Intent.EXTRA_TITLE,"Class Manager All Classes Export "+currentDate+" "+currentTime+".xls");
        launchExportExcel.launch(intent);
    }
    /**
     * Replaces this screen with the display activity, passing the premium state on as the "ads"
     * extra, "ads" or "a", and finishing this one.
     */
    private void refresh() {
        Intent intent1=new Intent(getApplicationContext(),display.class);
        if(premium){
            intent1.putExtra("ads","ads");
        }
        else {
            intent1.putExtra("ads","a");
        }
        startActivity(intent1);
        finish();
    }
    /**
     * Renders the header layout and every row of the current adapter, each at the list's width and
     * at its own natural height, and stacks them top to bottom into one ARGB_8888 bitmap.
     */
    public Bitmap getWholeListViewItemsToBitmap() {
        ListAdapter adapter= report.getAdapter();
        int itemscount=adapter.getCount();
        int allitemsheight=0;
        List<Bitmap> bmps=new ArrayList<Bitmap>();
        View tableLayout= findViewById(R.id.tableLayout2);
        // The header gets a background only for this capture and has it removed after its cache is
        // built, so the on-screen header stays unchanged.
        tableLayout.setBackground(ContextCompat.getDrawable(this,R.drawable.background_2));
        // The width is fixed to the list's width. The height is left unspecified, so the header
        // takes its natural height.
        int newtableLayoutWidthSpec = View.MeasureSpec.makeMeasureSpec(report.getWidth(), View.MeasureSpec.EXACTLY);
        int newtableLayoutHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tableLayout.measure(newtableLayoutWidthSpec,newtableLayoutHeightSpec);
        tableLayout.layout(0,0,tableLayout.getMeasuredWidth(), tableLayout.getMeasuredHeight());
        int tableLayoutHeight = tableLayout.getMeasuredHeight();
        // The header is measured and laid out at full list width before its drawing cache is
        // built, so the cached image matches the size used for stacking.
        tableLayout.setDrawingCacheEnabled(true);
        tableLayout.buildDrawingCache();
        Bitmap bitmap1= tableLayout.getDrawingCache();
        bmps.add(bitmap1);
        allitemsheight = allitemsheight + tableLayoutHeight;
        tableLayout.setBackground(null);
        for(int i=0; i< itemscount; i++){

            // Every row is built fresh through the adapter with no recycled view, so rows scrolled
            // off screen are rendered too.
            View childView = adapter.getView(i, null, report);
            // As with the header, each row measures to its own height.
            int listItemWidthSpec = View.MeasureSpec.makeMeasureSpec(report.getWidth(), View.MeasureSpec.EXACTLY);
            int listItemHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            childView.measure(listItemWidthSpec,listItemHeightSpec);
            childView.layout(0,0,childView.getMeasuredWidth(),childView.getMeasuredHeight());
            int listItemHeight = childView.getMeasuredHeight();
            childView.setDrawingCacheEnabled(true);
            childView.buildDrawingCache();
            Bitmap bitmap= childView.getDrawingCache();
            bmps.add(bitmap);
            allitemsheight = allitemsheight + listItemHeight;
        }
        // Height is the sum of the header and row heights; for example, an 80 px header and three
        // 120 px rows give 440 px.
        Bitmap bigbitmap = Bitmap.createBitmap(report.getMeasuredWidth(), allitemsheight, Bitmap.Config.ARGB_8888);
        Canvas bigcanvas = new Canvas(bigbitmap);
        Paint paint = new Paint();
        int iHeight = 0;
        // Each part is drawn below the previous one; in that example the rows land at y 80, 200
        // and 320.
        for(int i=0; i<bmps.size(); i++){
            Bitmap bmp = bmps.get(i);
            bigcanvas.drawBitmap(bmp, 0, iHeight, paint);
            iHeight+=bmp.getHeight();
            // Each cached bitmap is recycled once it has been copied, so only the combined bitmap
            // outlives this method.
            bmp.recycle();
        }
        // The header drops its recycled cache, so the next export builds a new one.
        tableLayout.destroyDrawingCache();
        return bigbitmap;
    }
    /**
     * Renders the full upcoming lists; linkid1 sets the count, so every parallel list must be at
     * least that long.
     */
    class customAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return linkid1.size();
        }

        /**
         * getItem and getItemId carry no data; the click handler and checkboxes work from the
         * position index alone.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call, and the recycled view is ignored.
            View dataview = layoutInflater.inflate( R.layout.dataformat, null);
            TextView datetext=dataview.findViewById(R.id.dateFormat);
            TextView timetext=dataview.findViewById(R.id.timeFormat);
            TextView teachertext=dataview.findViewById(R.id.teacherFormat);
            TextView subjecttext=dataview.findViewById(R.id.subjectFormat);
            TextView remarkstext=dataview.findViewById(R.id.remarksFormat);
            CheckBox classAttended=dataview.findViewById(R.id.checkBoxDataFormat);
            datetext.setText(date1.get(i));
            timetext.setText(time1.get(i));
            teachertext.setText(teacher1.get(i));
            subjecttext.setText(subject1.get(i));
            remarkstext.setText(remarks1.get(i));
            // Attendance 1 shows ticked, while 0 and any other value show unticked.
            if(attended1.get(i)==0){
                classAttended.setChecked(false);
            }
            else {
                if (attended1.get(i)==1){
                    classAttended.setChecked(true);
                }
                else {
                    classAttended.setChecked(false);
                }
            }
            // If the text fails to parse, dated and timed keep the previous row's values, so the
            // colours below follow that earlier row.
            try {
                dated=dateformat.parse(datetext.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                timed=timeformat.parse(timetext.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A date of today turns green; on today, a time equal to now is green and an earlier
            // time is red. An earlier date turns both red, and a later date stays uncoloured.
            if(dated.compareTo(currentdate)==0){
                datetext.setBackgroundColor(Color.GREEN);
                if(timed.compareTo(currenttime)==0){
                    timetext.setBackgroundColor(Color.GREEN);
                }
                if(timed.compareTo(currenttime)<0){
                    timetext.setBackgroundColor(Color.RED);
                }
            }
            if(dated.compareTo(currentdate)<0){
                datetext.setBackgroundColor(Color.RED);
                timetext.setBackgroundColor(Color.RED);
            }
            // The listener is attached after setChecked, so setting the initial state writes
            // nothing to the database.
            classAttended.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b){
                        ContentValues contentValues=new ContentValues();
                        contentValues.put("classAttended",1);
                        // Writes by row id rather than position, then mirrors the value into
                        // attended1 so a rebuilt row shows the new state.
                        onlineclass.update("onlineclass",contentValues,"id = ?", new String[] {String.valueOf(id1.get(i))});
                        attended1.set(i,1);
                    }
                    else {
                        ContentValues contentValues=new ContentValues();
                        contentValues.put("classAttended",0);
                        onlineclass.update("onlineclass",contentValues,"id = ?", new String[] {String.valueOf(id1.get(i))});
                        attended1.set(i,0);
                    }
                }
            });
            return dataview;
        }
    }
    /**
     * Renders the search lists with the same layout, colours and attendance rules as
     * customAdapter, counting off linkid1S.
     */
    class searchadapter extends BaseAdapter{
        @Override
        public int getCount() {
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            View dataview = layoutInflater.inflate( R.layout.dataformat, null);
            TextView datetext=dataview.findViewById(R.id.dateFormat);
            TextView timetext=dataview.findViewById(R.id.timeFormat);
            TextView teachertext=dataview.findViewById(R.id.teacherFormat);
            TextView subjecttext=dataview.findViewById(R.id.subjectFormat);
            TextView remarkstext=dataview.findViewById(R.id.remarksFormat);
            CheckBox classAttended=dataview.findViewById(R.id.checkBoxDataFormat);
            datetext.setText(date1S.get(i));
            timetext.setText(time1S.get(i));
            teachertext.setText(teacher1S.get(i));
            subjecttext.setText(subject1S.get(i));
            remarkstext.setText(remarks1S.get(i));
            if(attended1S.get(i)==0){
                classAttended.setChecked(false);
            }
            else {
                if (attended1S.get(i)==1){
                    classAttended.setChecked(true);
                }
                else {
                    classAttended.setChecked(false);
                }
            }
            try {
                dated=dateformat.parse(datetext.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                timed=timeformat.parse(timetext.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(dated.compareTo(currentdate)==0){
                datetext.setBackgroundColor(Color.GREEN);
                if(timed.compareTo(currenttime)==0){
                    timetext.setBackgroundColor(Color.GREEN);
                }
                if(timed.compareTo(currenttime)<0){
                    timetext.setBackgroundColor(Color.RED);
                }
            }
            if(dated.compareTo(currentdate)<0){
                datetext.setBackgroundColor(Color.RED);
                timetext.setBackgroundColor(Color.RED);
            }
            classAttended.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b){
                        ContentValues contentValues=new ContentValues();
                        contentValues.put("classAttended",1);
                        // The full lists' entry for the same id is updated with the search copy,
                        // so a changed search shows the new state.
                        onlineclass.update("onlineclass",contentValues,"id = ?", new String[] {String.valueOf(id1S.get(i))});
                        attended1S.set(i,1);
                        // Finds the full-list position by id; for example, with id1 [4, 7, 9] and
                        // id1S [7], attended1 index 1 is updated.
                        attended1.set(id1.indexOf(id1S.get(i)),1);
                    }
                    else {
                        ContentValues contentValues=new ContentValues();
                        contentValues.put("classAttended",0);
                        onlineclass.update("onlineclass",contentValues,"id = ?", new String[] {String.valueOf(id1S.get(i))});
                        attended1S.set(i,0);
                        attended1.set(id1.indexOf(id1S.get(i)),0);
                    }
                }
            });
            return dataview;
        }
    }
}
