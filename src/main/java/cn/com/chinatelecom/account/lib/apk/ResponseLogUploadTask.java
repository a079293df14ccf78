package cn.com.chinatelecom.account.lib.apk;

import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

class ResponseLogUploadTask implements Runnable {

	ResponseLogUploadTask(ResponseLogUploader downloader,
			List curUploadList, String appId, String key, String url) {
		this.downloader = downloader;
		this.appId = appId;
		items = curUploadList;
		this.key = key;
		this.url = url;
	}

	@Override
	public void run() {
		int retryCount = 3; // 重试三次
		int sendCount = 0; // 发送累计数, 发完一次加1

		while (sendCount < retryCount) {
			if ((items == null) || (items.size() <= 0))
				return;
			int itemSize = items.size();
			
			UploadResponseLogParamMUL uploadParam = new UploadResponseLogParamMUL();
			uploadParam.itemSize = itemSize;
			uploadParam.items = downloader.buildUploadBody(items);
			uploadParam.timeStamp = System.currentTimeMillis() + "";
			uploadParam.appId = appId;
			uploadParam.key = key;
			
			JSONObject response = null;
			
			try {
				Map paramsMap = uploadParam.preparePostMap();
				response = HttpClientUtil.postJsonMap(url, paramsMap);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (response != null) {
				int resultCode = response.optInt("result");
				if (resultCode == 0) {
					sendCount = 3; // 提交成功，跳出循环
				}
			}

			++sendCount;
		}
		return;
	}

	final ResponseLogUploader downloader;
	private final List items;
	private final String appId;
	private final String key;
	private final String url;
}
