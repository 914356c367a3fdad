/*
 * Browses a tree of TPMS reset procedures stored in the local database tpmsreset.bin, one level
 * per screen. Each screen lists the TPMS_RESET rows whose parentid equals the id extra. Names are
 * stored encrypted and are decrypted with DesUtil when an entry is tapped. Tapping an entry that
 * has children opens another instance of this activity for that entry. A leaf entry instead has
 * its TPMS_TEXT content looked up, decrypted and shown in TextActivity.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.TpmsResetAdapter;
import com.belbelor.faslinkX2.model.TpmsReset;
import com.belbelor.faslinkX2.utils.des.DesUtil;
import com.belbelor.faslinkX2.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类描述：胎压复位
 */
public class TpmsResetActivity extends BaseActivity implements View.OnClickListener {

    private List<TpmsReset> mData;
    private TpmsResetAdapter mAdapter;
    private GridView mGv;
    private TitleBar mTitleBar;

    /**
     * Entry point for every level: id selects which children are listed, and title is shown in the
     * title bar.
     */
    public static void actStart(Context context, long id, String title) {
        Intent intent = new Intent(context, TpmsResetActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_list);
        initView();
        initData();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.title_show_list_activity);
        mTitleBar.leftImage.setOnClickListener(this);
        mTitleBar.rightImage.setOnClickListener(this);
        mGv = findViewById(R.id.gv_show_list_activity);
    }

    private void initData() {
        // Without an id extra, the list starts from parent 1.
        long id = getIntent().getLongExtra("id", 1);
        String title = getIntent().getStringExtra("title");
        mTitleBar.titleText.setText(title);
        mData = new ArrayList<>();
        SQLiteDatabase db = openOrCreateDatabase("tpmsreset.bin", Context.MODE_PRIVATE, null);
        // A distinct query whose columns are read by index below, so the TpmsReset constructor
        // call depends on the column order given here.
        Cursor cursor = db.query(true, "TPMS_RESET", new String[]{"id", "name", "parentid", "tpms_text_id"}, "parentid = ?", new String[]{id + ""}, null, null, null, null);
        while (cursor.moveToNext()) {
            TpmsReset tpmsReset = new TpmsReset(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3));
            mData.add(tpmsReset);
        }
        // The cursor and database are closed once the rows have been copied into mData.
        cursor.close();
        db.close();
        mAdapter = new TpmsResetAdapter(mContext, mData);
        mGv.setAdapter(mAdapter);
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TpmsReset reset = mData.get(position);
                // If decryption fails, the name stays null and the next screen gets a null title.
                String decryptName = null;
                try {
                    decryptName = DesUtil.decrypt(reset.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SQLiteDatabase db = openOrCreateDatabase("tpmsreset.bin", Context.MODE_PRIVATE, null);
                // Any row that has this entry as its parent marks the entry as a branch rather
                // than a leaf.
                Cursor cursor = db.query(true, "TPMS_RESET", null, "parentid = ?", new String[]{reset.getId() + ""}, null, null, null, null);
                if (cursor.moveToNext()) {
                    actStart(mContext, reset.getId(), decryptName);
                } else {
                    Long textId = reset.getTpms_text_id();
                    // A leaf without a text id opens nothing.
                    if (null != textId) {
                        Cursor query = db.query(true, "TPMS_TEXT", new String[]{"content"}, "id = ?", new String[]{textId + ""}, null, null, null, null);
                        if (query.moveToNext()) {
                            try {
                                String content = DesUtil.decrypt(query.getString(0));
                                TextActivity.actStart(mContext, decryptName, content, TextActivity.TYPE_TPMS_RESET);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        query.close();
                    }
                }
                // The database is reopened for each tap and closed at the end of both paths.
                cursor.close();
                db.close();
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Only the back image is handled.
        switch (v.getId()) {
            case R.id.leftImage:
                finish();
                break;
        }
    }
}
