package com.belbelor.faslinkX2.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.belbelor.faslinkX2.inter.IObdService;
import com.belbelor.faslinkX2.inter.ObdBinder;
import com.belbelor.faslinkX2.service.BleService;

/**
 * Base of the screens that talk to the vehicle: binds BleService while the screen lives and calls
 * onServiceConnect() once mService can take jobs.
 */
public class BaseObdActivity extends BaseActivity {
    protected IObdService mService;
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((ObdBinder) binder).getService();
            onServiceConnect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBound = bindService(new Intent(this, BleService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called once the service is bound.
     */
    protected void onServiceConnect() {
    }

    @Override
    protected void onDestroy() {
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        super.onDestroy();
    }
}
