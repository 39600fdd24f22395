/*
 * Lists the rows of the onlineclass SQLite table in a spinner, loads the chosen row into editable
 * fields, and writes changes back or deletes that row. The spinner only records a position;
 * search() copies the row at that position from the shared cursor c into the fields, stores its id
 * and sets selected, which save() and delete() require before they touch the database. After an
 * update or delete, the cursor is re-queried, the spinner labels are rebuilt and a broadcast is
 * sent to myreceiver. The spinner position lines up with the cursor row because both come from the
 * same query in the same order.
 */
package com.valralia.onlineclassmanager;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class edit extends AppCompatActivity
{
	EditText date, time, teacher, subject, linkid, linkpassword, remarks;
	SQLiteDatabase onlineclass;
	Cursor c;
	/**
	 * Column indices are looked up once, on the first query. They stay valid for the later
	 * re-queries because each one is the same select on the same table.
	 */
	int dateindex, timeindex, teachersindex, subjectindex,linkidindex, linkpasswordindex, remarksindex, idindex;
	/**
	 * Database id of the row loaded by search(). save() and delete() use it to target that row,
	 * and it is reset to 0 after a delete.
	 */
	int id;
	/**
	 * True only between a successful search() and a delete. It gates both save() and delete().
	 */
	Boolean selected;
	String sdate, stime, steacher, ssubject, slinkid, slinkpassword, sRemarks;
	ArrayList<String> spinnerarray;
	Spinner searchbox;
	ArrayAdapter<String> aArrayAdapter;
	/**
	 * Spinner position, reused as a cursor row position in search(). Position 2, for example,
	 * loads the third row the query returned.
	 */
	int spinneritemno;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);

		date = findViewById(R.id.date);
		time = findViewById(R.id.time);
		teacher = findViewById(R.id.teacher);
		subject = findViewById(R.id.subject);
		linkid = findViewById(R.id.id);
		linkpassword = findViewById(R.id.password);
		remarks = findViewById(R.id.remarks);

		searchbox = findViewById(R.id.searchspinner);

		onlineclass=openOrCreateDatabase("onlineclass",MODE_PRIVATE,null);
		// Kept open for the life of the screen, because search() reads rows from it on demand.
		c = onlineclass.rawQuery("select * from onlineclass", null);
		dateindex = c.getColumnIndex("date");
		timeindex = c.getColumnIndex("time");
		teachersindex = c.getColumnIndex("teacher");
		subjectindex = c.getColumnIndex("subject");
		linkidindex = c.getColumnIndex("linkid");
		linkpasswordindex = c.getColumnIndex("linkpassword");
		remarksindex = c.getColumnIndex("remarks");

		spinnerarray = new ArrayList<String>();

		selected = false;


		// On an empty table the cursor is already after the last row, so no labels are added and
		// search() does nothing. Each label reads "date - time - subject".
		c.moveToFirst();
		while (!c.isAfterLast())
		{
			spinnerarray.add(c.getString(dateindex) + " - " + c.getString(timeindex) + " - " + c.getString(subjectindex));
			c.moveToNext();
		}

		aArrayAdapter = new ArrayAdapter<>(this,R.layout.spinner_list,spinnerarray);
		aArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		searchbox.setAdapter(aArrayAdapter);

		// Selecting an item only records its position. The fields are filled later, when search()
		// is called.
		searchbox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				spinneritemno = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		// If the intent has no extras or no "ads" key, the lookup throws, and the catch lets
		// onCreate finish normally.
		try
		{
			String s = getIntent().getExtras().getString("ads");
			if (s.equals("ads"))
			{

			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the field contents back to the row loaded by search(), then refreshes the spinner and
	 * notifies myreceiver. Without a prior search it only shows a prompt.
	 */
	public void save(View view)
	{
		if(selected)
		{
			ProgressDialog pd = new ProgressDialog(this);
			pd.setTitle("Deleting");
			pd.setMessage("Deleting ....");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();

			sdate = date.getText().toString();
			stime = time.getText().toString();
			steacher = teacher.getText().toString();
			ssubject = subject.getText().toString();
			slinkid = linkid.getText().toString();
			slinkpassword = linkpassword.getText().toString();
			sRemarks = remarks.getText().toString();

			// Date, time and link id must be non-empty. Teacher, subject, password and remarks may
			// be blank.
			if (!sdate.equals("") && !stime.equals("") && !slinkid.equals(""))
			{
				ContentValues cv = new ContentValues();
				cv.put("date", sdate);
				cv.put("time", stime);
				cv.put("teacher", steacher);
				cv.put("subject", ssubject);
				cv.put("linkid", slinkid);
				cv.put("linkpassword", slinkpassword);
				cv.put("remarks", sRemarks);
				// The id is passed as a bound argument, so only the row loaded by search()
				// changes.
				onlineclass.update("onlineclass", cv, "id = ?", new String[]{String.valueOf(id)});

				// Re-query so both the spinner labels and the cursor that search reads reflect the
				// updated row. The previous cursor is closed first.
				c.close();
				c = onlineclass.rawQuery("select * from onlineclass", null);

				c.moveToFirst();
				spinnerarray.clear();
				while (!c.isAfterLast())
				{
					spinnerarray.add(c.getString(dateindex) + " - " + c.getString(timeindex) + " - " + c.getString(subjectindex));
					c.moveToNext();
				}

				aArrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_list, spinnerarray);
				aArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				searchbox.setAdapter(aArrayAdapter);
				// An update does not change the row count, so the old position still points at the
				// same entry in the rebuilt list.
				searchbox.setSelection(spinneritemno);

				// setClass makes the broadcast explicit, so it is delivered to myreceiver.
				Intent i = new Intent("com.valralia.onlineclassmanager.BROADCAST");
				i.setClass(getApplicationContext(), myreceiver.class);
				sendBroadcast(i);

				pd.dismiss();
				Toast.makeText(getApplicationContext(), "Record modified successfully",Toast.LENGTH_LONG).show();
			}
			else
			{
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "Date , time and link id cannot be left empty.",Toast.LENGTH_LONG).show();
			}
		}
		else
			Toast.makeText(getApplicationContext(), "Please select any record.",Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks for confirmation, then removes the loaded row by id, clears the fields and cached
	 * strings, rebuilds the spinner from a fresh query and notifies myreceiver.
	 */
	public void delete(View view)
	{
		if(selected)
		{
			AlertDialog.Builder ask = new AlertDialog.Builder(this)
					.setTitle("Are you sure ?")
					.setMessage("Are you sure to delete the selected record ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							ProgressDialog pd = new ProgressDialog(edit.this);
							pd.setTitle("Deleting");
							pd.setMessage("Deleting ....");
							pd.setCancelable(false);
							pd.setCanceledOnTouchOutside(false);
							pd.show();


							// The id is an int, so concatenating it yields a plain numeric
							// condition.
							onlineclass.execSQL("delete from onlineclass where id = " + id + "");
							date.setText("");
							time.setText("");
							teacher.setText("");
							subject.setText("");
							linkid.setText("");
							linkpassword.setText("");
							remarks.setText("");
							sdate = "";
							stime = "";
							steacher = "";
							ssubject = "";
							slinkid = "";
							slinkpassword = "";
							sRemarks = "";

							spinnerarray.clear();

							c.close();
							c = onlineclass.rawQuery("select * from onlineclass", null);
							c.moveToFirst();
							while (!c.isAfterLast())
							{
								spinnerarray.add(c.getString(dateindex) + " - " + c.getString(timeindex) + " - " + c.getString(subjectindex));
								c.moveToNext();
							}
							aArrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_list, spinnerarray);
							aArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							searchbox.setAdapter(aArrayAdapter);

							// Clearing selected and disabling the fields blocks save() and another
							// delete() until search() loads a row again.
							selected = false;
							id = 0;
							date.setEnabled(false);
							time.setEnabled(false);
							teacher.setEnabled(false);
							subject.setEnabled(false);
							linkid.setEnabled(false);
							linkpassword.setEnabled(false);
							remarks.setEnabled(false);

							Intent i = new Intent("com.valralia.onlineclassmanager.BROADCAST");
							i.setClass(getApplicationContext(), myreceiver.class);
							sendBroadcast(i);

							pd.dismiss();
							Toast.makeText(getApplicationContext(), "Record deleted successfully",Toast.LENGTH_LONG).show();
						}
					})
					.setNegativeButton("No", null);
			// The "No" button has no listener, so it only closes the dialog.
			ask.show();
		}
		else
			Toast.makeText(getApplicationContext(), "Please select any record to delete",Toast.LENGTH_LONG).show();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The cursor that search reads and the database are released with the screen.
		c.close();
		onlineclass.close();
	}

	public void exit(View view)
	{
		// Closing the screen triggers onDestroy, which releases the cursor and the database.
		finish();
	}

	public void search(View view)
	{
		// Does nothing when the table has no rows, leaving selected and id unchanged.
		if (spinnerarray.size() > 0)
		{
			searchbox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					spinneritemno = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{

				}
			});

			// This works because spinnerarray was built from this cursor in row order.
			c.moveToPosition(spinneritemno);
			date.setText(c.getString(dateindex));
			time.setText(c.getString(timeindex));
			teacher.setText(c.getString(teachersindex));
			subject.setText(c.getString(subjectindex));
			linkid.setText(c.getString(linkidindex));
			linkpassword.setText(c.getString(linkpasswordindex));
			remarks.setText(c.getString(remarksindex));

			// The id column index is looked up here, on the cursor that is current at the time of
			// the search.
			idindex = c.getColumnIndex("id");
			id = c.getInt(idindex);

			// The fields are editable only while a row is loaded. delete() disables them again.
			date.setEnabled(true);
			time.setEnabled(true);
			teacher.setEnabled(true);
			subject.setEnabled(true);
			linkid.setEnabled(true);
			linkpassword.setEnabled(true);
			remarks.setEnabled(true);

			selected = true;
		}
	}

	public void date(View view)
	{
		// The picker opens on today's date.
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);

		DatePickerDialog dp = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
			{
				// DatePicker months are zero-based, so a month value of 0 is written as 1. The
				// text is stored as day/month/year without padding.
				date.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
			}
		}, year, month, day);
		dp.show();
	}

	public void time(View view)
	{
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		TimePickerDialog tp = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
		{
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				String hour, min;
				// Pads both parts to two digits, so hourOfDay 9 and minute 5 become "09:05", while
				// 14 and 30 stay "14:30".
				if (hourOfDay < 10)
					hour = "0" + hourOfDay;
				else
					hour = "" + hourOfDay;

				if (minute < 10)
					min = "0" + minute;
				else
					min = "" + minute;
				time.setText(hour + ":" + min);
			}
		}, hour, min, true);
		tp.show();
	}
}
