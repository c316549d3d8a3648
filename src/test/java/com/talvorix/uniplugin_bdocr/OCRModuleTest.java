/*
 * Runs OCRModule end to end under Robolectric through OcrExample, which plays the host page, the
 * camera screen and the device. Each test checks the reports one ocr call sends back. Pictures are
 * drawn with java.awt and written as real JPEG files, so text and QR recognition work on actual
 * images. Most tests compare the order of report codes and then the fields of the last report.
 */
package com.talvorix.uniplugin_bdocr;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OcrExample.PhotoCamera.class)
public class OCRModuleTest {
    /**
     * The report codes of a complete successful call, in order, with the recognition's report,
     * code 1, last. Failing calls share the first codes and end on a negative one.
     */
    private static final List<Integer> SUCCESS = asList(100100, 100101, 100102, 100103, 1);

    /**
     * Draws black 48-point sans-serif text at x 40, baseline y 120, on an 800 × 200 picture.
     * fillRect paints the whole picture in the graphics' starting colour, so photo("") is one flat
     * colour with no contrast.
     */
    private static byte[] photo(String text) throws Exception {
        BufferedImage image = new BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.fillRect(0, 0, 800, 200);
        graphics.setColor(java.awt.Color.BLACK);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 48));
        graphics.drawString(text, 40, 120);
        return jpeg(image);
    }

    private static byte[] jpeg(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Runs one whole call with the camera permission granted. refusals calls example.host itself
     * to withhold the permission.
     */
    private static OcrExample host(String params, byte[] photo, String action) throws Exception {
        OcrExample example = new OcrExample();
        example.host(JSON.parseObject(params), photo, action, true);
        return example;
    }

    private static List<Integer> codes(OcrExample example) {
        return example.reports.stream().map(report -> report.getInteger("code")).collect(Collectors.toList());
    }

    private static JSONObject last(OcrExample example) {
        return example.reports.get(example.reports.size() - 1);
    }

    /**
     * The ocrResult text is also the assertion message, so a mismatch prints what was read.
     */
    private static void assertText(OcrExample example, String text) {
        assertEquals(SUCCESS, codes(example));
        assertTrue(last(example).getString("ocrResult"), last(example).getString("ocrResult").contains(text));
    }

    @Test
    public void generalTextFromCameraShot() throws Exception {
        byte[] photo = photo("HELLO OCR WORLD");
        OcrExample example = host("{\"ocrType\":\"ocrBase\"}", photo, "camera");
        // The words are matched as a JSON fragment because the result is JSON built from
        // words_result entries.
        assertText(example, "\"words\":\"HELLO OCR WORLD\"");
        // The report's image is the photo's own bytes in Base64 without line breaks, the form
        // FileUtil.encodeBase64 produces.
        assertEquals(Base64.encodeToString(photo, Base64.NO_WRAP), last(example).getString("base64Image"));
        assertEquals("ocrBase", last(example).getString("ocrType"));
    }

    @Test
    public void typedDocumentAndAlbumPick() throws Exception {
        assertText(host("{\"ocrType\":\"vatInvoice\"}", photo("INVOICE 2026"), "album"), "INVOICE 2026");
    }

    @Test
    public void qrcode() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("https://example.org/q?id=42", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // One loop visits all 90000 pixels, with x = i % 300 and y = i / 300, so i = 301 paints
        // (1, 1). Set modules become black (0) and the rest white (0xffffff).
        for (int i = 0; i < 300 * 300; i++) {
            image.setRGB(i % 300, i / 300, matrix.get(i % 300, i / 300) ? 0 : 0xffffff);
        }
        assertText(host("{\"ocrType\":\"qrcode\"}", jpeg(image), "camera"), "https://example.org/q?id=42");
    }

    @Test
    public void customTemplate() throws Exception {
        assertText(host("{\"ocrType\":\"custom\",\"templateId\":\"t1\"}", photo("TOTAL 99"), "camera"), "TOTAL 99");
        // Without templateId, the call ends with -4 and the SDK's message about templateSign.
        OcrExample example = host("{\"ocrType\":\"custom\"}", photo("TOTAL 99"), "camera");
        assertEquals(asList(100100, 100101, 100102, 100103, -4), codes(example));
        assertEquals("templateSign is required", last(example).getString("msg"));
    }

    @Test
    public void idCardScanRefusesFlatFramesAndBackByManualShot() throws Exception {
        // scan feeds frames to the ID card model, and a photo with text has contrast and is taken.
        // photo("") is flat, so nothing is taken, the screen never finishes, and only the first
        // two codes appear. With autoScanIdCard 1, the back side is shot by hand.
        assertText(host("{\"ocrType\":\"idCardFront\"}", photo("ZHANG SAN"), "scan"), "ZHANG SAN");
        assertEquals(asList(100100, 100101), codes(host("{\"ocrType\":\"idCardFront\"}", photo(""), "scan")));
        assertText(host("{\"ocrType\":\"idCardBack\",\"autoScanIdCard\":1}", photo("BEIJING"), "camera"), "BEIJING");
    }

    @Test
    public void cameraScreenSettings() throws Exception {
        OcrExample example = host("{\"ocrType\":\"bankCard\",\"hintTextColor\":\"#FF0000\",\"hintTextBackgroundColor\":"
                + "\"#00FF00\",\"backgroundColor\":\"#0000FF\",\"albumEnable\":1}", null, "none");
        TextView hint = example.screen.findViewById(R.id.hint);
        assertEquals("请将银行卡放入框内", hint.getText().toString());
        // These are the values parseColor gives for #FF0000, #00FF00 and #0000FF.
        assertEquals(Color.RED, hint.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) hint.getBackground()).getColor());
        assertEquals(Color.BLUE, ((ColorDrawable) example.screen.findViewById(R.id.camera_root).getBackground()).getColor());
    }

    /** albumEnable × autoScanIdCard × ocrType: album, take photo, nativeEnable, contentType. */
    @Test
    public void screenFlagsAndContentType() throws Exception {
        String shown = String.valueOf(View.VISIBLE);
        String gone = String.valueOf(View.GONE);
        // For example, the third row shows that idCardBack with albumEnable 1 and autoScanIdCard 1
        // keeps the album hidden, but shows take photo and turns nativeEnable off. The last row
        // gives no contentType, so the hint keeps the layout's text.
        String[][] cases = {
                {"{}", shown, shown, "true", "IDCardFront"},
                {"{\"ocrType\":\"idCardBack\",\"albumEnable\":1}", gone, gone, "true", "IDCardBack"},
                {"{\"ocrType\":\"idCardBack\",\"albumEnable\":1,\"autoScanIdCard\":1}", gone, shown, "false", "IDCardBack"},
                {"{\"ocrType\":\"drivingLicense\",\"albumEnable\":1}", gone, shown, "false", "general"},
                {"{\"ocrType\":\"unknown\",\"autoScanIdCard\":1}", shown, shown, "false", null},
        };
        for (String[] c : cases) {
            OcrExample example = host(c[0], null, "none");
            // This is the intent the module started the screen with, so its extras show what the
            // module asked for.
            Intent intent = example.screen.getIntent();
            assertEquals(c[0], asList(c[1], c[2], c[3], c[4]), asList(
                    String.valueOf(example.screen.findViewById(R.id.album).getVisibility()),
                    String.valueOf(example.screen.findViewById(R.id.take_photo).getVisibility()),
                    String.valueOf(intent.getBooleanExtra("nativeEnable", false)), intent.getStringExtra("contentType")));
        }
    }

    @Test
    public void closeEndsWithMinusTwo() throws Exception {
        assertEquals(asList(100100, 100101, -2), codes(host("{\"ocrType\":\"ocrBase\"}", null, "close")));
    }

    @Test
    public void refusals() throws Exception {
        OcrExample example = new OcrExample();
        // Without the CAMERA permission, the call ends with a single -1 report naming the
        // permission, and no screen is started.
        example.host(JSON.parseObject("{}"), null, "camera", false);
        assertEquals(asList(-1), codes(example));
        assertTrue(last(example).getString("msg").contains("CAMERA"));
        assertEquals(null, example.screen);
        // Null params are refused the same way, even with the permission granted.
        assertEquals(asList(-1), codes(host(null, null, "camera")));
    }

    @Test
    public void resultsThatStartNoRecognition() throws Exception {
        OcrExample example = host("{\"ocrType\":\"idCardFront\"}", null, "none");
        Intent data = new Intent().putExtra("ocrType", "idCardFront");
        // Of these four results, only the last adds a report, 100102. The cancelled result, the
        // one with another request code and the one with a null intent add none.
        example.module.onActivityResult(100001, Activity.RESULT_CANCELED, data);
        example.module.onActivityResult(7, Activity.RESULT_OK, data);
        example.module.onActivityResult(100001, Activity.RESULT_OK, null);
        example.module.onActivityResult(100001, Activity.RESULT_OK, data);
        assertEquals(asList(100100, 100101, 100102), codes(example));
    }

    @Test
    public void photoWithoutTextOrUnreadable() throws Exception {
        // A picture with no words ends with -3 instead of 1. Bytes that are not an image make
        // recognition fail, which ends with -4.
        assertEquals(asList(100100, 100101, 100102, 100103, -3), codes(host("{\"ocrType\":\"ocrBase\"}", photo(""), "camera")));
        OcrExample example = host("{\"ocrType\":\"ocrBase-height\"}", "not a photo".getBytes(), "camera");
        assertEquals(asList(100100, 100101, 100102, 100103, -4), codes(example));
    }

    @Test
    public void pageDestroyedReleasesTheSdk() throws Exception {
        // host has already called onActivityDestroy, so a result delivered afterwards meets an SDK
        // without an access token and ends with -4.
        OcrExample example = host("{\"ocrType\":\"ocrBase\"}", photo("HELLO"), "camera");
        example.module.onActivityResult(100001, Activity.RESULT_OK, new Intent().putExtra("ocrType", "ocrBase"));
        assertEquals(-4, (int) last(example).getInteger("code"));
        assertTrue(last(example).getString("msg").contains("access token"));
    }
}
