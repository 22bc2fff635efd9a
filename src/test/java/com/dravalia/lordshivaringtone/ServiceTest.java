/*
 * Robolectric tests of how Music_Service drives its foreground notification, how the start
 * screen's small player controls the song, and how an incoming call pauses playback. Each test
 * starts from reset statics and a local ringtone server, with row 0 of the song list already
 * tapped. Intents the app starts are queued by the shadow application rather than run. deliverNext
 * takes the oldest queued intent and deliver builds a new one; both pass it to onStartCommand with
 * a rising start id. The 300 ms idles cover the 200 ms each sample track takes to prepare.
 */
package com.dravalia.lordshivaringtone;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Prefix of the service's action strings; a full action is this plus a word such as "next" or
     * "startforeground".
     */
    static final String ACTIONS = "com.marothiatechs.customnotification.action.";

    Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    MainActivity activity;
    ServiceController<Music_Service> service;
    /**
     * Raised before each startCommand so every delivery carries a new start id.
     */
    int startId;

    @Before
    public void setUp() throws Exception {
        // Must come before the activity starts, since the app's statics survive from earlier
        // tests.
        TestApp.reset();
        server = TestApp.startServer();
        activity = TestApp.start();
        // Tapping the first row is what queues the "startforeground" intent that the first
        // deliverNext in a test takes.
        TestApp.tapRow(TestApp.openSongs(activity), 0);
        // Built and created once; every delivery after this goes to the same service instance.
        service = Robolectric.buildService(Music_Service.class).create();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Hands the service the next intent the app started it with. */
    Intent deliverNext() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Without withIntent the service would be started with the previous intent again.
        service.withIntent(intent).startCommand(0, ++startId);
        TestApp.idleFor(300);
        return intent;
    }

    void deliver(String action) {
        service.withIntent(new Intent(app, Music_Service.class).setAction(action)).startCommand(0, ++startId);
        TestApp.idleFor(300);
    }

    Notification notification() {
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    View drawn() {
        // contentView is a RemoteViews; applying it inflates real views whose texts and icons can
        // be read and clicked.
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    /** Taps a button of the notification and hands its intent to the service. */
    void tapNotification(int id) {
        // Drains older queued intents, so the deliverNext below hands over the one this click
        // sends.
        TestApp.sentActions();
        drawn().findViewById(id).performClick();
        deliverNext();
    }

    String title() {
        return ((TextView) drawn().findViewById(R.id.tv_noti_title)).getText().toString();
    }

    @Test
    public void notificationFollowsEachAction() {
        assertEquals(ACTIONS + "startforeground", deliverNext().getAction());
        assertEquals(101, shadowOf(service.get()).getLastForegroundNotificationId());
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The title keeps the song's file name, ".mp3" included.
        assertEquals("Conch.mp3", title());
        assertEquals(R.drawable.icon_pause_b, TestApp.icon(drawn().findViewById(R.id.iv_notif_play)));

        // Each tap on the play button toggles playback; the icon shows pause while playing and
        // play while paused.
        tapNotification(R.id.iv_notif_play);
        assertFalse(Media_Player.mp.isPlaying());
        assertEquals(R.drawable.icon_play_b, TestApp.icon(drawn().findViewById(R.id.iv_notif_play)));
        tapNotification(R.id.iv_notif_play);
        assertTrue(Media_Player.mp.isPlaying());
        assertEquals(R.drawable.icon_pause_b, TestApp.icon(drawn().findViewById(R.id.iv_notif_play)));

        // With three songs the index wraps both ways: next from Conch gives Drum, two previous
        // taps give Conch then Evening Bell, and next from Evening Bell gives Conch.
        tapNotification(R.id.iv_notif_next);
        // The title is read only after a fresh startforeground has been delivered.
        deliver(ACTIONS + "startforeground");
        assertEquals("Drum.mp3", title());
        tapNotification(R.id.iv_notif_prev);
        tapNotification(R.id.iv_notif_prev);
        deliver(ACTIONS + "startforeground");
        assertEquals("Evening Bell.mp3", title());
        tapNotification(R.id.iv_notif_next);
        deliver(ACTIONS + "startforeground");
        assertEquals("Conch.mp3", title());

        Media_Player.mp.pause();
        // With the player already paused, the call action still leaves the play icon showing.
        deliver("Phone_Call_Action");
        assertEquals(R.drawable.icon_play_b, TestApp.icon(drawn().findViewById(R.id.iv_notif_play)));
        // On a paused player this action is expected to resume playback and bring back the pause
        // icon.
        deliver("a_pause");
        assertTrue(Media_Player.mp.isPlaying());
        assertEquals(R.drawable.icon_pause_b, TestApp.icon(drawn().findViewById(R.id.iv_notif_play)));

        // Stopping the foreground must remove the notification and stop the service itself, all
        // three checked below.
        deliver(ACTIONS + "stopforeground");
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).getNotificationShouldRemoved());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void tappingTheNotificationOpensTheSongScreen() {
        deliverNext();
        // The notification's tap intent names MainActivity and carries the extra "Main" set to
        // "Activity".
        Intent opened = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Activity", opened.getStringExtra("Main"));

        // Launching MainActivity with that intent is expected to show the song fragment directly.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        TestApp.idle();
        assertTrue(reopened.getFragmentManager().findFragmentById(R.id.fragment_sms) instanceof Song);
    }

    @Test
    public void startScreenSmallPlayerControlsTheSong() {
        // A fresh start screen built while the song plays must show the small player with the
        // current title.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity start = screen.get();
        TestApp.idleFor(300);
        assertEquals(View.VISIBLE, start.findViewById(R.id.rl_payer_small_main).getVisibility());
        assertEquals("Conch.mp3", ((TextView) start.findViewById(R.id.tv_small_title_main)).getText().toString());

        start.findViewById(R.id.rl_small_play_main).performClick();
        assertFalse(Media_Player.mp.isPlaying());
        assertEquals(R.drawable.icon_play, TestApp.icon(start.findViewById(R.id.iv_small_play_main)));
        start.findViewById(R.id.rl_small_play_main).performClick();
        assertTrue(Media_Player.mp.isPlaying());
        assertEquals(R.drawable.icon_pause, TestApp.icon(start.findViewById(R.id.iv_small_play_main)));

        // Previous from Conch wraps to the last song, and next from there wraps back to Conch.
        start.findViewById(R.id.rl_small_previous_main).performClick();
        TestApp.idleFor(300);
        assertEquals("Evening Bell.mp3", ((TextView) start.findViewById(R.id.tv_small_title_main)).getText().toString());
        start.findViewById(R.id.rl_small_next_main).performClick();
        TestApp.idleFor(300);
        assertEquals("Conch.mp3", ((TextView) start.findViewById(R.id.tv_small_title_main)).getText().toString());
        assertTrue(Media_Player.mp.isPlaying());

        start.findViewById(R.id.rl_smallplayer_icon_main).performClick();
        TestApp.idle();
        assertTrue(start.getFragmentManager().findFragmentById(R.id.fragment_sms) instanceof Song);

        // A destroyed start screen is no longer refreshed.
        screen.destroy();
        deliver(ACTIONS + "next");
        // The service moved to the next track, but the destroyed screen's title stays at Conch.
        assertEquals("Conch.mp3", ((TextView) start.findViewById(R.id.tv_small_title_main)).getText().toString());
    }

    @Test
    public void incomingCallPausesAndTellsTheService() {
        // Drains earlier intents so the list checked below holds only what the call caused.
        TestApp.sentActions();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Putting the shadow telephony into the ringing state is expected to pause the player and
        // send "Phone_Call_Action" to the service.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        TestApp.idle();
        assertFalse(Media_Player.mp.isPlaying());
        assertTrue(TestApp.sentActions().contains("Phone_Call_Action"));
    }
}
