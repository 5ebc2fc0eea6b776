/*
 * Dialog click handler whose onClick does nothing, whatever button is pressed.
 */
package app.ui;

import android.content.DialogInterface;

public final class NoOpClickListener2 implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {
    }

    public NoOpClickListener2() {
    }
}
