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

/** The recognition service: each call sends the photo file to one recognition of the OCR SDK. */
public class d {
    /** Code 0 with the result's JSON, or the SDK error's code and message. */
    public interface a {
        void a(int code, String message);
    }

    private static <T extends OcrResponseResult> OnResultListener<T> listener(a callback) {
        return new OnResultListener<T>() {
            @Override
            public void onResult(T result) {
                callback.a(0, result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                callback.a(error.getErrorCode(), error.getMessage());
            }
        };
    }

    private static <P extends OcrRequestParams> P params(P params, String filePath) {
        params.setImageFile(new File(filePath));
        return params;
    }

    private static GeneralParams located(String filePath) {
        GeneralParams params = params(new GeneralParams(), filePath);
        params.setVertexesLocation(true);
        return params;
    }

    public static void d(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeGeneralBasic(params(new GeneralBasicParams(), filePath), listener(callback));
    }

    public static void c(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeAccurateBasic(params(new GeneralBasicParams(), filePath), listener(callback));
    }

    public static void a(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeGeneral(located(filePath), listener(callback));
    }

    public static void b(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeAccurate(located(filePath), listener(callback));
    }

    public static void e(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeGeneralEnhanced(params(new GeneralBasicParams(), filePath), listener(callback));
    }

    public static void f(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeWebimage(params(new GeneralBasicParams(), filePath), listener(callback));
    }

    public static void g(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeBankCard(params(new BankCardParams(), filePath), listener(callback));
    }

    public static void h(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeVehicleLicense(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void i(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeDrivingLicense(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void j(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeLicensePlate(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void k(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeBusinessLicense(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void l(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeReceipt(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void m(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizePassport(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void n(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeVatInvoice(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void o(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeQrcode(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void p(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeNumbers(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void q(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeLottery(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void r(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeBusinessCard(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void s(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeHandwriting(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void t(Context context, String filePath, a callback) {
        OCR.getInstance(context).recognizeHouseholdRegister(params(new OcrRequestParams(), filePath), listener(callback));
    }

    public static void a(Context context, String filePath, String templateId, a callback) {
        OcrRequestParams params = params(new OcrRequestParams(), filePath);
        params.putParam("templateSign", templateId);
        OCR.getInstance(context).recognizeCustom(params, listener(callback));
    }
}
