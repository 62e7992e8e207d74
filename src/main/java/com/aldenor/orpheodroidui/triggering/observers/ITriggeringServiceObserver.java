package com.aldenor.orpheodroidui.triggering.observers;

import com.aldenor.orpheodroidmodel.triggering.Trigger;

/**
 * Observer when the service trigger a stop
 */
public interface ITriggeringServiceObserver {

	/**
	 * Method called when a stop of the current tour is triggered
	 *
	 * @param trigger
	 */
	boolean triggerStop(Trigger trigger);

	/**
	 * Method called when a stop of the current tour is exited
	 *
	 * @param trigger
	 */
	void exitTrigger(Trigger trigger);

}
