/*
 * Connects the camera screen to the SDK's ID card model. init loads the model with a license and
 * calls back before it returns, holdsCard passes a preview frame to it, and release frees it,
 * which CameraActivity does in onDestroy when the scan was on.
 */
package com.talvorix.uniplugin_bdocr.ui.camera;

import android.content.Context;

import com.baidu.ocr.sdk.IDCardModel;

/** Loads the SDK's ID card model and asks it whether a preview frame holds a card. */
public class CameraNativeHelper {
    public interface InitCallback {
        /** The model failed to load; 10, 11 and 12 are its init errors. */
        void onError(int error, Throwable e);

        void onSuccess();
    }

    public static void init(Context context, String license, InitCallback callback) {
        int error = IDCardModel.init(license);
        if (error == 0) {
            callback.onSuccess();
        } else {
            // Any non-zero code from IDCardModel.init goes to onError, wrapped in an
            // IllegalStateException that names the code.
            callback.onError(error, new IllegalStateException("ID card model init failed: " + error));
        }
    }

    static boolean holdsCard(byte[] nv21, int width, int height) {
        return IDCardModel.check(nv21, width, height);
    }

    static void release() {
        IDCardModel.release();
    }
}
