/*
 * Answers each recognize call by running the tesseract command on the request's image file, or
 * zxing for QR codes, and packs the lines into JSON with log_id, words_result_num and
 * words_result; the image never leaves the device, unlike Baidu's SDK, which sends it to the cloud
 * service.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.*;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for Baidu's OCR Android SDK, a download that no registry serves. Its cloud service is
 * replaced by local work that answers on the calling thread: Debian's tesseract reads the text,
 * zxing reads QR codes, and the answer's JSON is shaped like the service's.
 */
public class OCR {
    private static OCR instance;
    private AccessToken accessToken;
    private String license;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** The sign-in: grants a token for the app and keeps the ID card model's license with it. */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        // This stub grants the token at once, with no request to Baidu's server, and keeps the
        // app's package name as the license.
        accessToken = new AccessToken();
        license = context.getPackageName();
        listener.onResult(accessToken);
    }

    public String getLicense() {
        return license;
    }

    public void release() {
        accessToken = null;
        license = null;
    }

    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeAccurateBasic(GeneralBasicParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeGeneral(GeneralParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeAccurate(GeneralParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeGeneralEnhanced(GeneralBasicParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeWebimage(GeneralBasicParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    /**
     * Here an ID card gets only the generic list of text lines, not the separate card fields that
     * Baidu's service returns.
     */
    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        recognize(params, listener, new IDCardResult(), false);
    }

    public void recognizeVehicleLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeDrivingLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeLicensePlate(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeBusinessLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeReceipt(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizePassport(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeVatInvoice(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeNumbers(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeLottery(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeBusinessCard(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeHandwriting(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeHouseholdRegister(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), false);
    }

    public void recognizeQrcode(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params, listener, new OcrResponseResult(), true);
    }

    public void recognizeCustom(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        if (TextUtils.isEmpty((String) params.getParam("templateSign"))) {
            listener.onError(new OCRError(3, "templateSign is required"));
        } else {
            recognize(params, listener, new OcrResponseResult(), false);
        }
    }

    private <T extends OcrResponseResult> void recognize(OcrRequestParams params, OnResultListener<T> listener,
            T result, boolean qrcode) {
        File image = params.getImageFile();
        if (accessToken == null) {
            listener.onError(new OCRError(110, "no access token: call initAccessToken first"));
            return;
        }
        List<String> words;
        try {
            words = qrcode ? qrcodes(image) : tesseract(image);
        } catch (IOException | InterruptedException e) {
            listener.onError(new OCRError(2, "recognition failed: " + e.getMessage()));
            return;
        }
        JSONArray wordsResult = new JSONArray();
        for (String word : words) {
            wordsResult.add(new JSONObject().fluentPut("words", word));
        }
        // With no text found, this stub sets an empty string where the service still answers with
        // a JSON object.
        result.setJsonRes(words.isEmpty() ? "" : new JSONObject(true).fluentPut("log_id", System.currentTimeMillis())
                .fluentPut("words_result_num", words.size()).fluentPut("words_result", wordsResult).toJSONString());
        listener.onResult(result);
    }

    private static List<String> tesseract(File image) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("tesseract", image.getPath(), "stdout")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("tesseract could not read " + image);
        }
        return text.lines().map(String::trim).filter(line -> !line.isEmpty()).collect(Collectors.toList());
    }

    private static List<String> qrcodes(File image) throws IOException {
        BufferedImage picture = ImageIO.read(image);
        if (picture == null) {
            throw new IOException("not an image: " + image);
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, picture.getRGB(0, 0, width, height, null, 0, width));
        List<String> texts = new ArrayList<>();
        try {
            for (Result code : new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)))) {
                texts.add(code.getText());
            }
        } catch (ReaderException e) {
            // no QR code in the picture: an empty answer
        }
        return texts;
    }
}
