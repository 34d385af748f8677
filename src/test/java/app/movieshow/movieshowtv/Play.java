/*
 * Starts Video_Player once on the URL in the url system property, lets the main looper run a
 * number of simulated seconds, and prints the status text, the latest toast, whether the controls
 * show and whether the activity is finishing. It then takes the activity through pause, stop and
 * destroy and prints the positions it saved.
 */
package app.movieshow.movieshowtv;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The start (see README): the host's part, with the URL of -Durl, for -Dseconds (5). */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Video_Player.class)
                .putExtra(MainActivity.EXTRA_MESSAGE, System.getProperty("url"));
        ActivityController<Video_Player> controller = Robolectric.buildActivity(Video_Player.class, intent).setup();
        Video_Player activity = controller.get();
        // Long.getLong gives 5 when the seconds property is missing or not a number.
        ShadowLooper.idleMainLooper(Long.getLong("seconds", 5), TimeUnit.SECONDS);
        TextView text = activity.findViewById(R.id.textView);
        // isShown also needs every ancestor to be visible, so text inside a hidden parent prints
        // as (hidden).
        System.out.println("text: " + (text.isShown() ? text.getText() : "(hidden)")
                + "\ntoast: " + ShadowToast.getTextOfLatestToast()
                + "\ncontrols shown: " + activity.findViewById(R.id.player_view).isShown()
                + "\nfinished: " + activity.isFinishing());
        controller.pause().stop().destroy();
        // getPreferences opens the file named after the activity class, the same Video_Player file
        // that VideoPlayerTest reads.
        System.out.println("saved: " + activity.getPreferences(Video_Player.MODE_PRIVATE).getAll());
    }
}
