/*
 * Drives OCRModule in the order a host would. host builds the page and calls ocr. It then builds
 * the CameraActivity the module started, acts on it through use, hands the screen's result back
 * through onActivityResult, and ends with onActivityDestroy. PhotoCamera stands in for the device
 * camera, so taking a picture yields the bytes given to host. run takes its inputs from system
 * properties and prints each report, while OCRModuleTest calls host directly and reads reports.
 */
package com.talvorix.uniplugin_bdocr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvorix.uniplugin_bdocr.ui.camera.CameraActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The example: plays the uni-app host around OCRModule, and the person and the device on its
 * camera screen, under Robolectric. Started by the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OcrExample.PhotoCamera.class)
public class OcrExample {
    /**
     * Each report is turned into JSON text and parsed back, so tests read the same fields a
     * printed line shows.
     */
    final List<JSONObject> reports = new ArrayList<>();
    /**
     * Null under OCRModuleTest, so reports are printed only by run.
     */
    PrintStream out;
    OCRModule module;
    CameraActivity screen;

    /** The device's camera: a picture taken is the photo given. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow. The example sets photo before each call,
         * and use reaches the started camera through opened.
         */
        static byte[] photo;
        static PhotoCamera opened;
        @RealObject
        Camera camera;

        @Override
        @Implementation
        protected void startPreview() {
            super.startPreview();
            opened = this;
        }

        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Hands the given bytes straight to the JPEG callback on the calling thread, skipping
            // the shutter and raw callbacks, so save has run before performClick returns.
            jpeg.onPictureTaken(photo, camera);
        }
    }

    @Test
    public void run() throws IOException {
        out = System.out;
        // ocr.params and ocr.image must be set. ocr.action defaults to camera, and ocr.permission
        // set to denied withholds the camera permission.
        host(JSON.parseObject(System.getProperty("ocr.params")), Files.readAllBytes(Paths.get(System.getProperty("ocr.image"))),
                System.getProperty("ocr.action", "camera"), !"denied".equals(System.getProperty("ocr.permission")));
    }

    /** The host's order: the page, the module on it, ocr, the camera screen's result, the page's end. */
    void host(JSONObject params, byte[] photo, String action, boolean permitted) throws IOException {
        PhotoCamera.photo = photo;
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        if (permitted) {
            shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        module = new OCRModule();
        // The module starts its screen from this page, which is why the started intent is read
        // from the page below.
        module.mWXSDKInstance = new WXSDKInstance(page);
        module.ocr(params, data -> {
            String line = JSON.toJSONString(data);
            if (out != null) {
                out.println(line);
            }
            reports.add(JSON.parseObject(line));
        });
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // null when the module refused and started nothing, and then only onActivityDestroy
        // follows.
        if (started != null) {
            ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, started.intent).setup();
            screen = controller.get();
            use(action, photo);
            // If the screen never finished, as with none or a rejected scan, Robolectric gives
            // RESULT_CANCELED and a null intent.
            module.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            controller.destroy();
        }
        module.onActivityDestroy();
    }

    private void use(String action, byte[] photo) throws IOException {
        SurfaceView preview = screen.findViewById(R.id.preview);
        // The fake holder creates no surface by itself, so each registered callback is called to
        // make CameraActivity open the camera and start the preview before any button is pressed.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        switch (action) {
            case "camera":
                screen.findViewById(R.id.take_photo).performClick();
                break;
            case "album":
                screen.findViewById(R.id.album).performClick();
                Uri picked = Uri.parse("content://media/external/images/media/1");
                // The stream is registered before the result is delivered, because
                // onActivityResult opens it at once.
                shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
                shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                        Activity.RESULT_OK, new Intent().setData(picked));
                break;
            case "scan":
                Camera.Size size = PhotoCamera.opened.camera.getParameters().getPreviewSize();
                // An NV21 frame is width × height luminance bytes followed by half as many chroma
                // bytes, so 640 × 480 gives 460800 bytes. Filled with 128, the first frame is
                // flat, and the model must refuse it.
                byte[] frame = new byte[size.width * size.height * 3 / 2];
                Arrays.fill(frame, (byte) 128);
                // A clone is sent, so the bytes handed over stay apart from the second frame built
                // below.
                PhotoCamera.opened.invokePreviewCallback(frame.clone());
                BufferedImage luminance = new BufferedImage(size.width, size.height, BufferedImage.TYPE_BYTE_GRAY);
                // The photo is scaled to the preview size in grey, and its pixels are copied over
                // the luminance part only, leaving the chroma at 128. The second frame is accepted
                // only if the photo has contrast.
                luminance.getGraphics().drawImage(ImageIO.read(new ByteArrayInputStream(photo)), 0, 0, size.width, size.height, null);
                byte[] y = ((DataBufferByte) luminance.getRaster().getDataBuffer()).getData();
                System.arraycopy(y, 0, frame, 0, y.length);
                PhotoCamera.opened.invokePreviewCallback(frame);
                break;
            case "close":
                screen.findViewById(R.id.close).performClick();
                break;
        }
    }
}
