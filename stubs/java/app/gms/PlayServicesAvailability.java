// Stand-in for Play services' GoogleApiAvailability under the name MapActivity uses (see F1.e_2).
package app.gms;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

public class PlayServicesAvailability extends F1.e_2 {
    public static final PlayServicesAvailability INSTANCE = new PlayServicesAvailability();

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener onCancel) {
        return c(activity, errorCode, requestCode, onCancel);
    }
}
