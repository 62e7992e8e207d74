/*
 * Callback pair that reports whether an operation finished, with a message when it failed.
 */
package com.elderex.indoorlocation;

public interface ElderexResultListener {
    void success();
    void error(String message);
}
