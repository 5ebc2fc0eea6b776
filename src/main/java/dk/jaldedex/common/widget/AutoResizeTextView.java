/*
 * Shrinks a TextView's text size in 2 px steps, from a starting size down to minTextSize, until a
 * StaticLayout of the text fits the view's content height. If the text still overflows and
 * addEllipsis is set, it is ellipsized at the end. Changes to the text, size, bounds or limits set
 * needsResize, and onLayout does the fit with the view's inner width and height before the normal
 * layout runs. The starting size is maxTextSize when positive, else the last size set from
 * outside.
 */
package dk.jaldedex.common.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, between the largest and smallest size (px), until it fits
 * its bounds; text that still does not fit is ellipsized when that is enabled.
 */
public class AutoResizeTextView extends TextView {
    // 0 means the size last set on the view is the largest
    public float maxTextSize;
    public float minTextSize = 20;
    public boolean addEllipsis = true;
    public float baseTextSize;
    public boolean needsResize;
    public boolean resizing;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseTextSize = getTextSize();
    }

    public void setMaxTextSize(float size) {
        maxTextSize = size;
        needsResize = true;
        requestLayout();
    }

    public void setMinTextSize(float size) {
        minTextSize = size;
        needsResize = true;
        requestLayout();
    }

    public void setAddEllipsis(boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Only sizes set from outside become the starting size and trigger a refit.
        if (!resizing) {
            baseTextSize = getTextSize();
            needsResize = true;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        needsResize = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            // Content area without compound padding, so drawables and padding are left out of the
            // fit.
            resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    // the largest size from max down to min at which the text's height fits
    public void resizeText(int width, int height) {
        CharSequence text = getText();
        // With no text or no room, needsResize stays set, so the fit is retried on the next
        // layout.
        if (text == null || text.length() == 0 || width <= 0 || height <= 0) {
            return;
        }
        needsResize = false;
        float size = maxTextSize > 0 ? maxTextSize : baseTextSize;
        TextPaint paint = new TextPaint(getPaint());
        // For example, with a start of 40, a min of 20 and text that fits at 34, the loop goes
        // 40→38→36→34. The max() keeps the last step from going below min: 21 goes to 20.
        while (size > minTextSize && measureHeight(text, paint, width, size) > height) {
            size = Math.max(size - 2, minTextSize);
        }
        resizing = true;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // The loop only stops while still overflowing once it has reached minTextSize. So ellipsis
        // is applied only when even the smallest size does not fit, and cleared otherwise.
        setEllipsize(addEllipsis && measureHeight(text, paint, width, size) > height ? TextUtils.TruncateAt.END : null);
        resizing = false;
    }

    public int measureHeight(CharSequence text, TextPaint paint, int width, float size) {
        // This changes the paint passed in. resizeText passes its own TextPaint copy, so the
        // view's paint keeps its size until setTextSize.
        paint.setTextSize(size);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(true).build();
        return layout.getHeight();
    }
}
