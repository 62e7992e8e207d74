package com.aldenor.orpheodroidui.triggering.manager;

/**
 * Short description : Orpheodroid Infrared manager. Can pause IR triggering.
 */
public interface IInfraredTriggeringManager extends ITriggeringManager {

	/**
	 * Stops IR triggering during a determined time
	 * 
	 * @param timeInMillis
	 *            The time to let it pause
	 */
	void pauseInfraredTriggeringDuring(int timeInMillis);
}
