// Stand-in for AndroidX ActivityResultLauncher: launch runs the contract through the activity
// (a permission request or startActivityForResult) and the activity hands the answer back here.
package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

import app.result.contract.ResultContract;

public class ActivityResultLauncher<I> {
    /** Request codes from here on belong to launchers, one each in registration order. */
    public static final int FIRST_REQUEST_CODE = 0xF000;
    public static final String ACTION_REQUEST_PERMISSIONS = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
    public static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    public static final String EXTRA_PERMISSION_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

    public final Activity activity;
    public final int requestCode;
    public final ResultContract contract;
    public final ActivityResultCallback callback;

    public ActivityResultLauncher(Activity activity, int requestCode, ResultContract contract, ActivityResultCallback callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
        this.callback = callback;
    }

    public void launch(I input) {
        ResultContract.SyncResult sync = contract.getSynchronousResult(activity, input);
        if (sync != null) {
            callback.onActivityResult(sync.value);
            return;
        }
        Intent intent = contract.createIntent(activity, input);
        if (ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            activity.requestPermissions(intent.getStringArrayExtra(EXTRA_PERMISSIONS), requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** The activity's onActivityResult for this launcher's request. */
    public void deliver(int resultCode, Intent data) {
        callback.onActivityResult(contract.parseResult(resultCode, data));
    }

    /** The activity's onRequestPermissionsResult for this launcher's request. */
    public void deliverPermissions(String[] permissions, int[] grantResults) {
        Intent data = new Intent().putExtra(EXTRA_PERMISSIONS, permissions).putExtra(EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        deliver(Activity.RESULT_OK, data);
    }
}
