/*
 * Native bindings that istSimCardQHYD uses for card type 8; each method returns an int status.
 */
package com.privevel.sim;

public class istSimCardQHYDDYK {
    static{
        // Runs on first use of the class; a missing file at this absolute path makes that use
        // throw UnsatisfiedLinkError.
        System.load("/usr/libistSimCardQHYDDYK.so");
    }
    public static native int jniGetSerialFile(String[] Serial);
    public static native int jniGetVersion(String[] Version);
    public static native int jniGetRandNum(String[] RandNum);
    public static native int jniAuthentication(String RandNum,byte[] Key);
    public static native int jniGetICCID(String[] ICCID);
    public static native int jniGetIMSI(String[] IMSI);
    public static native int jniPersonalize(int NumOfPhone,String IssueDat,String ExternData);
}
