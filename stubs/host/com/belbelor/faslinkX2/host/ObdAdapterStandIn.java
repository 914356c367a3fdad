/*
 * Stand-in for a device: an ELM327-style OBD-II adapter with a Bluetooth LE interface, in range of
 * the phone that Robolectric simulates. It advertises service fff0 under its name ("OBDII"), takes
 * GATT connections through Robolectric's Bluetooth shadows, and offers service fff0 (notify
 * characteristic fff1, write characteristic fff2) and the rename service ffaa (characteristic
 * ffab). Each command line written to fff2 and ended with "\r" is run by its ELM327 interpreter
 * (Elm327) against the simulated vehicle (Vehicle); the printed reply comes back as notifications
 * on fff1, line by line in chunks of the negotiated MTU, ended with "\r>". On ffab, "AT+NAME=<name>"
 * and "AT+REBOOT" (each ended with "\r\n") are answered "OK!\r\n"; the reboot drops the link, and
 * the adapter then advertises the new name.
 *
 * Use: ObdAdapterStandIn adapter = ObdAdapterStandIn.install(new Vehicle()...) turns Bluetooth on,
 * grants the permissions, puts the adapter in range and lets bindService reach the app's real
 * BleService; adapter.connect() then connects BleService to it as the app's main screen does (pref
 * "bluetooth_ble_preference" = its address, startBTService) and returns once CommonEvent(2) says the
 * adapter is ready. runUntil() runs the main looper until a condition holds.
 */
package com.belbelor.faslinkX2.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.belbelor.faslinkX2.Event.CommonEvent;
import com.belbelor.faslinkX2.inter.ObdBinder;
import com.belbelor.faslinkX2.service.BleService;
import com.belbelor.faslinkX2.utils.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

public final class ObdAdapterStandIn {
    public static final String ADDRESS = "8C:DE:52:0B:D2:01";
    public static final String NAME = "OBDII";
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID RENAME_SERVICE = UUID.fromString("0000ffaa-0000-1000-8000-00805f9b34fb");
    static final UUID RENAME = UUID.fromString("0000ffab-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * How long the adapter and the car take to answer a command.
     */
    private static final long LATENCY_MILLIS = 10;

    private static ObdAdapterStandIn sInstalled;

    private final BluetoothDevice mDevice;
    private final Elm327 mElm;
    private volatile Vehicle mVehicle;
    // The radio: every answer of the adapter leaves from this one thread, in order.
    private final ExecutorService mRadio = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "obd-adapter-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final List<String> mReceived = Collections.synchronizedList(new ArrayList<>());
    private final Set<UUID> mNotifying = Collections.synchronizedSet(new HashSet<>());
    private final ByteArrayOutputStream mInput = new ByteArrayOutputStream();
    private final ByteArrayOutputStream mRenameInput = new ByteArrayOutputStream();
    private volatile BluetoothGatt mGatt;
    private volatile BluetoothGattCallback mApp;
    private volatile BluetoothGattCharacteristic mNotifyCharacteristic;
    private volatile BluetoothGattCharacteristic mRenameCharacteristic;
    private volatile boolean mLinked;
    private volatile int mMtu = 23;
    private volatile int mMaxMtu = 517;
    private volatile boolean mOneAtATime;
    private volatile boolean mWriting;
    private final Set<String> mMuted = Collections.synchronizedSet(new HashSet<>());
    private String mNewName;

    private ObdAdapterStandIn(Vehicle vehicle, String name) {
        mVehicle = vehicle;
        mElm = new Elm327(vehicle);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // bindService reaches the app's own services, as on a phone.
        System.setProperty("robolectric.bindRealServices", "true");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        mDevice = adapter.getRemoteDevice(ADDRESS);
        shadowOf(mDevice).setName(name);
        shadowOf(mDevice).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(mDevice).setGattConnectionInterceptor(this::onNewGatt);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(mDevice, ScanRecord.parseFromBytes(advertisement(name)), -60, SystemClock.elapsedRealtimeNanos()));
    }

    /**
     * Puts an adapter plugged into this vehicle in range, under the name "OBDII".
     */
    public static ObdAdapterStandIn install(Vehicle vehicle) {
        return install(vehicle, NAME);
    }

    public static synchronized ObdAdapterStandIn install(Vehicle vehicle, String name) {
        if (sInstalled != null) {
            sInstalled.mRadio.shutdownNow();
        }
        sInstalled = new ObdAdapterStandIn(vehicle, name);
        return sInstalled;
    }

    /**
     * Flags, the 16-bit service UUID fff0 and the complete local name.
     */
    private static byte[] advertisement(String name) {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] ad = new byte[3 + 4 + 2 + n.length];
        byte[] head = {2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF, (byte) (n.length + 1), 0x09};
        System.arraycopy(head, 0, ad, 0, head.length);
        System.arraycopy(n, 0, ad, head.length, n.length);
        return ad;
    }

    public String getAddress() {
        return ADDRESS;
    }

    /**
     * The name it advertises now.
     */
    public String getName() {
        return mDevice.getName();
    }

    public Vehicle getVehicle() {
        return mVehicle;
    }

    /**
     * Plugs the adapter into another vehicle.
     */
    public void setVehicle(Vehicle vehicle) {
        mVehicle = vehicle;
        mElm.setVehicle(vehicle);
    }

    /**
     * Every command line it has received, on either characteristic, in order.
     */
    public List<String> getReceived() {
        synchronized (mReceived) {
            return new ArrayList<>(mReceived);
        }
    }

    /**
     * The link drops, as when the adapter is unplugged; it stays in range and can be connected again.
     */
    public void dropLink() {
        mRadio.execute(this::disconnect);
    }

    /**
     * It rejects an MTU request above this size (as any below 23).
     */
    public ObdAdapterStandIn maxMtu(int mtu) {
        mMaxMtu = mtu;
        return this;
    }

    /**
     * The phone's stack takes one GATT operation at a time: a descriptor write made while another
     * is pending is rejected.
     */
    public ObdAdapterStandIn oneOperationAtATime() {
        mOneAtATime = true;
        return this;
    }

    /**
     * These commands, and from now on only these, get no reply at all.
     */
    public ObdAdapterStandIn mute(String... commands) {
        mMuted.clear();
        mMuted.addAll(Arrays.asList(commands));
        return this;
    }

    /**
     * While on, the phone's stack refuses to connect the app's client again (connect() returns false).
     */
    public void refuseConnect(boolean on) {
        shadowOf(mGatt).setGattCallback(on ? null : new Link());
    }

    /**
     * Connects the app's BleService to this adapter as the main screen does and waits until it has
     * reset the adapter and chosen the protocol (CommonEvent 2). The service stays bound.
     */
    public BleService connect() {
        Application app = RuntimeEnvironment.getApplication();
        BleService[] service = new BleService[1];
        app.bindService(new Intent(app, BleService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = (BleService) ((ObdBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        runUntil(() -> service[0] != null);
        ReadyWatcher watcher = new ReadyWatcher();
        EventBus.getDefault().register(watcher);
        try {
            PreferencesUtil.put(app, "bluetooth_ble_preference", ADDRESS);
            service[0].startBTService();
            runUntil(() -> watcher.mReady);
        } finally {
            EventBus.getDefault().unregister(watcher);
        }
        return service[0];
    }

    public static class ReadyWatcher {
        volatile boolean mReady;

        @Subscribe
        public void onEvent(CommonEvent event) {
            if (event.getId() == 2) {
                mReady = true;
            }
        }
    }

    /**
     * Runs the main looper (its clock kept near real time) until the condition holds; fails after
     * 15 s.
     */
    public static void runUntil(BooleanSupplier done) {
        runUntil(done, 15000);
    }

    public static void runUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A phone opens a GATT connection (connectGatt): the adapter offers its services and, once the
     * caller holds the BluetoothGatt, reports the link up.
     */
    private void onNewGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        mApp = shadow.getGattCallback();
        mGatt = gatt;
        shadow.setGattCallback(new Link());
        BluetoothGattService obd = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        obd.addCharacteristic(notify);
        obd.addCharacteristic(characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        BluetoothGattService renameService = new BluetoothGattService(RENAME_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rename = characteristic(RENAME, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        renameService.addCharacteristic(rename);
        shadow.addDiscoverableService(obd);
        shadow.addDiscoverableService(renameService);
        shadow.allowCharacteristicNotification(notify);
        shadow.allowCharacteristicNotification(rename);
        mNotifyCharacteristic = notify;
        mRenameCharacteristic = rename;
        Runnable up = () -> {
            if (mGatt == gatt) {
                shadow.notifyConnection(ADDRESS);
            }
        };
        Thread caller = Thread.currentThread();
        if (caller == Looper.getMainLooper().getThread()) {
            new Handler(Looper.getMainLooper()).post(up);
        } else {
            mRadio.execute(() -> {
                try {
                    caller.join(2000);
                    Thread.sleep(LATENCY_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
                up.run();
            });
        }
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    /**
     * What the phone's Bluetooth stack reports for this link goes through here to the app, so that
     * the adapter sees the link state, the MTU, notification switches and the writes.
     */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A closed client neither connects nor hears anything.
            if (shadowOf(gatt).isClosed()) {
                return;
            }
            mLinked = newState == BluetoothProfile.STATE_CONNECTED;
            if (!mLinked) {
                mNotifying.clear();
            }
            mApp.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (mtu < 23 || mtu > mMaxMtu) {
                status = BluetoothGatt.GATT_FAILURE;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mMtu = mtu;
            }
            mApp.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mApp.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (mOneAtATime && mWriting) {
                return;
            } else if (mOneAtATime) {
                // Pending until the radio has written it.
                mWriting = true;
                mRadio.execute(() -> {
                    mWriting = false;
                    written(gatt, descriptor, status);
                });
                return;
            }
            written(gatt, descriptor, status);
        }

        private void written(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getUuid().equals(CCCD)) {
                UUID uuid = descriptor.getCharacteristic().getUuid();
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    mNotifying.add(uuid);
                } else {
                    mNotifying.remove(uuid);
                }
            }
            mApp.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            UUID uuid = characteristic.getUuid();
            mRadio.execute(() -> receive(uuid, value));
            mApp.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            mApp.onCharacteristicRead(gatt, characteristic, value, status);
        }
    }

    /**
     * Bytes written by the phone, taken line by line.
     */
    private void receive(UUID uuid, byte[] value) {
        if (!mLinked) {
            return;
        }
        if (uuid.equals(WRITE)) {
            mInput.write(value, 0, value.length);
            for (String line = takeLine(mInput, "\r"); line != null; line = takeLine(mInput, "\r")) {
                mReceived.add(line.replace("\n", ""));
                if (mMuted.contains(line.replace("\n", ""))) {
                    continue;
                }
                List<String> lines = mElm.execute(line.replace("\n", ""));
                pause();
                String eol = mElm.eol();
                for (int i = 0; i < lines.size(); i++) {
                    send(NOTIFY, lines.get(i) + eol + (i == lines.size() - 1 ? ">" : ""));
                }
            }
        } else if (uuid.equals(RENAME)) {
            mRenameInput.write(value, 0, value.length);
            for (String line = takeLine(mRenameInput, "\r\n"); line != null; line = takeLine(mRenameInput, "\r\n")) {
                mReceived.add(line);
                rename(line);
            }
        }
    }

    private void rename(String line) {
        if (line.startsWith("AT+NAME=") && line.length() > 8) {
            mNewName = line.substring(8);
            send(RENAME, "OK!\r\n");
        } else if (line.equals("AT+REBOOT")) {
            send(RENAME, "OK!\r\n");
            if (mNewName != null) {
                shadowOf(mDevice).setName(mNewName);
            }
            disconnect();
        } else {
            send(RENAME, "ERROR\r\n");
        }
    }

    private static String takeLine(ByteArrayOutputStream input, String end) {
        String text = new String(input.toByteArray(), StandardCharsets.US_ASCII);
        int at = text.indexOf(end);
        if (at < 0) {
            return null;
        }
        input.reset();
        byte[] rest = text.substring(at + end.length()).getBytes(StandardCharsets.US_ASCII);
        input.write(rest, 0, rest.length);
        return text.substring(0, at);
    }

    private static void pause() {
        try {
            Thread.sleep(LATENCY_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Notifies the text on that characteristic, in chunks of MTU - 3 bytes, if the phone turned
     * its notifications on.
     */
    private void send(UUID uuid, String text) {
        BluetoothGatt gatt = mGatt;
        if (!mLinked || gatt == null || !mNotifying.contains(uuid)) {
            return;
        }
        BluetoothGattCharacteristic c = uuid.equals(RENAME) ? mRenameCharacteristic : mNotifyCharacteristic;
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        int size = Math.max(1, mMtu - 3);
        for (int at = 0; at < bytes.length; at += size) {
            byte[] chunk = Arrays.copyOfRange(bytes, at, Math.min(bytes.length, at + size));
            c.setValue(chunk);
            mApp.onCharacteristicChanged(gatt, c, chunk);
        }
    }

    private void disconnect() {
        BluetoothGatt gatt = mGatt;
        if (mLinked && gatt != null) {
            shadowOf(gatt).notifyDisconnection(ADDRESS);
        }
        mLinked = false;
        mNotifying.clear();
    }
}
