/*
 * Logs each completed MediaPlayer seek under the video player's log tag.
 */
package app.ui;

import android.media.MediaPlayer;
import android.util.Log;

public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
	@Override public void onSeekComplete(MediaPlayer mp) {
		Log.d(VideoPlayerActivity.TAG, "MediaPlayer.onSeekComplete");
	}
}
