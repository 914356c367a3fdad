/*
 * Drives ConnectActivity under Robolectric with ObdAdapterStandIn installed, checking what the
 * screen shows, what it saves to preferences and which CommonEvent ids it posts on EventBus. The
 * test object subscribes before each test and unsubscribes after, so mPosted gathers each test's
 * posts in order. start builds the activity with a state extra; small helpers read text,
 * visibility and drawable resource ids. Later tests cover the one-time VCI tip, the help screen
 * and the scan across pause and resume.
 */
package com.belbelor.faslinkX2;

import static com.belbelor.faslinkX2.host.ObdAdapterStandIn.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbelor.faslinkX2.Event.BlueToothEvent;
import com.belbelor.faslinkX2.Event.CommonEvent;
import com.belbelor.faslinkX2.activity.ConnectActivity;
import com.belbelor.faslinkX2.activity.ConnectHelpActivity;
import com.belbelor.faslinkX2.dialog.GuideDialog;
import com.belbelor.faslinkX2.host.ObdAdapterStandIn;
import com.belbelor.faslinkX2.host.Vehicle;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.view.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Choosing the adapter (ConnectActivity, as the main screen starts it) and the connection help. */
@RunWith(RobolectricTestRunner.class)
public class ConnectScreensTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /** The CommonEvent ids posted, as MainActivity hears them. */
    private final List<Integer> mPosted = new ArrayList<>();

    /**
     * EventBus delivers on the posting thread by default, so an id is already in mPosted when the
     * post call returns.
     */
    @Subscribe
    public void onEvent(CommonEvent event) {
        mPosted.add(event.getId());
    }

    @Before
    public void listen() {
        // Registered before any activity starts, so the first tap's post is caught; the default
        // bus is process-wide, so unregistering keeps this object from hearing the next test's
        // events.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * setup runs the activity through create, start, resume and visible, so its views are built
     * and shown when it returns.
     */
    private ConnectActivity start(int state) {
        // As ConnectActivity.actStart(context, state) sends it.
        Intent intent = new Intent(mApp, ConnectActivity.class).putExtra("state", state);
        return Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int shown(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    /**
     * Robolectric's drawable shadow records the resource id a drawable came from, so images are
     * compared by id.
     */
    private static int image(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Waits through runUntil until the list adapter holds at least one scan result, then has the
     * adapter build row 0 fresh instead of taking a laid-out child.
     */
    private static View scannedRow(ConnectActivity activity) {
        ListView list = activity.findViewById(R.id.lv_devicescan);
        runUntil(() -> list.getAdapter().getCount() > 0);
        return list.getAdapter().getView(0, null, list);
    }

    private static void tap(ConnectActivity activity, View row) {
        ((ListView) activity.findViewById(R.id.lv_devicescan)).performItemClick(row, 0, 0);
    }

    @Test
    public void pickingTheAdapterConnectsItAndCloses() {
        ObdAdapterStandIn adapter = ObdAdapterStandIn.install(new Vehicle());
        // With no adapter saved yet, state 4 shows not_chosen and hides the connect button.
        ConnectActivity activity = start(4);
        View screen = activity.getWindow().getDecorView();
        assertEquals(activity.getString(R.string.not_chosen), text(screen, R.id.tv_choosed_state_devicescan_activity));
        assertEquals(View.GONE, shown(screen, R.id.tv_connect_devicescan_activity));

        View row = scannedRow(activity);
        assertEquals("OBDII", text(row, R.id.tv_name_item_blescan));
        assertEquals(ObdAdapterStandIn.ADDRESS, text(row, R.id.tv_address_item_blescan));
        // One tap saves address and name under the preference keys, shows the device with product
        // image p01 and the connecting state, and posts CommonEvent 4 exactly once.
        tap(activity, row);
        assertEquals(ObdAdapterStandIn.ADDRESS, PreferencesUtil.get(activity, "bluetooth_ble_preference", ""));
        assertEquals("OBDII", PreferencesUtil.get(activity, "bluetooth_ble_name", ""));
        assertEquals(ObdAdapterStandIn.ADDRESS, text(screen, R.id.tv_choosed_device_devicescan_activity));
        assertEquals(R.mipmap.p01, image(screen, R.id.giv_product));
        assertEquals(activity.getString(R.string.connecting), text(screen, R.id.tv_choosed_state_devicescan_activity));
        assertEquals(Arrays.asList(4), mPosted);

        // What MainActivity does on CommonEvent(4): BleService connects, and posts CommonEvent(2) when ready.
        adapter.connect();
        assertEquals(activity.getString(R.string.already_connect), text(screen, R.id.tv_choosed_state_devicescan_activity));
        assertEquals(R.mipmap.vci_bt_connected, image(screen, R.id.iv_choosed_devicescan_activity));
        // The activity finishes by itself once the connected state arrives; nothing in the test
        // calls finish.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSavedAdapterReconnectsOnlyWhenNotConnecting() {
        ObdAdapterStandIn.install(new Vehicle());
        PreferencesUtil.put(mApp, "bluetooth_ble_preference", ObdAdapterStandIn.ADDRESS);
        PreferencesUtil.put(mApp, "bluetooth_ble_name", "OBDII");
        ConnectActivity activity = start(4);
        View screen = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, shown(screen, R.id.tv_connect_devicescan_activity));
        assertEquals(View.GONE, shown(screen, R.id.tv_choosed_state_devicescan_activity));
        assertEquals(ObdAdapterStandIn.ADDRESS, text(screen, R.id.tv_choosed_device_devicescan_activity));

        View row = scannedRow(activity);
        // Two taps give one post: the second tap comes while the first attempt is still under way.
        tap(activity, row);
        tap(activity, row);
        assertEquals(Arrays.asList(4), mPosted);

        // After BlueToothEvent(2) the connect button stays visible and its click posts one more 4;
        // after BlueToothEvent(4) a row tap posts a third, so each of these events is followed by
        // exactly one further post.
        EventBus.getDefault().post(new BlueToothEvent(2));
        assertEquals(View.VISIBLE, shown(screen, R.id.tv_connect_devicescan_activity));
        screen.findViewById(R.id.tv_connect_devicescan_activity).performClick();
        assertEquals(Arrays.asList(4, 4), mPosted);
        EventBus.getDefault().post(new BlueToothEvent(4));
        tap(activity, row);
        assertEquals(Arrays.asList(4, 4, 4), mPosted);
    }

    @Test
    public void connectedStateShowsTheSavedAdapter() {
        ObdAdapterStandIn.install(new Vehicle());
        PreferencesUtil.put(mApp, "bluetooth_ble_preference", "8C:DE:52:0B:D2:77");
        PreferencesUtil.put(mApp, "bluetooth_ble_name", "IOS-VLINK");
        // State 1 fills the screen from the saved preferences and marks it connected with
        // vci_mid_ok; the product image differs from the p01 of the scanned adapter, and nothing
        // is posted.
        ConnectActivity activity = start(1);
        View screen = activity.getWindow().getDecorView();
        assertEquals(activity.getString(R.string.already_connect), text(screen, R.id.tv_choosed_state_devicescan_activity));
        assertEquals(View.GONE, shown(screen, R.id.tv_connect_devicescan_activity));
        assertEquals("8C:DE:52:0B:D2:77", text(screen, R.id.tv_choosed_device_devicescan_activity));
        assertEquals("IOS-VLINK", text(screen, R.id.tv_choosed_name_devicescan_activity));
        assertEquals(R.mipmap.vlink, image(screen, R.id.giv_product));
        assertEquals(R.mipmap.vci_mid_ok, image(screen, R.id.iv_state_devicescan_activity));
        assertTrue(mPosted.isEmpty());
    }

    @Test
    public void theVciTipShowsOnce() {
        ObdAdapterStandIn.install(new Vehicle());
        // The first start shows the GuideDialog and sets tip_vci to false at once, before the
        // dialog is dismissed; clicking its picture closes it.
        start(4);
        GuideDialog tip = (GuideDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertFalse((boolean) PreferencesUtil.get(mApp, "tip_vci", true));
        ImageView picture = (ImageView) ((ViewGroup) tip.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.mipmap.guide_vci, shadowOf(picture.getDrawable()).getCreatedFromResId());
        picture.performClick();
        assertFalse(tip.isShowing());

        // tip_vci false hides the tip on the second start, and tips_on false hides it on the third
        // even with tip_vci back to true, so only the first dialog was ever shown.
        start(4);
        PreferencesUtil.put(mApp, "tips_on", false);
        PreferencesUtil.put(mApp, "tip_vci", true);
        start(4);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void helpShowsTheConnectionGuide() {
        ObdAdapterStandIn.install(new Vehicle());
        ConnectActivity activity = start(4);
        ((TitleBar) activity.findViewById(R.id.title_connect_activity)).rightImage.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectHelpActivity.class.getName(), intent.getComponent().getClassName());

        ConnectHelpActivity help = Robolectric.buildActivity(ConnectHelpActivity.class, intent).setup().get();
        ViewGroup pages = (ViewGroup) ((ViewGroup) help.findViewById(R.id.pdf_viewer)).getChildAt(0);
        String text = ((TextView) pages.getChildAt(0)).getText().toString();
        assertTrue(text, text.contains("Plug the adapter into the OBD-II port"));
        assertTrue(text, text.contains("Switch the ignition on"));
        assertTrue(text, text.contains("pick the adapter in the list"));
    }

    @Test
    public void leavingTheScreenEmptiesTheListAndItsNextScanRunsItsFullPeriod() {
        ObdAdapterStandIn.install(new Vehicle());
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class,
                new Intent(mApp, ConnectActivity.class).putExtra("state", 4)).setup();
        ListView list = controller.get().findViewById(R.id.lv_devicescan);
        scannedRow(controller.get());
        // idleFor advances the main looper's virtual clock and runs the tasks that fall due, so
        // five minutes pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        controller.pause();
        // No stale row stays drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Pausing empties the list, and the 100 ms idle lets it relayout with no children drawn.
        assertEquals(0, list.getChildCount());
        controller.resume();
        // Ten minutes after the first scan began, the second one still runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        // The check lands 11 minutes after the first scan began and 6 after the resumed one; a
        // scan callback still registered on the LE scanner's shadow means a scan is under way.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
