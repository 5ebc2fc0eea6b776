package video;

/**
 * Told when a web page's video enters or leaves full screen.
 */
public interface FullscreenListener {
    void onFullscreenChanged(boolean isFullscreen);
}
