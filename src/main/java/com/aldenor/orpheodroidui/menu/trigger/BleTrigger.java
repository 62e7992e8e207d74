/*
 * Trigger subtype holding BLE data as public fields: a MAC address, RSSI in and out values with
 * their counts, two stack counters and a key code.
 */
package com.aldenor.orpheodroidui.menu.trigger;

import com.aldenor.orpheodroidmodel.triggering.Trigger;

public class BleTrigger extends Trigger {
						
	public String macAddress;
	public int rssiIn;
	public int rssiOut;
	public int rssiInCount;
	public int rssiOutCount;
	public int rssiInCountStack = 0;
	public int rssiOutCountStack = 0;
	/**
	 * Stays -1 until a key code is assigned.
	 */
	public int keycodeBLE = -1;

}
