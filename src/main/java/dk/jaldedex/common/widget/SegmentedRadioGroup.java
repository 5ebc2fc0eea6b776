/*
 * Styles the radio buttons of a group as joined segments and gives each child a touch listener of
 * type a_2. onFinishInflate() runs once the XML children exist and gives them first, center and
 * last backgrounds. limitSegments() repeats that styling over only the first visibleCount children
 * and hides the others with GONE.
 */
package dk.jaldedex.common.widget;

import H0.a_2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import dk.jaldedex.common.R;

public class SegmentedRadioGroup extends RadioGroup {
    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        int childCount = super.getChildCount();
        // A single child keeps its own background. With three children, child 0 gets first, child
        // 1 center and child 2 last.
        if (childCount > 1) {
            super.getChildAt(0).setBackgroundResource(R.drawable.button_segment_first);
            super.getChildAt(0).setBackgroundResource(R.drawable.button_segment_first);
            for (int i = 1; i < childCount - 1; i++) {
                super.getChildAt(i).setBackgroundResource(R.drawable.button_segment_center);
                super.getChildAt(i).setBackgroundResource(R.drawable.button_segment_center);
            }
            super.getChildAt(childCount - 1).setBackgroundResource(R.drawable.button_segment_last);
            super.getChildAt(childCount - 1).setBackgroundResource(R.drawable.button_segment_last);
        }

        int count = super.getChildCount();
        for (int i = 0; i < count; i++) {
            super.getChildAt(i).setOnTouchListener(new a_2());
        }
    }

    /**
     * Styles the first buttons as segments and hides the remaining ones.
     * @param visibleCount  The number of VISIBLE buttons in the radio group.
     */
    public final void limitSegments(int visibleCount) {
        int childCount = super.getChildCount();
        // Nothing changes when visibleCount is at least the child count, so hidden children are
        // never shown again here. Example: 4 children and visibleCount 3 give first, center, last,
        // then child 3 becomes GONE.
        if (childCount > visibleCount) {
            super.getChildAt(0).setBackgroundResource(R.drawable.button_segment_first);
            super.getChildAt(0).setBackgroundResource(R.drawable.button_segment_first);
            for (int i = 1; i < visibleCount - 1; i++) {
                super.getChildAt(i).setBackgroundResource(R.drawable.button_segment_center);
                super.getChildAt(i).setBackgroundResource(R.drawable.button_segment_center);
            }
            // With visibleCount 1, this overwrites child 0's first background with last.
            super.getChildAt(visibleCount - 1).setBackgroundResource(R.drawable.button_segment_last);
            super.getChildAt(visibleCount - 1).setBackgroundResource(R.drawable.button_segment_last);
            for (int i = visibleCount; i < childCount; i++) {
                super.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }
}
