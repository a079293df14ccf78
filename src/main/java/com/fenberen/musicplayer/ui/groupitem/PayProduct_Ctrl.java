/*
 * A checkable row for one monthly payment product. The constructor fills its labels from a
 * PayTips, and the owner can read or set the check state. The owner can also switch the row to an
 * unbind form with a cancel action.
 */
package com.fenberen.musicplayer.ui.groupitem;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.model.PayTips;

/**
 * 包月资费ITEM
 * 
 */
public class PayProduct_Ctrl extends RelativeLayout {
	Activity m_context;
	public MySong song;
	public CheckBox rbtncheck;
	TextView costfree_tv,cacel_month,month_tv,product_price_tv;
	
	public PayProduct_Ctrl(Activity context,PayTips mPayTips) {
		super(context);
		m_context = context;
		LayoutInflater.from(context).inflate(R.layout.pay_song_product, this, true);
		rbtncheck = (CheckBox)findViewById(R.id.rbcheck);
		product_price_tv=(TextView) findViewById(R.id.product_price_tv);
		month_tv=(TextView) findViewById(R.id.month_tv);
		costfree_tv=(TextView) findViewById(R.id.costfree_tv);
		cacel_month=(TextView) findViewById(R.id.cacel_month);
		// With null tips or an empty saveTips, the labels keep their layout defaults. A saveTips
		// of 热销 marks a continuous monthly plan, shown in the hot-sale colour with a per-month
		// price. Any other tip shows a fixed term; for example, month 3 and price 15 produce 3个月
		// and 15元.
		if (mPayTips!=null&&!TextUtils.isEmpty(mPayTips.saveTips)) {
			costfree_tv.setText(mPayTips.saveTips);
			if (mPayTips.saveTips.equals("热销")) {
				costfree_tv.setTextColor(getResources().getColor(
						R.color.sale_hot));
				month_tv.setText("连续包月");
				product_price_tv.setText(mPayTips.price+"元/月");
			}else {
				month_tv.setText(mPayTips.month+"个月");
				product_price_tv.setText(mPayTips.price+"元");
			}
		}
		
	}

	public boolean GetCheckStatus() {
		return rbtncheck.isChecked();
	}

	public void SetCheck(boolean ischeck) {
		rbtncheck.setChecked(ischeck);
	}
	public void SetCheckCliker(CompoundButton.OnCheckedChangeListener checkClicker)
	{
		rbtncheck.setOnCheckedChangeListener(checkClicker);
	}
	
	/**
	 * Turns the row into an unbind entry: the cancel text appears, and the tip and checkbox are
	 * hidden. Attach the cancel action with setCancelOnclick.
	 */
	public void setIsUnBind() {
		cacel_month.setVisibility(View.VISIBLE);
		costfree_tv.setVisibility(View.GONE);
		rbtncheck.setVisibility(View.GONE);
	}
	public void setCancelOnclick(android.view.View.OnClickListener ocl){
		cacel_month.setOnClickListener(ocl);
	}
	
}
