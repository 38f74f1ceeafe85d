/*
 * Native bindings for card type 10 and every unmatched type; istSimCardQHYD also reads the serial
 * and closes the card through this class for all types.
 */
package com.privevel.sim;

public class istSimCardQHYDSCS {
    static{
        // Loaded when InitSimCard or CloseSimCard first touches this class.
        System.load("/usr/libistSimCardQHYDSCS.so");
    }
    public static native int jniCloseSimCard();
    public static native int jniGetSerialFile(String[] Serial);
    public static native int jniGetVersion(String[] Version);
    public static native int jniGetRandNum(String[] RandNum);
    public static native int jniAuthentication(String RandNum,byte[] Key);
    public static native int jniGetICCID(String[] ICCID);
    public static native int jniGetIMSI(String[] IMSI);
    public static native int jniPersonalize(int NumOfPhone,String IssueDat,String ExternData);
}
