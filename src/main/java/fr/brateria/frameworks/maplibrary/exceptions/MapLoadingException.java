/*
 * Unchecked exception carrying an optional message, so callers need not declare it.
 */
package fr.brateria.frameworks.maplibrary.exceptions;

public class MapLoadingException extends RuntimeException {
    public MapLoadingException() {
    }

    public MapLoadingException(String msg) {
        super(msg);
    }
}
