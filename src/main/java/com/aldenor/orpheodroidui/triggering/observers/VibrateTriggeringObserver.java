/*
 * Vibrates the device once when a stop is triggered and does nothing on exit; it returns false so
 * the service's observer chain continues.
 */
package com.aldenor.orpheodroidui.triggering.observers;

import android.content.Context;
import android.os.Vibrator;

import com.aldenor.orpheodroidmodel.triggering.Trigger;

import java.lang.ref.WeakReference;

/**
 * Vibrate when a stop is triggered
 */
public class VibrateTriggeringObserver implements ITriggeringServiceObserver {

    /** reference to current context */
    private WeakReference<Context> contextWeakReference;

    /**
     * Constructor. Observer do something when a stop is triggered.
     */
   public VibrateTriggeringObserver(Context context) {
        this.contextWeakReference = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    public boolean triggerStop(Trigger trigger) {
        Context context = contextWeakReference.get();
        if (context == null) {
            return false;
        }

        // Any exception from the vibrator, for instance a missing vibrate permission, is only
        // printed, so a failure here never blocks the trigger.
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // The pattern starts with no delay, vibrates for 1000 ms, then stays off for 500
                // ms; repeat index -1 plays it once.
                vibrator.vibrate(new long[] { 0, 1000, 500 }, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void exitTrigger(Trigger trigger) {
    }
}
