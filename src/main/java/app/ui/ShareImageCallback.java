/*
 * Handles a finished bitmap download for ImageShareActivity. It dismisses the progress indicator,
 * scales the bitmap to cover the activity's background image, and passes the result to the
 * activity as croppedBitmap and to showImage. A null bitmap or any exception is logged with the
 * participant's notes.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.Log;

import app.model.BitmapDownloadTask;
import dk.jaldedex.common.activities.ImageShareActivity;

/**
 * Scales a downloaded image to the share view and shows it
 */
public final class ShareImageCallback implements BitmapDownloadTask.OnBitmapLoadedListener {

	public final ImageShareActivity activity;

	public ShareImageCallback(ImageShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap) {
        ImageShareActivity act = this.activity;
		try {
			// Progress is dismissed first, so it closes whether or not the download worked.
			act.dismissProgress(0);

			if (bitmap != null) {
				int iWidth = act.backgroundImage.getWidth();
				int iHeight = act.backgroundImage.getHeight();
				// Keeps the background's size and stretches the longer side by the bitmap's aspect
				// ratio. For example, a 600x400 background and a 1000x2000 bitmap give 600x800,
				// since 400*2000/1000 = 800. A square bitmap keeps the background size. The
				// integer math multiplies before dividing, then truncates.
				if (bitmap.getHeight() > bitmap.getWidth()) {
					iHeight = iHeight * bitmap.getHeight() / bitmap.getWidth();
				} else if (bitmap.getWidth() > bitmap.getHeight()) {
					iWidth = iWidth * bitmap.getWidth() / bitmap.getHeight();
				}
				Log.d("DEBUG", String.format("Scaled BMP from %dx%d to %dx%d", 
						bitmap.getWidth(), bitmap.getHeight(), iWidth, iHeight));
				Bitmap img = Bitmap.createScaledBitmap(bitmap, iWidth, iHeight, false);
				if (img != null) {
					// The scaled copy is stored on the activity before it is shown.
					act.croppedBitmap = img;
					act.showImage(img);
				}
			} else {
				Log.e("ERROR", "Error downloading image: "+act.participant.notes);
			}			
		} catch (Exception e) {
			Log.e("ERROR", "Error downloading image: "+act.participant.notes);
            System.out.println(e);
		}
	}
}
