// Stand-in for ExoPlayer 2.4's DefaultDataSourceFactory: opens file, content and http(s) URIs.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultDataSourceFactory {

    private final Context context;
    private final String userAgent;

    /**
     * The bandwidth meter is ignored here, while ExoPlayer gives it to its data sources as a
     * transfer listener.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter listener) {
        this.context = context;
        this.userAgent = userAgent;
    }

    /** The stand-in's own call: the media's bytes from their start. */
    public InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            URLConnection connection = new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            return connection.getInputStream();
        }
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }
}
