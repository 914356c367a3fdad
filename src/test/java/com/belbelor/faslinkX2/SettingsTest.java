package com.belbelor.faslinkX2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belbelor.faslinkX2.activity.LanguageActivity;
import com.belbelor.faslinkX2.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;

/** The settings screen and the language list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void choosingGermanStoresItAndRestarts() {
        LanguageActivity activity = Robolectric.setupActivity(LanguageActivity.class);
        ListView list = activity.findViewById(R.id.lv_language_dialog);
        assertEquals(11, list.getAdapter().getCount());
        list.performItemClick(null, 4, 4);
        assertEquals("de", PreferencesUtil.get(activity, "language", ""));
        assertEquals(Locale.GERMAN, Locale.getDefault());
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.belbelor.faslinkX2.activity.SplashActivity", restart.getComponent().getClassName());
    }
}
