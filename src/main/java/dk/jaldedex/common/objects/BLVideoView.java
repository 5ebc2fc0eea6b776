/*
 * VideoView that calls an optional PlayPauseListener after each start or pause, letting callers
 * follow playback changes.
 */
package dk.jaldedex.common.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class BLVideoView extends VideoView {

    /**
     * Single listener; setPlayPauseListener replaces it, and null turns notifications off.
     */
    public PlayPauseListener playPauseListener;

    public BLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void pause() {
        super.pause();
        Log.d("BLVideoView", "pause");
        if (playPauseListener != null) {
            playPauseListener.onPause();
        }
    }

    @Override
    public final void start() {
        Log.d("BLVideoView", "start");
        // Called before the listener, so playback has already started when onPlay runs.
        super.start();
        if (playPauseListener != null) {
            playPauseListener.onPlay();
        }
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        playPauseListener = listener;
    }

    public static interface PlayPauseListener {
        public void onPlay();
        public void onPause();
    }


}
