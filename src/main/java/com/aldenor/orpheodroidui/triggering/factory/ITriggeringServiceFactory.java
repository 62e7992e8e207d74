package com.aldenor.orpheodroidui.triggering.factory;

import android.content.Context;

import com.aldenor.orpheodroidui.triggering.manager.ITriggeringManager;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;
import com.aldenor.orpheodroidui.triggering.strategy.IShouldTriggerStrategy;

import java.util.HashMap;

/**
 * Short description : An interface to create Triggering Service construction.
 */
public interface ITriggeringServiceFactory {
	/**
	 * Generates ITriggeringManager depending on the application.
	 *
	 * @param service
	 *            The Service to get {@link com.aldenor.orpheodroidui.triggering.manager.ITriggeringManager}.
	 */
	HashMap<String, ITriggeringManager> createTriggeringManagers(Context context, TriggeringService service);

	/**
	 * Creates the strategy deciding whether a trigger should fire.
	 */
	IShouldTriggerStrategy createShouldTriggerStrategy(Context context, TriggeringService service);
}
