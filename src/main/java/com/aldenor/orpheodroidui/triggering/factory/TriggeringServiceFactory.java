/*
 * Reads boolean resource flags to decide which triggering managers to build and returns them in a
 * map keyed by a type string, alongside a default should-trigger strategy. Each manager gets the
 * service's application context and the service itself, while the context argument is only used to
 * read the flags. A disabled flag leaves its key absent, so the map may be empty.
 */
package com.aldenor.orpheodroidui.triggering.factory;

import android.content.Context;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.triggering.manager.GpsTriggeringManager;
import com.aldenor.orpheodroidui.triggering.manager.ITriggeringManager;
import com.aldenor.orpheodroidui.triggering.manager.InfraredTriggeringManager;
import com.aldenor.orpheodroidui.triggering.manager.UartTriggeringManager;
import com.aldenor.orpheodroidui.triggering.manager.ble.BleSdkTriggeringManager;
import com.aldenor.orpheodroidui.triggering.manager.ble.BleTriggeringManager;
import com.aldenor.orpheodroidui.triggering.manager.ble.ElderexTriggeringManager;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;
import com.aldenor.orpheodroidui.triggering.strategy.DefaultShouldTriggerStrategy;
import com.aldenor.orpheodroidui.triggering.strategy.IShouldTriggerStrategy;

import java.util.HashMap;

/**
 * Description : Creates the triggering managers for a tour (GPS, UART, BLE, Infrared) and the should-trigger strategy.
 */
public class TriggeringServiceFactory implements ITriggeringServiceFactory {

	@Override
	public HashMap<String, ITriggeringManager> createTriggeringManagers(Context context, TriggeringService service) {
		// A null service gives null, not an empty map, so callers must handle both outcomes.
		if (service == null) {
			return null;
		}
		HashMap<String, ITriggeringManager> triggeringManagerMap = new HashMap<>();

		// GPS manager
		if (context.getResources().getBoolean(R.bool.gps)) {
			triggeringManagerMap.put("MANAGER_TYPE_GPS", new GpsTriggeringManager(service.getApplicationContext(), service));
		}

		// Infrared manager
		if (context.getResources().getBoolean(R.bool.neo_infrared)) {
			triggeringManagerMap.put("MANAGER_TYPE_INFRARED", new InfraredTriggeringManager(service.getApplicationContext(), service));
		}

		// UART manager
		if (context.getResources().getBoolean(R.bool.uart) || context.getResources().getBoolean(R.bool.uart_triggering)) {
			// Either the uart or the uart_triggering flag is enough to create the UART manager.
			triggeringManagerMap.put("MANAGER_TYPE_UART", new UartTriggeringManager(service.getApplicationContext(), service));
		}

		// BLE manager
		if (context.getResources().getBoolean(R.bool.ble) && !context.getResources().getBoolean(R.bool.ble_use_sdk)
				&& !context.getResources().getBoolean(R.bool.ble_use_elderex_sdk)) {
			// The plain BLE manager needs ble set and both SDK flags unset; for example ble true
			// with ble_use_sdk true falls through to the SDK branch instead.
			triggeringManagerMap.put("MANAGER_TYPE_BLE", new BleTriggeringManager(service.getApplicationContext(), service));
		} else if (context.getResources().getBoolean(R.bool.ble_use_sdk)) {
			// Checked before the Elderex flag, so with both SDK flags set this manager wins; this
			// branch does not require the ble flag.
			triggeringManagerMap.put("MANAGER_TYPE_BLE", new BleSdkTriggeringManager(service.getApplicationContext(), service));
		} else if (context.getResources().getBoolean(R.bool.ble_use_elderex_sdk)) {
			triggeringManagerMap.put("MANAGER_TYPE_BLE", new ElderexTriggeringManager(service.getApplicationContext(), service));
		}

		return triggeringManagerMap;
	}

	@Override
	public IShouldTriggerStrategy createShouldTriggerStrategy(Context context, TriggeringService service) {
		// The strategy takes the service first and the context second, the reverse of this
		// method's parameter order.
		return new DefaultShouldTriggerStrategy(service, context);
	}

}
