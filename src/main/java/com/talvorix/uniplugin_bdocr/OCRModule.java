/*
 * Bridges a JavaScript page to the Baidu OCR SDK through a Weex module. `ocr` checks camera
 * permission, initializes the SDK access token, and for ID-card types also loads the native camera
 * helper. `doOCR` then applies the options to CameraSettings and starts CameraActivity for a
 * result. `onActivityResult` reads the saved photo, base64-encodes it, and sends it to the
 * matching Recognizer method or to `recIDCard`. Every outcome goes through the ResultCallback that
 * `doOCR` stores, so `ocr` must run before a result can be handled. All messages reuse one
 * JSONObject and are sent with invokeAndKeepAlive, so a single JS callback receives several
 * progress codes in turn.
 */
package com.talvorix.uniplugin_bdocr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.talvorix.uniplugin_bdocr.ui.camera.CameraActivity;
import com.talvorix.uniplugin_bdocr.ui.camera.CameraNativeHelper;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;

public class OCRModule extends WXModule {

    /**
     * Set by `ocr` (default "idCardFront") and read by `doOCR` and `callResult`; `callResult` uses
     * this field, not the ocrType extra read in onActivityResult, as the type tag of a successful
     * result.
     */
    private String ocrType;
    /**
     * Passed to startActivityForResult in doOCR; onActivityResult ignores any result whose request
     * code differs.
     */
    private final int REQUEST_CODE_OCR = 100001;
    /**
     * Taken from the Weex instance on each ocr call; doOCR casts it to Activity to start the
     * camera, so it must be an Activity context.
     */
    private Context mContext;
    /**
     * Filled by doOCR, with an empty string when the option is absent, and used only by the
     * "custom" recognition branch.
     */
    private String templateId;
    /**
     * Replaced on every doOCR call; onActivityResult returns early while it is still null, so a
     * result that arrives before any ocr call is dropped.
     */
    private ResultCallback resultCallBack;

    /**
     * One shared message object for every callback; only ResultCallback clears it, so the messages
     * sent from ocr and initIdCardLib overwrite just code and msg.
     */
    private final JSONObject result = new JSONObject();

    /**
     * Runs on the UI thread. Progress codes go out in order: 100100 before init, 100101 when init
     * ends, then either -1 or the camera launch.
     */
    @JSMethod(uiThread = true)
    public void ocr(JSONObject params, JSCallback callback) {
        // A missing params object ends the call with code -1 before any SDK work.
        if (params == null){
            result.put("code",-1);
            result.put("msg","请填写参数，参数类型为Object");
            callback.invokeAndKeepAlive(result);
            return;
        }
        // Without a Weex instance, mContext keeps whatever value it had from an earlier call.
        if (mWXSDKInstance != null) {
            mContext = mWXSDKInstance.getContext();
        }
        // 权限判断
        if (!checkPermissions(Manifest.permission.CAMERA)) {
            // The permission is only checked, never requested: without CAMERA the caller gets code
            // -1 and nothing is initialized.
            if (callback != null) {
                result.put("code",-1);
                result.put("msg","插件需要[Manifest.permission.CAMERA]权限，请申请！");
                callback.invokeAndKeepAlive(result);
            }

            return;
        }
        // An empty or missing ocrType falls back to the ID-card front, so {} as params starts
        // front-side ID scanning.
        ocrType = params.getString("ocrType");
        if (TextUtils.isEmpty(ocrType)) {
            ocrType = "idCardFront";
        }

        // Code 100100 tells the page that token initialization, which goes over the network, is
        // starting.
        if (callback != null){
            result.put("code",100100);
            result.put("msg","开始初始化SDK，此处会耗时，特别在网络不好的时候格外耗时，为了更好的用户体验，建议您设置弹窗等待！");
            callback.invokeAndKeepAlive(result);
        }

        // 获取AccessToken，初始化SDK
        OCR.getInstance(mContext).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                handleAccessToken(accessToken);
            }

            // ID-card types need the native model, so initIdCardLib sends 100101 itself after
            // loading it; every other type sends 100101 here and goes straight to doOCR. The token
            // argument is not used further.
            public void handleAccessToken(AccessToken accessToken) {
                if (ocrType.equals("idCardFront") || ocrType.equals("idCardBack")) {
                    initIdCardLib(callback, params);
                } else {
                    if (callback != null){
                        result.put("code",100101);
                        result.put("msg","SDK初始化完成，如果设置了弹窗等待，可以在此处关闭！");
                        callback.invokeAndKeepAlive(result);
                    }
                    doOCR(callback, params);
                }
            }

            @Override
            public void onError(OCRError error) {
                // On token failure the page first gets 100101, so a waiting dialog can close, then
                // -1 with a network hint; no camera is opened.
                error.printStackTrace();
                if (callback != null){
                    result.put("code",100101);
                    result.put("msg","SDK初始化完成，如果设置了弹窗等待，可以在此处关闭！");
                    callback.invokeAndKeepAlive(result);
                }
                // Pauses this thread 5 ms between two messages built in the same shared result
                // object.
                SystemClock.sleep(5);
                if (callback != null) {
                    result.put("code",-1);
                    result.put("msg","SDK初始化失败，请检查网络是否正常！");
                    callback.invokeAndKeepAlive(result);
                }
            }
        }, mContext);
    }

    /**
     * Runtime permission checks exist only from API 23 (M); on older devices permissions are
     * granted at install, so this returns true.
     */
    private boolean checkPermissions(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Loads the native ID-card model with the license held by the OCR singleton, so it must run
     * after initAccessToken has succeeded.
     */
    private void initIdCardLib(JSCallback callback, JSONObject params) {
        CameraNativeHelper.init(mContext, OCR.getInstance(mContext).getLicense(),
                new CameraNativeHelper.InitCallback() {
            @Override
            public void onError(int error, Throwable e) {
                // Load failure sends 100101 and then -1 with a model-load message, and the camera
                // is never started.
                if (callback != null){
                    result.put("code",100101);
                    result.put("msg","SDK初始化完成，如果设置了弹窗等待，可以在此处关闭！");
                    callback.invokeAndKeepAlive(result);
                }
                SystemClock.sleep(5);
                if (callback != null) {
                    result.put("code",-1);
                    result.put("msg","身份证模型so加载失败，请稍后重试！");
                    callback.invokeAndKeepAlive(result);
                }
            }

            @Override
            public void onSuccess() {
                // Only a successful load reaches doOCR, so ID-card scanning never starts without
                // the native model.
                if (callback != null){
                    result.put("code",100101);
                    result.put("msg","SDK初始化成功，如果设置了弹窗等待，可以在此处关闭！");
                    callback.invokeAndKeepAlive(result);
                }
                doOCR(callback, params);
            }
        });
    }

    /**
     * Reads the UI options from params; fastjson's getIntValue returns 0 for a missing key, so {}
     * means album shown and, for ID cards, native scanning on.
     */
    private void doOCR(JSCallback callback, JSONObject object) {
        String hintTextColor = object.getString("hintTextColor");
        String hintTextBackgroundColor = object.getString("hintTextBackgroundColor");
        String backgroundColor = object.getString("backgroundColor");
        int autoScanIdCard = object.getIntValue("autoScanIdCard");
        templateId = object.getString("templateId");
        int albumEnable = object.getIntValue("albumEnable");

        // Each color setter is skipped for an empty value, so whatever the settings instance
        // already holds is kept for that field.
        CameraSettings instance = CameraSettings.getInstance();
        if (!TextUtils.isEmpty(hintTextColor)) {
            instance.setHintTextColor(hintTextColor);
        }
        if (!TextUtils.isEmpty(hintTextBackgroundColor)) {
            instance.setHintTextBackgroundColor(hintTextBackgroundColor);
        }
        if (!TextUtils.isEmpty(backgroundColor)) {
            instance.setBackgroundColor(backgroundColor);
        }
        // Normalizes a missing templateId to "" so the custom branch never receives null.
        if (TextUtils.isEmpty(templateId)) {
            templateId = "";
        }

        // The flag is inverted: albumEnable 0 shows the album button and 1 hides it. For example,
        // albumEnable 1 gives showAlbum false.
        boolean showAlbum = albumEnable == 0;
        instance.setShowAlbum(showAlbum);

        // hideTakePhoto is set true only when albumEnable is 1, autoScanIdCard is 0, and the type is
        // an ID card side. Every other combination sets false.
        if (albumEnable == 1){
            if (autoScanIdCard == 0){
                if (ocrType.equals("idCardFront") || ocrType.equals("idCardBack")){
                    instance.setHideTakePhoto(true);
                }else {
                    instance.setHideTakePhoto(false);
                }
            }else {
                instance.setHideTakePhoto(false);
            }
        }else {
            instance.setHideTakePhoto(false);
        }

        // Maps each result type to a code: startResult 100102, endResult 100103, error -3,
        // ocrError -4 with the SDK message, userBack -2. Any other type string counts as success
        // with code 1, the image, the text and that type.
        resultCallBack = new ResultCallback(){
            @Override
            public void onResult(String type, String base64Image, String ocrResult) {
                // Clearing first keeps base64Image and ocrResult from an earlier success out of
                // progress and error messages.
                result.clear();
                if (callback != null){
                    switch (type){
                        case "startResult":
                            result.put("code",100102);
                            result.put("msg","准备获取结果，非常耗时，为了更好的用户体验，建议给予弹窗等待！");
                            break;
                        case "endResult":
                            result.put("code",100103);
                            result.put("msg","识别完毕，如果你设置了弹窗等待，可以在此处执行关闭！");
                            break;
                        case "error":
                            result.put("code",-3);
                            result.put("msg","识别失败，没有识别到文字");
                            break;
                        case "ocrError":
                            result.put("code",-4);
                            result.put("msg",ocrResult);
                            break;
                        case "userBack":
                            result.put("code",-2);
                            result.put("msg","用户主动关闭");
                            break;
                        default:
                            result.put("code",1);
                            result.put("msg","识别成功，并获取识别结果！");
                            result.put("base64Image",base64Image);
                            result.put("ocrResult",ocrResult);
                            result.put("ocrType",type);
                            break;
                    }
                    callback.invokeAndKeepAlive(result);
                }
            }
        };

        // onActivityResult switches on the ocrType extra from the returned intent, not on the
        // field, so the type set here has to come back in the result data.
        Intent intent = new Intent(mContext, CameraActivity.class);
        // The camera writes the photo to this path, and onActivityResult reads the same
        // FileUtil.getSaveFile(mContext) path back. Both sides must agree.
        intent.putExtra("outputFilePath", FileUtil.getSaveFile(mContext).getAbsolutePath());
        intent.putExtra("ocrType", ocrType);
        // contentType selects the camera mode. Most document types use "general", ID cards, bank
        // cards and passports have their own modes, and a type matching no case gets no
        // contentType.
        switch (ocrType) {
            case "ocrBase":
            case "ocrBase-height":
            case "ocrBase-location":
            case "ocrBase-height-location":
            case "ocrBase-enhance":
            case "ocrBase-web":
            case "drivingLicense":
                intent.putExtra("contentType", "general");
                break;
            case "idCardFront":
                // With autoScanIdCard 0, both native flags are set, so the camera uses the native
                // ID-card model loaded by initIdCardLib; any other value leaves them unset.
                if (autoScanIdCard == 0){
                    intent.putExtra("nativeEnable", true);
                    intent.putExtra("nativeEnableManual", true);
                }
                intent.putExtra("contentType", "IDCardFront");
                break;
            case "idCardBack":
                if (autoScanIdCard == 0){
                    intent.putExtra("nativeEnable", true);
                    intent.putExtra("nativeEnableManual", true);
                }
                intent.putExtra("contentType", "IDCardBack");
                break;
            case "numbers":
            case "qrcode":
            case "businessLicense":
            case "receipt":
            case "carId":
            case "driverLicense":
            case "vatInvoice":
            case "businessCard":
            case "lottery":
            case "handWriting":
            case "custom":
            case "householdRegister":
                intent.putExtra("contentType", "general");
                break;
            case "bankCard":
                intent.putExtra("contentType", "bankCard");
                break;
            case "passport":
                intent.putExtra("contentType", "passport");
                break;
        }
        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_OCR);
    }


    /**
     * Guards run in order: a non-OK result code, no callback yet, a foreign request code or
     * missing data each end the method without notifying the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (resultCallBack == null){
            return;
        }
        if (requestCode != REQUEST_CODE_OCR || data == null) {
            return;
        }

        // A back press inside the camera is reported as -2 and no recognition runs.
        boolean isBack = data.getBooleanExtra("isBack",false);

        if (isBack){
            resultCallBack.onResult("userBack",null,null);
            return;
        }

        // Sent before the image is encoded and uploaded, so the page can show a wait state for the
        // slow step.
        resultCallBack.onResult("startResult",null,null);

        // Reads the same path that doOCR passed to the camera as outputFilePath.
        String filePath = FileUtil.getSaveFile(mContext).getAbsolutePath();
        // The full photo is encoded once here and sent back only with a successful result.
        String base64Image = FileUtil.encodeBase64(filePath);
        // A type that matches no case below starts no recognition, so the page gets 100102 and
        // nothing after it.
        String ocrType = data.getStringExtra("ocrType");
        switch (ocrType) {
            // Each Recognizer branch below passes its code and message to callResult, which sends
            // endResult and then the final outcome.
            case "ocrBase":
                Recognizer.generalBasic(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "ocrBase-height":
                Recognizer.accurateBasic(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "ocrBase-location":
                Recognizer.general(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "ocrBase-height-location":
                Recognizer.accurate(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "ocrBase-enhance":
                Recognizer.generalEnhanced(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "ocrBase-web":
                Recognizer.webImage(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "idCardFront":
            case "idCardBack":
                // The side comes from the camera's contentType extra rather than ocrType. An empty
                // or unknown value starts no recognition.
                String contentType = data.getStringExtra("contentType");

                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront".equals(contentType)) {
                        recIDCard("front", filePath, ocrType, base64Image);
                    } else if ("IDCardBack".equals(contentType)) {
                        recIDCard("back", filePath, ocrType, base64Image);
                    }
                }
                break;
            case "bankCard":
                Recognizer.bankCard(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "drivingLicense":
                Recognizer.vehicleLicense(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "driverLicense":
                Recognizer.drivingLicense(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "carId":
                Recognizer.licensePlate(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "businessLicense":
                Recognizer.businessLicense(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "receipt":
                Recognizer.receipt(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "passport":
                Recognizer.passport(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "vatInvoice":
                Recognizer.vatInvoice(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "numbers":
                Recognizer.numbers(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "qrcode":
                Recognizer.qrcode(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "handWriting":
                Recognizer.handwriting(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "businessCard":
                Recognizer.businessCard(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "lottery":
                Recognizer.lottery(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            case "householdRegister":
                Recognizer.householdRegister(mContext, filePath,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
            // The only branch that uses templateId; with no template given it receives "".
            case "custom":
                Recognizer.custom(mContext, filePath,
                        templateId,
                        new Recognizer.Listener() {
                            @Override
                            public void onResult(int code, String message) {
                                    callResult(code, base64Image, message);
                            }
                        });
                break;
        }
    }

    /**
     * Sends the ID-card image with the given side, direction detection on and compression quality
     * 60 (out of 0–100). Success is reported under the ocrType parameter, which here comes from
     * the returned intent.
     */
    private void recIDCard(String side, String filePath, String ocrType, String base64Image) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(side);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像压缩质量 0-100
        param.setImageQuality(60);

        OCR.getInstance(mContext).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                handleResult(result);
            }

            public void handleResult(IDCardResult idCardResult) {
                resultCallBack.onResult("endResult",null,null);
                SystemClock.sleep(5);
                // A null result or empty JSON becomes code -3; only non-empty JSON counts as
                // success, with the raw JSON as ocrResult.
                if (idCardResult != null) {
                    String jsonRes = idCardResult.getJsonRes();
                    if (TextUtils.isEmpty(jsonRes)) {
                        resultCallBack.onResult("error",null,null);
                    }else {
                        resultCallBack.onResult(ocrType, base64Image, jsonRes);
                    }
                } else {
                    resultCallBack.onResult("error",null,null);
                }
            }

            @Override
            public void onError(OCRError error) {
                // SDK errors send endResult first, so a waiting dialog closes, then code -4 with
                // the SDK's error message.
                resultCallBack.onResult("endResult",null,null);
                SystemClock.sleep(5);
                resultCallBack.onResult("ocrError",null,error.getMessage());
            }
        });
    }

    /**
     * Shared handler for the Recognizer calls: code 0 with text is success, code 0 with empty
     * text is -3, and any other code is -4 with the message. endResult always comes first.
     */
    private void callResult(int code,String base64Image, String message){
        resultCallBack.onResult("endResult",null,null);
        SystemClock.sleep(5);
        // Example: code 0 with "{...}" gives 100103 then 1, code 0 with "" gives 100103 then -3,
        // and code 216 gives 100103 then -4 with the message.
        if (code == 0){
            if (TextUtils.isEmpty(message)) {
                resultCallBack.onResult("error",null,null);
            }else {
                // The type tag is the ocrType field set by the last ocr call, which
                // ResultCallback's default branch puts into the message.
                resultCallBack.onResult(ocrType,base64Image,message);
            }
        }else {
            resultCallBack.onResult("ocrError",null,message);
        }
    }

    /**
     * Releases the OCR singleton when the host activity is destroyed; a later ocr call runs
     * initAccessToken again before any recognition.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // 释放内存资源
        OCR.getInstance(mContext).release();
    }
}
