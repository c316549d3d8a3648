package com.baidu.ocr.sdk.exception;

/** Stand-in for Baidu's OCR Android SDK (see OCR.java): a failed call, with its code. */
public class OCRError extends Exception {
    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
