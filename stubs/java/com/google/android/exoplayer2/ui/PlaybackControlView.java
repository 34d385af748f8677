// Stand-in for ExoPlayer 2.4's PlaybackControlView: seek buttons and a progress bar.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlaybackControlView extends FrameLayout
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * One 10 s step in both directions here. ExoPlayer's defaults are 15 s forward and 5 s back.
     */
    private static final int STEP_MS = 10000;

    private final SeekBar progress;
    private SimpleExoPlayer player;

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.exo_playback_control_view, this);
        findViewById(R.id.exo_rew).setOnClickListener(this);
        findViewById(R.id.exo_ffwd).setOnClickListener(this);
        progress = findViewById(R.id.exo_progress);
        progress.setOnSeekBarChangeListener(this);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    /**
     * Fills the bar once and never hides itself, unlike ExoPlayer's view, which keeps the bar
     * updated and hides after a timeout.
     */
    public void show() {
        setVisibility(VISIBLE);
        if (player != null) {
            progress.setMax((int) Math.max(0, player.getDuration()));
            progress.setProgress((int) player.getCurrentPosition());
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Applies a media key to the player; returns whether it was one. */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        boolean play = key == KeyEvent.KEYCODE_MEDIA_PLAY || key == KeyEvent.KEYCODE_MEDIA_PAUSE
                || key == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        boolean seek = key == KeyEvent.KEYCODE_MEDIA_REWIND || key == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
        if (player != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (seek) {
                seekBy(key == KeyEvent.KEYCODE_MEDIA_REWIND ? -STEP_MS : STEP_MS);
            } else if (play) {
                player.setPlayWhenReady(key == KeyEvent.KEYCODE_MEDIA_PLAY
                        || key == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && !player.getPlayWhenReady());
            }
        }
        return player != null && (play || seek);
    }

    @Override
    public void onClick(View button) {
        seekBy(button.getId() == R.id.exo_rew ? -STEP_MS : STEP_MS);
    }

    private void seekBy(long ms) {
        if (player != null) {
            player.seekTo(player.getCurrentPosition() + ms);
            show();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int positionMs, boolean fromUser) {
        if (fromUser && player != null) {
            player.seekTo(positionMs);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
