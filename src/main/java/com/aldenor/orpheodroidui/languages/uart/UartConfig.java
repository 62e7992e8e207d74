/*
 * Reads the raw uart_config JSON resource with Gson and groups its route tables by application id,
 * parsing each section with UartAppConfig.load. A top-level "languages" key marks a single-app
 * file, which is filed under this build's application_id string. Otherwise every top-level key is
 * an application id that holds its own section.
 */
package com.aldenor.orpheodroidui.languages.uart;

import android.content.Context;

import com.google.gson.Gson;
import com.aldenor.orpheodroidui.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class UartConfig {
    final Map<String, UartAppConfig> apps;

    public UartConfig() {
        apps = new LinkedHashMap<>();
    }

    static UartConfig load(Context context) throws IOException {
        try (InputStream configFile = context.getResources().openRawResource(R.raw.uart_config)) {
            Type mapType = new HashMap<String, Object>().getClass();
            Map<String, Object> json = new Gson().fromJson(new InputStreamReader(configFile), mapType);

            UartConfig result = new UartConfig();
            // Example: {"languages": {...}} is one app, while {"appA": {"languages": {...}},
            // "appB": {...}} gives two entries.
            if (json.containsKey("languages")) {
                // Single app
                String applicationId = context.getString(R.string.application_id);
                result.apps.put(applicationId, UartAppConfig.load(json));
            } else {
                // Multi apps
                for (Map.Entry<String, Object> appEntry : json.entrySet()) {
                    result.apps.put(appEntry.getKey(), UartAppConfig.load((Map<String, Object>) appEntry.getValue()));
                }
            }
            return result;
        }
    }
}
