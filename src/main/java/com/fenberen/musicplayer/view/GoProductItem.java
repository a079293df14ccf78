/*
 * Inflates an entry row that, when tapped, opens PurchaseActivity for a result if the user is
 * logged in. Otherwise it shows the go-to-login dialog.
 */
package com.fenberen.musicplayer.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.ui.PurchaseActivity;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;

/**
 * 定购彩铃，去定购项，交给PurchaseActivity
 *
 * 已登录才能定购
 *
 */

public class GoProductItem  extends LinearLayout {

	public GoProductItem( final Activity context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.go_product_item, this);
        this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ZXUserUtil.isLogin()){
					Intent ntent = new Intent(context, PurchaseActivity.class);
					// The result returns to the hosting Activity's onActivityResult under request
					// code 143, so the code checked there must be the same.
					context.startActivityForResult(ntent, 143);
				}else{
					DialogUtil.showGoToLogin(context);
				}
				
			}
		});
	}

	
}
