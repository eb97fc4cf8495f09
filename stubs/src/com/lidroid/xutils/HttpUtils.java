// Stand-in for xUtils 2's HttpUtils: real HTTP through Apache httpclient 4.5, off the main thread, callbacks on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpUtils {
	/** Plain http only: the android.jar on the class path holds old org.apache.http.conn.ssl classes that the TLS factory clashes with. */
	private static final CloseableHttpClient CLIENT = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(
			RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
	private static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});

	private CookieStore cookieStore = new BasicCookieStore();

	public void configCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	/** Responses are not cached. */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	/**
	 * Returns nothing and only ever calls onSuccess or onFailure, unlike xUtils, whose send
	 * returns an HttpHandler for cancelling and also calls onStart and onLoading.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		final HttpClientContext context = HttpClientContext.create();
		context.setCookieStore(cookieStore);
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			try {
				HttpRequestBase request;
				if (method == HttpRequest.HttpMethod.POST) {
					HttpPost post = new HttpPost(url);
					HttpEntity body = params == null ? null : params.getBodyEntity();
					if (body != null) post.setEntity(body);
					request = post;
				} else {
					request = new HttpGet(url);
				}
				try (CloseableHttpResponse response = CLIENT.execute(request, context)) {
					int code = response.getStatusLine().getStatusCode();
					String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
					if (code >= 200 && code < 300) {
						main.post(() -> callBack.onSuccess(new ResponseInfo<String>(text)));
					} else {
						String msg = response.getStatusLine().getReasonPhrase();
						main.post(() -> callBack.onFailure(new HttpException(code, msg), msg));
					}
				}
			} catch (IOException | RuntimeException e) {
				String msg = String.valueOf(e.getMessage());
				main.post(() -> callBack.onFailure(new HttpException(0, msg), msg));
			}
		});
	}
}
