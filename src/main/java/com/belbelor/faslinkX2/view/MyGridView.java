/*
 * Extends GridView so that each child's height becomes a third of the grid's height and separator
 * lines are drawn over the cells. measureChild lets GridView measure the child first. It then
 * resolves the grid height from the height spec through measureHeight and writes a third of it
 * into the child's AbsListView layout params. onDraw counts the attached children, derives the row
 * count, and draws horizontal lines between rows and vertical lines between columns. Those lines
 * use a stroke paint built from lineColor and lineWidth, which are fixed at construction.
 */
package com.belbelor.faslinkX2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.belbelor.faslinkX2.R;

/**
 * 自定义GridView 在他的布局中加载显示分割线
 */
public class MyGridView extends GridView
{
    private static final String TAG = MyGridView.class.getSimpleName();
    //分割线颜色
    private int lineColor;
    //分割线宽度
    private int lineWidth;
    //分割线是否开启
    private boolean lineShow = true;
    /**
     * Row count from the most recent onDraw; it stays 0 until a draw happens with children
     * attached.
     */
    private int rownum=0;

    public MyGridView(Context context)
    {
        this(context, null);
    }

    public MyGridView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MyGridView(Context context, AttributeSet attrs, int style)
    {
        super(context, attrs, style);
        // The stroke width is MeasureUtil.dipToPix applied to 2, and the colour is the main_color
        // resource; no other code in the class changes either.
        lineWidth = MeasureUtil.dipToPix(context,2);
        lineColor = context.getResources().getColor(R.color.main_color);
    }

    // 子项高度设为总高度的三分之一
    @Override
    protected void measureChild(View child, int widthMeasureSpec, int heightMeasureSpec) {
        super.measureChild(child, widthMeasureSpec, heightMeasureSpec);
        int minimumWidth = getSuggestedMinimumWidth();
        int minimumHeight = getSuggestedMinimumHeight();
        Log.e("YView", "---minimumWidth = " + minimumWidth);
        Log.e("YView", "---minimumHeight = " + minimumHeight);
        int width = measureWidth(minimumWidth, widthMeasureSpec);
        // With an EXACTLY or AT_MOST spec of 900 px, height is 900 and each child gets 300. With
        // UNSPECIFIED it is the larger of the suggested minimum and the spec size.
        int height = measureHeight(minimumHeight, heightMeasureSpec);
        int childWidth = width / 3;
        int childHeight = height / 3;

        // The cast throws ClassCastException unless the child carries AbsListView.LayoutParams.
        // The new height is set after super.measureChild has already measured the child.
        AbsListView.LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
        layoutParams.height = childHeight;
        child.setLayoutParams(layoutParams);
    }

    /**
     * Resolves a width from the spec: EXACTLY gives the spec size, and UNSPECIFIED gives the
     * larger of the default and the spec size. AT_MOST gives only the horizontal padding.
     */
    private int measureWidth(int defaultWidth, int widthMeasureSpec) {
        int result = defaultWidth;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        Log.e("YViewWidth", "---speSize = " + specSize);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = getPaddingLeft() + getPaddingRight();
                Log.e("YViewWidth", "---speMode = AT_MOST");
                break;
            case MeasureSpec.EXACTLY:
                Log.e("YViewWidth", "---speMode = EXACTLY");
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                Log.e("YViewWidth", "---speMode = UNSPECIFIED");
                result = Math.max(defaultWidth, specSize);
                break;
        }
        return result;
    }

    /**
     * Same resolution as for width, except that AT_MOST and EXACTLY both return the spec size.
     */
    private int measureHeight(int defaultHeight, int heightMeasureSpec) {
        int result = defaultHeight;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        Log.e("YViewHeight", "---speSize = " + specSize);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                // The most the parent allows, so that rows get a third of it as with EXACTLY.
                result = specSize;
                Log.e("YViewHeight", "---speMode = AT_MOST");
                break;
            case MeasureSpec.EXACTLY:
                Log.e("YViewHeight", "---speSize = EXACTLY");
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = Math.max(defaultHeight, specSize);
                Log.e("YViewHeight", "---speSize = UNSPECIFIED");
                break;

        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no attached children there is nothing to space lines by, and getChildAt(0) below
        // would return null.
        if(getChildCount()==0) {
            Log.i(TAG,"没有数据");
            return;
        }
        // lineShow starts true and nothing here changes it. The counts below use getChildCount, so
        // only the children currently attached to the grid decide the rows.
        if (lineShow)
        {
            //列数
            int col=getNumColumns();
            //item数量
            int allCount=getChildCount();
            //行数
            rownum=allCount/col;  //行数
            // For 7 children in 3 columns, 7/3 is 2 with remainder 1, so rownum becomes 3.
            if(allCount%col!=0)   //如果有余数，则行数加1
            {
                rownum = rownum+1;
            }
            //画笔对象
            Paint paint = new Paint();
            //设置描边
            paint.setStyle(Paint.Style.STROKE);
            //设置颜色
            paint.setColor(lineColor);
            //设置宽度
            paint.setStrokeWidth(lineWidth);
            View firstChild = getChildAt(0);//获取第一个item的view
            // The last item of the first row, at index col-1, or the last item when the first row
            // is not full. The horizontal lines span to its right edge and are spaced by its bottom.
            View firstRowLastChild = getChildAt(Math.min(col, allCount)-1);
            // First item of the last row; with 7 children in 3 columns that is index 6. Its bottom
            // is where the vertical lines end.
            View lastRowFirstChild = getChildAt((rownum-1)*col);
            int all_h = getMeasuredHeight();
            all_h = all_h/3;

            //画行线段
                int i = 1;
                int j = 1;
                // Each pass draws the i-th horizontal and the j-th vertical line together, so the
                // loop runs max(rownum, col) - 1 times. For 3 rows and 3 columns it draws two
                // lines of each kind.
                while (i < rownum || j < col){
                    // Only rownum-1 horizontal lines are drawn, between the rows.
                    if(i < rownum){
                        //绘制横线
                        canvas.drawLine(firstChild.getLeft(), firstRowLastChild.getBottom() * i,
                                firstRowLastChild.getRight(), firstRowLastChild.getBottom() * i, paint);
                    }
                    // Vertical line j sits at j times the first child's right edge, so with cells
                    // 100 px wide starting at x 0, lines fall at x 100 and 200. Horizontal line i
                    // likewise sits at i times the first row's bottom.
                    if(j < col){
                        //绘制竖线
                        canvas.drawLine(firstChild.getRight() * j, firstChild.getTop(),
                                lastRowFirstChild.getRight() * j, lastRowFirstChild.getBottom(), paint);
                    }
                    i++;
                    j++;
                }
        }
        else return;
    }
}
