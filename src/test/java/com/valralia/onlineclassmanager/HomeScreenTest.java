/*
 * Robolectric tests of the home screen: the first-launch age prompt, how the stored age sets the
 * Mobile Ads request configuration, where each home control leads, and the update offer read from
 * a JSON file named by FirebaseDatabase.FILE_PROPERTY. The tests share state that outlives a
 * single test: that system property, which forgetDatabaseFile clears, and the static configuration
 * held by MobileAds, which the rating test resets before each launch. Dialogs are found through
 * ShadowDialog, so a test that launches twice resets it between launches and inspects only the
 * later dialogs.
 */
package com.valralia.onlineclassmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @After
    public void forgetDatabaseFile() {
        // The property is JVM-wide. Without clearing it, a later test would read the JSON left by
        // an earlier one. The failed-read test depends on it being unset.
        System.clearProperty(FirebaseDatabase.FILE_PROPERTY);
    }

    /**
     * Reads the age from the "preferences" file. It gives 0 while nothing has been saved, which is
     * how the prompt test shows that a refused entry stored nothing.
     */
    private static int storedAge() {
        return AppRun.context().getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("age", 0);
    }

    @Test
    public void agePromptRefusesZeroStoresTheChosenAgeAndNeverReturns() throws Exception {
        Activity home = AppRun.launch();
        assertTrue(home instanceof mainActivity);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        SeekBar seekBar = prompt.findViewById(R.id.seekBarAge);
        TextView shown = prompt.findViewById(R.id.textViewSelectedAge);

        // The seek bar is still at 0 here, so confirming must be refused and the prompt kept open.
        prompt.findViewById(R.id.buexit2).performClick();
        assertEquals("Please enter your age to continue.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, storedAge());
        assertTrue(prompt.isShowing());

        // The label follows the progress: 65 is shown with a plus and 16 plainly. The value set
        // last is the one saved on the next click.
        seekBar.setProgress(65);
        assertEquals("65+ Years Old", shown.getText().toString());
        seekBar.setProgress(16);
        assertEquals("16 Years Old", shown.getText().toString());
        prompt.findViewById(R.id.buexit2).performClick();
        // Runs any work the click posted to the main looper before the stored age and dialog state
        // are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(16, storedAge());
        assertFalse(prompt.isShowing());
        // An age of 16 lies between 13 (T) and 18 (MA) in the rating test, so T is expected.
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_T, MobileAds.getRequestConfiguration().getMaxAdContentRating());

        // Forgets the first launch's dialogs. Any dialog of the second launch may then not hold
        // the seek bar, because an age is already stored.
        ShadowDialog.reset();
        AppRun.launch();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.seekBarAge));
        }
    }

    @Test
    public void homeButtonsOpenTheirScreensAtTheFirstTap() throws Exception {
        mainActivity home = AppRun.launchHome(30);
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_MA, MobileAds.getRequestConfiguration().getMaxAdContentRating());
        assertTrue("home screen did not notify myreceiver", AppRun.notifiedReceiver());

        AppRun.open(home, "Add Class", add.class);
        AppRun.open(home, "Edit Class", edit.class);
        AppRun.open(home, "View Classes", displayDashboard.class);
        home.findViewById(R.id.settingsImage).performClick();
        AppRun.next(home, settingsActivity.class);

        // The first tap must give an ACTION_VIEW intent with an https URI. Only the scheme is
        // checked.
        home.findViewById(R.id.textView3).performClick();
        Intent privacy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https", privacy.getData().getScheme());

        // With activity checking on, Robolectric resolves each started intent against installed
        // activities. No browser is installed, so the second tap fails to resolve and must end in
        // the app's toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.textView3).performClick();
        assertEquals("Could not find any browser to open privacy policy !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adContentRatingFollowsTheStoredAgesBand() throws Exception {
        // These are worked pairs: 5→G, 7→PG, 13→T, 18→MA. The second assertion expects the
        // child-directed tag to be TRUE below 18 and UNSPECIFIED from 18.
        int[] ages = {5, 7, 13, 18};
        String[] ratings = {RequestConfiguration.MAX_AD_CONTENT_RATING_G, RequestConfiguration.MAX_AD_CONTENT_RATING_PG,
                RequestConfiguration.MAX_AD_CONTENT_RATING_T, RequestConfiguration.MAX_AD_CONTENT_RATING_MA};
        for (int i = 0; i < ages.length; i++) {
            // The configuration sits in a static field, so without this reset a launch that set
            // nothing would still show the previous age's rating.
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
            AppRun.launchHome(ages[i]);
            RequestConfiguration configuration = MobileAds.getRequestConfiguration();
            assertEquals("age " + ages[i], ratings[i], configuration.getMaxAdContentRating());
            assertEquals("age " + ages[i], ages[i] < 18 ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                    : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED, configuration.getTagForChildDirectedTreatment());
        }
    }

    /**
     * Writes the tree to a temporary file and points the property at it, so the next launch reads
     * this JSON. The file is deleted when the JVM exits.
     */
    private static void databaseHolds(String json) throws Exception {
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.getPath());
    }

    /**
     * Gives null unless the newest dialog is a showing AlertDialog, so a dismissed or other dialog
     * counts as no offer.
     */
    private static AlertDialog updatePrompt() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
    }

    @Test
    public void newerVersionInTheDatabaseOffersTheUpdate() throws Exception {
        // Version 28 must bring the offer and 27 must not. maxActionsAllowed is read from the same
        // tree.
        databaseHolds("{\"latest\": 28, \"text\": \"Faster lists.\", \"maxActionsAllowed\": 3}");
        mainActivity home = AppRun.launchHome(30);
        AlertDialog prompt = updatePrompt();
        TextView message = prompt.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().endsWith("Faster lists."));
        assertEquals(3, home.maxActionsAllowed);

        // Accepting opens the store listing whose URI ends with the app's package id.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().endsWith("id=com.valralia.onlineclassmanager"));

        databaseHolds("{\"latest\": 27, \"text\": \"Nothing new.\", \"maxActionsAllowed\": 3}");
        ShadowDialog.reset();
        AppRun.launchHome(30);
        assertNull(updatePrompt());
    }

    @Test
    public void failedDatabaseReadOffersNothingAndTheHomeScreenGoesOn() throws Exception {
        // No file is named, so the read fails. latestversion keeps 0, the failure is logged under
        // tag "TAG" with a message naming the property, and the home buttons still work.
        mainActivity home = AppRun.launchHome(30);
        assertNull(updatePrompt());
        assertEquals(0, home.latestversion);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
            logged |= item.msg.equals("Failed to read value.") && item.throwable.getMessage().contains(FirebaseDatabase.FILE_PROPERTY);
        }
        assertTrue(logged);
        AppRun.open(home, "Add Class", add.class);
    }
}
