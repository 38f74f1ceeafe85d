/*
 * Static front end over four native SIM libraries. InitSimCard reads the serial file through the
 * SCS library and derives the card type from it; every later call switches on that type and
 * forwards to ZEP (4), WDS (7), DYK (8) or SCS (10 and any other value, including -1 after a
 * failed init). The public static fields hold the shared state, and in this class only InitSimCard
 * writes them, so it has to run first: until then the initial type 7 sends every call to WDS.
 */
package com.privevel.sim;

public class istSimCardQHYD
{
    /**
     * Routing key for every dispatching method; -1 marks a failed InitSimCard.
     */
    public static int nCardType;
    /**
     * Characters 6 and 7 of the serial, set only by a successful init.
     */
    public static String L1L2;
    public static String sSerial;
    static {
        nCardType = 7;
    }
    
    /**
     * Always goes through SCS whatever the card type, and reports 1 whatever the native close
     * returns.
     */
    public static int CloseSimCard() {
        istSimCardQHYDSCS.jniCloseSimCard();
        return 1;
    }
    
    /**
     * Returns 1 on success, else 0. The serial is read through SCS for every card type, because
     * the type is only known after parsing it. A serial shorter than 9 characters throws
     * StringIndexOutOfBoundsException and a non-hex character at index 8 throws
     * NumberFormatException; either way nCardType keeps its old value.
     */
    public static int InitSimCard() {
        int result = 0;
        final String[] serial = new String[2];
        final int jniGetSerialFile;
        // Only a status of exactly 1 counts as success; 0 or any other value marks the card
        // unusable.
        if ((jniGetSerialFile = istSimCardQHYDSCS.jniGetSerialFile(serial)) != 1) {
            istSimCardQHYD.nCardType = -1;
        }
        else {
            // the card type is the hex digit at position 8 of the serial file
            istSimCardQHYD.nCardType = Integer.decode("0x" + serial[0].substring(8, 9));
            // Example: if characters 6 to 8 of the serial are "12a", L1L2 becomes "12" and
            // nCardType 10, so later calls go to SCS.
            istSimCardQHYD.L1L2 = serial[0].substring(6, 8);
            istSimCardQHYD.sSerial = serial[0];
            result = 1;
        }
        return result;
    }
    
    public static int GetSerialFile(final String[] serial) {
        int r = 0;
        // Before a successful InitSimCard there is no serial to hand back.
        final int nCardType = istSimCardQHYD.nCardType;
        // The -1 check also covers a failed re-init after an earlier success, when sSerial still
        // holds the old serial.
        if (nCardType != -1 && istSimCardQHYD.sSerial != null) {
            serial[0] = istSimCardQHYD.sSerial;
            r = 1;
        }
        return r;
    }
    
    /**
     * The native return value is passed through unchanged, as in the other dispatchers.
     */
    public static int GetVersion(final String[] version) {
        switch (istSimCardQHYD.nCardType) {
            case 4: {
                return istSimCardQHYDZEP.jniGetVersion(version);
            }
            case 7: {
                return istSimCardQHYDWDS.jniGetVersion(version);
            }
            case 8: {
                return istSimCardQHYDDYK.jniGetVersion(version);
            }
            case 10: {
                return istSimCardQHYDSCS.jniGetVersion(version);
            }
            default: {
                return istSimCardQHYDSCS.jniGetVersion(version);
            }
        }
    }
    
    public static int GetRandNum(final String[] randNum) {
        switch (istSimCardQHYD.nCardType) {
            case 4: {
                return istSimCardQHYDZEP.jniGetRandNum(randNum);
            }
            case 7: {
                return istSimCardQHYDWDS.jniGetRandNum(randNum);
            }
            case 8: {
                return istSimCardQHYDDYK.jniGetRandNum(randNum);
            }
            case 10: {
                return istSimCardQHYDSCS.jniGetRandNum(randNum);
            }
            default: {
                return istSimCardQHYDSCS.jniGetRandNum(randNum);
            }
        }
    }
    
    public static int Authentication(byte[] key) {
        // fallback key used when the caller passes none (placeholder bytes)
        final byte[] defaultKey = { 0x00, 0x00, 0x00, 0x00, 0x00 };
        final String[] randNums = new String[2];
        // The challenge comes from the same library that then authenticates; whatever element 0
        // holds afterwards, null if nothing was written, is passed on.
        GetRandNum(randNums);
        final String randNum = randNums[0];
        if (key == null) {
            key = defaultKey;
        }
        // The default branch comes first, but Java matches cases by value, so 4, 7, 8 and 10 still
        // reach their own libraries.
        switch (istSimCardQHYD.nCardType) {
            default: {
                return istSimCardQHYDSCS.jniAuthentication(randNum, key);
            }
            case 4: {
                return istSimCardQHYDZEP.jniAuthentication(randNum, key);
            }
            case 7: {
                return istSimCardQHYDWDS.jniAuthentication(randNum, key);
            }
            case 8: {
                return istSimCardQHYDDYK.jniAuthentication(randNum, key);
            }
            case 10: {
                return istSimCardQHYDSCS.jniAuthentication(randNum, key);
            }
        }
    }
    
    public static int GetICCID(final String[] iccid) {
        switch (istSimCardQHYD.nCardType) {
            case 4: {
                return istSimCardQHYDZEP.jniGetICCID(iccid);
            }
            case 7: {
                return istSimCardQHYDWDS.jniGetICCID(iccid);
            }
            case 8: {
                return istSimCardQHYDDYK.jniGetICCID(iccid);
            }
            case 10: {
                return istSimCardQHYDSCS.jniGetICCID(iccid);
            }
            default: {
                return istSimCardQHYDSCS.jniGetICCID(iccid);
            }
        }
    }
    
    public static int GetIMSI(final String[] imsi) {
        switch (istSimCardQHYD.nCardType) {
            case 4: {
                return istSimCardQHYDZEP.jniGetIMSI(imsi);
            }
            case 7: {
                return istSimCardQHYDWDS.jniGetIMSI(imsi);
            }
            case 8: {
                return istSimCardQHYDDYK.jniGetIMSI(imsi);
            }
            case 10: {
                return istSimCardQHYDSCS.jniGetIMSI(imsi);
            }
            default: {
                return istSimCardQHYDSCS.jniGetIMSI(imsi);
            }
        }
    }
    
    /**
     * All three arguments go unchanged to the selected library.
     */
    public static int Personalize(final int numOfPhone, final String issueDate, final String externData) {
        switch (istSimCardQHYD.nCardType) {
            case 4: {
                return istSimCardQHYDZEP.jniPersonalize(numOfPhone, issueDate, externData);
            }
            case 7: {
                return istSimCardQHYDWDS.jniPersonalize(numOfPhone, issueDate, externData);
            }
            case 8: {
                return istSimCardQHYDDYK.jniPersonalize(numOfPhone, issueDate, externData);
            }
            case 10: {
                return istSimCardQHYDSCS.jniPersonalize(numOfPhone, issueDate, externData);
            }
            default: {
                return istSimCardQHYDSCS.jniPersonalize(numOfPhone, issueDate, externData);
            }
        }
    }
}
