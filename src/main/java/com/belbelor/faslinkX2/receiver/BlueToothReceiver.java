/*
 * Turns system Bluetooth broadcasts into BlueToothEvent posts on the default EventBus, so
 * subscribers hear of dropped links and of the adapter turning on or off.
 */
package com.belbelor.faslinkX2.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbelor.faslinkX2.Event.BlueToothEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the app of Bluetooth changes: a link dropped (3), Bluetooth turned on (5) or off (6).
 */
public class BlueToothReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fires when any remote device's link drops; the event does not say which device.
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
            EventBus.getDefault().post(new BlueToothEvent(3));
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // A missing extra reads as ERROR and, like the turning-on and turning-off states,
            // posts nothing.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                EventBus.getDefault().post(new BlueToothEvent(5));
            } else if (state == BluetoothAdapter.STATE_OFF) {
                EventBus.getDefault().post(new BlueToothEvent(6));
            }
        }
    }
}
