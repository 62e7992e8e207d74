/*
 * Gives callers access to an activity's custom action bar.
 */
package com.aldenor.orpheodroidui.navigation;

public interface IBrateriaActivity {
    IBrateriaActionBar getBrateriaActionBar();
}
