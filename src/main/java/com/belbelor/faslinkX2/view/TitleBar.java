package com.belbelor.faslinkX2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;

/**
 * The screens' title bar: back button, title, and up to two right buttons (share, help ...).
 * The title and the right buttons' words come from the layout's attributes; a right button
 * without one is hidden.
 */
public class TitleBar extends RelativeLayout {
    public TextView leftImage;
    public TextView rightImage;
    public TextView rightImage2;
    public TextView titleText;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        leftImage = findViewById(R.id.leftImage);
        rightImage = findViewById(R.id.rightImage);
        rightImage2 = findViewById(R.id.rightImage2);
        titleText = findViewById(R.id.titleText);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        titleText.setText(a.getString(R.styleable.TitleBar_barTitle));
        setButton(rightImage, a.getString(R.styleable.TitleBar_rightText));
        setButton(rightImage2, a.getString(R.styleable.TitleBar_rightText2));
        a.recycle();
    }

    private void setButton(TextView button, String text) {
        if (text == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
