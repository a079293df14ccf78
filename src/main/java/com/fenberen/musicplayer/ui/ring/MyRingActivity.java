/*
 * Shows the user's ringtone settings screen as an activity. onCreate inflates the layout and shows
 * either the open-color-ring row or the color-ring settings row, based on the stored user's CRBT
 * flag. It fills in the call, message and alarm ringtone titles, and when a default coloring ID is
 * stored it asks the controller for the user's rings so the matching name can be shown. Row clicks
 * push a RingSettingFragment with a page type, or a ColorRingSettingFragement, through
 * addFragmentRightToLeft. The static views and m_context are written in onCreate and read by the
 * static setRingText, so setRingText needs onCreate to have run first.
 */
package com.fenberen.musicplayer.ui.ring;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.ColorRingModel;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.RingAbilityUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.CommonTextDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles clicks on its own rows, and receives the reply to the user-ring query that onCreate
 * starts.
 */
public class MyRingActivity extends BaseActivity implements View.OnClickListener,
		OnHttpPostListener
{
	private RelativeLayout myphonering_rl;
	private RelativeLayout mymsgring_rl;
	private RelativeLayout myalarmring_rl;
	private RelativeLayout mycolorring_rl;
	private RelativeLayout downring_rl;
	private RelativeLayout open_coloring;
	/**
	 * Static so the static setRingText can reach them without an instance; each onCreate
	 * overwrites them with the newest activity's views.
	 */
	private static TextView myphonering_text;
	private static TextView mymsgring_text;
	private TextView downringnum_tv;
	private static TextView myalarmring_text;
	private TextView my_ring_name;
	/**
	 * Set to this in onCreate. It serves as the Context for titles, toasts and dialogs, and is
	 * cast back to MyRingActivity to push fragments.
	 */
	private static Activity m_context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_context = this;
		this.setContentView(R.layout.myring_fraement_ll);
		initViews();
		// A user without the color ring service sees only the open row, and a CRBT user sees only
		// the settings row, so exactly one of the two is visible.
		if (!ZXUserUtil.getLastUser().isCRBTUser())
		{
			open_coloring.setVisibility(View.VISIBLE);
			mycolorring_rl.setVisibility(View.GONE);
		} else
		{
			open_coloring.setVisibility(View.GONE);
			mycolorring_rl.setVisibility(View.VISIBLE);
		}
		// The query runs only when a default coloring ID is stored, because the reply is matched
		// against that ID; a null or empty ID skips the request and leaves my_ring_name as laid
		// out.
		if (ZXUserUtil.getLastUser().getDefaultRing().coloringID != null
				&& !ZXUserUtil.getLastUser().getDefaultRing().coloringID.equals(""))
		{
			ImusicApplication.getInstance().getController().queryUserRing(this);
		}
		// Must come after initViews, since the static text views it writes are only assigned
		// there.
		setRingText();
	}

	/**
	 * Reads each default title from RingAbilityUtil using m_context and writes it into the
	 * matching static view.
	 */
	public static void setRingText()
	{
		mymsgring_text.setText(RingAbilityUtil.getDefaultMsgRingTittle(m_context));
		myalarmring_text.setText(RingAbilityUtil.getDefaultAlarmRingTittle(m_context));
		myphonering_text.setText(RingAbilityUtil.getDefaultPhoneRingTittle(m_context));

	}

	/**
	 * Looks the views up in the activity's content view, so it must run after setContentView; all
	 * six rows route their clicks to onClick.
	 */
	private void initViews()
	{
		my_ring_name = (TextView) this.findViewById(R.id.my_ring_name);
		myphonering_text = (TextView) this.findViewById(R.id.myphonering_text);
		downringnum_tv = (TextView) this.findViewById(R.id.downringnum_tv);
		mycolorring_rl = (RelativeLayout) this.findViewById(R.id.mycolorring_rl);
		myphonering_rl = (RelativeLayout) this.findViewById(R.id.myphonering_rl);
		downring_rl = (RelativeLayout) this.findViewById(R.id.downring_rl);
		open_coloring = (RelativeLayout) this.findViewById(R.id.open_coloring);
		mymsgring_text = (TextView) this.findViewById(R.id.mymsgring_text);
		myalarmring_text = (TextView) this.findViewById(R.id.myalarmring_text);
		mymsgring_rl = (RelativeLayout) this.findViewById(R.id.mymsgring_rl);
		myalarmring_rl = (RelativeLayout) this.findViewById(R.id.myalarmring_rl);
		mycolorring_rl.setOnClickListener(this);
		myphonering_rl.setOnClickListener(this);
		downring_rl.setOnClickListener(this);
		open_coloring.setOnClickListener(this);
		mymsgring_rl.setOnClickListener(this);
		myalarmring_rl.setOnClickListener(this);
	}

	@Override
	public void onHttpRespondContent(int what, int httpResponseId,
			String respondContent)
	{
		// Only HTTP 200 replies are handled; the what code identifies the request, and only
		// CMD_SEARCH_USER_RING is acted on.
		if (httpResponseId == 200)
		{
			switch (what)
			{
			case HttpProtocol.CMD_SEARCH_USER_RING:// 获取用户设置彩铃
				if (httpResponseId == 200 && respondContent != null && !respondContent.equals(""))
				{
					try
					{
						JSONObject jsonObject = new JSONObject(respondContent);
						// A returnCode of 0000 marks success; any other code leaves the stored
						// ring and the label untouched.
						if (jsonObject.optString("returnCode").equals("0000"))
						{
							List<ColorRingModel> objs = new ArrayList<ColorRingModel>();
							objs = JsonParser.parseColorRingModel(jsonObject.getJSONObject("returnBean"));
							// Takes the first ring whose ringID equals the stored coloringID. For
							// example, with parsed rings [A with ringID x, B with ringID y] and
							// stored ID y, B's name and singer are saved and shown, and the loop
							// stops; with no match, nothing changes.
							for (int i = 0; i < objs.size(); i++)
							{
								if (objs.get(i).ringID.equals(ZXUserUtil.getLastUser().getDefaultRing().coloringID))
								{
									ZXUser user = ZXUserUtil.getLastUser();
									user.getDefaultRing().musicName = objs.get(i).ringName;
									user.getDefaultRing().songerName = objs.get(i).singerName;
									// Saving keeps the name and singer on the stored user, so
									// later reads of the default ring see them without a new
									// query.
									ZXUserUtil.save(user);
									my_ring_name.setText(user.getDefaultRing().musicName);
									break;
								}
							}
						}
					} catch (Exception e)
					{
						// Malformed JSON or a missing returnBean ends up here and is only printed;
						// the label keeps its previous text.
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Failures of the user-ring query are ignored; the label simply stays as it was.
	 */
	@Override
	public void onException(int what, Exception exception)
	{

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.myphonering_rl:
			// The three ringtone rows open the same RingSettingFragment and differ only in the
			// main title and page type; the cache key and radio ID are passed empty.
			runToPage("来电铃声设置", "", "本地铃声", "", RingSettingFragment.PAGE_CALL);
			break;
		case R.id.mymsgring_rl:
			runToPage("通知铃声设置", "", "本地铃声", "", RingSettingFragment.PAGE_MSG);
			break;
		case R.id.myalarmring_rl:
			runToPage("闹钟铃声设置", "", "本地铃声", "", RingSettingFragment.PAGE_ALARM);
			break;
		case R.id.mycolorring_rl:
			BaseFragment f;
			// Pushes the color ring settings page, using m_context cast back to this activity.
			f = new ColorRingSettingFragement();
			((MyRingActivity) m_context).addFragmentRightToLeft(f);
			break;
		case R.id.open_coloring:
			// The missing-card toast appears only when the IMSI is empty and no account is stored;
			// with an account but an empty IMSI, control falls through to the prefix check below.
			if (TextUtils.isEmpty(PhoneUtil.getInstance(m_context).getIMSI()) && (ZXUserUtil.getLastUser().getAccount() == null || ZXUserUtil.getLastUser().getAccount().equals("")))
			{
				AppUtils.showToast(m_context, "请检查您的IMSI卡是否插入！");
			} else
			{
				// Only an IMSI beginning with 46003 can go on to open the service; any other
				// prefix just shows a toast.
				if (!PhoneUtil.getInstance(m_context).getIMSI().startsWith("46003"))
				{
					AppUtils.showToast(m_context, "请使用中国电信卡使用该业务！");
				} else
				{
					// Nothing is sent until the user confirms in this dialog; cancel closes it
					// with no request.
					DialogUtil.showDialog(m_context, "温馨提示", "开通彩铃，任意设置个性彩铃。", "资源:5元/月", new CommonTextDialog.DialogCallBack()
					{
						@Override
						public void callBackOk()
						{
							ImusicApplication.getInstance().getController().openCRBT(new OnHttpPostListener()
							{
								@Override
								public void onHttpRespondContent(int what, int httpResponseId, String respondContent)
								{
									if (httpResponseId == 200 && respondContent != null && !respondContent.equals(""))
									{
										try
										{
											JSONObject jsonObject = new JSONObject(respondContent);
											// On returnCode 0000 the CRBT flag is set and saved,
											// so the next onCreate shows the settings row; the
											// rows on this screen are not switched now.
											if (jsonObject.optString("returnCode").equals("0000"))
											{
												ZXUser user = ZXUserUtil.getLastUser();
												user.setCRBTUser(true);
												ZXUserUtil.save(user);
												AppUtils.showToast(m_context, m_context.getResources().getString(R.string.open_crbt_success));
											} else
											{
												// On failure, the server's description field is
												// shown as the toast.
												AppUtils.showToast(m_context, jsonObject.optString("description"));
											}
										} catch (Exception e)
										{
										}
									}
								}

								@Override
								public void onException(int what, Exception exception)
								{
									// Any failure of the open request shows the no-network hint.
									AppUtils.showToast(m_context, m_context.getResources().getString(R.string.hint_no_network));
								}
							});

						}

						@Override
						public void callBackCancel()
						{

						}
					});
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isShowTitleBar()
	{
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar)
	{
		titlebar.setTitle("我的铃声");

	}

	/**
	 * Packs the arguments under the keys that RingSettingFragment.createView reads (tittle_main,
	 * cachekey, tittle_one, radioId, pagetype), so the key names must match on both sides.
	 */
	private void runToPage(String tittle_main, String cachkey, String tittle_one, String radioID, String RingType)
	{
		BaseFragment f = new RingSettingFragment();
		Bundle b = new Bundle();
		b.putString("tittle_main", tittle_main);
		b.putString("cachekey", cachkey);
		b.putString("tittle_one", tittle_one);
		b.putString("radioId", radioID);
		b.putString("pagetype", RingType);
		f.setArguments(b);
		((MyRingActivity) m_context).addFragmentRightToLeft(f);
	}

	/**
	 * Builds a MyRingFragment carrying the given string under the argument key hello.
	 */
	public static MyRingFragment newInstance(String string)
	{
		MyRingFragment newFragment = new MyRingFragment();
		Bundle bundle = new Bundle();
		bundle.putString("hello", string);
		newFragment.setArguments(bundle);
		return newFragment;
	}
}
