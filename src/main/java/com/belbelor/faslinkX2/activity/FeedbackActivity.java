/*
 * Collects feedback text, a contact and one of four feedback types, and posts them to the server
 * along with the platform and app version. The four type rows act as a single-choice group:
 * onClick updates mType and moves the checked image from mSelectIv to the tapped row's image.
 * feedBack checks both text fields, calls showDialog, and sends the form asynchronously through
 * RetrofitManager's API service. The callbacks close the dialog and report the result with a
 * toast.
 */
package com.belbelor.faslinkX2.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belbelor.faslinkX2.Bean.BaseEntity;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.net.RetrofitManager;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.utils.UpdateHelper;
import com.belbelor.faslinkX2.view.TitleBar;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description: 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtContent;
    private EditText mEtContact;
    /**
     * Selected feedback type, 1 to 4, sent as the type field; it starts at 1 to match mSelectIv
     * starting at mIvType1.
     */
    private int mType = 1;
    /**
     * Image of the currently selected type row; it must stay in step with mType so that the next
     * selection unchecks the right image.
     */
    private ImageView mSelectIv;
    private ImageView mIvType1;
    private ImageView mIvType2;
    private ImageView mIvType3;
    private ImageView mIvType4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initView();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_feedback_activity);
        titleBar.leftImage.setOnClickListener(this);

        Button btn = (Button) findViewById(R.id.btn_feedback_activity);
        btn.setOnClickListener(this);

        mEtContent = (EditText) findViewById(R.id.et_content_feedback_activity);
        mEtContact = (EditText) findViewById(R.id.et_contact_feedback_activity);
        mIvType1 = (ImageView) findViewById(R.id.iv_type1_feedback_activity);
        mIvType2 = (ImageView) findViewById(R.id.iv_type2_feedback_activity);
        mIvType3 = (ImageView) findViewById(R.id.iv_type3_feedback_activity);
        mIvType4 = (ImageView) findViewById(R.id.iv_type4_feedback_activity);

        findViewById(R.id.fl_type1_feedback_activity).setOnClickListener(this);
        findViewById(R.id.fl_type2_feedback_activity).setOnClickListener(this);
        findViewById(R.id.fl_type3_feedback_activity).setOnClickListener(this);
        findViewById(R.id.fl_type4_feedback_activity).setOnClickListener(this);

        mSelectIv = mIvType1;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftImage:
                finish();
                break;
            case R.id.btn_feedback_activity:
                feedBack();
                break;
            case R.id.fl_type1_feedback_activity:
                // Tapping the row that is already selected returns early and changes nothing.
                if (mType == 1) {
                    return;
                }
                mType = 1;
                // Order matters: the old image is unchecked before mSelectIv moves, and then the
                // new one is checked. Moving mSelectIv first would leave the previous row checked
                // as well.
                mSelectIv.setImageResource(R.mipmap.rb_unchecked);
                mSelectIv = mIvType1;
                mSelectIv.setImageResource(R.mipmap.rb_checked);
                break;
            case R.id.fl_type2_feedback_activity:
                if (mType == 2) {
                    return;
                }
                mType = 2;
                mSelectIv.setImageResource(R.mipmap.rb_unchecked);
                mSelectIv = mIvType2;
                mSelectIv.setImageResource(R.mipmap.rb_checked);
                break;
            case R.id.fl_type3_feedback_activity:
                if (mType == 3) {
                    return;
                }
                mType = 3;
                mSelectIv.setImageResource(R.mipmap.rb_unchecked);
                mSelectIv = mIvType3;
                mSelectIv.setImageResource(R.mipmap.rb_checked);
                break;
            case R.id.fl_type4_feedback_activity:
                if (mType == 4) {
                    return;
                }
                mType = 4;
                mSelectIv.setImageResource(R.mipmap.rb_unchecked);
                mSelectIv = mIvType4;
                mSelectIv.setImageResource(R.mipmap.rb_checked);
                break;
            default:
                break;
        }
    }

    private void feedBack() {
        String description = mEtContent.getText().toString().trim();
        String contact = mEtContact.getText().toString().trim();

        // Both fields were trimmed, so input made only of spaces counts as empty and stops the
        // request with a toast.
        if (TextUtils.isEmpty(description)) {
            ToastUtil.showToast(mContext, getString(R.string.please_provide_feedback));
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            ToastUtil.showToast(mContext, getString(R.string.please_enter_the_contact_information));
            return;
        }

        showDialog();

        Map map = new HashMap<>();
        // mType is sent as text; for example, type 3 becomes "3".
        map.put("type", mType + "");
        map.put("description", description);
        map.put("contact", contact);
        map.put("platform", "android");
        map.put("version", UpdateHelper.getVersionName());

        RetrofitManager.getAPIService().sendFeedback(map).enqueue(new Callback<BaseEntity>() {
            @Override
            public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                // dismissDialog is called in both callbacks, so the dialog from showDialog closes
                // whether the call answers or fails.
                dismissDialog();
                // Success needs both HTTP 200 and a body code of 0, and only then are the fields
                // cleared. Any other answer keeps the user's text for another try and shows
                // response.message() instead.
                if (response.code() == 200 && response.body().getCode() == 0) {
                    mEtContent.setText("");
                    mEtContact.setText("");
                    ToastUtil.showToast(mContext, getString(R.string.submit_successful));
                } else {
                    ToastUtil.showToast(mContext, response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseEntity> call, Throwable t) {
                // A transport failure closes the dialog and says the feedback was not sent; the
                // fields keep their text.
                dismissDialog();
                ToastUtil.showToast(mContext, getString(R.string.submit_failed));
            }
        });
    }
}
