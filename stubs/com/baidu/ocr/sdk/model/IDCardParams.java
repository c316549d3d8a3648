package com.baidu.ocr.sdk.model;

/** Stand-in for Baidu's OCR Android SDK (see OCR.java): an ID card request's params, unused here. */
public class IDCardParams extends OcrRequestParams {
    /**
     * These setters are empty here, unlike the SDK's, which store them.
     */
    public void setIdCardSide(String idCardSide) {
    }

    public void setDetectDirection(boolean detectDirection) {
    }

    public void setImageQuality(int imageQuality) {
    }
}
