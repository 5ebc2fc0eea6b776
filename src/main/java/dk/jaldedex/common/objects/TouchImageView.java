/*
 * Lets the user zoom an image between 1x and MAX_SCALE with a pinch and drag it while zoomed.
 * Every touch event goes first to the ScaleGestureDetector, whose listener changes scale and
 * scales the shared zoomMatrix around the pinch focus. One-finger moves then translate that same
 * matrix. applyZoom is the one place that pushes the matrix to the view: it switches to the MATRIX
 * scale type on the first zoom and back to FIT_CENTER when scale returns to 1.
 */
package dk.jaldedex.common.objects;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user zooms with two fingers (1x to 4x) and pans with one.
 */
public class TouchImageView extends ImageView {
    public static final float MAX_SCALE = 4f;
    public Matrix zoomMatrix = new Matrix();
    public float scale = 1f;
    public float lastX;
    public float lastY;
    public ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // When one of two fingers lifts, the pan anchor moves to the finger that stays, so the
            // next move doesn't jump. Index 0 lifting leaves index 1; any other index leaves index
            // 0.
            int remaining = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(remaining);
            lastY = event.getY(remaining);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && !scaleDetector.isInProgress()) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            lastX = event.getX();
            lastY = event.getY();
            applyZoom();
        }
        // while zoomed the pager must not take the drag
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        return true;
    }

    public void applyZoom() {
        if (scale <= 1f) {
            scale = 1f;
            zoomMatrix.reset();
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        // Seeds the matrix with the fitted image matrix, so zoom starts from what FIT_CENTER
        // showed and not from the raw bitmap at the top-left.
        if (getScaleType() != ScaleType.MATRIX) {
            // start from the fitted image
            Matrix fitted = new Matrix(getImageMatrix());
            fitted.postConcat(zoomMatrix);
            zoomMatrix = fitted;
            setScaleType(ScaleType.MATRIX);
        }
        setImageMatrix(zoomMatrix);
    }

    /** Scales the image around the pinch's focus. */
    public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            // The result is clamped to 1..MAX_SCALE, and factor is recomputed so that the matrix
            // grows exactly to the clamp. For example, scale 3.5 with factor 1.5 gives next =
            // min(4, 5.25) = 4 and factor = 4 / 3.5 ≈ 1.143.
            float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
            factor = next / scale;
            scale = next;
            zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            applyZoom();
            return true;
        }
    }
}
