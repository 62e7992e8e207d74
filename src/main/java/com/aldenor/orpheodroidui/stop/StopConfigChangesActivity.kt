/*
 * Subclass that adds nothing, giving StopActivity's behaviour a separate class name.
 */
package com.aldenor.orpheodroidui.stop

class StopConfigChangesActivity : StopActivity()
