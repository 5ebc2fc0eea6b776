package app.result.contract;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import B.a_2;

import o5.p_2;
import o5.s_2;

/**
 * A contract that requests multiple permissions and returns, for each requested permission,
 * whether it was granted.
 */
public final class MultiplePermissionsContract extends ResultContract<String[], Map<String, Boolean>> {
    @Override
    public final Intent createIntent(Context context, String[] input) {
        // These action and extra keys must stay identical to the ones parseResult reads back.
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
    }

    /**
     * {@inheritDoc}
     *
     * @param context Context to use for checking the permission
     * @param input   Type-safe input as a list of permission strings defined by the subclass
     * @return an empty map for no permissions, null if at least one permission isn't granted,
     * otherwise a map with all permissions set true.
     */
    @Override
    public final SyncResult<Map<String, Boolean>> getSynchronousResult(Context context, final String[] input) {
        // An empty request completes at once without launching anything.
        if (input.length == 0) {
            return new SyncResult(p_2.n);
        }
        for (String string : input) {
            // A single missing permission sends the whole array through the request, including
            // permissions already granted.
            if (a_2.a(context, string) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }
        int capacity = s_2.b(input.length);
        if (capacity < 16) {
            capacity = 16;
        }
        // The map keeps input order. A permission listed twice ends up as a single key.
        LinkedHashMap map = new LinkedHashMap(capacity);
        for (String string : input) {
            map.put(string, Boolean.TRUE);
        }
        return new SyncResult(map);
    }

    /**
     * Result parsed as a map with a key value pair for each requested permission.
     *
     * @param resultCode result code returned by the activity
     * @param intent     intent containing result data, may be null
     * @return given permission requests followed by whether or not they were granted
     * or an empty map if the result or its extras are missing.
     */
    @Override
    public final Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        Map map = p_2.n;
        // -1 is Activity.RESULT_OK. Any other code, or missing data, yields the same default map
        // as missing extras.
        if (resultCode != -1 || intent == null) {
            return map;
        }
        String[] stringArrayExtra = intent.getStringArrayExtra(
                "androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra(
                "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra == null || stringArrayExtra == null) {
            return map;
        }
        ArrayList<Boolean> arrayList = new ArrayList<>(intArrayExtra.length);
        for (int n : intArrayExtra) {
            arrayList.add(n == PackageManager.PERMISSION_GRANTED);
        }
        ArrayList list = new ArrayList();
        // Null names are dropped, but grant results are kept. Pairing is by position and stops at
        // the shorter list, so extra names or results are discarded.
        for (String name : stringArrayExtra) {
            if (name != null) {
                list.add(name);
            }
        }
        Iterator<String> iterator = list.iterator();
        Iterator<Boolean> iterator2 = arrayList.iterator();
        ArrayList<n5.c_2> arrayList2 = new ArrayList<>(Math.min(o5.i_2.c(list), o5.i_2.c(arrayList)));
        while (iterator.hasNext() && iterator2.hasNext()) {
            arrayList2.add(new n5.c_2(iterator.next(), iterator2.next()));
        }
        return s_2.c(arrayList2);
    }
}
