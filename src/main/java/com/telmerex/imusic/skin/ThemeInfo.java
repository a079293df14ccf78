/*
 * Holds one named style read from the skin XML: its size, margins, text size and colors, and
 * per-state background images and colors. ThemeXmlParser sets the fields by reflection, taking
 * each child tag name as the field name, so renaming a field changes the XML tag it reads.
 * Integer.MIN_VALUE and Long.MIN_VALUE defaults mark values that were not given. clone lets a
 * child style start from its parent's values.
 */
package com.telmerex.imusic.skin;

import java.lang.reflect.Field;

public class ThemeInfo implements Cloneable{
	/**
	 * Integer.MIN_VALUE marks a size that was never set.
	 */
	public int width = Integer.MIN_VALUE, height = Integer.MIN_VALUE;//px
	public String name;
	public String selector;
	public String parent;
	public String imageSource;
	public String backgroundImage, backgroundImage_normal, backgroundImage_focused, backgroundImage_pressed, backgroundImage_selected, backgroundImage_disenable;//NinePatch图片
	public String backgroundImage_tileMode; //平铺模式[repeat, clamp, mirror], 横纵两个方向使用","隔开,例如:repeat,clamp
	
	/**
	 * Colors are kept as long so an ARGB value with its top bit set, such as 0xFF000000, stays
	 * positive and can't be confused with the Long.MIN_VALUE unset marker. Fields without an
	 * initializer start at 0.
	 */
	public long backgroundColor, backgroundColor_normal = Long.MIN_VALUE, backgroundColor_focused = Long.MIN_VALUE, backgroundColor_pressed = Long.MIN_VALUE, backgroundColor_selected = Long.MIN_VALUE, backgroundColor_disenable;
	
	public float textSize;
	public long textColor = Long.MIN_VALUE, textColor_normal = Long.MIN_VALUE, textColor_focused = Long.MIN_VALUE, textColor_pressed = Long.MIN_VALUE, textColor_selected = Long.MIN_VALUE, textColor_disenable;
	
	public int margin = 0, margin_left = 0, margin_top = 0, margin_right = 0, margin_bottom = 0;//px

	/**
	 * Lists every declared field as a name=value pair, each one followed by a comma.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		Class<ThemeInfo> clazz = ThemeInfo.class;
		Field[] fields = clazz.getDeclaredFields();
		for(Field field : fields){
			try {
				sb.append(field.getName()).append("=").append(field.get(this)).append(",");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a fresh instance and copies only the fields assigned below; String fields share the
	 * same immutable objects.
	 */
	@Override
	protected ThemeInfo clone() {
		ThemeInfo o = new ThemeInfo();
		o.backgroundImage = backgroundImage;
		o.backgroundImage_focused = backgroundImage_focused;
		o.backgroundImage_normal = backgroundImage_normal;
		o.backgroundImage_pressed = backgroundImage_pressed;
		o.backgroundImage_selected = backgroundImage_selected;
		o.backgroundImage_tileMode = backgroundImage_tileMode;
		o.height = height;
		o.imageSource = imageSource;
		o.name = name;
		o.parent = parent;
		o.selector = selector;
		o.width = width;
		o.backgroundColor = backgroundColor;
		o.backgroundColor_focused = backgroundColor_focused;
		o.backgroundColor_normal = backgroundColor_normal;
		o.backgroundColor_pressed = backgroundColor_pressed;
		o.backgroundColor_selected = backgroundColor_selected;
		o.textSize = textSize;
		o.textColor = textColor;
		o.textColor_focused = textColor_focused;
		o.textColor_normal = textColor_normal;
		o.textColor_pressed = textColor_pressed;
		o.textColor_selected = textColor_selected;
		o.margin = margin;
		o.margin_bottom = margin_bottom;
		o.margin_left = margin_left;
		o.margin_right = margin_right;
		o.margin_top = margin_top;
		return o;
	}
	
}
