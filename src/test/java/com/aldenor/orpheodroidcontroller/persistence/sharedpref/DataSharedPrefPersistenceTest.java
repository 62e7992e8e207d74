/*
 * Checks that the application ID and the server URIs are kept in shared preferences. A fresh
 * context has neither; after AppId and one DataSharedPrefPersistence save them, a separate
 * DataSharedPrefPersistence reads both back, with the URIs in their saved order.
 */
package com.aldenor.orpheodroidcontroller.persistence.sharedpref;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.AppId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DataSharedPrefPersistenceTest {

    @Test
    public void applicationIdAndServerUrisAreKept() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(new DataSharedPrefPersistence(context).getServerURIs());
        assertNull(AppId.getApplicationID(context));

        AppId.saveApplicationID(context, "app-demo");
        new DataSharedPrefPersistence(context).saveServerURIs(new String[]{"http://127.0.0.1:8080/", "http://localhost/"});

        // A new instance is built to show that the values come from the stored preferences and not
        // from the instance that saved them.
        DataSharedPrefPersistence persistence = new DataSharedPrefPersistence(context);
        assertEquals("app-demo", persistence.getApplicationId());
        assertArrayEquals(new String[]{"http://127.0.0.1:8080/", "http://localhost/"}, persistence.getServerURIs());
    }
}
