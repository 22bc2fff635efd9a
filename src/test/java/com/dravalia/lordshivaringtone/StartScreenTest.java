/*
 * Robolectric tests of MainActivity's start screen with requests pointed at loopback port 1, where
 * nothing is expected to answer. They check the entries' texts and shared font, the phone-state
 * permission request and the hidden small player. They check that the song entry stores its source
 * and opens the song fragment, that without a connection it only shows a toast, and that Wi-Fi
 * alone is enough. The festival fragment's headings, its expandable list, the toast of a tapped
 * text and its back button are checked as well.
 */
package com.dravalia.lordshivaringtone;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    MainActivity activity;

    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.pointProxyAt(1);
        activity = TestApp.start();
    }

    @Test
    public void startScreenShowsEntriesInAssetFontAndAsksForPhoneState() {
        TextView title = (TextView) activity.findViewById(R.id.tv_ab);
        TextView song = (TextView) activity.findViewById(R.id.btn_Song);
        TextView festival = (TextView) activity.findViewById(R.id.btn_Ringtone);
        assertEquals("Songs", song.getText().toString());
        assertEquals("Festival", festival.getText().toString());
        // assertSame requires the very same Typeface object, so all three views share one loaded
        // font that is not the default.
        assertNotSame(Typeface.DEFAULT, title.getTypeface());
        assertSame(title.getTypeface(), song.getTypeface());
        assertSame(title.getTypeface(), festival.getTypeface());
        // The last permission request must ask for READ_PHONE_STATE and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // With nothing played yet, the small player stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_payer_small_main).getVisibility());
    }

    @Test
    public void songEntryStoresSongSourceAndOpensSongScreen() {
        activity.findViewById(R.id.btn_Song).performClick();
        // Checked before the looper runs, while the progress bar shows the pending switch.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_progressbar_main).getVisibility());

        TestApp.idle();
        // The "RING" preferences get "song_api" under "ringkey" once the click's work has run.
        assertEquals("song_api", activity.getSharedPreferences("RING", Context.MODE_PRIVATE)
                .getString("ringkey", null));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_progressbar_main).getVisibility());
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.fragment_sms);
        assertTrue(shown instanceof Song);
        // A single back stack entry is what lets back return to the start screen.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void songEntryWithoutNetworkOnlyAsksForConnection() {
        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; both are set to
        // disconnected.
        for (int type = 0; type <= 1; type++) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    NetworkInfo.State.DISCONNECTED));
        }
        activity.findViewById(R.id.btn_Song).performClick();
        TestApp.idle();

        assertEquals("Internet connection is required", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_progressbar_main).getVisibility());
        // Without a connection no fragment is added and the progress bar is hidden again.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment_sms));
    }

    @Test
    public void songEntryOnADeviceWithoutMobileNetworkGoesByWifi() {
        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No mobile network info at all, as on a Wi-Fi-only device; the connected Wi-Fi alone must
        // let the entry open the song fragment.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.btn_Song).performClick();
        TestApp.idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_sms) instanceof Song);
    }

    /**
     * The h3000dp screen is tall enough that the expanded list lays out the row the test clicks by
     * position.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    public void festivalShowsHeadingsAndToastsTheTappedTextAndGoesBack() {
        activity.findViewById(R.id.btn_Ringtone).performClick();
        TestApp.idle();
        Festival festival = (Festival) activity.getFragmentManager().findFragmentById(R.id.fragment_sms);
        View root = festival.getView();
        assertEquals("About Holi", ((TextView) root.findViewById(R.id.tv_ab_fest)).getText().toString());
        assertTrue(((TextView) root.findViewById(R.id.tv_festival_title)).getText().toString().startsWith("होली"));
        ExpandableListView list = (ExpandableListView) root.findViewById(R.id.el_list);
        // Four groups, of which only the first starts expanded.
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));

        // With the second group open too, its text is bound after the first group's.
        list.expandGroup(1);
        TestApp.idle();
        // getChildAt counts laid-out rows only; index 1 is the row just below the first heading.
        View firstText = list.getChildAt(1);
        firstText.performClick();
        // The toast repeats the tapped text, leading spaces included.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("          होली के पर्व की तरह"));

        // The fragment's own back button removes the festival fragment but leaves the activity
        // running.
        root.findViewById(R.id.rl_ab_festival_back).performClick();
        TestApp.idle();
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment_sms));
        assertFalse(activity.isFinishing());
    }
}
