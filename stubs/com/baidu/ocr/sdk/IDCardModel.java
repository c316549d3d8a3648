package com.baidu.ocr.sdk;

/**
 * Stand-in for the native ID card model that ships with Baidu's OCR SDK: it loads with a license
 * (0, else error 10) and accepts an NV21 preview frame whose luminance has contrast.
 */
public class IDCardModel {
    private static boolean loaded;

    public static int init(String license) {
        loaded = license != null && !license.isEmpty();
        return loaded ? 0 : 10;
    }

    public static boolean check(byte[] nv21, int width, int height) {
        int min = 255;
        int max = 0;
        for (int i = 0; i < width * height; i++) {
            min = Math.min(min, nv21[i] & 0xff);
            max = Math.max(max, nv21[i] & 0xff);
        }
        return loaded && max - min > 64;
    }

    public static void release() {
        loaded = false;
    }
}
