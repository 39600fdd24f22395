/*
 * Foreground service that reminds the user of upcoming classes. onCreate marks the service as
 * running in shared preferences and reads which reminder offsets (30, 15, 5 and 0 minutes) are
 * switched on. Each start command then goes foreground, copies every class row from the
 * "onlineclass" table into parallel lists, and starts a timer that compares each row's date and
 * time with the clock every 20 seconds, posting a high-importance notification on a match. The
 * lists, formatters and current-time fields are shared between the start command and the timer
 * thread, and both lock the service object while using them. onDestroy stops the timer and sets
 * the running flag back to false.
 */
package com.valralia.onlineclassmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/*
background service to deliver notifications based on the conditions set by the user
*/

public class backgroundService extends Service {

    /**
     * Settings file also written in onDestroy; it holds the running flag and the reminder
     * switches.
     */
    private SharedPreferences preferences;
    /**
     * Reminder switches loaded once in onCreate, which runs before any start command; a changed
     * setting is seen only after the service is created again.
     */
    Boolean thirtymin, fifteenmin, fivemin, zeroMin;
    /**
     * Vibration pattern for reminders: wait 100 ms, then vibrate for 100 ms.
     */
    long [] vibrate=new long[]{100, 100};

    private SQLiteDatabase onlineclass;
    private Cursor c;
    /**
     * Column positions looked up by name in the query result, so they do not depend on the column
     * order of the table.
     */
    private int dateindex, timeindex, linkidindex, teacherindex, subjectindex, linkpasswordindex;
    private Calendar calendar;
    private SimpleDateFormat dateformat, timeformat;
    private Date currentdate, currenttime;
    private String scurrentdate;
    /**
     * Parallel lists: index i in each list belongs to the same row, in cursor order, and that
     * index also serves as the notification id for the row.
     */
    private ArrayList<String> date1, time1, subject1, teacher1, linkid1, linkpassword1;
    /**
     * The one active timer, kept so a later start command or onDestroy can cancel it.
     */
    private Timer timer;

    public backgroundService() { }

    // Synchronized with the timer's check, so a new start command never refills the lists or
    // replaces the formatters while a check reads them.
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

        // Goes foreground with the running notification under id 21212 before any database work;
        // class reminders use row indexes as their ids.
        startForeground(21212, giveRunningNotification());

        //getting the current time
        calendar=Calendar.getInstance();
        // dd/MM/yyyy matches the day/month/year text stored by the add screen, and parsing also
        // accepts unpadded day and month such as "5/3"; HH:mm matches its zero-padded 24-hour
        // time.
        dateformat=new SimpleDateFormat("dd/MM/yyyy");
        timeformat=new SimpleDateFormat("HH:mm");
        try {
            // Formatting and then parsing drops the date and the seconds, so currenttime holds
            // only hours and minutes on the formatter's base day, the same day every parsed HH:mm
            // string gets.
            currenttime=timeformat.parse(timeformat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        scurrentdate=dateformat.format(calendar.getTime());
        try {
            // The same round trip through the date format drops the time of day, so currentdate
            // compares equal to any stored date of the same day.
            currentdate=dateformat.parse(scurrentdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Arraylists to store values fetched from database
        date1=new ArrayList<>();
        time1=new ArrayList<>();
        teacher1=new ArrayList<>();
        subject1=new ArrayList<>();
        linkid1=new ArrayList<>();
        linkpassword1=new ArrayList<>();

        onlineclass = openOrCreateDatabase("onlineclass", MODE_PRIVATE, null);
        // All rows are read once per start command; a class saved later is not checked until the
        // service receives another start command.
        c=onlineclass.rawQuery("select * from onlineclass",null);
        dateindex=c.getColumnIndex("date");
        timeindex=c.getColumnIndex("time");
        teacherindex=c.getColumnIndex("teacher");
        subjectindex=c.getColumnIndex("subject");
        linkidindex=c.getColumnIndex("linkid");
        linkpasswordindex=c.getColumnIndex("linkpassword");

        // On an empty table moveToFirst finds no row and isAfterLast is already true, so the lists
        // stay empty and the timer checks nothing.
        c.moveToFirst();

        while (!c.isAfterLast())
        {
            //adding values from database to the Arraylists
            date1.add(c.getString(dateindex));
            time1.add(c.getString(timeindex));
            teacher1.add(c.getString(teacherindex));
            subject1.add(c.getString(subjectindex));
            linkid1.add(c.getString(linkidindex));
            linkpassword1.add(c.getString(linkpasswordindex));

            c.moveToNext();
        }
        // The rows are in the lists now, so the cursor and this start's database handle are
        // released.
        c.close();
        onlineclass.close();

        //timer thread to check for notifications every 20 seconds
        // The timer of an earlier start command is stopped, so only one checks at a time.
        if (timer != null)
        {
            timer.cancel();
        }
        timer = new Timer();
        // Interval in milliseconds; the first check runs at once because the initial delay passed
        // below is 0.
        int mInterval = 20000;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (backgroundService.this) {
                    Log.i("WORKING123","WORKING");
                    // Walks the rows from the last index down to 0; linkid1 gives the count, and
                    // all six lists are filled together, so they have the same size.
                    for (int i=(linkid1.size()-1);i>-1;i--)
                    {
                        try {
                            // The clock is read again for every row, so a check that crosses a
                            // minute boundary compares later rows with the newer minute.
                            calendar=Calendar.getInstance();
                            try {
                                currenttime=timeformat.parse(timeformat.format(calendar.getTime()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            scurrentdate=dateformat.format(calendar.getTime());
                            try {
                                currentdate=dateformat.parse(scurrentdate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // A row whose date or time text does not parse throws ParseException,
                            // which the outer catch prints before the loop moves on, so one bad
                            // row does not stop checks of the others.
                            Date date=dateformat.parse(date1.get(i));
                            Date time=timeformat.parse(time1.get(i));

                            // Both values sit on the same base day, so diff is the clock-time gap
                            // in milliseconds, positive while the class is still ahead; e.g. class
                            // at 10:30 with the clock at 10:00 gives 1,800,000.
                            long diff=time.getTime()-currenttime.getTime();

                            //checking if fetched date is the current date
                            if (date.compareTo(currentdate)==0)
                            {
                                if (zeroMin) {
                                    // Both values hold whole minutes, so this matches for the
                                    // whole starting minute of the class, about three checks at
                                    // the 20-second interval; reposting under the same id with
                                    // setOnlyAlertOnce keeps it from sounding again while still
                                    // shown.
                                    if (time.compareTo(currenttime) == 0) {
                                        displaynotification(subject1.get(i), i);
                                    }
                                }

                                //getting the difference in minutes from current time and time fetched from the database
                                long diffinminutes = 0;
                                boolean timeError=false;
                                try {
                                    // toMinutes truncates toward zero: 1,800,000 ms gives 30, and
                                    // a class already past gives a negative value that matches
                                    // none of the windows below.
                                    diffinminutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                                } catch (Exception e) {
                                   timeError=true;
                                    e.printStackTrace();
                                }

                                //checking 30 , 15 , 5 minutes difference if time error not occurred
                                if (!timeError) {
                                    if (thirtymin) {
                                        // Both bounds are exclusive, so only a gap of exactly 30
                                        // whole minutes passes; the 15 and 5 minute checks below
                                        // work the same way.
                                        if (diffinminutes > 29 && diffinminutes < 31){
                                            displaynotification(subject1.get(i), i);
                                        }

                                    }
                                    if (fifteenmin) {
                                        if (diffinminutes > 14 && diffinminutes < 16) {
                                            displaynotification(subject1.get(i), i);
                                        }

                                    }

                                    if (fivemin) {
                                        if (diffinminutes > 4 && diffinminutes < 6) {
                                            displaynotification(subject1.get(i), i);
                                        }
                                    }
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, 0, mInterval);
        //returns to the system and restarts the service if it gets killed
        return START_STICKY;
    }

    //method used to display a notification for the user
    private void displaynotification(String subject, int i) {
        // The channel is created before each reminder; creating a channel whose id already exists
        // leaves its settings unchanged, so repeated calls do not reset the user's choices.
        createClassNotificationChannel();

        Notification notification1;

        //Notification Intent
        Intent notificationIntent = new Intent(this, mainActivity.class);
        // Tapping a reminder opens mainActivity; FLAG_IMMUTABLE fixes the pending intent's
        // contents, and newer Android versions require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        //notification channel and notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //setting the notification sound
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // Falls back through the alarm sound, a valid ringtone, then the system default
            // ringtone, alarm and notification URIs, stopping at the first that is not null; only
            // when every one is null is the notification built without a sound.
            if (sound == null)
            {
                sound = RingtoneManager.getValidRingtoneUri(this);
                if (sound == null)
                {
                    sound = Settings.System.DEFAULT_RINGTONE_URI;
                    if (sound == null)
                    {
                        sound = Settings.System.DEFAULT_ALARM_ALERT_URI;
                        if (sound == null)
                        {
                            sound = Settings.System.DEFAULT_NOTIFICATION_URI;
                        }
                    }
                }
            }

            if (sound == null) {
                notification1 = new NotificationCompat.Builder(this, "ClassManagerForegroundServiceClassChannel")
                        .setContentTitle("Join your " + subject + " class now")
                        .setContentText("Hey ! Please join your " + subject + " class now.")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .setVibrate(vibrate)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .build();
            }else {
                notification1 = new NotificationCompat.Builder(this, "ClassManagerForegroundServiceClassChannel")
                        .setContentTitle("Join your " + subject + " class now")
                        .setContentText("Hey ! Please join your " + subject + " class now.")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setSound(sound)
                        .setContentIntent(pendingIntent)
                        .setVibrate(vibrate)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .build();
            }
        }else {

            //setting the notification sound
            Uri sound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + "raw" + "/" + "sound");

            // Before Android O there are no channels, so the builder takes no channel id, and the
            // sound comes from a raw resource named sound in this package.
            notification1 = new NotificationCompat.Builder(this)
                    .setContentTitle("Join Your " + subject + " Class Now")
                    .setContentText("Hey ! Please join your " + subject + " class now.")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setSound(sound)
                    .setVibrate(vibrate)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .build();
        }

        final NotificationManager notificationManager1 =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The row index is the notification id, so each class keeps its own slot, and a later
        // reminder for the same row replaces the one already shown.
        notificationManager1.notify(i, notification1);

    }

    /**
     * Channel for class reminders; high importance lets them show as heads-up alerts, unlike the
     * low-importance channel of the running notification.
     */
    private void createClassNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            android.app.NotificationChannel notificationChannel = new android.app.NotificationChannel(
                    "ClassManagerForegroundServiceClassChannel",
                    "Class Manager Foreground Notification Channel",
                    importance
            );
            android.app.NotificationManager notificationManager = getSystemService(android.app.NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    //create the channel for the foreground service notification
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance keeps the ongoing running notification silent.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(
                    "ClassManagerForegroundServiceChannel",
                    "Foreground Service Channel",
                    importance
            );

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no component can bind, so the service runs only through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getApplicationContext().getSharedPreferences("ZoomOnlineClassManagerSettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("running", true);
        // commit writes synchronously, so the running flag is stored before onCreate returns.
        editor.commit();
        // Each switch defaults to false when never saved, so no reminder fires until the user
        // turns one on.
        thirtymin = preferences.getBoolean("30min", false);
        fifteenmin = preferences.getBoolean("15min", false);
        fivemin = preferences.getBoolean("5min", false);
        zeroMin = preferences.getBoolean("0min", false);
    }

    /**
     * Builds the ongoing notification needed for foreground mode; on Android O and later it needs
     * its channel, so the channel is created first.
     */
    public Notification giveRunningNotification(){
        Notification notification;

        createNotificationChannel();

        Intent intent = new Intent(this, mainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(this)
                    .setContentTitle("Myzooom Online Class Manager")
                    .setContentText("Myzooom Online Class Manager is running.")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(this, "ClassManagerForegroundServiceChannel")
                    .setContentTitle("Myzooom Online Class Manager")
                    .setContentText("Myzooom Online Class Manager is running.")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .build();

        }

        return notification;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the reminder checks, so a stopped service posts nothing more.
        if (timer != null)
        {
            timer.cancel();
        }
        // The cursor and database were already closed at the end of onStartCommand, so these
        // checks keep them from being closed a second time; both are still null if no start
        // command ran.
        if (c!=null)
        {
            if (!c.isClosed())
            {
                c.close();
            }
        }
         if (onlineclass!=null)
         {
             if (onlineclass.isOpen())
             {
                 onlineclass.close();
             }
         }
         SharedPreferences preferences = getApplicationContext().getSharedPreferences("ZoomOnlineClassManagerSettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Marks the service as stopped in the same settings file where onCreate set it running.
        editor.putBoolean("running", false);
        editor.commit();

    }
}
