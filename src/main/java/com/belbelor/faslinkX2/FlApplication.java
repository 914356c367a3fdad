package com.belbelor.faslinkX2;

import android.app.Application;

import androidx.fragment.app.FragmentManager;

import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.database.DaoMaster;
import com.belbelor.faslinkX2.database.DaoSession;
import com.belbelor.faslinkX2.utils.LanguageHelper;
import com.belbelor.faslinkX2.utils.PreferencesUtil;

/**
 * The app's process-wide state: the vehicle's VIN, the PIDs it supports, the connected adapter and
 * the greenDAO session.
 */
public class FlApplication extends Application {
    public static FlApplication sInstance;

    // Until a VIN is read, the code's own "null" strings stand in for it.
    private VinBean mVin = new VinBean("null", "null", "null", "null");
    private String[] mSupportedPids;
    private String mConnectedDeviceName;
    private DaoSession mDaoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        PreferencesUtil.init(this);
        // The language chosen in LanguageActivity, applied as it applies it.
        String language = (String) PreferencesUtil.get(this, "language", "");
        if (!language.isEmpty()) {
            LanguageHelper.setLanguage(this, language);
        }
        // The fragments read their laid-out views in onHiddenChanged(false) (MoreFragment sizes its tiles
        // from the grid's height): the state manager before fragment 1.3 shows the view before that call.
        FragmentManager.enableNewStateManager(false);
    }

    /**
     * Opens the database on first use.
     */
    public synchronized DaoSession getDaoSession() {
        if (mDaoSession == null) {
            mDaoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "faslinkX.db").getWritableDb()).newSession();
        }
        return mDaoSession;
    }

    public VinBean getVin() {
        return mVin;
    }

    public void setVin(VinBean vin) {
        mVin = vin;
    }

    public String[] getSupportedPids() {
        return mSupportedPids;
    }

    public void setSupportedPids(String[] supportedPids) {
        mSupportedPids = supportedPids;
    }

    public String getConnectedDeviceName() {
        return mConnectedDeviceName;
    }

    public void setConnectedDeviceName(String connectedDeviceName) {
        mConnectedDeviceName = connectedDeviceName;
    }
}
