/*
 * Shows one drawable resource, passed as an int extra, in a zoomable ImageViewTouch. The title is
 * the cached event's title when that is non-empty, and the images_title string otherwise.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import app.model.Event2;
import dk.jaldedex.common.data.App;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import app.util.StringUtils;
import dk.jaldedex.common.R;

/**
 * Display single image with zoom support
 */

public final class ImageZoomActivity extends BaseActivity2 {

    public ImageViewTouch imageView;
    public int imageRef;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupToolbarLayout(R.layout.activity_image);
		
		int xId = R.string.images_title;
        setTitleIfEmpty(xId);
        Event2 eventData = App.eventConfig;
        if (eventData != null && ! StringUtils.isEmpty(eventData.title)) {
            setTitleText(App.eventConfig.title);
        }

		Bundle b = this.getIntent().getExtras();
        if (b != null) {
            // If the extras or the key are missing, imageRef stays 0 and no image is loaded below.
            this.imageRef = b.getInt("dk.jaldedex.extra_image_ref", 0);
        }

        if (this.imageRef > 0) {
        	this.imageView = (ImageViewTouch) findViewById(R.id.image_view);
            this.imageView.setForceFill(true);
            final Drawable picture = getResources().getDrawable(this.imageRef);
            this.imageView.setImageDrawable(picture);
        }
	}
}
