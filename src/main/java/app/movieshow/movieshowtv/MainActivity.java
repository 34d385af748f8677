package app.movieshow.movieshowtv;

/** Holds the key of the intent extra that carries the media URL to Video_Player. */
public class MainActivity {
    /**
     * Callers and Video_Player must use this exact string as the key.
     */
    public static final String EXTRA_MESSAGE = "app.movieshow.movieshowtv.MESSAGE";
}
