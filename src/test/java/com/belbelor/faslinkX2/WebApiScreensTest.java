/*
 * Exercises the screens that call the web API and the translation service, each backed by a local
 * server started before every test and stopped after it. The servers' URLs are written into
 * preferences under api_base_url and translate_url before any screen is built. A plain Activity
 * stands as the caller, so screens opened through their actStart helpers are taken from its
 * started intents and built by hand. The helpers read the repair report's expandable list back as
 * text, pick digits through the number-picker dialog and choose a language in the translate
 * dialog. Tests then check what is shown, stored in preferences, sent to the API or written to a
 * shared PDF.
 */
package com.belbelor.faslinkX2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.belbelor.faslinkX2.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.activity.DtcLookupActivity;
import com.belbelor.faslinkX2.activity.FeedbackActivity;
import com.belbelor.faslinkX2.activity.OrderActivity;
import com.belbelor.faslinkX2.activity.RepairReportActivity;
import com.belbelor.faslinkX2.activity.TextActivity;
import com.belbelor.faslinkX2.activity.WebViewActivity;
import com.belbelor.faslinkX2.standin.ApiServer;
import com.belbelor.faslinkX2.standin.TranslateServer;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.view.TitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Repair report, DTC lookup, feedback, order and text viewer, against the web API and translation stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WebApiScreensTest {
    /**
     * Passed as the vehicle's VIN to every repair report, and checked on screen when the VIN row
     * is visible.
     */
    private static final String VIN = "1HGCM82633A004352";
    /**
     * The full P0301 listing as shown() returns it: each group title followed by its rows. The
     * cause count title matches the five rows after it.
     */
    private static final List<String> P0301 = Arrays.asList("Code Definition", "Cylinder 1 Misfire Detected",
            "5 Possible Causes", "Faulty spark plug", "Faulty ignition coil", "Clogged fuel injector", "Vacuum leak",
            "Low compression");

    private Application mApp;
    /** The screen that starts the one under test, as the app's screens do. */
    private Activity mCaller;
    /**
     * Holds the server the screens call, and also records what they send, such as the feedback
     * forms.
     */
    private ApiServer mApi;
    private TranslateServer mTranslate;

    @Before
    public void startStandIns() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // A plain activity is enough: it only records the intents that actStart gives it.
        mCaller = Robolectric.setupActivity(Activity.class);
        mApi = ApiServer.start();
        mTranslate = TranslateServer.start();
        // Stored before any screen starts, so every request goes to the local servers.
        PreferencesUtil.put(mApp, "api_base_url", mApi.url());
        PreferencesUtil.put(mApp, "translate_url", mTranslate.url());
    }

    @After
    public void stopStandIns() {
        // Both servers stop after every test, since each test starts its own pair.
        mApi.stop();
        mTranslate.stop();
    }

    /**
     * Robolectric only records the intent a screen starts. Here it is taken from the caller and
     * checked for the expected class, then built into a running activity.
     */
    private <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(mCaller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Every report uses the same Accord details and VIN, and varies only the code and type.
     */
    private RepairReportActivity report(String code, int type) throws InterruptedException {
        RepairReportActivity.actStart(mCaller, VIN, "Accord", "Honda", "2003", code, type);
        RepairReportActivity activity = startNext(RepairReportActivity.class);
        ExpandableListView list = activity.findViewById(R.id.elv_cause_repair_report_activity);
        // Two groups, definition and causes, mean the API answer has been bound to the list.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        return activity;
    }

    /** The group titles, each followed by its rows, as the list shows them. */
    private static List<String> shown(Activity activity) {
        ExpandableListView list = activity.findViewById(R.id.elv_cause_repair_report_activity);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> texts = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Group views are asked for expanded and built fresh, so the number text reflects the
            // current data.
            View group = adapter.getGroupView(g, true, null, list);
            texts.add(((TextView) group.findViewById(R.id.tv_num_repair_report_activity)).getText().toString());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Each child view is itself a TextView, so no lookup inside it is needed.
                texts.add(((TextView) adapter.getChildView(g, c, false, null, list)).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Works on whichever dialog opened last, so the translate dialog must already be open.
     */
    private static void chooseLanguage(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView languages = dialog.findViewById(R.id.lv_translate_dialog);
        for (int i = 0; i < languages.getCount(); i++) {
            // Every item whose text equals the name is clicked. Confirm is then pressed even if
            // none matched.
            if (name.equals(languages.getItemAtPosition(i))) languages.performItemClick(null, i, i);
        }
        dialog.findViewById(R.id.tv_confirm_translate_dialog).performClick();
    }

    @Test
    public void repairReportShowsDefinitionAndCauses() throws Exception {
        RepairReportActivity activity = report("P0301", 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_vin_repair_report_activity).getVisibility());
        assertEquals(VIN, ((TextView) activity.findViewById(R.id.tv_vin_repair_report_activity)).getText().toString());
        assertEquals("P0301", ((TextView) activity.findViewById(R.id.tv_code_repair_report_activity)).getText().toString());
        assertEquals(P0301, shown(activity));
    }

    /**
     * Checks the causes for a second code, then switches the app's vehicle to show that the causes
     * follow the car.
     */
    @Test
    public void causesSplitOneRowPerLineAndFollowTheCar() throws Exception {
        assertEquals(Arrays.asList("Code Definition", "Catalyst System Efficiency Below Threshold (Bank 1)",
                "3 Possible Causes", "Worn catalytic converter", "Faulty oxygen sensor", "Exhaust leak"),
                shown(report("P0420", 0)));
        // The vehicle's model goes with the code, and the server answers that car's causes.
        FlApplication.sInstance.setVin(new VinBean("1FTFW1E59JFA00001", "F-150", "Ford", "2018"));
        List<String> f150 = shown(report("P0171", 0));
        assertEquals("5 Possible Causes", f150.get(2));
        assertEquals("Cracked intake manifold gasket", f150.get(3));
    }

    @Test
    public void repairReportTranslatesAndSharesPdf() throws Exception {
        RepairReportActivity activity = report("P0301", 0);
        Screens.tap(activity, activity.findViewById(R.id.iv_translate_repair_report_activity));
        chooseLanguage("Deutsch");
        // Definition and causes are translated in two requests.
        waitFor(() -> shown(activity).get(1).startsWith("Zylinder") && shown(activity).get(3).startsWith("Defekte"));
        assertEquals(Arrays.asList("Code Definition", "Zylinder 1 Fehlzündung Erkannt", "5 Possible Causes",
                "Defekte Zündkerze", "Defekte Zündspule", "Verstopfte Einspritzdüse", "Vakuumleck",
                "Niedrige Kompression"), shown(activity));
        // The shared report says what the screen shows.
        String pdf = Screens.pdfText(Screens.share(activity, R.id.title_repair_report_activity, "Repair-\\d{8}_\\d{6}\\.pdf"));
        assertTrue(pdf, pdf.contains("Zylinder 1 Fehlzündung Erkannt") && pdf.contains("Defekte Zündkerze"));
        Screens.shareFails(activity, R.id.title_repair_report_activity);
    }

    /**
     * A code with no definition or causes must still leave the wait closed after translating.
     */
    @Test
    public void translateWithoutCausesClosesTheWait() throws Exception {
        RepairReportActivity.actStart(mCaller, VIN, "Accord", "Honda", "2003", "P3999", 0);
        RepairReportActivity activity = startNext(RepairReportActivity.class);
        // Waits for the loading dialog to close before opening the translate dialog, so the later
        // check sees the state after translating.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Screens.tap(activity, activity.findViewById(R.id.iv_translate_repair_report_activity));
        chooseLanguage("Deutsch");
        // Checked right after confirming: with nothing to translate, no waiting dialog stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, shown(activity).size());
    }

    /**
     * Opens the picker by clicking the code field, selects the displayed value by its index and
     * confirms. A value not among the displayed ones gives index −1.
     */
    private static void pick(Activity activity, int viewId, String value) {
        activity.findViewById(viewId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.np_num_picker_dialog);
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
        dialog.findViewById(R.id.tv_confirm_num_picker_dialog).performClick();
    }

    @Test
    public void dtcLookupOpensReportAndKeepsHistory() throws Exception {
        // Five pickers build the code one character at a time, here P, 0, 1, 7, 1 giving P0171.
        DtcLookupActivity activity = Robolectric.setupActivity(DtcLookupActivity.class);
        pick(activity, R.id.tv_code1_dtc_lookup_activity, "P");
        pick(activity, R.id.tv_code2_dtc_lookup_activity, "0");
        pick(activity, R.id.tv_code3_dtc_lookup_activity, "1");
        pick(activity, R.id.tv_code4_dtc_lookup_activity, "7");
        pick(activity, R.id.tv_code5_dtc_lookup_activity, "1");
        activity.findViewById(R.id.btn_dtc_lookup_activity).performClick();

        GridView grid = activity.findViewById(R.id.gv_dtc_lookup_activity);
        // The looked-up code goes to the front of the history grid.
        assertEquals("P0171", grid.getAdapter().getItem(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        RepairReportActivity report = Robolectric.buildActivity(RepairReportActivity.class, intent).setup().get();
        ExpandableListView list = report.findViewById(R.id.elv_cause_repair_report_activity);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        // Opened from a lookup, the report has no VIN, so its VIN row is hidden.
        assertEquals(View.GONE, report.findViewById(R.id.fl_vin_repair_report_activity).getVisibility());
        assertEquals(Arrays.asList("Code Definition", "System Too Lean (Bank 1)", "4 Possible Causes"),
                shown(report).subList(0, 3));
    }

    @Test
    public void lookupHistoryKeepsNewestFirstAndAtMostFifteen() {
        // With no picks, the fields keep their starting values, so each lookup is P0000.
        DtcLookupActivity fresh = Robolectric.setupActivity(DtcLookupActivity.class);
        fresh.findViewById(R.id.btn_dtc_lookup_activity).performClick();
        fresh.findViewById(R.id.btn_dtc_lookup_activity).performClick();
        // Repeats are kept, newest first.
        assertEquals("P0000-P0000", PreferencesUtil.get(mApp, "lookup_history", ""));

        List<String> old = new ArrayList<>();
        // Fills the stored history to fifteen entries, P0001 through P0015, joined by hyphens.
        for (int i = 1; i <= 15; i++) old.add(String.format("P%04d", i));
        PreferencesUtil.put(mApp, "lookup_history", String.join("-", old));
        DtcLookupActivity activity = Robolectric.setupActivity(DtcLookupActivity.class);
        GridView grid = activity.findViewById(R.id.gv_dtc_lookup_activity);
        assertEquals(15, grid.getAdapter().getCount());
        // Only the first character changes, so the code looked up is U0000.
        pick(activity, R.id.tv_code1_dtc_lookup_activity, "U");
        activity.findViewById(R.id.btn_dtc_lookup_activity).performClick();
        // Newest first, fifteen at most: U0000 goes in front and P0015, the oldest, is dropped.
        List<String> kept = new ArrayList<>(old.subList(0, 14));
        kept.add(0, "U0000");
        assertEquals(String.join("-", kept), PreferencesUtil.get(mApp, "lookup_history", ""));
        // The grid reflects the trimmed history right away, still fifteen items with U0000 first.
        assertEquals(15, grid.getAdapter().getCount());
        assertEquals("U0000", grid.getAdapter().getItem(0));
    }

    @Test
    public void feedbackNeedsTextAndContactThenIsSent() throws Exception {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        EditText content = activity.findViewById(R.id.et_content_feedback_activity);
        EditText contact = activity.findViewById(R.id.et_contact_feedback_activity);
        View submit = activity.findViewById(R.id.btn_feedback_activity);
        // An empty form is refused on content first, then on contact: each toast names the first
        // missing field.
        submit.performClick();
        assertEquals("Please provide feedback", ShadowToast.getTextOfLatestToast());
        content.setText("The report lacks a date");
        submit.performClick();
        assertEquals("Please enter your contact information", ShadowToast.getTextOfLatestToast());
        contact.setText("driver@mail.example");
        // The third type tile sets the form's type, which the server receives as "3".
        activity.findViewById(R.id.fl_type3_feedback_activity).performClick();
        submit.performClick();
        waitFor(() -> "Submit successful".equals(ShadowToast.getTextOfLatestToast()));

        // The first form the server received, as field names mapped to values.
        Map<String, String> sent = mApi.feedback().get(0);
        assertEquals("3", sent.get("type"));
        assertEquals("The report lacks a date", sent.get("description"));
        assertEquals("driver@mail.example", sent.get("contact"));
        assertEquals("android", sent.get("platform"));
        assertEquals("1.0", sent.get("version"));
        // After a successful send the content field is emptied.
        assertEquals("", content.getText().toString());
    }

    @Test
    public void orderShowsPriceAndBuyOpensLink() throws Exception {
        OrderActivity activity = Robolectric.setupActivity(OrderActivity.class);
        TextView price = activity.findViewById(R.id.tv_price_order_activity);
        // The price arrives from the API, so the test waits until the text is no longer empty.
        waitFor(() -> price.getText().length() > 0);
        assertEquals("$24.99USD", price.getText().toString());
        assertEquals("Order FasLink X", ((TitleBar) activity.findViewById(R.id.title_order_activity)).titleText.getText().toString());
        activity.findViewById(R.id.tv_buy_order_activity).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The link is the API's base URL with the shop path added directly. So the base URL has to
        // end with a slash for this to match.
        assertEquals(mApi.url() + "shop/faslinkx2-adapter", intent.getStringExtra("url"));
    }

    @Test
    public void textViewerShowsAndTranslates() throws Exception {
        // Opens the text viewer from the caller with a title and body, then translates the body.
        TextActivity.actStart(mCaller, "Title", "Some text", 1);
        TextActivity activity = startNext(TextActivity.class);
        TitleBar bar = activity.findViewById(R.id.titlebar_text_activity);
        TextView content = activity.findViewById(R.id.tv_content_text_Activity);
        assertEquals("Title", bar.titleText.getText().toString());
        assertEquals("Some text", content.getText().toString());
        // The title bar's right image opens the translate dialog here.
        bar.rightImage.performClick();
        chooseLanguage("Français");
        // Waits for the body to change before checking the exact French text.
        waitFor(() -> !"Some text".equals(content.getText().toString()));
        assertEquals("Un peu de texte", content.getText().toString());
    }
}
