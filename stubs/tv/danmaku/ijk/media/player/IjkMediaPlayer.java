package tv.danmaku.ijk.media.player;

/**
 * Stand-in for the native video player, which is not rebuilt here: loading its libraries only
 * marks them as loaded, once.
 */
public class IjkMediaPlayer {
    private static boolean sLoaded;

    public static synchronized void loadLibrariesOnce(Object libLoader) {
        sLoaded = true;
    }
}
