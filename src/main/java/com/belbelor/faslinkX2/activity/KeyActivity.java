/*
 * Lists key-programming entries from the keyGuide table of the key.bin database as a three-level
 * drill-down: make, then the models for that make, then the years for that make and model. The
 * level comes from the type extra, and each click starts a new KeyActivity one level deeper
 * through actStart, carrying the choices made so far. A click at the year level reads the
 * procedure column for the chosen make, model and year, passes it through Apa.c and then Apa.b,
 * and opens TextActivity with the year and that text.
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
import com.belbelor.faslinkX2.adapter.OilResetAdapter;
import com.belbelor.faslinkX2.utils.Apa;
import com.belbelor.faslinkX2.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 钥匙编程界面
 */

public class KeyActivity extends BaseActivity implements View.OnClickListener {


    private GridView mGv;
    private String mMake;
    private String mModel;
    private List<String> mData;
    private OilResetAdapter mAdapter;
    /**
     * 1, 2 or 3 for the make, model and year levels; any other value leaves the grid empty and
     * clicks do nothing.
     */
    private int mType;
    private TitleBar mTitleBar;

    /**
     * Callers pass the make and model chosen so far; the make level passes an empty model, which
     * the model level does not use.
     */
    public static void actStart(Context context, String make, String model, int type) {
        Intent intent = new Intent(context, KeyActivity.class);
        intent.putExtra("make", make);
        intent.putExtra("model", model);
        intent.putExtra("type", type);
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
        Intent intent = getIntent();
        //设置一个默认值,以防属性值没有传进来
        mType = intent.getIntExtra("type", 1);
        mMake = intent.getStringExtra("make");
        mModel = intent.getStringExtra("model");
        mData = new ArrayList<>();
        switch (mType) {
            case 1:
                mTitleBar.titleText.setText(R.string.key_programming);
                SQLiteDatabase database = openOrCreateDatabase("key.bin", Context.MODE_PRIVATE, null);
                // distinct is true, so a make that appears on many rows is listed once; the model
                // and year queries below work the same way.
                Cursor cursor = database.query(true, "keyGuide", new String[]{"make"}, null, null, null, null, null, null);

                while (cursor.moveToNext()) {
                    mData.add(cursor.getString(0));
                }
                cursor.close();
                database.close();
                break;
            case 2:
                mTitleBar.titleText.setText(mMake);
                database = openOrCreateDatabase("key.bin", Context.MODE_PRIVATE, null);
                // The make is passed as a bound argument rather than joined into the SQL text.
                cursor = database.query(true, "keyGuide", new String[]{"model"}, "make = ?",
                        new String[]{mMake}, null, null, null, null);
                while (cursor.moveToNext()) {
                    mData.add(cursor.getString(0));
                }
                cursor.close();
                database.close();
                break;
            case 3:
                mTitleBar.titleText.setText(mModel);
                database = openOrCreateDatabase("key.bin", Context.MODE_PRIVATE, null);
                cursor = database.query(true, "keyGuide", new String[]{"year"}, "make = ? AND model = ?",
                        new String[]{mMake, mModel}, null, null, null, null);

                while (cursor.moveToNext()) {
                    String year = cursor.getString(0);
                    mData.add(year);
                }
                cursor.close();
                database.close();
                break;
        }
        // The same adapter type draws all three levels from the string list.
        mAdapter = new OilResetAdapter(mContext, mData);
        mGv.setAdapter(mAdapter);

        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mType == 3) {
                    String procedure;

                    SQLiteDatabase db = openOrCreateDatabase("key.bin", Context.MODE_PRIVATE, null);
                    // Grid positions match mData indices, since the grid has no header rows.
                    String[] args = new String[]{mMake, mModel, mData.get(position)};
                    Cursor cursor = db.query(true, "keyGuide", new String[]{"procedure"}, "make = ? AND model = ? And year = ?",
                            args, null, null, null, null);
                    // Only the first row returned is used for the procedure text.
                    cursor.moveToFirst();
                    procedure = Apa.b(Apa.c(cursor.getString(0)));
                    cursor.close();
                    db.close();
                    TextActivity.actStart(mContext, mData.get(position), procedure, TextActivity.TYPE_KEY_PROGRAMMING);
                } else if (mType == 2) {
                    String model = mData.get(position);
                    KeyActivity.actStart(mContext, mMake, model, 3);
                } else if (mType == 1) {
                    String make = mData.get(position);
                    // An empty model is passed because the next level filters by make only.
                    KeyActivity.actStart(mContext, make, "", 2);
                }
            }
        });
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
}
