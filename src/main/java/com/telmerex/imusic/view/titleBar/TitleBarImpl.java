/*
 * Builds an Android title bar from an inflated layout holding a title text, a back icon and a
 * horizontal row of menu entries. The add methods only record TitleBarMenuItem objects in
 * menuItems, and nothing is drawn until getView rebuilds the row from that list, so entries added
 * after a getView call appear only when getView is called again. Each entry becomes a padded
 * LinearLayout holding its name text and either its own CheckBox or a new ImageView, and tapping
 * it hands the item to its listener. recycle nulls the views, items, context and listener.
 */
package com.telmerex.imusic.view.titleBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.view.titleBar.MenuItem.OnMenuItemClickListener;
import com.fenberen.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class TitleBarImpl implements TitleBar {

    private TextView titleTextView;
    private View titleView;
    private ImageView backIcon;
    private LinearLayout containerLL;
    /**
     * Null until the first add call creates it; cleanTilteBar and recycle set it back to null, so
     * every reader checks for null first.
     */
    private List<TitleBarMenuItem> menuItems;
    private OnBackIconClickListener onBackIconClickListener;
    private Context context;

    public TitleBarImpl(Context context) {
        Log.d(TAG, "TitleBar created...");
        this.context = context;
        // Inflated with no parent view, so whoever places the result of getView must attach it.
        titleView = LayoutInflater.from(context).inflate(R.layout.titlebar,
                null);
        initViews();
    }

    /**
     * Finds the three child views by id; the back icon is wired only if the layout contains it.
     */
    void initViews() {
        titleTextView = (TextView) titleView.findViewById(R.id.title_textView);
        backIcon = (ImageView) titleView.findViewById(R.id.title_icon);
        containerLL = (LinearLayout) titleView
                .findViewById(R.id.title_container_ll);
        if (backIcon != null) {
            backIcon.setBackgroundResource(R.drawable.tilte_menu_drawable);
            backIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after construction still
                    // takes effect.
                    if (onBackIconClickListener != null) {
                        onBackIconClickListener.onBackIconClick();
                    }
                }
            });
        }

    }

    @Override
    public View getView() {
        // Clearing first keeps repeated getView calls from duplicating the items in the row, and
        // empties it when there are no items or after cleanTilteBar.
        if (containerLL != null) {
            containerLL.removeAllViews();
        }
        if (menuItems != null) {
            // Entries are laid out in the order they were added.
            for (int i = 0; i < menuItems.size(); i++) {
                final TitleBarMenuItem item = menuItems.get(i);
                LinearLayout itemLayout = new LinearLayout(context);
                itemLayout.setLayoutParams(new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT));
                // Horizontal padding is 15dp on each side; at density 2.0 dip2px gives 30px.
                itemLayout.setPadding(dip2px(context, 15), 0,
                        dip2px(context, 15), 0);
                itemLayout.setGravity(Gravity.CENTER);
                final TextView itemName = new TextView(context);
                itemName.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));
                itemName.setGravity(Gravity.CENTER_VERTICAL);
                //设置icon名
                itemName.setText(item.getIconName());
                itemName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                itemName.setTextColor(Color.WHITE);
                // A name view is added for every entry; this flag only switches it between VISIBLE
                // and GONE, and GONE takes no space in the row.
                if (item.isShowIconName()) {
                    itemName.setVisibility(View.VISIBLE);
                } else {
                    itemName.setVisibility(View.GONE);
                }

                itemLayout.addView(itemName);

                if (item.isCheckable()) {
                    // A checkable item reuses its own CheckBox view, which can have only one
                    // parent, so it is detached from its previous item layout first.
                    View checkView = item.getView();
                    if (checkView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) checkView.getParent()).removeView(checkView);
                    }
                    itemLayout.addView(checkView);
                } else {
                    // A non-checkable entry with no drawable, such as one from the two-argument
                    // addIcon, shows only its name.
                    if (item.getIcon() != null) {
                        ImageView itemIcon = new ImageView(context);
                        // The icon box is a fixed 25dp square; at density 3.0 that is
                        // 25*3+0.5=75.5, cast to 75px.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                dip2px(context, 25),
                                dip2px(context, 25));
                        // Set as the background, the drawable is stretched to fill the 25dp box.
                        itemIcon.setBackgroundDrawable(item.getIcon());
                        itemIcon.setLayoutParams(lp);
                        itemIcon.setScaleType(ScaleType.CENTER);
                        itemLayout.addView(itemIcon);
                    }

                }

                itemLayout.setBackgroundResource(R.drawable.tilte_menu_drawable);
                containerLL.addView(itemLayout);
                // The listener is fetched from the item when tapped, so replacing it through
                // getMenuItemByName after getView takes effect without a rebuild.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getOnMenuItemClickListener() != null) {
                            item.getOnMenuItemClickListener().onMenuItemClick(
                                    item);
                        }
                    }
                });
            }
        }
        // The same inflated view is returned on every call; only the contents of its row are
        // rebuilt.
        return titleView;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    int dip2px(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    @Override
    public void addIcon(String iconName, OnMenuItemClickListener onMenuItemClickListener) {
        if (menuItems == null) {
            menuItems = new ArrayList<TitleBarMenuItem>();
        }
        TitleBarMenuItem item = new TitleBarMenuItem(context);
        item.setIconName(iconName).setShowIconName(true)
                .setOnMenuItemClickListener(onMenuItemClickListener);
        menuItems.add(item);
    }

    @Override
    public void addIcon(String iconName, boolean isShowIconName, Drawable iconDrawable,
                        OnMenuItemClickListener onMenuItemClickListener) {
        // A null or empty name is only logged, and no entry is added.
        if (TextUtils.isEmpty(iconName)) {
            Log.e(TAG,
                    "iconName can not be null,you should set iconName first when addIcon");
        } else {
            if (menuItems == null) {
                menuItems = new ArrayList<TitleBarMenuItem>();
            }
            TitleBarMenuItem item = new TitleBarMenuItem(context);
            item.setIconName(iconName).setIcon(iconDrawable).setShowIconName(isShowIconName)
                    .setOnMenuItemClickListener(onMenuItemClickListener);
            menuItems.add(item);
        }
    }

    @Override
    public void addIcon(String iconName, boolean isShowIconName, int iconRes, OnMenuItemClickListener onMenuItemClickListener) {
        // Resolves the resource to a drawable through the context's resources, then takes the
        // drawable path.
        addIcon(iconName, isShowIconName, context.getResources().getDrawable(iconRes), onMenuItemClickListener);
    }

    @Override
    public void addIcon(String iconName, Drawable iconDrawable,
            OnMenuItemClickListener onMenuItemClickListener) {
        // The name is hidden by default for icon entries.
        addIcon(iconName, false, iconDrawable, onMenuItemClickListener);
    }

    @Override
    public void addIcon(String iconName, int iconRes, OnMenuItemClickListener onMenuItemClickListener) {
        addIcon(iconName, false, iconRes, onMenuItemClickListener);
    }

    @Override
    public void addCheckBoxIcon(String iconName, OnMenuItemClickListener onMenuItemClickListener) {
        // The name is shown by default for checkbox entries.
        addCheckBoxIcon(iconName, true, onMenuItemClickListener);
    }

    @Override
    public void addCheckBoxIcon(String iconName, boolean isShowIconName, OnMenuItemClickListener onMenuItemClickListener) {
        if (TextUtils.isEmpty(iconName)) {
            Log.e(TAG,
                    "iconName can not be null,you should set iconName first when addCheckBoxIcon");
        } else {
            if (menuItems == null) {
                menuItems = new ArrayList<TitleBarMenuItem>();
            }
            // Each checkbox entry owns the single CheckBox created here; getView moves this same
            // view into each rebuilt row, so its check mark carries over between rebuilds.
            CheckBox checkBox = new CheckBox(context);
            LinearLayout.LayoutParams checkBoxlps = new LinearLayout.LayoutParams(
                    dip2px(context, 15),
                    dip2px(context, 15));
            checkBox.setLayoutParams(checkBoxlps);
            // Not clickable, so it does not toggle itself when tapped; its check mark changes
            // through the item's setChecked.
            checkBox.setClickable(false);
            checkBox.setButtonDrawable(R.drawable.checkbox);
            checkBox.setGravity(Gravity.CENTER);
            TitleBarMenuItem item = new TitleBarMenuItem(context);
            item.setIconName(iconName).setCheckable(true).setShowIconName(isShowIconName)
                    .setView(checkBox).setOnMenuItemClickListener(onMenuItemClickListener);
            menuItems.add(item);
        }

    }

    @Override
    public MenuItem getMenuItemByName(String iconName) {
        TitleBarMenuItem item = null;
        if (menuItems != null) {
            for (int i = 0; i < menuItems.size(); i++) {
                // Walks the entries in insertion order and stops at the first equal name, so when
                // names repeat, only the earliest entry is ever returned; the result is null when
                // nothing matches or nothing was added.
                if (menuItems.get(i)!=null&&menuItems.get(i).getIconName().equals(iconName)) {
                    item = menuItems.get(i);
                    break;
                }
            }
        }
        return item;
    }

    @Override
    public TitleBar setTitle(CharSequence title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
        return this;
    }

    @Override
    public String getTitle() {
        // Null only when the layout has no title text view.
        return titleTextView != null ? titleTextView.getText().toString()
                : null;
    }

    @Override
    public TitleBar setOnBackIconClickListener(
            OnBackIconClickListener onBackIconClickListener) {
        this.onBackIconClickListener = onBackIconClickListener;
        return this;
    }

    @Override
    public void cleanTilteBar() {
        // Only drops the list; the row on screen keeps its old entries until the next getView call
        // clears it.
        menuItems = null;
    }

    @Override
    public void recycle() {
        // Once these fields are nulled, a later getView skips both null-guarded blocks and returns
        // null.
        if (titleView != null) {
            titleView.destroyDrawingCache();
            titleView = null;
        }

        if (menuItems != null) {
            menuItems.clear();
            menuItems = null;
        }
        context = null;

        if (containerLL != null) {
            containerLL.destroyDrawingCache();
            containerLL = null;
        }

        onBackIconClickListener = null;
    }

}
