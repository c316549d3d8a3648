/*
 * Shows the camera preview with a hint for the document kind and returns a photo in one of three
 * ways. These are the take-photo button, an album pick, or, when the nativeEnable extra is true,
 * the first preview frame the ID card model accepts. Every path ends in save, which copies the
 * image to outputFilePath and finishes with the incoming extras. The camera opens in
 * surfaceCreated and is released in onDestroy, so takePhoto works only once the preview surface
 * exists.
 */
package com.talvorix.uniplugin_bdocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.talvorix.uniplugin_bdocr.R;
import com.talvorix.uniplugin_bdocr.CameraSettings;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The camera screen: writes the photo taken or picked to the extra outputFilePath and returns
 * RESULT_OK with the extras it was given, or with isBack when the person closes it.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * onActivityResult ignores results that carry any other request code.
     */
    private static final int REQUEST_CODE_ALBUM = 100;
    private Camera camera;
    /**
     * Read once from the intent. When true, preview frames go to the ID card model and onDestroy
     * releases that model.
     */
    private boolean nativeEnable;
    /**
     * Set in surfaceCreated only when nativeEnable is true, the only case in which onPreviewFrame
     * runs and needs the frame's width and height.
     */
    private Camera.Size previewSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_camera_activity);
        nativeEnable = getIntent().getBooleanExtra("nativeEnable", false);
        CameraSettings settings = CameraSettings.getInstance();
        TextView hint = findViewById(R.id.hint);
        // String.valueOf turns a missing contentType into the text "null", which matches no case.
        // The hint then keeps the layout's text, where a switch on a null String would throw
        // NullPointerException. The tests' unknown ocrType gives exactly this null contentType.
        switch (String.valueOf(getIntent().getStringExtra("contentType"))) {
            case "general":
                hint.setText(R.string.hint_general);
                break;
            case "IDCardFront":
                hint.setText(R.string.hint_id_card_front);
                break;
            case "IDCardBack":
                hint.setText(R.string.hint_id_card_back);
                break;
            case "bankCard":
                hint.setText(R.string.hint_bank_card);
                break;
            case "passport":
                hint.setText(R.string.hint_passport);
                break;
        }
        // Color.parseColor takes forms such as #RRGGBB and #AARRGGBB and throws
        // IllegalArgumentException on text it can't parse. For example, #FF0000 becomes Color.RED.
        if (settings.hintTextColor != null) {
            hint.setTextColor(Color.parseColor(settings.hintTextColor));
        }
        if (settings.hintTextBackgroundColor != null) {
            hint.setBackgroundColor(Color.parseColor(settings.hintTextBackgroundColor));
        }
        if (settings.backgroundColor != null) {
            findViewById(R.id.camera_root).setBackgroundColor(Color.parseColor(settings.backgroundColor));
        }
        View album = findViewById(R.id.album);
        album.setVisibility(settings.showAlbum ? View.VISIBLE : View.GONE);
        // The picked image comes back through onActivityResult under REQUEST_CODE_ALBUM.
        album.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_ALBUM));
        View takePhoto = findViewById(R.id.take_photo);
        takePhoto.setVisibility(settings.hideTakePhoto ? View.GONE : View.VISIBLE);
        takePhoto.setOnClickListener(v -> takePhoto());
        // Close goes through onBackPressed, so the button and the device's back key end the screen
        // the same way.
        findViewById(R.id.close).setOnClickListener(v -> onBackPressed());
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open with no argument opens the first back-facing camera. The preview callback is
        // registered before startPreview so the scan sees the frames from the first one on.
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (nativeEnable) {
            // The size is read once. Frames arrive in the Camera API's default NV21 format, whose
            // first width × height bytes are the luminance.
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(this);
        }
        camera.startPreview();
    }

    /**
     * Empty: the stored preview size is not updated here, and the camera is released in onDestroy
     * rather than when the surface goes.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** The ID card scan: the first frame the model accepts is taken as the photo. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Clearing the callback first stops later frames from calling takePhoto a second time
        // while the picture is being taken.
        if (CameraNativeHelper.holdsCard(data, previewSize.width, previewSize.height)) {
            camera.setPreviewCallback(null);
            takePhoto();
        }
    }

    private void takePhoto() {
        // Only the JPEG callback is given, so data holds the compressed picture, and save writes
        // it to the output file byte for byte.
        camera.takePicture(null, null, (data, camera) -> save(new ByteArrayInputStream(data)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, leaves the screen open for another try.
        // openInputStream throws FileNotFoundException, an IOException, when the URI can't be
        // opened, and the screen stays open then too.
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK && data != null) {
            try {
                save(getContentResolver().openInputStream(data.getData()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void save(InputStream photo) {
        // try-with-resources closes both streams, including the one passed in. The copy moves 8 KB
        // at a time until read returns -1 at the end. read gives 0 only for an empty buffer, so
        // the test > 0 stops the loop at the end.
        try (InputStream in = photo; OutputStream out = new FileOutputStream(getIntent().getStringExtra("outputFilePath"))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The result carries every incoming extra back, such as outputFilePath, contentType and
        // nativeEnable.
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Closing also reports RESULT_OK, but with only isBack and none of the incoming extras. A
        // caller must check isBack rather than the result code to know that no photo was taken.
        setResult(RESULT_OK, new Intent().putExtra("isBack", true));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // camera is null when the surface was never created. The preview callback is cleared
        // before release so no frame is delivered to a released camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
        }
        // The model is released only when this screen used it, as nativeEnable says.
        if (nativeEnable) {
            CameraNativeHelper.release();
        }
    }
}
