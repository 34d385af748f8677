// Stand-in for ExoPlayer 2.4's ExoPlayerFactory.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
            DefaultLoadControl loadControl) {
        // Ignores all three arguments, which ExoPlayer uses to build the player.
        return new SimpleExoPlayer();
    }
}
