/*
 * Text field that catches the back key before the input method handles it: when a listener is
 * registered it clears focus, and the key event is then passed to dispatchKeyEvent. A dismiss
 * listener serves both as the back listener and as the editor-action listener.
 */
package dk.jaldedex.common.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import listeners.OnEditTextDismissListener;
import listeners.OnEditTextImeBackListener;

import l.k_2;

public class BLEditText extends k_2 {

    public OnEditTextImeBackListener imeBackListener;

    public BLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of the back key is acted on, so one press is not handled twice.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            OnEditTextImeBackListener listener = imeBackListener;
            if (listener != null) {
                String text = getText().toString();
                OnEditTextDismissListener listener1 = listener instanceof OnEditTextDismissListener ? (OnEditTextDismissListener)listener : null;
                clearFocus();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(OnEditTextImeBackListener listener) {
        imeBackListener = listener;
    }

    public void setOnEditTextDismissListener(OnEditTextDismissListener listener) {
        // Shares the field with the back listener, so it replaces any listener set earlier.
        imeBackListener = listener;
        setOnEditorActionListener(listener);
    }
}
