/*
 * Runs the home screen, which has two buttons and a small player bar. When a network is available,
 * each button loads an interstitial ad, then swaps a Song or Festival fragment into fragment_sms
 * once the ad closes or fails. The bar drives the shared static Media_Player and sends intent
 * actions to Music_Service. A Handler loop repaints the bar every 100 ms from the player's state.
 * A call-state listener pauses playback when the phone rings. The banner ad is paused, resumed and
 * destroyed along with the activity.
 */
package com.dravalia.lordshivaringtone;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * The preferences file name and two key names; in this class only Ring is written, with
     * "song_api", by the song button's ad callbacks.
     */
    public static final String MyPREFERENCES = "RING";
    public static final String Song = "songkey";
    public static final String Ring = "ringkey";

    static boolean after_play = false;
    /**
     * One player wrapper held in a static field, shared by every instance of this activity; its
     * MediaPlayer and playlist are static as well, so playback state outlives a recreated
     * activity.
     */
    static Media_Player media_player_main = new Media_Player();
    TextView button_ringtone, button_song, tv_ab;

    RelativeLayout rl_play_main, rl_next_main, rl_previous_main, rl_player_main, rl_progres_main, rl_small_image_main;
    TextView tv_title_main;
    ImageView iv_small_play_main;

    /**
     * Replaced on every tick of the refresh loop by the player's current list, then indexed by the
     * player's song index.
     */
    ArrayList<ModelClass> al_temp_main = new ArrayList<>();
    /**
     * Created with the activity on the main thread, so the refresh runnable it runs may touch
     * views directly.
     */
    Handler my_Handler = new Handler();

    /**
     * Request code sent with the READ_PHONE_STATE request and matched again in
     * onRequestPermissionsResult.
     */
    int STORAGE_PERMISSION_CODE = 23;
    SharedPreferences sharedpreferences;
    /**
     * Replaced on every button tap; showInterstitial acts on whichever instance was created last.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Built once in onCreate and reused for the banner and for every interstitial load.
     */
    AdRequest adRequest;
    AdView mAdView;


    /**
     * Finds the views, sets the font and listeners, asks for a permission if needed, honours a
     * "Main" intent extra, registers the call listener, and finally sets the small player to match
     * the shared player's current state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        button_ringtone = findViewById(R.id.btn_Ringtone);
        button_song = findViewById(R.id.btn_Song);
        rl_progres_main = findViewById(R.id.rl_progressbar_main);
        tv_ab = findViewById(R.id.tv_ab);
        adRequest = new AdRequest.Builder().build();
        mAdView = findViewById(R.id.adView);
        // The banner loads with the shared request as soon as the layout is set.
        mAdView.loadAd(adRequest);


        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/KaushanScript-Regular.otf");
        button_song.setTypeface(face);
        button_ringtone.setTypeface(face);
        tv_ab.setTypeface(face);

        // Private preferences file named by MyPREFERENCES, written by the song button's callbacks
        // before the Song fragment opens.
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        //for small player
        rl_play_main = findViewById(R.id.rl_small_play_main);
        rl_next_main = findViewById(R.id.rl_small_next_main);
        rl_previous_main = findViewById(R.id.rl_small_previous_main);
        rl_player_main = findViewById(R.id.rl_payer_small_main);
        iv_small_play_main = findViewById(R.id.iv_small_play_main);
        tv_title_main = findViewById(R.id.tv_small_title_main);
        rl_small_image_main = findViewById(R.id.rl_smallplayer_icon_main);

        button_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, isInternetOn may show a toast and return false, and the tap then
                // does nothing else.
                if (isInternetOn()) {
                    // The spinner stays visible until the ad loads, closes or fails to load.
                    rl_progres_main.setVisibility(View.VISIBLE);

                    mInterstitialAd = new InterstitialAd(MainActivity.this);
                    mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                    mInterstitialAd.loadAd(adRequest);

                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // The ad is shown as soon as it loads, so the fragment opens only
                            // after the user dismisses it.
                            showInterstitial();
                            rl_progres_main.setVisibility(View.GONE);
                        }

                        public void onAdClosed() {
                            // commit() writes synchronously, so the "song_api" value is stored
                            // before the Song fragment is created.
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString(Ring, "song_api");
                            editor.commit();
                            rl_progres_main.setVisibility(View.GONE);
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Song ringtoneFragment = new Song();
                            // Tag "aa" and the back stack entry let the back key return to the
                            // main screen.
                            ft.replace(R.id.fragment_sms, ringtoneFragment, "aa");
                            ft.addToBackStack(null);
                            // The ad callback can arrive after onSaveInstanceState; a plain
                            // commit() would throw IllegalStateException there, while this variant
                            // accepts losing the transaction on restore.
                            ft.commitAllowingStateLoss();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString(Ring, "song_api");
                            editor.commit();
                            rl_progres_main.setVisibility(View.GONE);
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Song ringtoneFragment = new Song();
                            ft.replace(R.id.fragment_sms, ringtoneFragment, "aa");
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    });
                }
            }
        });

        // Follows the same ad flow as the song button, but opens Festival and writes no
        // preference.
        button_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInternetOn()) {
                    rl_progres_main.setVisibility(View.VISIBLE);

                    mInterstitialAd = new InterstitialAd(MainActivity.this);
                    mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                    mInterstitialAd.loadAd(adRequest);

                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            showInterstitial();
                            rl_progres_main.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdClosed() {
                            rl_progres_main.setVisibility(View.GONE);
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Festival festival = new Festival();
                            ft.replace(R.id.fragment_sms, festival, "aa");
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            rl_progres_main.setVisibility(View.GONE);
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Festival festival = new Festival();
                            ft.replace(R.id.fragment_sms, festival, "aa");
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    });
                }
            }
        });

        // isReadStorageAllowed needs both storage read and phone state granted; the request that
        // follows asks for phone state only.
        if (!isReadStorageAllowed()) {
            requestStoragePermission();
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("Main")) {
                extras.getString("Main");
                // The Song fragment opens directly, without an ad, when the launching intent
                // carries "Main" set to "Activity".
                if (getIntent().getStringExtra("Main").equals("Activity")) {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Song ringtoneFragment = new Song();
                    ft.replace(R.id.fragment_sms, ringtoneFragment, "aa");
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }


            }
        }

        // Acts only on CALL_STATE_RINGING: it pauses locally first, then tells Music_Service with
        // "Phone_Call_Action"; other states only reach the superclass.
        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    media_player_main.pause_song();
                    Intent play_pause_Intent = new Intent(getApplicationContext(), Music_Service.class);
                    play_pause_Intent.setAction("Phone_Call_Action");
                    startService(play_pause_Intent);

                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager mgr = (TelephonyManager) getSystemService(MainActivity.TELEPHONY_SERVICE);
        // Each onCreate registers a new listener whenever the telephony service is available.
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        rl_play_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service gets the play action first; the local toggle then decides which icon
                // is drawn.
                Intent play_pause_Intent = new Intent(MainActivity.this.getApplicationContext(), Music_Service.class);
                play_pause_Intent.setAction("com.marothiatechs.customnotification.action.play");
                startService(play_pause_Intent);

                // togglePlayPause returns true when it paused, so the play icon is shown; otherwise
                // it resumed and the pause icon is shown.
                if (media_player_main.togglePlayPause()) {
                    iv_small_play_main.setImageResource(R.drawable.icon_play);
                } else {
                    iv_small_play_main.setImageResource(R.drawable.icon_pause);
                }
            }
        });

        rl_next_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If nothing is playing, the service is told "List_Click_action" before the track
                // changes.
                if (!media_player_main.Checkplayornot()) {
                    Intent play_pause_Intent = new Intent(MainActivity.this.getApplicationContext(), Music_Service.class);
                    play_pause_Intent.setAction("List_Click_action");
                    startService(play_pause_Intent);
                }
                // NextPlay wraps around: with five songs and index 4, the next song played is
                // index 0.
                media_player_main.NextPlay();
                // Starts or adds to the 100 ms refresh loop so the bar shows the new title.
                update_ProgressBar();
            }
        });


        rl_previous_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!media_player_main.Checkplayornot()) {
                    Intent play_pause_Intent = new Intent(MainActivity.this.getApplicationContext(), Music_Service.class);
                    play_pause_Intent.setAction("List_Click_action");
                    startService(play_pause_Intent);
                }
                // PreviousPlay wraps the other way: with five songs at index 0, index 4 plays.
                media_player_main.PreviousPlay();
                update_ProgressBar();

            }
        });

        rl_small_image_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the bar icon opens the Song fragment with no ad and no network check.
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Song ringtoneFragment = new Song();
                ft.replace(R.id.fragment_sms, ringtoneFragment, "aa");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        });

        // playornot is true when a track is playing, or when one is loaded whose duration is over
        // 100 ms, so a paused track counts too; only then does the loop start, otherwise the bar
        // starts hidden.
        if (media_player_main.playornot()) {
            update_ProgressBar();
            if (media_player_main.CheckNotPlaying()) {
                iv_small_play_main.setImageResource(R.drawable.icon_play);
            } else {
                iv_small_play_main.setImageResource(R.drawable.icon_pause);
            }
        } else {
            rl_player_main.setVisibility(View.GONE);
        }


    }

    /**
     * Posts the tick after 100 ms; since the tick reposts itself, one call starts a loop that runs
     * every 100 ms until onDestroy removes it.
     */
    public void update_ProgressBar() {
        my_Handler.postDelayed(mUpdate_TimeTask, 100);
    }

    /**
     * A single refresh tick: it sets which controls are enabled, the play icon and the title from
     * the shared player, then asks the service for its foreground notification.
     */
    private Runnable mUpdate_TimeTask = new Runnable() {
        @Override
        public void run() {
            try {
                long current_duration = media_player_main.getCurrentDuration();

                // Under 100 ms of playback the play control is disabled, the same threshold
                // togglePlayPause uses. At 100 ms or more it is enabled and the bar is made
                // visible.
                if (current_duration < 100) {
                    rl_play_main.setEnabled(false);
                } else {
                    rl_play_main.setEnabled(true);
                    rl_player_main.setVisibility(View.VISIBLE);
                }
                // The icon is reset each tick from the real playing state, so it overrides
                // whatever icon the last click set.
                if (media_player_main.Checkplayornot()) {
                    iv_small_play_main.setImageResource(R.drawable.icon_pause);
                    rl_play_main.setEnabled(true);
                    rl_next_main.setEnabled(true);
                    rl_previous_main.setEnabled(true);
                } else {
                    iv_small_play_main.setImageResource(R.drawable.icon_play);
                }
                long c_song = media_player_main.getSongIndex();
                al_temp_main = media_player_main.gettemp_list();
                // An empty list or an index past its end throws IndexOutOfBoundsException, which
                // is caught below, and the tick still reschedules.
                String songTitle = al_temp_main.get((int) c_song).getSong();

                tv_title_main.setText(songTitle + ".mp3");

                // if_song_complete clears its flag when read, so after an auto-advance all three
                // controls are disabled for one tick. They are re-enabled once the player reports
                // playing.
                if (media_player_main.if_song_complete()) {
                    rl_play_main.setEnabled(false);
                    rl_next_main.setEnabled(false);
                    rl_previous_main.setEnabled(false);
                }


                // main notification  for currently playing list
                Intent service = new Intent(getApplicationContext(), Music_Service.class);
                // This action is sent on every tick, about ten times a second, for as long as the
                // loop runs.
                service.setAction("com.marothiatechs.customnotification.action.startforeground");
                getApplicationContext().startService(service);

            } catch (IndexOutOfBoundsException e) {
                // The caught exceptions only skip the rest of this tick; the repost below still
                // runs.
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // The repost sits outside the try block so that a failing tick never stops the loop.
            my_Handler.postDelayed(this, 100);
        }

    };

    private void showInterstitial() {
        // Normally true, since this is called from onAdLoaded.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            // Pauses the banner before the superclass call; onResume resumes it after its
            // superclass call.
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
   @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Ends the refresh loop; a new activity starts its own in onCreate.
        my_Handler.removeCallbacks(mUpdate_TimeTask);
        super.onDestroy();
    }

    /**
     * Checks the mobile and Wi-Fi networks and treats CONNECTING as connected, so the result can
     * be true before traffic flows. A type the device lacks counts as DISCONNECTED.
     */
    public final boolean isInternetOn() {
        boolean isConnected = false;

        // The manager is fetched through the base context on each call; nothing is cached.
        ConnectivityManager connec =
                (ConnectivityManager) getBaseContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        if (networkState(connec, ConnectivityManager.TYPE_MOBILE) ==
                android.net.NetworkInfo.State.CONNECTED ||
                networkState(connec, ConnectivityManager.TYPE_MOBILE) ==
                        android.net.NetworkInfo.State.CONNECTING ||
                networkState(connec, ConnectivityManager.TYPE_WIFI) ==
                        android.net.NetworkInfo.State.CONNECTING ||
                networkState(connec, ConnectivityManager.TYPE_WIFI) ==
                        android.net.NetworkInfo.State.CONNECTED) {
            // if connected with internet
            isConnected = true;

        } else if (
                networkState(connec, ConnectivityManager.TYPE_MOBILE) ==
                        NetworkInfo.State.DISCONNECTED ||
                        networkState(connec, ConnectivityManager.TYPE_WIFI) ==
                                NetworkInfo.State.DISCONNECTED) {
            // The toast appears only if at least one network is DISCONNECTED; when both are in
            // some other state, such as SUSPENDED, the method returns false with no message.
            TastyToast.makeText(getApplicationContext(), "Internet connection is required", TastyToast.LENGTH_LONG, 3);

            isConnected = false;
        }
        return isConnected;
    }


    /**
     * Queries the manager again on each call, so one isInternetOn call may query it up to six
     * times.
     */
    private NetworkInfo.State networkState(ConnectivityManager connec, int type) {
        NetworkInfo info = connec.getNetworkInfo(type);
        return info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
    }

    /**
     * True only when both READ_EXTERNAL_STORAGE and READ_PHONE_STATE are granted; one missing is
     * enough to trigger a request.
     */
    private boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int checkperm = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
        //If permission is granted returning true
        return (result == PackageManager.PERMISSION_GRANTED && checkperm == PackageManager.PERMISSION_GRANTED);

    }

    //Requesting permission
    private void requestStoragePermission() {

        // The rationale branch has no body, so the request below is made whether or not a
        // rationale is due.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
            //If the user has denied the permission previously your code will come to this block
        }

        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, STORAGE_PERMISSION_CODE);
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_CODE) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // A grant or a denial changes no state here; onCreate checks the permissions again
                // the next time it runs.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
    }
}
