/*
 * Wraps a possibly null value in a non-null object; empty by default.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

data class Optional<out T: Any>(val value: T? = null)
