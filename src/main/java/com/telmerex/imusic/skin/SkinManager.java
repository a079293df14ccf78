/*
 * Installs, selects and applies visual skins for the app. A skin is either the built-in one under
 * the assets folder defaultTheme/ or a zip unpacked into files/skin/<id>/, and each skin holds
 * skin.xml plus an optional density-specific XML. initTheme reads the screen density and the saved
 * skin id, then applyTheme picks the resource root, stores the id in SharedPreferences and calls
 * prepareTheme. prepareTheme parses the XML into the style map and the animation map, notifies
 * listeners, restyles remembered views on their UI threads and sends a broadcast. Images load
 * relative to themePath into a soft-reference cache that each skin switch replaces. Views passed
 * to setStyle are held weakly so a later skin change can restyle them.
 */
package com.telmerex.imusic.skin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.imusic.model.SkinInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class SkinManager {
	/**
	 * Action of the broadcast that sendSkinChanged sends after each skin switch; receivers can
	 * listen for it to refresh UI that is not styled through setStyle.
	 */
	public static final String SKIN_CHANGE_BROADCAST_ACTION = "skin_change_broadcast_action";
	/**
	 * Style names: keys into name2theme, passed as styleName to setStyle and getSkinInfo, and
	 * matched against the names defined in a skin's XML.
	 */
	public static final String MAIN_BG = "MAIN_BG";
	public static final String TEXT_1 = "TEXT_1";
	public static final String TEXT_2 = "TEXT_2";
	public static final String TEXT_3 = "TEXT_3";
	public static final String TEXT_4 = "TEXT_4";
	public static final String TEXT_5 = "TEXT_5";
	public static final String TEXT_NOTIFICATION = "TEXT_NOTIFICATION";
	
	public static final String BUTTON_HORIZONTAL = "BUTTON_HORIZONTAL";
	public static final String BUTTON_VERTICAL = "BUTTON_VERTICAL";
	public static final String BUTTON_STANDALONG =  "BUTTON_STANDALONG";
	public static final String BUTTON_EMBED =  "BUTTON_EMBED";
	public static final String BUTTON_EMBED__SHOW_REPLY =  "BUTTON_EMBED__SHOW_REPLY";
	public static final String BUTTON_EMBED__SET_SKIN =  "BUTTON_EMBED__SET_SKIN";
	public static final String INPUT_TEXT = "INPUT_TEXT";
	public static final String INPUT_TEXT_AREA = "INPUT_TEXT_AREA";
	public static final String EMPHASIS_MSSSAGE__TEXT = "EMPHASIS_MSSSAGE__TEXT";
	
	public static final String SEARCH_INPUT = "SEARCH_INPUT";
	public static final String SEARCH_INPUT__BG = "SEARCH_INPUT__BG";
	public static final String SEARCH_START = "SEARCH_START";
	public static final String SEARCH_START__BG = "SEARCH_START__BG";
	public static final String SEARCH_COMMEND_ITEM = "SEARCH_COMMEND_ITEM";
	public static final String SEARCH_COMMEND_TITLE = "SEARCH_COMMEND_TITLE";
	
	public static final String HINTBAR = "HINTBAR";
	public static final String HINTBAR__TXT = "HINTBAR__TXT";
	public static final String HINTBAR__BG = "HINTBAR__BG";
	
	
	public static final String SESSION_MSG_ME__BG = "SESSION_MSG_ME__BG";
	public static final String SESSION_MSG_ME__TXT = "SESSION_MSG_ME__TXT";
	public static final String SESSION_MSG_OTHER__BG = "SESSION_MSG_OTHER__BG";
	public static final String SESSION_MSG_OTHER__TXT = "SESSION_MSG_OTHER__TXT";
	
	public static final String MENU_FIRST__BG = "MENU_FIRST__BG";
	public static final String MENU_FIRST__TXT = "MENU_FIRST__TXT";
	public static final String MENU_SECOND_LEFT__BG = "MENU_SECOND_LEFT__BG";
	public static final String MENU_SECOND_RIGHT__BG = "MENU_SECOND_RIGHT__BG";
	public static final String MENU_SECOND_CENTER__BG = "MENU_SECOND_CENTER__BG";
	public static final String MENU_SECOND_LEFT__TXT = "MENU_SECOND_LEFT__TXT";
	public static final String MENU_SECOND_RIGHT__TXT = "MENU_SECOND_RIGHT__TXT";
	public static final String MENU_SECOND_CENTER__TXT = "MENU_SECOND_CENTER__TXT";
	public static final String MSG_POP__BG = "MSG_POP__BG";
	public static final String MSG_POP__ICON = "MSG_POP__ICON";
	public static final String MSG_POP__TXT = "MSG_POP__TXT";
	
	public static final String LIST_VIEW = "LIST_VIEW";
	public static final String LIST_HEADER = "LIST_HEADER";
	public static final String LIST_ITEM = "LIST_ITEM";
	public static final String LIST_ITEM_TITLE_1 = "LIST_ITEM_TITLE_1";
	public static final String LIST_ITEM_DESC_1 = "LIST_ITEM_DESC_1";
	public static final String LIST_ITEM_TITLE_2 = "LIST_ITEM_TITLE_2";
	public static final String LIST_ITEM_DESC_2 = "LIST_ITEM_DESC_2";
	public static final String LIST_ITEM_TITLE_3 = "LIST_ITEM_TITLE_3";
	public static final String LIST_ITEM_DESC_3 = "LIST_ITEM_DESC_3";
	public static final String LIST_ITEM_MORE_BTN = "LIST_ITEM_MORE_BTN";
	public static final String LIST_ITEM_SEPARATOR= "LIST_ITEM_SEPARATOR";
	
	
	/**
	 * Prefix added to every relative resource path, for example "defaultTheme/" or
	 * "<files>/skin/12/". With the built-in skin it is an asset path; otherwise it is a filesystem
	 * path.
	 */
	public String themePath;
	/**
	 * Style name to parsed style. Stays null until the first successful parse, and isInit uses
	 * that null as its "not ready" signal.
	 */
	public Map<String,ThemeInfo> name2theme;
	public Map<String,AnimInfo> animations;
	public static final String INTERNAL_SKIN_NAME = "0";
    private static final String DEFAULT_SKIN_NAME_ID = "default_skin_id";

	private static final Pattern style_pattern = Pattern.compile("(\\d+);(.+)");
	private Map<String, List<String>> styleCache = new HashMap<String, List<String>>();

    /**
     * Starts at 160 (medium density) and is replaced with the real display density by initTheme.
     * This matters because installTheme and themeParser choose their density XML from it.
     */
    private int densityDpi = 160;
	/**
	 * Cleared after the first failed reflective lookup of BitmapFactory.Options.inNativeAlloc, so
	 * later decodes skip the reflection.
	 */
	private boolean hasinNativeAllocField = true;
	private final Map<View, List<String>> VIEW_STYLE_CACHE = new HashMap<View, List<String>>();

	/**
	 * Views registered through setStyle, held by weak reference so the list does not keep a view
	 * alive. prepareTheme replays their styles and prunes entries whose views have been collected;
	 * access is synchronized on the list itself.
	 */
	List<ViewStyle> viewStyles = new ArrayList<ViewStyle>();
	public static class ViewStyle{
		public WeakReference<View> refView;
		public String styleName;
	}
	
	List<OnSkinChangedListener> onSkinChangedListeners = new ArrayList<OnSkinChangedListener>();
	/**
	 * Skin-change callback bound to a Context. onChanged always runs on that context's main
	 * looper, never on the thread that switched the skin.
	 */
	public static abstract class OnSkinChangedListener{
		public Context mContext;
		public Handler uiHandler;
		public OnSkinChangedListener(Context context){
			this.mContext = context;
		}
		public abstract void onChanged();

		/**
		 * Creates the main-thread Handler lazily on first use and posts onChanged to it. A
		 * listener built with a null context is silently never notified.
		 */
		public void notifyOnChanged() {
			if (mContext!=null) {
				if (uiHandler==null) {
					uiHandler = new Handler(mContext.getMainLooper());
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						onChanged();
					}
				});
			}
		}
	}
	
	/**
	 * True once a skin XML has produced a style map; setStyle uses a false result to trigger
	 * initTheme.
	 */
	public boolean isInit(){
		return name2theme!=null;
	}
	
	private SkinManager() {
	}
	
	private static final SkinManager ourInstance = new SkinManager();

	public static SkinManager getInstance() {
		return ourInstance;
	}
	
	//获取系统安装的皮肤，如果系统禁止了读写，则返回一个空的List
	public List<String> getAllSkinInfo(Context context) {
		List<String> skinList = new ArrayList<String>();
		try {
			File skinRootFile = new File(getSkinPath(context));
			if(skinRootFile.exists() && skinRootFile.isDirectory()) {
				File[] installSkin = skinRootFile.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						File skinDir = new File(dir, filename);
						if(skinDir.isDirectory() && skinDir.getName().startsWith("skin_")) return true;
						else return false;
					}
				});
				for(File f : installSkin) {
					skinList.add(f.getName());
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return skinList;
	}

	//获取皮肤主目录的路径
	public String getSkinPath(Context context) {
		// Root of installed skins inside the app's private files directory. Each installed skin
		// lives in a subdirectory named by its id.
		return context.getFilesDir().getPath() + "/skin";
	}

	public View layoutInflate(Context context, int resId){
		// Inflates with a null root, so the top element's layout_ attributes produce no
		// LayoutParams until the view is added to a parent.
		return LayoutInflater.from(context).inflate(resId, null, false);

	}
	/**
	 * 从本地读取皮肤zip包，并解压到皮肤目录下。ID必须由外部传入
	 * @return 读取并解析成功后，返回皮肤名称；id无效或读取出错，返回null
	 */
	public String installTheme(Context context, String zipPath, int id){
		File themeFile = new File(zipPath);
		// A non-positive id is rejected before the file is even checked, because the id names the
		// target directory files/skin/<id>.
		if (id<=0) {
			Log.e("SkinManager","Could not intall the theme, the id is null");
			return null;
		}
		String theme = null;
		if (themeFile.exists()&&themeFile.isFile() ) {
			try {
				InputStream is = new FileInputStream(themeFile);
				// Any exception from opening or installing is caught and logged, so the caller
				// sees only a null result.
				theme = installTheme(context, is, id);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return theme;
	}

	/**
	 * 从流中获取皮肤zip包，并解压到皮肤目录下，同时记录皮肤的id和版本
	 * @return 成功解析之后，返回皮肤名称，错误时返回null
	 */
	public String installTheme(Context context,InputStream is, int id){
		String dir = getSkinPath(context)+"/"+id;
		File skinDir = new File(dir);
		// Unpacks straight into files/skin/<id>, on top of whatever a previous install of the same
		// id left there.
		FileUtil.unZip(is,dir);
		String themeName = null;
		String version = null;

		// The name and version come from skin.xml first. A density file found below overrides both
		// values with its own.
		File xml = new File(dir+"/skin.xml");
		if (xml.exists()) {
			ThemeXmlParser parser = new ThemeXmlParser();
			parser.parser(context,xml.toString());
			themeName = parser.getThemeName();
			version = parser.getThemeVersion();
		}
		xml = null;
		// Only low- and medium-density files are checked here. Because densityDpi is 160 until
		// initTheme runs, an install before that reads skin-mdpi.xml if the skin has one.
		if (densityDpi == DisplayMetrics.DENSITY_LOW) {
			xml = new File(dir+"/skin-ldpi.xml");
		} else if(densityDpi == DisplayMetrics.DENSITY_MEDIUM){
			xml = new File(dir+"/skin-mdpi.xml");
		} else
			xml = null;

		if (xml!=null && xml.exists()) {
			ThemeXmlParser parser = new ThemeXmlParser();
			parser.parser(context,xml.toString());
			themeName = parser.getThemeName();
			version = parser.getThemeVersion();
		}
		// 皮肤安装有问题的话，写错误日志，并删除已经解压的目录
		if (TextUtils.isEmpty(themeName)){
			Log.e("SkinManager","can't install "+themeName+" theme,please check the theme.zip is right");
			if (skinDir.exists()) skinDir.delete();
			return null;
		}
		SkinInfo skinInfo = new SkinInfo();
		skinInfo.skinId = id;
		skinInfo.version = version;
		DefaultDAO dao = new DefaultDAO(context);
		// Records the skin's id and version through the DAO, matching existing rows on skinId and
		// giving version as the field to update.
		dao.insertOrUpdateByField(Arrays.asList(skinInfo),new String[]{"version"},"skinId=?",new String[]{"skinId"});
		return themeName;
	}

	//获取测试皮肤的路径
	public String getTestSkinPath(){
		return null;
	}
	//获取指定ID的皮肤的主目录，用于修改当前皮肤，或者应用指定皮肤
	public String getSkinPath(Context context,String skinName){
		// Trailing slash lets getThemeResPath append a bare file name, for example
		// "<files>/skin/12/" plus "skin.xml".
		return getSkinPath(context)+"/"+skinName+"/";
	}
	
	/**
	 * Decodes an image from the active skin, using a cached copy while its soft reference still
	 * holds one. Returns null for a null or empty src, a missing file or a decode failure.
	 */
	public Bitmap getBitmapResource(Context context, String src){
		Bitmap bitmap = null;
		if (src == null || "".equals(src))
			return bitmap;
		// A cached entry counts only if its referent is still alive. A collected bitmap, or a null
		// stored after a failed decode, is therefore decoded again.
		if (resCahce.containsKey(src)&&resCahce.get(src)!=null&&resCahce.get(src).get()!=null) {
			bitmap = resCahce.get(src).get();
		} else {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Images are treated as high-density (240 dpi) and scaled to the screen. For
				// example, at 160 dpi a 300-pixel-wide image decodes to 300 × 160 / 240 = 200
				// pixels.
				options.inDensity = DisplayMetrics.DENSITY_HIGH;
				options.inTargetDensity = densityDpi;
				options.inPurgeable = true;
				if (hasinNativeAllocField) {
					try {
						BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options,true);
					} catch (Exception e) {
						hasinNativeAllocField = false;
					}
				}
				bitmap = BitmapFactory.decodeStream(getThemeResInputStream(context,src),null,options);
				resCahce.put(src, new SoftReference<Bitmap>(bitmap));
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Wraps a skin image as a drawable: a NinePatchDrawable when the bitmap carries a valid
	 * nine-patch chunk, otherwise a plain BitmapDrawable. Returns null when the image cannot be
	 * loaded.
	 */
	public Drawable getBitmapDrawable(Context context, String src) {
		Drawable drawable = null;
		Bitmap bitmap = getBitmapResource(context, src);
		if (bitmap!=null) {
			byte[] chunk = bitmap.getNinePatchChunk();
			if (chunk!=null && NinePatch.isNinePatchChunk(chunk)) {
				NinePatchChunk ninePatchChunk = NinePatchChunk.deserialize(chunk);
				// The chunk is deserialized here only to supply the padding rectangle the
				// NinePatchDrawable needs.
				drawable = new NinePatchDrawable(context.getResources(),bitmap,chunk,ninePatchChunk.mPaddings, null);
			} else {
				drawable = new BitmapDrawable(context.getResources(), bitmap);
			}
		}
		return drawable;
	}

	/**
	 * A background of two skin images: pressed while the view is pressed, normal otherwise. An
	 * image the skin lacks leaves its state out.
	 */
	public StateListDrawable newStateListDrawable(Context context, String normal, String pressed) {
		// StateListDrawable uses the first state set that matches. The pressed state must be added
		// before the empty set, which matches every state; in the other order the pressed image
		// would never show.
		StateListDrawable drawable = new StateListDrawable();
		Drawable pressedDrawable = getBitmapDrawable(context, pressed);
		if (pressedDrawable != null) {
			drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		}
		Drawable normalDrawable = getBitmapDrawable(context, normal);
		if (normalDrawable != null) {
			drawable.addState(new int[] {}, normalDrawable);
		}
		return drawable;
	}

	/**
	 * 注册皮肤切换监听
	 */
	public synchronized void registerOnSkinChangedListener(OnSkinChangedListener listener) {
		onSkinChangedListeners.add(listener);
	}

	/**
	 * 反注册皮肤切换监听
	 * @param listener 使用registerOnSkinChangedListener 的时候传入的listener，用于反注册
	 */
	public synchronized void unRegisterOnSkinChangedListener(OnSkinChangedListener listener) {
		// Removing a listener that was never registered does nothing.
		if (onSkinChangedListeners.contains(listener))
			onSkinChangedListeners.remove(listener);
	}

	/**
	 * 通知皮肤切换监听器，切换了皮肤信息
	 */
	public synchronized void notifyOnSkinChangedListener(){
		// Each listener only posts to its own main thread here, so this loop does not run
		// callbacks while holding the manager's lock.
		for (OnSkinChangedListener onSkinChangedListener : onSkinChangedListeners) {
			onSkinChangedListener.notifyOnChanged();
		}
	}

	public void setStyle(Activity activity){
		
	}

	// 设置指定的名称的样式，给指定的View直接设置
	public void setStyle(View view, String styleName){
		setStyle(view,styleName,true);
	}
	/**
	 * Registers the view for replay on later skin changes (when isCache is true) and then applies
	 * the named style. A view and style pair already in the list is not added twice, but one view
	 * may hold several style names.
	 */
	private void setStyle(View view, String styleName,boolean isCache){
		if (isCache) {
			synchronized (viewStyles) {
				boolean registered = false;
				for (ViewStyle vs : viewStyles) {
					if (vs.refView != null && vs.refView.get() == view && TextUtils.equals(vs.styleName, styleName)) {
						registered = true;
						break;
					}
				}
				if (!registered) {
					ViewStyle viewStyle = new ViewStyle();
					viewStyle.refView = new WeakReference<View>(view);
					viewStyle.styleName = styleName;
					viewStyles.add(viewStyle);
				}
			}
		}
        // Lazily initializes from the view's context if no skin has been parsed yet, so a first
        // call does not fail for lack of a style map.
        if (!isInit()) {
            Log.e("SkinManager","the skin has not been initialized,it will be initialized again");
            initTheme(view.getContext());
        }
       	Context context = view.getContext();
		// An unknown style name leaves the view unchanged.
		ThemeInfo info = name2theme.get(styleName);
		if (info!=null) {
			// Background precedence is a single image, then a solid colour, then a pressed/normal
			// image pair, then a pressed/normal colour pair. Only the first one defined is
			// applied.
			if (info.backgroundImage!=null) {
				if (Build.VERSION.SDK_INT < 16)
					view.setBackgroundDrawable(getBitmapDrawable(context,info.backgroundImage));
				else
					view.setBackground(getBitmapDrawable(context,info.backgroundImage));
			} else if (info.backgroundColor>0) {
				view.setBackgroundColor((int) info.backgroundColor);
			} else if(info.backgroundImage_normal!=null){
				StateListDrawable drawable = StateListDrawableWrapper.getStateListDrawable(view.getContext(), info);
				view.setBackgroundDrawable(drawable);
			}else if(info.backgroundColor_normal>0){
				try {
					view.setBackgroundDrawable(StateListDrawableWrapper.getBackgroundColorDrawable(info));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The text size is applied in raw pixels, with no dp or sp scaling.
			if (info.textSize>0 && (view instanceof TextView)) {
				((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, info.textSize);
			}
			if (info.textColor>0 && (view instanceof TextView)) {
				((TextView)view).setTextColor((int) info.textColor);
			} else if (info.textColor_normal>0 && (view instanceof TextView)){
				((TextView)view).setTextColor(StateListDrawableWrapper.getTextColorStateList(info));
			}
			if (info.imageSource!=null && (view instanceof ImageView)) {
				((ImageView)view).setImageBitmap(getBitmapResource(context,info.imageSource));
			}
			// Integer.MIN_VALUE in either dimension keeps the view's current value. For example,
			// width 100 with height MIN_VALUE sets only the width to 100. Both the view and its
			// LayoutParams must already exist.
			if (info.height>0 || info.width>0 ) {
				view.getLayoutParams().width = (info.width==Integer.MIN_VALUE?view.getLayoutParams().width:info.width);
				view.getLayoutParams().height = (info.height==Integer.MIN_VALUE?view.getLayoutParams().height:info.height);
			}
			if (info.margin>0){
				info.margin_left = (info.margin_left==0?0:info.margin_left);
				info.margin_top = (info.margin_top==0?0:info.margin_top);
				info.margin_right = (info.margin_right==0?0:info.margin_right);
				info.margin_bottom = (info.margin_bottom==0?0:info.margin_bottom);
			}
			// Margins apply only when the parent gave the view MarginLayoutParams; other layout
			// params are left untouched.
			if ((info.margin_left>0||info.margin_top>0||info.margin_right>0||info.margin_bottom>0)&&view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(
						info.margin_left,
						info.margin_top,
						info.margin_right,
						info.margin_bottom);
			}
			//listview selector setting
			if(view instanceof ListView){
				if(info.selector!=null && info.selector.trim().length()>0){
					ListView listView = (ListView)view;
					Drawable drawable;
					// Hex strings become a solid colour through Long.decode, so values up to
					// 0xFFFFFFFF keep their alpha. Any other text is read as an image
					// path in the skin.
					if(info.selector.startsWith("0x") || info.selector.startsWith("0X")){
						drawable = new ColorDrawable((int) Long.decode(info.selector).longValue());
					}else{
						drawable = getBitmapDrawable(context, info.selector);
					}
					if(drawable!=null){
						listView.setSelector(drawable);
					}
				}
			}
		}
	}
	
	/**
	 * Looks up a named frame animation from the active skin, sets it as the view's background and
	 * starts it. Each bad input is logged and ignored: no skin yet, a null view, an empty name, an
	 * undefined name, or a definition that yields no drawable.
	 */
	public void startAnimation(final View view, String animationName) {
		if (animations==null){
			Log.e("SkinManager", "the skin has not been initialized");
			return;
		}
		if (view == null) {
			Log.e("SkinManage", "Can not start animation,the view is null");
			return;
		} else if (TextUtils.isEmpty(animationName)) {
			Log.e("SkinManage","Can not start animation,the param named animationName is empty");
			return;
		}
		AnimInfo info = animations.get(animationName);
		if (info==null) {
			Log.e("SkinManage","Can not start animation,has not defined a animation named "+animationName);
			return;
		}
		final AnimationDrawable drawable = getAnimation(view.getContext(), info);
		if (drawable==null) {
			Log.e("SkinManage","Could not start animation,because of could not produce a animation drawable from you definition,please check you skin xml");
			return;
		}
		if (Build.VERSION.SDK_INT < 16)
			view.setBackgroundDrawable(drawable);
		else
			view.setBackground(drawable);
		//在onPreDraw中启动动画
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				drawable.start();
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});

	}
	
	/**
	 * Only the "frame" type produces a drawable; any other type returns null. The animation loops,
	 * and frames whose image cannot be loaded are skipped rather than failing the whole animation.
	 */
	public AnimationDrawable getAnimation(Context context, AnimInfo info){
		AnimationDrawable animationDrawable = null;
		if ("frame".equals(info.type)) {
			animationDrawable = new AnimationDrawable();
			animationDrawable.setOneShot(false);
			for (AnimInfo.Frame frame : info.frames) {
				Drawable f = getBitmapDrawable(context, frame.source);
				if (f!=null) {
					animationDrawable.addFrame(f, frame.duration);
				}
			}
			animationDrawable.setVisible(true, false);
		}
		
		
		
		return animationDrawable;
	}
	
	public ThemeInfo getSkinInfo(String id) {
		// Returns null both before initialization and for an unknown style name.
		return name2theme!=null&&name2theme.containsKey(id)?name2theme.get(id):null;
	}

	private Map<String,SoftReference<Bitmap>> resCahce = new HashMap<String,SoftReference<Bitmap>>();
	public String getThemeResPath(String path) {
		return themePath+path;
	}

	/**
	 * Opens a file relative to the active skin from assets or from disk, depending on isInternal.
	 * Returns null when it is missing, and the caller must close the stream.
	 */
	public InputStream getThemeResInputStream(Context context, String filePath){
		String path = getThemeResPath(filePath);
		InputStream imgStream = null;
		try {
			if (isInternal) {
				imgStream = context.getAssets().open(path);
			} else {
				File file = new File(path);
				if(file.exists()&&file.isFile()){
					imgStream = new FileInputStream(path);
				} else {
					Log.d("SkinManager","SkinManager:No such file or directory--"+filePath);
					imgStream = null;
				}
			}
		} catch (IOException e) {
			Log.d("SkinManager","SkinManager:No such file or directory--"+filePath);
		}
		return imgStream;
	}
	/**
	 * True when the active skin is the built-in one, so resources are read through AssetManager
	 * rather than from files.
	 */
	private boolean isInternal = false;

	/**
	 * Must run before the first style lookup. It fixes densityDpi from the default display, then
	 * applies the skin id saved in SharedPreferences, or the built-in "0" when none is saved.
	 */
	public void initTheme(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		densityDpi = displayMetrics.densityDpi;

        String themeId = getDefaultSkinId(context);
		themePath = getSkinPath(context, themeId);
		applyTheme(context, themeId);
	}

	/**
	 * Only saves "0" as the chosen skin. The current styles stay in effect until initTheme or
	 * applyTheme runs again.
	 */
	public void resetTheme(Context context) {
		try {
			context.getSharedPreferences(context.getPackageName(), 0).edit().putString(DEFAULT_SKIN_NAME_ID, INTERNAL_SKIN_NAME).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    // 切换皮肤，id如果是"0"，则使用内置的默认皮肤；否则使用外部安装的皮肤
    public void applyTheme(Context context,String id) {
        // A fresh cache on every switch keeps the previous skin's bitmaps from being served for
        // identical relative paths.
        resCahce = new HashMap<String,SoftReference<Bitmap>>();

        String testSkin = getTestSkinPath();
        if (!TextUtils.isEmpty(testSkin)) {
            isInternal = false;
            themePath = testSkin;
        } else if (INTERNAL_SKIN_NAME.endsWith(id)) {
            isInternal = true;
            themePath = "defaultTheme/";
        } else {
            isInternal = false;
            themePath = getSkinPath(context,id);
        }
        try {
            // The id is saved before parsing. If parsing leaves no style map, the fallback below
            // reapplies "0", which overwrites the saved id.
            context.getSharedPreferences(context.getPackageName(), 0).edit().putString(DEFAULT_SKIN_NAME_ID, id).commit();
            prepareTheme(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to the built-in skin when the chosen one produced no styles, for example when
        // its directory or skin.xml is missing.
        if (!SkinManager.getInstance().isInit()) {
            SkinManager.getInstance().applyTheme(context, INTERNAL_SKIN_NAME);
        }
    }

    /**
     * Order: parse the XML, post listener callbacks, queue view restyling, then broadcast.
     * Listeners and views all receive the new maps, because parsing finishes before anything is
     * notified.
     */
    private void prepareTheme(Context context){
        if (context != null)
            themeParser(context);
        notifyOnSkinChangedListener();

        if (viewStyles != null && viewStyles.size()>0) {
            final List<ViewStyle> removeList = new ArrayList<ViewStyle>();
            synchronized (viewStyles) {
                for (final ViewStyle viewStyle : viewStyles) {
                    View refView = null;
                    if (viewStyle.refView != null)
                        refView = viewStyle.refView.get();
                    if (refView!=null) {
                        // A view that is not attached has no Handler, so it is skipped this time
                        // but kept in the list for the next switch.
                        Handler uiHandler = refView.getHandler();
                        if (uiHandler!=null) {
                            View finalRefView = refView;
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Passes false so replaying a style does not re-run the
                                    // registration loop.
                                    setStyle(finalRefView, viewStyle.styleName, false);
                                }
                            });
                        }
                    } else {
                        removeList.add(viewStyle);
                    }
                }
                if (removeList.size() > 0) {
                    // Entries whose view has been garbage-collected are dropped here, which bounds
                    // the list's growth.
                    viewStyles.removeAll(removeList);
                }
            }
        }
        sendSkinChanged(context);
    }

	/**
	 * Deletes an installed skin's directory by id. The active skin, saved id and cached bitmaps
	 * are not changed.
	 */
	public void removeTheme(Context context, String themeId) {
		File file = new File(getSkinPath(context,themeId));
		if (file.exists()) {
			FileUtil.removeDir(file);
		}
	}

	/**
	 * Parses skin.xml from the active skin, then overlays the density-specific file for exact
	 * density matches only. For example, on a 320 dpi screen, styles and animations in
	 * skin-xhdpi.xml replace same-named entries from skin.xml. Densities not listed, such as 400,
	 * get no overlay.
	 */
	public void themeParser(Context context){
		ThemeXmlParser parser = new ThemeXmlParser();
		parser.parser(context,getThemeResInputStream(context,"skin.xml"));
		name2theme = parser.getThemes();
		animations = parser.getAnimations();
		InputStream inputStream = null;
		if (densityDpi == DisplayMetrics.DENSITY_LOW) {
			inputStream = getThemeResInputStream(context,"skin-ldpi.xml");
		} else if(densityDpi == DisplayMetrics.DENSITY_MEDIUM){
			inputStream = getThemeResInputStream(context,"skin-mdpi.xml");
		} else if(densityDpi == DisplayMetrics.DENSITY_HIGH){
			inputStream = getThemeResInputStream(context,"skin-hdpi.xml");
		} else if(densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			inputStream = getThemeResInputStream(context, "skin-xhdpi.xml");
		} else if(densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
			inputStream = getThemeResInputStream(context, "skin-xxhdpi.xml");
		} else {
			inputStream = null;
		}

		if (inputStream!=null) {
			ThemeXmlParser parser2 = new ThemeXmlParser();
			parser2.parser(context,inputStream);
			Map<String, ThemeInfo> name2theme2 = parser2.getThemes();
			// The base file may have produced no maps; empty ones are created so the overlay can
			// still be stored.
			if (name2theme==null) {
				name2theme = new HashMap<String,ThemeInfo>();
			}
			if (name2theme2!=null && name2theme2.size()>0) {
				for (String key : name2theme2.keySet()) {
					name2theme.put(key, name2theme2.get(key));
				}
			}
			Map<String, AnimInfo> animations2 = parser2.getAnimations();
			if (animations ==null) {
				animations = new HashMap<String,AnimInfo>();
			}
			if (animations2!=null && animations2.size()>0) {
				for (String key : animations2.keySet()) {
					animations.put(key, animations2.get(key));
				}
			}
		}
	}

	private void copyAssets(Context context, String oldPath
			, String newPath) {
		AssetManager assetManager = context.getAssets();
		String[] files = null;
		try {
			files = assetManager.list(oldPath);
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
		File newFile = new File(newPath);
		if (newFile.exists()) newFile.delete();
		newFile.mkdirs();
		for (String filename : files) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(oldPath+"/"+filename);
				File outFile = new File(newPath + filename);
				if(outFile.exists()) outFile.delete();
				outFile.createNewFile();
				out = new FileOutputStream(outFile);
				copyFile(in, out);
				in.close();
				out.flush();
				out.close();
			} catch (IOException e) {
				Log.e("tag", "Failed to copy asset file: " + filename, e);
			}
		}
	}
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}

	public void useDefaultSkin(Context context){

	}

	/**
	 * Tells receivers registered for SKIN_CHANGE_BROADCAST_ACTION that the skin changed. It is
	 * sent after the view restyles have been queued, not after they have run.
	 */
	private void sendSkinChanged(Context context){
		context.sendBroadcast(new Intent(SKIN_CHANGE_BROADCAST_ACTION));
		for(Map.Entry<View,List<String>> entry : VIEW_STYLE_CACHE.entrySet()){
			View view = entry.getKey();
			List<String> styleNameList = entry.getValue();
			if(view == null || styleNameList == null || styleNameList.isEmpty()) continue;
			for (String styleName : styleNameList) {
				SkinManager.getInstance().setStyle(view, styleName,false);
			}
		}
	}

	private static class SkinMethod{
		public static final int SET_TEXT_SIZE = 0;
		public static final int SET_TEXT_COLOR = 1;
		public static final int SET_BACKGROUND = 2;
		public static final int SET_IMAGE_DRAWABLE = 3;
	  	public static final int SET_PADDING_LEFT = 4;
		public static final int SET_PADDING_TOP = 5;
		public static final int SET_PADDING_RIGHT = 6;
		public static final int SET_PADDING_BOTTOM = 7;
		public static final int SET_DIVIDER = 8;
		public static final int SET_DIVIDER_HEIGHT = 9;
		public static final int SET_CACHE_COLOR_HINT = 10;
		private static final Map<String,Integer> mapping;

		static {
			mapping = new HashMap<String, Integer>();
			mapping.put("setTextSize",SET_TEXT_SIZE);
			mapping.put("setTextColor",SET_TEXT_COLOR);
			mapping.put("setBackground",SET_BACKGROUND);
			mapping.put("setImageDrawable",SET_IMAGE_DRAWABLE);
			mapping.put("setPaddingLeft",SET_PADDING_LEFT);
			mapping.put("setPaddingTop",SET_PADDING_TOP);
			mapping.put("setPaddingRight",SET_PADDING_RIGHT);
			mapping.put("setPaddingBottom",SET_PADDING_BOTTOM);
			mapping.put("setDivider",SET_DIVIDER);
			mapping.put("setDividerHeight",SET_DIVIDER_HEIGHT);
			mapping.put("setCacheColorHint",SET_CACHE_COLOR_HINT);
		}
		public static int getSkinMethoIndex(String name){
			int result = -1;
			if(!TextUtils.isEmpty(name) && mapping.containsKey(name)){
				result = mapping.get(name);
			}
			return result;
		}
	}

	private void parserSkinXML(InputStream is){
		try {
			if(is != null){
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				int event = parser.getEventType();
				String name = null;
				List<String> styles = null;
				parser.setInput(is, "UTF-8");
				while(event != XmlPullParser.END_DOCUMENT){
					String tagName = parser.getName();
					switch(event){
						case XmlPullParser.START_TAG :
							if("item".equals(tagName)){
								name = parser.getAttributeValue(null, "name");
							}else{
								if(!TextUtils.isEmpty(name)){
									if(styles == null) styles = new ArrayList<String>();
									int index = SkinMethod.getSkinMethoIndex(tagName);
									String value = null;
									if(parser.getAttributeCount() > 0){
										value = parser.getAttributeValue(null,"value");
									}
									if( TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value) ){
										styles.add(index + ";" + parser.nextText());
									}else{
										styles.add(index + ";value:" + value);
									}
								}
							}
							break;
						case XmlPullParser.END_TAG:
							if("item".equals(tagName)){
								styleCache.put(name, styles);
								styles = null;
								name = null;
							}
							break;
					}
					event = parser.next();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void parserSkinXML(String xmlPath){
		if(TextUtils.isEmpty(xmlPath)) return;
		File file = new File(xmlPath);
		if(file.exists() && file.isFile()){
			styleCache.clear();
			FileInputStream is = null;
			try{
				is = new FileInputStream(file);
				parserSkinXML(is);
			}catch (Exception e){
				e.printStackTrace();
			}finally{
				try{
					if(is != null){
						is.close();
					}
				}catch (IOException e){
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Reads the chosen skin id from the SharedPreferences file named after the package, in mode 0
     * (private). It returns "0", the built-in skin, when nothing has been saved.
     */
    public String getDefaultSkinId(Context context) {
        return context.getSharedPreferences(context.getPackageName(), 0).getString(DEFAULT_SKIN_NAME_ID,INTERNAL_SKIN_NAME);
    }
}
