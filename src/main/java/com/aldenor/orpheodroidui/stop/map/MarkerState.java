/*
 * Shows a marker as one of four bitmaps set as its view background. Each state method swaps the
 * background and re-applies the size. The already-visited look is built on demand by dimming the
 * normal bitmap. The width and height of the last applied bitmap are kept so updateSize can size
 * the layout from the image, optionally scaled by the map coefficient.
 */
package com.aldenor.orpheodroidui.stop.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

public class MarkerState extends Marker {

    /**
     * Properties
     */
    protected Bitmap normal;
    protected Bitmap focus;
    protected Bitmap near;
    protected Bitmap focusNear;

    /**
     * When true, the image follows the map coefficient in updateSize; otherwise it stays at the
     * bitmap's pixel size.
     */
    private boolean sizeAuto;
    private int width;
    private int height;

    /**
     * Each color channel and alpha are multiplied by 0.7. For example, an opaque pixel (200, 100,
     * 50) becomes about (140, 70, 35) with alpha about 178.
     */
    private final static float selectedAlphaFactor = 0.7f;
    private final static float selectedColorFactor = 0.7f;
    
    /**
     * Constructor
     */
    public MarkerState(Context context) {
        super(context);
    }

    /**
     * Setters & Getters
     */
    public void setImageNormal(Bitmap normal) {
        this.normal = normal;
    }

    public Bitmap getImageNormal() {
        return normal;
    }

    public void setImageFocus(Bitmap focus) {
        this.focus = focus;
    }

    public Bitmap getImageFocus() {
        return focus;
    }

    public void setImageNear(Bitmap near) {
        this.near = near;
    }

    public Bitmap getImageNear() {
        return near;
    }

    public void setImageFocusNear(Bitmap focusNear) {
        this.focusNear = focusNear;
    }

    public Bitmap getImageFocusNear() {
        return focusNear;
    }

    public void setSizeAuto(boolean sizeAuto) {
        this.sizeAuto = sizeAuto;
    }

    /**
     * Update Size (override Marker)
     */
    @Override
    public
    void updateSize(float coeff) {

        super.updateSize(coeff);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        if (layoutParams != null) {
            // Example: a 40×30 bitmap with coeff 1.5 becomes 60×45 when sizeAuto is on and stays
            // 40×30 when it is off. Before any background is set, width and height are 0, so the
            // params become 0 by 0.
            float scaleImage = (sizeAuto) ? coeff : 1.0f;
            layoutParams.width = (int) (width * scaleImage);
            layoutParams.height = (int) (height * scaleImage);
            setLayoutParams(layoutParams);
            requestLayout();
        }

    }

    /**
     * Switch marker to state
     */
    public void setStateNormal() {
        // A null bitmap is ignored in setBackgroundImage, so switching to a state whose image
        // never loaded keeps the current background.
        setBackgroundImage(normal);
    }

    public void setStateFocus() {
        setBackgroundImage(focus);
    }

    public void setStateNear() {
        setBackgroundImage(near);
    }

    public void setStateFocusNear() {
        setBackgroundImage(focusNear);
    }

    public void setStateAlreadyVisited() {
        
        // Allocates a new bitmap on every call. It returns without change if the normal image is
        // not loaded yet.
        Bitmap alreadyVisitedBitmap = getAlreadyVisitedBitmap();
        
        if(alreadyVisitedBitmap == null)
            return;
        
        setBackgroundImage(alreadyVisitedBitmap);
    }
    
    
    public Bitmap getAlreadyVisitedBitmap() {
        
        if(normal == null)
            return null;
        
        // Draws the normal image through the scaling filter onto a new ARGB_8888 bitmap of the
        // same size, leaving the normal bitmap itself untouched.
        Bitmap bmpCopy = Bitmap.createBitmap(
            normal.getWidth(),
            normal.getHeight(),
            Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bmpCopy);
        Paint p = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(selectedColorFactor, selectedColorFactor, selectedColorFactor, selectedAlphaFactor);
        p.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(normal, 0, 0, p);
        
        return bmpCopy;
    }

    /**
     * Set BitmapDrawable in background
     */
    private
    void setBackgroundImage(Bitmap bmp) {

        if (bmp == null) return;

        // The size is recorded before updateSize so the layout uses the new bitmap's dimensions
        // and the inherited current scale.
        width = bmp.getWidth();
        height = bmp.getHeight();

        setBackground(new BitmapDrawable(getResources(), bmp));
        updateSize(scale);

    }
}
