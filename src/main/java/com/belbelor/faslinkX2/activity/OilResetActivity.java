/*
 * Shows a three-level drill-down over the Procedure table in the local oilreset.bin database:
 * years, then the makes for one year, then the models for one year and make. Each level is its own
 * instance of this activity, started through actStart with the choices made so far, so back
 * navigation returns one level up. initData runs the query for the current level into mData and
 * binds it to the grid. Tapping an item starts the next level, and at the last level it loads the
 * model's text and opens TextActivity with it.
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
import com.belbelor.faslinkX2.utils.EUtil;
import com.belbelor.faslinkX2.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class OilResetActivity extends BaseActivity implements View.OnClickListener {
    private GridView mGv;
    private OilResetAdapter mAdapter;
    private TitleBar mTitleBar;

    /**
     * Rows shown in the grid, in cursor order; the click handler reads it by grid position, so it
     * must stay in step with what the adapter shows.
     */
    private List<String> mData;
    private int mType; // 1为一级，2为二级，3为三级
    /**
     * Choices made at earlier levels, carried in the intent; level 2 is started with an empty
     * make, so mMake is only used at level 3.
     */
    private String mYear;
    private String mMake;

    /**
     * Each call pushes a new instance, so finishing one level shows the level that started it.
     */
    public static void actStart(Context context, String year, String make, int type){
        Intent intent = new Intent(context,OilResetActivity.class);
        intent.putExtra("year",year);
        intent.putExtra("make",make);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_list);
        // initView must come first because initData writes into the title bar and grid that
        // initView looks up.
        initView();
        initData();

    }

    private void initView(){
        mTitleBar = findViewById(R.id.title_show_list_activity);
        mTitleBar.leftImage.setOnClickListener(this);
        mTitleBar.rightImage.setOnClickListener(this);
        mGv = findViewById(R.id.gv_show_list_activity);
    }

    private void initData(){
        Intent intent = getIntent();
        // A missing type extra falls back to level 1, the list of all years.
        mType = intent.getIntExtra("type",1);
        mYear = intent.getStringExtra("year");
        mMake = intent.getStringExtra("make");
        mData = new ArrayList<>();
        switch (mType){
            case 1:
                mTitleBar.titleText.setText(R.string.oil_reset);
                SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("oilreset.bin",MODE_PRIVATE,null);
                // The first argument true makes the query distinct, so each year is listed once
                // however many Procedure rows share it.
                Cursor cursor = sqLiteDatabase.query(true,"Procedure",new String[]{"year"},null,null,null,null,null,null);
                while (cursor.moveToNext()){
                    mData.add(cursor.getString(0));
                }
                cursor.close();
                sqLiteDatabase.close();
                break;
            case 2:
                mTitleBar.titleText.setText(mYear);
                SQLiteDatabase database1 = openOrCreateDatabase("oilreset.bin", MODE_PRIVATE, null);
                // Distinct makes limited to the chosen year, e.g. year "2010" lists only makes
                // that have a 2010 row.
                Cursor cursor1 = database1.query(true, "Procedure", new String[]{"make"}, "year = ?", new String[]{mYear},null, null, null, null);
                while (cursor1.moveToNext()) {
                    mData.add(cursor1.getString(0));
                }
                cursor1.close();
                database1.close();
                break;
            case 3:
                mTitleBar.titleText.setText(mMake);
                SQLiteDatabase mSQLiteDatabase = openOrCreateDatabase("oilreset.bin", MODE_PRIVATE,
                        null);
                // Distinct models matching both the year and the make chosen at the two earlier
                // levels.
                Cursor cursor2 = mSQLiteDatabase.query(true, "Procedure",
                        new String[]{"model"}, "year = ? AND make = ?", new String[]{mYear, mMake},
                        null, null, null, null);
                while (cursor2.moveToNext()) {
                    mData.add(cursor2.getString(0));
                }
                cursor2.close();
                mSQLiteDatabase.close();
                break;
        }
        // mContext comes from BaseActivity; the adapter gets the same list the click handler
        // indexes.
        mAdapter = new OilResetAdapter(mContext,mData);
        mGv.setAdapter(mAdapter);
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Level 3 is the last level, so a tap loads content instead of starting another
                // list.
                if(mType==3){
                    SQLiteDatabase database = openOrCreateDatabase("oilreset.bin", MODE_PRIVATE, null);
                    String modelName = mData.get(position);
                    String[] selectionArgs = {mYear, mMake, modelName};
                    // All three keys are bound as selection arguments, so names with quotes or
                    // spaces need no escaping.
                    Cursor cursor = database.query(true, "Procedure",
                            new String[]{"text"}, "year = ? AND make = ? AND model = ?",
                            selectionArgs, null, null, null, null);
                    // Only the first matching row's text column is read.
                    cursor.moveToFirst();
                    String text = cursor.getString(0);
                    cursor.close();
                    database.close();
                    // The stored text passes through EUtil.a before it is handed to TextActivity
                    // with the model name as its title.
                    String content = EUtil.a(text);
                    TextActivity.actStart(mContext, modelName, content, TextActivity.TYPE_OIL_RESET);
                }else if(mType==2){
                    String make = mData.get(position);
                    // Level 2 tap: keeps the year and adds the tapped make for level 3.
                    OilResetActivity.actStart(mContext,mYear,make,3);
                }else {
                    String year = mData.get(position);
                    // Level 1 tap: the tapped year starts level 2 with an empty make, since level
                    // 2 filters by year alone.
                    OilResetActivity.actStart(mContext,year,"",2);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the left title image is handled; finishing returns to the previous level or screen.
        if(v.getId()==R.id.leftImage){
            finish();
        }
    }
}
