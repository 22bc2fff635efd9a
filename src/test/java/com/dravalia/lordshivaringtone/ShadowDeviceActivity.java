package com.dravalia.lordshivaringtone;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * ShadowActivity, but back first pops the activity's fragment back stack as a device does, where
 * the shadow only finishes the activity.
 */
@Implements(Activity.class)
public class ShadowDeviceActivity extends ShadowActivity {

    @RealObject
    Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        // popBackStackImmediate returns false on an empty stack; only then does back finish the
        // activity.
        if (!activity.getFragmentManager().popBackStackImmediate()) {
            activity.finish();
        }
    }
}
