/*
 * Lets the user edit one stored online-class record. onCreate takes the record id from the
 * launching intent, opens the "onlineclass" database, queries that row, caches its column indexes
 * and fills the form through search(). save() reads the form back, checks the required fields,
 * overwrites the row by id and sends a broadcast to myreceiver. date() and time() open picker
 * dialogs that write formatted text into their fields. The cursor and database stay open as fields
 * for the life of the activity and are closed in onDestroy.
 */
package com.valralia.onlineclassmanager;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class ActivityEdit extends AppCompatActivity {
    /**
     * Cursor over the row for id, opened in onCreate and read by search(); the int fields below
     * are its column indexes.
     */
    Cursor c;
    EditText date;
    int dateindex;
    int idindex;
    EditText linkid;
    int linkidindex;
    EditText linkpassword;
    int linkpasswordindex;
    SQLiteDatabase onlineclass;
    EditText remarks;
    int remarksindex;
    String sRemarks;
    String sdate;
    String slinkid;
    String slinkpassword;
    String ssubject;
    String steacher;
    String stime;
    EditText subject;
    int subjectindex;
    EditText teacher;
    int teachersindex;
    EditText time;
    int timeindex;
    /**
     * -1 marks that no record was passed; save() refuses to update while it holds.
     */
    int id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit2);
        // Falls back to -1 when the launching intent carries no "id" extra.
        this.id = getIntent().getIntExtra("id", -1);
        this.date = findViewById(R.id.date);
        this.time = findViewById(R.id.time);
        this.teacher = findViewById(R.id.teacher);
        this.subject = findViewById(R.id.subject);
        this.linkid = findViewById(R.id.id);
        this.linkpassword = findViewById(R.id.password);
        this.remarks = findViewById(R.id.remarks);
        this.onlineclass = openOrCreateDatabase("onlineclass", MODE_PRIVATE, null);
        this.c = this.onlineclass.rawQuery("select * from onlineclass where id = " + this.id, null);
        // Indexes are looked up by name once and reused by search(); getColumnIndex returns -1 for
        // a column the table lacks.
        this.dateindex = this.c.getColumnIndex("date");
        this.timeindex = this.c.getColumnIndex("time");
        this.teachersindex = this.c.getColumnIndex("teacher");
        this.subjectindex = this.c.getColumnIndex("subject");
        this.linkidindex = this.c.getColumnIndex("linkid");
        this.linkpasswordindex = this.c.getColumnIndex("linkpassword");
        this.remarksindex = this.c.getColumnIndex("remarks");
        this.c.moveToFirst();
        search();
        // The result is unused; a missing "ads" extra is only logged.
        try {
            getIntent().getExtras().getString("ads").equals("ads");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loaded row and the database are released with the screen.
        this.c.close();
        this.onlineclass.close();
    }

    public void save(View view) {
        // Checked first, before any dialog is shown or any field is read.
        if (this.id == -1) {
            Toast.makeText(getApplicationContext(), "Please select any record.", Toast.LENGTH_LONG).show();
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Deleting");
        progressDialog.setMessage("Deleting ....");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Values are read at save time, so edits made after search() filled the form are included.
        this.sdate = this.date.getText().toString();
        this.stime = this.time.getText().toString();
        this.steacher = this.teacher.getText().toString();
        this.ssubject = this.subject.getText().toString();
        this.slinkid = this.linkid.getText().toString();
        this.slinkpassword = this.linkpassword.getText().toString();
        this.sRemarks = this.remarks.getText().toString();
        // Only date, time and link id are required; teacher, subject, password and remarks may be
        // saved as empty strings. The dialog is not cancelable, so it must be dismissed before
        // this early return.
        if (this.sdate.equals("") || this.stime.equals("") || this.slinkid.equals("")) {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Date , time and link id cannot be left empty.", Toast.LENGTH_LONG).show();
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", this.sdate);
        contentValues.put("time", this.stime);
        contentValues.put("teacher", this.steacher);
        contentValues.put("subject", this.ssubject);
        contentValues.put("linkid", this.slinkid);
        contentValues.put("linkpassword", this.slinkpassword);
        contentValues.put("remarks", this.sRemarks);
        // The id is passed as a bound argument, and all seven columns are overwritten, including
        // unchanged ones.
        this.onlineclass.update("onlineclass", contentValues, "id = ?", new String[]{String.valueOf(this.id)});
        // setClass makes the intent explicit, so it is delivered to myreceiver even though an
        // action string is also set.
        Intent intent = new Intent("com.valralia.onlineclassmanager.BROADCAST");
        intent.setClass(getApplicationContext(), myreceiver.class);
        sendBroadcast(intent);
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), "Record modified successfully", Toast.LENGTH_LONG).show();
    }

    public void exit(View view) {
        // Closes the screen without saving; unsaved edits are lost.
        finish();
    }

    public void search() {
        // Without a passed id no row is found: the form stays empty and save() refuses.
        if (!this.c.moveToFirst()) {
            return;
        }
        // Reads the row the cursor was moved to above, using the indexes cached in onCreate.
        this.date.setText(this.c.getString(this.dateindex));
        this.time.setText(this.c.getString(this.timeindex));
        this.teacher.setText(this.c.getString(this.teachersindex));
        this.subject.setText(this.c.getString(this.subjectindex));
        this.linkid.setText(this.c.getString(this.linkidindex));
        this.linkpassword.setText(this.c.getString(this.linkpasswordindex));
        this.remarks.setText(this.c.getString(this.remarksindex));
        // The fields are enabled only after a row has been loaded.
        this.date.setEnabled(true);
        this.time.setEnabled(true);
        this.teacher.setEnabled(true);
        this.subject.setEnabled(true);
        this.linkid.setEnabled(true);
        this.linkpassword.setEnabled(true);
        this.remarks.setEnabled(true);
    }

    public void date(View view) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                // DatePicker months run 0 to 11, hence +1; picking 5 March 2024 gives "5/3/2024",
                // with no zero padding, unlike time().
                ActivityEdit.this.date.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
            }
        }, year, month, day).show();
    }

    public void time(View view) {
        Calendar instance = Calendar.getInstance();
        // The dialog below uses a 24-hour clock.
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int minute = instance.get(Calendar.MINUTE);
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String hourText;
                String minuteText;
                // Pads hour and minute to two digits, so 9 and 5 give "09:05" while 14 and 30 give
                // "14:30".
                if (selectedHour < 10) {
                    hourText = "0" + selectedHour;
                } else {
                    hourText = "" + selectedHour;
                }
                if (selectedMinute < 10) {
                    minuteText = "0" + selectedMinute;
                } else {
                    minuteText = "" + selectedMinute;
                }
                ActivityEdit.this.time.setText(hourText + ":" + minuteText);
            }
        }, hour, minute, true).show();
    }
}
