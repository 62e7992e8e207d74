/*
 * Trigger subtype holding a BLE key code plus a name, id, action and zone id.
 */
package com.aldenor.orpheodroidui.menu.trigger;

import com.aldenor.orpheodroidmodel.triggering.Trigger;

public class BleSDKTrigger extends Trigger {
		
	public int keycodeBLE;
	
	public String triggerName;
	public String triggerId;
	public String triggerAction;
	public String zoneId;
	
}
