// Stand-in for Play services' GoogleApiAvailability (minified name): Play services always count as
// available (0); the error dialog is a plain alert naming the error.
package F1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class e_2 {
    public static final e_2 d = new e_2();

    /** isGooglePlayServicesAvailable */
    public int b(Context context, int minVersion) {
        return 0;
    }

    /** getErrorDialog */
    public Dialog c(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener onCancel) {
        return new AlertDialog.Builder(activity).setMessage(b_2.m(errorCode)).setOnCancelListener(onCancel).create();
    }
}
