/*
 * A menu entry view that inflates an icon-and-label layout into itself and gives it a pressed look
 * and a click callback. Each public constructor runs the private one first, which inflates the
 * layout and looks up imageView and textView. It then fills the icon and text and installs a touch
 * listener through one of the setClickEffect overloads. That listener swaps between a pressed and
 * a normal icon and text color. On a release inside the view's bounds it calls the DoClick stored
 * by setOnClickListener. When only one image is given, getAlphaBitmap supplies the pressed icon by
 * tinting the icon's shape.
 */
package com.fenberen.musicplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.musicplayer.R;

public class PopMenuItem extends LinearLayout {
	/**
	 * Read on each ACTION_UP, so it may be set before or after the touch listener is installed;
	 * while it is null, a release only restores the normal look.
	 */
	private DoClick click;
	private Context context;
	private TextView textView; // /显示文字
	private ImageView imageView; // /显示图片

	/**
	 * Private because it leaves the icon, text and touch handling unset; every public constructor
	 * chains here first so the inflated child views exist before any setter touches them.
	 */
	private PopMenuItem(Context context) {
		super(context);
		initView(context);
	}

	/* 以下四个函数用来设置item */
	/**
	 * 构造这个PopMenuItem
	 * 
	 * @param context
	 * @param bmp
	 *            这个item的图标
	 * @param text
	 *            item显示的文字
	 */
	public PopMenuItem(Context context, Bitmap bmp, CharSequence text) {
		this(context);
		setImageBitmap(bmp);
		setText(text);
		// Given a single bitmap, the pressed icon is derived by tinting its alpha shape through
		// getAlphaBitmap.
		setClickEffect(bmp);
	}

	/**
	 * 构造这个PopMenuItem，可以自己定义点击效果的图片
	 * 
	 * @param context
	 * @param selected
	 *            这个item的点击效果图片
	 * @param normal
	 *            这个item的图标
	 * @param text
	 *            item显示的文字
	 */
	public PopMenuItem(Context context, Bitmap selected, Bitmap normal,
			CharSequence text) {
		this(context);
		setImageBitmap(normal);
		setText(text);
		setClickEffect(selected, normal);
	}

	/**
	 * @param context
	 * @param bmpid
	 *            item图片的资源ID
	 * @param text
	 *            item显示的文字
	 */
	public PopMenuItem(Context context, int bmpid, CharSequence text) {
		this(context);
		setImageResource(bmpid);
		setText(text);
		// The touch effect works on a Bitmap decoded from bmpid, so the pressed and released
		// states swap bitmaps rather than resource IDs.
		setClickEffect(bmpid);
	}

	/**
	 * 构造这个PopMenuItem，可以自己定义点击效果的图片
	 * 
	 * @param context
	 * @param selected
	 *            这个item的点击效果
	 * @param normal
	 *            这个item的图标
	 * @param text
	 *            item显示的文字
	 */
	public PopMenuItem(Context context, int selected, int normal,
			CharSequence text) {
		this(context);
		setImageResource(normal);
		setText(text);
		setClickEffect(selected, normal);
	}

	/**
	 * 初始化View
	 */
	private void initView(Context context) {
		this.context = context;
		// Inflating with this as the root attaches the layout's children directly under this
		// LinearLayout, and the two lookups below depend on the layout containing both IDs.
		LayoutInflater.from(context).inflate(R.layout.pop_menu_item, this);
		imageView = (ImageView) (findViewById(R.id.cr_menu_icon));
		textView = (TextView) (findViewById(R.id.cr_menu_text));
	}

	/**
	 * 设置这个item要显示的图标
	 * 
	 * @param resid
	 */
	public void setImageResource(int resid) {
		imageView.setImageResource(resid);
	}

	/**
	 * 设置这个item要显示的图标
	 * 
	 * @param bmp
	 */
	public void setImageBitmap(Bitmap bmp) {
		imageView.setImageBitmap(bmp);
	}

	/**
	 * 设置这个item显示的文字
	 * 
	 * @param text
	 */
	public void setText(CharSequence text) {
		textView.setText(text);
	}

	/**
	 * 设置这个item显示的文字
	 * 
	 * @param resid
	 */
	public void setText(int resid) {
		textView.setText(resid);
	}

	/**
	 * 设置这个item显示的文字的颜色
	 * 
	 * @param color
	 *            color值
	 */
	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	/**
	 * touch事件，将item变成点击态
	 * 
	 * @param selected
	 *            点击后的图片id
	 * @param normal
	 *            原图片id
	 */
	public void setClickEffect(final int selected, final int normal) {
		// A view holds one touch listener, so each setClickEffect call replaces the effect
		// installed by an earlier one.
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setImageResource(selected);
					setTextColor(Color.parseColor("#524DDB"));
					// Returning true for the down event is what makes the later MOVE, UP and
					// CANCEL events of the same gesture reach this listener.
					return true;
				case MotionEvent.ACTION_UP:
					setImageResource(normal);
					setTextColor(Color.parseColor("#222222"));

					// getX and getY are relative to this view, so this tests whether the finger
					// lifted inside it: with width 200, a release at x 150 fires click, while at x
					// 210 or -5 it only resets the look.
					if (event.getX() <= getWidth() && event.getX() >= 0
							&& event.getY() <= getHeight() && event.getY() >= 0) {
						/* 调用监听类的方法 */
						if (click != null) {
							click.onClick();
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					setImageResource(normal);
					setTextColor(Color.parseColor("#222222"));
					break;
				}

				// Returning false for UP, CANCEL and other actions passes them on to the view's
				// own touch handling; MOVE changes nothing here, so dragging out keeps the pressed
				// look until release.
				return false;
			}
		});
	}

	/**
	 * touch事件，将item变成点击态
	 * 
	 * @param selected
	 *            点击后的图片
	 * @param normal
	 *            原图片
	 */
	public void setClickEffect(final Bitmap selected, final Bitmap normal) {
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setTextColor(Color.parseColor("#524DDB"));
					setImageBitmap(selected);
					return true;
				case MotionEvent.ACTION_UP:
					setImageBitmap(normal);
					setTextColor(Color.parseColor("#222222"));
					if (event.getX() <= getWidth() && event.getX() >= 0
							&& event.getY() <= getHeight() && event.getY() >= 0) {
						/* 调用监听类的方法 */
						if (click != null) {
							click.onClick();
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					setImageBitmap(normal);
					setTextColor(Color.parseColor("#222222"));
					break;
				}

				return false;
			}
		});
	}

	/**
	 * touch事件，将item变成点击态，点击后的图片由原图片的alpha通道着色生成
	 * 
	 * @param normal
	 *            原图片
	 */
	public void setClickEffect(final Bitmap normal) {
		// The derived image has the same size as normal; fully transparent pixels stay transparent
		// and every other pixel takes the highlight color at its own alpha.
		Bitmap selected = getAlphaBitmap(normal, Color.parseColor("#524DDB"));
		setClickEffect(selected, normal);
	}

	/**
	 * touch事件，将item变成点击态
	 * 
	 * @param bmpid
	 *            原图片的资源ID
	 */
	public void setClickEffect(final int bmpid) {
		// Uses the context kept by initView to reach the resources.
		Bitmap normal = BitmapFactory.decodeResource(context.getResources(),
				bmpid);
		setClickEffect(normal);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
		 * 某一颜色的bitmap的alpha通道生成相应图片
		 * 
		 * @param mBitmap
		 *            原bitmap
		 * @param mColor
		 *            设置图片的颜色
		 * @return
		 */
	public static Bitmap getAlphaBitmap(Bitmap mBitmap, int mColor) {
		Bitmap mAlphaBitmap = Bitmap.createBitmap(mBitmap.getWidth(),
				mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mAlphaBitmap);
		Paint mPaint = new Paint();
		mPaint.setColor(mColor);
		// extractAlpha keeps only per-pixel alpha, and drawing an alpha-only bitmap paints it in
		// the Paint's color, which gives a one-color silhouette of the source.
		Bitmap mColorBitmap = mBitmap.extractAlpha();
		mCanvas.drawBitmap(mColorBitmap, 0, 0, mPaint);
		return mAlphaBitmap;
	}

	public interface DoClick {
		void onClick();
	}

	/**
	 * 为一个PopMenuItem设置点击事件监听
	 * 
	 * @Title: setOnClickListener
	 * @param click
	 * @return void
	 */
	public void setOnClickListener(DoClick click) {
		// This overload takes a DoClick, not a View.OnClickListener, so it does not replace View's
		// standard click listener; only the touch listeners above read it.
		this.click = click;
	}

}
