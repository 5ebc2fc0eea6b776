/*
 * Receives a downloaded bitmap and saves it through FileStore as a JPEG, under a name built by
 * s_2.b from "share_logo_", the selected event's id and ".jpg". A null bitmap is only logged as a
 * download error.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.Log;

import app.model.BitmapDownloadTask;
import app.util.FileStore;
import dk.jaldedex.common.activities.ResultActivity;

public final class ShareImageCallback2 implements BitmapDownloadTask.OnBitmapLoadedListener {
    public final ResultActivity activity;

    public ShareImageCallback2(ResultActivity resultActivity) {
        this.activity = resultActivity;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        ResultActivity activity = this.activity;
        if (bitmap != null) {
            String filename = androidx.datastore.preferences.protobuf.s_2.b("share_logo_", activity.selectedEvent.eventId, ".jpg");
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            FileStore.saveBitmap(bitmap, filename, compressFormat);
            return;
        }
        Log.e("ERROR", "Error downloading image");
    }
}
