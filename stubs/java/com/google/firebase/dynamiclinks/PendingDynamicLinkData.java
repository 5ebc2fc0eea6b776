// Stand-in for Firebase's PendingDynamicLinkData: the deep link. No link comes in here, so it has none.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    public Uri getLink() {
        return null;
    }
}
