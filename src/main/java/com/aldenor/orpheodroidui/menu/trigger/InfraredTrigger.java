/*
 * Trigger subtype whose only added data is an infrared key code, which starts at -1.
 */
package com.aldenor.orpheodroidui.menu.trigger;

import com.aldenor.orpheodroidmodel.triggering.Trigger;

public class InfraredTrigger extends Trigger {

	public int keycodeIR = -1;
	
}
