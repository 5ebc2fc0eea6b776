// Stand-in for the image cropper's crop screen. Cropping is not rebuilt: it closes at once, cancelled.
package com.canhub.cropper;

import android.app.Activity;
import android.os.Bundle;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
