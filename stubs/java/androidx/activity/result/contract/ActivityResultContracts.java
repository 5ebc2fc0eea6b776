// Stand-in for AndroidX ActivityResultContracts: RequestPermission asks for one permission and
// answers whether it is granted.
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;

import app.result.contract.ResultContract;

/**
 * This stub holds only RequestPermission, while AndroidX's ActivityResultContracts also has
 * StartActivityForResult, RequestMultiplePermissions, TakePicture and other contracts.
 */
public final class ActivityResultContracts {
    public static final class RequestPermission extends ResultContract<String, Boolean> {
        @Override
        public Intent createIntent(Context context, String input) {
            return new Intent(ActivityResultLauncher.ACTION_REQUEST_PERMISSIONS)
                    .putExtra(ActivityResultLauncher.EXTRA_PERMISSIONS, new String[] {input});
        }

        @Override
        public Boolean parseResult(int resultCode, Intent intent) {
            if (intent == null || resultCode != Activity.RESULT_OK) {
                return false;
            }
            int[] grants = intent.getIntArrayExtra(ActivityResultLauncher.EXTRA_PERMISSION_GRANT_RESULTS);
            return grants != null && grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED;
        }

        /** Already granted: answered at once without asking. */
        @Override
        public SyncResult<Boolean> getSynchronousResult(Context context, String input) {
            if (context.checkSelfPermission(input) == PackageManager.PERMISSION_GRANTED) {
                return new SyncResult<>(true);
            }
            return null;
        }
    }
}
