/*
 * Tests the saved-reports screen over one stored scan, one live-data log and one vehicle report,
 * with ids and times 10, 20 and 30. These are written through the report services before the
 * activity starts. The list is expanded and laid out in @Before; click and longPress turn group
 * and child indexes into the list's flat positions. Tests follow rows into the screens they start,
 * share PDFs or a CSV through Screens and read their contents back. They also check that deleting
 * in edit mode changes both the list and storage.
 */
package com.belbelor.faslinkX2;

import static com.belbelor.faslinkX2.R.id.*;
import static com.belbelor.faslinkX2.Screens.expanded;
import static com.belbelor.faslinkX2.Screens.next;
import static com.belbelor.faslinkX2.Screens.pdfText;
import static com.belbelor.faslinkX2.Screens.position;
import static com.belbelor.faslinkX2.Screens.row;
import static com.belbelor.faslinkX2.Screens.share;
import static com.belbelor.faslinkX2.Screens.shared;
import static com.belbelor.faslinkX2.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belbelor.faslinkX2.activity.BulletinsActivity;
import com.belbelor.faslinkX2.activity.RecallsActivity;
import com.belbelor.faslinkX2.activity.SavedReportActivity;
import com.belbelor.faslinkX2.activity.SavedScansActivity;
import com.belbelor.faslinkX2.activity.ShowSavedReportActivity;
import com.belbelor.faslinkX2.activity.VehicleSpecificationsActivity;
import com.belbelor.faslinkX2.model.LiveDataReport;
import com.belbelor.faslinkX2.model.ScanReport;
import com.belbelor.faslinkX2.model.VehicleReport;
import com.belbelor.faslinkX2.utils.db.LiveDataReportService;
import com.belbelor.faslinkX2.utils.db.ScanReportService;
import com.belbelor.faslinkX2.utils.db.VehicleReportService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The saved reports: the three lists, each kind opened or shared, and deleting in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class SavedReportsTest {
    private static final String ACCORD = "1HGCM82633A004352";
    private static final String F150 = "1FTFW1E59JFA00001";

    /**
     * Created fresh for each test in saveOneOfEach.
     */
    private SavedReportActivity mActivity;
    /**
     * Laid out once in saveOneOfEach; tests call expanded again after changes that rebuild or
     * re-show rows.
     */
    private ExpandableListView mList;

    @Before
    public void saveOneOfEach() throws Exception {
        Screens.oneExternalStorage();
        // One confirmed code and an empty pending list, so the opened scan shows "1 Confirmed" and
        // "0 Pending".
        ScanReportService.instance().save(new ScanReport(10, ACCORD, "Accord", "Honda", "2003", 10,
                "[{\"code\":\"P0301\",\"explain\":\"Cylinder 1 Misfire Detected\"}]", "[]"));
        // Two series of two points each. The second value of speed ends in a newline, which the
        // CSV test expects to appear as a space.
        LiveDataReportService.instance().save(new LiveDataReport(20, F150, "F-150", "Ford", "2018", 20,
                "[{\"name\":\"Engine RPM\",\"unit\":\"rpm\",\"points\":[\"800\",\"900\"]},"
                        + "{\"name\":\"Vehicle Speed\",\"unit\":\"km/h\",\"points\":[\"0\",\"10\\n\"]}]"));
        // The fourth constructor value is null; the details screen shows "Honda" in its model
        // field.
        VehicleReportService.instance().save(new VehicleReport(30, ACCORD, "Honda", null, "2003", 30,
                "[{\"label\":\"Engine\",\"value\":\"2.4L I4\"}]",
                "[{\"name\":\"AIR BAGS\",\"data\":[{\"nhtsaCampaignNumber\":\"04V-101\",\"subject\":\"Passenger air bag inflator\"}]}]",
                "[{\"name\":\"ENGINE\",\"data\":[{\"manufacturerCommunicationNumber\":\"A03-048\",\"communicationDate\":\"2003-11-05\"}]}]"));
        // The screen asks for location (granted here, so that no request waits among the started screens).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // setupActivity runs create, start and resume, so the list is filled before it is
        // expanded.
        mActivity = Robolectric.setupActivity(SavedReportActivity.class);
        mList = expanded(mActivity, lv_saved_report_activity);
    }

    @After
    public void forgetRoots() throws Exception {
        Screens.forgetFileRoots();
    }

    private void click(int group, int child) {
        // The row's view, its flat position, and the child index as the id, as a real click on
        // that row would pass them.
        mList.performItemClick(row(mList, group, child), position(mList, group, child), child);
    }

    private boolean longPress(int group, int child) {
        int at = position(mList, group, child);
        // Calls the listener directly with the flat position as both position and id. The result
        // is whether the edit-mode panel became visible.
        mList.getOnItemLongClickListener().onItemLongClick(mList, row(mList, group, child), at, at);
        return mActivity.findViewById(rl_edit_mode_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsScansLiveDataAndVehicleReportsAfterTheSample() {
        assertEquals(Arrays.asList("Saved Scans", "Saved Live Data", "Saved Reports"), Arrays.asList(text(row(mList, 0, -1), tv_name),
                text(row(mList, 1, -1), tv_name), text(row(mList, 2, -1), tv_name)));
        // Group 0 lists the built-in sample first, so the stored Accord scan sits at child 1.
        assertEquals(" Sample Report", text(row(mList, 0, 0), tv_name));
        assertEquals("2003 Honda", text(row(mList, 0, 1), tv_name));
        assertTrue(text(row(mList, 0, 1), tv_value).endsWith("-" + ACCORD));
        assertEquals("2018 Ford", text(row(mList, 1, 0), tv_name));
        assertTrue(text(row(mList, 2, 0), tv_value).endsWith("-" + ACCORD));
        // Checkboxes stay hidden until edit mode starts.
        assertEquals(View.GONE, row(mList, 2, 0).findViewById(cb_checkbox).getVisibility());
    }

    @Test
    public void scanOpensItsCodesAndSharesPdf() throws Exception {
        click(0, 1);
        SavedScansActivity scan = next(mActivity, SavedScansActivity.class);
        assertEquals(ACCORD, text(scan, tv_vin_saved_scans_activity));
        ExpandableListView codes = expanded(scan, lv_saved_scans_activity);
        assertEquals("1 Confirmed Trouble Codes", text(row(codes, 0, -1), tv_name));
        assertEquals("0 Pending Trouble Codes", text(row(codes, 1, -1), tv_name));
        assertEquals("P0301", text(row(codes, 0, 0), tv_code_readcodes));
        assertEquals("Cylinder 1 Misfire Detected", text(row(codes, 0, 0), tv_explain_readcodes));

        String text = pdfText(share(scan, title_saved_scans_activity, "Scan-\\d{8}_\\d{6}\\.pdf"));
        assertTrue(text, text.contains(ACCORD) && text.contains("P0301: Cylinder 1 Misfire Detected"));

        // The sample is opened by its id -1.
        click(0, 0);
        SavedScansActivity sample = next(mActivity, SavedScansActivity.class);
        assertEquals("Sample Report", text(sample, tv_vin_saved_scans_activity));
        // The sample's content is fixed by the screen: it shows 4 pending codes while the stored
        // scan has none.
        assertEquals("4 Pending Trouble Codes", text(row(expanded(sample, lv_saved_scans_activity), 1, -1), tv_name));
        // Run on the stored scan's screen, after its successful share.
        Screens.shareFails(scan, title_saved_scans_activity);
    }

    @Test
    public void vehicleReportOpensItsDetailsAndSharesPdf() throws Exception {
        click(2, 0);
        ShowSavedReportActivity report = next(mActivity, ShowSavedReportActivity.class);
        // The model view shows the third constructor value, "Honda".
        assertEquals(Arrays.asList(ACCORD, "Honda", "2003"), Arrays.asList(text(report, tv_vin_show_saved_report_activity),
                text(report, tv_model_show_saved_report_activity), text(report, tv_year_show_saved_report_activity)));

        report.findViewById(ll_vehicle_specifications_show_saved_report_activity).performClick();
        ListView specs = next(report, VehicleSpecificationsActivity.class).findViewById(lv_vehicle_specifications_activity);
        assertEquals("2.4L I4", text(specs.getAdapter().getView(0, null, specs), tv_value_item_vehicle_specifications));
        report.findViewById(ll_recalls_show_saved_report_activity).performClick();
        ExpandableListView recalls = expanded(next(report, RecallsActivity.class), lv_recalls_activity);
        // Recall rows are headed by their NHTSA campaign number.
        assertEquals("04V-101", text(row(recalls, 0, 0), tv_name));

        String text = pdfText(share(report, title_show_saved_report_activity, "VehicleInfo-\\d{8}_\\d{6}\\.pdf"));
        // Specifications are written as "label: value"; recall and bulletin fields as "key:value".
        assertTrue(text, text.contains("Engine: 2.4L I4") && text.contains("nhtsaCampaignNumber:04V-101")
                && text.contains("communicationDate:2003-11-05"));
        Screens.shareFails(report, title_show_saved_report_activity);
    }

    @Test
    public void vehicleReportWithoutRecallsOrBulletinsSharesPdf() throws Exception {
        // A look-up answer without the lists is saved as "null" for each.
        VehicleReportService.instance().save(new VehicleReport(31, F150, "Ford", null, "2018", 31,
                "[{\"label\":\"Engine\",\"value\":\"5.0L V8\"}]", "null", "null"));
        // Opened by id directly, since this report was saved after the list was built.
        ShowSavedReportActivity.actStart(mActivity, 31);
        ShowSavedReportActivity report = next(mActivity, ShowSavedReportActivity.class);
        String text = pdfText(share(report, title_show_saved_report_activity, "VehicleInfo-\\d{8}_\\d{6}\\.pdf"));
        assertTrue(text, text.contains("Engine: 5.0L V8"));
        report.findViewById(ll_service_bulletins_show_saved_report_activity).performClick();
        BulletinsActivity bulletins = next(report, BulletinsActivity.class);
        // A "null" bulletin list gives a screen with no groups.
        assertEquals(0, expanded(bulletins, lv_recalls_activity).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void liveDataLogSharesAsCsv() throws Exception {
        click(1, 0);
        // Clicking a live-data row shares its CSV directly; the file name carries the VIN.
        File csv = shared(mActivity, "bddatalog-" + F150 + "\\.csv");
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        assertEquals("FasLink X Data Log", lines.get(0));
        assertEquals(Arrays.asList("Time(s),Engine RPM(rpm),Vehicle Speed(km/h)", "0.0,800,0", "0.4,900,10 "),
                lines.subList(2, lines.size()));
    }

    @Test
    public void editModeDeletesTheSelectedReportsFromStorage() {
        // Only a report's row starts edit mode; cancel leaves it with nothing deleted.
        assertEquals(false, longPress(2, -1));
        assertTrue(longPress(1, 0));
        Screens.tap(mActivity, mActivity.findViewById(btn_cancel));
        expanded(mActivity, lv_saved_report_activity);
        assertEquals(View.GONE, mActivity.findViewById(rl_edit_mode_view).getVisibility());

        // Edit mode is restarted on the vehicle report, whose checkbox must now show.
        assertTrue(longPress(2, 0));
        expanded(mActivity, lv_saved_report_activity);
        CheckBox box = row(mList, 2, 0).findViewById(cb_checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        Screens.tap(mActivity, mActivity.findViewById(btn_delete));
        assertEquals(View.GONE, mActivity.findViewById(rl_edit_mode_view).getVisibility());
        // Only the checked vehicle report is deleted; the live-data log stays.
        assertTrue(VehicleReportService.instance().getVehicleReportList().isEmpty());
        assertEquals(1, LiveDataReportService.instance().getLiveDataReportList().size());
        assertEquals(0, mList.getExpandableListAdapter().getChildrenCount(2));

        // Select all takes the rest, the sample too.
        assertTrue(longPress(0, 1));
        ((CheckBox) mActivity.findViewById(cb_select_all)).setChecked(true);
        mActivity.findViewById(btn_delete).performClick();
        assertTrue(ScanReportService.instance().getScanReportList().isEmpty());
        assertTrue(LiveDataReportService.instance().getLiveDataReportList().isEmpty());
        assertEquals(0, mList.getExpandableListAdapter().getChildrenCount(0));
    }
}
