/*
 * Launch screen that waits two seconds, or until the skip text is tapped, then opens either the
 * guide or the main screen and finishes itself. One Runnable is shared by the delayed post, the
 * skip handler and onDestroy. Removing it therefore cancels the pending jump in both the skip and
 * teardown paths. The back key is swallowed, so this screen can only be left through the timer or
 * the skip text.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.utils.AppLanguageUtils;
import com.belbelor.faslinkX2.utils.PreferencesUtil;

/**
 *
 * 类描述：启动页
 */
public class SplashActivity extends BaseActivity {

    //过2s进入下一页
    private static final int NEXT_PAGE_TIME_MILLS = 2 * 1000;
    private Handler mHandler;
    private TextView mTvSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();
        jump();
    }

    @Override
    public void onBackPressed() {
        // disable back key
    }

    private void initView() {
        mHandler = new Handler();
        mTvSkip = findViewById(R.id.tv_skip_splash);
        ImageView mIvLogo = findViewById(R.id.iv_splash_activity);
        mTvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel the pending timed jump so that tapping skip does not open the next screen
                // twice.
                mHandler.removeCallbacks(runnable);
                jumpToMain();
            }
        });

    }

    /**
     * 第一次进行判断
     */
    public boolean isFirst() {
        // Reads a flag from the "MyGuide" preferences. When the flag is absent it defaults to
        // true, so a fresh install goes to the guide.
        SharedPreferences mPref = getSharedPreferences(GuideActivity.SP_FILE, MODE_PRIVATE);
        return mPref.getBoolean("isFirst", true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the saved language, an empty string when none is stored, to the base context
        // before the activity uses it.
        String language = (String) PreferencesUtil.get(newBase, "language", "");
        Context context = AppLanguageUtils.attachBaseContext(newBase, language);
        super.attachBaseContext(context);
    }

    private void jumpToMain() {
        Intent intent;
        if (isFirst()) {
            intent = new Intent(this, GuideActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected int getBarColor() {
        return R.color.dy_black;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the delayed jump if the activity is destroyed before it fires.
        mHandler.removeCallbacks(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            jumpToMain();
        }
    };

    private void jump() {
        mHandler.postDelayed(runnable, NEXT_PAGE_TIME_MILLS);
    }

}
