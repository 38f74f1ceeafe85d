package com.privevel.img;

/**
 * JNI bindings for the ID-card image OCR of terminals other than the box: setOcr sets a parameter
 * of the engine, doOcr reads the front side and doOcr2 the back; getOcrTxt1 and getOcrTxt2 give
 * their text (GBK).
 */
public class ist_img {
    /**
     * Each byte array is GBK text; decode it with that charset, since the platform default would
     * garble it.
     */
    public static native int setOcr(String name, String value);
    public static native int setTo(String type);
    public static native int doOcr(String picPath);
    public static native int doOcr2(String picPath);
    public static native byte[] getOcrTxt1();
    public static native byte[] getOcrTxt2();

    static {
        // Loaded on first use of this class; a missing library throws UnsatisfiedLinkError.
        System.loadLibrary("ist_img");
    }
}
