/*
 * Mutable holder for an atomically readable and settable animation flag, initially false.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import java.util.concurrent.atomic.AtomicBoolean

class AnimationState {

    var isAnimated: AtomicBoolean = AtomicBoolean(false)

}
