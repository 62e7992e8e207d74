/*
 * Each test launches BootActivity from the launcher intent and plays the system's device admin
 * screen by hand in admitted. It then follows the started screens to the languages screen through
 * AppStartTest.follow. The device state is read back from the ActivityManager, the
 * DevicePolicyManager, the status bar shadow, the AudioManager and the system settings. The
 * restart tests create a flag file in the data folder after a first admitted start, launch again
 * and compare the recorded screen names.
 */
package com.aldenor.orpheodroidui.admin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.provider.Settings;

import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidui.AppStartTest;
import com.aldenor.orpheodroidui.BootActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatusBarManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A NEO visioguide (mcc951) started from the launcher: the app sets the device up for the visit (status bar,
 * speaker, screen timeout, brightness), the boot pins the app (lock task) and asks for the device admin, and the
 * flag files that the data folder may hold take the kiosk or the admin away at the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc951")
public class VisioguideTest {

    /**
     * JUnit builds a new instance for each test, so these services belong to the application that
     * Robolectric set up for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager activities = app.getSystemService(ActivityManager.class);
    private final DevicePolicyManager policies = app.getSystemService(DevicePolicyManager.class);
    @Rule
    public AppStartTest.SampleContent sampleContent = new AppStartTest.SampleContent();

    /**
     * Runs before each test and ahead of any launch, so that the app can write the timeout and
     * brightness checked below.
     */
    @Before
    public void startTheApp() throws Exception {
        // a special permission that the visioguide's owner grants, as the app cannot ask for it
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
    }

    @Test
    public void bootPinsTheAppAndAsksForTheDeviceAdminBeforeItsLanguagesWhoseBackStaysOnScreen() throws Exception {
        Activity languages = languages();

        // LOCKED means the app is fully pinned, not just screen-pinned.
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, activities.getLockTaskModeState());
        assertTrue(policies.isAdminActive(DeviceAdmin.getComponentName(app)));
        // The exact bit set the app passes to the status bar; adding or removing any flag changes
        // this number.
        assertEquals(31522816, Shadow.<ShadowStatusBarManager>extract(app.getSystemService("statusbar")).getDisableFlags());
        assertTrue(app.getSystemService(AudioManager.class).isSpeakerphoneOn());
        // 60000 ms is a one-minute screen timeout; the brightness value that follows is on
        // Android's 0 to 255 scale.
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(204, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // Back on the first screen of the visit must not finish it.
        languages.onBackPressed();
        assertFalse("the visit's first screen stays", languages.isFinishing());
    }

    @Test
    @Config(qualifiers = "mcc952")
    public void kioskSettingsWithoutAVisioguideFlagLeaveThePhoneAsItIs() throws Exception {
        AppStartTest.follow(null, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "Languages", new ArrayList<>());

        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, activities.getLockTaskModeState());
        assertEquals(0, Shadow.<ShadowStatusBarManager>extract(app.getSystemService("statusbar")).getDisableFlags());
    }

    @Test
    public void refusedDeviceAdminEndsTheBoot() throws Exception {
        BootActivity boot = booted();
        Intent ask = shadowOf(boot).getNextStartedActivity();

        // A canceled answer from the admin screen finishes the boot, and no further screen is
        // started.
        shadowOf(boot).receiveResult(ask, Activity.RESULT_CANCELED, null);

        assertTrue(boot.isFinishing());
        assertEquals(null, shadowOf(boot).getNextStartedActivity());
    }

    @Test
    public void removeKioskFlagFileUnpinsTheNextStartWhichKeepsTheAdmin() throws Exception {
        languages();
        // createNewFile returning true confirms the flag was absent before this test wrote it.
        assertTrue(new File(ApplicationIntentFeatures.instance.getDataDir(), "remove_kiosk").createNewFile());

        // The restart passes through the same three screens; the languages entry shows its texts.
        assertEquals(List.of("BootActivity", "LoadingActivity", "LanguagesActivity: [Français, English, Languages]"), restarted());
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, activities.getLockTaskModeState());
        assertTrue(policies.isAdminActive(DeviceAdmin.getComponentName(app)));
    }

    @Test
    public void removeAdminFlagFileRemovesTheAdminAndUnpinsTheNextStart() throws Exception {
        languages();
        assertTrue(new File(ApplicationIntentFeatures.instance.getDataDir(), "remove_admin").createNewFile());

        assertEquals(List.of("BootActivity", "LoadingActivity", "LanguagesActivity: [Français, English, Languages]"), restarted());
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, activities.getLockTaskModeState());
        // This is the only check that differs from the remove_kiosk test: the admin is no longer
        // active.
        assertFalse(policies.isAdminActive(DeviceAdmin.getComponentName(app)));
    }

    private BootActivity booted() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The boot starts the admin request intent during setup, and admitted reads it next.
        return Robolectric.buildActivity(BootActivity.class, launch).setup().get();
    }

    /** The system's device admin screen, which the boot starts, finds the admin receiver and its policies; the visitor accepts. */
    private BootActivity admitted(BootActivity boot) throws Exception {
        // This must be the first intent the boot started.
        Intent ask = shadowOf(boot).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        ComponentName admin = ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        // Resolves the admin receiver named in the request from the manifest, with its meta-data,
        // as the system would.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin), PackageManager.GET_META_DATA);
        assertEquals(android.Manifest.permission.BIND_DEVICE_ADMIN, receivers.get(0).activityInfo.permission);
        // The DeviceAdminInfo constructor parses the receiver's policy meta-data and throws when
        // it is missing or malformed, so this line checks the manifest entry.
        new DeviceAdminInfo(app, receivers.get(0));
        // The admin is made active in the shadow before the result arrives, so the boot sees it as
        // active when it resumes.
        shadowOf(policies).setActiveAdmin(admin);
        shadowOf(boot).receiveResult(ask, Activity.RESULT_OK, null);
        return boot;
    }

    private Activity languages() throws Exception {
        // With no intent to build, follow starts from the boot that was given.
        return AppStartTest.follow(admitted(booted()), null, "Languages", new ArrayList<>());
    }

    private List<String> restarted() throws Exception {
        List<String> screens = new ArrayList<>();
        // A fresh list holds only the screens of this second start.
        AppStartTest.follow(null, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "Languages", screens);
        return screens;
    }
}
