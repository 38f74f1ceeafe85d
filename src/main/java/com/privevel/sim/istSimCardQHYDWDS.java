/*
 * Native bindings for card type 7, which is also the type in effect before InitSimCard has run.
 */
package com.privevel.sim;

public class istSimCardQHYDWDS {
    static{
        // A missing library file makes the first call into this class throw UnsatisfiedLinkError.
        System.load("/usr/libistSimCardQHYDWDS.so");
    }
    public static native int jniGetSerialFile(String[] Serial);
    public static native int jniGetVersion(String[] Version);
    public static native int jniGetRandNum(String[] RandNum);
    public static native int jniAuthentication(String RandNum,byte[] Key);
    public static native int jniGetICCID(String[] ICCID);
    public static native int jniGetIMSI(String[] IMSI);
    public static native int jniPersonalize(int NumOfPhone,String IssueDat,String ExternData);
}
