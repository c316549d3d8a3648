/*
 * Names the one photo file in the app's private files directory and turns a file into Base64. The
 * name is fixed, so every photo replaces the one before.
 */
package com.talvorix.uniplugin_bdocr;

import android.content.Context;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** The photo file: the camera screen writes it and OCRModule reads it back. */
public class FileUtil {
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "ocr.jpg");
    }

    /** The file's bytes as Base64 without line breaks; null when it can't be read. */
    public static String encodeBase64(String filePath) {
        File file = new File(filePath);
        // The buffer is sized from file.length(), which is 0 for a missing file. The
        // FileInputStream then throws FileNotFoundException, an IOException, so the answer is
        // null.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}
