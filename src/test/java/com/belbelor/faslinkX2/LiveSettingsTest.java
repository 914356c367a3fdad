/*
 * Exercises LiveSettingActivity and DataDetailActivity under Robolectric, with the supported-PID
 * bitmaps held in FlApplication.sInstance, per-PID settings in CmdInfoService, and tip_active and
 * tips_on in PreferencesUtil. openKnown presets the five bitmaps, only the first with bits set,
 * and marks the guide seen, so tests that do not read the car start without it. The helpers read
 * rows and tap check icons through the ExpandableListAdapter, building row views directly instead
 * of from laid-out children. Tests cover reading and uploading the bitmaps, checking items across
 * tabs, saving one PID's settings and the full-screen guide.
 */
package com.belbelor.faslinkX2;

import static com.belbelor.faslinkX2.host.ObdAdapterStandIn.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.activity.DataDetailActivity;
import com.belbelor.faslinkX2.activity.LiveSettingActivity;
import com.belbelor.faslinkX2.host.ObdAdapterStandIn;
import com.belbelor.faslinkX2.host.Vehicle;
import com.belbelor.faslinkX2.model.CmdInfo;
import com.belbelor.faslinkX2.standin.ApiServer;
import com.belbelor.faslinkX2.utils.CommUtils;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.utils.UpdateHelper;
import com.belbelor.faslinkX2.utils.db.CmdInfoService;
import com.belbelor.faslinkX2.view.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The live-data settings: supported PIDs, choosing the PIDs to watch, one PID's settings, the guide. */
@RunWith(RobolectricTestRunner.class)
public class LiveSettingsTest {
    private static final String VIN = "1HGCM82633A004352";
    /** PIDs 01, 0C, 0D, 0F and 11, as the stand-in car below answers 0100. */
    private static final String P0100 = "10000000000" + "110101" + "000000000000000";
    /**
     * Thirty-two zero bits: no PID in the range is supported.
     */
    private static final String NONE = "00000000000000000000000000000000";

    /**
     * Runs every task already queued on the main looper, so posted work such as list refreshes and
     * the guide's first page is done before anything is read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds and resumes the screen, then idles once; a due guide shows its first page during that
     * idle.
     */
    private static LiveSettingActivity open() {
        LiveSettingActivity activity = Robolectric.buildActivity(LiveSettingActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Supported PIDs already read from the car, and the guide already seen. */
    private static LiveSettingActivity openKnown() {
        FlApplication.sInstance.setSupportedPids(new String[]{P0100, NONE, NONE, NONE, NONE});
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "tip_active", false);
        return open();
    }

    /**
     * Clicks the tab's radio button and idles so the new tab's list is built before it is read.
     */
    private static void tab(Activity activity, int radioId) {
        activity.findViewById(radioId).performClick();
        idle();
    }

    private static ExpandableListView list(Activity activity, int listId) {
        return activity.findViewById(listId);
    }

    /** What each top-level row shows: "name | pid line", or a group's name. */
    private static List<String> rows(Activity activity, int listId) {
        ExpandableListView list = list(activity, listId);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // A null convertView makes the adapter inflate a fresh row on every call; group rows
            // with no tv_pid give only their name.
            View row = adapter.getGroupView(g, false, null, list);
            TextView pid = row.findViewById(R.id.tv_pid);
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + (pid == null ? "" : " | " + pid.getText()));
        }
        return rows;
    }

    /** Taps the check icon of a row (child -1: a top-level row) and gives the icon it then shows. */
    private static int tapIcon(Activity activity, int listId, int group, int child) {
        ExpandableListView list = list(activity, listId);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View row = child < 0 ? adapter.getGroupView(group, false, null, list)
                : adapter.getChildView(group, child, false, null, list);
        ImageView icon = row.findViewById(R.id.iv);
        icon.performClick();
        // The drawable is read after the click, so it is the icon the row's click handler left on
        // this same view.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the flag stored through CmdInfoService, so a check proves the tap was saved and not
     * only drawn.
     */
    private static boolean checked(long id) {
        return CmdInfoService.instance().getCmdInfoById(id).getChecked();
    }

    @Test
    public void supportedPidsAreReadStoredShownAndUploaded() throws Exception {
        // api_base_url points the app at the local ApiServer; the finally block stops it even when
        // an assertion fails.
        ApiServer api = ApiServer.start();
        try {
            PreferencesUtil.put(RuntimeEnvironment.getApplication(), "api_base_url", api.url());
            PreferencesUtil.put(RuntimeEnvironment.getApplication(), "tip_active", false);
            FlApplication.sInstance.setVin(new VinBean(VIN, "Accord", "Honda", "2003"));
            Vehicle car = new Vehicle();
            // Removing these PIDs leaves the car answering 0100 with exactly P0100 and each later
            // range with NONE; 05 stays a checked item, marked not supported.
            for (int pid : new int[]{0x04, 0x05, 0x1F, 0x21, 0x2F, 0x31, 0x33, 0x46, 0x4D, 0x4E}) {
                car.removePid(pid);
            }
            ObdAdapterStandIn adapter = ObdAdapterStandIn.install(car);
            adapter.connect();

            LiveSettingActivity activity = open();
            // Waits until the asynchronous read has stored all five bitmaps in FlApplication.
            runUntil(() -> FlApplication.sInstance.getSupportedPids() != null);
            assertEquals(Arrays.asList(P0100, NONE, NONE, NONE, NONE), Arrays.asList(FlApplication.sInstance.getSupportedPids()));
            assertTrue(adapter.getReceived().containsAll(Arrays.asList("0100", "0120", "0140", "0160", "0180")));
            // The checked items, each marked as the car answers.
            assertEquals(Arrays.asList("Engine RPM | PID: 0C supported", "Vehicle Speed | PID: 0D supported",
                    "Engine Coolant Temperature | PID: 05 not supported by vehicle"),
                    rows(activity, R.id.lv_active_fragment));
            // PID 01 is set in P0100 but not listed; the supported tab shows the other four in PID
            // order.
            tab(activity, R.id.rb_supported_live_setting_activity);
            assertEquals(Arrays.asList("Engine RPM | PID: 0C supported", "Vehicle Speed | PID: 0D supported",
                    "Intake Air Temperature | PID: 0F supported", "Throttle Position | PID: 11 supported"),
                    rows(activity, R.id.lv_supported_fragment));

            runUntil(() -> !api.usage().isEmpty());
            // The upload joins VIN, the literal word NONE, P0100, two zero bitmaps and the app
            // version with '#'; the last two bitmaps are left out.
            assertEquals(Collections.singletonList(VIN + "#NONE#" + P0100 + "#" + NONE + "#" + NONE + "#"
                    + UpdateHelper.getVersionName()), api.usage());

            // Known supported PIDs are not asked again.
            open();
            // runUntil is called with an always-true condition and 500 before counting; 0100
            // received only once shows the stored bitmaps were reused.
            runUntil(() -> true, 500);
            assertEquals(1, Collections.frequency(adapter.getReceived(), "0100"));
        } finally {
            api.stop();
        }
    }

    @Test
    public void checkingOnTheTabsSavesAndTheActiveTabListsTheChecked() {
        LiveSettingActivity activity = openKnown();
        // Three items are checked at first; the fourth, on the supported tab, shows no tip.
        tab(activity, R.id.rb_supported_live_setting_activity);
        // Supported group 3 is Throttle Position, id 6; as the fourth checked item it gets
        // live_selected_1 and no dialog appears.
        assertEquals(R.mipmap.live_selected_1, tapIcon(activity, R.id.lv_supported_fragment, 3, -1));
        assertTrue(checked(6));
        assertNull(ShadowDialog.getLatestDialog());

        // On the all tab: the fifth shows the tip, the sixth (unsupported child) no second one.
        tab(activity, R.id.rb_all_live_setting_activity);
        assertEquals(R.mipmap.live_selected_1, tapIcon(activity, R.id.lv_all_fragment, 3, -1));
        assertTrue(checked(4));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.live_num_tip),
                ((TextView) tip.findViewById(R.id.tv_message_common_dialog)).getText().toString());
        // The unsupported child, id 8, gets live_selected_2 instead of live_selected_1.
        assertEquals(R.mipmap.live_selected_2, tapIcon(activity, R.id.lv_all_fragment, 6, 0));
        assertTrue(checked(8));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Unchecking Vehicle Speed (all group 1, id 2) takes it out of the active list built next.
        assertEquals(R.mipmap.live_not_selected, tapIcon(activity, R.id.lv_all_fragment, 1, -1));
        assertFalse(checked(2));

        tab(activity, R.id.rb_active_live_setting_activity);
        // Five rows: the three first checked less Vehicle Speed, plus Throttle Position, Intake
        // Air Temperature and the O2 sensor just checked.
        assertEquals(Arrays.asList("Engine RPM | PID: 0C supported",
                "Engine Coolant Temperature | PID: 05 not supported by vehicle",
                "Intake Air Temperature | PID: 0F supported", "Throttle Position | PID: 11 supported",
                "O2 Sensor Voltage B1S1 | PID: 14 not supported by vehicle"), rows(activity, R.id.lv_active_fragment));
        // Unchecked on the active tab, it stays listed until the tab is shown again.
        assertEquals(R.mipmap.live_not_selected, tapIcon(activity, R.id.lv_active_fragment, 0, -1));
        assertFalse(checked(1));
    }

    @Test
    public void onePidsSettingsAreSavedAndReadBack() {
        LiveSettingActivity settings = openKnown();
        tab(settings, R.id.rb_all_live_setting_activity);
        ExpandableListView list = list(settings, R.id.lv_all_fragment);
        // Clicking group 1, Vehicle Speed, starts DataDetailActivity; the test builds it from the
        // recorded intent.
        list.getExpandableListAdapter().getGroupView(1, false, null, list).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        DataDetailActivity detail = Robolectric.buildActivity(DataDetailActivity.class, intent).setup().get();
        assertEquals("Vehicle Speed", ((TitleBar) detail.findViewById(R.id.title_data_detail_activity)).titleText.getText().toString());
        assertEquals("Custom range (km/h)", text(detail, R.id.tv_range_data_detail_activity));
        assertEquals("Imperial (mph)", text(detail, R.id.rb_imperial_data_detail_activity));
        assertEquals("Default", text(detail, R.id.tv_imperial_decimal_data_detail_activity));

        ((EditText) detail.findViewById(R.id.et_min_data_detail_activity)).setText("10");
        ((EditText) detail.findViewById(R.id.et_max_data_detail_activity)).setText("160");
        detail.findViewById(R.id.rb_imperial_data_detail_activity).performClick();
        detail.findViewById(R.id.tv_imperial_decimal_data_detail_activity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.np_num_picker_dialog);
        // The picker holds its choices as displayed strings, so its value is set to the index of
        // "1", not to the number.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf("1"));
        dialog.findViewById(R.id.tv_confirm_num_picker_dialog).performClick();
        ((TitleBar) detail.findViewById(R.id.title_data_detail_activity)).rightImage.performClick();
        assertTrue(detail.isFinishing());

        CmdInfo saved = CmdInfoService.instance().getCmdInfoById(2);
        // Min and max are stored as the typed strings; -1 for metric decimals means not
        // customised, while imperial holds the 1 chosen.
        assertEquals(Arrays.asList("10", "160", "mph", 1, -1, 1), Arrays.asList(saved.getCustomMin(), saved.getCustomMax(),
                saved.getUnit(), saved.getUnitChoose(), saved.getMetricDecimal(), saved.getImperialDecimal()));
        assertTrue(saved.getCustomizeRange());
        // As the live tab reads it: imperial, the range converted with one decimal.
        assertFalse(CommUtils.isMetric(saved.getUnit()));
        // Worked through: 160 km/h is about 99.42 mph, shown with one decimal as 99.4.
        assertEquals("99.4", CommUtils.getUnit(saved.getUnitChoose(), false, saved.getMetricDecimal(),
                saved.getImperialDecimal()).getValue(Double.parseDouble(saved.getCustomMax())));

        // Opened again it shows what was saved; back to metric without a range.
        detail = Robolectric.buildActivity(DataDetailActivity.class, intent).setup().get();
        assertEquals("10", text(detail, R.id.et_min_data_detail_activity));
        assertTrue(((RadioButton) detail.findViewById(R.id.rb_imperial_data_detail_activity)).isChecked());
        assertEquals("Metric (km/h)", text(detail, R.id.rb_metric_data_detail_activity));
        ((EditText) detail.findViewById(R.id.et_min_data_detail_activity)).setText("");
        ((EditText) detail.findViewById(R.id.et_max_data_detail_activity)).setText("");
        detail.findViewById(R.id.rb_metric_data_detail_activity).performClick();
        ((TitleBar) detail.findViewById(R.id.title_data_detail_activity)).rightImage.performClick();
        saved = CmdInfoService.instance().getCmdInfoById(2);
        // Cleared fields are stored as null rather than empty strings, and customizeRange goes
        // false with them.
        assertEquals(Arrays.asList(null, null, "km/h", 0, false), Arrays.asList(saved.getCustomMin(),
                saved.getCustomMax(), saved.getUnit(), saved.getUnitChoose(), saved.getCustomizeRange()));

        // Engine speed has no imperial unit.
        DataDetailActivity.actStart(settings, 1);
        detail = Robolectric.buildActivity(DataDetailActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertFalse(detail.findViewById(R.id.rb_imperial_data_detail_activity).isEnabled());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The guide over the screen, or null. */
    private static FrameLayout guide(Activity activity) {
        // GuideHelper appends its clickable FrameLayout to the decor view, so only a last child
        // that is a FrameLayout with a click listener counts as the guide.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof FrameLayout && last.hasOnClickListeners() ? (FrameLayout) last : null;
    }

    /** The tip image of the guide's page (the last view; the views before it are the lit copies). */
    private static ImageView tip(FrameLayout guide) {
        return (ImageView) guide.getChildAt(guide.getChildCount() - 1);
    }

    @Test
    public void theGuideShowsOnceWhileTipsAreOn() {
        // tip_active is not preset, so the guide is due; its posted first page runs during open's
        // idle.
        FlApplication.sInstance.setSupportedPids(new String[]{P0100, NONE, NONE, NONE, NONE});
        LiveSettingActivity activity = open();
        FrameLayout guide = guide(activity);
        ImageView tip = tip(guide);
        assertEquals(R.mipmap.guide_live_setting1, shadowOf(tip.getDrawable()).getCreatedFromResId());
        // Below the supported tab, in its middle.
        View supported = activity.findViewById(R.id.rb_supported_live_setting_activity);
        int[] at = new int[2];
        supported.getLocationInWindow(at);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tip.getLayoutParams();
        // A BOTTOM tip sits at the target's bottom edge and one neither LEFT nor RIGHT is centred
        // on it; matching window coordinates directly also shows the guide starts at the window
        // origin and this tip has no offset.
        assertEquals(at[1] + supported.getHeight(), params.topMargin);
        assertEquals(at[0] + supported.getWidth() / 2, params.leftMargin + tip.getDrawable().getIntrinsicWidth() / 2);
        // Two children: the lit copy of the tab and the tip image.
        assertEquals(2, guide.getChildCount());

        guide.performClick();
        assertEquals(R.mipmap.guide_live_setting2, shadowOf(tip(guide).getDrawable()).getCreatedFromResId());
        // This tap is past the last page, so the guide removes itself from the decor view, and
        // tip_active is false by then.
        guide.performClick();
        assertNull(guide.getParent());
        assertFalse((Boolean) PreferencesUtil.get(activity, "tip_active", true));

        // Opened again with tip_active false, no guide is added.
        assertNull(guide(open()));
        // With tips off it does not show, and stays due.
        PreferencesUtil.put(activity, "tip_active", true);
        PreferencesUtil.put(activity, "tips_on", false);
        assertNull(guide(open()));
        assertTrue((Boolean) PreferencesUtil.get(activity, "tip_active", false));
    }
}
