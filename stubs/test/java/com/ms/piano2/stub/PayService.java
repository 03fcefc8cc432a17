// Stand-in for the payment service at the code's api host, a billing service that is not rebuilt
// here: an HTTP server on 127.0.0.1 that keeps orders and agreements in memory. start() points the
// JVM's http.proxyHost/http.proxyPort at it, so the code's fixed URLs reach it unchanged. Orders
// stay unpaid and agreements unsigned until a test's own call to markPaid or sign.
package com.ms.piano2.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayService {

	private static HttpServer server;
	public static final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	public static final Map<String, JSONObject> agreements = new LinkedHashMap<String, JSONObject>();
	private static int lastId = 0;

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public static synchronized void markPaid(String outTrade) throws JSONException {
		orders.get(outTrade).put("status", "NORMAL");
	}

	public static synchronized void sign(String agreementNo) throws JSONException {
		Calendar now = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		JSONObject agreement = agreements.get(agreementNo);
		agreement.put("status", "NORMAL").put("agreement_no", "S" + (++lastId))
				.put("sign_time", format.format(now.getTime())).put("valid_time", format.format(now.getTime()));
		now.add(Calendar.MONTH, 1);
		agreement.put("invalid_time", format.format(now.getTime()));
	}

	private static synchronized void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String form = exchange.getRequestURI().getRawQuery();
		if (exchange.getRequestMethod().equals("POST")) {
			form = read(exchange.getRequestBody());
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : (form == null ? "" : form).split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		try {
			JSONObject answer = answer(path.substring(path.lastIndexOf('/') + 1), p);
			byte[] body = answer == null ? new byte[0] : answer.toString().getBytes("UTF-8");
			exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static JSONObject answer(String name, Map<String, String> p) throws JSONException {
		if (name.equals("createorderform.json")) {
			String id = "O" + (++lastId);
			orders.put(id, new JSONObject().put("out_trade", id).put("product_id", p.get("extra_common_param"))
					.put("user_id", p.get("user_id")).put("subject", p.get("subject"))
					.put("total_fee", Integer.parseInt(p.get("total_fee")))
					.put("status", "WAIT_PAY"));
			return new JSONObject().put("order_form_create_resp", new JSONObject().put("res_code", "0")
					.put("out_trade", id).put("order_form_string", "out_trade_no=" + id + "&total_fee="
							+ p.get("total_fee") + "&product_id=" + p.get("extra_common_param")));
		}
		if (name.equals("queryorderresult.json")) {
			JSONObject order = orders.get(p.get("out_trad_no"));
			return order == null ? failure("0001", "订单不存在")
					: new JSONObject().put("res_code", "0000").put("result", new JSONArray().put(order));
		}
		if (name.equals("createpaybyform.json")) {
			String id = "A" + (++lastId);
			agreements.put(id, new JSONObject().put("externer_agreement_no", id)
					.put("product_id", p.get("product_id")).put("user_id", p.get("user_id"))
					.put("status", "WAIT_SIGN").put("agreement_no", "").put("sign_time", "")
					.put("valid_time", "").put("invalid_time", ""));
			return new JSONObject().put("res_code", "0000").put("out_trade", id).put("order_form_string",
					"external_sign_no=" + id + "&product_id=" + p.get("product_id") + "&user_id=" + p.get("user_id"));
		}
		if (name.equals("queryprotocol.json")) {
			JSONArray result = new JSONArray();
			for (JSONObject agreement : agreements.values()) {
				if (agreement.getString("user_id").equals(p.get("user_id"))
						&& agreement.getString("product_id").equals(p.get("product_id"))) {
					result.put(agreement);
				}
			}
			return new JSONObject().put("res_code", "0000").put("user_id", p.get("user_id")).put("result", result);
		}
		if (name.equals("cancelprotocol.json")) {
			JSONObject agreement = agreements.get(p.get("external_sign_no"));
			if (agreement == null) {
				return "".equals(p.get("external_sign_no")) ? failure("0002", "商家签约号为空") : failure("0001", "签约不存在");
			}
			agreement.put("status", "STOP");
			return new JSONObject().put("res_code", "0000").put("res_message", "解约成功");
		}
		return null;
	}

	private static JSONObject failure(String code, String message) throws JSONException {
		return new JSONObject().put("res_code", code).put("res_message", message);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
