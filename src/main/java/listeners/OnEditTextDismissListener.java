package listeners;

import android.widget.TextView;

/**
 * A BLEditText listener for both the keyboard's Back and its editor action.
 */
public interface OnEditTextDismissListener extends OnEditTextImeBackListener, TextView.OnEditorActionListener {
}
