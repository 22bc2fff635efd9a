/*
 * Fetches a ringtone list over HTTP in a background task, shows it in a ListView, and drives one
 * static Media_Player together with Music_Service, which it reaches through startService intents.
 * A tapped row, and each next or previous button, pauses playback and loads an interstitial ad.
 * Only the ad's onAdClosed or onAdFailedToLoad callback then picks the track, calls playSong and
 * starts the poller. The fetched list is kept in the static temp_arrayList_songurl, so a recreated
 * view can reuse it without fetching again while song_add_all is set. A Handler poller runs every
 * 100 ms to refresh titles, times, the seek bar and button states from the player, while the UI
 * slides between a full player, the list and a small player bar.
 */
package com.dravalia.lordshivaringtone;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Song extends Fragment {
    RelativeLayout rl_back_home,rl_play_ring,rl_prev_ring,rl_next_ring,rl_small_play,rl_small_back,rl_small_next;
    RelativeLayout rl_player, rl_list,ll_smallplayer,rl_smallplayer_icon;
    /**
     * Static, so every instance of the fragment shares one reference, and each onCreateView
     * replaces it with the newest view's spinner.
     */
    static RelativeLayout rl_progress_song;
    TextView tv_title,tv_small_title, tv_ab_title;
    ImageView iv_small_play, iv_small_back, iv_small_next, iv_play;
    ListView lv_ring;
    TextView tv_timer, tv_total;
    private ProgressDialog pDialog;
    static ArrayList<ModelClass> temp_arrayList_sms = new ArrayList<ModelClass>();
    /**
     * The list that the adapter shows and that next and previous read track URLs from;
     * onCreateView points it at the static cache when that cache is reused.
     */
    ArrayList<ModelClass> al_ring = new ArrayList<ModelClass>();
    /**
     * Overwritten with the player's own list before each next or previous playSong and on every
     * poller tick; it is the list passed to playSong while the URL comes from al_ring.
     */
    ArrayList<ModelClass> al_temp = new ArrayList<ModelClass>();
    /**
     * One player shared by every instance, so playback outlives a destroyed view; the end of
     * onCreateView asks it whether to restore the small bar and icons.
     */
    static Media_Player media_player = new Media_Player();
    /**
     * Preferences file name; Ringget below is the key read to pick the title font.
     */
    public static final String MyPREFERENCES = "RING";
    public static final String Songget = "songkey";
    public static final String Ringget = "ringkey";
    SeekBar seekBar;
    private double startTime = 0;
    private double finalTime = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment; mUpdateTimeTask runs there
     * and touches views directly.
     */
    Handler myHandler = new Handler();
    Utilities utils;
    /**
     * Set by next and previous before their playSong calls; a list tap passes whatever value is
     * stored here at that moment, null if none has been set yet.
     */
    String songUrl;
    long current_index;
    Intent intent;
    Animation slide_down, slide_up;
    SharedPreferences sharedpreferences;
    int ring_index;
    /**
     * Built once in onCreateView and reused for the banner and for every interstitial that a click
     * creates.
     */
    AdRequest adRequest;
    /**
     * Replaced on every tap or button press, and showInterstitial reads whichever instance was
     * stored last.
     */
    InterstitialAd mInterstitialAd;
    AdView mAdView;
    MainActivity mainActivity;
    LinearLayout ll_player_img;
    /**
     * Static flag set once a list tap starts playback; a later onCreateView uses it to decide
     * whether to show the small bar again.
     */
    static boolean smallplayer = false;
    /**
     * Endpoint that GetRingTone sends its request to; it is set before the fetch decision further
     * down can start a task.
     */
    String url = "";
    /**
     * Static cache of the fetched rows, read on the next onCreateView to skip a refetch.
     */
    static ArrayList<ModelClass> temp_arrayList_songurl = new ArrayList<ModelClass>();
    /**
     * Static flag that, together with a non-empty cache, lets onCreateView reuse the cached rows
     * instead of starting GetRingTone.
     */
    static boolean song_add_all = false;
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.activity_song, container, false);

        rl_back_home = rootView.findViewById(R.id.rl_ring_back);
        rl_play_ring = rootView.findViewById(R.id.rl_play_ring);
        rl_prev_ring = rootView.findViewById(R.id.rl_prev_ring);
        rl_next_ring = rootView.findViewById(R.id.rl_next_ring);
        ll_smallplayer = rootView.findViewById(R.id.ll_payer_small);
        ll_player_img = rootView.findViewById(R.id.ll_player_img);
        rl_smallplayer_icon = rootView.findViewById(R.id.rl_smallplayer_icon);
        RelativeLayout tab1Shape = rootView.findViewById(R.id.layout_tab1);
        RelativeLayout tab2Shape = rootView.findViewById(R.id.layout_tab2);
        TextView tab1line = rootView.findViewById(R.id.line1);
        TextView tab2line = rootView.findViewById(R.id.line2);

        url = "http://ringtones.example/service/Ringtone/getringtoneDetail.php";

        // Reassigns the static spinner reference to this view's spinner, so callbacks from earlier
        // instances also update this one.
        rl_progress_song = rootView.findViewById(R.id.rl_progressbar_song);

        rl_small_play = rootView.findViewById(R.id.rl_small_play);
        rl_small_back = rootView.findViewById(R.id.rl_small_previous);
        rl_small_next = rootView.findViewById(R.id.rl_small_next);
        iv_small_play = rootView.findViewById(R.id.iv_small_play);
        tv_ab_title = rootView.findViewById(R.id.tv_ab_title);

        iv_play = rootView.findViewById(R.id.iv_play);
        tv_title = rootView.findViewById(R.id.tv_title);
        tv_timer = rootView.findViewById(R.id.tv_timer);
        tv_total = rootView.findViewById(R.id.tv_total);
        tv_small_title = rootView.findViewById(R.id.tv_small_title);

        rl_player = rootView.findViewById(R.id.rl_player_ring);
        rl_list = rootView.findViewById(R.id.rl_ring_list);
        lv_ring = rootView.findViewById(R.id.lv_ringlist);
        seekBar = rootView.findViewById(R.id.seekbar);
        utils = new Utilities();

        // Private preferences file whose Ringget value decides the title font below.
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // The cast requires the host activity to be a MainActivity, otherwise a ClassCastException
        // is thrown here.
        mainActivity = (MainActivity) getActivity();

        slide_down = AnimationUtils.loadAnimation(getActivity(),
                R.anim.xml_slide_down);
        slide_up = AnimationUtils.loadAnimation(getActivity(),
                R.anim.xml_slide_up);

        // A marquee-ellipsized TextView only scrolls while selected, so this enables scrolling if
        // the layout asks for a marquee.
        tv_ab_title.setSelected(true);
        // Look up the AdView as a resource and load a request.
        adRequest = new AdRequest.Builder().build();
        mAdView = rootView.findViewById(R.id.adView);
        mAdView.loadAd(adRequest);

        String ringvalue = sharedpreferences.getString(Ringget, "");
        // The default "" matches neither case, so only the stored value song_api changes the font
        // and any other value keeps the layout's typeface.
        switch (ringvalue) {
            case "song_api":
                Typeface face_song = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/KaushanScript-Regular.otf");
                tv_ab_title.setTypeface(face_song);
                break;
            case "ring_api":
                break;
        }

        Log.e("temp_arrayList_songurl", String.valueOf(temp_arrayList_songurl.size()));
        Log.e("al_ring", String.valueOf(al_ring.size()));

        // Fetch decision, for example: an empty cache starts GetRingTone; a cache of 12 rows with
        // song_add_all true is shown at once; 12 rows with the flag false is fetched again.
        if (temp_arrayList_songurl.size()==0){
            new GetRingTone().execute();
        }else if(song_add_all){
            // When the activity is gone, the cache is left unused and al_ring stays empty.
            if (getActivity() != null) {
                final Resources res = getResources();
                /**************** Create Custom Adapter *********/
                al_ring = temp_arrayList_songurl;
                // al_ring was just pointed at the static list, so the adapter and the navigation
                // buttons share that single list.
                lv_ring.setAdapter(new CustomRingAdapterRules(getActivity(), temp_arrayList_songurl, res));
            }
        }else{
            new GetRingTone().execute();
        }

        // Every view starts on the list, with both players hidden; the block at the end of
        // onCreateView may show the small bar again.
        rl_player.setVisibility(View.GONE);
        rl_list.setVisibility(View.VISIBLE);
        ll_smallplayer.setVisibility(View.GONE);
        // An empty listener makes the full player clickable, so taps on it are consumed instead of
        // reaching the list underneath.
        rl_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Collapses the full player back to the list and shows the small bar, animating the two
        // panels in opposite directions.
        ll_player_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_player.setVisibility(View.GONE);
                rl_list.setVisibility(View.VISIBLE);
                ll_smallplayer.setVisibility(View.VISIBLE);

                rl_player.startAnimation(slide_down);
                rl_list.startAnimation(slide_up);
            }
        });
        // Back first closes an open full player; only when the player is already hidden is the
        // press passed to the activity.
        rl_back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_player.getVisibility() == View.VISIBLE) {
                    rl_player.setVisibility(View.GONE);
                    rl_list.setVisibility(View.VISIBLE);
                    ll_smallplayer.setVisibility(View.VISIBLE);

                    rl_player.startAnimation(slide_down);
                    rl_list.startAnimation(slide_up);
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        // Expands the full player from the small bar and hides both the list and the bar.
        rl_smallplayer_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_player.setVisibility(View.VISIBLE);
                rl_list.setVisibility(View.GONE);
                ll_smallplayer.setVisibility(View.GONE);

                rl_player.startAnimation(slide_up);
                rl_list.startAnimation(slide_down);
            }
        });

        // Tap flow: the spinner shows, playback pauses and an ad loads; either ad callback then
        // opens the player and plays the tapped position.
        lv_ring.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // A detached fragment has no context for the ad or the service, so the tap is
                // ignored.
                if (getActivity() == null) {

                } else {
                    rl_progress_song.setVisibility(View.VISIBLE); //progress song show

                    if (media_player != null) {
                        media_player.pause_song();
                    }
                    // A fresh interstitial is built per tap, and its listener closes over the
                    // tapped position for later use.
                    mInterstitialAd = new InterstitialAd(getActivity());
                    mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        // Only shows the ad; playback waits for onAdClosed, which runs after the
                        // user dismisses it.
                        public void onAdLoaded() {
                            showInterstitial();
                        }

                        @Override
                        public void onAdClosed() {
                            rl_progress_song.setVisibility(View.GONE); //progress song hide

                            mainActivity.update_ProgressBar();

                            // The small bar is shown and then hidden again below, so the end state
                            // is the full player on screen with the list and the small bar hidden.
                            ll_smallplayer.setVisibility(View.VISIBLE);
                            rl_player.setVisibility(View.VISIBLE);
                            rl_list.setVisibility(View.GONE);
                            ll_smallplayer.setVisibility(View.GONE);
                            // Both play buttons stay disabled until a poller tick sees
                            // currentDuration at 100 ms or more and enables them again.
                            rl_play_ring.setEnabled(false);
                            rl_small_play.setEnabled(false);

                            try {
                                // The tapped position indexes al_ring, and the service is sent the
                                // foreground action first and then List_Click_action.
                                media_player.playSong(songUrl, al_ring, position);
                                Intent music_service = new Intent(getActivity(), Music_Service.class);
                                music_service.setAction("com.marothiatechs.customnotification.action.startforeground");
                                getActivity().startService(music_service);
                                Intent List_Click = new Intent(getActivity(), Music_Service.class);
                                List_Click.setAction("List_Click_action");
                                getActivity().startService(List_Click);
                                iv_play.setImageResource(R.drawable.icon_pause);
                                iv_small_play.setImageResource(R.drawable.icon_pause);
                            } catch (IndexOutOfBoundsException trr) {
                                trr.printStackTrace();
                            } catch (NullPointerException ne) {
                                ne.printStackTrace();
                            }

                            // The seek bar works in percent, 0 to 100, which matches
                            // getProgressPercentage in the poller.
                            seekBar.setProgress(0);
                            seekBar.setMax(100);
                            updateProgressBar();
                            // Lets a later onCreateView know it should bring the small bar back.
                            smallplayer = true;
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            rl_progress_song.setVisibility(View.GONE); //progress song hide

                            mainActivity.update_ProgressBar();

                            ll_smallplayer.setVisibility(View.VISIBLE);
                            rl_player.setVisibility(View.VISIBLE);
                            rl_list.setVisibility(View.GONE);
                            ll_smallplayer.setVisibility(View.GONE);
                            rl_play_ring.setEnabled(false);
                            rl_small_play.setEnabled(false);

                            try {
                                media_player.playSong(songUrl, al_ring, position);
                                Intent music_service = new Intent(getActivity(), Music_Service.class);
                                music_service.setAction("com.marothiatechs.customnotification.action.startforeground");
                                getActivity().startService(music_service);
                                Intent List_Click = new Intent(getActivity(), Music_Service.class);
                                List_Click.setAction("List_Click_action");
                                getActivity().startService(List_Click);
                                iv_play.setImageResource(R.drawable.icon_pause);
                                iv_small_play.setImageResource(R.drawable.icon_pause);
                            } catch (IndexOutOfBoundsException trr) {
                                trr.printStackTrace();
                            } catch (NullPointerException ne) {
                                ne.printStackTrace();
                            }

                            seekBar.setProgress(0);
                            seekBar.setMax(100);
                            updateProgressBar();
                            smallplayer = true;
                        }
                    });
                }
            }
        });

        // Next flow: pause, hide the player, load an ad, then in either callback advance from the
        // player's index with wraparound.
        rl_next_ring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list, as after a failed fetch, there is no track to move to.
                if (getActivity() == null || al_ring.isEmpty()) {

                } else {
                    rl_progress_song.setVisibility(View.VISIBLE); //progress song show
                    // The full player is hidden while the ad loads and shown again by whichever
                    // callback fires.
                    rl_player.setVisibility(View.GONE);
                    if (media_player != null) {
                        media_player.pause_song();
                    }
                    mInterstitialAd = new InterstitialAd(getActivity());
                    mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            showInterstitial();
                        }

                        @Override
                        public void onAdClosed() {
                            rl_player.setVisibility(View.VISIBLE);
                            rl_progress_song.setVisibility(View.GONE); //progress song hide

                            // The index comes from the player, not from the list view, so it
                            // tracks whatever the player last played; the long is narrowed to int.
                            int c_index = (int) media_player.getSongIndex();
                            Log.v("Tag11", String.valueOf(c_index));
                            int next_index = c_index;

                            try {
                                al_temp = media_player.gettemp_list();
                                // Tells the service a new track starts when the player reports it
                                // is not playing, which is the case after the pause_song call made
                                // before the ad.
                                if (media_player.Checkplayornot()) {

                                } else {
                                    Intent play_pause_Intent = new Intent(getActivity(), Music_Service.class);
                                    play_pause_Intent.setAction("List_Click_action");
                                    getActivity().startService(play_pause_Intent);
                                }
                            } catch (IndexOutOfBoundsException trr) {
                                trr.printStackTrace();
                            } catch (NullPointerException ne) {
                                ne.printStackTrace();
                            }

                            // Wraparound example with 5 songs: index 2 becomes 3, while index 4,
                            // the last one, goes back to 0.
                            if (next_index < (al_ring.size() - 1)) {
                                next_index++;
                                songUrl = al_ring.get(next_index).getUrllist();
                                // al_ring is not empty here, as the click skips an empty list,
                                // so get(0) in the else branch has a row to read.
                                media_player.playSong(songUrl, al_temp, next_index);
                                iv_play.setImageResource(R.drawable.icon_pause);
                            } else {
                                next_index = 0;
                                songUrl = al_ring.get(next_index).getUrllist();
                                media_player.playSong(songUrl, al_temp, next_index);
                                iv_play.setImageResource(R.drawable.icon_pause);
                            }

                            seekBar.setProgress(0);
                            seekBar.setMax(100);
                            updateProgressBar();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            rl_player.setVisibility(View.VISIBLE);
                            rl_progress_song.setVisibility(View.GONE); //progress song hide

                            int c_index = (int) media_player.getSongIndex();
                            Log.v("Tag11", String.valueOf(c_index));
                            int next_index = c_index;

                            try {
                                al_temp = media_player.gettemp_list();
                                if (media_player.Checkplayornot()) {

                                } else {
                                    Intent play_pause_Intent = new Intent(getActivity(), Music_Service.class);
                                    play_pause_Intent.setAction("List_Click_action");
                                    getActivity().startService(play_pause_Intent);
                                }
                            } catch (IndexOutOfBoundsException trr) {
                                trr.printStackTrace();
                            } catch (NullPointerException ne) {
                                ne.printStackTrace();
                            }

                            if (next_index < (al_ring.size() - 1)) {
                                next_index++;
                                songUrl = al_ring.get(next_index).getUrllist();
                                media_player.playSong(songUrl, al_temp, next_index);
                                iv_play.setImageResource(R.drawable.icon_pause);
                            } else {
                                next_index = 0;
                                songUrl = al_ring.get(next_index).getUrllist();
                                media_player.playSong(songUrl, al_temp, next_index);
                                iv_play.setImageResource(R.drawable.icon_pause);
                            }

                            seekBar.setProgress(0);
                            seekBar.setMax(100);
                            updateProgressBar();
                        }
                    });
                }
            }
        });

        rl_play_ring.setOnClickListener(new View.OnClickListener() {
            // This annotation only affects lint checks and has no effect at run time.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // The service receives the play action before the local player is toggled, so both
                // sides get the same toggle request.
                Intent play_pause_Intent = new Intent(getActivity(), Music_Service.class);
                play_pause_Intent.setAction("com.marothiatechs.customnotification.action.play");
                getActivity().startService(play_pause_Intent);

                // The icon follows the state togglePlayPause reports after the service has been
                // asked to toggle playback. true shows the play icon, meaning it is paused now.
                if (media_player.togglePlayPause() == true) {
                    iv_play.setImageResource(R.drawable.icon_play);
                    iv_small_play.setImageResource(R.drawable.icon_play);
                } else {
                    iv_play.setImageResource(R.drawable.icon_pause);
                    iv_small_play.setImageResource(R.drawable.icon_pause);
                }
            }
        });

        // Previous flow: the mirror of next, stepping down from the player's index and wrapping to
        // the last row.
        rl_prev_ring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list, as after a failed fetch, there is no track to move to.
                if (getActivity() == null || al_ring.isEmpty()) {

                } else {
                    rl_progress_song.setVisibility(View.VISIBLE); //progress song show
                    rl_player.setVisibility(View.GONE);
                    if (media_player != null) {
                        media_player.pause_song();
                    }
                    mInterstitialAd = new InterstitialAd(getActivity());
                    mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            showInterstitial();
                        }

                        @Override
                        public void onAdClosed() {
                            rl_progress_song.setVisibility(View.GONE); //progress song hide
                            rl_player.setVisibility(View.VISIBLE);

                            // Read after the ad, so it reflects the player's index at that point
                            // rather than at the time of the click.
                            int c_index = (int) media_player.getSongIndex();

                            int next_index = c_index;

                            try {
                                al_temp = media_player.gettemp_list();
                                if (media_player.Checkplayornot()) {

                                } else {
                                    Intent play_pause_Intent = new Intent(getActivity(), Music_Service.class);
                                    // Like every next and previous button, this sends
                                    // List_Click_action here.
                                    play_pause_Intent.setAction("List_Click_action");
                                    getActivity().startService(play_pause_Intent);
                                }
                            } catch (IndexOutOfBoundsException trr) {
                                trr.printStackTrace();
                            } catch (NullPointerException ne) {
                                ne.printStackTrace();
                            }

                            // Previous wraps around. For example, with 5 songs an index of 0 goes
                            // to 4, and any other index goes down by one. An empty al_ring never
                            // gets here, as the click skips it.
                            if (next_index > 0) {
                                next_index--;
                                songUrl = al_ring.get(next_index).getUrllist();
                                media_player.playSong(songUrl, al_temp, next_index);
                                iv_play.setImageResource(R.drawable.icon_pause);
                            } else {
                                next_index = al_ring.size() - 1;
                                songUrl = al_ring.get(next_index).getUrllist();
                                media_player.playSong(songUrl, al_temp, next_index);
                                iv_play.setImageResource(R.drawable.icon_pause);
                            }

                            seekBar.setProgress(0);
                            seekBar.setMax(100);
                            updateProgressBar();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            rl_progress_song.setVisibility(View.GONE); //progress song hide
                            rl_player.setVisibility(View.VISIBLE);

                            int c_index = (int) media_player.getSongIndex();

                            int next_index = c_index;

                            try {
                                al_temp = media_player.gettemp_list();
                                if (media_player.Checkplayornot()) {

                                } else {
                                    Intent play_pause_Intent = new Intent(getActivity(), Music_Service.class);
                                    play_pause_Intent.setAction("List_Click_action");
                                    getActivity().startService(play_pause_Intent);
                                }
                            } catch (IndexOutOfBoundsException trr) {
                                trr.printStackTrace();
                            } catch (NullPointerException ne) {
                                ne.printStackTrace();
                            }

                            if (next_index > 0) {
                                next_index--;
                                songUrl = al_ring.get(next_index).getUrllist();
                                media_player.playSong(songUrl, al_temp, next_index);
                                iv_play.setImageResource(R.drawable.icon_pause);
                            } else {
                                next_index = al_ring.size() - 1;
                                songUrl = al_ring.get(next_index).getUrllist();
                                media_player.playSong(songUrl, al_temp, next_index);
                                iv_play.setImageResource(R.drawable.icon_pause);
                            }

                            seekBar.setProgress(0);
                            seekBar.setMax(100);
                            updateProgressBar();
                        }
                    });
                }
            }
        });


        // The seek bar only acts when the user lets go of it; onProgressChanged is left empty.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the poller so its 100 ms updates do not move the thumb while the user is
                // dragging it.
                myHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                myHandler.removeCallbacks(mUpdateTimeTask);
                // Maps the 0 to 100 thumb value onto the track length through utils, giving the
                // position passed to Seekofsong.
                int totalDuration = (int) media_player.getTotalDuration();
                int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds
                media_player.Seekofsong(currentPosition);

                // Restarts the poller that the touch start removed.
                updateProgressBar();
            }
        });

        // Behaves exactly like the full player's play button, so the two icons stay in step.
        rl_small_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent play_pause_Intent = new Intent(getActivity(), Music_Service.class);
                play_pause_Intent.setAction("com.marothiatechs.customnotification.action.play");
                getActivity().startService(play_pause_Intent);

                if (media_player.togglePlayPause() == true) {
                    iv_play.setImageResource(R.drawable.icon_play);
                    iv_small_play.setImageResource(R.drawable.icon_play);
                } else {
                    iv_play.setImageResource(R.drawable.icon_pause);
                    iv_small_play.setImageResource(R.drawable.icon_pause);
                }
            }
        });

        // Small-bar next; unlike the full player's button it has no null-activity check and pauses
        // before showing the spinner.
        rl_small_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list, as after a failed fetch, has no track to move to, so the click is
                // ignored.
                if (al_ring.isEmpty()) {
                    return;
                }

                if (media_player != null) {
                    media_player.pause_song();
                }

                rl_progress_song.setVisibility(View.VISIBLE); //progress song show
                rl_player.setVisibility(View.GONE);

                mInterstitialAd = new InterstitialAd(getActivity());
                mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        showInterstitial();
                    }

                    @Override
                    public void onAdClosed() {
                        rl_progress_song.setVisibility(View.GONE); //progress song hide

                        int c_index = (int) media_player.getSongIndex();
                        Log.v("Tag11", String.valueOf(c_index));
                        int next_index = c_index;

                        try {
                            al_temp = media_player.gettemp_list();
                            if (media_player.Checkplayornot()) {

                            } else {
                                Intent play_pause_Intent = new Intent(getActivity(), Music_Service.class);
                                play_pause_Intent.setAction("List_Click_action");
                                getActivity().startService(play_pause_Intent);
                            }
                        } catch (IndexOutOfBoundsException trr) {
                            trr.printStackTrace();
                        } catch (NullPointerException ne) {
                            ne.printStackTrace();
                        }

                        if (next_index < (al_ring.size() - 1)) {
                            next_index++;
                            songUrl = al_ring.get(next_index).getUrllist();
                            media_player.playSong(songUrl, al_temp, next_index);
                            iv_play.setImageResource(R.drawable.icon_pause);
                        } else {
                            next_index = 0;
                            songUrl = al_ring.get(next_index).getUrllist();
                            media_player.playSong(songUrl, al_temp, next_index);
                            iv_play.setImageResource(R.drawable.icon_pause);
                        }

                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        updateProgressBar();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        rl_progress_song.setVisibility(View.GONE); //progress song hide
                        rl_player.setVisibility(View.GONE);

                        int c_index = (int) media_player.getSongIndex();
                        Log.v("Tag11", String.valueOf(c_index));
                        int next_index = c_index;

                        try {
                            al_temp = media_player.gettemp_list();
                            if (media_player.Checkplayornot()) {

                            } else {
                                Intent play_pause_Intent = new Intent(getActivity(), Music_Service.class);
                                play_pause_Intent.setAction("List_Click_action");
                                getActivity().startService(play_pause_Intent);
                            }
                        } catch (IndexOutOfBoundsException trr) {
                            trr.printStackTrace();
                        } catch (NullPointerException ne) {
                            ne.printStackTrace();
                        }

                        if (next_index < (al_ring.size() - 1)) {
                            next_index++;
                            songUrl = al_ring.get(next_index).getUrllist();
                            media_player.playSong(songUrl, al_temp, next_index);
                            iv_play.setImageResource(R.drawable.icon_pause);
                        } else {
                            next_index = 0;
                            songUrl = al_ring.get(next_index).getUrllist();
                            media_player.playSong(songUrl, al_temp, next_index);
                            iv_play.setImageResource(R.drawable.icon_pause);
                        }

                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        updateProgressBar();
                    }
                });
            }
        });

        // Small-bar previous; like small next it returns early on an empty list and pauses before
        // loading the ad.
        rl_small_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (al_ring.isEmpty()) {
                    return;
                }

                if (media_player != null) {
                    media_player.pause_song();
                }

                rl_progress_song.setVisibility(View.VISIBLE); //progress song show
                rl_player.setVisibility(View.GONE);

                mInterstitialAd = new InterstitialAd(getActivity());
                mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        showInterstitial();
                    }

                    @Override
                    public void onAdClosed() {
                        rl_progress_song.setVisibility(View.GONE); //progress song hide

                        int c_index = (int) media_player.getSongIndex();

                        int next_index = c_index;

                        try {
                            al_temp = media_player.gettemp_list();
                            if (media_player.Checkplayornot()) {

                            } else {
                                Intent play_pause_Intent = new Intent(getActivity(), Music_Service.class);
                                play_pause_Intent.setAction("List_Click_action");
                                getActivity().startService(play_pause_Intent);
                            }
                        } catch (IndexOutOfBoundsException trr) {
                            trr.printStackTrace();
                        } catch (NullPointerException ne) {
                            ne.printStackTrace();
                        }

                        if (next_index > 0) {
                            next_index--;
                            songUrl = al_ring.get(next_index).getUrllist();
                            media_player.playSong(songUrl, al_temp, next_index);
                            iv_play.setImageResource(R.drawable.icon_pause);
                        } else {
                            next_index = al_ring.size() - 1;
                            songUrl = al_ring.get(next_index).getUrllist();
                            media_player.playSong(songUrl, al_temp, next_index);
                            iv_play.setImageResource(R.drawable.icon_pause);
                        }

                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        updateProgressBar();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        rl_progress_song.setVisibility(View.GONE); //progress song hide

                        int c_index = (int) media_player.getSongIndex();

                        int next_index = c_index;

                        try {
                            al_temp = media_player.gettemp_list();
                            if (media_player.Checkplayornot()) {

                            } else {
                                Intent play_pause_Intent = new Intent(getActivity(), Music_Service.class);
                                play_pause_Intent.setAction("List_Click_action");
                                getActivity().startService(play_pause_Intent);
                            }
                        } catch (IndexOutOfBoundsException trr) {
                            trr.printStackTrace();
                        } catch (NullPointerException ne) {
                            ne.printStackTrace();
                        }

                        if (next_index > 0) {
                            next_index--;
                            songUrl = al_ring.get(next_index).getUrllist();
                            media_player.playSong(songUrl, al_temp, next_index);
                            iv_play.setImageResource(R.drawable.icon_pause);
                        } else {
                            next_index = al_ring.size() - 1;
                            songUrl = al_ring.get(next_index).getUrllist();
                            media_player.playSong(songUrl, al_temp, next_index);
                            iv_play.setImageResource(R.drawable.icon_pause);
                        }

                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        updateProgressBar();
                    }
                });
            }
        });

        // Restores a recreated view from the shared player: it starts the poller, shows the small
        // bar only after an earlier list tap, and picks the icons.
        if (media_player.playornot()) {
            updateProgressBar();
            if (smallplayer) {
                ll_smallplayer.setVisibility(View.VISIBLE);
            }
            // true from CheckNotPlaying shows the play icon, meaning playback is treated as paused.
            if (media_player.CheckNotPlaying()) {
                iv_play.setImageResource(R.drawable.icon_play);
                iv_small_play.setImageResource(R.drawable.icon_play);
            } else {
                iv_play.setImageResource(R.drawable.icon_pause);
                iv_small_play.setImageResource(R.drawable.icon_pause);
            }
        } else {
            // When playornot is false, the small bar is hidden and no poller is started for this
            // view.
            ll_smallplayer.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * The first tick runs 100 ms later, and each tick then posts the next one.
     */
    public void updateProgressBar() {
        myHandler.postDelayed(mUpdateTimeTask, 100);
    }


    /**
     * Self-rescheduling poller. Each run reposts itself 100 ms later, and it is removed while the
     * user drags the seek bar and when the view is destroyed. Every call to updateProgressBar
     * queues one more copy, so repeated calls stack several loops running at once.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // While Checkplayornot is true, every tick sets the pause icons and enables all six
            // transport buttons; otherwise only the icons change, to play.
            if (media_player.Checkplayornot()) {
                // The null checks keep a tick that runs before the views exist from failing.
                if (iv_small_play != null && iv_play != null) {
                    iv_play.setImageResource(R.drawable.icon_pause);
                    iv_small_play.setImageResource(R.drawable.icon_pause);
                    rl_play_ring.setEnabled(true);
                    rl_next_ring.setEnabled(true);
                    rl_prev_ring.setEnabled(true);
                    rl_small_next.setEnabled(true);
                    rl_small_back.setEnabled(true);
                    rl_small_play.setEnabled(true);
                }
            } else {
                if (iv_small_play != null && iv_play != null) {
                    iv_play.setImageResource(R.drawable.icon_play);
                    iv_small_play.setImageResource(R.drawable.icon_play);
                }
            }
            long totalDuration = media_player.getTotalDuration();
            long currentDuration = media_player.getCurrentDuration();

            // Keeps play and pause off until the track has started, for example 40 ms disables
            // both buttons and 2500 ms enables them.
            if (currentDuration < 100) {
                rl_play_ring.setEnabled(false);
                rl_small_play.setEnabled(false);
            } else {
                rl_play_ring.setEnabled(true);
                rl_small_play.setEnabled(true);
            }
            // This index selects the title from the player's list below.
            long c_song = media_player.getSongIndex();
            Log.v("Tag", String.valueOf(c_song));
            // Both labels are rebuilt from milliseconds on every tick, so they follow seeks and
            // track changes within 100 ms.
            tv_total.setText("" + utils.milliSecondsToTimer(totalDuration));
            tv_timer.setText("" + utils.milliSecondsToTimer(currentDuration));

            try {
                al_temp = media_player.gettemp_list();
                // The title is read at the player's index in the player's list; an index past its
                // end lands in the IndexOutOfBoundsException catch and leaves the old title.
                String songTitle = al_temp.get((int) c_song).getSong();
                tv_title.setText(songTitle + ".mp3");
                tv_small_title.setText(songTitle + ".mp3");
                // Runs after the enable step above, so a finished track ends each tick with both
                // play buttons disabled.
                if (media_player.if_song_complete()) {
                    rl_play_ring.setEnabled(false);
                    rl_small_play.setEnabled(false);
                }

                // Sent on every tick, roughly ten times a second; when the fragment is detached,
                // the null activity ends in the NullPointerException catch.
                Intent music_service = new Intent(getActivity(), Music_Service.class);
                music_service.setAction("com.marothiatechs.customnotification.action.startforeground");
                getActivity().startService(music_service);
            } catch (IndexOutOfBoundsException trr) {
                trr.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (IllegalStateException ie) {
                ie.printStackTrace();
            }

            // Computed outside the try, so the seek bar moves even when the title lookup fails.
            int progress = utils.getProgressPercentage(currentDuration, totalDuration);
            seekBar.setProgress(progress);
            myHandler.postDelayed(this, 100);
        }
    };

    /**
     * Row adapter for the ringtone list; each row shows the song name of the model at that
     * position.
     */
    public class CustomRingAdapterRules extends BaseAdapter implements
            View.OnClickListener {
        private Activity activity;
        Context context;
        private ArrayList<ModelClass> data;
        public Resources res;
        ModelClass state;
        private LayoutInflater inflater = null;
        ModelClass tempValues = null;

        public CustomRingAdapterRules(Activity a, ArrayList<ModelClass> d,
                                      Resources resLocal) {

            activity = a;
            context = a;
            data = d;
            // Resources object to get Drawables
            res = resLocal;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // An empty list still reports one row, for example 0 rows gives 1 and 7 rows gives 7,
            // so the list view shows a single row with no text set.
            return data.size() <= 0 ? 1 : data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as an Integer rather than the model, so callers must index the
            // list themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            View vi = convertView;
            final ViewHolder holder;

            // A fresh row is inflated and gets a ViewHolder; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.ring_list, null);

                holder = new ViewHolder();
                holder.txt_msg = vi.findViewById(R.id.tv_ring);
                vi.setTag(holder);
            } else {
                holder =  (ViewHolder) vi.getTag();
            }


            // Setting all values in listview
            try {
                // With empty data, get(0) throws and the catch leaves state as it was.
                state = data.get(position);
            } catch (Exception tr) {

            }

            // In the empty case, the single reported row keeps whatever text its inflated or
            // recycled view already had.
            if (data.size() <= 0) {

            } else {
                tempValues = null;
                tempValues = data.get(position);

                holder.txt_msg.setText(tempValues.getSong());
            }
            return vi;
        }

        @Override
        public void onClick(View v) {
            Log.v("CustomAdapter", "=====Row button clicked=====");
        }


        /**
         * Only txt_msg is looked up and filled by getView; the other fields stay null.
         */
        public class ViewHolder {
            public TextView txt_msg;
            public TextView txt_title;
            public TextView txt_time_rules;
            public TextView txt_address;
            ImageView IMG;
        }
    }

    /**
     * Loads the ringtone list off the UI thread and binds the adapter when done; results go into
     * al_ring and the static cache.
     */
    private class GetRingTone extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the fetch starts, so the spinner is visible during the
            // request.
            rl_progress_song.setVisibility(View.VISIBLE); //progress song show

            // Preparing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            String ringvalue = sharedpreferences.getString(Ringget, "");

            Log.e("namevalue", ringvalue);


            // Clearing first means a refetch replaces the rows rather than appending duplicates.
            al_ring.clear();
            temp_arrayList_songurl.clear();
            al_temp.clear();


            // Making a request to url and getting response
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The request carries a single fixed parameter, god_id.
            params.add(new BasicNameValuePair("god_id", "4"));

            // A null result means no response body, and it skips parsing, leaving the cleared
            // lists empty.
            String jsonStr = sh.makeServiceCall(url, 2, params);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Expects a top-level object with an Alldetails array; a missing key throws
                    // JSONException, which ends the loop and keeps the rows added before it.
                    JSONArray ringtones = jsonObj.getJSONArray("Alldetails"); // getting JSON Array node

                    // looping through all ringtones
                    for (int i = 0; i < ringtones.length(); i++) {
                        JSONObject c = ringtones.getJSONObject(i);
                        ModelClass model = new ModelClass();

                        String song = c.getString("ringtone_name");
                        // Every whitespace character becomes %20, for example "om namah.mp3"
                        // becomes "om%20namah.mp3", so the URL can be fetched as given.
                        String urlofsong = c.getString("ringtone_url").replaceAll("\\s","%20");

                        model.setSong(song);
                        model.setUrllist(urlofsong);

                        al_ring.add(model);

                        // Points the static cache at al_ring itself, so both names refer to one
                        // list; the size check that follows compares that list with itself and
                        // sets song_add_all once a row has been added.
                        temp_arrayList_songurl = al_ring;
                        if (temp_arrayList_songurl.size() == al_ring.size()){
                            song_add_all = true;
                        }

                    }
                } catch (final JSONException e) {

                    // The posted runnable is empty, so a parse failure shows no message and the
                    // list keeps the rows parsed before the error.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                }
            } else {
                // A null response also posts an empty runnable, so the user sees an empty list,
                // which the adapter renders as one blank row.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Back on the UI thread, so the spinner can be hidden and the adapter set directly.
            rl_progress_song.setVisibility(View.GONE); //progress song hide

            if (pDialog.isShowing())
                pDialog.dismiss();

            // Skips binding when the fragment has been detached during the fetch, since
            // getResources needs an attached fragment.
            if (getActivity() != null) {
                final Resources res = getResources();
                /**************** Create Custom Adapter *********/
                lv_ring.setAdapter(new CustomRingAdapterRules(getActivity(), al_ring, res));
            }
        }
    }

    /**
     * Called from onAdLoaded, so the ad normally reports loaded; the check keeps show from being
     * called on an ad that has not loaded.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause, so it stops its work as the fragment leaves
        // the screen.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner resumes after super.onResume, the reverse order of onPause.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroyView() {
        // Ends the poller with the views it updates; onCreateView starts it again.
        myHandler.removeCallbacks(mUpdateTimeTask);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The banner is released once the fragment itself is destroyed, not when only its view is.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
