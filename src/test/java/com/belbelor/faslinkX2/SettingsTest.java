/*
 * Drives the settings screen and the language list under Robolectric and checks what each choice
 * leaves behind. The checks cover the stored preferences, the keep-screen-on window flag of
 * screens created afterwards, the screens started from the settings rows, the version comparison
 * behind the update row, and the delayed restart after a language is picked. Each test sets up its
 * own activities with Robolectric.setupActivity. Preferences go through PreferencesUtil, so values
 * written by one step are read back by the next.
 */
package com.belbelor.faslinkX2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ListView;

import com.belbelor.faslinkX2.activity.CompanyProfileActivity;
import com.belbelor.faslinkX2.activity.FeedbackActivity;
import com.belbelor.faslinkX2.activity.LanguageActivity;
import com.belbelor.faslinkX2.activity.SettingActivity;
import com.belbelor.faslinkX2.activity.UpGradeActivity;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.utils.UpdateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

/** The settings screen and the language list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * True when the window's flags have the keep-screen-on bit set; masking with
     * FLAG_KEEP_SCREEN_ON ignores every other flag.
     */
    private static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void tipsAndScreenChoicesAreStoredAndApplied() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        // With nothing stored yet, the settings screen starts with the screen kept on.
        assertTrue(keepsScreenOn(settings));
        settings.findViewById(R.id.rb_tips_off_setting_activity).performClick();
        settings.findViewById(R.id.rb_screen_disabled_setting_activity).performClick();
        // The defaults passed here are true, so a value that was never written would fail these
        // checks.
        assertEquals(false, PreferencesUtil.get(settings, "tips_on", true));
        assertEquals(false, PreferencesUtil.get(settings, "screen_on", true));
        // A screen created after the choice no longer sets the flag, so screen_on is read when a
        // screen is set up.
        assertEquals(false, keepsScreenOn(Robolectric.setupActivity(CompanyProfileActivity.class)));

        // Two tips are marked as already shown before the reset; the loop then expects all four
        // back at true, including the two never cleared.
        PreferencesUtil.put(settings, "tip_home", false);
        PreferencesUtil.put(settings, "tip_active", false);
        settings.findViewById(R.id.tv_reset_tips_setting_activity).performClick();
        for (String tip : new String[]{"tip_home", "tip_vci", "tip_live", "tip_active"}) {
            // The tip key is the assertion message, and the default is false, so a key the reset
            // skipped fails under its own name.
            assertEquals(tip, true, PreferencesUtil.get(settings, tip, false));
        }
    }

    @Test
    public void rowsOpenAboutFeedbackAndUpdate() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.ll_aboutus_setting_activity).performClick();
        assertEquals(CompanyProfileActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.ll_feedback_setting_activity).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The latest firmware is taken from firmware_version; the update row compares it with the
        // version in device_name.
        PreferencesUtil.put(settings, "firmware_version", "2.1");
        // The adapter's factory name holds no version.
        PreferencesUtil.put(settings, "device_name", "OBDII");
        settings.findViewById(R.id.ll_update_setting_activity).performClick();
        Intent upgrade = shadowOf(settings).getNextStartedActivity();
        assertEquals(UpGradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // With no version in the device name, the row opens the upgrade screen and hands it the
        // latest version as an extra.
        assertEquals("2.1", upgrade.getStringExtra("latestVersion"));

        // Here the name ends in "-V2.1", the same as the stored latest, so no screen opens.
        PreferencesUtil.put(settings, "device_name", settings.getString(R.string.app_name) + "-V2.1");
        settings.findViewById(R.id.ll_update_setting_activity).performClick();
        // getNextStartedActivity consumes what it returns, so null here means nothing started
        // since the intent taken above.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        assertEquals(settings.getString(R.string.is_latest_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compareVersionReadsDottedNumbers() {
        assertTrue(UpdateHelper.compareVersion("2.1", "1.0") > 0);
        // Parts are compared as numbers: 10 > 9 makes "2.10" newer, where a string comparison
        // would rank "2.9" higher.
        assertTrue(UpdateHelper.compareVersion("2.10", "2.9") > 0);
        assertTrue(UpdateHelper.compareVersion("1.0", "1.0.1") < 0);
        // A missing part counts as equal to zero, so "2" and "2.0" compare as 0, while "1.0" is
        // older than "1.0.1".
        assertEquals(0, UpdateHelper.compareVersion("2.0", "2"));
    }

    @Test
    public void choosingGermanStoresItAndRestarts() {
        LanguageActivity activity = Robolectric.setupActivity(LanguageActivity.class);
        ListView list = activity.findViewById(R.id.lv_language_dialog);
        // The list offers 11 languages; position 4 is German.
        assertEquals(11, list.getAdapter().getCount());
        list.performItemClick(null, 4, 4);
        assertEquals("de", PreferencesUtil.get(activity, "language", ""));
        // Choosing a language also changes the process-wide default locale, not only the stored
        // value.
        assertEquals(Locale.GERMAN, Locale.getDefault());
        assertTrue(activity.isFinishing());
        // The restart is posted to the main looper; advancing its clock by 500 ms runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The splash screen is started through the application, so it is read from the
        // application's shadow rather than the activity's.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.belbelor.faslinkX2.activity.SplashActivity", restart.getComponent().getClassName());
    }
}
