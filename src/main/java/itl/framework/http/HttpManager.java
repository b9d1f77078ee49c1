/*
 * Keeps one lazily created DefaultHttpClient, with 10-second connect and read timeouts, for all
 * POST requests. closeConnection shuts down its connection manager and drops the client, so the
 * next executePost builds a fresh one. Creating and closing the client are synchronized on the
 * class, but execute itself runs outside that lock.
 */
package itl.framework.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 各任务共用的 HttpClient：连接与读取都有超时，关闭后下次请求时重新创建
 */
public class HttpManager {
	/**
	 * Milliseconds, as HttpConnectionParams expects.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 10000;
	private static DefaultHttpClient httpClient;

	private static synchronized DefaultHttpClient getHttpClient() {
		// The client is built on first use, and again after closeConnection has cleared it.
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
			httpClient = new DefaultHttpClient(params);
		}
		return httpClient;
	}

	public static HttpResponse executePost(HttpPost httpPost) throws IOException {
		return getHttpClient().execute(httpPost);
	}

	public static synchronized void closeConnection() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}
}
