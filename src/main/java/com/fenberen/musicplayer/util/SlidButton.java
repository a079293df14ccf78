/*
 * A two-state toggle view drawn from bitmaps: an on and an off background, and a knob the user
 * drags sideways. onTouch records the press and drag x. On release it sets the state from which
 * half of the background the finger was lifted over, notifies the listener only if the state
 * changed, and requests a redraw. onDraw picks the background and knob from the live drag position
 * while sliding, otherwise from the stored state, then keeps the knob inside the background width.
 * setChoose changes the state without notifying the listener.
 */
package com.fenberen.musicplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenberen.musicplayer.R;

public class SlidButton extends View implements View.OnTouchListener {
    private boolean nowChoose = false;// 记录当前按钮是否打开,true为打开,flase为关闭  
    private boolean first = true;// 是否为首次绘制
    private boolean onSlip = false;// 是否正在滑动按钮
    private float downX, nowX;// 按下时的x,当前的x  
    private Rect btn_on, btn_off;// 打开和关闭状态下,游标的Rect  
    /**
     * Becomes true once a listener is registered; onTouch checks it before calling changedLis.
     */
    private boolean isChgLsnOn = false;
    private OnChangedListener changedLis;// 更改事件的listener  
    private Bitmap slip_on; // 打开状态的游标
    private Bitmap slip_off;// 关闭状态的游标

    /**
     * The knob bitmap used for the current frame; onDraw reassigns it to slip_on or slip_off on
     * every draw.
     */
    private Bitmap slip_btn;
    private Bitmap bg_on;// 打开状态的背景
    private Bitmap bg_off;// 关闭状态的背景

    public void setChoose(boolean choose) {
        nowChoose = choose;
    }

    public SlidButton(Context context) {
        super(context);
        init();
    }

    public SlidButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.opened);
        bg_off = BitmapFactory
                .decodeResource(getResources(), R.drawable.closed);
        slip_btn = BitmapFactory.decodeResource(getResources(),
                R.drawable.closed_point);
        slip_on = BitmapFactory.decodeResource(getResources(),
                R.drawable.opened_point);
        slip_off = BitmapFactory.decodeResource(getResources(),
                R.drawable.closed_point);

        // onDraw reads only the left edges of these two Rects. btn_on.left (20) places the knob
        // when off, and btn_off.left places it when on. With a 120 px background and a 40 px knob,
        // btn_off.left = 120 - 40 - 20 = 60.
        btn_on = new Rect(20, 20, slip_btn.getWidth(), 80);
        btn_off = new Rect(bg_off.getWidth() - slip_btn.getWidth() - 20, 0,
                bg_off.getWidth(), slip_btn.getHeight());

        setOnTouchListener(this);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Matrix matrix = new Matrix();
        Paint paint = new Paint();

        float x;

        // The first draw made while nowChoose is true takes this branch and clears first. Later
        // draws go through the else branch.
        if (first && nowChoose) {
            first = false;
            slip_btn = slip_on;
            canvas.drawBitmap(bg_on, matrix, paint);
        } else {
            // While sliding, the background follows the touch x, otherwise it follows nowChoose;
            // for example, with a 100 px background, nowX 0 gives the off background.
            if (onSlip ? nowX < (bg_on.getWidth() / 2) : !nowChoose) {
                slip_btn = slip_off;
                canvas.drawBitmap(bg_off, matrix, paint);
            } else {
                slip_btn = slip_on;
                canvas.drawBitmap(bg_on, matrix, paint);
            }
        }
        // While sliding, the knob is centred on the finger; with a 40 px knob and nowX 50, x = 50
        // - 20 = 30. Past the right edge, nowX 130 on a 120 px background gives x = 120 - 20 =
        // 100, which the clamp below cuts to 80.
        if (onSlip) {
            if (nowX >= bg_on.getWidth()) {
                x = bg_on.getWidth() - slip_btn.getWidth() / 2;
            } else {
                x = nowX - slip_btn.getWidth() / 2;
            }
        } else {
            if (nowChoose) {
                x = btn_off.left;
                slip_btn = slip_on;
            } else {
                x = btn_on.left;
                slip_btn = slip_off;
            }
        }

        // Keeps x within 0 to the background width minus the knob width, so the knob never leaves
        // the background.
        if (x < 0) {
            x = 0;
        } else if (x > bg_on.getWidth() - slip_btn.getWidth()) {
            x = bg_on.getWidth() - slip_btn.getWidth();
        }

        canvas.drawBitmap(slip_btn, x, 0, paint);
    }

    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A press to the right of or below the on background returns false without starting a
            // slide.
            if (event.getX() > bg_on.getWidth()
                    || event.getY() > bg_on.getHeight()) {
                return false;
            }
            onSlip = true;
            downX = event.getX();
            nowX = downX;
            break;
        case MotionEvent.ACTION_MOVE:
            nowX = event.getX();
            break;
        case MotionEvent.ACTION_UP:
            onSlip = false;
            boolean lastChoose = nowChoose;
            // Only the release position decides the state, not the drag distance. On a 120 px
            // background, lifting at x 60 or more turns it on.
            if (event.getX() >= (bg_on.getWidth() / 2)) {
                nowChoose = true;
            } else {
                nowChoose = false;
            }
            // The listener fires only on a real change, so lifting over the on half while already
            // on stays silent.
            if (isChgLsnOn && lastChoose != nowChoose) {
                changedLis.OnChanged(nowChoose);
            }
            break;
        default:
            break;
        }
        // Every handled event requests a redraw, so the knob and background follow the finger
        // during the drag.
        invalidate();
        return true;
    }

    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    public void SetOnChangedListener(OnChangedListener l) {
        isChgLsnOn = true;
        changedLis = l;
    }

    public interface OnChangedListener {
        /**
         * Receives the new state after a release that changed it.
         */
        void OnChanged(boolean CheckState);
    }
}
