// Stand-in for ExoPlayer 2.4's C: the constant that the stand-in's player and sources share.
package com.google.android.exoplayer2;

public final class C {
    /** A duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
}
