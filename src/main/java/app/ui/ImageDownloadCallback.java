/*
 * Handles the result of a promo image download for a ResultActivity. A loaded bitmap is shown in
 * the splash container, and a new countdown is started from the selected event's updatedAt. A null
 * bitmap only logs an error. The activity's splashTimer is cancelled before a replacement is made,
 * so timers created here do not pile up.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.model.BitmapDownloadTask;

import dk.jaldedex.common.activities.ResultActivity;

import fi.helsinkicityrunningday.HCRD.R;

public final class ImageDownloadCallback implements BitmapDownloadTask.OnBitmapLoadedListener {

    public final ResultActivity activity;

    public ImageDownloadCallback(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBitmapLoaded(final Bitmap bitmap) {

        final ResultActivity instance = this.activity;

        if (bitmap != null) {
            ((ImageView) instance.findViewById(R.id.promo_image_view)).setImageBitmap(bitmap);
            ((RelativeLayout) instance.findViewById(R.id.splash_container)).setVisibility(View.VISIBLE);

            // Any earlier timer is stopped and cleared before a new one may be created.
            if (instance.splashTimer != null) {
                instance.splashTimer.cancel();
            }

            instance.splashTimer = null;

            // The countdown length is updatedAt times 1000 plus 500; for example, 5 gives 5500.
            // Only a result above zero starts the timer and sets the button text to updatedAt. So
            // 0 still counts down 500, while -1 gives -500 and leaves no timer.
            long countdownTime = (instance.selectedEvent.updatedAt * 1000L) + 500L;

            // Set up countdown timer
            if (countdownTime > 0) {
                final Button splashButton = (Button) instance.findViewById(R.id.promo_count_down);
                splashButton.setText(String.format("%d", instance.selectedEvent.updatedAt));
                splashButton.setClickable(false);

                instance.splashTimer = new ActivityCountdownTimer(instance, countdownTime);
                instance.splashTimer.start();
            }
        } else {
            // A failed download changes no views and leaves splashTimer as it was.
            Log.e("ERROR", "Error downloading image: " + instance.selectedEvent.pricing.title);
        }
    }
}
