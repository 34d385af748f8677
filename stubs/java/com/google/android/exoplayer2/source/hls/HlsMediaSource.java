// Stand-in for ExoPlayer 2.4's HlsMediaSource: reads the playlist; its duration is the sum of its
// #EXTINF values.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class HlsMediaSource implements MediaSource {

    public interface EventListener {
    }

    private final Uri manifestUri;
    private final DefaultDataSourceFactory dataSourceFactory;

    /**
     * The event handler and listener are ignored here, while ExoPlayer's HlsMediaSource reports
     * load events through them.
     */
    public HlsMediaSource(Uri manifestUri, DefaultDataSourceFactory dataSourceFactory,
            Handler eventHandler, EventListener eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public long[] load() throws IOException {
        double seconds = 0;
        try (BufferedReader playlist = new BufferedReader(new InputStreamReader(
                dataSourceFactory.open(manifestUri), StandardCharsets.UTF_8))) {
            for (String line = playlist.readLine(); line != null; line = playlist.readLine()) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                }
            }
        }
        return new long[] {Math.round(seconds * 1000), 0, 0};
    }
}
