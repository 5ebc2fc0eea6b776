// Stand-in for the image cropper's CropImageView; only its Guidelines setting is used.
package com.canhub.cropper;

public class CropImageView {
    /** When the crop window shows its guidelines. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
