package com.baidu.ocr.sdk.model;

/** Stand-in for Baidu's OCR Android SDK (see OCR.java): a request's params. */
public class GeneralBasicParams extends OcrRequestParams {
}
