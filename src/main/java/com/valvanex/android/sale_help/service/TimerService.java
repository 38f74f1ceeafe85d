package com.valvanex.android.sale_help.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Counts down the seconds until a new check code may be asked for; kept in a service so that the
 * countdown outlives the login screen.
 */
public class TimerService extends Service {
    private final ServiceBinder binder = new ServiceBinder();
    /**
     * Ticks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 means idle, so getTimer is negative when no countdown runs.
     */
    private int timer = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With seconds = 3, the ticks give 2, 1 and 0, then -1 stops the service, so getTimer
            // reads 0 for a full second before going negative.
            timer--;
            if (timer >= 0) {
                handler.postDelayed(this, 1000);
            } else {
                stopSelf();
            }
        }
    };

    public class ServiceBinder extends Binder {
        public TimerService getService() {
            return TimerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The seconds left, or a negative number when no countdown runs. */
    public int getTimer() {
        return timer;
    }

    public void startTimmer(int seconds) {
        // The pending tick is removed first, so a restart never runs two countdowns at once.
        handler.removeCallbacks(tick);
        timer = seconds;
        handler.postDelayed(tick, 1000);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
