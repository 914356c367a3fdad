/*
 * Hosts three tabbed fragments (active, supported, all) that a radio group switches, with a slider
 * bar moved under the checked tab. On a service connection with no cached result, it queues a
 * PID-support query. When that job finishes, it stores the five returned PID strings on
 * FlApplication, refreshes all three fragments and posts an encrypted summary with the VIN.
 * mFragments fixes the index order 0 active, 1 supported, 2 all, which both the radio listener and
 * the slider offset rely on, so initFragments has to run before any tab switch. A one-time guide
 * points at the supported and all tabs.
 */
package com.belbelor.faslinkX2.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belbelor.faslinkX2.Bean.BaseEntity;
import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.command.common.ObdCommand;
import com.belbelor.faslinkX2.command.common.PidObdCommand;
import com.belbelor.faslinkX2.fragment.ActiveFragment;
import com.belbelor.faslinkX2.fragment.AllFragment;
import com.belbelor.faslinkX2.fragment.SupportedFragment;
import com.belbelor.faslinkX2.net.RetrofitManager;
import com.belbelor.faslinkX2.service.ObdCommandJob;
import com.belbelor.faslinkX2.utils.DES;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.utils.UpdateHelper;
import com.belbelor.faslinkX2.view.GuideHelper;
import com.belbelor.faslinkX2.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveSettingActivity extends BaseObdActivity implements View.OnClickListener {
    private static final String TAG = LiveSettingActivity.class.getSimpleName();
    /**
     * These tags let initFragments find the fragments the FragmentManager restored after
     * recreation instead of adding duplicates.
     */
    private static final String TAG_ACTIVE_FRAGMENT = "tag_active_fragment";
    private static final String TAG_SUPPORTED_FRAGMENT = "tag_supported_fragment";
    private static final String TAG_ALL_FRAGMENT = "tag_all_fragment";
    private ActiveFragment mActiveFragment;
    private SupportedFragment mSupportedFragment;
    private AllFragment mAllFragment;
    private FragmentManager fragmentManager;
    private List<Fragment> mFragments = null;
    private View mVSlider;
    private TitleBar mTitleBar;
    private int mPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_setting);
        initView();
        // Starts on index 0, the active tab.
        initFragments(0, savedInstanceState);
        // The guide shows only while both preferences are true (each defaults to true), and
        // tip_active is cleared right after, so later launches skip it.
        if ((boolean) PreferencesUtil.get(this, "tips_on", true)) {
            if ((boolean) PreferencesUtil.get(this, "tip_active", true)) {
                showGuide();
                PreferencesUtil.put(this, "tip_active", false);
            }
        }
    }

    private void showGuide() {
        GuideHelper mHelper = new GuideHelper(this);
        View supported = findViewById(R.id.rb_supported_live_setting_activity);
        // Two pages are added in order, the first pointing at the supported tab button and the
        // second at the all tab button.
        mHelper.addPage(new GuideHelper.TipData[]{
                new GuideHelper.TipData(R.mipmap.guide_live_setting1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, new View[]{supported}),
        });
        View all = findViewById(R.id.rb_all_live_setting_activity);
        mHelper.addPage(new GuideHelper.TipData[]{
                new GuideHelper.TipData(R.mipmap.guide_live_setting2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, new View[]{all}),
        });
        mHelper.show(false);
    }

    @Override
    protected void onServiceConnect() {
        // A non-null cached array skips the query entirely, so the job is queued only while
        // FlApplication holds no result.
        if (FlApplication.sInstance.getSupportedPids() != null) {
            return;
        }
        mService.addJobToQueue(new ObdCommandJob(new PidObdCommand(), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand command) {
                dismissDialog();
                PidObdCommand pidObdCommand = (PidObdCommand) command;
                String pid0100 = pidObdCommand.getPid0100();
                String pid0120 = pidObdCommand.getPid0120();
                String pid0140 = pidObdCommand.getPid0140();
                String pid0160 = pidObdCommand.getPid0160();
                String pid0180 = pidObdCommand.getPid0180();
                String[] pids = {pid0100, pid0120, pid0140, pid0160, pid0180};
                // Only the first three PID strings go into the uploaded summary, while all five
                // are cached; for strings a, b and c the info is "#a#b#c#".
                String info = "#" + pid0100 + "#" + pid0120 + "#" + pid0140 + "#";
                updateInfo(info);
                FlApplication.sInstance.setSupportedPids(pids);
                // All three fragments are refreshed so each can pick up the newly cached support
                // list.
                mActiveFragment.refresh();
                mSupportedFragment.refresh();
                mAllFragment.refresh();
            }
        }));
    }

    private void updateInfo(String info) {
        VinBean vin = FlApplication.sInstance.getVin();
        String protocol_name = (String) PreferencesUtil.get(this, "extra_protocol_name", "NONE");
        // Without a VIN nothing is sent.
        if (vin != null) {
            // Fields are joined with '#': for VIN v, protocol p, version n and info "#a#b#c#", the
            // plaintext is "v#p#a#b#c#n", and p is "NONE" when the preference is unset.
            String s = vin.getVin() + "#" + protocol_name + info + UpdateHelper.getVersionName();
            String setstr = DES.encryptString(s);
            HashMap<String, String> params = new HashMap<>();
            params.put("setstr", setstr);
            // Sent asynchronously through Retrofit's enqueue; neither callback changes any screen
            // state.
            RetrofitManager.getAPIService().updateInfo(params).enqueue(new Callback<BaseEntity>() {
                @Override
                public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                    if (response.isSuccessful()) {
                        response.body().getCode();
                    }
                }

                @Override
                public void onFailure(Call<BaseEntity> call, Throwable t) {

                }
            });
        }
    }

    private void initView() {
        RadioGroup titleLayout = findViewById(R.id.rg_live_setting_activity);
        mVSlider = findViewById(R.id.v_slider);
        titleLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio button maps to an index into mFragments, so this order must match
                // initFragments.
                switch (checkedId) {
                    case R.id.rb_active_live_setting_activity:
                        setWhichFragmentShow(0);
                        break;
                    case R.id.rb_supported_live_setting_activity:
                        setWhichFragmentShow(1);
                        break;
                    case R.id.rb_all_live_setting_activity:
                        setWhichFragmentShow(2);
                        break;
                }
            }
        });
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        Log.i(TAG, "width-display :" + metric.widthPixels);
        Log.i(TAG, "height-display :" + metric.heightPixels);
        ViewGroup.LayoutParams layoutParams = mVSlider.getLayoutParams();
        // The slider spans one third of the display width, one slot per tab; a 1080 px wide
        // display gives 360 px.
        layoutParams.width = metric.widthPixels / 3;
        mVSlider.setLayoutParams(layoutParams);

        mTitleBar = findViewById(R.id.title_bar);
        View left = mTitleBar.findViewById(R.id.leftImage);
        left.setOnClickListener(this);
    }

    public void setWhichFragmentShow(int index) {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // widthPixels / 3 is integer division done before the float conversion, so on a 1080 px
        // display index 2 moves the slider 720 px, and on a 1000 px display each step is 333 px.
        float x = index * (metric.widthPixels / 3);
        mVSlider.setTranslationX(x);
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only fragments already added are touched: the target is shown if hidden, and every other
        // one is hidden if visible, so tapping the current tab again leaves the transaction empty.
        for (int i = 0; i < mFragments.size(); i++) {
            if (index == i) {
                Fragment fragment = mFragments.get(i);
                boolean added = fragment.isAdded();
                boolean hidden = fragment.isHidden();
                if (added) {
                    if (hidden) {
                        fragmentTransaction.show(fragment);
                    }
                }
            } else {
                Fragment fragment = mFragments.get(i);
                boolean added = fragment.isAdded();
                boolean hidden = fragment.isHidden();
                if (added) {
                    if (!hidden) {
                        fragmentTransaction.hide(fragment);
                    }
                }
            }
        }
        // commit() requires that the activity's state has not been saved yet; tab changes here
        // come from user taps while the screen is in front.
        fragmentTransaction.commit();
        mPosition = index;
    }

    private void initFragments(int whichFragmentShowFirst, Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();
        // After recreation the manager has already restored the fragments, so they are looked up
        // by tag; any that are not found stay null and are created below.
        if (savedInstanceState != null) {
            mActiveFragment = (ActiveFragment) fragmentManager.findFragmentByTag(TAG_ACTIVE_FRAGMENT);
            mSupportedFragment = (SupportedFragment) fragmentManager.findFragmentByTag(TAG_SUPPORTED_FRAGMENT);
            mAllFragment = (AllFragment) fragmentManager.findFragmentByTag(TAG_ALL_FRAGMENT);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        mFragments = new ArrayList<>();
        // A fragment is added only when newly created, which keeps one instance per tag in the
        // container.
        if (mActiveFragment == null) {
            mActiveFragment = new ActiveFragment();
            fragmentTransaction.add(R.id.fl_live_setting_activity, mActiveFragment, TAG_ACTIVE_FRAGMENT);
        }
        mFragments.add(mActiveFragment);
        if (mSupportedFragment == null) {
            mSupportedFragment = new SupportedFragment();
            fragmentTransaction.add(R.id.fl_live_setting_activity, mSupportedFragment, TAG_SUPPORTED_FRAGMENT);
        }
        mFragments.add(mSupportedFragment);
        if (mAllFragment == null) {
            mAllFragment = new AllFragment();
            fragmentTransaction.add(R.id.fl_live_setting_activity, mAllFragment, TAG_ALL_FRAGMENT);
        }
        mFragments.add(mAllFragment);
        // Every fragment, restored or new, is explicitly shown or hidden, so only the chosen index
        // is visible even after recreation.
        for (int i = 0; i < mFragments.size(); i++) {
            if (i == whichFragmentShowFirst) {
                fragmentTransaction.show(mFragments.get(i));
            } else {
                fragmentTransaction.hide(mFragments.get(i));
            }
        }
        // commitAllowingStateLoss lets this run even if the state has already been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Only the left title image is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.leftImage:
                finish();
                break;
        }
    }
}
