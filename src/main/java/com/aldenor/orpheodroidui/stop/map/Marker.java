/*
 * Map marker base class: a text view that carries a stop, a GPS or X-Y position and a random id,
 * and can draw its stop's trigger zones as two circles around itself. In debug mode the
 * constructor binds to the triggering service. When the service connects, the marker finds the GPS
 * trigger for its stop, unbinds and redraws. The trigger radii are multiplied by the map ratio and
 * the current scale, both set by callers through the setters.
 */
package com.aldenor.orpheodroidui.stop.map;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.os.IBinder;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.triggering.gps.GPSPosition;
import com.aldenor.orpheodroidmodel.triggering.gps.GPSTrigger;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.triggering.manager.IGpsTriggeringManager;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;
import com.aldenor.orpheodroidutils.Color;

import java.util.UUID;

/**
 * Class representing a marker on the map
 * Basically a label with a GPS position or X-Y position
 */
public abstract class Marker extends AppCompatTextView implements ServiceConnection {

    /**
     * Random for each instance, so two markers for the same stop still have different ids.
     */
    public final String uuid;
    public GPSPosition positionGPS;
    public XYPosition positionXY;
    protected double ratioMapPixelMeter;

    private final Paint paintInner;
    private final Paint paintOuter;
    /**
     * Set only in onServiceConnected; while it is null, onDraw draws just the text.
     */
    private GPSTrigger trigger;
    public Stop stop;
    protected float scale;
    public String stopCode = "0";

    public Marker(Context context) {
        super(context);
        this.uuid = UUID.randomUUID().toString();

        // The bind happens in the constructor, before callers can set stop; onServiceConnected
        // arrives later and asynchronously, and stop must be set by then for a trigger to match.
        if (BrateriaApplication.isDebugModeEnabled) {
            // Bind to the local triggering service to get zones
            Intent serviceIntent = new Intent(context, TriggeringService.class);
            context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        }

        // Paints to draw the trigger zones
        int zoneBgColor = Color.alterAlpha(android.graphics.Color.BLACK, 0.3f);
        // Both paints use the same colour, derived from black by Color.alterAlpha with 0.3f; the
        // outer disc is drawn over the inner one, so the colour is applied twice where they
        // overlap.
        paintInner = new Paint();
        paintInner.setStyle(Paint.Style.FILL);
        paintInner.setAntiAlias(true);
        paintInner.setColor(zoneBgColor);

        paintOuter = new Paint();
        paintOuter.setStyle(Paint.Style.FILL);
        paintOuter.setAntiAlias(true);
        paintOuter.setColor(zoneBgColor);
    }

    ////////////////
    /// Sizes
    ///////////////

    public void setRatioMapPixelMeter(double ratio) {
        this.ratioMapPixelMeter = ratio;
    }

    /**
     * Stores the zoom scale that onDraw uses; subclasses add layout work on top of it.
     */
    public void updateSize(float newScale) {
        this.scale = newScale;
    }

    ////////////////
    /// Override functions
    ///////////////

    @Override
    protected void onDraw(Canvas canvas) {
        if (trigger == null) { // No trigger
            super.onDraw(canvas);
            return;
        }

        // Disable the clipping of the canvas where the platform allows it
        Rect clip = new Rect();
        canvas.getClipBounds(clip);
        // Grows the clip by 100000 pixels on every side so that circles larger than the view are
        // not cut off; REPLACE is applied only before API 28, and on newer levels the clip is left
        // unchanged.
        clip.inset(-100000, -100000);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            canvas.clipRect(clip, Region.Op.REPLACE);
        }

        // Draw the inner and outer zones
        double innerRadius = trigger.innerRadius * ratioMapPixelMeter * scale;
        double outerRadius = trigger.outerRadius * ratioMapPixelMeter * scale;

        // Both circles are centred on the view; the text is drawn last so it sits on top.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (float) innerRadius, paintInner);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (float) outerRadius, paintOuter);

        super.onDraw(canvas);
    }

    ////////////////
    /// Service connection
    ///////////////
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        TriggeringService.TriggeringBinder binder = (TriggeringService.TriggeringBinder) iBinder;
        if (binder == null) {
            return;
        }

        // Get GPS Triggers to match with
        IGpsTriggeringManager triggeringMgr = (IGpsTriggeringManager) binder.getTriggeringManager("MANAGER_TYPE_GPS");
        if (triggeringMgr == null) {
            return;
        }

        for (GPSTrigger trigger : triggeringMgr.getTriggers()) {
            if (stop != null && stop.getId().equals(trigger.stop.getId())) {
                this.trigger = trigger;
                break; // We've got our trigger
            }
        }

        // Unbind service
        try {
            // Unbinds after a single lookup, so triggers added later are not picked up; any
            // exception from unbinding is ignored.
            getContext().unbindService(this);
        } catch (Exception e) {
            // Service is probably already unbinded
        }

        // Redraws so that onDraw can paint the zones.
        invalidate();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
