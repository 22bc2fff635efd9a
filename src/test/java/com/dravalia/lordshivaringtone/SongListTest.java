/*
 * Robolectric tests of the song list fragment. One checks that the three songs from the local
 * ringtone server are listed with their stream URLs and are still listed on a second opening after
 * the server has stopped. The other checks that an unreachable server or an answer that is not
 * JSON both leave a single blank row whose player controls have nothing to move to.
 */
package com.dravalia.lordshivaringtone;

import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {

    MainActivity activity;

    @Before
    public void setUp() {
        TestApp.reset();
        activity = TestApp.start();
    }

    /**
     * Builds the row with no view to recycle and reads its text, so it works for rows that are not
     * on screen.
     */
    static String row(Song song, int position) {
        ListAdapter adapter = song.lv_ring.getAdapter();
        return ((TextView) adapter.getView(position, null, song.lv_ring)).getText().toString();
    }

    @Test
    public void listShowsServerSongsAndIsKeptForTheNextOpening() throws Exception {
        HttpServer server = TestApp.startServer();
        Song song = TestApp.openSongs(activity);
        // Stopped before any assertion, so the second opening below can show three rows only if
        // the first list was kept.
        server.stop(0);

        assertEquals(3, song.lv_ring.getAdapter().getCount());
        assertEquals("Conch", row(song, 0));
        assertEquals("Drum", row(song, 1));
        assertEquals("Evening Bell", row(song, 2));
        // The space in the file name is percent-encoded as %20 in the stored URL.
        assertEquals("http://ringtones.example/service/Ringtone/ringtones/4/Evening%20Bell.mp3",
                song.al_ring.get(2).getUrllist());

        // Back removes the song fragment so the entry button can open it again.
        activity.onBackPressed();
        Song again = TestApp.openSongs(activity);
        assertEquals(3, again.lv_ring.getAdapter().getCount());
        assertEquals("Evening Bell", row(again, 2));
    }

    @Test
    public void noAnswerOrBadJsonGivesOneBlankRow() throws Exception {
        // Points requests at loopback port 1, where the test counts on nothing answering.
        TestApp.pointProxyAt(1);
        Song song = TestApp.openSongs(activity);
        assertEquals(1, song.lv_ring.getAdapter().getCount());
        assertEquals("", row(song, 0));
        // The blank row opens the player, whose next and previous have no track to move to.
        TestApp.tapRow(song, 0);
        for (int control : new int[]{R.id.rl_next_ring, R.id.rl_prev_ring, R.id.rl_small_next, R.id.rl_small_previous}) {
            song.getView().findViewById(control).performClick();
            TestApp.idleFor(300);
        }
        assertFalse(Media_Player.mp.isPlaying());

        // Port 0 lets the system pick a free port, read back below for the proxy setting.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers every path with status 200 and an HTML page, so the request succeeds but its
        // body cannot be parsed as the list.
        busy.createContext("/", exchange -> {
            byte[] page = "<html>busy</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        busy.start();
        TestApp.pointProxyAt(busy.getAddress().getPort());
        activity.onBackPressed();
        song = TestApp.openSongs(activity);
        busy.stop(0);
        assertEquals(1, song.lv_ring.getAdapter().getCount());
        assertEquals("", row(song, 0));
    }
}
