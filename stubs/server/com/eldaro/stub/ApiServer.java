/*
 * Stand-in for the app's API server (the pages under /api/ that App.getUrl names): a small working
 * replacement on the JDK's HttpServer at 127.0.0.1, a free port. It checks each request's sign and
 * keeps users, SMS codes, sessions and orders while it runs; packages, news items (listed oldest
 * first, each day an offset from today) and the version come from stubs/server/data.json, and
 * GET /files/NAME serves stubs/server/files. Replies are JSON objects: errCode "0" ok, "2" session
 * ended, else "1" with errMsg.
 */
package com.eldaro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer implements HttpHandler {
	private static final String DIR = "stubs/server/";
	private static final String TOKEN = "YOUR_API_TOKEN";
	private static final String PAY_KEY = "YOUR_KEY";
	private static final String TIME = "yyyy/MM/dd HH:mm:ss";
	private static final String[] PROFILE = { "phone", "userID", "nickname", "addDate", "birthday", "email", "lat", "lng",
			"picUrl", "realname", "sex", "status", "vip", "username", "userType", "token", "verificationCode", "city" };
	private static final List<String> USER_ACTIONS = Arrays.asList("updatePassWord", "updateUserInfo", "addTOrder",
			"getTOrder", "updateTOrderStatus");
	private static ApiServer instance;

	private final HttpServer server;
	private final String url;
	private final List<JSONObject> packages, news, users = new ArrayList<JSONObject>(), orders = new ArrayList<JSONObject>();
	private final JSONObject version;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();
	private final String privateKey;
	private long shift;

	/** Starts the server once (later calls return it) and points the app at it through eldaro.api. */
	public static synchronized ApiServer start() {
		try {
			if (instance == null)
				instance = new ApiServer();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("eldaro.api", instance.base());
		return instance;
	}

	private ApiServer() throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(DIR + "data.json").toPath()), UTF_8));
		packages = list(data.getJSONArray("packages"));
		news = list(data.getJSONArray("news"));
		version = data.getJSONObject("version");
		String started = format(TIME, Calendar.getInstance());
		for (JSONObject p : packages)
			p.put("addDate", started);
		for (JSONObject n : news) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, n.getInt("day"));
			n.put("addDate", format("yyyy/MM/dd ", day) + n.remove("time"));
			n.remove("day");
		}
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(1024);
		privateKey = Base64.getEncoder().encodeToString(rsa.generateKeyPair().getPrivate().getEncoded());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", this);
		server.start();
	}

	public String base() {
		return url + "api/";
	}

	/** A new newest item, dated now, without remarks. */
	public synchronized void addNews(String title) {
		try {
			news.add(new JSONObject().put("id", news.get(news.size() - 1).getInt("id") + 1).put("title", title)
					.put("contents", "").put("addDate", format(TIME, Calendar.getInstance())).put("remarks", "")
					.put("direction", "3").put("categoryID", "1").put("status", "1").put("picurl", "").put("linkUrl", "")
					.put("starLevel", "").put("isFree", "0"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void setVersion(String verName) {
		try {
			version.put("verName", verName);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Moves the server's clock on, so paid orders end. */
	public synchronized void advanceDays(int days) {
		shift += days * 86400000L;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		int status = 200;
		byte[] body;
		if (path.startsWith("/files/")) {
			File file = new File(DIR + "files", new File(path).getName());
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
				type = file.getName().endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
			} else {
				status = 404;
				body = "not found".getBytes(UTF_8);
			}
		} else {
			JSONObject reply;
			try {
				reply = answer(parse(exchange.getRequestURI().getRawQuery()),
						parse(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
			} catch (Exception e) {
				reply = fail("请求有误：" + e.getMessage());
			}
			body = reply.toString().getBytes(UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private JSONObject answer(Map<String, String> query, Map<String, String> f) throws Exception {
		String action = query.get("action");
		if (!md5("module=" + query.get("module") + "&action=" + action + "&token=" + TOKEN).equals(query.get("sign")))
			return fail("签名错误");
		JSONObject user = null;
		if (f.containsKey("userID")) {
			user = find(users, "userID", f.get("userID"));
			if (user == null || !user.optString("guid").equals(v(f, "guid")))
				return reply("2").put("errMsg", "您的账号已在别处登录，请重新登录");
		} else if (USER_ACTIONS.contains(action))
			return fail("请先登录");
		String power = user == null ? "2" : power(user);
		switch (query.get("module") + "/" + action) {
		case "SMS/getSMS": {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(v(f, "phone"), code);
			return reply("0").put("verificationCode", code);
		}
		case "User/register": {
			String phone = v(f, "username");
			if (!v(f, "code").equals(codes.get(phone)))
				return fail("验证码错误");
			if (find(users, "phone", phone) != null)
				return fail("该手机号已注册");
			users.add(new JSONObject().put("userID", String.valueOf(users.size() + 1)).put("phone", phone)
					.put("username", phone).put("password", v(f, "password")).put("userType", v(f, "userType"))
					.put("addDate", format(TIME, now())).put("status", "1").put("picUrl", url + "files/picture.png"));
			return reply("0");
		}
		case "User/checkLogin": {
			user = find(users, "username", v(f, "username"));
			if (user == null || !user.getString("password").equals(v(f, "password")))
				return fail("手机号或密码错误");
			user.put("guid", v(f, "guid"));
			power = power(user);
			JSONObject data = new JSONObject();
			for (String key : PROFILE)
				data.put(key, user.optString(key));
			return reply("0").put("data", data.put("power", power).put("vip", power.equals("1") ? "1" : "0"));
		}
		case "User/updatePasswordByphone":
			user = find(users, "phone", v(f, "phone"));
			if (user == null)
				return fail("该手机号未注册");
			if (!v(f, "code").equals(codes.get(v(f, "phone"))))
				return fail("验证码错误");
			user.put("password", v(f, "password"));
			return reply("0");
		case "User/updatePassWord":
			if (!user.getString("password").equals(v(f, "oldPassword")))
				return fail("原密码错误");
			user.put("password", v(f, "newPassword"));
			return reply("0");
		case "User/updateUserInfo":
			for (String key : new String[] { "nickname", "realname", "sex", "birthday", "email" })
				if (f.containsKey(key))
					user.put(key, f.get(key));
			return reply("0");
		case "TInformation/getTInformation": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			String maxID = v(f, "maxID"), day = v(f, "day").replace('-', '/');
			for (int i = news.size() - 1; i >= 0; i--) {
				JSONObject n = news.get(i);
				if ((maxID.equals("") || n.getInt("id") > Integer.parseInt(maxID)) && n.getString("addDate").startsWith(day))
					items.add(item(n, power));
			}
			// The feed's poll sends its current page with maxID: the newer items are all on the first.
			if (!maxID.equals(""))
				f.put("pageno", "1");
			return page(items, f);
		}
		case "TInformation/getTInformationByID": {
			JSONObject n = find(news, "id", v(f, "id"));
			return n == null ? fail("该信息不存在") : reply("0").put("data", item(n, power));
		}
		case "TVipInfo/getTVipInfo":
			return page(packages, f);
		case "TVipInfo/getTVipInfoByID": {
			JSONObject p = find(packages, "id", v(f, "id"));
			return p == null ? fail("该套餐不存在") : reply("0").put("data", p);
		}
		case "TOrder/addTOrder": {
			if (find(packages, "id", v(f, "vipID")) == null)
				return fail("该套餐不存在");
			String orderNo = format("yyyyMMddHHmmss", now()) + String.format("%04d", orders.size() + 1);
			orders.add(new JSONObject().put("id", String.valueOf(orders.size() + 1)).put("orderNo", orderNo)
					.put("userID", user.getString("userID")).put("vipID", v(f, "vipID")).put("status", "0")
					.put("addDate", format(TIME, now())).put("startDate", "").put("endDate", ""));
			return reply("0").put("id", orderNo);
		}
		case "TOrder/getTOrder": {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (int i = orders.size() - 1; i >= 0; i--)
				if (orders.get(i).getString("userID").equals(user.getString("userID")))
					items.add(order(orders.get(i)));
			return page(items, f);
		}
		case "TOrder/cancelTOrder": {
			JSONObject o = find(orders, "id", v(f, "id"));
			if (o == null || !o.getString("status").equals("0"))
				return fail("该订单不能取消");
			o.put("status", "2");
			return reply("0");
		}
		case "TOrder/updateTOrderStatus": {
			JSONObject o = find(orders, "orderNo", v(f, "orderNo"));
			if (o == null || !o.getString("userID").equals(user.getString("userID")))
				return fail("该订单不存在");
			if (!o.getString("status").equals("0"))
				return fail("该订单不是未支付状态");
			Calendar c = now();
			o.put("status", "1").put("startDate", format("yyyy-MM-dd", c));
			c.add(Calendar.MONTH, find(packages, "id", o.getString("vipID")).getInt("monthNum"));
			o.put("endDate", format("yyyy-MM-dd", c)).put("end", c.getTimeInMillis());
			return reply("0");
		}
		case "PayApi/getPayApi":
			return reply("0").put("partner", des("2088000000000000")).put("seller", des("seller@eldaro.example"))
					.put("privateKey", privateKey);
		case "Version/getVersion":
			return reply("0").put("verName", version.getString("verName"))
					.put("apkName", url + "files/" + version.getString("apkName"));
		default:
			return fail("接口不存在");
		}
	}

	/** "1" while a paid order runs, "3" once the last paid order has ended, "2" never paid. */
	private String power(JSONObject user) throws JSONException {
		String power = "2";
		for (JSONObject o : orders)
			if (o.getString("userID").equals(user.getString("userID")) && o.getString("status").equals("1")) {
				if (now().getTimeInMillis() < o.getLong("end"))
					return "1";
				power = "3";
			}
		return power;
	}

	private JSONObject item(JSONObject n, String power) throws JSONException {
		JSONObject item = new JSONObject(n.toString()).put("power", power);
		if (!n.getString("picurl").equals(""))
			item.put("picurl", url + "files/" + n.getString("picurl"));
		return item;
	}

	private JSONObject order(JSONObject o) throws JSONException {
		JSONObject p = find(packages, "id", o.getString("vipID"));
		String status = o.getString("status");
		return new JSONObject(o.toString()).put("vipTitle", p.getString("title")).put("vipContents", p.getString("contents"))
				.put("vipAmount", p.getString("amount")).put("statusStr", status.equals("0") ? "未支付"
						: status.equals("2") ? "已取消" : now().getTimeInMillis() < o.getLong("end") ? "使用中" : "已过期");
	}

	private static JSONObject page(List<JSONObject> items, Map<String, String> f) throws JSONException {
		int size = Integer.parseInt(f.getOrDefault("pagesize", "10")), no = Integer.parseInt(f.getOrDefault("pageno", "1"));
		JSONArray list = new JSONArray();
		for (int i = (no - 1) * size; i < Math.min(items.size(), no * size); i++)
			list.put(items.get(i));
		return reply("0").put("data", new JSONObject().put("pageTotal", Math.max(1, (items.size() + size - 1) / size))
				.put("datalist", list));
	}

	private Calendar now() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(c.getTimeInMillis() + shift);
		return c;
	}

	private static String format(String pattern, Calendar c) {
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	private static JSONObject reply(String errCode) throws JSONException {
		return new JSONObject().put("errCode", errCode);
	}

	private static JSONObject fail(String errMsg) {
		try {
			return reply("1").put("errMsg", errMsg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	private static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list)
			if (o.optString(key).equals(value))
				return o;
		return null;
	}

	private static String v(Map<String, String> fields, String key) {
		return fields.getOrDefault(key, "");
	}

	/** Form or query fields; a repeated field keeps its first value. */
	private static Map<String, String> parse(String s) {
		Map<String, String> fields = new HashMap<String, String>();
		if (s != null)
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					fields.putIfAbsent(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		return fields;
	}

	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	/** DES/ECB/PKCS5Padding with the key PayConfirmActivity decrypts with, standard Base64. */
	private static String des(String s) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(PAY_KEY.getBytes(UTF_8))));
		return Base64.getEncoder().encodeToString(cipher.doFinal(s.getBytes(UTF_8)));
	}
}
