// Stand-in for the image cropper's CropImageOptions: the crop settings handed to the crop screen.
package com.canhub.cropper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only these five settings are parcelled, in this order, and read back in the same order. The
 * library's options hold and validate many more.
 */
public class CropImageOptions implements Parcelable {
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public boolean fixAspectRatio;
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    public float initialCropWindowPaddingRatio = 0.1f;

    public CropImageOptions() {
    }

    /** Throws IllegalArgumentException for settings out of range. */
    public void validate() {
        if (initialCropWindowPaddingRatio < 0 || initialCropWindowPaddingRatio >= 0.5f) {
            throw new IllegalArgumentException("Cannot set initial crop window padding value to a number < 0 or >= 0.5");
        }
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(aspectRatioX);
        out.writeInt(aspectRatioY);
        out.writeInt(fixAspectRatio ? 1 : 0);
        out.writeInt(guidelines.ordinal());
        out.writeFloat(initialCropWindowPaddingRatio);
    }

    public static final Parcelable.Creator<CropImageOptions> CREATOR = new Parcelable.Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            CropImageOptions options = new CropImageOptions();
            options.aspectRatioX = in.readInt();
            options.aspectRatioY = in.readInt();
            options.fixAspectRatio = in.readInt() != 0;
            options.guidelines = CropImageView.Guidelines.values()[in.readInt()];
            options.initialCropWindowPaddingRatio = in.readFloat();
            return options;
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
