/*
 * Plays a stream URL received through the launching intent with ExoPlayer on a surface view, and
 * resumes from a position saved per media key in the activity's private preferences. onResume
 * builds the player through initPlayer, which picks an HLS or extractor source from the URL text.
 * onPlayerStateChanged seeks once to the loaded position on the first READY. Pausing, stopping,
 * destroying, losing the surface, a new intent, a denied permission or the back key go through
 * releasPlayer, which saves the position, tears down the player and finishes the activity.
 * Reaching the end clears the saved key instead, and D-pad left/right seek by ten seconds.
 */
package app.movieshow.movieshowtv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * The activity registers itself for player events, video size changes, surface lifecycle and
 * clicks, so every callback below runs on this one instance and shares its fields.
 */
@Keep
public class Video_Player extends Activity implements
         ExoPlayer.EventListener,SimpleExoPlayer.VideoListener,
        SurfaceHolder.Callback, View.OnClickListener {

    /*
    SimpleExoPlayer est une implémentation prête à l'emploi de l'interface Player qu'un développeur peut utiliser comme base pour lire des contenus multimédias. Instances peuvent être obtenus via ExoPlayerFactory.
     */
    private static final String TAG = Video_Player.class.getSimpleName();
    private WebView mywebview ;
    private SimpleExoPlayer player;
    private Handler mainHandler;
    private TrackSelector trackSelector;
    /**
     * Scratch target in milliseconds for the D-pad seeks in onKeyDown.
     */
    int timeseek;
    private String url;
    private SimpleExoPlayerView simpleExoPlayerView;
    private TextView textload;
    private SurfaceView mSurfaceView;
    /**
     * Preference key taken from the raw intent URL: the text from its last '/' onward, slash
     * included.
     */
    private String mediaKey;
    /**
     * Milliseconds read by loadPosition and applied by a single seek on the first READY state.
     */
    private int resumePosition = 0;
    /**
     * Guards that one-time seek; set once READY is reached and cleared on release.
     */
    private boolean playbackStarted = false;
    /**
     * Value written by savePosition; it keeps its old value (0 on a fresh instance) whenever
     * releasPlayer decides the position is too near the end.
     */
    private int lastPosition = 0;
    /**
     * Chooses HlsMediaSource over ExtractorMediaSource in initPlayer.
     */
    private Boolean isHls = false;
    private String userAgent = "Movieshow_Android_Player";
    private String finished ="0";
    private AspectRatioFrameLayout mAspectRatioLayout;
    /**
     * Tracks only what the tap handler last did, not whether the control view is really shown.
     */
    private boolean controlsVisible = false;
    private PlaybackControlView playback;
    int fullscreen =0;
    /**
     * Non-null only between initPlayer and a release, which lets releasPlayer tell a live player
     * from a released one.
     */
    private Uri mp4VideoUri;
    private ExoPlayer.EventListener exoPlayerEventListener;
    SharedPreferences sharedPref;

    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video__player);
Hide_Navig_Bar();
        if (finished.equals("1"))
        {
            releasPlayer();
        }
        mSurfaceView = findViewById(R.id.surface_view);
        textload = findViewById(R.id.textView);
        // The callback lets surfaceCreated attach the player, which is only built later in
        // onResume, so surfaceCreated checks for null.
        mSurfaceView.getHolder().addCallback(this);
        mAspectRatioLayout = findViewById(R.id.aspect_ratio_layout);
       // getPreferences gives a file private to this activity class, so saved positions are shared
       // by every launch of this player and by nothing else.
       sharedPref =  this.getPreferences(MODE_PRIVATE);
        mainHandler = new Handler();

playback = findViewById(R.id.player_view);
        playback.requestFocus();
        // The progress bar is made enabled and focusable so it can take D-pad focus.
        playback.findViewById(R.id.exo_progress).setEnabled(true);
        playback.findViewById(R.id.exo_progress).setFocusable(true);
        playback.findViewById(R.id.exo_progress).setScrollbarFadingEnabled(true);
        toggleControlsOnTap();
        playback.show();
                  }
    //
    // Chargement position sauvgardement
    public void loadPosition(String media_key){
        // A key never saved gives 0, so unknown media start from the beginning.
        sharedPref = this.getPreferences(MODE_PRIVATE);
        if (sharedPref.contains(media_key)) {
            this.resumePosition = sharedPref.getInt(media_key, 0);
        } else {
            this.resumePosition = 0;
        }
    }

    //
    // Sauvgardement position media en KYE VALUE
    public void savePosition(String media_key){
        // commit writes synchronously, so the position is stored before the teardown and finish
        // that follow in releasPlayer.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(media_key, this.lastPosition);
        editor.commit();
    }
    //
    // Nettoyage valeur sauvgardé
    public void releaseAndClear(String media_key){
        // Removing the key makes the next launch of the same media start at 0; the teardown that
        // follows matches releasPlayer but saves nothing.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(media_key);
        editor.commit();
        // Release player and media
        this.playbackStarted = false;
      player.setVideoSurfaceHolder(null);
      player.blockingSendMessages();
        player.removeListener(this);
        mainHandler.removeMessages(0);
        player.stop();
        player.setPlayWhenReady(false);
        player.release();
        // With the URI cleared, later lifecycle calls to releasPlayer return at once.
        this.mp4VideoUri = null;
        this.trackSelector = null;
        finish();
    }


    //
    // Initialisation de player
    public void initPlayer (){


        userAgent = this.getResources().getString(R.string.user);
            // The extra is read again on each resume, so a URL set by onNewIntent is picked up
            // here.
            this.url = this.getIntent().getStringExtra(MainActivity.EXTRA_MESSAGE);

                if (url.contains(".m3u8")) {
                    url = url + "&type=.m3u8";
                    isHls = true;

                } else if (url.contains("mpegts")) {
                    // MPEG-TS URLs get their own suffix but still use the extractor source.
                    url = url + "&type=.ts";
                    isHls =false;

                } else {
                    isHls = false;

                }


            this.mp4VideoUri = Uri.parse(url);


        // Adaptive selection uses the bandwidth measured during playback to pick among video
        // tracks.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        this.trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // Create the player

        this.player = ExoPlayerFactory.newSimpleInstance(this, this.trackSelector, new DefaultLoadControl());
        // Binding the player to the control view gives its buttons and progress bar something to
        // drive.
        playback.setPlayer(player);
        // After this the activity receives the state and video size callbacks below until release
        // removes the listener.
        player.addListener(this);
        player.setVideoListener(this);

        // Measures bandwidth during playback. Can be null if not required.
        DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, userAgent), bandwidthMeterA);
        // Produces Extractor instances for parsing the media data.
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();


        final String MEDIA_RESOURCE = this.getIntent().getStringExtra(MainActivity.EXTRA_MESSAGE);
        this.mediaKey = MEDIA_RESOURCE.substring(MEDIA_RESOURCE.lastIndexOf('/'));
        // Loaded before prepare so the value is ready when onPlayerStateChanged first sees READY.
        this.loadPosition(mediaKey);


        // prepare with both flags true resets the position and state, which is why the resume seek
        // waits for READY instead of running here.
        if (!isHls) {
            // This is the MediaSource representing the media to be played.
            MediaSource videoSource = new ExtractorMediaSource(this.mp4VideoUri, dataSourceFactory, extractorsFactory, mainHandler, null);
            // Prepare the player with the source.
            this.player.prepare(videoSource, true, true);
            // When true,plays when ready. If false,Playback stays paused.
            player.setPlayWhenReady(true);

        }
        else{
            MediaSource videoSourcehls = new HlsMediaSource(this.mp4VideoUri, dataSourceFactory, mainHandler, null);
            this.player.prepare(videoSourcehls, true, true);
            player.setPlayWhenReady(true);

        }

    }
    private void Hide_Navig_Bar()
    {
        // Before Jelly Bean (API 16) only the window fullscreen flag is available; later versions
        // hide both the status bar and the navigation bar through system UI flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            View decorView = getWindow().getDecorView();
            // Hide the status bar and the navigation bar.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ;
            decorView.setSystemUiVisibility(uiOptions);

        }
    }
    @Override
    public void onNewIntent(Intent intent) {
        // Releasing first saves the position under the old media key before the new intent
        // replaces it; releasPlayer also finishes the activity.
        this.releasPlayer();

        setIntent(intent);
    }
    //
    // Arret de player
    public void releasPlayer(){
        // The release paths clear mp4VideoUri, so a player already released is not saved again.
        if (this.mp4VideoUri == null) {
            return;
        }
        // 600000 ms is ten minutes: a position is taken only if more than ten minutes remain. With
        // a 90-minute film (5,400,000 ms) stopped at 82 minutes (4,920,000 ms), 4,920,000 <
        // 4,800,000 is false, so the earlier lastPosition is saved.
        if (this.player.getCurrentPosition()< this.player.getDuration() - 600000){
            this.lastPosition =(int) this.player.getCurrentPosition();
        }
        this.savePosition(this.mediaKey);

        this.playbackStarted = false;
        // The surface is detached and pending messages are flushed before the listener is removed
        // and the player is stopped and released, so no callback reaches the activity during
        // teardown.
        this.player.setVideoSurfaceHolder(null);
        this.player.blockingSendMessages();
        this.player.removeListener(this);
        mainHandler.removeMessages(0);
        this.player.stop();
        this.player.setPlayWhenReady(false);
        this.player.release();
        this.mp4VideoUri = null;
        this.trackSelector = null;
        // Every release ends the activity, so a released player is never reused.
        finish();
    }
    @Override
    public void onStart(){
       super.onStart();

    }
    @Override
    public void onResume()
    {
        super.onResume();
        // The player is built on each resume; surfaceCreated attaches it to the surface when the
        // surface already exists or appears later.
        initPlayer();

    }
   @Override
    public void onPause() {
        super.onPause();

        finished ="1";
        // The save happens here; the onStop and onDestroy calls that follow find mp4VideoUri null
        // and skip it.
        this.releasPlayer();
        if (finished.equals("1"))
        {
            player.release();
            finish();
        }
    }
    @Override
    public void onDestroy() {
         super.onDestroy();

         finished ="1";
         this.releasPlayer();
        if (finished.equals("1"))
        {
            player.release();
            finish();
        }

    }
    @Override
    public void onStop(){
        super.onStop();
        finished ="1";
        this.releasPlayer();
        if (finished.equals("1"))
        {
        player.release();
        finish();
        }

    }
    public void toggleControlsOnTap(){

        // Each tap flips the controls; showing them also hides the system bars again, since a
        // touch brings the navigation bar back.
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsVisible) {
                    playback.hide();
                    controlsVisible = false;
                } else {
                    playback.show();
                    Hide_Navig_Bar();
                    controlsVisible = true;
                }
            }
        });

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty result array (a cancelled request) counts the same as a denial.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            this.releasPlayer();
        }
    }

    /**
     * The controls appear for every key. Because super runs onKeyDown, the back key and D-pad
     * left/right are consumed there and never reach dispatchMediaKeyEvent.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        playback.show();
        // Show the controls on any key event.
        return super.dispatchKeyEvent(event) || playback.dispatchMediaKeyEvent(event);
        // If the event was not handled then see if the player view can handle it as a media key event.

    }
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Return true if the event was handled.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                    // Saves lastPosition as it stands, without reading the player's current
                    // position.
                    savePosition(mediaKey);

                    return true;
                // Back goes through releasPlayer, which saves the position and finishes the
                // activity.
                case KeyEvent.KEYCODE_BACK:
                    finished = "1";
                    releasPlayer();
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    playback.findViewById(R.id.exo_rew).setFocusable(true);
                    // Positions are in milliseconds, so 65,000 becomes a seek to 55,000; D-pad
                    // right works the same way forward.
                    timeseek = (int)player.getCurrentPosition();
                    timeseek -=10000;
                    player.seekTo(timeseek);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    timeseek =(int)player.getCurrentPosition();
                    timeseek +=10000;
                    player.seekTo(timeseek);
                    playback.findViewById(R.id.exo_ffwd).setFocusable(true);
                    return true;
                default:
                    // Do nothing.
            }
        }
        // Key-up events and all other keys fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // READY hides the loading text and the controls, then seeks to the saved position once;
        // the flag stops later READY states after buffering from seeking back again.
        if (playbackState == player.STATE_READY) {
            textload.setVisibility(View.INVISIBLE);
            playback.hide();
            if (!this.playbackStarted) {
                    player.seekTo(this.resumePosition);
                    this.playbackStarted = true;
            }

        }

        // Finished media have their saved position removed, then the activity closes.
        if (playbackState == player.STATE_ENDED) {
            this.releaseAndClear(this.mediaKey);
        }

        // Both IDLE and BUFFERING show the loading text; buffering also brings up the controls.
        if (playbackState == player.STATE_IDLE) {
            textload.setText("Chargement en cours....");
            textload.setVisibility(View.VISIBLE);

        }
        if (playbackState == player.STATE_BUFFERING) {
            textload.setText("Chargement en cours....");
            textload.setVisibility(View.VISIBLE);

            playback.show();

        player.getBufferedPercentage();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Shows a network error message over the video and sets playWhenReady back to true.
        textload.setText("Erreur Réseau...!");
        textload.setVisibility(View.VISIBLE);
        player.setPlayWhenReady(true);

    }

    @Override
    public void onPositionDiscontinuity() {

    }
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The surface can appear before onResume has built a player, hence the null check.
        if (this.player != null) {
            this.player.setVideoSurfaceHolder(surfaceHolder);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Losing the surface saves the position and finishes the activity like the other release
        // paths.
        if (this.player != null) {
            this.releasPlayer();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        // Shows the new video width and height in a long toast.
        Toast.makeText(getApplicationContext(), width +"-----------------------"+height, Toast.LENGTH_LONG).show();

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onClick(View v) {
        // Makes the progress bar focusable and enabled again, then shows the controls and hides
        // the system bars.
        playback.findViewById(R.id.exo_progress).setFocusable(true);
        playback.findViewById(R.id.exo_progress).setEnabled(true);
        Toast.makeText(this,"4444",Toast.LENGTH_LONG).show();
        playback.show();
        Hide_Navig_Bar();
    }
}
