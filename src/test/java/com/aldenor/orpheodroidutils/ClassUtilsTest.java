/*
 * Checks that the class names held in the configuration resources resolve through ClassUtils:
 * activity settings to Activity subclasses, fragment settings to Fragment subclasses, and the menu
 * factory setting to a new instance. It also pins down the null results: a strategy setting that
 * builds nothing, a class that does not exist, and a class without a public no-argument
 * constructor.
 */
package com.aldenor.orpheodroidutils;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.aldenor.orpheodroidui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClassUtilsTest {

    @Test
    public void classNameSettingsResolveToTheClassesTheCodeMeans() {
        Context context = RuntimeEnvironment.getApplication();
        for (int setting : new int[]{R.string.intent_loading_next_activity, R.string.intent_languages_next_activity,
                R.string.intent_home, R.string.intent_tours, R.string.intent_tour, R.string.intent_menu}) {
            Class<?> activity = ClassUtils.getClassFromClassName(context.getString(setting));
            // The setting's own text is the failure message, so a broken entry names itself.
            assertTrue(context.getString(setting), activity != null && Activity.class.isAssignableFrom(activity));
        }
        for (int setting : new int[]{R.string.fragment_list, R.string.fragment_map, R.string.fragment_tours_qrcode}) {
            Class<?> fragment = ClassUtils.getClassFromClassName(context.getString(setting));
            assertTrue(context.getString(setting), fragment != null && Fragment.class.isAssignableFrom(fragment));
        }
        assertNotNull(ClassUtils.newInstanceFromClassName(context.getString(R.string.class_menu_factory)));

        assertNull("no strategy configured", ClassUtils.newInstanceFromClassName(context.getString(R.string.class_base_stop_strategy)));
        // An unknown class name gives null, not an exception.
        assertNull(ClassUtils.getClassFromClassName("com.aldenor.Missing"));
        // Integer exists but cannot be built without arguments, so the instance helper returns
        // null.
        assertNull("no public no-argument constructor", ClassUtils.newInstanceFromClassName("java.lang.Integer"));
    }
}
