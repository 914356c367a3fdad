package com.belbelor.faslinkX2;

import static com.belbelor.faslinkX2.R.id.*;
import static com.belbelor.faslinkX2.host.ObdAdapterStandIn.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.activity.CaptureActivity;
import com.belbelor.faslinkX2.activity.ReadCodesActivity;
import com.belbelor.faslinkX2.activity.RepairReportActivity;
import com.belbelor.faslinkX2.activity.VinReportActivity;
import com.belbelor.faslinkX2.host.ObdAdapterStandIn;
import com.belbelor.faslinkX2.host.Vehicle;
import com.belbelor.faslinkX2.model.ScanReport;
import com.belbelor.faslinkX2.standin.ApiServer;
import com.belbelor.faslinkX2.standin.CameraStandIn;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.utils.db.ScanReportService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Reading, explaining, clearing, saving and sharing trouble codes, with the adapter and web API stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ReadCodesTest {
    private static final String ACCORD = "1HGCM82633A004352";
    private static final String F150 = "1FTFW1E59JFA00001";
    /**
     * Rows expected once every code of withCodes() has its explanation: each group header,
     * followed by "code explanation" for each of its code rows, in confirmed, pending, permanent
     * order.
     */
    private static final List<String> EXPLAINED = Arrays.asList("2 Confirmed Trouble Codes",
            "P0301 Cylinder 1 Misfire Detected", "P0171 System Too Lean (Bank 1)", "1 Pending Trouble Codes",
            "P0420 Catalyst System Efficiency Below Threshold (Bank 1)", "1 Permanent Trouble Codes",
            "P0301 Cylinder 1 Misfire Detected");

    /**
     * Started anew in startStandIns for every test and stopped in stop.
     */
    private ApiServer mApi;
    /**
     * Assigned in open; readAgain swaps the vehicle on this same adapter instead of installing a
     * new one.
     */
    private ObdAdapterStandIn mAdapter;
    /**
     * Kept so that leavingSavesTheScan can drive pause, stop and destroy itself.
     */
    private ActivityController<ReadCodesActivity> mController;
    private ReadCodesActivity mActivity;
    /** What the list showed each time its data changed. */
    private final List<List<String>> mShown = new ArrayList<>();

    @Before
    public void startStandIns() throws Exception {
        // The server must be running before its url can be stored in the preferences.
        mApi = ApiServer.start();
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "api_base_url", mApi.url());
        Screens.oneExternalStorage();
    }

    @After
    public void stop() throws Exception {
        mApi.stop();
        // Clears FileProvider's cached roots, so that the next test does not reuse roots read from
        // this test's storage.
        Screens.forgetFileRoots();
    }

    /**
     * Two confirmed codes, one pending and one permanent; P0301 is both confirmed and permanent,
     * so after a clear the permanent group still lists it.
     */
    private static Vehicle withCodes() {
        return new Vehicle().mil(true).confirmed("P0301", "P0171").pending("P0420").permanent("P0301");
    }

    /** Connects the vehicle, with the protocol type as MainActivity keeps it, and opens the screen until its first read. */
    private void open(Vehicle vehicle, int protocolType) {
        mAdapter = ObdAdapterStandIn.install(vehicle);
        mAdapter.connect();
        // Stored before setup() so that the first read uses this protocol type.
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "extra_protocol_type", protocolType);
        mController = Robolectric.buildActivity(ReadCodesActivity.class).setup();
        mActivity = mController.get();
        ExpandableListAdapter adapter = ((ExpandableListView) mActivity.findViewById(lv_readcodes_activity)).getExpandableListAdapter();
        // Registered after setup; the first snapshot in mShown is the first change the observer
        // sees, which the first test expects to still show "NA" explanations.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mShown.add(shown(adapter));
            }
        });
        readDone(0);
    }

    /** Waits for the read after the given number of changes, and for the explanations. */
    private void readDone(int changes) {
        // The rows are joined with spaces, so a row such as "P0301 NA" makes the text contain "
        // NA". The size check comes first, so last() never runs on an empty list, and snapshots
        // taken before the action cannot end the wait.
        runUntil(() -> mShown.size() > changes && !String.join(" ", last()).contains(" NA"));
    }

    private List<String> last() {
        return mShown.get(mShown.size() - 1);
    }

    /**
     * Flattens the adapter into strings: a group contributes its header row, then one "code
     * explain" string per child row.
     */
    private List<String> shown(ExpandableListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            rows.add(Screens.text(adapter.getGroupView(g, true, null, null), tv_name));
            // The last row of a group asks to clear the codes.
            for (int c = 0; c < adapter.getChildrenCount(g) - 1; c++) {
                android.view.View row = adapter.getChildView(g, c, false, null, null);
                rows.add(Screens.text(row, tv_code_readcodes) + " " + Screens.text(row, tv_explain_readcodes));
            }
        }
        return rows;
    }

    private void readAgain(Vehicle vehicle, int protocolType) {
        mAdapter.setVehicle(vehicle);
        PreferencesUtil.put(mActivity, "extra_protocol_type", protocolType);
        // Counted before the click, so readDone waits for a snapshot from this read and not an
        // earlier one.
        int changes = mShown.size();
        mActivity.findViewById(tv_scan_readcodes_activity).performClick();
        readDone(changes);
    }

    @Test
    public void readsCodesOnCanAndOtherProtocolsThenExplainsThem() {
        open(withCodes(), 2);
        // The first snapshot comes before any explanation arrives, so every code shows "NA".
        assertEquals(Arrays.asList("2 Confirmed Trouble Codes", "P0301 NA", "P0171 NA", "1 Pending Trouble Codes",
                "P0420 NA", "1 Permanent Trouble Codes", "P0301 NA"), mShown.get(0));
        assertEquals(EXPLAINED, last());
        // Mode 09 PID 02 asks for the VIN, and modes 03, 07 and 0A ask for confirmed, pending and
        // permanent codes.
        assertTrue(mAdapter.getReceived().containsAll(Arrays.asList("0902", "03", "07", "0A")));

        // Protocol 3 with stored type 1 must give the same rows. A vehicle with no codes then
        // gives three zero-count headers and no code rows.
        readAgain(withCodes().protocol(3), 1);
        assertEquals(EXPLAINED, last());
        readAgain(new Vehicle(), 2);
        assertEquals(Arrays.asList("0 Confirmed Trouble Codes", "0 Pending Trouble Codes", "0 Permanent Trouble Codes"), last());
    }

    @Test
    public void clearSendsModeFourAndReadsAgain() {
        open(withCodes(), 2);
        // The row under a group's codes asks as the button does.
        Screens.row(Screens.expanded(mActivity, lv_readcodes_activity), 0, 2).performClick();
        assertEquals(mActivity.getString(R.string.clear_tip), Screens.text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), tv_message_common_dialog));
        // Dismissed without confirming, so this first dialog sends nothing. The count is taken
        // after it, so that only the read after the real clear is awaited.
        ShadowDialog.getLatestDialog().dismiss();
        int changes = mShown.size();
        mActivity.findViewById(tv_clear_readcodes_activity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.clear_tip), Screens.text(dialog.findViewById(android.R.id.content), tv_message_common_dialog));
        dialog.findViewById(tv_confirm_common_dialog).performClick();
        readDone(changes);
        // Mode 04 is the OBD request to clear stored codes.
        assertTrue(mAdapter.getReceived().contains("04"));
        // Permanent codes stay until the vehicle's monitors see the fault gone.
        assertEquals(Arrays.asList("0 Confirmed Trouble Codes", "0 Pending Trouble Codes", "1 Permanent Trouble Codes",
                "P0301 Cylinder 1 Misfire Detected"), last());
    }

    /** Starts the picker that the click asks for, uses it, and hands its result back. */
    private <T extends Activity> void pick(int viewId, int requestCode, Class<T> type, Consumer<T> use) {
        mActivity.findViewById(viewId).performClick();
        // The request code tells the screen which picker answered; the picker is built from the
        // very intent the screen started.
        IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        T picker = Robolectric.buildActivity(type, started.intent).setup().get();
        use.accept(picker);
        // The picker's own result code and intent are handed back to the screen as its
        // onActivityResult input.
        shadowOf(mActivity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void waitForVin(String vin, String make, String year) {
        // Polls until the application's current VIN is the expected one, then checks the make and
        // year resolved for it.
        runUntil(() -> vin.equals(FlApplication.sInstance.getVin().getVin()));
        VinBean bean = FlApplication.sInstance.getVin();
        assertEquals(Arrays.asList(make, year), Arrays.asList(bean.getMake(), bean.getYear()));
    }

    @Test
    public void vinTypedPickedOrScannedSetsTheVehicle() {
        // A saved scan gives the history picker its row 0, the Accord.
        ScanReportService.instance().save(new ScanReport(1, ACCORD, "Accord", "Honda", "2003", 1, "[]", "[]"));
        open(new Vehicle(), 2);
        ((EditText) mActivity.findViewById(et_vin_readcodes_activity)).setText(F150);
        waitForVin(F150, "Ford", "2018");
        assertEquals("F-150", FlApplication.sInstance.getVin().getModel());

        pick(iv_history_readcodes_activity, 1, VinReportActivity.class,
                history -> ((ListView) history.findViewById(lv_vin_report_activity)).performItemClick(null, 0, 0));
        waitForVin(ACCORD, "Honda", "2003");

        CameraStandIn.show(F150);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pick(iv_codescan_readcodes_activity, 2, CaptureActivity.class, capture -> runUntil(capture::isFinishing));
        // The scanned VIN is written into the text field, and the look-up follows as for typed
        // text.
        assertEquals(F150, Screens.text(mActivity, et_vin_readcodes_activity));
        waitForVin(F150, "Ford", "2018");
    }

    @Test
    public void codeRowOpensItsRepairReport() {
        FlApplication.sInstance.setVin(new VinBean(ACCORD, "Accord", "Honda", "2003"));
        open(withCodes(), 2);
        // Group 1, child 0 is the pending P0420 row; its intent carries the code, the current
        // vehicle and type 0.
        Screens.row(Screens.expanded(mActivity, lv_readcodes_activity), 1, 0).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(RepairReportActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("P0420", ACCORD, "Accord", "Honda", "2003", 0), Arrays.asList(intent.getStringExtra("code"),
                intent.getStringExtra("vin"), intent.getStringExtra("model"), intent.getStringExtra("make"),
                intent.getStringExtra("year"), intent.getIntExtra("type", -1)));
    }

    @Test
    public void leavingSavesTheScan() {
        FlApplication.sInstance.setVin(new VinBean(ACCORD, "Accord", "Honda", "2003"));
        open(withCodes(), 2);
        long before = System.currentTimeMillis();
        // The scan is saved as the screen goes away; no save button is pressed.
        mController.pause().stop().destroy();
        List<ScanReport> saved = ScanReportService.instance().getScanReportList();
        assertEquals(1, saved.size());
        ScanReport report = saved.get(0);
        assertEquals(Arrays.asList(ACCORD, "Accord", "Honda", "2003"), Arrays.asList(report.getVin(), report.getModel(), report.getMake(), report.getYear()));
        // The confirmed and pending codes are stored as JSON arrays of code and explanation pairs.
        assertEquals("[{\"code\":\"P0301\",\"explain\":\"Cylinder 1 Misfire Detected\"},"
                + "{\"code\":\"P0171\",\"explain\":\"System Too Lean (Bank 1)\"}]", report.getConfirmCode());
        assertEquals("[{\"code\":\"P0420\",\"explain\":\"Catalyst System Efficiency Below Threshold (Bank 1)\"}]", report.getPendingCode());
        // The report's id is the same value as its save time.
        assertTrue(report.getTime() >= before && report.getTime() == report.getId());
    }

    @Test
    public void shareWritesTheCodesAsPdfOrSaysNoData() throws Exception {
        // With no codes read, share shows a "No data" dialog and starts nothing.
        open(new Vehicle(), 2);
        mActivity.findViewById(iv_share_readcodes_activity).performClick();
        assertEquals("No data", Screens.text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), tv_message_common_dialog));
        assertEquals(null, shadowOf(mActivity).getNextStartedActivity());

        readAgain(withCodes(), 2);
        mActivity.findViewById(iv_share_readcodes_activity).performClick();
        // The PDF name carries an 8-digit date and a 6-digit time.
        String text = Screens.pdfText(Screens.shared(mActivity, "Scan-\\d{8}_\\d{6}\\.pdf"));
        assertTrue(text, text.contains("2 Confirmed Trouble Codes:") && text.contains("1:P0301")
                && text.contains("System Too Lean (Bank 1)") && text.contains("1 Pending Trouble Codes:") && text.contains("1:P0420"));

        // Last, because it replaces external storage with a plain file.
        Screens.shareFails(mActivity, mActivity.findViewById(iv_share_readcodes_activity));
    }
}
