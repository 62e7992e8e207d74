/*
 * An empty subclass of StopActivity, giving this stop type its own activity class.
 */
package com.aldenor.orpheodroidui.stop.video360

import com.aldenor.orpheodroidui.stop.StopActivity

class StopVideo360Activity : StopActivity()
