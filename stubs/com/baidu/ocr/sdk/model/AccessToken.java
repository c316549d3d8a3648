package com.baidu.ocr.sdk.model;

/** Stand-in for Baidu's OCR Android SDK (see OCR.java): the token that sign-in grants. */
public class AccessToken {
}
