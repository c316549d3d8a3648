package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

/** Stand-in for Baidu's OCR Android SDK (see OCR.java): hears one answer of a call. */
public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
