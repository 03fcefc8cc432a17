/*
 * Runs each GET or POST form request on its own new thread and gives the whole reply body, read as
 * UTF-8, to the callback on that same thread. Both public methods share one worker. It
 * form-encodes the parameters, then appends them to the URL for GET or writes them as the body for
 * POST. Any failure is only logged, so the callback hears of successes alone.
 */
package com.dalnelia.tool;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.json.JSONException;

public class HttpUtils {

	public interface CallBack {
		/**
		 * A JSONException thrown here is caught by the worker and logged like a network error.
		 */
		void onRequestComplete(String result) throws JSONException;
	}

	//异步GET请求，参数拼在url后面
	public static void doGetAsyn(String url, List<NameValuePair> params, CallBack callBack) {
		doRequestAsyn("GET", url, params, callBack);
	}

	//异步POST请求，参数以表单形式提交
	public static void doPostAsyn(String url, List<NameValuePair> params, CallBack callBack) {
		doRequestAsyn("POST", url, params, callBack);
	}

	private static void doRequestAsyn(final String method, final String url,
			final List<NameValuePair> params, final CallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null params list fails here, inside the try, so that failure is only
					// logged too.
					String form = EncodingUtil.formUrlEncode(
							params.toArray(new NameValuePair[params.size()]), "UTF-8");
					boolean isPost = method.equals("POST");
					HttpURLConnection conn = (HttpURLConnection) new URL(isPost ? url : url + "?" + form)
							.openConnection();
					conn.setRequestMethod(method);
					if (isPost) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = conn.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					for (int n; (n = in.read(buf)) != -1;) {
						bytes.write(buf, 0, n);
					}
					in.close();
					callBack.onRequestComplete(bytes.toString("UTF-8"));
				} catch (Exception e) {
					Log.e("HttpUtils", "请求失败：" + url);
					e.printStackTrace();
				}
			}
		}).start();
	}
}
