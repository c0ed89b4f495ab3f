/*
 * 替身服务器的一部分：健康档案的上传与读取。
 * nursetf/uploadAccountInfo：AccountInfoActivity 把整份档案放在 {"uploadAccountInfo":{uid,...}} 里 POST 上来，
 * 服务器按 uid 保存，回信封 A，data.uploadAccountInfo 为保存下的档案（应用据此重建并保存登录信息，须含 uid）；
 * 同时把档案写进该用户的资料，以后登录（nursetf/login）时按登录应答的字段名带回。
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class RecordApi {
	/** 各用户的档案，键为 uid */
	private final Map<String, JSONObject> records = new ConcurrentHashMap<String, JSONObject>();

	/** 档案字段名与登录应答字段名不同的那些（其余同名） */
	private static final Map<String, String> LOGIN_NAMES = new HashMap<String, String>();
	static {
		String[] pairs = { "waistLine", "waistline", "buttock", "hip", "bloodType", "bloodtype", "sickSymptom", "drugreason",
				"sickBlood", "sugaranddrug", "familyPhone", "mytel", "urgencyMan", "contact", "urgencyPhone", "contacttel",
				"city", "residecity", "drinkType", "drinktype" };
		for (int i = 0; i < pairs.length; i += 2) {
			LOGIN_NAMES.put(pairs[i], pairs[i + 1]);
		}
	}

	RecordApi(StubServer server) {
		AccountApi users = server.accounts();
		server.on("nursetf/uploadAccountInfo", r -> {
			JSONObject body = r.json == null ? null : JSON.parseObject(r.json);
			JSONObject info = body == null ? null : body.getJSONObject("uploadAccountInfo");
			String uid = info == null ? "" : info.getString("uid");
			if (uid == null || !uid.matches("\\d+")) {
				return StubServer.error(400, "uploadAccountInfo needs a numeric uid");
			}
			records.put(uid, info);
			synchronized (users) {
				AccountApi.User user = users.user(uid);
				if (user != null) {
					toProfile(info, user.profile);
				}
			}
			server.log("档案 " + uid + ": " + info.toJSONString());
			return StubServer.envelope(1, "ok", Collections.singletonMap("uploadAccountInfo", records.get(uid)));
		});
	}

	/** 档案写进登录资料：生日拆成年月日，确诊日期换成秒 */
	private static void toProfile(JSONObject info, Map<String, Object> profile) {
		for (String key : info.keySet()) {
			Object value = info.get(key);
			if (key.equals("birthday") && value != null && value.toString().matches("\\d+-\\d+-\\d+")) {
				String[] ymd = value.toString().split("-");
				profile.put("birthyear", ymd[0]);
				profile.put("birthmonth", ymd[1]);
				profile.put("birthday", ymd[2]);
			} else if (key.equals("hospitalDate") && value != null && value.toString().matches("\\d+-\\d+-\\d+")) {
				profile.put("confirmdate", LocalDate.parse(value.toString(), DateTimeFormatter.ofPattern("yyyy-M-d")).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
			} else if (!key.equals("uid")) {
				profile.put(LOGIN_NAMES.getOrDefault(key, key), value);
			}
		}
	}
}
