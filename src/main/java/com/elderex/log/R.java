package com.elderex.log;

public final class R {
    private R() {
    }
}
