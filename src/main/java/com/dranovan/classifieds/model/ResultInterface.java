package com.dranovan.classifieds.model;

import android.content.Intent;

/**
 * A screen that can start another for a result (the photo chooser opens the camera or the gallery
 * through it and gets the picture back in the screen's onActivityResult).
 */
public interface ResultInterface {

    void startActivityForResult(Intent intent, int requestCode);
}
