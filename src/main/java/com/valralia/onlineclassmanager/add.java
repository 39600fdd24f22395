/*
 * Form screen for entering one class: the user fills in date, time, teacher, subject, link id,
 * link password and remarks, partly through date and time pickers, and save inserts them as a new
 * row of the "onlineclass" table. The database handle is opened in onCreate and closed in
 * onDestroy, so save works only between the two. The pickers write the date as day/month/year and
 * the time as zero-padded 24-hour hours and minutes, the shapes the reminder service later parses.
 * After a successful insert the fields are cleared and a broadcast is sent to myreceiver.
 */
package com.valralia.onlineclassmanager;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

/**
 * The part of the app where the users can add the class details
 * */

public class add extends AppCompatActivity {

    /**
     * Input fields from the layout; linkid and linkpassword are bound to the views with ids id and
     * password.
     */
    EditText date, time, teacher, subject, linkid, linkpassword, remarks;
    SQLiteDatabase onlineclass;
    /**
     * Text read from the fields at the start of each save; every call overwrites them, so nothing
     * carries over between records.
     */
    String  sdate, stime, steacher, ssubject, slinkid, slinkpassword, sRemarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        //reference to views from the layout
        date = findViewById(R.id.date);
        time = findViewById(R.id.time);
        teacher = findViewById(R.id.teacher);
        subject = findViewById(R.id.subject);
        linkid = findViewById(R.id.id);
        linkpassword = findViewById(R.id.password);
        remarks =  findViewById(R.id.remarks);

        //create the database
        onlineclass = openOrCreateDatabase("onlineclass", MODE_PRIVATE, null);

        //check if activity is called from ads or add button
        try {
            // When the intent has no extras, getExtras returns null and this line throws, as it
            // does when the "ads" string is absent; the catch only prints the exception, so the
            // screen opens the same way either way.
            String activity = getIntent().getExtras().getString("ads");
            if (activity.equals("ads"))
            {   }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //close the database opened in onCreate
        onlineclass.close();
    }

    public void exit(View view) {
        finish();
    }

    /**
     * Reads all seven fields; only date, time and link id must be non-empty, and the other four
     * may be stored as empty strings. A field holding only spaces counts as filled, since the
     * check compares with "" exactly.
     */
    public void save(View view) {

        //getting the values from the respective views
        sdate= date.getText().toString();
        stime= time.getText().toString();
        steacher= teacher.getText().toString();
        ssubject= subject.getText().toString();
        slinkid= linkid.getText().toString();
        slinkpassword= linkpassword.getText().toString();
        sRemarks=remarks.getText().toString();

        //check if date, time and linkid are empty
        if (!(sdate.equals("")) && !(stime.equals("")) && !(slinkid.equals("")) ){
            ProgressDialog progressDialog=new ProgressDialog(add.this);
            progressDialog.setTitle("Deleting");
            progressDialog.setMessage("Deleting ....");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be dismissed by the user and is closed below once the insert and
            // broadcast are done, all within this same call.
            progressDialog.show();

            //adding values to the newly created row in database
            ContentValues contentValues= new ContentValues();
            contentValues.put("date", sdate);
            contentValues.put("time", stime);
            contentValues.put("teacher", steacher);
            contentValues.put("subject", ssubject);
            contentValues.put("linkid", slinkid);
            contentValues.put("linkpassword", slinkpassword);
            contentValues.put("remarks", sRemarks);
            // Columns not put here take their table defaults; with the table made by the splash
            // screen, id is assigned automatically and classAttended starts at 0.
            onlineclass.insert("onlineclass", null, contentValues);

            //clearing the views
            date.setText("");
            time.setText("");
            teacher.setText("");
            subject.setText("");
            linkid.setText("");
            linkpassword.setText("");
            remarks.setText("");

            // The broadcast is explicit: setClass targets myreceiver directly, so only that
            // receiver gets it, with the action string attached.
            Intent intent = new Intent("com.valralia.onlineclassmanager.BROADCAST");
            intent.setClass(getApplicationContext(), myreceiver.class);
            sendBroadcast(intent);
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Record added successfully", Toast.LENGTH_SHORT).show();

        }else {
            // Nothing is written and the fields keep their text, so the user can complete them and
            // save again.
            Toast.makeText(getApplicationContext(), "Date , time and link id cannot be left empty.", Toast.LENGTH_LONG).show();
        }
    }

    //Opens the date picker to select date from it
    public void date(View view) {
        // The date picker opens on today's date.
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {

                // DatePicker months run from 0, hence the +1; no zero padding is added, so the
                // fifth day of the third month becomes "5/3/" followed by the year.
                date.setText(selectedday+"/"+(selectedmonth+1)+"/"+selectedyear);
            }
        }, mYear, mMonth, mDay);
        mDatePicker.show();
    }

    //Opens the time picker to select time from it
    public void time(View view) {
        Calendar calendar = Calendar.getInstance();
        // The time picker opens at the current time, in 24-hour mode as set by the last
        // constructor argument.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(add.this,new TimePickerDialog.OnTimeSetListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteofday) {

                // Pads single digits so the text is always two-digit hours and minutes, e.g. 9
                // hours 5 minutes becomes "09:05" rather than "9:5".
                String Hour = (hourOfDay < 10) ? ("0"+hourOfDay) : ""+hourOfDay;
                String Min = (minuteofday < 10) ? ("0"+minuteofday) : ""+minuteofday;

                time.setText(Hour +":"+Min);
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }
}
