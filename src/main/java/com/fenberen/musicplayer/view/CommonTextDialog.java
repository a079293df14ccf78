/*
 * Builds message dialogs in several forms. Each constructor picks a layout, fills the title and
 * text views, and wires OK and cancel buttons that dismiss the dialog before notifying a callback.
 * Plain confirmations report through DialogCallBack; the ordering forms report through
 * DialogOrderingCallBack and hand back the product given at construction. One form shows a consent
 * message from an HTML string resource whose links are rewritten to open a bundled license page in
 * WebViewActivity, and two forms embed a caller-supplied view instead of text lines.
 */
package com.fenberen.musicplayer.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.ColourRingProduct;
import com.fenberen.musicplayer.ui.WebViewActivity;

public class CommonTextDialog extends Dialog{
    private TextView tittle_text;
    private TextView info_text_one;
    private TextView info_text_two;
    private TextView info_text_three;
    private RelativeLayout info_text_two_ll;
    private Button cancelBtn;
    private Button okBtn;
    /**
     * Set only by the constructors that take a DialogCallBack. It stays null in the ordering forms
     * and in the display-only form.
     */
    private DialogCallBack mDialogCallBack;
    /**
     * Set only by the two constructors that take a DialogOrderingCallBack.
     */
    DialogOrderingCallBack mDialogOrderingCallBack;

    
    public interface DialogCallBack {
        public void callBackOk();
        public void callBackCancel();
    }
    public interface DialogOrderingCallBack {
        public void callBackOk(ColourRingProduct mColourRingProduct);
        public void callBackCancel();
    }

    public CommonTextDialog(Context context,String tittleString ,String textOne,String textTwo,final DialogCallBack mDialogCallBack) {
        super(context, R.style.FullHeightDialog);
        setContentView(R.layout.ringinfo_dialog_ll);
        this.mDialogCallBack = mDialogCallBack;
        tittle_text = (TextView) findViewById(R.id.tittle_text);
        info_text_one=(TextView) findViewById(R.id.info_text_one);
        info_text_two = (TextView) findViewById(R.id.info_text_two);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        info_text_two_ll = (RelativeLayout) findViewById(R.id.info_text_two_ll);
        // The second line's container is made visible only for non-null, non-empty text. Otherwise
        // it keeps the visibility the layout gives it, and info_text_two is left unset.
        if(textTwo!=null&&!textTwo.equals("")){
        	info_text_two_ll.setVisibility(View.VISIBLE);
        	info_text_two.setText(textTwo);
        }
        info_text_one.setText(textOne);
        tittle_text.setText(tittleString);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Dismiss runs before the callback, so the dialog is already closing whatever the
            	// callback then does. Every button handler in this class follows this order.
            	CommonTextDialog.this.dismiss();
                mDialogCallBack.callBackOk();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	CommonTextDialog.this.dismiss();
                mDialogCallBack.callBackCancel();
            }
        });
    }
    
    /**
     * Consent form with a fixed title and fixed button labels. The body comes from the hintmsg
     * HTML resource, and OK and cancel dismiss the dialog and then call callBackOk or
     * callBackCancel.
     */
    public CommonTextDialog(Context context,final DialogCallBack mDialogCallBack){
    	super(context, R.style.FullHeightDialog);
    	setContentView(R.layout.ringinfo_dialog_ll);
    	this.mDialogCallBack = mDialogCallBack;
        tittle_text = (TextView) findViewById(R.id.tittle_text);
        info_text_one = (TextView) findViewById(R.id.info_text_one);
        info_text_two = (TextView) findViewById(R.id.info_text_two);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        info_text_two_ll = (RelativeLayout) findViewById(R.id.info_text_two_ll);
        okBtn.setText("同意");
        cancelBtn.setText("拒绝");
        info_text_one.setText(Html.fromHtml(context.getResources().getString(R.string.hintmsg)));
        tittle_text.setText("温馨提示");
        // ClickableSpans only receive taps when a movement method is set. It is set before the
        // text is read back for the span rewrite below.
        info_text_one.setMovementMethod(LinkMovementMethod.getInstance()) ;
        info_text_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	CommonTextDialog.this.dismiss();
                mDialogCallBack.callBackOk();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	CommonTextDialog.this.dismiss();
                mDialogCallBack.callBackCancel();
            }
        });
        CharSequence text = info_text_one.getText();

        // The rewrite runs only when the view returns Spannable text. Otherwise the links keep the
        // behaviour Html.fromHtml gave them.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) info_text_one.getText(); 
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);        
            // The copy keeps every character at the same offset, so the start and end read from sp
            // for each URLSpan still mark the link text in style.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Clearing removes every span from the copy, including any HTML styling, not only the
            // links. Only the MyURLSpan replacements are added back.
            style.clearSpans();//should clear old spans
            for(URLSpan url : urls){
            // Each former link gets its own MyURLSpan. A resource with links at offsets 10–14 and
            // 20–26 yields two tappable ranges, and both open the same license page whatever their
            // href was.
            MyURLSpan myURLSpan = new MyURLSpan(context);
            style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }  
            info_text_one.setText(style);
        }
    }
    
    /**
     * Clickable span that ignores any URL and always opens the bundled license HTML asset in
     * WebViewActivity. It uses the Context passed by the consent constructor.
     */
    private static class MyURLSpan extends ClickableSpan  {
		private Context context;
		MyURLSpan(Context ctx) {
			this.context = ctx;
		}
		@Override
		public void onClick(View widget) {
		    showWebViewUI(context, "协议", "file:///android_asset/imusic_license.html");
		}
    } 
    /**
     * Passes the title and URL to WebViewActivity as string extras. FLAG_ACTIVITY_NEW_TASK lets
     * the launch work from a Context that is not an Activity.
     */
    public static void showWebViewUI(Context context, String title, String url) {
        Intent nt = new Intent(context, WebViewActivity.class);
        nt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nt.putExtra("web_view_title_extra", title);
        nt.putExtra("web_view_url_extra", url);
        context.startActivity(nt);
    }
    
    /**
     * Ordering form with the same layout and text handling as the first constructor, but OK
     * returns mColourRingProduct through DialogOrderingCallBack. The parameter named
     * mDialogCallBack is that ordering callback, and the plain callback field stays null.
     */
    public CommonTextDialog(Context context,String tittleString ,String textOne,String textTwo,final DialogOrderingCallBack mDialogCallBack,final ColourRingProduct mColourRingProduct) {
        super(context, R.style.FullHeightDialog);
        setContentView(R.layout.ringinfo_dialog_ll);
        mDialogOrderingCallBack = mDialogCallBack;
        tittle_text = (TextView) findViewById(R.id.tittle_text);
        info_text_one=(TextView) findViewById(R.id.info_text_one);
        info_text_two = (TextView) findViewById(R.id.info_text_two);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        info_text_two_ll = (RelativeLayout) findViewById(R.id.info_text_two_ll);
        if(textTwo!=null&&!textTwo.equals("")){
        	info_text_two_ll.setVisibility(View.VISIBLE);
        	info_text_two.setText(textTwo);
        }
        info_text_one.setText(textOne);
        tittle_text.setText(tittleString);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	CommonTextDialog.this.dismiss();
            	mDialogOrderingCallBack.callBackOk(mColourRingProduct);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	CommonTextDialog.this.dismiss();
            	mDialogOrderingCallBack.callBackCancel();
            }
        });
    }
  /**
   * Ordering form with a different layout that holds a third text line. That line is set without
   * any check, even when textThree is null or empty, while the second line still follows the
   * non-empty rule.
   */
  public CommonTextDialog(Context context,String tittleString ,String textOne,String textTwo,String textThree,final DialogOrderingCallBack mDialogCallBack,final ColourRingProduct mColourRingProduct) {
	  super(context, R.style.FullHeightDialog);
	  setContentView(R.layout.orderring_dialog_text);
	  mDialogOrderingCallBack = mDialogCallBack;
	  tittle_text = (TextView) findViewById(R.id.tittle_text);
	  info_text_one=(TextView) findViewById(R.id.info_text_one);
	  info_text_two = (TextView) findViewById(R.id.info_text_two);
	  info_text_three = (TextView) findViewById(R.id.info_text_three);
	  cancelBtn = (Button) findViewById(R.id.cancelBtn);
	  okBtn = (Button) findViewById(R.id.okBtn);
	  info_text_two_ll = (RelativeLayout) findViewById(R.id.info_text_two_ll);
	  if(textTwo!=null&&!textTwo.equals("")){
		  info_text_two_ll.setVisibility(View.VISIBLE);
		  info_text_two.setText(textTwo);
	  }
	  info_text_one.setText(textOne);
	  tittle_text.setText(tittleString);
	  info_text_three.setText(textThree);
	  okBtn.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View arg0) {
			  CommonTextDialog.this.dismiss();
			  mDialogOrderingCallBack.callBackOk(mColourRingProduct);
		  }
	  });
	  cancelBtn.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View arg0) {
			  CommonTextDialog.this.dismiss();
			  mDialogOrderingCallBack.callBackCancel();
		  }
	  });
  }
    
    /**
     * Generic form using the dialog style and the default layout. The caller's view is appended
     * into content_view beneath the title.
     */
    public CommonTextDialog(Context context,String tittleString ,View view , final DialogCallBack mDialogCallBack) {
        super(context, R.style.dialog);
        setContentView(R.layout.default_dialog_ll);
        this.mDialogCallBack = mDialogCallBack;
        tittle_text = (TextView) findViewById(R.id.tittle_text);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        LinearLayout content_view = (LinearLayout) findViewById( R.id.content_view);
        // addView needs a view with no parent yet, so a view cannot sit in two dialogs at once
        // unless it is first removed from the other one.
        content_view.addView(view);
        tittle_text.setText(tittleString);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CommonTextDialog.this.dismiss();
                mDialogCallBack.callBackOk();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CommonTextDialog.this.dismiss();
                mDialogCallBack.callBackCancel();
            }
        });
    }
    
    /**
     * Display-only form that stores no callback and hides both buttons. It closes through
     * cancellation, such as the back key, or through a dismiss call by the caller.
     */
    public CommonTextDialog(Context context,String tittleString ,View view) {
        super(context, R.style.dialog);
        setContentView(R.layout.default_dialog_ll);
        tittle_text = (TextView) findViewById(R.id.tittle_text);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        LinearLayout content_view = (LinearLayout) findViewById( R.id.content_view);
        content_view.addView(view);
        tittle_text.setText(tittleString);
        cancelBtn.setVisibility(View.GONE);
        okBtn.setVisibility(View.GONE);
    }
}
