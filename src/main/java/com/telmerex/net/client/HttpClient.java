package com.telmerex.net.client;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * HttpURLConnection的简单封装。请求头在下一次connect时发送后清空；超时一直有效。
 * 重定向不自动跟随，由调用者根据状态码和location头处理。
 */
public class HttpClient {

	private HttpURLConnection connection;
	private final Map<String, String> requestProperties = new HashMap<String, String>();
	private int connectionTimeout;
	private int readTimeout;

	public void setRequestProperty(String key, String value) {
		requestProperties.put(key, value);
	}

	public void setConnectionTimeout(int timeout) {
		connectionTimeout = timeout;
	}

	public void setReadTimeout(int timeout) {
		readTimeout = timeout;
	}

	public void connect(String url) throws IOException {
		disconnect();
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		connection.setConnectTimeout(connectionTimeout);
		connection.setReadTimeout(readTimeout);
		for (Map.Entry<String, String> property : requestProperties.entrySet()) {
			connection.setRequestProperty(property.getKey(), property.getValue());
		}
		requestProperties.clear();
		connection.connect();
	}

	public int getStatusCode() throws IOException {
		return connection.getResponseCode();
	}

	public String getResponseProperty(String key) {
		return connection.getHeaderField(key);
	}

	public long getContentLength() {
		return connection.getContentLengthLong();
	}

	public DataInputStream getDataInputStream() throws IOException {
		return new DataInputStream(connection.getInputStream());
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
