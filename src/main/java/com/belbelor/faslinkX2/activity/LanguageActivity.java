/*
 * Lets the user pick one of eleven app languages; a pick saves the language code under the
 * language preference, applies it to the application through LanguageHelper, closes the screen
 * and, half a second later, restarts the app. The restart starts the package's launch activity and
 * then kills the current process. The title bar is bound by LanguageActivity_ViewBinding, and only
 * its left image is wired, to close the screen.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.belbelor.faslinkX2.Bean.LanguageBean;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.LanguageAdapter;
import com.belbelor.faslinkX2.utils.LanguageHelper;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class LanguageActivity extends BaseBindViewActivity implements View.OnClickListener {


    @BindView(R.id.title_bar)
    TitleBar mTitleBar;
    private ListView mLv;
    private List<LanguageBean> mData;
    private LanguageAdapter mAdapter;

    @Override
    protected void initView() {
        mLv = findViewById(R.id.lv_language_dialog);
        mData = new ArrayList<>();
        // Each entry pairs a label, the code that is saved and applied on click, and a flag icon;
        // list order is display order.
        mData.add(new LanguageBean(getString(R.string.language_english), "en", R.mipmap.ic_en));
        mData.add(new LanguageBean(getString(R.string.language_chinese), "zh-rCN", R.mipmap.ic_cn));
        mData.add(new LanguageBean(getString(R.string.language_chinese_traditional), "zh-rTW", R.mipmap.ic_tw));
        mData.add(new LanguageBean(getString(R.string.language_japanese), "ja", R.mipmap.ic_ja));
        mData.add(new LanguageBean(getString(R.string.language_german), "de", R.mipmap.ic_de));
        mData.add(new LanguageBean(getString(R.string.language_french), "fr", R.mipmap.ic_fr));
        mData.add(new LanguageBean(getString(R.string.language_italian), "it", R.mipmap.ic_it));
        mData.add(new LanguageBean(getString(R.string.language_russian), "ru", R.mipmap.ic_ru));
        mData.add(new LanguageBean(getString(R.string.language_portuguese), "pt", R.mipmap.ic_pt));
        mData.add(new LanguageBean(getString(R.string.language_spanish), "es", R.mipmap.ic_es));
        mData.add(new LanguageBean(getString(R.string.language_kr), "ko", R.mipmap.ic_ko));

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String language = mData.get(position).getLanguage();
                // The code is stored before the restart kills the process.
                PreferencesUtil.put(mContext, "language", language);
                LanguageHelper.setLanguage(FlApplication.sInstance, language);
                // finish does not cancel the queued message: mHandler is bound to the main looper,
                // so the restart still runs after this screen closes.
                finish();
                // 延迟重启应用,使新语言生效
                mHandler.sendEmptyMessageDelayed(0, 500);

            }
        });
        mAdapter = new LanguageAdapter(this, mData);
        mLv.setAdapter(mAdapter);

        // leftImage is looked up inside the title bar; onClick closes the screen for it.
        mTitleBar.findViewById(R.id.leftImage).setOnClickListener(this);
    }


    /**
     * Built with no looper argument on the main thread, so it uses the main looper; any message,
     * whatever its what, triggers a restart.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            restartApplication();
        }
    };

    private void restartApplication() {
        PackageManager packageManager = mContext.getPackageManager();
        // The package's launch intent with CLEAR_TOP starts the app's entry activity before the
        // process is killed, so the app comes back in a fresh process.
        Intent intent = packageManager.getLaunchIntentForPackage(mContext.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImage:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_language;
    }
}
