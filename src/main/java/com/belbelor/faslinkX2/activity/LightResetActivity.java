/*
 * Shows one level of a light-reset tree from the LIGHT_RESET table of tpmsreset.bin in a grid, and
 * the parent id passed to actStart picks the level. Tapping a row that has children starts a new
 * instance of this screen for that row's id, so each level stacks as its own activity. Tapping a
 * leaf of type 1 looks up its LIGHT_TEXT entry and hands the decrypted text to TextActivity. The
 * rows loaded in initData stay in mData so the click handler can map a grid position back to its
 * row.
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
import com.belbelor.faslinkX2.adapter.LightResetAdapter;
import com.belbelor.faslinkX2.model.LightReset;
import com.belbelor.faslinkX2.utils.des.DesUtil;
import com.belbelor.faslinkX2.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class LightResetActivity extends BaseActivity implements View.OnClickListener{

    TitleBar mTitleBar;
    GridView mGv;
    private List<LightReset> mData;
    private LightResetAdapter mAdapter;

    /**
     * The "id" extra becomes the parentid filter in initData, which falls back to 1 when the extra
     * is absent; "title" is shown in the title bar as given.
     */
    public static void actStart(Context context, long parent_id, String title) {
        Intent intent = new Intent(context, LightResetActivity.class);
        intent.putExtra("id", parent_id);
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
        final long id = getIntent().getLongExtra("id",1);
        String title = getIntent().getStringExtra("title");
        mTitleBar.titleText.setText(title);
        mData = new ArrayList<>();

        SQLiteDatabase db = LightResetActivity.this.openOrCreateDatabase("tpmsreset.bin", MODE_PRIVATE, null);
        // Selects distinct rows whose parentid equals the requested id; the column order here
        // fixes cursor indexes 0 to 4, which must match the LightReset constructor's argument
        // order below.
        Cursor cursor = db.query(true, "LIGHT_RESET", new String[]{"id", "light_text_id", "type", "name", "parentid"}, "parentid = ?",
                new String[]{id + ""}, null, null, null, null);

        while (cursor.moveToNext()) {
            LightReset item = new LightReset(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getLong(4)
            );
            mData.add(item);
        }
        // The cursor and database can be closed once the list is built, because mData holds
        // everything the grid and the click handler read later.
        cursor.close();
        db.close();
        mAdapter = new LightResetAdapter(mContext, mData);
        mGv.setAdapter(mAdapter);
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LightReset lightReset = mData.get(position);
                // If decryption throws, title stays null and the next screen still opens, only
                // with a null title.
                String title = null;
                try {
                    title = DesUtil.decrypt(lightReset.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SQLiteDatabase db = LightResetActivity.this.openOrCreateDatabase("tpmsreset.bin", MODE_PRIVATE, null);
                // Any row whose parentid is the tapped row's id means it has children; only
                // whether one exists matters, so a single moveToNext decides between going one
                // level deeper and treating the row as a leaf.
                Cursor cursor = db.query(true, "LIGHT_RESET", null, "parentid = ?",
                        new String[]{lightReset.getId() + ""}, null, null, null, null);
                if (cursor.moveToNext()) {
                    actStart(mContext, lightReset.getId(), title);
                } else {
                    // A leaf whose type is not 1 opens nothing.
                    if (lightReset.getType() == 1) {
                        long light_text_id = lightReset.getLight_text_id();
                        SQLiteDatabase textDb = LightResetActivity.this.openOrCreateDatabase("tpmsreset.bin", MODE_PRIVATE, null);
                        // Fetches the body by the leaf's light_text_id; a missing row falls back
                        // to the fixed requirements text, while a decryption failure opens no
                        // screen at all.
                        Cursor textCursor = textDb.query(true, "LIGHT_TEXT", new String[]{"content"}, "id = ?",
                                new String[]{light_text_id + ""}, null, null, null, null);
                        if (textCursor.moveToNext()) {
                            try {
                                TextActivity.actStart(mContext, title, DesUtil.decrypt(textCursor.getString(0)), TextActivity.TYPE_LIGHT_RESET);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            TextActivity.actStart(mContext, title, "Requirements: a scan tool", TextActivity.TYPE_LIGHT_RESET);
                        }
                        textCursor.close();
                        textDb.close();
                    }
                }
                // Closed only after any new screen has been started, since the text lookup above
                // opens its own handle on the same file while this one is still open.
                cursor.close();
                db.close();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftImage:
                finish();
                break;
        }
    }
}
