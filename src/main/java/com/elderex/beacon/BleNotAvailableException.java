/*
 * Unchecked exception that holds only a message given to RuntimeException.
 */
package com.elderex.beacon;

public class BleNotAvailableException extends RuntimeException {

    public BleNotAvailableException(String message) {
        super(message);
    }

}
