/*
 * 替身服务器的一部分：“我的”页的个人信息、改名改区、换手机号、改密码、头像、反馈。
 * 用户在 AccountApi 的用户表里：这里改其姓名、地区、头像（登录应答的资料字段）、手机号与密码（MD5）；
 * 发出的验证码写进服务器日志；意见反馈按收到的顺序保存。
 */
package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MineApi {
	/** 头像 PNG 与其版本（每传一次加一，头像地址随之变化），键为 uid */
	private final Map<String, byte[]> heads = new HashMap<String, byte[]>();
	private final Map<String, Integer> headVersions = new HashMap<String, Integer>();
	/** 换绑时发出的验证码：手机号 → 验证码 */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** 意见反馈：uid、时间（秒）、内容 */
	private final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final SecureRandom random = new SecureRandom();

	MineApi(StubServer server) {
		AccountApi users = server.accounts();

		// 改姓名或地区：不改的字段传空串
		server.on("patthree/updateNameArea", r -> {
			synchronized (users) {
				AccountApi.User user = users.user(r.q("uid"));
				if (user == null) {
					return StubServer.envelope(0, "user not exist", null);
				}
				String name = r.q("name"), province = r.q("resideprovince"), city = r.q("residecity");
				if (name.isEmpty() && (province.isEmpty() || city.isEmpty())) {
					return StubServer.envelope(0, "nothing to update", null);
				}
				if (!name.isEmpty()) {
					user.profile.put("name", name);
				}
				if (!province.isEmpty() && !city.isEmpty()) {
					user.profile.put("resideprovince", province);
					user.profile.put("residecity", city);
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
				if (users.byMobile(mobile) != null) {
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
				AccountApi.User user = users.user(r.q("uid"));
				if (user == null) {
					return StubServer.envelope(0, "user not exist", null);
				}
				String code = codes.get(mobile);
				if (code == null || !code.equals(r.q("verifyCode"))) {
					return StubServer.envelope(0, "verifyCode is wrong", null);
				}
				if (users.byMobile(mobile) != null) {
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
				AccountApi.User user = users.user(r.q("uid"));
				if (user == null) {
					return StubServer.envelope(0, "user not exist", null);
				}
				if (!user.password.equals(AccountApi.md5(r.q("pwdold")))) {
					return StubServer.envelope(0, "pwd is wrong!", null);
				}
				String pwd = r.q("pwd");
				if (pwd.isEmpty() || !pwd.equals(r.q("repwd"))) {
					return StubServer.envelope(0, "pwd is not same", null);
				}
				user.password = AccountApi.md5(pwd);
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
				AccountApi.User user = users.user(uid);
				if (user == null) {
					return StubServer.envelope(0, "user not exist", null);
				}
				heads.put(uid, png);
				headVersions.merge(uid, 1, Integer::sum);
				String url = "http://" + r.host + "/upload/head?uid=" + uid + "&v=" + headVersions.get(uid);
				user.profile.put("avatar", url);
				return StubServer.envelope(1, "ok", url);
			}
		});

		// 头像图片（只答当前版本）
		server.on("path:/upload/head", r -> {
			synchronized (users) {
				byte[] head = heads.get(r.q("uid"));
				if (head == null || !String.valueOf(headVersions.get(r.q("uid"))).equals(r.q("v"))) {
					return StubServer.error(404, "no such picture");
				}
				return new StubServer.Response(200, "image/png", head);
			}
		});

		// 意见反馈：应答 {"msg":"ok"}
		server.on("bloodsugar/feedbook", r -> {
			String uid = r.q("uid"), opinion = r.q("opinion");
			if (users.user(uid) == null) {
				return StubServer.error(403, "user not exist");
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
}
