/*
 * Wraps a single static MediaPlayer and a static playlist, so every instance controls the same
 * playback. playSong resets the player, sets the chosen list entry's URL and prepares it
 * asynchronously. Playback starts once the track is prepared, and at the end of each track it
 * moves to the next one, wrapping to the first. The index c_pos and temp_list are what
 * MainActivity reads for next, previous and titles. The inherited rl_progress_song spinner is
 * shown while a track prepares.
 */
package com.dravalia.lordshivaringtone;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

public class Media_Player extends Song {

    /**
     * Static: c_pos is the index other code reads, and currentpos is the working index; each code
     * path that changes the track sets both to the same value.
     */
    static MediaPlayer mp = new MediaPlayer();
    static ArrayList<ModelClass> temp_list = new ArrayList<>();
    static String nexturl = null;
    static int currentpos, c_pos = 0, temp_index = 0;
    static boolean ifsongcomplete = false;

    String urlget;
    private double startTime = 0;
    long finalTime = 0;
    Handler myHandler = new Handler();
    int next_index;
    private int forwardTime = 5000;
    private int backwardTime = 5000;


    boolean playsong = false;
    ArrayList<ModelClass> al_ring = new ArrayList<>();
    ModelClass tempSong = null;
    String songUrl = null;
    boolean mpispause = false;


    /**
     * Remembers the list and index, resets the player, then loads the URL from listsong's entry at
     * song_index; playback starts in the prepared callback, not here.
     */
    public boolean playSong(String urlofsong, ArrayList<ModelClass> listsong, int song_index) {

        al_ring = listsong;
        currentpos = song_index;
        // reset() returns the player to idle, which makes setDataSource legal whatever state it
        // was in before.
        mp.reset();
        rl_progress_song.setVisibility(View.VISIBLE);
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(listsong.get(song_index).getUrllist());
            mp.prepareAsync();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mpp) {
                    mp.start();
                    rl_progress_song.setVisibility(View.GONE);

                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mpp) {

                    // Completions below 100 ms of position are ignored, such as one that arrives
                    // before playback began; only a real end of track advances.
                    if (mp.getCurrentPosition() >= 100) {

                        // With five songs, index 3 advances to 4, while index 4 falls to the else
                        // branch and wraps to 0.
                        if (currentpos < al_ring.size() - 1) {
                            mp.reset();
                            rl_progress_song.setVisibility(View.VISIBLE);
                            Log.v("Tag", "Completed");
                            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            try {
                                mp.setDataSource(al_ring.get(currentpos + 1).getUrllist());
                                // The index moves and preparation starts only if setDataSource
                                // succeeded; on IOException the index stays and the player idles.
                                currentpos++;
                                c_pos = currentpos;
                                mp.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                                rl_progress_song.setVisibility(View.GONE);
                            }
                            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mpp) {

                                    mp.start();
                                    rl_progress_song.setVisibility(View.GONE);


                                }
                            });
                            // Set even if the next source failed; if_song_complete reports it
                            // once, then clears it.
                            ifsongcomplete = true;
                        } else {
                            mp.reset();
                            rl_progress_song.setVisibility(View.VISIBLE);
                            Log.v("Tag", "Completed");
                            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            try {
                                mp.setDataSource(al_ring.get(0).getUrllist());
                                currentpos = 0;
                                c_pos = currentpos;
                                mp.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                                rl_progress_song.setVisibility(View.GONE);
                            }
                            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mpp) {

                                    mp.start();
                                    rl_progress_song.setVisibility(View.GONE);

                                }
                            });
                            ifsongcomplete = true;
                        }

                    }

                }
            });


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            rl_progress_song.setVisibility(View.GONE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            rl_progress_song.setVisibility(View.GONE);
        } catch (IOException e) {
            e.printStackTrace();
            rl_progress_song.setVisibility(View.GONE);
        }

        // These are updated even when an exception was caught above, and the method returns true
        // in every case.
        temp_list = al_ring;
        c_pos = currentpos;

        return true;
    }



    public boolean togglePlayPause() {
        boolean checkcall = false;
        // Returns true only when this call paused the player; otherwise it starts a track that is
        // past 100 ms, or changes nothing.
        if (mp.isPlaying() && mp != null) {
            mp.pause();
            Log.i("Tag+++", "" + mp);
            checkcall = true;
            mpispause = true;
        } else if (mp.getCurrentPosition() >= 100) {
            // Under 100 ms the track may still be preparing, where start would put the player
            // in its error state; it starts by itself once prepared.
            mp.start();
            checkcall = false;
        }
        return checkcall;
    }

    /**
     * A paused track whose duration is over 100 ms still counts, which is how MainActivity decides
     * whether to show the bar.
     */
    public boolean playornot() {
        return mp.isPlaying() || mp.getDuration() > 100;
    }

    //for small player check
    public boolean Checkplayornot() {
        return mp.isPlaying() && mp != null;
    }

    //for main player check
    public boolean CheckNotPlaying() {
        return !mp.isPlaying();
    }

    /**
     * Also true below 100 ms of position, which covers a track that is still preparing.
     */
    public boolean PlayForNotif() {
        return mp.isPlaying() || mp.getCurrentPosition() < 100;
    }

    public boolean NextPlay() {

        // Wraps from the last index to 0 and plays from the shared temp_list, so it only works
        // after playSong has filled that list.
        if (c_pos < temp_list.size() - 1) {
            playSong(songUrl, temp_list, c_pos + 1);
        } else {
            playSong(songUrl, temp_list, 0);
        }
        return true;
    }

    public boolean PreviousPlay() {

        if (c_pos > 0) {
            playSong(songUrl, temp_list, c_pos - 1);
        } else {
            playSong(songUrl, temp_list, temp_list.size() - 1);
        }
        return true;
    }

    public long getTotalDuration() {
        return mp.getDuration();
    }

    public long getCurrentDuration() {
        return mp.getCurrentPosition();
    }

    public long getSongIndex() {
        return c_pos;
    }

    public String getNotif_title() {
        // Throws IndexOutOfBoundsException when temp_list is empty or c_pos is past its end.
        return (temp_list.get(c_pos).getSong());
    }

    public ArrayList<ModelClass> gettemp_list() {
        return temp_list;
    }

    public boolean resumeSong() {
        mp.start();
        return true;
    }

    /**
     * Seeks to a position given in milliseconds.
     */
    public void Seekofsong(int seek) {
        mp.seekTo(seek);
    }

    public boolean pause_song() {
        mp.pause();
        return true;
    }

    /**
     * Reads the completion flag and clears it in one step, so each auto-advance is reported to
     * only one caller.
     */
    public boolean if_song_complete() {

        if (ifsongcomplete) {
            ifsongcomplete = false;
            return true;
        } else {
            ifsongcomplete = false;
            return false;
        }
    }

    public boolean mp_loop() {
        return mp.isLooping();
    }
}
