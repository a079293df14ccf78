package com.telmerex.globalLibrary.gwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 图标控件：图标是一段字符串（如 R.string.icon_storage_card_internal），以控件的文字颜色与大小显示；
 * 布局里可用 android:text 给出默认图标。
 */
public class IconView extends TextView {

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param resId 图标的字符串资源 */
    public void setIconPath(int resId) {
        setText(resId);
    }
}
