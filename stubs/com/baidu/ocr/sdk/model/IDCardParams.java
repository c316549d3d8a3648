package com.baidu.ocr.sdk.model;

/** Stand-in for Baidu's OCR Android SDK (see OCR.java): an ID card request's params. */
public class IDCardParams extends OcrRequestParams {
    public void setIdCardSide(String idCardSide) {
        putParam("id_card_side", idCardSide);
    }

    public void setDetectDirection(boolean detectDirection) {
        putParam("detect_direction", detectDirection);
    }

    public void setImageQuality(int imageQuality) {
        putParam("image_quality", imageQuality);
    }
}
