/*
 * Drives the vehicle information screens under Robolectric. A VIN is typed or picked on
 * VehicleInfoActivity and looked up against the ApiServer that starts before each test. The answer
 * fills make and year, is saved as a VehicleReport, and feeds the specifications, recalls and
 * bulletins screens, each of which can share its content as a PDF. The history, barcode, make and
 * year pickers are driven through forResult or the number picker dialog. startApi must run before
 * any lookup because it points the api_base_url preference at the server, and stopApi stops the
 * server and forgets the file roots afterwards.
 */
package com.belbelor.faslinkX2;

import static com.belbelor.faslinkX2.R.id.*;
import static com.belbelor.faslinkX2.Screens.expanded;
import static com.belbelor.faslinkX2.Screens.next;
import static com.belbelor.faslinkX2.Screens.pdfText;
import static com.belbelor.faslinkX2.Screens.row;
import static com.belbelor.faslinkX2.Screens.share;
import static com.belbelor.faslinkX2.Screens.text;
import static com.belbelor.faslinkX2.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.activity.BulletinsActivity;
import com.belbelor.faslinkX2.activity.BulletinsDetailActivity;
import com.belbelor.faslinkX2.activity.CaptureActivity;
import com.belbelor.faslinkX2.activity.RecallsActivity;
import com.belbelor.faslinkX2.activity.RecallsDetailActivity;
import com.belbelor.faslinkX2.activity.VehicleInfoActivity;
import com.belbelor.faslinkX2.activity.VehicleSpecificationsActivity;
import com.belbelor.faslinkX2.activity.VinReport2Activity;
import com.belbelor.faslinkX2.activity.VinReportActivity;
import com.belbelor.faslinkX2.model.ScanReport;
import com.belbelor.faslinkX2.net.response.VinInfoResponse;
import com.belbelor.faslinkX2.model.VehicleReport;
import com.belbelor.faslinkX2.standin.ApiServer;
import com.belbelor.faslinkX2.standin.CameraStandIn;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.utils.db.ScanReportService;
import com.belbelor.faslinkX2.utils.db.VehicleReportService;
import com.belbelor.faslinkX2.view.TitleBar;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Vehicle info by VIN, its specifications, recalls and bulletins, and the VIN pickers, with the web API and camera stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VehicleInfoTest {
    /**
     * The first VIN is the only one looked up against the server. The second appears only as a
     * saved, scanned, barcode or app-held VIN.
     */
    private static final String ACCORD = "1HGCM82633A004352";
    private static final String F150 = "1FTFW1E59JFA00001";

    /**
     * A plain activity used to start the history and recalls screens through their actStart
     * helpers, so their intents can be read back from its shadow.
     */
    private Activity mCaller;
    private ApiServer mApi;

    @Before
    public void startApi() throws Exception {
        mCaller = Robolectric.setupActivity(Activity.class);
        mApi = ApiServer.start();
        // Saves the server's url under api_base_url, so lookups made by the screens go to the
        // server started for this test.
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "api_base_url", mApi.url());
        // Gives the screens one external storage root before any share writes a file. stopApi
        // forgets the roots again.
        Screens.oneExternalStorage();
    }

    @After
    public void stopApi() throws Exception {
        // Stopped after every test, so the next startApi begins with a fresh server.
        mApi.stop();
        Screens.forgetFileRoots();
    }

    /**
     * Types the VIN, clicks the look-up button and waits until the info panel turns visible, which
     * it does once an answer has been shown. A VIN the server rejects never shows the panel, so it
     * must not come through here.
     */
    private static VehicleInfoActivity lookUp(VehicleInfoActivity activity, String vin) throws InterruptedException {
        ((EditText) activity.findViewById(et_vin_vehicle_info_activity)).setText(vin);
        activity.findViewById(btn_vehicle_info_activity).performClick();
        waitFor(() -> activity.findViewById(ll_info_vehicle_info_activity).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * A fresh screen looked up with the first VIN, which is the starting point of most tests.
     */
    private static VehicleInfoActivity lookedUp() throws InterruptedException {
        return lookUp(Robolectric.setupActivity(VehicleInfoActivity.class), ACCORD);
    }

    /** Starts the screen that the click asks for, uses it, and hands its result back. */
    private static <T extends Activity> void forResult(Activity activity, int viewId, int requestCode, Class<T> type, Consumer<T> use) {
        // The click must start an activity for a result. Its intent and request code are then
        // taken from the caller's shadow.
        activity.findViewById(viewId).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The picker is built from that very intent, so it sees whatever extras the caller put in.
        T picker = Robolectric.buildActivity(type, started.intent).setup().get();
        use.accept(picker);
        // Runs the work the picker posted to the main looper before the test checks that it is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent to the caller's onActivityResult, as the
        // platform would after finish.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String noDataDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the message text of the latest dialog from its content view through the common
        // dialog's message id.
        return text(dialog.findViewById(android.R.id.content), tv_message_common_dialog);
    }

    @Test
    public void lookupFillsMakeAndYearAndSavesReport() throws Exception {
        VehicleInfoActivity activity = lookedUp();
        assertEquals("Honda", text(activity, tv_model_vehicle_info_activity));
        assertEquals("2003", text(activity, tv_year_vehicle_info_activity));
        assertEquals(View.GONE, activity.findViewById(btn_vehicle_info_activity).getVisibility());
        List<VehicleReport> saved = VehicleReportService.instance().getVehicleReportList();
        VehicleReport report = saved.get(0);
        assertEquals(Arrays.asList(1, ACCORD, "Honda", "Honda", "2003"), Arrays.asList(saved.size(), report.getVin(), report.getModel(), report.getMake(), report.getYear()));
        assertTrue(report.getInfo().contains("2.4L I4") && report.getRecall().contains("05V-017")
                && report.getBulletin().contains("2004-02-17"));
    }

    @Test
    public void vinFieldRules() throws Exception {
        VehicleInfoActivity activity = Robolectric.setupActivity(VehicleInfoActivity.class);
        activity.findViewById(btn_vehicle_info_activity).performClick();
        // An empty field gives only this toast and no lookup.
        assertEquals("Please choose or enter a VIN", ShadowToast.getTextOfLatestToast());
        // A maker code that the server does not know.
        ((EditText) activity.findViewById(et_vin_vehicle_info_activity)).setText("ZZZCM82633A004352");
        activity.findViewById(btn_vehicle_info_activity).performClick();
        // The failed lookup reports through a toast, the panel stays hidden and no report is
        // saved.
        waitFor(() -> "No data".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(ll_info_vehicle_info_activity).getVisibility());
        assertTrue(VehicleReportService.instance().getVehicleReportList().isEmpty());
        // The vehicle's VIN, once the app knows it, fills the field.
        FlApplication.sInstance.setVin(new VinBean(F150, "F-150", "Ford", "2018"));
        assertEquals(F150, text(Robolectric.setupActivity(VehicleInfoActivity.class), et_vin_vehicle_info_activity));
    }

    @Test
    public void historyIconReturnsVinOfSavedVehicleReport() {
        // Two saved reports, and the history lists the one saved second first, so position 1 is
        // the older report.
        VehicleReportService.instance().save(new VehicleReport(1, ACCORD, "Honda", null, "2003", 1, "[]", "[]", "[]"));
        VehicleReportService.instance().save(new VehicleReport(2, F150, "Ford", null, "2018", 2, "[]", "[]", "[]"));
        VehicleInfoActivity activity = Robolectric.setupActivity(VehicleInfoActivity.class);
        // Request code 1 belongs to the history picker.
        forResult(activity, iv_history_vehicle_info_activity, 1, VinReport2Activity.class, history -> {
            ListView list = history.findViewById(lv_vin_report_activity);
            assertEquals(Arrays.asList(F150, ACCORD), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
            // Clicking position 1 returns that report's VIN to the caller, which writes it into
            // the field.
            list.performItemClick(null, 1, 1);
        });
        assertEquals(ACCORD, text(activity, et_vin_vehicle_info_activity));
    }

    @Test
    public void vinReportListsEachScannedVinOnceNewestFirst() {
        // Four scans: the one whose VIN is the text null is left out, and the repeated VIN shows
        // once. Its newest scan is index 3, newer than the other VIN's index 2, so it comes first
        // and the list has two rows.
        String[] vins = {ACCORD, "null", F150, ACCORD};
        for (int i = 0; i < vins.length; i++) {
            ScanReportService.instance().save(new ScanReport(i, vins[i], "null", "null", "null", i, "[]", "[]"));
        }
        // Started from mCaller, so the request and its intent can be read back from that shadow.
        VinReportActivity.actStart(mCaller, 1);
        IntentForResult started = shadowOf(mCaller).getNextStartedActivityForResult();
        VinReportActivity history = Robolectric.buildActivity(VinReportActivity.class, started.intent).setup().get();
        ListView list = history.findViewById(lv_vin_report_activity);
        assertEquals(2, list.getCount());
        assertEquals(Arrays.asList(ACCORD, F150), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        list.performItemClick(null, 1, 1);
        // Clicking a row finishes the screen with RESULT_OK and the VIN under the extra vin.
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        assertEquals(F150, shadowOf(history).getResultIntent().getStringExtra("vin"));
    }

    @Test
    public void scanIconReadsVinFromCameraBarcode() {
        // The barcode the capture screen will decode.
        CameraStandIn.show(F150);
        // With the camera permission already granted, the click opens CaptureActivity under
        // request code 2 without asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        VehicleInfoActivity activity = Robolectric.setupActivity(VehicleInfoActivity.class);
        // There is nothing to do inside, because the capture screen finishes on its own once it
        // has read the barcode, as forResult's isFinishing check confirms.
        forResult(activity, iv_codescan_vehicle_info_activity, 2, CaptureActivity.class, capture -> { });
        assertEquals(F150, text(activity, et_vin_vehicle_info_activity));
    }

    /**
     * Opens a field's number picker dialog, selects the displayed value by its index, confirms,
     * and expects the field to show that value.
     */
    private static void pick(Activity activity, int viewId, String value) {
        activity.findViewById(viewId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(np_num_picker_dialog);
        // The value must be one of the displayed choices, because a value missing from them has
        // index -1.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
        dialog.findViewById(tv_confirm_num_picker_dialog).performClick();
        assertEquals(value, text(activity, viewId));
    }

    @Test
    public void modelAndYearPickersSetTheirFields() {
        VehicleInfoActivity activity = Robolectric.setupActivity(VehicleInfoActivity.class);
        pick(activity, tv_model_vehicle_info_activity, "Ford");
        pick(activity, tv_year_vehicle_info_activity, "2010");
    }

    @Test
    public void shareWritesVehicleInfoPdfAfterLookup() throws Exception {
        VehicleInfoActivity activity = Robolectric.setupActivity(VehicleInfoActivity.class);
        ((TitleBar) activity.findViewById(title_vehicle_info_activity)).rightImage.performClick();
        // Before a lookup there is nothing to share, so a No data dialog appears and no activity
        // is started.
        assertEquals("No data", noDataDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The share after the lookup writes a PDF whose name has an eight-digit and a six-digit
        // group. Its text must hold the engine, a recall campaign number and a bulletin number.
        String text = pdfText(share(lookUp(activity, ACCORD), title_vehicle_info_activity, "VehicleInfo-\\d{8}_\\d{6}\\.pdf"));
        assertTrue(text, text.contains("Engine: 2.4L I4") && text.contains("nhtsaCampaignNumber:04V-101")
                && text.contains("manufacturerCommunicationNumber:A04-012"));
        // The same share icon is then driven through Screens.shareFails as well.
        Screens.shareFails(activity, title_vehicle_info_activity);
    }

    @Test
    public void answerWithoutRecallsOrBulletinsSharesItsConfiguration() throws Exception {
        VehicleInfoActivity activity = lookedUp();
        // mResult is private, so reflection swaps in an answer that has only vininfo and no recall
        // or bulletin parts.
        Field result = VehicleInfoActivity.class.getDeclaredField("mResult");
        result.setAccessible(true);
        result.set(activity, new Gson().fromJson("{\"vininfo\":[{\"label\":\"Engine\",\"value\":\"2.4L I4\"}]}", VinInfoResponse.class));
        String text = pdfText(share(activity, title_vehicle_info_activity, "VehicleInfo-\\d{8}_\\d{6}\\.pdf"));
        // The PDF still holds the configuration but leaves the recall fields out.
        assertTrue(text, text.contains("Engine: 2.4L I4") && !text.contains("nhtsaCampaignNumber"));
    }

    @Test
    public void specificationsListEveryLabelAndValue() throws Exception {
        VehicleInfoActivity activity = lookedUp();
        activity.findViewById(ll_vehicle_specifications_vehicle_info_activity).performClick();
        VehicleSpecificationsActivity specs = next(activity, VehicleSpecificationsActivity.class);
        // The specifications screen gets the looked-up VIN and shows it above the list.
        assertEquals(ACCORD, text(specs, tv_vin_vehicle_specifications_activity));
        ListView list = specs.findViewById(lv_vehicle_specifications_activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built through the adapter directly, so every row is read even if the list
            // never laid it out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, tv_label_item_vehicle_specifications) + "=" + text(row, tv_value_item_vehicle_specifications));
        }
        // Eleven label and value rows, in exactly this order.
        assertEquals(Arrays.asList("VIN=" + ACCORD, "Make=Honda", "Model=Accord", "Model Year=2003", "Engine=2.4L I4",
                "Body Style=Sedan", "Drive Type=FWD", "Fuel Type=Gasoline", "Plant Code=A", "Serial Number=004352",
                "Check Digit=Valid"), rows);
    }

    @Test
    public void recallsListOpensCampaignAndBothShareAsPdf() throws Exception {
        VehicleInfoActivity activity = lookedUp();
        activity.findViewById(ll_recalls_vehicle_info_activity).performClick();
        RecallsActivity recalls = next(activity, RecallsActivity.class);
        // row with -1 as the child reads a group's own row, as the group names checked here show.
        ExpandableListView list = expanded(recalls, lv_recalls_activity);
        assertEquals("AIR BAGS", text(row(list, 0, -1), tv_name));
        assertEquals("POWER TRAIN", text(row(list, 1, -1), tv_name));
        // The second campaign of the second group.
        View campaign = row(list, 1, 1);
        assertEquals("05V-017", text(campaign, tv_name));
        assertEquals("Ignition interlock", text(campaign, tv_value));

        // Opening a campaign shows its number in the title and its fields below.
        campaign.performClick();
        RecallsDetailActivity detail = next(recalls, RecallsDetailActivity.class);
        assertEquals("05V-017", ((TitleBar) detail.findViewById(title_recalls_detail_activity)).titleText.getText().toString());
        assertEquals("Subject: Ignition interlock", text(detail, tv_subject_recalls_detail_activity));
        assertEquals("2005-01-20", text(detail, tv_date_recalls_detail_activity));
        assertTrue(text(detail, tv_summary_recalls_detail_activity).startsWith("The key may be removed"));
        assertTrue(text(detail, tv_consequence_recalls_detail_activity).startsWith("The vehicle could roll away"));
        assertTrue(text(detail, tv_correctiveaction_recalls_detail_activity).startsWith("Dealers will replace the ignition"));

        // The single campaign and the whole list each share as a PDF with its own name prefix. The
        // list PDF holds the VIN and every campaign, not only the one opened.
        String one = pdfText(share(detail, title_recalls_detail_activity, "RecallsDetail-\\d{8}_\\d{6}\\.pdf"));
        assertTrue(one, one.contains("Dealers will replace the ignition interlock lever."));
        String all = pdfText(share(recalls, title_recalls_activity, "Recalls-\\d{8}_\\d{6}\\.pdf"));
        assertTrue(all, all.contains("VIN: " + ACCORD) && all.contains("04V-101") && all.contains("Automatic transmission second gear"));
        // Both screens also go through the failing share path.
        Screens.shareFails(detail, title_recalls_detail_activity);
        Screens.shareFails(recalls, title_recalls_activity);
    }

    @Test
    public void noRecallsGiveNoData() {
        // With an empty recall list, the share icon finds no data and opens nothing.
        RecallsActivity.actStart(mCaller, new ArrayList<>(), F150);
        RecallsActivity recalls = next(mCaller, RecallsActivity.class);
        ((TitleBar) recalls.findViewById(title_recalls_activity)).rightImage.performClick();
        assertEquals("No data", noDataDialog());
        assertNull(shadowOf(recalls).getNextStartedActivity());
    }

    @Test
    public void bulletinsListOpensBulletinAndBothShareAsPdf() throws Exception {
        VehicleInfoActivity activity = lookedUp();
        activity.findViewById(ll_service_bulletins_vehicle_info_activity).performClick();
        BulletinsActivity bulletins = next(activity, BulletinsActivity.class);
        // The bulletins screen reuses the recalls layout, so its title and list ids carry the
        // recalls names.
        assertEquals("Service Bulletins", ((TitleBar) bulletins.findViewById(title_recalls_activity)).titleText.getText().toString());
        ExpandableListView list = expanded(bulletins, lv_recalls_activity);
        assertEquals("ENGINE", text(row(list, 0, -1), tv_name));
        assertEquals("ELECTRICAL SYSTEM", text(row(list, 1, -1), tv_name));
        // The first bulletin of the second group.
        View bulletin = row(list, 1, 0);
        assertEquals("A04-012", text(bulletin, tv_name));
        assertEquals("Battery drains overnight", text(bulletin, tv_value));

        bulletin.performClick();
        BulletinsDetailActivity detail = next(bulletins, BulletinsDetailActivity.class);
        assertEquals("A04-012", text(detail, tv_num_bulletins_detail_activity));
        assertEquals("2004-02-17", text(detail, tv_date_bulletins_detail_activity));
        assertTrue(text(detail, tv_summary_bulletins_detail_activity).startsWith("Update the body control unit"));
        assertEquals("Battery drains overnight", text(detail, tv_component_bulletins_detail_activity));

        // As with recalls, the detail and the list share as separate PDFs, and the list PDF also
        // holds bulletins other than the one opened.
        String one = pdfText(share(detail, title_bulletins_detail_activity, "ServiceBulletinsDetail-\\d{8}_\\d{6}\\.pdf"));
        assertTrue(one, one.contains("Date: 2004-02-17"));
        String all = pdfText(share(bulletins, title_recalls_activity, "ServiceBulletins-\\d{8}_\\d{6}\\.pdf"));
        assertTrue(all, all.contains("A03-048") && all.contains("Battery drains overnight"));
        // Both bulletin screens also go through the failing share path.
        Screens.shareFails(detail, title_bulletins_detail_activity);
        Screens.shareFails(bulletins, title_recalls_activity);
    }
}
