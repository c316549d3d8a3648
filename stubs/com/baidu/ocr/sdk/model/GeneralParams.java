/*
 * Empty body here, unlike the SDK, which keeps this option for the request.
 */
package com.baidu.ocr.sdk.model;

/** Stand-in for Baidu's OCR Android SDK (see OCR.java): a general request's params, unused here. */
public class GeneralParams extends OcrRequestParams {
    public void setVertexesLocation(boolean vertexesLocation) {
    }
}
