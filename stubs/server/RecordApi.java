/*
 * 替身服务器的一部分：健康档案的上传与读取（issue 3）。
 * nursetf/uploadAccountInfo：AccountInfoActivity 把整份档案放在 {"uploadAccountInfo":{uid,...}} 里 POST 上来，
 * 服务器按 uid 保存，回信封 A，data.uploadAccountInfo 为保存下的档案（应用据此重建并保存登录信息，须含 uid）。
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class RecordApi {
	/** 各用户的档案，键为 uid */
	private final Map<String, JSONObject> records = new ConcurrentHashMap<String, JSONObject>();

	RecordApi(StubServer server) {
		server.on("nursetf/uploadAccountInfo", r -> {
			JSONObject body = r.json == null ? null : JSON.parseObject(r.json);
			JSONObject info = body == null ? null : body.getJSONObject("uploadAccountInfo");
			String uid = info == null ? "" : info.getString("uid");
			if (uid == null || !uid.matches("\\d+")) {
				return StubServer.error(400, "uploadAccountInfo needs a numeric uid");
			}
			records.put(uid, info);
			server.log("档案 " + uid + ": " + info.toJSONString());
			return StubServer.envelope(1, "ok", Collections.singletonMap("uploadAccountInfo", records.get(uid)));
		});
	}
}
