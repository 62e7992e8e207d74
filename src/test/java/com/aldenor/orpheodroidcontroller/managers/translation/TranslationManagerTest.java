/*
 * Loads the application's translations into the TranslationManager singleton and checks the lookup
 * order. The server's text for that language comes first, then the app's string resources, then
 * the key itself wrapped in @ signs when neither source has it.
 */
package com.aldenor.orpheodroidcontroller.managers.translation;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.TourMLFiles;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TranslationManagerTest {

    @Test
    public void translationsFallBackOnTheAppResourcesThenOnTheKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TranslationManager translations = TranslationManager.getInstance();
        translations.init(TourMLFiles.read(Application.class, "application.xml"));

        assertEquals("Oui", translations.getTranslation(context, "fr", "ui_yes"));
        assertEquals("Hello\nvisitor", translations.getTranslation(context, "en", "ui_welcome"));
        assertEquals("@ui_welcome@", translations.getTranslation(context, "fr", "ui_welcome"));
        // With a null Context and a language the server does not translate, the wrapped key is
        // still returned.
        assertEquals("@ui_yes@", translations.getTranslation(null, "de", "ui_yes"));
        // a key that the server does not translate is read from the app's string resources
        assertEquals("", translations.getTranslation(context, "fr", "default_asset_font_name"));
    }
}
