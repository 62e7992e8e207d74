/*
 * Pairs a URL with the JsonResponseListener to notify, plus a namespace and an active flag that
 * starts false.
 */
package com.elderex.indoorlocation.obfuscated;

public final class CallbackHolder
{
    public String namespace;
    String url;
    JsonResponseListener callback;
    private boolean active;

    public CallbackHolder(String url, JsonResponseListener callback)
    {
        this.url = url;
        this.callback = callback;
        this.active = false;
    }
}
