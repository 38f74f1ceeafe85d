/*
 * Native bindings for card type 4, reached only through the switches in istSimCardQHYD.
 */
package com.privevel.sim;

public class istSimCardQHYDZEP {
    static{
        // Loaded only when a type-4 call first touches this class.
        System.load("/usr/libistSimCardQHYDZEP.so");
    }
    public static native int jniGetSerialFile(String[] Serial);
    public static native int jniGetVersion(String[] Version);
    public static native int jniGetRandNum(String[] RandNum);
    public static native int jniAuthentication(String RandNum,byte[] Key);
    public static native int jniGetICCID(String[] ICCID);
    public static native int jniGetIMSI(String[] IMSI);
    public static native int jniPersonalize(int NumOfPhone,String IssueDat,String ExternData);
}
