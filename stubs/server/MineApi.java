/*
 * 替身服务器的一部分：“我的”页的个人信息、改名改区、换手机号、改密码、头像、反馈（issue 4）。
 * 按 uid 保存用户的姓名、地区、手机号、密码（MD5）与头像；发出的验证码写进服务器日志；意见反馈按收到的顺序保存。
 * 用户的注册与登录在 AccountApi：这里的用户表暂时只有一个种子用户，与 AccountApi 的用户合为一处之前互不相通。
 */
package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MineApi {
	/** 一个用户的资料 */
	static final class User {
		String mobile, password, name, province, city;
		/** 头像 PNG 与其版本（每传一次加一，头像地址随之变化） */
		byte[] head;
		int headVersion;

		User(String mobile, String password, String name, String province, String city) {
			this.mobile = mobile;
			this.password = password;
			this.name = name;
			this.province = province;
			this.city = city;
		}
	}

	/** uid → 用户 */
	private final Map<String, User> users = new HashMap<String, User>();
	/** 换绑时发出的验证码：手机号 → 验证码 */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** 意见反馈：uid、时间（秒）、内容 */
	private final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final SecureRandom random = new SecureRandom();

	MineApi(StubServer server) {
		// 种子用户（密码 123456）
		users.put("1001", new User("13800000001", md5("123456"), "王芳", "北京市", "北京市"));

		// 改姓名或地区：不改的字段传空串
		server.on("patthree/updateNameArea", r -> {
			synchronized (users) {
				User user = users.get(r.q("uid"));
				if (user == null) {
					return StubServer.envelope(0, "user not exist", null);
				}
				String name = r.q("name"), province = r.q("resideprovince"), city = r.q("residecity");
				if (name.isEmpty() && (province.isEmpty() || city.isEmpty())) {
					return StubServer.envelope(0, "nothing to update", null);
				}
				if (!name.isEmpty()) {
					user.name = name;
				}
				if (!province.isEmpty() && !city.isEmpty()) {
					user.province = province;
					user.city = city;
				}
				return StubServer.envelope(1, "ok", null);
			}
		});

		// 换绑手机号第一步：给新号码发验证码
		server.on("patthree/sendVerifyCode", r -> {
			String mobile = r.q("mobile");
			if (!mobile.matches("1\\d{10}")) {
				return StubServer.envelope(0, "mobile is wrong", null);
			}
			synchronized (users) {
				if (ownerOf(mobile) != null) {
					return StubServer.envelope(0, "mobile has registered ", null);
				}
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(mobile, code);
				server.log("验证码 " + mobile + ": " + code);
				return StubServer.envelope(1, "ok", null);
			}
		});

		// 换绑手机号第二步：验证码对了才换
		server.on("patthree/updateMobile", r -> {
			String mobile = r.q("mobile");
			synchronized (users) {
				User user = users.get(r.q("uid"));
				if (user == null) {
					return StubServer.envelope(0, "user not exist", null);
				}
				String code = codes.get(mobile);
				if (code == null || !code.equals(r.q("verifyCode"))) {
					return StubServer.envelope(0, "verifyCode is wrong", null);
				}
				if (ownerOf(mobile) != null) {
					return StubServer.envelope(0, "mobile has registered ", null);
				}
				codes.remove(mobile);
				user.mobile = mobile;
				return StubServer.envelope(1, "ok", null);
			}
		});

		// 改密码：明文传来，原密码对了、两次新密码一致才改
		server.on("patthree/updatePwd", r -> {
			synchronized (users) {
				User user = users.get(r.q("uid"));
				if (user == null) {
					return StubServer.envelope(0, "user not exist", null);
				}
				if (!user.password.equals(md5(r.q("pwdold")))) {
					return StubServer.envelope(0, "pwd is wrong!", null);
				}
				String pwd = r.q("pwd");
				if (pwd.isEmpty() || !pwd.equals(r.q("repwd"))) {
					return StubServer.envelope(0, "pwd is not same", null);
				}
				user.password = md5(pwd);
				return StubServer.envelope(1, "ok", null);
			}
		});

		// 上传头像（multipart 的文件字段 file），data 为新头像的地址
		server.on("newnurse/upHeadPic", r -> {
			String uid = r.form.containsKey("uid") ? r.form.get("uid") : r.q("uid");
			byte[] png = r.files.get("file");
			if (png == null || png.length == 0) {
				return StubServer.error(400, "no picture");
			}
			synchronized (users) {
				User user = users.get(uid);
				if (user == null) {
					return StubServer.envelope(0, "user not exist", null);
				}
				user.head = png;
				user.headVersion++;
				return StubServer.envelope(1, "ok", "http://" + r.host + "/upload/head?uid=" + uid + "&v=" + user.headVersion);
			}
		});

		// 头像图片（只答当前版本）
		server.on("path:/upload/head", r -> {
			synchronized (users) {
				User user = users.get(r.q("uid"));
				if (user == null || user.head == null || !String.valueOf(user.headVersion).equals(r.q("v"))) {
					return StubServer.error(404, "no such picture");
				}
				return new StubServer.Response(200, "image/png", user.head);
			}
		});

		// 意见反馈：应答 {"msg":"ok"}
		server.on("bloodsugar/feedbook", r -> {
			String uid = r.q("uid"), opinion = r.q("opinion");
			synchronized (users) {
				if (!users.containsKey(uid)) {
					return StubServer.error(403, "user not exist");
				}
			}
			if (opinion.isEmpty()) {
				return StubServer.error(400, "opinion required");
			}
			Map<String, String> feedback = new LinkedHashMap<String, String>();
			feedback.put("uid", uid);
			feedback.put("time", r.q("time"));
			feedback.put("opinion", opinion);
			feedbacks.add(feedback);
			server.log("意见反馈 " + uid + ": " + opinion);
			return StubServer.json(Collections.singletonMap("msg", "ok"));
		});
	}

	/** 绑定了这个手机号的用户，没有时为 null */
	private String ownerOf(String mobile) {
		for (Map.Entry<String, User> e : users.entrySet()) {
			if (e.getValue().mobile.equals(mobile)) {
				return e.getKey();
			}
		}
		return null;
	}

	static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
