package com.aldenor.orpheodroidcontroller;

import org.simpleframework.xml.core.Persister;

/**
 * Reads the test TourML documents (src/test/resources/tourml) the way TourMLApi reads the server's.
 */
public final class TourMLFiles {

    private TourMLFiles() {
    }

    public static <T> T read(Class<T> type, String name) throws Exception {
        // With strict false, XML content that has no matching field is ignored instead of failing
        // the read.
        return new Persister().read(type, TourMLFiles.class.getResourceAsStream("/tourml/" + name), false);
    }
}
