/*
 * Finds every generated binding class in the compiled output folder and inflates each one through
 * its static inflate method on a themed inflater. Any failure is added to a list rather than
 * thrown, so one run reports every broken layout at once. The count check notices bindings that
 * were added or removed.
 */
package com.aldenor.orpheodroidui.databinding;

import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aldenor.orpheodroidui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every layout inflates through its view binding on the app theme: the binding finds each view it
 * names, with the type it declares.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewBindingsTest {

    @Test
    public void everyLayoutInflatesThroughItsBinding() throws Exception {
        // a phone with a camera (the QR code reader view needs one)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The AppTheme wrapper lets the theme attributes used by the layouts resolve as they do in
        // the app.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<String> failures = new ArrayList<>();
        // The path is relative, so it is resolved against the directory the tests run from.
        String[] classes = new File("target/classes/com/aldenor/orpheodroidui/databinding").list();
        int bindings = 0;
        for (String file : classes) {
            // Other class files in the folder are skipped.
            if (!file.endsWith("Binding.class")) {
                continue;
            }
            bindings++;
            Class<?> binding = Class.forName(getClass().getPackage().getName() + "." + file.replace(".class", ""));
            try {
                try {
                    // Bindings of merge-rooted layouts have no one-argument inflate; they need a
                    // parent, which a throwaway FrameLayout provides.
                    binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                } catch (NoSuchMethodException merge) {
                    Method inflate = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class);
                    inflate.invoke(null, inflater, new FrameLayout(inflater.getContext()));
                }
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                // Unwraps to the innermost cause so that the message names the real error rather
                // than a wrapper.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(binding.getSimpleName() + ": " + cause);
            }
        }
        // Adding or removing a layout with a binding means this expected count of 80 must change.
        assertEquals(80, bindings);
        // Comparing with an empty list prints every failure in the assertion message.
        assertEquals(new ArrayList<String>(), failures);
    }
}
