/*
 * Custom-drawn on/off switch: a rounded track with ON and OFF labels in its two halves, a thumb
 * half the track wide that hides one label, and a green layer whose opacity follows the thumb.
 * Touch drags the thumb directly, while a tap or a released drag starts an animation that posts a
 * step every 15 ms. Only that animation running past an edge flips mIsOn and notifies the
 * listener. mIsMoving marks a running animation and blocks touch, mHasMoved tells drags from taps,
 * and mOnProgress is recomputed from thumbX.
 */
package com.telmerex.globalLibrary.gwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telmerex.imusic.utils.SizeUtils;
import com.fenberen.musicplayer.R;

public class SwitchOnOff extends View {
    private float mLastX;
    /**
     * Base size, multiplied in init by density and the scaled size attribute. The compound
     * assignment truncates to int, so density 2 and attribute 1 give 76*1.6 = 121 by 41.
     */
    private int w = 76;
    private int h = 26;
    private boolean mIsOn = false;
    private Paint mPaint, mTextPaint, mPaintThumb, mPaintThumbBg, mPaintOnBg;
    /**
     * thumbX is the thumb's left offset, from 0 to w/2; radius is the corner radius before
     * scaling.
     */
    private float thumbX, radius = 6.0f;
    private boolean mHasMoved = false;
    private boolean mIsMoving = false;
    private RectF mRectF, mRectFThumb, mRectFThumbBg;
    private OnToggleChangedListener mOnToggleChangedListener;
    private float buttonSize;
    /**
     * 0 gives the off look and 1 the on look; it is used as the alpha fraction of the green layer.
     */
    private float mOnProgress;
    private float mDensity;
    private static final String ON = "ON";
    private static final String OFF = "OFF";
    private Rect mRectOn, mRectOff;
    /**
     * setIsOn sets this false to skip one notification, and thumbMoveBy sets it back to true when
     * that animation flips the state.
     */
    private boolean notifyChange = true;

    /**
     * This constructor uses the default style values.
     */
    public SwitchOnOff(Context context) {
        super(context);
        getStyles(context, null);
        init();
    }

    public SwitchOnOff(Context context, AttributeSet attrs) {
        super(context, attrs);
        getStyles(context, attrs);
        init();
    }

    public SwitchOnOff(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getStyles(context, attrs);
        init();
    }

    private void getStyles(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.switchButton);
        // Index 6 holds a float size factor (default 1) and index 5 the initial state (default
        // false); the factor is cut to 80% before use.
        buttonSize = typedArray.getFloat(6, 1f);
        buttonSize *= 0.8F;
        mIsOn = typedArray.getBoolean(5, false);
        typedArray.recycle();
    }

    private int parseColor(String text) {
        return Color.parseColor(text);
    }

    private void init() {
        mDensity = getContext().getResources().getDisplayMetrics().density;
        w *= mDensity * buttonSize;
        h *= mDensity * buttonSize;
        mTextPaint = new Paint();
        mPaint = new Paint();
        mPaintThumb = new Paint();
        mPaintThumbBg = new Paint();
        mPaintOnBg = new Paint();

        roundPaint(mPaintThumbBg);
        roundPaint(mPaintThumb);
        roundPaint(mPaint);
        roundPaint(mTextPaint);
        roundPaint(mPaintOnBg);

        //正常背景
        mPaintOnBg.setColor(parseColor("#20bf63"));
        //滑钮背景
        mPaintThumbBg.setColor(parseColor("#c6c6c6"));

        // Vertical gradient for the thumb face, spanning the scaled height.
        LinearGradient mShader = new LinearGradient(0, 0, 0, h,
                new int[]{parseColor("#fdfdfd"), parseColor("#dfe1dc")},
                null, Shader.TileMode.REPEAT);
        //滑钮渐变色
        mPaintThumb.setShader(mShader);
        mRectF = new RectF(0, 0, w, h);
        // Both thumb rectangles cover the left half and onDraw shifts them by thumbX; the face is
        // inset one pixel inside its grey border.
        mRectFThumb = new RectF(1, 1, w / 2, h - 1);
        mRectFThumbBg = new RectF(0, 0, w / 2 + 1, h);

        mPaint.setColor(parseColor("#999999"));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setTextSize(SizeUtils.getInstance(getContext()).getSp2Int(14) * buttonSize);
        radius *= buttonSize;
        mRectOn = getTextRect(ON);
        mRectOff = getTextRect(OFF);

        // When the attribute says on, the thumb starts on the right edge with full green;
        // otherwise the zero defaults leave it on the left.
        if (mIsOn) {
            thumbX = getRightEdge();
            mOnProgress = 1.0f;
        }
    }

    private Rect getTextRect(String text) {
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    private void roundPaint(Paint mPaint) {
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mRectF, radius, radius, mPaint);
        // The green layer fades in over the grey track as progress rises, e.g. 0.5 gives alpha
        // 127. Each label is centred in its half, and halving h minus descent and the negative
        // ascent puts the baseline at the vertical centre.
        mPaintOnBg.setAlpha((int) (255 * mOnProgress));
        canvas.drawRoundRect(mRectF, radius, radius, mPaintOnBg);
        //绘制底板ON
        canvas.drawText(ON,
                (w / 2 - mRectOn.width()) / 2,
                (h - mTextPaint.descent() - mTextPaint.ascent() + 0.8f) / 2,
                mTextPaint);
        //绘制底板OFF
        canvas.drawText(OFF,
                w / 2 + (w / 2 - mRectOff.width()) / 2,
                (h - mTextPaint.descent() - mTextPaint.ascent() + 0.8f) / 2,
                mTextPaint);

        // The thumb is drawn after the labels, so it hides whichever label lies in its half: ON at
        // thumbX 0 and OFF at w/2.
        canvas.save();
        canvas.translate(thumbX, 0);

        canvas.drawRoundRect(mRectFThumbBg, radius - 1, radius - 1, mPaintThumbBg);
        canvas.drawRoundRect(mRectFThumb, radius - 2, radius - 2, mPaintThumb);

        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the fixed scaled size and ignores the parent's measure specs.
        setMeasuredDimension(w, h);
    }

    private void updateOnProgress() {
        // Fraction of thumb travel, e.g. thumbX 30 with right edge 60 gives 0.5, clamped to 0..1.
        mOnProgress = (thumbX - getLeftEdge()) / (getRightEdge() - getLeftEdge());
        if (mOnProgress < 0.0f) {
            mOnProgress = 0.0f;
        }
        if (mOnProgress > 1.0f) {
            mOnProgress = 1.0f;
        }
    }

    private void thumbMoveBy(float deltX) {
        thumbX += deltX;
        // The edge test runs before clamping, so only an animation that overshoots an edge ends
        // itself and flips the state; during a drag mIsMoving is false and the thumb is just
        // clamped.
        if (mIsMoving && isCollision()) {
            mIsMoving = false;
            mHasMoved = false;
            mIsOn = !mIsOn;
            if (mOnToggleChangedListener != null&&notifyChange) {
                mOnToggleChangedListener.onToggleChanged(mIsOn, this);
            }
            if (!notifyChange) {
                notifyChange = true;
            }
        }
        if (thumbX < getLeftEdge()) {
            thumbX = getLeftEdge();
        }
        if (thumbX > getRightEdge()) {
            thumbX = getRightEdge();
        }
    }

    private boolean isCollision() {
        return thumbX < getLeftEdge() || thumbX > getRightEdge();
    }

    private boolean thumbIsOnLeftEdge() {
        return thumbX == getLeftEdge();
    }

    private int getLeftEdge() {
        return 0;
    }

    private boolean thumbIsOnRightEdge() {
        return thumbX == getRightEdge();
    }

    private float getRightEdge() {
        // Integer half of w, e.g. 121 gives 60; it is also the thumb's width and the length of its
        // travel.
        return w / 2;
    }

    public void setOn(boolean on) {
        // Acts only on a real change: the thumb jumps straight to the matching edge and the
        // listener is not called.
        if (on == !mIsOn) {
            mIsOn = on;
            if (!on) {
                thumbX = getLeftEdge();
                mOnProgress = 0.0f;
            } else {
                thumbX = getRightEdge();
                mOnProgress = 1.0f;
            }
            postInvalidate();
        }
    }

    public void setIsOn(boolean isOn) {
        setIsOn(isOn, true);
    }

    /**
     * 动画在改变值
     * @param isOn
     * @param notifyChange
     */
    public void setIsOn(boolean isOn, boolean notifyChange) {

        // Puts the thumb on the opposite edge and animates towards the target. mIsOn keeps the old
        // value until the animation overshoots, and the 0.5 progress is replaced after the first
        // step.
        if (isOn == !mIsOn) {
            this.notifyChange = notifyChange;
            mIsMoving = true;
            if (isOn) {
                thumbX = getLeftEdge();
                mOnProgress = 0.5f;
                postInvalidate();
                goingOn();
            } else {
                thumbX = getRightEdge();
                mOnProgress = 0.5f;
                postInvalidate();
                goingOff();
            }

        }
    }

    private void goingOn() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsMoving) {
                    // Each step moves 2 dp. With density 2 the thumb goes from 0 to 64 in 16
                    // steps, about 240 ms, and overshooting 60 ends the loop.
                    thumbMoveBy(mDensity * 2);
                    postInvalidate();
                    updateOnProgress();
                    goingOn();
                }
            }
        }, 15);
    }

    private void goingOff() {
        postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mIsMoving) {
                    thumbMoveBy(mDensity * -2);
                    postInvalidate();
                    updateOnProgress();
                    goingOff();
                }
            }
        }, 15);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored while an animation runs.
        if (mIsMoving) {
            return true;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                thumbMoveBy(x - mLastX);
                mLastX = x;
                // A drag counts as moved only once the thumb sits between the edges, so pushing
                // against the current edge still counts as a tap.
                if (!(thumbIsOnLeftEdge() || thumbIsOnRightEdge())) {
                    mHasMoved = true;
                }
                updateOnProgress();
                break;

            case MotionEvent.ACTION_UP:
                // A tap animates to the other state.
                if (!mHasMoved) {
                    mIsMoving = true;
                    if (!mIsOn) {
                        goingOn();
                    } else {
                        goingOff();
                    }
                } else {
                    if (mIsOn) {
                        // A drag released back on the current edge keeps the state and clears the
                        // drag flag.
                        if (thumbIsOnRightEdge()) {
                            mHasMoved = false;
                            goingOn();
                            return true;
                        }
                        // A drag released anywhere else animates to the other state. From the
                        // opposite edge the first step already overshoots and flips it.
                        mIsMoving = true;
                        goingOff();
                    } else {
                        if (thumbIsOnLeftEdge()) {
                            mHasMoved = false;
                            goingOff();
                            return true;
                        }
                        mIsMoving = true;
                        goingOn();
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (!mHasMoved) {
                    if (mIsOn) {
                        thumbX = getRightEdge();
                        mOnProgress = 1.0f;
                    } else {
                        thumbX = getLeftEdge();
                        mOnProgress = 0.0f;
                    }
                } else {
                    // Cancel decides by the midpoint instead, e.g. 30 for a right edge of 60, and
                    // animates or snaps the thumb to the nearer side.
                    float dis = (getRightEdge() - getLeftEdge()) * 0.5f;
                    if (thumbX < dis) {
                        if (mIsOn) {
                            mIsMoving = true;
                            goingOff();
                        } else {
                            thumbX = getLeftEdge();
                            mOnProgress = 0.0f;
                            mHasMoved = false;
                        }
                    } else {
                        if (!mIsOn) {
                            mIsMoving = true;
                            goingOn();
                        } else {
                            thumbX = getRightEdge();
                            mOnProgress = 1.0f;
                            mHasMoved = false;
                        }
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    public boolean isOn() {
        return mIsOn;
    }

    public void setOnToggleChangedListener(OnToggleChangedListener onToggleChangedListener) {
        mOnToggleChangedListener = onToggleChangedListener;
    }

    public interface OnToggleChangedListener {
        void onToggleChanged(boolean isOn, SwitchOnOff switchButton);
    }

}
