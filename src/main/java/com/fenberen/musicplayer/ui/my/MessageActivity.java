/*
 * Shows an announcement list fetched with a billboard query, and plays a tapped entry's songs from
 * the first track. getPlaylist switches three views between loading, failed and list states, and
 * the reload button repeats the request. The adapter reads the data field directly, so replacing
 * data and calling notifyDataSetChanged shows the new rows. Song fetch failures show a toast
 * through handler h.
 */
package com.fenberen.musicplayer.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.request.QueryBillBordDetailsRequest;
import com.fenberen.musicplayer.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.view.GifView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Starts empty so the adapter counts zero rows until the load finishes. Each successful load
	 * replaces the whole list.
	 */
	public List<SongForm> data;
	private ListView listview;

	private MesssageAdapter adapter;

	/**
	 * The handle returned by showProgressDialog, which is needed to close that same dialog.
	 */
	private String dialogProcess;

	GifView loadingdefault;
	private View loading_faile_ll;
	private View loading_default_ll;
	private Button reloading_btn;

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("公告");

	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_just);
		listview = (ListView) findViewById(R.id.list_view_just);
		listview.setDividerHeight(0);
		// data has to exist before setAdapter, because getCount reads data.size().
		data = new ArrayList<SongForm>();
		adapter = new MesssageAdapter(this);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The entry's resid is turned into a string with + "".
				getPlayListSong(data.get(position).resid + "");
			}
		});
		loading_default_ll = findViewById(R.id.loading_default_ll);
		loadingdefault = (GifView) findViewById(R.id.default_loading_gif);
		loadingdefault.setMovieResource(R.drawable.loading);
		loading_faile_ll = findViewById(R.id.loading_faile_ll);
		reloading_btn = (Button) findViewById(R.id.reloading_btn);
		reloading_btn.setOnClickListener(this);
		getPlaylist();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reloading_btn:
			getPlaylist();
			break;
		default:
			break;
		}
	}

	/**
	 * Each of these three state methods leaves exactly one of the loading, failed and list views
	 * visible.
	 */
	private void setStatusLoading() {
		loading_default_ll.setVisibility(View.VISIBLE);
		loading_faile_ll.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
	}

	private void setStatusLoadFaile() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
	}

	private void setStatusLoadSuccess() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
	}

	private void getPlaylist() {
		setStatusLoading();
		Map<String, String> params = new HashMap<String, String>();
		// Both the list request and the detail request use the same cache key and portal
		// constants.
		params.put("cacheKey", Constants.RINGKING_BILLBORD_ID);
		params.put("portal", Constants.PORTAL);
		ImusicApplication.getInstance().getController()
				.QueryBillBord(params, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int code,
							String content) {
						try {
							if (JsonParser.isSuccessResult(content)) {
								// The list is shown before parsing. If the JSON then throws, the
								// exception is only printed and the old rows stay visible.
								setStatusLoadSuccess();
								JSONObject obj = new JSONObject(content);
								JSONArray array = obj.getJSONArray("listItems");
								data = JsonParser
										.parseBillBordRadioInfoList(array, 1);
								listview.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
							} else {
								setStatusLoadFaile();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onException(int what, Exception e) {
						setStatusLoadFaile();
					}
				});
	}

	/**
	 * 请求失败时提示用户
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppUtils.showToast(MessageActivity.this, "请求数据失败,请稍后再试");
		}
	};

	/**
	 * Shows a progress dialog, then asks for page 1 with up to 200 songs of the entry. The dialog
	 * is closed on both the reply and the exception path.
	 */
	private void getPlayListSong(String resId) {
		dialogProcess = DialogManager.showProgressDialog(this, "请稍后...",
				null);

		QueryBillBordDetailsRequest queryBillBordDetailsRequest = new QueryBillBordDetailsRequest();
		queryBillBordDetailsRequest.cacheKey = Constants.RINGKING_BILLBORD_ID;
		queryBillBordDetailsRequest.radioId = resId;
		queryBillBordDetailsRequest.portal = Constants.PORTAL;
		queryBillBordDetailsRequest.pageIndex = "1";
		queryBillBordDetailsRequest.pageSize = "200";

		ImusicApplication
				.getInstance()
				.getController()
				.QueryBillBordDetails(queryBillBordDetailsRequest,
						new OnHttpPostListener() {

							@Override
							public void onHttpRespondContent(int id,
									int returnCode, String content) {
								DialogManager.closeDialog(dialogProcess);
								// Any HTTP code other than 200 ends in the toast without parsing.
								if (returnCode != 200) {
									h.sendEmptyMessage(0);
								} else {
									QueryBillBordDetailsResponse queryBillBordDetailsResponse = new QueryBillBordDetailsResponse();
									int isSuccess = JsonParser.parse(content,
											queryBillBordDetailsResponse);
									// The reply counts only when parse returns 0 and the body's
									// code is "0000". Playback then starts from index 0 of the
									// returned list.
									if (isSuccess == 0
											&& queryBillBordDetailsResponse.code
													.equals("0000")) {
										ArrayList<MySong> list = queryBillBordDetailsResponse.playList;
										PlayUtil.playAllMusic(
												MessageActivity.this, 0, list);
									} else {
										h.sendEmptyMessage(0);
									}
								}
							}

							@Override
							public void onException(int requestCode,
									Exception e) {
								DialogManager.closeDialog(dialogProcess);
							}
						});
	}

	/**
	 * 
	 * 适配器
	 */
	class MesssageAdapter extends BaseAdapter {

		private Context context;

		public MesssageAdapter(Context context) {

			this.context = context;

		}

		/**
		 * Row count and items come straight from the activity's current data list.
		 */
		@Override
		public int getCount() {
			return data.size();

		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row is inflated only when there is no recycled view. Its two text views are then
		 * cached in a ViewHolder kept as the view's tag, so reused rows skip findViewById.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// load Model
			SongForm model = data.get(position);

			// load View
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.setting_message_item, null);
				holder = new ViewHolder();
				initViews(convertView, holder);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// load Data
			holder.msgTitle.setText(model.songlistname);
			holder.msgDesc.setText(model.songlistdes);

			return convertView;
		}

		class ViewHolder {
			TextView msgTitle;
			TextView msgDesc;
		}

		private void initViews(View view, ViewHolder holder) {
			holder.msgTitle = (TextView) view.findViewById(R.id.msg_title);
			holder.msgDesc = (TextView) view.findViewById(R.id.msg_desc);
		}

	}

}
