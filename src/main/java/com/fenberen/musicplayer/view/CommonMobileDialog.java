/*
 * Shows a titled dialog with one text field, OK and cancel buttons and a clear icon, and hands the
 * typed text to a caller-supplied callback. OK passes the current text to callBackOk and closes
 * the dialog only when that returns true, so the caller can reject input and keep the dialog open.
 * Cancel closes first and then notifies the caller.
 */
package com.fenberen.musicplayer.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconView;
import com.fenberen.musicplayer.R;

public class CommonMobileDialog extends Dialog {
    private TextView tittle_text;
    private Button cancelBtn;
    private Button okBtn;
    private EditText input_txt;
    private IconView iv_clean_input;
    private DialogCallBack mDialogCallBack;

    /**
     * callBackOk receives the field's text as a String and returns whether the dialog may close.
     */
    public interface DialogCallBack {
        public boolean callBackOk(Object target);

        public void callBackCancel();
    }

    public CommonMobileDialog(Context context, String tittleString, final DialogCallBack mDialogCallBack) {
        super(context, R.style.FullHeightDialog);
        setContentView(R.layout.dialog_mobile_ll);
        this.mDialogCallBack = mDialogCallBack;
        tittle_text = (TextView) findViewById(R.id.tittle_text);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        input_txt = (EditText)findViewById(R.id.input_txt);
        iv_clean_input=(IconView)findViewById(R.id.iv_clean_input);
        tittle_text.setText(tittleString);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A false return leaves the dialog on screen with the text unchanged. The callback
                // is called without a null check, so the constructor needs a non-null one.
                if(mDialogCallBack.callBackOk(input_txt.getText().toString())){
                	dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	dismiss();
                mDialogCallBack.callBackCancel();
            }
        });
        iv_clean_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears only the field. No callback fires, and the dialog stays open.
				input_txt.setText("");
			}
		});
    }
    
    
    public String getMobileTxt(){
    	return input_txt.getText().toString();
    }
}
