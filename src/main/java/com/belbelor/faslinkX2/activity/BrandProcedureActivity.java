/*
 * Lists one brand's procedure names in a grid and opens the chosen one's text. initView reads the
 * brand from the type extra and queries that brand's distinct names from the Procedure table of
 * the subclass's database. A grid click then runs a second query for that brand and name and
 * passes the first matching text to TextActivity. Each query opens and closes the database on its
 * own, so no connection is held between them.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.OilResetAdapter;
import com.belbelor.faslinkX2.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The make-specific screens: the procedures of one brand from the make's database (copied by
 * DesignatedCarActivity), one of which opens in TextActivity. The "type" extra picks the brand.
 */
public abstract class BrandProcedureActivity extends BaseActivity implements View.OnClickListener {
    private List<String> mData;
    private String mBrand;

    /**
     * The database file, as DesignatedCarActivity copies it.
     */
    protected abstract String getDbName();

    /**
     * The brands of this database, in the order of the type extra.
     */
    protected abstract String[] getBrands();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_list);
        initView();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.title_show_list_activity);
        titleBar.leftImage.setOnClickListener(this);
        // The type extra indexes getBrands(). A missing extra picks brand 0, and an index past the
        // array's end throws ArrayIndexOutOfBoundsException.
        mBrand = getBrands()[getIntent().getIntExtra("type", 0)];
        titleBar.titleText.setText(mBrand);
        mData = new ArrayList<>();
        // The database must already hold the Procedure table. openOrCreateDatabase makes an empty
        // file when none exists, and the query then fails.
        SQLiteDatabase db = openOrCreateDatabase(getDbName(), MODE_PRIVATE, null);
        // distinct is true, so a name stored in several rows of the brand appears once in the
        // grid.
        Cursor cursor = db.query(true, "Procedure", new String[]{"name"}, "brand = ?", new String[]{mBrand}, null, null, null, null);
        while (cursor.moveToNext()) {
            mData.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        GridView gv = findViewById(R.id.gv_show_list_activity);
        gv.setAdapter(new OilResetAdapter(mContext, mData));
        // The position indexes mData, which holds the names in cursor order, so the adapter and
        // the click read the same list.
        gv.setOnItemClickListener((parent, view, position, id) -> showProcedure(mData.get(position)));
    }

    private void showProcedure(String name) {
        SQLiteDatabase db = openOrCreateDatabase(getDbName(), MODE_PRIVATE, null);
        Cursor cursor = db.query(true, "Procedure", new String[]{"text"}, "brand = ? AND name = ?", new String[]{mBrand, name}, null, null, null, null);
        // Only the first matching row's text is shown. With no match, nothing opens.
        if (cursor.moveToFirst()) {
            TextActivity.actStart(mContext, name, cursor.getString(0), 0);
        }
        cursor.close();
        db.close();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftImage) {
            finish();
        }
    }

    /**
     * Builds a subclass's launch intent. type must be a valid index into that subclass's
     * getBrands().
     */
    protected static Intent intent(Context context, Class<?> cls, int type) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("type", type);
        return intent;
    }
}
