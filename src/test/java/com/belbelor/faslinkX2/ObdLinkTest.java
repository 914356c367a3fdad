package com.belbelor.faslinkX2;

import static com.belbelor.faslinkX2.host.ObdAdapterStandIn.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.belbelor.faslinkX2.activity.BatteryActivity;
import com.belbelor.faslinkX2.activity.MilStatusActivity;
import com.belbelor.faslinkX2.activity.UpGradeActivity;
import com.belbelor.faslinkX2.command.common.ObdCommand;
import com.belbelor.faslinkX2.host.ObdAdapterStandIn;
import com.belbelor.faslinkX2.host.Vehicle;
import com.belbelor.faslinkX2.service.BleService;
import com.belbelor.faslinkX2.service.ObdCommandJob;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.view.TitleBar;
import com.github.mikephil.charting.charts.LineChart;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** MIL status, battery test and the adapter "upgrade", over BleService and the adapter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ObdLinkTest {

    /** FileProvider keeps the first test's external storage folder; each test has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Screens.forgetFileRoots();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the title bar's share button and checks the chooser's PDF under faslinkX/. */
    private static void assertSharesPdf(Activity activity, int titleBar, String prefix, String... lines) throws Exception {
        ((TitleBar) activity.findViewById(titleBar)).rightImage.performClick();
        // A one-element array lets the lambda store the intent it finds, since a captured local
        // must be effectively final.
        Intent[] chooser = new Intent[1];
        // The chooser may start after the click returns, so this polls until it does.
        runUntil(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the real `ACTION_SEND` intent in its `EXTRA_INTENT` extra.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.belbelor.faslinkX2.fileprovider", uri.getAuthority());
        // The URI's last segment is the file name, which the test resolves in the `faslinkX`
        // folder of external storage.
        File pdf = new File(Environment.getExternalStorageDirectory(), "faslinkX/" + uri.getLastPathSegment());
        assertTrue(uri.toString(), pdf.getName().startsWith(prefix) && pdf.getName().endsWith(".pdf"));
        // Only page 1 is read; every expected line must appear in it.
        String content = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        for (String line : lines) {
            assertTrue(line + " in " + content, content.contains(line));
        }
    }

    @Test
    public void milStatusShowsTheVehicleCountersAndSharesThem() throws Exception {
        // These are standard PIDs: 0x4D is 90 minutes with the MIL on ("01:30:00"), 0x21 is 120 km
        // with the MIL on (120 × 0.621371 ≈ 74.6 mi), 0x4E is 3000 minutes since codes were
        // cleared ("50:00:00"), 0x31 is 1500 km since clearing (≈ 932.1 mi), and 0x1F is 930 s of
        // runtime ("00:15:30").
        ObdAdapterStandIn.install(new Vehicle().mil(true).confirmed("P0301")
                .pid(0x4D, 90).pid(0x21, 120).pid(0x4E, 3000).pid(0x31, 1500).pid(0x1F, 930)).connect();
        ActivityController<MilStatusActivity> controller = Robolectric.buildActivity(MilStatusActivity.class).setup();
        MilStatusActivity activity = controller.get();
        // The test waits until the engine-start field has text before reading any field.
        runUntil(() -> !text(activity, R.id.tv_time_since_engine_start).isEmpty());

        assertEquals(activity.getString(R.string.check_engine_light_is_on), text(activity, R.id.tv_light_state_mil_status_activity));
        assertEquals("01:30:00", text(activity, R.id.tv_time_with_light_on));
        assertEquals("120 km, 74.6 mi", text(activity, R.id.tv_distance_with_light_on));
        assertEquals("50:00:00", text(activity, R.id.tv_time_since_codes_cleared));
        assertEquals("1500 km, 932.1 mi", text(activity, R.id.tv_distance_since_codes_cleared));
        assertEquals("00:15:30", text(activity, R.id.tv_time_since_engine_start));
        assertSharesPdf(activity, R.id.title_mil_status_activity, "MILStatus-",
                "MIL Status Report", "Check Engine Light is on", "01:30:00", "1500 km, 932.1 mi");
        Screens.shareFails(activity, R.id.title_mil_status_activity);
        controller.destroy();
    }

    @Test
    public void milStatusWhenTheCarAnswersNothing() {
        // With a vehicle that answers nothing, every counter shows `NODATA`, and the distance
        // fields join two `NODATA` values, one for km and one for mi.
        ObdAdapterStandIn.install(new Vehicle().responding(false)).connect();
        ActivityController<MilStatusActivity> controller = Robolectric.buildActivity(MilStatusActivity.class).setup();
        MilStatusActivity activity = controller.get();
        runUntil(() -> !text(activity, R.id.tv_time_since_engine_start).isEmpty());

        assertEquals(activity.getString(R.string.check_engine_light_is_off), text(activity, R.id.tv_light_state_mil_status_activity));
        assertEquals("NODATA", text(activity, R.id.tv_time_with_light_on));
        assertEquals("NODATA, NODATA", text(activity, R.id.tv_distance_since_codes_cleared));
        assertEquals("NODATA", text(activity, R.id.tv_time_since_engine_start));
        controller.destroy();
    }

    @Test
    public void batteryReadsTheModuleVoltageAndSharesIt() throws Exception {
        // PID 0x42 is the control module voltage, which this vehicle reports as 12.6 V.
        ObdAdapterStandIn adapter = ObdAdapterStandIn.install(new Vehicle().pid(0x42, 12.6));
        adapter.connect();
        ActivityController<BatteryActivity> controller = Robolectric.buildActivity(BatteryActivity.class).setup();
        BatteryActivity activity = controller.get();
        runUntil(() -> !text(activity, R.id.tv_voltage_battery_activity).isEmpty());

        assertEquals("12.6V", text(activity, R.id.tv_voltage_battery_activity));
        assertEquals(activity.getString(R.string.good), text(activity, R.id.tv_state_battery_activity));
        assertEquals(activity.getString(R.string.good_text), text(activity, R.id.tv_consulting_batteru_activity));
        LineChart chart = activity.findViewById(R.id.line_chart_view);
        assertTrue(chart.getData().getDataSetByIndex(0).getEntryCount() > 0);
        // Because 0142 gave a number, the adapter's own `ATRV` reading is never asked for.
        assertTrue(adapter.getReceived().contains("0142"));
        assertFalse(adapter.getReceived().contains("ATRV"));
        assertSharesPdf(activity, R.id.titlebar_battery_activity, "BatteryTest-", "Battery Test Report", "12.6V", "Good");
        Screens.shareFails(activity, R.id.titlebar_battery_activity);
        controller.destroy();
    }

    @Test
    public void batteryFallsBackToTheAdapterVoltageAndGradesIt() {
        // Without PID 0x42, only the adapter-measured battery voltage is available, here 11.8 V.
        Vehicle vehicle = new Vehicle().battery(11.8);
        ObdAdapterStandIn adapter = ObdAdapterStandIn.install(vehicle);
        adapter.connect();
        ActivityController<BatteryActivity> controller = Robolectric.buildActivity(BatteryActivity.class).setup();
        BatteryActivity activity = controller.get();
        runUntil(() -> !text(activity, R.id.tv_voltage_battery_activity).isEmpty());

        assertEquals("11.8V", text(activity, R.id.tv_voltage_battery_activity));
        assertEquals(activity.getString(R.string.good), text(activity, R.id.tv_state_battery_activity));
        List<String> received = adapter.getReceived();
        // `ATRV` is sent only after 0142 went unanswered, so its first index is the later one.
        assertTrue(received.indexOf("ATRV") > received.indexOf("0142"));

        // The poll goes on: a weaker battery is graded normal, then poor.
        vehicle.battery(10.5);
        // Changing the vehicle mid-test shows that the screen keeps reading; 11.8 V grades good,
        // 10.5 V normal and 9.6 V poor.
        runUntil(() -> text(activity, R.id.tv_voltage_battery_activity).equals("10.5V"));
        assertEquals(activity.getString(R.string.normal), text(activity, R.id.tv_state_battery_activity));
        assertEquals(activity.getString(R.string.normal_text), text(activity, R.id.tv_consulting_batteru_activity));
        vehicle.battery(9.6);
        runUntil(() -> text(activity, R.id.tv_voltage_battery_activity).equals("9.6V"));
        assertEquals(activity.getString(R.string.poor), text(activity, R.id.tv_state_battery_activity));
        assertEquals(activity.getString(R.string.poor_text), text(activity, R.id.tv_consulting_batteru_activity));
        controller.destroy();
    }

    @Test
    public void upgradeRenamesTheAdapter() {
        ObdAdapterStandIn adapter = ObdAdapterStandIn.install(new Vehicle()).oneOperationAtATime();
        adapter.connect();
        // MainActivity keeps the server's latest version here, then starts the screen with it.
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "firmware_version", "2.1");
        Activity main = Robolectric.setupActivity(Activity.class);
        // The latest version is passed first, then the current one, as the "V2.1" and "V1.0"
        // checks below confirm.
        UpGradeActivity.actStart(main, "2.1", "1.0");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Left during the count: the polling stops with the screen.
        ActivityController<UpGradeActivity> controller = Robolectric.buildActivity(UpGradeActivity.class, intent).setup();
        controller.get().findViewById(R.id.btn_start_upgrade_activity).performClick();
        // Waiting for 0101 shows the upgrade's polling has started before the screen is destroyed.
        runUntil(() -> adapter.getReceived().contains("0101"));
        controller.destroy();
        int asked = adapter.getReceived().size();
        // After the screen is destroyed, a full second passes with no new command; an unchanged
        // count means the polling stopped.
        Screens.pass(1000);
        assertEquals(asked, adapter.getReceived().size());

        // A second screen built from the same intent starts the upgrade from scratch.
        controller = Robolectric.buildActivity(UpGradeActivity.class, intent).setup();
        UpGradeActivity activity = controller.get();
        assertEquals("V2.1", text(activity, R.id.tv_latest_version_upgrade_activity));
        assertEquals("V1.0", text(activity, R.id.tv_current_version_upgrade_activity));

        activity.findViewById(R.id.btn_start_upgrade_activity).performClick();
        String success = activity.getString(R.string.firmware_update_success);
        // This wait allows up to 45000 ms, since the upgrade count runs much longer than the other
        // waits here.
        runUntil(() -> success.equals(ShadowToast.getTextOfLatestToast()), 45000);
        assertTrue((boolean) PreferencesUtil.get(activity, "is_upgrade", false));
        assertTrue(adapter.getReceived().contains("0101"));
        // The adapter reboots under its new name and drops the link, which closes the screen.
        runUntil(activity::isFinishing);
        // The new adapter name is the app name, then "-V", then the latest version, "2.1".
        assertEquals(activity.getString(R.string.app_name) + "-V2.1", adapter.getName());
        controller.destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void upgradeRingIsCentredInItsView() {
        // The bar is inflated without an activity; `measure(0, 0)` passes UNSPECIFIED both ways,
        // so the bar takes its own preferred size.
        View bar = View.inflate(RuntimeEnvironment.getApplication(), R.layout.activity_upgrade, null)
                .findViewById(R.id.progressbar_upgrade_activity);
        bar.measure(0, 0);
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        // Real pixels are drawn only under the NATIVE graphics mode declared on this test.
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // The ring's disc leaves as much room above it as below it.
        int x = bar.getWidth() / 2, top = 0, bottom = bar.getHeight() - 1;
        while (drawn.getPixel(x, top) == 0) top++;
        while (drawn.getPixel(x, bottom) == 0) bottom--;
        assertTrue(top > 0);
        assertEquals(top, bar.getHeight() - 1 - bottom);
    }

    @Test
    public void theSavedAdapterConnectsAgainAfterTheLinkDropsAndAfterARefusedAttempt() {
        ObdAdapterStandIn adapter = ObdAdapterStandIn.install(new Vehicle());
        // `connect()` hands back the running service, which is used below to start another attempt
        // directly.
        BleService service = adapter.connect();
        // Each connect() returns once the adapter is reset and the protocol chosen.
        adapter.dropLink();
        Screens.pass(300);
        adapter.connect();
        adapter.dropLink();
        Screens.pass(300);
        adapter.refuseConnect(true);
        service.startBTService();
        Screens.pass(300);
        adapter.refuseConnect(false);
        adapter.connect();
        // Each successful connect resets the adapter with one `ATZ`; three succeed (first, after
        // the first drop, after the refused attempt), and the refused attempt adds none.
        assertEquals(3, Collections.frequency(adapter.getReceived(), "ATZ"));
    }

    @Test
    public void aSmallerMtuAfterARejectedOneAndACommandWithoutReplyTimesOutAlone() {
        // The adapter rejects any MTU above 50 and never replies to 010D; PID 0x0C at 1500 rpm
        // encodes as 1500 × 4 = 6000 = 0x1770.
        ObdAdapterStandIn adapter = ObdAdapterStandIn.install(new Vehicle().pid(0x05, 90).pid(0x0C, 1500)).maxMtu(50).mute("010D");
        BleService service = adapter.connect();
        List<String> replies = new ArrayList<>();
        // This ad-hoc command sends three requests as one job; `parse` copies each per-request
        // reply into `replies`.
        service.addJobToQueue(new ObdCommandJob(new ObdCommand(Arrays.asList("0105", "010D", "010C"), "three") {
            @Override
            protected void parse() {
                replies.addAll(mResultList);
            }

            @Override
            public String getFormattedResult() {
                return "";
            }
        }, null));
        runUntil(() -> adapter.getReceived().contains("010D"));
        // Idling for the service's timeout lets the silent 010D request expire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BleService.TIMEOUT_MILLIS));
        runUntil(() -> !replies.isEmpty());
        // Index 0 (the 0105 reply) is skipped; 010D's slot is empty after its timeout, while 010C
        // is still answered, so the timeout hit only the silent request.
        assertEquals(Arrays.asList("", "410C1770"), replies.subList(1, replies.size()));
    }
}
