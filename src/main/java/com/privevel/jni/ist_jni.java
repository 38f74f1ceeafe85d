package com.privevel.jni;

import android.content.Context;

/**
 * JNI bindings for the terminal's devices: identity, the box link, the ID-card reader, OCR, the
 * I2C SIM, the bill printer, GPIO, ADC, battery and camera power. Byte and int arrays are output
 * buffers filled by native code; the Object argument is the calling module.
 */
public class ist_jni {
    /** The terminal type, such as "CB" for the box. */
    public static native String whoami();
    /**
     * getVersion takes no argument; getBinVersion names the module whose version it gives.
     */
    public static native String getVersion();
    public static native String getBinVersion(String moduleName);
    public static native void log(String msg);

    public static native int cbInitBlue();
    public static native int getHzStat();

    /** Reads the card on the reader; negative on failure. Each getId* gives UTF-16LE text of that card. */
    public static native int readIdCard();
    /**
     * Call these only after readIdCard returned a non-negative value. Each gives the fields of the
     * last card read.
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
     * Native code writes into buf, so the caller allocates it large enough before the call.
     */
    public static native int getIdcBase64(byte[] buf);
    public static native String getIdCardPhotoDir();
    public static native int setIdCardFyj(int fyj);
    public static native String cbReadBarCode();

    /** OCR of an image; getOcrTxt1 gives the text read (GBK). */
    public static native int doOcr(String picPath);
    /**
     * These calls take the calling screen's Context for the native code; savePath and picPath are
     * file paths.
     */
    public static native int doOcrNew(String picPath, int side, String savePath, Context context);
    public static native byte[] getOcrTxt1();
    public static native int parseImageA4(String picPath, int type, String savePath, Context context, int degree);
    public static native int parseYz(String picPath, String savePath, Context context);
    public static native byte[] getErrStr();
    public static native byte[] getBusinessInfo();
    public static native int getBusinessId();
    public static native String getTitle();
    public static native String getCompany();
    public static native String getNumber();
    public static native boolean signed();
    public static native boolean businessIsOk(int businessType, int operType, int businessId, int ruleXY, int ruleSld,
            int ruleCnt, int ruleSc);
    public static native int sldORxy();
    public static native int getLicenseType();
    public static native String getLicenseId();
    public static native String getLicenseName();
    public static native String getLicenseCode();

    public static native int I2CPowerOnSIM(Object caller);
    public static native int I2CPowerOffSIM(Object caller);
    public static native String I2CReadSIMCCID(Object caller, int com);
    public static native String I2CReadSIMIMSI(Object caller, int com);
    public static native int I2CWriteSIMData(Object caller, int com, String imsi, String smscNumber, String mobileNumber);
    /**
     * sendBuff goes out with sendNum as its count; rcvBuff is the output buffer and recvLen the
     * length given for it.
     */
    public static native int sendAndRecv(Object caller, String memo, int sendNum, byte[] sendBuff, byte[] rcvBuff, int recvLen);

    public static native int cbPrtSetFontSize(int size);
    public static native int cbPrtSetSpacing(int line, int left, int right);
    /**
     * valid and value are out parameters filled by native code, so neither may be null or empty.
     */
    public static native int cbPrtReadBlackVal(int[] valid, int[] value);
    public static native int cbPrtWriteBlackMark(int on);
    public static native int cbPrtFeed(int lines);
    public static native int cbPrtGotoBlack(int mode);
    public static native int cbPrtGetBlackLines();
    public static native int printString(Object caller, String text);

    public static native int setGpio(int pin, int value);
    public static native int getGpio(int pin);
    public static native int readADC(Object caller);
    /**
     * len is passed apart from data, so it must not exceed data.length.
     */
    public static native int writeToDevice(String device, byte[] data, int len);
    public static native int I2CBatteryInit(Object caller);
    public static native int I2CGetBatCDState(Object caller);
    public static native int I2CGetBatDianYaAll(Object caller);
    public static native int I2CGetBatCDDianLiu(Object caller);
    public static native int I2CGetBatFDDianLiu(Object caller);
    public static native int I2CSetCDDianLiu(Object caller, int current);
    public static native String I2CGetIISANumber(Object caller);
    public static native int I2COpenCamPower(Object caller, String vddio);

    public static native int get3gStat(Object caller);
    public static native String getCellID();
    public static native String getIMSI();
    public static native String getSignalVal();
    public static native String get3gQD(String tty);

    static {
        // Loaded on first use of this class; a missing library throws UnsatisfiedLinkError.
        System.loadLibrary("ist_jni");
    }
}
