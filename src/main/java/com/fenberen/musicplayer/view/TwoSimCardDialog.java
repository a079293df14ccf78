/*
 * A dialog that asks which of two SIM cards a ring setting applies to, keeping two checkboxes
 * mutually exclusive and reporting the chosen card, 1 or 2, through DialogCallBack. Confirming
 * with no box checked shows a toast and leaves the dialog open.
 */
package com.fenberen.musicplayer.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.R;

/**
 * 
 * 两张SIM卡铃声选择
 *
 */
public class TwoSimCardDialog extends Dialog {

	private CheckBox rbcheck1;
	private CheckBox rbcheck2;
	private Button cancelBtn;
	private Button okBtn;
	/**
	 * Starts at 1 and changes only when a box becomes checked, so unchecking keeps the last
	 * choice; the OK handler therefore tests the boxes themselves.
	 */
	private int selectedCard = 1;
	boolean ischeckOne = false;
	boolean isCheckTwo = false;
	Context mContext;

	public TwoSimCardDialog(Context context, final DialogCallBack mDialogCallBack) {
		super(context, R.style.FullHeightDialog);
		this.setContentView(R.layout.two_simcard_dialog);
		this.mContext = context;

		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		okBtn = (Button)findViewById(R.id.okBtn);
		
		rbcheck1 = (CheckBox) findViewById(R.id.rbcheck1);
		rbcheck1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selectedCard = 1;
					// Unchecking rbcheck2 fires its listener with isChecked false, which does
					// nothing, so selectedCard stays 1; rbcheck2 is assigned below, before the
					// dialog can be shown and tapped.
					rbcheck2.setChecked(false);
					ischeckOne = true;
				}
			}
		});

		rbcheck2 = (CheckBox) findViewById(R.id.rbcheck2);
		rbcheck2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selectedCard = 2;
					rbcheck1.setChecked(false);
				}
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!rbcheck1.isChecked() && !rbcheck2.isChecked()) {
					AppUtils.showToast(mContext, "请选择要设置的SIM卡！");
					

				} else {
					// Dismissed before the callback, so the callback runs with the dialog already
					// closing.
					dismiss();
					mDialogCallBack.callBackOk(selectedCard);
				}
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mDialogCallBack.callBackCancel();
			}
		});
	}

	public interface DialogCallBack {
		public void callBackOk(int card);
		public void callBackCancel();
	}
}
