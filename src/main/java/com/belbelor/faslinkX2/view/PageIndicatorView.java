/*
 * Horizontal, centred LinearLayout of dot views that marks the current page. Dot size and margin
 * come from the dotSize and dotMargin attributes at construction. initIndicator then builds one
 * dot per page with the first one selected, and setSelectedPage moves the selected drawable to
 * another index. initIndicator must run before setSelectedPage, because the list of dots is
 * created there.
 */
package com.belbelor.faslinkX2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.belbelor.faslinkX2.R;

import java.util.ArrayList;
import java.util.List;

public class PageIndicatorView extends LinearLayout {
    /**
     * Drawable resources for the selected and unselected dots. They are applied only when dots are
     * built or a page is selected.
     */
    private int selectDot = R.drawable.shape_oval_white;
    private int unSelectDot = R.drawable.shape_oval_red;

    private int margins;
    private int dotSize;

    private Context mContext;
    private List<View> indicatorViews;

    public PageIndicatorView(Context context) {
        super(context);
        init(context, null);
    }


    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initAttributes(context, attrs);
        mContext = context;
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
    }

    /**
     * When attrs is null the method returns early and leaves dotSize and margins at 0. Dots built
     * after the one-argument constructor are therefore laid out with zero size.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView, 0, 0);
        if (attrs == null) {
            typedArray.recycle();
            return;
        }
        try {
            // The defaults 10 and 3 are in pixels.
            dotSize = (int)typedArray.getDimension(R.styleable.PageIndicatorView_dotSize,10);
            margins = (int)typedArray.getDimension(R.styleable.PageIndicatorView_dotMargin,3);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * The setters only invalidate; existing dots keep their backgrounds until the next
     * initIndicator or setSelectedPage call.
     */
    public void setSelectDot(int selectDot) {
        this.selectDot = selectDot;
        refreshView();
    }

    public void setUnSelectDot(int unSelectDot) {
        this.unSelectDot = unSelectDot;
        refreshView();
    }

    private void refreshView(){
        invalidate();
    }

    /**
     * A second call clears the list and removes the old dots before rebuilding, so repeated calls
     * never stack dots. A pageCount of 0 or less leaves the layout empty with nothing selected.
     */
    public void initIndicator(int pageCount){
        if (indicatorViews == null){
            indicatorViews = new ArrayList<>();
        }else {
            indicatorViews.clear();
            removeAllViews();
        }
        // All dots share one LayoutParams: a dotSize square with the same margin on every side.
        LayoutParams params = new LayoutParams(dotSize,dotSize);
        params.setMargins(margins,margins,margins,margins);
        View oneIndicator;
        for (int i = 0; i < pageCount;i++){
            oneIndicator = new View(mContext);
            oneIndicator.setBackgroundResource(unSelectDot);
            addView(oneIndicator, params);
            indicatorViews.add(oneIndicator);
        }
        if (indicatorViews.size() > 0) {
            indicatorViews.get(0).setBackgroundResource(selectDot);
        }
    }

    /**
     * A position outside 0..size-1 leaves every dot unselected.
     */
    public void setSelectedPage(int position) {
        for (int i=0;i<indicatorViews.size();i++){
            if (i == position){
                indicatorViews.get(i).setBackgroundResource(selectDot);
            }else {
                indicatorViews.get(i).setBackgroundResource(unSelectDot);
            }
        }
    }
}
