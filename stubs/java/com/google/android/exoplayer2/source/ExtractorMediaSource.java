// Stand-in for ExoPlayer 2.4's ExtractorMediaSource: from an MP4 it reads the duration ('moov' >
// 'mvhd') and the video size (the first 'tkhd' with a width); other media have no known duration.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
    }

    private final Uri uri;
    private final DefaultDataSourceFactory dataSourceFactory;

    /**
     * The extractors factory and the event handler and listener are ignored here. ExoPlayer uses
     * them to choose extractors and to report load errors.
     */
    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public long[] load() throws IOException {
        long[] media = {C.TIME_UNSET, 0, 0};
        try (DataInputStream in = new DataInputStream(dataSourceFactory.open(uri))) {
            readBoxes(in, Long.MAX_VALUE, media);
        } catch (EOFException e) {
            // The media ended before any movie header.
        }
        return media;
    }

    /** Reads the boxes of the next {@code left} bytes, skipping those that hold nothing needed. */
    private static void readBoxes(DataInputStream in, long left, long[] media) throws IOException {
        while (left >= 8) {
            long size = in.readInt() & 0xFFFFFFFFL;
            byte[] name = new byte[4];
            in.readFully(name);
            String type = new String(name, StandardCharsets.US_ASCII);
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (!type.matches("[A-Za-z0-9 ]{4}") || size < header || size > left) {
                return; // not MP4 boxes
            }
            left -= size;
            long body = size - header;
            if (type.equals("moov")) {
                readBoxes(in, body, media);
                return;
            } else if (type.equals("trak")) {
                readBoxes(in, body, media);
            } else if (type.equals("mvhd") || type.equals("tkhd")) {
                byte[] bytes = new byte[(int) body];
                in.readFully(bytes);
                ByteBuffer box = ByteBuffer.wrap(bytes);
                boolean version1 = bytes[0] == 1;
                if (type.equals("mvhd")) {
                    long timescale = box.getInt(version1 ? 20 : 12) & 0xFFFFFFFFL;
                    long duration = version1 ? box.getLong(24) : box.getInt(16) & 0xFFFFFFFFL;
                    media[0] = duration * 1000 / timescale;
                } else if (media[1] == 0) {
                    media[1] = box.getInt(version1 ? 88 : 76) >>> 16;
                    media[2] = box.getInt(version1 ? 92 : 80) >>> 16;
                }
            } else {
                in.skipNBytes(body);
            }
        }
    }
}
