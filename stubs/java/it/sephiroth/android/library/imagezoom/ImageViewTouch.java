// Stand-in for the ImageViewTouch zoomable image view: a plain ImageView (no pinch zoom). Force-fill
// scales the image to fill the view, keeping its proportions.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {
    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForceFill(boolean forceFill) {
        setScaleType(forceFill ? ScaleType.FIT_CENTER : ScaleType.CENTER_INSIDE);
    }
}
