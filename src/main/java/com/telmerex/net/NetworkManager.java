package com.telmerex.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.telmerex.net.imusic.CmdUserAuthorize;
import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.crbt.CmdCrSetDefault;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 联网入口：把命令对象（含cmdId、request、response的POJO）包装成AutoParserCommand，
 * 在后台线程经NetConnector发送，结果以消息发给handler：
 * MSG_START；成功MSG_END（obj为命令对象）；失败MSG_ERROR（obj为命令对象，
 * data中为resCode、resInfo）。普通Handler收到的是同样的消息（CmdError即MSG_ERROR）。
 * 发送第一个命令前，先用NetConfig中"user_authorize_service"指定的服务完成user_authorize。
 */
public class NetworkManager {

	/**
	 * 普通Handler收到的失败消息
	 */
	public static final int CmdError = NetworkHandler.MSG_ERROR;

	private static NetworkManager instance;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * 本进程是否已完成user_authorize
	 */
	private boolean isAuthorized = false;

	private NetworkManager() {
	}

	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	/**
	 * 发送命令
	 * 
	 * @param context 上下文
	 * @param cmdObj 命令对象
	 * @param handler 接收结果的handler，可为null
	 */
	public void connector(final Context context, final Object cmdObj, final Handler handler) {
		final AutoParserCommand cmd = new AutoParserCommand(cmdObj);
		if (handler instanceof NetworkHandler) {
			((NetworkHandler) handler).setNetCommand(cmd);
		}
		if (handler != null) {
			handler.sendEmptyMessage(NetworkHandler.MSG_START);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				execute(context, cmd, cmdObj);
				if (handler == null) {
					return;
				}
				if (cmd.isError()) {
					Message msg = handler.obtainMessage(NetworkHandler.MSG_ERROR, cmdObj);
					Bundle data = new Bundle();
					data.putString("resCode", cmd.getResCode());
					data.putString("resInfo", cmd.getResInfo());
					msg.setData(data);
					handler.sendMessage(msg);
				} else {
					handler.sendMessage(handler.obtainMessage(NetworkHandler.MSG_END, cmdObj));
				}
			}
		});
	}

	/**
	 * 设置默认彩铃
	 */
	public void cmdCrSetDefault(Activity activity, long resId, NetworkHandler handler) {
		CmdCrSetDefault cmd = new CmdCrSetDefault();
		cmd.request.resId = resId;
		connector(activity, cmd, handler);
	}

	private void execute(Context context, AutoParserCommand cmd, Object cmdObj) {
		try {
			if (!cmd.prepare()) {
				cmd.setNetworkState("-1", "网络命令参数错误");
			} else if (!NetConfig.isNetworkConnectivity(context)) {
				cmd.setNetworkState("-1", "网络不可用，请检查网络设置");
			} else {
				if (!(cmdObj instanceof CmdUserAuthorize)) {
					authorize(context);
					// 请求头在命令创建时取值，发送前按当前的会话信息重新设置
					if (cmd.getObjRequest() instanceof RequestHeader) {
						((RequestHeader) cmd.getObjRequest()).setNetConfig();
					}
				}
				new NetConnector().connector(cmd);
			}
		} catch (Exception e) {
			e.printStackTrace();
			cmd.setNetworkState("-1", "联网失败，请稍候重试");
		}
	}

	/**
	 * 本进程第一次联网时执行user_authorize，会话信息由连接器和鉴权服务存入NetConfig
	 */
	private synchronized void authorize(Context context) {
		String serviceClass = NetConfig.getStringConfig(NetConfig.CONFIG_USER_AUTHORIZE_SERVICE_CLASS, null);
		if (isAuthorized || TextUtils.isEmpty(serviceClass)) {
			return;
		}
		try {
			IUserAuthorizeService service = (IUserAuthorizeService) Class.forName(serviceClass).newInstance();
			CmdUserAuthorize cmdUserAuthorize = service.getCmdUserAuthorise(context);
			AutoParserCommand authCmd = new AutoParserCommand(cmdUserAuthorize);
			if (cmdUserAuthorize != null && authCmd.prepare()) {
				new NetConnector().connector(authCmd);
				if (!authCmd.isError()) {
					service.parserCmdUserAuthorize(context, cmdUserAuthorize);
					isAuthorized = true;
				}
			}
		} catch (Exception e) {
			// 鉴权失败时命令照常发送，下一个命令再试
			e.printStackTrace();
		}
	}

	/**
	 * 以回调方式接收结果，在主线程调用。没有收到任何服务器回复（如超时）时先问onTimeout，
	 * 它返回true表示已自行处理，不再调用onFailed。
	 */
	public static abstract class OnResultListener extends NetworkHandler {

		public OnResultListener() {
			super(Looper.getMainLooper());
		}

		public abstract void onSuccess(Object cmdObj);

		public abstract void onFailed(int resCode, String resInfo, Object cmdObj);

		public abstract boolean onTimeout(String url, int connectTimeoutMillis);

		@Override
		protected void networkBegin() {
		}

		@Override
		protected void networkEnd(Object object) {
			onSuccess(object);
		}

		@Override
		protected void networkError(Object object, String resCode, String resInfo) {
			if (resCode == null && onTimeout(getNetCommand().getHttpUrl(),
					NetConfig.getIntConfig("connectionTimeout", 5000))) {
				return;
			}
			int code = resCode != null && resCode.matches("-?\\d+") ? Integer.parseInt(resCode) : -1;
			onFailed(code, resInfo, object);
		}
	}
}
