/*
 * Wraps the OCR SDK's recognition calls behind one static method per document kind. Each method
 * builds a request that carries the photo file, through params or located. It then hands the
 * request to the shared OCR.getInstance object together with an adapter made by listener. The
 * answer reaches Recognizer.Listener through that adapter, so a caller tells success from failure
 * by the code alone.
 */
package com.talvorix.uniplugin_bdocr;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import java.io.File;

/** Each call sends the photo file to one recognition of the OCR SDK. */
public class Recognizer {
    /** Code 0 with the result's JSON, or the SDK error's code and message. */
    public interface Listener {
        void onResult(int code, String message);
    }

    /**
     * The type parameter lets one adapter serve every result class. Success always reports code 0
     * with getJsonRes. Errors pass getErrorCode and getMessage through unchanged, so their codes
     * are the SDK's own.
     */
    private static <T extends OcrResponseResult> OnResultListener<T> listener(Listener callback) {
        return new OnResultListener<T>() {
            @Override
            public void onResult(T result) {
                callback.onResult(0, result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                callback.onResult(error.getErrorCode(), error.getMessage());
            }
        };
    }

    /**
     * Sets the image file on a fresh params object and returns it as its own subtype. The result
     * can then go straight to methods that want GeneralBasicParams, GeneralParams or
     * BankCardParams. new File only wraps the path and does not check that the file exists.
     */
    private static <P extends OcrRequestParams> P params(P params, String filePath) {
        params.setImageFile(new File(filePath));
        return params;
    }

    /**
     * Used only by general and accurate, the two calls that ask the SDK for the vertex locations
     * of the words.
     */
    private static GeneralParams located(String filePath) {
        GeneralParams params = params(new GeneralParams(), filePath);
        params.setVertexesLocation(true);
        return params;
    }

    /**
     * generalBasic, accurateBasic, generalEnhanced and webImage send GeneralBasicParams, without
     * locations.
     */
    public static void generalBasic(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeGeneralBasic(params(new GeneralBasicParams(), filePath), listener(callback));
    }

    public static void accurateBasic(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeAccurateBasic(params(new GeneralBasicParams(), filePath), listener(callback));
    }

    public static void general(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeGeneral(located(filePath), listener(callback));
    }

    public static void accurate(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeAccurate(located(filePath), listener(callback));
    }

    public static void generalEnhanced(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeGeneralEnhanced(params(new GeneralBasicParams(), filePath), listener(callback));
    }

    public static void webImage(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeWebimage(params(new GeneralBasicParams(), filePath), listener(callback));
    }

    /**
     * bankCard alone sends BankCardParams.
     */
    public static void bankCard(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeBankCard(params(new BankCardParams(), filePath), listener(callback));
    }

    /**
     * This method and the ones after it send a plain OcrRequestParams that holds only the image
     * file.
     */
    public static void vehicleLicense(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeVehicleLicense(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void drivingLicense(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeDrivingLicense(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void licensePlate(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeLicensePlate(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void businessLicense(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeBusinessLicense(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void receipt(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeReceipt(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void passport(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizePassport(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void vatInvoice(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeVatInvoice(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void qrcode(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeQrcode(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void numbers(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeNumbers(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void lottery(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeLottery(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void businessCard(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeBusinessCard(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void handwriting(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeHandwriting(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void householdRegister(Context context, String filePath, Listener callback) {
        OCR.getInstance(context).recognizeHouseholdRegister(params(new OcrRequestParams(), filePath), listener(callback));
    }

    /**
     * templateId is stored under the request key templateSign exactly as given, null or empty
     * included. No check happens here.
     */
    public static void custom(Context context, String filePath, String templateId, Listener callback) {
        OcrRequestParams params = params(new OcrRequestParams(), filePath);
        params.putParam("templateSign", templateId);
        OCR.getInstance(context).recognizeCustom(params, listener(callback));
    }
}
