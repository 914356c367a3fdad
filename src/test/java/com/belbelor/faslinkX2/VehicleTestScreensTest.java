/*
 * Drives four vehicle-test screens under Robolectric against a scripted Vehicle. Each test
 * installs an ObdAdapterStandIn for a Vehicle built by chained calls, connects it, stores the
 * protocol type preference and builds the screen. The helpers poll with runUntil until a list
 * reaches an expected row count and the loading dialog has closed, then read the rows back as text
 * and compare them with what the Vehicle's values should display. assertSharesPdf follows the
 * share button's chooser intent to the PDF file and checks its extracted text. A test swaps
 * vehicles with setVehicle and destroys each controller before starting the next screen.
 */
package com.belbelor.faslinkX2;

import static com.belbelor.faslinkX2.host.ObdAdapterStandIn.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.belbelor.faslinkX2.activity.FreezeFrameActivity;
import com.belbelor.faslinkX2.activity.Mode6Activity;
import com.belbelor.faslinkX2.activity.O2SensorActivity;
import com.belbelor.faslinkX2.activity.SmogCheckActivity;
import com.belbelor.faslinkX2.host.ObdAdapterStandIn;
import com.belbelor.faslinkX2.host.Vehicle;
import com.belbelor.faslinkX2.service.BleService;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.view.TitleBar;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Freeze frame, smog check, Mode 6 and O2 sensor test, over BleService and the adapter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTestScreensTest {

    /** FileProvider keeps the first test's external storage folder; each test has its own. */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Taps the title bar's share button and checks the chooser's PDF under faslinkX/. */
    private static void assertSharesPdf(Activity activity, int titleBar, String prefix, String... lines) throws Exception {
        ((TitleBar) activity.findViewById(titleBar)).rightImage.performClick();
        // The lambda below can only assign to an effectively final variable, so the started intent
        // is kept in a one-slot array. getNextStartedActivity also removes the intent it returns,
        // so it is read once and kept.
        Intent[] chooser = new Intent[1];
        // Polls until the share step has started the chooser, since the PDF may still be being
        // written when the click returns.
        runUntil(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, so the type and stream
        // are read from the inner intent.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the URI's last segment is used, taken as the file name inside faslinkX/ under
        // external storage. So the PDF must sit directly in that folder for the reader to find it.
        File pdf = new File(Environment.getExternalStorageDirectory(), "faslinkX/" + uri.getLastPathSegment());
        // The message is the whole URI, so a wrong name shows where the file actually went;
        // "FreezeFrame-" against "FreezeFrame-….pdf" is the expected shape.
        assertTrue(uri.toString(), pdf.getName().startsWith(prefix) && pdf.getName().endsWith(".pdf"));
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder content = new StringBuilder();
        // PdfReader numbers its pages from 1, so the loop runs from 1 through getNumberOfPages
        // inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            // Pages are joined with a newline, so an expected line must fit within a single page's
            // text to be found.
            content.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        // Each expected line is only checked as a substring of the whole text, so order and
        // position in the report are not tested.
        for (String line : lines) {
            assertTrue(line + " in " + content, content.toString().contains(line));
        }
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> screen, int protocolType) {
        // Written before setup() so the value is already stored when the activity is created,
        // started and resumed.
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "extra_protocol_type", protocolType);
        return Robolectric.buildActivity(screen).setup();
    }

    /** What an expandable list shows: each group's title, then its rows' texts joined by " | ". */
    private static List<String> shown(ExpandableListView list) {
        // A new group and child view is made for every row (convertView null), so the texts come
        // straight from the adapter's current data.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            rows.add(((TextView) adapter.getGroupView(g, false, null, list).findViewById(R.id.tv_name)).getText().toString());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                StringBuilder sb = new StringBuilder();
                // The fields are read in the order name, min, value, max, unit; the texts already
                // carry their labels, which gives rows such as "05 Rich to lean sensor switch time
                // | Min: 0 | Value: 120 | Max: 100 | Unit: ms".
                for (int id : new int[]{R.id.tv_name, R.id.tv_min, R.id.tv_value, R.id.tv_max, R.id.tv_unit}) {
                    // Every field after the first is preceded by " | ", and an empty unit still
                    // adds its label text.
                    sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
                }
                // Only child rows get this joined form; a group contributes just its name, so a
                // group followed by its two tests counts as three entries.
                rows.add(sb.toString());
            }
        }
        // Entries are in display order, group then its children, which is what the tests' expected
        // lists follow.
        return rows;
    }

    /** The list once the screen has read everything (its loading dialog gone) and shows n rows. */
    private static List<String> awaitShown(ExpandableListView list, int n) {
        // The three conditions together rule out reading a half-filled list: the adapter exists,
        // the exact row count n is reached, and the latest dialog, the loading one, is closed. A
        // wait limit of 30000 is passed to runUntil.
        runUntil(() -> list.getExpandableListAdapter() != null && shown(list).size() == n
                && !ShadowDialog.getLatestDialog().isShowing(), 30000);
        // Read again after the wait, so the caller gets the finished list rather than the copy
        // built inside the poll.
        return shown(list);
    }

    /**
     * First checks an empty vehicle, then a stored frame whose values differ from the live ones,
     * so the rows can only have come from the frame.
     */
    @Test
    public void freezeFrameListsTheStoredValuesAndSharesThem() throws Exception {
        // No frame stored: the toast, and nothing more is asked.
        ObdAdapterStandIn adapter = ObdAdapterStandIn.install(new Vehicle());
        // The adapter connects once here and serves both screens; only the Vehicle behind it is
        // swapped.
        adapter.connect();
        ActivityController<FreezeFrameActivity> empty = start(FreezeFrameActivity.class, 2);
        String noFreeze = empty.get().getString(R.string.no_freeze);
        runUntil(() -> noFreeze.equals(ShadowToast.getTextOfLatestToast()));
        // The screen asked for 0102 but, with no frame stored, never went on to 020400.
        assertTrue(adapter.getReceived().contains("0102"));
        assertTrue(!adapter.getReceived().contains("020400"));
        // Destroyed before the next screen is built, so its requests and toast do not mix with the
        // second one's.
        empty.destroy();

        // A misfire stored the frame while the engine ran at 2400 rpm; it idles now.
        Vehicle vehicle = new Vehicle().protocol(3).mil(true).confirmed("P0301").pid(0x0C, 2400).pid(0x0D, 56)
                .pid(0x05, 92).pid(0x04, 45.1).pid(0x06, -3.1).pidBytes(0x14, 0x5A, 0x85).freezeFrame("P0301")
                .pid(0x0C, 750).pid(0x0D, 0);
        // RPM and speed were set to 2400 and 56 before freezeFrame and then changed to 750 and 0,
        // so showing 2400rpm proves the frame values are used.
        adapter.setVehicle(vehicle);
        ActivityController<FreezeFrameActivity> controller = start(FreezeFrameActivity.class, 1);
        FreezeFrameActivity activity = controller.get();
        ListAdapter rows = ((ListView) activity.findViewById(R.id.lv_freeze_frame_activity)).getAdapter();
        // Waits until the list holds all 104 rows, with a 60000 limit. Index 0 is skipped below,
        // so shown.get(0) is row 1.
        runUntil(() -> rows.getCount() == 104, 60000);

        List<String> shown = new ArrayList<>();
        for (int i = 1; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, null);
            // Each row is flattened to pid, description and value joined by spaces, so an entry
            // reads like "0C Engine RPM 2400rpm".
            shown.add(((TextView) row.findViewById(R.id.tv_pid)).getText() + " " + ((TextView) row.findViewById(R.id.tv_description)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tv_value)).getText());
        }
        assertEquals("02 Trouble Code Triggering Freeze Frame P0301", shown.get(0));
        assertTrue(shown.toString(), shown.contains("0C Engine RPM 2400rpm"));
        assertTrue(shown.contains("0D Vehicle Speed 56km/h"));
        assertTrue(shown.contains("05 Engine Coolant Temperature 92°C"));
        assertTrue(shown.contains("04 Calculated Engine Load 45.1%"));
        assertTrue(shown.contains("06 Short Term Fuel Trim - Bank 1 -3.1%"));
        // Both PID 14 rows come from the bytes 0x5A and 0x85. Under the standard scaling, 0x5A is
        // 90 and 90/200 gives 0.450 V; 0x85 is 133 and (133−128)×100/128 = 3.906 gives 3.9%.
        assertTrue(shown.contains("14 O2 Sensor Voltage Bank 1 Sensor 1 0.450V"));
        assertTrue(shown.contains("14 O2 Sensor Short Term Fuel Trim Bank 1 Sensor 1 3.9%"));
        // The Vehicle was given no value for PID 0A, so that row must read NODATA rather than be
        // left out.
        assertTrue(shown.contains("0A Fuel Pressure NODATA"));
        assertSharesPdf(activity, R.id.title_freeze_frame_activity, "FreezeFrame-", "Freeze Frame Report", "P0301",
                "0C: Engine RPM: 2400rpm", "14: O2 Sensor Voltage Bank 1 Sensor 1: 0.450V");
        // After a successful share, Screens.shareFails is run on the same title bar.
        Screens.shareFails(activity, R.id.title_freeze_frame_activity);
        controller.destroy();
    }

    /** The smog check's header and monitor rows as shown, each row's texts joined by a space. */
    private static List<String> smogShown(SmogCheckActivity activity) {
        // Row 0 of this list is skipped below, and the header is read from the activity's own text
        // views.
        ListAdapter rows = ((ListView) activity.findViewById(R.id.lv_smogcheck_activity)).getAdapter();
        // More than one row plus a closed latest dialog means the readiness results have arrived.
        runUntil(() -> rows.getCount() > 1 && !ShadowDialog.getLatestDialog().isShowing());
        List<String> shown = new ArrayList<>();
        // Each pair is a name view and its state view, in the order result, light, confirmed
        // codes, pending codes.
        for (int[] ids : new int[][]{{R.id.tv_check_name, R.id.tv_check_state}, {R.id.tv_light_name, R.id.tv_light_state},
                {R.id.tv_confirm_code_name, R.id.tv_confirm_code_state}, {R.id.tv_pending_code_name, R.id.tv_pending_code_state}}) {
            // Joined with a space, so the header row reads like "Check engine light is OFF OFF".
            shown.add(((TextView) activity.findViewById(ids[0])).getText() + " " + ((TextView) activity.findViewById(ids[1])).getText());
        }
        for (int i = 1; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, null);
            TextView state = row.findViewById(R.id.tv_state);
            // The state mark is added only when visible, so section headings such as "Continuous
            // Monitors" appear without a prefix and monitors as "√ Misfire".
            shown.add((state.getVisibility() == View.VISIBLE ? state.getText() + " " : "") + ((TextView) row.findViewById(R.id.tv_name)).getText());
        }
        return shown;
    }

    /**
     * Runs one vehicle that passes and one that fails, and only the failing report is shared.
     */
    @Test
    public void smogCheckReadsReadinessAndSharesIt() throws Exception {
        // Light off, no codes, every supported monitor complete (the heated catalyst is not fitted).
        ObdAdapterStandIn adapter = ObdAdapterStandIn.install(new Vehicle());
        adapter.connect();
        ActivityController<SmogCheckActivity> controller = start(SmogCheckActivity.class, 2);
        List<String> shown = smogShown(controller.get());
        // Only the first twelve entries (four header rows, then two sections) are checked exactly.
        // The "— Heated Catalyst" row shows the mark for an unsupported monitor.
        assertEquals(List.of("Readiness check successful Completed", "Check engine light is OFF OFF",
                "0 Confirmed Trouble Codes Completed", "0 Pending Trouble Codes Completed", "Continuous Monitors",
                "√ Misfire", "√ Fuel System", "√ Comprehensive Component", "Non-Continuous Monitors", "√ Catalyst",
                "— Heated Catalyst", "√ Evaporative System"), shown.subList(0, 12));
        controller.destroy();

        // The evaporative system test has not run since the codes were cleared; a code is pending.
        adapter.setVehicle(new Vehicle().pending("P0442").monitors(false, 0x07, 0, 0xE5, 0x04));
        // A fresh screen is needed, since the vehicle is only read when a screen starts.
        controller = start(SmogCheckActivity.class, 2);
        shown = smogShown(controller.get());
        // Entry 0 is the check result and entry 3 the pending-code count, following the header
        // order in smogShown.
        assertEquals("Readiness check failed Completed", shown.get(0));
        assertEquals("1 Pending Trouble Codes Completed", shown.get(3));
        assertTrue(shown.toString(), shown.contains("× Evaporative System"));
        assertSharesPdf(controller.get(), R.id.title_smogcheck_activity, "SmogCheck-", "Smog Check Report",
                "Smog Readiness Check Failed", "Check Engine Light is OFF", "0 Confirmed Trouble Codes", "1 Pending Trouble Codes", "\u00D7 Evaporative System", "\u221A  Catalyst");
        Screens.shareFails(controller.get(), R.id.title_smogcheck_activity);
        controller.destroy();
    }

    /**
     * The same test data is shown three ways: scaled per monitor when asked with type 2, raw per
     * component on ISO 9141-2, and through mode 05 when single tests go unanswered. Then it checks
     * that leaving the screen stops further requests.
     */
    @Test
    public void mode6ListsTheMonitorTestsOnCanAndTheComponentsOtherwise() throws Exception {
        // Oxygen sensor bank 1 sensor 1: threshold 0.450 V within 0.400-0.500, switch time 120 ms
        // above its 100 ms; catalyst bank 1: a signed ratio test.
        Vehicle vehicle = new Vehicle().test(0x01, 0x01, 0x0B, 450, 400, 500).test(0x01, 0x05, 0x10, 120, 0, 100)
                .test(0x21, 0x81, 0x83, 0xFF9C, 0xFE0C, 0);
        // This Vehicle object is reused below with protocol(3), so the second part sees the same
        // tests.
        ObdAdapterStandIn adapter = ObdAdapterStandIn.install(vehicle);
        adapter.connect();
        ActivityController<Mode6Activity> controller = start(Mode6Activity.class, 2);
        // Unit 0x0B shows 450 as 0.450 V, while unit 0x10 keeps 120 ms whole. A failing value is
        // listed as it is, with no mark: 120 is above the max of 100.
        assertEquals(List.of("01 O2 Sensor Monitor Bank 1 - Sensor 1",
                "01 Rich to lean sensor threshold voltage | Min: 0.400 | Value: 0.450 | Max: 0.500 | Unit: V",
                "05 Rich to lean sensor switch time | Min: 0 | Value: 120 | Max: 100 | Unit: ms",
                "21 Catalyst Monitor Bank 1",
                "81 Manufacturer defined test | Min: -5.00 | Value: -1.00 | Max: 0.00 | Unit: "),
                awaitShown(controller.get().findViewById(R.id.lv_mode6_activity), 5));
        assertSharesPdf(controller.get(), R.id.title_mode6_activity, "Mode6-", "Mode 6 Report",
                "01 O2 Sensor Monitor Bank 1 - Sensor 1", "TID: 05 MIN: 0 VAL: 120 MAX: 100 UNIT: ms",
                "21 Catalyst Monitor Bank 1");
        controller.destroy();

        // The same car on ISO 9141-2: the tests by component, one limit each.
        adapter.setVehicle(vehicle.protocol(3));
        // Seven rows here: the threshold and catalyst tests each give a max row and a min row. The
        // switch time's zero minimum gives no row of its own.
        controller = start(Mode6Activity.class, 1);
        assertEquals(List.of("Component 01",
                "01 Rich to lean sensor threshold voltage | Min: -- | Value: 450 | Max: 500 | Unit: ",
                "01 Rich to lean sensor threshold voltage | Min: 400 | Value: 450 | Max: -- | Unit: ",
                "05 Rich to lean sensor switch time | Min: -- | Value: 120 | Max: 100 | Unit: ",
                "Component 21",
                "81 Manufacturer defined test | Min: -- | Value: 65436 | Max: 0 | Unit: ",
                "81 Manufacturer defined test | Min: 65036 | Value: 65436 | Max: -- | Unit: "),
                awaitShown(controller.get().findViewById(R.id.lv_mode6_activity), 7));
        assertSharesPdf(controller.get(), R.id.title_mode6_activity, "Mode6-", "ComponentId 21",
                "TID: 81 MIN: 65036 VAL: 65436 MAX: -- UNIT:");
        controller.destroy();

        // A K-line car that answers no single test: the oxygen sensors' mode 05 tests instead.
        adapter.setVehicle(new Vehicle() {
            @Override
            public synchronized List<int[]> respond(int[] request) {
                // Only two-byte mode 06 requests whose second byte is not a multiple of 0x20 get
                // an empty answer. Support queries such as 0600 or 0620 still reach the Vehicle,
                // so the screen sees tests listed but unanswered.
                return request.length == 2 && request[0] == 0x06 && request[1] % 0x20 != 0 ? List.of() : super.respond(request);
            }
        }.protocol(3).o2Sensors(1).test(0x01, 0x01, 0x0B, 450, 400, 500).test(0x01, 0x05, 0x10, 120, 0, 100));
        // The same tests now come back through mode 05, where 120 with unit 0x10 reads as 0.120 s.
        controller = start(Mode6Activity.class, 1);
        assertEquals(List.of("Bank 1 – Sensor 1",
                "01 Rich to lean sensor threshold voltage | Min: 0.400 | Value: 0.450 | Max: 0.500 | Unit: V",
                "05 Rich to lean sensor switch time | Min: 0.000 | Value: 0.120 | Max: 0.100 | Unit: s"),
                awaitShown(controller.get().findViewById(R.id.lv_mode6_activity), 3));
        assertSharesPdf(controller.get(), R.id.title_mode6_activity, "Mode6-", "Bank 1 – Sensor 1",
                "TID: 05 MIN: 0.000 VAL: 0.120 MAX: 0.100 UNIT: s");
        Screens.shareFails(controller.get(), R.id.title_mode6_activity);
        controller.destroy();

        // Left while the first sensor test waits for its reply: once that times out, the next one
        // is not asked for.
        adapter.mute("050101");
        // The request log is counted first, so the wait below only accepts a 050101 sent by this
        // new screen.
        int before = adapter.getReceived().size();
        controller = start(Mode6Activity.class, 1);
        // lastIndexOf at or beyond before means 050101 was sent after this start, not by an
        // earlier screen.
        runUntil(() -> adapter.getReceived().lastIndexOf("050101") >= before);
        controller.destroy();
        // The count taken right after destroy is the baseline: any request after it would come
        // from the destroyed screen.
        int asked = adapter.getReceived().size();
        // Advances the main looper by BleService.TIMEOUT_MILLIS so the muted request's timeout
        // fires, which is when a next request would otherwise go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BleService.TIMEOUT_MILLIS));
        Screens.pass(1000);
        // An equal count shows that nothing was sent after the screen was left.
        assertEquals(asked, adapter.getReceived().size());
    }

    /**
     * Two sensors are read through mode 05 with type 1, then through mode 06 on CAN with type 2.
     * Each gives a different row set from one vehicle.
     */
    @Test
    public void o2SensorTestListsTheSensorsWithTheirResults() throws Exception {
        // Bank 1 and bank 2 sensor 1; the second one's lean-to-rich switch is too slow.
        Vehicle vehicle = new Vehicle().protocol(4).o2Sensors(1, 5)
                .test(0x01, 0x01, 0x0B, 450, 400, 500).test(0x01, 0x06, 0x10, 80, 0, 100)
                .test(0x05, 0x06, 0x10, 140, 0, 100).test(0x41, 0x81, 0x10, 900, 0, 1000);
        // The Vehicle carries a 0x41 heater test as well, which only the mode 06 listing shows.
        ObdAdapterStandIn adapter = ObdAdapterStandIn.install(vehicle);
        adapter.connect();
        // Mode 05 on the K-line.
        ActivityController<O2SensorActivity> controller = start(O2SensorActivity.class, 1);
        // Five rows: the 0x41 heater test has no place in the mode 05 listing. The switch time
        // values 80 and 140 become seconds, 0.080 and 0.140, against a max of 0.100.
        assertEquals(List.of("Bank 1 – Sensor 1",
                "01 Rich to lean sensor threshold voltage | Min: 0.400 | Value: 0.450 | Max: 0.500 | Unit: V",
                "06 Lean to rich sensor switch time | Min: 0.000 | Value: 0.080 | Max: 0.100 | Unit: s",
                "Bank 2 – Sensor 1",
                "06 Lean to rich sensor switch time | Min: 0.000 | Value: 0.140 | Max: 0.100 | Unit: s"),
                awaitShown(controller.get().findViewById(R.id.lv_o2sensor_activity), 5));
        assertSharesPdf(controller.get(), R.id.title_o2sensor_activity, "O2Sensor-", "O2 Sensor Report", "Bank 2 – Sensor 1",
                "TID: 06 MIN: 0.000 VAL: 0.140 MAX: 0.100 UNIT: s");
        controller.destroy();

        // Mode 06 on CAN: the sensor monitors and the heater monitor.
        adapter.setVehicle(vehicle.protocol(6));
        // protocol(6) changes the shared vehicle object, and type 2 sends this screen through mode
        // 06.
        controller = start(O2SensorActivity.class, 2);
        // In mode 06 the same switch times stay whole milliseconds (80, 140). Groups are named by
        // monitor ID: 01, 05 and the 41 heater.
        assertEquals(List.of("01 O2 Sensor Monitor Bank 1 - Sensor 1",
                "01 Rich to lean sensor threshold voltage | Min: 0.400 | Value: 0.450 | Max: 0.500 | Unit: V",
                "06 Lean to rich sensor switch time | Min: 0 | Value: 80 | Max: 100 | Unit: ms",
                "05 O2 Sensor Monitor Bank 2 - Sensor 1",
                "06 Lean to rich sensor switch time | Min: 0 | Value: 140 | Max: 100 | Unit: ms",
                "41 O2 Sensor Heater Monitor Bank 1 - Sensor 1",
                "81 Manufacturer defined test | Min: 0 | Value: 900 | Max: 1000 | Unit: ms"),
                awaitShown(controller.get().findViewById(R.id.lv_o2sensor_activity), 7));
        assertSharesPdf(controller.get(), R.id.title_o2sensor_activity, "O2Sensor-", "O2 Sensor Report",
                "41 O2 Sensor Heater Monitor Bank 1 - Sensor 1", "TID: 81 MIN: 0 VAL: 900 MAX: 1000 UNIT: ms");
        // Ends with Screens.shareFails after the successful share, as the other screens do.
        Screens.shareFails(controller.get(), R.id.title_o2sensor_activity);
        controller.destroy();
    }
}
