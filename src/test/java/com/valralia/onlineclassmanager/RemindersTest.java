/*
 * Robolectric tests joining the settings switches, the broadcast receiver and backgroundService.
 * Each switch writes a flag to "ZoomOnlineClassManagerSettings" and asks for the service.
 * Robolectric only records that request, so startAskedService builds and starts the service from
 * the recorded intent and keeps its controller for @After. Reminders are read back from the
 * notification manager's shadow by title. Tests poll for them with real sleeps, because the
 * service's checks run on a thread the main looper does not drive.
 */
package com.valralia.onlineclassmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Settings' switches, myreceiver and backgroundService, joined as on a device. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * The default zone before the test, restored in stopServices.
     */
    private TimeZone zone;
    /**
     * Every started controller. They are destroyed after each test so that no service keeps
     * checking into the next one.
     */
    private final List<ServiceController<backgroundService>> services = new ArrayList<>();

    /** Local time near noon, so that a class 30 minutes ahead is still today. */
    @Before
    public void middayZone() {
        zone = TimeZone.getDefault();
        // Worked example: at 09:xx UTC the offset is 3, giving "GMT+03:00" and local time 12:xx.
        // At 20:xx UTC it is -8, giving "GMT-08:00". The format always carries a sign and two
        // digits.
        int offset = 12 - Instant.now().atOffset(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @After
    public void stopServices() {
        for (ServiceController<backgroundService> service : services) {
            service.destroy();
        }
        TimeZone.setDefault(zone);
    }

    private static ShadowApplication application() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static SharedPreferences settings() {
        return AppRun.context().getSharedPreferences("ZoomOnlineClassManagerSettings", Context.MODE_PRIVATE);
    }

    private static settingsActivity openSettings() throws Exception {
        mainActivity home = AppRun.launchHome(30);
        home.findViewById(R.id.settingsImage).performClick();
        return AppRun.next(home, settingsActivity.class);
    }

    /**
     * setChecked fires the switch's listener. Idling runs what it posted, such as the broadcast.
     */
    private static void flip(settingsActivity settings, int id, boolean on) {
        ((SwitchCompat) settings.findViewById(id)).setChecked(on);
        ShadowLooper.idleMainLooper();
    }

    /** Starts the service that the app asked for last, as the system does. */
    private backgroundService startAskedService() {
        // Consumes the recorded start intent, so the next call sees the following request.
        Intent asked = application().getNextStartedService();
        assertEquals(backgroundService.class.getName(), asked.getComponent().getClassName());
        // Creates the service, then delivers the same intent to onStartCommand with flags 0 and
        // start id 1.
        ServiceController<backgroundService> service = Robolectric.buildService(backgroundService.class, asked).create().startCommand(0, 1);
        services.add(service);
        return service.get();
    }

    private static List<String> reminders() {
        NotificationManager manager = (NotificationManager) AppRun.context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Keeps only reminder titles, so other notifications such as the foreground one don't
            // count.
            String title = notification.extras.getString(Notification.EXTRA_TITLE);
            if (title.startsWith("Join your")) {
                titles.add(title);
            }
        }
        return titles;
    }

    /** Waits for the service's first check, which the reminder of the given subject shows. */
    private static List<String> remindersOnceShown(String subject) throws InterruptedException {
        // Waits up to 50 × 100 ms = 5 s. It returns the whole list even on timeout, so a missing
        // or extra reminder fails the caller's equality check.
        for (int i = 0; i < 50 && !reminders().contains("Join your " + subject + " class now"); i++) {
            Thread.sleep(100);
        }
        return reminders();
    }

    private static void storeClassAhead(String subject, int minutes) throws InterruptedException {
        AppRun.minuteNow();
        // Example: 15 minutes ahead adds 900,000 ms. The long factor keeps the product from
        // overflowing. The time is formatted in the shifted default zone, so it stays on today's
        // date.
        Date at = new Date(System.currentTimeMillis() + minutes * 60_000L);
        AppRun.insertClass(AppRun.day(0), new SimpleDateFormat("HH:mm").format(at), subject, "1" + minutes, "");
    }

    @Test
    public void settingsSwitchesStoreTheirFlagsAndWakeTheReceiverWhichStartsTheService() throws Exception {
        settingsActivity settings = openSettings();
        // Before any switch is on, no start may have been asked.
        assertNull("no switch on, no service", application().getNextStartedService());
        int[] switches = {R.id.switch2, R.id.switch3, R.id.switch4, R.id.switch5};
        String[] keys = {"30min", "15min", "5min", "0min"};
        for (int i = 0; i < switches.length; i++) {
            flip(settings, switches[i], true);
            assertTrue(keys[i], settings().getBoolean(keys[i], false));
            // Starting the service must set the "running" flag.
            startAskedService();
            assertTrue(settings().getBoolean("running", false));
            flip(settings, switches[i], false);
            assertFalse(keys[i], settings().getBoolean(keys[i], false));
        }

        // commit writes synchronously, so the receiver sees the 5-minute flag.
        settings().edit().putBoolean("5min", true).commit();
        Intent broadcast = new Intent("com.valralia.onlineclassmanager.BROADCAST").setClass(AppRun.context(), myreceiver.class);
        AppRun.context().sendBroadcast(broadcast);
        ShadowLooper.idleMainLooper();
        // The receiver must stop the running service before asking for a new start, which is then
        // consumed.
        assertEquals("a running service is stopped before it starts again", backgroundService.class.getName(),
                application().getNextStoppedService().getComponent().getClassName());
        startAskedService();
    }

    @Test
    public void serviceRemindsOfTodaysClassesInTheSwitchedOnWindowsOnly() throws Exception {
        settingsActivity settings = openSettings();
        // The two classes sit in separate windows: 15 minutes ahead for switch3 and 30 for
        // switch2. Each window must remind of its own class only.
        storeClassAhead("Physics", 15);
        storeClassAhead("Chemistry", 30);

        flip(settings, R.id.switch3, true);
        backgroundService service = startAskedService();
        Notification running = shadowOf(service).getLastForegroundNotification();
        assertEquals("Myzooom Online Class Manager is running.", running.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(List.of("Join your Physics class now"), remindersOnceShown("Physics"));

        ((NotificationManager) AppRun.context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Earlier notifications were cancelled, so only the restarted service's reminder is
        // counted.
        flip(settings, R.id.switch2, true);
        flip(settings, R.id.switch3, false);
        startAskedService();
        assertEquals(List.of("Join your Chemistry class now"), remindersOnceShown("Chemistry"));
    }

    private static boolean reminderTimerRuns() throws InterruptedException {
        // Polls up to 20 × 100 ms. It gives false as soon as no live thread named "Timer-…" exists
        // and true only if one stays alive for about 2 s.
        for (int i = 0; i < 20; i++) {
            boolean alive = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                alive |= thread.isAlive() && thread.getName().startsWith("Timer-");
            }
            if (!alive) {
                return false;
            }
            Thread.sleep(100);
        }
        return true;
    }

    @Test
    public void classAddedWhileOnReachesTheRestartedServiceAndAllOffStopsIt() throws Exception {
        settingsActivity settings = openSettings();
        flip(settings, R.id.switch3, true);
        startAskedService();

        mainActivity home = AppRun.launchHome(30);
        add form = AppRun.open(home, "Add Class", add.class);
        AppRun.minuteNow();
        ((EditText) form.findViewById(R.id.date)).setText(AppRun.day(0));
        ((EditText) form.findViewById(R.id.time)).setText(new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 15 * 60_000L)));
        ((EditText) form.findViewById(R.id.subject)).setText("History");
        ((EditText) form.findViewById(R.id.id)).setText("444");
        // Saving while a switch is on must stop the service and ask for a new start. The old
        // controller is destroyed to match the stop.
        AppRun.tap(form, "Save");
        assertEquals(backgroundService.class.getName(), application().getNextStoppedService().getComponent().getClassName());
        services.remove(0).destroy();
        startAskedService();
        assertEquals(List.of("Join your History class now"), remindersOnceShown("History"));
        // A start while it runs reaches the same service again.
        services.get(0).startCommand(0, 2);

        // With every switch off, the service must be stopped, "running" cleared and its timer
        // thread gone.
        flip(settings, R.id.switch3, false);
        assertEquals(backgroundService.class.getName(), application().getNextStoppedService().getComponent().getClassName());
        services.remove(0).destroy();
        assertFalse(settings().getBoolean("running", true));
        assertFalse("reminders go on after the service stopped", reminderTimerRuns());
    }
}
