/*
 * Holds the camera screen's look in one static instance. The setters write public fields that
 * CameraActivity reads once in onCreate, so a value changed after a screen has opened shows only
 * on the next screen. Values stay for later calls until they are set again.
 */
package com.talvorix.uniplugin_bdocr;

/** One shared instance; CameraActivity reads it. */
public class CameraSettings {
    private static final CameraSettings instance = new CameraSettings();
    /**
     * Colour strings: null keeps the layout's colour, and anything else goes to Color.parseColor
     * in CameraActivity.
     */
    public String hintTextColor;
    public String hintTextBackgroundColor;
    public String backgroundColor;
    /**
     * Both flags start false, so by default the album button is gone and the take-photo button
     * shows.
     */
    public boolean showAlbum;
    public boolean hideTakePhoto;

    public static CameraSettings getInstance() {
        return instance;
    }

    public void setHintTextColor(String hintTextColor) {
        this.hintTextColor = hintTextColor;
    }

    public void setHintTextBackgroundColor(String hintTextBackgroundColor) {
        this.hintTextBackgroundColor = hintTextBackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setShowAlbum(boolean showAlbum) {
        this.showAlbum = showAlbum;
    }

    /** True leaves the picture to the ID card scan alone. */
    public void setHideTakePhoto(boolean hideTakePhoto) {
        this.hideTakePhoto = hideTakePhoto;
    }
}
