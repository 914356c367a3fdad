/*
 * Lists four contact options in a vertical RecyclerView and acts on the tapped row: the first
 * composes an email, the other three open a web page in WebViewActivity. Row labels and icons come
 * from two parallel arrays, and the row index passed to onItemClick picks the action, so both
 * arrays and the switch cases must keep the same order.
 */
package com.belbelor.faslinkX2.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.ContactAdapter;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.view.TitleBar;

public class ContactActivity extends BaseActivity implements View.OnClickListener, ContactAdapter.OnItemClickListener {
    private RecyclerView mRecyclerView;

    /**
     * Parallel to mIconIds: index i gives row i its label and mIconIds[i] its icon, and the same
     * index is the case in onItemClick.
     */
    private int[] mTextIds = {
        R.string.e_mail,
        R.string.facebook,
        R.string.youtube,
        R.string.twitter
    };

    private int[] mIconIds = {
            R.mipmap.contact_us_e_mail,
            R.mipmap.contact_us_facebook,
            R.mipmap.contact_us_youtube,
            R.mipmap.contact_us_twitter
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initView();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.title_contact_activity);
        titleBar.leftImage.setOnClickListener(this);
        // The right image gets this listener too, but onClick only reacts to leftImage.
        titleBar.rightImage.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        ContactAdapter adapter = new ContactAdapter(this, mTextIds, mIconIds);
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImage:
                finish();
                break;
            default:
                break;
        }
    }

    private void sendEmail() {
        // SENDTO with a mailto: URI limits handlers to mail apps. startActivity throws if no app
        // handles it, and a toast says so.
        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        intent.setData(Uri.parse("mailto:support@mail.example"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(this, R.string.no_email_app);
        }
    }

    @Override
    public void onItemClick(int index) {
        // Indexes 0 to 3 follow the order of mTextIds; any other index does nothing.
        switch (index){
            case 0:
                sendEmail();
                break;
            case 1:
                WebViewActivity.actStart(this, "https://www.facebook.com/example-page");
                break;
            case 2:
                WebViewActivity.actStart(this, "https://www.youtube.com/example-channel");
                break;
            case 3:
                WebViewActivity.actStart(this, "https://twitter.com/example_account");
                break;
        }
    }
}
