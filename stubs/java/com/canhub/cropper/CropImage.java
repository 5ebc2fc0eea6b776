// Stand-in for the image cropper's CropImage; ActivityResult is the crop result (the cropped image's URI).
package com.canhub.cropper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result carries only the cropped image's URI. The library's result holds more fields.
 */
public class CropImage {
    public static class ActivityResult implements Parcelable {
        public final Uri uriContent;

        public ActivityResult(Uri uriContent) {
            this.uriContent = uriContent;
        }

        public Uri getUriContent() {
            return uriContent;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(uriContent, flags);
        }

        public static final Parcelable.Creator<ActivityResult> CREATOR = new Parcelable.Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in.readParcelable(Uri.class.getClassLoader(), Uri.class));
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
