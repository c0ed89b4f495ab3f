/*
 * 替身服务器的一部分：心情。
 * jeecg 的 dBSnsUchomeMoodController.do?saveMood&uid=&moodType=&moodAddTime=&mood=&moodToDay=&moodToHourMinute=
 * 收下 MoodRecordActivity 的一条心情（心情与时间按 GBK 编码），按 uid 保存，回信封 A。
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MoodApi {
	/** 各用户的心情，按收到的先后 */
	private final Map<String, List<Map<String, String>>> moods = new LinkedHashMap<String, List<Map<String, String>>>();

	MoodApi(StubServer server) {
		server.on("jeecg/dBSnsUchomeMoodController/saveMood", r -> {
			String uid = r.q("uid"), type = r.q("moodType");
			if (!uid.matches("\\d+") || !type.matches("[1-6]") || !r.q("moodAddTime").matches("\\d+")) {
				return StubServer.envelope(0, "uid, moodType (1-6) and moodAddTime required", null);
			}
			Map<String, String> mood = new LinkedHashMap<String, String>(r.query);
			synchronized (moods) {
				moods.computeIfAbsent(uid, k -> new ArrayList<Map<String, String>>()).add(mood);
			}
			server.log("心情 " + uid + ": " + type + " " + r.q("moodToDay") + " " + r.q("moodToHourMinute") + " “" + r.q("mood") + "”");
			return StubServer.envelope(1, "ok", null);
		});
	}
}
