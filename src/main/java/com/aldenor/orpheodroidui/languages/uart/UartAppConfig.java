/*
 * Turns one app's parsed JSON section into a map from each locale to its route numbers, keyed by
 * tour. A locale given as a bare number becomes a single "default" entry, and a locale given as an
 * object keeps each of its tour keys with its number.
 */
package com.aldenor.orpheodroidui.languages.uart;

import java.util.LinkedHashMap;
import java.util.Map;

class UartAppConfig {
    /**
     * Maps locale to tour key (or "default") to route number, in the order the parsed input was
     * iterated.
     */
    final Map<String, Map<String, Integer>> languages;

    public UartAppConfig() {
        languages = new LinkedHashMap<>();
    }

    /**
     * Expects raw to hold a "languages" object with numbers as Double, which is how Gson returns
     * untyped JSON numbers; intValue truncates any fraction. Example: {"en": 12, "fr": {"t1": 5}}
     * gives en -> {default: 12} and fr -> {t1: 5}. A value of any other type leaves an empty map
     * for that locale.
     */
    static UartAppConfig load(Map<String, Object> raw) {
        Map<String, Object> languagesRaw = (Map<String, Object>) raw.get("languages");
        UartAppConfig result = new UartAppConfig();
        for (String locale : languagesRaw.keySet()) {
            Object languageRaw = languagesRaw.get(locale);
            Map<String, Integer> language = new LinkedHashMap<>();
            if (languageRaw instanceof Double) {
                useTour(language, (Double) languageRaw);
            } else if (languageRaw instanceof Map) {
                Map<String, Object> tours = (Map<String, Object>) languageRaw;
                for (Map.Entry<String, Object> tourEntry : tours.entrySet()) {
                    Double value = (Double) tourEntry.getValue();
                    language.put(tourEntry.getKey(), value.intValue());
                }
            }
            result.languages.put(locale, language);
        }
        return result;
    }

    private static void useTour(Map<String, Integer> language, Double value) {
        language.put("default", value.intValue());
    }
}
