package com.valvanex.android.util;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
    /** Vibrates the device for milliseconds. */
    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        // This needs the VIBRATE permission; without it, vibrate throws SecurityException.
        vibrator.vibrate(milliseconds);
    }
}
