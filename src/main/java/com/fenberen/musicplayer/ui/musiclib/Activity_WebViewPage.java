/*
 * A fragment that shows a web page in a WebView below a title bar. initTitleBar reads name, url,
 * picUrl and shareNote from the fragment arguments and wires the back and share icons. createView
 * configures the WebView, adds a sid parameter to url and loads the page, so url must be set
 * before it runs; with the default empty url, only the sid query is loaded. A WebViewClient sends
 * custom schemes and file links to outside apps. Back, whether from the title-bar icon or the
 * hardware key, first steps back through web history and only leaves when there is none.
 * onDestroyView blanks the page and pauses the WebView through reflection.
 */
package com.fenberen.musicplayer.ui.musiclib;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetConfig;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.base.FullActivity;
import com.fenberen.musicplayer.ui.WebViewActivity;
import com.fenberen.musicplayer.util.PlayListMenuUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;

import java.lang.reflect.Method;
import java.util.List;

public class Activity_WebViewPage extends BaseFragment {

	private WebView wvweb;
	private String name="";
	private String url="";
	private String shareNote="";
	private String picUrl = "";
	private ProgressBar webview_progress;
	private Handler mHandler = new Handler();
	
	/**
	 * Set once a page finishes loading; nothing here resets it.
	 */
	private boolean isPageFinished = false;
	
	@Override
    public boolean isShowTitleBar() {
        return true;
    }
	
	@Override
	public void initTitleBar(TitleBar titlebar) {
		// Exceptions are caught so the title bar is still set up; any field not yet assigned keeps
		// its earlier value.
		try {
			name = getArguments().getString("name");
			url = getArguments().getString("url");
			// For free-flow users the main host is swapped for the free host before anything else
			// uses url.
			if (ZXUserUtil.isFreeFlowUser())
				url = url.replace("m.music-main.example", "m.music-free.example");
			System.out.println("url=="+url);
			picUrl = getArguments().getString("picUrl");
			shareNote = getArguments().getString("shareNote");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		titlebar.setTitle(name);
		titlebar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
			@Override
			public void onBackIconClick() {
				// Steps back through web history first; the fragment is only left when the WebView
				// has no history.
				try {
					if (wvweb != null && wvweb.canGoBack()) {
						wvweb.goBack();
					} else {
						backViewClick();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		int resId = R.drawable.title_share;
		titlebar.addIcon("分享",resId, new MenuItem.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(MenuItem menuItem) {
				PlayListMenuUtil.showShareListMenuWeb(getActivity(), url, picUrl, PlayListMenuUtil
						.getShareListMenuData(), name);
			}
		});
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.musiclibrary_activity_webpage, container, false);
		try {
			webview_progress = (ProgressBar) view.findViewById(R.id.webview_progress_normal);
			wvweb =  (WebView) view.findViewById(R.id.wvweb);
			WebSettings webSettings = wvweb.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setUseWideViewPort(true);
			// Extends the user agent with an app marker and, when the fragment is attached, a
			// slash followed by the package versionName. A failure to read the version still keeps
			// the marker.
			try {
				String userAgent = webSettings.getUserAgentString();
				userAgent += " ZTEMusic";
				try {
					if (getActivity() != null) {
						userAgent += "/"+getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("====userAgent===="+userAgent);
				webSettings.setUserAgentString(userAgent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Adds & when url already has a query and ? when it does not. For example, page?a=1
			// becomes page?a=1&sid=5 with sid 5; the config default is 0.
			String sidUrl=null;
			if (url != null) {
				if (url.contains("?"))
					sidUrl=url+"&sid="+NetConfig.getIntConfig("sid", 0);
				else
					sidUrl=url+"?sid="+NetConfig.getIntConfig("sid", 0);
			}
			wvweb.loadUrl(sidUrl);
			wvweb.setOnKeyListener(KeyListerner);
			// Registers the bridge as "demo" only on API 17 and above. clickOnAndroid runs on a
			// bridge thread, so it posts through mHandler before calling back into the WebView.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			wvweb.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void clickOnAndroid() {
					mHandler.post(new Runnable() { 
						public void run() {
							wvweb.loadUrl("javascript:wave()");
						}
					});
				}
			}, "demo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		wvweb.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean bb = true;
				try {
					System.out.println("222222222222222222"+url);
					if (url.startsWith("ztemusic")) {  
						Intent intent =new Intent("android.intent.action.VIEW", android.net.Uri.parse(url));  
						startActivity(intent);
					} else if (url.startsWith("down:")) {
						String newurl = url.replaceAll("down:", "http:");
						Intent intent =new Intent("android.intent.action.VIEW", android.net.Uri.parse(newurl));  
						startActivity(intent);
					} else {
						// With no slash after position 0 there is no path segment to inspect, so
						// the URL is loaded in place.
						if (url.lastIndexOf("/") <= 0) {
							view.loadUrl(url);
						} else {
							boolean returnflag = false;
							// Takes the extension between the last dot and any "?" of the last
							// segment. For example, /song.mp3?x=1 gives bgn 5 and end 9, so the
							// extension is .mp3; that file opens outside and true is returned. A
							// segment with no dot gives bgn 0 and the whole segment, which matches
							// no extension.
							String urlstring = url.substring(url.lastIndexOf("/"));
							if (urlstring != null && !urlstring.equals("") && urlstring.length() > 0) {
								int bgn = 0;
								if (urlstring.lastIndexOf(".") > 0)
									bgn = urlstring.lastIndexOf(".");
								int end = urlstring.length();
								if (urlstring.indexOf("?") > 0)
									end = urlstring.indexOf("?");
								if (end > bgn) {
									urlstring = urlstring.substring(bgn, end);
									Log.d("url", "url="+urlstring);
									// Any other or missing extension returns false, so the WebView
									// loads the page normally.
									if(urlstring != null && !urlstring.equals("") && urlstring.length() >= 3) {
										if (urlstring.toLowerCase().equals(".apk") || urlstring.toLowerCase().equals(".txt") ||
												urlstring.toLowerCase().equals(".doc") || urlstring.toLowerCase().equals(".ppt") ||
												urlstring.toLowerCase().equals(".xls") || urlstring.toLowerCase().equals(".mp3") ||
												urlstring.toLowerCase().equals(".mp4") || urlstring.toLowerCase().equals(".flac")) {
											returnflag = true;
											Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(url));
											startActivity(intent);
										}
									} else
										returnflag = false;
								} else {
									returnflag = false;
								}
							} else {
								returnflag = true;
								view.loadUrl(url);
							}
							if (returnflag) {
								bb = true;
							} else {
								bb = false;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					bb = false;
					view.loadUrl(url);
				}
				return bb;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				isPageFinished = true;
			}
		});
		wvweb.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				try {
					webview_progress.setProgress(newProgress);
					if (newProgress == 100) {
						webview_progress.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				try {
					super.onReceivedTitle(view, title);
					if (TextUtils.isEmpty(name))
						getTitleBar().setTitle(title);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
		});
		return view;
	}
	
	@Override
	public void onDestroyView() {
		if (wvweb != null) {
			wvweb.loadUrl("about:blank");
			callHiddenWebViewMethod("onPause");
		}
		super.onDestroyView();
	}
	
    /**
     * Looks up a public no-argument WebView method by name and invokes it. If the lookup or the
     * call throws, it logs and loads empty HTML instead.
     */
    private void callHiddenWebViewMethod(String name){
    	if (wvweb != null) {
	        try{
	            Method method = WebView.class.getMethod(name);
	            method.invoke(wvweb);
	        }catch(Exception e){
	            Log.e("TAG","Didn't work");
				wvweb.loadData("", "text/html",  "utf-8");
	        }
    	}
    }
	
	/**
	 * Handles BACK only on ACTION_UP. It returns true only when web history was consumed; leaving
	 * through backClick returns false, so the event keeps propagating. Other keys and ACTION_DOWN
	 * also return false.
	 */
	View.OnKeyListener KeyListerner = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isOnKey = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
            	try {
            		if (event.getAction() == KeyEvent.ACTION_UP) {
            			if (wvweb!= null && wvweb.canGoBack()) {
            				isOnKey = true;
            				wvweb.goBack(); 
            			} else {
            				backClick();
            			}
            			return isOnKey;
            		}
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
            return isOnKey;
        }
    };
    /**
     * Three independent checks, any of which may apply. The fragment removes itself when the
     * manager holds more than one fragment. When it is the fragment tagged FullActivity.TAG inside
     * a FullActivity, it finishes that activity and calls onDestroyView directly. A
     * WebViewActivity host is finished as well.
     */
    private void backViewClick() {
    	try {
    		List<Fragment> compList = getFragmentManager().getFragments();
    		if (compList != null && !compList.isEmpty() && compList.size() > 1) {
    			AppUtils.hideInputKeyboard(getActivity());
    			getFragmentManager().beginTransaction().remove(this).commit();
    		}
    		Fragment tag_fragment = getFragmentManager().findFragmentByTag(com.fenberen.musicplayer.base.FullActivity.TAG);
    		if (getActivity() instanceof com.fenberen.musicplayer.base.FullActivity && tag_fragment != null && this == tag_fragment) {
    			getActivity().finish();
    			onDestroyView();
    		}
    		tag_fragment = getFragmentManager().findFragmentByTag("BaseActivity");
    		boolean isWebViewActivity = getActivity() instanceof WebViewActivity;
    		if (isWebViewActivity) {
    			getActivity().finish();
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
