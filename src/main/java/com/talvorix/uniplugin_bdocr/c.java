package com.talvorix.uniplugin_bdocr;

/** The camera screen's settings, one shared instance; CameraActivity reads them. */
public class c {
    private static final c instance = new c();
    public String hintTextColor;
    public String hintTextBackgroundColor;
    public String backgroundColor;
    public boolean showAlbum;
    public boolean hideTakePhoto;

    public static c a() {
        return instance;
    }

    public void a(String hintTextColor) {
        this.hintTextColor = hintTextColor;
    }

    public void b(String hintTextBackgroundColor) {
        this.hintTextBackgroundColor = hintTextBackgroundColor;
    }

    public void c(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void a(boolean showAlbum) {
        this.showAlbum = showAlbum;
    }

    /** True leaves the picture to the ID card scan alone. */
    public void b(boolean hideTakePhoto) {
        this.hideTakePhoto = hideTakePhoto;
    }
}
