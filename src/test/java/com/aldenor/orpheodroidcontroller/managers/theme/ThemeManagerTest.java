/*
 * Loads the sample application into the ThemeManager singleton and reads its theme properties. A
 * colour property comes back already parsed to an Integer, and getColor returns the given default
 * of 7 when the property is transparent or absent. A missing name gives null from
 * getPropertyString and false from isProperty.
 */
package com.aldenor.orpheodroidcontroller.managers.theme;

import com.aldenor.orpheodroidcontroller.TourMLFiles;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Test
    public void configPropertiesAndAssetsAreLookedUpWithTheirFallbacks() throws Exception {
        ThemeManager theme = ThemeManager.getInstance();
        theme.init(TourMLFiles.read(Application.class, "application.xml"));

        assertEquals(Integer.valueOf(-16776961), theme.getProperty("theme_color_primary"));
        assertEquals(-16776961, theme.getColor("theme_color_primary", 7));
        assertEquals("a transparent colour gives the default", 7, theme.getColor("theme_color_transparent", 7));
        assertEquals(7, theme.getColor("theme_missing", 7));
        assertNull(theme.getPropertyString("theme_missing"));
        assertTrue(theme.isProperty("theme_show_splash"));
        assertFalse(theme.isProperty("theme_missing"));
        // theme_logo names an asset, and the URI of that asset's source is what comes back.
        assertEquals("http://localhost/media/logo.png", theme.getAssetUri("theme_logo"));
    }
}
