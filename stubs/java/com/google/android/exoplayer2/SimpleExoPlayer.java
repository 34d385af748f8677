// Stand-in for ExoPlayer 2.4's SimpleExoPlayer: it draws no picture. It loads the source on the
// main looper, runs the position with the clock while it plays and tells its listeners the states.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            setState(STATE_ENDED);
        }
    };
    private VideoListener videoListener;
    private SurfaceHolder surfaceHolder;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    // Set by stop and release: the position and duration keep their last values.
    private boolean stopped;
    private long duration = C.TIME_UNSET;
    private long position;
    private long startedAt;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public void blockingSendMessages() {
        // No renderer here has a message to wait for.
    }

    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        // Once stopped or released, this stub ignores prepare, while ExoPlayer lets a stopped
        // player be prepared again.
        if (stopped) {
            return;
        }
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                long[] media;
                try {
                    media = mediaSource.load();
                } catch (IOException e) {
                    setState(STATE_IDLE);
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(new ExoPlaybackException(e));
                    }
                    return;
                }
                duration = media[0];
                setState(STATE_READY);
                if (media[1] > 0 && videoListener != null) {
                    videoListener.onVideoSizeChanged((int) media[1], (int) media[2], 0, 1f);
                }
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (!stopped) {
            hold();
            this.playWhenReady = playWhenReady;
            scheduleEnd();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        if (!stopped) {
            position = Math.max(0, duration == C.TIME_UNSET ? positionMs : Math.min(positionMs, duration));
            startedAt = SystemClock.elapsedRealtime();
            scheduleEnd();
        }
    }

    public long getCurrentPosition() {
        long now = position;
        if (state == STATE_READY && playWhenReady) {
            now += SystemClock.elapsedRealtime() - startedAt;
        }
        return duration == C.TIME_UNSET ? now : Math.min(now, duration);
    }

    public long getDuration() {
        return duration;
    }

    public int getBufferedPercentage() {
        // Fixed at 0 or 100 here. ExoPlayer reports how much is actually buffered.
        return state >= STATE_READY ? 100 : 0;
    }

    public void stop() {
        if (!stopped) {
            hold();
            stopped = true;
            state = STATE_IDLE;
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void release() {
        // The same as stop here. ExoPlayer's release also frees its renderers and threads for
        // good.
        stop();
    }

    /** Keeps the running position in {@code position}, counted again from now. */
    private void hold() {
        position = getCurrentPosition();
        startedAt = SystemClock.elapsedRealtime();
    }

    private void setState(int playbackState) {
        hold();
        state = playbackState;
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    /** While it plays a known duration, STATE_ENDED is told when the position reaches it. */
    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (state == STATE_READY && playWhenReady && duration != C.TIME_UNSET) {
            handler.postDelayed(end, duration - position);
        }
    }
}
