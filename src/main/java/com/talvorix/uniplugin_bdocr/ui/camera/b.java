package com.talvorix.uniplugin_bdocr.ui.camera;

import android.content.Context;

import com.baidu.ocr.sdk.IDCardModel;

/** Loads the SDK's ID card model and asks it whether a preview frame holds a card. */
public class b {
    public interface a {
        /** The model failed to load; 10, 11 and 12 are its init errors. */
        void a(int error, Throwable e);

        void a();
    }

    public static void a(Context context, String license, a callback) {
        int error = IDCardModel.init(license);
        if (error == 0) {
            callback.a();
        } else {
            callback.a(error, new IllegalStateException("ID card model init failed: " + error));
        }
    }

    static boolean a(byte[] nv21, int width, int height) {
        return IDCardModel.check(nv21, width, height);
    }

    static void a() {
        IDCardModel.release();
    }
}
