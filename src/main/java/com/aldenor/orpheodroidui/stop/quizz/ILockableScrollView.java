/*
 * Contract for a scroll view whose scrolling can be switched on and off.
 */
package com.aldenor.orpheodroidui.stop.quizz;

interface ILockableScrollView {
    void setScrollingEnabled(boolean enabled);
    boolean isScrollable();
}
