/*
 * Turns raw sensor degrees into two discrete callbacks, portrait and reverse portrait, each fired
 * once per change of state. Readings within 45 degrees of 0 count as portrait and those within 45
 * degrees of 180 as reverse portrait. Readings in between, around 90 and 270, are ignored and the
 * last state is kept. enable seeds the state from the display's current rotation before any sensor
 * reading arrives.
 */
package com.aldenor.orpheodroidui.navigation;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

public abstract class PortraitOrientationListener extends OrientationEventListener {

    private static final int PORTRAIT = 0;
    private static final int REVERSE_PORTRAIT = 180;
    private static final int OFFSET = 45;

    private static final int UNKNOWN = -1;

    private static final int PORTRAIT_START = 360 - OFFSET; // = 315
    private static final int PORTRAIT_END = OFFSET;

    private static final int REVERSE_PORTRAIT_START = 180 - OFFSET; // = 135
    private static final int REVERSE_PORTRAIT_END = 180 + OFFSET;

    enum CurrentOrientation {
        PORTRAIT, REVERSE_PORTRAIT
    }

    /**
     * Null until the first reading, so the first matching reading always fires a callback.
     */
    private CurrentOrientation mCurrentOrientation;
    private final Context context;

    public PortraitOrientationListener(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void enable() {
        super.enable();
        checkInitialRotation();
    }

    private void checkInitialRotation(){
        // Only ROTATION_180 maps to reverse portrait; rotations 0, 90 and 270 all map to portrait.
        final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if(rotation == Surface.ROTATION_180){
            onOrientationChanged(REVERSE_PORTRAIT);
        }else{
            onOrientationChanged(PORTRAIT);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // -1 is reported when the device lies flat and no orientation can be determined.
        if (orientation == UNKNOWN) {
            return;
        }
        // An IllegalStateException thrown from a callback is swallowed after mCurrentOrientation
        // has already been updated.
        try{
            // The portrait range wraps past 0. For example, 350 and 30 both count as portrait, 200
            // counts as reverse portrait, and 100 matches neither.
            if (orientation >= PORTRAIT_START || orientation <= PORTRAIT_END) {
                if (mCurrentOrientation != CurrentOrientation.PORTRAIT) {
                    mCurrentOrientation = CurrentOrientation.PORTRAIT;
                    onPortrait();
                }
            } else if (orientation >= REVERSE_PORTRAIT_START
                    && orientation <= REVERSE_PORTRAIT_END) {
                if (mCurrentOrientation != CurrentOrientation.REVERSE_PORTRAIT) {
                    mCurrentOrientation = CurrentOrientation.REVERSE_PORTRAIT;
                    onReversePortrait();
                }
            }
        }catch(IllegalStateException e){
            // ignored
        }
    }

    abstract void onPortrait();

    abstract void onReversePortrait();

}
