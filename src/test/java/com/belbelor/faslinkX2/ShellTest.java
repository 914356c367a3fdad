/*
 * Exercises the app's outer screens end to end under Robolectric: the splash and guide, the main
 * screen's tabs and tip overlays, automatic connecting to the adapter installed by
 * ObdAdapterStandIn, the live-data tab, the more tab, the flashlight, and functions opened by a
 * status extra. Before each test an ApiServer is started and its URL stored as api_base_url. After
 * each test, every activity started through start() that is not yet destroyed is torn down, and
 * the server is stopped. Helpers read the last started screen or toast, the showing dialog's text,
 * and the guide overlay's current image. Waits go through idle(), which moves the main looper's
 * clock, or runUntil, which polls a condition.
 */
package com.belbelor.faslinkX2;

import static com.belbelor.faslinkX2.host.ObdAdapterStandIn.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.activity.BatteryActivity;
import com.belbelor.faslinkX2.activity.ConnectActivity;
import com.belbelor.faslinkX2.activity.ContactActivity;
import com.belbelor.faslinkX2.activity.DtcLookupActivity;
import com.belbelor.faslinkX2.activity.FreezeFrameActivity;
import com.belbelor.faslinkX2.activity.GuideActivity;
import com.belbelor.faslinkX2.activity.LiveSettingActivity;
import com.belbelor.faslinkX2.activity.MainActivity;
import com.belbelor.faslinkX2.activity.MaintenanceActivity;
import com.belbelor.faslinkX2.activity.MilStatusActivity;
import com.belbelor.faslinkX2.activity.Mode6Activity;
import com.belbelor.faslinkX2.activity.OrderActivity;
import com.belbelor.faslinkX2.activity.RateActivity;
import com.belbelor.faslinkX2.activity.ReadCodesActivity;
import com.belbelor.faslinkX2.activity.SavedReportActivity;
import com.belbelor.faslinkX2.activity.SettingActivity;
import com.belbelor.faslinkX2.activity.SmogCheckActivity;
import com.belbelor.faslinkX2.activity.SplashActivity;
import com.belbelor.faslinkX2.activity.UpGradeActivity;
import com.belbelor.faslinkX2.activity.VehicleInfoActivity;
import com.belbelor.faslinkX2.adapter.MoreAdapter;
import com.belbelor.faslinkX2.dialog.TextLoadingDialog;
import com.belbelor.faslinkX2.host.ObdAdapterStandIn;
import com.belbelor.faslinkX2.host.Vehicle;
import com.belbelor.faslinkX2.model.LiveDataReport;
import com.belbelor.faslinkX2.service.BleService;
import com.belbelor.faslinkX2.standin.ApiServer;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.utils.UpdateHelper;
import com.belbelor.faslinkX2.utils.db.LiveDataReportService;
import com.belbelor.faslinkX2.view.MyGridView;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The app's shell: splash, guide, the main screen and its tabs, connecting, live data, flashlight, functions by intent. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * The VIN the vehicle reports; the API server resolves it to a Honda Accord of 2003.
     */
    private static final String VIN = "1HGCM82633A004352";
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Every controller started through start(), in start order, so mStarted.remove(0) is the
     * earliest one still held.
     */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();
    private ApiServer mApi;

    @Before
    public void startApi() throws Exception {
        mApi = ApiServer.start();
        // Pointing api_base_url at the local server makes the app's requests in each test reach
        // it.
        PreferencesUtil.put(mApp, "api_base_url", mApi.url());
    }

    /** The screens stay registered with EventBus until destroyed. */
    @After
    public void destroyScreens() {
        // Tests destroy some screens themselves, so only those not yet destroyed are destroyed
        // here.
        for (ActivityController<?> controller : mStarted) {
            if (!controller.get().isDestroyed()) controller.destroy();
        }
        mApi.stop();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready on
        // return.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mStarted.add(controller);
        return controller;
    }

    /** The main screen, its permissions granted. */
    private ActivityController<MainActivity> main() {
        // The permissions are granted before the activity is created, so the main screen starts
        // with them already held.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return start(MainActivity.class, null);
    }

    private static void idle(long millis) {
        // Runs every task due on the main looper while moving its clock forward by millis, so
        // delayed posts fire in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a tab; its fragment shows on the next loop. */
    private static void tab(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen started last, or else the toast shown. */
    private String opened() {
        // The intent is consumed and the toasts are reset, so each call reports only what happened
        // since the last one, and returns null when neither appeared.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        String toast = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return intent != null ? intent.getComponent().getClassName() : toast;
    }

    private String opened(AdapterView<?> grid, int position) {
        // The child view at the position is passed with the position as both index and id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return opened();
    }

    /** The text of the dialog showing, or null. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        // A TextLoadingDialog shows its text in its own view; any other dialog is read as the
        // common dialog's message.
        return ((TextView) dialog.findViewById(dialog instanceof TextLoadingDialog
                ? R.id.tv_text_loading_dialog : R.id.tv_message_common_dialog)).getText().toString();
    }

    private static void confirm() {
        // Clicks the confirm button of the latest dialog; a dialog must have been shown, or this
        // throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_common_dialog).performClick();
    }

    /** The tip image of the guide over the screen, or 0 when none shows. */
    private static int tip(Activity activity) {
        // The guide overlay is added as the decor view's last child: a clickable FrameLayout whose
        // last child is the ImageView showing the tip.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        if (!(last instanceof FrameLayout) || !last.hasOnClickListeners()) return 0;
        ViewGroup guide = (ViewGroup) last;
        // The drawable's source resource id identifies which tip image is showing.
        return shadowOf(((ImageView) guide.getChildAt(guide.getChildCount() - 1)).getDrawable()).getCreatedFromResId();
    }

    private static void nextTip(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Tapping the overlay moves to the next tip, or removes the overlay after the last one.
        decor.getChildAt(decor.getChildCount() - 1).performClick();
    }

    @Test
    public void launchShowsTheGuideOnceThenTheMainScreenInTheChosenLanguage() {
        SplashActivity splash = start(SplashActivity.class, null).get();
        // Back on the splash does not end it early: it is still open at 1800 ms and finishing by
        // 2000 ms.
        splash.onBackPressed();
        idle(1800);
        assertFalse(splash.isFinishing());
        idle(200);
        assertTrue(splash.isFinishing());
        // After the first start, the splash leads to the guide.
        GuideActivity guide = Screens.next(splash, GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // The extra second lets the pager settle on its last page before the pages are searched.
        idle(1000);
        // Only the last page shows its button.
        List<View> buttons = new ArrayList<>();
        // The pager keeps its neighbouring pages as children, so buttons are counted on each of
        // them and exactly one must be visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn);
            if (button.getVisibility() == View.VISIBLE) buttons.add(button);
        }
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), opened());
        // The default is true, so a flag never written would fail here.
        assertFalse(mApp.getSharedPreferences("MyGuide", 0).getBoolean("isFirst", true));

        // The next start skips to the main screen, once.
        SplashActivity again = start(SplashActivity.class, null).get();
        // Skip opens the main screen at once; the three-second wait then shows that the splash's
        // own delayed start does not open a second one.
        again.findViewById(R.id.tv_skip_splash).performClick();
        assertEquals(MainActivity.class.getName(), opened());
        idle(3000);
        assertNull(opened());

        // The language chosen in LanguageActivity.
        PreferencesUtil.put(mApp, "language", "de");
        SplashActivity german = start(SplashActivity.class, null).get();
        // The stored language is applied to the splash screen's resources before its views are
        // built.
        assertEquals("de", german.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void theStoredLanguageShowsOnTheMainScreenWhenTheProcessStartsAgain() {
        PreferencesUtil.put(mApp, "language", "de");
        // Calling the application's onCreate again acts as a new process start, which must apply
        // the stored language before the main screen is created.
        mApp.onCreate();
        MainActivity activity = main().get();
        String[] tabs = new String[2];
        for (int i = 0; i < 2; i++) {
            ViewGroup tab = activity.findViewById(i == 0 ? R.id.fl_scan_main_activity : R.id.fl_more_main_activity);
            // Each tab's label is the first child of its frame.
            tabs[i] = ((TextView) tab.getChildAt(0)).getText().toString();
        }
        assertEquals(Arrays.asList("Scannen", "Mehr"), Arrays.asList(tabs));
    }

    @Test
    public void tabsMoveTheSliderAndSwapTheTitleBarsAndTheTipsShowOnce() {
        MainActivity activity = main().get();
        // The scan tab's three tips show one after another, each advanced by a tap on the overlay.
        assertEquals(R.mipmap.scan_guide_1, tip(activity));
        nextTip(activity);
        assertEquals(R.mipmap.scan_guide_2, tip(activity));
        nextTip(activity);
        assertEquals(R.mipmap.scan_guide_3, tip(activity));
        nextTip(activity);
        assertEquals(0, tip(activity));

        View slider = activity.findViewById(R.id.v_slider);
        int[] titleBars = {R.id.cl_title_bar, R.id.title_live_fragment, R.id.title_more_fragment};
        int[] tabs = {R.id.fl_scan_main_activity, R.id.fl_live_main_activity, R.id.fl_more_main_activity};
        // Visiting live, then more, then scan: the slider must sit at index × its own width,
        // within one pixel, e.g. 2 × width for the more tab.
        for (int which : new int[]{1, 2, 0}) {
            tab(activity, tabs[which]);
            assertEquals(which * slider.getWidth(), slider.getTranslationX(), 1);
            for (int i = 0; i < 3; i++) {
                // Exactly the tapped tab is selected and only its title bar is visible; the other
                // two are GONE.
                assertEquals(i == which, activity.findViewById(tabs[i]).isSelected());
                assertEquals(i == which ? View.VISIBLE : View.GONE, activity.findViewById(titleBars[i]).getVisibility());
            }
            // The live tab's two tips show on its first visit only; the scan tab shows none when
            // revisited, since its tips were already shown.
            if (which == 1) {
                assertEquals(R.mipmap.live_guide1, tip(activity));
                nextTip(activity);
                assertEquals(R.mipmap.live_guide2, tip(activity));
                nextTip(activity);
            }
            assertEquals(0, tip(activity));
        }

        // Once: the next start shows none; nor, with tips off, a tip due again.
        mStarted.remove(0).destroy();
        activity = main().get();
        tab(activity, R.id.fl_live_main_activity);
        assertEquals(0, tip(activity));
        mStarted.remove(0).destroy();
        PreferencesUtil.put(mApp, "tips_on", false);
        PreferencesUtil.put(mApp, "tip_home", true);
        // tip_home set to true makes the home tip due again, but with tips_on false no overlay is
        // added.
        assertEquals(0, tip(main().get()));
    }

    @Test
    public void connectsByItselfAndAgainAfterTheLinkDrops() {
        ObdAdapterStandIn adapter = ObdAdapterStandIn.install(new Vehicle().vin(VIN));
        MainActivity activity = main().get();
        TextView button = activity.findViewById(R.id.btn_connect);
        List<String> loading = new ArrayList<>();
        // Each distinct loading text is recorded as the dialog changes, until the protocol is
        // chosen, with up to 30 s allowed.
        runUntil(() -> {
            String text = dialogText();
            if (text != null && !loading.contains(text)) loading.add(text);
            return activity.getConnectStatus() == MainActivity.CONNECT_AND_PROTOCOL_SELECT;
        }, 30000);
        // (Scanning finds the adapter at once.)
        assertEquals(Arrays.asList(activity.getString(R.string.starting_obd_connection), activity.getString(R.string.checking_protocol)),
                loading.subList(loading.size() - 2, loading.size()));
        assertNull(dialogText());
        assertEquals(activity.getString(R.string.already_connect), button.getText().toString());
        // The protocol search: each protocol in turn until 0100 answers (the car speaks CAN 11/500).
        List<String> received = adapter.getReceived();
        // From the first ATSP1 on, protocols 1 to 6 are each set and probed with 0100; protocol 6
        // answers, then ATDP reads its name and 0902 is sent before the VIN is stored.
        assertEquals(Arrays.asList("ATSP1", "0100", "ATSP2", "0100", "ATSP3", "0100", "ATSP4", "0100", "ATSP5", "0100",
                "ATSP6", "0100", "ATDP", "0902"), received.subList(received.indexOf("ATSP1"), received.size()));
        // (BleService drops the spaces of each reply.)
        assertEquals("ISO15765-4(CAN11/500)", PreferencesUtil.get(mApp, "extra_protocol_name", ""));
        assertEquals(2, PreferencesUtil.get(mApp, "extra_protocol_type", 0));
        assertEquals(VIN, PreferencesUtil.get(mApp, "vin", ""));
        // The make comes from the server's VIN lookup, and the usage report is sent after
        // connecting; both are waited for.
        runUntil(() -> "Honda".equals(FlApplication.sInstance.getVin().getMake()) && !mApi.usage().isEmpty());
        VinBean vin = FlApplication.sInstance.getVin();
        assertEquals(Arrays.asList(VIN, "Accord", "2003"), Arrays.asList(vin.getVin(), vin.getModel(), vin.getYear()));
        // The usage entry itself is the failure message, so a mismatch shows what was sent.
        assertTrue(mApi.usage().get(0), mApi.usage().get(0).endsWith("#" + VIN + "#" + UpdateHelper.getVersionName()));

        adapter.dropLink();
        runUntil(() -> activity.getConnectStatus() == MainActivity.NOT_CONNECT);
        assertEquals(activity.getString(R.string.connect), button.getText().toString());
        // Choosing the adapter in the list connects again (CommonEvent 4), and the list closes.
        button.performClick();
        // The connect button opens the device list, passing the current state as the state extra.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.NOT_CONNECT, intent.getIntExtra("state", 0));
        // Robolectric does not start the requested screen by itself, so the test starts it with
        // the same intent.
        ConnectActivity pick = start(ConnectActivity.class, intent).get();
        ListView list = pick.findViewById(R.id.lv_devicescan);
        runUntil(() -> list.getAdapter().getCount() > 0);
        // A real row view is built for the click, so the list's item handler receives the first
        // device found.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        runUntil(() -> activity.getConnectStatus() == MainActivity.CONNECT_AND_PROTOCOL_SELECT, 30000);
        assertEquals(activity.getString(R.string.already_connect), button.getText().toString());
        assertTrue(pick.isFinishing());
    }

    @Test
    public void withoutAWorkingAdapterItOffersTheListOrARetry() {
        // No adapter in range: after the scan period, "device not found" offers the list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity activity = main().get();
        // At 9 s the scan dialog still shows; by 10 s it has become the device-not-found dialog.
        idle(9000);
        assertEquals(activity.getString(R.string.auto_scanning_and_connecting), dialogText());
        idle(1000);
        assertEquals(activity.getString(R.string.device_not_found), dialogText());
        confirm();
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MainActivity.NOT_CONNECT, intent.getIntExtra("state", 0));
        // The first main screen is destroyed so the next one starts its own connection attempt.
        mStarted.remove(0).destroy();

        // A device under the adapter's name that links but offers no OBD service: the connection fails.
        ObdAdapterStandIn.install(new Vehicle());
        // Each GATT connection to the adapter's address discovers only a service with this UUID,
        // and reports the link as connected 100 ms later on the main looper.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ObdAdapterStandIn.ADDRESS)).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY));
            new Handler(Looper.getMainLooper()).postDelayed(() -> shadowOf(gatt).notifyConnection(ObdAdapterStandIn.ADDRESS), 100);
        });
        MainActivity retrying = main().get();
        String failed = retrying.getString(R.string.obd_connect_fail);
        // The failure dialog offers a retry on its confirm button.
        runUntil(() -> failed.equals(dialogText()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(retrying.getString(R.string.retry), Screens.text(dialog.getWindow().getDecorView(), R.id.tv_confirm_common_dialog));
        // The adapter is plugged in now.
        ObdAdapterStandIn.install(new Vehicle());
        confirm();
        // Confirming retries the whole connection, which now reaches the protocol search and
        // finishes within 30 s.
        runUntil(() -> retrying.getConnectStatus() == MainActivity.CONNECT_AND_PROTOCOL_SELECT, 30000);
        assertEquals(retrying.getString(R.string.already_connect), Screens.text(retrying, R.id.btn_connect));
    }

    private static void touch(View grid, int action, int position) {
        View tile = ((ViewGroup) grid).getChildAt(position);
        // The same uptime serves as down time and event time; the point is the tile's centre in
        // the grid's own coordinates.
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, tile.getLeft() + tile.getWidth() / 2f,
                tile.getTop() + tile.getHeight() / 2f, 0));
    }

    @Test
    public void scanTilesOpenTheirScreensAsTheConnectionAllowsAndKeepTheirOrder() {
        ObdAdapterStandIn.install(new Vehicle());
        MainActivity activity = main().get();
        AdapterView<?> grid = activity.findViewById(R.id.gv_scan_fragment);
        // Not connected yet: only the MIL status opens.
        String notConnected = activity.getString(R.string.obd_is_not_connect);
        // Positions 0 and 1 only show the not-connected toast, while position 7, the MIL status,
        // opens without a connection.
        assertEquals(notConnected, opened(grid, 0));
        assertEquals(notConnected, opened(grid, 1));
        assertEquals(MilStatusActivity.class.getName(), opened(grid, 7));

        // A long press picks the first tile up; it is dropped on the fifth.
        touch(grid, MotionEvent.ACTION_DOWN, 0);
        // Holding one second before moving makes the press a long press, which picks the tile up.
        idle(1000);
        touch(grid, MotionEvent.ACTION_MOVE, 4);
        touch(grid, MotionEvent.ACTION_UP, 4);
        idle(100);
        // Dropping tile 1 on the fifth slot shifts tiles 2 to 5 left one place, giving
        // "2-3-4-5-1-6-7-8-9", and the trouble-codes tile now sits at index 4.
        assertEquals("2-3-4-5-1-6-7-8-9", PreferencesUtil.get(mApp, "scan_data1", ""));
        assertEquals(activity.getString(R.string.trouble_codes), Screens.text(grid.getChildAt(4), R.id.tv_scan));

        runUntil(() -> activity.getConnectStatus() == MainActivity.CONNECT_AND_PROTOCOL_SELECT, 30000);
        // Listed in the reordered grid: ReadCodesActivity sits at index 4, where the dragged tile
        // landed.
        Class<?>[] screens = {BatteryActivity.class, FreezeFrameActivity.class, SmogCheckActivity.class, Mode6Activity.class,
                ReadCodesActivity.class, VehicleInfoActivity.class, MaintenanceActivity.class, MilStatusActivity.class,
                SavedReportActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), opened(grid, i));
        }
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row view is built for each entry, so the text reflects the adapter's current
            // data.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(Screens.text(row, R.id.tv_name_item_live) + " " + Screens.text(row, R.id.tv_value_item_live));
        }
        return rows;
    }

    private static void pollingShowsValues(ListView list) {
        // "--" marks a row still without a value; polling continues until none remains.
        runUntil(() -> !String.join(",", rows(list)).contains("--"));
    }

    @Test
    public void liveTabPollsTheCheckedPidsSavesAndSharesThem() throws Exception {
        Screens.forgetFileRoots();
        // The vehicle answers PID 0x0C with 1500, 0x0D with 60 and 0x05 with 90, which show as
        // engine RPM, speed and coolant temperature.
        ObdAdapterStandIn adapter = ObdAdapterStandIn.install(new Vehicle().vin(VIN).pid(0x0C, 1500).pid(0x0D, 60).pid(0x05, 90));
        MainActivity activity = main().get();
        tab(activity, R.id.fl_live_main_activity);
        activity.findViewById(R.id.btn_shared).performClick();
        // Sharing before anything was read shows the empty-log dialog instead of a file.
        assertEquals(activity.getString(R.string.log_empty), dialogText());

        runUntil(() -> activity.getConnectStatus() == MainActivity.CONNECT_AND_PROTOCOL_SELECT, 30000);
        runUntil(() -> "Honda".equals(FlApplication.sInstance.getVin().getMake()));
        tab(activity, R.id.fl_scan_main_activity);
        // Leaving and returning restarts polling, so the count taken in between marks where the
        // next loop's requests begin.
        int sent = adapter.getReceived().size();
        tab(activity, R.id.fl_live_main_activity);
        ListView list = activity.findViewById(R.id.lv_live_fragment);
        pollingShowsValues(list);
        assertEquals(Arrays.asList("Engine RPM 1500 rpm", "Vehicle Speed 60 km/h", "Engine Coolant Temperature 90 °C"), rows(list));
        // The three checked PIDs are requested in list order: 010C, 010D, 0105.
        assertEquals(Arrays.asList("010C", "010D", "0105"), adapter.getReceived().subList(sent, sent + 3));
        LineChart chart = list.getAdapter().getView(0, null, list).findViewById(R.id.chart_item_live);
        assertTrue(chart.getData().getDataSetByIndex(0).getEntryCount() > 0);

        activity.findViewById(R.id.btn_shared).performClick();
        // The name is a regular expression, so the dot before csv is escaped.
        File csv = Screens.shared(activity, "bddatalog-" + VIN + "\\.csv");
        List<String> lines = Files.readAllLines(csv.toPath(), Charset.defaultCharset());
        assertEquals("faslinkX Data Log", lines.get(0));
        assertEquals("Time(s),Engine RPM(rpm),Vehicle Speed(km/h),Engine Coolant Temperature(°C)", lines.get(2));
        assertEquals("0.0,1500,60,90", lines.get(3));
        // Away and back while a value is still asked: one loop again, each value on its own row.
        adapter.mute("010C", "010D", "0105");
        Screens.pass(300);
        tab(activity, R.id.fl_scan_main_activity);
        tab(activity, R.id.fl_live_main_activity);
        adapter.mute();
        idle(BleService.TIMEOUT_MILLIS);
        pollingShowsValues(list);
        // Still one row per PID, with no duplicates from a second loop.
        assertEquals(Arrays.asList("Engine RPM 1500 rpm", "Vehicle Speed 60 km/h", "Engine Coolant Temperature 90 °C"), rows(list));
        activity.findViewById(R.id.btn_settings).performClick();
        assertEquals(LiveSettingActivity.class.getName(), opened());

        // Leaving the tab saves what was read (after one more value: a report's id is its time).
        int saved = LiveDataReportService.instance().getLiveDataReportList().size();
        int asked = adapter.getReceived().size();
        runUntil(() -> adapter.getReceived().size() > asked);
        tab(activity, R.id.fl_more_main_activity);
        List<LiveDataReport> reports = LiveDataReportService.instance().getLiveDataReportList();
        // Leaving the tab adds exactly one report, and the newest is at index 0.
        assertEquals(saved + 1, reports.size());
        assertEquals(Arrays.asList(VIN, "Honda"), Arrays.asList(reports.get(0).getVin(), reports.get(0).getMake()));
        // The report's live JSON starts the RPM points with 1500, the value read.
        assertTrue(reports.get(0).getLive(), reports.get(0).getLive().contains("{\"name\":\"Engine RPM\",\"unit\":\"rpm\",\"points\":[\"1500\""));
    }

    @Test
    public void moreTabOpensItsScreens() {
        // No tip over the screen.
        PreferencesUtil.put(mApp, "tips_on", false);
        MainActivity activity = main().get();
        tab(activity, R.id.fl_more_main_activity);
        ViewGroup grid = activity.findViewById(R.id.gv_more_fragment);
        Class<?>[] screens = {OrderActivity.class, ContactActivity.class, RateActivity.class, SettingActivity.class};
        int[] words = {R.string.order_faslink, R.string.contact_us, R.string.rate_review, R.string.settings};
        for (int i = 0; i < screens.length; i++) {
            View tile = grid.getChildAt(i);
            assertEquals(activity.getString(words[i]), Screens.text(tile, R.id.tv_scan));
            // Each tile is tapped as a touch on the screen, not as an item click, and must open
            // its screen.
            Screens.tap(activity, tile);
            assertEquals(screens[i].getName(), opened());
        }
    }

    @Test
    public void moreGridDrawsAFirstRowThatIsNotFull() {
        // A single item in a 1080 × 900 grid leaves the first row short of full; measuring, laying
        // out and drawing must still give one child.
        MyGridView grid = (MyGridView) View.inflate(mApp, R.layout.fragment_more, null);
        grid.setAdapter(new MoreAdapter(mApp, new int[]{R.string.settings}, new int[]{R.mipmap.more_settings}, 900));
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 900);
        grid.draw(new Canvas(Bitmap.createBitmap(1080, 900, Bitmap.Config.ARGB_8888)));
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void flashlightButtonSwitchesTheTorch() {
        MainActivity activity = main().get();
        CameraManager cameras = activity.getSystemService(CameraManager.class);
        // The camera is added after the activity is created, so the torch is looked up when the
        // button is pressed.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        activity.findViewById(R.id.btn_flashlight).performClick();
        // The first press turns the torch on and the second turns it off.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        activity.findViewById(R.id.btn_flashlight).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void statusIntentOpensTheFunction() {
        ActivityController<MainActivity> controller = main();
        MainActivity activity = controller.get();
        // The start asked the server for the adapter's latest firmware.
        runUntil(() -> "2.1".equals(PreferencesUtil.get(mApp, "firmware_version", "")));
        // V1.0 is older than 2.1, so status 23 opens the upgrade screen.
        PreferencesUtil.put(mApp, "device_name", activity.getString(R.string.app_name) + "-V1.0");
        Object[][] cases = {{7, activity.getString(R.string.obd_is_not_connect)}, {11, MaintenanceActivity.class.getName()},
                {17, DtcLookupActivity.class.getName()}, {23, UpGradeActivity.class.getName()}, {24, SettingActivity.class.getName()}};
        for (Object[] c : cases) {
            // Nothing opens at once; each function opens after a delay of at most 500 ms, and
            // status 7 gives only the not-connected toast while no adapter is linked.
            controller.newIntent(new Intent(activity, MainActivity.class).putExtra("status", (int) c[0]));
            assertNull(opened());
            idle(500);
            assertEquals("status " + c[0], c[1], opened());
        }
        // With V2.1 equal to the latest, status 23 shows the up-to-date toast instead of a screen.
        PreferencesUtil.put(mApp, "device_name", activity.getString(R.string.app_name) + "-V2.1");
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("status", 23));
        idle(500);
        assertEquals(activity.getString(R.string.is_latest_version), opened());

        // The server answers the next start's request with an error status: the known version stays.
        PreferencesUtil.put(mApp, "api_base_url", mApi.url() + "down/");
        main();
        Screens.pass(1000);
        // After the failed request, the version fetched earlier is still stored.
        assertEquals("2.1", PreferencesUtil.get(mApp, "firmware_version", ""));
    }
}
