/*
 * Draws a circular progress ring with, in order: a filled background disc, a base ring, a progress
 * arc starting at the top, the value with a percent sign in the centre, and an optional dot at the
 * arc's end. Styling is read once from the RoundProgressBar attributes in the constructor.
 * setProgress stores the new integer at once, then animates mProgressFraction from the old to the
 * new share of mProgressMax and redraws on each frame. onMeasure and onDraw both allow for padding
 * and half the wider stroke, so the ring fits inside the measured size.
 */
package com.belbelor.faslinkX2.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.belbelor.faslinkX2.R;

public class RoundProgressBar extends View {
    private int mRadius;
    private int mRoundColor;
    private int mRoundPrOneColor;
    private int mTextColor;
    private float mTextSize;
    private float mRoundWidth;
    private float mRoundPrOneWidth;
    private float mSmallRoundRadius;     //小圆的半径
    /**
     * Held as a double so that progress/mProgressMax divides in floating point.
     */
    private double mProgressMax;
    private Paint mPaint = new Paint();
    private int mProgress;
    /**
     * Share of the ring that is drawn, set only by the animator in setProgress; it runs from 0.3
     * to 0.6 when progress goes from 30 to 60 with a max of 100.
     */
    private float mProgressFraction;
    private boolean mIsShowSmallCicle = true;
    private Paint mBackgroundPaint;

    public RoundProgressBar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mPaint.setAntiAlias(true);  //消除锯齿
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStrokeWidth(3 * 100);
        mBackgroundPaint.setStyle(Paint.Style.FILL); //设置填充
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.main_color));
        // 初始化自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RoundProgressBar);
        // Dimension defaults are in pixels.
        mRadius = (int) typedArray.getDimension(R.styleable.RoundProgressBar_roundRadius, 10);
        mRoundColor = typedArray.getColor(R.styleable.RoundProgressBar_roundRingColor, 0XFFFFFF);
        mRoundPrOneColor = typedArray.getColor(R.styleable.RoundProgressBar_roundRingProgressColor, 0XFFFFFF);
        mTextColor = typedArray.getColor(R.styleable.RoundProgressBar_roundTextColor, 0XFFFFFF);
        mTextSize = typedArray.getDimension(R.styleable.RoundProgressBar_roundTextSize, 15);
        mRoundWidth = typedArray.getDimension(R.styleable.RoundProgressBar_roundRingWidth, 100);
        mRoundPrOneWidth = typedArray.getDimension(R.styleable.RoundProgressBar_roundRingProgressWidth, 5);
        mSmallRoundRadius = typedArray.getDimension(R.styleable.RoundProgressBar_roundSmallDotRadius,  6);
        // Read as an integer and widened to double; it defaults to 100.
        mProgressMax = typedArray.getInteger(R.styleable.RoundProgressBar_roundMax,  100);
        //释放属性
        typedArray.recycle();
    }

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 按内边距平移画布, and by half the wider stroke, which onMeasure adds to the size
        canvas.save();
        float halfStroke = Math.max(mRoundWidth, mRoundPrOneWidth) / 2;
        canvas.translate(getPaddingLeft() + halfStroke, getPaddingTop() + halfStroke);
        // The background disc reaches 10 px past the ring's centre radius and sits behind
        // everything drawn after it.
        canvas.drawCircle(mRadius, mRadius, mRadius + 10, mBackgroundPaint);
        mPaint.setColor(mRoundColor);
        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setStyle(Paint.Style.STROKE);  //设置画笔风格
        mPaint.setAntiAlias(true);  //消除锯齿
        // 底部圆环
        canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
        canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);

        // 度数的圈
        mPaint.setStrokeWidth(mRoundPrOneWidth);
        mPaint.setColor(mRoundPrOneColor);
        // The arc starts at -90 degrees, the top, and sweeps clockwise by 360 times the fraction.
        // A fraction of 0.25 draws the upper-right quarter, ending at the 3 o'clock point.
        mPaint.setStyle(Paint.Style.STROKE);
        // 参数1RectF：画出圆弧的对象区域
        // 参数2startAngle：起始角（圆弧开始的度数，或叫第一个点）
        // 参数3sweepAngle：跨域角(弧长)
        // 参数4useCenter：是否连接圆心
        canvas.drawArc(new RectF(0, 0, mRadius * 2, mRadius * 2),
                -90, 360 * mProgressFraction, false, mPaint);



        // 中间的数值
        mPaint.setStrokeWidth(0);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        // Only the digits are measured, not the appended percent sign. The text starts half that
        // width left of centre, and its baseline sits half the text size below centre.
        float offset = mPaint.measureText(String.valueOf(mProgress));

        canvas.drawText(mProgress + "%",
                mRadius - offset / 2 ,
                mRadius + mTextSize / 2 ,
                mPaint);
        if (mIsShowSmallCicle) {
            // 画圆曲（线上的圆点移动）
            mPaint.setDither(true);  // 防抖动
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mRoundPrOneColor);

            // 正玄
            float smallCicleX = (float) Math.abs(Math.sin((float) Math.abs(360 * mProgressFraction * Math.PI / 180)) * mRadius + mRadius);
            // 余玄
            float smallCicleY = (float) Math.abs(
                    mRadius - (Math.cos((float) Math.abs(360 * mProgressFraction * Math.PI / 180)) * mRadius));

            // The dot follows the arc end. The angle is 360 times the fraction, in radians, with x
            // = r + r·sin and y = r − r·cos. At fraction 0 the dot is at (r, 0), the top; at 0.25
            // it is at (2r, r); at 0.5 it is at (r, 2r).
            canvas.drawCircle(smallCicleX, smallCicleY, mSmallRoundRadius, mPaint);
        }

        canvas.restore();
    }

    public void setProgress(int progress) {
        // The old fraction must be taken from the previous mProgress before it is overwritten. The
        // text shows the new value at once, while the arc moves linearly over 200 ms.
        double p = mProgress/mProgressMax;
        mProgress = progress;
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat((float) p, (float) (progress/mProgressMax));
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(0);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mProgressFraction = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // 最大的圈环宽度
        int maxCircleWidth = Math.max((int) mRoundWidth, (int) mRoundPrOneWidth);

        // Any spec other than EXACTLY is replaced by the ring's natural size: padding plus
        // diameter plus the wider stroke. With the default radius of 10 and ring width of 100,
        // that is 120 px plus padding.
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            // 计算出画布大小
            widthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(getPaddingLeft() + mRadius * 2 + maxCircleWidth + getPaddingRight(),
                            MeasureSpec.EXACTLY);
        }
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            // 计算出画布大小
            heightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(getPaddingTop() + mRadius * 2 + maxCircleWidth + getPaddingBottom(),
                            MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only stores the value; it takes effect at the next measure and draw that something else
     * triggers.
     */
    public void setmRadius(int mRadius) {
        this.mRadius = mRadius;
    }

}
