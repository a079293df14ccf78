/*
 * Builds Android state-dependent backgrounds and text colors from a parsed ThemeInfo style.
 * getStateListDrawable loads one bitmap per state image through SkinManager. When a tile mode is
 * set, it redraws that bitmap to the style's width and height with getTiledBitmap. It then wraps
 * the bitmap as a nine-patch or plain bitmap drawable and registers it in a StateListDrawable;
 * getBackgroundColorDrawable and getTextColorStateList do the same for colors. StateListDrawable
 * and ColorStateList use the first entry whose states match, so the order of addState calls and of
 * the state arrays decides which image or color wins when several states hold at once.
 */
package com.telmerex.imusic.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the static methods carry logic; the View constructor does nothing beyond calling the
 * superclass.
 */
public class StateListDrawableWrapper extends View{
	public StateListDrawableWrapper(Context context) {
		super(context);
	}
	
	/**
	 * Entries are added in the order pressed, focused, selected, normal, disabled, so a pressed
	 * enabled view shows the pressed image even if it is also focused or selected. A state whose
	 * image field is null gets no entry, and the normal and disabled states are also skipped when
	 * their string is empty. If no image is set, an empty StateListDrawable is returned.
	 */
	public static StateListDrawable getStateListDrawable(Context context, ThemeInfo themeInfo){
		StateListDrawable bg = new StateListDrawable();
		boolean isDefineTileMode = false;
		Shader.TileMode tileModeX = null;
		Shader.TileMode tileModeY = null;
		
		// The tile mode string must hold two modes separated by a comma, X first: "repeat,mirror"
		// gives REPEAT across and MIRROR down. If neither half is a known mode, tiling stays off;
		// if only one half is known, the other axis is stretched in getTiledBitmap.
		if(themeInfo.backgroundImage_tileMode != null){
			tileModeX = tileModeParser(themeInfo.backgroundImage_tileMode.substring(0, themeInfo.backgroundImage_tileMode.indexOf(",")));
			tileModeY = tileModeParser(themeInfo.backgroundImage_tileMode.substring(themeInfo.backgroundImage_tileMode.indexOf(",") + 1, themeInfo.backgroundImage_tileMode.length()));
			if(tileModeX == null && tileModeY == null){
				Log.e("crbtkong", "backgroudIamge_tileMode=" + themeInfo.backgroundImage_tileMode);
			}else{
				isDefineTileMode = true;
			}
		}
		
		SkinManager skinManager = SkinManager.getInstance();
		String themePath = skinManager.themePath;
		if(themeInfo.backgroundImage_pressed != null){
			Drawable background;
			Bitmap bm = SkinManager.getInstance().getBitmapResource(context, themeInfo.backgroundImage_pressed);
			// Tiling sizes a new bitmap from the style's width and height, so both must have been
			// set to positive values.
			if(isDefineTileMode){
				bm = getTiledBitmap(bm, themeInfo.width, themeInfo.height, tileModeX, tileModeY);
			}
			// A bitmap decoded from a nine-patch keeps its chunk; a tiled bitmap is newly drawn
			// and has none, so it always takes the BitmapDrawable branch.
			byte[] chunk = null;
			try {
				chunk = bm.getNinePatchChunk();
			} catch (Exception e) {
			e.printStackTrace();
			}
			if(chunk != null && NinePatch.isNinePatchChunk(chunk)){
				// The chunk's paddings become the drawable's padding, so the view's content is
				// inset as the nine-patch defines.
				NinePatchChunk npc = NinePatchChunk.deserialize(chunk);
				background = new NinePatchDrawable(context.getResources(), bm, chunk, npc.mPaddings, null);
			}else {
				background = new BitmapDrawable(context.getResources(), bm);
			}
			
			bg.addState(View.PRESSED_ENABLED_STATE_SET, background);
		}
		
		if(themeInfo.backgroundImage_focused != null){
			Drawable background;
			Bitmap bm = SkinManager.getInstance().getBitmapResource(context, themeInfo.backgroundImage_focused);
			if(isDefineTileMode){
				bm = getTiledBitmap(bm, themeInfo.width, themeInfo.height, tileModeX, tileModeY);
			}
			byte[] chunk = null;
			try {
				chunk = bm.getNinePatchChunk();
			} catch (Exception e) {
			e.printStackTrace();
			}
			if(chunk != null && NinePatch.isNinePatchChunk(chunk)){
				NinePatchChunk npc = NinePatchChunk.deserialize(chunk);
				background = new NinePatchDrawable(context.getResources(), bm, chunk, npc.mPaddings, null);
			}else {
				background = new BitmapDrawable(context.getResources(), bm);
			}
			
			// The focused image is registered both for focus alone and for focus together with
			// enabled.
			bg.addState(View.FOCUSED_STATE_SET, background);
			bg.addState(View.ENABLED_FOCUSED_STATE_SET, background);
		}
		
		if(themeInfo.backgroundImage_selected != null){
			Drawable background;
			Bitmap bm = SkinManager.getInstance().getBitmapResource(context, themeInfo.backgroundImage_selected);
			if(isDefineTileMode){
				bm = getTiledBitmap(bm, themeInfo.width, themeInfo.height, tileModeX, tileModeY);
			}
			byte[] chunk = null;
			try {
				chunk = bm.getNinePatchChunk();
			} catch (Exception e) {
			e.printStackTrace();
			}
			if(chunk != null && NinePatch.isNinePatchChunk(chunk)){
				NinePatchChunk npc = NinePatchChunk.deserialize(chunk);
				background = new NinePatchDrawable(context.getResources(), bm, chunk, npc.mPaddings, null);
			}else {
				background = new BitmapDrawable(context.getResources(), bm);
			}
			
			bg.addState(View.SELECTED_STATE_SET, background);
		}
		
		// Unlike the pressed, focused and selected images, an empty string here counts as unset.
		if(themeInfo.backgroundImage_normal != null && themeInfo.backgroundImage_normal.length() > 0){
			Drawable background;
			Bitmap bm = SkinManager.getInstance().getBitmapResource(context, themeInfo.backgroundImage_normal);
			if(isDefineTileMode){
				bm = getTiledBitmap(bm, themeInfo.width, themeInfo.height, tileModeX, tileModeY);
			}
			byte[] chunk = null;
			try {
				chunk = bm.getNinePatchChunk();
			} catch (Exception e) {
			e.printStackTrace();
			}
			if(chunk != null && NinePatch.isNinePatchChunk(chunk)){
				NinePatchChunk npc = NinePatchChunk.deserialize(chunk);
				background = new NinePatchDrawable(context.getResources(), bm, chunk, npc.mPaddings, null);
			}else {
				background = new BitmapDrawable(context.getResources(), bm);
			}
			
			// Any enabled view that no earlier entry caught shows this normal image.
			bg.addState(View.ENABLED_STATE_SET, background);
		}
		
		if(themeInfo.backgroundImage_disenable != null && themeInfo.backgroundImage_disenable.length() > 0){
			Drawable background;
			Bitmap bm = SkinManager.getInstance().getBitmapResource(context, themeInfo.backgroundImage_disenable);
			if(isDefineTileMode){
				bm = getTiledBitmap(bm, themeInfo.width, themeInfo.height, tileModeX, tileModeY);
			}
			byte[] chunk = null;
			try {
				chunk = bm.getNinePatchChunk();
			} catch (Exception e) {
			e.printStackTrace();
			}
			if(chunk != null && NinePatch.isNinePatchChunk(chunk)){
				NinePatchChunk npc = NinePatchChunk.deserialize(chunk);
				background = new NinePatchDrawable(context.getResources(), bm, chunk, npc.mPaddings, null);
			}else {
				background = new BitmapDrawable(context.getResources(), bm);
			}
			
			// A negative attribute id matches when that state is absent, so this entry applies to
			// disabled views.
			bg.addState(new int[] {-android.R.attr.state_enabled}, background);
		}
		
		return bg;
	}
	
	/**
	 * Matching is case-insensitive; any other word, such as "stretch", returns null, which callers
	 * take as no tile mode for that axis.
	 */
	public static Shader.TileMode tileModeParser(String tileModeString){
		return 
		tileModeString.equalsIgnoreCase("repeat") ? Shader.TileMode.REPEAT
		: tileModeString.equalsIgnoreCase("mirror") ? Shader.TileMode.MIRROR
		: tileModeString.equalsIgnoreCase("clamp") ? Shader.TileMode.CLAMP : null;
	}
	
	/**
	 * Holds the accepted tile mode words.
	 */
	public static final List<String> tileModeList = new ArrayList<>();
	static {
		tileModeList.add("repeat");
		tileModeList.add("clamp");
		tileModeList.add("mirror");
	}
	
	/**
	 * Fills a new width by height ARGB bitmap, using the source as a shader pattern. Example: a
	 * 20x10 source, a 100x40 target, X REPEAT and Y null gives sy = 4. The source is first scaled
	 * to 20x40, then repeated five times across.
	 */
	public static Bitmap getTiledBitmap(Bitmap oBitmap, int width, int height, Shader.TileMode tileModeX, Shader.TileMode tileModeY){
		Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(resultBitmap);
		float sx = 1.0f, sy = 1.0f;
		// An axis without a tile mode is stretched to the target size instead
		if(tileModeX == null){
			sx = width / (float)oBitmap.getWidth();
			tileModeX = Shader.TileMode.CLAMP;
		}
		if(tileModeY == null){
			sy = height / (float)oBitmap.getHeight();
			tileModeY = Shader.TileMode.CLAMP;
		}
		BitmapShader bitmapShader = null;
		// The intermediate bitmap matches the target size only along stretched axes, so the shader
		// tiles the already stretched image along the other axis. On a stretched axis, CLAMP just
		// fills the exact target length.
		if(sx != 1.0f || sy != 1.0f){
			Matrix matrix = new Matrix();
			matrix.setScale(sx, sy);
			Bitmap tBitmap = Bitmap.createBitmap(sx == 1.0f?oBitmap.getWidth():width, sy == 1.0f?oBitmap.getHeight():height, Bitmap.Config.ARGB_8888);
			Canvas tCanvas = new Canvas(tBitmap);
			tCanvas.drawBitmap(oBitmap, matrix, null);
			bitmapShader = new BitmapShader(tBitmap, tileModeX, tileModeY);
		}else{			
			bitmapShader = new BitmapShader(oBitmap, tileModeX, tileModeY);
		}
		paint.setShader(bitmapShader);
		// drawPaint covers the whole canvas, so the shader is sampled over every pixel starting
		// from the origin.
		canvas.drawPaint(paint);
		return resultBitmap;
	}
	
	/**
	 * Colors are longs in which Long.MIN_VALUE means unset, and the check >= 0 keeps only colors
	 * that were given. The cast to int keeps the low 32 ARGB bits, so 0xFFFF0000 becomes opaque
	 * red.
	 */
	public static StateListDrawable getBackgroundColorDrawable(ThemeInfo themeInfo){
		StateListDrawable bg = new StateListDrawable();
		if(themeInfo.backgroundColor_pressed >= 0){
			Drawable background = new ColorDrawable((int)themeInfo.backgroundColor_pressed);
			bg.addState(View.PRESSED_ENABLED_STATE_SET, background);
		}
		if(themeInfo.backgroundColor_focused >= 0){
			Drawable background = new ColorDrawable((int)themeInfo.backgroundColor_focused);
			bg.addState(View.FOCUSED_STATE_SET, background);
			bg.addState(View.ENABLED_FOCUSED_STATE_SET, background);
		}
		if(themeInfo.backgroundColor_selected >= 0){
			Drawable background = new ColorDrawable((int)themeInfo.backgroundColor_selected);
			bg.addState(View.SELECTED_STATE_SET, background);
		}
		// The normal color is always added; if it was never set, casting Long.MIN_VALUE to int
		// gives 0, a fully transparent color. EMPTY_STATE_SET matches every state set, so it
		// serves as the fallback.
		Drawable background = new ColorDrawable((int)themeInfo.backgroundColor_normal);
		bg.addState(View.ENABLED_STATE_SET, background);
		bg.addState(View.EMPTY_STATE_SET, background);
		bg.addState(View.WINDOW_FOCUSED_STATE_SET, background);
		return bg;
	}
	
	/**
	 * Any state color left unset falls back to the normal color, so only the normal color has to
	 * be given.
	 */
	public static ColorStateList getTextColorStateList(ThemeInfo themeInfo){
		int normalColor = (int)themeInfo.textColor_normal;
		int focusedColor = themeInfo.textColor_focused >= 0 ? (int)themeInfo.textColor_focused : normalColor;
		int pressedColor = themeInfo.textColor_pressed >= 0 ? (int)themeInfo.textColor_pressed : normalColor;
		int selectedColor = themeInfo.textColor_selected >= 0 ? (int)themeInfo.textColor_selected : normalColor;
		int disableColor = themeInfo.textColor_disenable >= 0 ? (int)themeInfo.textColor_disenable : normalColor;
		
		// The first row that matches the view's states wins, so pressed beats selected and
		// selected beats focused.
		int[][] states = new int[][]{
			{android.R.attr.state_pressed, android.R.attr.state_enabled},
			{android.R.attr.state_selected, android.R.attr.state_enabled},
			{android.R.attr.state_focused, android.R.attr.state_enabled},
			{android.R.attr.state_enabled},
			{-android.R.attr.state_enabled},
		};
		int[] colors = new int[]{pressedColor, selectedColor, focusedColor, normalColor, disableColor};
		
		ColorStateList bg = new ColorStateList(states, colors);
		return bg;
	}
}
