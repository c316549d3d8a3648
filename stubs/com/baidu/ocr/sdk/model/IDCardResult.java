package com.baidu.ocr.sdk.model;

/** Stand-in for Baidu's OCR Android SDK (see OCR.java): a recognition's answer. */
public class IDCardResult extends OcrResponseResult {
}
