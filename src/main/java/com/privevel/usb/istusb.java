/*
 * Declares the static native entry points of one library, which is loaded by name when the class
 * is first used. BoxIDCardModule drives the ID card group in a fixed order: ysbIdCardOpen, then
 * the getId reads, then ysbIdCardClose.
 */
package com.privevel.usb;

public class istusb {
    public static native int init(String tty);
    public static native int init2(String tty,String cfg);
    public static native int rcv(byte[] rcv_buf);
    public static native int snd(byte[] snd_buf);
    public static native int sndblue(byte[] phone_nbr,byte[] snd_buf,int snd_len);
    public static native int useBlue(int flag);

    public static native String getVersion();

    public static native int uvcStart();
    public static native int uvcStop();

    public static native int ysbPrtFontPrint(byte font,byte[] data);
    public static native int ysbPrtParamSet(byte[] data);
    public static native int ysbPrtBmpPrint(short x,short y,byte[] data,byte width,byte height);
    public static native int ysbPrtStart();
    public static native int ysbPrtStop();
    public static native int ysbPrtStatusGet();

    public static native int ysbGetStat();
    public static native int ysbGetVer(int[] ver);
    public static native int ysbGetBatt(int[] batt);

    public static native int ysbSimOpen(byte[] card,int[] cardtype);
    public static native int ysbSimClose();
    public static native String ysbSimGetMobileNbr();
    public static native String ysbSimGetSmsNbr();
    public static native String ysbSimGetIMSI();
    public static native String ysbSimGetICCID();

    public static native int ysbSimSetMobileNbr(String num);
    public static native int ysbSimSetSmsNbr(String num);
    public static native int ysbSimSetIMSI(String num);

    /**
     * BoxIDCardModule treats a negative return as failure and skips all field reads.
     */
    public static native int ysbIdCardOpen();
    public static native int ysbIdCardClose();
    /**
     * Text fields come back as raw bytes, which BoxIDCardModule decodes as UTF-16 little-endian
     * and trims.
     */
    public static native byte[] getIdName();
    public static native byte[] getIdSex();
    public static native byte[] getIdNation();
    public static native byte[] getIdBirth();
    public static native byte[] getIdAddr();
    public static native byte[] getIdNbr();
    public static native byte[] getIdGA();
    public static native byte[] getIdStart();
    public static native byte[] getIdEnd();
    public static native byte[] getIdNewAddr();
    /**
     * BoxIDCardModule passes the photo bytes, together with getIdLicData, to
     * IDCReaderSDK.wltGetBMP.
     */
    public static native byte[] getIdPhoto();
    public static native byte[] getIdLicData();


    static {
        // If the library cannot be found, the first use of the class throws UnsatisfiedLinkError.
        System.loadLibrary("istusb"); // lib/libistusb.so
    }
}
