package com.dravalia.lordshivaringtone;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ringtoneserver.RingtoneServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app's static state set back, the main looper's clock, the ringtone
 * server replacement reached through the proxy settings, and media for the shadowed player.
 */
final class TestApp {

    /** Every sample track lasts 30 s and takes 200 ms to prepare. */
    static final int TRACK_MS = 30000;

    private TestApp() {
    }

    /** The app keeps its state in statics, which outlive a test in Robolectric's sandbox. */
    static void reset() {
        Song.temp_arrayList_songurl = new ArrayList<>();
        Song.song_add_all = false;
        Song.smallplayer = false;
        Media_Player.mp = new MediaPlayer();
        Media_Player.temp_list = new ArrayList<>();
        Media_Player.currentpos = 0;
        Media_Player.c_pos = 0;
        Media_Player.ifsongcomplete = false;
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 200));
    }

    static HttpServer startServer() throws IOException {
        HttpServer server = RingtoneServer.start(0, new File("stubs/ringtones"));
        pointProxyAt(server.getAddress().getPort());
        return server;
    }

    static void pointProxyAt(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the song entry and waits until the list's fetch has been bound. */
    static Song openSongs(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btn_Song).performClick();
        idle();
        Song song = (Song) activity.getFragmentManager().findFragmentByTag("aa");
        if (!awaitList(song)) {
            fail("the song list was never bound");
        }
        return song;
    }

    /** Waits up to 5 s for the list's fetch, which runs off the main thread, to be bound. */
    static boolean awaitList(Song song) throws InterruptedException {
        for (int i = 0; i < 500 && song.lv_ring.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return song.lv_ring.getAdapter() != null;
    }

    /** The actions of the intents the app has sent to services since this was last asked. */
    static List<String> sentActions() {
        List<String> actions = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /** The drawable resource an image view was last given. */
    static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Taps a row of the list and lets the track prepare. */
    static void tapRow(Song song, int position) {
        ListView list = song.lv_ring;
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        idleFor(300);
    }
}
