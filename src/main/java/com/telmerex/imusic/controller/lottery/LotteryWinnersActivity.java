/*
 * Shows a lottery activity's winners and how prizes are collected, using strings passed as Intent
 * extras "name", "winnerNames" and "collectInfo".
 */
package com.telmerex.imusic.controller.lottery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;

public class LotteryWinnersActivity extends BaseActivity {

	private Context mContext;
	private TitleBar title;
	// 中奖人姓名
	private TextView textview_winners;
	// 领取方式
	private TextView textview_collect;
	@Override
	public void initTitleBar(TitleBar titleBar) {
		// Keeps the bar so onCreate can title it; this must have happened before title.setTitle
		// runs.
		title = titleBar;

	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_winners);

		mContext = this;

		Intent intent = getIntent();
		String activename = intent.getStringExtra("name");

		String winnerNames = intent.getStringExtra("winnerNames");
		String collectInfo = intent.getStringExtra("collectInfo");

		title.setTitle(activename);

		textview_winners = (TextView) findViewById(R.id.textview_winners);
		textview_collect = (TextView) findViewById(R.id.textview_collect);

		// 替换中奖名单中的 逗号 为 换行

		winnerNames = winnerNames.replace(",", "<br />");

		// Commas were turned into line breaks, e.g. "A,B" becomes "A<br />B", which Html.fromHtml
		// renders on two lines.
		textview_winners.setText(Html.fromHtml(winnerNames));
		textview_collect.setText(Html.fromHtml(collectInfo));
	}

}
