package com.dravalia.lordshivaringtone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app: the ringtone server replacement on this machine, then MainActivity launched
 * under Robolectric. Each step of -Dtaps (a view id name, "row:N" for a list row, or "wait:MS")
 * is done in turn; after each, the screen's texts are printed and a picture of it is saved in
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        TestApp.reset();
        HttpServer server = TestApp.startServer();
        try {
            MainActivity activity = TestApp.start();
            TestApp.idleFor(500);
            show(activity, 0, "start");
            String[] taps = System.getProperty("taps", "").split(",");
            for (int step = 0; step < taps.length; step++) {
                String tap = taps[step].trim();
                if (tap.isEmpty()) {
                    continue;
                }
                if (tap.startsWith("row:")) {
                    TestApp.tapRow(song(activity), Integer.parseInt(tap.substring(4)));
                } else if (tap.startsWith("wait:")) {
                    TestApp.idleFor(Long.parseLong(tap.substring(5)));
                } else {
                    View view = song(activity) != null && song(activity).getView() != null
                            ? song(activity).getView().findViewById(id(activity, tap)) : null;
                    (view != null ? view : activity.findViewById(id(activity, tap))).performClick();
                }
                TestApp.idleFor(500);
                waitForList(activity);
                show(activity, step + 1, tap);
            }
        } finally {
            server.stop(0);
        }
    }

    static Song song(MainActivity activity) {
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag("aa");
        return fragment instanceof Song ? (Song) fragment : null;
    }

    static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    static void waitForList(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 300 && song(activity) != null && song(activity).lv_ring.getAdapter() == null; i++) {
            Thread.sleep(10);
            TestApp.idle();
        }
    }

    static void show(Activity activity, int step, String tap) throws IOException {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + step + " " + tap + (activity.isFinishing() ? " (finished)" : "")
                + "\n" + texts + "   toast: " + ShadowToast.getTextOfLatestToast());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        if (step == 0) {
            for (File old : dir.listFiles()) {
                old.delete();
            }
        }
        FileOutputStream out = new FileOutputStream(new File(dir, step + "-" + tap.replace(':', '_') + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            texts.append("   ").append(text.length() > 60 ? text.substring(0, 60) + "..." : text).append('\n');
        }
        if (view instanceof ViewGroup && !(view instanceof ListView && view.getParent() == null)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
