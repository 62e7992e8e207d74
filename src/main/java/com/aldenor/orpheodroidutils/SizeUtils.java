/*
 * Scales a size down to fit its container while keeping the aspect ratio; a size that already fits
 * comes back unchanged.
 */
package com.aldenor.orpheodroidutils;

import android.graphics.Point;

public class SizeUtils {

    public static Point fitSizeInContainer(Point sourceSize, Point containerSize){
        int newWidth = sourceSize.x;
        int newHeight = sourceSize.y;
        if(sourceSize.x > containerSize.x){
            newWidth = containerSize.x;
            // For example, 400x300 in 200x200 becomes 200 wide by 200*300/400 = 150 high. Integer
            // division truncates.
            newHeight = newWidth * sourceSize.y / sourceSize.x;
        }
        if(newHeight > containerSize.y){
            newHeight = containerSize.y;
            newWidth = newHeight * sourceSize.x / sourceSize.y;
        }

        return new Point(newWidth, newHeight);
    }
}
