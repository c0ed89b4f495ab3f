/*
 * 替身服务器的一部分：账号：登录、注册、找回密码、健康档案。
 * 用户（手机号、用户名、数字 uid、应用发来的 MD5 密码、登录应答里的资料字段）只存在内存里；
 * 验证码按手机号随机生成并保存，写进服务器日志“验证码 <手机号>: <验证码>”（代替短信）。
 * 应答的形状依 RegisterActivity 与 AccountActivity/JsonParser.parseAppLogin 的解析写成。
 */
package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class AccountApi {
	/** 一个用户；profile 为登录应答 data 里除 uid/username/mobile 外的资料字段（健康档案上传时写入，见 RecordApi） */
	static final class User {
		final int uid;
		final String username;
		String mobile;
		String password;
		final Map<String, Object> profile = new LinkedHashMap<String, Object>();

		User(int uid, String username, String mobile, String password) {
			this.uid = uid;
			this.username = username;
			this.mobile = mobile;
			this.password = password;
		}
	}

	private final StubServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, User> users = new HashMap<Integer, User>();
	/** 手机号 -> 最近发出的验证码 */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** 验证码已校验通过、可以注册或重设密码的手机号 */
	private final Set<String> verified = new HashSet<String>();
	private int nextUid = 10001;

	AccountApi(StubServer server) {
		this.server = server;
		// 种子用户（密码 123456）
		User seed = new User(1001, "wangfang", "13800000001", md5("123456"));
		seed.profile.put("name", "王芳");
		seed.profile.put("resideprovince", "北京市");
		seed.profile.put("residecity", "北京市");
		users.put(seed.uid, seed);
		server.on("nursetf/login", r -> login(r.q("name"), r.q("password")));
		server.on("login/getFoundMobileCode", r -> registerCode(r.q("mobile")));
		server.on("register/register", r -> r.query.containsKey("step") ? checkRegisterCode(r.q("mobile"), r.q("verify"))
				: register(r.q("username"), r.q("password"), r.q("mobile")));
		server.on("lostpassword/foundPass", r -> {
			switch (r.q("step")) {
			case "2":
				return lostPasswordCode(r.q("mobile"));
			case "1":
				return lostPasswordCheckCode(r.q("mobile"), r.q("verify"));
			case "3":
				return lostPassword(r.q("uid"), r.q("password"));
			default:
				return StubServer.error(400, "unknown step " + r.q("step"));
			}
		});
	}

	/** uid 对应的用户，没有时为 null */
	synchronized User user(String uid) {
		return uid.matches("\\d+") ? users.get(Integer.valueOf(uid)) : null;
	}

	/** 绑定了这个手机号的用户，没有时为 null */
	synchronized User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** 帐号（手机号或用户名）与密码（MD5）都对上的用户，没有时为 null（商城登录） */
	synchronized User byLogin(String name, String password) {
		for (User u : users.values()) {
			if ((u.mobile.equals(name) || u.username.equals(name)) && u.password.equals(password)) {
				return u;
			}
		}
		return null;
	}

	/** 信封 A；帐号（手机号或用户名）或密码不对时 code 为 0 */
	private synchronized StubServer.Response login(String name, String password) {
		User u = byLogin(name, password);
		if (u != null) {
			Map<String, Object> data = new LinkedHashMap<String, Object>(u.profile);
			data.put("uid", u.uid);
			data.put("username", u.username);
			data.put("mobile", u.mobile);
			server.log("登录 " + name + ": uid " + u.uid);
			return StubServer.envelope(1, "ok", data);
		}
		server.log("登录 " + name + ": 帐号或密码错误");
		return StubServer.envelope(0, "帐号或密码错误", null);
	}

	/** 发验证码（记下并写日志），返回验证码 */
	private synchronized String sendCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		verified.remove(mobile);
		server.log("验证码 " + mobile + ": " + code);
		return code;
	}

	private static Map<String, Object> msg(String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("msg", msg);
		return m;
	}

	/** 应答 {"data":{"msg":..}} */
	private static StubServer.Response data(Map<String, Object> data) {
		return StubServer.json(Collections.singletonMap("data", data));
	}

	/** 注册验证码：{"msg":"99"} 已发送；error0 手机号已注册 */
	private synchronized StubServer.Response registerCode(String mobile) {
		if (!mobile.matches("\\d{11}")) {
			return StubServer.error(400, "bad mobile " + mobile);
		}
		if (byMobile(mobile) != null) {
			return StubServer.json(msg("error0"));
		}
		sendCode(mobile);
		return StubServer.json(msg("99"));
	}

	/** 校验验证码：对了记为已校验 */
	private synchronized boolean checkCode(String mobile, String verify) {
		if (verify.length() > 0 && verify.equals(codes.get(mobile))) {
			verified.add(mobile);
			return true;
		}
		return false;
	}

	/** 校验注册验证码：99 正确；error0 错误；error3 没有发过（或已用掉）的验证码 */
	private synchronized StubServer.Response checkRegisterCode(String mobile, String verify) {
		if (!codes.containsKey(mobile)) {
			return data(msg("error3"));
		}
		return data(msg(checkCode(mobile, verify) ? "99" : "error0"));
	}

	/**
	 * 注册：{"msg":"ok","data":{"msg":"ok","id":uid,"name":用户名}}；
	 * data.msg 为 error1 用户名已存在、error2 手机号已注册、error5 信息不全（含手机号未通过验证码校验）
	 */
	private synchronized StubServer.Response register(String username, String password, String mobile) {
		Map<String, Object> result = msg("ok");
		Map<String, Object> data = msg("ok");
		result.put("data", data);
		if (username.isEmpty() || password.isEmpty() || !verified.contains(mobile)) {
			data.put("msg", "error5");
		} else if (byMobile(mobile) != null) {
			data.put("msg", "error2");
		} else if (users.values().stream().anyMatch(u -> u.username.equals(username) || u.mobile.equals(username))) {
			data.put("msg", "error1");
		} else {
			User user = new User(nextUid++, username, mobile, password);
			users.put(user.uid, user);
			codes.remove(mobile);
			verified.remove(mobile);
			server.log("注册 " + mobile + ": uid " + user.uid);
			data.put("id", String.valueOf(user.uid));
			data.put("name", username);
		}
		return StubServer.json(result);
	}

	/** 找回密码验证码：99 并带 uid；error1 手机号未注册 */
	private synchronized StubServer.Response lostPasswordCode(String mobile) {
		User user = byMobile(mobile);
		if (user == null) {
			return data(msg("error1"));
		}
		sendCode(mobile);
		Map<String, Object> data = msg("99");
		data.put("uid", String.valueOf(user.uid));
		return data(data);
	}

	/** 校验找回密码验证码：99 正确；error0 错误 */
	private synchronized StubServer.Response lostPasswordCheckCode(String mobile, String verify) {
		return data(msg(checkCode(mobile, verify) ? "99" : "error0"));
	}

	/** 重设密码：该用户的手机号须已通过验证码校验；99 成功，error0 未校验，error1 没有该用户 */
	private synchronized StubServer.Response lostPassword(String uid, String password) {
		User user = user(uid);
		if (user == null || password.isEmpty()) {
			return data(msg("error1"));
		}
		if (!verified.contains(user.mobile)) {
			return data(msg("error0"));
		}
		user.password = password;
		codes.remove(user.mobile);
		verified.remove(user.mobile);
		server.log("重设密码 " + user.mobile + ": uid " + user.uid);
		return data(msg("99"));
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
