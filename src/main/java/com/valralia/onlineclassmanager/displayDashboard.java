/*
 * Routes four dashboard buttons to four class-list screens and puts full-screen ads between
 * visits, using a shared counter. Each button handler does one of two things. It starts its screen
 * directly and bumps actions, or, when its interstitial is loaded and actions has reached
 * maxActionsAllowed, it resets the counter, records the destination in action and shows the ad;
 * onResume later starts that recorded screen. The ad rating and child-directed tag are set from
 * the stored age before anything is requested. loadAds reloads the banner and refills any empty
 * interstitial slot; each slot is emptied when its ad is dismissed or fails to show.
 */
package com.valralia.onlineclassmanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class displayDashboard extends AppCompatActivity {

    /**
     * One interstitial slot per destination; null means not yet loaded or already used, and
     * loadAds requests only the slots that are null.
     */
    InterstitialAd interstitialAd1,interstitialAd2,interstitialAd3,interstitialAd4;
    /**
     * Built once by setIntents and reused by the button handlers, the ad failure callbacks and
     * onResume.
     */
    Intent display,displayActive,displayUpcoming,displayPrevious;
    FrameLayout adViewContainer;
    AdView mAdView;

    /**
     * actions counts direct navigations since the last interstitial was shown; age is read from
     * preferences by setConfiguration.
     */
    int actions = 0,age;
    /**
     * Only values 0 to 3 trigger a launch in onResume, which then resets action to -1.
     */
    int maxActionsAllowed = 0,action = -1;    //Handles which activity is to be performed later(once ad is closed)

    /**
     * onResume dismisses this dialog on every resume.
     */
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_dashboard);

        // With the default of 0, actions >= maxActionsAllowed always holds, so a loaded
        // interstitial is shown on every click.
        maxActionsAllowed = getIntent().getIntExtra("maxActionsAllowed",0);

        // The intents must exist before any button or ad callback can start them.
        setIntents();

        // The ad rating and child-directed settings follow the stored age before any ad loads.
        setConfiguration();

        // Not cancelable by back press or by touching outside, so only code can close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.setMessage("Please Wait ...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        try {

            // The banner is built in code because its adaptive size depends on the screen width
            // measured at runtime.
            adViewContainer = findViewById(R.id.adViewContainer);
            mAdView = new AdView(this);
            mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            AdSize adSize = getAdSize();
            mAdView.setAdSize(adSize);
            // Clearing the container first leaves this AdView as its only child.
            adViewContainer.removeAllViews();
            adViewContainer.addView(mAdView);
            mAdView.setAdListener(new AdListener(){

                // After the banner's opened content is closed, a fresh banner request refills the
                // slot.
                @Override
                public void onAdClosed() {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.e("BANNERFAILED","Banner failed to load. Error : "+loadAdError.getMessage());
                }
            });
            // Requests the banner and starts loading every interstitial slot, all of which are
            // still null here.
            loadAds();
        }catch (Exception e){
            loadAds();
            e.printStackTrace();
        }

    }

    private void setIntents()
    {
        display = new Intent(getApplicationContext(),display.class);
        displayActive = new Intent(getApplicationContext(),activeClassesDisplay.class);
        displayUpcoming = new Intent(getApplicationContext(),upcomingClassesDisplay.class);
        displayPrevious = new Intent(getApplicationContext(),displayPreviousClasses.class);

    }

    /**
     * Called after each direct navigation and after each interstitial is dismissed or fails to
     * show. The banner reloads every time, but the null checks keep already loaded interstitials
     * from being replaced.
     */
    private void loadAds(){

        AdRequest mrequest = new AdRequest.Builder().build();
        mAdView.loadAd(mrequest);

        if(interstitialAd1 == null){loadFullScreen1();}
        if(interstitialAd2 == null){loadFullScreen2();}
        if(interstitialAd3 == null){loadFullScreen3();}
        if(interstitialAd4 == null){loadFullScreen4();}

    }

    /**
     * Maps the stored age to a global ad configuration: 18 or more gets rating MA with no child
     * tag set here, 13 to 17 gets T, 7 to 12 gets PG, and anything lower gets G, the last three
     * tagged child-directed. A missing age reads as 0 and falls into the G branch; for example age
     * 15 fails the first test and matches the second. Each branch starts from the current
     * configuration through toBuilder, so settings not named here are kept.
     */
    private void setConfiguration(){

        SharedPreferences sp = getSharedPreferences("preferences",MODE_PRIVATE);
        age = sp.getInt("age",0);

        if (age >= 18) {

            MobileAds.setRequestConfiguration(
                    MobileAds.getRequestConfiguration()
                            .toBuilder()
                            .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA)
                            .build());

        }
        else if(age >= 13){
            MobileAds.setRequestConfiguration(
                    MobileAds.getRequestConfiguration()
                            .toBuilder()
                            .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T)
                            .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                            .build());
        }
        else if(age >= 7){
            MobileAds.setRequestConfiguration(
                    MobileAds.getRequestConfiguration()
                            .toBuilder()
                            .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                            .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG)
                            .build());
        }
        else{
            MobileAds.setRequestConfiguration(
                    MobileAds.getRequestConfiguration()
                            .toBuilder()
                            .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                            .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                            .build());
        }

    }

    /**
     * Example with maxActionsAllowed 2: the first two clicks open the screen directly, raising
     * actions to 1 and then 2. The third click shows interstitialAd1 if it is loaded and resets
     * actions to 0.
     */
    public void AllClasses(View view)
    {

        // Both conditions must hold, so an ad that has not loaded never blocks navigation; the
        // click just goes through and counts.
        if(interstitialAd1 != null && actions >= maxActionsAllowed) {
            actions = 0;
            // The destination is stored before show so that onResume can open it once the ad
            // closes.
            action = 0;
            //action = 0-AllClasses Display,1-Active Classes Display,2-Upcoming Classes Display,3-Previous Classes Display
            interstitialAd1.show(displayDashboard.this);
        }
        else{
            actions++;
            startActivity(display);
            // Refills any interstitial slot emptied earlier so that a later click can show an ad.
            loadAds();
        }
    }

    /**
     * Same flow as AllClasses, using slot 2 and action 1.
     */
    public void ActiveClasses(View view)
    {
        if(interstitialAd2 != null && actions >= maxActionsAllowed) {
            actions = 0;
            action = 1;
            //action = 0-AllClasses Display,1-Active Classes Display,2-Upcoming Classes Display,3-Previous Classes Display
            interstitialAd2.show(displayDashboard.this);
        }
        else{
            actions++;
            startActivity(displayActive);
            loadAds();
        }
    }

    /**
     * Same flow as AllClasses, using slot 3 and action 2, and logging the counter state first.
     */
    public void UpcomingClasses(View view)
    {

        Log.i("Max",""+maxActionsAllowed);
        Log.i("Current",""+actions);

        // When slot 3 is null, toString throws a NullPointerException that is caught and printed,
        // so the log line appears only while ad 3 is loaded.
        try{Log.i("Ad2",""+interstitialAd3.toString());}
        catch (Exception e){
            e.printStackTrace();
        }

        if(interstitialAd3 != null && actions >= maxActionsAllowed) {
            actions = 0;
            action = 2;
            //action = 0-AllClasses Display,1-Active Classes Display,2-Upcoming Classes Display,3-Previous Classes Display
            interstitialAd3.show(displayDashboard.this);
        }
        else{
            actions++;
            startActivity(displayUpcoming);
            loadAds();
        }

    }

    /**
     * Same flow as AllClasses, using slot 4 and action 3.
     */
    public void PreviousClasses(View view)
    {
        if(interstitialAd4 != null && actions >= maxActionsAllowed) {
            actions = 0;
            action = 3;
            //action = 0-AllClasses Display,1-Active Classes Display,2-Upcoming Classes Display,3-Previous Classes Display
            interstitialAd4.show(displayDashboard.this);
        }
        else{
            actions++;
            startActivity(displayPrevious);
            loadAds();
        }
    }

    /**
     * Also runs on first start and when returning from any class screen; action is -1 then, so
     * nothing is launched.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(action == 0) {
            startActivity(display);
        }
        else if(action == 1){
            startActivity(displayActive);
        }
        else if(action == 2){
            startActivity(displayUpcoming);
        }
        else if(action == 3){
            startActivity(displayPrevious);
        }

        // Resetting here makes each pending destination launch only once.
        action = -1;
        progressDialog.dismiss();
    }

    /**
     * Finishing removes the dashboard, so the user returns to the activity below it in the task.
     */
    public void exit123(View view)
    {
        finish();
    }

    /**
     * Loads asynchronously. On success the callback stores the ad in slot 1 and attaches the show
     * callbacks, which connect the ad's life cycle back to navigation.
     */
    private void loadFullScreen1(){

        InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID_1", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                Log.i("AdLoaded","Display Ad Loaded !");
                interstitialAd1 = interstitialAd;

                interstitialAd1.setFullScreenContentCallback(new FullScreenContentCallback(){

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // The ad could not be shown, so the destination is started here; clearing
                        // action keeps onResume from starting it a second time.
                        interstitialAd1 = null;
                        action = -1;
                        startActivity(display);
                        loadAds();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // An interstitial can be shown only once, so the slot is emptied and
                        // refilled. Navigation to the chosen screen is left to onResume through
                        // action.
                        interstitialAd1 = null;
                        loadAds();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // The slot stays null, so the next loadAds call, after any click or ad close,
                // retries the load.
                interstitialAd1 = null;
                Log.e("FULLSCREENFAILED1","Fullscreen 1 ad failed to load. Error : "+loadAdError.getMessage());
            }
        });

    }

    /**
     * Mirrors loadFullScreen1 for slot 2; a show failure opens the active-classes screen directly.
     */
    private void loadFullScreen2(){

        InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID_2", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                Log.i("AdLoaded","Display Ad Loaded !");
                interstitialAd2 = interstitialAd;

                interstitialAd2.setFullScreenContentCallback(new FullScreenContentCallback(){

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        interstitialAd2 = null;
                        action = -1;
                        startActivity(displayActive);
                        loadAds();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        interstitialAd2 = null;
                        loadAds();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                interstitialAd2 = null;
                Log.e("FULLSCREENFAILED2","Fullscreen 2 ad failed to load. Error : "+loadAdError.getMessage());
            }
        });

    }

    /**
     * Mirrors loadFullScreen1 for slot 3; a show failure opens the upcoming-classes screen
     * directly.
     */
    private void loadFullScreen3(){

        InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID_3", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                Log.i("AdLoaded","Display Ad Loaded !");
                interstitialAd3 = interstitialAd;

                interstitialAd3.setFullScreenContentCallback(new FullScreenContentCallback(){

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        interstitialAd3 = null;
                        action = -1;
                        startActivity(displayUpcoming);
                        loadAds();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        interstitialAd3 = null;
                        loadAds();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                interstitialAd3 = null;
                Log.e("FULLSCREENFAILED3","Fullscreen 3 ad failed to load. Error : "+loadAdError.getMessage());
            }
        });

    }

    /**
     * Mirrors loadFullScreen1 for slot 4; a show failure opens the previous-classes screen
     * directly.
     */
    private void loadFullScreen4(){

        InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID_4", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                Log.i("AdLoaded","Display Ad Loaded !");
                interstitialAd4 = interstitialAd;

                interstitialAd4.setFullScreenContentCallback(new FullScreenContentCallback(){

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        interstitialAd4 = null;
                        action = -1;
                        startActivity(displayPrevious);
                        loadAds();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        interstitialAd4 = null;
                        loadAds();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                interstitialAd4 = null;
                Log.e("FULLSCREENFAILED4","Fullscreen 4 ad failed to load. Error : "+loadAdError.getMessage());
            }
        });

    }

    /**
     * The adaptive banner API takes width in density-independent pixels, so the pixel width is
     * divided by density and truncated. For example, 1080 px at density 2.625 gives 411.43, which
     * becomes 411.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast truncates toward zero, so the banner is never requested wider than the screen.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
