/*
 * 本地替身服务器：代替应用拿不到的后端（Setting 里的主接口主机、jeecg、EraChat、vendor 主机等）。只在 127.0.0.1 上监听；
 * 应用经 JVM 的 HTTP 代理设置（http.proxyHost/http.proxyPort）把所有 http 请求发到这里，
 * 代码里的主机名保持原样。它保存应用发来的数据（用户、读数、记录），据此与各部分里的小份初始数据作答；
 * 不认识的接口回 HTTP 404，从不编造成功。
 * 单独运行：java -cp <classes> server.StubServer [端口]
 */
package server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
	/** 一个请求：主机、路径、查询参数、表单字段、JSON 体、上传的文件 */
	public static class Request {
		public String host = "", path = "/";
		public final Map<String, String> query = new LinkedHashMap<String, String>();
		public final Map<String, String> form = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		/** POST 体里的 JSON（表单字段 file，或原样的 JSON 体），没有时为 null */
		public String json;

		public String q(String key) {
			String v = query.get(key);
			return v == null ? "" : v.trim();
		}
	}

	/** 一个应答：状态码与正文 */
	public static class Response {
		final int status;
		final byte[] body;
		final String type;

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	private static StubServer instance;
	private final AccountApi accounts;
	private final HomeApi home;
	private final MallApi mall;
	private final ClinicApi clinic;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer http;

	/** 启动（同一 JVM 内只启动一次），并把 JVM 的 HTTP 代理指到这里 */
	public static synchronized StubServer start() throws IOException {
		if (instance == null) {
			instance = new StubServer();
			// 与应用同一进程：聊天服务（环信替身）就在这里，诊所的群组服务在它上面建群；单独运行时没有它
			instance.clinic.openGroups();
			instance.listen(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(instance.port()));
		System.setProperty("http.nonProxyHosts", "");
		return instance;
	}

	public static void main(String[] args) throws IOException {
		new StubServer().listen(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
	}

	StubServer() {
		accounts = new AccountApi(this);
		new RecordApi(this);
		home = new HomeApi(this);
		new MineApi(this);
		new MessageApi(this);
		new NewsApi(this);
		new ReportApi(this, new GlucoseApi(this));
		new PedometerApi(this, home);
		PressureApi pressure = new PressureApi(this);
		clinic = new ClinicApi(this);
		new MedicineApi(this, home);
		new DietApi(this);
		new MoodApi(this);
		new HealthDataApi(this, home, pressure);
		mall = new MallApi(this);
	}

	private void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		log("listening on 127.0.0.1:" + port());
	}

	/** 用户表（注册、登录、资料），各部分共用 */
	AccountApi accounts() {
		return accounts;
	}

	/** 商城订单（微信预支付单按 order_type 2 取） */
	MallApi mall() {
		return mall;
	}

	/** 后台发布一个新版本（测试以此代替发布人员） */
	public void publishVersion(int version, String content) {
		home.publish(version, content);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** 登记一个接口：键为 "app/method"（主接口）、"vendor/app/method"（vendor 主机）、"jeecg/控制器/动作" 或 "path:/路径"；返回先登记在同一键上的处理者 */
	public Handler on(String key, Handler handler) {
		return handlers.put(key, handler);
	}

	/** 服务器日志：每行也打印到标准输出（验证码等在这里读） */
	public void log(String line) {
		log.add(line);
		System.out.println("[server] " + line);
	}

	public List<String> log() {
		return new ArrayList<String>(log);
	}

	public static Response json(Object value) {
		return new Response(200, "application/json; charset=utf-8", JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
	}

	public static Response text(String type, String body) {
		return new Response(200, type, body.getBytes(StandardCharsets.UTF_8));
	}

	/** 信封 A：{"result":{"status":{"code":..,"msg":..},"data":..}} */
	public static Response envelope(int code, String msg, Object data) {
		return json(envelopeBody(code, msg, data));
	}

	/** 信封 A 的内容，供要把它再包一层的回答用 */
	public static Map<String, Object> envelopeBody(int code, String msg, Object data) {
		Map<String, Object> status = new LinkedHashMap<String, Object>();
		status.put("code", code);
		status.put("msg", msg);
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("status", status);
		if (data != null) {
			result.put("data", data);
		}
		return Collections.singletonMap("result", result);
	}

	public static Response error(int status, String message) {
		return new Response(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
	}

	private void serve(HttpExchange exchange) throws IOException {
		Response response;
		String key = "";
		try {
			Request request = parse(exchange);
			key = keyOf(request);
			Handler handler = handlers.get(key);
			response = handler == null ? error(404, "unknown endpoint " + key) : handler.handle(request);
		} catch (Exception e) {
			response = error(500, String.valueOf(e));
		}
		log(exchange.getRequestMethod() + " " + key + " -> " + response.status);
		exchange.getResponseHeaders().set("Content-Type", response.type);
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response.body);
		}
	}

	static String keyOf(Request r) {
		if (r.path.startsWith("/jeecg/")) {
			String controller = r.path.substring(7).replace(".do", "");
			String action = r.query.isEmpty() ? "" : r.query.keySet().iterator().next();
			return "jeecg/" + controller + "/" + action;
		}
		if (!r.path.equals("/") && !r.path.equals("/index.php")) {
			return "path:" + r.path;
		}
		String app = r.q("app"), method = r.q("method");
		if (app.equals("encyclopedia") || app.equals("dietaryguidelines") || app.equals("lifesport")) {
			return "news/" + method;
		}
		// vendor 主机（zendelor 上传）与主接口有同名的方法（newnurse/dataSubmit），分开登记
		return (r.host.equals("api.vendor.example") ? "vendor/" : "") + app + "/" + method;
	}

	private static Request parse(HttpExchange exchange) throws IOException {
		Request r = new Request();
		URI uri = exchange.getRequestURI();
		String host = exchange.getRequestHeaders().getFirst("Host");
		r.host = uri.getHost() != null ? uri.getHost() : host == null ? "" : host.replaceAll(":.*", "");
		r.path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
		decodePairs(uri.getRawQuery(), r.query);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Multipart.parse(body, type, r.form, r.files);
		} else if (body.length > 0) {
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{") || text.startsWith("[")) {
				r.json = text;
			} else {
				decodePairs(text, r.form);
				r.json = r.form.get("file");
			}
		}
		return r;
	}

	static void decodePairs(String raw, Map<String, String> into) {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/** 百分号转义按字节解码，先试 UTF-8，不合法时按 GBK */
	static String decode(String s) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				bytes.write(' ');
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				bytes.write(b, 0, b.length);
			}
		}
		byte[] b = bytes.toByteArray();
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			return new String(b, Charset.forName("GBK"));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
