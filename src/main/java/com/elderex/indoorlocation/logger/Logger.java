/*
 * Exposes start, stop and log(PositionLog), each with an empty body here.
 */
package com.elderex.indoorlocation.logger;

public class Logger {

    public void start() {
    }

    public void stop() {
    }

    public void log(PositionLog positionLog) {
    }

}
