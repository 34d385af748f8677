// Stand-in for ExoPlayer 2.4's SimpleExoPlayerView.
package com.google.android.exoplayer2.ui;

public final class SimpleExoPlayerView {
}
