// Stand-in for ExoPlayer 2.4's MediaSource: the stand-in's own call that SimpleExoPlayer makes.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    /** Reads the media: its duration in ms (or C.TIME_UNSET), video width and height (0 unknown). */
    long[] load() throws IOException;
}
