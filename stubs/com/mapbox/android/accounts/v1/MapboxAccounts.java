// Stand-in for mapbox-android-accounts 0.7.0 (not served by any registry): the two calls mapbox-android-sdk 9.2.1 makes (AccountsManager).
package com.mapbox.android.accounts.v1;

import java.util.UUID;

public final class MapboxAccounts {

    private MapboxAccounts() {
    }

    public static String obtainEndUserId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String obtainMapsSkuUserToken(String userId) {
        return "00" + Long.toString(System.currentTimeMillis(), 36) + userId;
    }
}
