/*
 * Holds mutable styling settings: a drag flag, main and outline colors as Android color ints, and
 * boxed Float opacity, width and radius. The full constructor takes any values. The no-argument
 * constructor fills in defaults. Each getter and setter reads or replaces one field with no
 * checks.
 */
package fr.brateria.frameworks.maplibrary.drawingOptions;

import android.graphics.Color;

public class DrawingOptions {
    private boolean draggable;
    private int mainColor;
    private int outlineColor;
    /**
     * Boxed Float, so the full constructor or a setter may leave it null, and unboxing a null
     * value throws NullPointerException.
     */
    private Float opacity;
    private Float width;
    private Float radius;

    /**
     * Stores each argument as given, with no range or null validation. Opacity, width and radius
     * may arrive null.
     */
    public DrawingOptions(boolean draggable, int mainColor, int outlineColor, Float opacity, Float width, Float radius) {
      this.draggable = draggable;
      this.mainColor = mainColor;
      this.outlineColor = outlineColor;
      this.opacity = opacity;
      this.width = width;
      this.radius = radius;
    }

    /**
     * Defaults: not draggable, red main color, black outline, opacity and width 1, radius 10.
     */
    public DrawingOptions() {
        this.draggable = false;
        this.mainColor = Color.RED;
        this.outlineColor = Color.BLACK;
        this.opacity = 1f;
        this.width = 1f;
        this.radius = 10f;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public int getMainColor() {
        return mainColor;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public Float getOpacity() {
        return opacity;
    }

    public Float getWidth() {
        return width;
    }

    public Float getRadius() {
        return radius;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setOpacity(Float opacity) {
        this.opacity = opacity;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public void setRadius(Float radius) {
        this.radius = radius;
    }
}
