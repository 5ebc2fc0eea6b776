/*
 * Once a MediaPlayer is prepared, attaches a seek logger and an info listener that ties the
 * loading dialog to buffering. The dialog is shown when buffering starts and dismissed when
 * buffering ends or video rendering begins.
 */
package app.ui;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.util.Log;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
	public PreparedListener(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}
	
	@Override public void onPrepared(MediaPlayer mp) {
		mp.setOnSeekCompleteListener(new SeekCompleteListener());
		mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					Log.d(VideoPlayerActivity.TAG, "MediaPlayer.onInfo: MEDIA_INFO_BUFFERING_START");
					progressDialog.show();
				}
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					Log.d(VideoPlayerActivity.TAG, "MediaPlayer.onInfo: MEDIA_INFO_BUFFERING_END");
					progressDialog.dismiss();
				}
				if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
					Log.d(VideoPlayerActivity.TAG, "MediaPlayer.onInfo: MEDIA_INFO_VIDEO_RENDERING_START");
					progressDialog.dismiss();
				}
				// Each of the three events only logs and toggles the dialog; returning false
				// reports the event as not handled.
				return false;
			}
		});
	}
	
	public final ProgressDialog progressDialog;
}
