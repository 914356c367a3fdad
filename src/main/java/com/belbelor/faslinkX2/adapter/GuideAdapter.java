/*
 * Supplies the onboarding pages to a ViewPager, one image for each entry in guideImg. Every page
 * is inflated when the pager asks for it and added to the container. Only the last page shows a
 * button, which calls GuideActivity.startMainActivity, so the context must be a GuideActivity.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.activity.GuideActivity;

/**
 * Viewpager adapter for guide pages
 */
public class GuideAdapter extends PagerAdapter {
    /**
     * btn and imageView hold only the views of the most recently created page and are overwritten
     * on each instantiateItem call.
     */
    private View btn;
    private Context context;
    private int[] guideImg;
    private ImageView imageView;

    public GuideAdapter(Context context, int[] guideImg) {
        this.context = context;
        this.guideImg = guideImg;
    }

    @Override
    public int getCount() {
        // One page for each image resource id, so an empty array yields no pages.
        return guideImg.length;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // bind layout and set data of current position
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_guide, null);
        // The page must be added to the container here; the returned view is the key that
        // isViewFromObject compares and that destroyItem removes.
        container.addView(view);
        imageView = (ImageView) view.findViewById(R.id.guide_img);
        btn = view.findViewById(R.id.btn);
        if(position == getCount() - 1) {
            // go to main page if it is the last guide page
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
        imageView.setImageResource(guideImg[position]);
        // The listener is attached on every page, but the button only shows on the last one; the
        // cast fails with ClassCastException if the context is not a GuideActivity.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GuideActivity)context).startMainActivity();
            }
        });
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, since the key object is the page view
        // itself.
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the page view, so an identity check is enough.
        return view == object;
    }
}
