/*
 * Runs the start screen, which asks once for the user's age and stores it. From that age it sets
 * the ad content rating, shows an adaptive banner and keeps three interstitial slots loaded, one
 * each for the add, edit and dashboard screens. A click counter shared by the three buttons
 * decides whether a button opens its screen at once or first shows that screen's interstitial. The
 * action field records which screen to open, and onResume opens it once the ad has closed. A
 * single Firebase read supplies the ad threshold and the latest version code, which can bring up
 * an update prompt.
 */
package com.valralia.onlineclassmanager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class mainActivity extends AppCompatActivity {

    /**
     * Number of direct screen openings allowed between interstitials. It stays 0 until the
     * database read sets it, so until then any loaded interstitial is shown on the first button
     * click.
     */
    int maxActionsAllowed=0;
    /**
     * Latest version code read from the database, compared with version (the installed
     * versionCode) to decide whether to prompt for an update.
     */
    int latestversion=0;
    int version=BuildConfig.VERSION_CODE;
    SharedPreferences preferences;
    boolean ads = true;
    /**
     * Intents for the add, edit and dashboard screens, built once in setIntents and reused on
     * every open.
     */
    Intent add,edit,display;
    /**
     * Button clicks since the last interstitial, counted across all three buttons together.
     */
    int actions = 0;
    /**
     * Screen for the next onResume to open: 0 add, 1 edit, 2 dashboard, -1 none. It is set just
     * before an interstitial is shown.
     */
    int action = -1;
    ProgressDialog progressDialog;
    AdView mAdView;
    FrameLayout adViewContainer;
    /**
     * One interstitial slot per screen: mInterstitialAd for add, mInterstitialAd1 for edit,
     * mInterstitialAd2 for dashboard. Null means the slot is empty and loadAds will try to fill
     * it.
     */
    InterstitialAd mInterstitialAd,mInterstitialAd1,mInterstitialAd2;
    /**
     * Stored age in years; 0 means no age has been chosen yet.
     */
    int age;

    public void setIntents()
    {
        add = new Intent(getApplicationContext(),add.class);
        edit = new Intent(getApplicationContext(),edit.class);
        display = new Intent(getApplicationContext(),displayDashboard.class);
        // The int is copied into the extra at this moment, so the dashboard gets the value
        // maxActionsAllowed has here (0 when called from onCreate), not a later value read from
        // the database.
        display.putExtra("maxActionsAllowed",maxActionsAllowed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setIntents();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Please wait ....");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog blocks the screen while setup runs and cannot be cancelled; initializeAds and
        // onResume both dismiss it.
        progressDialog.show();
        TextView pol = findViewById(R.id.textView3);
        pol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://privacy-policy.example/privacy-policy.html"));
                    startActivity(i);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Could not find any browser to open privacy policy !",Toast.LENGTH_LONG).show();
                }
            }
        });
        pol.setText(Html.fromHtml("- By using this app, you agree to the privacy policies of the app. <font><b>Click here to open the privacy policy.</b></font>"));
        pol.setPaintFlags(pol.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        preferences = getSharedPreferences("preferences",MODE_PRIVATE);
        // A missing key reads as 0, the same as no age chosen, so the first launch goes to the age
        // prompt and later launches go straight to the ads.
        age = preferences.getInt("age",0);
        if(age==0)
        {
            showAgeScreen();
        }
        else
        {
            initializeAds();
        }
    }

    FirebaseDatabase database;
    DatabaseReference myRef;

    /**
     * Builds the banner, starts the Mobile Ads SDK, wires the settings button, sends the reminder
     * broadcast and starts the version check. The age must already be set, because the content
     * rating is chosen from it inside the init callback.
     */
    private void initializeAds() {
        adViewContainer = findViewById(R.id.adViewContainer);
        mAdView = new AdView(this);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);
        // Clearing the container first means a repeated call replaces the banner instead of
        // stacking a second one.
        adViewContainer.removeAllViews();
        adViewContainer.addView(mAdView);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {

                // Code to be executed when the user has finished interacting with the ad.

                AdRequest adRequest = new AdRequest.Builder().build();
                // Requests a fresh banner once the user returns from the clicked ad.
                mAdView.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(adError);

                Log.e("BANNERFAILED","Banner failed to load. Error : "+adError.getMessage());
            }

        });

        // loadAds runs only from this completion callback, after the request configuration is set,
        // so even the first ad requests carry the age-based rating.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Age brackets: 18 and over gets MA with no child tag; 13 to 17 gets T; 7 to 12
                // gets PG; 1 to 6 gets G; every bracket under 18 is marked child-directed.
                // Example: age 15 fails age>=18, passes age>=13 and gets T with child-directed
                // treatment.
                if(age>=18)
                {
                    MobileAds.setRequestConfiguration(
                            MobileAds.getRequestConfiguration()
                                    .toBuilder()
                                    .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA)
                                    .build());
                }
                else if(age>=13)
                {
                    MobileAds.setRequestConfiguration(
                            MobileAds.getRequestConfiguration()
                                    .toBuilder()
                                    .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T)
                                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                                    .build());
                }
                else if(age>=7)
                {
                    MobileAds.setRequestConfiguration(
                            MobileAds.getRequestConfiguration()
                                    .toBuilder()
                                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                                    .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG)
                                    .build());
                }
                else
                {
                    MobileAds.setRequestConfiguration(
                            MobileAds.getRequestConfiguration()
                                    .toBuilder()
                                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                                    .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                                    .build());
                }
                loadAds();
            }
        });

        ImageView setting = findViewById(R.id.settingsImage);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settings = new Intent(getApplicationContext(),settingsActivity.class);
                startActivity(settings);
            }
        });
        database = FirebaseDatabase.getInstance();
        myRef = database.getReference();
        ads=true;
        // The explicit class makes the broadcast reach myreceiver, which restarts the reminder
        // service when any reminder is enabled.
        Intent broadcastIntent = new Intent("com.valralia.onlineclassmanager.BROADCAST");
        broadcastIntent.setClass(getApplicationContext(),myreceiver.class);
        sendBroadcast(broadcastIntent);
        progressDialog.dismiss();

        try
        {
            // One-time read of the database root; the listener is dropped after the first result.
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    latestversion = snapshot.child("latest").getValue(Integer.class);
                    String text = snapshot.child("text").getValue().toString();
                    maxActionsAllowed = snapshot.child("maxActionsAllowed").getValue(Integer.class);
                    // Example: installed version 10 with latest 12 shows the prompt; latest 0 or
                    // 10 shows nothing.
                    if(latestversion!=0 && latestversion>version)
                    {
                        new AlertDialog.Builder(mainActivity.this)
                                .setMessage("There is a new version of this app. Please update to the latest version now to get new features and important fixes. "+text)
                                .setTitle("Update Available")
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.valralia.onlineclassmanager"));
                                        startActivity(browserIntent);
                                    }
                                })
                                .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // Reset so a failed read never leads to an update prompt; maxActionsAllowed
                    // keeps whatever value it had.
                    latestversion=0;
                    Log.w("TAG", "Failed to read value.", error.toException());
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the age picker as a dialog that cannot be cancelled, and opens it again after any
     * dismissal while age is still 0.
     */
    private void showAgeScreen() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View ageScreenView = getLayoutInflater().inflate(R.layout.age_screen,null,false);
        builder.setView(ageScreenView);
        AlertDialog dialog = builder.create();
        SeekBar seekBar = ageScreenView.findViewById(R.id.seekBarAge);
        TextView ageShow = ageScreenView.findViewById(R.id.textViewSelectedAge);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is the not-selected state. Every value from 65 up shares the 65+
                // label, but the exact progress is what gets stored.
                if(progress ==0)
                {
                    ageShow.setText("Not Selected");
                }
                else if(progress <65)
                {
                    ageShow.setText(progress +" Years Old");
                }
                else
                {
                    ageShow.setText("65+ Years Old");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ageScreenView.findViewById(R.id.buexit2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedAge = seekBar.getProgress();
                Log.i("RecordedAge",selectedAge+"");
                if(selectedAge==0)
                {
                    Toast.makeText(getApplicationContext(),"Please enter your age to continue.",Toast.LENGTH_LONG).show();
                }
                else
                {
                    // commit writes synchronously, so the age is saved before ads start. age is
                    // set before dismiss so the dismiss listener below sees it and does not reopen
                    // the dialog.
                    preferences.edit().putInt("age",selectedAge).commit();
                    age = selectedAge;
                    initializeAds();
                    dialog.dismiss();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal while age is still 0 opens a fresh dialog, so the main screen is
                // unreachable until an age is chosen.
                if(age!=0)
                {
                    dialog.dismiss();
                }
                else
                {
                    showAgeScreen();
                    Toast.makeText(getApplicationContext(),"Please enter your age to continue.",Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Loads the add-screen interstitial into mInterstitialAd. If showing fails, it clears action
     * and opens the add screen directly so onResume does not open it a second time. After a normal
     * dismissal it only empties and refills the slot, leaving the screen opening to onResume.
     */
    private void loadFullscreenAd1()
    {
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000002", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        mInterstitialAd=null;
                        action=-1;
                        startActivity(add);
                        loadAds();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        mInterstitialAd=null;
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
                // The slot stays null, so the next loadAds call tries to load it again.
                mInterstitialAd=null;
                Log.e("FULLSCREENFAILED1","Fullscreen 1 ad failed to load. Error : "+loadAdError.getMessage());
            }
        });
    }

    /**
     * Same flow as loadFullscreenAd1, for the edit screen and mInterstitialAd1.
     */
    private void loadFullscreenAd2()
    {
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000003", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAd1 = interstitialAd;
                mInterstitialAd1.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        mInterstitialAd1=null;
                        action=-1;
                        startActivity(edit);
                        loadAds();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        mInterstitialAd1=null;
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
                mInterstitialAd1=null;
                Log.e("FULLSCREENFAILED2","Fullscreen 2 ad failed to load. Error : "+loadAdError.getMessage());
            }
        });
    }

    /**
     * Same flow as loadFullscreenAd1, for the dashboard and mInterstitialAd2.
     */
    private void loadFullscreenAd3()
    {
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000004", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAd2 = interstitialAd;
                mInterstitialAd2.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        mInterstitialAd2=null;
                        action=-1;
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
                        mInterstitialAd2=null;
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
                mInterstitialAd2=null;
                Log.e("FULLSCREENFAILED3","Fullscreen 3 ad failed to load. Error : "+loadAdError.getMessage());
            }
        });
    }

    /**
     * Opens the add screen, or first shows its interstitial when one is loaded and the shared
     * counter has reached the threshold. Example with maxActionsAllowed 3: clicks one to three
     * open screens directly and raise actions to 3; the fourth click, if an ad is loaded, resets
     * actions to 0, sets action to 0 and shows the ad.
     */
    public void add(View view)
    {
            if(mInterstitialAd!=null && actions>=maxActionsAllowed) {
                actions=0;
                action=0;
                // The add screen is not started here; onResume starts it when this activity comes
                // back after the ad.
                mInterstitialAd.show(this);
            }
            else
            {
                actions++;
                startActivity(add);
                // Requests a new banner and refills any interstitial slot that is empty.
                loadAds();
            }

    }

    /**
     * Same threshold rule as add, for the dashboard, with action 2.
     */
    public void display(View view)
    {
        if(mInterstitialAd2!=null && actions>=maxActionsAllowed) {
            actions=0;
            action=2;
            mInterstitialAd2.show(this);
        }
        else
        {
            actions++;
            startActivity(display);
            loadAds();
        }
    }

    /**
     * Runs when this activity returns after an interstitial closes. It opens the screen chosen
     * before the ad, then clears action so later resumes open nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(action==0)
        {
            startActivity(add);
        }
        else if(action==1)
        {
            startActivity(edit);
        }
        else if(action==2)
        {
            startActivity(display);
        }
        action=-1;
        // This also closes the startup progress dialog, including on the first resume right after
        // onCreate.
        progressDialog.dismiss();
    }

    /**
     * Same threshold rule as add, for the edit screen, with action 1.
     */
    public void edit(View view)
    {
        if(mInterstitialAd1!=null && actions>=maxActionsAllowed) {
            actions=0;
            action=1;
            mInterstitialAd1.show(this);
        }
        else
        {
            actions++;
            startActivity(edit);
            loadAds();
        }
    }

    public void exit(View view)
    {
        // Finishes every activity in this task, then ends the process.
        finishAffinity();
        System.exit(0);
    }

    /**
     * Requests a new banner on every call but loads only the interstitial slots that are empty, so
     * ads already loaded are kept. mAdView must already exist, which initializeAds ensures before
     * any call here.
     */
    public void loadAds()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if(mInterstitialAd == null)
        {
            loadFullscreenAd1();
        }
        if(mInterstitialAd1 == null)
        {
            loadFullscreenAd2();
        }
        if(mInterstitialAd2 == null)
        {
            loadFullscreenAd3();
        }

    }

    private AdSize getAdSize() {
        // Use the full screen width in dp as the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Pixels divided by density gives the width in dp. For example, 1080 px at density 2.625
        // gives 411.4, which the cast truncates to 411 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
