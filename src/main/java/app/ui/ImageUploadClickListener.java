/*
 * Dialog button handler for the image share screen: when the activity has a participant with
 * non-empty notes, it shows a wait message and starts a BitmapDownloadTask given those notes and
 * the cropped bitmap, with a ShareImageCallback bound to the activity.
 */
package app.ui;

import android.content.DialogInterface;

import app.model.BitmapDownloadTask;

import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.ImageShareActivity;

public final class ImageUploadClickListener implements DialogInterface.OnClickListener {
    public final ImageShareActivity activity;

    public ImageUploadClickListener(ImageShareActivity activity) {
        this.activity = activity;
    }

    /**
     * which is not read, so every button this handler is attached to acts alike.
     */
    public final void onClick(DialogInterface dialog, int which) {
        // With no participant or empty notes the click does nothing.
        if (this.activity.participant != null && this.activity.participant.notes.length() > 0) {
            this.activity.showProgress(this.activity.getString(R.string.progress_please_wait));
            (new BitmapDownloadTask(this.activity.participant.notes, this.activity.croppedBitmap, new ShareImageCallback(this.activity))).execute();
        }

    }
}
