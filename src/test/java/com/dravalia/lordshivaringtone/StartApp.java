/*
 * A runner for watching the app by hand rather than checking it: run starts the local ringtone
 * server and MainActivity, then plays through the steps read from the "taps" property one by one.
 * After each step it hands pending intents to the service, advances the main looper 500 ms, waits
 * for the song list if the song fragment is shown, and calls show. show prints the visible texts
 * and saves the screen and the notification as PNG files. The service is created only when the app
 * first starts it, so notification steps need a playing song first.
 */
package com.dravalia.lordshivaringtone;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: the ringtone server replacement on this machine, then MainActivity launched
 * under Robolectric, with Music_Service given each intent the app starts it with, as the system
 * would. Each step of -Dtaps is done in turn: a view's id name, "row:N" for a list row,
 * "wait:MS", "back", "ring" for an incoming call, "notif" to tap the notification or
 * "notif:ID" to tap one of its buttons. After each step the screen's texts are printed and
 * pictures of the screen and the notification are saved in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The service stays null until the app first asks for it to be started.
     */
    Context app = RuntimeEnvironment.getApplication();
    MainActivity activity;
    ServiceController<Music_Service> service;
    int startId;

    @Test
    public void run() throws Exception {
        TestApp.reset();
        HttpServer server = TestApp.startServer();
        try {
            activity = TestApp.start();
            TestApp.idleFor(500);
            show(0, "start");
            String[] taps = System.getProperty("taps", "").split(",");
            for (int step = 0; step < taps.length; step++) {
                // Steps are split on commas and trimmed, so "row:0, wait:1000" gives "row:0" then
                // "wait:1000".
                String tap = taps[step].trim();
                if (tap.startsWith("row:")) {
                    // "row:2" taps position 2 of the current song fragment's list.
                    TestApp.tapRow(song(), Integer.parseInt(tap.substring(4)));
                } else if (tap.startsWith("wait:")) {
                    TestApp.idleFor(Long.parseLong(tap.substring(5)));
                } else if (tap.equals("back")) {
                    activity.onBackPressed();
                } else if (tap.equals("ring")) {
                    // Ringing here triggers the app's call handling on the next delivery and idle.
                    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                            .setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
                } else if (tap.equals("notif")) {
                    // The activity is rebuilt from the notification's tap intent and replaces the
                    // field, so later steps act on the new screen.
                    Intent opened = shadowOf(notification().contentIntent).getSavedIntent();
                    activity = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
                } else if (tap.startsWith("notif:")) {
                    // The id name follows "notif:", so "notif:iv_notif_next" taps the
                    // notification's next button.
                    notificationView().findViewById(id(tap.substring(6))).performClick();
                } else {
                    // The song fragment's views are searched first, so a name found in both
                    // resolves to the fragment's view.
                    View view = song() != null && song().getView() != null
                            ? song().getView().findViewById(id(tap)) : null;
                    (view != null ? view : activity.findViewById(id(tap))).performClick();
                }
                // Hands over any service start caused by the step before the clock moves on.
                deliver();
                TestApp.idleFor(500);
                if (song() != null) {
                    // The list is filled off the main thread, so the step waits for it before
                    // texts are printed.
                    TestApp.awaitList(song());
                }
                show(step + 1, tap);
            }
        } finally {
            server.stop(0);
        }
    }

    Song song() {
        // "aa" is the tag the song fragment is looked up by, as in TestApp.
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag("aa");
        return fragment instanceof Song ? (Song) fragment : null;
    }

    int id(String name) {
        // getIdentifier answers 0 for a name that is not an id.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    Notification notification() {
        // null until the service exists, which makes show skip the notification.
        return service == null ? null : shadowOf(service.get()).getLastForegroundNotification();
    }

    View notificationView() {
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    /** Hands the service each intent the app started it with, as the system would. */
    void deliver() {
        Intent intent;
        // Loops until the queue is empty, so several intents sent by one step all arrive in order.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(Music_Service.class).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    void show(int step, String tap) throws IOException {
        // Delivers again, so intents sent during the last idle are shown in this step's
        // notification.
        deliver();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + step + " " + tap + (activity.isFinishing() ? " (finished)" : "")
                + "\n" + texts + "   toast: " + ShadowToast.getTextOfLatestToast());
        File dir = new File("target/screens");
        dir.mkdirs();
        // Old pictures are removed only at step 0, so one run's files never mix with the previous
        // run's.
        if (step == 0) {
            for (File old : dir.listFiles()) {
                old.delete();
            }
        }
        // ':' is replaced in the name, so step 3 "row:0" is saved as "3-row_0.png".
        save(root, new File(dir, step + "-" + tap.replace(':', '_') + ".png"));
        if (notification() != null) {
            View drawn = notificationView();
            // The applied notification view is attached to no window, so it is measured and laid
            // out by hand: exactly the screen's width and at most its height.
            drawn.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
            drawn.layout(0, 0, drawn.getMeasuredWidth(), drawn.getMeasuredHeight());
            StringBuilder shown = new StringBuilder();
            collect(drawn, shown);
            System.out.print("   notification:\n" + shown);
            save(drawn, new File(dir, step + "-notification.png"));
        }
    }

    static void save(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    static void collect(View view, StringBuilder texts) {
        // A hidden or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            // Newlines become spaces and texts over 60 characters are cut to 60 plus "...", so
            // each text stays on one line.
            texts.append("   ").append(text.length() > 60 ? text.substring(0, 60) + "..." : text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
