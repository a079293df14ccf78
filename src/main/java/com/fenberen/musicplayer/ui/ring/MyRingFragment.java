/*
 * Shows the user's ringtone settings as a fragment inside HomeMainAcitivity. createView inflates
 * the layout and picks the color ring rows from the stored user's spid and CRBT flag. It then
 * fills in the call, message and alarm titles, and starts a user-ring query when a default
 * coloring ID is stored. The reply handler matches the returned rings against that ID, then saves
 * and shows the name. The static views, m_context and the public static MyMainHander are rewritten
 * on each createView. This lets RingSettingFragment refresh the titles through setRingText, and
 * lets other code trigger a new query by sending any message to the handler.
 */
package com.fenberen.musicplayer.ui.ring;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.ColorRingModel;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.RingAbilityUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.CommonTextDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles clicks on its own rows, and receives the reply to the user-ring query that it starts.
 */
public class MyRingFragment extends BaseFragment implements View.OnClickListener, OnHttpPostListener
{
    private RelativeLayout myphonering_rl;
    private RelativeLayout mymsgring_rl;
    private RelativeLayout myalarmring_rl;
    private RelativeLayout mycolorring_rl;
    private RelativeLayout downring_rl;
    private RelativeLayout open_coloring;
    /**
     * Static so setRingText can update them without an instance; each createView replaces them
     * with the views of the newest layout.
     */
    private static TextView myphonering_text;
    private static TextView mymsgring_text;
    private TextView downringnum_tv;
    private static TextView myalarmring_text;
    private TextView my_ring_name;
    /**
     * Taken from getActivity in createView. It is cast to HomeMainAcitivity to push fragments, so
     * this fragment must be hosted by that activity.
     */
    private static Activity m_context;
    /**
     * Null until the first createView and replaced by each later one. handleMessage never reads a
     * message's what or data, so any message triggers the re-query check.
     */
    public static Handler MyMainHander;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        m_context = getActivity();
        View view = inflater.inflate(R.layout.myring_fraement_ll, container, false);
        initView(view);
        // Only a user whose spid equals 001 sees any color ring row; anyone else has both rows
        // hidden, whatever the CRBT flag says. With the literal first, a null spid counts as not
        // equal instead of throwing.
        if (!"001".equals(ZXUserUtil.getLastUser().getSpid()))
            {
                open_coloring.setVisibility(View.GONE);
                mycolorring_rl.setVisibility(View.GONE);
            }
            else
            {
                // Inside that case, exactly one row shows: the open row for a user without the
                // service, the settings row for a CRBT user.
                if (!ZXUserUtil.getLastUser().isCRBTUser())
                {
                    open_coloring.setVisibility(View.VISIBLE);
                    mycolorring_rl.setVisibility(View.GONE);
                    
                } else
                {
                    open_coloring.setVisibility(View.GONE);
                    mycolorring_rl.setVisibility(View.VISIBLE);
                }
                
            }
        // The query runs only when a default coloring ID is stored, because the reply is matched
        // against it; the reply comes back to this instance's onHttpRespondContent.
        if (ZXUserUtil.getLastUser().getDefaultRing().coloringID!=null&&!ZXUserUtil.getLastUser().getDefaultRing().coloringID.equals(""))
        {
            ImusicApplication.getInstance().getController().queryUserRing(MyRingFragment.this);
        }
        // Must follow initView, since the static text views it writes are assigned there.
        setRingText();
        // Creating the handler here binds it to the looper of the thread running createView, so
        // its messages are handled on that thread.
        initHander();
        return view;
    }

    /**
     * Called from RingSettingFragment.onDestroy, so returning from a settings page shows the newly
     * chosen titles; it depends on createView having set the static views and m_context.
     */
    public static void setRingText()
    {
        mymsgring_text.setText(RingAbilityUtil.getDefaultMsgRingTittle(m_context));
        myalarmring_text.setText(RingAbilityUtil.getDefaultAlarmRingTittle(m_context));
        myphonering_text.setText(RingAbilityUtil.getDefaultPhoneRingTittle(m_context));

    }

    /**
     * Looks views up in the inflated view, not the activity, so it needs the view just returned by
     * inflate.
     */
    private void initView(View view)
    {
        my_ring_name = (TextView) view.findViewById(R.id.my_ring_name);
        myphonering_text = (TextView) view.findViewById(R.id.myphonering_text);
        downringnum_tv = (TextView) view.findViewById(R.id.downringnum_tv);
        mycolorring_rl = (RelativeLayout) view.findViewById(R.id.mycolorring_rl);
        myphonering_rl = (RelativeLayout) view.findViewById(R.id.myphonering_rl);
        downring_rl = (RelativeLayout) view.findViewById(R.id.downring_rl);
        open_coloring = (RelativeLayout) view.findViewById(R.id.open_coloring);
        mymsgring_text = (TextView) view.findViewById(R.id.mymsgring_text);
        myalarmring_text = (TextView) view.findViewById(R.id.myalarmring_text);
        mymsgring_rl = (RelativeLayout) view.findViewById(R.id.mymsgring_rl);
        myalarmring_rl = (RelativeLayout) view.findViewById(R.id.myalarmring_rl);
        mycolorring_rl.setOnClickListener(this);
        myphonering_rl.setOnClickListener(this);
        downring_rl.setOnClickListener(this);
        open_coloring.setOnClickListener(this);
        mymsgring_rl.setOnClickListener(this);
        myalarmring_rl.setOnClickListener(this);
    }

    @Override
    public void onHttpRespondContent(int what, int httpResponseId, String respondContent)
    {
        // Only HTTP 200 replies are handled, and among them only CMD_SEARCH_USER_RING.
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
                            // ring and the label as they were.
                            if (jsonObject.optString("returnCode").equals("0000"))
                            {
                                List<ColorRingModel> objs = new ArrayList<ColorRingModel>();
                                objs = JsonParser.parseColorRingModel(jsonObject.getJSONObject("returnBean"));
                                 // Takes the first ring whose ringID equals the stored coloringID.
                                 // For example, with parsed IDs [x, y] and stored ID y, the second
                                 // ring's name and singer are saved and shown, and the loop ends;
                                 // with no match, nothing changes.
                                 for( int i=0; i<objs.size();i++){
                                 if (objs.get(i).ringID.equals(ZXUserUtil.getLastUser().getDefaultRing().coloringID)) {
                                 ZXUser user = ZXUserUtil.getLastUser();
                                 user.getDefaultRing().musicName = objs.get(i).ringName;
                                 user.getDefaultRing().songerName = objs.get(i).singerName;
                                 // Persisting the name and singer lets later reads of the default
                                 // ring show them without another query.
                                 ZXUserUtil.save(user);
                                 my_ring_name.setText(user.getDefaultRing().musicName);
                                 break;
                                 }
                                 }
                            }
                        } catch (Exception e)
                        {
                            // Bad JSON or a missing returnBean is only printed here; my_ring_name
                            // keeps its text.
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
     * Failures of the user-ring query are ignored, leaving the label unchanged.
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
                // The three ringtone rows share RingSettingFragment and differ only in main title
                // and page type; the cache key and radio ID are empty.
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
                // The push goes through the hosting HomeMainAcitivity, reached by casting
                // m_context.
                f = new ColorRingSettingFragement();
                ((HomeMainAcitivity) m_context).addFragmentRightToLeft(f);
                break;
            case R.id.open_coloring:
                // The dialog opens only when PlayUtil.isCanDo returns true; otherwise this branch
                // shows nothing of its own.
                if (PlayUtil.isCanDo(m_context))
                {
                    // No request is sent until the user confirms; cancel closes the dialog with no
                    // request.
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
                                            // A body that is not valid JSON is caught below and
                                            // dropped without any toast.
                                            JSONObject jsonObject = new JSONObject(respondContent);
                                            // This reply is read with the keys code and desc,
                                            // unlike the returnCode key used by the user-ring
                                            // query. Code 0000 sets and saves the CRBT flag, so
                                            // the next createView shows the settings row.
                                            if (jsonObject.optString("code").equals("0000"))
                                            {
                                                ZXUser user = ZXUserUtil.getLastUser();
                                                user.setCRBTUser(true);
                                                ZXUserUtil.save(user);
                                                AppUtils.showToast(m_context, m_context.getResources().getString(R.string.open_crbt_success));
                                            } else
                                            {
                                                // On failure, the server's desc field becomes the
                                                // toast text.
                                                AppUtils.showToast(m_context, jsonObject.optString("desc"));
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
     * Packs the arguments under the exact keys that RingSettingFragment.createView reads back,
     * then pushes the page through the host activity.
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
        ((HomeMainAcitivity) m_context).addFragmentRightToLeft(f);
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

    private void initHander()
    {
        // Looper.myLooper gives the looper of the thread calling createView, and handleMessage
        // runs on it.
        MyMainHander = new Handler(Looper.myLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Re-reads the stored coloring ID when each message arrives, so a ring set after
                // the screen was built is queried too.
                if (ZXUserUtil.getLastUser().getDefaultRing().coloringID!=null&&!ZXUserUtil.getLastUser().getDefaultRing().coloringID.equals(""))
                {
                    ImusicApplication.getInstance().getController().queryUserRing(MyRingFragment.this);
                }
            }
        };
    }
}
