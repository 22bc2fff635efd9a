package com.dravalia.lordshivaringtone;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Player screen behaviour against the local song server: playback, controls, seeking, timers and
 * the small bar.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * File names are appended as the server lists them, spaces encoded, so titles and data sources
     * differ for "Evening Bell".
     */
    static final String TRACKS = "http://ringtones.example/service/Ringtone/ringtones/4/";

    HttpServer server;
    MainActivity activity;
    Song song;
    View root;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        server = TestApp.startServer();
        activity = TestApp.start();
        song = TestApp.openSongs(activity);
        root = song.getView();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp; a delay of 0 does not wait for exchanges in progress.
        server.stop(0);
    }

    String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    void assertPlaying(String file, String title) {
        // The player must hold the encoded URL, while the title shows the decoded file name.
        assertEquals(DataSource.toDataSource(TRACKS + file), shadowOf(Media_Player.mp).getDataSource());
        assertTrue(Media_Player.mp.isPlaying());
        assertEquals(title, text(R.id.tv_title));
    }

    /** Runs an action on a player that, as a device's does, refuses a call its state forbids. */
    static void strictly(Runnable action) {
        // ASSERT makes any call that the player's current state forbids fail the test. SILENT is
        // restored so later steps are not checked this way.
        shadowOf(Media_Player.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        action.run();
        shadowOf(Media_Player.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
    }

    void tap(int id) {
        root.findViewById(id).performClick();
        // Leaves 300 ms for the work the click posts.
        TestApp.idleFor(300);
    }

    @Test
    public void tappedRowPlaysWithTimerAndNextPlaysAtTheEnd() {
        TestApp.tapRow(song, 1);
        assertPlaying("Drum.mp3", "Drum.mp3");
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_player_ring).getVisibility());
        List<String> sent = TestApp.sentActions();
        assertTrue(sent.contains("com.marothiatechs.customnotification.action.startforeground"));
        assertTrue(sent.contains("List_Click_action"));

        TestApp.idleFor(10000);
        assertEquals("0:10", text(R.id.tv_timer));
        assertEquals("0:30", text(R.id.tv_total));
        // With 30 s tracks, 10 s in gives 10 * 100 / 30 = 33 on the seek bar.
        assertEquals(33, ((SeekBar) root.findViewById(R.id.seekbar)).getProgress());

        // 20300 ms takes playback past the 30 s end, so completion moves to the next row. The next
        // 30300 ms wraps from the last row to the first.
        TestApp.idleFor(20300);
        assertPlaying("Evening%20Bell.mp3", "Evening Bell.mp3");
        TestApp.idleFor(30300);
        assertPlaying("Conch.mp3", "Conch.mp3");
    }

    @Test
    public void playPausesAndResumesWithMatchingIcons() {
        TestApp.tapRow(song, 0);
        // The play controls are enabled from 100 ms of playback on.
        TestApp.idleFor(100);
        for (int control : new int[]{R.id.rl_play_ring, R.id.rl_small_play}) {
            assertTrue(root.findViewById(control).isEnabled());
            tap(control);
            assertFalse(Media_Player.mp.isPlaying());
            assertEquals(R.drawable.icon_play, TestApp.icon(root.findViewById(R.id.iv_play)));
            assertEquals(R.drawable.icon_play, TestApp.icon(root.findViewById(R.id.iv_small_play)));
            tap(control);
            assertTrue(Media_Player.mp.isPlaying());
            assertEquals(R.drawable.icon_pause, TestApp.icon(root.findViewById(R.id.iv_play)));
            assertEquals(R.drawable.icon_pause, TestApp.icon(root.findViewById(R.id.iv_small_play)));
        }

        // Play tapped while the next track still prepares leaves it to start once prepared.
        root.findViewById(R.id.rl_next_ring).performClick();
        TestApp.idle();
        // Strict, so starting a player that is not yet prepared would fail the test.
        strictly(() -> root.findViewById(R.id.rl_play_ring).performClick());
        TestApp.idleFor(300);
        assertPlaying("Drum.mp3", "Drum.mp3");
    }

    @Test
    public void aTrackThatCannotBeOpenedEndsTheAdvanceWithoutACrash() {
        // The last track wraps to the first, which fails; the middle one goes on to the last,
        // which fails too.
        String[] failing = {"Conch.mp3", "Evening%20Bell.mp3"};
        String[] kept = {"Evening Bell.mp3", "Drum.mp3"};
        // Rows 2, then 1: each completion moves on to a track whose data source throws
        // IOException.
        for (int i = 0; i < 2; i++) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(TRACKS + failing[i]), new IOException());
            TestApp.tapRow(song, 2 - i);
            TestApp.idleFor(100);
            // Completion is invoked directly and strictly, so the advance must not touch the
            // player in a forbidden state.
            strictly(() -> shadowOf(Media_Player.mp).invokeCompletionListener());
            TestApp.idleFor(300);
            assertFalse(Media_Player.mp.isPlaying());
            // The title stays on the track that finished, and nothing plays.
            assertEquals(kept[i], text(R.id.tv_title));
        }
    }

    @Test
    public void nextAndPreviousWrapAroundAndTellTheServiceOfTheNewTrack() {
        TestApp.tapRow(song, 2);
        // Read here so that the check below sees only the actions sent by the next tap.
        TestApp.sentActions();
        tap(R.id.rl_next_ring);
        assertPlaying("Conch.mp3", "Conch.mp3");
        List<String> sent = TestApp.sentActions();
        assertTrue(sent.contains("List_Click_action"));
        // Moving to a new track sends List_Click_action, not the play action.
        assertFalse(sent.contains("com.marothiatechs.customnotification.action.play"));
        tap(R.id.rl_prev_ring);
        assertPlaying("Evening%20Bell.mp3", "Evening Bell.mp3");
        tap(R.id.rl_small_next);
        assertPlaying("Conch.mp3", "Conch.mp3");
        tap(R.id.rl_small_previous);
        assertPlaying("Evening%20Bell.mp3", "Evening Bell.mp3");
    }

    @Test
    public void seekBarDragSeeksToThatShareOfTheTrack() {
        TestApp.tapRow(song, 0);
        SeekBar seekBar = (SeekBar) root.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        listener.onStopTrackingTouch(seekBar);
        TestApp.idle();
        // A drag to 50 of 100 seeks to half of TRACK_MS.
        assertEquals(TestApp.TRACK_MS / 2, Media_Player.mp.getCurrentPosition());
    }

    @Test
    public void playerCollapsesToSmallBarAndBackRowLeaves() {
        TestApp.tapRow(song, 0);
        // Tapping the player image collapses it to the small bar shown over the list.
        tap(R.id.ll_player_img);
        assertEquals(View.GONE, root.findViewById(R.id.rl_player_ring).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_ring_list).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_payer_small).getVisibility());
        assertEquals("Conch.mp3", text(R.id.tv_small_title));

        tap(R.id.rl_smallplayer_icon);
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_player_ring).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.rl_ring_list).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_payer_small).getVisibility());

        // The first back closes the full player; the second leaves the song screen.
        tap(R.id.rl_ring_back);
        assertEquals(View.GONE, root.findViewById(R.id.rl_player_ring).getVisibility());
        tap(R.id.rl_ring_back);
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment_sms));
        // The screen that was left is no longer refreshed.
        String timer = text(R.id.tv_timer);
        TestApp.idleFor(2000);
        assertEquals(timer, text(R.id.tv_timer));
    }
}
