/*
 * Callback that receives a Result together with the request code it answers.
 */
package com.elderex.indoorlocation.obfuscated;

public interface ResultListener {
    void onResult(int requestCode, Result result);
}
