package com.elderex.indoorlocation.obfuscated;

public final class CallbackHolder
{
    public String label;
    String key;
    JsonResponseListener callback;
    private boolean active;

    public CallbackHolder(String key, JsonResponseListener callback)
    {
        this.key = key;
        this.callback = callback;
        this.active = false;
    }
}
