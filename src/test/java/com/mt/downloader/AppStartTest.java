/*
 * Robolectric tests of app start-up. They check that the InsApplication instance, its DAO session
 * and its preference store are ready, that night mode is forced off and that the settings button
 * opens SettingActivity. They also check that the automatic update check runs against a fake
 * update manager and that a saved language takes effect in MainActivity. The update test injects
 * the fake before setup so that the activity's start code uses it.
 */
package com.mt.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import org.robolectric.RuntimeEnvironment;

import com.dytake.downloader.R;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.mt.downloader.ui.SettingActivity;
import com.mt.downloader.ui.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;

import core.AppContext;

/** The app starts: InsApplication's onCreate has run and MainActivity leads to the settings. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsAndOpensSettings() {
        // The application Robolectric created must be the same one InsApplication exposes
        // statically, which shows its onCreate ran.
        InsApplication app = (InsApplication) RuntimeEnvironment.getApplication();
        assertSame(app, InsApplication.getInsApplication());
        assertNotNull(app.getDaoSession().getInsBeanDao());
        AppContext.getInstance().getPreferences().put("probe", 1);
        assertEquals(1, AppContext.getInstance().getPreferences().get("probe", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click only records the intent; building SettingActivity from that intent checks that
        // the settings screen starts too.
        activity.findViewById(R.id.btn_setting).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(SettingActivity.class, next).setup();
    }

    /** The start runs the automatic update check: silent without an update, the update flow for a client stale for a day. */
    @Test
    public void startChecksForUpdate() throws Exception {
        // With no update set, the fake reports none, so the start shows no toast.
        FakeAppUpdateManager fake = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
        start(fake);
        assertNull(ShadowToast.getLatestToast());
        // Version code 2 available and a client stale for 1 day trigger the update flow, seen
        // through the fake's confirmation dialog.
        fake.setUpdateAvailable(2);
        fake.setClientVersionStalenessDays(1);
        start(fake);
        assertTrue(fake.isConfirmationDialogVisible());
    }

    /** A language saved in Settings is in force in a newly started MainActivity. */
    @Test
    public void startAppliesSavedLanguage() {
        // The saved code es is expected to resolve to the locale es_ES.
        AppContext.getInstance().getPreferences().put("change_language", "es");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(new Locale("es", "ES"), activity.getResources().getConfiguration().getLocales().get(0));
    }

    /**
     * Builds MainActivity without creating it, writes the fake into the mAppUpdateManager field
     * declared on UpdateActivity, then runs setup and idles the main looper so the update check's
     * callbacks finish. Setting the field on the MainActivity instance works because MainActivity
     * is a subclass of UpdateActivity.
     */
    private static void start(FakeAppUpdateManager fake) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        Field manager = UpdateActivity.class.getDeclaredField("mAppUpdateManager");
        manager.setAccessible(true);
        manager.set(controller.get(), fake);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
