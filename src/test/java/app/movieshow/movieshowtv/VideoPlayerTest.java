/*
 * Runs Video_Player through Robolectric on small MP4 files it writes itself and on a local HTTP
 * server that serves an HLS playlist. Each test starts the activity with an intent that carries
 * the URL, then moves simulated time with play(ms). It checks the views, the toasts, whether the
 * activity is finishing, and the position kept in the Video_Player preferences under keys such as
 * /film.mp4, taken from the end of the URL. The stub player counts its position with SystemClock,
 * and idling the main looper advances that clock, so each play call adds that much to the position
 * while the stub plays.
 */
package app.movieshow.movieshowtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Video_Player as the host starts it, on media that each test makes. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Two hours in ms (7,200,000): the default film's duration and the progress bar's expected
     * max.
     */
    private static final int HOURS_2 = 7200000;
    /**
     * The system UI flags that mean the status and navigation bars are hidden for full screen.
     */
    private static final int BARS_HIDDEN = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    /**
     * start replaces both of these, and an earlier activity is only torn down if the test does it.
     */
    private ActivityController<Video_Player> controller;
    private Video_Player activity;
    private String film;

    @Before
    public void makeFilm() throws Exception {
        film = film(HOURS_2);
    }

    @Test
    public void playsTheUrlAndToastsTheVideoSize() {
        // Before the looper runs, the stub has not loaded anything yet, so the loading text and
        // the controls are still up.
        start(film);
        assertEquals("Chargement en cours....", ((TextView) view(R.id.textView)).getText().toString());
        assertTrue(shown(R.id.textView) && shown(R.id.player_view));
        assertEquals(BARS_HIDDEN, activity.getWindow().getDecorView().getSystemUiVisibility());
        // Zero time passes here: this only runs the load that the stub player posted, which hides
        // the text and the controls.
        play(0);
        assertFalse(shown(R.id.textView) || shown(R.id.player_view));
        // The width and height are the 1280 and 720 written into the film's tkhd, joined by
        // dashes.
        assertEquals("1280-----------------------720", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streamsGetTheirTypeAndSource() throws Exception {
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getQuery());
            // The two #EXTINF values add up to 15.5 s, so the HLS stub reports a duration of 15500
            // ms.
            byte[] playlist = "#EXTM3U\n#EXTINF:10.0,\na.ts\n#EXTINF:5.5,\nb.ts\n".getBytes();
            exchange.sendResponseHeaders(200, playlist.length);
            exchange.getResponseBody().write(playlist);
            exchange.close();
        });
        server.start();
        String live = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/";
        try {
            start(live + "list.m3u8?id=1");
            // The end is posted 15500 ms after READY, so 15499 ms leaves it 1 ms away and the next
            // millisecond finishes the activity.
            play(15499);
            assertFalse(activity.isFinishing());
            play(1);
            assertTrue(activity.isFinishing());
            // Not an MP4: no known end, and the position is saved.
            start(live + "mpegts?id=2");
            play(3600000);
            assertFalse(activity.isFinishing());
            controller.pause();
            assertEquals(3600000, saved().getInt("/mpegts?id=2", -1));
        } finally {
            server.stop(0);
        }
        // The activity appends a type parameter to each query: .m3u8 for the playlist and .ts for
        // mpegts. List.of expects the requests in that order.
        assertEquals(List.of("id=1&type=.m3u8", "id=2&type=.ts"), asked);
    }

    @Test
    public void leavingSavesThePositionThatTheNextStartResumes() {
        start(film);
        // Leaving after 30 s stores 30000. The next start resumes from there, so 5 s more stores
        // 35000.
        play(30000);
        controller.pause().stop().destroy();
        assertEquals(30000, position());
        start(film);
        play(5000);
        controller.pause();
        assertEquals(35000, position());
    }

    @Test
    public void aLostSurfaceANewIntentAndARefusedPermissionSaveAndFinish() {
        // Each pass starts a fresh activity that resumes from the previous pass's save, so the
        // expected value grows to 30000, then 60000, then 90000.
        for (int path = 0; path < 3; path++) {
            start(film);
            play(30000);
            if (path == 0) {
                activity.surfaceDestroyed(((SurfaceView) view(R.id.surface_view)).getHolder());
            } else if (path == 1) {
                activity.onNewIntent(new Intent());
            } else {
                // An empty result, with no permission granted, is taken as refused.
                activity.onRequestPermissionsResult(0, new String[0], new int[0]);
            }
            assertEquals(30000 * (path + 1), position());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void insideTheLastTenMinutesTheLastRecordedPositionIsSaved() {
        // 6,700,000 lies within the last ten minutes (600,000 ms) of the 7,200,000 ms film.
        // Pausing a second later stores 0, not a position near the end.
        saved().edit().putInt("/film.mp4", HOURS_2 - 500000).commit();
        start(film);
        play(1000);
        controller.pause();
        assertEquals(0, position());
    }

    @Test
    public void theEndClearsTheSavedPositionAndFinishes() throws Exception {
        // With 50000 stored and a 60 s film, the end is 10000 ms away: 9999 ms keeps the activity
        // running and 1 ms more finishes it.
        saved().edit().putInt("/film.mp4", 50000).commit();
        start(film(60000));
        play(9999);
        assertFalse(activity.isFinishing());
        play(1);
        assertTrue(activity.isFinishing());
        assertFalse(saved().contains("/film.mp4"));
    }

    @Test
    public void dpadStepsTenSecondsBackAndForth() {
        start(film);
        play(30000);
        // Each press moves the position one 10 s step: 30000 + 10000 + 10000 − 10000 = 40000.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        controller.pause();
        assertEquals(40000, position());
    }

    @Test
    public void homeSavesTheLastRecordedPositionAndBackSavesAndFinishes() {
        start(film);
        play(30000);
        // Home leaves 0 stored and keeps the activity open. Back then stores the running 30000 and
        // finishes.
        press(KeyEvent.KEYCODE_HOME);
        assertEquals(0, position());
        assertFalse(activity.isFinishing());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(30000, position());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keysShowTheControlsAndMediaKeysReachThem() {
        start(film);
        play(30000);
        // Fast-forward moves the position from 30000 to 40000 through the control view. Pause
        // stops the clock, so the next 60 s add nothing.
        press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue(shown(R.id.player_view));
        play(60000);
        controller.pause();
        assertEquals(40000, position());
    }

    @Test
    public void tapOnTheVideoTogglesTheControls() {
        start(film);
        play(0);
        // Clearing the flags first proves that the tap sets full screen again, rather than leaving
        // flags that were already set.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        view(R.id.surface_view).performClick();
        assertTrue(shown(R.id.player_view));
        assertEquals(BARS_HIDDEN, activity.getWindow().getDecorView().getSystemUiVisibility());
        view(R.id.surface_view).performClick();
        assertFalse(shown(R.id.player_view));
    }

    @Test
    public void anUnreadableUrlShowsTheNetworkErrorAndKeepsIt() {
        // No file exists there, so opening it throws, the stub player reports the error, and the
        // text keeps showing it even after 60 s.
        start("file:///nowhere/film.mp4");
        play(60000);
        assertEquals("Erreur Réseau...!", ((TextView) view(R.id.textView)).getText().toString());
        assertTrue(shown(R.id.textView));
    }

    @Test
    public void theControlsShowOnClickSeekAndShowThePosition() {
        start(film);
        play(0);
        // Disabling the bar first lets the assertion show that the click enables it again.
        view(R.id.exo_progress).setEnabled(false);
        view(R.id.player_view).performClick();
        assertTrue(shown(R.id.player_view) && view(R.id.exo_progress).isEnabled());
        assertEquals("4444", ShadowToast.getTextOfLatestToast());
        play(30000);
        // Button steps: 30000 + 10000 + 10000 − 10000 = 40000. show() copies that position and the
        // duration into the bar.
        view(R.id.exo_ffwd).performClick();
        view(R.id.exo_ffwd).performClick();
        view(R.id.exo_rew).performClick();
        SeekBar progress = (SeekBar) view(R.id.exo_progress);
        assertEquals(HOURS_2, progress.getMax());
        assertEquals(40000, progress.getProgress());
    }

    /** An MP4 of that duration and 1280x720: just the boxes that tell them. */
    private String film(int durationMs) throws Exception {
        // In the version-0 body, timescale 1000 goes at offset 12 and the duration at offset 16,
        // so the extractor computes durationMs * 1000 / 1000.
        ByteBuffer mvhd = ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, durationMs);
        // Width and height are 16.16 fixed point at body offsets 76 and 80. Shifting right by 16
        // gives 1280 and 720 back.
        ByteBuffer tkhd = ByteBuffer.allocate(84).putInt(76, 1280 << 16).putInt(80, 720 << 16);
        // Every call overwrites the same file, so film(60000) replaces the two-hour film for the
        // rest of that test.
        File file = new File("target/film.mp4").getAbsoluteFile();
        // ftyp with 8 zero bytes comes first, then moov holding mvhd and a trak with tkhd. The
        // untyped outer call just joins the boxes.
        Files.write(file.toPath(), box(null, box("ftyp", new byte[8]),
                box("moov", box("mvhd", mvhd.array()), box("trak", box("tkhd", tkhd.array())))));
        return "file://" + file.getPath();
    }

    /** The box of that type around the parts; with no type, the parts one after the other. */
    private static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        // The size field counts its own 8-byte header: the 100-byte mvhd body becomes a box of
        // size 108.
        return type == null ? out.toByteArray() : ByteBuffer.allocate(8 + out.size())
                .putInt(8 + out.size()).put(type.getBytes()).put(out.toByteArray()).array();
    }

    private void start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Video_Player.class)
                .putExtra(MainActivity.EXTRA_MESSAGE, url);
        // This stops at resume, unlike setup(), which also makes the activity visible.
        controller = Robolectric.buildActivity(Video_Player.class, intent).create().start().resume();
        activity = controller.get();
    }

    private static void play(long ms) {
        // Runs the tasks that come due while the simulated clock moves by ms. With 0, only the
        // tasks already due run.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static SharedPreferences saved() {
        // Activity.getPreferences opens a file with this name for Video_Player, so the tests seed
        // and read the activity's own positions here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Video_Player", Context.MODE_PRIVATE);
    }

    private static int position() {
        // -1 means nothing is stored for /film.mp4.
        return saved().getInt("/film.mp4", -1);
    }

    private void press(int keyCode) {
        // Both halves of a press, since a handler may act on either one.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private boolean shown(int id) {
        // Checks only the view's own flag, unlike isShown, which also requires every ancestor to
        // be visible.
        return view(id).getVisibility() == View.VISIBLE;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }
}
