package com.mt.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;
import org.robolectric.RuntimeEnvironment;

import com.dytake.downloader.R;
import com.mt.downloader.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core.AppContext;

/** The app starts: InsApplication's onCreate has run and MainActivity leads to the settings. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsAndOpensSettings() {
        InsApplication app = (InsApplication) RuntimeEnvironment.getApplication();
        assertSame(app, InsApplication.getInsApplication());
        assertNotNull(app.getDaoSession().getInsBeanDao());
        AppContext.getInstance().getPreferences().put("probe", 1);
        assertEquals(1, AppContext.getInstance().getPreferences().get("probe", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_setting).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(SettingActivity.class, next).setup();
    }
}
