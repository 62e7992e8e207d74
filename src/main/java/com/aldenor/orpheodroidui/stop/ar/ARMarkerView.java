/*
 * Draws a clickable circle marker image for a tour stop in the AR overlay, with the stop's name
 * written vertically beside it. The constructor keeps the ARPoint that the overlay reads for
 * placement. It also wires both a click and a touch-down to open the stop's screen through
 * StopFactory, and it prepares the bold text paint that onDraw uses for the label.
 */
package com.aldenor.orpheodroidui.stop.ar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.ar.model.ARPoint;

public class ARMarkerView extends AppCompatImageView {

    private static final int TEXT_SIZE = 35;
    private static final int OFFSET_SIZE = 1000;
    public static final int MARKER_SIZE_DP = 50; // Taille de circle marker en DP.

    /**
     * Read by AROverlayView to work out where on screen this marker goes; the label text also
     * comes from it.
     */
    public ARPoint arPoint;
    private Paint paint;

    public ARMarkerView(final Context context, final Stop stop, ARPoint point) {
        super(context);

        arPoint = point;
        setImageResource(R.drawable.ar_marker);
        setScaleType(ScaleType.CENTER_INSIDE);
        setClickable(true);
        setOnClickListener(v -> {
            // The context is cast to Activity, so the view must be built with an Activity context.
            Intent activityIntent = StopFactory.stopActivityIntent((Activity) context, stop);
            if (activityIntent != null){
                context.startActivity(activityIntent);
            }

        });
        // Opens the stop on ACTION_DOWN and returns true for every event, so this view consumes
        // the whole gesture.
        setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                Intent activityIntent = StopFactory.stopActivityIntent((Activity) context, stop);
                if (activityIntent != null){
                    context.startActivity(activityIntent);
                }
            }
            return true;
        });

        // TEXT_SIZE is passed to setTextSize, which takes raw pixels, so the size is not scaled by
        // screen density.
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.ar_text));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextSize(TEXT_SIZE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Saved so that the rotation and any clip change below are undone by the restore at the
        // end of the draw.
        canvas.save();

        Rect rec = new Rect();
        canvas.getClipBounds(rec);

        // On older platforms, enlarge the clip so the label can be drawn outside the view bounds.
        rec.inset(-OFFSET_SIZE, -OFFSET_SIZE);
        // From Android P on, only intersect and difference clip ops are accepted, so the enlarged
        // REPLACE clip is used only on earlier versions; the negative inset grows each side by
        // OFFSET_SIZE pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            canvas.clipRect(rec, Region.Op.REPLACE);
        }

        // Write the label vertically.
        canvas.rotate(270);
        String name = arPoint.getName();
        // The name holds a literal backslash followed by n, not a newline character, and the split
        // pattern below matches that two-character sequence.
        if(name.contains("\\n")) {
            // Draw the given text across several lines, centered on circle.
            int yPos = (int) (getWidth() / 2 + ((paint.descent() + paint.ascent()) / 2));
            for (String line : name.split("\\\\n")) {
                canvas.drawText(line, 0, yPos, paint);
                yPos += -paint.ascent() + paint.descent();
            }
        }

        else {
            // With the same numbers, 50 - (-10) = 60; the text then spans 32 to 68, which centers
            // it on the view's middle at 50.
            int yPos = (int) (getWidth() / 2 - ((paint.descent() + paint.ascent()) / 2));
            canvas.drawText(name, 0, yPos, paint);
        }

        canvas.restore();
    }
}
