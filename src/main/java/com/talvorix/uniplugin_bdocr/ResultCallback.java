/*
 * A single-method interface, so a lambda can take each report in turn.
 */
package com.talvorix.uniplugin_bdocr;

/** Hears the reports of one ocr call: a progress type or the result's type, with the photo and the result. */
public interface ResultCallback {
    void onResult(String type, String base64Image, String ocrResult);
}
