package com.belbelor.faslinkX2.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide over the whole screen: page by page, the screen is dimmed, the views a tip points at are
 * shown lit at their places, and each tip's image is set beside them. A tap (or, playing by itself,
 * a few seconds) moves to the next page; after the last one the guide is gone.
 */
public class GuideHelper {
    private static final int DIM_COLOR = 0xB3000000;
    private static final long AUTO_PLAY_MS = 3000;
    private final Activity mActivity;
    private final List<TipData[]> mPages = new ArrayList<>();
    private FrameLayout mLayout;
    private int mPage;
    private boolean mAutoPlay;

    /**
     * One tip: its image, where it sits against the union of its views (Gravity.TOP/BOTTOM: above or
     * below them, LEFT/RIGHT/CENTER_HORIZONTAL: lined up with their left edge, right edge or
     * middle), moved further by setLocation's offsets.
     */
    public static class TipData {
        private final int mImage;
        private final int mGravity;
        private final View[] mViews;
        private int mOffsetX;
        private int mOffsetY;

        public TipData(int image, int gravity, View... views) {
            mImage = image;
            mGravity = gravity;
            mViews = views;
        }

        public void setLocation(int offsetX, int offsetY) {
            mOffsetX = offsetX;
            mOffsetY = offsetY;
        }
    }

    public GuideHelper(Activity activity) {
        mActivity = activity;
    }

    public void addPage(TipData... tipData) {
        mPages.add(tipData);
    }

    /**
     * Puts the guide over the screen; its first page shows once the screen is laid out.
     * autoPlay: pages move on by themselves too.
     */
    public void show(boolean autoPlay) {
        if (mPages.isEmpty()) {
            return;
        }
        mAutoPlay = autoPlay;
        mPage = 0;
        mLayout = new FrameLayout(mActivity);
        mLayout.setBackgroundColor(DIM_COLOR);
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.addView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLayout.post(new Runnable() {
            @Override
            public void run() {
                showPage();
            }
        });
    }

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            nextPage();
        }
    };

    private void nextPage() {
        mLayout.removeCallbacks(mNext);
        mPage++;
        if (mPage < mPages.size()) {
            showPage();
        } else {
            ((ViewGroup) mLayout.getParent()).removeView(mLayout);
        }
    }

    private void showPage() {
        mLayout.removeAllViews();
        int[] origin = new int[2];
        mLayout.getLocationInWindow(origin);
        for (TipData tip : mPages.get(mPage)) {
            Rect target = null;
            for (View view : tip.mViews) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                Rect rect = new Rect(location[0] - origin[0], location[1] - origin[1],
                        location[0] - origin[0] + view.getWidth(), location[1] - origin[1] + view.getHeight());
                addView(copyOf(view), rect.left, rect.top);
                if (target == null) {
                    target = rect;
                } else {
                    target.union(rect);
                }
            }
            ImageView image = new ImageView(mActivity);
            image.setImageResource(tip.mImage);
            Drawable drawable = image.getDrawable();
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            int x;
            switch (tip.mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    x = target.left;
                    break;
                case Gravity.RIGHT:
                    x = target.right - width;
                    break;
                default:
                    x = target.centerX() - width / 2;
            }
            int y;
            switch (tip.mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    y = target.top - height;
                    break;
                case Gravity.BOTTOM:
                    y = target.bottom;
                    break;
                default:
                    y = target.centerY() - height / 2;
            }
            addView(image, x + tip.mOffsetX, y + tip.mOffsetY);
        }
        if (mAutoPlay) {
            mLayout.postDelayed(mNext, AUTO_PLAY_MS);
        }
    }

    private void addView(View view, int x, int y) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        mLayout.addView(view, params);
    }

    /**
     * The view as it is drawn now, so it shows undimmed above the guide.
     */
    private ImageView copyOf(View view) {
        ImageView copy = new ImageView(mActivity);
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            copy.setImageBitmap(bitmap);
        }
        return copy;
    }
}
