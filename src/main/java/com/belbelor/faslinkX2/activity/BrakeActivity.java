/*
 * Lists brake-reset guides from the local SQLite database brake.bin, table brakeGuide, across two
 * levels of the same screen. With type 1, which is also the default, it shows each distinct make.
 * Tapping a make relaunches BrakeActivity through actStart with that make and type 2, which lists
 * that make's distinct brake types. Tapping a type looks up its procedure and passes the title and
 * text to TextActivity. Values read from the table pass through Apa.c and then Apa.b before use,
 * and a chosen type passes through Apa.a and then Apa.d before it is queried.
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

public class BrakeActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar mTitleBar;
    private GridView mGv;
    private int mType;
    private List<String> mData;
    private OilResetAdapter mAdapter;
    private String mMake;
    /**
     * The extra keys "make" and "type" must match the ones initData reads. Type 1 lists makes;
     * type 2 lists brake types for the given make.
     */
    public static void actStart(Context context, String make, int type){
        Intent intent=new Intent(context,BrakeActivity.class);
        intent.putExtra("make",make);
        intent.putExtra("type",type);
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
        Intent intent=getIntent();
        // A missing type falls back to 1. The make may then be null, and only type 2 uses it.
        mType=intent.getIntExtra("type",1);
        mMake =intent.getStringExtra("make");
        mData=new ArrayList<>();
        switch (mType){
            case 1:
                mTitleBar.titleText.setText(R.string.brake_reset);
                SQLiteDatabase db0 = openOrCreateDatabase("brake.bin", Context.MODE_PRIVATE,null);
                // The distinct flag means each make appears once, however many rows it has.
                Cursor cursor0=db0.query(true,"brakeGuide", new String[]{"make"}, null,null, null, null, null, null);
                while ( cursor0.moveToNext()){
                    String make = cursor0.getString(0);
                    mData.add(make);
                }
                cursor0.close();
                db0.close();
                break;
            case 2:
                mTitleBar.titleText.setText(mMake);
                SQLiteDatabase db2 = openOrCreateDatabase("brake.bin", Context.MODE_PRIVATE,null);
                Cursor cursor2=db2.query(true,"brakeGuide", new String[]{"brakeType"}, "make = ?",new String[]{mMake}, null, null, null, null);
                while ( cursor2.moveToNext()){
                    String brakeType = cursor2.getString(0);
                    brakeType=Apa.c(brakeType);
                    brakeType=Apa.b(brakeType);
                    mData.add(brakeType);
                }
                cursor2.close();
                db2.close();
                break;
        }


        // The adapter shows mData in order, so the clicked position indexes straight into mData.
        mAdapter=new OilResetAdapter(mContext,mData);
        mGv.setAdapter(mAdapter);
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mType==2){
                    SQLiteDatabase db = openOrCreateDatabase("brake.bin", Context.MODE_PRIVATE,null);
                    String str=mData.get(position);
                    String type= Apa.a(str);
                    type=Apa.d(type);
                    Cursor cursor=db.query(true,"brakeGuide", new String[]{"procedure"}, "make = ? AND brakeType = ?",new String[]{mMake,type}, null, null, null, null);
                    // Only the first matching procedure row is read.
                    cursor.moveToFirst();
                    String pro=cursor.getString(0);
                    pro=Apa.c(pro);
                    pro=Apa.b(pro);
                    cursor.close();
                    db.close();
                    TextActivity.actStart(mContext,str,pro,TextActivity.TYPE_BRAKE_RESET);
                }else if (mType==1){
                    String str=mData.get(position);
                    BrakeActivity.actStart(mContext,str,2);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the left title-bar image is handled here; it closes this level.
        if (viewId==R.id.leftImage)
        {
            finish();
        }
    }
}
