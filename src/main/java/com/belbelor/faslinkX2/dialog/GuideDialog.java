/*
 * Shows one image over a shaded background in a title-less, translucent window, and a tap on it
 * closes the window.
 */
package com.belbelor.faslinkX2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belbelor.faslinkX2.R;

/**
 * A one-time tip: the given picture over the whole screen; a tap anywhere closes it.
 */
public class GuideDialog extends Dialog implements View.OnClickListener {
    /**
     * Drawable resource id of the picture, fixed at construction.
     */
    private final int mImage;

    public GuideDialog(Context context, int image) {
        // The translucent, title-less theme lets the image view fill the window without a title
        // bar.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mImage = image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(getContext());
        image.setBackgroundResource(R.color.guide_shade);
        image.setImageResource(mImage);
        // The image is the whole content view, so a tap anywhere on it dismisses the dialog.
        image.setOnClickListener(this);
        setContentView(image);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
