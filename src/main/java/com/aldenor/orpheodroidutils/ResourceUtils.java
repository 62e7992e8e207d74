/*
 * Builds touch-feedback resources. One helper resolves the theme's selectable-background drawable
 * id; the other makes a color state list that dims a color when it is pressed or disabled.
 */
package com.aldenor.orpheodroidutils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.TypedValue;

public class ResourceUtils {

    public static int getSelectableBackgroundId(Context context, boolean isBorderless){
        TypedValue typedValue = new TypedValue();
        int attr = android.R.attr.selectableItemBackground;
        // The borderless attribute is only picked from Lollipop on; older versions keep the
        // bordered one.
        if(isBorderless && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            attr = android.R.attr.selectableItemBackgroundBorderless;
        }
        context.getTheme().resolveAttribute(attr, typedValue, true);

        return typedValue.resourceId;
    }

    public static ColorStateList getSelectableColorStateList(int normalColor){
        int pressedColor = Color.alterAlpha(normalColor, 0.6f);
        // States match top to bottom, so the empty set at the end is the default. The negated
        // attribute means "not enabled". Pressed and disabled states get 60% alpha.
        int[][] stateList = new int[][]{
                new int[] { android.R.attr.state_pressed },
                new int[] { - android.R.attr.state_enabled },
                new int[] { }
        };
        int[] colors = new int[] { pressedColor, pressedColor, normalColor };
        return new ColorStateList(stateList, colors);
    }
}
