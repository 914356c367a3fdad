/*
 * Shows the app settings: two radio groups bound to the boolean preferences "tips_on" and
 * "screen_on", plus rows that reset tip flags, check for updates or open the about, language and
 * feedback screens. Each group's listener writes the chosen value as soon as the selection
 * changes.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.utils.UpdateHelper;
import com.belbelor.faslinkX2.view.TitleBar;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_setting_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);

        RadioGroup rgTip = (RadioGroup) findViewById(R.id.rg_tip_setting_activity);
        RadioGroup rgScreen = (RadioGroup) findViewById(R.id.rg_screen_setting_activity);


        // Only the two known button ids write a value; any other checkedId leaves the preference
        // unchanged.
        rgTip.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_tips_on_setting_activity:
                        PreferencesUtil.put(SettingActivity.this, "tips_on", true);
                        break;
                    case R.id.rb_tips_off_setting_activity:
                        PreferencesUtil.put(SettingActivity.this, "tips_on", false);
                        break;
                }
            }
        });

        rgScreen.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_screen_enabled_setting_activity:
                        PreferencesUtil.put(SettingActivity.this, "screen_on", true);
                        break;
                    case R.id.rb_screen_disabled_setting_activity:
                        PreferencesUtil.put(SettingActivity.this, "screen_on", false);
                        break;
                }
            }
        });

        // The result is cast to Boolean with true passed as the default, so both groups start on
        // the enabled option when no value has been saved.
        boolean tipsOn = (Boolean) PreferencesUtil.get(this, "tips_on", true);
        boolean screenOn = (Boolean) PreferencesUtil.get(this, "screen_on", true);

        // The listeners are already attached here, so when check() changes the selection it also
        // fires onCheckedChanged and writes the same stored value back.
        rgTip.check(tipsOn ? R.id.rb_tips_on_setting_activity : R.id.rb_tips_off_setting_activity);
        rgScreen.check(screenOn ? R.id.rb_screen_enabled_setting_activity : R.id.rb_screen_disabled_setting_activity);

        findViewById(R.id.tv_reset_tips_setting_activity).setOnClickListener(this);
        findViewById(R.id.ll_aboutus_setting_activity).setOnClickListener(this);
        findViewById(R.id.ll_update_setting_activity).setOnClickListener(this);
        findViewById(R.id.ll_language_setting_activity).setOnClickListener(this);
        findViewById(R.id.ll_feedback_setting_activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImage:
                finish();
                break;
            case R.id.tv_reset_tips_setting_activity:
                // Sets the four per-screen tip flags back to true so those tips can appear again;
                // other preference keys are left as they are.
                PreferencesUtil.put(this, "tip_home", true);
                PreferencesUtil.put(this, "tip_vci", true);
                PreferencesUtil.put(this, "tip_live", true);
                PreferencesUtil.put(this, "tip_active", true);
                break;
            case R.id.ll_aboutus_setting_activity:
                startActivity(new Intent(this, CompanyProfileActivity.class));
                break;
            case R.id.ll_update_setting_activity:
                UpdateHelper.checkUpdate(this,true);
                break;
            case R.id.ll_language_setting_activity:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            case R.id.ll_feedback_setting_activity:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
        }
    }
}
