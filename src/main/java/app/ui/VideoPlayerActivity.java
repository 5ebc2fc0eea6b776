/*
 * Plays one video from the path in its intent, with a media controller, an optional start offset
 * and a loading dialog. The dialog created in onCreate is shared with PreparedListener, which
 * shows and dismisses it around buffering, and with the error listener, which dismisses it.
 * startedAt is set when playback starts and cleared in onPause. Both the error and the pause
 * analytics events compute their value from it, so a pause is logged once per play.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;

import app.util.AnalyticsTracker;
import app.util.DateUtils;

import androidx.core.content.ContextCompat;

import dk.jaldedex.common.objects.BLVideoView;

import java.util.Date;

import app.util.StringUtils;
import dk.jaldedex.common.R;

public final class VideoPlayerActivity extends Activity {
  public Date startedAt;
  public String title;
  public String path;
  public String videoId;
  public int seekTo = 0;

  public BLVideoView videoView;
  static final String TAG = "VideoPlayerActivity";
  
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Window window = getWindow();
    // Gives the window an opaque status bar, drawn by the window itself in the primary dark
    // colour.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_primary_dark));

    setContentView(R.layout.activity_video_player);
    
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    // A missing path becomes an empty string; title and videoId then default to a name derived
    // from the path.
    path = extras.getString("dk.jaldedex.video_path", "");
    title = extras.getString("dk.jaldedex.video_title", 
        StringUtils.titleFromPath(path));
    videoId = extras.getString("dk.jaldedex.video_id", 
        StringUtils.titleFromPath(path));
    // check if given a seek-to-position:
    seekTo = extras.getInt("dk.jaldedex.video_seek_to", 0);
    
    // Indeterminate and cancelable, and shown before the video is prepared.
    final ProgressDialog progressDialog =
      ProgressDialog.show(VideoPlayerActivity.this, 
          getString(R.string.video_player_loading_title),
          getString(R.string.video_player_loading_message), 
          true, true);
    
    videoView = (BLVideoView) findViewById(R.id.video_view);
    Uri uri = Uri.parse(path);
    videoView.setVideoURI(uri);
    
    MediaController mediaController = new MediaController(this);
    videoView.setMediaController(mediaController);
    
    // Only positive offsets seek; zero or a negative value starts playback from the beginning.
    if (seekTo > 0) {
      videoView.seekTo(seekTo);
    }
    
    videoView.setOnPreparedListener(new PreparedListener(progressDialog));
    videoView.setOnErrorListener(
        new MediaPlayer.OnErrorListener() {
          @Override public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, String.format("MediaPlayer.onError: %d / %d", what, extra));
            progressDialog.dismiss();
            // Logs the error kind. A server-died error logs its own line and then the generic one.
            switch (what) {
              case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.e(TAG, "unknown media playback error");
                break;
              case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.e(TAG, "server connection died");
                // falls through to the generic message
              default:
                Log.e(TAG, "generic audio playback error");
                break;
            }
            // extra carries the detailed cause; codes not listed here are logged as unknown.
            switch (extra) {
              case MediaPlayer.MEDIA_ERROR_IO:
                // i/o error
                Log.e(TAG, "IO media error");
                break;
              case MediaPlayer.MEDIA_ERROR_MALFORMED:
                // malformed bitstream
                Log.e(TAG, "media error, malformed");
                break;
              case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                // unsupported (non conformant) bitstream
                Log.e(TAG, "unsupported media content");
                break;
              case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                // some operation takes too much time
                Log.e(TAG, "media timeout error");
                break;
              default:
                Log.e(TAG, "unknown playback error");
                break;
            }
            
            //something went wrong so record it.
            float start=0;
            // Zero when playback never started; otherwise the negated seconds from
            // DateUtils.toUtcMillis of the play start.
            if(startedAt!=null) {
            	start=-DateUtils.toUtcMillis(startedAt)/1000f;
            }
            AnalyticsTracker.logMediaEvent("media_player", "media_error", start, videoId, title);
            // Returning false reports the error to the MediaPlayer as not handled.
            return false;
          }
        });

	   videoView.setPlayPauseListener(new BLVideoView.PlayPauseListener() {
	     // the start of playback that onPause and the error listener measure from
	     @Override public void onPlay() { startedAt = new Date(); }
	     @Override public void onPause() { }
	   });
	   
	   // Starts playback right away; the loading dialog stays until buffering ends, rendering
	   // starts or an error occurs.
	   videoView.start();
  }
  
  /**
   * Logs a pause event only while a play start is recorded, then clears it, so the next pause
   * needs a new onPlay before it is logged.
   */
  @Override public void onPause() {
    super.onPause();
    Log.d(TAG, "onPause");
    if(startedAt!=null) {
      float start=-DateUtils.toUtcMillis(startedAt)/1000f;
      AnalyticsTracker.logMediaEvent("media_player", "media_paused", start, videoId, title);
      startedAt = null;
    }
  }
  
  @Override public void onStop() {
    super.onStop();
    Log.d(TAG, "onStop");
  }
}
