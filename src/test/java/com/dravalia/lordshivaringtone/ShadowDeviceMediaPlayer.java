package com.dravalia.lordshivaringtone;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * ShadowMediaPlayer, but getDuration on a player that never had a data source answers 0 as a
 * device does, where the shadow throws NullPointerException.
 */
@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected int getDuration() {
        // getMediaInfo stays null until a data source is set. Once one is set, the shadow's own
        // duration applies.
        return getMediaInfo() == null ? 0 : super.getDuration();
    }
}
