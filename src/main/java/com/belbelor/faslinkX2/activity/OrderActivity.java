/*
 * Loads a price and purchase link from the server and offers a buy button that opens that link.
 * onCreate looks up the views first, then starts an async Retrofit request. A loading dialog stays
 * up until either callback dismisses it. The buy button does nothing until a successful response
 * has set mLink.
 */
package com.belbelor.faslinkX2.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.net.RetrofitManager;
import com.belbelor.faslinkX2.net.response.PriceResponse;
import com.belbelor.faslinkX2.view.TitleBar;

import retrofit2.Call;
import retrofit2.Response;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvPrice;
    /**
     * Null until a response with a body arrives, and it stays null after a failure.
     */
    private String mLink;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initView();
        initData();
    }

    private void initData() {
        showDialog();
        // enqueue runs the request off the main thread and delivers the callbacks on the main
        // thread, so they can touch views directly.
        retrofit2.Call<PriceResponse> call = RetrofitManager.getAPIService().getPrice();
        call.enqueue(new retrofit2.Callback<PriceResponse>() {
            @Override
            public void onResponse(Call<PriceResponse> call, Response<PriceResponse> response) {
                PriceResponse body = response.body();
                // error responses carry no body
                if (body == null) {
                    // The dialog must be dismissed on every path, including this early return, or
                    // it stays on screen.
                    dismissDialog();
                    return;
                }
                String price = body.getPrice();
                mLink = body.getLink();
                // No separator is added, so a price of "9.99" displays as "$9.99USD".
                mTvPrice.setText("$"+price+"USD");
                dismissDialog();
            }

            @Override
            public void onFailure(Call<PriceResponse> call, Throwable t) {
                // On failure the price text and the link stay unset, so the buy button has no
                // effect.
                dismissDialog();
            }
        });
    }

    private void initView(){
        findViewById(R.id.tv_buy_order_activity).setOnClickListener(this);
        TitleBar titleBar = findViewById(R.id.title_order_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        mTvPrice = findViewById(R.id.tv_price_order_activity);
        // The title is the order string directly followed by the app name.
        String s = getResources().getString(R.string.order) + getResources().getString(R.string.app_name);
        titleBar.setTitle(s);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leftImage:
                finish();
                break;
            case R.id.tv_buy_order_activity:
                // The link check skips the web view when the price call has not succeeded yet.
                if(!TextUtils.isEmpty(mLink)){
                    WebViewActivity.actStart(this,mLink);
                }
                break;
        }
    }
}
