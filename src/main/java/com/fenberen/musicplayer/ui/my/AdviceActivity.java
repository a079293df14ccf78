package com.fenberen.musicplayer.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.util.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings' feedback page: sends the text the user writes to the server (reportSuggest).
 */
public class AdviceActivity extends BaseActivity {
	private EditText adviceEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		adviceEdit = (EditText) findViewById(R.id.advice_edit);
		findViewById(R.id.advice_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String suggestion = adviceEdit.getText().toString().trim();
		if (TextUtils.isEmpty(suggestion)) {
			AppUtils.showToastWarn(this, "请输入您的意见或建议");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("userAddress", PhoneUtil.getInstance(this).getIMSI());
		params.put("channelId", Constants.CHANNELID);
		params.put("suggestion", suggestion);
		ImusicApplication.getInstance().getController().reportSuggest(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int nResponseID, int nQueryID, String content) {
				try {
					if (JsonParser.isSuccessResult(content)) {
						AppUtils.showToastOK(AdviceActivity.this, "提交成功，感谢您的反馈");
						finish();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				AppUtils.showToast(AdviceActivity.this, "提交失败，请稍后重试");
			}

			@Override
			public void onException(int nResponseID, Exception error) {
				AppUtils.showToast(AdviceActivity.this, "提交失败，请稍后重试");
			}
		});
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("意见反馈");
		titleBar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
			@Override
			public void onBackIconClick() {
				finish();
			}
		});
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}
}
