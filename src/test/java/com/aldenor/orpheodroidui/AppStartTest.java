package com.aldenor.orpheodroidui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program as a user starts it: the content server stand-in serves stubs/content on this machine,
 * the app is started from its manifest's launcher and goes from screen to screen; each screen's texts
 * are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Process server;

    @Before
    public void startServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = new ProcessBuilder("python3", "stubs/content-server.py", "stubs/content", "8080").start();
        System.out.println(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
    }

    @After
    public void stopServer() {
        server.destroy();
    }

    @Test
    public void startLoadsTheApplicationThenShowsItsLanguages() throws Exception {
        Activity screen = start();
        List<String> screens = new ArrayList<>();
        for (int i = 0; i < 400 && screens.size() < 4; i++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = show(next, screens);
            }
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertEquals(List.of("LoadingActivity", "LanguagesActivity"), screens.subList(0, 2));
    }

    /** Starts the activity that the launcher starts. */
    private static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
        return activity;
    }

    private static Activity show(Intent intent, List<String> screens) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        screens.add(activity.getClass().getSimpleName());
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
        return activity;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
